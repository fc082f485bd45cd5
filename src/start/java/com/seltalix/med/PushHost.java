/*
 * Reads a JSON message file, turns it into the extras Bundle a RemoteMessage carries, and hands it
 * straight to CustomNotificationService.onMessageReceived under Robolectric. Data keys are copied
 * as strings, and the optional notification block becomes gcm.n. keys, the same shape
 * CustomNotificationServiceTest builds in its deliver helper. After delivery it prints the
 * channels and then, for each posted notification, inflates its RemoteViews, clicks every expanded
 * button and sends the body's content intent. It reads the activities those actions start back
 * from the shadow application in the order they started.
 */
package com.seltalix.med;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.TreeSet;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part on a phone under Robolectric. It reads a message file
 * ({"notification": {"title", "body"}, "data": {...}}, the block optional), delivers it to
 * CustomNotificationService as push delivery does, and prints what the app then shows.
 * Run it with: mvn -B -q test -Dtest=PushHost [-Dmessage=path/to/message.json]
 */
@RunWith(RobolectricTestRunner.class)
public class PushHost {
    /**
     * The Robolectric application is the context for inflating the RemoteViews and also the queue
     * that records every activity start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deliver() throws Exception {
        // The default path is resolved against the working directory, so a bare mvn run from the
        // project root finds it.
        final String path = System.getProperty("message", "src/start/message.json");
        final JSONObject file = new JSONObject(
                new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        // The delivered extras: the data keys, and the notification block under "gcm.n.".
        final Bundle extras = new Bundle();
        // A file without a "data" object still runs; the loop then copies nothing and only the
        // notification block reaches the service.
        final JSONObject keys = file.has("data") ? file.getJSONObject("data") : new JSONObject();
        for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
            final String key = it.next();
            extras.putString(key, keys.getString(key));
        }
        final JSONObject block = file.optJSONObject("notification");
        if (block != null) {
            // The gcm.n.e key is set to "1" together with the title and body, matching what the
            // tests pass when they deliver a message with a notification block.
            extras.putString("gcm.n.e", "1");
            // optString with a null fallback puts null into the bundle for a missing title or
            // body, rather than an empty string.
            extras.putString("gcm.n.title", block.optString("title", null));
            extras.putString("gcm.n.body", block.optString("body", null));
        }
        // setupService creates the service and runs onCreate, and onMessageReceived is then called
        // synchronously, so every notification is already posted when the printing below starts.
        Robolectric.setupService(CustomNotificationService.class)
                .onMessageReceived(new RemoteMessage(extras));

        // Channels come from the manager itself, while the posted notifications are read from its
        // shadow, which records each notify call.
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        System.out.println("Message " + path);
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            System.out.println("channel: " + channel.getId() + " (" + channel.getName() + ")");
        }
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Applying the RemoteViews into a throwaway FrameLayout inflates a real view tree, so
            // the printed text is what the layout would show.
            final View collapsed = notification.contentView.apply(app, new FrameLayout(app));
            System.out.println("collapsed: title \"" + text(collapsed, R.id.title) + "\", summary \""
                    + text(collapsed, R.id.summary) + "\"");
            // The expanded view and its buttons are printed only when the service set a big
            // content view.
            if (notification.bigContentView != null) {
                final View expanded = notification.bigContentView.apply(app, new FrameLayout(app));
                System.out.println("expanded: title \"" + text(expanded, R.id.title) + "\", body \""
                        + text(expanded, R.id.body) + "\", image "
                        + (expanded.findViewById(R.id.image).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
                final ViewGroup buttons = expanded.findViewById(R.id.actions_container);
                for (int i = 0; i < buttons.getChildCount(); i++) {
                    // Each click fires that button's pending intent, and the activity it starts is
                    // taken from the queue straight away so the next button reads its own start.
                    buttons.getChildAt(i).findViewById(R.id.action_button_root).performClick();
                    System.out.println("button \"" + text(buttons.getChildAt(i), R.id.action_text)
                            + "\" taps action \"" + shadowOf(app).getNextStartedActivity().getStringExtra("action") + "\"");
                }
            }
            // The body tap is sent after the buttons, so the next started activity in the queue is
            // the one this intent opened.
            notification.contentIntent.send();
            final Intent tap = shadowOf(app).getNextStartedActivity();
            System.out.println("body tap: " + tap.getComponent().getShortClassName() + ", action " + tap.getAction());
            // The extras are copied into a TreeSet so the keys print in sorted, repeatable order.
            for (String key : new TreeSet<>(tap.getExtras().keySet())) {
                System.out.println("  " + key + " = " + tap.getExtras().get(key));
            }
        }
    }

    /**
     * The view with this id must be a TextView, otherwise the cast throws.
     */
    private static String text(final View view, final int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
