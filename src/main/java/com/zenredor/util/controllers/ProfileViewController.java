package com.zenredor.util.controllers;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.FontContainer;
import com.zenredor.util.UIUtils;
import com.zenredor.util.adapters.ProfileConnectionsAdapter;
import com.zenredor.util.legacy.OldAlertDialog;
import com.zenredor.util.legacy.OldAlertDialogOptions;
import com.zenredor.util.model.User;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.CommonContainer;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.MessageReturn;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers that fill in and animate the sections of a profile card. Each takes the section's
 * root view and finds children by id, so the matching layout must be inflated.
 */
public class ProfileViewController{
    public static final String TAG = ProfileViewController.class.getName();

    /**
     * ValueAnimator for expanding and collapsing the sections of the user details
     * view to fit it's content or collapse back to fit the size of the text view header of the section
     * @param from starting height
     * @param to end height
     * @param view view to expand
     * @return the Animator Object for the Animation
     */
    private static ValueAnimator expandAnimator (int from, int to, final View view) {
        // Each frame writes the height into the existing LayoutParams. The view must already have
        // params, which means it has been added to a parent. Calling setLayoutParams is what makes
        // the new height take effect. Callers must call start() themselves.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Set the Wef user details views, if user doesn't have wef
     * access the view will be set to gone an won't be displayed.
     * @param view parent view of the wef details section
     */
    public static void initOneLiner(User user, View view) {
        //region UI Initialization
        LinearLayout mWefLl = (LinearLayout) view.findViewById(R.id.layout_card_wef_ll);

        // When isWefUser() is true, getWef() is read without a null check, so it must be non-null.
        if (user.isWefUser()) {

            mWefLl.setVisibility(View.VISIBLE);

            TextView mWefTitleTv = (TextView) view.findViewById(R.id.layout_card_wef_title_tv);
            TextView mWefNationalityLblTv = (TextView) view.findViewById(R.id.layout_card_wef_nationality_lbl_tv);
            TextView mWefNationalityTv = (TextView) view.findViewById(R.id.layout_card_wef_nationality_tv);
            TextView mWefCouncilLblTv = (TextView) view.findViewById(R.id.layout_card_wef_council_lbl_tv);
            TextView mWefCouncilTv = (TextView) view.findViewById(R.id.layout_card_wef_council_tv);
            TextView mWefIndustryLblTv = (TextView) view.findViewById(R.id.layout_card_wef_industry_lbl_tv);
            TextView mWefIndustryTv = (TextView) view.findViewById(R.id.layout_card_wef_industry_tv);

            FontContainer.setFont(App.latoBold, mWefNationalityLblTv, mWefCouncilLblTv, mWefIndustryLblTv);
            FontContainer.setFont(App.latoRegular, mWefTitleTv, mWefNationalityTv, mWefCouncilTv, mWefIndustryTv);
            //endregion

            //region Text Logic
            mWefTitleTv.setText(App.data.getTranslation().profileWefTitle);
            mWefNationalityLblTv.setText(App.data.getTranslation().profileWefNationality);
            mWefCouncilLblTv.setText(App.data.getTranslation().profileWefCouncil);
            mWefIndustryLblTv.setText(App.data.getTranslation().profileWefIndustry);

            mWefNationalityTv.setText(user.getWef().nationality);
            mWefCouncilTv.setText(user.getWef().gacCouncils);
            mWefIndustryTv.setText(user.getWef().mainSector);
            //endregion

        } else // if not - hide the view
            mWefLl.setVisibility(View.GONE);


    }

    /**
     * This method initializes the handshakes view and sets the list of users
     * @param userDetails contains the handshakes in the list
     * @param view root view of the section
     */
    public static void initConnections(Context context, com.zenredor.util.retrofit.models.User userDetails, View view){

        // Null input leaves every view as it was, including its previous visibility.
        if(context== null || userDetails==null || view==null) {
            return;
        }

        //region UI Initialization and variables
        RelativeLayout flHandshakes = (RelativeLayout) view.findViewById(R.id.layout_card_connections_fl);

        TextView tvTitle = (TextView) view.findViewById(R.id.layout_card_connections_label_tv);
        TextView tvNumber = (TextView) view.findViewById(R.id.layout_card_connections_number_tv);

        tvTitle.setText(App.data.getTranslation().profileSectionHeaderCommonHandshakes);

        FontContainer.setFont(App.latoBold, tvTitle, tvNumber);
        RecyclerView connectionsList = (RecyclerView)flHandshakes.findViewById(R.id.layout_card_connections_lv);

        float scale = context.getResources().getDisplayMetrics().density;
        //endregion

        //region  Handshakes list adapter
        ProfileConnectionsAdapter lvHandshakesAdapter = new ProfileConnectionsAdapter(context, userDetails.getCommonConnections());
        lvHandshakesAdapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getInstance());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        connectionsList.setLayoutManager(layoutManager);
        connectionsList.setAdapter(lvHandshakesAdapter);

        // The number comes from the adapter, so it always matches the number of rows drawn.
        tvNumber.setText(String.valueOf(lvHandshakesAdapter.getItemCount()));

        // if no handshakes common
        if(lvHandshakesAdapter.getItemCount()<=0) {
            flHandshakes.setVisibility(View.GONE);

        }
        else
            flHandshakes.setVisibility(View.VISIBLE);

    }

