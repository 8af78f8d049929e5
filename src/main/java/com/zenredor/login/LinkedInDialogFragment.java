/*
 * Wraps the LinkedIn sign-in page in a dialog and turns its outcome into a login on the platform.
 * A token from the page is sent together with the optional registration id. A usable user goes to
 * the listener's success method. A refusal, an error response, a missing body or data, or a
 * network failure all go through failed, which closes the dialog if it is still attached and
 * reports the error.
 */
package com.zenredor.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostRegistrationId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LinkedIn's login: shows LinkedIn's sign-in page, logs the user in on the platform with the
 * token it gives (joining the registration of the argument "userRegistrationId", if any) and
 * hands the logged-in user back through its listener.
 */
public class LinkedInDialogFragment extends DialogFragment {

    public interface OnLinkedInDialogListener {
        void oLoginSucces(UserLogged user);

        void oLoginError();
    }

    /**
     * May be null; every call on it is guarded, so results are dropped when no listener is set.
     */
    private OnLinkedInDialogListener listener;

    public void setOnLinkedInDialogListener(OnLinkedInDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LinkedInLoginPage.create(getActivity(), new LinkedInLoginPage.Listener() {
            @Override
            public void onSignedIn(String token) {
                login(token);
            }

            @Override
            public void onRefused() {
                failed();
            }
        });
    }

    private void login(String token) {
        // Missing arguments or a missing key give null, which is still wrapped and sent.
        String registrationId = getArguments() != null ? getArguments().getString("userRegistrationId") : null;
        RetrofitApi.getInstance().getApiInterface().postLoginLinkedIn(token, new PostRegistrationId(registrationId))
                .enqueue(new Callback<BaseModel<UserLogged>>() {
                    @Override
                    public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                        // Success needs all three: a 2xx code, a body, and user data in the body.
                        // A 2xx reply without data counts as a failure.
                        if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                            if (listener != null) listener.oLoginSucces(response.body().data);
                        } else {
                            failed();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                        failed();
                    }
                });
    }

    private void failed() {
        // isAdded guards against a callback that arrives after the dialog has gone. The state-loss
        // variant lets the dialog close even after its state has been saved. The dialog is not
        // dismissed here on success.
        if (isAdded()) dismissAllowingStateLoss();
        if (listener != null) listener.oLoginError();
    }
}
