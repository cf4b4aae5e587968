/*
 * Runs over-the-air firmware updates for a pen: it can ask a server for the newest firmware,
 * download it or take a file already on disk, then hand the file at savepath + "/" + filename to a
 * DFU library. otaUpdate and otaUpdateByMac download first, while the two otaUpdatebyfile methods
 * skip that step. Each success path reaches startinitDfu, which sets mac to the address the update
 * targets and macold to the pen's own address. startOta then picks DfuServiceInitiator or mcumgr
 * from the device name. The fields savepath, filename, mac, macold and isUpdateing carry state
 * between these steps and between threads.
 */
package com.dalrilor.bpen.blemanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.IntentSender;
import android.os.Build;
import android.os.Handler;

import com.dalrilor.bpen.callback.CheckVersionCallback;
import com.dalrilor.bpen.callback.OtaUpdateCallback;
import com.dalrilor.bpen.command.BiBiCommand;
import com.dalrilor.bpen.common.AppLog;
import com.dalrilor.bpen.common.CommonUtils;
import com.dalrilor.bpen.common.DownLoadUtils;
import com.dalrilor.bpen.model.Pen;
import com.dalrilor.bpen.net.ApiClient;
import com.dalrilor.bpen.net.ResponseCallback;
import com.dalrilor.bpen.service.BluetoothLEService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telink.ota.foundation.OtaProtocol;
import com.telink.ota.foundation.OtaSetting;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback;
import io.runtime.mcumgr.dfu.FirmwareUpgradeController;
import io.runtime.mcumgr.dfu.FirmwareUpgradeManager;
import io.runtime.mcumgr.exception.McuMgrException;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.dfu.internal.scanner.BootloaderScannerFactory;

import ota.GattConnection;
import ota.OtaController;
import ota.OtaUuids;
import otautil.DebugLog;
import otautil.TextUtils2;

/**
 * ota升级管理类
 */
public class OtaUpdateManager {
    String TAG = OtaUpdateManager.class.getSimpleName();

    // 缓存包路径
    String savepath = "";
    //  文件名
    String filename = "";
    /**
     * Used for system services, listener registration and starting the DFU service, including from
     * the worker threads started by the otaUpdatebyfile methods.
     */
    Context mContext;
    /**
     * The DfuBaseService subclass that startDFU launches through DfuServiceInitiator.start.
     */
    Class<? extends DfuBaseService> dfuservice;
    /**
     * Channel to the caller for download progress, DFU progress, completion and the error codes
     * raised in this class.
     */
    OtaUpdateCallback otaUpdateCallback;
    Handler mHandler;
    /**
     * Address handed to DfuServiceInitiator and reported by the mcumgr callbacks; after
     * startinitDfu it is usually the pen's address with the last byte raised by one.
     */
    String mac;
    // 转换前的原始mac
    String macold;
    // 设备名称
    String devicename = "";
    // 固件下载链接
    String downloadurl = "";
    BluetoothManager mBluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothGatt mBluetoothGatt;
    GattConnection mGattConnection;
    OtaController mOtaController;
    /**
     * Set true by otaUpdateByMac and otaUpdatebyfileWithoutConnect, which refuse to start with -14
     * while it is set; each failure or completion branch here and in the two handler classes sets
     * it back to false, so any new failure branch must do the same.
     */
    boolean isUpdateing = false;

    /**
     * new Handler() binds to the calling thread's Looper, so the constructor has to run on a
     * thread that has one, such as the main thread.
     */
    public OtaUpdateManager(Context context, Class<? extends DfuBaseService> dfuservice, OtaUpdateCallback otaUpdateCallback1){
        mContext = context;
        this.dfuservice = dfuservice;
        this.otaUpdateCallback = otaUpdateCallback1;
        mHandler =  new Handler();
    }

