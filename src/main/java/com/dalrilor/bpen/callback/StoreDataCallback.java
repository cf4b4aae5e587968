package com.dalrilor.bpen.callback;

import com.dalrilor.bpen.model.BasePointData;

/**
 * Receives the records of a file stored by StoreFileManager while it is decoded; mac is the pen's
 * 6-byte address.
 */
public interface StoreDataCallback {

    /** A config record: packet[1] tells the kind (0x01 config, 0x20 extended config). */
    void onConfig(byte[] mac, byte[] packet);

    /** A page record: the point carries the paper type and page number now in force. */
    void onPage(byte[] mac, BasePointData page);

    /** A point of a stroke. */
    void onPoint(byte[] mac, BasePointData point);
}
