/*
 * Chooses between the two protocol variants an OtaSetting carries; Legacy is its default.
 */
package com.telink.ota.foundation;

public enum OtaProtocol {
    Legacy,
    Extend
}