    /**
     * Fills at most imageViews.length avatars, in list order. Views beyond the list size keep
     * their old image and tag. Each tag holds the connection id.
     */
    private static void setProfilesButtonImages(User userDetails, ImageView... imageViews){
        if(userDetails.getCommonConnections()==null)
            return;
        // populate top images
        for(int i = 0; i< imageViews.length; i++){
            if(userDetails.getCommonConnections().size()>i) {
                App.loadImage(imageViews[i], userDetails.getCommonConnections().get(i).getProfileImageUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
                imageViews[i].setTag(userDetails.getCommonConnections().get(i).getId());
            }
        }
    }

    /**
     * Same pattern as the images. Extra text views keep their previous text and tag.
     */
    private static void setProfilesButtonNames(User userDetails, TextView... textViews){
        if(userDetails.getCommonConnections()==null)
            return;
        // populate top names
        for(int i = 0; i< textViews.length; i++){
            if(userDetails.getCommonConnections().size()>i) {
                textViews[i].setText(userDetails.getCommonConnections().get(i).getName());
                textViews[i].setTag(userDetails.getCommonConnections().get(i).getId());
                FontContainer.setFont(App.latoRegular, textViews[i]);
            }
        }
    }

    /**
     * initializes the common communities section and fills the grid with one cell per common container.
     * The section is shown at full height with the "view more" gradient hidden.
     */
    public static void initSkills(Context context, com.zenredor.util.retrofit.models.User userDetails, View view){

        if(context== null || userDetails==null || view==null) {
            return;
        }

        //region UI Initialization and variables
        RelativeLayout clSkills = (RelativeLayout) view.findViewById(R.id.layout_card_skills_fl);

        TextView tvTitle = (TextView) view.findViewById(R.id.layout_card_skills_label_tv);
        TextView tvNumber = (TextView) view.findViewById(R.id.layout_card_skills_number_tv);
        GridLayout  glSkillsContainer = (GridLayout)view.findViewById(R.id.layout_card_skills_gl);

        tvTitle.setText(App.data.getTranslation().profileSectionHeaderCommonCommunities);
        // A null list shows "0", and the grid is left empty below.
        tvNumber.setText(userDetails.getCommonContainers() == null ? "0" : String.valueOf(userDetails.getCommonContainers().size()));
        FontContainer.setFont(App.latoBold, tvTitle, tvNumber);
        //endregion

        //region contract and gradient setup
        // mark as not expanded, wrap the height and hide the gradient
        clSkills.setTag(R.id.action_bar_activity_content, false);
        // Resets any fixed height left by an earlier expand or collapse animation, so a rebound
        // card wraps its content again.
        clSkills.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        View fl = view.findViewById(R.id.layout_card_skills_gradient_fl);
        fl.setVisibility(View.GONE);
        //endregion


        //region handle no skills
        glSkillsContainer.removeAllViews();
        // nothing to add if there are no common containers
        if(userDetails.getCommonContainers() == null)
            return;
        //endregion

        //region skills testview initialization and logic
        for(CommonContainer cont : userDetails.getCommonContainers()){
            // Cell width is half the screen width minus dpToPx(50), plus dpToPx(15) below. For
            // example, a 1080 px screen with dpToPx(50) = 150 and dpToPx(15) = 45 gives 540 - 150
            // + 45 = 435 px. The grid was cleared first, so rebinding does not duplicate cells.
            TextView skill = new TextView(context);

            // width is half the screen width minus a fixed margin
            int width = UIUtils.getScreenWidth(MainFragmentActivity.getInstance())/2 - UIUtils.dpToPx(50);

            int innerPadding = UIUtils.dpToPx(10);
            skill.setPadding(innerPadding,0,innerPadding,0);
            // Let the skill be at the middle
            skill.setGravity(Gravity.CENTER);
            // Fixed at two lines, with longer names ending in an ellipsis, so every cell fits the
            // fixed dpToPx(38) height.
            skill.setLines(2);
            skill.setMaxLines(2);
            skill.setEllipsize(TextUtils.TruncateAt.END);
            skill.setText(cont.getName());

            // getDimension already returns pixels, so the PX unit keeps the size from being scaled
            // a second time.
            skill.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_skills));
            skill.setTextColor(context.getResources().getColor(R.color.black));

            // setting shape
            skill.setBackgroundResource(R.drawable.shape_gray_cornered);
            FontContainer.setFont(App.latoRegular, skill);

            // skill row margins
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // changing the width and margins based on the size of the device
            params.width = width + UIUtils.dpToPx(15);
            params.setMargins(UIUtils.dpToPx(5), UIUtils.dpToPx(5), UIUtils.dpToPx(5), UIUtils.dpToPx(5));
            // Each cell spans one column with an undefined start, so GridLayout places cells in
            // order into the next free slot.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
            params.height = UIUtils.dpToPx(38);
            // applied params
            params.setGravity(Gravity.FILL);
            skill.setLayoutParams(params);

            glSkillsContainer.addView(skill);
        }

