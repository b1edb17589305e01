/*
 * Drives MainActivity's home feed against the local API server. openHome waits until page 1 is
 * both loaded and laid out, because the checks read child views by position. The tests cover
 * paging on scroll, launching intents from carousel items and the "more" link, and tab switches
 * made before answers arrive. Rows are turned into short labels by the rows helper so that whole
 * feeds can be compared as lists.
 */
package com.jaldalin.kaladaku;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalin.kaladaku.appModule.activity.AppActivity;
import com.jaldalin.kaladaku.appModule.activity.GamesByGameTypeActivity;
import com.jaldalin.kaladaku.appModule.activity.MainActivity;
import com.jaldalin.kaladaku.appModule.adapters.HomeItemAdapter;
import com.jaldalin.kaladaku.appModule.models.HomeItemModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start opens the home feed, which pages on scroll; what it opens; its ad rows; tabs left early. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends ServerTestBase {

    /**
     * The wait needs four rows and more than one child laid out, because the callers read
     * getChildAt(0) and getChildAt(1), which exist only after layout.
     */
    private RecyclerView openHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.home_games_recycler_view);
        waitFor(() -> feed.getAdapter().getItemCount() == 4 && feed.getChildCount() > 1);
        return feed;
    }

    @Test
    public void homeFeedShowsCarouselsAndAdsAndLoadsPageTwoOnScroll() {
        RecyclerView feed = openHome();
        HomeItemAdapter adapter = (HomeItemAdapter) feed.getAdapter();
        // page 1: the special carousel, then two types with an ad row before the second (ads diff 1)
        assertEquals(List.of("special", "normal:Racing", "ads", "normal:Puzzle"), rows(adapter));
        // Child 0 is the special carousel row, which holds five games; its first card shows a
        // title and a "1/5" position text.
        RecyclerView special = feed.getChildAt(0).findViewById(R.id.popular_item_app_recycler_view);
        assertEquals(5, special.getAdapter().getItemCount());
        assertEquals(List.of("Drift King", "1/5"), texts(special.getChildAt(0)));
        RecyclerView racing = feed.getChildAt(1).findViewById(R.id.main_item_app_recycler_view);
        assertEquals(7, racing.getAdapter().getItemCount());

        // Scrolling far past the end asks for page 2. Until the answer arrives, a "progressBar"
        // row sits last in the adapter.
        feed.scrollBy(0, 5000);
        assertEquals("progressBar", adapter.mArrayList.get(adapter.mArrayList.size() - 1).getType());
        // 7 rows means the 4 from page 1 plus Strategy, an ad row and Arcade, with the progress
        // row removed again.
        waitFor(() -> adapter.getItemCount() == 7);
        assertEquals(List.of("special", "normal:Racing", "ads", "normal:Puzzle", "normal:Strategy", "ads", "normal:Arcade"),
                rows(adapter));
        feed.scrollToPosition(5);
        waitFor(() -> feed.findViewHolderForAdapterPosition(5) != null);
        // Row 5 is an ad row; the view built for it has the fl_adplaceholder id.
        assertEquals(R.id.fl_adplaceholder, feed.findViewHolderForAdapterPosition(5).itemView.getId());

        // page 2 of 2 was the last: scrolling again asks for nothing more
        feed.scrollBy(0, 5000);
        // The condition already holds, so waitFor only drains the main looper once; any request
        // started by that scroll would have had that one chance to add rows.
        waitFor(() -> true);
        assertEquals(7, adapter.getItemCount());
    }

    @Test
    public void carouselGameOpensItsGamePage() {
        RecyclerView racing = openHome().getChildAt(1).findViewById(R.id.main_item_app_recycler_view);
        // The first card of the Racing carousel carries game id "1" as a String extra.
        racing.getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("gameId"));
    }

    @Test
    public void moreOpensTheGamesOfThatType() {
        // Child 1 is the Racing row, whose type id is "1" and whose name travels as a CharSequence
        // extra.
        openHome().getChildAt(1).findViewById(R.id.more).performClick();
        Intent intent = nextStarted();
        assertEquals(GamesByGameTypeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("gameTypeId"));
        assertEquals("Racing", intent.getCharSequenceExtra("gameTypeName").toString());
    }

    @Test
    public void tabsLeftBeforeTheirAnswersArriveIgnoreThem() {
        // home and categories are both left before their answers are back
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.btn_categories).performClick();
        activity.findViewById(R.id.btn_history).performClick();
        controller.resume().visible();
        // The store is empty, so the history tab ends on its no-game view.
        waitFor(() -> activity.findViewById(R.id.no_game_available) != null
                && activity.findViewById(R.id.no_game_available).getVisibility() == View.VISIBLE);
        // Runs the looper for half a second more so that the late answers for home and categories
        // are handled while history is shown; the test fails only if handling them throws.
        long later = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > later);
    }

    private static List<String> rows(HomeItemAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (HomeItemModel row : adapter.mArrayList) {
            // Normal rows carry their header so that two type rows can be told apart, for example
            // "normal:Racing".
            rows.add(row.getType().equals("normal") ? "normal:" + row.getHeader() : row.getType());
        }
        return rows;
    }
}
