package com.zenredor.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NetworkUtils;

import butterknife.Bind;
import butterknife.OnClick;

/**
 * Shown when a screen needs the network and there is none. Retry, once the device is online,
 * answers the request 227 with the result 228, on which the screen that asked loads again.
 */
public class NoConnectionActivity extends BaseActivityNew {

    public static final int REQUEST_NO_CONNECTION = 227;
    public static final int RESULT_RETRY = 228;

    @Bind(R.id.no_connection_text)
    TextView noConnectionText;
    @Bind(R.id.retry_button)
    Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        noConnectionText.setText(App.data.getTranslation().errorConnectionAlertText);
        FontContainer.setFont(App.latoBold, noConnectionText, retryButton);
    }

    @OnClick(R.id.retry_button)
    void onRetry() {
        if (NetworkUtils.isOnline(this)) {
            setResult(RESULT_RETRY);
            finish();
        }
    }
}
