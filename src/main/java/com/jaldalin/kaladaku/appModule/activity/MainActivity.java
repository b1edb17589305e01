/*
 * Runs the main screen. Four buttons swap the fragment in the main container, and the settings
 * button opens SettingActivity. Submitting a search opens SearchGamesActivity with the query in
 * the "searchText" extra. The home fragment is shown first only on a fresh start.
 */
package com.jaldalin.kaladaku.appModule.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.fragments.GameFavouriteListFragment;
import com.jaldalin.kaladaku.appModule.fragments.GameHistoryFragment;
import com.jaldalin.kaladaku.appModule.fragments.home.HomeCategoriesFragment;
import com.jaldalin.kaladaku.appModule.fragments.main.HomeFragment;

/**
 * The start: hosts the home feed, categories, history and favourites, opens search and settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_module_activity_main);

        FloatingSearchView mSearchView = findViewById(R.id.search_view);
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }

            @Override
            public void onSearchAction(String query) {
                startActivity(new Intent(MainActivity.this, SearchGamesActivity.class).putExtra("searchText", query));
            }
        });

        // Each tap builds a new fragment, so tapping the shown section's button again replaces it
        // with a fresh instance.
        findViewById(R.id.btn_home).setOnClickListener(view -> showFragment(new HomeFragment()));
        findViewById(R.id.btn_categories).setOnClickListener(view -> showFragment(new HomeCategoriesFragment()));
        findViewById(R.id.btn_history).setOnClickListener(view -> showFragment(new GameHistoryFragment()));
        findViewById(R.id.btn_favourites).setOnClickListener(view -> showFragment(new GameFavouriteListFragment()));
        findViewById(R.id.btn_settings).setOnClickListener(view -> startActivity(new Intent(this, SettingActivity.class)));

        // After recreation the fragment manager restores the last fragment, so adding home again
        // would replace the section the user had open.
        if (savedInstanceState == null) showFragment(new HomeFragment());
    }

    private void showFragment(Fragment fragment) {
        // Replace drops whatever fragment was in the container, and with no back stack entry, Back
        // leaves the activity rather than returning to an earlier section.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
