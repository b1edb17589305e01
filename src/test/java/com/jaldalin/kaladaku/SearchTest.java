/*
 * Searches from the main screen, which only starts SearchGamesActivity; the test then builds that
 * activity from the recorded intent. Each new query replaces the rows and pages by its own count.
 * The test then checks two failures of page 2: while offline, retry reloads from page 1, and when
 * the server fails, retry replaces the progress row with page 2.
 */
package com.jaldalin.kaladaku;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalin.kaladaku.appModule.activity.MainActivity;
import com.jaldalin.kaladaku.appModule.activity.SearchGamesActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search from the main screen; a new query replaces the results and pages on its own count; retry after a failed page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTestBase {

    @Test
    public void searchFromTheMainScreenReplacesResultsPagesAndShowsNoGame() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        search(main.findViewById(R.id.search_view), "puzzle");
        Intent intent = nextStarted();
        assertEquals(SearchGamesActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it here.
        SearchGamesActivity activity = Robolectric.buildActivity(SearchGamesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_games_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Pipe Puzzle"), rows(list));

        // no match: "No game found" and no row left from the last query
        search(activity.findViewById(R.id.search_view), "no such game");
        waitFor(() -> activity.findViewById(R.id.no_game_available).getVisibility() == View.VISIBLE);
        // texts() returns nothing, so no row of the earlier "puzzle" result is still shown.
        assertEquals(List.of(), texts(list));

        // every title matches "": 24 games a page, an ad row after every 8, then the second page
        search(activity.findViewById(R.id.search_view), "");
        // Page 1 holds 24 games plus an ad row at index 8 and one at index 17, which makes 26
        // rows.
        waitFor(() -> list.getAdapter().getItemCount() == 26 && list.getChildCount() > 0);
        assertEquals(List.of("Road Rush", "Drift King"), rows(list).subList(0, 2));
        assertEquals("ads", rows(list).get(8));

        // offline as page 2 is asked for: the rows go, so retry loads from page 1
        setOnline(false);
        list.scrollBy(0, 100_000);
        View noNetwork = activity.findViewById(R.id.no_network_error);
        waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
        setOnline(true);
        activity.findViewById(R.id.btn_reset_connection).performClick();
        // The count is 26 again, not 28, so the list was rebuilt from page 1.
        waitFor(() -> rows(list).size() == 26 && list.getChildCount() > 0);

        // the server fails on page 2: the error view; retry puts page 2 in place of the progress row
        stopServer();
        list.scrollBy(0, 100_000);
        waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
        // The full-screen loading image stays hidden while the error view shows over the list.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_image).getVisibility());
        startServer();
        activity.findViewById(R.id.btn_reset_connection).performClick();
        // 26 rows from page 1 plus the 2 games of page 2 make 28 once the progress row has gone.
        waitFor(() -> rows(list).size() == 28 && !rows(list).contains("progressBar"));
        assertEquals(List.of("Bubble Pop", "Neon Snake", "Brick Breaker"), rows(list).subList(25, 28));
    }
}
