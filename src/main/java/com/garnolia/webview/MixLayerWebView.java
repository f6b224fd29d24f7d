package com.garnolia.webview;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * One page drawn in a rect over Unity's activity. It is hidden while the countdown page shows.
 */
public class MixLayerWebView {
    private final static String TAG = "UniWebView";

    private WebView webview = null;

    private MixLayerWebView() {
    }

    //单例
    public static class Singleton {
        public final static MixLayerWebView INSTANCE = new MixLayerWebView();

        private Singleton() {}
    }

    public static MixLayerWebView shareInstance() {
        return MixLayerWebView.Singleton.INSTANCE;
    }

    /**
     * The first render creates the view over the activity's content; a later one reuses it with the
     * new URL and rect.
     */
    public void render(Activity activity, MixWebInfo webInfo) {
        Log.i(TAG, String.format("render layer url: %s;", webInfo.url));
        FrameLayout.LayoutParams params = rect(webInfo);
        if (this.webview == null) {
            this.webview = new WebView(activity);
            WebSettings webSettings = this.webview.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Links open in this view, not in a browser.
            this.webview.setWebViewClient(new WebViewClient());
            activity.addContentView(this.webview, params);
        } else {
            this.webview.setLayoutParams(params);
        }
        this.webview.loadUrl(webInfo.url);
    }

    // webInfo's rect in pixels, for a view over the activity's content
    static FrameLayout.LayoutParams rect(MixWebInfo webInfo) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(webInfo.width, webInfo.height);
        params.leftMargin = webInfo.posX;
        params.topMargin = webInfo.posY;
        return params;
    }

    // move the page's top-left corner
    public void obtain(float posX, float posY) {
        if (this.webview == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.webview.getLayoutParams();
        params.leftMargin = (int) posX;
        params.topMargin = (int) posY;
        this.webview.setLayoutParams(params);
    }

    public void hangUp() {
        if (this.webview == null) {
            return;
        }
        this.webview.setVisibility(View.GONE);
        this.webview.onPause();
    }

    public void wakeUp() {
        if (this.webview == null) {
            return;
        }
        this.webview.setVisibility(View.VISIBLE);
        this.webview.onResume();
    }
}
