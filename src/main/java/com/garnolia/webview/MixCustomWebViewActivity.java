/*
 * Shows a WebView handed over beforehand by setWebview in a full-screen activity, with a toolbar
 * and close and refresh buttons. setWebview must run before the activity starts, since onCreate
 * finishes at once when the static view is still null. The view is added to the root panel with a
 * 128-pixel top margin and the mask is hidden. Close finishes the activity, then calls
 * exitFullScreen on the MixCustomWebView singleton.
 */
package com.garnolia.webview;

import com.garnolia.h5.webview.R;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MixCustomWebViewActivity extends Activity {
    private static final String TAG = "UniWebView";

    private RelativeLayout rootView = null;

    private View btnClose = null;
    /**
     * Static, so the close listener finishes the most recently created activity.
     */
    private static MixCustomWebViewActivity instance = null;
    /**
     * Kept from setWebview until onCreate adds it; nothing here clears it, so later launches reuse
     * the same view.
     */
    private static WebView webview = null;

    public static void setWebview(WebView webview) {
        // A view can have only one parent, so it is detached here; adding a still-attached view in
        // onCreate would throw IllegalStateException.
        if (webview.getParent() != null) {
            ((ViewGroup) webview.getParent()).removeView(webview);
        }
        MixCustomWebViewActivity.webview = webview;
    }

    /**
     * Sets the FLAG_FULLSCREEN window flag, decor flags that hide the status bar and lay content
     * out beneath it, and from Android P short-edge cutout mode; a null activity or window is
     * ignored.
     */
    public void hideStatusBar(Activity activity) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MixCustomWebViewActivity.webview == null) {
            Log.e(TAG, "The urls need to be preloaded");
            finish();
            return;
        }

        MixCustomWebViewActivity.instance = this;
        hideStatusBar(this);
        setContentView(R.layout.activity_mix_sdk_webview);

        rootView = findViewById(R.id.mix_id_panel_activity);
        View toolbar = rootView.findViewById(R.id.mix_id_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        params.topMargin = 128;
        // Index 2 puts the view after the root's first two children, so children declared later in
        // the layout draw over it; with fewer children addView throws IndexOutOfBoundsException.
        rootView.addView(MixCustomWebViewActivity.webview, 2, params);
        View mask = rootView.findViewById(R.id.mix_id_panel_mask);
        mask.setVisibility(View.GONE);

        btnClose = rootView.findViewById(R.id.mix_id_btn_close);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.finish();
                MixCustomWebView.shareInstance().exitFullScreen();
            }
        });

        View btnRefresh = rootView.findViewById(R.id.mix_id_btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MixCustomWebViewActivity.webview.reload();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Releases above Honeycomb and below KitKat take the first branch, KitKat and later
            // the immersive one.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                // IMMERSIVE_STICKY lets a swipe show the hidden navigation bar only briefly; the
                // LAYOUT flags size content as if the bars were hidden, so it does not shift when
                // they appear.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }
}
