/*
 * Builds MainActivity through Robolectric's full setup and turns the resulting screen into plain
 * text. The text holds the app name, the header title, each verse of the HTML last loaded into the
 * web view, and the drawer's menu titles, with submenu items indented one level deeper. Nothing is
 * asserted; the text goes to standard output.
 */
package rgv.project.bible;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. It launches the launcher activity in Robolectric, the
 * app's host here, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder out = new StringBuilder("\n=== ")
                .append(activity.getString(R.string.app_name)).append(" ===\nTitle: ")
                .append(((TextView) activity.findViewById(R.id.mainheader)).getText()).append("\n\n");
        String page = shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
        // Splitting on "<div" removes that prefix from each piece, so "<" is put back before the
        // tag regex runs. A piece such as ` id="verse_3">3 In the beginning</div>` then becomes "3
        // In the beginning" instead of keeping the leftover attribute text.
        for (String verse : page.split("<div"))
            if (verse.contains("id=\"verse_"))
                out.append(("<" + verse).replaceAll("<[^>]*>", "").trim()).append('\n');
        out.append("\nDrawer:\n");
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            out.append("  ").append(item.getTitle()).append('\n');
            if (item.hasSubMenu())
                for (int j = 0; j < item.getSubMenu().size(); j++)
                    out.append("    ").append(item.getSubMenu().getItem(j).getTitle()).append('\n');
        }
        System.out.println(out);
    }
}
