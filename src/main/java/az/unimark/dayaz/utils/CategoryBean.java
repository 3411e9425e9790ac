package az.unimark.dayaz.utils;

/**
 * One row of the side menu: the category id sent as "cat_id" and its shown title.
 */
public class CategoryBean {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
