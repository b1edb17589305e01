/*
 * Shows one game's page from a single server request and keeps two local records for it through
 * GameInformation: a history entry written once on open, and a favourite entry that the button
 * toggles. The game id comes from the "gameId" string extra, the same text the list adapters take
 * from their row tags. Loading always goes through processToloadGameData, which checks the network
 * first; both the first call and the error view's retry button use it. A missing network and a
 * failed request end in the same error view.
 */
package com.jaldalin.kaladaku.appModule.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.Services.NetworkService;
import com.jaldalin.kaladaku.appModule.adapters.GameScreenshotsAdapter;
import com.jaldalin.kaladaku.appModule.models.database.GameInformationModel;
import com.jaldalin.kaladaku.database.GameInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The game page of "gameId": name, image, rating and screenshots. Opening it records the game in
 * history; the favourite button adds it to or removes it from favourites.
 */
public class AppActivity extends AppCompatActivity {

    /**
     * Parsed once in onCreate and used for the request URL and for every history and favourite
     * lookup.
     */
    private int gameId;
    private GameInformation gameInformation;
    private LinearLayout gameDetails, noNetworkError;
    private GifImageView loadingImg;
    private ImageView gameImage;
    private TextView gameName, gameRating;
    private Button btnFavourite;
    private RecyclerView screenshotsRecyclerView;
    /**
     * One queue per screen, created in onCreate and stopped in onDestroy.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_module_app);
        queue = Volley.newRequestQueue(this);

        // Integer.parseInt throws if the extra is missing or not a number, so callers must pass
        // the id as decimal text, as the adapters do with their tag's toString.
        gameId = Integer.parseInt(getIntent().getStringExtra("gameId"));
        gameInformation = new GameInformation(this);

        gameDetails = findViewById(R.id.game_details);
        noNetworkError = findViewById(R.id.no_network_error);
        loadingImg = findViewById(R.id.loading_image);
        gameImage = findViewById(R.id.iv_app_item);
        gameName = findViewById(R.id.tv_app_name);
        gameRating = findViewById(R.id.tv_app_ratings);
        btnFavourite = findViewById(R.id.btn_favourite);
        screenshotsRecyclerView = findViewById(R.id.game_screenshots);
        screenshotsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        String history = getResources().getString(R.string.type_history);
        // The check keeps history to one entry per game however often the page is opened.
        if (!gameInformation.isGameAvailable(gameId, history)) {
            gameInformation.addGameInfo(new GameInformationModel(gameId, history));
        }
        // Sets the button label before any click, from what is already stored.
        showFavouriteState();
        btnFavourite.setOnClickListener(view -> {
            String favourite = getResources().getString(R.string.type_favourite);
            // Each click reads the stored state rather than a flag, so adding and removing
            // alternate with what is stored; the label is then read again the same way.
            if (gameInformation.isGameAvailable(gameId, favourite)) {
                gameInformation.removeGame(gameId, favourite);
            } else {
                gameInformation.addGameInfo(new GameInformationModel(gameId, favourite));
            }
            showFavouriteState();
        });
        findViewById(R.id.btn_reset_connection).setOnClickListener(view -> processToloadGameData());
        processToloadGameData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests still on their way are dropped with the screen.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    private void showFavouriteState() {
        boolean favourite = gameInformation.isGameAvailable(gameId, getResources().getString(R.string.type_favourite));
        btnFavourite.setText(favourite ? R.string.remove_favourite : R.string.add_favourite);
    }

    /**
     * The loading image and the details show together while the request runs; showGameData later
     * hides only the loading image, while a failure hides both.
     */
    private void processToloadGameData() {
        if (NetworkService.isNetworkAvailable(this)) {
            loadingImg.setVisibility(View.VISIBLE);
            gameDetails.setVisibility(View.VISIBLE);
            noNetworkError.setVisibility(View.GONE);
            loadGameData();
        } else {
            loadingImg.setVisibility(View.GONE);
            gameDetails.setVisibility(View.GONE);
            noNetworkError.setVisibility(View.VISIBLE);
        }
    }

    private void loadGameData() {
        // For gameId 42 the request goes to the configured details URL followed by "?id=42".
        String url = getResources().getString(R.string.game_details_url) + "?id=" + gameId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                this::showGameData,
                error -> {
                    Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + error.getMessage());
                    // The error view's retry button asks again.
                    loadingImg.setVisibility(View.GONE);
                    gameDetails.setVisibility(View.GONE);
                    noNetworkError.setVisibility(View.VISIBLE);
                }) {
            // Volley calls this when it sends the request; the Authorization value is read from a
            // string resource each time.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", getResources().getString(R.string.api_key));
                return headers;
            }
        };
        queue.add(request);
    }

    /**
     * Fields are filled in the order they are read, so a missing key leaves the earlier ones set
     * and the later ones unchanged; the loading image is hidden either way. Screenshot entries are
     * taken as URL strings in array order.
     */
    private void showGameData(JSONObject response) {
        try {
            JSONObject game = response.getJSONObject("game");
            gameName.setText(game.getString("title"));
            gameRating.setText(game.getString("rating_value"));
            Glide.with(this).load(game.getString("default_image_url")).into(gameImage);
            ArrayList<String> screenshots = new ArrayList<>();
            JSONArray screenshotsArray = game.getJSONArray("screenshots");
            for (int i = 0; i < screenshotsArray.length(); i++) {
                screenshots.add(screenshotsArray.getString(i));
            }
            screenshotsRecyclerView.setAdapter(new GameScreenshotsAdapter(screenshots, this));
        } catch (JSONException e) {
            Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + e);
        }
        loadingImg.setVisibility(View.GONE);
    }
}
