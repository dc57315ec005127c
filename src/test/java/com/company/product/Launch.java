package com.company.product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric plays Android and launches the app's launcher activity from its
 * manifest, with the link given as -Dlink=... as the intent's data. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Log output, including the messages sent to Unity, goes to standard output so a run shows
        // it.
        ShadowLog.stream = System.out;
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.company.product");
        String link = System.getProperty("link");
        // An absent or empty link leaves the intent without data.
        if (link != null && !link.isEmpty()) {
            intent.setData(Uri.parse(link));
        }
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The full lifecycle runs so pause and destroy code executes too.
        Robolectric.buildActivity(activity, intent).create().start().resume().pause().destroy();
    }
}
