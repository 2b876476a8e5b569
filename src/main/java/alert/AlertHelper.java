package alert;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short messages to the user, shown as a Toast.
 */
public class AlertHelper {

    /**
     * A toast with the message for the duration (Toast.LENGTH_SHORT or LENGTH_LONG); with withIcon
     * the app's icon is shown before the message. Call show() on the result.
     */
    public static Toast make(Context context, String message, int duration, boolean withIcon) {
        Toast toast = Toast.makeText(context, message, duration);
        if (withIcon) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(context);
            icon.setImageResource(context.getApplicationInfo().icon);
            layout.addView(icon);
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
            toast.setView(layout);
        }
        return toast;
    }
}
