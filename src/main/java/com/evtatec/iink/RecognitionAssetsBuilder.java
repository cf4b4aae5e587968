package com.evtatec.iink;

/**
 * Builds recognition assets in the native engine.
 */
public class RecognitionAssetsBuilder {
    long nativeRef;

    RecognitionAssetsBuilder(long nativeRef) {
        this.nativeRef = nativeRef;
    }
}
