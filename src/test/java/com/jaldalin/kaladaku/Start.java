/*
 * Builds MainActivity against the local API server, waits until the home feed has rows and has
 * laid them out, and then prints every shown text under the window's decor view, depth first. The
 * output is printed, not asserted.
 */
package com.jaldalin.kaladaku;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalin.kaladaku.appModule.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start as the app runs here (see README): the stand-in API server, then MainActivity under
 * Robolectric; once the home feed has loaded, prints the texts the screen shows, in order.
 * An example, not a test: run it with  mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends ServerTestBase {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.home_games_recycler_view);
        // Both conditions are needed: rows in the adapter but none laid out would print no feed
        // texts.
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);
        System.out.println("---- the main screen shows:");
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println(text);
    }
}
