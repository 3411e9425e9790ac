/*
 * Starts the app through App.start and checks its first screen: the action bar with its up arrow,
 * the news list in the content frame, the category menu in the menu frame, the first list request,
 * and the titles, dates and menu labels shown. It then presses the home item twice, which must
 * open the sliding menu and close it again, so onOptionsItemSelected has to toggle the menu rather
 * than only open it.
 */
package az.unimark.dayaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.view.MenuItem;

import az.unimark.dayaz.fragments.CategoryFragment;
import az.unimark.dayaz.fragments.NewsListFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsFirstPageMenuAndTogglesMenuFromHome() throws Exception {
        FragmentsHolderActivity activity = App.start();

        assertTrue(activity.getActionBar().isShowing());
        // The up flag is tested with a bit mask because other display options may be set at the
        // same time.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsListFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.menu_frame) instanceof CategoryFragment);
        // Both checks read the params of the categories/news call, so the first list must have
        // been asked for as page 1 of category 1008.
        assertEquals("1008", App.params("categories/news").getString("cat_id"));
        assertEquals(1, App.params("categories/news").getInt("page"));
        List<String> titles = App.texts(App.grid(activity), R.id.newsTitle);
        assertEquals(30, titles.size());
        assertEquals("Politics news 1", titles.get(0));
        assertEquals("2026-12-16 09:07", App.texts(App.grid(activity), R.id.newsDate).get(0));
        assertEquals("[Politics, Economy, Sport, Culture]", App.texts(App.menu(activity), 0).toString());

        assertFalse(activity.getSlidingMenu().isMenuShowing());
        MenuItem home = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(home);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.onOptionsItemSelected(home);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }
}
