/*
 * Interface without methods. Renderer passes an instance to the native engine as its target.
 */
package com.evtatec.iink;

public interface IRenderTarget {
}
