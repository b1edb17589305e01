/*
 * Shows a mixed list of game rows, loading rows and native ad rows, chosen by comparing each
 * model's item type with string resources. getItemViewType turns that type into 1, 2 or 3, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder repeats the same comparison
 * before casting the holder, so the two must stay in step. Game rows load their image with Glide
 * and keep the game id as the name view's tag, which the row's click handler sends to AppActivity.
 * Ad rows request their ad when the holder is built, after the constructor has started Mobile Ads
 * initialization.
 */
package com.jaldalin.kaladaku.appModule.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.Services.GoogleNativeAds;
import com.jaldalin.kaladaku.appModule.activity.AppActivity;
import com.jaldalin.kaladaku.appModule.models.GameListModel;

import java.util.ArrayList;

public class GameListViewAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; every count and bind reads it live, so positions index
     * straight into it.
     */
    public final ArrayList<GameListModel> mArrayList;
    private final Context context;

    public GameListViewAdapter (ArrayList<GameListModel> mArrayList, Context context){
        this.mArrayList = mArrayList;
        this.context = context;
        // Runs once per adapter, before any ad holder exists, so initialization has been started
        // by the time the first ad row asks for an ad.
        InitializationGoogleNativeAds();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Codes come from getItemViewType: 1 game row, 2 loading row, 3 ad frame; the -1 given to
        // an unknown type reaches the default branch.
        switch (viewType){
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_module_game_list_view,parent,false);
                return new MyViewHolder(view);
            case 2:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_module_item_loading,parent,false);
                return new ProgressBarViewHolder(view1);
            case 3:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.appp_module_google_native_ads_frame, parent, false);
                // The ad is requested inside the holder's constructor, so a recycled ad holder
                // keeps the ad it loaded and binding does not request another.
                return new ManageGoogleAds(view2);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the same type string as getItemViewType, so each cast below matches the holder
        // created for this position; for example a type_game item got code 1 and therefore a
        // MyViewHolder.
        String eachGameTypeData = this.mArrayList.get(position).getItemType();
        if(eachGameTypeData.equals(this.context.getResources().getString(R.string.type_game))){
            // Glide loads the image into the row's ImageView without blocking the bind; the name
            // view's tag then carries the game id for onClick.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(this.mArrayList.get(position).getAppImage());
            requestBuilder.into(((MyViewHolder) holder).iv_app_item);
            ((MyViewHolder) holder).tv_app_name.setText(this.mArrayList.get(position).getAppName());
            ((MyViewHolder) holder).tv_app_name.setTag(this.mArrayList.get(position).getGameId());
            ((MyViewHolder) holder).tv_app_developer.setText(this.mArrayList.get(position).getAppDeveloper());
            ((MyViewHolder) holder).tv_app_ratings.setText(this.mArrayList.get(position).getAppRating());
            // A rating equal to "EDITOR'S CHOICE" hides the rating icon. It shows the editor's
            // choice drawable at the start of the rating text instead; any other rating puts the
            // icon back, as the row may be a recycled editor's choice row.
            if((this.mArrayList.get(position).getAppRating()).equals("EDITOR'S CHOICE")){
                ((MyViewHolder) holder).iv_app_rating.setVisibility(View.GONE);
                ((MyViewHolder) holder).tv_app_ratings.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_editors_choice,0,0,0);
            } else {
                ((MyViewHolder) holder).iv_app_rating.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).tv_app_ratings.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        }else if(eachGameTypeData.equals(this.context.getResources().getString(R.string.progress_bar))){
            this.showLoadingView((ProgressBarViewHolder) holder, position);
        }else if(eachGameTypeData.equals(this.context.getResources().getString(R.string.type_ads))){
            this.processToShowGoogleAds((ManageGoogleAds) holder,position);
        }
    }

    @Override
    public int getItemCount() {
        return this.mArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // String resources are looked up on every call; an item whose type equals the type_ads
        // string gives 3, and any unmatched type gives -1.
        String eachGameTypeData = this.mArrayList.get(position).getItemType();
        if(eachGameTypeData.equals(this.context.getResources().getString(R.string.type_game))){
            return 1;
        }else if(eachGameTypeData.equals(this.context.getResources().getString(R.string.progress_bar))){
            return 2;
        }else if(eachGameTypeData.equals(this.context.getResources().getString(R.string.type_ads))){
            return 3;
        }else{
            return -1;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final ImageView iv_app_item;
        private final TextView tv_app_name;
        private final TextView tv_app_developer;
        private final ImageView iv_app_rating;
        private final TextView tv_app_ratings;
        private final RelativeLayout all_game_list_data;

        MyViewHolder(View itemView){
            super(itemView);
            this.iv_app_item = itemView.findViewById(R.id.iv_app_item);
            this.tv_app_name = itemView.findViewById(R.id.tv_app_name);
            this.tv_app_developer = itemView.findViewById(R.id.tv_app_developer);
            this.iv_app_rating = itemView.findViewById(R.id.iv_app_rating);
            this.tv_app_ratings = itemView.findViewById(R.id.tv_app_ratings);
            this.all_game_list_data = itemView.findViewById(R.id.all_game_list_data);
            // The listener is on the row's container, so a tap anywhere on the game row opens the
            // game.
            this.all_game_list_data.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, AppActivity.class);
            // The id comes from the tag set in onBindViewHolder, so the holder must have been
            // bound.
            intent.putExtra("gameId",this.tv_app_name.getTag().toString());
            // The stored context may not be an Activity, and starting an activity from a
            // non-Activity context needs this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Holds no view references; the inflated loading layout is shown as is.
     */
    private class ProgressBarViewHolder extends RecyclerView.ViewHolder {

        public ProgressBarViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class ManageGoogleAds extends RecyclerView.ViewHolder {

        public ManageGoogleAds(@NonNull View itemView) {
            super(itemView);
            // Each ad holder gets its own GoogleNativeAds instance and fills its own placeholder
            // using the adapter's context.
            GoogleNativeAds objGoogleNativeAds = new GoogleNativeAds();
            // fl_adplaceholder in the ad frame layout must be a FrameLayout, or this throws.
            objGoogleNativeAds.showGoogleAd(itemView.findViewById(R.id.fl_adplaceholder), context);
        }
    }

    private void InitializationGoogleNativeAds(){
        MobileAds.initialize(this.context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void processToShowGoogleAds(ManageGoogleAds holder, int position) {

    }

    private void showLoadingView(ProgressBarViewHolder holder, int position) {

    }
}
