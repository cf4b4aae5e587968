/*
 * Marker interface with no methods, so implementing it costs nothing.
 */
package com.evtatec.iink;

public interface IImageDrawer {
}
