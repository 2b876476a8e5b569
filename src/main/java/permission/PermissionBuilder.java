/*
 * Collects the settings for a runtime permission request through chained setters; start() then
 * launches the permission activity with them as intent extras. start() checks that a listener and
 * permissions were set. Below Marshmallow it reports a grant at once without showing anything.
 * After launching, it records in shared preferences that each requested permission has been asked
 * for, whatever the user answers.
 */
package permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.calnerio.tf_weather.R;

import utils.ObjectUtils;

@SuppressWarnings("WeakerAccess")
public class PermissionBuilder {
    private Context context;
    private PermissionListener listener;
    private String[] permissions;
    /**
     * Sent as the setting_button extra; true by default, and none of the setters here changes it.
     */
    private boolean showSettingButton = true;
    private CharSequence rationaleTitle;
    private CharSequence denyTitle;
    private CharSequence denyMessage;
    private CharSequence confirmButtonText;
    private CharSequence closeButtonText;
    private CharSequence settingButtonText;
    private int screenOrientation;

    /**
     * The second argument is not stored. The close and confirm texts default to library string
     * resources, and screenOrientation stays SCREEN_ORIENTATION_UNSPECIFIED (-1), which is the
     * value sent when nothing else sets it.
     */
    PermissionBuilder(Context context, AccessConstructorTag accessTag) {
        this.context = context;
        closeButtonText = context.getString(R.string.tedpermission_close);
        confirmButtonText = context.getString(R.string.tedpermission_confirm);
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public void start() {
        // Both checks throw before any intent is built or preference written.
        if (listener == null) {
            throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
        }

        if (ObjectUtils.isEmpty(permissions)) {
            throw new IllegalArgumentException("You must setPermissions() on TedPermission");
        }

        // Below API 23, permissions are granted at install time, so the listener gets onGranted
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onGranted();
        } else {
            Intent intent = new Intent(context, TedPermissionActivity.class);
            intent.putExtra("permissions", permissions);
            intent.putExtra("rationale_title", rationaleTitle);
            // The rationale message is always sent as null; the cast selects the CharSequence
            // overload of putExtra.
            intent.putExtra("rationale_message", (CharSequence) null);
            intent.putExtra("deny_title", denyTitle);
            intent.putExtra("deny_message", denyMessage);
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("setting_button", showSettingButton);
            intent.putExtra("denied_dialog_close_text", closeButtonText);
            intent.putExtra("rationale_confirm_text", confirmButtonText);
            intent.putExtra("setting_button_text", settingButtonText);
            intent.putExtra("screen_orientation", screenOrientation);
            // NEW_TASK allows starting the activity from a context that is not an Activity;
            // NO_USER_ACTION suppresses onUserLeaveHint on the activity being left.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            TedPermissionActivity.startActivity(context, intent, listener);

            // Mark each permission as no longer being requested for the first time.
            for (String permission : permissions) {
                // Keys are IS_FIRST_REQUEST_ plus the permission name, e.g.
                // IS_FIRST_REQUEST_android.permission.CAMERA; apply() writes asynchronously.
                context.getSharedPreferences("PREFS_NAME_PERMISSION", Context.MODE_PRIVATE).edit().putBoolean("IS_FIRST_REQUEST_"+permission, false).apply();
            }
        }
    }

    public PermissionBuilder setDenyMessage(CharSequence denyMessage) {
        this.denyMessage = denyMessage;
        return this;
    }

    public PermissionBuilder setDenyTitle(CharSequence denyTitle) {
        this.denyTitle = denyTitle;
        return this;
    }

    public PermissionBuilder setSettingButtonText(CharSequence settingButtonText) {
        this.settingButtonText = settingButtonText;
        return this;
    }

    public PermissionBuilder setPermissionListener(PermissionListener permissionListener) {
        listener = permissionListener;
        return this;
    }

    public PermissionBuilder setPermissions(String... permissions) {
        // Keeps a reference to the varargs array, so changes the caller makes to that array before
        // start() are seen by it.
        this.permissions = permissions;
        return this;
    }

    public PermissionBuilder setConfirmButtonText(CharSequence confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
        return this;
    }

    public PermissionBuilder setRationaleTitle(CharSequence rationaleTitle) {
        this.rationaleTitle = rationaleTitle;
        return this;
    }
}
