/*
 * Drives the library once as the game would and prints what each step produced, with every input
 * read from a system property that has a default. The steps run in order: preload the URL list,
 * render the layer page, open the countdown page, then open the custom page. The countdown and
 * custom pages look their URLs up among the views preloaded in the first step. A URL left out of
 * that list makes the countdown activity finish at once and the custom page show nothing. Listener
 * callbacks are printed as they arrive rather than collected.
 */
package com.garnolia.webview;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnolia.h5.webview.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Plays Unity's part once, under Robolectric, with the input given as system properties (see the
 * README), and prints each callback and what each page showed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class MixWebViewExample {
    /**
     * Formats a view's left and top margins, width and height; for the default custom input this
     * prints "(10,20) 300x200". The cast holds for views added to the content frame with
     * FrameLayout params.
     */
    private static String rect(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return String.format("(%d,%d) %dx%d", params.leftMargin, params.topMargin, params.width, params.height);
    }

    @Test
    public void run() throws Exception {
        String urls = System.getProperty("urls", "[\"https://example.com/a\",\"https://example.com/b\"]");
        String url = System.getProperty("url", "https://example.com/a");
        int seconds = Integer.parseInt(System.getProperty("seconds", "30"));
        double amount = Double.parseDouble(System.getProperty("amount", "0.5"));
        String custom = System.getProperty("custom", "{\"posX\":10,\"posY\":20,\"width\":300,\"height\":200,\"url\":\"https://example.com/b\"}");
        String layer = System.getProperty("layer", "{\"posX\":0,\"posY\":0,\"width\":200,\"height\":100,\"url\":\"https://example.com/layer\"}");

        // Overriding call prints each callback instead of adding it to the calls list; the
        // constructor still creates the player activity and points the bridge at it.
        Unity unity = new Unity() {
            @Override
            protected void call(String what) {
                System.out.println("listener: " + what);
            }
        };
        // The layer and custom pages are added to this frame, so its last child is the one added
        // most recently.
        ViewGroup content = unity.activity.findViewById(android.R.id.content);

        System.out.println("preload " + urls);
        MixWebViewBridge.bridgeProloadWebView(urls, unity);
        // Gson reads the JSON array into a raw List, whose elements are the URL strings; each
        // preloaded view then plays a start and finish so that onPagePreloadFinish can fire.
        for (String each : new Gson().<List<String>>fromJson(urls, List.class)) {
            Unity.load(MixWebViewPreload.shareInstance().getWebView(each), each);
        }

        System.out.println("layer page " + layer);
        MixWebViewBridge.bridgeRenderLayerWebView(layer);
        // Render appends the view on its first call, so the last child is the layer page.
        View layerView = content.getChildAt(content.getChildCount() - 1);
        System.out.println("layer page shows " + shadowOf((WebView) layerView).getLastLoadedUrl() + " at " + rect(layerView));

        System.out.println("countdown page " + url + ", " + seconds + " s, $" + amount);
        MixWebViewBridge.bridgeJumpWebView(url, seconds, amount, unity);
        // Builds the activity from the intent the jump started, as Android would.
        MixWebViewActivity page = unity.started(MixWebViewActivity.class);
        // The page finishes during creation when the URL was not preloaded.
        if (!page.isFinishing()) {
            // The page's WebView is child 1 of the activity's panel.
            Unity.load((WebView) ((ViewGroup) page.findViewById(R.id.mix_id_panel_activity)).getChildAt(1), url);
            System.out.println("layer page hung up: " + (layerView.getVisibility() != View.VISIBLE));
            // With seconds above zero, closing early shows the tips panel with the remaining time;
            // with zero seconds the page closes straight away and the tips never show.
            page.findViewById(R.id.mix_id_btn_close).performClick();
            if (page.findViewById(R.id.mix_id_panel_tips).getVisibility() == View.VISIBLE) {
                System.out.println("tips: " + ((TextView) page.findViewById(R.id.mix_id_text_seconds)).getText());
                page.findViewById(R.id.mix_id_btn_abandon).performClick();
            }
            System.out.println("layer page woken up: " + (layerView.getVisibility() == View.VISIBLE));
        } else {
            System.out.println("countdown page closed at once: not preloaded");
        }

        System.out.println("custom page " + custom);
        MixWebViewBridge.bridgeJumpCustomWebView(custom, unity);
        if (MixCustomWebView.shareInstance().isShowing()) {
            View customView = content.getChildAt(content.getChildCount() - 1);
            System.out.println("custom page shows at " + rect(customView));
            // A single tap on the embedded page starts the full-screen activity.
            Unity.tap(customView);
            MixCustomWebViewActivity full = unity.started(MixCustomWebViewActivity.class);
            // Full screen reuses the same view object, moved into the activity's panel rather than
            // copied.
            System.out.println("tap: full screen: " + (customView.getParent() == full.findViewById(R.id.mix_id_panel_activity)));
            full.findViewById(R.id.mix_id_btn_close).performClick();
            // The close button returns the view to the content frame at its earlier rect.
            System.out.println("close: back at " + rect(customView) + ": " + (customView.getParent() == content));
            // Detaches the view and reports onPageClose with timeOut false.
            MixWebViewBridge.bridgeCloseCustomWebView();
        } else {
            System.out.println("custom page shows nothing: not preloaded");
        }
    }
}
