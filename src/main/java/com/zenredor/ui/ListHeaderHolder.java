package com.zenredor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.R;

/** A sticky list header: one line of text (layout item_header_text). */
public class ListHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView text;

    public ListHeaderHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.item_header_text_tv);
    }

    public void setText(String value) {
        text.setText(value);
    }

    /** The header is inflated without a parent, so it is given its width here. */
    public void setWidth(int width) {
        itemView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
