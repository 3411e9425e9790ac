/*
 * Boots the home screen through App.start and prints it as text: the action bar title, the side
 * menu and the news grid, then stops the news server.
 */
package az.unimark.dayaz;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app's home screen against the news API stand-in, printed. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        FragmentsHolderActivity activity = App.start();
        System.out.println("== " + activity.getActionBar().getTitle());
        System.out.println("-- side menu:");
        ViewGroup menuFrame = (ViewGroup) activity.findViewById(R.id.menu_frame);
        for (int i = 0; i < menuFrame.getChildCount(); i++) {
            if (menuFrame.getChildAt(i) instanceof TextView) {
                TextView entry = (TextView) menuFrame.getChildAt(i);
                // Text views with no text, such as an empty search field, are printed as their
                // hint in brackets.
                System.out.println("   " + (entry.getText().length() > 0 ? entry.getText() : "[" + entry.getHint() + "]"));
            }
        }
        // Id 0 makes App.texts read each category row as the TextView itself.
        for (String category : App.texts(App.menu(activity), 0)) {
            System.out.println("   " + category);
        }
        System.out.println("-- news grid:");
        java.util.List<String> dates = App.texts(App.grid(activity), R.id.newsDate);
        java.util.List<String> titles = App.texts(App.grid(activity), R.id.newsTitle);
        // Dates and titles come from the same adapter rows, so index i pairs them.
        for (int i = 0; i < titles.size(); i++) {
            System.out.println("   " + dates.get(i) + "  " + titles.get(i));
        }
        App.server.stop();
    }
}
