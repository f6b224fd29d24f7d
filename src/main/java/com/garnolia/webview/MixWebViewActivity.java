/*
 * Shows a preloaded WebView for one URL in a full-screen activity and times how long it stays
 * open. onCreate reads url, seconds and amount from the intent, takes the view from the
 * MixWebViewPreload singleton, calls hangUp on MixLayerWebView and adds the view under a toolbar.
 * A close with time left opens a tips panel showing the remaining seconds, where Continue resumes
 * the clock and Abandon forces the close. A real close rewinds the page history, finishes, reports
 * to the static listener whether time ran out and calls wakeUp, while the nested client passes
 * page events on and toggles the loading spinner.
 */
package com.garnolia.webview;

import com.garnolia.h5.webview.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MixWebViewActivity extends Activity {
    private static final String TAG = "UniWebView";
    /**
     * Static so the static client class can reach the live activity; each onCreate replaces it.
     */
    private static MixWebViewActivity instance = null;
    /**
     * Set by setListenter before launch and shared by all instances; every use checks it for null.
     */
    private static IWebViewListenter listenter =null;

    private RelativeLayout rootView = null;
    private WebView webview = null;

    private View toolbar = null;
    private ImageView btnContinue = null;
    private RelativeLayout btnAbandon = null;
    private RelativeLayout panelLoading = null;
    private RelativeLayout tipsPanel = null;
    private ImageView imageLoading = null;
    private TextView textSeconds = null;

    /**
     * After onCreate, seconds holds milliseconds: the intent value times 1000.
     */
    private MixWebInfo webInfo = new MixWebInfo();

    private final  String SUCCESS = "success";
    private final  String FAILED = "failed";

    /**
     * Start of the current timing span in epoch milliseconds, with -1 meaning unset; leftTime
     * measures from it.
     */
    private long showPageStart = -1;

    public static void hideStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(lp);
    }

    //compute left milliseconds
    private long leftTime() {
        long currentTime = System.currentTimeMillis();
        // Remaining budget minus time since showPageStart, floored at 0: with seconds 30000 and
        // 12000 ms elapsed it returns 18000, and past 30000 ms it returns 0. A missing seconds
        // extra gives -1000, so it returns 0 at once.
        long leftSeconds = this.webInfo.seconds - (currentTime - this.showPageStart);

        if (leftSeconds <= 0) {
            return 0;
        }
        return leftSeconds;
    }

    private void popWindow(boolean show) {
        if (show) {
            long leftSeconds = leftTime();
            if (leftSeconds < 0) {
                this.textSeconds.setText(String.format("Play for %d more seconds to win $%s", 30, String.valueOf(this.webInfo.amount)));
            } else if (leftSeconds > 0) {
                // The remainder is banked here and the clock restarts, here and again on Continue,
                // so time spent on the tips panel does not count and none is taken off twice.
                this.webInfo.seconds = leftSeconds;
                showPageStart = System.currentTimeMillis();
                // Rounds up, so 18001 ms shows as 19 seconds and any partial second counts as one.
                int secondCount = (int) (Math.ceil(leftSeconds / 1000.0));
                if (secondCount <= 0) {
                    secondCount = 1;
                }
                this.textSeconds.setText(String.format("Play for %d more seconds to win $%s", secondCount, String.valueOf(this.webInfo.amount)));
            }
            tipsPanel.setVisibility(View.VISIBLE);

        } else {
            // Continue resumes timing from now; seconds already holds the remainder banked when
            // the panel opened.
            showPageStart = System.currentTimeMillis();
            tipsPanel.setVisibility(View.GONE);
        }
    }

    public static void setListenter(IWebViewListenter listenter) {
        MixWebViewActivity.listenter = listenter;
    }

    /**
     * Back walks page history first and tries to close only when none is left, through the same
     * timed check as the close button.
     */
    @Override
    public void onBackPressed() {
        if (webview == null) {
            super.onBackPressed();
            return;
        }

        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            onClose(false);
        }
    }

    /**
     * Unless forced, a close with time left only opens the tips panel and returns SUCCESS without
     * finishing. Otherwise timeOut is true exactly when no time is left; FAILED comes back only
     * when there is no instance or view.
     */
    public String onClose(boolean forceClose) {
        if (instance == null || webview == null) {
            return FAILED;
        }
        boolean timeOut = false;
        long leftSeconds = leftTime();
        if (!forceClose) {
            if (leftSeconds > 0) {
                popWindow(true);
                return SUCCESS;
            }
        }
        if (leftSeconds <= 0) {
            timeOut = true;
        }
        // The same WebView object stays in the preload map, so it is rewound to its first page;
        // otherwise the next showing of this URL would open where the user left off.
        while (webview.canGoBack()) {
            webview.goBack();
        }
        instance.finish();

        if (listenter != null && this.webInfo != null) {
            listenter.onPageClose(this.webInfo.url, timeOut);
        }

        // Pairs with the hangUp call in onCreate, made after the listener hears of the close.
        MixLayerWebView.shareInstance().wakeUp();
        return SUCCESS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "MixWebViewActivity on create");

        instance = this;
        hideStatusBar(this);

        this.webInfo.url = getIntent().getStringExtra("url");
        // getIntExtra defaults to -1, so without the extra the budget is -1000 ms and the first
        // close goes straight through.
        this.webInfo.seconds = getIntent().getIntExtra("seconds", -1) * 1000;
        this.webInfo.amount = getIntent().getDoubleExtra("amount", 0);

        // Only preloaded URLs work; for others the preloader returns null and the activity
        // finishes before hangUp, so no wakeUp is owed.
        webview = MixWebViewPreload.shareInstance().getWebView(this.webInfo.url);
        if (webview == null) {
            finish();
            return;
        }

        MixLayerWebView.shareInstance().hangUp();

        setContentView(R.layout.activity_mix_sdk_webview);

        rootView = findViewById(R.id.mix_id_panel_activity);

        toolbar = rootView.findViewById(R.id.mix_id_toolbar);
        this.textSeconds = rootView.findViewById(R.id.mix_id_text_seconds);
        this.btnContinue = rootView.findViewById(R.id.mix_id_btn_continue);
        this.btnAbandon = rootView.findViewById(R.id.mix_id_btn_abandon);
        this.tipsPanel = rootView.findViewById(R.id.mix_id_panel_tips);
        this.panelLoading = rootView.findViewById(R.id.mix_id_panel_loading);
        this.imageLoading = rootView.findViewById(R.id.mix_id_loading);

        tipsPanel.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);

        webview.setVisibility(View.VISIBLE);
        webview.setScrollY(0);
        // Replaces the preload client, so page events now reach the listener and spinner, and the
        // preloader no longer counts this view's finishes.
        webview.setWebViewClient(new MixWebViewclient());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        params.topMargin = 128;
        // Index 1 puts the view after the root's first child, so children declared later in the
        // layout draw over it.
        rootView.addView(webview, 1, params);

        // Timing starts when the activity shows, not on a page finish, since the page was loaded
        // beforehand.
        showPageStart = System.currentTimeMillis();

        stopAnimation();

        View btnClose = findViewById(R.id.mix_id_btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose(false);
            }
        });

        View btnRefresh = findViewById(R.id.mix_id_btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
        this.btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow(false);
            }
        });

        this.btnAbandon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarting the clock makes leftTime return the whole banked remainder, so an
                // abandon reports timeOut false whenever any time was left.
                showPageStart = System.currentTimeMillis();
                onClose(true);
            }
        });
        // A click listener makes the panel consume taps, so they do not reach the page beneath.
        this.tipsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //nothing todo
            }
        });
    }

    public String onRefresh() {
        if (webview == null) {
            return FAILED;
        }

        webview.reload();
        return SUCCESS;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Static, so it reaches the activity only through the static instance, the most recently
     * created one.
     */
    public static class MixWebViewclient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished -----");
            if (instance == null) {
                return;
            }
            if (instance.showPageStart == -1) {
                instance.showPageStart = System.currentTimeMillis();
            }
            instance.stopAnimation();
            view.setVisibility(View.VISIBLE);
            if (listenter == null) {
                return;
            }
            listenter.onPageFinished(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "onPageStarted -----");
            if (listenter == null) {
                return;
            }
            // The spinner shows only when a listener is set, because the null check above returns
            // first.
            instance.startAnimation();
            listenter.onPageStarted(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (listenter == null) {
                return;
            }
            // WebResourceError getters need API 23, so on older releases the error is neither
            // logged nor reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String logStr = String.format("onReceivedError ----- code: %d; errorMsg: %s;", error.getErrorCode(), error.getDescription().toString());
                Log.i(TAG, logStr);

                listenter.onReceivedError(error.getErrorCode(), error.getDescription().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.i(TAG, "onReceivedHttpError -----" + errorResponse.getEncoding());
            if (listenter == null) {
                return;
            }
            listenter.onReceivedHttpError(errorResponse.getStatusCode(), errorResponse.getEncoding());
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Log.i(TAG, "shouldOverrideKeyEvent -----");
            if (listenter == null) {
                return super.shouldOverrideKeyEvent(view, event);
            }
            // With a listener, its answer alone decides: true means the WebView leaves the key
            // event to the host.
            return listenter.shouldOverrideKeyEvent(event.getKeyCode());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i(TAG, "shouldOverrideUrlLoading ----- ");

            String requestingUrl = request.getUrl().toString();
            String requestingScheme = request.getUrl().getScheme();

            // Every navigation is loaded by hand and true returned, so the WebView never follows
            // links itself: http and https load as requested, and any other scheme reloads the
            // view's original URL instead.
            view.loadUrl(("http".equals(requestingScheme) || "https".equals(requestingScheme)) ? requestingUrl : view.getOriginalUrl());
            return true;
        }
    }

    /**
     * Does nothing until onCreate has found the panel; otherwise starts the rotate animation on
     * the loading image and shows the panel.
     */
    public void startAnimation() {
        if (instance == null || panelLoading == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(instance, R.anim.rotate);
        imageLoading.startAnimation(animation);
        panelLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the spinner's animation and hides its panel; a no-op before onCreate finds the panel.
     */
    public void stopAnimation() {
        if (panelLoading == null) {
            return;
        }
        imageLoading.clearAnimation();
        panelLoading.setVisibility(View.GONE);
    }
}
