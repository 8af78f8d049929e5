/*
 * Shows one of the user's people lists. initResources reads the list type from the arguments, sets
 * the matching translated title, attaches a ListExpandedAdapter to the RecyclerView and calls
 * getData, which fetches that type's people and hands them to the adapter. Tapping a row opens
 * ThingPopupFragment for that person. Both network callbacks return early once the view is gone,
 * and the back arrow pops the back stack.
 */
package com.zenredor.menu.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.lists.ListExpandedAdapter;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

/**
 * The user's people lists, by BUNDLE_INTERESTED_TYPE: interested, interested_in_you, skipped,
 * scanned or scanned_you. A row opens the person's card.
 */
public class ListProfileFragment extends BaseFragmentNew {

    /**
     * Argument key for the list type; the value is sent unchanged to getPeopleList and also picks
     * the title in titleOf.
     */
    public static final String BUNDLE_INTERESTED_TYPE = "BUNDLE_INTERESTED_TYPE";

    @Bind(R.id.list_profile_title)
    TextView title;
    @Bind(R.id.list_profile_rv)
    RecyclerView recycler;
    @Bind(R.id.list_profile_pb)
    ProgressBar progress;

    /**
     * The row listener reads the adapter through this field. The field is assigned before the
     * adapter is attached, so it is set by the time a tap arrives.
     */
    private ListExpandedAdapter adapter;
    private String type;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_list_profile;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void initResources(View view) {
        super.initResources(view);
        ButterKnife.bind(this, view);
        // getArguments() must not be null here, so the fragment has to be created with a bundle. A
        // missing key leaves type null, which titleOf handles.
        type = getArguments().getString(BUNDLE_INTERESTED_TYPE);
        FontContainer.setFont(App.latoBold, title);
        title.setText(titleOf(type));
        adapter = new ListExpandedAdapter(getActivity(), new ArrayList<GenericModel>(), "attendee_list",
                new ListExpandedAdapter.OnListExpandedAdapterListener() {
                    @Override
                    public void onItemPressed(int position) {
                        // Builds the card's arguments from the tapped row: its user id, its top
                        // text as the name, and BUNDLE_SHOW_SWIPE_BUTTONS set to true.
                        GenericModel person = adapter.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putLong("USER_ID", person.getmUserId());
                        bundle.putString("name", person.getmTopTextView());
                        bundle.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
                        getMainFragmentActivity().addFragment(new ThingPopupFragment(), bundle, ThingPopupFragment.class.getName(), "Right", "Right");
                    }
                });
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);
        getData();
    }

    private static String titleOf(String type) {
        Translation t = App.data.getTranslation();
        // String.valueOf turns a null type into "null", so the switch can't throw; that string,
        // "interested" and any unknown value all fall to the default title. For example, "skipped"
        // gives homeSkipped.
        switch (String.valueOf(type)) {
            case "interested_in_you":
                return t.homeInterestedInYou;
            case "skipped":
                return t.homeSkipped;
            case "scanned":
                return t.scannedListLabel;
            case "scanned_you":
                return t.scannedByListLabel;
            default:
                return t.homeInterested;
        }
    }

    private void getData() {
        progress.setVisibility(View.VISIBLE);
        RetrofitApi.getInstance().getApiInterface().getPeopleList(type).enqueue(new Callback<BaseArrayModel<GenericModel>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                // The answer can arrive after the view is destroyed, and the bound views would
                // then belong to a dead layout, so nothing is touched.
                if (getView() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                // A non-2xx status or an empty body is wrapped in an HttpException so it takes the
                // same error path as a network failure.
                if (!response.isSuccessful() || response.body() == null) {
                    showAndLogError(new HttpException(response));
                    return;
                }
                // Replaces the adapter's rows with the fetched people and an empty second list,
                // then redraws the whole list.
                adapter.setArrayList(response.body().data, new ArrayList<GenericModel>());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                if (getView() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                showAndLogError(t);
            }
        });
    }

    @OnClick(R.id.list_profile_back)
    public void onBackArrowClicked() {
        getMainFragmentActivity().popBackStack();
    }
}
