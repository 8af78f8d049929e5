package com.zenredor.menu.meetings;

import androidx.fragment.app.Fragment;

/**
 * The meeting request form for the "user" argument; with "reschedule", it moves "meeting_id".
 * TODO(meetings): the form.
 */
public class CreateMeetingFragment extends Fragment {
}
