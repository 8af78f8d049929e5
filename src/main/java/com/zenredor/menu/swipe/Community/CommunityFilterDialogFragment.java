package com.zenredor.menu.swipe.Community;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.CommunitiesLoadedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.adapters.CommunityJoinedAdapter;
import com.zenredor.util.communities.AllCommunitiesFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.Container;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chooses the community to swipe in among those I joined: the chosen one becomes the current
 * community, the deck is told to start over, and the screen closes. It also clears the filters
 * and leads to all communities.
 */
public class CommunityFilterDialogFragment extends BaseFragmentNew {

    public interface CommunityFilterClearListener {
        void onCommunityFilterCleared();
    }

    /**
     * Both listeners are optional and set by whoever opens this screen; a null one is skipped.
     */
    private CommunityFilterClearListener clearListener;
    private CommunityJoinedAdapter.CommunityFilterChangedListener changedListener;
    /**
     * Owned here and shared with the adapter by reference. It has to be changed in place, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private final List<Container> joined = new ArrayList<>();
    private CommunityJoinedAdapter adapter;

    public void setCommunityFilterClearListener(CommunityFilterClearListener listener) {
        this.clearListener = listener;
    }

    public void setCommunityFilterChanged(CommunityJoinedAdapter.CommunityFilterChangedListener listener) {
        this.changedListener = listener;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_community_filter;
    }

    @Override
    public void initResources(View view) {
        ((TextView) view.findViewById(R.id.community_filter_title_tv)).setText(App.data.getTranslation().swipeScreenSwitchButton);
        view.findViewById(R.id.community_filter_back).setOnClickListener(v -> getMainFragmentActivity().popBackStack());
        RecyclerView list = view.findViewById(R.id.community_filter_rv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommunityJoinedAdapter(joined, App.data.getTranslation().communityDetailsFooterButtonSwipe, this::choose);
        list.setAdapter(adapter);
        Button all = view.findViewById(R.id.community_filter_all_btn);
        all.setOnClickListener(v -> {
            AllCommunitiesFragment fragment = new AllCommunitiesFragment();
            fragment.setDismissListener(this::setFragment);
            getMainFragmentActivity().addFragment(fragment, null, AllCommunitiesFragment.class.getName(), "Right", "Right");
        });
        view.findViewById(R.id.community_filter_clear_btn).setOnClickListener(v -> {
            // The listener runs before the pop, while this fragment is still on the back stack.
            if (clearListener != null) {
                clearListener.onCommunityFilterCleared();
            }
            getMainFragmentActivity().popBackStack();
        });
    }

    @Override
    public void setFragment() {
        RetrofitApi.getInstance().getApiInterface().getContainersJoined().enqueue(new Callback<BaseArrayModel<Container>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Container>> call, Response<BaseArrayModel<Container>> response) {
                // A failed or empty answer leaves App.data and the shown list as they were, and
                // nothing is posted.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                App.data.getUserJoinedContainers().clear();
                App.data.getUserJoinedContainers().addAll(response.body().data);
                // The community list is given the current container id along with the new
                // containers.
                App.data.getUserCommunities().setCommunities(response.body().data, App.getCurrentContainerId());
                // Posted only after App.data holds the new lists, so subscribers read the fresh
                // ones.
                EventBus.getDefault().post(new CommunitiesLoadedEvent());
                joined.clear();
                joined.addAll(response.body().data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Container>> call, Throwable t) {
                showAndLogError(t);
            }
        });
    }

    /** The community becomes the one I swipe in. */
    private void choose(Container container) {
        // Matches from the previous community are dropped first, so none of them remain after the
        // switch.
        App.data.getUserMatches().clear();
        App.data.setContainer(container);
        App.getInstance().getUser_2().setCurrentContainerId(container.getId());
        // The order matters: every community is disabled first and only the chosen id is enabled
        // after it. For example, if 4 and 9 were enabled and 9 is chosen, only 9 ends up enabled.
        App.data.getUserCommunities().disableAllSwipables();
        App.data.getUserCommunities().enableSwipeById(container.getId(), true);
        App.getInstance().saveDataAsync();
        // sendBroadcastSync delivers to the receivers before it returns. The deck is therefore
        // cleared before the changed listener runs and before the screen is popped.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
        if (changedListener != null) {
            changedListener.onCommunityFilterChanged();
        }
        getMainFragmentActivity().popBackStack();
    }
}
