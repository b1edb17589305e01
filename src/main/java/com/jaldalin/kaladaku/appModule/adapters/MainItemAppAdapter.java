/*
 * Binds a list of games to rows of the app item layout and opens AppActivity for the tapped one.
 * Binding puts the game id into the row's tag, and the holder's click handler reads it back. The
 * tap therefore follows the row's current game even after the view is recycled.
 * PopularItemAppAdapter shares the holder class.
 */
package com.jaldalin.kaladaku.appModule.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.activity.AppActivity;
import com.jaldalin.kaladaku.appModule.models.MainItemAppModel;

import java.util.ArrayList;

/**
 * The games of one titled home carousel: image, name and rating. A tap opens the game page.
 */
public class MainItemAppAdapter extends RecyclerView.Adapter<MainItemAppAdapter.AppViewHolder> {

    /**
     * Kept as given and read at bind time; getItemCount follows its current size.
     */
    private final ArrayList<MainItemAppModel> mArrayList;

    public MainItemAppAdapter(ArrayList<MainItemAppModel> mArrayList) {
        this.mArrayList = mArrayList;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_module_item_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        MainItemAppModel game = this.mArrayList.get(position);
        // Glide loads the image for the row's current game on each bind, replacing whatever an
        // earlier game left in the view.
        Glide.with(holder.itemView.getContext()).load(game.getAppImage()).into(holder.iv_app_item);
        holder.tv_app_name.setText(game.getAppName());
        holder.tv_app_ratings.setText(game.getAppRating());
        holder.itemView.setTag(game.getGameId());
    }

    @Override
    public int getItemCount() {
        return this.mArrayList.size();
    }

    /**
     * Static and package-visible, so the other carousel adapter can create it for the same layout.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView iv_app_item;
        final TextView tv_app_name;
        final TextView tv_app_ratings;

        AppViewHolder(View itemView) {
            super(itemView);
            this.iv_app_item = itemView.findViewById(R.id.iv_app_item);
            this.tv_app_name = itemView.findViewById(R.id.tv_app_name);
            this.tv_app_ratings = itemView.findViewById(R.id.tv_app_ratings);
            // Registered once per holder; the game comes from the tag, not from a captured
            // position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), AppActivity.class);
            // The id goes as text, which AppActivity parses back; for id 7 the extra is "7".
            intent.putExtra("gameId", v.getTag().toString());
            v.getContext().startActivity(intent);
        }
    }
}
