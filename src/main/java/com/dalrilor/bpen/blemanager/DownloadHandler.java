/*
 * Receives download events for a firmware file that a VersionCheckHandler requested, and updates
 * the manager's shared state from them. Progress goes straight to the update callback. A failure
 * unregisters the DFU progress listener and clears isUpdateing. A success stores fileName on the
 * manager and then starts the device update for the handler's address.
 */
package com.dalrilor.bpen.blemanager;

import com.dalrilor.bpen.command.BiBiCommand;
import com.dalrilor.bpen.common.DownLoadUtils;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

class DownloadHandler implements DownLoadUtils.DownloadListener {

    final String fileName;
    final VersionCheckHandler handler;

    DownloadHandler(VersionCheckHandler handler, String fileName) {
        this.handler = handler;
        this.fileName = fileName;
    }

    @Override
    public void onDownloadFailed() {
        DfuServiceListenerHelper.unregisterProgressListener(handler.context, handler.manager.dfuProgressListener);
        handler.manager.isUpdateing = false;
        handler.manager.otaUpdateCallback.onError(-1, "\u56fa\u4ef6\u4e0b\u8f7d\u51fa\u9519");
    }

    @Override
    public void onDownloadProgress(int progress) {
        handler.manager.otaUpdateCallback.downloadProgresscallback(progress);
    }

    @Override
    public void onDownloadSuccess() {
        // Must run before startinitDfu, because both DFU paths read the file at savepath + "/" +
        // filename.
        handler.manager.filename = fileName;
        String finalAddress = handler.address;
        BiBiCommand.upgradePenFirmwareWithProgress(handler.context);
        handler.manager.otaUpdateCallback.downloadSucesscallback();
        handler.manager.startinitDfu(finalAddress);
    }
}
