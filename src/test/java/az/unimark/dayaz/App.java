package az.unimark.dayaz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Starts the app as its launcher does, against the news API stand-in, and waits for its answers. */
public final class App {

    static NewsApiServer server;

    /** The launcher activity, created as the system does, with the first page and the menu loaded. */
    static FragmentsHolderActivity start() throws Exception {
        FragmentsHolderActivity activity = launch();
        await(() -> texts(grid(activity), R.id.newsTitle).size() > 0 && menu(activity).getCount() > 0);
        return activity;
    }

    static FragmentsHolderActivity launch() throws Exception {
        if (server == null) {
            server = new NewsApiServer(new File(System.getProperty("news.data", "stubs/server/news.json"))).start();
        }
        server.requests.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(FragmentsHolderActivity.class).setup().get();
    }

    /** Taps the grid's item at pos and waits until its article has arrived. */
    static void openArticle(FragmentsHolderActivity activity, int pos) throws InterruptedException {
        StaggeredGridView grid = grid(activity);
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        await(() -> activity.findViewById(R.id.news_title) != null && ((TextView) activity.findViewById(R.id.news_title)).length() > 0
                && shadowOf(activity).getOptionsMenu().findItem(R.id.save_news).isVisible());
    }

    /** The intent that the share item's provider last got, from the chooser model it hands it to. */
    static Intent shareIntent(FragmentsHolderActivity activity) throws ClassNotFoundException {
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, activity),
                ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        return ReflectionHelpers.callInstanceMethod(model, "getIntent");
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        run(done, 400);
    }

    /** Runs the main looper for half a second, for an answer that is to change nothing. */
    static void settle() throws InterruptedException {
        run(() -> false, 20);
    }

    private static void run(BooleanSupplier done, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the grid up, as a finger does, until its last item shows. */
    static void scrollToEnd(StaggeredGridView grid) {
        for (int i = 0; i < 30 && grid.getLastVisiblePosition() < grid.getCount() - 1; i++) {
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int y = 350; y >= 50; y -= 50) {
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 50, 0));
        }
    }

    /** The params of the last call of method that the server received. */
    static JSONObject params(String method) {
        JSONObject found = null;
        for (JSONObject request : new ArrayList<JSONObject>(server.requests)) {
            if (request.optString("method").equals(method)) {
                found = request.optJSONObject("params");
            }
        }
        return found;
    }

    static StaggeredGridView grid(FragmentsHolderActivity activity) {
        return (StaggeredGridView) activity.findViewById(R.id.content_frame).findViewById(R.id.grid_view);
    }

    static ListView menu(FragmentsHolderActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The text of each view with this id, in the order the adapter gives the rows. */
    static List<String> texts(android.widget.AdapterView<?> list, int id) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return out;
    }
}
