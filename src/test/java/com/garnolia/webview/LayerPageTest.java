/*
 * One test follows the layer page through its life. A move before any render does nothing, and the
 * first render adds one view with the given URL and rect. A move sets the corner by truncating the
 * floats, and a second render reuses that view with the new URL and rect. Opening the countdown
 * page hides the layer, and closing that page shows it again.
 */
package com.garnolia.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garnolia.h5.webview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayerPageTest {
    private static final String URL = "https://example.com/layer";

    private static void assertRect(WebView view, int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(x, params.leftMargin);
        assertEquals(y, params.topMargin);
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    @Test
    public void rendersMovesAndHidesBehindTheCountdownPage() throws Exception {
        Unity unity = new Unity();
        ViewGroup content = unity.activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // Nothing rendered yet: nothing to move.
        MixWebViewBridge.bridgeObtainLayerWebView(5, 5);
        assertEquals(before, content.getChildCount());

        MixWebViewBridge.bridgeRenderLayerWebView(
                "{\"posX\":10,\"posY\":20,\"width\":300,\"height\":200,\"url\":\"" + URL + "\"}");
        // The first render appends the layer page, so it sits at the old child count.
        WebView layer = (WebView) content.getChildAt(before);
        assertEquals(URL, shadowOf(layer).getLastLoadedUrl());
        assertRect(layer, 10, 20, 300, 200);

        // The int cast truncates 40.7 to 40.
        MixWebViewBridge.bridgeObtainLayerWebView(40.7f, 50f);
        assertRect(layer, 40, 50, 300, 200);

        MixWebViewBridge.bridgeRenderLayerWebView(
                "{\"posX\":1,\"posY\":2,\"width\":30,\"height\":40,\"url\":\"" + URL + "/2\"}");
        // Still one extra child: the second render added no new view.
        assertEquals(before + 1, content.getChildCount());
        assertSame(layer, content.getChildAt(before));
        assertEquals(URL + "/2", shadowOf(layer).getLastLoadedUrl());
        assertRect(layer, 1, 2, 30, 40);

        MixWebViewBridge.bridgeProloadWebView("[\"https://example.com/offer\"]", unity);
        // With zero seconds the close button finishes the page at once, without tips, and the
        // layer page wakes.
        MixWebViewBridge.bridgeJumpWebView("https://example.com/offer", 0, 1, unity);
        MixWebViewActivity page = unity.started(MixWebViewActivity.class);
        assertEquals(View.GONE, layer.getVisibility());
        page.findViewById(R.id.mix_id_btn_close).performClick();
        assertEquals(View.VISIBLE, layer.getVisibility());
    }
}
