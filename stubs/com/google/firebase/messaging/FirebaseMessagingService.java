// Stand-in for Firebase Cloud Messaging's service, which needs Google's servers. Push delivery
// (here the host: a test or the start in the README) calls onMessageReceived with a message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushMessage;

public abstract class FirebaseMessagingService extends Service {
    /** Called by push delivery for each message that arrives. */
    public void onMessageReceived(final PushMessage message) {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
