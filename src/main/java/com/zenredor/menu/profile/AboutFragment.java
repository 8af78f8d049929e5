/*
 * Shows the translated "about us" title and the bundled about text, with a back arrow that pops
 * the back stack.
 */
package com.zenredor.menu.profile;

import android.view.View;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;

/** About the app. */
public class AboutFragment extends BaseFragmentNew {

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_about;
    }

    @Override
    public void initResources(View view) {
        ((TextView) view.findViewById(R.id.about_title_tv)).setText(App.data.getTranslation().settingsAboutUs);
        ((TextView) view.findViewById(R.id.about_text_tv)).setText(R.string.swipe_more_about_text);
        view.findViewById(R.id.about_back).setOnClickListener(v -> getMainFragmentActivity().popBackStack());
    }

    @Override
    public void setFragment() {
    }
}
