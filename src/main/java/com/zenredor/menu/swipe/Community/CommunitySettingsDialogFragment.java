/*
 * Builds a dialog with no title that shows a community's name and a single leave button. Tapping
 * the button first dismisses the dialog and then passes the community to the leave listener, if
 * one is set. The dialog sends no request and changes no data itself.
 */
package com.zenredor.menu.swipe.Community;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.Container;

/** The settings of a community I am in: leaving it, which the listener carries out. */
public class CommunitySettingsDialogFragment extends Dialog {

    public interface LeaveCommunityListener {
        void clickedLeaveCommunity(Container community);
    }

    /**
     * May be null; the title is then blank, and the leave listener receives null.
     */
    private final Container container;
    private LeaveCommunityListener leaveCommunityListener;

    public CommunitySettingsDialogFragment(Fragment parent, Context context, Container container) {
        super(context);
        this.container = container;
    }

    public void setLeaveCommunityListener(LeaveCommunityListener listener) {
        this.leaveCommunityListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because the platform throws if a window feature
        // is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_community_settings);
        ((TextView) findViewById(R.id.community_settings_title_tv)).setText(container == null ? "" : container.getName());
        Button leave = findViewById(R.id.community_settings_leave_btn);
        leave.setText(App.data.getTranslation().communitiesConfirmUnjoinConfirmButton);
        leave.setOnClickListener(v -> {
            dismiss();
            if (leaveCommunityListener != null) {
                leaveCommunityListener.clickedLeaveCommunity(container);
            }
        });
    }
}
