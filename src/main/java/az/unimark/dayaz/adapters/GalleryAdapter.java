/*
 * Supplies a ViewPager with one ImageView per URL in a JSON array, each filled asynchronously by
 * the shared ImageLoader. Each page view is itself the key object that instantiateItem returns, so
 * destroyItem casts it back to a View and isViewFromObject compares by identity.
 */
package az.unimark.dayaz.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * One page per image URL of an article's gallery; no pages when the article has no gallery.
 */
public class GalleryAdapter extends PagerAdapter {

	private final Context context;
	private final JSONArray gallery;

	public GalleryAdapter(Context context, JSONArray gallery) {
		this.context = context;
		this.gallery = gallery;
	}

	@Override
	public int getCount() {
		// A null gallery counts as zero pages, so the pager never asks instantiateItem, which
		// reads gallery without a check, for a page in that case.
		return gallery == null ? 0 : gallery.length();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		ImageView image = new ImageView(context);
		ImageLoader.getInstance().displayImage(gallery.optString(pos), image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int pos, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
