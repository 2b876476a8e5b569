package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Builds the status bar notification (despite its name) on the platform's Notification.Builder.
 */
public class AdListenerImpl {

    final Notification.Builder builder;

    /**
     * The channel is used only where the platform has channels (API 26 and later); null posts
     * without one, as an app targeting SDK 25 does.
     */
    public AdListenerImpl(Context context, String channel) {
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
    }

    public AdListenerImpl setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public AdListenerImpl setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    public AdListenerImpl setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public AdListenerImpl setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public AdListenerImpl setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public AdListenerImpl setStyle(BigTextStyle style) {
        builder.setStyle(style.style);
        return this;
    }

    public AdListenerImpl setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public Notification build() {
        return builder.build();
    }
}
