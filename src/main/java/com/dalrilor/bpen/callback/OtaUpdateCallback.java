package com.dalrilor.bpen.callback;

/**
 * Progress and outcome of a pen firmware update: the download, then the update of the pen.
 */
public interface OtaUpdateCallback {

    void downloadProgresscallback(int progress);

    void downloadSucesscallback();

    void onDeviceConnecting(String deviceAddress);

    void onDeviceConnected(String deviceAddress);

    void onDfuProcessStarting(String deviceAddress);

    void onDfuProcessStarted(String deviceAddress);

    void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

    void onFirmwareValidating(String deviceAddress);

    void onDeviceDisconnecting(String deviceAddress);

    void onDeviceDisconnected(String deviceAddress);

    void onDfuCompleted(String deviceAddress);

    void onError(int errorcode, String message);
}
