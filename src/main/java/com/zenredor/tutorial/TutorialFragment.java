/*
 * Shows the tutorial cards fetched from the server in a ViewPager, one inflated page per card.
 * loadCards runs the request on a new thread and delivers the result on the main thread, filling
 * the shared cards list that the adapter reads for its count and pages. close decides how to leave
 * based on the host activity: it finishes TutorialActivity, or otherwise hides the parent view and
 * removes this fragment. A failed or empty load closes the tour at once.
 */
package com.zenredor.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.FontContainer;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.TutorialCards;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app tour: the server's tutorial cards, one page each. Next turns the page; Next on the last
 * page or Skip closes the tour: its TutorialActivity finishes, or, over the swipe deck, the tour's
 * frame is hidden.
 */
public class TutorialFragment extends Fragment {

    /**
     * These ButterKnife-bound views are usable only between bind in onCreateView and unbind in
     * onDestroyView.
     */
    @Bind(R.id.tutorial_pager) ViewPager pager;
    @Bind(R.id.tutorial_next_button) Button nextButton;
    @Bind(R.id.tutorial_skip_button) TextView skipButton;

    /**
     * The adapter's only data source; onNext replaces its contents in one step and then calls
     * notifyDataSetChanged.
     */
    private final List<TutorialCards> cards = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ButterKnife.bind(this, view);
        FontContainer.setFont(App.latoBold, nextButton, skipButton);
        nextButton.setText(App.data.getTranslation().apptourNext);
        skipButton.setText(App.data.getTranslation().apptourSkip);
        UIUtils.setBackgroundDrawableGlobalTint(nextButton);
        // The adapter field is set by its initializer when the fragment is constructed, so it
        // exists here; the pager shows zero pages until loadCards delivers.
        pager.setAdapter(adapter);
        loadCards();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    private void loadCards() {
        RetrofitApi.getInstance().getApiInterface().getTutorialCards()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any load error ends the tour instead of leaving an empty pager on
                        // screen.
                        close();
                    }

                    @Override
                    public void onNext(BaseArrayModel<TutorialCards> response) {
                        if (response == null || response.data == null || response.data.isEmpty()) {
                            close();
                            return;
                        }
                        // Cleared before adding so that a repeated delivery does not double the
                        // pages.
                        cards.clear();
                        cards.addAll(response.data);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @OnClick(R.id.tutorial_next_button)
    public void onNextClicked() {
        // With 3 cards, Next on pages 0 and 1 moves on and on page 2 closes; before the cards
        // arrive the size is 0, so the test 0 < -1 fails and Next closes.
        if (pager.getCurrentItem() < cards.size() - 1)
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        else
            close();
    }

    @OnClick(R.id.tutorial_skip_button)
    public void close() {
        // Returns when the fragment is detached, e.g. when a late network callback arrives after
        // the user left.
        if (getActivity() == null) return;
        if (getActivity() instanceof TutorialActivity) {
            getActivity().finish();
            return;
        }
        // getParent returns a ViewParent, so it is type-checked before the cast; hiding the parent
        // leaves no empty frame once the fragment is gone.
        if (getView() != null && getView().getParent() instanceof View)
            ((View) getView().getParent()).setVisibility(View.GONE);
        // commitAllowingStateLoss lets this run even after the host has saved its state, such as
        // from an asynchronous callback, where commit would throw.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_tutorial_card, container, false);
            TextView title = page.findViewById(R.id.tutorial_card_title);
            TextView description = page.findViewById(R.id.tutorial_card_description);
            FontContainer.setFont(App.latoBold, title);
            FontContainer.setFont(App.latoRegular, description);
            title.setText(cards.get(position).getTitle());
            description.setText(UIUtils.fromHtml(cards.get(position).getDescription()));
            App.loadImage((ImageView) page.findViewById(R.id.tutorial_card_image), cards.get(position).getImageUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, true);
            // PagerAdapter leaves adding the page to the container to this method; destroyItem
            // removes it again.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    };
}
