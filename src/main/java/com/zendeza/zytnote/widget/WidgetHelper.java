/*
 * Declares an empty final class with no fields or methods.
 */
package com.zendeza.zytnote.widget;

public final class WidgetHelper {
}
