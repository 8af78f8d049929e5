package com.zenredor.tutorial;

import androidx.appcompat.app.AppCompatActivity;

/** The tutorial's cards, page by page. */
public class TutorialActivity extends AppCompatActivity {
    // TODO(onboarding): the tutorial screen
}
