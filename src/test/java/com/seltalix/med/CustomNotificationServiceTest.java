/*
 * Checks CustomNotificationService end to end under Robolectric. Each test builds RemoteMessage
 * extras, posts them through deliver, and inspects the single resulting Notification by inflating
 * its collapsed and expanded RemoteViews. Picture tests serve real PNG bytes from a loopback
 * HttpServer that stopServer shuts after every test. The action helpers assemble the JSON array
 * carried by the "actions" key. Native graphics mode lets bitmaps be encoded, decoded and sampled
 * pixel by pixel.
 */
package com.seltalix.med;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import com.google.firebase.messaging.RemoteMessage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * Holds at most one server; serve overwrites it, so a test that serves twice has to stop the
     * first one before serving again.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // The field stays null in tests that never served anything.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Delivers a message as push delivery does and returns the one notification posted. The keys
     * are the delivered extras: data keys, and the notification block under "gcm.n.".
     */
    private Notification deliver(final String... keysAndValues) {
        final Bundle extras = new Bundle();
        // Arguments are read as key, value pairs; an odd count makes keysAndValues[i + 1] run past
        // the end and throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Clearing first lets tests that deliver several messages still check that this one posted
        // exactly one notification; Notification objects returned earlier stay usable after the
        // cancel.
        manager.cancelAll();
        Robolectric.setupService(CustomNotificationService.class)
                .onMessageReceived(new RemoteMessage(extras));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * Every call inflates a fresh view tree, so clicks or reads on one result never affect
     * another.
     */
    private View apply(final RemoteViews views) {
        return views.apply(app, new FrameLayout(app));
    }

    private static String text(final View view, final int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The index is the button's position among the children of actions_container, which follows
     * the order of the JSON array.
     */
    private View button(final Notification notification, final int index) {
        return ((ViewGroup) apply(notification.bigContentView).findViewById(R.id.actions_container))
                .getChildAt(index);
    }

    private static String actions(final String... entries) {
        return "[" + String.join(",", entries) + "]";
    }

    /**
     * Values are concatenated without escaping, so a quote in an argument breaks the JSON, while a
     * backslash sequence such as \\t reaches the parser as the JSON escape for a tab.
     */
    private static String action(final String title, final String action, final String icon,
                                 final String color) {
        return "{\"title\":\"" + title + "\",\"action\":\"" + action + "\",\"icon\":\"" + icon
                + "\",\"color\":\"" + color + "\"}";
    }

    /** Serves the body with the status on loopback and returns its URL. */
    private String serve(final int status, final byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, and binding to loopback keeps the server
        // local to the test.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every request gets the same status and body, whatever its path.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The context at "/" answers every path, so the /picture.png suffix only gives the URL a
        // file-like name.
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort()
                + "/picture.png";
    }

    private static byte[] png(final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid green fill means a pixel sampled anywhere in the decoded picture reads as
        // Color.GREEN.
        bitmap.eraseColor(Color.GREEN);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void pushMessageBecomesPostedNotification() {
        // Title and body arrive in the notification block, while summary is an ordinary data key.
        final Notification notification = deliver("gcm.n.e", "1", "gcm.n.title", "Dose",
                "gcm.n.body", "Take one pill", "summary", "Morning");

        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel("com.seltalix.med.channel").getImportance());
        assertEquals("com.seltalix.med.channel", notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        // The auto-cancel flag means a tap on the notification also dismisses it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        assertEquals(Notification.DecoratedCustomViewStyle.class.getName(),
                notification.extras.getString(Notification.EXTRA_TEMPLATE));

        assertEquals(R.layout.rtl_notification, notification.contentView.getLayoutId());
        final View collapsed = apply(notification.contentView);
        assertEquals("Dose", text(collapsed, R.id.title));
        assertEquals("Morning", text(collapsed, R.id.summary));

        assertEquals(R.layout.rtl_notification_expanded, notification.bigContentView.getLayoutId());
        final View expanded = apply(notification.bigContentView);
        assertEquals("Dose", text(expanded, R.id.title));
        assertEquals("Take one pill", text(expanded, R.id.body));
        // The message has no "actions" key, so no buttons may be added.
        assertEquals(0, ((ViewGroup) expanded.findViewById(R.id.actions_container)).getChildCount());
    }

    @Test
    public void bodyTapOpensMainActivityWithThePayload() throws Exception {
        final Notification older = deliver("gcm.n.e", "1", "gcm.n.title", "Dose",
                "gcm.n.body", "Take one pill", "action", "open_dose", "dose_id", "7");
        Thread.sleep(2); // a later message, posted in another millisecond
        deliver("action", "open_refill", "dose_id", "8");
        // Sending the older intent after the second delivery checks that it still carries dose 7
        // and open_dose, not the later message's values.
        older.contentIntent.send();

        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("FLUTTER_NOTIFICATION_CLICK", started.getAction());
        assertEquals("open_dose", started.getStringExtra("action"));
        assertEquals("7", started.getStringExtra("dose_id"));
        // The block's title and body come back under nt_title and nt_body, next to the data keys.
        assertEquals("Dose", started.getStringExtra("nt_title"));
        assertEquals("Take one pill", started.getStringExtra("nt_body"));
    }

    @Test
    public void actionButtonsAreAddedAndATapOpensMainActivityWithItsAction() {
        // The title here is a data key, not part of a notification block.
        final Notification notification = deliver("title", "Dose", "actions", actions(
                action("Taken", "taken", "check_circle", ""), action("Later", "snooze", "alarm", "")));

        final ViewGroup buttons = apply(notification.bigContentView).findViewById(R.id.actions_container);
        assertEquals(2, buttons.getChildCount());
        final View later = buttons.getChildAt(1);
        assertEquals("Later", text(later, R.id.action_text));
        later.findViewById(R.id.action_button_root).performClick();

        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("snooze", started.getStringExtra("action"));
    }

    @Test
    public void iconAndImageUrlsBecomeTheViewsPictures() throws Exception {
        // The same URL feeds the icon and the image; at 120 by 80 the picture comes back unscaled,
        // so its width stays 120.
        final String url = serve(200, png(120, 80));
        final Notification notification = deliver("title", "Dose", "icon", url, "image", url);

        final Bitmap icon = ((BitmapDrawable) ((ImageView) apply(notification.contentView)
                .findViewById(R.id.icon)).getDrawable()).getBitmap();
        assertEquals(120, icon.getWidth());
        final ImageView image = apply(notification.bigContentView).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(Color.GREEN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void withoutUrlsTheBundledIconShowsAndTheImageIsHidden() {
        final Notification notification = deliver("title", "Dose");

        // The shadow of the drawable tells which resource id it was created from, and here that
        // must be the bundled fallback.
        assertEquals(R.drawable.im_notification, shadowOf(((ImageView) apply(notification.contentView)
                .findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, apply(notification.bigContentView).findViewById(R.id.image).getVisibility());
    }

    @Test
    public void notificationBlockWinsOverDataKeysThenEmptyAndSummaryFallsBackToBody() {
        // Example: the block gives "Block" as the title and has no body, so the title is "Block"
        // and the body falls back to the data key "Data body".
        final View mixed = apply(deliver("gcm.n.e", "1", "gcm.n.title", "Block",
                "title", "Data", "body", "Data body").bigContentView);
        assertEquals("Block", text(mixed, R.id.title));
        assertEquals("Data body", text(mixed, R.id.body));
        assertEquals("Data body", text(apply(deliver("body", "Data body").contentView), R.id.summary));
        // With no keys at all, title and summary become empty strings rather than causing a
        // failure.
        final Notification empty = deliver();
        assertEquals("", text(apply(empty.bigContentView), R.id.title));
        assertEquals("", text(apply(empty.contentView), R.id.summary));
    }

    @Test
    public void aBadMessageIsLoggedNotThrown() {
        // A RemoteMessage built from a null bundle must not throw out of onMessageReceived; the
        // test expects no notification and an ERROR entry under the FCM tag instead.
        Robolectric.setupService(CustomNotificationService.class)
                .onMessageReceived(new RemoteMessage(null));

        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FCM").stream().anyMatch(entry -> entry.type == Log.ERROR));
    }

    @Test
    public void parseActionsDropsMalformedJsonAndBlankTitlesOrActions() {
        assertTrue(CustomNotificationService.parseActions("not json").isEmpty());
        // One entry that is a number rather than an object makes the whole list empty, even though
        // the first entry is valid.
        assertTrue(CustomNotificationService.parseActions(actions(action("Ok", "ok", "", ""), "5")).isEmpty());

        // A title or action made only of spaces drops that entry, and the entry with no icon or
        // colour keys survives with both set to "".
        final List<NotificationAction> parsed = CustomNotificationService.parseActions(actions(
                action(" ", "blank_title", "", ""), action("Blank action", " ", "", ""),
                "{\"title\":\"Ok\",\"action\":\"ok\"}"));
        assertEquals(1, parsed.size());
        assertEquals("ok", parsed.get(0).action);
        assertEquals("", parsed.get(0).icon);
        assertEquals("", parsed.get(0).color);
    }

    @Test
    public void labelsAreCutAtTwentyCharacters() {
        // Example: a 20-character label stays whole, while a 21-character one keeps its first 17
        // characters plus "...", which is 20 in all.
        final Notification notification = deliver("actions", actions(
                action("12345678901234567890", "a", "", ""), action("123456789012345678901", "b", "", "")));

        assertEquals("12345678901234567890", text(button(notification, 0), R.id.action_text));
        assertEquals("12345678901234567...", text(button(notification, 1), R.id.action_text));
    }

    @Test
    public void iconsAreChosenByNameWithAliasesCaseAndSpaces() {
        // " User " must match ic_person after trimming, and CLOSE must match ic_cancel regardless
        // of case. The third icon has a no-break space in front and a JSON tab escape behind, and
        // both must be stripped to reach ic_pill. An unknown name falls back to ic_notification.
        final Notification notification = deliver("actions", actions(
                action("A", "a", " User ", ""), action("B", "b", "CLOSE", ""),
                action("C", "c", "\u00a0pill\\t", ""), action("D", "d", "no_such_icon", "")));

        final int[] expected = {R.drawable.ic_person, R.drawable.ic_cancel, R.drawable.ic_pill,
                R.drawable.ic_notification};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], shadowOf(((ImageView) button(notification, i)
                    .findViewById(R.id.action_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void buttonColourIsTheGivenOneElseWhiteAtNightAndBlackByDay() {
        // "#00FF00" parses to Color.GREEN; an empty colour and an unparseable one both fall back
        // to the day default.
        final String json = actions(action("A", "a", "pill", "#00FF00"), action("B", "b", "pill", ""),
                action("C", "c", "pill", "no_such_colour"));
        final Notification day = deliver("actions", json);
        assertColour(Color.GREEN, button(day, 0));
        assertColour(Color.BLACK, button(day, 1));
        assertColour(Color.BLACK, button(day, 2));

        // Adding the night qualifier switches the configuration, so the same empty colour must now
        // come out white.
        RuntimeEnvironment.setQualifiers("+night");
        assertColour(Color.WHITE, button(deliver("actions", json), 1));
    }

    /** The icon's tint and the border bitmap's stroke both carry the colour. */
    private static void assertColour(final int colour, final View button) {
        // PorterDuffColorFilter compares by colour and mode, so the tint must be exactly this
        // colour with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) button.findViewById(R.id.action_icon)).getColorFilter());
        final Bitmap border = ((BitmapDrawable) ((ImageView) button
                .findViewById(R.id.action_button_border_image)).getDrawable()).getBitmap();
        // The sample is taken in the middle column at row 3, which the border's stroke has to
        // cover.
        assertEquals(colour, border.getPixel(border.getWidth() / 2, 3));
    }

    @Test
    public void downloadBitmapScalesLargeImagesAndGivesNullOnBlankUrlOrFailure() throws Exception {
        // A blank URL must give null without any request being made.
        assertNull(CustomNotificationService.downloadBitmap(" "));

        // Example: a 2000 by 1500 picture comes back as 1000 by 750, both sides halved so the 4:3
        // shape is kept.
        final Bitmap scaled = CustomNotificationService.downloadBitmap(serve(200, png(2000, 1500)));
        assertEquals(1000, scaled.getWidth());
        assertEquals(750, scaled.getHeight());
        stopServer();
        // An HTTP 500 and a body that is not an image must both give null instead of throwing.
        assertNull(CustomNotificationService.downloadBitmap(serve(500, png(10, 10))));
        stopServer();
        assertNull(CustomNotificationService.downloadBitmap(serve(200, "not an image".getBytes())));
    }
}
