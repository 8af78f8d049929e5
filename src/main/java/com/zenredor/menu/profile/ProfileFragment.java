/*
 * Runs the profile screen. It copies the current user held by App into a header and seven edit
 * fields, and sends edits back as a PATCH request: once typing pauses, on the save button, on
 * either back path, and after a new picture is cropped. A picture comes from the camera or a
 * gallery pick, is cropped square with UCrop, and is uploaded as a multipart request next to the
 * following PATCH; the imageFile and imageUri fields carry it from picking through cropping,
 * preview and upload. The shared text watcher is detached whenever code fills the fields or a save
 * is in flight, so only typing schedules saves. Reason counts, the QR code row, the metadata row
 * and the contact sharing row are filled from network loads and from the EventBus events handled
 * here.
 */
package com.zenredor.menu.profile;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.OnboardingFlowActivity;
import com.zenredor.eventbus.BackPressedEvent;
import com.zenredor.eventbus.ProfileUpdatedEvent;
import com.zenredor.eventbus.QRCodeScanIdReturnedEvent;
import com.zenredor.eventbus.onboarding.ContactSharingInfoReceivedEvent;
import com.zenredor.eventbus.onboarding.ContactSharingInfoSavedEvent;
import com.zenredor.eventbus.onboarding.MetadataLoadedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.fragments.ProfileContactSharingFragment;
import com.zenredor.fragments.ProfileQRCodeFragment;
import com.zenredor.menu.profile.reasons.EditReasonsListFragment;
import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.networking.OnboardingMetadataEndpoint;
import com.zenredor.networking.QRCodeEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.ImageUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.communities.AllCommunitiesFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ContactSharingInfo;
import com.zenredor.util.retrofit.models.ImageUpload;
import com.zenredor.util.retrofit.models.Interests;
import com.zenredor.util.retrofit.models.Matches;
import com.zenredor.util.retrofit.models.Position;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostMe;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * getInstance keeps one shared object, so its fields outlive each view it inflates. The community
 * list dismiss callback does nothing.
 */
public class ProfileFragment extends BaseFragmentNew implements AllCommunitiesFragment.DismissListener {

    /**
     * Request code for the camera intent. onActivityResult sends a result with this code, or with
     * 262556, to processImageFromCamera, but only when the result is RESULT_OK.
     */
    public static int REQUEST_IMAGE_CAPTURE = 412;
    /**
     * Request code that doOpenGallery uses for the GET_CONTENT chooser below API 19.
     */
    public static int GALLERY_INTENT_CALLED = 152;
    /**
     * Request code for the API 19+ document picker. onActivityResult routes it, like 262375, to
     * processImageFromGallery without looking at resultCode.
     */
    public static int GALLERY_KITKAT_INTENT_CALLED = 231;
    private static final String TAG = "ProfileFragment";

