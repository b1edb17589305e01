/*
 * Builds the home screen as a vertical list of sections. Special rows hold a horizontal carousel
 * of popular games; normal rows hold a header, a More button and a horizontal game list; other
 * rows show loading or native ad frames. Each section model carries its games as a JSON array
 * string, which onBindViewHolder parses into item models and hands to a fresh nested adapter every
 * time the row is bound. getItemViewType maps the section type to codes 1 to 4, and
 * onBindViewHolder compares the same strings before casting, so both must agree.
 */
package com.jaldalin.kaladaku.appModule.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.Services.GoogleNativeAds;
import com.jaldalin.kaladaku.appModule.activity.GamesByGameTypeActivity;
import com.jaldalin.kaladaku.appModule.models.HomeItemModel;
import com.jaldalin.kaladaku.appModule.models.MainItemAppModel;
import com.jaldalin.kaladaku.appModule.models.PopularItemAppModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeItemAdapter extends RecyclerView.Adapter {

    /**
     * Read live by getItemCount, getItemViewType and each bind; the list is held as passed in.
     */
    public final ArrayList<HomeItemModel> mArrayList;
    private final Context context;

    public HomeItemAdapter(ArrayList<HomeItemModel> mArrayList, Context context){
        this.mArrayList = mArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Codes from getItemViewType: 1 special, 2 normal, 3 loading, 4 ad; the -1 for an unknown
        // type reaches the default branch.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_module_item_popular, parent, false);
                return new PopularViewHolder(view);
            case 2:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_module_item_main, parent, false);
                return new NormalViewHolder(view1);
            case 3:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_module_item_loading, parent, false);
                return new LoadingViewHolder(view2);
            case 4:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.appp_module_google_native_ads_frame, parent, false);
                // The ad is requested once when the holder is built; binding an ad row does not
                // request a new one.
                return new ManageGoogleAds(view3);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeItemModel eachGameTypeData = this.mArrayList.get(position);
        // A null entry is not bound; only its position is logged.
        if(eachGameTypeData != null){
            String type = eachGameTypeData.getType();
            // Special and normal are matched as literals here, while the loading and ad types come
            // from string resources.
            if(type.equals("special")){

                ((PopularViewHolder) holder).popular_item_app_recycler_view.setHasFixedSize(true);
                // A new layout manager and nested adapter are created on every bind, so a recycled
                // section row shows only the items of the section now bound to it.
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                ((PopularViewHolder) holder).popular_item_app_recycler_view.setLayoutManager(layoutManager);
                // This local list shadows the field and holds only this section's parsed games.
                ArrayList<PopularItemAppModel> mArrayList = this.loadPopularList(eachGameTypeData);
                PopularItemAppAdapter popularItemAppAdapter = new PopularItemAppAdapter(mArrayList);
                ((PopularViewHolder) holder).popular_item_app_recycler_view.setAdapter(popularItemAppAdapter);
            }else if(type.equals("normal")){
                ((NormalViewHolder) holder).tv_card_header.setText(this.mArrayList.get(position).getHeader());
                ((NormalViewHolder) holder).btn_more.setTag(this.mArrayList.get(position).getgameTypeId());
                ((NormalViewHolder) holder).main_item_app_recycler_view.setHasFixedSize(true);
                // Same per-bind setup as the special row; the header and the More button's tag are
                // set just above so onClick can read them.
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                ((NormalViewHolder) holder).main_item_app_recycler_view.setLayoutManager(layoutManager);
                ArrayList<MainItemAppModel> mArrayList = this.loadNormalList(eachGameTypeData);
                MainItemAppAdapter mainItemAppAdapter = new MainItemAppAdapter(mArrayList);
                ((NormalViewHolder) holder).main_item_app_recycler_view.setAdapter(mainItemAppAdapter);
            }else if(type.equals(this.context.getResources().getString(R.string.progress_bar))){
                this.showLoadingView((LoadingViewHolder)holder,position);
            }else if(type.equals(this.context.getResources().getString(R.string.type_ads))){
                this.processToShowGoogleAds((ManageGoogleAds)holder,position);
            }
        }
        // Logged at debug level for every bound position, including null entries.
        Log.d("MyAdapter", "position: " + position);

    }

    @Override
    public int getItemCount() {
        return this.mArrayList.size();
    }

    class PopularViewHolder extends RecyclerView.ViewHolder{

        private final RecyclerView popular_item_app_recycler_view;

        PopularViewHolder(View itemView){
            super(itemView);
            this.popular_item_app_recycler_view = itemView.findViewById(R.id.popular_item_app_recycler_view);
        }
    }

    class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tv_card_header;
        private final TextView btn_more;
        private final RecyclerView main_item_app_recycler_view;

        NormalViewHolder(View itemView){
            super(itemView);
            this.tv_card_header = itemView.findViewById(R.id.header);
            this.btn_more       = itemView.findViewById(R.id.more);
            this.main_item_app_recycler_view = itemView.findViewById(R.id.main_item_app_recycler_view);

            this.btn_more.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(HomeItemAdapter.this.context, GamesByGameTypeActivity.class);
            // The tag is set in onBindViewHolder for normal rows, so the row must have been bound
            // before a tap.
            intent.putExtra("gameTypeId", this.btn_more.getTag().toString());
            intent.putExtra("gameTypeName", this.tv_card_header.getText());
            context.startActivity(intent);
        }
    }

    private class ManageGoogleAds extends RecyclerView.ViewHolder {

        public ManageGoogleAds(@NonNull View itemView) {
            super(itemView);
            GoogleNativeAds objGoogleNativeAds = new GoogleNativeAds();
            objGoogleNativeAds.showGoogleAd(itemView.findViewById(R.id.fl_adplaceholder), context);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Parses the section's JSON array of games; each game needs title, rating_value,
     * default_image_url and an id given as a numeric string, and the price is always FREE. For
     * example {"title":"A","rating_value":"4.5","default_image_url":"u","id":"7"} gives an item
     * with id 7. On a JSONException the error is logged and the games parsed before it are
     * returned.
     */
    private ArrayList<MainItemAppModel> loadNormalList(HomeItemModel eachGameTypeData) {

        ArrayList<MainItemAppModel> mArrayList = new ArrayList<>();

        // Without a context nothing is parsed and an empty list is returned.
        if(this.context != null){
            try {
                JSONArray finalResult = new JSONArray(eachGameTypeData.getEachTypeGamesData());

                for(int i = 0; i < finalResult.length(); i++){
                    JSONObject jsonObject = finalResult.getJSONObject(i);

                    // A missing key throws JSONException and ends the loop; an id that is not a
                    // whole number throws NumberFormatException, which this catch does not handle.
                    mArrayList.add(new MainItemAppModel(jsonObject.getString("title"), jsonObject.getString("rating_value"), "FREE", jsonObject.getString("default_image_url"), Integer.parseInt(jsonObject.getString("id"))));
                }

            } catch (JSONException e) {
                Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + e);
                e.printStackTrace();
            }
        }
        return mArrayList;
    }

    /**
     * Parses the section's games like loadNormalList, but the title fills both text fields and
     * each item also gets a position label counted out of the section total. On a JSONException
     * the items parsed so far are returned.
     */
    private ArrayList<PopularItemAppModel> loadPopularList(HomeItemModel eachGameTypeData) {


        //Obj ArrayList to manage JSON Array and save the data to display the data.
        ArrayList<PopularItemAppModel> mArrayList = new ArrayList<>();

        if(this.context != null){
            try {
                JSONArray finalResult = new JSONArray(eachGameTypeData.getEachTypeGamesData());
                // The total is read once; for a five-game section the item at index 2 is labelled
                // 3/5.
                Integer totalGameForGameType = finalResult.length();
                for(int i = 0; i < totalGameForGameType; i++){
                    JSONObject jsonObject = finalResult.getJSONObject(i);

                    // position label is 1-based, e.g. "1/5"
                    mArrayList.add(new PopularItemAppModel(jsonObject.getString("title"), jsonObject.getString("title"), jsonObject.getString("default_image_url"), (i + 1) +"/" +totalGameForGameType, Integer.parseInt(jsonObject.getString("id"))));
                }
            } catch (JSONException e) {
                Log.e("Error parsing json", "onPostExecute > Try > JSONException => " + e);
                e.printStackTrace();
            }
        }
        return mArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // An item whose type equals the progress_bar string gives 3; types matching nothing give
        // -1.
        String type = this.mArrayList.get(position).getType();
        if(type.equals("special"))
            return 1;
        else if(type.equals("normal"))
            return 2;
        else if(type.equals(this.context.getText(R.string.progress_bar)))
            return 3;
        else if(type.equals(this.context.getText(R.string.type_ads)))
            return 4;
        else
            return -1;
    }

    private void processToShowGoogleAds(ManageGoogleAds holder, int position) {

    }
    private void showLoadingView(LoadingViewHolder holder, int position) {

    }
}
