package com.evtatec.iink;

/**
 * The ordinal is part of the native contract: Editor sends it in place of the type.
 */
public enum PointerType {
    PEN
}
