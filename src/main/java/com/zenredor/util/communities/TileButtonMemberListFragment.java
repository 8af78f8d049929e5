/*
 * Shows a titled list of a community's members with a back button that pops the back stack.
 * initResources builds the list on a CommunityConnectionsAdapter and at once asks the server for
 * the members of the id in the "community_id" argument. The reply reaches the adapter only while
 * the view still exists. setFragment does nothing, because all loading starts in initResources.
 */
package com.zenredor.util.communities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.adapters.CommunityConnectionsAdapter;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The members of a community (arg "community_id"); a tap opens a member's card. */
public class TileButtonMemberListFragment extends BaseFragmentNew {

    private CommunityConnectionsAdapter adapter;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_tile_member_list;
    }

    @Override
    public void initResources(View view) {
        ((TextView) view.findViewById(R.id.tile_member_list_title_tv)).setText(R.string.swipe_more_members);
        view.findViewById(R.id.tile_member_list_back).setOnClickListener(v -> getMainFragmentActivity().popBackStack());
        RecyclerView list = view.findViewById(R.id.tile_member_list_rv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommunityConnectionsAdapter(getContext());
        list.setAdapter(adapter);
        // getArguments() must be set; a missing "community_id" reads as 0, as Bundle.getInt
        // returns for an absent key.
        RetrofitApi.getInstance().getApiInterface().getContainerMembers(getArguments().getInt("community_id")).enqueue(new Callback<BaseArrayModel<User>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<User>> call, Response<BaseArrayModel<User>> response) {
                // The reply can arrive after the view is gone; it is then dropped, as are
                // unsuccessful replies and empty bodies, without any message.
                if (getView() != null && response.isSuccessful() && response.body() != null) {
                    adapter.addItems(response.body().data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<User>> call, Throwable t) {
                // Network failures, unlike bad replies, are shown and logged through the base
                // fragment.
                showAndLogError(t);
            }
        });
    }

    @Override
    public void setFragment() {
    }
}
