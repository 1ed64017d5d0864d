// Stand-in for an outside runtime-permission helper library (not available): an AppCompatActivity
// that asks for runtime permissions and reports the answer to a PermissionCallback.
package permission.request.helper.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionActivity extends AppCompatActivity {

    private int pendingCode = -1;
    private PermissionCallback pendingCallback;

    /**
     * Starts a request for the given permissions; setCallback and request(code) complete it.
     */
    public PermissionRequest requestPermission(String... permissions) {
        return new PermissionRequest(permissions);
    }

    public class PermissionRequest {
        private final String[] permissions;
        private PermissionCallback callback;

        PermissionRequest(String[] permissions) {
            this.permissions = permissions;
        }

        public PermissionRequest setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Calls onGranted() before returning when every permission is already held; otherwise
         * asks the system, and the answer for this code calls onGranted() or onDenied().
         */
        public void request(int code) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(PermissionActivity.this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    pendingCode = code;
                    pendingCallback = callback;
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, code);
                    return;
                }
            }
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != pendingCode || pendingCallback == null) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        pendingCode = -1;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
