/*
 * Binds the special carousel's games to the same item layout and holder as MainItemAppAdapter, so
 * taps open AppActivity through that holder's click handler.
 */
package com.jaldalin.kaladaku.appModule.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.models.PopularItemAppModel;

import java.util.ArrayList;

/**
 * The special home carousel: image, name and the "1/5" position label. A tap opens the game page.
 */
public class PopularItemAppAdapter extends RecyclerView.Adapter<MainItemAppAdapter.AppViewHolder> {

    private final ArrayList<PopularItemAppModel> mArrayList;

    public PopularItemAppAdapter(ArrayList<PopularItemAppModel> mArrayList) {
        this.mArrayList = mArrayList;
    }

    @NonNull
    @Override
    public MainItemAppAdapter.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_module_item_app, parent, false);
        return new MainItemAppAdapter.AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainItemAppAdapter.AppViewHolder holder, int position) {
        PopularItemAppModel game = this.mArrayList.get(position);
        Glide.with(holder.itemView.getContext()).load(game.getAppImage()).into(holder.iv_app_item);
        holder.tv_app_name.setText(game.getAppName());
        // The rating slot holds the position label, such as "1/5", instead of a rating.
        holder.tv_app_ratings.setText(game.getAppPosition());
        // The shared click handler sends this tag as "gameId", so it has to be set on every bind.
        holder.itemView.setTag(game.getGameId());
    }

    @Override
    public int getItemCount() {
        return this.mArrayList.size();
    }
}
