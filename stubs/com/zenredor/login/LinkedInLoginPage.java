package com.zenredor.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * Stand-in for LinkedIn's sign-in page (a sign-in service) that LinkedInDialogFragment shows:
 * "Allow" hands back a token the page made, "Cancel" a refusal. The views carry the tags
 * "linkedin_allow" and "linkedin_cancel".
 */
public class LinkedInLoginPage {

    public interface Listener {
        void onSignedIn(String token);

        void onRefused();
    }

    public static View create(Context context, final Listener listener) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView title = new TextView(context);
        title.setText("Sign in with LinkedIn");
        page.addView(title);
        Button allow = new Button(context);
        allow.setText("Allow");
        allow.setTag("linkedin_allow");
        allow.setOnClickListener(v -> listener.onSignedIn("li-" + UUID.randomUUID()));
        page.addView(allow);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setTag("linkedin_cancel");
        cancel.setOnClickListener(v -> listener.onRefused());
        page.addView(cancel);
        return page;
    }
}
