package permission;

/**
 * The second argument of PermissionBuilder's constructor, which it does not keep; TedPermission
 * passes null.
 */
public interface AdLoadListener {
}
