/*
 * Runs the browsing screens under Robolectric with helpers from ServerTestBase, waiting with
 * waitFor for asynchronous responses. It checks the categories list and the intent a category tap
 * starts. It also checks the paged games of one type, with an ad row, an offline retry and the
 * last page. Further tests check how a recycled game row shows its rating, and that a fresh Volley
 * cache entry is shown while one long expired is not.
 */
package com.jaldalin.kaladaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.jaldalin.kaladaku.appModule.activity.AppActivity;
import com.jaldalin.kaladaku.appModule.activity.GamesByGameTypeActivity;
import com.jaldalin.kaladaku.appModule.activity.MainActivity;
import com.jaldalin.kaladaku.appModule.adapters.GameListViewAdapter;
import com.jaldalin.kaladaku.appModule.models.GameListModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The categories, the games of one type and its rows, and the cached response path. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ServerTestBase {

    /**
     * Starts MainActivity, taps the categories button, and waits first for the fragment's list to
     * exist, then for count rows to be laid out.
     */
    private RecyclerView openCategories(int count) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_categories).performClick();
        waitFor(() -> activity.findViewById(R.id.rv_all_categories) != null);
        RecyclerView list = activity.findViewById(R.id.rv_all_categories);
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    @Test
    public void categoriesListEveryTypeWithItsIconAndOpenItsGames() {
        RecyclerView list = openCategories(4);
        // Each row gives its icon glyph, then its name. The third row, Strategy, has type id 3,
        // and the tap must pass that id as text along with the name.
        assertEquals(List.of("\u25cf", "Racing", "\u25a0", "Puzzle", "\u25b2", "Strategy", "\u25c6", "Arcade"), texts(list));
        list.getChildAt(2).findViewById(R.id.game_category_icon).performClick();
        Intent intent = nextStarted();
        assertEquals(GamesByGameTypeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("gameTypeId"));
        assertEquals("Strategy", intent.getCharSequenceExtra("gameTypeName").toString());
    }

    @Test
    public void gamesOfOneTypePageOnScrollAndOpenTheGamePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamesByGameTypeActivity.class)
                .putExtra("gameTypeId", "1").putExtra("gameTypeName", (CharSequence) "Racing");
        GamesByGameTypeActivity activity = Robolectric.buildActivity(GamesByGameTypeActivity.class, intent).setup().get();
        assertEquals("Racing", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.game_type_games_list);
        // Waits on the adapter's count as well as on laid-out children, since the assertion below
        // reads five rows.
        waitFor(() -> list.getAdapter().getItemCount() >= 5 && list.getChildCount() > 0);
        // four games a page, an ad row after every three
        assertEquals(List.of("Road Rush", "Drift King", "Turbo Lane", "ads", "Rally Storm"), rows(list).subList(0, 5));

        // offline as page 2 is asked for: retry, once online, loads page 2
        setOnline(false);
        // Scrolling brings the last row fully into view, so loadMore adds a progress row, moves to
        // page 2 and finds the device offline.
        list.scrollBy(0, 5000);
        waitFor(() -> activity.findViewById(R.id.no_network_error).getVisibility() == View.VISIBLE);
        setOnline(true);
        // The retry reuses the stored page, 2. Its response removes the progress row and adds
        // three games, giving 5 + 3 = 8 rows. No ad row is added, since indices restart at 0.
        activity.findViewById(R.id.btn_reset_connection).performClick();
        waitFor(() -> rows(list).size() == 8 && !rows(list).contains("progressBar"));
        assertEquals(List.of("Road Rush", "Drift King", "Turbo Lane", "ads", "Rally Storm", "Night Racer", "Kart Mania", "Desert Dash"),
                rows(list));
        list.scrollBy(0, 5000);
        // Gives the queued work a pass; page 2 is the last page the server reports, so no further
        // request adds rows.
        waitFor(() -> true);
        assertEquals(8, rows(list).size());

        // Row 3 is the ad row inserted before the fourth game, and it uses the ad placeholder
        // layout.
        list.scrollToPosition(3);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        assertEquals(R.id.fl_adplaceholder, list.findViewHolderForAdapterPosition(3).itemView.getId());
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Road Rush has id 1, which the tap sends as the text "1".
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent game = nextStarted();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1", game.getStringExtra("gameId"));
    }

    @Test
    public void aGameRowThatShowedEditorsChoiceShowsTheRatingIconForTheNextGame() {
        // The first game carries the editor's choice label, the second a plain rating.
        ArrayList<GameListModel> games = new ArrayList<>(List.of(new GameListModel("Turbo Lane", "", "EDITOR'S CHOICE", "", 3, "game"),
                new GameListModel("Road Rush", "", "4.1", "", 1, "game")));
        GameListViewAdapter adapter = new GameListViewAdapter(games, RuntimeEnvironment.getApplication());
        // View type 1 gives a holder with the game row's rating views.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        View icon = row.itemView.findViewById(R.id.iv_app_rating);
        TextView rating = row.itemView.findViewById(R.id.tv_app_ratings);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, icon.getVisibility());
        assertNotNull(rating.getCompoundDrawables()[0]);
        // Binding the same holder again checks that the editor's choice look is undone: the icon
        // is visible again and the text's start drawable is removed.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNull(rating.getCompoundDrawables()[0]);
    }

    @Test
    public void categoriesShowACachedResponseUntilItIsADayPastItsTtl() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.all_category_page_url);
        // Opens the Volley disk cache directory under the app cache dir, where entries are keyed
        // by request URL.
        DiskBasedCache cache = new DiskBasedCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley"));
        cache.initialize();
        Cache.Entry entry = new Cache.Entry();
        entry.data = "{\"game_type\":[{\"name\":\"Cached\",\"android_icon\":\"fa_car\",\"id\":9}]}".getBytes(StandardCharsets.UTF_8);
        // A ttl and softTtl one hour (3,600,000 ms) ahead make the entry fresh, so the single
        // cached category is shown.
        entry.ttl = entry.softTtl = System.currentTimeMillis() + 3_600_000;
        cache.put(url, entry);
        assertEquals(List.of("\u25cf", "Cached"), texts(openCategories(1)));

        // Expired by a day (86,400,000 ms) plus one second, the entry is not used, and the
        // server's four categories appear.
        entry.ttl = entry.softTtl = System.currentTimeMillis() - 86_400_000 - 1000;
        cache.put(url, entry);
        assertEquals(4, openCategories(4).getChildCount());
    }
}
