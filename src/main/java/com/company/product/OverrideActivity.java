/*
 * Bridges Android system events into a Unity game activity. onCreate releases any Unity player the
 * field already holds, registers a headset-plug receiver and sends the launch URI to Unity's
 * URLSchemeReceiver. onNewIntent passes later intents to Firebase's MessageForwardingService.
 * onResume registers a phone-state listener and onPause removes it. The listener stores the latest
 * cell signal reading in static fields that getCarrierAntennaBar returns. onCreate must set
 * telephonyManager before onResume or onPause use it.
 */
package com.company.product;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class OverrideActivity extends UnityPlayerActivity {

    private static final String[] PERMISSION_BINDLOCATIONACTION =
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    TelephonyManager telephonyManager;
    /**
     * Static, so every instance of this activity shares them. Both start at 0, and each signal
     * callback resets them to -3 before it reads the cells.
     */
    private static int carrierAntennaRssi;
    private static int carrierAntennaLv;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // An intent with no action is ignored rather than reaching the switch.
            if (action == null) return;

            switch(action) {
                case Intent.ACTION_HEADSET_PLUG:
                    Log.e("OverrideActivity", "####### Intent.ACTION_HEADSET_PLUG");

                    // The default of -1 covers an intent that has no "state" extra.
                    int state = intent.getIntExtra("state", -1);
                    Log.e("OverrideActivity", "####### Intent.ACTION_HEADSET_PLUG state = " + state);
                    // State 0 sends "2" (unplugged) and any positive state, such as 1, sends "1"
                    // (plugged). The missing-extra value -1 matches neither branch, so Unity gets
                    // no message.
                    if (state == 0) {
                        // Unplugged
                        UnityPlayer.UnitySendMessage("PhotonVoice2",
                                "AudioSessionStateChange", "2");
                    }
                    else if(state > 0) {
                        // Plugged
                        UnityPlayer.UnitySendMessage("PhotonVoice2",
                                "AudioSessionStateChange", "1");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {

        // Copies the new intent's extras and data into a RECEIVE intent so that the Firebase
        // forwarding service handles messages that reach the activity while it is already running.
        Intent i = new Intent(this, MessageForwardingService.class);
        i.setAction("com.google.android.c2dm.intent.RECEIVE");
        i.putExtras(intent);
        i.setData(intent.getData());
        startService(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Quits a player the inherited field already holds before super.onCreate sets up the
        // player.
        if ( mUnityPlayer!=null )
        {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);
        // onPause and onResume dereference this field, so it has to be assigned here.
        telephonyManager =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(
                broadcastReceiver,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Forward the launching URL scheme data to Unity
        Uri uri = getIntent().getData();
        // When the intent has no URI, an empty string is sent instead, so the Unity side receives
        // one TriggerOpenURL call on every create.
        if(uri != null && uri.toString() != null){
            UnityPlayer.UnitySendMessage("URLSchemeReceiver", "TriggerOpenURL", uri.toString());
        }
        else {
            UnityPlayer.UnitySendMessage("URLSchemeReceiver", "TriggerOpenURL", "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onPause(){
        super.onPause();
        Log.e("OverrideActivity", "################# onPause");

        // LISTEN_NONE stops all callbacks while the activity is paused. onResume registers the
        // listener again.
        telephonyManager.listen(phoneState, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.e("OverrideActivity", "################# onResume");

        // Signal strength and service state are combined as bit flags, and the cell-location flag
        // is ORed in below.
        int mListeningMod = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE ;
        // Cell location updates are requested only when the location permission they need is
        // granted: fine location from Android 10 on, coarse before. The other two flags are always
        // requested.
        String cellLocationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        if ( checkSelfPermission(cellLocationPermission) ==
                PackageManager.PERMISSION_GRANTED)
        {
            mListeningMod = mListeningMod | PhoneStateListener.LISTEN_CELL_LOCATION ;
        }


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            /**
             * Over JELLY_BEAN_MR1(17)
             * */
        }
        // Registers the listener with whichever flags were collected, so the mask differs
        // depending on whether the permission is granted.
        telephonyManager.listen( phoneState , mListeningMod);
    }

    /**
     * Returns the level stored by the last signal callback. It is 0 before any callback and -3
     * when no LTE, GSM or CDMA cell was read.
     */
    public int getCarrierAntennaBar() {
        return carrierAntennaLv;
    }

    public PhoneStateListener phoneState = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.d("TM", "PhoneStateListener");

            // -3 marks that no matching cell was read. It stays in place when the list holds no
            // such cell or when the lookup throws.
            carrierAntennaRssi = -3;
            carrierAntennaLv = -3;


            try{
                // Each matching cell overwrites the values, so the last matching entry wins. For
                // example, [LTE level 3, GSM level 1] leaves the level at 1.
                for( CellInfo cell:telephonyManager.getAllCellInfo() ) {
                    if( cell instanceof CellInfoLte ) {
                        Log.d("TM", "CellInfoLte");
                        carrierAntennaRssi = ((CellInfoLte) cell).getCellSignalStrength().getDbm() ;
                        Log.d("TM", "cellSig=" + String.valueOf(carrierAntennaRssi));

                        carrierAntennaLv = ((CellInfoLte) cell).getCellSignalStrength().getLevel() ;
                        Log.d("TM", "cellLv=" + String.valueOf(carrierAntennaLv));
                    }
                    // getting each cell signal value
                    if(cell instanceof CellInfoGsm) {
                        Log.d("TM", "CellInfoGsm");
                        carrierAntennaRssi = ((CellInfoGsm) cell).getCellSignalStrength().getDbm() ;
                        Log.d("TM", "getDbm=" + String.valueOf(carrierAntennaRssi));
                        carrierAntennaLv = ((CellInfoGsm) cell).getCellSignalStrength().getLevel() ;
                        Log.d("TM", "cellLv=" + String.valueOf(carrierAntennaLv));
                    }
                    if(cell instanceof CellInfoCdma) {
                        Log.d("TM", "CellInfoCdma");
                        carrierAntennaRssi = ((CellInfoCdma) cell).getCellSignalStrength().getDbm() ;
                        Log.d("TM", "getDbm=" + String.valueOf(carrierAntennaRssi));
                        carrierAntennaLv = ((CellInfoCdma) cell).getCellSignalStrength().getLevel() ;
                        Log.d("TM", "cellLv=" + String.valueOf(carrierAntennaLv));
                    }
                }
            }
            catch (Exception e){
                // Any exception, such as iterating a null cell list, ends the loop here. Values
                // written before the failure are kept.
                Log.d("SignalStrength", "+++++++++++++++++++++++++++++++ null array spot 3: "+e) ;
            }

            super.onSignalStrengthsChanged(signalStrength);
        }
    };

}
