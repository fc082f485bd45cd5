package unnamed;

import android.app.Notification;

/**
 * Draws the custom views inside the system's notification decoration. The int argument is not
 * read.
 */
public final class CustomViewStyle {
    final Notification.Style style = new Notification.DecoratedCustomViewStyle();

    public CustomViewStyle(final int unused) {
    }
}
