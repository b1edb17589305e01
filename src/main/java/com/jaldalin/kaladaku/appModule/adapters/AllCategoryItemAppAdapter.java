/*
 * Shows game categories as rows of a name and an icon glyph, and opens GamesByGameTypeActivity for
 * the tapped category. The bind step stores each category's game type id as the name view's tag.
 * The click handler reads that tag and the displayed name back, so a click relies on the row
 * having been bound. The context used to start the activity is taken from the parent view when a
 * holder is created.
 */
package com.jaldalin.kaladaku.appModule.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalin.kaladaku.R;
import com.jaldalin.kaladaku.appModule.activity.GamesByGameTypeActivity;
import com.jaldalin.kaladaku.appModule.models.AllCategoryItemAppModel;

import info.androidhive.fontawesome.FontTextView;

import java.util.ArrayList;

public class AllCategoryItemAppAdapter extends RecyclerView.Adapter<AllCategoryItemAppAdapter.MyViewHolder> {

    private final ArrayList<AllCategoryItemAppModel> mArrayList;
    /**
     * Null until onCreateViewHolder runs; the click handler needs it to start the activity.
     */
    Context mContext;

    public AllCategoryItemAppAdapter(ArrayList<AllCategoryItemAppModel> mArrayList) {
        this.mArrayList = mArrayList;
        this.mContext = null;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i){
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_module_item_all_category,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.tv_all_app_name.setText(this.mArrayList.get(position).getAppName());
        holder.tv_all_app_name.setTag(this.mArrayList.get(position).getgameTypeId());
        // The image value is set as text on a FontTextView, so it is drawn as a font glyph rather
        // than loaded as a picture.
        holder.gameCategoryIcon.setText(this.mArrayList.get(position).getAppImage());
    }

    @Override
    public int getItemCount() {
        return this.mArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final TextView tv_all_app_name;
        private final FontTextView gameCategoryIcon;

        MyViewHolder(View itemView){
            super(itemView);
            this.tv_all_app_name = itemView.findViewById(R.id.tv_all_category_app_name);
            this.gameCategoryIcon = itemView.findViewById(R.id.game_category_icon);
            // The icon and the name share one listener, so tapping either opens the same category
            // screen.
            gameCategoryIcon.setOnClickListener(this);
            this.tv_all_app_name.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, GamesByGameTypeActivity.class);
            intent.putExtra("gameTypeId", this.tv_all_app_name.getTag().toString());
            intent.putExtra("gameTypeName", this.tv_all_app_name.getText());
            mContext.startActivity(intent);
        }
    }
}