        //endregion
    }

    /**
     * Quick method to get the textview's text height
     * @param textView textview whose height you want to get
     * @return baseline of the last line of text, or 0 if there is none
     */
    public static int getTextHeight(TextView textView){
        // getLineCount() is 0 for empty text or for a view that has not been laid out yet, so call
        // this after layout to get a real value.
        if(textView==null || textView.getLineCount()==0)
            return 0;

        Rect bounds = new Rect();
        // getLineBounds returns the baseline of the requested line. The result is measured from
        // the top of the view and does not include the last line's descent.
        return textView.getLineBounds(textView.getLineCount() - 1, bounds);
    }

    /**
     * Measured text height plus a fixed dpToPx(60).
     */
    private static int getDescriptionHeight(TextView tvDescription) {
        int tvDescHeight = getTextHeight(tvDescription);

        int cardWorldLvHeight = UIUtils.dpToPx(60);

        return tvDescHeight + cardWorldLvHeight;
    }

    /**
     * Animate Expantion of skills view
     */
    public static void expandSkills(User userDetails, View view){

        //region logic to set a better size to the TextView
        int numRow = (int)Math.ceil(((float)userDetails.getSkillsList().size())/2f);
        // Two skill cells per row. The float division matters: for 5 skills, ceil(2.5) = 3 rows,
        // while integer division would give 2. The result is (38 + 10) dp × 3 + 40 dp = 184 dp.
        int contentHeightSkills = (UIUtils.dpToPx(38) + UIUtils.dpToPx(10)) * (numRow) + UIUtils.dpToPx(40);
        // Starts from the current measured height. That height is 0 if the view has not been laid
        // out yet.
        expandAnimator(view.getHeight(), contentHeightSkills,view).start();
        //endregion

        // hide the gradient and tag that this is expanded
        view.setTag(R.id.action_bar_activity_content, true);
        // The gradient shrinks to 0 at the same time as the section grows.
        FrameLayout fl = (FrameLayout) view.findViewById(R.id.layout_card_skills_gradient_fl);
        expandAnimator(fl.getHeight(), 0, fl).start();

    }

    /**
     * collapses the skills view and shows thw gradient again
     */
    public static void collapseSkills(View view){
        //region contract to small size
        expandAnimator(view.getHeight(), App.PROFILE_SECTION_COLLAPSED_HEIGHT, view).start();
        //endregion

        // show gradient and set that it"s been contracted
        view.setTag(R.id.action_bar_activity_content, false);
        FrameLayout fl = (FrameLayout) view.findViewById(R.id.layout_card_skills_gradient_fl);
        // The expanded flag uses the same tag key that initSkills sets to false. The gradient
        // returns to dpToPx(45) here, while the job titles section uses dpToPx(40). initSkills
        // hides it, so it is shown again too.
        fl.setVisibility(View.VISIBLE);
        expandAnimator(fl.getHeight(), UIUtils.dpToPx(45), fl).start();
    }

    /**
     * Expands the Job Title section of the views
     */
    public static void expandJobs(User userDetails, View view, View laundryHeader){

        // expand and get new content height
        int contentHeightJobs = UIUtils.dpToPx(82)*userDetails.getPositionsList().size();

        // Job titles get 82 dp per position plus 53 dp. For example, 3 positions target 246 + 53 =
        // 299 dp.
        expandAnimator(view.getHeight(), (contentHeightJobs + UIUtils.dpToPx(53)), view).start();
        // set the gradient view params to true if expanded full
        view.setTag(R.id.action_bar_activity_content, true);

        FrameLayout fl = (FrameLayout) view.findViewById(R.id.layout_card_job_titles_gradient_fl);
        expandAnimator(fl.getHeight(), 0, fl).start();
    }

    /**
     * collapses the Job Titles section of the views
     */
    public static void collapseJobs(View view){
        //region contract to small size
        expandAnimator(view.getHeight(), App.PROFILE_SECTION_COLLAPSED_HEIGHT, view).start();
        //endregion

        // show gradient and set that it"s been contracted
        view.setTag(R.id.action_bar_activity_content, false);
        FrameLayout fl = (FrameLayout) view.findViewById(R.id.layout_card_job_titles_gradient_fl);
        // Restores the job titles gradient to dpToPx(40), its collapsed height, while the section
        // shrinks to the shared collapsed height.
        expandAnimator(fl.getHeight(), UIUtils.dpToPx(40), fl).start();
    }

    /**
     * Clears the job titles container of the section
     * @param view root view of the section
     */
    public static void initJobTitles(Context context, com.zenredor.util.retrofit.models.User userDetails, View view){

        if(context== null || userDetails==null || view==null) {
            return;
        }

        //region UI initialization and theme
        RelativeLayout rlJobTitles = (RelativeLayout) view.findViewById(R.id.layout_card_job_titles_rl);
        LinearLayout llJobTitlesContainer = (LinearLayout)view.findViewById(R.id.layout_card_job_titles_ll);

        // A failure while clearing the container is printed and ignored, so the rest of the method
        // still runs.
        try {
            llJobTitlesContainer.removeAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.layout_card_job_titles_header_tv);
        TextView tvNumber = (TextView) view.findViewById(R.id.layout_card_job_titles_number_tv);
        //endregion
    }

     /**
      * Called only after the server answers the delete request with a successful HTTP status.
      */
     public interface DeleteMatchInterface{
        void onMatchDeleted();
    }

    /**
     * Method for initializing the remove connection / handshake functionality buttons to the user profile view.
     * @param user owner
     * @param connectionStatus connection status
     * @param view parent view
     */
    public static void initRemoveHandshakeButton(final com.zenredor.util.retrofit.models.User user, final Connection.STATUS connectionStatus, View view, final DeleteMatchInterface mDeleteMatchInterface){

        Button btnRemoveHandshake = (Button) view.findViewById(R.id.layout_card_remove_handshake_btn);
        LinearLayout llLinkedinButton = (LinearLayout) view.findViewById(R.id.layout_card_linkedin_fl);
        Button btnConnect = (Button) view.findViewById(R.id.layout_card_connect_btn);
        View belowButtonsDivider = view.findViewById(R.id.below_buttons_divider_v);

        if (connectionStatus == Connection.STATUS.CONNECTED){
            // user is connected, show the LinkedIn and remove buttons
            llLinkedinButton.setVisibility(View.VISIBLE);
            btnRemoveHandshake.setVisibility(View.VISIBLE);
            belowButtonsDivider.setVisibility(View.VISIBLE);
            // init alert if user wants to remove the connection
            btnRemoveHandshake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection is removed only after the user confirms in a dialog, never
                    // directly on tap.
                    showConfirmRemoveHandshakeDialog(user.getId().intValue(),mDeleteMatchInterface);
                }
            });

            FontContainer.setFont(App.latoBold, btnRemoveHandshake);
        }
        else { // Not a connected userm so hide
            llLinkedinButton.setVisibility(View.GONE);
            btnRemoveHandshake.setVisibility(View.GONE);
            belowButtonsDivider.setVisibility(View.GONE);
        }
    }

    /**
     * display a confirmation dialog for the user to remove the connection
     * @param userId user ID of the user which he's removing the relastionship status
     */
    private static void showConfirmRemoveHandshakeDialog(final long userId, final DeleteMatchInterface mDeleteMatchInterface){
        OldAlertDialogOptions options = new OldAlertDialogOptions();
        // The dialog closes only through its buttons. The left (cancel) button does nothing else.
        options.setCancelOnTouchOutside(false);
        options.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setStrings(App.data.getTranslation().profileRemoveHandshakeAlertTitle,
                                                App.data.getTranslation().profileRemoveHandshakeAlertMessage,
                                                App.data.getTranslation().utilCancel,
                                                App.data.getTranslation().utilYes);

        OldAlertDialog removeHandshakeAlert = new OldAlertDialog(MainFragmentActivity.getInstance(), options, new OldAlertDialog.AlertListener() {
            @Override
            public void onLeftClicked() {

            }

            @Override
            public void onRightClicked() {
                deleteMatch(userId, mDeleteMatchInterface);
            }
        });

        removeHandshakeAlert.applyOldAlertDialogOptions();
        removeHandshakeAlert.show();
    }

    /**
     * Method to initialize the remove connection / handshake connection functionality
     */
    private static void deleteMatch(final long userIdMatchToDeleteID, final DeleteMatchInterface mDeleteMatchInterface){
        // Without a live activity no request is sent and the callback is not called.
        if (MainFragmentActivity.getInstance()==null)
            return;

        // An indeterminate dialog that stays up while the request runs. It is dismissed in both
        // callbacks.
        final ProgressDialog progress = ProgressDialog.show(MainFragmentActivity.getInstance(), null, null, true);
        RetrofitApi.getInstance().getApiInterface().postDeleteConnection(userIdMatchToDeleteID).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (progress!=null)
                    progress.dismiss();

                // The response is failure
                if (!response.isSuccessful()) {
                    // Success is judged only by the HTTP status; the response body is not read.
                    // Retry calls deleteMatch again with the same id, which shows a new progress
                    // dialog. Cancel ends the flow without calling the callback.
                    if (MainFragmentActivity.getInstance()==null)
                        return;

                    ErrorHandler.onAPIConnectionError(MainFragmentActivity.getInstance(), true, new ErrorHandler.OnRetryDialogListener() {
                        @Override
                        public void onRetry() {
                            deleteMatch(userIdMatchToDeleteID, mDeleteMatchInterface);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    Log.e(TAG, response.message());
                    return;
                }
                // if callback is present- call it
                if (mDeleteMatchInterface!=null)
                    mDeleteMatchInterface.onMatchDeleted();
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                if (MainFragmentActivity.getInstance()==null)
                    return;

                if (progress!=null)
                    progress.dismiss();

                // Network failures offer the same retry dialog as an unsuccessful response.
                ErrorHandler.onAPIConnectionError(MainFragmentActivity.getInstance(), true, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        deleteMatch(userIdMatchToDeleteID, mDeleteMatchInterface);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }
}
