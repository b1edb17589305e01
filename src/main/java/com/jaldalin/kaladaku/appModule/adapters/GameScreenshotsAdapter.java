/*
 * Shows a list of game screenshots, one image per string, loading each string with Glide into the
 * row's ImageView.
 */
package com.jaldalin.kaladaku.appModule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaldalin.kaladaku.R;

import java.util.ArrayList;

public class GameScreenshotsAdapter extends RecyclerView.Adapter<GameScreenshotsAdapter.AppViewHolder>{

    /**
     * Each entry is handed to Glide as the image source, such as an image URL; the list is used as
     * given, not copied.
     */
    private final ArrayList<String> screenShotsList;
    private final Context mContext;

    public GameScreenshotsAdapter(ArrayList<String> screenShotsList, Context mContext){
        this.screenShotsList = screenShotsList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_module_game_screenshot,parent,false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        // Glide is tied to the adapter's context rather than the parent's, and loads
        // asynchronously into the recycled ImageView.
        Glide.with(this.mContext).load(this.getImage(this.screenShotsList.get(position))).into(holder.screenshotImage);
    }

    /**
     * Returns its argument unchanged, so each stored string is passed to Glide exactly as it is.
     */
    private String getImage(String s) {
        return s;
    }

    @Override
    public int getItemCount() {
        return this.screenShotsList.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder{

        final ImageView screenshotImage;

        AppViewHolder(View itemView){
            super(itemView);
            this.screenshotImage = itemView.findViewById(R.id.game_screenshot);
        }
    }
}
