package com.zenredor.tutorial;

import android.os.Bundle;

import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;

/** The app tour on a screen of its own (from the profile's settings and the More tab); it closes with the tour. */
public class TutorialActivity extends BaseActivityNew {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tutorial_container, new TutorialFragment())
                    .commit();
        }
    }
}
