package com.jaldalin.kaladaku.appModule.fragments.main;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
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
import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.Services.ManageApp;
import com.jaldalin.kaladaku.appModule.Services.NetworkService;
import com.jaldalin.kaladaku.appModule.adapters.HomeItemAdapter;
import com.jaldalin.kaladaku.appModule.models.HomeItemModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Home screen list. It loads the server's home data one page at a time and appends the next page
 * when the last row is scrolled fully into view.
 */
public class HomeFragment extends Fragment {

    // data loading state
    private boolean isLoading = false;

    // private recycler view data adpater
    private ArrayList<HomeItemModel> mArrayList = new ArrayList<>();
    private HomeItemAdapter homeItemAdapter;

    // recycler view, progressbar var
    private RecyclerView mainRecyclerView;
    private View view;
    private int page = 1;
    private int max_page_size = 0;
    private AppCompatButton btnResetConnection;
    private GifImageView loadingImg;
    private LinearLayout noNetworkError;
    private RequestQueue queue;

    // google ads
    private ManageApp manageApp = new ManageApp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the page 1 check in processToloadHomeActivityGameData has an adapter
        // before any response sets a new one.
        homeItemAdapter = new HomeItemAdapter(mArrayList, getContext());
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

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.app_module_home_game_data, container, false);

        configureMainRecyclerView();

        return view;
    }


    /**
     *
     * Initialise recycler variables before
     * make server request
     *
     * */
    private void configureMainRecyclerView() {

        // bind views
        mainRecyclerView = view.findViewById(R.id.home_games_recycler_view);
        noNetworkError = view.findViewById(R.id.no_network_error);
        btnResetConnection = view.findViewById(R.id.btn_reset_connection);
        loadingImg = view.findViewById(R.id.loading_image);
        mainRecyclerView.setHasFixedSize(true);


        // prepare layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL,
                false);
        mainRecyclerView.setLayoutManager(layoutManager);
        // send request to load Home Items; a new view starts again from page 1
        processToloadHomeActivityGameData(1);
        initScrollListener();

        // try to reset url process to load game data network request
        btnResetConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the page last requested, which is not always page 1.
                processToloadHomeActivityGameData(page);

            }
        });



    }

    /**
     *
     * before processing to load home activity game data
     * check network connection and set loader gif image view visiblitiy
     * hide no network layout view
     *
     * */
    private void processToloadHomeActivityGameData(int page) {
        // check network connection
        if (NetworkService.isNetworkAvailable(getContext())) {

            // A page 1 load, from start-up or the retry button, empties the adapter's rows first
            // so they are not appended twice.
            if(page == 1 && homeItemAdapter.mArrayList.size() > 0 ){
                homeItemAdapter.mArrayList.clear();
            }
            // set loader gif image visibility
            if (page == 1)
                loadingImg.setVisibility(View.VISIBLE);

            // data loading processing
            mainRecyclerView.setVisibility(View.VISIBLE);
            noNetworkError.setVisibility(View.GONE);
            loadHomeActivityGameData(page);

        } else {
            // set visible no network layout
            loadingImg.setVisibility(View.GONE);
            mainRecyclerView.setVisibility(View.GONE);
            noNetworkError.setVisibility(View.VISIBLE);
        }
    }


    /**
     *
     * send network request to load game data reference to the records
     *
     * */
    private void loadHomeActivityGameData(int page){

        // Stored so loadMainItemsData and the scroll listener know which page the response belongs
        // to.
        this.page = page;
        // For page 2 this is the resource URL followed by "?page=2".
        String url = getResources().getString(R.string.home_page_url) + "?page=" + this.page;

        // set cache controll
        Cache cache = queue.getCache();
        Cache.Entry entry = cache.get(url);
        if (entry != null) {
            // drop the cached entry once one day has passed beyond its ttl
            if (entry.ttl + DateUtils.DAY_IN_MILLIS <= System.currentTimeMillis()) {
                cache.remove(url);
                entry = null;
            }
        }
        // A cache entry that survives the check above is shown without any network request, even
        // when its ttl has passed. For example, an entry with ttl T is used until T + 86,400,000
        // ms.
        if (entry != null) {
            try {
                showGameData(new String(entry.data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else{
            // if has no cache send remote request to server
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // set data to adapter
                            showGameData(response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //process error response; the error view's retry button asks for the same page again
                            Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + error.getMessage());
                            loadingImg.setVisibility(View.GONE);
                            mainRecyclerView.setVisibility(View.GONE);
                            noNetworkError.setVisibility(View.VISIBLE);
                        }
                    }
            ){
                //create authorization headers
                @Override
                public Map getHeaders() throws AuthFailureError {
                    HashMap headers = new HashMap();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", getResources().getString(R.string.api_key));
                    return headers;
                }
            };
            queue.add(jsObjRequest);
        }

    }


    /**
     *
     * get games data from server response
     * set list of games data to adapter
     * for recyclerview presentation
     *
     * */
    private void showGameData(String jsonResponse){

        try {
            JSONObject responseData = new JSONObject(jsonResponse);

            // Any missing key or wrong type throws JSONException. It is caught below, and no rows
            // are added for that response.
            JSONObject settingData = responseData.getJSONObject("setting").getJSONObject("ads_setting_data");
            Boolean adsEnabled = settingData.getBoolean("enable_g_ads_on_kaladaku_home_page");
            Integer adsDifferenceNumber = settingData.getInt("kaladaku_home_page_ads_diff");

            // define main data type
            JSONArray gameCategories = responseData.getJSONArray("game_with_game_types");
            Integer categorySize = gameCategories.length();

            List<String> rowTitle = new ArrayList();
            List<String> rowGamesArray = new ArrayList();
            List<Integer> rowGameTypeIds = new ArrayList();
            JSONArray specialGames = responseData.getJSONArray("special_games");
            // complete games data with it's info
            for (int i = 0; i < categorySize; i++) {
                JSONObject gameCategory = gameCategories.getJSONObject(i);

                rowTitle.add(gameCategory.getString("title"));
                rowGameTypeIds.add(gameCategory.getInt("game_type_id"));
                rowGamesArray.add(gameCategory.getJSONArray("games").toString());
            }

            // if max page size is zero load max page form server response
            if(max_page_size == 0)
                max_page_size = responseData.getInt(getResources().getString(R.string.maximum_pages));

            loadMainItemsData(rowTitle, rowGamesArray, rowGameTypeIds, specialGames, adsEnabled, adsDifferenceNumber);

        }catch (JSONException e) {
            //process error response
            Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + e);
            e.printStackTrace();
        }

    }


    /**
     *
     * add the parsed game rows (and ad rows) to the
     * list and attach or refresh the adapter
     *
     * */
    private void loadMainItemsData(List<String> rowTitle,
                                   List<String> rowGamesArray,
                                   List<Integer> rowGameTypeIds,
                                   JSONArray specialGames,
                                   boolean adsEnabled,
                                   Integer adsDifferenceNumber) {

        // When the fragment is not attached to an activity, no rows are added, but the adapter and
        // loading image below are still updated.
        if(getActivity() != null){

            // The special row is only added on page 1 and only when special_games is non-empty.
            if (page == 1) {
                if (specialGames.length() > 0)
                    mArrayList.add(
                            new HomeItemModel("", "special", specialGames.toString(), 0));
            } else{
                // remove loading data
                homeItemAdapter.mArrayList.remove(homeItemAdapter.mArrayList.size() - 1);
                int scrollPosition = homeItemAdapter.mArrayList.size();
                homeItemAdapter.notifyItemRemoved(scrollPosition);
            }
            for (int i = 0; i < rowTitle.size(); i++) {
                // load games
                if(manageApp.isShowGoogleAds(adsEnabled, i, adsDifferenceNumber)){
                    mArrayList.add(
                            new HomeItemModel(rowTitle.get(i),
                                    getResources().getString(R.string.type_ads),
                                    rowGamesArray.get(i), rowGameTypeIds.get(i)));
                }
                if (page == 1)
                    mArrayList.add(
                            new HomeItemModel(rowTitle.get(i), "normal", rowGamesArray.get(i), rowGameTypeIds.get(i)));
                else
                    homeItemAdapter.mArrayList.add(
                            new HomeItemModel(rowTitle.get(i), "normal", rowGamesArray.get(i), rowGameTypeIds.get(i)));
            }
        }

        // Page 1 attaches a new adapter over mArrayList. Later pages only refresh the existing
        // adapter.
        if (page == 1) {
            homeItemAdapter = new HomeItemAdapter(mArrayList, getContext());
            mainRecyclerView.setAdapter(homeItemAdapter);
        }else
            homeItemAdapter.notifyDataSetChanged();
        isLoading = false;
        // hide gif animater loading image layout
        loadingImg.setVisibility(View.GONE);
    }


    /**
     *
     * add a scroll listener that loads the next page
     * when the last item becomes fully visible
     *
     * */
    private void initScrollListener() {
        mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                Log.d("list item posion", Integer.toString(linearLayoutManager.findLastCompletelyVisibleItemPosition()));

                // isLoading stops repeated scroll events from queuing the same page twice. It is
                // set here and cleared only in loadMainItemsData. Both run on the main thread.
                if (!isLoading) {
                    if (page < max_page_size) {
                        if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == mArrayList.size() - 1) {
                            loadMore();
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }


    /**
     *
     * make load more callback API references
     * generate loading process view to process
     * inbetween loads
     *
     * */
    private void loadMore(){
        // Placeholder row shown at the end while the next page loads. It is removed in
        // loadMainItemsData.
        homeItemAdapter.mArrayList.add(new HomeItemModel("", "progressBar", "", 0));
        homeItemAdapter.notifyItemInserted(homeItemAdapter.mArrayList.size() - 1);

        // Handler() binds to the calling thread's looper, the main thread here. The 2 ms delay
        // moves the page increment and request out of the current scroll callback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page number advances only when the delayed task runs.
                page++;
                processToloadHomeActivityGameData(page);
            }
        }, 2);

    }

}
