/*
 * Robolectric tests of the article screen: what opening a grid item requests and shows, how an
 * unknown or abandoned article is handled, the font-size dialog and the gallery dialog. Each test
 * reaches the article through App.start and App.openArticle, then reads views, the options menu
 * and the params the server recorded.
 */
package az.unimark.dayaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import az.unimark.dayaz.fragments.NewsFragment;
import az.unimark.dayaz.utils.NewsBean;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Reading an article, its font size and its gallery. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Text of the TextView with this id in the activity's current layout.
     */
    static String text(FragmentsHolderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingItemShowsItsArticle() throws Exception {
        FragmentsHolderActivity activity = App.start();
        App.openArticle(activity, 0);

        // Grid item 0 is the article with id 101, so the news request must carry that id.
        assertEquals("101", App.params("news").getString("news_id"));
        assertEquals("Politics news 1", text(activity, R.id.news_title));
        assertEquals("Politics", text(activity, R.id.category));
        assertEquals("2026-12-16 09:07", text(activity, R.id.date));
        assertEquals("Comments: 3", text(activity, R.id.commentsCount));
        assertEquals("Views: 237", text(activity, R.id.viewsCount));
        WebView webView = (WebView) activity.findViewById(R.id.full_text);
        // The full text reaches the WebView wrapped in a minimal html and body document.
        assertEquals("<html><body><p>Full text of politics news 1.</p></body></html>",
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // The picture is loaded asynchronously, so the test waits for a drawable before asserting
        // it.
        App.await(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
        assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
        assertTrue(activity.findViewById(R.id.adView) instanceof PublisherAdView);

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        // The share intent's subject is the title and its text the article's web address built
        // from its id.
        Intent share = App.shareIntent(activity);
        assertEquals("Politics news 1", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://news.portal.example/news/101", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(menu.findItem(R.id.save_news).isVisible());
    }

    @Test
    public void unknownArticleLeavesScreenEmpty() throws Exception {
        FragmentsHolderActivity activity = App.start();
        // An id the server has no article for, with an empty list entry, opened directly rather
        // than through the grid.
        NewsBean unknown = new NewsBean();
        unknown.setNewsId("1");
        unknown.setNewsShortVer(new JSONObject());
        activity.switchFragment(unknown, new NewsFragment());
        App.await(() -> App.params("news") != null);
        // Waiting for the request and then settling lets the empty answer be handled before
        // checking that nothing was filled in and saving stays hidden.
        App.settle();

        assertEquals("", text(activity, R.id.news_title));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.save_news).isVisible());
    }

    @Test
    public void leavingAnArticleBeforeItArrivesThrowsNothing() throws Exception {
        FragmentsHolderActivity activity = App.start();
        App.grid(activity).performItemClick(App.grid(activity).getChildAt(0), 0, 0);
        // Committing the transaction starts the fragment and its request; the back press then
        // removes it while the answer is still pending.
        activity.getFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        App.await(() -> App.params("news") != null);
        // settle gives the late answer time to reach the removed fragment's callback.
        App.settle();

        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals("Politics news 1", App.texts(App.grid(activity), R.id.newsTitle).get(0));
        // android-query catches what a callback throws and logs it under its tag.
        assertEquals("[]", AppTest.logs("AQuery").toString());
    }

    @Test
    public void fontDialogMovesSizesByFiveEachWay() throws Exception {
        FragmentsHolderActivity activity = App.start();
        App.openArticle(activity, 0);
        // Base sizes are read once, since each seek-bar position is checked against them, not
        // against the previous step.
        int[] ids = {R.id.news_title, R.id.category, R.id.date};
        float[] sizes = new float[ids.length];
        for (int i = 0; i < ids.length; i++) {
            sizes[i] = ((TextView) activity.findViewById(ids[i])).getTextSize();
        }
        WebView webView = (WebView) activity.findViewById(R.id.full_text);

        shadowOf(activity).clickMenuItem(R.id.font_size);
        SeekBar seekBar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.font_seek_bar);
        // Progress 100 adds 5 and progress 0 subtracts 5, both from the base: moving straight from
        // 100 to 0 lands at base minus 5, so the size follows the position, not the last step. The
        // WebView default of 16 follows the same rule, giving 21 and then 11.
        for (int[] progressAndStep : new int[][] {{100, 5}, {0, -5}}) {
            seekBar.setProgress(progressAndStep[0]);
            int step = progressAndStep[1];
            for (int i = 0; i < ids.length; i++) {
                assertEquals(sizes[i] + step, ((TextView) activity.findViewById(ids[i])).getTextSize(), 0.01);
            }
            assertEquals(16 + step, webView.getSettings().getDefaultFontSize());
        }
    }

    @Test
    public void galleryHasOnePagePerImageAndNoneWithoutGallery() throws Exception {
        FragmentsHolderActivity activity = App.start();
        App.openArticle(activity, 0);
        activity.findViewById(R.id.image).performClick();
        ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.view_pager);
        // The first article's gallery gives three pages; the second one's gives none, which
        // GalleryAdapter reports for a null or empty array.
        assertEquals(3, pager.getAdapter().getCount());

        activity.onBackPressed();
        App.openArticle(activity, 1);
        activity.findViewById(R.id.image).performClick();
        pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.view_pager);
        assertEquals(0, pager.getAdapter().getCount());
    }
}
