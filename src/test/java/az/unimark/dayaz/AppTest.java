/*
 * Robolectric tests of the settings screen opened from the side menu, back and exit handling, and
 * the screen hits the activity logs. Each test boots the home screen through App.start, drives it
 * by clicks and back presses, and reads state through shadows; logs gathers what was written under
 * a log tag.
 */
package az.unimark.dayaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import az.unimark.dayaz.fragments.SettingsFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Settings, back and exit, and screen hits. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Messages logged under tag, oldest first, so a test can compare the whole sequence as one
     * string.
     */
    static List<String> logs(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void settingsEntryOpensSettingsWithNameAndVersion() throws Exception {
        FragmentsHolderActivity activity = App.start();
        activity.findViewById(R.id.show_stg).performClick();
        // Settings is a separate activity, so the click shows up only as the next started intent,
        // which the test then uses to build that activity itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsFragment.class.getName(), started.getComponent().getClassName());

        PreferenceActivity settings = Robolectric.buildActivity(SettingsFragment.class, started).setup().get();
        Preference about = (Preference) settings.getListView().getAdapter().getItem(0);
        assertEquals("News reader", about.getTitle());
        assertEquals("1.0", about.getSummary());
    }

    @Test
    public void backPopsThenAsksBeforeExit() throws Exception {
        FragmentsHolderActivity activity = App.start();
        // Menu row 2 opens a category list as one back-stack entry; the first back press only pops
        // it and restores the home grid.
        App.menu(activity).performItemClick(null, 2, 2);
        App.await(() -> activity.getFragmentManager().getBackStackEntryCount() == 1);
        activity.onBackPressed();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals("Politics news 1", App.texts(App.grid(activity), R.id.newsTitle).get(0));

        // With the stack empty, back shows a dialog that cannot be cancelled; answering no must
        // leave the activity running, and settle gives any deferred finish time to show.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.exit).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A bitmap is cached just before exit is confirmed, so the empty cache afterwards proves
        // that exit clears it, not that it was empty already.
        ImageLoader.getInstance().getMemoryCache().put("img", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
    }

    @Test
    public void screenSwitchesStartAndStopReachAnalyticsAndMintStartsOnce() throws Exception {
        FragmentsHolderActivity activity = App.start();
        activity.findViewById(R.id.show_fav).performClick();
        App.menu(activity).performItemClick(null, 0, 0);
        // Favourites and then menu row 0 each push one entry, hence the count of 2 before an
        // article is opened.
        App.await(() -> activity.getFragmentManager().getBackStackEntryCount() == 2
                && App.texts(App.grid(activity), R.id.newsTitle).size() > 0);
        App.openArticle(activity, 0);
        activity.onStop();

        // onStop above yields the final activityStop line; each screen switch in between logs
        // exactly one appview hit, in this order, while the Mint tag gets one line in all.
        List<String> hits = logs("EasyTracker");
        assertEquals("[activityStart FragmentsHolderActivity, hit appview screen FavoriteNews, hit appview screen NewsList,"
                + " hit appview screen FullNews, activityStop FragmentsHolderActivity]", hits.toString());
        assertEquals(1, logs("Mint").size());
    }
}