    /**
     * String转字节;
     * @param hexString   待处理数据
     * @return 字节数组
     */
    public static byte[] HextoByteArray(String hexString) {
        // Packs each pair of hex digits into one byte, high digit first. The array length is len /
        // 2, so an odd trailing character is dropped. For example, "A1B2" gives the two bytes 0xA1
        // and 0xB2.
        int len = hexString.length();
        byte[] bArray = new byte[len / 2]; // 两个字符代表一个字节，所以字节数组长度是字符串长度除以2

        for (int i = 0; i < bArray.length; i++) {
            int j = i * 2;
            byte m = (byte) ((Character.digit(hexString.charAt(j), 16) & 0xff));
            byte k = (byte) ((Character.digit((hexString.charAt(j + 1)), 16) & 0xff));//&0xff将byte值无差异转成int,避免java自动类型提升
            // For a valid digit m is 0..15, so m << 4 | k fills exactly one byte: 'A' and '1' give
            // 10 << 4 | 1 = 0xA1, stored as the signed byte -95.
            bArray[i] = (byte) (m << 4 | k); // <<:移位运算,m与k拼成一个字节
        }
        return bArray;
    }

    /**
     * 检测当前设备连接状态
     */
    private int checkConnect(){
        // Returns 0 when no pen is connected, 2 when the connected pen's name contains B2DFU or
        // B5DFU, and 1 for any other connected pen; a null name also counts as 1.
        Pen currentPen = BiBiCommand.getConnectedPen();
        if(currentPen!=null){
            if(currentPen.getName()!=null && (currentPen.getName().contains("B2DFU") || currentPen.getName().contains("B5DFU"))){
                return 2;
            }else{
                return 1;
            }
        }else{
            return 0;
        }
    }

