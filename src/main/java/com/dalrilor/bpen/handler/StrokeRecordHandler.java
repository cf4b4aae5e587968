package com.dalrilor.bpen.handler;

import com.dalrilor.bpen.callback.StoreDataCallback;
import com.dalrilor.bpen.model.BasePointData;
import com.dalrilor.bpen.parser.PointDataParser;

/**
 * Stroke records of a stored file: after the type byte, 5-byte point records (handleStroke) or
 * 6-byte ones (handleTypedStroke; type 0 and 1 are two pens' streams, kept apart by the parser).
 * Points go to the callback; function records among them only update the parser's page state.
 */
public class StrokeRecordHandler {

    final StoreDataCallback callback;

    public StrokeRecordHandler(StoreDataCallback callback) {
        this.callback = callback;
    }

    public void handleStroke(byte[] mac, byte[] packet) {
        for (int pos = 1; pos + 5 <= packet.length; pos += 5) {
            deliver(mac, PointDataParser.parsePoint(packet, pos));
        }
    }

    public void handleTypedStroke(byte[] mac, byte[] packet, int type) {
        for (int pos = 1; pos + 6 <= packet.length; pos += 6) {
            deliver(mac, type == 0 ? PointDataParser.parseExtended(packet, pos) : PointDataParser.parseCompact(packet, pos));
        }
    }

    private void deliver(byte[] mac, BasePointData point) {
        if (point.getPressure() > 0) {
            callback.onPoint(mac, point);
        }
    }
}
