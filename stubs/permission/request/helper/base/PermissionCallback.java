// Stand-in for an outside runtime-permission helper library (not available): the callback of a
// permission request.
package permission.request.helper.base;

public interface PermissionCallback {

    /** Every permission asked for is held. */
    void onGranted();

    /** At least one permission asked for was refused. */
    void onDenied();
}
