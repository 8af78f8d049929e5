/*
 * Adapts one chat's messages to a list. Each call reads the list again from App.data by chat id,
 * so count and items follow the store when the list is notified. getView reuses recycled rows and
 * sets every side and colour property each time, using whether the sender is the current user.
 */
package com.zenredor.util.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.FontContainer;
import com.zenredor.util.retrofit.models.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The messages of one conversation (App.data's, by chat id): mine on the right, theirs on the left. */
public class ChatAdapter extends BaseAdapter {

    private final Activity activity;
    private final long chatId;
    /**
     * Times show in the device's default zone and locale; message dates are epoch seconds,
     * multiplied by 1000 before formatting.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public ChatAdapter(Activity activity, long chatId) {
        this.activity = activity;
        this.chatId = chatId;
    }

    private List<ChatMessage> messages() {
        return App.data.getChatMessages(chatId);
    }

    @Override
    public int getCount() {
        return messages().size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not message ids, so they shift when a message is inserted before
        // others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_chat_message, parent, false);
        ChatMessage message = getItem(position);
        // True only when the sender id equals the current user's id, which puts the message on the
        // right in the mine bubble.
        boolean mine = message.getSenderId() == App.getCurrentUserId();
        // Depends on the root of item_chat_message being a LinearLayout.
        LinearLayout row = (LinearLayout) view;
        View bubble = view.findViewById(R.id.chat_message_bubble);
        TextView text = view.findViewById(R.id.chat_message_text);
        TextView time = view.findViewById(R.id.chat_message_time);

        // Each property is set in both cases so a recycled row from the other side keeps no old
        // gravity, bubble or colour.
        row.setGravity(mine ? Gravity.END : Gravity.START);
        bubble.setBackgroundResource(mine ? R.drawable.chat_bubble_mine : R.drawable.chat_bubble_theirs);
        text.setTextColor(mine ? Color.WHITE : activity.getResources().getColor(R.color.charcoal_grey));
        time.setTextColor(mine ? Color.WHITE : activity.getResources().getColor(R.color.greyish_purple));
        text.setText(message.getMessage());
        // A message not yet stored has no date
        time.setText(message.getDate() == 0 ? "" : timeFormat.format(new Date(message.getDate() * 1000L)));
        FontContainer.setFont(App.latoRegular, text, time);
        return view;
    }
}
