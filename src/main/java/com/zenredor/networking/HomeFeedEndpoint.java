/*
 * Requests the feed of the current community. When the answer succeeds and carries data, the feed
 * is stored in App.data and saved, and then FeedLoadedEvent is posted. Any other answer, or a
 * failed call, only shows and logs an error. So FeedLoadedEvent always means a new feed is stored,
 * and on failure subscribers receive no event at all.
 */
package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.eventbus.userfeed.FeedLoadedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;
import com.zenredor.util.widgets.ErrorUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The home feed's call: it loads the current event's feed into App.data, then posts FeedLoadedEvent. */
public class HomeFeedEndpoint {

    public static final String TAG = HomeFeedEndpoint.class.getName();

    public static void getHomeFeed() {
        RetrofitApi.getInstance().getApiInterface().getHomeFeed(App.getCurrentContainerId()).enqueue(new Callback<BaseArrayModel<UserfeedItem>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<UserfeedItem>> call, Response<BaseArrayModel<UserfeedItem>> response) {
                // Null data counts as a failure too, so this call never stores a null feed in
                // App.data.
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    App.data.setCurrentUserfeed(response.body().data);
                    App.getInstance().saveDataAsync();
                    EventBus.getDefault().post(new FeedLoadedEvent());
                } else {
                    ErrorUtils.showAndLogError(null, response.message(), TAG);
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<UserfeedItem>> call, Throwable t) {
                ErrorUtils.showAndLogError(null, String.valueOf(t.getMessage()), TAG);
            }
        });
    }
}
