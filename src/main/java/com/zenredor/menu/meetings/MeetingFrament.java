package com.zenredor.menu.meetings;

import androidx.fragment.app.Fragment;

/** One meeting (arg "ARGS_MEETING"). */
public class MeetingFrament extends Fragment {
    // TODO(meetings): the meeting screen
}
