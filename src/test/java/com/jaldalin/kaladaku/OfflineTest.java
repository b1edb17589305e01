/*
 * Runs every screen that loads from the network, first offline and then with the server stopped.
 * Each screen must show the no-network view; the network is then restored and the retry button
 * must load its content. For the next screen, retryLoads breaks the network again, so the screens
 * run in one chain from a single failing start.
 */
package com.jaldalin.kaladaku;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalin.kaladaku.appModule.activity.AppActivity;
import com.jaldalin.kaladaku.appModule.activity.GamesByGameTypeActivity;
import com.jaldalin.kaladaku.appModule.activity.MainActivity;
import com.jaldalin.kaladaku.appModule.activity.SearchGamesActivity;
import com.jaldalin.kaladaku.appModule.models.database.GameInformationModel;
import com.jaldalin.kaladaku.database.GameInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline or with the server down, every network screen shows the no-network view; its retry button loads once it is back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends ServerTestBase {

    /**
     * Unlike Runnable, Step may throw, which startServer needs.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * On return the network is broken again, ready for the next screen.
     */
    private void retryLoads(Activity activity, int content, Step fail, Step mend) throws Exception {
        View noNetwork = activity.findViewById(R.id.no_network_error);
        waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
        mend.run();
        activity.findViewById(R.id.btn_reset_connection).performClick();
        View view = activity.findViewById(content);
        // A list counts as loaded once it has rows; the game page's name field counts as loaded
        // once it has text.
        waitFor(() -> view instanceof RecyclerView
                ? ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0
                : ((TextView) view).length() > 0);
        assertEquals(View.GONE, noNetwork.getVisibility());
        fail.run();
    }

    private void everyNetworkScreenRetries(Step fail, Step mend) throws Exception {
        // One history and one favourite row make those tabs send requests rather than show their
        // empty view at once.
        GameInformation store = new GameInformation(RuntimeEnvironment.getApplication());
        store.addGameInfo(new GameInformationModel(1, "history"));
        store.addGameInfo(new GameInformationModel(2, "favourite"));
        fail.run();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        retryLoads(main, R.id.home_games_recycler_view, fail, mend);
        int[][] tabs = {{R.id.btn_categories, R.id.rv_all_categories}, {R.id.btn_history, R.id.history_game_list},
                {R.id.btn_favourites, R.id.favourite_game_list}};
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            // A tab's list only exists once its view is inflated after the click.
            waitFor(() -> main.findViewById(tab[1]) != null);
            retryLoads(main, tab[1], fail, mend);
        }

        Intent search = new Intent(main, SearchGamesActivity.class).putExtra("searchText", "puzzle");
        retryLoads(Robolectric.buildActivity(SearchGamesActivity.class, search).setup().get(), R.id.search_games_list, fail, mend);
        Intent type = new Intent(main, GamesByGameTypeActivity.class).putExtra("gameTypeId", "2");
        retryLoads(Robolectric.buildActivity(GamesByGameTypeActivity.class, type).setup().get(), R.id.game_type_games_list, fail, mend);
        Intent game = new Intent(main, AppActivity.class).putExtra("gameId", "2");
        retryLoads(Robolectric.buildActivity(AppActivity.class, game).setup().get(), R.id.tv_app_name, fail, mend);
    }

    @Test
    public void everyNetworkScreenShowsNoNetworkAndRetryLoadsOnceOnline() throws Exception {
        everyNetworkScreenRetries(() -> setOnline(false), () -> setOnline(true));
    }

    @Test
    public void everyNetworkScreenShowsTheErrorViewWhenTheServerFailsAndRetryLoads() throws Exception {
        // stopServer and startServer replace the server with a new instance, which the @After
        // method stops at the end.
        everyNetworkScreenRetries(this::stopServer, this::startServer);
    }
}
