/*
 * Opens the history and favourites tabs, whose games come from the local store by id and are
 * fetched from the local API server. The tests check paging in place, refresh by swipe or button,
 * and the empty view. A swipe is made by calling the refresh listener directly. Page and ad-row
 * counts are read through the rows helper. The favourites paging test also counts Volley
 * dispatcher threads to check that refreshes reuse one request queue.
 */
package com.jaldalin.kaladaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.jaldalin.kaladaku.appModule.activity.MainActivity;
import com.jaldalin.kaladaku.appModule.models.database.GameInformationModel;
import com.jaldalin.kaladaku.database.GameInformation;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** History and favourites: the stored games fetched by id, paged in place, refreshed, or the empty view. */
@RunWith(RobolectricTestRunner.class)
public class StoredListsTest extends ServerTestBase {

    private final GameInformation store = new GameInformation(RuntimeEnvironment.getApplication());
    private MainActivity activity;

    /**
     * Stores the activity in the field so that swipe() and later look-ups reach the same screen.
     */
    private RecyclerView open(int button, int list) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(button).performClick();
        waitFor(() -> activity.findViewById(list) != null);
        return activity.findViewById(list);
    }

    private void swipe() {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // as a finished swipe gesture would; this depends on the field keeping that name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private void swipeToRefresh(RecyclerView list) {
        swipe();
        // the list is laid out again before the answer, as when a row's image arrives
        list.requestLayout();
    }

    @Test
    public void historyPagesToTheLastPageAndSwipeReloadsTheFirst() {
        // Ids 1 to 9 map to games from "Road Rush" (1) to "Color Flow" (9).
        for (int id = 1; id <= 9; id++) store.addGameInfo(new GameInformationModel(id, "history"));
        RecyclerView list = open(R.id.btn_history, R.id.history_game_list);
        // four games a page, an ad row after every three
        waitFor(() -> list.getAdapter() != null && rows(list).size() >= 5 && list.getChildCount() > 0);
        assertEquals(List.of("Road Rush", "Drift King", "Turbo Lane", "ads", "Rally Storm"), rows(list).subList(0, 5));
        // Page 2 brings games 5 to 8 with an ad row after its third game, giving 10 rows; page 3
        // holds game 9 alone, giving 11.
        for (int size : new int[] {10, 11}) {
            list.scrollBy(0, 100_000);
            waitFor(() -> rows(list).size() == size && !rows(list).contains("progressBar") && list.getChildCount() > 0);
        }
        assertEquals(List.of("Block Logic", "Color Flow"), rows(list).subList(9, 11));
        // A first visible position above 0 shows that appending a page did not jump the list back
        // to the top.
        assertTrue(firstShown(list) > 0);
        // All nine ids are loaded, so a further scroll must add nothing.
        list.scrollBy(0, 100_000);
        waitFor(() -> true);
        assertEquals(11, rows(list).size());

        swipeToRefresh(list);
        waitFor(() -> rows(list).size() == 5);
        assertEquals(List.of("Road Rush", "Drift King", "Turbo Lane", "ads", "Rally Storm"), rows(list));
        // A single decoration shows the refresh did not add another divider.
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    public void favouritesPageOncePerScrollAndKeepTheirPlace() {
        for (int id = 1; id <= 9; id++) store.addGameInfo(new GameInformationModel(id, "favourite"));
        RecyclerView list = open(R.id.btn_favourites, R.id.favourite_game_list);
        waitFor(() -> list.getAdapter() != null && rows(list).size() == 5 && list.getChildCount() > 0);
        long dispatchers = volleyDispatchers();
        // a second scroll while page 2 may still be on its way asks for no other page
        list.scrollBy(0, 100_000);
        // Only 20 ms pass, so page 2 may still be pending when the second scroll arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list.scrollBy(0, 100_000);
        // The count is at most one: a second progress row would mean a second page request.
        assertTrue(Collections.frequency(rows(list), "progressBar") <= 1);
        waitFor(() -> rows(list).size() >= 10 && !rows(list).contains("progressBar") && list.getChildCount() > 0);
        // Index 8 is the ad row after page 2's third game, Desert Dash (id 7).
        assertEquals(List.of("Rally Storm", "Night Racer", "Kart Mania", "Desert Dash", "ads", "Block Logic"), rows(list).subList(4, 10));
        assertTrue(firstShown(list) > 0);

        swipeToRefresh(list);
        waitFor(() -> rows(list).size() == 5);
        assertEquals(1, list.getItemDecorationCount());
        // every load went through the fragment's one request queue: no new dispatcher threads
        assertTrue(volleyDispatchers() <= dispatchers);
    }

    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    private static int firstShown(RecyclerView list) {
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void favouritesShowTheEmptyViewThenReloadWithRefreshAndSwipe() {
        RecyclerView list = open(R.id.btn_favourites, R.id.favourite_game_list);
        View noGame = activity.findViewById(R.id.no_game_available);
        waitFor(() -> noGame.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh_games_button).getVisibility());

        store.addGameInfo(new GameInformationModel(5, "favourite"));
        activity.findViewById(R.id.btn_refresh).performClick();
        // Id 5 is "Night Racer"; the button reload hides the empty view.
        waitFor(() -> list.getAdapter() != null && rows(list).equals(List.of("Night Racer")));
        assertEquals(View.GONE, noGame.getVisibility());

        store.addGameInfo(new GameInformationModel(8, "favourite"));
        swipeToRefresh(list);
        // The child count of 2 shows that only the two current rows are drawn.
        waitFor(() -> rows(list).equals(List.of("Night Racer", "Block Logic")) && list.getChildCount() == 2);

        // a swipe that finds no favourites left draws no row under the empty view
        store.removeGame(5, "favourite");
        store.removeGame(8, "favourite");
        swipe();
        waitFor(() -> noGame.getVisibility() == View.VISIBLE);
        // No row from before the swipe remains drawn under the empty view.
        assertEquals(0, list.getChildCount());
    }
}
