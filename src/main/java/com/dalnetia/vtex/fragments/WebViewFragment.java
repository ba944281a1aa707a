/*
 * Shows a web page inside a screen that can be pulled to refresh, with a loading overlay that
 * shows percentage progress until the page finishes. setupWebView wires the views and clients and
 * loads url, so setUrl has to run before it. SSL errors go to a WebViewSslHandler, which lives
 * from setupWebView until onDestroyView. Its result can send the user home. reloadData and back
 * presses only act once setupWebView has set webView.
 */
package com.dalnetia.vtex.fragments;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.WebViewSslHandler;

/**
 * Base for screens that show a web page. Subclasses set the page with setUrl and then call
 * setupWebView from onViewCreated. Back goes back in the page history before leaving the screen.
 */
public abstract class WebViewFragment extends BackHandledFragment {
    protected WebView webView;
    protected String url;
    private WebViewSslHandler sslHandler;
    private View loading;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_progressbar_layout, container, false);
    }

    /**
     * Binds the web view found in root, with its loading progress and pull to refresh, and loads
     * url.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(View root) {
        // A new handler is made on each setup; onDestroyView releases it and sets the field to
        // null.
        sslHandler = new WebViewSslHandler(getActivity());

        webView = root.findViewById(R.id.webView);
        final SwipeRefreshLayout webViewWrapper = root.findViewById(R.id.webViewWrapper);
        final ProgressBar progress = root.findViewById(R.id.progress);
        final TextView progressText = root.findViewById(R.id.progressText);
        loading = root.findViewById(R.id.loading);
        // The overlay stays visible until onPageFinished hides it. With a null url nothing loads,
        // so it is never hidden.
        loading.setVisibility(View.VISIBLE);
        progress.setProgress(0);
        progressText.setText("0%");

        webViewWrapper.setColorSchemeResources(R.color.colorPrimary, R.color.colorSecondary);
        // The refresh spinner started by the pull is stopped in onPageFinished, not here.
        webViewWrapper.setOnRefreshListener(() -> webView.reload());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int p) {
                // p runs from 0 to 100, so the bar and text show e.g. "45%".
                progress.setProgress(p);
                progressText.setText(p + "%");
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The wrapper is shown and the overlay hidden on every finished page, including
                // reloads and followed links.
                webViewWrapper.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                webViewWrapper.setRefreshing(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The field is null once onDestroyView has run, so an error arriving after that is
                // passed over here.
                if (sslHandler == null) return;
                sslHandler.handleSslError(view, handler, error, new ResultCallback2() {
                    @Override
                    public void run(Object result) {
                        // Exit (2) and update (3) leave for home; update also opens the Play Store
                        // WebView page, as in checkout.
                        if (result == null) return;
                        // The handler's result is expected to be an Integer action code; a null
                        // result does nothing.
                        int action = (int) result;
                        if (action == 3) {
                            AppUtils.openPlayStore(getActivity(), "com.google.android.webview");
                        }
                        // Both action 2 and action 3 end in onInit. Action 3 first opens the store
                        // page.
                        if ((action == 2 || action == 3) && shoppingActions != null) {
                            shoppingActions.onInit();
                        }
                    }

                    @Override
                    public void run(Object obj, Object key) {}
                });
            }
        });

        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Loads the page again. Subclasses whose url depends on the store set the new one after this.
     */
    @Override
    public void reloadData() {
        if (webView != null) {
            // The overlay is shown again and hidden by onPageFinished when the reload ends.
            loading.setVisibility(View.VISIBLE);
            webView.reload();
        }
    }

    @Override
    public boolean handlesBackPress() {
        // Back steps through pages opened inside the view. Returning false lets the host leave the
        // screen once there is no history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sslHandler != null) {
            sslHandler.release();
            sslHandler = null;
        }
    }
}
