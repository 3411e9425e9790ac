/*
 * Shows a paged staggered grid of news for one category id, loaded through JSON-RPC
 * "categories/news" at 30 items per page. setRetainInstance keeps newsArray, curPage and
 * mAlreadyLoaded when the activity is recreated, so onViewCreated loads the first page only once.
 * Later pages come from ExtendedOnScrollListener near the end of the grid or from the retry
 * button. Each parsed page is appended to newsArray, which backs the adapter. Tapping an item asks
 * FragmentsHolderActivity to open a NewsFragment for it, and network failure swaps the grid for
 * the networkUnreacheble panel.
 */
package az.unimark.dayaz.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import az.unimark.dayaz.Config;
import az.unimark.dayaz.FragmentsHolderActivity;
import az.unimark.dayaz.R;
import az.unimark.dayaz.adapters.NewsListAdapter;
import az.unimark.dayaz.utils.NewsBean;
import az.unimark.dayaz.utils.Utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment {

    NewsListAdapter adapter;
    private StaggeredGridView mGridView;
    private AQuery aq;
    RelativeLayout networkUnreacheble;
    /**
     * Page number sent in the next request; it advances after each response whose "result" is an
     * array.
     */
    int curPage = 1;
    /**
     * Passed to the adapter; parseJSON appends to it and then notifies the adapter, and item
     * clicks index into it directly.
     */
    final ArrayList<NewsBean> newsArray = new ArrayList<NewsBean>();
    /**
     * Category id sent as cat_id; replaced by the DATA argument when one is given.
     */
    String data = "1008";
    /**
     * Kept across recreation by setRetainInstance, so a recreated view does not reload the first
     * page.
     */
    boolean mAlreadyLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are still rebuilt in onCreateView, but the fields above survive, and the new
        // adapter is given the same newsArray.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The default argument keeps the current value when the bundle has no DATA key.
            data = getArguments().getString("DATA", data);
        }

        View view = inflater.inflate(R.layout.activity_main, container, false);
        aq = new AQuery(getActivity(), view);

        networkUnreacheble = (RelativeLayout) view.findViewById(R.id.networkUnreacheble);

        Button retry = (Button) view.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Requests page curPage again, then asks the holder activity to refresh its
                    // categories.
                    beginRetriveData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(getActivity() != null && getActivity() instanceof  FragmentsHolderActivity){
                    FragmentsHolderActivity fca = (FragmentsHolderActivity)getActivity();
                    fca.refreshCategory();
                }
            }
        });
        int columnCount = getResources().getInteger(R.integer.grid_column_count);
        mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
        adapter = new NewsListAdapter(getActivity(), newsArray, columnCount);
        mGridView.setAdapter(adapter);
        // PauseOnScrollListener pauses image loading during scroll and fling and forwards scroll
        // events to ExtendedOnScrollListener for paging.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new ExtendedOnScrollListener(this)));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                if(getActivity() != null && getActivity() instanceof  FragmentsHolderActivity){
                    FragmentsHolderActivity fca = (FragmentsHolderActivity)getActivity();
                    // pos comes straight from the grid and is used as an index into newsArray.
                    fca.switchFragment(newsArray.get(pos), new NewsFragment());
                }
            }
        });
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
        if(!mAlreadyLoaded){
            mAlreadyLoaded = true;
            try {
                beginRetriveData();
            } catch (JSONException e) {
              e.printStackTrace();
            }
        }
    }
    private void beginRetriveData() throws JSONException {
        // When offline, no request is made and the error panel replaces the grid.
        if (Utils.isNetworkAvailable(getActivity())) {
            mGridView.setVisibility(View.VISIBLE);
            networkUnreacheble.setVisibility(View.GONE);

            JSONObject params = new JSONObject();
            params.putOpt("cat_id",data);
            params.putOpt("page", curPage);
            // The limit is sent as the string "30", while the page number is sent as an int.
            params.putOpt("limit", "30");
            JSONObject requestRPC = new JSONObject() {{
                putOpt("jsonrpc", "2.0");
                putOpt("method", "categories/news");
                putOpt("params", params);
                putOpt("id", 2);
            }};

            getActivity().setProgressBarIndeterminateVisibility(true);
            aq.post(Config.URL, requestRPC, JSONObject.class, new AjaxCallback<JSONObject>() {
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            // A detached fragment ignores the response; otherwise the progress
                            // indicator is cleared on every path.
                            if (getActivity() == null) return;
                            if (json != null) {
                                try{
                                    parseJSON(json.getJSONArray("result"));
                                    // parseJSON catches its own exceptions, so curPage also
                                    // advances after an empty or partly parsed page.
                                    curPage++;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    networkUnreacheble.setVisibility(View.VISIBLE);
                                    mGridView.setVisibility(View.GONE);
                                }
                            } else {
                                networkUnreacheble.setVisibility(View.VISIBLE);
                                mGridView.setVisibility(View.GONE);
                            }
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                    }
            );
        } else {
            networkUnreacheble.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty array shows the no_news toast and adds nothing. Otherwise each object becomes a
     * NewsBean, the raw object is kept as its short version, and the adapter is notified once
     * after the loop.
     */
    private void parseJSON(JSONArray json) {
        int newsCount = json.length();
        if(newsCount > 0){
            try{
                for(int i=0; i<newsCount; i++){
                    NewsBean newsData = new NewsBean();
                    newsData.setNewsId(json.getJSONObject(i).optString("id"));
                    newsData.setTitle(json.getJSONObject(i).optString("title"));
                    newsData.setShortText(json.getJSONObject(i).optString("short_text"));
                    newsData.setDate(json.getJSONObject(i).optString("date"));
                    newsData.setImageSmall(json.getJSONObject(i).optString("image_small"));
                    newsData.setNewsShortVer(json.getJSONObject(i));
                    newsArray.add(newsData);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_news), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Paging trigger for the grid. The weak reference keeps the fragment from being held by this
     * listener.
     */
    public static class ExtendedOnScrollListener implements AbsListView.OnScrollListener {

        private int previousTotal = 0;
        /**
         * Starts true, so no request is made until the first page has grown the item count.
         */
        private boolean loading = true;
        private final WeakReference<NewsListFragment> mTarget;

        public ExtendedOnScrollListener(NewsListFragment target) {
            mTarget = new WeakReference<NewsListFragment>(target);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            final NewsListFragment target = mTarget.get();
            if (loading) {
                // The count growing past previousTotal means the last requested page arrived. For
                // example, 0 rising to 30 clears loading and records 30. A page that adds nothing
                // leaves loading set, so scrolling requests no more pages.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // This fires when the last item is on screen. For example, with 30 items, 8 visible
            // and the first visible at 22, 30 - 8 <= 22 is true; loading is then set so no second
            // request goes out until the count passes 30.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                try {
                    target.beginRetriveData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loading = true;
            }
        }
    }
}
