package base;

/**
 * Base class of TedPermission, whose static create() starts every request.
 */
public abstract class TedPermissionBase {
}
