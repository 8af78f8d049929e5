/*
 * Builds a read-only dialog for one schedule item, with the title on top and three lines beneath
 * it: the start and end times, the location, and the attendees. Its single OK button only
 * dismisses it.
 */
package com.zenredor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenredor.App;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.retrofit.models.ScheduleAttendee;
import com.zenredor.util.retrofit.models.ScheduleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** A team meeting of my schedule (arranged outside the app): its title, time, place and people. */
public class ExternalMeetingDialog extends AlertDialog {

    public ExternalMeetingDialog(Context context, ScheduleItem item) {
        super(context);
        // Times use the device's zone when the app's setting asks for local time, and otherwise
        // the zone stored with the item.
        String timezone = App.shouldShowMeetingTimeInLocalTimezone() ? TimeZone.getDefault().getID() : item.getTimezone();
        List<String> people = new ArrayList<>();
        for (ScheduleAttendee attendee : item.getAttendees()) {
            // An attendee with a company reads as "name (company)". A null or empty company leaves
            // just the name, because TextUtils.isEmpty treats both alike.
            people.add(TextUtils.isEmpty(attendee.getCompanyName()) ? attendee.getName() : attendee.getName() + " (" + attendee.getCompanyName() + ")");
        }
        setTitle(item.getTitle());
        // A null location becomes an empty middle line rather than the text "null".
        setMessage(NewDateUtils.getInstance().formatChatMeetingTime(item.getDateStart(), timezone) + " - "
                + NewDateUtils.getInstance().formatTime(item.getDateEnd(), timezone) + "\n"
                + (item.getLocation() == null ? "" : item.getLocation()) + "\n" + TextUtils.join(", ", people));
        setButton(BUTTON_POSITIVE, App.data.getTranslation().utilOk, (DialogInterface.OnClickListener) null);
    }
}
