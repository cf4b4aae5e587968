package com.dalrilor.bpen.callback;

/**
 * Answer of the firmware version check: status 1 with the newest version and its download link.
 */
public interface CheckVersionCallback {

    void callback(int status, String version, String fileurl);

    void onError(int errorcode, String message);
}
