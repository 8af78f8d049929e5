/*
 * Builds the profile settings screen: initResources binds the rows and the button from the layout,
 * sets translated labels and fonts, and wires each row to an action. Those actions are going back,
 * opening the about screen or the tutorial, writing a feedback mail, sharing a link, signing out,
 * or deleting the account. Sign-out and deletion both go through a two-button confirm dialog whose
 * right button does the action. Deletion first posts to the server through inactivateUser and
 * signs out only after a successful response. A tutorial-cards request, started while the views
 * are bound, shows or hides the tutorial row depending on whether any cards come back.
 */
package com.zenredor.menu.profile;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.tutorial.TutorialActivity;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.FontContainer;
import com.zenredor.util.Properties;
import com.zenredor.util.legacy.OldAlertDialog;
import com.zenredor.util.legacy.OldAlertDialogOptions;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.TutorialCards;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsFragment extends BaseFragmentNew {

    /**
     * Tap targets for the settings rows; tutorialLl is also shown or hidden by the tutorial-cards
     * response.
     */
    private LinearLayout    mAboutUsLl,
            mUserFeedbackLl,
            mSignOutLl,
            mBackArrowLl,
            mShareAppLl,
            tutorialLl;
    private Button          mDeleteBtn;
    /**
     * Labels filled by setTranslations and styled by setFonts, except tutorialTv, whose text is
     * set directly in initResources.
     */
    private TextView        mTitleTv,
            mAboutUsTitleTv,
            mUserFeedbackTitleTv,
            mSignOutTitleTv,
            mShareAppTv,
            mVersionNumberTv,
            tutorialTv;


    @Override
    public int getLayoutResource() {
        return R.layout.profile_settings_fragment;
    }

    @Override
    public void initResources(View view) {
        // The title is looked up inside the toolbar view rather than the root, so it must be a
        // child of R.id.toolbar in the layout.
        mTitleTv                = ((Toolbar) view.findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        mAboutUsTitleTv         = view.findViewById(R.id.section_about_us_tv);
        mUserFeedbackTitleTv    = view.findViewById(R.id.section_user_feedback_tv);
        mSignOutTitleTv         = view.findViewById(R.id.section_sign_out_tv);
        mVersionNumberTv        = view.findViewById(R.id.settings_version_number);
        mShareAppTv             = view.findViewById(R.id.section_shareapp_tv);
        mDeleteBtn              = view.findViewById(R.id.settings_delete_btn);
        mAboutUsLl              = view.findViewById(R.id.section_about_us);
        mUserFeedbackLl         = view.findViewById(R.id.section_user_feedback);
        mSignOutLl              = view.findViewById(R.id.section_sign_out);
        mBackArrowLl            = view.findViewById(R.id.toolbar_back_arrow_ll);
        mShareAppLl             = view.findViewById(R.id.section_shareapp_ll);
        tutorialLl              = view.findViewById(R.id.section_tutorial_ll);
        tutorialTv              = view.findViewById(R.id.section_tutorial_tv);

        tutorialTv.setText(App.data.getTranslation().myProfileTutorialTitle);

        mDeleteBtn.setText(App.data.getTranslation().editProfileDeleteAccount);

        // Deletion needs confirmation in a dialog that an outside tap cannot cancel; only
        // onRightClicked calls inactivateUser, and the left handler does nothing.
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OldAlertDialogOptions options = new OldAlertDialogOptions();
                options.setCancelOnTouchOutside(false);
                options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
                options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
                options.setStrings(App.data.getTranslation().editProfileDeleteAccount,
                        App.data.getTranslation().editProfileConfirmDeleteAccount,
                        App.data.getTranslation().utilCancel,
                        App.data.getTranslation().utilDelete);
                OldAlertDialog confirmDialog = new OldAlertDialog(getActivity(), options, new OldAlertDialog.AlertListener() {
                    @Override
                    public void onRightClicked() {
                        inactivateUser();
                    }

                    @Override
                    public void onLeftClicked() {

                    }
                });

                // Options are applied before show, the same order showLogoutDialog uses.
                confirmDialog.applyOldAlertDialogOptions();
                confirmDialog.show();

            }
        });

        mBackArrowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mAboutUsLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment aboutFragment = new AboutFragment();
                // The about screen is added through the host activity, keyed by its class name.
                getMainFragmentActivity().addFragment(aboutFragment, null, AboutFragment.class.getName(), "Bottom", "Bottom");
            }
        });

        tutorialLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TutorialActivity.class);
                startActivity(intent);
            }
        });

        mUserFeedbackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a bare mailto: URI targets mail apps; the recipient, subject
                // and prefilled body all come from translations, so they can differ by language.
                Intent intent = new Intent (Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.data.getTranslation().feedbackEmailAddress});
                intent.putExtra(Intent.EXTRA_SUBJECT, App.data.getTranslation().feedbackEmailSubject);
                intent.putExtra(Intent.EXTRA_TEXT, App.data.getTranslation().feedbackEmailBodyPrefill);
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });

        mShareAppLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The plain-text send intent is resolved against installed activities first, so
                // that it can be pinned to one app before it is started.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example");
                boolean facebookAppFound = false;
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

                for (ResolveInfo info : matches) {
                    // The package name is lowercased before the prefix test; the first match wins,
                    // and the loop stops there.
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }

                // Without the Facebook app, fall back to the web sharer
                if (!facebookAppFound) {
                    // The fallback discards the send intent and builds a VIEW intent on the web
                    // sharer, passing the same link as its u parameter.
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + "https://share.example";
                    shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

                }

                // Starts either the pinned send intent or the VIEW intent, whichever the branch
                // above left in shareIntent.
                startActivity(shareIntent);

            }
        });

        mSignOutLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // Fetched each time the views are bound; results are observed on the main thread so the
        // visibility change happens on the UI thread, and errors are ignored, which leaves the row
        // as the layout declares it.
        RetrofitApi.getInstance().getApiInterface().getTutorialCards()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseArrayModel<TutorialCards> tutorialCardsBaseArrayModel) {
                        // A null response, a null list and an empty list all count as no tutorial,
                        // so a data list of size 0 hides the row and one or more cards shows it.
                        if (tutorialCardsBaseArrayModel == null || tutorialCardsBaseArrayModel.data == null || tutorialCardsBaseArrayModel.data.size() == 0) {
                            tutorialLl.setVisibility(View.GONE);
                        } else {
                            tutorialLl.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Labels are set synchronously while the tutorial request may still be in flight.
        setTranslations();
        setFonts();

    }

    @Override
    public void setFragment() {
    }

    /**
     * Posts the delete request with enqueue, so the callbacks arrive asynchronously and each
     * checks getActivity() before any UI work, because the fragment may be detached by then. An
     * HTTP error and a transport failure both show the connection-error dialog; its retry calls
     * this method again, once per retry tap, and cancel does nothing.
     */
    private void inactivateUser() {
        RetrofitApi.getInstance().getApiInterface().postDeleteuser().enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (!response.isSuccessful()) {
                    // A non-success status is logged with an empty tag before the detach check, so
                    // it is logged even when no activity remains.
                    Log.e("", response.message());
                    if (getActivity() == null) return;
                    ErrorHandler.onAPIConnectionError(getActivity(), false, new ErrorHandler.OnRetryDialogListener() {
                        @Override
                        public void onRetry() {
                            inactivateUser();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    return;
                }

                if (getActivity() == null) return;
                // On success the response body is not read: a long toast is shown, then the host
                // activity signs out.
                Toast.makeText(getActivity(), App.getInstance().data.getTranslation().editProfileDeleteCompleted, Toast.LENGTH_LONG).show();
                getMainFragmentActivity().oLogout();

            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                if (getActivity() == null) return;
                ErrorHandler.onAPIConnectionError(getActivity(), false, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        inactivateUser();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Uses the same confirm dialog as deletion but with a null title; the right button signs out
     * directly, with no server call.
     */
    private void showLogoutDialog() {
        OldAlertDialogOptions options = new OldAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        options.setStrings(null, App.data.getTranslation().myProfileLogoutAlert, App.data.getTranslation().utilCancel, App.data.getTranslation().myProfileLogout);
        OldAlertDialog confirmDialog = new OldAlertDialog(getActivity(), options, new OldAlertDialog.AlertListener() {
            @Override
            public void onRightClicked() {
                getMainFragmentActivity().oLogout();
            }

            @Override
            public void onLeftClicked() {

            }
        });

        confirmDialog.applyOldAlertDialogOptions();
        confirmDialog.show();
    }

    private void setTranslations() {
        mTitleTv.setText(App.data.getTranslation().myProfileSettingsHeader);
        mAboutUsTitleTv.setText(App.data.getTranslation().settingsAboutUs);
        mUserFeedbackTitleTv.setText(App.data.getTranslation().settingsUserFeedback);
        mShareAppTv.setText(App.data.getTranslation().myProfileShareTitle);
        mSignOutTitleTv.setText(App.data.getTranslation().settingsLogout);
        
        // With SWIPES_ENABLED true the label is "v" plus the version; with it false the label gets
        // a " Dev" suffix as well.
        if (Properties.getInstance().SWIPES_ENABLED) {
            mVersionNumberTv.setText("v".concat("1.1.398"));
        } else {
            mVersionNumberTv.setText("v".concat("1.1.398").concat(" Dev"));
        }
    }

    /**
     * Titles use the bold face and the version label the regular one; mDeleteBtn gets no font
     * here.
     */
    private void setFonts() {
        FontContainer.setFont(App.latoBold, mTitleTv, mAboutUsTitleTv, mUserFeedbackTitleTv, mSignOutTitleTv, mShareAppTv, tutorialTv);
        FontContainer.setFont(App.latoRegular, mVersionNumberTv);
    }

}
