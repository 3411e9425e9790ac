/*
 * Shows the saved news list from a local file as a staggered grid and opens a saved article when a
 * cell is tapped. Each onCreateView rereads news_list.txt from the news directory and parses it as
 * a JSON array into NewsBean objects. Only if that yields a list does it bind a NewsListAdapter
 * and a click listener. A click hands the tapped bean and a new SavedNews fragment to
 * FragmentsHolderActivity.switchFragment, which passes the bean's id and short version on as
 * arguments.
 */
package az.unimark.dayaz.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import az.unimark.dayaz.FragmentsHolderActivity;
import az.unimark.dayaz.R;
import az.unimark.dayaz.adapters.NewsListAdapter;
import az.unimark.dayaz.utils.NewsBean;
import az.unimark.dayaz.utils.Utils;

import com.etsy.android.grid.StaggeredGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;

public class FavoriteListFragment extends Fragment {

	// Adapter for NewsList
	NewsListAdapter adapter;
	
	private StaggeredGridView mGridView;
	
	RelativeLayout networkUnreacheble;

	// self reference page index
	int curPage = 1;
	
	// define new ArrayList
	ArrayList<NewsBean> newsArray = null;

	// define default category
	String data = "";
	
	// define default title
	String title = "";
	
	// closer for user rotation
	boolean mAlreadyLoaded = false;
	
	/* Begin or contunue data feaching */
	private void beginRetriveData() {
		// Reset first so that a missing or unreadable file leaves newsArray null, and onCreateView
		// then binds no adapter.
		newsArray = null;
		File newsDir = Utils.getNewsDirectory(getActivity());
		File sf = new File(newsDir, "news_list.txt");
		/* Read from cache */
		try {
			FileInputStream fin = new FileInputStream(sf);
			String ret = Utils.convertStreamToString(fin);
			// Make sure you close all streams.
			fin.close();
			// convert data to JsonArray
			JSONArray ja = new JSONArray(ret);
			// Send JsonArray to parser
			parseJSON(ja);
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		beginRetriveData();    
		View view = inflater.inflate(R.layout.activity_main, container, false);

		// null here means the file was missing or did not hold a JSON array; the bare layout is
		// returned.
		if(newsArray != null) {
			/* Track switched position */
			title = this.getActivity().getResources().getString(R.string.app_name);
			// The activity's one-argument switchFragment sets no arguments, so on that path the
			// app name stays as the title.
			if (getArguments() != null) {
				data = getArguments().getString("DATA");
				title = getArguments().getString("TITLE");
			}
			int columnCount = getResources().getInteger(R.integer.grid_column_count);

			mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
			adapter = new NewsListAdapter(getActivity(), newsArray, columnCount);
			mGridView.setAdapter(adapter);
			/* Click listener for ListFragment */
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					if (getActivity() != null && getActivity() instanceof FragmentsHolderActivity) {
						FragmentsHolderActivity fca = (FragmentsHolderActivity) getActivity();
						// pos indexes newsArray directly, the same list the adapter draws from.
						fca.switchFragment(newsArray.get(pos), new SavedNews());
					}
				}
			});
		}

		return view;
	}

	/* Parse JSON */
	private void parseJSON(JSONArray json) {

		newsArray = new ArrayList<NewsBean>();

		int newsCount = json.length();
		// An empty array shows the no_news message and leaves newsArray empty rather than null, so
		// the grid is bound but shows nothing.
		if (newsCount > 0) {
			for (int i = 0; i < newsCount; i++) {
				// Entries parsed before a failing one stay in newsArray and are shown.
				try {
					NewsBean newsData = new NewsBean();
					newsData.setNewsId(json.getJSONObject(i).optString("id"));
					newsData.setTitle(json.getJSONObject(i).optString("title"));
					newsData.setShortText(json.getJSONObject(i).optString("short_text"));
					newsData.setDate(json.getJSONObject(i).optString("date"));
					newsData.setImageSmall(json.getJSONObject(i).optString("image_small"));

					// Keeps the whole JSON entry on the bean; the activity later forwards the
					// string form of getNewsShortVer as NEWS_SV.
					newsData.setNewsShortVer(json.getJSONObject(i));
					newsArray.add(newsData);
				} catch (Exception e) {
					e.printStackTrace();
					// stop parsing at the first broken entry
					return;
				}
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_news), Toast.LENGTH_LONG).show();
		}
	}
}
