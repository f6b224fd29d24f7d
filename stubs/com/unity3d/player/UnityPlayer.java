package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player class, which is not rebuilt here: only the field MixWebViewBridge
 * reads. The example and the tests set it to the activity that plays Unity's player activity.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
