/*
 * Opens the game page for game 12 against the local API server and checks that it fills from the
 * server's answer. It then checks that opening the page a second time still leaves a single
 * history row. Last, it checks that the favourite button writes to and removes from the local
 * store, which the settings screen counts.
 */
package com.jaldalin.kaladaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalin.kaladaku.appModule.activity.AppActivity;
import com.jaldalin.kaladaku.appModule.activity.SettingActivity;
import com.jaldalin.kaladaku.database.GameInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game page, its history record and its favourite button. */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest extends ServerTestBase {

    @Test
    public void gamePageShowsTheGameRecordsHistoryOnceAndTogglesFavourite() {
        // The game id travels as a String extra, while the store is queried with the int 12.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("gameId", "12");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        RecyclerView screenshots = activity.findViewById(R.id.game_screenshots);
        // The adapter is set only once the server's answer has been handled on the main looper, so
        // reading it earlier would give null.
        waitFor(() -> screenshots.getAdapter() != null);
        assertEquals(2, screenshots.getAdapter().getItemCount());
        assertEquals("Pipe Puzzle", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("4.3", ((TextView) activity.findViewById(R.id.tv_app_ratings)).getText().toString());

        // A second page for the same game; the count of 1 below shows that a repeat visit does not
        // add a second history row.
        Robolectric.buildActivity(AppActivity.class, intent).setup();
        // Built on the activity's context, this reads the same database the page writes to.
        GameInformation store = new GameInformation(activity);
        assertEquals(1, (int) store.countGames("history"));

        Button favourite = activity.findViewById(R.id.btn_favourite);
        assertEquals("Add to favourites", favourite.getText().toString());
        favourite.performClick();
        assertEquals("Remove from favourites", favourite.getText().toString());
        assertTrue(store.isGameAvailable(12, "favourite"));
        // The settings screen is built after the click, so its count of 1 reads the favourite row
        // that the click has just stored.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1 Games", ((TextView) settings.findViewById(R.id.favourite_info)).getText().toString());

        favourite.performClick();
        assertEquals("Add to favourites", favourite.getText().toString());
        assertFalse(store.isGameAvailable(12, "favourite"));
    }
}
