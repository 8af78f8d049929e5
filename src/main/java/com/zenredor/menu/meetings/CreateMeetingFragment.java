package com.zenredor.menu.meetings;

import androidx.fragment.app.Fragment;

/** The meeting request with a user (args "user", "reschedule", "meeting_id"). */
public class CreateMeetingFragment extends Fragment {
    // TODO(meetings): the meeting request screen
}
