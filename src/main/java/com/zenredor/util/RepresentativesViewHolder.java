/*
 * Holds one represent row's views, found once, so an adapter can fill the picture and two text
 * lines without searching the layout again.
 */
package com.zenredor.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.R;

/** One row of item_represent: a card that a card represents or is represented by. */
public class RepresentativesViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.item_represent_fl)
    public View itemRepresentFl;
    @Bind(R.id.item_represent_iv)
    public ImageView itemRepresentIv;
    @Bind(R.id.item_represent_top_tv)
    public TextView itemRepresentTopTv;
    @Bind(R.id.item_represent_bot_tv)
    public TextView itemRepresentBotTv;

    public RepresentativesViewHolder(View itemView) {
        super(itemView);
        // Fills the @Bind fields from itemView; until this runs they are null.
        ButterKnife.bind(this, itemView);
    }
}
