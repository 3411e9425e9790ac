/*
 * Builds the sliding menu: news categories fetched once over JSON-RPC, plus top news, favorites,
 * search, settings and exit controls found in the surrounding menu layout. The fetch posts a
 * categories request to Config.URL, parses the result array into the categories list and notifies
 * the adapter, which reads that same list. The instance is retained, and mAlreadyLoaded keeps a
 * recreated view from fetching and appending the categories twice. Tapping a category or top news
 * opens a list through Utils.switchFragment with an id or keyword and a title.
 */
package az.unimark.dayaz.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import az.unimark.dayaz.Config;
import az.unimark.dayaz.FragmentsHolderActivity;
import az.unimark.dayaz.R;
import az.unimark.dayaz.adapters.CategoryAdapter;
import az.unimark.dayaz.utils.CategoryBean;
import az.unimark.dayaz.utils.Utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ACTION:
 * LEFT NAVIGATION MENU
 */
public class CategoryFragment extends ListFragment {
	private AQuery aq;
	
	final ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();
	
	// Adapter for left menu
	CategoryAdapter adapter;
	
	// closer for user rotation
	boolean mAlreadyLoaded = false;
	private void beginRetriveData()
		throws JSONException {
		// Without a connection nothing is requested, and because onViewCreated has already set
		// mAlreadyLoaded, this instance does not try again.
		if(Utils.isNetworkAvailable(getActivity())) {
			// A JSON-RPC 2.0 envelope calling the categories method with empty params and request
			// id 3.
			JSONObject requestRPC = new JSONObject() {
				{
					// call categories and push id
					putOpt("jsonrpc", "2.0");
					putOpt("method", "categories");
					putOpt("params", new JSONObject());
					putOpt("id", 3);
				}
			};
			// progress(getActivity()) shows the activity's progress indicator while the POST runs;
			// the reply is parsed as a JSONObject.
			aq.progress(getActivity()).post(Config.URL, requestRPC, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json, AjaxStatus status) {
							// json is null when the request failed, and the menu then stays empty.
							// A reply without a result array throws and is only logged.
							if (json != null) {
								try {
									// send JsonArray to parser
									parseJSON(json.getJSONArray("result"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}
	private void parseJSON(JSONArray json) {
		try {
			int c = json.length();
			// Starts at index 1, so the first element of result is not added: five entries give
			// four categories. Missing cat_id or cat_name fields become empty strings through
			// optString.
			for (int i = 1; i < c; i++) {
				CategoryBean category = new CategoryBean();
				category.setId(json.getJSONObject(i).optString("cat_id"));
				category.setTitle(json.getJSONObject(i).optString("cat_name"));
				categories.add(category);
			}
			// The adapter wraps this same categories list, so notifying is enough to redraw it.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps categories and mAlreadyLoaded across rotation. onCreateView then
		// rebuilds the adapter over the same list.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list, container, false);
		aq = new AQuery(getActivity(), view);
		
		// Click listener for settings
		TextView show_stg = (TextView) container.findViewById(R.id.show_stg);
		show_stg.setOnClickListener(new TextView.OnClickListener() {
			/*
			 * @link SettingsFragment
			 */
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingsFragment.class));
			}
		});
		
		// Click listener for top news
		TextView show_top = (TextView) container.findViewById(R.id.show_top);
		show_top.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.switchFragment(getActivity(), "topnews", getString(R.string.show_main), new TopListFragment());
			}
		});
		
		/*
		 * Click listener for
		 * @param FavoriteListFragment
		 * @import FragmentsHolderActivity
		 */
		TextView show_fav = (TextView) container.findViewById(R.id.show_fav);
		show_fav.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {		
				if (getActivity() != null && getActivity() instanceof FragmentsHolderActivity) {
					FragmentsHolderActivity fca = (FragmentsHolderActivity) getActivity();
					fca.switchFragment(new FavoriteListFragment());
				}
			}
		});
		
		/*
		 * Soft button click listener
		 * @param SearchListFragment
		 * @import OnEditorActionListener
		 */
		EditText searchBar = (EditText) container.findViewById(R.id.searchView);
		searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// event is tested for null before getKeyCode is read, so an editor action with no
		    	// key event cannot throw. Returning false lets the editor keep its default
		    	// handling.
		    	if (actionId == EditorInfo.IME_ACTION_DONE || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		    		String searchText = v.getText().toString();
		    		// Queries under three characters show a rule message instead: "ab" is refused,
		    		// while "abc" opens a search titled with the search hint, a colon and "abc".
		    		if (searchText.length() >= 3) {
		    			Utils.switchFragment(getActivity(), searchText, getString(R.string.search_hint) + ": " + searchText, new SearchListFragment());
		    		} else {
		    			Toast.makeText(getActivity(), getString(R.string.search_rule), Toast.LENGTH_LONG).show();
		    		}
		    	}
		    	return false;
		    }
		});
		
		/*
		 * Exit button click listener
		 * @import FragmentsHolderActivity.onExit()
		 */
		TextView exit = (TextView) container.findViewById(R.id.exit);
		exit.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {			
				if (getActivity() != null && getActivity() instanceof FragmentsHolderActivity) {
					FragmentsHolderActivity fca = (FragmentsHolderActivity) getActivity();
					fca.onExit();
				}
			}
		});
		
		adapter = new CategoryAdapter(getActivity(), categories);
		setListAdapter(adapter);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
	    super.onViewCreated(view, savedInstanceState);
	 
	    // The flag is set before fetching, so even a failed or skipped request is not repeated
	    // when the view is recreated.
	    if (!mAlreadyLoaded) {
	    	 mAlreadyLoaded = true;
	 		try {
	 			// try to get data from web
	 			beginRetriveData();
	 		} catch (JSONException e) {
	 			e.printStackTrace();
	 		}
	    }
	}
	
	/*
	 * @import NewsListFragment
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int pos, long id) {
		// pos indexes categories directly, in the same order the adapter shows them.
		Utils.switchFragment(getActivity(), categories.get(pos).getId(), categories.get(pos).getTitle(), new NewsListFragment());
	}
}
