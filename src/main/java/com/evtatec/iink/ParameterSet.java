package com.evtatec.iink;

/**
 * A set of engine parameters held by the native engine.
 */
public class ParameterSet {
    long nativeRef;

    ParameterSet(long nativeRef) {
        this.nativeRef = nativeRef;
    }
}
