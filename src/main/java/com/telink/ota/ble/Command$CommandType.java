package com.telink.ota.ble;

/**
 * Kinds of BLE operation a command performs.
 */
public enum Command$CommandType {
    READ,
    READ_DESCRIPTOR,

    /**
     * write data with response flag
     */
    WRITE,

    /**
     * write data with no response
     */
    WRITE_NO_RESPONSE,

    /**
     * Write to a descriptor rather than a characteristic.
     */
    WRITE_DESCRIPTOR,

    /**
     * enable mcu notification
     * enable mcu indication
     */
    ENABLE_NOTIFY,


    /**
     * disable mcu notification
     * disable mcu indication
     */
    DISABLE_NOTIFY,

    /**
     * request MTU exchange
     */
    REQUEST_MTU
}
