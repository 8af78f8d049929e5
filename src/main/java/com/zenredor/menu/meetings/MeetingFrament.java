package com.zenredor.menu.meetings;

import androidx.fragment.app.Fragment;

/**
 * One meeting's details, from ARGS_MEETING_ID and ARGS_MEETING_THING_ID.
 * TODO(meetings): the meeting's screen.
 */
public class MeetingFrament extends Fragment {
}
