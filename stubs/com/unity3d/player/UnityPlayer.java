// Stand-in for the Unity engine's player view, which no registry serves. It renders nothing; each
// message sent to Unity is written to the Android log under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public void quit() {
        // The stand-in runs no engine, so there is nothing to shut down.
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
