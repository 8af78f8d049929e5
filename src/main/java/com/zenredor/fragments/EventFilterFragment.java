package com.zenredor.fragments;

import androidx.fragment.app.Fragment;

/** The program's filter screen; its class name is also the tag filter screens are added under. */
public class EventFilterFragment extends Fragment {
}
