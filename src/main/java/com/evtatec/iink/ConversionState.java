package com.evtatec.iink;

/**
 * The ordinal is part of the native contract: Editor sends 1 shifted left by it.
 */
public enum ConversionState {
    HANDWRITING,
    DIGITAL_PUBLISH,
    DIGITAL_EDIT
}
