/*
 * Embeds a preloaded WebView over the game activity at the rect given by MixWebInfo, and on a
 * single tap hands that same view to MixCustomWebViewActivity to show full screen; exitFullScreen
 * puts it back in the rect. The singleton's state is shared by all calls: a non-null webview means
 * a page is showing, and isFullScreen stops a tap from starting a second activity. showAndReset
 * silently closes any earlier page first, and close only detaches the view, leaving it in the
 * preload map.
 */
package com.garnolia.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a preloaded page in a rect over Unity's activity; a tap on it opens it full screen in
 * MixCustomWebViewActivity.
 */
public class MixCustomWebView {
    private final static String TAG = "UniWebView";

    private Activity activity = null;
    private MixWebInfo webInfo = null;
    private IWebViewListenter listenter = null;
    // Set while the page shows, embedded or full screen.
    private WebView webview = null;
    private boolean isFullScreen = false;

    private MixCustomWebView() {
    }

    //单例
    public static class Singleton {
        public final static MixCustomWebView INSTANCE = new MixCustomWebView();

        private Singleton() {}
    }

    public static MixCustomWebView shareInstance() {
        return MixCustomWebView.Singleton.INSTANCE;
    }

    /**
     * Shows nothing and leaves the state cleared when the URL was not preloaded; otherwise it
     * rewinds the view so each showing starts at the first page, scrolled to the top.
     */
    public void showAndReset(Activity activity, MixWebInfo webInfo, IWebViewListenter listenter) {
        close(false);
        WebView webview = MixWebViewPreload.shareInstance().getWebView(webInfo.url);
        if (webview == null) {
            return;
        }
        // Steps back until no history is left: with two entries pushed, one goBack leaves
        // canGoBack false.
        while (webview.canGoBack()) {
            webview.goBack();
        }
        webview.setScrollY(0);

        this.activity = activity;
        this.webInfo = webInfo;
        this.listenter = listenter;
        this.webview = webview;

        // A new detector is made for each showing; it only watches for taps and passes nothing to
        // the page.
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Once the page is full screen, a further tap starts nothing.
                if (!isFullScreen) {
                    enterFullScreen();
                }
                return true;
            }
        });
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                detector.onTouchEvent(event);
                // The page still gets the touch.
                return false;
            }
        });
        this.activity.addContentView(webview, MixLayerWebView.rect(webInfo));
    }

    private void enterFullScreen() {
        Log.i(TAG, String.format("custom webview full screen: %s;", this.webInfo.url));
        this.isFullScreen = true;
        // The view is handed over statically before the activity starts, and the activity adds it
        // to its own panel.
        MixCustomWebViewActivity.setWebview(this.webview);
        this.activity.startActivity(new Intent(this.activity, MixCustomWebViewActivity.class));
    }

    // called by MixCustomWebViewActivity's close button, after it has finished
    public void exitFullScreen() {
        // The flag is cleared even if close already ran, so a later showing starts embedded.
        this.isFullScreen = false;
        if (this.webview == null) {
            return;
        }
        // A view can have only one parent, so it must leave the full-screen panel before it is
        // re-added with its original rect.
        removeFromParent();
        this.activity.addContentView(this.webview, MixLayerWebView.rect(this.webInfo));
    }

    public boolean isShowing() {
        return this.webview != null;
    }

    /**
     * The view stays in the preload map for the countdown page, so the tap no longer opens it here.
     */
    public void close(boolean notify) {
        // Does nothing when no page shows, so a second close never reports onPageClose twice;
        // showAndReset and the countdown page call it with notify false.
        if (this.webview == null) {
            return;
        }
        // Dropping the touch listener means a tap on the detached view can no longer open full
        // screen.
        this.webview.setOnTouchListener(null);
        removeFromParent();
        this.webview = null;
        this.isFullScreen = false;
        if (notify && this.listenter != null) {
            this.listenter.onPageClose(this.webInfo.url, false);
        }
    }

    /**
     * Callers check that webview is non-null before calling.
     */
    private void removeFromParent() {
        if (this.webview.getParent() != null) {
            ((ViewGroup) this.webview.getParent()).removeView(this.webview);
        }
    }
}
