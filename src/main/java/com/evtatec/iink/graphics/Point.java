/*
 * Empty class: a Point holds no coordinates and offers no methods.
 */
package com.evtatec.iink.graphics;

public class Point {
}
