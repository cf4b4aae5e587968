package com.dalrilor.bpen.handler;

import com.dalrilor.bpen.callback.StoreDataCallback;

/**
 * Config records of a stored file (packet[0] 0x00; packet[1] 0x01 config, 0x20 extended config),
 * handed to the callback as they are.
 */
public class ConfigRecordHandler {

    final StoreDataCallback callback;

    public ConfigRecordHandler(StoreDataCallback callback) {
        this.callback = callback;
    }

    public void handleConfig(byte[] mac, byte[] packet) {
        callback.onConfig(mac, packet);
    }

    public void handleExtendedConfig(byte[] mac, byte[] packet) {
        callback.onConfig(mac, packet);
    }
}
