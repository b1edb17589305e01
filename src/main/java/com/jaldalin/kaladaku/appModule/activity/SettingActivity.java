/*
 * Shows how many games the local GameInformation store holds as history and as favourites, and
 * lets the user delete either group. configureViews reads both counts once when the screen opens.
 * Each clear button then deletes rows of its type and writes "0 Games" itself rather than counting
 * again.
 */
package com.jaldalin.kaladaku.appModule.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.database.GameInformation;

public class SettingActivity extends AppCompatActivity {

    private Toolbar     toolbar;
    private Button      clear_history,clear_favourite_list;
    private TextView    history_info,favourite_info;
    private GameInformation gameInformation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_module_setting);

        toolbar                 = findViewById(R.id.toolbar);
        clear_history           = findViewById(R.id.btn_clear_history);
        clear_favourite_list    = findViewById(R.id.btn_clear_favourite);
        history_info            = findViewById(R.id.history_info);
        favourite_info          = findViewById(R.id.favourite_info);

        /** Set the toolbar to be used as the ActionBar */
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle("Setting");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        /** get database object */
        gameInformation = new GameInformation(this);

        /** configure Views */
        configureViews();

        /** handle events */
        handleEvents();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes this screen. Every other item is left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void configureViews() {
        // History and favourites share one store and are told apart by the type_history and
        // type_favourite string resources, the same keys the clear buttons delete by.
        int count_history   =   gameInformation.countGames(getResources().getString(R.string.type_history));
        int count_favourite =   gameInformation.countGames(getResources().getString(R.string.type_favourite));
        history_info.setText(count_history + " Games");
        favourite_info.setText(count_favourite + " Games");
    }

    private void handleEvents() {
        clear_history.setOnClickListener(view -> {
            // Only rows of the history type are removed, so the favourites count and its label
            // stay as they are.
            gameInformation.removeGameByGameType(getResources().getString(R.string.type_history));
            history_info.setText("0 Games");
        });

        clear_favourite_list.setOnClickListener(view -> {
            gameInformation.removeGameByGameType(getResources().getString(R.string.type_favourite));
            favourite_info.setText("0 Games");
        });
    }

}
