/*
 * Shows a centered dialog with one text field for adding a reason. The type string passed to the
 * constructor picks the title and the hint. A non-empty entry is handed to the registered
 * AddReasonListener, and the dialog closes whether or not anything was entered.
 */
package com.zenredor.menu.profile.reasons;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.FontContainer;

public class EditReasonsAddDialog extends Dialog {

    private Context         mContext;
    private String          mType;

    private TextView        mTitle;
    private EditText        mReasonField;
    private Button          mCancel,
            mAdd;

    private AddReasonListener addReasonListener;

    /**
     * Receives the entered text; it is called only for a non-empty entry.
     */
    public interface AddReasonListener {
        void addReason(String reasonText);
    }

    public EditReasonsAddDialog(Context context, String type) {
        super(context, R.style.DialogPointOfOriginStyleBottom);
        setContentView(R.layout.dialog_edit_reasons_add);
        this.mContext = context;
        this.mType = type;

        // The window wraps its content and is centred; init runs last because it looks up views in
        // the content view set just above.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        getWindow().setAttributes(wmlp);

        init();
    }

    public void init() {
        mTitle          = findViewById(R.id.dialog_nalert_header_tv);
        mReasonField    = findViewById(R.id.dialog_name_edit_text);
        mCancel         = findViewById(R.id.dialog_nalert_left_btn);
        mAdd            = findViewById(R.id.dialog_nalert_right_btn);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text adds nothing; the listener is called without a null check, so
                // setOnAddReasonListener must be called before a user can add a non-empty reason.
                if (mReasonField.getText().toString() != null && mReasonField.getText().toString().length() > 0) {
                    addReasonListener.addReason(mReasonField.getText().toString());
                }

                dismiss();
            }
        });

        setTranslations();
        FontContainer.setFont(App.latoBold, mTitle, mCancel, mAdd);

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setTranslations() {
        // Only "interested_in" and "looking_to_meet" set a title and hint; any other value keeps
        // the layout's own text, and the type must be non-null because a switch on a null String
        // throws.
        switch (mType) {
            case "interested_in":
                mTitle.setText(App.data.getTranslation().editProfileAddSubjectsTitle);
                mReasonField.setHint(App.data.getTranslation().editProfileAddSubjectsHint);
                break;
            case "looking_to_meet":
                mTitle.setText(App.data.getTranslation().editProfileAddMatchesTitle);
                mReasonField.setHint(App.data.getTranslation().editProfileAddMatchesHint);
                break;
        }

        // The button labels are set for every type, including unknown ones.
        mCancel.setText(App.data.getTranslation().utilCancel);
        mAdd.setText(App.data.getTranslation().utilAdd);
    }

    public void setOnAddReasonListener(AddReasonListener listener) {
        this.addReasonListener = listener;
    }
}
