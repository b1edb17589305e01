/*
 * Shows paged game search results from a remote JSON endpoint and fetches further pages as the
 * user scrolls to the end of the list. The query arrives as the "searchText" intent extra or from
 * the floating search view. Either way it goes through processToloadGamesData, which checks
 * connectivity, then loadGamesData, which answers from Volley's cache or sends a GET, and both
 * paths end in loadAdapterData, which parses the JSON into rows. The fields page, max_page_size
 * and isLoading are shared by these callbacks and the scroll listener, and they decide when the
 * next page is requested.
 */
package com.jaldalin.kaladaku.appModule.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.Services.ManageApp;
import com.jaldalin.kaladaku.appModule.Services.NetworkService;
import com.jaldalin.kaladaku.appModule.adapters.GameListViewAdapter;
import com.jaldalin.kaladaku.appModule.models.GameListModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SearchGamesActivity extends AppCompatActivity {
    private RecyclerView    mRecyclerView;
    private GameListViewAdapter  gameListViewAdapter;
    private LinearLayout noNetworkError,noGameAvailable;
    private AppCompatButton btnResetConnection;
    private ManageApp manageApp           = new ManageApp();
    /**
     * True from the moment a further page is requested until its response has been parsed, so the
     * scroll listener asks for no second page meanwhile.
     */
    private boolean             isLoading           = false;
    /**
     * Last page requested, starting at 1. loadMore raises it before each further request, and the
     * offline branch sets it back to 1.
     */
    private int                 page                = 1;
    /**
     * Page count reported by the first response of a search. While it is 0, page < max_page_size
     * fails, so scrolling loads nothing more.
     */
    private int                 max_page_size       = 0;
    private ArrayList     <GameListModel> mArrayList          = new ArrayList<>();

    private FloatingSearchView   mSearchView;
    private GifImageView loadingImg;
    /**
     * The list must hold more than MAX_DATA-1 rows, so at least 24, before reaching its end can
     * trigger another page.
     */
    private int          MAX_DATA = 24;
    private String searchText;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_module_activity_search);
        // Instantiate the RequestQueue once: every load of this screen uses it, and onDestroy stops it.
        queue = Volley.newRequestQueue(this);
        gameListViewAdapter      = new GameListViewAdapter(mArrayList, getApplicationContext());

        configureMainRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests still on their way are dropped with the screen.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    private void configureMainRecyclerView() {
        mRecyclerView            = findViewById(R.id.search_games_list);
        noNetworkError           = findViewById(R.id.no_network_error);
        btnResetConnection       = findViewById(R.id.btn_reset_connection);
        noGameAvailable          = findViewById(R.id.no_game_available);
        loadingImg               = findViewById(R.id.loading_image);
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        DividerItemDecoration dividerItem = new DividerItemDecoration(mRecyclerView.getContext(),DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here with an exception rather than
        // later during drawing.
        dividerItem.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getBaseContext(), R.drawable.line_divider)));
        mRecyclerView.addItemDecoration(dividerItem);

        manageSearch();

        initScrollListener();

        /** handle event */

        btnResetConnection.setOnClickListener(view -> processToloadGamesData(searchText,page));

    }

    private void manageSearch(){
        mSearchView              = findViewById(R.id.search_view);
        // The first query comes from the launching intent, and manageSearch starts loading page 1
        // for it straight away.
        searchText               = getIntent().getStringExtra("searchText");
        mSearchView.setSearchText(searchText);
        processToloadGamesData(searchText,page);
        // Submitting a query is the only other way a search starts: suggestion clicks and text
        // changes are left empty.
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }
            @Override
            public void onSearchAction(String query) {
                // A new search starts again from page 1, with its own page count, and drops the old
                // rows, so results from two queries never mix.
                page = 1;
                max_page_size = 0;
                searchText = query;
                if (gameListViewAdapter.mArrayList.size() > 0) gameListViewAdapter.mArrayList.clear();
                gameListViewAdapter.notifyDataSetChanged();
                processToloadGamesData(searchText, page);
            }
        });

        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {

            }
        });
    }

    /**
     * Gate before every load. Online, it shows the loading image and the list, then calls
     * loadGamesData. Offline, it shows the no-network view, whose retry button calls this again
     * with the current searchText and page.
     */
    private void processToloadGamesData(String query, int page) {
        if(NetworkService.isNetworkAvailable(this)){
            loadingImg.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            noNetworkError.setVisibility(View.GONE);
            loadGamesData(query, page);
        } else {
            // When offline, the list is hidden and its rows are dropped, so the retry button
            // reloads from page 1.
            loadingImg.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            noNetworkError.setVisibility(View.VISIBLE);
            if (gameListViewAdapter.mArrayList.size() > 0) gameListViewAdapter.mArrayList.clear();
            this.page = 1;
        }
    }

    private void loadGamesData(String query, int page) {
        // loadAdapterData reads this.page to tell page 1 from a later page, so the field is set
        // before any response can arrive.
        this.page = page;
        String encodedQuery = query;
        try {
            // UTF-8 URL encoding keeps spaces and symbols intact in the query string, for example
            // "car race" becomes car+race. If encoding fails, the raw text is used.
            if (query != null) encodedQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The full URL, including query and page, is also the cache key, so each query and page
        // pair is cached separately.
        String       url    = getResources().getString(R.string.search_page_url) + "?search="+ encodedQuery +"&&page=" + this.page;
        Cache.Entry  entry  = queue.getCache().get(url);
        if (entry != null) {
            // A cached entry is discarded once its ttl plus 86,400,000 ms (one day) is at or
            // before the current time. Otherwise its stored body is used without a network call.
            if (entry.ttl + 60 * 60 * 24 * 1000  <= System.currentTimeMillis()) {
                queue.getCache().remove(url);
                entry = null;
            }
        }
        if (entry != null) {
            try {
                // Cached bytes are decoded as UTF-8 and parsed exactly like a fresh response.
                String data = new String(entry.data, "UTF-8");
                loadAdapterData(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Volley delivers both listeners on the main thread, so they can change views
            // directly.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,  new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loadAdapterData(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + error.getMessage());
                    // The error view's retry button asks for the same page again.
                    loadingImg.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    noNetworkError.setVisibility(View.VISIBLE);
                }
            }) {
                // this is the part, that adds the header to the request
                @Override
                public Map getHeaders() throws AuthFailureError {
                    // Every request carries a JSON content type and the api_key string resource as
                    // its Authorization header.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", getResources().getString(R.string.api_key));
                    return headers;
                }
            };
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * Expects setting.ads_setting_data with the ad flag and spacing, a page count under the key
     * named by the maximum_pages resource, and a game array whose items have title, rating_value,
     * default_image_url and id. A missing key throws JSONException, which is logged, and the
     * empty-result view and loading image are still updated below.
     */
    private void loadAdapterData(String feedUrl) {
        try {

            JSONObject    jObject        = new JSONObject(feedUrl);
            JSONObject    ads_setting    = jObject.getJSONObject("setting").getJSONObject("ads_setting_data");
            Boolean enable_g_ads    = ads_setting.getBoolean("enable_g_ads_on_kaladaku_game_search_page");
            Integer ads_diff        = ads_setting.getInt("kaladaku_game_search_page_ads_diff");

            // Only the first response of a search sets the page count, and later pages keep it.
            if(max_page_size == 0)  max_page_size = jObject.getInt(getResources().getString(R.string.maximum_pages));

            // For a later page, the last row is the progress row that loadMore added, so it is
            // removed before the new rows go in.
            if(page != 1) {
                // removing progress bar
                gameListViewAdapter.mArrayList.remove(gameListViewAdapter.mArrayList.size() - 1);
                // After removal, the size equals the removed row's old index: for example, 25 rows
                // become 24, and position 24 is reported removed.
                int scrollPosition = gameListViewAdapter.mArrayList.size();
                gameListViewAdapter.notifyItemRemoved(scrollPosition);
            }

            // get data from json
            JSONArray jArray = jObject.getJSONArray("game");
            for (int i = 0; i < jArray.length(); i++) {

                // ManageApp decides, from the flag, the game index i and ads_diff, whether an ad
                // placeholder row goes in before this game.
                if(manageApp.isShowGoogleAds(enable_g_ads,i,ads_diff)){
                    this.mArrayList.add(new GameListModel("","","","",0, getResources().getString(R.string.type_ads)));
                }

                JSONObject obj = jArray.getJSONObject(i);

                // Page-1 rows go into mArrayList, from which a new adapter is built below. Later
                // pages append to the current adapter's list.
                if(page == 1){
                    this.mArrayList.add(new GameListModel(
                            obj.getString("title"),
                            "",
                            obj.getString("rating_value"),
                            obj.getString("default_image_url"),
                            obj.getInt("id"),
                            getResources().getString(R.string.type_game)
                    ));
                } else {
                    gameListViewAdapter.mArrayList.add(new GameListModel(
                            obj.getString("title"),
                            "",
                            obj.getString("rating_value"),
                            obj.getString("default_image_url"),
                            obj.getInt("id"),
                            getResources().getString(R.string.type_game)
                    ));
                }
            }
            // Cleared only after the whole page has parsed, which lets the scroll listener request
            // the next page.
            isLoading = false;

        } catch (JSONException e1) {
            Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + e1);
            e1.printStackTrace();
        }
        // Page 1 gets a new adapter so the list starts from the new rows. Later pages only refresh
        // the existing adapter. An empty list shows the no-games view.
        if(gameListViewAdapter.mArrayList.size() > 0){
            if(page == 1){
                gameListViewAdapter = new GameListViewAdapter(mArrayList, getApplicationContext());
                mRecyclerView.setAdapter(gameListViewAdapter);
            } else {
                gameListViewAdapter.notifyDataSetChanged();
            }
            noGameAvailable.setVisibility(View.GONE);
        } else {
            noGameAvailable.setVisibility(View.VISIBLE);
        }
        loadingImg.setVisibility(View.GONE);
    }

    /**
     * Example: with 24 rows, page 1 and max_page_size 3, the last completely visible position 23
     * equals 24-1, so loadMore runs, and isLoading blocks repeats until that page is parsed.
     */
    private void initScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (isLoading == false) {
                    if (page < max_page_size) {
                        if (gameListViewAdapter.mArrayList.size() > MAX_DATA-1 && linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == mArrayList.size() - 1) {
                            loadMore();
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends a progress row, then after 2 ms raises page and loads it through the same
     * connectivity gate as the first page.
     */
    private void loadMore() {
        gameListViewAdapter.mArrayList.add(new GameListModel("","","","",0, getResources().getString(R.string.progress_bar)));
        gameListViewAdapter.notifyItemInserted(gameListViewAdapter.mArrayList.size() - 1);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page += 1;
                processToloadGamesData(searchText,page);
            }
        }, 2);
    }
}
