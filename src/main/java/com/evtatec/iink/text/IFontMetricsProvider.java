/*
 * Interface with no methods, so implementing it requires nothing.
 */
package com.evtatec.iink.text;

public interface IFontMetricsProvider {
}
