/*
 * Robolectric tests of saved articles: the save item's toggle, what it writes to the news
 * directory, its behaviour without external storage, and listing and reading saved articles with
 * no network. Assertions read the files Utils keeps there, summarising news_list.txt through
 * savedIds.
 */
package az.unimark.dayaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import az.unimark.dayaz.fragments.FavoriteListFragment;
import az.unimark.dayaz.fragments.SavedNews;
import az.unimark.dayaz.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Saving and unsaving an article, and reading saved ones offline. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * The whole file as a UTF-8 string, the encoding Utils writes with.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Ids of news_list.txt's entries in file order, space-separated: entries 102 then 101 give
     * "102 101", and an empty array gives "". Fails when the file is absent.
     */
    static String savedIds(FragmentsHolderActivity activity) throws Exception {
        JSONArray list = new JSONArray(read(new File(Utils.getNewsDirectory(activity), "news_list.txt")));
        String ids = "";
        for (int i = 0; i < list.length(); i++) {
            ids += list.getJSONObject(i).getString("id") + " ";
        }
        return ids.trim();
    }

    /**
     * Drawable resource the save item's current icon was created from, which tells the saved
     * state.
     */
    static int icon(FragmentsHolderActivity activity) {
        return shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.save_news).getIcon()).getCreatedFromResId();
    }

    static void showFavourites(FragmentsHolderActivity activity) throws Exception {
        activity.findViewById(R.id.show_fav).performClick();
        // Waits until the favourites list has actually replaced the content frame.
        App.await(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoriteListFragment);
    }

    @Test
    public void saveWritesArticleAndEntryThenUnsaveRemovesBoth() throws Exception {
        FragmentsHolderActivity activity = App.start();
        App.openArticle(activity, 0);
        File article = new File(Utils.getNewsDirectory(activity), "101.txt");

        shadowOf(activity).clickMenuItem(R.id.save_news);
        // Saving writes the full article, full_text included, to 101.txt and appends its entry;
        // the icon becomes ic_add_fav.
        assertEquals("<p>Full text of politics news 1.</p>", new JSONObject(read(article)).getString("full_text"));
        assertEquals("101", savedIds(activity));
        assertEquals(R.drawable.ic_add_fav, icon(activity));

        // A second click unsaves: file deleted, entry removed leaving an empty array, icon back to
        // ic_del_fav.
        shadowOf(activity).clickMenuItem(R.id.save_news);
        assertFalse(article.exists());
        assertEquals("", savedIds(activity));
        assertEquals(R.drawable.ic_del_fav, icon(activity));
    }

    @Test
    public void saveUnsaveTwiceListsOnlyWhatIsSaved() throws Exception {
        FragmentsHolderActivity activity = App.start();
        // Item 1 (id 102) is saved first, so article 101's entry lands at index 1; four toggles
        // save and unsave it twice, and each unsave must remove only that index, leaving 102.
        App.openArticle(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.save_news);
        activity.onBackPressed();
        App.openArticle(activity, 0);
        for (int i = 0; i < 4; i++) {
            shadowOf(activity).clickMenuItem(R.id.save_news);
        }
        assertEquals("102", savedIds(activity));
    }

    @Test
    public void withoutExternalStorageSavingWritesNothing() throws Exception {
        FragmentsHolderActivity activity = App.start();
        // Unmounting makes getNewsDirectory return null, so saving stops at the no_sdcard toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        App.openArticle(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.save_news);

        assertEquals(activity.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Remounting lets getNewsDirectory create the directory; its being empty shows nothing was
        // written.
        assertEquals(0, Utils.getNewsDirectory(activity).list().length);
    }

    @Test
    public void savedArticleIsListedAndReadOfflineSharedResizedUnsavedAndSavedAgain() throws Exception {
        FragmentsHolderActivity activity = App.start();
        App.openArticle(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.save_news);
        File article = new File(Utils.getNewsDirectory(activity), "101.txt");
        // The saved text is kept to check that saving again from the offline view writes the same
        // file.
        String saved = read(article);
        activity.onBackPressed();
        showFavourites(activity);
        assertEquals("[Politics news 1]", App.texts(App.grid(activity), R.id.newsTitle).toString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus a cleared request log: tapping the saved item must open SavedNews
        // from the file without any server call.
        shadowOf(cm).setActiveNetworkInfo(null);
        App.server.requests.clear();
        App.grid(activity).performItemClick(null, 0, 0);
        // A non-null save item means the options menu for the saved article has been built.
        App.await(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SavedNews
                && shadowOf(activity).getOptionsMenu().findItem(R.id.save_news) != null);
        TextView title = (TextView) activity.findViewById(R.id.news_title);
        assertEquals("Politics news 1", title.getText().toString());
        assertTrue(App.server.requests.isEmpty());
        assertEquals("http://news.portal.example/news/101", App.shareIntent(activity).getStringExtra(Intent.EXTRA_TEXT));

        float size = title.getTextSize();
        shadowOf(activity).clickMenuItem(R.id.font_size);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.font_seek_bar)).setProgress(100);
        assertEquals(size + 5, title.getTextSize(), 0.01);

        // The toggle works offline too: unsave deletes file and entry, save restores both
        // unchanged.
        shadowOf(activity).clickMenuItem(R.id.save_news);
        assertFalse(article.exists());
        assertEquals("", savedIds(activity));
        shadowOf(activity).clickMenuItem(R.id.save_news);
        assertEquals(saved, read(article));
        assertEquals("101", savedIds(activity));
    }

    @Test
    public void noListLeavesEmptyScreenAndEmptyListShowsNoNews() throws Exception {
        FragmentsHolderActivity activity = App.start();
        showFavourites(activity);
        // With no news_list.txt at all, the favourites grid gets no adapter.
        assertEquals(null, App.grid(activity).getAdapter());

        // An empty array instead gives the no_news toast and an adapter with zero items; going
        // back first makes the list open anew.
        Files.write(new File(Utils.getNewsDirectory(activity), "news_list.txt").toPath(), "[]".getBytes());
        activity.onBackPressed();
        showFavourites(activity);
        assertEquals(activity.getString(R.string.no_news), ShadowToast.getTextOfLatestToast());
        assertEquals(0, App.grid(activity).getAdapter().getCount());
    }
}
