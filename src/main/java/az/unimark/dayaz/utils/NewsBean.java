package az.unimark.dayaz.utils;

import org.json.JSONObject;

/**
 * One news item of a list. newsShortVer keeps the whole list entry, which is what a saved item
 * adds to news_list.txt.
 */
public class NewsBean {
	private String newsId;
	private String title;
	private String shortText;
	private String date;
	private String imageSmall;
	private JSONObject newsShortVer;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShortText(String shortText) {
		this.shortText = shortText;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImageSmall() {
		return imageSmall;
	}

	public void setImageSmall(String imageSmall) {
		this.imageSmall = imageSmall;
	}

	public JSONObject getNewsShortVer() {
		return newsShortVer;
	}

	public void setNewsShortVer(JSONObject newsShortVer) {
		this.newsShortVer = newsShortVer;
	}
}
