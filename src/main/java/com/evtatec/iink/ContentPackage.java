/*
 * Holds a native package handle for an engine. createPart asks the native engine for a new part of
 * the given type and wraps the returned handle. close releases the package once and zeroes the
 * handle, so any later createPart throws IllegalStateException.
 */
package com.evtatec.iink;

import com.evtatec.util.IAutoCloseable;

import java.io.IOException;

/**
 * A package file of the native engine, holding content parts.
 */
public class ContentPackage implements IAutoCloseable {
    private final Engine engine;
    long nativeRef;

    ContentPackage(Engine engine, long nativeRef) {
        this.engine = engine;
        this.nativeRef = nativeRef;
    }

    public final ContentPart createPart(String partType) throws IOException {
        if (nativeRef == 0)
            throw new IllegalStateException(getClass().getName() + " closed");
        return new ContentPart(NativeFunctions.createPart(nativeRef, partType));
    }

    @Override
    public final void close() {
        if (nativeRef != 0) {
            NativeFunctions.closePackage(nativeRef);
            nativeRef = 0;
        }
    }
}
