package com.zenredor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.R;

/** A sticky section header of a list (item_header_text): one line of text across the list. */
public class ListHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView text;

    public ListHeaderHolder(View view) {
        super(view);
        text = (TextView) view.findViewById(R.id.header_text);
    }

    public void setText(String value) {
        text.setText(value);
    }

    /** The header is inflated without a parent, so it gets its width here. */
    public void setWidth(int width) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        itemView.setLayoutParams(params);
    }
}
