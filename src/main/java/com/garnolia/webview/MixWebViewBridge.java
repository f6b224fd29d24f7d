/*
 * Static entry points that drive the web views, each posting its work to the host activity's UI
 * thread and returning success at once, so the result only means the work was queued. The
 * singleton finds that activity once, by reading UnityPlayer.currentActivity through reflection.
 * Gson parses the string arguments: a list of URLs for preloading and MixWebInfo objects for the
 * layer and custom views. The jump call closes any showing custom view, stores the listener on
 * MixWebViewActivity and starts it with url, seconds and amount extras.
 */
package com.garnolia.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MixWebViewBridge {
    private static final String TAG = "UniWebView";
    private static Gson gson = new Gson();
    /**
     * Null when the lookup fails; the bridge calls use it unchecked, so they depend on the lookup
     * succeeding.
     */
    private Activity currentActivity = null;

    private MixWebViewBridge() {
        try {
            // Reflection avoids a compile-time dependency on the Unity player; a missing class or
            // field ends in the catch with the activity left null.
            Class clazz = Class.forName("com.unity3d.player.UnityPlayer");
            Field field = clazz.getField("currentActivity");
            field.setAccessible(true);
            // Passing the class object works because currentActivity is a static field, for which
            // get ignores its argument.
            Object obj = field.get(clazz);
            if (obj != null && obj instanceof Activity) {
                Log.i(TAG, String.format("currentActivity name: %s;", obj.getClass().getName()));
                this.currentActivity = ((Activity) obj);
            } else Log.e(TAG, "can not find currentActivity ");
        } catch (Exception e) {
            Log.e(TAG, "can not find currentActivity ", e);
        }
    }

    /**
     * The JVM creates INSTANCE on first access to this holder, so the lookup runs once and later
     * calls keep the activity found then.
     */
    public static class Singleton {
        public static final MixWebViewBridge INSTANCE = new MixWebViewBridge();

        private Singleton() {}
    }

    public static MixWebViewBridge shareInstance() {
        return Singleton.INSTANCE;
    }

    //webview preload
    public static String bridgeProloadWebView(final String jsonParams, final IWebViewListenter iWebViewListenter) {
        Log.i(TAG, "bridgeProloadWebView jsonParams: " + jsonParams);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType(); // 指定集合对象属性
        // Parsed on the calling thread before posting, so malformed JSON throws to the caller
        // rather than on the UI thread.
        final List<String> urlList = gson.fromJson(jsonParams, type);
        MixWebViewBridge.Singleton.INSTANCE.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MixWebViewPreload.shareInstance().preload(MixWebViewBridge.Singleton.INSTANCE.currentActivity, urlList, iWebViewListenter);
            }
        });
        return "success";
    }

    //obtain layer webview
    public static String bridgeObtainLayerWebView(final float posX, final float posY) {
        Log.i(TAG, "bridgeObtainWebView posX: " + posX + "; posY: " + posY);
        MixWebViewBridge.Singleton.INSTANCE.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //创建层级webview
                MixLayerWebView.shareInstance().obtain(posX, posY);
            }
        });
        return "success";
    }

    //render layer webview
    public static String bridgeRenderLayerWebView(final String jsonParams) {
        Log.i(TAG, "bridgeRenderLayerWebView jsonParams: " + jsonParams);
        MixWebViewBridge.Singleton.INSTANCE.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsed inside the runnable, so a failure here surfaces on the UI thread.
                MixWebInfo renderParams = gson.fromJson(jsonParams, MixWebInfo.class);
                MixLayerWebView.shareInstance().render(MixWebViewBridge.Singleton.INSTANCE.currentActivity, renderParams);
            }
        });
        return "success";
    }

    //jump native webview
    public static String bridgeJumpWebView(final String url, final int seconds, final double amount, final IWebViewListenter listenter) {
        Log.i(TAG, String.format("bridgeJumpWebView url: %s;", url));
        MixWebViewBridge.Singleton.INSTANCE.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An open custom view is closed before the activity starts.
                            if (MixCustomWebView.shareInstance().isShowing()) {
                                MixCustomWebView.shareInstance().close(false);
                            }
                            // Stored statically before startActivity, since the activity reads the
                            // listener from there, not from the intent.
                            MixWebViewActivity.setListenter(listenter);
                            Intent intent = new Intent(MixWebViewBridge.Singleton.INSTANCE.currentActivity, MixWebViewActivity.class);
                            intent.putExtra("url",  url);
                            // Sent as an int; the activity multiplies it by 1000 into
                            // milliseconds.
                            intent.putExtra("seconds", seconds);
                            intent.putExtra("amount",  amount);
                            Log.i(TAG, "ready to webview");
                            MixWebViewBridge.Singleton.INSTANCE.currentActivity.startActivity(intent);
                        } catch (Exception e) {
                            // Failures are only logged; the caller already received success.
                            Log.e(TAG, "open webview catch unknow exception", e);
                        }
                    }
                }
        );
        return "success";
    }

    //jump native webview
    public static String bridgeJumpCustomWebView(final String jsonParams, final IWebViewListenter listenter) {
        Log.i(TAG, "bridgeJumpCustomWebView jsonParams: " + jsonParams);
        MixWebViewBridge.Singleton.INSTANCE.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        MixWebInfo webInfo = gson.fromJson(jsonParams, MixWebInfo.class);
                        MixCustomWebView.shareInstance().showAndReset(MixWebViewBridge.Singleton.INSTANCE.currentActivity, webInfo, listenter);
                    }
                }
        );
        return "success";
    }
    //close custom webview
    public static String bridgeCloseCustomWebView() {
        MixWebViewBridge.Singleton.INSTANCE.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        MixCustomWebView.shareInstance().close(true);
                    }
                }
        );
        return "success";
    }
}
