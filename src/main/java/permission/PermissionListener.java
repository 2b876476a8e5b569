package permission;

import java.util.List;

/**
 * Receives the outcome of a permission request made through PermissionBuilder.start().
 */
public interface PermissionListener {

    /**
     * Permission is granted.
     */
    void onGranted();

    /**
     * Permission is denied.
     *
     * @param deniedPermissions List of denied permission.
     */
    void onDenied(List<String> deniedPermissions);

}
