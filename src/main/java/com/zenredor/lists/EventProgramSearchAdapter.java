/*
 * Shows program sessions as one flat list of rows, each with a name, a day with start and end
 * time, and a track colour; tapping a row opens that session's details. The setter replaces the
 * list as a whole. Each holder keeps the item it last bound, so its click handler can pass that
 * item on.
 */
package com.zenredor.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.EventProgramItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The program's sessions as one flat list (filter results): title, day and time, track colour. */
public class EventProgramSearchAdapter extends RecyclerView.Adapter<EventProgramSearchAdapter.SessionHolder> {

    private List<EventProgramItem> eventProgramItems = new ArrayList<>();

    public void setEventProgramItems(List<EventProgramItem> eventProgramItems) {
        // A null list is turned into an empty one, so getItemCount and binding never meet null.
        this.eventProgramItems = eventProgramItems == null ? new ArrayList<EventProgramItem>() : eventProgramItems;
        notifyDataSetChanged();
    }

    @Override
    public SessionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SessionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_program_search, parent, false));
    }

    @Override
    public void onBindViewHolder(SessionHolder holder, int position) {
        holder.setData(eventProgramItems.get(position));
    }

    @Override
    public int getItemCount() {
        return eventProgramItems.size();
    }

    static class SessionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title;
        private final TextView subtitle;
        private final View colorDivider;
        /**
         * The last bound item. Rebinding a recycled holder replaces it, so a click refers to the
         * row currently on screen.
         */
        private EventProgramItem item;

        SessionHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            colorDivider = itemView.findViewById(R.id.color_divider);
            itemView.setOnClickListener(this);
        }

        void setData(EventProgramItem item) {
            this.item = item;
            // The device zone is used when the user wants local times or the session has no zone
            // of its own; otherwise the session's zone is used. The day and both times share the
            // chosen zone.
            String timezone = App.shouldShowMeetingTimeInLocalTimezone() || item.getTimezone() == null
                    ? TimeZone.getDefault().getID() : item.getTimezone();
            SimpleDateFormat day = new SimpleDateFormat("EEE d MMM");
            day.setTimeZone(TimeZone.getTimeZone(timezone));
            title.setText(item.getName());
            // Start and end are epoch seconds. Date needs milliseconds, hence the factor of 1000,
            // while formatTime is given the seconds as they are. The text reads: day, start time,
            // a dash, end time.
            subtitle.setText(day.format(new Date(item.getDateStart() * 1000L)) + ", "
                    + NewDateUtils.getInstance().formatTime(item.getDateStart(), timezone) + " - "
                    + NewDateUtils.getInstance().formatTime(item.getDateEnd(), timezone));
            colorDivider.setBackgroundColor(UIUtils.getTrackColor(item));
        }

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            // The details screen gets both the id and the whole item.
            args.putString(SessionDetailsFragment.ARGS_SESSION_ID, item.getId());
            args.putParcelable(SessionDetailsFragment.ARGS_SESSION, item);
            MainFragmentActivity.getInstance().addFragment(new SessionDetailsFragment(), args, SessionDetailsFragment.class.getName(), "Right", "Right");
        }
    }
}
