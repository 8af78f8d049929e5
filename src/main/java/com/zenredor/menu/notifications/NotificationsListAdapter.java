/*
 * Binds notifications to rows showing a picture, the text and a relative age. One click listener
 * is shared by every row. It asks the RecyclerView for the tapped row's adapter position at click
 * time and passes the matching notification to the fragment's listener. The list can be swapped
 * with setNotifications and may be null, which counts as empty.
 */
package com.zenredor.menu.notifications;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.NotificationsListFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.retrofit.models.Notification;

import java.util.List;

/** The rows of the notifications list: picture, text and age; a tap hands the notification to the listener. */
public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.ViewHolder> {

    private List<Notification> notifications;
    private final NotificationsListFragment.NotificationClickedListener listener;
    /**
     * Must be the RecyclerView that shows this adapter, because clicks turn a row view back into a
     * position through it.
     */
    private final RecyclerView recyclerView;

    public NotificationsListAdapter(List<Notification> notifications, NotificationsListFragment.NotificationClickedListener listener, RecyclerView recyclerView) {
        this.notifications = notifications;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    /**
     * Only replaces the reference; nothing is redrawn here, so the caller notifies the adapter
     * after swapping.
     */
    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // A row that is being removed has no adapter position, and such taps are ignored
            // instead of indexing the list with -1.
            if (position != RecyclerView.NO_POSITION) {
                listener.onNotificationClicked(notifications.get(position));
            }
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        // The listener is set once per created view rather than on each bind, because the position
        // is resolved at click time.
        view.setOnClickListener(rowClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        holder.text.setText(notification.getText());
        // Seconds are turned into milliseconds, so 1,000 becomes 1,000,000. The long literal keeps
        // the product in long arithmetic, and the result is shown relative to now, such as "5
        // minutes ago".
        holder.date.setText(DateUtils.getRelativeTimeSpanString(notification.getDateCreated() * 1000L));
        App.loadImage(holder.picture, notification.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can exist before any data arrives.
        return notifications == null ? 0 : notifications.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView text;
        final TextView date;

        ViewHolder(View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.notification_picture);
            text = (TextView) view.findViewById(R.id.notification_text);
            date = (TextView) view.findViewById(R.id.notification_date);
            // Fonts are set once per holder, not on every bind.
            FontContainer.setFont(App.latoRegular, text, date);
        }
    }
}
