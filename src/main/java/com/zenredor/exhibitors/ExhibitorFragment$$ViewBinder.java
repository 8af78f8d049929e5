/*
 * Binds ExhibitorFragment's view fields from a source view, after the parent binder has bound its
 * own fields. It sets the back-arrow container to call onViewClicked through a debouncing
 * listener. unbind nulls the same five fields after the parent has cleared its share.
 */
package com.zenredor.exhibitors;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew$$ViewBinder;

public class ExhibitorFragment$$ViewBinder<T extends ExhibitorFragment> extends BaseFragmentNew$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView and castView throw with the quoted description when the id is missing or
    // the view has the wrong type, so the layout and these fields must stay in step.
    view = finder.findRequiredView(source, R.id.toolbar_back_arrow_container, "field 'toolbarBackArrowLl' and method 'onViewClicked'");
    target.toolbarBackArrowLl = finder.castView(view, R.id.toolbar_back_arrow_container, "field 'toolbarBackArrowLl'");
    // The debouncing listener drops taps that arrive in quick succession, so one tap pops the back
    // stack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.toolbarTitle = finder.castView(finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.activityTutorialLoadingIv = finder.castView(finder.findRequiredView(source, R.id.activity_tutorial_loading_iv, "field 'activityTutorialLoadingIv'"), R.id.activity_tutorial_loading_iv, "field 'activityTutorialLoadingIv'");
    target.activityTutorialSfav = finder.castView(finder.findRequiredView(source, R.id.activity_tutorial_sfav, "field 'activityTutorialSfav'"), R.id.activity_tutorial_sfav, "field 'activityTutorialSfav'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields releases the views once the fragment's view is torn down.
    target.toolbarBackArrowLl = null;
    target.toolbarTitle = null;
    target.toolbar = null;
    target.activityTutorialLoadingIv = null;
    target.activityTutorialSfav = null;
  }
}
