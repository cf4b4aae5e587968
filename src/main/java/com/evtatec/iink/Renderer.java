package com.evtatec.iink;

/**
 * Renders an editor's content at the given resolution into a render target.
 */
public class Renderer {
    long nativeRef;

    Renderer(Engine engine, float dpix, float dpiy, IRenderTarget target) {
        nativeRef = NativeFunctions.createRenderer(engine.nativeRef, dpix, dpiy, target);
    }
}
