// Stand-in for XXPermissions' OnPermissionInterceptor (com.hjq.permissions), not served: the hooks around a permission request.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface OnPermissionInterceptor {

    /** Called when some permission still has to be asked for; by default asks at once. */
    default void launchPermissionRequest(Activity activity, List<String> allPermissions,
            OnPermissionCallback callback) {
        PermissionFragment.launch(activity, allPermissions, this, callback);
    }

    /**
     * Called once the request is over, after the callback has heard the outcome. skipRequest is
     * true when everything was already granted and nothing was asked.
     */
    default void finishPermissionRequest(Activity activity, List<String> allPermissions,
            boolean skipRequest, OnPermissionCallback callback) {
    }
}
