/*
 * Takes the code a private or password community asks for and sends it, with the community's id,
 * in a join call. The join button stays disabled while the call runs. An answer that fails or has
 * no body is shown as a wrong code. A successful answer makes the returned community current, adds
 * it to my joined list, empties the discover list, saves App.data and broadcasts the change before
 * the screen is popped. The response callback does nothing if the fragment's view is gone by the
 * time it runs.
 */
package com.zenredor.menu.swipe.Community;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Joins a private or password community with its code (args "communityId", "communityType",
 * "BUNDLE_CONTAINER"); once in, it becomes my current community and the screen closes.
 */
public class CommunityEnterCodeFragment extends BaseFragmentNew {

    private EditText codeEt;
    private Button joinBtn;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_community_enter_code;
    }

    @Override
    public void initResources(View view) {
        // A missing container only blanks the title, but the arguments bundle itself has to be
        // present.
        Container container = (Container) getArguments().getSerializable("BUNDLE_CONTAINER");
        ((TextView) view.findViewById(R.id.community_code_title_tv)).setText(container == null ? "" : container.getName());
        view.findViewById(R.id.community_code_back).setOnClickListener(v -> getMainFragmentActivity().popBackStack());
        codeEt = view.findViewById(R.id.community_code_et);
        joinBtn = view.findViewById(R.id.community_code_join_btn);
        joinBtn.setText(App.data.getTranslation().communitiesCommunitiesJoinButtonJoin);
        // The community id arrives as a string argument and is parsed on each tap. Spaces around
        // the code are trimmed, so "  AB12 " is sent as "AB12".
        joinBtn.setOnClickListener(v -> join(Integer.parseInt(getArguments().getString("communityId")), codeEt.getText().toString().trim()));
    }

    @Override
    public void setFragment() {
    }

    private void join(int communityId, String code) {
        // Disabled before the call so that a second tap cannot send a second join while this one
        // is pending.
        joinBtn.setEnabled(false);
        RetrofitApi.getInstance().getApiInterface().putContainerJoinWithCode(communityId, code).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                // The answer can arrive after the fragment's view is destroyed; returning here
                // keeps joinBtn and getActivity from being touched then.
                if (getView() == null) {
                    return;
                }
                joinBtn.setEnabled(true);
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(getActivity(), R.string.swipe_more_wrong_code, Toast.LENGTH_LONG).show();
                    return;
                }
                Container joined = response.body().data;
                App.getInstance().getUser_2().setCurrentContainerId(joined.getId());
                App.data.setContainer(joined);
                App.data.getUserJoinedContainers().add(joined);
                App.data.getUserDiscoverContainers().clear();
                App.getInstance().saveDataAsync();
                // sendBroadcast queues delivery on the main thread, so receivers of both actions
                // run after popBackStack below has already been called.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_COMMUNITY"));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
                getMainFragmentActivity().popBackStack();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                if (getView() != null) {
                    joinBtn.setEnabled(true);
                }
                showAndLogError(t);
            }
        });
    }
}
