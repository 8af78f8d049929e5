package com.zenredor.login;

import androidx.fragment.app.DialogFragment;

import com.zenredor.util.retrofit.models.UserLogged;

/** LinkedIn's login; hands the logged-in user back through its listener. */
public class LinkedInDialogFragment extends DialogFragment {

    public interface OnLinkedInDialogListener {
        void oLoginSucces(UserLogged user);

        void oLoginError();
    }

    private OnLinkedInDialogListener listener;

    public void setOnLinkedInDialogListener(OnLinkedInDialogListener listener) {
        this.listener = listener;
    }
    // TODO(login): the LinkedIn login page
}
