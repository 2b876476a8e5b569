package permission;

/**
 * The second argument of PermissionBuilder's constructor, which it does not keep; TedPermission
 * passes null. It only tags the constructor, like the class javac adds for a private
 * constructor that another class calls.
 */
public interface AccessConstructorTag {
}
