// Stand-in for the Youdao SDK's HttpErrorCode (com.youdao.sdk.app), not served: why an HTTP request to the service failed.
package com.youdao.sdk.app;

public enum HttpErrorCode {
    /** The request could not be built, sent or answered. */
    REQUEST_ERROR
}
