// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions), not served: hears the outcome of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The permissions that were granted; all is true when nothing asked for was refused. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions that were refused; never is true when the system will not ask again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
