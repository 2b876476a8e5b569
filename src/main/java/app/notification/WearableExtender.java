package app.notification;

import android.app.Notification;
import android.graphics.Bitmap;

/**
 * Wearable options of the status bar notification, on the platform's Notification.WearableExtender.
 */
public class WearableExtender {

    final Notification.WearableExtender extender = new Notification.WearableExtender();

    public WearableExtender setHintHideIcon(boolean hintHideIcon) {
        extender.setHintHideIcon(hintHideIcon);
        return this;
    }

    public WearableExtender setBackground(Bitmap background) {
        extender.setBackground(background);
        return this;
    }

    /**
     * Adds the wearable options to the builder's notification.
     */
    public AdListenerImpl extend(AdListenerImpl builder) {
        extender.extend(builder.builder);
        return builder;
    }
}
