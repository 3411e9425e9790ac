/*
 * Fetches the top news once and shows it in a staggered grid; tapping an item opens it in a
 * NewsFragment. beginRetriveData posts a "topnews" request with a limit of 20 through AQuery, and
 * its callback passes the result array to parseJSON. parseJSON turns each element into a NewsBean,
 * appends it to newsArray and refreshes the adapter. The fragment is retained, so newsArray and
 * mAlreadyLoaded outlive view rebuilds; with no scroll listener or page counter, only the retry
 * button fetches again.
 */
package az.unimark.dayaz.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopListFragment extends Fragment {

    /**
     * This list is never cleared, so each successful fetch appends its items to those already
     * listed.
     */
    final ArrayList<NewsBean> newsArray = new ArrayList<NewsBean>();

    NewsListAdapter adapter;
    private StaggeredGridView mGridView;
    private AQuery aq;

    RelativeLayout networkUnreacheble;

    // prevent from loading data twice
    boolean mAlreadyLoaded = false;

    private void beginRetriveData() throws JSONException {

        // With no network the grid is swapped for the networkUnreacheble panel and no request is
        // sent.
        if (Utils.isNetworkAvailable(getActivity())) {
            mGridView.setVisibility(View.VISIBLE);
            networkUnreacheble.setVisibility(View.GONE);

            JSONObject params = new JSONObject();
            // The limit is sent as the string "20", not as a number.
            params.putOpt("limit", "20");

            // The anonymous subclass's initializer fills the JSON-RPC 2.0 envelope with the method
            // name, the params and a fixed id of 5.
            final JSONObject requestRPC = new JSONObject() {{
                putOpt("jsonrpc", "2.0");
                putOpt("method", "topnews");
                putOpt("params", params);
                putOpt("id", 5);
            }};

            // Show the loading indicator
            getActivity().setProgressBarIndeterminateVisibility(true);

            aq.post("http://news.portal.example/exports/crutch_api.php", requestRPC, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // The fragment may have been detached; returning avoids calling into a null
                    // activity.
                    if (getActivity() == null) return;
                    if (json!=null) {
                        try {
                            // getJSONArray throws if result is absent or isn't an array, which
                            // shows the unreachable panel, the same as a null reply.
                            parseJSON(json.getJSONArray("result"));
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
        // Retained across configuration changes, so onCreateView rebuilds the grid and adapter
        // over the existing newsArray without fetching again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_main, container, false);
        aq = new AQuery(getActivity(), view);
        networkUnreacheble = (RelativeLayout) view.findViewById(R.id.networkUnreacheble);

        Button refresh = (Button) view.findViewById(R.id.retry);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry fetches again and also asks a hosting FragmentsHolderActivity to refresh
                // its category.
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

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                if(getActivity() != null && getActivity() instanceof FragmentsHolderActivity) {
                    FragmentsHolderActivity fca = (FragmentsHolderActivity) getActivity();
                    // pos maps straight into newsArray, in the order the items were parsed.
                    fca.switchFragment(newsArray.get(pos), new NewsFragment());
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the first view creation of a retained instance fetches.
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
            // An empty array adds nothing and shows the no_news toast. An element that isn't an
            // object makes getJSONObject throw; the catch keeps the earlier items but skips
            // notifyDataSetChanged.
            if (newsCount > 0) {
                for (int i=0;i<newsCount;i++) {
                    // setting bean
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
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_news), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
