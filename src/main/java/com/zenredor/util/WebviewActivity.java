/*
 * Shows a page in an in-app WebView. onCreate puts the intent's title in the toolbar in bold,
 * enables JavaScript and loads the intent's URL. The back arrow finishes the activity.
 */
package com.zenredor.util;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;

import butterknife.Bind;
import butterknife.OnClick;

/** Shows a web page in the app. Extras: "url", "title". */
public class WebviewActivity extends BaseActivityNew {

    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.webview)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar title and web view below are used.
        setContentView(R.layout.activity_webview);
        toolbarTitle.setText(getIntent().getStringExtra("title"));
        FontContainer.setFont(App.latoBold, toolbarTitle);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps tapped links loading in this view instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick(R.id.toolbar_back_arrow_container)
    void onBack() {
        finish();
    }
}
