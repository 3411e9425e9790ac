/*
 * Shows one news item loaded through a JSON-RPC "news" call. onCreate turns on the options menu
 * and finds the favourites directory. onCreateView reads the id and short-version JSON from the
 * arguments, binds the views and posts the request. The AQuery callback then fills the views,
 * keeps the result in mainJson and shows the share and save menu items. The menu has to be
 * inflated before that callback runs, because the callback changes actionSave and calls shareNews,
 * which uses actionShare. The font dialog scales text from sizes captured at view creation, and
 * the save item adds or removes a favourites file through Utils.
 */
package az.unimark.dayaz.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import az.unimark.dayaz.Config;
import az.unimark.dayaz.R;
import az.unimark.dayaz.adapters.GalleryAdapter;
import az.unimark.dayaz.utils.CustomViewPager;
import az.unimark.dayaz.utils.Utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    private PublisherAdView mAdView;
    private AQuery aq;
    TextView newsTitle;
    TextView category;
    TextView date;
    WebView full_text;
    ImageView openGallery;
    TextView views_count;
    TextView comments_count;
    String videoUrl;
    /**
     * Set from the response's "gallery" key; optJSONArray leaves it null when the key is missing
     * or is not an array.
     */
    JSONArray gallery;
    /**
     * Full "result" object from the last response, passed to Utils.addToFav together with newsSV
     * when the item is saved.
     */
    JSONObject mainJson;
    /**
     * Short-version JSON passed in the NEWS_SV argument and saved beside mainJson.
     */
    JSONObject newsSV;
    File newsDir;
    /**
     * Baseline sizes captured once in onCreateView: TextView sizes are in pixels and nFsize is the
     * WebView default font size. The seek bar always offsets from these bases, so moving it back
     * and forth never compounds.
     */
    float nTsize;
    float nCsize;
    float nDsize;
    float nFsize;
    /**
     * Position returned by Utils.findJOPos; the callback treats -1 as "not in favourites".
     */
    int pos;
    String newsID;
    WebSettings webSettings;
    MenuItem actionShare;
    MenuItem actionSave;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not run and actionShare and actionSave
        // would stay unset.
        setHasOptionsMenu(true);
        // May be null; the save menu item checks for this and shows a toast instead of saving.
        newsDir = Utils.getNewsDirectory(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            try {
                newsID = getArguments().getString("NEWS_ID");
                // A NEWS_SV string that is not valid JSON throws JSONException, which is caught
                // below and leaves newsSV unset.
                newsSV = new JSONObject(getArguments().getString("NEWS_SV"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        View view = inflater.inflate(R.layout.full_news, container, false);

        //DFP
        mAdView = (PublisherAdView) view.findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        aq = new AQuery(getActivity(), view);
        newsTitle = (TextView) view.findViewById(R.id.news_title);
        category = (TextView) view.findViewById(R.id.category);
        date = (TextView) view.findViewById(R.id.date);
        full_text = (WebView) view.findViewById(R.id.full_text);
        openGallery = (ImageView) view.findViewById(R.id.image);
        comments_count = (TextView) view.findViewById(R.id.commentsCount);
        views_count = (TextView) view.findViewById(R.id.viewsCount);

        // The pager adapter is built from gallery at click time, so it shows whatever the latest
        // response stored.
        openGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.gallery_view, null);
                CustomViewPager pager = (CustomViewPager) dialogView.findViewById(R.id.view_pager);
                pager.setAdapter(new GalleryAdapter(getActivity(), gallery));

                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton("Закрыть", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });

        // Sizes are read here, before the font dialog can change them, so they stay the untouched
        // layout defaults.
        webSettings = full_text.getSettings();
        nTsize = newsTitle.getTextSize();
        nCsize = category.getTextSize();
        nDsize = date.getTextSize();
        nFsize = webSettings.getDefaultFontSize();
        try {
            // JSON-RPC 2.0 request with method "news" and id 4. Any JSONException from putOpt
            // inside the double-brace initializer is thrown from the anonymous constructor and
            // caught by the outer catch.
            JSONObject params = new JSONObject();
            params.putOpt("news_id", newsID);
            JSONObject requestRPC = new JSONObject() {{
                putOpt("jsonrpc", "2.0");
                putOpt("method", "news");
                putOpt("params", params);
                putOpt("id", 4);
            }};
            // aq.progress(getActivity()) shows a progress indicator while the post is in flight.
            aq.progress(getActivity()).post(Config.URL, requestRPC, JSONObject.class, new AjaxCallback<JSONObject>() {
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            // The response can arrive after the fragment has detached; returning
                            // here avoids calling getString and updating views without an
                            // activity.
                            if (getActivity() == null) return;
                            if (json != null) {
                                System.out.println("currentNews => " + json + " status => " + status.getError());
                                try {
                                    JSONObject jsonObject = json.getJSONObject("result");
                                    // Loads the lead image into R.id.image with the memory cache
                                    // off and the file cache on, showing R.id.progress_image while
                                    // it loads.
                                    aq.id(R.id.image).progress(R.id.progress_image).image(jsonObject.optString("news_image"), false, true, 0, 0, null, -1);
                                    newsTitle.setText(jsonObject.optString("title"));
                                    category.setText(jsonObject.optString("category"));
                                    date.setText(jsonObject.optString("date"));
                                    String html = "<html><body>" + jsonObject.optString("full_text") + "</body></html>";
                                    // The article HTML is wrapped in a minimal document and loaded
                                    // with a null base URL, so relative links in it have no base.
                                    full_text.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                                    comments_count.setText(getString(R.string.comments_count) + jsonObject.optString("comments_count"));
                                    views_count.setText(getString(R.string.views_count) + jsonObject.optString("views_count"));

                                    mainJson = jsonObject;
                                    pos = Utils.findJOPos(newsDir, newsID);
                                    // A found position shows ic_add_fav and a missing one shows
                                    // ic_del_fav, the same icon-to-state mapping that beginSave
                                    // applies after toggling.
                                    if (pos != -1) {
                                        actionSave.setIcon(R.drawable.ic_add_fav);
                                    } else {
                                        actionSave.setIcon(R.drawable.ic_del_fav);
                                    }
                                    actionSave.setVisible(true);
                                    shareNews(jsonObject.optString("title"), jsonObject.optString("link_for_share"));
                                    videoUrl = jsonObject.optString("video_url");
                                    gallery = jsonObject.optJSONArray("gallery");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both action items start hidden and are shown only when the news response has arrived.
        inflater.inflate(R.menu.main_activity_actions, menu);
        this.actionShare = menu.findItem(R.id.action_share);
        this.actionShare.setVisible(false);
        this.actionSave = menu.findItem(R.id.save_news);
        this.actionSave.setVisible(false);
    }
    public void shareNews(String title, String urlToNews){
        // If the menu item has no ShareActionProvider, no intent is set, but the item is still
        // made visible below.
        ShareActionProvider mShareActionProvider = (ShareActionProvider) actionShare.getActionProvider();
        if (mShareActionProvider != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, urlToNews);
            intent.setType("text/plain");
            // The shared text is link_for_share and the subject is the title.
            mShareActionProvider.setShareIntent(intent);
        }
        this.actionShare.setVisible(true);
    }

    /**
     * Toggles favourite state using the file newsDir/<newsID>.txt, for example "123.txt" for id
     * "123". An existing file is removed through delFromFav and a missing one is created through
     * addToFav from mainJson and newsSV. pos is looked up again right before deleting, so it
     * matches the directory's current contents.
     */
    public void beginSave(File newsDir, String newsID) {
        try {
            File fileInSDCard = new File(newsDir, newsID + ".txt");
            if (fileInSDCard.exists()) {
                pos = Utils.findJOPos(newsDir, newsID);
                Utils.delFromFav(newsDir, fileInSDCard, newsID, pos);
                actionSave.setIcon(R.drawable.ic_del_fav);
            } else {
                Utils.addToFav(newsDir, fileInSDCard, newsID, mainJson, newsSV);
                actionSave.setIcon(R.drawable.ic_add_fav);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else gets the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.font_size:
                AlertDialog.Builder fontDialogBuilder = new AlertDialog.Builder(getActivity());
                fontDialogBuilder.setTitle("Change Font Size");
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.font_change_view, null);
                SeekBar fontSize = (SeekBar) dialogView.findViewById(R.id.font_seek_bar);
                fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Integer division maps progress to a whole-pixel offset around 50. For
                        // example, 50 gives 0, 80 gives 3 and 20 gives -3. 45 gives 0 because Java
                        // truncates -5/10 toward zero.
                        int actualProgress = (progress - 50) / 10;
                        newsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTsize + actualProgress);
                        category.setTextSize(TypedValue.COMPLEX_UNIT_PX, nCsize + actualProgress);
                        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, nDsize + actualProgress);
                        // The cast truncates, so a base of 16 with an offset of -3 gives 13.
                        webSettings.setDefaultFontSize((int) (nFsize + actualProgress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                fontDialogBuilder.setView(dialogView);
                fontDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = fontDialogBuilder.create();

                // show it
                alertDialog.show();
                break;
            case R.id.save_news:
                // newsDir comes from onCreate; null means no storage, so only a toast is shown.
                if (newsDir == null) {
                    Toast.makeText(getActivity(), R.string.no_sdcard, Toast.LENGTH_LONG).show();
                } else {
                    beginSave(newsDir, newsID);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    @Override
    public void onPause() {
        // Pause before super.onPause and resume after super.onResume, so the ad view's lifecycle
        // follows the fragment's.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows a toast before and after its background step, which returns true.
     */
    public class SaveNewsTask extends AsyncTask<File, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            Toast.makeText(getActivity(), "Begin Task", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(File... params) {

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Toast.makeText(getActivity(), "End Task", Toast.LENGTH_SHORT).show();
        }
    }
}
