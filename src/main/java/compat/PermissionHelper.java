package compat;

import android.content.Context;
import android.os.Process;

/**
 * Runtime permission check for this process: 0 (PackageManager.PERMISSION_GRANTED) when granted,
 * -1 (PERMISSION_DENIED) otherwise.
 */
public class PermissionHelper {

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
