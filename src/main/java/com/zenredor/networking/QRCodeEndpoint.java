/*
 * Fetches the user's scan id for a given container and hands it over as QRCodeScanIdReturnedEvent,
 * posting ApiCallFailedEvent on any failure; one lazily created instance serves all callers.
 */
package com.zenredor.networking;

import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.QRCodeScanIdReturnedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** My scan id (the code of my badge and QR code) in a community; it arrives as an event. */
public class QRCodeEndpoint {

    private static QRCodeEndpoint instance;

    public static QRCodeEndpoint getInstance() {
        // Created on first use; later calls return the same object.
        if (instance == null) {
            instance = new QRCodeEndpoint();
        }
        return instance;
    }

    public void getQRCodeScanId(final int containerId) {
        RetrofitApi.getInstance().getApiInterface().getQRCodeScanId(containerId).enqueue(new Callback<BaseModel<String>>() {
            @Override
            public void onResponse(Call<BaseModel<String>> call, Response<BaseModel<String>> response) {
                // Anything short of a success with both a body and data counts as a failure.
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    // The container id travels with the scan id so a subscriber can match the
                    // result to the container it asked about.
                    EventBus.getDefault().post(new QRCodeScanIdReturnedEvent(response.body().data, containerId));
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<String>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent());
            }
        });
    }
}
