package com.garnolia.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Unity's part: its player activity and the listener it hands to the bridge. Robolectric's
 * WebView loads nothing, so it plays the page engine's part too.
 */
public class Unity implements IWebViewListenter {
    public final List<String> calls = new ArrayList<>();
    public final Activity activity;

    public Unity() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The bridge reads the field once a process; each test has a new player activity.
        Field field = MixWebViewBridge.class.getDeclaredField("currentActivity");
        field.setAccessible(true);
        field.set(MixWebViewBridge.shareInstance(), activity);
    }

    protected void call(String what) {
        calls.add(what);
    }

    /** The activity that the last startActivity asked for, created as Android would. */
    public <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page engine: the view's client hears the page start and finish. */
    public static void load(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
    }

    /** A finger's tap on the view. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Override
    public void onPagePreloadFinish() {
        call("onPagePreloadFinish");
    }

    @Override
    public void onPageStarted(String url) {
        call("onPageStarted " + url);
    }

    @Override
    public void onPageFinished(String url) {
        call("onPageFinished " + url);
    }

    @Override
    public void onPageClose(String url, boolean timeOut) {
        call("onPageClose " + url + " " + timeOut);
    }

    @Override
    public void onReceivedError(int code, String description) {
        call("onReceivedError " + code + " " + description);
    }

    @Override
    public void onReceivedHttpError(int statusCode, String encoding) {
        call("onReceivedHttpError " + statusCode + " " + encoding);
    }

    @Override
    public boolean shouldOverrideKeyEvent(int keyCode) {
        call("shouldOverrideKeyEvent " + keyCode);
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
