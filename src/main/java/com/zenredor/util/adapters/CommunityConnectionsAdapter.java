package com.zenredor.util.adapters;

import android.content.Context;

import com.zenredor.util.retrofit.models.User;

import java.util.ArrayList;
import java.util.List;

/** People of a community: picture, name and headline; a tap opens that person's card. Pages are added as they load. */
public class CommunityConnectionsAdapter extends ProfileConnectionsAdapter {

    private final List<User> users;

    public CommunityConnectionsAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    private CommunityConnectionsAdapter(Context context, List<User> users) {
        super(context, users);
        this.users = users;
    }

    public void addItems(List<User> items) {
        users.addAll(items);
    }
}
