/*
 * Shows one image loaded at large size from a URL, with a name beneath it. Both values come from
 * the fragment's arguments. The close button pops the activity's back stack.
 */
package com.zenredor.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.FontContainer;

/** A picture over the whole screen with its owner's name (args ARGS_IMAGE_URL, ARGS_NAME). */
public class FullscreenPhotoFragment extends BaseFragmentNew {

    public static final String ARGS_IMAGE_URL = "ARGS_IMAGE_URL";
    public static final String ARGS_NAME = "ARGS_NAME";

    @Bind(R.id.fullscreen_photo_iv)
    ImageView photo;
    @Bind(R.id.fullscreen_photo_name_tv)
    TextView name;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_fullscreen_photo;
    }

    @Override
    public void initResources(View parentView) {
        super.initResources(parentView);
        // Views are bound here and unbound in onDestroyView, so the bound fields must not be used
        // once the view is gone.
        ButterKnife.bind(this, parentView);
        // Whoever opens this fragment must set its arguments. With none set, getArguments()
        // returns null and this line throws.
        name.setText(getArguments().getString(ARGS_NAME));
        FontContainer.setFont(App.latoBold, name);
        App.loadImage(photo, getArguments().getString(ARGS_IMAGE_URL), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, true);
    }

    @Override
    public void setFragment() {
    }

    @OnClick(R.id.fullscreen_photo_close)
    void onClose() {
        getMainFragmentActivity().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