    @Bind(R.id.profile_header_ll)
    LinearLayout profileHeaderLl;
    @Bind(R.id.profile_image_iv)
    ImageView profileImageIv;
    @Bind(R.id.profile_name_tv)
    TextView profileNameTv;
    @Bind(R.id.profile_image_fl)
    FrameLayout profileImageFl;
    @Bind(R.id.profile_headline_tv)
    TextView profileHeadlineTv;
    @Bind(R.id.profile_ltm_count_tv)
    TextView profileLtmCountTv;
    @Bind(R.id.profile_ltm_tv)
    TextView profileLtmTv;
    @Bind(R.id.profile_ltm_fl)
    FrameLayout profileLtmFl;
    @Bind(R.id.profile_interested_in_count_tv)
    TextView profileInterestedInCountTv;
    @Bind(R.id.profile_interested_in_tv)
    TextView profileInterestedInTv;
    @Bind(R.id.profile_interested_in_fl)
    FrameLayout profileInterestedInFl;
    @Bind(R.id.profile_details_first_name_tv)
    TextView profileDetailsFirstNameTv;
    @Bind(R.id.profile_details_first_name_et)
    EditText profileDetailsFirstNameEt;
    @Bind(R.id.profile_details_last_name_tv)
    TextView profileDetailsLastNameTv;
    @Bind(R.id.profile_details_last_name_et)
    EditText profileDetailsLastNameEt;
    @Bind(R.id.profile_details_jobtitle_tv)
    TextView profileDetailsJobtitleTv;
    @Bind(R.id.profile_details_jobtitle_et)
    EditText profileDetailsJobtitleEt;
    @Bind(R.id.profile_details_company_tv)
    TextView profileDetailsCompanyTv;
    @Bind(R.id.profile_details_company_et)
    EditText profileDetailsCompanyEt;
    @Bind(R.id.profile_btn)
    Button profileBtn;
    @Bind(R.id.profile_details_headline_tv)
    TextView profileDetailsHeadlineTv;
    @Bind(R.id.profile_details_headline_et)
    EditText profileDetailsHeadlineEt;
    @Bind(R.id.fragment_menu_profile_sv)
    ScrollView fragmentMenuProfileSv;
    @Bind(R.id.profile_pb)
    ProgressBar profilePb;
    @Bind(R.id.profile_recommendations_header_tv)
    TextView profileRecommendationsHeaderTv;
    @Bind(R.id.profile_profile_header_tv)
    TextView profileProfileHeaderTv;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.profile_details_location_et)
    EditText profileDetailsLocationEt;
    @Bind(R.id.profile_details_location_tv)
    TextView profileDetailsLocationTv;
    @Bind(R.id.profile_details_summary_et)
    EditText profileDetailsSummaryEt;
    @Bind(R.id.profile_details_summary_tv)
    TextView profileDetailsSummaryTv;
    @Bind(R.id.qr_code_text)
    TextView qrCodeText;
    /**
     * Its tag holds the scan id set by showQRCodeButton and read back by showQRCode, so the click
     * handler needs no other field.
     */
    @Bind(R.id.qr_code_container)
    View qrCodeContainer;

    /**
     * Local copy of the last fetched interest reasons. It is passed as the "reasons" argument when
     * the interested-in row is opened.
     */
    private ArrayList<Interests> mSubjectReasons = new ArrayList<>();
    /**
     * Local copy of the last fetched match reasons, passed the same way for the looking-to-meet
     * row.
     */
    private ArrayList<Matches> mMatchReasons = new ArrayList<>();
    /**
     * Last bitmap decoded from a gallery pick. processImageFromUCrop decodes into its own local
     * variable, not this one.
     */
    private Bitmap bitmap;
    /**
     * The picture waiting to be uploaded. While this and imageUri are both non-null, postProfile
     * uploads the file and leaves the save button disabled until the upload ends, and
     * setProfileInView does not load the server picture over the preview. postProfile does not
     * reset them after an upload, so each later save sends the same file again while both stay
     * set.
     */
    private File imageFile;
    /**
     * Holds the camera's MediaStore output URI before cropping, then the crop output file.
     * processImageFromCamera does nothing while it is null.
     */
    private Uri imageUri;
    /**
     * Written only by getImageFile: the absolute path of the new file with a "file:" prefix.
     */
    private String currentPhotoPath = "";
    /**
     * Receives the recommendation-list broadcast. setFragment replaces it on each call, and
     * onDestroyView unregisters it.
     */
    private BroadcastReceiver recommendationDeletedReceiver;
    @Bind(R.id.question_button)
    ImageView questionButton;
    @Bind(R.id.contact_sharing_header)
    TextView contactSharingHeader;
    @Bind(R.id.contact_sharing_value)
    TextView contactSharingValue;
    @Bind(R.id.contact_sharing_container)
    View contactSharingContainer;
    @Bind(R.id.contact_sharing_text)
    TextView contactSharingText;
    @Bind(R.id.profile_metadata_container)
    View metadataContainer;
    @Bind(R.id.profile_metadata_text)
    TextView profileMetadataText;

    public ProfileFragment() {
    }

    /**
     * Created lazily by getInstance and not reset here. The pending picture and the reason lists
     * therefore survive from one inflated view to the next.
     */
    private static ProfileFragment instance;

    /**
     * Returns the same object on every call after the first.
     */
    public static ProfileFragment getInstance() {
        if (instance == null) {
            instance = new ProfileFragment();
        }

        return instance;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_menu_profile;
    }

    @Override
    public void initResources(View view) {
        // Fills the @Bind fields. Every later view access in this class depends on this having
        // run, and the null checks elsewhere use the first-name field to test it.
        ButterKnife.bind(this, view);
        // The save button label comes from the translation set in App.data.
        profileBtn.setText(App.data.getTranslation().editProfileSaveButton);

        setFonts();

        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsFirstNameEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsLastNameEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsCompanyEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsHeadlineEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsJobtitleEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsLocationEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsSummaryEt);
        UIUtils.setBackgroundDrawableGlobalTint(qrCodeContainer);
    }

    // Saves the profile once typing has paused for the delay
    private TextWatcher editFinishedListener = new TextWatcher() {

        // Timing in milliseconds. The checker is posted 1500 ms after an edit and saves once more
        // than 1000 ms (delay minus 500) have passed since lastTextEdit, which allows 500 ms of
        // posting slack. Example: last key at t=2000, the checker runs near t=3500, 3500 > 3000,
        // so it saves.
        private long delay = 1500;
        private long lastTextEdit = 0;
        // Created with the looper of the thread that constructs this fragment, so the checker runs
        // on that thread.
        private Handler handler = new Handler();

        private Runnable inputFinishChecker = new Runnable() {
            @Override
            public void run() {
                // Compares against the time of the last non-empty edit, so a checker that runs
                // early because another field was edited does not save yet.
                if (System.currentTimeMillis() > (lastTextEdit + delay - 500)) {
                    postProfile();
                    // After the save, any other queued copy of the checker is dropped so one pause
                    // produces one save.
                    handler.removeCallbacks(inputFinishChecker);

                }
            }
        };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        // Each keystroke cancels the pending checker, so only the last edit in a burst can
        // schedule a save.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) { handler.removeCallbacks(inputFinishChecker); }

        @Override
        public void afterTextChanged(Editable s) {
            // An edit that leaves the field empty schedules nothing. A cleared field is saved only
            // by a later non-empty edit, the save button or leaving the screen.
            if (s.length() > 0) {
                lastTextEdit = System.currentTimeMillis();
                handler.postDelayed(inputFinishChecker, delay);
            }
        }
    };

    /**
     * Attaches the shared watcher to the detail fields. Returns early when the views are unbound,
     * since ButterKnife.unbind leaves the fields null.
     */
    private void addAutoSaveTextListeners() {
        if (profileDetailsFirstNameEt == null) return;

        profileDetailsFirstNameEt.addTextChangedListener(editFinishedListener);
        profileDetailsLastNameEt.addTextChangedListener(editFinishedListener);
        profileDetailsJobtitleEt.addTextChangedListener(editFinishedListener);
        profileDetailsLocationEt.addTextChangedListener(editFinishedListener);
        profileDetailsCompanyEt.addTextChangedListener(editFinishedListener);
        profileDetailsSummaryEt.addTextChangedListener(editFinishedListener);
        profileDetailsJobtitleEt.addTextChangedListener(editFinishedListener);
        profileDetailsCompanyEt.addTextChangedListener(editFinishedListener);
        profileDetailsLocationEt.addTextChangedListener(editFinishedListener);
        profileDetailsSummaryEt.addTextChangedListener(editFinishedListener);
        profileDetailsHeadlineEt.addTextChangedListener(editFinishedListener);
    }

    /**
     * Counterpart of addAutoSaveTextListeners. It is called before fields are filled by code and
     * before each save request, so neither starts another save.
     */
    private void removeAutoSaveTextListeners() {
        if (profileDetailsFirstNameEt == null) return;

        profileDetailsFirstNameEt.removeTextChangedListener(editFinishedListener);
        profileDetailsLastNameEt.removeTextChangedListener(editFinishedListener);
        profileDetailsJobtitleEt.removeTextChangedListener(editFinishedListener);
        profileDetailsLocationEt.removeTextChangedListener(editFinishedListener);
        profileDetailsCompanyEt.removeTextChangedListener(editFinishedListener);
        profileDetailsSummaryEt.removeTextChangedListener(editFinishedListener);
        profileDetailsJobtitleEt.removeTextChangedListener(editFinishedListener);
        profileDetailsCompanyEt.removeTextChangedListener(editFinishedListener);
        profileDetailsLocationEt.removeTextChangedListener(editFinishedListener);
        profileDetailsSummaryEt.removeTextChangedListener(editFinishedListener);
        profileDetailsHeadlineEt.removeTextChangedListener(editFinishedListener);

    }

    @Override
    public void setFragment() {

        // Labels are read from the translation set on each call, so a re-run triggered by the
        // broadcast also refreshes every text.
        profileDetailsFirstNameTv.setText(App.data.getTranslation().editProfileFirstNameLabel);
        profileDetailsLastNameTv.setText(App.data.getTranslation().editProfileLastNameLabel);
        profileDetailsCompanyTv.setText(App.data.getTranslation().editProfileCompany);
        profileDetailsSummaryTv.setText(App.data.getTranslation().editProfileJobCompany);
        profileDetailsLocationTv.setText(App.data.getTranslation().editProfileLocation);
        profileDetailsJobtitleTv.setText(App.data.getTranslation().editProfileJobTitle);
        profileDetailsHeadlineTv.setText(App.data.getTranslation().profileHeadlineTitle);
        profileRecommendationsHeaderTv.setText(App.data.getTranslation().editProfileRecommendationsHeader);
        profileProfileHeaderTv.setText(App.data.getTranslation().editProfileBasicInfo);
        profileLtmTv.setText(App.data.getTranslation().editProfileLookingToMeet);
        profileInterestedInTv.setText(App.data.getTranslation().editProfileInterestedIn);
        toolbarTitle.setText(App.data.getTranslation().toolbarProfile);
        contactSharingHeader.setText(App.data.getTranslation().contactDetailsAndVisibilityHeaderMobile);
        contactSharingText.setText(App.data.getTranslation().contactDetails);

        // Fields are filled first, then both reason requests start. The setReasonsCount at the end
        // shows cached sizes from App.data until those responses arrive.
        setProfileInView();
        getMyReasons();
        // The broadcast re-runs the whole setup, but only while the view exists. The receiver of
        // an earlier run is replaced, and the last one goes with the view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(recommendationDeletedReceiver);
        recommendationDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getView() != null) {
                    setFragment();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(recommendationDeletedReceiver, new IntentFilter("BROADCAST_RECOMMENDATION_LIST_DELTE"));

        Log.i(TAG, "Set fragment");
        setReasonsCount();
    }

    private void setFonts() {
        // Bold Lato for headers, field labels, name, headline, toolbar and QR text. Regular Lato
        // for the counts, the two category labels and the metadata note.
        FontContainer.setFont(App.latoBold,
                profileProfileHeaderTv,
                profileRecommendationsHeaderTv,
                profileDetailsCompanyTv,
                profileDetailsHeadlineTv,
                profileDetailsJobtitleTv,
                profileDetailsLocationTv,
                profileDetailsFirstNameTv,
                profileDetailsLastNameTv,
                profileDetailsSummaryTv,
                profileHeadlineTv,
                profileNameTv,
                toolbarTitle,
                qrCodeText
        );

        FontContainer.setFont(App.latoRegular,
                profileInterestedInCountTv,
                profileLtmCountTv,
                profileLtmTv,
                profileInterestedInTv,
                profileMetadataText
                );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver goes before the views are unbound. Any broadcast that arrives later is also
        // stopped by the getView check in onReceive.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(recommendationDeletedReceiver);
        ButterKnife.unbind(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Reads the seven detail fields, builds a PostMe and sends it with patchMe. If a picture is
     * pending, it also uploads that picture as multipart.
     */
    public void postProfile() {
        PostMe me = new PostMe();

        // With the views unbound there is nothing to read, so the call does nothing.
        if (profileDetailsFirstNameEt == null) return;

        // Listeners come off before the request so nothing re-posts while it runs. On success they
        // are not put back here but by the next setProfileInView; an error status or a failure
        // puts them back.
        removeAutoSaveTextListeners();

        String firstName = profileDetailsFirstNameEt.getText().toString().trim();
        String lastName = profileDetailsLastNameEt.getText().toString().trim();
        String headline = profileDetailsHeadlineEt.getText().toString().trim();
        String jobTitle = profileDetailsJobtitleEt.getText().toString().trim();
        String company = profileDetailsCompanyEt.getText().toString().trim();
        String location = profileDetailsLocationEt.getText().toString().trim();
        String summary = profileDetailsSummaryEt.getText().toString().trim();

        // A blank field is sent as a single no-break space, not as empty text.
        // Character.isWhitespace does not count that character, so StringUtils.isBlank sees the
        // value as not blank. Example: first "Ann", last "  " gives last_name of one no-break
        // space.
        if (StringUtils.isBlank(firstName)) {
            firstName = "\u00A0";
        }
        me.setFirst_name(firstName);

        if (StringUtils.isBlank(lastName)) {
            lastName = "\u00A0";
        }
        me.setLast_name(lastName);

        // Built from the values after substitution. "Ann" with a blank last name gives "Ann "
        // followed by the no-break space.
        me.setName(firstName + " " + lastName);

        if (StringUtils.isBlank(headline)) {
            headline = "\u00A0";
        }
        me.setHeadline(headline);

        if (StringUtils.isBlank(jobTitle)) {
            jobTitle = "\u00A0";
        }
        me.setJob_title(jobTitle);

        if (StringUtils.isBlank(company)) {
            company = "\u00A0";
        }
        me.setCompany_name(company);

        if (StringUtils.isBlank(location)) {
            location = "\u00A0";
        }
        me.setLocation(location);

        if (StringUtils.isBlank(summary)) {
            summary = "\u00A0";
        }
        me.setSummary(summary);

        // Disabled and emptied while the requests run. The response and upload callbacks below put
        // it back.
        profileBtn.setEnabled(false);
        profileBtn.setText("");

        Call<BaseModel<UserLogged>> meCall = RetrofitApi.getInstance().getApiInterface().patchMe(me);
        meCall.enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                // Restores the button only when no picture upload is pending; otherwise the upload
                // callbacks restore it. The getView check keeps a late response from touching
                // unbound views.
                if (getView() != null) {
                    if (imageFile == null || imageUri == null) {
                        profileBtn.setEnabled(true);
                        profileBtn.setText(App.data.getTranslation().editProfileSaveButton);
                        profilePb.setVisibility(View.GONE);
                    }
                }

                // An error status puts the watcher back and skips storing the user. The button was
                // already handled above.
                if (!response.isSuccessful()) {
                    addAutoSaveTextListeners();
                    return;
                }

                Log.i(TAG, "onSuccess");
                // Stores the user returned by the server in App and posts ProfileUpdatedEvent to
                // EventBus subscribers.
                App.getInstance().setUser(response.body().data);
                EventBus.getDefault().post(new ProfileUpdatedEvent());
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                // getActivity() can be null once the fragment is detached, and makeText would then
                // throw. The catch lets the rest of the handler run.
                try {
                    Toast.makeText(getActivity(), App.data.getTranslation().myProfileUpdateFailed, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in onResponse: while a picture is pending, its upload re-enables the button.
                if (getView() != null && (imageFile == null || imageUri == null)) {
                    profileBtn.setEnabled(true);
                    profileBtn.setText(App.data.getTranslation().editProfileSaveButton);
                    profilePb.setVisibility(View.GONE);
                }
                addAutoSaveTextListeners();
            }
        });

        // Runs right after the PATCH is enqueued, so the two requests proceed independently and
        // can finish in either order.
        if (imageFile != null && imageUri != null) {
            if (imageFile != null && imageUri != null) {
                // Asks the content resolver for the URI's type. If it reports none, image/png is
                // used.
                String mimeType = getActivity().getContentResolver().getType(imageUri);
                if (mimeType == null) {
                    mimeType = "image/png";
                }
                RequestBody requestFile =
                        RequestBody.create(
                                MediaType.parse(mimeType),
                                imageFile
                        );
                // Sent as the form part named "picture", under the file's own name.
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("picture", imageFile.getName(), requestFile);
                // The upload runs on a new thread and reports on the main thread, where the button
                // and progress bar can be changed.
                RetrofitApi.getInstance().getApiInterface().userPostImage(body)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseModel<ImageUpload>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Logs and shows a toast, then re-enables the button. The picture
                                // stays pending, so the next postProfile tries it again.
                                Log.e(TAG, "onError: ", e);
                                try {
                                    Toast.makeText(getActivity(), App.data.getTranslation().myProfileImageUploadFailed, Toast.LENGTH_LONG).show();
                                    if (getView() != null) {
                                        profileBtn.setEnabled(true);
                                        profileBtn.setText(App.data.getTranslation().editProfileSaveButton);
                                        profilePb.setVisibility(View.GONE);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onNext(BaseModel<ImageUpload> imageUploadBaseModel) {
                                // Success only restores the button. The returned model is not
                                // read.
                                if (getView() != null) {
                                    profileBtn.setEnabled(true);
                                    profileBtn.setText(App.data.getTranslation().editProfileSaveButton);
                                    profilePb.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }

    @OnClick(R.id.back_button)
    public void onBackClicked(View view) {
        // The activity handles back first, and then the save runs. If back already unbound the
        // views, the null check in postProfile ends the save.
        MainFragmentActivity.getInstance().onBackPressed();
        postProfile();
    }

    @Subscribe
    public void onBackPressed(BackPressedEvent event) {
        // Saves when a back event arrives on EventBus, as the button path does.
        postProfile();
    }

    private File getImageFile() throws IOException {
        // The name gets the current milliseconds. createTempFile then adds random digits and the
        // .jpg suffix inside DCIM/Camera, for example JPEG_<millis>_<digits>.jpg.
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        currentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from reading or writing images is printed and swallowed, so a failed step
        // leaves the screen up and keeps whatever picture fields were set before the failing line.
        try {
            // A cancelled camera crops nothing. Gallery results are handled without checking
            // resultCode: a cancelled pick arrives with null data and stops in
            // processImageFromGallery.
            if (requestCode == 262556 || requestCode == REQUEST_IMAGE_CAPTURE) {
                if (resultCode == Activity.RESULT_OK)
                    processImageFromCamera(data);
            } else if (requestCode == 262375 || requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                processImageFromGallery(data);
            } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                processImageFromUCrop(data);
                App.loadImage(profileImageIv, imageUri, App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true, true);
                postProfile();
            } else if (resultCode == UCrop.RESULT_ERROR) {
                Log.e("Cropping", "Error on cropping", UCrop.getError(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the crop output into a bitmap, re-encodes it as JPEG at quality 97 into a file in the
     * app's internal files directory, and points imageFile and imageUri at that file.
     */
    private void processImageFromUCrop(Intent data) throws IOException {
        imageUri = UCrop.getOutput(data);
        // Briefly set to the raw crop output; croppedFile replaces it below.
        imageFile = new File(imageUri.getPath());
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);

        File croppedFile = new File(getContext().getFilesDir() + "\" + test.jpg");

        if (croppedFile.exists()) {
            croppedFile.delete();
        }

        FileOutputStream out = new FileOutputStream(croppedFile);

        imageFile = croppedFile;

        // Quality 97 of 100 keeps most detail while still writing a JPEG, whatever format the crop
        // produced.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 97, out);
        out.flush();

        imageUri = Uri.fromFile(imageFile);
    }

    /**
     * A cancelled pick (null intent or no data URI) returns without changes. Otherwise it decodes
     * the picked image, falling back to a stream decode, writes a copy through ImageUtils as
     * image.png, and opens UCrop on that copy. The crop writes to temp_photo.jpg in the app's
     * external files directory.
     */
    private void processImageFromGallery(Intent data) throws IOException {
        if (data == null) {
            return;
        }
        if (data.getData() == null) {
            return;
        }
        Uri uri = data.getData();

        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);

        if (bitmap == null) {
            // Used only when the MediaStore decode returned null. A null from this decode too ends
            // the method.
            bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
        }

        if (bitmap == null) {
            Log.e(TAG, "NO BITMAP");
            return;
        }

        File tempProfilePic = new File(App.getInstance().getExternalFilesDir(null) + File.separator + "temp_photo.jpg");
        Uri tmpFromLocalFile = Uri.fromFile(tempProfilePic);

        // From here on, imageFile and imageUri point at the uncropped copy. Only a successful crop
        // result replaces them, so until then postProfile would upload this copy.
        imageFile = ImageUtils.decodeFileFromBitmap(getActivity(), Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false), "image.png");

        imageUri = Uri.fromFile(new File(imageFile.getAbsolutePath()));
        UCrop.Options options = new UCrop.Options();

        // The crop screen uses the app's global colour for its toolbar and active controls.
        options.setToolbarWidgetColor(Properties.getInstance().getGlobalColor());
        options.setActiveControlsWidgetColor(Properties.getInstance().getGlobalColor());

        // Square crop capped at 1000 by 1000 pixels. The result returns to onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop.of(imageUri, tmpFromLocalFile)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(getActivity());
    }

    /**
     * Needs imageUri from the permission-granted path in doOpenCamera, where the camera was told
     * to write into a MediaStore entry. Without a URI it stops. Any old temp_photo.jpg is deleted
     * before UCrop opens with the same square, 1000x1000 settings as the gallery path.
     */
    private void processImageFromCamera(Intent data) throws IOException {
        if (imageUri == null) {
            return;
        }

        File tempProfilePic = new File(App.getInstance().getExternalFilesDir(null) + File.separator + "temp_photo.jpg");

        if (tempProfilePic.exists()) {
            tempProfilePic.delete();
        }

        Uri tmpFromLocalFile = Uri.fromFile(tempProfilePic);
        UCrop.Options options = new UCrop.Options();

        options.setToolbarWidgetColor(Properties.getInstance().getGlobalColor());
        options.setActiveControlsWidgetColor(Properties.getInstance().getGlobalColor());

        UCrop.of(imageUri, tmpFromLocalFile)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(getActivity());
    }

    /**
     * Copies the user held by App into the header and edit fields with the watcher detached, so
     * these writes start no save. It then starts the QR, metadata and contact sharing loads and
     * reattaches the watcher. Does nothing when the views are unbound or no user is held.
     */
    public void setProfileInView() {

        if (profileDetailsFirstNameEt == null) {
            return;
        }

        if (App.getInstance().getUser_2() == null) return;

        removeAutoSaveTextListeners();

        StringBuilder builder = new StringBuilder();

        // The name line joins the non-empty parts. "Ann" and "Lee" give "Ann Lee"; "Ann" alone
        // gives "Ann " with a trailing space.
        if (!TextUtils.isEmpty(App.getInstance().getUser_2().getFirstName())) {
            builder.append(App.getInstance().getUser_2().getFirstName()).append(" ");
        }
        if (!TextUtils.isEmpty(App.getInstance().getUser_2().getLastName())) {
            builder.append(App.getInstance().getUser_2().getLastName());
        }

        profileNameTv.setText(builder.toString());
        profileHeadlineTv.setText(App.getInstance().getUser_2().getHeadline());

        // A pending local picture keeps its preview. Otherwise the server picture, or a
        // placeholder, is loaded as a circle.
        if (imageFile == null) {
            if (!TextUtils.isEmpty(App.getInstance().getUser_2().getPictureUrl())) {
                App.loadImage(profileImageIv, App.getInstance().getUser_2().getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
            } else {
                App.loadImage(profileImageIv, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
            }
        }

        // Each field is written only when its text differs, so a field that already matches the
        // user keeps its cursor position.
        if (!profileDetailsFirstNameEt.getText().toString().equals(App.getInstance().getUser_2().getFirstName())) {
            profileDetailsFirstNameEt.setText(App.getInstance().getUser_2().getFirstName());
        }
        if (!profileDetailsLastNameEt.getText().toString().equals(App.getInstance().getUser_2().getLastName())) {
            profileDetailsLastNameEt.setText(App.getInstance().getUser_2().getLastName());
        }
        if (!profileDetailsJobtitleEt.getText().toString().equals(App.getInstance().getUser_2().getJobTitle())) {
            profileDetailsJobtitleEt.setText(App.getInstance().getUser_2().getJobTitle());
        }
        if (!profileDetailsLocationEt.getText().toString().equals(App.getInstance().getUser_2().getLocation())) {
            profileDetailsLocationEt.setText(App.getInstance().getUser_2().getLocation());
        }
        if (!profileDetailsCompanyEt.getText().toString().equals(App.getInstance().getUser_2().getCompanyName())) {
            profileDetailsCompanyEt.setText(App.getInstance().getUser_2().getCompanyName());
        }

        // The check uses the raw summary, but the field receives fromHtml output. A summary
        // containing markup then never equals the field text and is rewritten on every call.
        if (!profileDetailsSummaryEt.getText().toString().equals(App.getInstance().getUser_2().getSummary())) {
            profileDetailsSummaryEt.setText(UIUtils.fromHtml(App.getInstance().getUser_2().getSummary()));
        }

        if (!profileDetailsHeadlineEt.getText().toString().equals(App.getInstance().getUser_2().getHeadline())) {
            profileDetailsHeadlineEt.setText(App.getInstance().getUser_2().getHeadline());
        }

        profileDetailsFirstNameEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsLastNameEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsJobtitleEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsCompanyEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsLocationEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsSummaryEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileMetadataText.setText(App.data.getTranslation().profileMetadataText);

        // A non-blank position summary overwrites the summary field. With several, the last
        // non-blank one in the list wins.
        for (Position position : App.getInstance().getUser_2().getPositions()) {
            if (StringUtils.isNotBlank(position.getSummary())) {
                profileDetailsSummaryEt.setText(UIUtils.fromHtml(position.getSummary()));
            }
        }

        // These start while the watcher is still off. The watcher added afterwards reacts only to
        // later edits.
        loadScanId();
        checkIfMetadataExists();
        addAutoSaveTextListeners();
        OnboardingMetadataEndpoint.getContactSharingInfo();
    }

    /**
     * Fetches interest and match reasons as two independent calls. Each success writes App.data,
     * replaces its local list and refreshes both counts, so the counts update twice, in whichever
     * order the responses arrive. Failures are only logged.
     */
    private void getMyReasons() {
        Call<BaseArrayModel<Interests>> callInterests = RetrofitApi.getInstance().getApiInterface().getUserInterests();
        callInterests.enqueue(new Callback<BaseArrayModel<Interests>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Interests>> call, Response<BaseArrayModel<Interests>> response) {
                if (!response.isSuccessful()){
                    return;
                }

                App.getInstance().data.setInterests(response.body().data);
                mSubjectReasons.clear();
                mSubjectReasons.addAll(response.body().data);
                setReasonsCount();

            }

            @Override
            public void onFailure(Call<BaseArrayModel<Interests>> call, Throwable t) {
                Log.e(TAG, t.getMessage());

            }
        });

        Call<BaseArrayModel<Matches>> callMatches = RetrofitApi.getInstance().getApiInterface().getUserMatches();
        callMatches.enqueue(new Callback<BaseArrayModel<Matches>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Matches>> call, Response<BaseArrayModel<Matches>> response) {
                if (!response.isSuccessful()) {
                    return;
                }

                App.getInstance().data.setMatches(response.body().data);
                mMatchReasons.clear();
                mMatchReasons.addAll(response.body().data);
                setReasonsCount();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Matches>> call, Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        });
    }

    private void setReasonsCount() {
        if (getView() != null) {
            // Counts are read from App.data, not from the local lists, and are skipped while no
            // view exists.
            profileInterestedInCountTv.setText(String.valueOf(App.getInstance().data.getInterests().size()));
            profileLtmCountTv.setText(String.valueOf(App.getInstance().data.getMatches().size()));
        }
    }

    @OnClick({R.id.profile_btn})
    public void onViewClicked(View view) {
        // An explicit save hides the keyboard before sending.
        hideKeyboard();
        postProfile();
    }

    @OnClick({R.id.profile_interested_in_fl, R.id.profile_ltm_fl})
    public void onCatClicked(View view) {
        // One editor is built and configured by the tapped row: translated title, type key and the
        // matching local list. Saving in it refetches both lists through getMyReasons.
        EditReasonsListFragment editReasonsListFragment = new EditReasonsListFragment();
        switch (view.getId()) {
            case R.id.profile_interested_in_fl:
                Bundle bundleSubjects = new Bundle();

                bundleSubjects.putString("title", App.data.getTranslation().editProfileInterestedIn);
                bundleSubjects .putString("type", "interested_in");
                bundleSubjects.putSerializable("reasons", mSubjectReasons);
                editReasonsListFragment.setOnSaveClickListener(new EditReasonsListFragment.SaveClickListener() {
                    @Override
                    public void didClickSave() {
                        getMyReasons();
                    }
                });
                getMainFragmentActivity().addFragment(editReasonsListFragment, bundleSubjects, TAG, "Right", "Right");
                break;
            case R.id.profile_ltm_fl:
                Bundle bundleMatches = new Bundle();

                bundleMatches.putString("title", App.data.getTranslation().editProfileLookingToMeet);
                bundleMatches.putString("type", "looking_to_meet");
                bundleMatches.putSerializable("reasons", mMatchReasons);
                editReasonsListFragment.setOnSaveClickListener(new EditReasonsListFragment.SaveClickListener() {
                    @Override
                    public void didClickSave() {
                        getMyReasons();
                    }
                });
                getMainFragmentActivity().addFragment(editReasonsListFragment, bundleMatches, TAG, "Right", "Right");
                break;
        }
    }

    @OnClick(R.id.profile_image_fl)
    public void onImageClicked() {
        // Offers gallery or camera. The two button labels are fixed English text, not
        // translations.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doOpenGallery();
            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doOpenCamera();
            }
        });
        builder.show();
    }

    private void doOpenCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // From API 23 the camera permission is requested first. On grant, an empty MediaStore
            // image row is inserted; its URI becomes imageUri and is passed as EXTRA_OUTPUT, so
            // the camera writes the photo there. A denial is only logged. Below 23 the plain
            // intent starts without an output URI.
            if (Build.VERSION.SDK_INT >= 23) {
                new PermissionWrapper.Builder(getContext())
                        .addPermissions(new String[]{Manifest.permission.CAMERA})
                        .addPermissionRationale("Please allow Camera Permission to be able to take photo")
                        .addPermissionsGoSettings(true)
                        .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                            @Override
                            public void onGrant() {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                                imageUri = getContext().getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                // Started from the activity, so the result is delivered to the
                                // activity's onActivityResult with this request code.
                                getActivity().startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
                            }

                            @Override
                            public void onDenied(String permission) {
                                Log.i(getClass().getSimpleName(), "Permission was not granted.");
                            }
                        })
                        .build()
                        .request();
            } else {
                getActivity().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void doOpenGallery() {

        // Below API 19 a GET_CONTENT chooser is used; from 19 the document picker, which returns a
        // content URI in the result's data.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            getActivity().startActivityForResult(Intent.createChooser(intent, "Select image"), GALLERY_INTENT_CALLED);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            getActivity().startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        }
    }

    @Override
    protected MainFragmentActivity getMainFragmentActivity() {
        // Casts the host activity; a host that is not a MainFragmentActivity throws
        // ClassCastException.
        return ((MainFragmentActivity) getActivity());
    }

    @OnClick(R.id.qr_code_container)
    public void showQRCode() {
        ProfileQRCodeFragment qrFragment = new ProfileQRCodeFragment();
        Bundle bundle = new Bundle();
        // The scan id comes from the container's tag, as set by showQRCodeButton.
        bundle.putString("ARGS_SCAN_ID", (String) qrCodeContainer.getTag());

        MainFragmentActivity.getInstance().addFragment(qrFragment, bundle, ThingPopupFragment.class.getName(), "Right", "Right");
    }

    @Subscribe
    public void onQRCodeReturned(QRCodeScanIdReturnedEvent event) {
        // Ignores the event when there is no current container or the event is for another one.
        // Otherwise the scan id is cached under the container id, so loadScanId can show it
        // without a request next time.
        if (App.data.getContainer() == null || App.data.getContainer().getId() != event.getContainerId()) return;

        App.data.saveScanId(event.getScanId(), App.data.getContainer().getId());
        showQRCodeButton(event.getScanId());
    }

    private void showQRCodeButton(String scanId) {
        qrCodeContainer.setTag(scanId);
        // Fills the "[event_name]" placeholder in the translated text with the current container's
        // name.
        qrCodeText.setText(App.data.getTranslation().profileQRCodeText.replace("[event_name]", App.data.getContainer().getName()));
        qrCodeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * With no current container, no QR row is shown. A cached scan id shows the row at once;
     * otherwise QRCodeEndpoint is asked, and onQRCodeReturned handles any id that comes back.
     */
    private void loadScanId() {
        if (App.data.getContainer() == null) return;

        if (App.data.getScanId(App.data.getContainer().getId()) != null) {
            showQRCodeButton(App.data.getScanId(App.data.getContainer().getId()));
            return;
        } else {
            QRCodeEndpoint.getInstance().getQRCodeScanId(App.data.getContainer().getId());
        }
    }

    /**
     * Only starts the metadata load. Row visibility is decided in onMetadataLoaded from the cache.
     */
    private void checkIfMetadataExists() {
        OnboardingMetadataEndpoint.getOnboardingMetadata();
    }

    @Subscribe
    public void onMetadataLoaded(MetadataLoadedEvent event) {
        // Shows the metadata row when at least one cached entry is active, and hides it otherwise.
        metadataContainer.setVisibility(hasActiveMetadata() ? View.VISIBLE : View.GONE);
    }

    private boolean hasActiveMetadata() {
        // An empty cache and a cache with only inactive entries both give false.
        if (App.data.getCachedOnboardingMetadata().isEmpty()) return false;

        for (OnboardingMetadata metadata : App.data.getCachedOnboardingMetadata()) {
            if (metadata.isActive()) return true;
        }

        return false;
    }

    @OnClick(R.id.profile_change_metadata_button)
    public void onChangeMetadataClick() {
        // Opens the onboarding flow for metadata only, with contact sharing turned off. Does
        // nothing without a current container.
        if (App.data.getContainer() != null) {
            Intent startingIntent = new Intent(getContext(), OnboardingFlowActivity.class);
            startingIntent.putExtra("ARGS_SHOW_METADATA_ONLY", true);
            startingIntent.putExtra("ARGS_SHOW_CONTACT_SHARING", false);
            startActivity(startingIntent);
        }
    }

    /**
     * Latest contact sharing settings from ContactSharingInfoReceivedEvent. It is null until the
     * first event arrives, and is handed to the editor as it stands.
     */
    private ContactSharingInfo contactSharingInfo;

    @Subscribe
    public void onContactSharingInfoReceived(ContactSharingInfoReceivedEvent event) {
        // Replaces the held settings and redraws the row.
        contactSharingInfo = event.getContactSharingInfo();
        refreshContactSharingInfo();
    }

    private void refreshContactSharingInfo() {
        // Null settings or "disabled" hide the row. Any other value, including a null sharing
        // value, shows it.
        if (contactSharingInfo == null || "disabled".equals(contactSharingInfo.getContact_sharing())) {
            contactSharingContainer.setVisibility(View.GONE);
        } else {
            contactSharingContainer.setVisibility(View.VISIBLE);
        }
       // Values other than these three, and no value, leave the label as it was.
       if (contactSharingInfo == null || contactSharingInfo.getContact_sharing() == null) return;
       switch (contactSharingInfo.getContact_sharing()) {
           case "private": contactSharingValue.setText(App.data.getTranslation().sharingPrivate);
               break;
           case "connection": contactSharingValue.setText(App.data.getTranslation().sharingConnections);
               break;
           case "public": contactSharingValue.setText(App.data.getTranslation().sharingPublic);
               break;
       }
    }

    @OnClick(R.id.contact_sharing_container)
    public void onContactSharingClick() {
        ProfileContactSharingFragment fragment = new ProfileContactSharingFragment();
        Bundle bundle = new Bundle();
        // The settings may still be null here if no event has arrived yet.
        bundle.putSerializable("ARGS_CONTACT_SHARING_INFO", contactSharingInfo);
        getMainFragmentActivity().addFragment(fragment, bundle, TAG, "Right", "Right");
    }

    @Subscribe
    public void onContactSharingInfoSaved(ContactSharingInfoSavedEvent event) {
        // Refetching brings the saved value back through onContactSharingInfoReceived, which
        // redraws the row.
        OnboardingMetadataEndpoint.getContactSharingInfo();
    }

    @OnClick(R.id.profile_settings_btn)
    public void onSettingsClicked() {
        // The host activity shows the settings screen.
        getMainFragmentActivity().showSettingsScreen();
    }

    @OnClick(R.id.question_button)
    public void onQuestionButtonClicked() {
        // The translated explanation is shown in a balloon anchored to the question icon. 0.6f is
        // passed through to UIUtils as given.
        UIUtils.showBalloonPopup(App.data.getTranslation().contactDetailsExplanationMobile, questionButton, getContext(), 0.6f);
    }

    /**
     * Closing the community list changes nothing on this screen.
     */
    @Override
    public void onCommunityListDismissed() {
    }
}
