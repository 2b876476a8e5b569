package app.notification;

import android.app.Notification;

/**
 * The expanded text of the status bar notification, on the platform's Notification.BigTextStyle.
 */
public class BigTextStyle {

    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    public BigTextStyle bigText(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
