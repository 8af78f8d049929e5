package com.zenredor.util.communities;

import android.os.Bundle;

import com.zenredor.lists.ListExpandedFragment;

/** A community tile's list: the things behind the tile's "url", shown as a directory list. */
public class TileButtonListViewFragment extends ListExpandedFragment {

    @Override
    public void setArguments(Bundle args) {
        if (args.getString("layout") == null) {
            args.putString("layout", "list");
        }
        super.setArguments(args);
    }
}
