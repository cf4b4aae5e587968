package com.evtatec.iink;

import com.evtatec.util.IAutoCloseable;

/**
 * A part of a content package, the unit an editor works on.
 */
public class ContentPart implements IAutoCloseable {
    long nativeRef;

    ContentPart(long nativeRef) {
        this.nativeRef = nativeRef;
    }

    final void checkNotClosed() {
        if (nativeRef == 0)
            throw new IllegalStateException(getClass().getName() + " closed");
    }

    @Override
    public final void close() {
        if (nativeRef != 0) {
            NativeFunctions.closePart(nativeRef);
            nativeRef = 0;
        }
    }
}
