/*
 * Generic interface with no methods; the type parameter T goes unused.
 */
package com.evtatec.util;

public interface IPredicate<T> {
}
