/*
 * Binds a list of community tiles to More-tab rows, each showing a name and an icon. The icon
 * comes from a bundled drawable when the tile has no icon URL, and otherwise is loaded from that
 * URL. Taps report the row's current adapter position to the listener passed in the constructor.
 */
package com.zenredor.menu.more;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.TileDrawables;
import com.zenredor.util.retrofit.models.Extension;

import java.util.List;

/** The community's tiles as rows of the More tab; a tap goes to the listener with the row's place. */
public class MoreCommunityAdapter extends RecyclerView.Adapter<MoreCommunityAdapter.ViewHolder> {

    public interface OnMoreCommunityAdapterListener {
        void onItemPressed(int position);
    }

    /**
     * Held by reference, so changes made to this list by the caller appear after the adapter is
     * notified.
     */
    private final List<Extension> tiles;
    private final OnMoreCommunityAdapterListener listener;

    public MoreCommunityAdapter(List<Extension> tiles, OnMoreCommunityAdapterListener listener) {
        this.tiles = tiles;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_community, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Extension tile = tiles.get(position);
        holder.name.setText(tile.getName());
        // An empty or null icon URL means the icon is looked up by name among the bundled
        // drawables; otherwise the remote image is loaded at small size.
        if (TextUtils.isEmpty(tile.getIconUrl())) {
            holder.icon.setImageResource(TileDrawables.getInstance().getDrawableWithName(tile.getIcon()));
        } else {
            App.loadImage(holder.icon, tile.getIconUrl(), App.IMAGE_SIZE.SMALL, App.IMAGE_TRANSFORM_TYPE.NONE, true);
        }
        // The position is read at tap time rather than captured at bind time, so it stays correct
        // after rows move.
        holder.itemView.setOnClickListener(v -> listener.onItemPressed(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_more_tile_iv);
            name = itemView.findViewById(R.id.item_more_tile_tv);
        }
    }
}
