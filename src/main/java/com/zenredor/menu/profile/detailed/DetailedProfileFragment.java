package com.zenredor.menu.profile.detailed;

/** A user's detailed profile. TODO(profiles): the screen. */
public class DetailedProfileFragment {

    /** Told when the profile is closed. */
    public interface DetailedProfileInterface {
        void onDetailedProfileFragmentDismissed();
    }
}
