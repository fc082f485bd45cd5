/*
 * Handles the app's notification-action broadcast by starting MainActivity with the
 * FLUTTER_NOTIFICATION_ACTION intent action and the received action string. A broadcast with a
 * different action, or one without an action extra, is logged and otherwise ignored.
 */
package com.seltalix.med;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationActionReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    @Override
    public final void onReceive(final Context context,
                                final Intent intent) {
        Log.d(TAG, "Received broadcast action: " + intent.getAction() +
                ", extras: " + intent.getExtras());

        // areEqual is null-safe, so a broadcast without an action simply fails the check.
        if (Intrinsics.areEqual(intent.getAction(),
                "com.seltalix.med.NOTIFICATION_ACTION")) {
            try {
                String action = intent.getStringExtra("action");
                if (action != null) {
                    Log.d(TAG, "Processing action: " + action);

                    // Start the main activity with the action
                    Intent launchIntent = new Intent(context, MainActivity.class);
                    // NEW_TASK is needed because a receiver's context is not an Activity, and
                    // starting an activity from it without the flag throws.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setAction("FLUTTER_NOTIFICATION_ACTION");
                    launchIntent.putExtra("action", action);
                    Log.d(TAG, "Starting activity with intent: " +
                            launchIntent.getAction());

                    context.startActivity(launchIntent);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error handling notification action", e);
            }
        }
    }
}
