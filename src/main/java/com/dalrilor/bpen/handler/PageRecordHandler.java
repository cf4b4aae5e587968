package com.dalrilor.bpen.handler;

import com.dalrilor.bpen.callback.StoreDataCallback;
import com.dalrilor.bpen.parser.PointDataParser;

/**
 * Page records of a stored file: after the type byte, one function record (5 bytes, or 6 for
 * handleTypedPage with type 0 or 1) that sets the paper type and page number.
 */
public class PageRecordHandler {

    final StoreDataCallback callback;

    public PageRecordHandler(StoreDataCallback callback) {
        this.callback = callback;
    }

    public void handlePage(byte[] mac, byte[] packet) {
        callback.onPage(mac, PointDataParser.parsePoint(packet, 1));
    }

    public void handleTypedPage(byte[] mac, byte[] packet, int type) {
        callback.onPage(mac, type == 0 ? PointDataParser.parseExtended(packet, 1) : PointDataParser.parseCompact(packet, 1));
    }
}
