/*
 * Runs a paged news search against a JSON-RPC endpoint and shows the hits in a staggered grid,
 * which loads more as the user scrolls to the end. beginRetriveData posts a "search" request built
 * from query and curPage through AQuery, and its callback passes the result array to parseJSON.
 * parseJSON appends NewsBean items to newsArray and refreshes the adapter. The fragment is
 * retained, so newsArray, curPage and mAlreadyLoaded survive view rebuilds;
 * ExtendedOnScrollListener triggers the later pages, and tapping an item opens it in a
 * NewsFragment.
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

public class SearchListFragment extends Fragment {

    /**
     * Page number sent with the next request; it advances only after a reply whose result array
     * could be read.
     */
    int curPage = 1;
    final ArrayList<NewsBean> newsArray = new ArrayList<NewsBean>();

    NewsListAdapter adapter;
    private StaggeredGridView mGridView;
    private AQuery aq;

    RelativeLayout networkUnreacheble;
    /**
     * Default search term, replaced by the DATA argument whenever arguments exist.
     */
    String query = "1007";

    // prevent from loading data twice
    boolean mAlreadyLoaded = false;

    private void beginRetriveData() throws JSONException {

        // With no network it only swaps the grid for the networkUnreacheble panel and sends
        // nothing; the retry button calls back in here.
        if (Utils.isNetworkAvailable(getActivity())) {
            mGridView.setVisibility(View.VISIBLE);
            networkUnreacheble.setVisibility(View.GONE);

            JSONObject params = new JSONObject();
            params.putOpt("search", query);
            params.putOpt("page", curPage);

            // The anonymous subclass's initializer fills the JSON-RPC 2.0 envelope: version,
            // method name, the params object and a fixed id of 5.
            final JSONObject requestRPC = new JSONObject() {{
                putOpt("jsonrpc", "2.0");
                putOpt("method", "search");
                putOpt("params", params);
                putOpt("id", 5);
            }};

            // Show the loading indicator
            getActivity().setProgressBarIndeterminateVisibility(true);

            aq.post("http://news.portal.example/exports/crutch_api.php", requestRPC, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // The reply can arrive after the fragment has been detached; returning here
                    // avoids calling into a null activity.
                    if (getActivity() == null) return;
                    if (json!=null) {
                        try {
                            // getJSONArray throws when result is missing or isn't an array; that
                            // shows the unreachable panel and leaves curPage as it is. Once the
                            // array is read, curPage advances even if parseJSON drops items,
                            // because parseJSON handles its own errors.
                            parseJSON(json.getJSONArray("result"));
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
            });
        } else {
            networkUnreacheble.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so onCreateView builds a new grid and
        // adapter over the same newsArray and paging state.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            query = getArguments().getString("DATA");
        }

        View view = inflater.inflate(R.layout.activity_main, container, false);
        aq = new AQuery(getActivity(), view);
        networkUnreacheble = (RelativeLayout) view.findViewById(R.id.networkUnreacheble);

        Button refresh = (Button) view.findViewById(R.id.retry);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    beginRetriveData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(getActivity() != null && getActivity() instanceof FragmentsHolderActivity) {
                    FragmentsHolderActivity fca = (FragmentsHolderActivity) getActivity();
                    fca.refreshCategory();
                }
            }
        });

        int columnCount = getResources().getInteger(R.integer.grid_column_count);
        mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);

        adapter = new NewsListAdapter(getActivity(), newsArray, columnCount);
        mGridView.setAdapter(adapter);

        // Universal Image Loader pauses image loading during scrolls and flings and passes each
        // scroll event on to ExtendedOnScrollListener for paging.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new ExtendedOnScrollListener(this)));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                if(getActivity() != null && getActivity() instanceof FragmentsHolderActivity) {
                    FragmentsHolderActivity fca = (FragmentsHolderActivity) getActivity();
                    // pos indexes newsArray directly, in the order parseJSON appended the items.
                    fca.switchFragment(newsArray.get(pos), new NewsFragment());
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs the first fetch once per retained instance; later view rebuilds reuse newsArray
        // rather than appending page 1 again.
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            try {
                beginRetriveData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseJSON(JSONArray json) {
        try {
            int newsCount = json.length();
            // An empty array adds nothing and shows the no_news toast; that includes a later page
            // that comes back empty.
            if (newsCount > 0) {
                for (int i=0;i<newsCount;i++) {
                    // setting bean
                    NewsBean newsData = new NewsBean();
                    // getJSONObject throws for an element that isn't an object; the catch below
                    // then keeps the items already added but skips notifyDataSetChanged.
                    newsData.setNewsId(json.getJSONObject(i).optString("id"));
                    newsData.setTitle(json.getJSONObject(i).optString("title"));
                    newsData.setShortText(json.getJSONObject(i).optString("short_text"));
                    newsData.setDate(json.getJSONObject(i).optString("date"));
                    newsData.setImageSmall(json.getJSONObject(i).optString("image_small"));
                    newsData.setNewsShortVer(json.getJSONObject(i));
                    newsArray.add(newsData);
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_news), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Loads the next page when the end of the list is reached
     */
    public static class ExtendedOnScrollListener implements AbsListView.OnScrollListener {
        /**
         * previousTotal is the item count after the last page arrived. loading stays true from a
         * fetch until the count grows past that value, so scrolling during a fetch starts no
         * other. Because loading starts out true, nothing fires until the first page has filled
         * the grid.
         */
        private int previousTotal = 0;
        private boolean loading = true;
        /**
         * The grid holds this listener, and the weak reference lets a discarded fragment be
         * collected.
         */
        private final WeakReference<SearchListFragment> mTarget;

        public ExtendedOnScrollListener(SearchListFragment target) {
            mTarget = new WeakReference<SearchListFragment>(target);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            SearchListFragment target = mTarget.get();

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Fires once the last item is visible. With 20 items, 6 of them visible and the first
            // visible at 14, 20 - 6 = 14 <= 14, so the next page is requested. If a page adds no
            // items, the count never grows, loading stays true and paging stops.
            if (!loading && ((totalItemCount - visibleItemCount)<=(firstVisibleItem))) {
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
