package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Collects a notification's parts in public fields and setters, then builds a real Notification
 * on the given channel from them.
 */
public final class NotificationBuilder {
    /** Holds the small icon and the flags until build. */
    public final Notification notification = new Notification();
    public RemoteViews contentView;
    public RemoteViews bigContentView;
    public PendingIntent contentIntent;
    public int priority;

    private final Context context;
    private final String channelId;
    private Notification.Style style;
    private Uri sound;

    public NotificationBuilder(final Context context, final String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public NotificationBuilder setStyle(final CustomViewStyle style) {
        this.style = style.style;
        return this;
    }

    public NotificationBuilder setFlag(final int mask, final boolean on) {
        notification.flags = on ? notification.flags | mask : notification.flags & ~mask;
        return this;
    }

    public NotificationBuilder setSound(final Uri sound) {
        this.sound = sound;
        return this;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        final Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setCustomContentView(contentView)
                .setCustomBigContentView(bigContentView)
                .setStyle(style)
                .setSound(sound)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .build();
        built.flags |= notification.flags;
        return built;
    }
}
