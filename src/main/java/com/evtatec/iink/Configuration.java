/*
 * Wraps a native parameter set. Each setter first checks that the handle is still open, then
 * writes the value by key straight through to the native engine. Once close has run, every setter
 * throws IllegalStateException.
 */
package com.evtatec.iink;

import com.evtatec.util.IAutoCloseable;

/**
 * The configuration of an engine or an editor, written through to the native engine.
 */
public class Configuration extends ParameterSet implements IAutoCloseable {

    Configuration(long nativeRef) {
        super(nativeRef);
    }

    private void checkNotClosed() {
        if (nativeRef == 0)
            throw new IllegalStateException(getClass().getName() + " closed");
    }

    public final void setBoolean(String key, boolean value) {
        checkNotClosed();
        NativeFunctions.setBoolean(nativeRef, key, value);
    }

    public final void setString(String key, String value) {
        checkNotClosed();
        NativeFunctions.setString(nativeRef, key, value);
    }

    public final void setStringArray(String key, String[] value) {
        checkNotClosed();
        NativeFunctions.setStringArray(nativeRef, key, value);
    }

    @Override
    public final void close() {
        // Zeroing the handle after destroying it makes a second close do nothing.
        if (nativeRef != 0) {
            NativeFunctions.destroyParameterSet(nativeRef);
            nativeRef = 0;
        }
    }
}
