/*
 * Shows a web page inside the app, under a toolbar, using the "url" and "title" fragment
 * arguments. initResources reads the arguments and binds the views. It wires the close and back
 * buttons, turns on script and storage support, starts loading the URL and attaches a progress
 * handler and an in-app link handler. When offline it shows the host activity's no-connection
 * screen, and onNetworkRetry reloads the same URL into the same WebView.
 */
package com.zenredor.util.communities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NetworkUtils;

public class TileButtonWebviewFragment extends BaseFragmentNew {
    private WebView webView;
    private LinearLayout mBackArrowLl, mCloseButtonLl;
    private ProgressBar mProgressBar;
    /**
     * Kept in a field so onNetworkRetry can reload the same address after initResources has stored
     * it.
     */
    private String mUrl;
    private String mTitle;

    @Override
    public void setFragment() {


    }

    @Override
    public void initResources(View fragmentView) {

        // getArguments() must not be null here. A missing key leaves the field null, so loadUrl
        // and setText then get null.
        if(getArguments().getString("url")!=null)
            mUrl = getArguments().getString("url");

        if(getArguments().getString("title")!=null)
            mTitle = getArguments().getString("title");


            webView = (WebView) fragmentView.findViewById(R.id.webview);
            TextView mTitleTv = (TextView) fragmentView.findViewById(R.id.toolbar_title);
            mBackArrowLl = (LinearLayout) fragmentView.findViewById(R.id.toolbar_back_arrow_container);
            mCloseButtonLl = (LinearLayout) fragmentView.findViewById(R.id.toolbar_close_button_ll);
            mProgressBar = (ProgressBar)fragmentView.findViewById(R.id.webview_progress_bar);

            FontContainer.setFont(App.latoBold, mTitleTv);


        mCloseButtonLl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Close leaves the fragment at once, even when the WebView still has pages to go
                // back to.
                getMainFragmentActivity().popBackStack();
            }
        });

        mBackArrowLl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Back first walks the WebView's own history. It pops the fragment only when no
                // earlier page is left.
                if(webView.canGoBack())
                    webView.goBack();
                else
                    getMainFragmentActivity().popBackStack();
            }
        });



            mTitleTv.setText(mTitle);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);

            // Below KitKat the database location is set by hand under the app's data directory,
            // built from the package name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
            }

            webView.loadUrl(mUrl);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // A hidden bar is shown again when a new load reports under 100. For example,
                    // 40 shows it at 40 and 100 hides it.
                    if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                        mProgressBar.setVisibility(ProgressBar.VISIBLE);

                    }
                    mProgressBar.setProgress(progress);
                    if (progress == 100) {
                        mProgressBar.setVisibility(ProgressBar.GONE);
                    }
                }

                @Override
                public Bitmap getDefaultVideoPoster() {
                    // Image drawn in place of a video element before it plays, decoded from a
                    // drawable.
                    return BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.interested_button);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Link taps stay inside this WebView instead of opening an external browser. A
                    // throw from loadUrl only produces a toast. true: the load above is the only one.
                    try {
                        view.loadUrl(url);
                    } catch (Exception ex) {
                        Toast.makeText(getContext(),"Error loading web page. Please contact your administrator", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });

        // Loading has already started above, so being offline only shows the no-connection screen.
        if(!NetworkUtils.isOnline(getContext())){
            getMainFragmentActivity().showNoConnectionScreen();

        }

    }

    @Override
    protected void onNetworkRetry(){
        // Uses the webView and mUrl set in initResources, so it must run after that method.
        webView.loadUrl(mUrl);
    }

    @Override
    public int getLayoutResource(){
        return R.layout.fragment_tilebutton_webview;
    }
}
