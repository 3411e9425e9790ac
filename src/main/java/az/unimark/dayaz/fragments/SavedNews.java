/*
 * Shows one news article stored on the device as JSON, and lets the reader mark or unmark it as a
 * favourite, share its link and resize its text. onCreate finds the storage directory;
 * onCreateView reads the arguments, loads <NEWS_ID>.txt from that directory, parses it into
 * mainJson and fills the text views, image, web view and gallery. onCreateOptionsMenu then sets
 * the save icon and a share intent from those values. The save action goes through beginSave,
 * which removes or writes the stored file through Utils and switches the same menu icon.
 */
package az.unimark.dayaz.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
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

import az.unimark.dayaz.R;
import az.unimark.dayaz.adapters.GalleryAdapter;
import az.unimark.dayaz.utils.CustomViewPager;
import az.unimark.dayaz.utils.Utils;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedNews extends Fragment {

    String newsID;
    JSONObject newsSV;
    MenuItem actionSave;

    TextView newsTitle;
    TextView category;
    TextView date;
    WebView full_text;

    JSONObject mainJson;

    WebSettings webSettings;
    float nTsize;
    float nCsize;
    float nDsize;
    float nFsize;

    ImageView openGallery;
    JSONArray gallery;

    String videoUrl;
    String urlToNews;
    String title;
    private AQuery aq;

    File newsDir;
    int pos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected, so
        // the save, share and font actions would not appear.
        setHasOptionsMenu(true);
        // May be null; the save action checks for this and shows the no_sdcard toast instead of
        // saving.
        newsDir = Utils.getNewsDirectory(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // NEWS_SV holds a JSON string that is handed to Utils.addToFav when the article is saved;
        // if it fails to parse, newsSV stays null while newsID keeps its value.
        if (getArguments() != null) {
            try {
                newsID = getArguments().getString("NEWS_ID");
                newsSV = new JSONObject(getArguments().getString("NEWS_SV"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        View view = inflater.inflate(R.layout.full_news, container, false);

        aq = new AQuery(getActivity(), view);

        newsTitle = (TextView) view.findViewById(R.id.news_title);
        category = (TextView) view.findViewById(R.id.category);
        date = (TextView) view.findViewById(R.id.date);

        full_text = (WebView) view.findViewById(R.id.full_text);

        openGallery = (ImageView) view.findViewById(R.id.image);
        // gallery is read when the image is tapped, so the pager shows whatever array onCreateView
        // assigned.
        openGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                View galleryView = getActivity().getLayoutInflater().inflate(R.layout.gallery_view, null);

                CustomViewPager galleryViewPager = (CustomViewPager) galleryView.findViewById(R.id.view_pager);
                GalleryAdapter mAdapter = new GalleryAdapter(getActivity(), gallery);
                galleryViewPager.setAdapter(mAdapter);

                alertDialogBuilder.setView(galleryView);
                // The dialog can't be cancelled, so only the button closes it; the empty listener
                // is enough because AlertDialog dismisses itself after any button click.
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        webSettings = full_text.getSettings();

        // Baselines are captured once, before any resize. The slider adds its offset to these
        // values, not to the current sizes, so repeated moves don't add up. getTextSize returns
        // pixels, which is why the slider sets sizes with COMPLEX_UNIT_PX.
        nTsize = newsTitle.getTextSize();
        nCsize = category.getTextSize();
        nDsize = date.getTextSize();
        nFsize = webSettings.getDefaultFontSize();

        JSONObject sn = null;
        try {

            String content;
            File newsDir = Utils.getNewsDirectory(getActivity());

            // The stored article is named <newsID>.txt; beginSave tests this same file with
            // exists() to choose between removing and adding.
            File file = new File(newsDir, newsID + ".txt");
            FileInputStream fin = new FileInputStream(file);
            content = Utils.convertStreamToString(fin);
            fin.close();

            sn = new JSONObject(content);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure while reading or parsing leaves sn null, and the layout is returned with no
        // article content.
        if (sn != null) {
            mainJson = sn;
            // Loads the image through AQuery and shows progress_image while it loads. It skips the
            // memory cache, uses the file cache, and passes a target width of 0, so the bitmap
            // isn't downsampled.
            aq.id(R.id.image).progress(R.id.progress_image).image(sn.optString("news_image"), false, true, 0, 0, null, -1);

            title = sn.optString("title");
            urlToNews = sn.optString("link_for_share");

            newsTitle.setText(sn.optString("title"));
            category.setText(sn.optString("category"));
            date.setText(sn.optString("date"));

            // The stored full_text is an HTML fragment; wrapping it gives the web view a whole
            // document, and a null base URL loads it as about:blank.
            String html = "<html><body>" + sn.optString("full_text") + "</body></html>";
            full_text.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

            videoUrl = sn.optString("video_url");

            gallery = sn.optJSONArray("gallery");
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_activity_actions, menu);

        MenuItem actionShare = menu.findItem(R.id.action_share);
        actionSave = menu.findItem(R.id.save_news);

        // The icon depends only on whether findJOPos returns -1.
        pos = Utils.findJOPos(newsDir, newsID);
        if (pos != -1) {
            // ic_add_fav here is the icon beginSave sets after addToFav, and ic_del_fav the one it
            // sets after delFromFav.
            actionSave.setIcon(R.drawable.ic_add_fav);
        } else {
            actionSave.setIcon(R.drawable.ic_del_fav);
        }

        // Subject and text come from title and urlToNews, which onCreateView fills from the stored
        // file; if that file couldn't be read, both remain null.
        ShareActionProvider mShareActionProvider = (ShareActionProvider) actionShare.getActionProvider();
        if (mShareActionProvider != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, urlToNews);
            shareIntent.setType("text/plain");

            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * If <newsID>.txt exists, Utils.delFromFav removes it at the position findJOPos reports;
     * otherwise Utils.addToFav writes it from mainJson and newsSV. actionSave must already be set
     * by onCreateOptionsMenu. An exception is only logged, and the setIcon call after the failed
     * step is skipped.
     */
    public void beginSave(File newsDir, String newsID) {
        try {

            File newsFile = new File(newsDir, newsID + ".txt");
            if (newsFile.exists()) {

                pos = Utils.findJOPos(newsDir, newsID);
                Utils.delFromFav(newsDir, newsFile, newsID, pos);
                actionSave.setIcon(R.drawable.ic_del_fav);
            } else {

                Utils.addToFav(newsDir, newsFile, newsID, mainJson, newsSV);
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

        switch (item.getItemId()) {
            case R.id.font_size:
                AlertDialog.Builder fontDialogBuilder = new AlertDialog.Builder(getActivity());
                fontDialogBuilder.setTitle("Change Font Size");
                View ftView = getActivity().getLayoutInflater().inflate(R.layout.font_change_view, null);
                SeekBar fontSize = (SeekBar) ftView.findViewById(R.id.font_seek_bar);
                fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Turns the slider into a whole-pixel offset with integer division, which
                        // truncates toward zero. Progress 73 gives 23/10 = 2, progress 45 gives
                        // -5/10 = 0, and progress 0 gives -5. Every value from 41 to 59 keeps the
                        // baseline sizes.
                        int ps = (progress - 50) / 10;
                        newsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (nTsize + ps));
                        category.setTextSize(TypedValue.COMPLEX_UNIT_PX, (nCsize + ps));
                        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (nDsize + ps));
                        // The web view's default font size is an int, so the float sum is
                        // truncated.
                        webSettings.setDefaultFontSize((int) (nFsize + ps));
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                fontDialogBuilder.setView(ftView);
                fontDialogBuilder.setCancelable(false)
                        .setNegativeButton("Закрыть", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) { }
                        });

                AlertDialog alertDialog = fontDialogBuilder.create();
                alertDialog.show();
                break;

            case R.id.save_news:
                if (newsDir == null) {
                    Toast.makeText(getActivity(), R.string.no_sdcard, Toast.LENGTH_LONG).show();
                } else {
                    beginSave(newsDir, newsID);
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
