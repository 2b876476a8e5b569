package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts notifications through the platform's NotificationManager.
 */
public class NotificationDispatcher {

    final NotificationManager manager;

    NotificationDispatcher(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationDispatcher from(Context context) {
        return new NotificationDispatcher((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
