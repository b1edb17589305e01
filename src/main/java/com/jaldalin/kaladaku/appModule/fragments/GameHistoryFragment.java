/*
 * Shows a paged list of the games stored locally as history, fetched from a search URL by their
 * IDs. A load starts in processToloadGamesData, which checks the network and then calls
 * loadGamesData. That method serves the page from the Volley cache or requests it, and
 * loadAdapterData turns the JSON into game rows and ad rows and updates the views. The page
 * number, the page count and the isLoading flag are shared by these steps and the scroll listener,
 * which asks for the next page through loadMore when the last row is fully in view.
 * Swipe-to-refresh starts again from page 1, and the retry buttons repeat the current page.
 */
package com.jaldalin.kaladaku.appModule.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.Services.ManageApp;
import com.jaldalin.kaladaku.appModule.Services.NetworkService;
import com.jaldalin.kaladaku.appModule.adapters.GameListViewAdapter;
import com.jaldalin.kaladaku.appModule.models.GameListModel;
import com.jaldalin.kaladaku.appModule.models.database.GameInformationModel;
import com.jaldalin.kaladaku.database.GameInformation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class GameHistoryFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private GameListViewAdapter gameListViewAdapter;
    /**
     * Page 1 rows are appended here and a new adapter is built over this list, and the scroll
     * listener compares its last index with the last fully visible position.
     */
    private ArrayList<GameListModel> mArrayList;
    private View view;
    private GifImageView loadingImg;
    private LinearLayout noNetworkError;
    private LinearLayout noGameAvailable;
    private LinearLayout refreshGamesButton;
    private AppCompatButton btnResetConnection, btnRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RequestQueue mRequestQueue;

    private ManageApp manageApp = new ManageApp();
    /**
     * True from the start of loadGamesData until loadAdapterData ends; while it is set, the scroll
     * listener starts no further page.
     */
    private boolean isLoading = false;
    /**
     * Last page asked for, starting at 1; loadMore raises it by one and swipe-to-refresh sets it
     * back to 1.
     */
    private int page = 1;
    /**
     * Page count from the server, read only while still 0, so the first parsed response sets it;
     * until then page < max_page_size fails and scrolling loads nothing more.
     */
    private int max_page_size = 0;

    public GameHistoryFragment() {
        mArrayList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists, so processToloadGamesData can already read and clear the
        // adapter's list on the first load.
        gameListViewAdapter = new GameListViewAdapter(mArrayList, getContext());
        // Every load of this fragment uses this one queue; onDestroy stops it.
        mRequestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests still on their way are dropped, so no answer arrives once the fragment is gone.
        mRequestQueue.cancelAll(request -> true);
        mRequestQueue.stop();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.app_module_history_fragment, container, false);
        configureMainRecyclerView();
        return view;
    }

    private void configureMainRecyclerView() {
        mRecyclerView = view.findViewById(R.id.history_game_list);
        noNetworkError = view.findViewById(R.id.no_network_error);
        btnResetConnection = view.findViewById(R.id.btn_reset_connection);
        noGameAvailable = view.findViewById(R.id.no_game_available);
        loadingImg = view.findViewById(R.id.loading_image);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        btnRefresh = view.findViewById(R.id.btn_refresh);
        refreshGamesButton = view.findViewById(R.id.refresh_games_button);

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()).getBaseContext(), R.drawable.line_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // A new view loads from page 1.
        processToloadGamesData(1);
        initScrollListener();

        btnResetConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the page last asked for, for instance after a failed request.
                processToloadGamesData(page);
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processToloadGamesData(page);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                processToloadGamesData(page);
                // The spinner is cleared at once; the loading image shows the progress of the new
                // load instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The argument shadows the field, which is set only once loadGamesData runs; without a network
     * the list is hidden, the error view shown, and no request is made.
     */
    private void processToloadGamesData(int page){
        if(NetworkService.isNetworkAvailable(getContext())){
            // Page 1 means a fresh list, so rows from earlier loads are dropped before new ones
            // arrive.
            if(page == 1 && gameListViewAdapter.mArrayList.size() > 0){
                gameListViewAdapter.mArrayList.clear();
                gameListViewAdapter.notifyDataSetChanged();
            }

            loadingImg.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            noNetworkError.setVisibility(View.GONE);
            loadGamesData(page);
        }else{
            loadingImg.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            noNetworkError.setVisibility(View.VISIBLE);
        }
    }

    private void loadGamesData(int page){
        // Stores the requested page so that loadAdapterData and the scroll listener see it; while
        // any page is on its way, the scroll listener asks for no other.
        this.page = page;
        isLoading = true;
        GameInformation gameInformation = new GameInformation(getContext());
        // IDs of the games stored locally under the history type; with none stored, ids below is
        // empty.
        List<GameInformationModel> gameInformationModelList = gameInformation.getGameIds(getResources().getString(R.string.type_history));
        List<Integer> GameIdList = new ArrayList<>();
        for (GameInformationModel gameInformationModel : gameInformationModelList) {
            GameIdList.add(gameInformationModel.getGameId());
        }

        String ids = TextUtils.join(",", GameIdList);

        // For example, IDs 4, 9 and 12 on page 2 add ?ids=4,9,12&&page=2 to the base URL; this
        // full URL is also the cache key.
        String Url = getResources().getString(R.string.game_search_by_ids_url) + "?ids=" + ids + "&&page=" + this.page;

        Cache cache = mRequestQueue.getCache();
        Cache.Entry entry = cache.get(Url);
        // Discard cached responses whose TTL ran out more than a day ago
        if(entry != null){
            long ttl = entry.ttl;
            long now = System.currentTimeMillis();
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int before being
            // added to the long ttl; inside that day an expired entry is still shown without a
            // request.
            if(ttl + 24 * 60 * 60 * 1000 <= now){
                cache.remove(Url);
                entry = null;
            }
        }
        if(entry != null){
            try {
                String result = new String(entry.data, "UTF-8");
                // A cache hit is parsed at once on this thread, so loadAdapterData has run and
                // isLoading is false again before loadGamesData returns.
                loadAdapterData(result);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loadAdapterData(response.toString());
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request shows the error view, whose retry button asks for the same page again.
                    Log.e("Error parsing json","onPostExecute > Try > JSONException => " + error.getMessage());
                    loadingImg.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    noNetworkError.setVisibility(View.VISIBLE);
                }
            }
            ){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String,String> headers = new HashMap<String,String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", getResources().getString(R.string.api_key));
                    return headers;
                }
            };
            mRequestQueue.add(request);
        }
    }

    private void loadAdapterData(String result){
        // Without an attached activity the response is not parsed, yet the views below are still
        // updated from the rows the adapter already holds.
        if (getActivity() != null) {
            try {
                JSONObject jsonResponse = new JSONObject(result);

                JSONObject settings = jsonResponse.getJSONObject("setting");

                JSONObject ads_setting_data = settings.getJSONObject("ads_setting_data");
                Boolean enableGoogleAds = ads_setting_data.getBoolean("enable_g_ads_on_kaladaku_history_page");
                Integer kaladaku_history_page_ads_difference = ads_setting_data.getInt("kaladaku_history_page_ads_diff");

                JSONArray gamesArray = jsonResponse.getJSONArray("games");

                if(max_page_size == 0){
                    max_page_size = jsonResponse.getInt(getResources().getString(R.string.maximum_pages));
                }
                // Remove the progress placeholder added by loadMore
                if (page != 1){
                    gameListViewAdapter.mArrayList.remove(gameListViewAdapter.mArrayList.size() - 1);
                    // After the removal the size equals the index the progress row had: 21 rows
                    // lose row 20, the size becomes 20, and notifyItemRemoved(20) is sent.
                    int scrollPosition = gameListViewAdapter.mArrayList.size();
                    gameListViewAdapter.notifyItemRemoved(scrollPosition);
                }
                for (int i = 0; i < gamesArray.length(); i++) {
                    // Before game i an ad row is added whenever isShowGoogleAds returns true for
                    // the server flag, the index and the spacing value; ad rows have empty fields
                    // and id 0.
                    if (manageApp.isShowGoogleAds(enableGoogleAds, i, kaladaku_history_page_ads_difference)) {
                        mArrayList.add(new GameListModel("", "", "", "", 0, getResources().getString(R.string.type_ads)));
                    }
                    JSONObject object = gamesArray.getJSONObject(i);
                    // Page 1 rows go into mArrayList, which backs the adapter built below; later
                    // pages go into the current adapter's list.
                    if (page == 1){
                        mArrayList.add(new GameListModel(object.getString("title"), "", object.getString("rating_value"), object.getString("default_image_url"), object.getInt("id"), getResources().getString(R.string.type_game)));
                    }else{
                        gameListViewAdapter.mArrayList.add(new GameListModel(object.getString("title"), "", object.getString("rating_value"), object.getString("default_image_url"), object.getInt("id"), getResources().getString(R.string.type_game)));
                    }
                }
            } catch (JSONException e) {
                Log.e("Error parsing json","onPostExecute > Try > JSONException => " + e);
                e.printStackTrace();
            }
        }
        // A non-empty page 1 sets a fresh adapter over mArrayList; later pages refresh it in place.
        if(gameListViewAdapter.mArrayList.size() > 0){
            if(page == 1){
                gameListViewAdapter = new GameListViewAdapter(mArrayList, getContext());
                mRecyclerView.setAdapter(gameListViewAdapter);
            }else{
                // Redraws every row, covering both the appended games and any ad rows.
                gameListViewAdapter.notifyDataSetChanged();
            }
            refreshGamesButton.setVisibility(View.GONE);
            noGameAvailable.setVisibility(View.GONE);
        }else{
            // No rows at all, such as page 1 with no games, brings up the no-game view and the
            // refresh button.
            refreshGamesButton.setVisibility(View.VISIBLE);
            noGameAvailable.setVisibility(View.VISIBLE);
        }
        loadingImg.setVisibility(View.GONE);
        // Cleared even after a parse failure, so scrolling can ask for more again.
        isLoading = false;
    }

    private void initScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                // With max_page_size 3, reaching the bottom on pages 1 and 2 loads pages 2 and 3;
                // on page 3 the test 3 < 3 fails and paging stops.
                if(!isLoading && page < max_page_size) {
                    // Matches only when the very last row of mArrayList is fully visible, which
                    // can happen on many scroll callbacks in a row, hence the isLoading check.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == mArrayList.size()-1) {
                        loadMore();
                        // Set at once so that scroll callbacks before the delayed load starts do
                        // not add a second progress row.
                        isLoading = true;
                    }
                }
            }
        });
    }

    private void loadMore() {
        // The progress row goes last; loadAdapterData removes the last row before adding the next
        // page.
        gameListViewAdapter.mArrayList.add(new GameListModel("", "", "", "", 0, getResources().getString(R.string.progress_bar)));
        gameListViewAdapter.notifyItemInserted(gameListViewAdapter.mArrayList.size()-1);

        Handler handler = new Handler();
        // The next page is requested 2 ms later on the Handler's looper, after this scroll
        // callback has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The field is raised here and passed on, so loadGamesData stores the same value.
                page = page + 1;
                processToloadGamesData(page);
            }
        }, 2);
    }
}
