/*
 * Renders NewsBean items as grid cells with a thumbnail, a date and a title, reading straight from
 * the list passed in. Rows are recycled through a ViewHolder kept in each row's tag. Thumbnails
 * load through the shared ImageLoader with a listener that fades a picture in once its bitmap
 * arrives.
 */
package az.unimark.dayaz.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.unimark.dayaz.R;
import az.unimark.dayaz.utils.NewsBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * An adapter that knows how to render views when given NewsBean items
 */
public class NewsListAdapter extends BaseAdapter {

	ArrayList<NewsBean> newsArray;
	
	private static LayoutInflater inflater = null;
	/**
	 * One listener instance is reused for every row's image request.
	 */
	private ImageLoadingListener animateListener = new AnimateDisplayListener();
	
	// constructor
	public NewsListAdapter(Context context, ArrayList<NewsBean> newsArray, int colCount) {
		NewsListAdapter.inflater = LayoutInflater.from(context);
		this.newsArray = newsArray;

	}

	// self implemented view holder
	static class ViewHolder {
		ImageView newsImg;
		TextView newsTitle;
		TextView newsDate;
		TextView newsSText;
	}

	@Override
	public int getCount() {
		return newsArray.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		if (row == null) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false gives the row layout params from
			// parent without adding it; the grid adds the row itself.
			row = NewsListAdapter.inflater.inflate(R.layout.news_in_slist, parent, false);
			holder.newsImg = (ImageView) row.findViewById(R.id.news_image);
			holder.newsDate = (TextView) row.findViewById(R.id.newsDate);
			holder.newsTitle = (TextView) row.findViewById(R.id.newsTitle);
			row.setBackgroundResource(R.drawable.blnews9patch);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// Visibility is set in both branches because a recycled row may still be hidden from an
		// earlier item that had no image.
		if(newsArray.get(pos).getImageSmall().equals("")) {
			holder.newsImg.setVisibility(View.GONE);
		} else {
			holder.newsImg.setVisibility(View.VISIBLE);
		}
		// Called for every row, so a recycled ImageView is given this item's image instead of
		// keeping the previous one.
		ImageLoader.getInstance().displayImage(newsArray.get(pos).getImageSmall(), holder.newsImg, animateListener);

		holder.newsDate.setText(newsArray.get(pos).getDate());
		holder.newsTitle.setText(newsArray.get(pos).getTitle());
		return row;
	}
	
	/*
	 * 
	 * ADD FADE IN ANIM
	 * 
	 */
	private static class AnimateDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so no fade runs; otherwise the image fades
			// in over 500 milliseconds.
			if (loadedImage != null) {
				FadeInBitmapDisplayer.animate((ImageView) imageView, 500);
			}
		}
	}
}