    /**
     * Starts an LE scan and a CompanionDeviceManager association filtered to mac. When the device
     * is found it opens a GATT connection, and mGattCallback calls startOta once that connection
     * is up.
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    private void scanLeDevice(final boolean enable) {
        mBluetoothManager =  (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if(mBluetoothManager == null){
            otaUpdateCallback.onError(-4, "Unable to initialize BluetoothManager");
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if(mBluetoothAdapter == null){
            otaUpdateCallback.onError(-5, "Unable to obtain a BluetoothAdapter");
        }
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        CompanionDeviceManager deviceManager = mContext.getSystemService(CompanionDeviceManager.class);
        BluetoothDeviceFilter deviceFilter = new BluetoothDeviceFilter.Builder()
                .setAddress(mac)
                .build();
        AssociationRequest pairingRequest = new AssociationRequest.Builder()
                // Find only devices that match this request filter.
                .addDeviceFilter(deviceFilter)
                // Stop scanning as soon as one device matching the filter is found.
                .setSingleDevice(true)
                .build();
        // setSingleDevice(true) stops the search at the first match; onDeviceFound does not launch
        // the chooser IntentSender and connects to mac directly through the adapter.
        deviceManager.associate(pairingRequest, new CompanionDeviceManager.Callback() {
            @Override
            public void onDeviceFound(IntentSender chooserLauncher) {
                mBluetoothAdapter.stopLeScan(mLescopScanCallback);
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
                devicename = device.getName();
                // With autoConnect false, connectGatt makes a direct connection attempt; the
                // result arrives in mGattCallback.
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                mBluetoothGatt.connect();
            }
            @Override
            public void onFailure(CharSequence reason) {
                // Handle the failure.
                otaUpdateCallback.onError(-6,"未找到设备");
            }
        }, null);
    }

    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    new Runnable() {
                        @Override
                        public void run() {
                            final String address = device.getAddress();
                            if (address.toLowerCase().equals(mac.toLowerCase())) {
                                mBluetoothAdapter.stopLeScan(mLescopScanCallback);
                                devicename = device.getName();
                                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                                mBluetoothGatt.connect();
                            }
                        }
                    };
                }
            };
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLescopScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                }
            };

    /**
     * Only the connection-state event does work: each STATE_CONNECTED report calls startOta, and
     * the other overrides leave the events unhandled.
     */
    @SuppressLint("NewApi")
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState== BluetoothProfile.STATE_CONNECTED){
                startOta();
            }
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,final BluetoothGattCharacteristic characteristic, final int status) {
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
        }
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    /**
     * 初始化升级流程
     */
    private void startinitDfu() {
        // Takes the address from the pen BiBiCommand reports as connected, not from an argument,
        // so the pen must still be connected when a download finishes; with no pen connected it
        // fails with -2.
        int status = checkConnect();
        if(status == 0){
            otaUpdateCallback.onError(-2, "\u8bbe\u5907\u672a\u8fde\u63a5");
            return ;
        }
        AppLog.log(TAG,"startinitDfu  status  "+status);
        String mac1 = BiBiCommand.getConnectedDevice();
        mac = mac1;
        macold = mac;
        // Only an address with six colon-separated groups is accepted; any other shape fails with
        // -3 and startOta is not reached.
        String[] a = mac1.split(":");
        if(a.length==6){
            if(status==1){
                // 普通连接时 mac 最后一位+1
                BiBiCommand.upgradePenFirmwareWithProgress(mContext);
                byte[] macbytes = HextoByteArray(mac.replaceAll(":", ""));
                // macbytes[5] is signed, and + binds tighter than &, so the sum is masked back to
                // one byte. For ...:FF, -1 + 1 = 0 gives "0", padded to "00". For ...:0F, 15 + 1 =
                // 16 gives "10". The other five groups are not carried into.
                String changetemp = Integer.toHexString(macbytes[5]+1&0xff);
                if (changetemp.length()==1){
                    changetemp = "0"+changetemp;
                }
                // Only the last group changes, and it is upper-cased. macold still holds the
                // unshifted text, which startOta uses to look up the BluetoothDevice.
                mac = a[0]+":"+a[1]+":"+a[2]+":"+a[3]+":"+a[4]+":"+changetemp.toUpperCase();
            }
            // For status 2 mac stays the connected address as reported.
            startOta();
        }else{
            otaUpdateCallback.onError(-3, "\u53c2\u6570\u9519\u8bef");
        }
    }

    /**
     * 初始化升级流程
     */
    final void startinitDfu(String newmac) {
        // Does the same last-byte shift as the no-argument version, but always applies it to
        // newmac without checking the connection. Its callers have already set isUpdateing, so a
        // malformed address clears the flag before reporting -3.
        mac = newmac;
        macold = mac;
        String[] a = mac.split(":");
        if(a.length==6){
            // mac 最后一位+1
            BiBiCommand.upgradePenFirmwareWithProgress(mContext);
            byte[] macbytes = HextoByteArray(mac.replaceAll(":", ""));
            String changetemp = Integer.toHexString(macbytes[5]+1&0xff);
            if (changetemp.length()==1){
                changetemp = "0"+changetemp;
            }
            mac = a[0]+":"+a[1]+":"+a[2]+":"+a[3]+":"+a[4]+":"+changetemp.toUpperCase();
            startOta();
        }else{
            isUpdateing = false;
            otaUpdateCallback.onError(-3, "\u53c2\u6570\u9519\u8bef");
        }
    }


    /**
     * 查询远端固件最新版本信息、下载链接
     */
    public void checkFirmwareVersion(Context context, Pen pen, CheckVersionCallback checkVersionCallback){
        // With a normal pen connected, the lookup only continues when that pen's address matches
        // pen's, ignoring case: -12 on a mismatch and -11 when the connected pen has no address.
        // With nothing connected, it only checks that a Bluetooth adapter exists (-5). Status 2
        // gets neither check.
        int status = checkConnect();
        if(status == 1){
            // 检查是否连接了其它设备
            Pen currentPen = BiBiCommand.getConnectedPen();
            if(currentPen!=null && currentPen.getAddress() != null ){
                if(!currentPen.getAddress().toUpperCase().equals(pen.getAddress().toUpperCase())){
                    checkVersionCallback.onError(-12,"\u8bf7\u65ad\u5f00\u5f53\u524d\u8fde\u63a5\u540e\u5728\u5347\u7ea7");
                    return;
                }
            }else{
                checkVersionCallback.onError(-11,"\u8bf7\u65ad\u5f00\u5f53\u524d\u8fde\u63a5\u540e\u5728\u5347\u7ea7");
                return;
            }
        }else if(status == 0){
            BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = mBluetoothManager == null ? null : mBluetoothManager.getAdapter();
            // 检测蓝牙状态问题
            if(mBluetoothAdapter == null){
                // 检查蓝牙可用性
                checkVersionCallback.onError(-5, "Unable to obtain a BluetoothAdapter");
                return;
            }
        }
        // The name check runs after the connection checks, so a null name is reported as -6 only
        // once those have passed.
        String penname = pen.getName();
        if(penname == null){
            // 检查设备名称是否有效
            checkVersionCallback.onError(-6,"\u672a\u627e\u5230\u6307\u5b9a\u7684\u8bbe\u5907");
            return ;
        }
        // The current version comes from BluetoothLEService's static field rather than from pen,
        // while mac and penName come from pen.
        String curFirmwareVersion = BluetoothLEService.curFirmwareVersion;
        String mac = pen.getAddress();
        String penName = pen.getName();
        JsonObject params = new JsonObject();
        params.addProperty("curFirmwareVersion", curFirmwareVersion);
        params.addProperty("mac", mac);
        params.addProperty("penName", penName);
        try {
            // Success needs a top-level "code" of "200". The "response" member is itself JSON text
            // that is parsed again to read newstFirmware and fileurl, which go to the callback
            // with status 1. Any other code, or a request failure, gives error 0.
            ApiClient.request(params, new ResponseCallback() {
                @Override
                public void onSuccess(JsonObject response) {
                    String code = CommonUtils.jsonToString(response.get("code"));
                    if(code.equals("200")){
                        String dataResStr = CommonUtils.jsonToString(response.get("response"));
                        // getAsJsonObject throws when the text is valid JSON but not an object, so
                        // the response text must hold an object.
                        JsonObject dataResonseJson = new JsonParser().parse(dataResStr).getAsJsonObject();
                        String newstFirmware = CommonUtils.jsonToString(dataResonseJson.get("newstFirmware"));
                        String fileurl = CommonUtils.jsonToString(dataResonseJson.get("fileurl"));
                        checkVersionCallback.callback(1,newstFirmware,fileurl);
                    }else{
                        checkVersionCallback.onError(0,"\u6570\u636e\u5f02\u5e38");
                    }
                }

                @Override
                public void onFailure(JsonObject response) {
                    checkVersionCallback.onError(0,"\u7f51\u7edc\u5f02\u5e38");
                }
            });
        } catch (Exception e) {
            // An exception thrown while the request is being made is only printed;
            // checkVersionCallback gets no call on that path.
            e.printStackTrace();
        }
    }

    /** "OtaFile" with the extension of the URL's last path segment, its query and fragment left out. */
    static String otaFileName(String url) {
        // The URL is cut at the first ? or #, then reduced to its last path segment, keeping only
        // the extension from the last dot. For example, "fw/app_v2.zip?t=1" becomes
        // "fw/app_v2.zip", then "app_v2.zip", then "OtaFile.zip". A string with no slash is used
        // whole, and an empty url or a segment without a dot gives plain "OtaFile".
        String urlName = url.split("[?#]")[0];
        urlName = urlName.substring(urlName.lastIndexOf("/") + 1);
        int dotIndex = urlName.lastIndexOf(".");
        return "OtaFile" + (dotIndex >= 0 ? urlName.substring(dotIndex) : "");
    }

    /**
     * 固件更新流程启用外部传递固件版本
     */
    public void otaUpdate(String url, String path) {
        // The file name is derived before any check runs. The checks then go in order: permission
        // (-9), empty url (-7), empty path. This entry point neither checks nor sets isUpdateing.
        savepath = path;
        //重置文件名
        filename = otaFileName(url);

        downloadurl = url;
        if (!CommonUtils.hasFilePermission(mContext)) {
            //回调状态
            otaUpdateCallback.onError(-9, "\u6587\u4ef6\u8bfb\u5199\u6743\u9650\u5f02\u5e38");
            return;
        }
        if (downloadurl.equals("")) {
            otaUpdateCallback.onError(-7, "\u56fa\u4ef6\u4e0b\u8f7d\u8fde\u63a5\u4e3a\u7a7a");
            return;
        }
        // Only an empty path is rejected here, with -8 or -7; a non-empty path goes to the
        // download without an existence check.
        if (savepath.equals("")) {
            File fileCustomPath = new File(savepath);
            if (fileCustomPath.exists() == false) {
                otaUpdateCallback.onError(-8, "\u7f13\u5b58\u76ee\u5f55\u4e0d\u5b58\u5728");
                return;
            }
            otaUpdateCallback.onError(-7, "\u56fa\u4ef6\u4e0b\u8f7d\u8fde\u63a5\u4e3a\u7a7a");
            return;
        }

        // Registered before the download starts. onDownloadFailed removes it again, while after a
        // success it stays in place to relay DFU events until onDfuCompleted, onDfuAborted or
        // onError unregisters it.
        DfuServiceListenerHelper.registerProgressListener(mContext, dfuProgressListener);
        DownLoadUtils.get().download(downloadurl, path, filename, true, new DownLoadUtils.DownloadListener() {

            @Override
            public void onDownloadSuccess() {
                BiBiCommand.upgradePenFirmwareWithProgress(mContext);
                otaUpdateCallback.downloadSucesscallback();
                // The no-argument startinitDfu reads the address again from the connected pen, so
                // a pen that has disconnected by now ends in -2.
                startinitDfu();
            }

            @Override
            public void onDownloadFailed() {
                DfuServiceListenerHelper.unregisterProgressListener(mContext, dfuProgressListener);
                //回调状态
                otaUpdateCallback.onError(-1, "\u56fa\u4ef6\u4e0b\u8f7d\u51fa\u9519");
            }

            @Override
            public void onDownloadProgress(int progress) {
                //下载中，并回调下载进度
                otaUpdateCallback.downloadProgresscallback(progress);
            }
        });
    }

    public void otaUpdateByMac(Context context, Pen pen, String path) {
        // A second call while an update is running is refused with -14. Failures reported through
        // VersionCheckHandler or DownloadHandler clear the flag again.
        if(isUpdateing){
            otaUpdateCallback.onError(-14,"\u8bbe\u5907\u6b63\u5728\u66f4\u65b0\u4e2d\uff0c\u8bf7\u4e0d\u8981\u91cd\u590d\u66f4\u65b0");
            return;
        }
        isUpdateing = true;
        if(pen!=null){
            String mac = pen.getAddress();
            savepath = path;
            // The rest of the chain runs in callbacks: checkFirmwareVersion reports to
            // VersionCheckHandler, which downloads into path and hands success to DownloadHandler,
            // which calls startinitDfu with this mac.
            VersionCheckHandler handler = new VersionCheckHandler(this, context, path, mac);
            checkFirmwareVersion(context,pen,handler);
        }else{
            isUpdateing = false;
            otaUpdateCallback.onError(-13,"\u84dd\u7259\u8bbe\u5907\u4e0d\u80fd\u4e3a\u7a7a");
        }
    }

    public void otaUpdatebyfile(final String settingpath, final String settingfilename) {
        // Runs on a new thread, so savepath and filename are written outside the caller's thread.
        // The file must already exist at settingpath + "/" + settingfilename, and the target comes
        // from the connected pen through startinitDfu.
        new Thread(){
            public void run() {
                savepath = settingpath;
                filename = settingfilename;

                if (!CommonUtils.hasFilePermission(mContext)) {
                    //回调状态
                    otaUpdateCallback.onError(-9, "\u6587\u4ef6\u8bfb\u5199\u6743\u9650\u5f02\u5e38");
                    return;
                }
                AppLog.log(TAG,"otaUpdatebyfile  2 "+settingpath +"  "+settingfilename);
                if (savepath.equals("")) {
                    File fileCustomPath = new File(savepath);
                    if (fileCustomPath.exists() == false) {
                        otaUpdateCallback.onError(-8, "\u7f13\u5b58\u76ee\u5f55\u4e0d\u5b58\u5728");
                        return;
                    }
                    otaUpdateCallback.onError(-7, "\u56fa\u4ef6\u4e0b\u8f7d\u8fde\u63a5\u4e3a\u7a7a");
                    return;
                }

                DfuServiceListenerHelper.registerProgressListener(mContext, dfuProgressListener);
                BiBiCommand.upgradePenFirmwareWithProgress(mContext);
                startinitDfu();
            }
        }.start();
    }


    /**
     * Takes the target address from pen instead of the current connection and uses the isUpdateing
     * guard. It still calls downloadSucesscallback before startinitDfu(mac), so callers get the
     * same callback order as the downloading path.
     */
    public void otaUpdatebyfileWithoutConnect(final Context context, final Pen pen, final String settingpath, final String settingfilename) {
        new Thread(){
            public void run() {
                if(isUpdateing){
                    otaUpdateCallback.onError(-14,"\u8bbe\u5907\u6b63\u5728\u66f4\u65b0\u4e2d\uff0c\u8bf7\u4e0d\u8981\u91cd\u590d\u66f4\u65b0");
                    return;
                }
                isUpdateing = true;
                if(pen!=null){
                    String mac = pen.getAddress();
                    savepath = settingpath;
                    filename = settingfilename;

                    if (savepath.equals("")) {
                        File fileCustomPath = new File(settingpath);
                        if (fileCustomPath.exists() == false) {
                            isUpdateing = false;
                            otaUpdateCallback.onError(-8, "\u7f13\u5b58\u76ee\u5f55\u4e0d\u5b58\u5728");
                            return;
                        }
                        isUpdateing = false;
                        otaUpdateCallback.onError(-7, "\u56fa\u4ef6\u4e0b\u8f7d\u8fde\u63a5\u4e3a\u7a7a");
                        return;
                    }

                    DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListener);
                    BiBiCommand.upgradePenFirmwareWithProgress(context);
                    otaUpdateCallback.downloadSucesscallback();
                    startinitDfu(mac);
                }else{
                    isUpdateing = false;
                    otaUpdateCallback.onError(-13,"\u84dd\u7259\u8bbe\u5907\u4e0d\u80fd\u4e3a\u7a7a");
                }
            }
        }.start();
    }

    private void start5340DFU(Context mContext, BluetoothDevice device) {
        // Reads the whole firmware file into memory and uploads it over BLE with mcumgr. device
        // was looked up by macold, while completion and progress are reported with mac.
        String mFileUri = savepath + "/" + filename;

        McuMgrBleTransport transporter = new McuMgrBleTransport(mContext, device);
        // 创建固件升级管理者
        final FirmwareUpgradeManager mFirmwareUpgradeManager = new FirmwareUpgradeManager(transporter, new FirmwareUpgradeCallback() {
            @Override
            public void onUpgradeStarted(final FirmwareUpgradeController controller) {
            }

            @Override
            public void onStateChanged(final FirmwareUpgradeManager.State prevState, final FirmwareUpgradeManager.State newState) {
                // The step from CONFIRM to RESET is treated as finished, in addition to
                // onUpgradeCompleted.
                if (prevState == FirmwareUpgradeManager.State.CONFIRM && newState == FirmwareUpgradeManager.State.RESET) {
                    isUpdateing = false;
                    otaUpdateCallback.onDfuCompleted(mac);
                }
            }

            @Override
            public void onUpgradeCompleted() {
                isUpdateing = false;
                otaUpdateCallback.onDfuCompleted(mac);
            }

            @Override
            public void onUpgradeCanceled(final FirmwareUpgradeManager.State state) {
                isUpdateing = false;
                otaUpdateCallback.onError(-15,"\u66f4\u65b0\u53d6\u6d88");
            }

            @Override
            public void onUpgradeFailed(final FirmwareUpgradeManager.State state, final McuMgrException error) {
                isUpdateing = false;
                otaUpdateCallback.onError(-1,error.getMessage());
            }

            @Override
            public void onUploadProgressChanged(final int bytesSent, final int imageSize, final long timestamp) {
                // Reports a whole percent: 512 of 2048 bytes gives 512 * 100f / 2048 = 25; the
                // speed and part arguments are set to -1.
                otaUpdateCallback.onProgressChanged(mac,(int) (bytesSent*100f/imageSize),-1,-1,-1,-1);
            }
        });

        mFirmwareUpgradeManager.getTransporter();
        // Upload settings for mcumgr: up to four chunks in flight, 4-byte memory alignment, and
        // CONFIRM_ONLY mode, which confirms the uploaded image instead of first booting it as a
        // test.
        mFirmwareUpgradeManager.setEstimatedSwapTime(100000);
        mFirmwareUpgradeManager.setWindowUploadCapacity(4);
        mFirmwareUpgradeManager.setMemoryAlignment(4);
        mFirmwareUpgradeManager.setMode(FirmwareUpgradeManager.Mode.CONFIRM_ONLY);
        // A null result ends the attempt with -1 and clears isUpdateing before any upload starts.
        byte[] firmmwarsbytes = CommonUtils.readFileBytes(mFileUri);
        if(firmmwarsbytes!=null){
            try {
                mFirmwareUpgradeManager.start(firmmwarsbytes);
            } catch (McuMgrException e) {
                e.printStackTrace();
                isUpdateing = false;
                otaUpdateCallback.onError(-1, e.getMessage());
            }
        }else{
            isUpdateing = false;
            otaUpdateCallback.onError(-1, "Unable to read firmware file");
        }
    }

    private void startDFU(final boolean keepBond, final boolean packetReceiptEnabled, final int mscNumberOfPackets) {
        // Targets mac, the shifted address, with devicename, which only the scan callbacks set.
        // startOta always passes false, true, 0 for keepBond, packet receipts and packet count.
        final DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                .setDeviceName(devicename)
                .setKeepBond(keepBond)
                .setPacketsReceiptNotificationsEnabled(packetReceiptEnabled)
                .setPacketsReceiptNotificationsValue(mscNumberOfPackets);
        // On API 26 and above the DFU service runs without foreground mode and without a
        // notification.
        if (Build.VERSION.SDK_INT>=26) {
            starter.setForeground(false);
            starter.setDisableNotification(true);
        }
        BootloaderScannerFactory.getScanner().searchFor(mac);
        // Allows the switch into the bootloader through the buttonless secure DFU service without
        // bond sharing, an option the library marks as experimental.
        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(savepath + "/" + filename);
        starter.start(mContext, dfuservice);
    }

    private void startTelinkDFU() {
        // Fills an OtaSetting for the Legacy protocol with the firmware at savepath + "/" +
        // filename, CRC and version comparison turned off, and the service and characteristic
        // UUIDs from OtaUuids.
        final OtaSetting setting = new OtaSetting();
        setting.protocol = OtaProtocol.Legacy;
        setting.firmwarePath = savepath + "/" + filename;
        setting.checkFirmwareCrc = false;
        setting.serviceUUID = OtaUuids.SERVICE_UUID;
        setting.characteristicUUID = OtaUuids.CHARACTERISTIC_UUID;
        setting.readInterval = 16;
        setting.pduLength = 16;
        setting.versionCompare = false;
        setting.firmwareVersion = null;
        setting.timeout = 900000;
        setting.sendOTAVersion = true;
        setting.sendFwIndex = false;
        setting.fwIndex = 1;

        if(setting.serviceUUID != null){
            setting.serviceUUID.toString();
        }
        if(setting.characteristicUUID != null){
            setting.characteristicUUID.toString();
        }
        if(setting.sendFwIndex){
            String.format("%02X", setting.fwIndex);
        }

        boolean isLegacy = setting.protocol == OtaProtocol.Legacy;

        if(!isLegacy){
            TextUtils2.format(setting.firmwareVersion, ":");
        }
    }

    public final OtaController.OtaStatusCallback OTA_CB = new OtaController.OtaStatusCallback() {
        @Override
        public void onConnectionStateChanged(int status, GattConnection connection, OtaController controller) {
            throw new NullPointerException();
        }

        @Override
        public void onOtaStatusChanged(int status, String message, GattConnection connection, OtaController controller) {
            DebugLog.log("Peripheral### onOtaStatusChanged  " + status + "  " + message);
            // Every status is logged first; status 22 is passed to otaUpdateCallback.onError
            // unchanged as the code, with the controller's message.
            if (status == 22) {
                otaUpdateCallback.onError(status,message);
            } else if (status == 0) {
                throw new NullPointerException();
            }
        }
    };

    public void startOta() {
        // Picks the update library from the name of the device at macold: a name starting with
        // BBBB8 goes to start5340DFU, and a null or other name goes to startDFU. A missing manager
        // or adapter clears isUpdateing and reports -4 or -5.
        mBluetoothManager =  (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if(mBluetoothManager == null){
            isUpdateing = false;
            otaUpdateCallback.onError(-4, "Unable to initialize BluetoothManager");
            return;
        }
        AppLog.log(TAG,"startOta  status  "+macold);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if(mBluetoothAdapter == null){
            isUpdateing = false;
            otaUpdateCallback.onError(-5, "Unable to obtain a BluetoothAdapter");
            return;
        }
        // Uses macold, not mac, so the name is read for the address the pen had before
        // startinitDfu shifted it.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macold);
        if (device != null) {
            // getName can return null, so that case is tested first and startsWith is never called
            // on null.
            if(device.getName() == null){
                startDFU(false, true, 0);
            }else if(device.getName().startsWith("BBBB8")){
                start5340DFU(mContext, device);
            }else{
                startDFU(false, true, 0);
            }
        }
    }

    /**
     * Relays the DFU service's events to otaUpdateCallback. onDfuCompleted, onDfuAborted and
     * onError clear isUpdateing and unregister this listener, so it has to be registered again
     * before the next update, as the entry points do before starting.
     */
    final DfuProgressListener dfuProgressListener = new DfuProgressListener() {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            otaUpdateCallback.onDeviceConnecting(deviceAddress);
        }
        @Override
        public void onDeviceConnected(String deviceAddress) {
            otaUpdateCallback.onDeviceConnected(deviceAddress);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            otaUpdateCallback.onProgressChanged(deviceAddress,percent,speed,avgSpeed,currentPart,partsTotal);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            otaUpdateCallback.onFirmwareValidating(deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            otaUpdateCallback.onDeviceDisconnecting(deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            otaUpdateCallback.onDeviceDisconnected(deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            otaUpdateCallback.onDfuProcessStarting(deviceAddress);

        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            otaUpdateCallback.onDfuProcessStarted(deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            isUpdateing = false;
            otaUpdateCallback.onDfuCompleted(deviceAddress);
            DfuServiceListenerHelper.unregisterProgressListener(mContext, dfuProgressListener);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            isUpdateing = false;
            DfuServiceListenerHelper.unregisterProgressListener(mContext, dfuProgressListener);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            isUpdateing = false;
            otaUpdateCallback.onError(error,message);
            DfuServiceListenerHelper.unregisterProgressListener(mContext, dfuProgressListener);
        }
    };
}
