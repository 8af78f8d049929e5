/*
 * Binds conversation rows (avatar, name, last message, date, unread badge) from a list of chat
 * items and reports each tap, by position, to the listener given at construction. The setter
 * replaces the list and addChatItems extends it; neither calls a notify method here.
 */
package com.zenredor.menu.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.FontContainer;
import com.zenredor.util.retrofit.models.ChatItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The conversation list: the person, the last message, its date and the unread count. */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    public interface OnChatItemListListener {
        void onChatItemPressed(int position);
    }

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<ChatItem> chatItems;
    private final OnChatItemListListener listener;

    public ChatListAdapter(List<ChatItem> chatItems, OnChatItemListListener listener) {
        this.chatItems = chatItems;
        this.listener = listener;
    }

    public void setChatItems(List<ChatItem> chatItems) {
        this.chatItems = chatItems;
    }

    /** Shows a further page below the items shown, leaving the list it was given as it is. */
    public void addChatItems(List<ChatItem> more) {
        // Copying first means the append leaves the caller's list unchanged, and the adapter then
        // holds the copy. With three items and two more, the copy holds five.
        chatItems = new ArrayList<>(chatItems);
        chatItems.addAll(more);
    }

    public ChatItem getItem(int position) {
        return chatItems.get(position);
    }

    @Override
    public int getItemCount() {
        return chatItems == null ? 0 : chatItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatItem item = chatItems.get(position);
        holder.name.setText(item.getName());
        holder.message.setText(item.getLastMessage());
        // A date of 0 means there is no message and shows as empty text. Otherwise the seconds are
        // turned into milliseconds and formatted as a short date in the device locale.
        holder.date.setText(item.getLastMessageDate() == 0 ? ""
                : DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(item.getLastMessageDate() * 1000L)));
        // The count is always set, but the badge shows only when the count is above zero.
        holder.unread.setText(String.valueOf(item.getNewMessagesCount()));
        holder.unread.setVisibility(item.getNewMessagesCount() > 0 ? View.VISIBLE : View.GONE);
        App.loadImage(holder.picture, item.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
    }

    /**
     * Not static, so the click lambda can reach the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;
        final TextView message;
        final TextView date;
        final TextView unread;

        ViewHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.chat_item_iv);
            name = view.findViewById(R.id.chat_item_name_tv);
            message = view.findViewById(R.id.chat_item_message_tv);
            date = view.findViewById(R.id.chat_item_date_tv);
            unread = view.findViewById(R.id.chat_item_unread_tv);
            FontContainer.setFont(App.latoBold, name, unread);
            FontContainer.setFont(App.latoRegular, message, date);
            // Reports the holder's adapter position at the moment of the tap, not the position it
            // had when bound.
            view.setOnClickListener(v -> listener.onChatItemPressed(getAdapterPosition()));
        }
    }
}
