package unnamed;

/** The notification block of a push message; either field may be null. */
public final class MessageNotification {
    public final String title;
    public final String body;

    public MessageNotification(final String title, final String body) {
        this.title = title;
        this.body = body;
    }
}
