/*
 * Robolectric tests of the side menu and the lists it opens: category news, paging on scroll, the
 * offline panel and retry, top news and search. Each test drives the activity through clicks,
 * editor actions and simulated drags, then checks the grid's titles, the back stack and the params
 * the server recorded for each API method.
 */
package az.unimark.dayaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import az.unimark.dayaz.fragments.NewsListFragment;
import az.unimark.dayaz.fragments.SearchListFragment;
import az.unimark.dayaz.fragments.TopListFragment;
import az.unimark.dayaz.utils.Utils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Categories, the paged news grid, top news and search. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void tappingCategoryOpensItsNewsOnBackStackAndClosesMenu() throws Exception {
        FragmentsHolderActivity activity = App.start();
        // The menu is opened first so the test can check that choosing a category closes it.
        activity.toggle();
        ListView menu = App.menu(activity);
        menu.performItemClick(null, 1, 1);
        App.await(() -> App.texts(App.grid(activity), R.id.newsTitle).contains("Economy news 1"));

        // Menu row 1 is sent as cat_id 1009, and its grid replaces the home one as a single
        // back-stack entry.
        assertEquals("1009", App.params("categories/news").getString("cat_id"));
        assertEquals("[Economy news 1, Economy news 2, Economy news 3]", App.texts(App.grid(activity), R.id.newsTitle).toString());
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        FragmentsHolderActivity activity = App.start();
        App.scrollToEnd(App.grid(activity));
        // The first page holds 30 items; reaching the last row asks for page 2, whose 2 items are
        // appended after them, giving 32.
        App.await(() -> App.texts(App.grid(activity), R.id.newsTitle).size() > 30);

        assertTrue(App.server.requests.toString().contains("\"page\":2"));
        List<String> titles = App.texts(App.grid(activity), R.id.newsTitle);
        assertEquals(32, titles.size());
        assertEquals("Politics news 32", titles.get(31));
    }

    @Test
    public void offlineShowsPanelWithoutCallAndRetryAsksSamePageAndReloadsMenu() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no network the app is started by launch, not start, since start would wait for
        // content that never comes.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentsHolderActivity activity = App.launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.networkUnreacheble).getVisibility());
        assertEquals(View.GONE, App.grid(activity).getVisibility());
        // The offline panel replaces the grid and no request at all is sent.
        assertTrue(App.server.requests.isEmpty());

        // The saved network info is restored before retry, which must ask again for page 1 and
        // also load the menu's 4 rows.
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.retry).performClick();
        App.await(() -> App.menu(activity).getCount() > 0 && App.texts(App.grid(activity), R.id.newsTitle).size() > 0);
        assertEquals(1, App.params("categories/news").getInt("page"));
        assertEquals(4, App.menu(activity).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.networkUnreacheble).getVisibility());
    }

    @Test
    public void answerWithoutResultKeepsThePage() throws Exception {
        FragmentsHolderActivity activity = App.start();
        // Category 9999 gets an answer without a result; once it is handled the log is cleared so
        // the retry's request can be told apart.
        Utils.switchFragment(activity, "9999", "none", new NewsListFragment());
        App.await(() -> "9999".equals(App.params("categories/news").optString("cat_id")));
        App.settle();
        App.server.requests.clear();
        activity.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.retry).performClick();
        App.await(() -> App.params("categories/news") != null);

        // Retry repeats the same category at page 1 rather than moving on to the next page.
        assertEquals("9999", App.params("categories/news").getString("cat_id"));
        assertEquals(1, App.params("categories/news").getInt("page"));
    }

    @Test
    public void leavingAListBeforeItsAnswerArrivesThrowsNothing() throws Exception {
        FragmentsHolderActivity activity = App.start();
        EditText search = (EditText) activity.findViewById(R.id.searchView);
        // Four characters pass the search length rule, so the editor action below opens a search
        // list.
        search.setText("NEWS");
        String[] methods = {"categories/news", "topnews", "search"};
        Runnable[] opens = {() -> App.menu(activity).performItemClick(null, 1, 1),
                () -> activity.findViewById(R.id.show_top).performClick(),
                () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)};
        // Each way to open a list is paired by index with the API method it calls; the list is
        // committed, popped at once, and its late answer waited for and settled.
        for (int i = 0; i < opens.length; i++) {
            App.server.requests.clear();
            opens[i].run();
            activity.getFragmentManager().executePendingTransactions();
            activity.onBackPressed();
            // Copied into a local so the lambda captures a value that stays fixed, which i does
            // not.
            String method = methods[i];
            App.await(() -> App.params(method) != null);
            App.settle();
        }
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals("Politics news 1", App.texts(App.grid(activity), R.id.newsTitle).get(0));
        // android-query catches what a callback throws and logs it under its tag.
        assertEquals("[]", AppTest.logs("AQuery").toString());
    }

    @Test
    public void topNewsAsksTwentyMostViewed() throws Exception {
        FragmentsHolderActivity activity = App.start();
        activity.findViewById(R.id.show_top).performClick();
        App.await(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof TopListFragment
                && App.texts(App.grid(activity), R.id.newsTitle).size() > 0);

        // The limit is sent as the string "20", and the grid shows all 20 rows in the server's
        // order.
        assertEquals("20", App.params("topnews").getString("limit"));
        List<String> titles = App.texts(App.grid(activity), R.id.newsTitle);
        assertEquals(20, titles.size());
        assertEquals("Politics news 8", titles.get(0));
    }

    @Test
    public void searchNeedsThreeCharactersThenPagesOnScroll() throws Exception {
        FragmentsHolderActivity activity = App.start();
        EditText search = (EditText) activity.findViewById(R.id.searchView);
        // Two characters fail the rule: a search_rule toast, no new screen and no search request.
        search.setText("ab");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.search_rule), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertNull(App.params("search"));

        search.setText("NEWS");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.await(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchListFragment
                && App.texts(App.grid(activity), R.id.newsTitle).size() == 30);
        // The query is sent as typed, upper case kept, starting at page 1.
        assertEquals("NEWS", App.params("search").getString("search"));
        assertEquals(1, App.params("search").getInt("page"));

        App.scrollToEnd(App.grid(activity));
        App.await(() -> App.texts(App.grid(activity), R.id.newsTitle).size() > 30);
        assertTrue(App.server.requests.toString().contains("\"page\":2"));
        // Page 2 of the search adds 11 rows to the first 30, giving 41.
        assertEquals(41, App.texts(App.grid(activity), R.id.newsTitle).size());
    }
}
