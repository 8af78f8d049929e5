package com.zenredor.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.RepresentativesViewHolder;
import com.zenredor.util.retrofit.models.User;

import java.util.ArrayList;
import java.util.List;

/** People of a community: picture, name and headline; a tap opens that person's card. */
public class CommunityConnectionsAdapter extends RecyclerView.Adapter<RepresentativesViewHolder> {

    private final Context context;
    private final List<User> users = new ArrayList<>();

    public CommunityConnectionsAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<User> items) {
        users.addAll(items);
    }

    @NonNull
    @Override
    public RepresentativesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RepresentativesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_represent, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RepresentativesViewHolder holder, int position) {
        final User user = users.get(position);
        App.loadImage(holder.itemRepresentIv, user.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        holder.itemRepresentTopTv.setText(user.getName());
        holder.itemRepresentBotTv.setText(user.getHeadline());
        holder.itemRepresentFl.setOnClickListener(v -> MainFragmentActivity.showSimpleProfileDialogFromRight(user.getId()));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
