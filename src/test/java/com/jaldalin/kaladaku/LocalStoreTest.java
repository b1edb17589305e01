/*
 * Checks the local store and SettingActivity without any server: adding, counting, checking and
 * removing rows by game id and list type ("history" or "favourite"). It also checks that the
 * store's look-ups close their cursors. Last, it checks ManageApp.isShowGoogleAds, the rule that
 * decides before which row an ad row goes.
 */
package com.jaldalin.kaladaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaldalin.kaladaku.appModule.Services.ManageApp;
import com.jaldalin.kaladaku.appModule.activity.SettingActivity;
import com.jaldalin.kaladaku.appModule.models.database.GameInformationModel;
import com.jaldalin.kaladaku.database.GameInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings, the local store, and the ads spacing rule. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Each test expects this store to start with no rows of either type.
     */
    private final GameInformation store = new GameInformation(RuntimeEnvironment.getApplication());

    @Test
    public void settingsShowBothCountsAndClearEachList() {
        // Game 2 is in both lists, so history counts 2 and favourite counts 1.
        store.addGameInfo(new GameInformationModel(1, "history"));
        store.addGameInfo(new GameInformationModel(2, "history"));
        store.addGameInfo(new GameInformationModel(2, "favourite"));

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView history = activity.findViewById(R.id.history_info);
        TextView favourite = activity.findViewById(R.id.favourite_info);
        assertEquals("2 Games", history.getText().toString());
        assertEquals("1 Games", favourite.getText().toString());

        // Clearing history leaves the favourite row of game 2 in place.
        activity.findViewById(R.id.btn_clear_history).performClick();
        assertEquals("0 Games", history.getText().toString());
        assertEquals(0, (int) store.countGames("history"));
        assertEquals(1, (int) store.countGames("favourite"));

        activity.findViewById(R.id.btn_clear_favourite).performClick();
        assertEquals("0 Games", favourite.getText().toString());
        assertEquals(0, (int) store.countGames("favourite"));

        // The toolbar's navigation button is an ImageButton child with no id, so it is found by
        // type; clicking it finishes the activity.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeKeepsEachTypeApart() {
        store.addGameInfo(new GameInformationModel(3, "history"));
        store.addGameInfo(new GameInformationModel(7, "history"));
        store.addGameInfo(new GameInformationModel(3, "favourite"));

        // The same id is looked up per type: 7 is only in history.
        assertTrue(store.isGameAvailable(7, "history"));
        assertFalse(store.isGameAvailable(7, "favourite"));
        // getGameIds returns the ids in the order they were added here, 3 then 7.
        assertEquals(List.of(3, 7), ids("history"));
        assertEquals(2, (int) store.countGames("history"));

        store.removeGame(3, "history");
        assertEquals(List.of(7), ids("history"));
        assertTrue(store.isGameAvailable(3, "favourite"));

        // removeGameByGameType clears one type only, so favourite 3 remains.
        store.removeGameByGameType("history");
        assertEquals(0, (int) store.countGames("history"));
        assertEquals(List.of(3), ids("favourite"));
    }

    @Test
    public void lookUpsCloseTheirCursors() {
        // A synchronized list is used because the Runnable::run executor reports a violation on
        // whatever thread finds it, which can be the finalizer thread.
        List<String> leaks = Collections.synchronizedList(new ArrayList<>());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> {
                    if (violation instanceof SqliteObjectLeakedViolation) leaks.add(violation.getMessage());
                }).build());
        try {
            store.addGameInfo(new GameInformationModel(3, "history"));
            store.getGameIds("history");
            store.isGameAvailable(3, "history");
            store.countGames("history");
            // A cursor left open is reported only when it is finalized. Several GC and
            // finalization rounds give such cursors a chance to be collected before the list is
            // checked.
            for (int i = 0; i < 5; i++) {
                System.gc();
                System.runFinalization();
            }
            assertEquals(List.of(), leaks);
        } finally {
            // Restores the lax policy so later tests do not run with this listener.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }

    @Test
    public void adRowFollowsEveryDiffGamesWhenEnabled() {
        ManageApp manageApp = new ManageApp();
        List<Integer> adsBefore = new ArrayList<>();
        // With diff 3 the indexes 0 to 6 give ads before 3 and 6, that is where i is above 0 and i
        // % diff is 0. Index 0 never gets one, even though 0 % 3 is 0.
        for (int i = 0; i < 7; i++) if (manageApp.isShowGoogleAds(true, i, 3)) adsBefore.add(i);
        assertEquals(List.of(3, 6), adsBefore);
        assertFalse(manageApp.isShowGoogleAds(false, 3, 3));
        assertFalse(manageApp.isShowGoogleAds(true, 0, 1));
        // A diff of zero or below never shows an ad, so no division by zero occurs.
        assertFalse(manageApp.isShowGoogleAds(true, 4, 0));
        assertFalse(manageApp.isShowGoogleAds(true, 4, -2));
    }

    private List<Integer> ids(String type) {
        List<Integer> ids = new ArrayList<>();
        for (GameInformationModel model : store.getGameIds(type)) ids.add(model.getGameId());
        return ids;
    }
}
