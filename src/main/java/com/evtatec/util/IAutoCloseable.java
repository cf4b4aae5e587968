/*
 * Single close method. Configuration, ContentPackage and ContentPart implement it, and each one
 * zeroes its native handle so that a repeated call does nothing.
 */
package com.evtatec.util;

public interface IAutoCloseable {
    void close();
}
