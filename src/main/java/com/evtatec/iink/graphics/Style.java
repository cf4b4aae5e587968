/*
 * Empty class: an instance holds no values and offers no methods.
 */
package com.evtatec.iink.graphics;

public class Style {
}
