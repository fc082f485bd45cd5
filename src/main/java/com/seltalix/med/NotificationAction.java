package com.seltalix.med;

/** One button of the expanded notification, as given in the "actions" data key. */
public final class NotificationAction {
    public final String title;
    public final String action;
    public final String icon;
    public final String color;

    public NotificationAction(final String title, final String action, final String icon,
                              final String color) {
        this.title = title;
        this.action = action;
        this.icon = icon;
        this.color = color;
    }
}
