/*
 * Shows each container of a list as one item_community_joined row with its icon, its name and the
 * adapter's single action label. The adapter keeps the caller's list by reference, so whoever
 * changes that list must call notifyDataSetChanged afterwards. Each bind puts a click listener on
 * the row that hands that row's container to the OnCommunityClickListener.
 */
package com.zenredor.util.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.R;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.Container;

import java.util.List;

/** Communities in a list: icon, name and a word for what a tap does; the tap goes to the listener. */
public class CommunityJoinedAdapter extends RecyclerView.Adapter<CommunityJoinedAdapter.ViewHolder> {

    /** The community to swipe in was changed. */
    public interface CommunityFilterChangedListener {
        void onCommunityFilterChanged();
    }

    /**
     * Receives the Container of the tapped row; the adapter does nothing else on a tap.
     */
    public interface OnCommunityClickListener {
        void onCommunityClicked(Container container);
    }

    /**
     * Held by reference, not copied: the owner changes this list and must then notify, or the rows
     * and getItemCount go out of step.
     */
    private final List<Container> containers;
    /**
     * One label for every row; AllCommunitiesFragment passes an empty string for joined
     * communities and the translated join text for discoverable ones.
     */
    private final String action;
    private final OnCommunityClickListener listener;

    public CommunityJoinedAdapter(List<Container> containers, String action, OnCommunityClickListener listener) {
        this.containers = containers;
        this.action = action;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_joined, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Container container = containers.get(position);
        UIUtils.loadCommunityIcon(holder.icon, container);
        holder.name.setText(container.getName());
        holder.action.setText(action);
        // Set again on every bind, so a recycled row hands over the container now at its position
        // and not the one it showed before.
        holder.itemView.setOnClickListener(v -> listener.onCommunityClicked(container));
    }

    @Override
    public int getItemCount() {
        return containers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView action;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_community_iv);
            name = itemView.findViewById(R.id.item_community_name_tv);
            action = itemView.findViewById(R.id.item_community_action_tv);
        }
    }
}
