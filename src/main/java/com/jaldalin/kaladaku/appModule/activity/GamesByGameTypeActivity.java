/*
 * Lists the games of one type page by page from the server, mixing in ad rows and a progress row.
 * The first page loads from onCreate; after that, the scroll listener calls loadMore when the last
 * row is fully visible, which appends a progress row and asks for the next page. Every request
 * passes through processToloadGamesData, which checks the network, and loadGamesData, which
 * records the page asked for. loadAdapterData then drops the progress row, appends the page's rows
 * and clears isLoading. The page count comes from the first response, and until it arrives no
 * further page is requested.
 */
package com.jaldalin.kaladaku.appModule.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.Services.ManageApp;
import com.jaldalin.kaladaku.appModule.Services.NetworkService;
import com.jaldalin.kaladaku.appModule.adapters.GameListViewAdapter;
import com.jaldalin.kaladaku.appModule.models.GameListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The games of the type passed in "gameTypeId", titled with "gameTypeName", paged as the user
 * scrolls to the end of the list.
 */
public class GamesByGameTypeActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private GameListViewAdapter gameListViewAdapter;
    private LinearLayout noNetworkError, noGameAvailable;
    private GifImageView loadingImg;
    private final ManageApp manageApp = new ManageApp();
    /**
     * Holds game, ad and progress rows in display order; every change here is followed by a notify
     * call on the adapter.
     */
    private final ArrayList<GameListModel> mArrayList = new ArrayList<>();
    /**
     * Set by the scroll listener and cleared only when a response is handled, so at most one page
     * request is pending; after a failed request it stays set, and scrolling asks for nothing
     * until a retry gets a response.
     */
    private boolean isLoading = false;
    /**
     * The page last asked for; the retry button reuses it, so a failed page is asked for again
     * rather than skipped.
     */
    private int page = 1;
    /**
     * Zero until the first response gives the server's page count; while it is zero, page <
     * max_page_size fails and no paging happens.
     */
    private int max_page_size = 0;
    private String gameTypeId;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_module_games_by_game_type);
        queue = Volley.newRequestQueue(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getIntent().getCharSequenceExtra("gameTypeName"));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(view -> finish());
        // Passed on as text into the request's query string.
        gameTypeId = getIntent().getStringExtra("gameTypeId");

        mRecyclerView = findViewById(R.id.game_type_games_list);
        noNetworkError = findViewById(R.id.no_network_error);
        noGameAvailable = findViewById(R.id.no_game_available);
        loadingImg = findViewById(R.id.loading_image);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItem = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.line_divider)));
        mRecyclerView.addItemDecoration(dividerItem);
        gameListViewAdapter = new GameListViewAdapter(mArrayList, getApplicationContext());
        mRecyclerView.setAdapter(gameListViewAdapter);

        // Reads the field at click time, not the page at creation, so it retries whichever page
        // was last asked for.
        findViewById(R.id.btn_reset_connection).setOnClickListener(view -> processToloadGamesData(page));
        initScrollListener();
        processToloadGamesData(page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests still on their way are dropped with the screen.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    private void processToloadGamesData(int page) {
        if (NetworkService.isNetworkAvailable(this)) {
            loadingImg.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            noNetworkError.setVisibility(View.GONE);
            loadGamesData(page);
        } else {
            loadingImg.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            noNetworkError.setVisibility(View.VISIBLE);
        }
    }

    private void loadGamesData(int page) {
        this.page = page;
        // For type 1 and page 2 the configured URL gets "?game_type_id=1&&page=2" appended.
        String url = getResources().getString(R.string.games_by_game_type_url) + "?game_type_id=" + gameTypeId + "&&page=" + page;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                this::loadAdapterData,
                error -> {
                    Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + error.getMessage());
                    // The error view's retry button asks for the same page again.
                    loadingImg.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    noNetworkError.setVisibility(View.VISIBLE);
                }) {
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

    private void loadAdapterData(JSONObject response) {
        // From page 2 on, the last row is the progress placeholder that loadMore appended.
        if (page != 1) {
            mArrayList.remove(mArrayList.size() - 1);
        }
        try {
            // The ads settings come with every page, so each page applies the current switch and
            // spacing.
            JSONObject ads_setting = response.getJSONObject("setting").getJSONObject("ads_setting_data");
            boolean enable_g_ads = ads_setting.getBoolean("enable_g_ads_on_kaladaku_game_type_page");
            int ads_diff = ads_setting.getInt("kaladaku_game_type_page_ads_diff");
            // Read from the first response only; later pages keep that count.
            if (max_page_size == 0) max_page_size = response.getInt(getResources().getString(R.string.maximum_pages));

            JSONArray games = response.getJSONArray("games");
            for (int i = 0; i < games.length(); i++) {
                // The index restarts at 0 on each page, so with spacing 3 a four-game page gets
                // one ad row before its fourth game, while a three-game page gets none.
                if (manageApp.isShowGoogleAds(enable_g_ads, i, ads_diff)) {
                    // Ad rows carry empty fields and id 0; only the item type marks them.
                    mArrayList.add(new GameListModel("", "", "", "", 0, getResources().getString(R.string.type_ads)));
                }
                JSONObject game = games.getJSONObject(i);
                mArrayList.add(new GameListModel(game.getString("title"), "", game.getString("rating_value"),
                        game.getString("default_image_url"), game.getInt("id"), getResources().getString(R.string.type_game)));
            }
        } catch (JSONException e) {
            // A parse failure keeps the rows added before it; the list is still refreshed and
            // loading cleared below.
            Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + e);
        }
        gameListViewAdapter.notifyDataSetChanged();
        // The empty view shows only when no row exists at all, such as a first page with no games.
        noGameAvailable.setVisibility(mArrayList.isEmpty() ? View.VISIBLE : View.GONE);
        loadingImg.setVisibility(View.GONE);
        isLoading = false;
    }

    private void initScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Asks for more only when idle, below the last page and with the last row fully
                // visible; with 2 pages, reaching page 2 stops further requests.
                if (!isLoading && page < max_page_size && linearLayoutManager != null
                        && linearLayoutManager.findLastCompletelyVisibleItemPosition() == mArrayList.size() - 1) {
                    isLoading = true;
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // The progress row shows until the next page arrives; loadAdapterData removes it. The page
        // advances first, so that a retry after going offline asks for the next page.
        mArrayList.add(new GameListModel("", "", "", "", 0, getResources().getString(R.string.progress_bar)));
        gameListViewAdapter.notifyItemInserted(mArrayList.size() - 1);
        // Handler() posts to this thread's looper, so the request starts 2 ms later, outside the
        // current scroll callback; ++page moves the field before the request is made.
        new Handler().postDelayed(() -> processToloadGamesData(++page), 2);
    }
}
