/*
 * Base for tests that need the local API server, which is started before and stopped after each
 * test. It switches the shadowed network off and on, and waits by turning the main looper while
 * real-time work runs. Helpers read shown texts, game-list rows and started intents, and type a
 * search into a FloatingSearchView. waitFor is the one way tests let answers and layout happen;
 * every assertion on loaded data follows a waitFor.
 */
package com.jaldalin.kaladaku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.jaldalin.kaladaku.appModule.adapters.GameListViewAdapter;
import com.jaldalin.kaladaku.appModule.models.GameListModel;
import com.jaldalin.kaladaku.stub.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Runs the stand-in API server around each test; turns the network off and on; waits on the main looper; reads what a screen shows. */
public abstract class ServerTestBase {

    private ApiServer server;
    /**
     * The active network is captured once, at construction, so that setOnline(true) can put the
     * same info back.
     */
    private final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    /**
     * Public so that tests can restart the server mid-test after stopServer; each call makes a new
     * ApiServer.
     */
    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Turns the network off, or back on. */
    public void setOnline(boolean online) {
        // A null active network is what the app sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /** Runs the main looper (responses and layout arrive there) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idleFor moves Robolectric's clock 20 ms and runs the tasks due by then, while the
            // sleep gives the server and request threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs whatever is queued even when the condition held at once, so waitFor(()
        // -> true) still drains the looper one time.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }

    /** The texts of the shown TextViews under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides all of its children as well, so the whole subtree is skipped.
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The activity the app asked to start last. */
    public static Intent nextStarted() {
        // Each call takes the intent off Robolectric's queue, so a second call returns the next
        // one, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The rows of a game list: a game's title, "ads" or "progressBar". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (GameListModel row : ((GameListViewAdapter) list.getAdapter()).mArrayList) {
            rows.add(row.getItemType().equals("game") ? row.getAppName() : row.getItemType());
        }
        return rows;
    }

    /** Types the text into the search field and presses the keyboard's search (enter) key. */
    public static void search(FloatingSearchView searchView, String text) {
        // The input field's id comes from the search library's own R class.
        TextView input = searchView.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        input.setText(text);
        // Only a key-down is sent, and that is enough to submit the search.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
