/*
 * Turns incoming Firebase Cloud Messaging messages into notifications with custom layouts.
 * onMessageReceived picks the title and body from the notification block or the data map and hands
 * everything to showNotification. showNotification makes sure the channel exists, parses the JSON
 * action list, builds the collapsed and expanded RemoteViews through buildCustomViews, wraps them
 * in a notification whose tap reopens MainActivity, and posts it. Icons and images are fetched
 * over HTTP by downloadBitmap and downscaled before use. Each action becomes a button with its own
 * drawn rounded border and its own pending intent. Exceptions from each stage are logged rather
 * than propagated out of onMessageReceived.
 */
package com.seltalix.med;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.EmptyList;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class CustomNotificationService extends FirebaseMessagingService {
    /**
     * Fetches an image URL and decodes it at reduced resolution. Returns null for a null or blank
     * URL, for any exception on the way, or when BitmapFactory cannot decode the bytes. The whole
     * body is read into memory first because it is decoded twice: once for dimensions only, then
     * for pixels.
     */
    public static Bitmap downloadBitmap(final String imageUrl) {
        if (imageUrl == null || StringsKt.isBlank(imageUrl)) {
            return null;
        }

        HttpURLConnection connection = null;
        try {
            final URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000); // 5 seconds
            connection.setReadTimeout(5000); // 5 seconds
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            try (InputStream inputStream = connection.getInputStream()) {
                // The buffer starts at the default copy buffer size, or larger if the stream
                // already reports more bytes available, and it grows as the copy needs.
                ByteArrayOutputStream outStream = new ByteArrayOutputStream(
                        Math.max(ConstantsKt.DEFAULT_BUFFER_SIZE, inputStream.available()));

                ByteStreamsKt.copyTo(inputStream, outStream, ConstantsKt.DEFAULT_BUFFER_SIZE);

                byte[] bitmapBytes = outStream.toByteArray();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeByteArray only fills outWidth and outHeight
                // and allocates no pixels, so its return value is ignored here.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);

                // Calculate inSampleSize
                int height = options.outHeight;
                int width = options.outWidth;
                int inSampleSize = 1;
                int reqHeight = 500;
                int reqWidth = 500;

                // Images no larger than 500x500 in both sides keep inSampleSize 1 and decode at
                // full size.
                if (height > reqHeight || width > reqWidth) {
                    int halfHeight = height / 2;
                    int halfWidth = width / 2;

                    // Doubles the sample size while halving once more would still leave both sides
                    // at least 500. For example, a 2000x1500 image gives halves of 1000x750. With
                    // 1 the test holds, so the size becomes 2. With 2 the height test fails (375 <
                    // 500), so decoding happens at about 1000x750.
                    while ((halfHeight / inSampleSize) >= reqHeight &&
                            (halfWidth / inSampleSize) >= reqWidth) {
                        inSampleSize *= 2;
                    }
                }

                options.inSampleSize = inSampleSize;
                // The bounds flag must be cleared, or the second decode would also return no
                // bitmap.
                options.inJustDecodeBounds = false;

                return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
            }
        } catch (Exception e) {
            // A malformed URL, a timeout or a failed read all end here and become null, so callers
            // fall back to a bundled image or hide the image view.
            Log.e("FCM", "Error loading image from URL: " + imageUrl, e);
            return null;
        } finally {
            // Runs on success and failure alike, after try-with-resources has already closed the
            // stream.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Parses a JSON array of objects carrying title, action, icon and color strings, and a missing
     * key becomes an empty string. Entries with a blank title or action are dropped, so
     * [{"title":"Take","action":"take"},{"title":" "}] yields one action. If the text is not a
     * valid array, or an element is not an object, the result is the empty list rather than a
     * partial one.
     */
    public static List<NotificationAction> parseActions(String actionsJson) {
        List<NotificationAction> actions = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(actionsJson);
            // until has an exclusive upper bound, so i runs over 0 to length-1.
            for (int i : RangesKt.until(0, jsonArray.length())) {
                JSONObject jsonAction = jsonArray.getJSONObject(i);
                NotificationAction action = new NotificationAction(
                        jsonAction.optString("title", ""),
                        jsonAction.optString("action", ""),
                        jsonAction.optString("icon", ""),
                        jsonAction.optString("color", "")
                );
                if (!StringsKt.isBlank(action.title) && !StringsKt.isBlank(action.action)) {
                    actions.add(action);
                }
            }
        } catch (Exception e) {
            // Kotlin's EmptyList is immutable. The shown callers only read and iterate the result.
            return EmptyList.INSTANCE;
        }
        return actions;
    }

    /**
     * Values from the notification block win over the data keys. A message with notification title
     * "A" and data title "B" shows "A", while a data-only message shows "B". A missing title or
     * body becomes an empty string, the summary falls back to the body, action falls back to ""
     * and the actions JSON falls back to "[]".
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d("FCM", "New message received");

            final Map<String, String> data = remoteMessage.getData();
            final RemoteMessage.Notification notification = remoteMessage.getNotification();

            final String title = notification != null && notification.getTitle() != null ? notification.getTitle()
                    : data.get("title");
            final String ntTitle = title != null ? title : "";
            final String content = notification != null && notification.getBody() != null ? notification.getBody()
                    : data.get("body");
            final String ntContent = content != null ? content : "";


            final String icon = data.get("icon");
            final String image = data.get("image");
            final String ntSummary = data.get("summary");
            final String summary = ntSummary != null ? ntSummary : ntContent;
            final String ntAction = data.get("action");
            final String action = ntAction != null ? ntAction : "";
            final String ntActions = data.get("actions");
            final String actions = ntActions != null ? ntActions : "[]";

            // The payload is every data key plus the notification title and body, stored under
            // their own nt_ keys only when present. All of it travels as extras on the tap intent.
            final HashMap<String, String> payload = new HashMap<>(data);
            if (notification != null && notification.getTitle() != null) {
                payload.put("nt_title", notification.getTitle());
            }
            if (notification != null && notification.getBody() != null) {
                payload.put("nt_body", notification.getBody());
            }

            showNotification(ntTitle, ntContent, summary, icon, image, action, actions, payload);

        } catch (Exception e) {
            // Catches anything the field extraction throws. Failures inside showNotification are
            // already logged there.
            Log.e("FCM", "Error processing notification", e);
        }
    }

    /**
     * Uses the same channel id that showNotification creates before posting. The tap opens
     * MainActivity and auto-cancel removes the notification. expandedView is null when building it
     * failed, and then only the collapsed view is set.
     */
    public final Notification buildNotification(final RemoteViews notificationView,
                                                final RemoteViews expandedView,
                                                final String action,
                                                final HashMap<String, String> payload) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.seltalix.med.channel");
        builder.setSmallIcon(R.drawable.ic_notification); // Required small icon
        builder.setCustomContentView(notificationView);

        if (expandedView != null) {
            builder.setCustomBigContentView(expandedView);
        }

        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setAutoCancel(true);
        // Sound and priority only take effect before Android O. From O on, the channel's settings
        // govern.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP delivers the intent to an existing MainActivity at
        // the top of the stack instead of stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction("FLUTTER_NOTIFICATION_CLICK");
        notificationIntent.putExtra("action", action);
        // The payload goes in after the action extra. A data key named action holds the same value
        // that onMessageReceived passed as the action argument, so overwriting it leaves the value
        // unchanged.
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            notificationIntent.putExtra(entry.getKey(), entry.getValue());
        }

        // A mutability flag such as FLAG_IMMUTABLE is required for PendingIntents when targeting
        // Android 12 or later. The clock as request code keeps each notification's extras apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                (int) System.currentTimeMillis(),
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        return builder.build();
    }

    /**
     * Builds the large layout: title, body, an optional image, and one button per action in list
     * order. buildCustomViews catches anything thrown here and falls back to no expanded view.
     */
    public final RemoteViews buildExpandedView(final String title, final String message, final String image, final List<NotificationAction> actions) {
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.rtl_notification_expanded);
        expandedView.setTextViewText(R.id.title, title);
        expandedView.setTextViewText(R.id.body, message);

        // The image view is set to GONE both when no URL is given and when the download fails, so
        // no empty slot is left in the layout.
        if (image != null && !image.isEmpty()) {
            final Bitmap bitmap = downloadBitmap(image);
            if (bitmap != null) {
                expandedView.setImageViewBitmap(R.id.image, bitmap);
                expandedView.setViewVisibility(R.id.image, View.VISIBLE);
            } else {
                expandedView.setViewVisibility(R.id.image, View.GONE);
            }
        } else {
            expandedView.setViewVisibility(R.id.image, View.GONE);
        }

        // Clears the container so that it holds only the buttons added below.
        expandedView.removeAllViews(R.id.actions_container);

        int actionIndex = 0;
        for (NotificationAction action : actions) {
            RemoteViews actionButton = new RemoteViews(getPackageName(), R.layout.notification_action_button);

            // Set text
            String truncatedTitle = action.title;
            // A 25-character title becomes its first 17 characters plus "...", which is 20
            // characters. Titles of 20 characters or fewer are kept as they are.
            if (truncatedTitle.length() > 20) {
                truncatedTitle = truncatedTitle.substring(0, 17) + "...";
            }
            actionButton.setTextViewText(R.id.action_text, truncatedTitle);

            // Set icon based on drawable name (lowercased, surrounding whitespace removed)
            String iconName = action.icon.toLowerCase(Locale.ROOT);
            // Hand-rolled trim that also treats Unicode space characters as blanks, so "  Pill "
            // becomes "pill".
            int start = 0;
            int end = iconName.length();
            while (start < end && (Character.isWhitespace(iconName.charAt(start))
                    || Character.isSpaceChar(iconName.charAt(start)))) {
                start++;
            }
            while (end > start && (Character.isWhitespace(iconName.charAt(end - 1))
                    || Character.isSpaceChar(iconName.charAt(end - 1)))) {
                end--;
            }
            int iconResId;
            // Matches exact lowercase names. "user" and "close" are aliases for the person and
            // cancel drawables. An empty or unknown name, including an action given without an
            // icon, logs a warning and uses the notification icon.
            switch (iconName.substring(start, end)) {
                case "vaccines":
                    iconResId = R.drawable.ic_vaccines;
                    break;
                case "ecg_heart":
                    iconResId = R.drawable.ic_ecg_heart;
                    break;
                case "cancel":
                    iconResId = R.drawable.ic_cancel;
                    break;
                case "delete":
                    iconResId = R.drawable.ic_delete;
                    break;
                case "person":
                    iconResId = R.drawable.ic_person;
                    break;
                case "radiology":
                    iconResId = R.drawable.ic_radiology;
                    break;
                case "search":
                    iconResId = R.drawable.ic_search;
                    break;
                case "health_and_safety":
                    iconResId = R.drawable.ic_health_and_safety;
                    break;
                case "check_circle":
                    iconResId = R.drawable.ic_check_circle;
                    break;
                case "clinical_notes":
                    iconResId = R.drawable.ic_clinical_notes;
                    break;
                case "cannabis":
                    iconResId = R.drawable.ic_cannabis;
                    break;
                case "add":
                    iconResId = R.drawable.ic_add;
                    break;
                case "home":
                    iconResId = R.drawable.ic_home;
                    break;
                case "menu":
                    iconResId = R.drawable.ic_menu;
                    break;
                case "pill":
                    iconResId = R.drawable.ic_pill;
                    break;
                case "star":
                    iconResId = R.drawable.ic_star;
                    break;
                case "user":
                    iconResId = R.drawable.ic_person;
                    break;
                case "alarm":
                    iconResId = R.drawable.ic_alarm;
                    break;
                case "close":
                    iconResId = R.drawable.ic_cancel;
                    break;
                case "group":
                    iconResId = R.drawable.ic_group;
                    break;
                case "share":
                    iconResId = R.drawable.ic_share;
                    break;
                case "account_circle":
                    iconResId = R.drawable.ic_account_circle;
                    break;
                case "blood_pressure":
                    iconResId = R.drawable.ic_blood_pressure;
                    break;
                case "healing":
                    iconResId = R.drawable.ic_healing;
                    break;
                case "medication_liquid":
                    iconResId = R.drawable.ic_medication_liquid;
                    break;
                case "history":
                    iconResId = R.drawable.ic_history;
                    break;
                case "favorite":
                    iconResId = R.drawable.ic_favorite;
                    break;
                case "refresh":
                    iconResId = R.drawable.ic_refresh;
                    break;
                case "cardiology":
                    iconResId = R.drawable.ic_cardiology;
                    break;
                case "prescriptions":
                    iconResId = R.drawable.ic_prescriptions;
                    break;
                case "download":
                    iconResId = R.drawable.ic_download;
                    break;
                case "settings":
                    iconResId = R.drawable.ic_settings;
                    break;
                case "medical_services":
                    iconResId = R.drawable.ic_medical_services;
                    break;
                case "emergency":
                    iconResId = R.drawable.ic_emergency;
                    break;
                case "stethoscope":
                    iconResId = R.drawable.ic_stethoscope;
                    break;
                case "medical_information":
                    iconResId = R.drawable.ic_medical_information;
                    break;
                case "ambulance":
                    iconResId = R.drawable.ic_ambulance;
                    break;
                case "medication":
                    iconResId = R.drawable.ic_medication;
                    break;
                default:
                    Log.w("IconHelper", "Unknown icon: " + action.icon);
                    iconResId = R.drawable.ic_notification;
                    break;
            }
            actionButton.setImageViewResource(R.id.action_icon, iconResId);

            // Determine button color based on system theme
            int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Only the night bits of uiMode are compared, so dark mode picks white and light mode
            // picks black as the default tint.
            boolean isDarkMode = uiMode == Configuration.UI_MODE_NIGHT_YES;
            int defaultColor = isDarkMode ? Color.WHITE : Color.BLACK;

            // Use theme-based color if no color specified
            int buttonColor = defaultColor;
            try {
                // Accepts what Color.parseColor accepts, such as #RRGGBB, #AARRGGBB or a named
                // color. A string it rejects, the empty one included, keeps the theme
                // default.
                buttonColor = Color.parseColor(action.color);
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                // Use default color based on theme
            }

            // Create button background with matching border color
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final float textSize = 14f;
            // Converts 14sp to pixels through the display metrics so that measureText returns a
            // width in pixels.
            paint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            if (truncatedTitle.length() > 20) {
                truncatedTitle = truncatedTitle.substring(0, 17) + "...";
            }
            final float textWidth = paint.measureText(truncatedTitle);
            // The 24dp, 24dp and 36dp sizes are scaled by density. At density 2.0, a title
            // measuring 100 px gives a 196x72 bitmap: 100 + 48 for the icon + 48 for padding, by
            // 72.
            int padding = (int) (24 * getResources().getDisplayMetrics().density);
            int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
            int minHeight = (int) (36 * getResources().getDisplayMetrics().density);
            int calculatedWidth = (int) textWidth + iconSize + padding;

            // ARGB_8888 with alpha leaves everything outside the stroke transparent, so only the
            // border shows behind the button content.
            Bitmap buttonBitmap = Bitmap.createBitmap(calculatedWidth, minHeight, Bitmap.Config.ARGB_8888);
            buttonBitmap.setHasAlpha(true);
            buttonBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
            Canvas canvas = new Canvas(buttonBitmap);

            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(6f);
            borderPaint.setColor(buttonColor);
            borderPaint.setStrokeCap(Paint.Cap.ROUND);

            // A stroke is centered on the path, so insetting by half its 6 px width keeps the
            // whole stroke inside the bitmap. For example, 196x72 gives a rect from (3,3) to
            // (193,69).
            float inset = borderPaint.getStrokeWidth() / 2;
            RectF rect = new RectF(
                    inset,
                    inset,
                    calculatedWidth - inset,
                    minHeight - inset
            );
            canvas.drawRoundRect(rect, 60f, 60f, borderPaint);

            actionButton.setImageViewBitmap(R.id.action_button_border_image, buttonBitmap);
            // The icon is tinted through setColorFilter with the same color as the border.
            actionButton.setInt(R.id.action_icon, "setColorFilter", buttonColor);


            Intent actionIntent = new Intent("com.seltalix.med.NOTIFICATION_ACTION");
            actionIntent.setClass(this, NotificationActionReceiver.class);
            actionIntent.putExtra("action", action.action);
            actionIntent.putExtra("action_id", actionIndex);
            actionIntent.putExtra("notification_id", (int) System.currentTimeMillis());
            actionIntent.putExtra("notification_tag", "TAG_" + (int) System.currentTimeMillis());


            // Create unique request code for each action
            int uniqueRequestCode = (int) System.currentTimeMillis() + actionIndex;

            // A click launches MainActivity carrying only the action extra. PendingIntent matching
            // ignores extras, so buttons sharing a request code would share one PendingIntent, and
            // FLAG_UPDATE_CURRENT would leave all of them with the last action. Adding actionIndex
            // to the clock value, giving t, t+1 and so on, keeps each button distinct.
            Intent backupIntent = new Intent(this, MainActivity.class);
            backupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            backupIntent.putExtra("action", action.action);

            // Attach the pending intent to the entire button
            actionButton.setOnClickPendingIntent(R.id.action_button_root,
                    PendingIntent.getActivity(
                            this,
                            uniqueRequestCode,
                            backupIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    )
            );

            // Buttons are appended in parsing order, and actionIndex tracks their position for the
            // request codes.
            expandedView.addView(R.id.actions_container, actionButton);
            actionIndex++;
        }

        return expandedView;
    }

    /**
     * Returns the collapsed view (title, summary, icon) as first and the expanded view as second.
     * The icon comes from its URL when one is given and downloads, and otherwise from the bundled
     * image. second is null when building the expanded view throws.
     */
    public final Pair<RemoteViews, RemoteViews> buildCustomViews(final String title,
                                                                 final String ntContent,
                                                                 final String ntSummary,
                                                                 final String icon,
                                                                 final String image,
                                                                 final List<NotificationAction> actions) {
        RemoteViews mNotificationViews = new RemoteViews(this.getPackageName(),
                R.layout.rtl_notification);
        mNotificationViews.setTextViewText(R.id.title, title);
        mNotificationViews.setTextViewText(R.id.summary, ntSummary);

        Bitmap bitmap;
        if (icon != null && !icon.isEmpty()) {
            bitmap = downloadBitmap(icon);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_notification);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_notification);
        }
        mNotificationViews.setImageViewBitmap(R.id.icon, bitmap);

        RemoteViews mExpandedViews = null;
        try {
            mExpandedViews = buildExpandedView(title, ntContent, image, actions);
            Log.d("FCM", "Expanded view created successfully");
        } catch (Exception e) {
            Log.e("FCM", "Failed to create expanded view", e);
        }
        return new Pair<>(mNotificationViews, mExpandedViews);
    }

    /**
     * The channel must exist before notify, because from Android O on, a notification posted to a
     * channel that does not exist is not shown. The notification id is the clock in milliseconds
     * truncated to int, and the same id appears in the "TAG_" tag, so this tag and id pair
     * identifies the posted notification.
     */
    public final void showNotification(final String title,
                                       final String ntContent,
                                       final String summary,
                                       final String icon,
                                       final String image,
                                       final String action,
                                       final String actionsJson,
                                       final HashMap<String, String> payload) {
        try {
            int notificationId = (int) System.currentTimeMillis();
            String channelId = "com.seltalix.med.channel";
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Turns a missing NotificationManager into an exception that the catch below logs.
            Objects.requireNonNull(notificationManager);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Runs on every message. Creating a channel that already exists does not reset the
                // importance, lights or vibration the user may have changed.
                final NotificationChannel channel = new NotificationChannel(channelId,
                        "اعلان‌های دارویی", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("اعلان‌های برنامه دارویی");
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }

            final List<NotificationAction> parsedActions = parseActions(actionsJson);
            Log.d("FCM", "Parsed actions: " + parsedActions.size());

            final Pair<RemoteViews, RemoteViews> customViews = buildCustomViews(
                    title, ntContent, summary, icon, image, parsedActions);

            Notification notification = buildNotification(customViews.first,
                    customViews.second, action, payload);

            // Any exception from parsing, view building or posting is logged below, and nothing is
            // shown for that message.
            notificationManager.notify("TAG_" + notificationId, notificationId, notification);
            Log.d("FCM", "Notification displayed with ID: " + notificationId);

        } catch (Exception e) {
            Log.e("FCM", "Error showing notification", e);
        }
    }
}
