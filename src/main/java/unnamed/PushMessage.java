package unnamed;

import java.util.HashMap;

/** A push message as delivered: its data keys and its notification block, which may be null. */
public final class PushMessage {
    private final HashMap<String, String> data;
    private final MessageNotification notification;

    public PushMessage(final HashMap<String, String> data, final MessageNotification notification) {
        this.data = data;
        this.notification = notification;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public MessageNotification getNotification() {
        return notification;
    }
}
