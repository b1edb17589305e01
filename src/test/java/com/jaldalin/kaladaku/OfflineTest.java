package com.jaldalin.kaladaku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowConnectivityManager;

/** Offline, every network screen shows the no-network view; its retry button loads once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends ServerTestBase {

    private final ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    private final ShadowConnectivityManager connectivity = shadowOf(manager);
    private final NetworkInfo network = manager.getActiveNetworkInfo();

    private void retryLoads(Activity activity, int content) {
        View noNetwork = activity.findViewById(R.id.no_network_error);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        connectivity.setActiveNetworkInfo(network);
        activity.findViewById(R.id.btn_reset_connection).performClick();
        View view = activity.findViewById(content);
        waitFor(() -> view instanceof RecyclerView
                ? ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0
                : ((TextView) view).length() > 0);
        assertEquals(View.GONE, noNetwork.getVisibility());
        connectivity.setActiveNetworkInfo(null);
    }

    @Test
    public void everyNetworkScreenShowsNoNetworkAndRetryLoadsOnceOnline() {
        GameInformation store = new GameInformation(RuntimeEnvironment.getApplication());
        store.addGamaeInfo(new GameInformationModel(1, "history"));
        store.addGamaeInfo(new GameInformationModel(2, "favourite"));
        connectivity.setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        retryLoads(main, R.id.home_games_recycler_view);
        int[][] tabs = {{R.id.btn_categories, R.id.rv_all_categories}, {R.id.btn_history, R.id.history_game_list},
                {R.id.btn_favourites, R.id.favourite_game_list}};
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            waitFor(() -> main.findViewById(tab[1]) != null);
            retryLoads(main, tab[1]);
        }

        Intent search = new Intent(main, SearchGamesActivity.class).putExtra("searchText", "puzzle");
        retryLoads(Robolectric.buildActivity(SearchGamesActivity.class, search).setup().get(), R.id.search_games_list);
        Intent type = new Intent(main, GamesByGameTypeActivity.class).putExtra("gameTypeId", "2");
        retryLoads(Robolectric.buildActivity(GamesByGameTypeActivity.class, type).setup().get(), R.id.game_type_games_list);
        Intent game = new Intent(main, AppActivity.class).putExtra("gameId", "2");
        retryLoads(Robolectric.buildActivity(AppActivity.class, game).setup().get(), R.id.tv_app_name);
    }
}
