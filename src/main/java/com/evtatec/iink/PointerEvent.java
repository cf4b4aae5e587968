/*
 * Class with no fields or methods, so an instance carries no data.
 */
package com.evtatec.iink;

public class PointerEvent {
}
