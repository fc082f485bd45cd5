/*
 * Checks NotificationActionReceiver both through a real broadcast and by calling onReceive
 * directly. A NOTIFICATION_ACTION broadcast with an action extra must start MainActivity with
 * FLUTTER_NOTIFICATION_ACTION and that extra. Any other broadcast action, or a missing extra, must
 * start nothing.
 */
package com.seltalix.med;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void actionBroadcastStartsMainActivityWithTheAction() {
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.seltalix.med.NOTIFICATION_ACTION")
                .setPackage(app.getPackageName()).putExtra("action", "taken"));
        // Broadcasts are dispatched on the main looper, so nothing is received until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("FLUTTER_NOTIFICATION_ACTION", started.getAction());
        assertEquals("taken", started.getStringExtra("action"));
    }

    @Test
    public void otherBroadcastsAndAMissingActionStartNothing() {
        // Calling onReceive directly skips any intent filter, so only the receiver's own checks
        // can keep these two intents from starting an activity.
        final NotificationActionReceiver receiver = new NotificationActionReceiver();
        receiver.onReceive(app, new Intent("com.seltalix.med.OTHER").putExtra("action", "taken"));
        receiver.onReceive(app, new Intent("com.seltalix.med.NOTIFICATION_ACTION"));

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
