/*
 * Feeds the category list to the sliding menu's ListView, showing each CategoryBean's title in a
 * recycled left_menu row. It reads the caller's list directly, so CategoryFragment adds to that
 * list and then calls notifyDataSetChanged to redraw.
 */
package az.unimark.dayaz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import az.unimark.dayaz.R;
import az.unimark.dayaz.utils.CategoryBean;

import java.util.ArrayList;

/*
 * 
 * ACTIION:
 * CATEGORY ADAPTER
 * 
 */
public class CategoryAdapter extends BaseAdapter {
		ArrayList<CategoryBean> categories;
		/**
		 * Static, so each new adapter replaces the inflater for every instance with one from its
		 * own context.
		 */
		private static LayoutInflater inflater = null;
		// constructor
	    public CategoryAdapter(Context context, ArrayList<CategoryBean> categories) {
	    	CategoryAdapter.inflater = LayoutInflater.from(context);
	        this.categories = categories;
	    }

	    // self implemented view holder
	    static class ViewHolder {
	    	TextView title;
	    }
		
		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position, not the bean. Callers index categories themselves.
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
				// Rows are inflated only when no recycled view is offered. A recycled row carries
				// its ViewHolder in its tag, which avoids repeated findViewById calls.
				if (row == null) {
		            holder = new ViewHolder();
		            row = CategoryAdapter.inflater.inflate(R.layout.left_menu, null);
		            holder.title = (TextView) row.findViewById(R.id.row_title);
		            row.setTag(holder);
		        } else {
		            holder = (ViewHolder) row.getTag();
		        }
				holder.title.setText(categories.get(pos).getTitle());
				return row;
		    }

}
