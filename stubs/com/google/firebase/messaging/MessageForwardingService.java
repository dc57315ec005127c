// Stand-in for the Firebase messaging library's forwarding service, which no registry we reach
// serves: it logs the intent it is started with and stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.i("MessageForwardingService", "action=" + intent.getAction()
                    + " data=" + intent.getData() + " extras=" + intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
