/*
 * Shows the user's favourite games as a paged, scrolling list from a search-by-ids web service.
 * Favourite ids come from the local GameInformation store and are joined into the request URL.
 * Each page's JSON comes from the Volley cache or a GET request, and loadAdapterData turns it into
 * list rows. The fields page, isLoading and max_page_size are shared: processToloadGamesData
 * checks connectivity and clears on page 1, loadGamesData marks a load as running, loadAdapterData
 * ends it, and the scroll listener reads them before loadMore asks for the next page.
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

public class GameFavouriteListFragment extends Fragment
{
    private RecyclerView mRecyclerView;
    private ManageApp manageApp = new ManageApp();
    private GameListViewAdapter gameListViewAdapter;
    /**
     * Set true when a page load starts or the scroll trigger fires, and set false at the end of
     * loadAdapterData; while true, onScrolled starts nothing.
     */
    private boolean isLoading = false;
    /**
     * The page last asked for. It goes into the URL, and loadAdapterData tests it to choose
     * between building the list afresh and appending.
     */
    private int page = 1;
    private LinearLayout noNetworkError, noGameAvailable, refreshGamesButton;
    private AppCompatButton btnResetConnection, btnRefresh;
    private GifImageView loadingImg;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View view;
    /**
     * Stays 0 until the first parsed response, then is read once from the key named by
     * R.string.maximum_pages and never reset; the scroll listener stops paging at this number.
     */
    private int max_page_size = 0;
    /**
     * Page 1 rows are added here and a new adapter is built over this list; onScrolled compares
     * the last visible position with its size.
     */
    private ArrayList<GameListModel> mArrayList = new ArrayList<>();
    private RequestQueue queue;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The inflated root is kept in a field because configureMainRecyclerView finds every child
        // view through it.
        view = inflater.inflate(R.layout.app_module_favourite_list_fragment, container, false);
        configureMainRecyclerView();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, before any view exists, because processToloadGamesData reads the adapter's
        // list on the very first load.
        gameListViewAdapter = new GameListViewAdapter(mArrayList, getContext());
        // Every load of this fragment uses this one queue; onDestroy stops it.
        queue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests still on their way are dropped, so no answer arrives once the fragment is gone.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    private void configureMainRecyclerView()
    {

        mRecyclerView = view.findViewById(R.id.favourite_game_list);
        noNetworkError = view.findViewById(R.id.no_network_error);
        btnResetConnection = view.findViewById(R.id.btn_reset_connection);
        noGameAvailable = view.findViewById(R.id.no_game_available);
        loadingImg = view.findViewById(R.id.loading_image);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        btnRefresh = view.findViewById(R.id.btn_refresh);
        refreshGamesButton = view.findViewById(R.id.refresh_games_button);

        mRecyclerView.setHasFixedSize(true);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Vertical list with dividers drawn by DividerItemDecoration
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),LinearLayoutManager.VERTICAL);
        // requireNonNull throws at once if the fragment has no activity or the divider drawable
        // cannot be found.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()).getBaseContext(), R.drawable.line_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // A new view loads from page 1.
        processToloadGamesData(1);
        initScrollListener();

        btnResetConnection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Retry uses the current page, which can be above 1 if a scroll-triggered load
                // failed.
                processToloadGamesData(page);
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                processToloadGamesData(page);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // This reloads from page 1, so the list is cleared first.
                page = 1;
                processToloadGamesData(page);
                // The swipe spinner is hidden right away rather than when data arrives; loadingImg
                // shows progress instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    
    private void processToloadGamesData(int pageNo)
    {
        // When offline, nothing is requested; the list is hidden and the error view with its retry
        // button is shown.
        if(NetworkService.isNetworkAvailable(getContext()))
        {
            // Only a page 1 load (first view or swipe) drops the old rows; later pages keep them.
            if(pageNo == 1 && gameListViewAdapter.mArrayList.size() > 0)
            {
                gameListViewAdapter.mArrayList.clear();
                gameListViewAdapter.notifyDataSetChanged();
            }

            loadingImg.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            noNetworkError.setVisibility(View.GONE);
            loadGamesData(pageNo);
        }
        else
        {
            loadingImg.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            noNetworkError.setVisibility(View.VISIBLE);
        }
    }

    private void loadGamesData(final int pageNo)
    {
        page = pageNo;
        // While any page is on its way, the scroll listener asks for no other.
        isLoading = true;
        // Favourites are the local records whose type matches the R.string.type_favourite text.
        final List<GameInformationModel> gameInformation = new GameInformation(getContext()).getGameIds(getResources().getString(R.string.type_favourite));
        final List<Integer> gameIds = new ArrayList();
        for (GameInformationModel gameInformationModel : gameInformation)
        {
            gameIds.add(gameInformationModel.getGameId());
        }

        // For example, ids 4, 9 and 12 give "4,9,12"; with no favourites the ids parameter is
        // empty.
        String mIds = TextUtils.join(",", gameIds);

        // The full URL is also the cache key, so each page of each id set is cached on its own.
        String url      = getResources().getString(R.string.game_search_by_ids_url)+"?ids="+mIds+"&&page="+page;

        Cache cache      = queue.getCache();
        Cache.Entry entry  = cache.get(url);

        // The entry is dropped when its ttl plus 86,400,000 ms (24 hours) is at or before now; a
        // ttl of 10:00 yesterday is removed from 10:00 today onward.
        if(entry != null && (entry.ttl + (1000 * 60 * 60 * 24)) <= System.currentTimeMillis())
        {
            // TTL expire. remove the cache
            cache.remove(url);
            entry = null;
        }

        // On a cache hit, the stored bytes are decoded as UTF-8 and parsed at once, without a
        // network call.
        if (entry != null)
        {
            try
            {
                String data = new String(entry.data, "UTF-8");
                loadAdapterData(data);

            }catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
        }
        else
        {
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response is turned back into text so the cached and network
                            // paths share one parser.
                            loadAdapterData(response.toString());
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                            public void onErrorResponse(VolleyError error)
                        {
                            Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + error.getMessage());
                            // The error view's retry button asks for the same page again.
                            loadingImg.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.GONE);
                            noNetworkError.setVisibility(View.VISIBLE);
                        }
                    })
            {
                @Override
                public Map getHeaders() throws AuthFailureError
                {
                    // Each request carries a JSON content type and the R.string.api_key value as
                    // its Authorization header.
                    HashMap headers = new HashMap();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", getResources().getString(R.string.api_key));
                    return headers;
                }
            };
            queue.add(request);
        }
    }

    private void loadAdapterData(String response)
    {
        // If the fragment is detached, no JSON is parsed, but the view updates below still run.
        if(getActivity() != null){
            try {
                JSONObject jsonResponse = new JSONObject(response);
                // The response must hold setting.ads_setting_data with the ad flag and spacing, a
                // games array and the page-count key. A missing key throws JSONException, and the
                // rows added before it are kept.
                JSONObject settingJSON = jsonResponse.getJSONObject("setting");
                JSONObject kaladaku_ads_settings = settingJSON.getJSONObject("ads_setting_data");
                Boolean enable_g_ads_on_kaladaku_favourite_page = kaladaku_ads_settings.getBoolean("enable_g_ads_on_kaladaku_favourite_page");
                Integer kaladaku_favourite_page_ads_diff = kaladaku_ads_settings.getInt("kaladaku_favourite_page_ads_diff");
                JSONArray jsonArray = jsonResponse.getJSONArray("games");
                if(max_page_size == 0) {
                    max_page_size = jsonResponse.getInt(getResources().getString(R.string.maximum_pages));
                }
                // On later pages the last row is the progress placeholder that loadMore added, so
                // it is removed before new rows are appended.
                if(page != 1)
                    {
                        int currentSize = gameListViewAdapter.mArrayList.size();
                        gameListViewAdapter.mArrayList.remove(currentSize-1);
                        //Remove loading item
                        int scrollPosition = gameListViewAdapter.mArrayList.size();
                        gameListViewAdapter.notifyItemRemoved(scrollPosition);
                    }
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    // manageApp decides from the flag, the row index and the spacing whether an ad
                    // row goes before game i. Ad rows always go into this.mArrayList, even on
                    // later pages.
                    if(manageApp.isShowGoogleAds(enable_g_ads_on_kaladaku_favourite_page, i, kaladaku_favourite_page_ads_diff))
                    {
                        this.mArrayList.add(new GameListModel("", "", "", "", 0, getResources().getString(R.string.type_ads)));
                    }

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    GameListModel gameListModel;
                    // Page 1 game rows go into this.mArrayList and later pages into the adapter's
                    // list; both branches build the same model.
                    if(page == 1)
                    {
                        gameListModel = new GameListModel(
                                jsonObject.getString("title"),
                                "",
                                jsonObject.getString("rating_value"),
                                jsonObject.getString("default_image_url"),
                                jsonObject.getInt("id"),
                                getResources().getString(R.string.type_game)
                        );

                        this.mArrayList.add(gameListModel);
                    }
                    else
                    {
                        gameListModel = new GameListModel(
                                jsonObject.getString("title"),
                                "",
                                jsonObject.getString("rating_value"),
                                jsonObject.getString("default_image_url"),
                                jsonObject.getInt("id"),
                                getResources().getString(R.string.type_game)
                        );
                        gameListViewAdapter.mArrayList.add(gameListModel);
                    }
                }
            } catch (JSONException ex) {
                Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + ex);
                ex.printStackTrace();
            }
        }

        // A page 1 response that yields rows replaces the adapter with a new one over
        // this.mArrayList; later pages refresh it in place.
        if(gameListViewAdapter.mArrayList.size() > 0){
            if(page == 1)
            {
                // A fresh adapter makes the shown list this.mArrayList again after the page 1
                // clear of the adapter's list.
                gameListViewAdapter = new GameListViewAdapter(this.mArrayList, getContext());
                mRecyclerView.setAdapter(gameListViewAdapter);
            }
            else
            {
                gameListViewAdapter.notifyDataSetChanged();
            }
            refreshGamesButton.setVisibility(View.GONE);
            noGameAvailable.setVisibility(View.GONE);
        }else{
            // With no rows at all, the empty-state message and the refresh button are shown
            // instead.
            refreshGamesButton.setVisibility(View.VISIBLE);
            noGameAvailable.setVisibility(View.VISIBLE);
        }

        // Every path through this method ends here, parse failure included, so the spinner is
        // hidden and paging is unlocked.
        loadingImg.setVisibility(View.GONE);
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

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                // The next page is asked for only when no load is running and fewer pages than the
                // maximum have been loaded. For example, with a maximum of 3, pages 2 and 3 are
                // fetched and then scrolling stops.
                if (!isLoading && page < max_page_size) {
                    // This fires when the last row of mArrayList is fully visible, that is, when
                    // the user reaches the bottom.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == mArrayList.size() - 1) {
                        loadMore();
                        // The flag is set straight away so that further scroll events, before the
                        // delayed load runs, add no second placeholder.
                        isLoading = true;
                    }
                }
            }
        });
    }

    private void loadMore() {
        // A placeholder row of type progress_bar shows at the bottom until loadAdapterData removes
        // it for pages above 1.
        gameListViewAdapter.mArrayList.add(new GameListModel("", "", "", "", 0, getResources().getString(R.string.progress_bar)));
        gameListViewAdapter.notifyItemInserted(gameListViewAdapter.mArrayList.size() - 1);

        final Handler handler = new Handler();
        // The page number goes up inside the posted task, 2 ms later; since it is then above 1,
        // processToloadGamesData keeps the existing rows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                //Load more data for recyclerview
                processToloadGamesData(page);
            }
        }, 2);
    }
}
