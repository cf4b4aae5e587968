/*
 * Handles the server's firmware lookup for otaUpdateByMac. On status 1 it checks permission, URL
 * and save path, then downloads the file into savePath under a name from
 * OtaUpdateManager.otaFileName. The result goes to a DownloadHandler bound to this object. Every
 * failure branch clears the manager's isUpdateing and reports through the manager's
 * otaUpdateCallback, so a lookup ends either in a download or in one error.
 */
package com.dalrilor.bpen.blemanager;

import android.content.Context;

import com.dalrilor.bpen.callback.CheckVersionCallback;
import com.dalrilor.bpen.common.CommonUtils;
import com.dalrilor.bpen.common.DownLoadUtils;

import java.io.File;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

class VersionCheckHandler implements CheckVersionCallback {

    final OtaUpdateManager manager;
    final String savePath;
    final String address;
    final Context context;

    VersionCheckHandler(OtaUpdateManager manager, Context context, String savePath, String address) {
        this.manager = manager;
        this.context = context;
        this.savePath = savePath;
        this.address = address;
    }

    @Override
    public void callback(int status, String version, String fileurl) {
        // Any status other than 1 is treated as no firmware for this pen and reported as -10.
        if(1 == status){
            // The name is computed before fileurl is tested, so an empty fileurl yields "OtaFile"
            // here and is then rejected with -7.
            String filename = OtaUpdateManager.otaFileName(fileurl);
            if (!CommonUtils.hasFilePermission(context)) {
                //回调状态
                manager.isUpdateing = false;
                manager.otaUpdateCallback.onError(-9, "\u6587\u4ef6\u8bfb\u5199\u6743\u9650\u5f02\u5e38");
                return;
            }
            if (fileurl.equals("")) {
                manager.isUpdateing = false;
                manager.otaUpdateCallback.onError(-7, "\u56fa\u4ef6\u4e0b\u8f7d\u8fde\u63a5\u4e3a\u7a7a");
                return;
            }
            if (savePath.equals("")) {
                File fileCustomPath = new File(savePath);
                if (fileCustomPath.exists() == false) {
                    manager.isUpdateing = false;
                    manager.otaUpdateCallback.onError(-8, "\u7f13\u5b58\u76ee\u5f55\u4e0d\u5b58\u5728");
                    return;
                }
                manager.isUpdateing = false;
                manager.otaUpdateCallback.onError(-7, "\u56fa\u4ef6\u4e0b\u8f7d\u8fde\u63a5\u4e3a\u7a7a");
                return;
            }

            // Registered before the download, so DownloadHandler.onDownloadFailed has a listener
            // to remove, and DFU events that follow a successful download reach the caller.
            DfuServiceListenerHelper.registerProgressListener(context, manager.dfuProgressListener);

            DownLoadUtils.get().download(fileurl, savePath, filename, true, new DownloadHandler(this, filename));
        }else{
            manager.isUpdateing = false;
            manager.otaUpdateCallback.onError(-10,"\u672a\u627e\u5230\u8be5\u8bbe\u5907\u5bf9\u5e94\u56fa\u4ef6");
        }
    }

    @Override
    public void onError(int errorcode, String message) {
        manager.isUpdateing = false;
        manager.otaUpdateCallback.onError(errorcode,message);
    }
}
