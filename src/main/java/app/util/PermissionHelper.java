package app.util;

import android.content.pm.PackageManager;

/**
 * Hands the result of a runtime permission request to a callback: granted only when every
 * permission asked for was granted. An empty result is a request that was broken off: denied.
 */
public class PermissionHelper {

    private static final PermissionHelper instance = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return instance;
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults, PermissionCallback callback) {
        for (int result : grantResults.length == 0 ? new int[] {PackageManager.PERMISSION_DENIED} : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionDenied(requestCode);
                return;
            }
        }
        callback.onPermissionGranted(requestCode);
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }
}
