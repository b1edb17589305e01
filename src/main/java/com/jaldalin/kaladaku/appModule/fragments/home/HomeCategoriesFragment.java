/*
 * Lists the game categories from one configured URL, using a Volley response cached up to a day
 * past its TTL, or else a GET request with JSON and Authorization headers.
 * processToloadAllCategories checks the network first and swaps the list for an error view when
 * offline or when the request fails; the retry button runs it again. Each answer is parsed into
 * rows by loadDataAndSetAdapter, which puts a new adapter on the list every time.
 */
package com.jaldalin.kaladaku.appModule.fragments.home;

import android.content.Context;
import android.os.Bundle;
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
import com.jaldalin.kaladaku.appModule.Services.NetworkService;
import com.jaldalin.kaladaku.appModule.adapters.AllCategoryItemAppAdapter;
import com.jaldalin.kaladaku.appModule.models.AllCategoryItemAppModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeCategoriesFragment extends Fragment {

    private RecyclerView allCategoriesRecyclerView;
    private View view;
    private LinearLayout noNetworkError;
    private AppCompatButton btnResetConnection;
    /**
     * Rebuilt from scratch on each parsed response, so repeated loads never pile up rows.
     */
    private ArrayList<AllCategoryItemAppModel> allCategoryItemAppModelsList;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.app_module_fragment_categories, container, false);
        configureRecyclerViews();
        return view;
    }

    private void configureRecyclerViews(){
        allCategoriesRecyclerView = view.findViewById(R.id.rv_all_categories);
        noNetworkError = view.findViewById(R.id.no_network_error);
        btnResetConnection = view.findViewById(R.id.btn_reset_connection);

        allCategoriesRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        allCategoriesRecyclerView.setLayoutManager(mLayoutManager);

        processToloadAllCategories();

        btnResetConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processToloadAllCategories();
            }
        });

    }

    private void processToloadAllCategories(){
        if(NetworkService.isNetworkAvailable(getContext())){
            // Loading starts before the list is made visible; on a cache hit the rows are set
            // during this call, while a network answer arrives later on the main thread.
            loadGameAllCategories();
            allCategoriesRecyclerView.setVisibility(View.VISIBLE);
            noNetworkError.setVisibility(View.GONE);
        }else{
            allCategoriesRecyclerView.setVisibility(View.GONE);
            noNetworkError.setVisibility(View.VISIBLE);
        }
    }

    private void loadGameAllCategories(){
        String Url = getResources().getString(R.string.all_category_page_url);

        Cache cache = mRequestQueue.getCache();
        Cache.Entry entry = cache.get(Url);
        // Discard cached responses whose TTL ran out more than a day ago
        if(entry != null){
            long ttl = entry.ttl;
            long now = System.currentTimeMillis();
            // The window is 86,400,000 ms, one day, after the entry's ttl; within it the cached
            // answer is shown with no request.
            if(ttl + 24 * 60 * 60 * 1000 <= now){
                cache.remove(Url);
                entry = null;
            }
        }
        if(entry != null){
            try {
                // Cached bytes are read as UTF-8 text and go through the same parsing as a network
                // answer.
                String result = new String(entry.data, "UTF-8");
                loadDataAndSetAdapter(result);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The response object is turned back into text so cached and fresh answers
                    // take one parsing path.
                    loadDataAndSetAdapter(response.toString());
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error parsing json","onPostExecute > Try > JSONException => " + error.getMessage());
                    // The error view's retry button asks again.
                    allCategoriesRecyclerView.setVisibility(View.GONE);
                    noNetworkError.setVisibility(View.VISIBLE);
                }
            }
            ){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String,String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", getResources().getString(R.string.api_key));
                    return headers;
                }
            };
            mRequestQueue.add(request);

        }
    }

    private void loadDataAndSetAdapter(String result){
        Context mContext = getContext();
        // Used to look up the icon resource names in this app's package.
        String packageName = mContext.getPackageName();
        allCategoryItemAppModelsList = new ArrayList<AllCategoryItemAppModel>();
        try {
            JSONObject jsonResponse = new JSONObject(result);

            // The value is read as text and parsed again, so it may arrive either as a nested
            // array or as a string holding one.
            JSONArray gameTypesArray = new JSONArray(jsonResponse.getString("game_type"));
            for (int i = 0; i < gameTypesArray.length(); i++) {
                JSONObject object = gameTypesArray.getJSONObject(i);
                // The icon is named by a string resource key sent from the server; an unknown key
                // leaves the icon empty
                int iconId = getResources().getIdentifier(object.getString("android_icon"), "string", packageName);
                // getIdentifier gives 0 for a name it cannot find, for example a key that has no
                // string resource in this app.
                String androidCategoryIcon = iconId == 0 ? "" : getString(iconId);
                allCategoryItemAppModelsList.add(new AllCategoryItemAppModel(object.getString("name"), androidCategoryIcon, object.getInt("id")));
            }

        } catch (Exception ex) {
            Log.e("Error parsing json","onPostExecute > Try > JSONException => " + ex);
            ex.printStackTrace();
        }
        // Set after the catch, so a failed parse still replaces the old adapter, possibly with an
        // empty list.
        allCategoriesRecyclerView.setAdapter(new AllCategoryItemAppAdapter(allCategoryItemAppModelsList));
    }
}
