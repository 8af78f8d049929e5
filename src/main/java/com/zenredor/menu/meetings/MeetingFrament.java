package com.zenredor.menu.meetings;

import androidx.fragment.app.Fragment;

/** One meeting's screen (the [meetings] issue brings its content); its name tags other screens. */
public class MeetingFrament extends Fragment {
}
