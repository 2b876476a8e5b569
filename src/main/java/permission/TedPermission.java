package permission;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public class TedPermission extends base.TedPermissionBase {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Returns a new builder for the context; the constructor's tag argument is null.
     */
    public static PermissionBuilder create(Context context) {
        return new PermissionBuilder(context, null);
    }
}
