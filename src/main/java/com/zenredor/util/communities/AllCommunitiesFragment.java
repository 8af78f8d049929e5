/*
 * Shows two lists on one screen, both built on CommunityJoinedAdapter over the joined and
 * discoverable container lists kept in App.data. setFragment asks the server for both lists. Each
 * reply replaces the matching cached list in place and refreshes its adapter, and the joined reply
 * also updates App.data's UserCommunities. Tapping a discoverable community opens
 * CommunityEnterCodeFragment for private and password communities, or else joins at once and moves
 * the community from one list to the other. Destroying the view tells the optional
 * DismissListener.
 */
package com.zenredor.util.communities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.menu.swipe.Community.CommunityEnterCodeFragment;
import com.zenredor.menu.swipe.Community.CommunityProfileDialogFragment;
import com.zenredor.util.adapters.CommunityJoinedAdapter;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The communities I joined (a tap opens the community's page) and those I can discover (a tap
 * joins, or asks for the code of a private one). The dismiss listener hears when it closes.
 */
public class AllCommunitiesFragment extends BaseFragmentNew {

    public interface DismissListener {
        void onCommunityListDismissed();
    }

    /**
     * Optional; when null, nobody is told that the view was destroyed.
     */
    private DismissListener dismissListener;
    private CommunityJoinedAdapter joinedAdapter;
    private CommunityJoinedAdapter discoverAdapter;

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_all_communities;
    }

    @Override
    public void initResources(View view) {
        ((TextView) view.findViewById(R.id.all_communities_title_tv)).setText(App.data.getTranslation().settingsCommunity);
        view.findViewById(R.id.all_communities_back).setOnClickListener(v -> getMainFragmentActivity().popBackStack());
        // The empty action text leaves joined rows without a label. A tap opens the community's
        // page with the Container under "container".
        joinedAdapter = new CommunityJoinedAdapter(App.data.getUserJoinedContainers(), "", container -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("container", container);
            getMainFragmentActivity().addFragment(new CommunityProfileDialogFragment(), bundle, CommunityProfileDialogFragment.TAG, "Right", "Right");
        });
        // Both adapters wrap the App.data lists themselves, so the callbacks below refresh them by
        // changing those lists in place.
        discoverAdapter = new CommunityJoinedAdapter(App.data.getUserDiscoverContainers(),
                App.data.getTranslation().communitiesCommunitiesJoinButtonJoin, this::join);
        setList(view, R.id.all_communities_joined_rv, joinedAdapter);
        setList(view, R.id.all_communities_discover_rv, discoverAdapter);
    }

    /**
     * Each list gets its own LinearLayoutManager, because a layout manager can belong to only one
     * RecyclerView.
     */
    private void setList(View view, int id, CommunityJoinedAdapter adapter) {
        RecyclerView list = view.findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    @Override
    public void setFragment() {
        // Both requests run at once and may finish in either order; each callback touches only its
        // own list and adapter, chosen by the flag.
        RetrofitApi.getInstance().getApiInterface().getContainersJoined().enqueue(new ListCallback(true));
        RetrofitApi.getInstance().getApiInterface().getContainersDiscover().enqueue(new ListCallback(false));
    }

    /** Fills the joined or the discoverable list. */
    private class ListCallback implements Callback<BaseArrayModel<Container>> {
        /**
         * true for the joined list, false for the discoverable one; it picks both the cached list
         * and the adapter to notify.
         */
        private final boolean joined;

        ListCallback(boolean joined) {
            this.joined = joined;
        }

        @Override
        public void onResponse(Call<BaseArrayModel<Container>> call, Response<BaseArrayModel<Container>> response) {
            // An unsuccessful reply or an empty body leaves the old list as it was and shows no
            // message.
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            (joined ? App.data.getUserJoinedContainers() : App.data.getUserDiscoverContainers()).clear();
            (joined ? App.data.getUserJoinedContainers() : App.data.getUserDiscoverContainers()).addAll(response.body().data);
            // Only the joined reply also updates UserCommunities, together with the current
            // container id.
            if (joined) {
                App.data.getUserCommunities().setCommunities(response.body().data, App.getCurrentContainerId());
            }
            (joined ? joinedAdapter : discoverAdapter).notifyDataSetChanged();
        }

        @Override
        public void onFailure(Call<BaseArrayModel<Container>> call, Throwable t) {
            showAndLogError(t);
        }
    }

    private void join(final Container container) {
        // Private and password communities, matched without regard to case, need a code.
        // CommunityEnterCodeFragment gets the id as a string, the type and the container, and no
        // join call is made here.
        if ("private".equalsIgnoreCase(container.getType()) || "password".equalsIgnoreCase(container.getType())) {
            Bundle bundle = new Bundle();
            bundle.putString("communityId", String.valueOf(container.getId()));
            bundle.putString("communityType", container.getType());
            bundle.putSerializable("BUNDLE_CONTAINER", container);
            getMainFragmentActivity().addFragment(new CommunityEnterCodeFragment(), bundle, "FromSwipeView", "Bottom", "Bottom");
            return;
        }
        // Open communities are joined at once by id.
        RetrofitApi.getInstance().getApiInterface().putContainerJoin(container.getId()).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(getActivity(), App.data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                    return;
                }
                // On success the tapped container leaves the discoverable list and the container
                // the server returns is added to the joined list, so that row shows the server's
                // copy; UserCommunities is then rebuilt from the updated joined list.
                App.data.getUserDiscoverContainers().remove(container);
                App.data.getUserJoinedContainers().add(response.body().data);
                App.data.getUserCommunities().setCommunities(App.data.getUserJoinedContainers(), App.getCurrentContainerId());
                // The reply may arrive after the view is destroyed; the cached lists are still
                // updated, but the adapters are notified only while a view exists.
                if (getView() != null) {
                    joinedAdapter.notifyDataSetChanged();
                    discoverAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                Toast.makeText(getActivity(), App.data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every onDestroyView, after the base class has done its part.
        if (dismissListener != null) {
            dismissListener.onCommunityListDismissed();
        }
    }
}
