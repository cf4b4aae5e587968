package com.evtatec.iink;

/**
 * The ordinal is part of the native contract: Engine sends it in place of the option.
 */
public enum PackageOpenOption {
    EXISTING,
    CREATE_NEW
}
