/*
 * Declares an empty final class with no fields, constructors or methods beyond the defaults.
 */
package com.zendeza.zytnote.widget;

public final class ReservedWidgetOne {
}
