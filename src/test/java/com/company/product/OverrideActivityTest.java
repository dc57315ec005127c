/*
 * Robolectric tests for OverrideActivity that drive it through its lifecycle and check what it
 * passes on: links and headset plug changes sent to Unity, new intents forwarded as starts of the
 * messaging service, and the carrier signal level kept while resumed. UnityPlayer.UnitySendMessage
 * writes each message to the log under the tag "Unity" as "object.method(message)", so each test
 * reads the shadow log instead of a running engine. The shadow log gathers every entry from
 * creation onward, so tests clear it before the step whose messages they compare.
 */
package com.company.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.firebase.messaging.MessageForwardingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class OverrideActivityTest {

    /**
     * The one application instance behind the package manager, the broadcasts, the started
     * services and the telephony service used by these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps the logged order, so a test can compare the exact sequence of messages.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchLinkReachesUnity() {
        // The manifest routes both the launcher and the app's own links to OverrideActivity.
        PackageManager packageManager = app.getPackageManager();
        assertEquals(OverrideActivity.class.getName(), packageManager
                .getLaunchIntentForPackage("com.company.product").getComponent().getClassName());
        // Resolving this link through the package manager checks the manifest's link filter, not
        // only the launcher entry.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("product://open?id=7"));
        assertEquals(OverrideActivity.class.getName(),
                packageManager.resolveActivity(view, 0).activityInfo.name);

        Robolectric.buildActivity(OverrideActivity.class, view).create();
        assertEquals(Arrays.asList("URLSchemeReceiver.TriggerOpenURL(product://open?id=7)"),
                unityMessages());

        // Without clearing, the first launch's message would still be at the head of the list.
        ShadowLog.clear();
        Robolectric.buildActivity(OverrideActivity.class).create();
        // An intent with no data yields an empty message, not "null", which the string
        // concatenation in UnitySendMessage would print for a null argument.
        assertEquals(Arrays.asList("URLSchemeReceiver.TriggerOpenURL()"), unityMessages());
    }

    @Test
    public void headsetPlugIsToldToUnityUntilDestroyed() {
        ActivityController<OverrideActivity> controller =
                Robolectric.buildActivity(OverrideActivity.class).create();
        // Drops the link message logged during create, so only the headset messages are compared.
        ShadowLog.clear();

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // A plug broadcast without a "state" extra produces no message, so three broadcasts give
        // two entries: state 1 maps to 1 and state 0 maps to 2.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        // Broadcasts are delivered on the main looper, so it must run idle before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("PhotonVoice2.AudioSessionStateChange(1)",
                "PhotonVoice2.AudioSessionStateChange(2)"), unityMessages());

        controller.destroy();
        // After destroy no receiver for the headset action is left registered with the
        // application.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
    }

    @Test
    public void newIntentIsForwardedToMessaging() {
        ActivityController<OverrideActivity> controller =
                Robolectric.buildActivity(OverrideActivity.class).create();
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("product://push"))
                .putExtra("from", "sender");
        controller.newIntent(push);

        // The forwarded intent keeps the extras and data of the new intent but carries the
        // messaging receive action.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(),
                started.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", started.getAction());
        assertEquals("sender", started.getStringExtra("from"));
        assertEquals(Uri.parse("product://push"), started.getData());
    }

    @Test
    public void signalLevelIsKeptWhileResumed() {
        ActivityController<OverrideActivity> controller =
                Robolectric.buildActivity(OverrideActivity.class).create().start().resume();
        OverrideActivity activity = controller.get();
        ShadowTelephonyManager telephony =
                shadowOf(app.getSystemService(TelephonyManager.class));

        // Level 4 from rsrp -80.
        telephony.setAllCellInfo(Arrays.asList(lte(-80)));
        // Each level check follows a signal strength update that comes after the cell list is set.
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        assertEquals(4, activity.getCarrierAntennaBar());

        // Each cell overwrites the previous one: the GSM cell's level 2 (rssi -100) wins.
        telephony.setAllCellInfo(Arrays.asList(lte(-80), gsm(-100)));
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        assertEquals(2, activity.getCarrierAntennaBar());

        telephony.setAllCellInfo(null);
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        // With no cell list the bar reads -3.
        assertEquals(-3, activity.getCarrierAntennaBar());

        controller.pause();
        telephony.setAllCellInfo(Arrays.asList(lte(-80)));
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        // While paused, the update leaves the last value of -3 in place instead of the level 4 the
        // LTE cell gave before.
        assertEquals(-3, activity.getCarrierAntennaBar());

        // On SDK 35 cell location needs fine location: coarse alone would make listen throw.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.resume();
        // Masks the registered event flags down to the cell location bit.
        assertEquals(0, telephony.getEventFlags() & PhoneStateListener.LISTEN_CELL_LOCATION);
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.resume();
        assertEquals(PhoneStateListener.LISTEN_CELL_LOCATION,
                telephony.getEventFlags() & PhoneStateListener.LISTEN_CELL_LOCATION);
    }

    /**
     * Builds an LTE cell whose only set field is its RSRP.
     */
    private static CellInfo lte(int rsrp) {
        return CellInfoLteBuilder.newBuilder().setCellSignalStrength(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build()).build();
    }

    /**
     * Builds a GSM cell whose only set field is its RSSI.
     */
    private static CellInfo gsm(int rssi) {
        return CellInfoGsmBuilder.newBuilder().setCellSignalStrength(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build()).build();
    }
}
