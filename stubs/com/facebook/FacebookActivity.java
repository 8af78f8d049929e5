package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook login SDK's login screen (a sign-in service): the user is taken as
 * signed in at once, and the screen hands back a token it made. Backing out of it is a cancel.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_TOKEN = "com.facebook.token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, "fb-" + UUID.randomUUID()));
        finish();
    }
}
