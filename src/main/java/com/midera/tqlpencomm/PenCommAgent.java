/*
 * Talks to a Bluetooth LE pen. It sends it commands, turns its notifications into status updates,
 * and decodes its 10-byte position packets into filtered dots for a PenEventListener.
 * onCharacteristicChanged only queues incoming packets. The thread started in the constructor
 * drains that queue and routes each packet by characteristic UUID to handleNotify,
 * handleOnlineData or splitOfflineData. Position packets go through parsePacket and the stroke
 * filters into the shared dotBytes buffer, then through parseDotBytes and drawDot to the listener.
 * Writes go one at a time through writeQueue, and each request posts a ten-second timeout Runnable
 * that the matching reply removes.
 */
package com.midera.tqlpencomm;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import ble.BLEGattCallback;
import ble.BleConnector;
import ble.BleManager;
import ble.BleScanCallback;
import ble.DescriptorWriter;
import ble.ErrorInfo;
import ble.OidFormat;
import ble.ServerClock;
import ble.WriteDataHelper;

import pen.CharacteristicCallback;
import pen.CharacteristicChangeListener;
import pen.DescriptorCallback;
import pen.GattConnectionCallback;
import pen.PenEventListener;

import util.FileUtil;
import util.LogUtil;
import util.ScanRecordUtil;

public class PenCommAgent implements CharacteristicChangeListener, CharacteristicCallback, DescriptorCallback {

    /**
     * The one shared agent, created lazily by getInstance. The constructor is private, so every
     * caller shares the queues, the parse state and the listener below.
     */
    private static PenCommAgent instance;
    /**
     * Directory that logDotToFile appends its daily hex dumps to. It is resolved once, when the
     * class loads.
     */
    private static final String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
    /**
     * Pen type from the last 0xE5 reply. It is static, so it is shared by every instance. The
     * constructor passes its starting value 16 to setPenTypeParams, which selects case 0x10, and
     * the 0xDB reply branch also checks it.
     */
    private static int penTypeCode = 16;
    /**
     * True from the dot that drawDot marks PEN_DOWN until the dot it marks PEN_UP. parseDotBytes
     * also reads it: when it is false, a positive-force dot recomputes the tilt offset from
     * scratch.
     */
    private static boolean firstDot = false;

    /**
     * Gate for logDotToFile. While it is false, no packet is written to disk.
     */
    private boolean logEnabled = false;
    private boolean supported = true;
    private BleScanCallback scanCallback = null;
    private Thread receiveThread = null;
    /**
     * Code from the last 0xE1 reply, and how many times in a row the same code has come back.
     * handleNotify uses the pair to hold a code back until it repeats.
     */
    private long lastOid = 0L;
    private int oidRepeat = 0;
    /**
     * Filled on the Bluetooth callback thread by onCharacteristicChanged and drained by
     * receiveLoop, so packet parsing does not run on the callback thread.
     */
    private ConcurrentLinkedQueue<ReceivedPacket> receivedQueue = new ConcurrentLinkedQueue<>();
    /**
     * Outstanding writes. writeData writes at once only when this is empty, and leaves an entry
     * behind when it does. A non-empty queue therefore means a write is still waiting for its
     * callback, and new commands are appended to be sent from onCharacteristicWrite or
     * onWriteDataFailure.
     */
    private ConcurrentLinkedQueue<WriteCommand> writeQueue = new ConcurrentLinkedQueue<>();
    /**
     * Every dot passes through this filter in drawDot before it reaches the listener. It is reset
     * whenever the connection is dropped, so points from one session do not feed into the next.
     */
    private FlyPointFilter flyPointFilter = new FlyPointFilter();
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Collects the values carried by reply notifications. handleNotify passes the whole object to
     * onPenStatusChanged.
     */
    private PenStatus penStatus = new PenStatus();
    /**
     * Only reset in the shown code. The 0xD5 reply pushes penStatus to the listener only while
     * this is above zero and needsSync is true.
     */
    private int ledPendingCount = 0;
    /**
     * Sensitivity level from the 0xD1 reply. adjustForce scales every dot's force by it, and the
     * default 2 leaves force unchanged.
     */
    private byte penSensitivity = 2;
    /**
     * offlineCount is the total from the 0xC1 reply divided by 10. offlineProgress counts the
     * 10-byte packets received since the last successful start. splitOfflineData turns the pair
     * into a percentage.
     */
    private int offlineCount = 0;
    private int offlineProgress = 0;
    /**
     * Set FALSE when a transfer start is requested or confirmed by 0xC3. Set TRUE on a stop
     * request and on the 0xC5 end notification.
     */
    private Boolean offlineTransferring = Boolean.FALSE;
    /**
     * Tip geometry used by calcOffsetX and calcOffsetY. setPenTypeParams replaces penRadius and
     * penAngle for each pen type; the two scales stay at 1.524.
     */
    private double penRadius = 2.9431;
    private int penAngle = 180;
    private double xScale = 1.524;
    private double yScale = 1.524;
    /**
     * lastAngle is the tilt angle the current offset was computed from. lastStableAngle follows
     * the angle as long as it changes by less than 10 degrees from one dot to the next.
     */
    private int lastAngle = 0;
    private int spareAngle = 0;
    private int lastStableAngle = 0;
    /**
     * Together these let a stroke yield one zero-force dot. The first zero-force packet sets
     * stopPending, and later ones are not drawn until a 0xfe type 2 packet clears both fields.
     * stopCounter also counts zero-force 0xb0 packets.
     */
    private boolean stopPending = false;
    private int stopCounter = 0;
    /**
     * Scratch buffer shared by every packing step in parsePacket and read back by parseDotBytes.
     * notifyDotData consumes it synchronously, which is why each step may overwrite it. Offsets 0
     * to 20 are used.
     */
    private byte[] dotBytes = new byte[62];
    /**
     * Sliding window of up to four recent stroke positions in float units. strokeState is the
     * number of slots in use, and the filters shift or rewrite slots to drop or replace outlying
     * points.
     */
    private float[] strokeXs = new float[4];
    private float[] strokeYs = new float[4];
    /**
     * Turn angles in degrees from calcAngleDiff. Slot 0 holds the turn at window slot 1; slot 1
     * holds the turn at window slot 2.
     */
    private int[] flyDistances = new int[2];
    /**
     * Set when the dot stored in the pending fields should be emitted after the switch in
     * parsePacket. It is cleared when that dot is emitted in online mode, or when a later check
     * treats the window as a jump.
     */
    private boolean pendingDraw = false;
    /**
     * Turn threshold in degrees. Each move resets it to 30, 45 or 60 as the step grows past 1.6
     * and 3.2 units. smallDist and largeDist are the ratio and length thresholds the fly-point
     * checks compare against.
     */
    private int angleLimit = 30;
    private int smallDist = 6;
    private int largeDist = 10;
    /**
     * Dots handled since pen-down in the current stroke. Slots 1 to 3 of dotBuffer are filled only
     * while it is 3 or less.
     */
    private int strokeDotCount = 0;
    /**
     * Float copies (whole part plus fraction/128) of the buffered dots, made by filterThreeDots
     * and calcStrokeFit. Only slots 0 to 3 are used.
     */
    private float[] dotXs = new float[5];
    private float[] dotYs = new float[5];
    /**
     * dotDrawn records whether any dot after pen-down was handled. penDown stays true once a
     * pen-down has been seen. With these, the next pen-down can emit a zero-force dot for a stroke
     * that never got past its first point.
     */
    private boolean dotDrawn = false;
    private boolean penDown = false;
    private int skipFlag = 0;
    /**
     * Book and page of the stroke drawDot is building. Positive-force dots from any other page are
     * dropped while the stroke is open.
     */
    private int curPageId = -1;
    private int curBookId = -1;
    /**
     * Layout switch for parseDotBytes. Value 1 keeps page-relative coordinates, 0 unfolds pages
     * onto one plane, and 2 re-tiles that plane.
     */
    private int coordMode = 1;
    /**
     * Time in milliseconds of the dot being decoded. 0xfe type 2 packets set it and 0xfc packets
     * add their delta. lastDotTime is the last offline value and keeps offline times moving
     * forward.
     */
    private long dotTimeLong = 0L;
    private long lastDotTime = 0L;
    /**
     * Selects which dotBytes layout is used when a dot is packed and unpacked: the 21-byte page
     * layout when true, the 17-byte tiled layout when false.
     */
    private boolean onlineMode = false;
    /**
     * Cleared by the status request methods. Among the replies, only 0xD5 and 0xED read it.
     */
    private Boolean needsSync = Boolean.FALSE;
    /**
     * drawDot's previous dot in the open stroke, and the Chebyshev step sizes (plus 1) of the last
     * move and of the pen-up jump.
     */
    private Dot lastDot = null;
    private double penDownDist = 1.0;
    private double penUpDist = 1.0;
    /**
     * dotBuffer holds the first four dots of a stroke while they are judged. A true bufferFlags
     * entry means that slot is skipped when the buffer is flushed, and bufferCount is the number
     * of slots filled.
     */
    private Dot[] dotBuffer = new Dot[5];
    private boolean[] bufferFlags = new boolean[5];
    private int bufferCount = 0;
    /**
     * 0 means dots are still being buffered and nothing is emitted. 1 means the buffer is flushed
     * on this packet. 2 means buffering is over for the stroke. The Pen Down case resets it to 0.
     */
    private int drawMode = 0;
    /**
     * Set when a pen-up dot lands inside the buffer, so the stroke ended within its first four
     * dots. The filters then also judge the last dot and may correct the end point.
     */
    private boolean strokeOpen = false;
    /**
     * Turn in degrees at which a final step of one counter is snapped back onto the previous
     * point.
     */
    private int minFlyDist = 65;
    /**
     * Ratio calcStrokeFit uses to decide that the gap between dots 1 and 2 dwarfs every other
     * distance among the first four dots.
     */
    private double strokeRatio = 8.0;
    private float downX = 0.0F;
    private float downY = 0.0F;
    /**
     * Set by calcStrokeFit when dots 1 and 2 seem to belong to different segments. The next move
     * resolves it by keeping whichever pair of window points lies closer to the new dot.
     */
    private boolean pendingStroke = false;
    /**
     * Offline times are stored relative to the pen clock. The first 0xAB reply after the
     * notification chain sets timeOffset to the gap between the phone clock and the pen clock, and
     * parsePacket adds it to every offline second count.
     */
    private boolean timeSyncAllowed = true;
    private boolean needTimeSync = true;
    private long timeOffset = 0L;
    /**
     * Decides whether the 0xC3 reply is reported through onOfflineStateChanged or onRecordChanged.
     * The 0xC3 and 0xCD replies clear it.
     */
    private boolean offlineStartPending = false;
    /**
     * Cleared by each 0xa0 absolute packet, so the next online relative dot records that packet's
     * base position in anchorX and anchorY.
     */
    private boolean anchorSet = false;
    /**
     * Limits how many rescans connect starts for a device that BleManager still reports as
     * connected. A successful state change resets it.
     */
    private int reconnectCount = 0;
    /**
     * Reused by logDotToFile for each line instead of allocating a new builder.
     */
    private StringBuffer buf = new StringBuffer();
    /**
     * Failed descriptor writes since the last success. writeDescriptor rescans while it is 3 or
     * less, then gives up and resets the session.
     */
    private int serviceCount = 0;

    /**
     * Position, force, angle, counter and time of a move dot held back by the fly-point checks. It
     * is emitted later if pendingDraw is set while in online mode.
     */
    private int pendingAngle;
    private byte pendingCounter;
    /**
     * Whole part and hundredths of the tilt offset last applied by parseDotBytes.
     */
    private int offsetXInt;
    private long pendingTime;
    private int offsetXFrac;
    private int offsetYInt;
    private WriteDataHelper writeQueueHelper;
    private int offsetYFrac;
    private int penAngleDiff;
    /**
     * Base position from the last 0xfe type 1 packet. Relative 0xfc packets add signed offsets to
     * it. The F fields are 7-bit fractions from 0 to 127, in units of 1/128.
     */
    private int penX;
    private int penY;
    private int penFx;
    private int penFy;
    /**
     * Dot counters of the previous move. The pen's counter wraps, so gaps are computed with 247
     * added when the newer value is not larger.
     */
    private int lastCounter;
    /**
     * Float positions of the filtered stroke: prev and cur are the last two accepted points, and
     * end is the pen-up point being judged.
     */
    private float prevX;
    private int upCounter;
    private float curX;
    private double offsetX;
    private double offsetY;
    private float endX;
    private float prevY;
    private float curY;
    private int prevCounterA;
    private float endY;
    private int lastCounterA;
    /**
     * Integer position of the dot being decoded. The stroke filters may overwrite it with a
     * corrected point before packing.
     */
    private int dotX;
    private int counterDelta;
    private int dotY;
    private int rawTimeHi;
    private int rawTimeLo;
    /**
     * Last position decoded with non-zero force.
     */
    private int iPenX;
    private int iPenY;
    private int iPenFx;
    private int iPenFy;
    private String lastStroke;
    private BluetoothAdapter bluetoothAdapter;
    private BleManager bleManager;
    /**
     * Bit-field pieces of the page address from a 0xa0 packet, plus the assembled section, owner,
     * book and page IDs stamped on every packed dot.
     */
    private int sectionLo;
    private int penLevel;
    private BluetoothGatt bluetoothGatt;
    private int ownerLo;
    private float correctedX;
    private PenEventListener penEventListener;
    private int bookLo;
    private float correctedY;
    private String currentMac;
    private int pageLo;
    private int sectionHi;
    private int ownerHi;
    private int bookHi;
    private int pageHi;
    private int sectionId;
    private int ownerId;
    private int bookId;
    private int pageId;
    private int lastForce;
    /**
     * Number of filled slots in strokeXs and strokeYs; the filters reset it to 2 or 3 after
     * shifting the window.
     */
    private int strokeState;
    private int pendingX;
    private int pendingY;
    private int pendingFx;
    /**
     * Base position in force when the first online relative dot after an absolute packet arrived.
     * Pen Down compares the current base against it.
     */
    private int anchorX;
    private int pendingFy;
    private int anchorY;
    private int pendingForce;
    private Application application;
    /**
     * Main-looper handler used only for the delayed scan stop and the request timeouts. Posting
     * and removing callbacks also work from the receive thread.
     */
    private Handler handler;

    /**
     * The order matters. The dot buffer must exist before any packet can arrive, and the receive
     * thread is started last because it runs an endless loop over the queues set up above.
     */
    private PenCommAgent(Application application) {
        this.application = application;
        supported = isSupported();
        for (int i = 0; i < 5; i++) {
            dotBuffer[i] = new Dot();
        }
        initBleManager();
        handler = new Handler(Looper.getMainLooper());
        setPenTypeParams(penTypeCode);
        if (receiveThread == null) {
            receiveThread = new Thread(receiveLoop);
        }
        receiveThread.start();
    }

    /**
     * Double-checked creation locked on a string literal. The Application argument is used only by
     * the first call; later calls get the existing agent and ignore it. FileUtil's context is set
     * once, together with the agent.
     */
    public static PenCommAgent getInstance(Application application) {
        if (instance == null) {
            synchronized ("PenCommAgent") {
                if (instance == null) {
                    instance = new PenCommAgent(application);
                    FileUtil.context = application.getApplicationContext();
                }
            }
        }
        return instance;
    }

    /**
     * Sends one characteristic write, serialised with every other write on this agent. If a write
     * is already outstanding, the command is appended and sent from the next write callback.
     */
    public void writeData(String address, String service, String character, byte[] writeData) {

        WriteCommand writeCommand = new WriteCommand();
        writeCommand.mac = address;
        writeCommand.serviceUuid = service;
        writeCommand.charUuid = character;
        writeCommand.data = writeData;

        // A non-empty queue means a write is in flight. Writing now would overlap it, so the
        // command only joins the queue.
        if (!writeQueue.isEmpty()) {
            writeQueue.add(writeCommand);
        } else {
            BLEGattCallback mBLEGattCallback = bleManager.getGattCallback(address);
            LogUtil.info("PenCommAgent", "writeData ...");
            // The helper is created once and reused, and its callback is set again on each write
            // so that completions come back to this agent.
            if (writeQueueHelper == null) {
                writeQueueHelper = new WriteDataHelper(this);
            }
            writeQueueHelper.setCallback(this);
            writeQueueHelper.write(bleManager.getGatt(address), mBLEGattCallback, service, character, writeData);
            // Placeholder marking that a write is in progress.
            writeQueue.add(new WriteCommand(address, service, character, null));
        }
        LogUtil.info("PenCommAgent", "writeData: queueCommand size=" + writeQueue.size());
    }

    /**
     * Entry of writeQueue. The write callbacks skip entries whose data is null.
     */
    class WriteCommand {
        String mac;
        String serviceUuid;
        String charUuid;
        byte[] data;

        public WriteCommand(String mac, String serviceUuid, String charUuid, byte[] data) {
        }

        public WriteCommand() {
        }

    }

    /**
     * Writes one notification descriptor as part of the chain that onDescriptorWrite drives. On
     * failure the link is dropped and a rescan is started while serviceCount is 3 or less, so four
     * reconnect attempts are made. The fifth failure resets the session and reports through
     * onSyncStarted. The 500 ms sleep blocks the caller's thread.
     */
    public void writeDescriptor(String address, String serviceUUID, String descriptorUUID, String typeValue) {
        BLEGattCallback mBLEGattCallback = bleManager.getGattCallback(address);
        // Without a registered callback there is nothing to route the descriptor result to, so the
        // step is abandoned without a retry.
        if (mBLEGattCallback == null) {
            LogUtil.debug("PenCommAgent", "writeDescriptor error --> BLEGattCallback null");
            return;
        }
        mBLEGattCallback.setDescriptorCallback(this);
        LogUtil.debug("PenCommAgent", "writeDescriptor BluetoothGatt --> " + bleManager.getGatt(address));
        if (new DescriptorWriter().write(bleManager.getGatt(address), serviceUUID, descriptorUUID, typeValue)) {
            // Success ends the retry streak, so a later failure again gets its full set of
            // reconnect attempts.
            serviceCount = 0;
        } else {
            disconnectMac(address);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (serviceCount <= 3) {
                LogUtil.print("writeDescriptor error serviceCount=" + serviceCount);
                reConnect(address);
                serviceCount++;
            } else {
                // Giving up clears everything tied to the device: queued packets, queued writes,
                // transfer progress and the fly-point filter's history.
                penEventListener.onSyncStarted();
                currentMac = null;
                receivedQueue.clear();
                writeQueue.clear();
                offlineProgress = 0;
                flyPointFilter.reset();
                serviceCount = 0;
                onDataReceived(new ErrorInfo(""));
            }
        }
    }

    /**
     * Scans for five seconds and calls connect when the given address is seen, ignoring case.
     * connect stops the scan first, so further results from the same scan are not delivered.
     */
    private void reConnect(final String address) {
        LogUtil.info("PenCommAgent", "Bluetooth reConnect :" + address);
        scanLeDevices(5 * 1000, new BleScanCallback() {
            @Override
            public void onScanStopped(ErrorInfo errorInfo) {
            }

            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (address.equalsIgnoreCase(device.getAddress().toString())) {
                    connect(address);
                }
            }
        });
    }

    /**
     * Connection events for every device connected through connect. The handlers cancel the
     * pending connect timeout before acting.
     */
    private GattConnectionCallback connectListener = new GattConnectionCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newstate) {
            // The connect attempt answered, so the ten-second timeout must not fire and tear the
            // link down.
            handler.removeCallbacks(connectTimeoutTask);
            LogUtil.info("PenCommAgent", "BLEConnectListener onConnectSuccess status=" + status + ",newState:" + newstate);
            currentMac = gatt.getDevice().getAddress().toUpperCase();
            try {
                // Waits half a second on the Bluetooth callback thread before starting service
                // discovery.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            gatt.discoverServices();

            reconnectCount = 0;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status, int newstate) {
            // Disconnects the device and clears all per-session state. The timeout is cancelled so
            // it cannot report a second failure.
            handler.removeCallbacks(connectTimeoutTask);
            String mac = gatt.getDevice().getAddress().toUpperCase();
            LogUtil.error("PenCommAgent", "BLEConnectListener onDisConnected mac=" + mac);

            disconnectMac(mac);
            penEventListener.onSyncStarted();

            currentMac = null;
            receivedQueue.clear();
            offlineProgress = 0;
            flyPointFilter.reset();
            reconnectCount = 0;
            writeQueue.clear();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi) {
            LogUtil.error("PenCommAgent", "BLEConnectListener onServicesDiscovered status=" + rssi);
            String mac = bluetoothGatt.getDevice().getAddress().toUpperCase();
            // A status of 0 starts the notification chain with the command descriptor. Any other
            // value drops the link and reports through onConnected.
            if (rssi == 0) {
                setCommandNotify(mac);
            } else {
                disconnectMac(mac);
                penEventListener.onConnected();
                currentMac = null;
            }
        }
    };

    /**
     * Selects the tip radius and angle used for the tilt offset. Codes 0 and 3 give 3.3641 and 17;
     * codes 1, 2, 4 and any unlisted code give 2.9431 and 180; 0x08 gives 2.8 and 180; 0x10 gives
     * 2.5 and 180.
     */
    private void setPenTypeParams(int penType) {
        switch (penType) {
            case 0x00:
                penRadius = 3.3641;
                penAngle = 17;
                break;
            case 0x01:
            case 0x02:
            case 0x04:
                penRadius = 2.9431;
                penAngle = 180;
                break;
            case 0x03:
                penRadius = 3.3641;
                penAngle = 17;
                break;
            case 0x08:
                penRadius = 2.8;
                penAngle = 180;
                break;
            case 0x10:
                penRadius = 2.5;
                penAngle = 180;
                break;
            default:
                penRadius = 2.9431;
                penAngle = 180;
                break;
        }
    }

    /**
     * First step of the notification chain. When its descriptor write completes, onDescriptorWrite
     * calls setStrokeNotify, then setOfflineNotify, then sends the status requests.
     */
    private void setCommandNotify(String address) {
        LogUtil.debug("PenCommAgent", "setCommandNotify ...");
        writeDescriptor(address, "", "", "");
    }

    private void setStrokeNotify(String address) {
        LogUtil.debug("PenCommAgent", "setStrokeNotify ...");
        writeDescriptor(address, "", "", "");
    }

    private void setOfflineNotify(String address) {
        LogUtil.debug("PenCommAgent", "setOfflineNotify ...");
        writeDescriptor(address, "", "", "");
    }

    /**
     * Only values 0, 1 and 2 send a command; any other value sends nothing. The reply arrives as
     * notification 0x4A.
     */
    public void writeUsbEnable(int value) {
        LogUtil.debug("PenCommAgent", "WriteUsbEnable ...");
        byte[] bytes;
        if (value == 0) {
            bytes = new byte[]{};
            writeData(currentMac, "", "", bytes);
        } else if (value == 1) {
            bytes = new byte[]{};
            writeData(currentMac, "", "", bytes);
        } else if (value == 2) {
            bytes = new byte[]{};
            writeData(currentMac, "", "", bytes);
        }
    }

    /**
     * Connects to a pen by address. Bluetooth must be on, the address non-empty and not already
     * connected. Any previous device is disconnected, then an existing BluetoothGatt is reused or
     * a new one is opened. If BleManager still reports the device as connected, it is disconnected
     * and rescanned up to four times. A ten-second timeout is posted unless a new connection could
     * not be opened.
     */
    public boolean connect(String address) {
        LogUtil.info("PenCommAgent", "Bluetooth start connect :" + address);
        // A running scan could call connect again for the same device, so scanning stops before
        // connecting.
        stopLeScan();
        boolean retVal = false;
        if (!isBluetoothEnabled()) {
            penEventListener.onConnected();
            LogUtil.error("PenCommAgent", "Bluetooth is not enable");
            return false;
        }

        if (TextUtils.isEmpty(address)) {
            LogUtil.error("PenCommAgent", "Bluetooth connect mac is null");
            penEventListener.onConnected();
            return false;
        }

        if (isMacConnected(address)) {
            LogUtil.error("PenCommAgent", "Current mac is connected");
            penEventListener.onConnected();
            return false;
        }

        try {
            Thread.sleep(500L);
            // Only one pen is kept connected; the previous one is dropped before the new one is
            // opened.
            if (!(currentMac == null) && !currentMac.equals("")) {
                disconnectMac(currentMac);
            }
            // BleManager is keyed by upper-case addresses, as in disconnect and disconnectMac, so
            // the address is normalised before every lookup.
            address = address.toUpperCase();
            BLEGattCallback mBLEGattCallback = bleManager.getGattCallback(address);
            if (mBLEGattCallback == null) {
                mBLEGattCallback = new BLEGattCallback();
            }
            // The connection listener is set on reused callbacks too, so the state events of this
            // attempt reach connectListener.
            mBLEGattCallback.setConnectionCallback(connectListener);
            bluetoothGatt = bleManager.getGatt(address);
            if (bluetoothGatt == null) {
                LogUtil.debug("PenCommAgent", "Bluetooth connect bluetoothGatt == null, mac=" + address);
                bluetoothGatt = new BleConnector().connect(application.getApplicationContext(), address, mBLEGattCallback);
                if (bluetoothGatt == null) {
                    penEventListener.onSyncStarted();
                    LogUtil.debug("PenCommAgent", "Bluetooth connect failed 1, bluetoothGatt is null");
                    return false;
                } else {
                    // Only newly created connections register this agent for characteristic writes
                    // and notifications and are added to BleManager. A reused callback keeps the
                    // listeners it already has.
                    mBLEGattCallback.setCharacteristicCallback(this);
                    mBLEGattCallback.setCharacteristicChangeListener(this);
                    bleManager.addGatt(address, bluetoothGatt, mBLEGattCallback);
                }
            } else {
                boolean isConnected = bleManager.isConnected(address);
                LogUtil.debug("PenCommAgent", "Bluetooth connect bluetoothGatt == null \uff0c ble isConnected-->" + isConnected);
                if (!isConnected) {
                    // A known but disconnected GATT is reconnected in place instead of opening
                    // another one.
                    bluetoothGatt.connect();
                } else {
                    // The device is still marked connected, so it is torn down, given a second to
                    // settle and found again by a fresh scan.
                    disconnectMac(address);
                    Thread.sleep(1000L);
                    if (reconnectCount <= 3) {
                        reConnect(address);
                        reconnectCount++;

                    }
                }
            }
            retVal = true;
        } catch (Exception e1) {
            LogUtil.error("PenCommAgent", "Bluetooth connect error1----" + e1.toString());
            penEventListener.onSyncStarted();
        }

        // Fires connectTimeoutTask unless a connection event removes it first. It is also posted
        // after an exception, where it cleans up if a GATT object was assigned.
        handler.postDelayed(connectTimeoutTask, 10000L);
        return retVal;
    }

    /**
     * Closes the GATT for the address through BleManager. Unlike disconnectMac, it leaves
     * currentMac as it is.
     */
    public synchronized void disconnect(String address) {
        if (address != null && !address.equals("")) {
            bleManager.close(address.toUpperCase());
        }
    }

    /**
     * Drops the link and forgets the current device. currentMac is cleared even when the address
     * is null or empty.
     */
    private synchronized void disconnectMac(String address) {
        if (address != null && !address.equals("")) {
            bleManager.disconnect(address.toUpperCase());
        }
        currentMac = null;
    }

    private static boolean isSupported() {
        return true;
    }

    /**
     * Each request method has the same shape: send the command to the current device, then post
     * its own timeout Runnable. The matching reply in handleNotify removes that Runnable; if no
     * reply comes in ten seconds, the listener gets the timeout code instead.
     */
    private void reqPenBattery() {
        LogUtil.debug("PenCommAgent", "ReqPenBattery ...");
        byte[] bytes = new byte[]{};
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(notifyBatteryTask, 10000L);

    }

    private void reqPenFirmware() {
        LogUtil.debug("PenCommAgent", "ReqPenFirmware ...");
        byte[] bytes = new byte[]{};
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(notifyFirmwareTask, 10000L);

    }

    private void reqPenMac() {
        LogUtil.debug("PenCommAgent", "ReqPenMac ...");
        byte[] bytes = new byte[]{};
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(notifyMacTask, 10000L);
    }

    private void reqPenType() {
        LogUtil.debug("PenCommAgent", "ReqPenType ...");
        byte[] bytes = new byte[]{};
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(notifyPenTypeTask, 10000L);
    }

    private void reqPenTime() {
        LogUtil.debug("PenCommAgent", "ReqPenTime ...");
        byte[] bytes = new byte[]{};
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(notifyTimeTask, 10000L);
    }


    /**
     * Asks the pen how much offline data it holds. The 0xC1 reply stores the count used for
     * progress and reports it to the listener.
     */
    public void checkOfflineDataCount() {
        LogUtil.debug("PenCommAgent", "Check Pen Offline data Count...");
        needsSync = Boolean.FALSE;
        reqOfflineDataList();
    }

    /**
     * Asks the pen to delete its stored offline data after the app has saved it. The 0xC9 reply
     * resets offlineCount on success.
     */
    public void onUploadOfflineSuccess() {
        LogUtil.debug("PenCommAgent", "UpLoad Offline data Success...");
        deleteOfflineData();
    }

    private void reqOfflineDataList() {
        LogUtil.debug("PenCommAgent", "ReqPenOffLineDataList ...");
        byte[] bytes = new byte[]{};
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(offlineListTask, 10000L);
    }

    private void deleteOfflineData() {
        LogUtil.debug("PenCommAgent", "DeleteOfflineData ...");
        byte[] bytes = new byte[]{};
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(deleteOfflineTask, 10000L);
    }

    public void startStopTransfer(boolean startOrStopTransfer) {
        LogUtil.debug("PenCommAgent", "Start/Stop transfer:" + startOrStopTransfer);
        writeOfflineTransfer(startOrStopTransfer);
    }

    /**
     * true requests the start of an offline transfer and false requests a stop. Each posts its own
     * timeout, cleared by the 0xC3 or 0xC4 reply.
     */
    private void writeOfflineTransfer(boolean startOrStopTransfer) {
        LogUtil.debug("PenCommAgent", "WritePenOffLineTransfer ..." + startOrStopTransfer);
        byte[] bytes;
        if (startOrStopTransfer) {
            offlineTransferring = Boolean.FALSE;
            bytes = new byte[]{};
            writeData(currentMac, "", "", bytes);
            handler.postDelayed(offlineUploadTask, 10000L);
        } else {
            offlineTransferring = Boolean.TRUE;
            bytes = new byte[]{};
            writeData(currentMac, "", "", bytes);
            handler.postDelayed(offlineStopTask, 10000L);
        }
    }

    /**
     * Formatting and parsing the current time with the same pattern truncates it to whole seconds.
     * The difference to the reference date is passed on in seconds. A parse failure is logged and
     * no time is sent.
     */
    public void adjustRtc() {
        Date currentTime = new Date(System.currentTimeMillis());
        String formatTime = dateTimeFormat.format(currentTime);
        try {
            Date date = dateTimeFormat.parse(formatTime);
            Date date2 = dateTimeFormat.parse("");
            long diffTime = (date.getTime() - date2.getTime()) / 1000L;
            Log.i("PenCommAgent", "ReqAdjustRTC  diff time: " + diffTime);
            setPenTime(diffTime);
        } catch (Exception e) {
            Log.e("PenCommAgent", "error:" + e.getMessage());
        }
    }

    /**
     * Its timeout is removed by the 0xAD reply.
     */
    private void writePenTime(long unixstamp) {
        LogUtil.debug("PenCommAgent", "WritePenTime ...");
        byte[] bytes = new byte[]{};
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(notifyTimeStatusTask, 10000L);
    }


    /**
     * Only logs. writeDescriptor calls it when it gives up, with an ErrorInfo for the message.
     */
    @Override
    public void onDataReceived(ErrorInfo errorInfo) {
        LogUtil.error("PenCommAgent", "" + errorInfo.getMessage());
    }

    /**
     * Same hand-off as onCharacteristicWrite. The failed command is not retried; the next queued
     * command with data is sent instead.
     */
    @Override
    public void onWriteDataFailure(ErrorInfo errorInfo) {
        LogUtil.error("PenCommAgent", "onWriteDataFailure ...queueCommand=" + writeQueue.size());
        if (!writeQueue.isEmpty()) {
            WriteCommand writeCommand;
            // Polling skips entries without data while more entries remain, so the loop stops at
            // the first entry with data or at the last entry.
            do {
                writeCommand = writeQueue.poll();
            } while (writeCommand == null || writeCommand.data == null && !writeQueue.isEmpty());
            BLEGattCallback mBLEGattCallback = bleManager.getGattCallback(writeCommand.mac);
            if (writeQueueHelper == null)
                writeQueueHelper = new WriteDataHelper(this);
            writeQueueHelper.setCallback(this);
            try {
                // Leaves 100 ms between the end of one write and the start of the next.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.debug("PenCommAgent", "onWriteDataFailure write next data");
            writeQueueHelper.write(bleManager.getGatt(writeCommand.mac), mBLEGattCallback, writeCommand.serviceUuid, writeCommand.charUuid, writeCommand.data);
        }
    }

    /**
     * Three-byte command: a command code, the value 1, and 1 for true or 0 for false. The argument
     * is unboxed, so it must not be null. The 0xEF reply clears the timeout.
     */
    private void writePenEnableLed(Boolean balance) {
        LogUtil.debug("PenCommAgent", "writePenEnableLED ..." + balance);
        byte[] bytes = new byte[3];
        bytes[0] = (byte) 0xee;
        bytes[1] = 1;
        if (balance)
            bytes[2] = 1;
        else bytes[2] = 0;
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(writePenEnableLedTask, 10000L);
    }

    public void setEnableLed(Boolean balance) {
        writePenEnableLed(balance);
    }

    /**
     * Same three-byte shape as writePenEnableLed, with its own command code. The 0xBB reply clears
     * the timeout.
     */
    private void writePenAutoOnMode(boolean balance) {
        LogUtil.debug("PenCommAgent", "WritePenAutoOnMode ..." + balance);
        byte[] bytes = new byte[3];
        bytes[0] = (byte) 0xba;
        bytes[1] = 1;
        if (balance)
            bytes[2] = 1;
        else bytes[2] = 0;
        writeData(currentMac, "", "", bytes);
        handler.postDelayed(notifyAutoOnStatusTask, 10000L);
    }

    public void setAutoOnMode(Boolean balance) {
        writePenAutoOnMode(balance);
    }

    public void setPenTime(long diffTime) {
        needsSync = Boolean.FALSE;
        writePenTime(diffTime);
    }

    public boolean hasBluetooth() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isBluetoothEnabled() {
        boolean isEnable = false;
        if (hasBluetooth()) {
            isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        return isEnable;
    }

    public boolean isMacConnected(String address) {
        return bleManager.isConnected(address);
    }

    /**
     * Returns 0 when Bluetooth LE can be used, including when the user is only being asked to turn
     * Bluetooth on. Returns 30002 when the device has an adapter but no LE feature, and 30001 when
     * there is no adapter.
     */
    public int checkBluetoothState() {
        int ret = 0;
        if (hasBluetooth()) {
            if (hasBleFeature()) {
                if (!isBluetoothEnabled())
                    requestEnableBluetooth(application.getApplicationContext());
            } else {
                LogUtil.debug("PenCommAgent", "No Suppert BLE");
                ret = 30002;
            }
        } else {
            LogUtil.debug("PenCommAgent", "No Suppert Bluetooth");
            ret = 30001;
        }
        return ret;
    }

    private void initBleManager() {
        bleManager = new BleManager();
    }

    public boolean hasBleFeature() {
        if (application.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The context may be the application context, not an Activity, so FLAG_ACTIVITY_NEW_TASK is
     * required to start the system prompt.
     */
    public void requestEnableBluetooth(Context context) {
        Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(enableBtIntent);
    }


    /**
     * The adapter is only known after scanLeDevices has run once; before that there is no scan to
     * stop.
     */
    public void stopLeScan() {
        if (bluetoothAdapter != null)
            bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * Starts a legacy LE scan whose results go to the given callback, replacing any earlier one.
     * After the given time in milliseconds the scan is stopped and onScanStopped is called, even
     * if connect already stopped the scan.
     */
    public void scanLeDevices(int time, BleScanCallback bCallback) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            LogUtil.debug("PenCommAgent", "Scan for Android 4.4");

            scanCallback = bCallback;
            bluetoothAdapter.startLeScan(leScanCallback);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.error("PenCommAgent", "Scan TimeOut Stop");
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    scanCallback.onScanStopped(new ErrorInfo(""));
                }
            }, time);
        }
    }


    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Only advertisements that ScanRecordUtil recognises as a pen reach the scan callback.
            if (scanCallback != null && ScanRecordUtil.isPenDevice(scanRecord))
                scanCallback.onScanResult(device, rssi, scanRecord);
        }
    };

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        UUID characteristicUUID = characteristic.getUuid();
        byte[] record = characteristic.getValue();

        Log.i("PenCommAgent", "onReceiveData: length=" + record.length);

        // The packet is only queued here. Parsing runs on the receive thread so this callback
        // returns quickly.
        ReceivedPacket recvd = new ReceivedPacket();
        recvd.uuid = characteristicUUID;
        recvd.value = record;
        receivedQueue.add(recvd);
    }

    /**
     * When a write completes, the next queued command with data is sent after a 100 ms pause. An
     * empty queue means nothing else is waiting.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.debug("PenCommAgent", "onWriteDataSuccess ...queueCommand=" + writeQueue.size());

        if (!writeQueue.isEmpty()) {
            WriteCommand writeCommand;
            do {
                writeCommand = writeQueue.poll();
            } while (writeCommand == null || writeCommand.data == null && !writeQueue.isEmpty());
            BLEGattCallback gattCallback = bleManager.getGattCallback(writeCommand.mac);
            if (writeQueueHelper == null)
                writeQueueHelper = new WriteDataHelper(this);
            writeQueueHelper.setCallback(this);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.debug("PenCommAgent", "onWriteDataSuccess write next data");
            writeQueueHelper.write(bleManager.getGatt(writeCommand.mac), gattCallback, writeCommand.serviceUuid, writeCommand.charUuid, writeCommand.data);
        }
    }

    /**
     * Each branch moves the notification chain one step on: command, then stroke, then offline.
     * After the last step, leftover writes are dropped, onSyncFinished is reported, the next time
     * reply is marked to set timeOffset, and time, MAC, type and battery are requested before the
     * clock is set.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            LogUtil.info("PenCommAgent", "onWriteDescriptorSuccess: COMMAND_NOTIFY ");
            setStrokeNotify(currentMac);
        } else if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            LogUtil.info("PenCommAgent", "onWriteDescriptorSuccess: STROKE_NOTIFY ");
            setOfflineNotify(currentMac);
        } else if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            writeQueue.clear();
            penEventListener.onSyncFinished();
            LogUtil.info("PenCommAgent", "onWriteDescriptorSuccess: OFFLINE_NOTIFY ");
            needTimeSync = true;
            reqPenTime();
            reqPenMac();
            reqPenType();
            reqPenBattery();
            adjustRtc();
        }
    }

    /**
     * These public wrappers clear needsSync before sending the request.
     */
    public void reqPenTypeAndNotify() {
        needsSync = Boolean.FALSE;
        reqPenType();
    }

    public void reqPenBatteryAndNotify() {
        needsSync = Boolean.FALSE;
        reqPenBattery();
    }

    public void reqPenFirmwareAndNotify() {
        needsSync = Boolean.FALSE;
        reqPenFirmware();
    }

    /**
     * Maps a pen type code to its display name. Code 16 and codes 0 to 8 have fixed names, and any
     * other code gives "Unknown".
     */
    public String getPenTypeName(int penType) {
        String name;
        if (penType != 16) {
            switch (penType) {
                case 0:
                    name = "";
                    break;
                case 1:
                    name = "";
                    break;
                case 2:
                    name = "";
                    break;
                case 3:
                    name = "";
                    break;
                case 4:
                    name = "";
                    break;
                case 5:
                    name = "";
                    break;
                case 6:
                    name = "";
                    break;
                case 7:
                    name = "";
                    break;
                case 8:
                    name = "";
                    break;
                default:
                    name = "Unknown";
                    break;
            }
        } else {
            name = "";
        }
        return name;
    }

    public class ReceivedPacket {
        public UUID uuid;
        public byte[] value;
    }

    /**
     * Runs forever on the thread started by the constructor. It empties receivedQueue under its
     * lock, routes each packet by characteristic UUID, then sleeps 1 ms. Any exception from a
     * handler is printed and the loop goes on with the next packet, so listener callbacks for
     * notifications and dots run on this thread.
     */
    private Runnable receiveLoop = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    synchronized (receivedQueue) {
                        while (!receivedQueue.isEmpty()) {
                            ReceivedPacket recvd = receivedQueue.poll();
                            if (recvd != null) {
                                UUID uuid = recvd.uuid;
                                byte[] value = recvd.value;
                                // Packets from any other characteristic are dropped without a log
                                // entry.
                                if (uuid.equals(ServerClock.ONLINE_DATA_UUID)) {
                                    handleOnlineData(value);
                                } else if (uuid.equals(ServerClock.COMMAND_UUID)) {
                                    handleNotify(value);
                                } else if (uuid.equals(ServerClock.OFFLINE_DATA_UUID)) {
                                    splitOfflineData(value);
                                }
                            }
                        }
                    }

                    Thread.sleep(1L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Fires ten seconds after connect unless a connection event removed it. It drops the half-open
     * link, forgets the device and reports code 0x60 to the listener.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (bluetoothGatt != null) {
                String mac = bluetoothGatt.getDevice().getAddress();
                disconnectMac(mac);
                bluetoothGatt = null;
                currentMac = null;
                penEventListener.onConnected();
                penEventListener.onTimeoutChanged(0x60);
            }
        }
    };
    /**
     * Each remaining Runnable is the timeout for one request. It reports its own code to the
     * listener, if one is set, and the matching reply branch in handleNotify removes it before it
     * fires.
     */
    private Runnable notifyNameTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x61);
            }
        }
    };
    private Runnable notifyNameStatusTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x62);
            }
        }
    };
    private Runnable notifyMacTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x63);
            }
        }
    };
    private Runnable notifyFirmwareTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x64);
            }
        }
    };
    private Runnable notifyMcuVersionTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x80);
            }
        }
    };
    private Runnable notifyBatteryTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x65);
            }
        }
    };
    private Runnable notifyTimeTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x66);
            }
        }
    };
    private Runnable notifyTimeStatusTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x67);
            }
        }
    };
    private Runnable notifyAutoOffTimeTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x68);
            }
        }
    };
    private Runnable notifyAutoOffStatusTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x69);
            }
        }
    };
    private Runnable notifyFactoryResetTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x7E);
            }
        }
    };
    private Runnable notifyUsedMemTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x7F);
            }
        }
    };
    private Runnable notifyAutoOnModeTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x6A);
            }
        }
    };
    private Runnable notifyAutoOnStatusTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x6B);
            }
        }
    };
    private Runnable notifyBeepTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x6C);
            }
        }
    };
    private Runnable notifyBeepStatusTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x6D);
            }
        }
    };
    private Runnable notifySensitivityTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x6E);
            }
        }
    };
    private Runnable notifySensitivityStatusTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x6F);
            }
        }
    };
    private Runnable notifyLedTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x70);
            }
        }
    };
    private Runnable notifyPenTypeTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x73);
            }
        }
    };
    private Runnable writeDataTypeTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x75);
            }
        }
    };
    private Runnable writePenEnableLedTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x77);
            }
        }
    };
    private Runnable readDataTypeTask = new Runnable() {
        @Override
        public void run() {

        }
    };
    private Runnable notifyPenEnableLedTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x76);
            }
        }
    };
    private Runnable notifyDotTypeTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x74);
            }
        }
    };
    private Runnable notifyPenPressureTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x72);
            }
        }
    };
    private Runnable notifyLedStatusTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x71);
            }
        }
    };
    private Runnable offlineListTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x78);
            }
        }
    };
    private Runnable offlineUploadTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x79);
            }
        }
    };
    private Runnable offlineStopTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x7A);
            }
        }
    };
    private Runnable deleteOfflineTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x7D);
            }
        }
    };
    private Runnable offlinePauseTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x7B);
            }
        }
    };
    private Runnable offlineContinueTask = new Runnable() {
        @Override
        public void run() {
            if (penEventListener != null) {
                penEventListener.onTimeoutChanged(0x7C);
            }
        }
    };

    /**
     * Decodes a reply from the command characteristic. Byte 0 is the reply code. Variable-length
     * replies carry their length in byte 1 and their data from byte 2. Status replies carry 0 in
     * byte 2 for success. Each handled reply updates penStatus, calls one listener method and
     * removes its timeout. Nothing is handled while no listener is set.
     */
    private void handleNotify(byte[] value) {

        byte command = value[0];

        if (penEventListener != null) {
            if (command == (byte) 0xA1) {
                // The length byte is read unsigned. A length longer than the packet makes
                // arraycopy throw, and receiveLoop logs the exception.
                int len = value[1] & 0xFF;
                String newName = null;
                byte[] bytesNewName = new byte[len];
                System.arraycopy(value, 2, bytesNewName, 0, len);
                try {
                    newName = new String(bytesNewName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.e("PenCommAgent", "NOTIFY_NAME:" + newName);
                penStatus.mPenName = newName;
                penEventListener.onPenVersionChanged(newName);
                handler.removeCallbacks(notifyNameTask);
            } else if (command == (byte) 0xA3) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_NAME_STATUS:" + isOk);
                penEventListener.onSensorChanged(isOk);
                handler.removeCallbacks(notifyNameStatusTask);
            } else if (command == (byte) 0xA5) {
                int len = value[1] & 0xFF;
                String mac = null;
                byte[] bytesMac = new byte[len];
                System.arraycopy(value, 2, bytesMac, 0, len);
                // Formats the address bytes as lowercase hex pairs joined with colons.
                mac = hexString(bytesMac, len);
                Log.e("PenCommAgent", "NOTIFY_MAC:" + mac);
                penStatus.mPenMac = mac;
                penEventListener.onPenNameChanged(mac);
                handler.removeCallbacks(notifyMacTask);
            } else if (command == (byte) 0xA7) {
                int len = value[1] & 0xFF;
                String firmware = null;
                byte[] bytesFirmware = new byte[len];
                System.arraycopy(value, 2, bytesFirmware, 0, len);
                firmware = new String(bytesFirmware);
                Log.e("PenCommAgent", "NOTIFY_FIRMWARE:" + firmware);
                penStatus.mBtFirmware = firmware;
                penEventListener.onPenAddressChanged(firmware);
                handler.removeCallbacks(notifyFirmwareTask);
            } else if (command == (byte) 0xA9) {
                // Byte 2 is the battery level; byte 3 is 1 while charging.
                byte battery = (byte) (value[2] & 0xFF);
                Boolean isCharging = false;
                if (value[3] == 1) isCharging = true;
                Log.e("PenCommAgent", "NOTIFY_BATTERY:" + (int) battery + ",PEN_CHARGING:" + isCharging);
                penStatus.mPenBattery = battery;
                penEventListener.onCustomSettingChanged(battery, isCharging);
                handler.removeCallbacks(notifyBatteryTask);
            } else if (command == (byte) 0xAB) {
                // Four bytes of the pen clock, least significant first. For example, bytes 10 27
                // 00 00 give 0x2710, which is 10000.
                long time = (value[2] & 0xFF) | ((value[3] << 8) & 0xFF00) | ((value[4] << 16) & 0xFF0000) | ((value[5] << 24) & 0xFF000000);
                Log.e("PenCommAgent", "NOTIFY_TIME:" + time);
                // Only the first time reply after the notification chain fixes timeOffset. Later
                // replies are reported but do not move it.
                if (needTimeSync && timeSyncAllowed) {
                    needTimeSync = false;
                    long currentMillis = System.currentTimeMillis();
                    // The pen counts seconds from a fixed base. Adding that base gives Unix
                    // seconds, and the product is milliseconds comparable with currentTimeMillis.
                    long baseMillis = (1262275200L + time) * 1000L;
                    timeOffset = currentMillis - baseMillis;
                }
                penStatus.mPenTime = time;
                penEventListener.onTimeSynced(time);
                handler.removeCallbacks(notifyTimeTask);
            } else if (command == (byte) 0xAD) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_TIME_STATUS:" + isOk);
                penEventListener.onCalibrationChanged(isOk);
                handler.removeCallbacks(notifyTimeStatusTask);
            } else if (command == (byte) 0xB1) {
                byte[] value1 = new byte[2];
                System.arraycopy(value, 2, value1, 0, 2);
                // Two little-endian bytes combined, then cast to byte, so only the low byte
                // survives. For example, 0x012C becomes 0x2C, which is 44.
                byte autoOffTime = (byte) ((value1[0] & 0xFF) | ((value1[1] << 8) & 0xFF00));
                Log.e("PenCommAgent", "NOTIFY_AUTOOFFTIME:" + (int) autoOffTime);
                penStatus.mPenAutoOffTime = autoOffTime;
                penEventListener.onOfflineDataCount(autoOffTime);
                handler.removeCallbacks(notifyAutoOffTimeTask);
            } else if (command == (byte) 0xB3) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_AUTOOFFTIME_STATUS:" + isOk);
                penEventListener.onPowerStateChanged(isOk);
                handler.removeCallbacks(notifyAutoOffStatusTask);
            } else if (command == (byte) 0xB5) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_FACTORYRESET_STATUS:" + isOk);
                penEventListener.onEraseChanged(isOk);
                handler.removeCallbacks(notifyFactoryResetTask);
            } else if (command == (byte) 0xB7) {
                byte memory = (byte) (value[2] & 0xFF);
                Log.e("PenCommAgent", "NOTIFY_USEDMEM:" + (int) memory);
                penStatus.mPenMemory = memory;
                penEventListener.onDataSizeChanged(memory);
                handler.removeCallbacks(notifyUsedMemTask);
            } else if (command == (byte) 0xB9) {
                Boolean isOn = false;
                if (value[2] == 1) isOn = true;
                Log.e("PenCommAgent", "NOTIFY_AUTOONMODE:" + isOn);
                penStatus.mPenPowerOnMode = isOn;
                penEventListener.onAutoPowerChanged(isOn);
                handler.removeCallbacks(notifyAutoOnModeTask);
            } else if (command == (byte) 0xBB) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_AUTOONMODE_STATUS:" + isOk);
                penEventListener.onAutoSaveChanged(isOk);
                handler.removeCallbacks(notifyAutoOnStatusTask);
            } else if (command == (byte) 0xBD) {
                Boolean alive = false;
                if (value[2] == 1) alive = true;
                Log.e("PenCommAgent", "NOTIFY_BEEP:" + alive);
                penStatus.mPenBeep = alive;
                penEventListener.onSoundChanged(alive);
                handler.removeCallbacks(notifyBeepTask);
            } else if (command == (byte) 0xBF) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_BEEP_STATUS:" + isOk);
                penEventListener.onVibrationChanged(isOk);
                handler.removeCallbacks(notifyBeepStatusTask);
            } else if (command == (byte) 0xC1) {
                byte[] value1 = new byte[4];
                System.arraycopy(value, 2, value1, 0, 4);
                // Little-endian count divided by 10 to give the number used as the progress total.
                // For example, a raw 250 becomes 25.
                int num = (value1[0] & 0xFF) | ((value1[1] << 8) & 0xFF00) | ((value1[2] << 16) & 0xFF0000) | ((value1[3] << 24) & 0xFF000000);
                num = num / 10;
                offlineCount = num;
                Log.e("PenCommAgent", "NOTIFY_OFFLINE_INFO PEN_OFFLINELIST:" + num);
                penEventListener.onPenTypeChanged(num);
                handler.removeCallbacks(offlineListTask);
            } else if (command == (byte) 0xC3) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_OFFLINE_UPLOAD_STATUS:" + isOk + ",firstDot=" + firstDot);
                // A successful start restarts progress counting from zero for the new transfer.
                if (isOk) {
                    offlineTransferring = Boolean.FALSE;
                    offlineProgress = 0;
                    Log.e("PenCommAgent", "OFFLINE Start Success");
                } else {
                    Log.e("PenCommAgent", "OFFLINE Start Failure");
                }
                if (offlineStartPending) {
                    penEventListener.onOfflineStateChanged(isOk);
                } else {
                    penEventListener.onRecordChanged(isOk);
                }
                offlineStartPending = false;
                handler.removeCallbacks(offlineUploadTask);
                handler.removeCallbacks(offlineContinueTask);
            } else if (command == (byte) 0xC4) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_OFFLINE_STOP_STATUS:" + isOk);
                penEventListener.onReadyChanged(isOk);
                handler.removeCallbacks(offlineStopTask);
            } else if (command == (byte) 0xC5) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_OFFLINE_END_STATUS:" + isOk);
                // End of transfer: progress is forced to 100 whatever the packet count reached.
                offlineTransferring = Boolean.TRUE;
                penEventListener.onOfflineDownloadFinished(isOk);
                penEventListener.onOfflineCount(100);
            } else if (command == (byte) 0xC7) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_OFFLINE_COMFIRM_STATUS:" + isOk);
            } else if (command == (byte) 0xC9) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_OFFLINE_DELET_STATUS:" + isOk);
                if (isOk) {
                    Log.e("PenCommAgent", "OFFLINE DELET DATA Success");
                    offlineCount = 0;
                } else {
                    Log.e("PenCommAgent", "OFFLINE DELET DATA Failure");
                }
                penEventListener.onMemoryFull(isOk);
                handler.removeCallbacks(deleteOfflineTask);
            } else if (command == (byte) 0xCC) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "111NOTIFY_OFFLINE_PAUSE_STATUS:" + isOk + ",gProgressNum=" + offlineProgress);
                penEventListener.onLockChanged(isOk);
                Log.e("PenCommAgent", "222NOTIFY_OFFLINE_PAUSE_STATUS:" + isOk + ",gProgressNum=" + offlineProgress);
                handler.removeCallbacks(offlinePauseTask);
            } else if (command == (byte) 0xCD) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "111NOTIFY_OFFLINE_CONTINUE_STATUS:" + isOk);
                penEventListener.onOfflineStateChanged(isOk);
                Log.e("PenCommAgent", "222NOTIFY_OFFLINE_CONTINUE_STATUS:" + isOk);
                offlineStartPending = false;
                handler.removeCallbacks(offlineContinueTask);
            } else if (command == (byte) 0xD1) {
                byte values = (byte) (value[2] & 0xFF);
                Log.e("PenCommAgent", "NOTIFY_SENSITIVITY:" + (int) values);
                penSensitivity = values;
                penStatus.mPenSensitivity = values;
                penEventListener.onPressureChanged(values);
                handler.removeCallbacks(notifySensitivityTask);
            } else if (command == (byte) 0xD3) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_SENSITIVITY_STATUS:" + isOk);
                penEventListener.onTouchChanged(isOk);
                handler.removeCallbacks(notifySensitivityStatusTask);
            } else if (command == (byte) 0xD5) {
                byte values = (byte) (value[2] & 0xFF);
                Log.e("PenCommAgent", "NOTIFY_LED:" + (int) values);
                penStatus.mPenLedConfig = values;
                penEventListener.onStrokeWidthChanged(values);
                // The full status is pushed only while a status refresh is outstanding, and that
                // flag is consumed here.
                if (ledPendingCount > 0 && needsSync) {
                    needsSync = Boolean.FALSE;
                    ledPendingCount = 0;
                    penEventListener.onPenStatusChanged(penStatus);
                }
                handler.removeCallbacks(notifyLedTask);
            } else if (command == (byte) 0xD7) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_LED_STATUS:" + isOk);
                penEventListener.onFlashChanged(isOk);
                handler.removeCallbacks(notifyLedStatusTask);
            } else if (command == (byte) 0xD9) {
                // Two little-endian 16-bit values; for example, bytes 2C 01 give 300.
                int press20 = (value[2] & 0xFF) + ((value[3] << 8) & 0xFF00);
                int press34 = (value[4] & 0xFF) + ((value[5] << 8) & 0xFF00);
                penStatus.mPenTwentyPressure = press20;
                penStatus.mPenThirdPressure = press34;
                penEventListener.onPageSizeChanged(press20, press34);
                handler.removeCallbacks(notifyPenPressureTask);
            } else if (command == (byte) 0xDB) {
                // The version string is byte 4 times ten plus byte 5. When byte 2 is not 1, an
                // underscore and byte 7 are appended. For example, bytes 4 to 7 of 01 05 xx 03
                // give "15_3".
                byte major = value[1];
                int hard = value[2] & 0xFF;
                int high = value[4] & 0xFF;
                int low = value[5] & 0xFF;
                String mcuFirmware;

                if (hard == 1) {
                    mcuFirmware = high == 0 ? "" + ((high * 10) + low) : "" + ((high * 10) + low);
                } else {
                    int engineer = value[7] & 0xFF;
                    mcuFirmware = high == 0 ? "" + ((high * 10) + low) + "_" + engineer : "" + ((high * 10) + low) + "_" + engineer;
                }
                if (penTypeCode == 16) {
                    mcuFirmware = "" + mcuFirmware;
                }
                Log.e("PenCommAgent", "NOTIFY_MCUFIRMWARE:" + mcuFirmware);
                penStatus.mPenMcuVersion = mcuFirmware;
                penEventListener.onPenMacChanged(mcuFirmware);
                handler.removeCallbacks(notifyMcuVersionTask);
            } else if (command == (byte) 0xDD) {
                // Two little-endian 16-bit IDs joined by a space. They are stored in penStatus but
                // not reported to the listener.
                int customer1 = (value[2] & 0xFF) | ((value[3] << 8) & 0xFF00);
                int customer2 = (value[4] & 0xFF) | ((value[5] << 8) & 0xFF00);

                String customer = Integer.toString(customer1) + " " + Integer.toString(customer2);
                Log.e("PenCommAgent", "NOTIFY_CUSTOMER_ID:" + customer);
                penStatus.mPenCustomer = customer;
            } else if (command == (byte) 0xDF) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_WRITE_CUSTOMERID:" + isOk);
            } else if (command == (byte) 0xE1) {
                // Bit 7 of byte 2 selects the code width. When it is set, bytes 8 to 13 give a
                // 46-bit code (six bits of byte 8, then five whole bytes). When it is clear, the
                // low nibble of byte 10 and bytes 11 to 13 give a 28-bit code.
                int formatFlag = value[2] >> 7 & 1;
                long oid;
                if (formatFlag == 1) {
                    oid = ((long) value[8] << 40 & 0x3f0000000000L) + ((long) value[9] << 32 & 0xff00000000L)
                            + ((long) value[10] << 24 & 0xff000000L) + ((value[11] << 16) & 0xFF0000)
                            + ((value[12] << 8) & 0xFF00) + (value[13] & 0xFF);
                } else if (formatFlag == 0) {
                    oid = (value[10] & 0xf) << 24 | (value[11] & 0xFF) << 16 | (value[12] & 0xFF) << 8 | (value[13] & 0xFF);
                } else {
                    Log.e("PenCommAgent", "" + formatFlag);
                    oid = 0L;
                }
                Log.e("PenCommAgent", "penNotifyCommand NOTIFY_READ_OIDFORMAT:" + oid);
                if (oid == 0L) {
                    return;
                }
                // Bit 4 of byte 2 marks a reply that is ignored, and it is not counted as a repeat
                // either.
                if ((value[2] & 0x10) != 0) {
                    return;
                }
                // The same code has to be reported three times in a row before it is passed on.
                oidRepeat = lastOid == oid ? oidRepeat + 1 : 0;
                lastOid = oid;
                OidFormat oidFormat = new OidFormat();
                // Splits the code into its low 16 bits and the next four bytes. For example,
                // 0x0102030405 gives lowWord 0x0405, byte2 3, byte3 2, byte4 1 and byte5 0.
                oidFormat.lowWord = (int) (oid % 65536L);
                long upper = oid / 65536L;
                long upper2 = upper / 256L;
                long upper3 = upper2 / 256L;
                oidFormat.byte5 = (int) (upper3 / 256L) % 256;
                oidFormat.byte4 = (int) upper3 % 256;
                oidFormat.byte3 = (int) upper2 % 256;
                oidFormat.byte2 = (int) upper % 256;
                if (oid > 0L && oidRepeat >= 2) {
                    penEventListener.onOfflineFileChanged(oidFormat);
                }
            } else if (command == (byte) 0xE3) {
                // Nothing to do for this reply.
            } else if (command == (byte) 0xE5) {
                // The new type also switches the tip geometry. Type 3 immediately asks for the
                // offline data list, and type 8 sends writeUsbEnable(2).
                byte type = (byte) (value[2] & 0xFF);
                penTypeCode = type;
                setPenTypeParams(type);
                if (penTypeCode == 3) {
                    Log.e("PenCommAgent", "ReqPenOffLineDataList :" + penTypeCode);
                    reqOfflineDataList();
                }
                if (penTypeCode == 8) {
                    writeUsbEnable(2);
                }
                Log.e("PenCommAgent", "NOTIFY_PEN_TYPE penType:" + (int) type);
                String typeName = getPenTypeName(type);
                penStatus.mPenType = typeName;
                penEventListener.onPenPasswordChanged(typeName);
                handler.removeCallbacks(notifyPenTypeTask);
            } else if (command == (byte) 0xE7) {
                byte dotType = (byte) (value[2] & 0xFF);
                Log.e("PenCommAgent", "NOTIFY_PEN_DOTTYPE :" + (int) dotType);
                penStatus.mPenDotType = dotType;
                penEventListener.onPenModeChanged(dotType);
                handler.removeCallbacks(notifyDotTypeTask);
            } else if (command == (byte) 0xE9) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_WRITE_PEN_DATATYPE :" + isOk);
                penEventListener.onDisplayChanged(isOk);
                handler.removeCallbacks(writeDataTypeTask);
            } else if (command == (byte) 0xEB) {
                byte types = (byte) (value[2] & 0xFF);
                Log.e("PenCommAgent", "NOTIFY_READ_PEN_DATATYPE :" + (int) types);
                penStatus.mPenDataType = types;
                handler.removeCallbacks(readDataTypeTask);
            } else if (command == (byte) 0xED) {
                // Unlike 0xD5, this reply always pushes the whole penStatus; the pending flag is
                // only cleared.
                Boolean status = false;
                if (value[2] == 1) status = true;
                Log.e("PenCommAgent", "NOTIFY_PENENABLE_LED :" + status);
                penStatus.mPenEnableLed = status;
                penEventListener.onLedChanged(status);
                penEventListener.onPenStatusChanged(penStatus);
                if (ledPendingCount > 0 && needsSync) {
                    needsSync = Boolean.FALSE;
                    ledPendingCount = 0;
                }
                handler.removeCallbacks(notifyPenEnableLedTask);
            } else if (command == (byte) 0xEF) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_WRITE_PENENABLE_LED :" + isOk);
                penEventListener.onHoverChanged(isOk);
                handler.removeCallbacks(writePenEnableLedTask);
            } else if (command == (byte) 0xF1) {
                byte cmd = (byte) (value[2] & 0xFF);
                Log.e("PenCommAgent", "NOTIFY_WRITE_CHANGE_APPLED :" + (int) cmd);
                penEventListener.onAngleChanged(cmd);
            } else if (command == (byte) 0xF3) {
                boolean isOk = value[2] == 0 ? true : false;
                Log.e("PenCommAgent", "NOTIFY_WRITE_PENPOINT_PARA :" + isOk);
            } else if (command == (byte) 0x4A) {
                int values = (value[2] & 0xFF);
                Log.e("PenCommAgent", "NOTIFY_CMD_WRITE_USB :" + values);
                penStatus.mUsbStatus = values;
                penEventListener.onSignalChanged(values);
            } else {
                Log.e("PenCommAgent", "");
            }

        } else {
            LogUtil.error("PenCommAgent", "penSignal Callback is null");
        }
    }

    /**
     * Online notifications hold one or more 10-byte packets, parsed in order. A length that is not
     * a multiple of 10 is dropped whole.
     */
    private synchronized void handleOnlineData(byte[] bytes) throws Exception {
        int cnt = bytes.length;
        try {
            if (cnt % 10 == 0) {
                for (int i = 0; i < cnt / 10; i++) {
                    byte[] buf = new byte[10];
                    System.arraycopy(bytes, i * 10, buf, 0, 10);
                    logDotToFile(buf, true);
                    parsePacket(buf, Boolean.TRUE);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Offline notifications hold 10-byte packets like online ones, but progress is reported before
     * parsing. For example, with offlineCount 50 and three 20-byte notifications, progress reaches
     * 6 of 50, reported as 12. Early values below 1 are raised to 1, and progress can pass 100 if
     * more packets arrive than were counted.
     */
    private synchronized void splitOfflineData(byte[] bytes) {
        int cnt = bytes.length;
        Log.i("PenCommAgent", "splitOfflineData length=" + cnt + ",gProgressNum=" + offlineProgress + ",gOfflineNum=" + offlineCount);
        try {
            if (cnt % 10 == 0) {
                if (penEventListener != null && offlineCount > 0) {
                    offlineProgress += cnt / 10;
                    int progress = (int) ((float) offlineProgress / offlineCount * 100.0F);
                    progress = progress > 0 ? progress : 1;
                    penEventListener.onOfflineCount(progress);
                }
                for (int i = 0; i < cnt / 10; i++) {
                    byte[] buf = new byte[10];
                    System.arraycopy(bytes, i * 10, buf, 0, 10);
                    logDotToFile(buf, false);
                    parsePacket(buf, Boolean.FALSE);
                }
            } else {
                Log.e("PenCommAgent", "splitOfflineData: error data");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void setPenCallback(PenEventListener penEventListener) {
        this.penEventListener = penEventListener;
    }

    /**
     * Writes each byte as two lowercase hex digits, with a colon after each of the first five. Six
     * bytes give the form aa:bb:cc:dd:ee:ff, and later bytes get no separator. macLen is capped at
     * the array length, and a null or empty array gives null.
     */
    private String hexString(byte[] byteMac, int macLen) {
        StringBuilder buffer = new StringBuilder("");
        if (null != byteMac && byteMac.length > 0) {
            if (macLen >= byteMac.length) {
                macLen = byteMac.length;
            }
            for (int i = 0; i < macLen; i++) {
                String hex = Integer.toHexString(byteMac[i] & 0xFF);
                if (hex.length() < 2) {
                    buffer.append(0);
                }
                buffer.append(hex);
                if (i < 5) {
                    buffer.append(":");
                }
            }
            return buffer.toString();
        } else {
            return null;
        }
    }

    private void logDotToFile(byte[] buffer, boolean isOnline) {
        if (!logEnabled) {
            return;
        }
        // The first ten characters of the timestamp are the yyyy-MM-dd date, so one file per day
        // and direction collects the packets.
        String date = dateTimeFormat.format(new Date(System.currentTimeMillis()));
        date = date.substring(0, 10);
        String fileName = null;

        if (isOnline) {
            fileName = date + "dataOnline.txt";
        } else {
            fileName = date + "dataOffline.txt";
        }
        buf.delete(0, buf.length());
        // Bytes are written as unpadded hex separated by spaces, so 0x05 appears as "5".
        String str0 = Integer.toHexString(buffer[0] & 0xff);
        String str1 = Integer.toHexString(buffer[1] & 0xff);
        String str2 = Integer.toHexString(buffer[2] & 0xff);
        String str3 = Integer.toHexString(buffer[3] & 0xff);
        String str4 = Integer.toHexString(buffer[4] & 0xff);
        String str5 = Integer.toHexString(buffer[5] & 0xff);
        String str6 = Integer.toHexString(buffer[6] & 0xff);
        String str7 = Integer.toHexString(buffer[7] & 0xff);
        String str8 = Integer.toHexString(buffer[8] & 0xff);
        String str9 = Integer.toHexString(buffer[9] & 0xff);
        buf.append(str0).append(" ").append(str1).append(" ").append(str2).append(" ").append(str3).append(" ").append(str4).
                append(" ").append(str5).append(" ").append(str6).append(" ").append(str7).append(" ").append(str8).
                append(" ").append(str9);
        FileUtil.writeToFile(buf.toString(), sdCardPath, fileName);
    }

    /**
     * Smallest difference between two angles in degrees, from 0 to 180. For example, 350 and 10
     * give abs 340, and the result is 360 - 340 = 20.
     */
    private int calcAngleDiff(int angle1, int angle2) {
        int abs = Math.abs(angle1 - angle2);
        return abs > 180 ? 360 - abs : abs;
    }

    /**
     * Direction from the first point to the second in degrees, from -180 to 180, truncated toward
     * zero. For example, (0,0) to (1,1) gives 45.
     */
    private int calcAngle(float x1, float y1, float x2, float y2) {
        return (int) (Math.atan2(y2 - y1, x2 - x1) / 3.141592653589793 * 180.0);
    }

    /**
     * X part of the tip offset for a tilt angle, in page units. With penAngle 180, radius 2.5 and
     * scale 1.524, angle 0 gives cos 180° = -1, so the result is about -1.640.
     */
    private double calcOffsetX(int angle) {
        double radian = (angle + penAngle) % 360 * 3.141592653589793 / 180.0;
        return penRadius * Math.cos(radian) / xScale;
    }

    /**
     * Y part of the same offset with its sign flipped. With penAngle 180 and angle 0, sin 180° is
     * about 0, so the Y offset is about 0.
     */
    private double calcOffsetY(int angle) {
        double radian = (angle + penAngle) % 360 * 3.141592653589793 / 180.0;
        return penRadius * Math.sin(radian) * -1.0 / yScale;
    }

    /**
     * Rescales raw force by the sensitivity level. Level 0 multiplies by 4 and level 1 by 2, each
     * capping at 1023. Levels 3 and 4 divide by 2 and 4, but a non-zero force never drops below 1.
     * Any other level, including the default 2, leaves force unchanged. For example, level 0 turns
     * 200 into 800 and 300 into 1023, and level 4 turns 3 into 1.
     */
    private int adjustForce(int force) {
        byte sensitivity = penSensitivity;
        if (sensitivity != 0) {
            if (sensitivity != 1) {
                if (sensitivity != 3) {
                    if (sensitivity != 4 || force == 0) {
                        return force;
                    }
                    force /= 4;
                    if (force != 0) {
                        return force;
                    }
                } else {
                    if (force == 0) {
                        return force;
                    }
                    force /= 2;
                    if (force != 0) {
                        return force;
                    }
                }
                force = 1;
                return force;
            }
            if (force <= 511) {
                force *= 2;
                return force;
            }
        } else if (force <= 255) {
            force *= 4;
            return force;
        }
        force = 1023;
        return force;
    }

    // Decodes one 10-byte pen packet and hands the resulting dots on.
    private void parsePacket(byte[] packet, Boolean online) {

        // Header 0xfe carries absolute data: packet type 1 sets the base position or page address,
        // and type 2 carries force, angle, counter and time. Header 0xfc carries a time delta plus
        // a relative or status dot. Every other header decodes to nothing drawable.
        Dot localDot = new Dot();
        int header = packet[0] & 0xff;
        String stroke = "";
        boolean needDraw;
        byte dotCounter;
        short angle;
        short force;

        // Branches that break out of this block skip the remaining decoding and go straight to
        // drawing with the values set so far.
        parse:
        {
            if (header != 0xfc) {
                if (header != 0xfe) {
                    stroke = "";
                    angle = 0;
                    needDraw = false;
                    force = 0;
                    dotCounter = 0;
                } else {
                    int packetType = packet[1] & 0xf;
                    if (packetType == 1) {
                        // The upper nibble of byte 1 is kept as the pen level.
                        penLevel = (packet[1] & 0xf0) >> 4;
                        if ((packet[2] & 0xf0) == 0x60) {
                            onlineMode = false;
                            // 14-bit coordinates from the low six bits of byte 4 plus byte 5, and
                            // from byte 8 plus the top six bits of byte 9. For example, byte 4 =
                            // 0x01 and byte 5 = 0x2C give x = 256 + 44 = 300.
                            penX = ((packet[4] & 0x3f) << 8) + (packet[5] & 0xff);
                            penFx = (packet[6] & 0xfe) >> 1;
                            penY = ((packet[8] & 0xff) << 6) + ((packet[9] & 0xfc) >> 2);
                            // Only the top two bits of the y fraction are here. The following type
                            // 2 packet adds the lower five bits.
                            penFy = (packet[9] & 3) << 5;
                            dotX = penX;
                            dotY = penY;
                            stroke = "";
                            angle = 0;
                            needDraw = false;
                        } else if ((packet[2] & 0xf0) == 0x40) {
                            onlineMode = false;
                            stroke = "";
                            angle = 0;
                            needDraw = true;
                        } else if ((packet[2] & 0xf0) == 0x80) {
                            onlineMode = true;
                            stroke = "";
                            angle = 0;
                            needDraw = true;
                        } else if ((packet[2] & 0xf0) != 0xa0) {
                            stroke = "";
                            angle = 0;
                            needDraw = true;
                        } else {
                            onlineMode = true;
                            rawTimeHi = ((packet[3] & 0x7f) << 16) + ((packet[4] & 0xff) << 8) + (packet[5] & 0xff);
                            rawTimeLo = ((packet[6] & 1) << 22) + ((packet[7] & 0xff) << 14) + ((packet[8] & 0xff) << 6)
                                    + ((packet[9] & 0xfc) >> 2);
                            // Two bits of section and eight bits of owner. The section decides how
                            // the remaining bits split into book, page, x and y.
                            sectionLo = (packet[3] & 0x40) >> 6;
                            sectionHi = packet[6] & 1;
                            ownerLo = (packet[3] & 0x3c) >> 2;
                            ownerHi = (packet[7] & 0xf0) >> 4;
                            ownerId = ownerHi * 16 + ownerLo;
                            sectionId = sectionHi * 2 + sectionLo;
                            Log.i("PenCommAgent", "" + sectionId + "" + ownerId);
                            int section = sectionId;
                            // Section 3 uses a 4-bit book with 12-bit coordinates. Sections 0 to 2
                            // use a 10-bit book with 9-bit coordinates, except section 1 with
                            // owner 200 or more, which uses a 6-bit book with 11-bit coordinates.
                            // Every layout has an 8-bit page.
                            if (section != 0 && section != 1 && section != 2) {
                                if (section == 3) {
                                    bookLo = packet[3] & 3;
                                    bookHi = (packet[7] & 0xc) >> 2;
                                    pageLo = (packet[4] & 0xf0) >> 4;
                                    pageHi = ((packet[7] & 3) << 2) + ((packet[8] & 0xc0) >> 6);
                                    bookId = bookHi * 4 + bookLo;
                                    pageId = pageHi * 16 + pageLo;
                                    penX = ((packet[4] & 0xf) << 8) + (packet[5] & 0xff);
                                    penY = ((packet[8] & 0x3f) << 6) + ((packet[9] & 0xfc) >> 2);
                                }
                            } else if (section != 1 || ownerId < 200) {
                                bookLo = ((packet[3] & 3) << 3) + ((packet[4] & 0xe0) >> 5);
                                bookHi = ((packet[7] & 0xf) << 1) + ((packet[8] & 0x80) >> 7);
                                pageLo = (packet[4] & 0x1e) >> 1;
                                pageHi = (packet[8] & 0x78) >> 3;
                                bookId = bookHi * 32 + bookLo;
                                pageId = pageHi * 16 + pageLo;
                                penX = ((packet[4] & 1) << 8) + (packet[5] & 0xff);
                                penY = ((packet[8] & 7) << 6) + ((packet[9] & 0xfc) >> 2);
                            } else {
                                bookLo = ((packet[3] & 3) << 1) + ((packet[4] & 0x80) >> 7);
                                bookHi = (packet[7] & 0xe) >> 1;
                                pageLo = (packet[4] & 0x78) >> 3;
                                pageHi = ((packet[7] & 1) << 3) + ((packet[8] & 0xe0) >> 5);
                                bookId = bookHi * 8 + bookLo;
                                pageId = pageHi * 16 + pageLo;
                                penX = ((packet[4] & 7) << 8) + (packet[5] & 0xff);
                                penY = ((packet[8] & 0x1f) << 6) + ((packet[9] & 0xfc) >> 2);
                            }
                            penFx = (packet[6] & 0xfe) >> 1;
                            penFy = (packet[9] & 3) << 5;
                            dotX = penX;
                            dotY = penY;
                            // A new base position means the next online relative dot must record a
                            // fresh anchor.
                            anchorSet = false;
                            stroke = "";
                            angle = 0;
                            needDraw = false;
                        }
                        force = 0;
                        dotCounter = 0;
                    } else if (packetType != 2) {
                        stroke = "";
                        angle = 0;
                        needDraw = false;
                        force = 0;
                        dotCounter = 0;
                    } else {
                        // Completes the y fraction begun by the type 1 packet, then reads a 9-bit
                        // angle, a 10-bit force and the dot counter.
                        penFy += (packet[2] & 0xf8) >> 3;
                        angle = (short) (((packet[2] & 7) << 6) + ((packet[3] & 0xfc) >> 2));
                        force = (short) (((packet[3] & 3) << 8) + (packet[4] & 0xff));
                        dotCounter = packet[5];
                        lastStroke = "";
                        // A new pen-down record rearms the one-zero-force-dot rule.
                        stopPending = false;
                        stopCounter = 0;
                        if (online) {
                            try {
                                dotTimeLong = System.currentTimeMillis();
                                Date date = dateTimeFormat.parse("");
                                dotTimeLong -= date.getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Offline time is the pen's four-byte second count in milliseconds,
                            // shifted onto the phone clock by timeOffset. A value that is not
                            // ahead of the last one by less than a second is moved 8 ms past it.
                            // For example, last 5000 and new 4500 give 5008.
                            dotTimeLong = ((packet[6] & 0xff) + (packet[7] << 8 & 0xff00) + (packet[8] << 16 & 0xff0000)
                                    + (packet[9] << 24 & 0xff000000)) * 1000L + timeOffset;
                            Log.i("PenCommAgent", "" + dotTimeLong + ",firstTRCdiffTime=" + timeOffset);
                            if (dotTimeLong <= lastDotTime && lastDotTime - dotTimeLong < 1000L) {
                                dotTimeLong = lastDotTime + 8L;
                            }
                        }
                        stroke = "";
                        needDraw = true;
                    }
                }
            } else {
                // Byte 1 is a signed delta in milliseconds, so 0x05 adds 5 and 0xF0 subtracts 16.
                byte deltaTime = (byte) (packet[1] & 0xff);
                dotTimeLong += (long) deltaTime;
                if (!online) {
                    lastDotTime = dotTimeLong;
                }
                int dataType = packet[2] & 0xf0;
                if (dataType != 0x60) {
                    if (dataType == 0x70) {
                        onlineMode = false;
                        dotCounter = packet[9];
                        angle = (short) (((packet[6] & 7) << 6) + ((packet[7] & 0xfc) >> 2));
                        force = (short) (((packet[7] & 3) << 8) + (packet[8] & 0xff));
                        if (force <= 0) {
                            if (force != 0) {
                                needDraw = true;
                            } else if (!stopPending) {
                                stopPending = true;
                                stopCounter = 3;
                                // The missing lift-off point is extrapolated one step past the
                                // last two points. It is converted to whole units plus 1/128ths,
                                // so 12.25 becomes 12 with fraction 25*128/100 = 32.
                                correctedX = curX * 2.0F - prevX;
                                correctedY = curY * 2.0F - prevY;
                                int tmpX = (int) (correctedX * 100.0F);
                                dotX = tmpX / 100;
                                penFx = tmpX % 100 * 128 / 100;
                                int tmpY = (int) (correctedY * 100.0F);
                                dotY = tmpY / 100;
                                penFy = tmpY % 100 * 128 / 100;
                                stroke = "";
                                needDraw = true;
                            } else {
                                stroke = "";
                                needDraw = false;
                            }
                        } else {
                            needDraw = false;
                        }
                    } else {
                        if (dataType == 0x40) {
                            onlineMode = false;
                        } else if (dataType == 0x80) {
                            onlineMode = true;
                        } else {
                            if (dataType == 0xa0) {
                                onlineMode = true;
                                if ((packet[2] & 4) == 4) {
                                    // Bit 2 of byte 2 is the sign of the x offset. The 8-bit
                                    // magnitude comes from bits 0 and 1 of byte 2 and the top six
                                    // bits of byte 3. For example, with penX 300, byte 2 = 0b101
                                    // and byte 3 = 0x28, the offset is 64 + 10 = 74, giving dotX
                                    // 374.
                                    dotX = penX + ((packet[2] & 3) << 6) + ((packet[3] & 0xfc) >> 2);
                                } else if ((packet[2] & 4) == 0) {
                                    dotX = penX - (((packet[2] & 3) << 6) + ((packet[3] & 0xfc) >> 2));
                                }
                                penFx = ((packet[3] & 3) << 5) + ((packet[4] & 0xf8) >> 3);
                                if ((packet[4] & 4) == 4) {
                                    dotY = penY + ((packet[4] & 3) << 6) + ((packet[5] & 0xfc) >> 2);
                                } else if ((packet[4] & 4) == 0) {
                                    dotY = penY - (((packet[4] & 3) << 6) + ((packet[5] & 0xfc) >> 2));
                                }
                                if (!anchorSet) {
                                    anchorX = penX;
                                    anchorY = penY;
                                    anchorSet = true;
                                }
                                penFy = ((packet[5] & 3) << 5) + ((packet[6] & 0xf8) >> 3);
                                angle = (short) (((packet[6] & 7) << 6) + ((packet[7] & 0xfc) >> 2));
                                force = (short) (((packet[7] & 3) << 8) + (packet[8] & 0xff));
                                dotCounter = packet[9];
                                if ("".equals(lastStroke) && force > 0) {
                                    return;
                                }
                                // Non-zero force records the last real position; the first
                                // zero-force dot is drawn once and marks the stroke as stopping.
                                if (force != 0) {
                                    iPenX = dotX;
                                    iPenY = dotY;
                                    iPenFx = penFx;
                                    iPenFy = penFy;
                                    stroke = "";
                                } else {
                                    if (stopPending) {
                                        stroke = "";
                                        needDraw = false;
                                        break parse;
                                    }
                                    stopPending = true;
                                    stopCounter = 3;
                                    stroke = "";
                                }
                                needDraw = true;
                                break parse;
                            }
                            if (dataType == 0xb0) {
                                onlineMode = true;
                                dotCounter = packet[9];
                                angle = (short) (((packet[6] & 7) << 6) + ((packet[7] & 0xfc) >> 2));
                                force = (short) (((packet[7] & 3) << 8) + (packet[8] & 0xff));
                                if (force > 0) {
                                    needDraw = false;
                                    break parse;
                                }
                                if (force == 0) {
                                    // Zero-force 0xb0 packets are counted from 0 after each type 2
                                    // packet. The third one, seen with the count at 2, is drawn at
                                    // the current point, and every other one is skipped.
                                    if (stopPending || stopCounter != 2) {
                                        stopCounter++;
                                        stroke = "";
                                        needDraw = false;
                                        break parse;
                                    }
                                    stopPending = true;
                                    stopCounter = 3;
                                    correctedX = curX;
                                    correctedY = curY;
                                    int tmpX = (int) (correctedX * 100.0F);
                                    dotX = tmpX / 100;
                                    penFx = tmpX % 100 * 128 / 100;
                                    int tmpY = (int) (correctedY * 100.0F);
                                    dotY = tmpY / 100;
                                    penFy = tmpY % 100 * 128 / 100;
                                    stroke = "";
                                }
                                needDraw = true;
                                break parse;
                            }
                        }
                        // Status values 0x40 and 0x80, and any unlisted value, still produce a
                        // draw with zero force, angle and counter, at the last decoded position.
                        stroke = "";
                        angle = 0;
                        needDraw = true;
                        force = 0;
                        dotCounter = 0;
                    }
                } else {
                    onlineMode = false;
                    // Same signed offset decoding as the online 0xa0 case, but without recording
                    // an anchor.
                    if ((packet[2] & 4) == 4) {
                        dotX = penX + ((packet[2] & 3) << 6) + ((packet[3] & 0xfc) >> 2);
                    } else if ((packet[2] & 4) == 0) {
                        dotX = penX - (((packet[2] & 3) << 6) + ((packet[3] & 0xfc) >> 2));
                    }
                    penFx = ((packet[3] & 3) << 5) + ((packet[4] & 0xf8) >> 3);
                    if ((packet[4] & 4) == 4) {
                        dotY = penY + ((packet[4] & 3) << 6) + ((packet[5] & 0xfc) >> 2);
                    } else if ((packet[4] & 4) == 0) {
                        dotY = penY - (((packet[4] & 3) << 6) + ((packet[5] & 0xfc) >> 2));
                    }
                    penFy = ((packet[5] & 3) << 5) + ((packet[6] & 0xf8) >> 3);
                    angle = (short) (((packet[6] & 7) << 6) + ((packet[7] & 0xfc) >> 2));
                    force = (short) (((packet[7] & 3) << 8) + (packet[8] & 0xff));
                    dotCounter = packet[9];
                    if (force == 0) {
                        if (stopPending) {
                            stroke = "";
                            needDraw = false;
                        } else {
                            stopPending = true;
                            stopCounter = 3;
                            stroke = "";
                            needDraw = true;
                        }
                    } else {
                        iPenX = dotX;
                        iPenY = dotY;
                        iPenFx = penFx;
                        iPenFy = penFy;
                        stroke = "";
                        needDraw = true;
                    }
                }
            }
        }

        // Packets that carry no drawable dot end here, so the stroke state below only sees dots.
        if (!needDraw) return;

        localDot.Counter = dotCounter & 0xFF;
        localDot.SectionID = sectionId;
        localDot.OwnerID = ownerId;
        localDot.BookID = bookId;
        localDot.PageID = pageId;
        // x, y and their raw 1/128 fractions feed the stroke cases below. The dot object stores
        // fractions rescaled to hundredths, so 64 becomes 50.
        int x = dotX;
        localDot.x = x;
        int fxRaw = penFx;
        localDot.fx = fxRaw * 100 / 128;
        int y = dotY;
        localDot.y = y;
        int fyRaw = penFy;
        localDot.fy = fyRaw * 100 / 128;
        localDot.force = force;
        localDot.angle = angle;
        switch (stroke) {
            case "Pen Up": {
                double upDistance = 1e-06;
                // In the Pen Up case, a stroke ending within the first four dots places the lift
                // point in the buffer and may trigger the three- or four-dot filter. Later lift
                // points are checked for overshoot against the last two accepted points.
                int upCount = strokeDotCount + 1;
                strokeDotCount = upCount;
                if (upCount == 1) {
                    dotDrawn = true;
                    drawMode = 1;
                    bufferFlags[2] = true;
                    bufferFlags[3] = true;
                    break;
                }
                if (upCount <= 3) {
                    dotDrawn = true;
                    dotBuffer[upCount].Counter = dotCounter;
                    dotBuffer[upCount].x = x;
                    dotBuffer[upCount].fx = fxRaw;
                    dotBuffer[upCount].y = y;
                    dotBuffer[upCount].fy = fyRaw;
                    dotBuffer[upCount].force = force;
                    dotBuffer[upCount].angle = angle;
                    dotBuffer[upCount].timelong = dotTimeLong;
                    drawMode = 1;
                    strokeOpen = true;
                    int count = bufferCount + 1;
                    bufferCount = count;
                    if (count == 3) {
                        filterThreeDots();
                    } else if (count == 4) {
                        calcStrokeFit();
                    }
                    bufferFlags[3] = true;
                    break;
                }
                dotDrawn = true;
                upCounter = dotCounter;
                // Float position of the lift point, whole units plus fraction/128. For example, x
                // 100 with fraction 64 gives 100.5.
                endX = x + fxRaw / 128.0F;
                endY = y + fyRaw / 128.0F;
                double moveDist = Math.sqrt((endX - curX) * (endX - curX) + (endY - curY) * (endY - curY));
                // With a full window and a lift point more than 1.5 units away, the turn into the
                // lift point decides whether the newest window point is kept or the window keeps
                // its older pair.
                if (strokeState == 3 && moveDist > 1.5) {
                    strokeXs[3] = endX;
                    strokeYs[3] = endY;
                    flyDistances[1] = calcAngleDiff(calcAngle(strokeXs[1], strokeYs[1], strokeXs[2], strokeYs[2]),
                            calcAngle(strokeXs[2], strokeYs[2], strokeXs[3], strokeYs[3]));
                    if (flyDistances[1] >= angleLimit) {
                        prevX = strokeXs[0];
                        prevY = strokeYs[0];
                        curX = strokeXs[1];
                        curY = strokeYs[1];
                        pendingDraw = false;
                        strokeXs[0] = strokeXs[1];
                        strokeYs[0] = strokeYs[1];
                        strokeXs[1] = strokeXs[3];
                        strokeYs[1] = strokeYs[3];
                    } else {
                        strokeXs[0] = strokeXs[2];
                        strokeYs[0] = strokeYs[2];
                        strokeXs[1] = strokeXs[3];
                        strokeYs[1] = strokeYs[3];
                        pendingDraw = true;
                    }
                }
                if (strokeState == 3 && !pendingDraw || skipFlag == 1) {
                    skipFlag = 0;
                }
                int upAngleDiff = calcAngleDiff(calcAngle(prevX, prevY, curX, curY), calcAngle(prevX, prevY, endX, endY));
                double trailLength = Math.sqrt((curX - prevX) * (curX - prevX) + (curY - prevY) * (curY - prevY));
                if (trailLength == 0.0) {
                    trailLength = 1e-06;
                }
                double endDistance = Math.sqrt((endX - curX) * (endX - curX) + (endY - curY) * (endY - curY));
                if (endDistance != 0.0) {
                    upDistance = endDistance;
                }
                // Counter gap across the wrap. For example, lastCounter 245 and upCounter 3 give 3
                // + 247 - 245 = 5.
                int counterGap = (upCounter <= lastCounter ? upCounter + 247 : upCounter) - lastCounter;
                double upRatio = upDistance / counterGap / trailLength;
                // If the lift point jumped far beyond the stroke's pace in nearly the same
                // direction, it is replaced by extrapolating the last step over the counter gap:
                // cur*(g+1) - prev*g. For example, g = 1, cur 10 and prev 9 give 11.
                if (upRatio > 15.0 && upAngleDiff < 30 && trailLength > 0.1 && upDistance > 1.5
                        || upRatio > 6.0 && upAngleDiff < angleLimit && upDistance > 3.0) {
                    float next = counterGap + 1;
                    float gap = counterGap;
                    correctedX = curX * next - prevX * gap;
                    correctedY = next * curY - gap * prevY;
                    int tmpX = (int) (correctedX * 100.0F);
                    dotX = tmpX / 100;
                    penFx = tmpX % 100 * 128 / 100;
                    int tmpY = (int) (correctedY * 100.0F);
                    dotY = tmpY / 100;
                    penFy = tmpY % 100 * 128 / 100;
                }
                // A sharp turn over a single counter step is treated as a slip, and the lift point
                // is snapped back onto the current point.
                if (upAngleDiff >= minFlyDist && counterGap == 1 && upDistance > 1.5) {
                    correctedX = curX;
                    correctedY = curY;
                    int tmpX = (int) (correctedX * 100.0F);
                    dotX = tmpX / 100;
                    penFx = tmpX % 100 * 128 / 100;
                    int tmpY = (int) (correctedY * 100.0F);
                    dotY = tmpY / 100;
                    penFy = tmpY % 100 * 128 / 100;
                }
                break;
            }
            case "Pen Down": {
                // In the Pen Down case, all per-stroke state is reset and the first dot goes into
                // buffer slot 0, so nothing is emitted until the buffer has been judged.
                strokeDotCount = 0;
                prevCounterA = -1;
                lastCounterA = dotCounter;
                lastCounter = dotCounter;
                // If the previous stroke never got past its first point and the base has not moved
                // 127 units from the anchor, a zero-force dot is emitted from the last packed
                // bytes. Its counter is advanced, wrapping to 0 above 246, so that stroke gets
                // closed.
                if (penDown && !dotDrawn && Math.abs(penX - anchorX) < 127 && Math.abs(penY - anchorY) < 127) {
                    dotBytes[11] = 0;
                    dotBytes[12] = 0;
                    dotBytes[0]++;
                    if ((dotBytes[0] & 0xff) > 246) {
                        dotBytes[0] = 0;
                    }
                    notifyDotData(dotBytes, online, onlineMode);
                }
                bufferCount = 0;
                drawMode = 0;
                strokeOpen = false;
                for (int i = 0; i < 5; i++) {
                    bufferFlags[i] = false;
                }
                dotBuffer[0].Counter = dotCounter;
                dotBuffer[0].x = dotX;
                dotBuffer[0].fx = penFx;
                dotBuffer[0].y = dotY;
                dotBuffer[0].fy = penFy;
                dotBuffer[0].force = force;
                dotBuffer[0].angle = angle;
                dotBuffer[0].timelong = dotTimeLong;
                bufferCount++;
                penDown = true;
                dotDrawn = false;
                // Float position of the first dot, which seeds every history the filters use.
                curX = dotBuffer[0].x + dotBuffer[0].fx / 128.0F;
                curY = dotBuffer[0].y + dotBuffer[0].fy / 128.0F;
                prevX = curX;
                prevY = curY;
                downX = curX;
                downY = curY;
                strokeState = 1;
                pendingDraw = false;
                strokeXs[0] = curX;
                strokeYs[0] = curY;
                lastStroke = "";
                pendingStroke = false;
                break;
            }
            case "Pen Move": {
                // In the Pen Move case, the previous point shifts back, the new point is added to
                // the window, and its distance and counter gap drive the fly-point checks.
                prevX = curX;
                prevY = curY;
                curX = x + fxRaw / 128.0F;
                curY = y + fyRaw / 128.0F;
                double strokeLength = Math.sqrt((curX - prevX) * (curX - prevX) + (curY - prevY) * (curY - prevY));
                strokeDotCount++;
                lastCounter = dotCounter;
                int previousCounter = lastCounterA;
                prevCounterA = previousCounter;
                lastCounterA = dotCounter;
                // Counter gap across the wrap. For example, 240 then 5 gives 5 + 247 - 240 = 12.
                if (dotCounter > previousCounter) {
                    counterDelta = dotCounter - previousCounter;
                } else {
                    counterDelta = dotCounter + 247 - previousCounter;
                }
                if (strokeLength == 0.0) {
                    strokeLength = 1e-06;
                }
                // Longer steps allow sharper turns before a point counts as a corner. For example,
                // a 2.0-unit step sets 45 degrees.
                angleLimit = strokeLength > 3.2 ? 60 : strokeLength > 1.6 ? 45 : 30;
                if (pendingStroke) {
                    pendingStroke = false;
                    // Resolves calcStrokeFit's split: if the new point lies closer to window slot
                    // 1 than to the previous point, the stroke goes on from slot 1; otherwise it
                    // goes on from the later pair.
                    if (strokeLength > Math.sqrt((curX - strokeXs[1]) * (curX - strokeXs[1]) + (curY - strokeYs[1]) * (curY - strokeYs[1]))) {
                        bufferFlags[2] = true;
                        bufferFlags[3] = true;
                        strokeState = 3;
                        prevX = strokeXs[0];
                        prevY = strokeYs[0];
                        curX = strokeXs[1];
                        curY = strokeYs[1];
                    } else {
                        bufferFlags[0] = true;
                        bufferFlags[1] = true;
                        strokeXs[0] = strokeXs[2];
                        strokeYs[0] = strokeYs[2];
                        strokeXs[1] = strokeXs[3];
                        strokeYs[1] = strokeYs[3];
                        strokeState = 3;
                        prevX = strokeXs[0];
                        prevY = strokeYs[0];
                        curX = strokeXs[1];
                        curY = strokeYs[1];
                    }
                }

                // The new point goes into the slot after the last one filled. The filters cut the
                // count back, so the index stays within the four slots.
                strokeState++;
                strokeXs[strokeState - 1] = curX;
                strokeYs[strokeState - 1] = curY;
                int moveCount = strokeDotCount;
                // The first three moves only fill the buffer and return without drawing. The third
                // move completes four dots, runs calcStrokeFit and flushes the buffer below unless
                // the fit left the stroke split.
                if (moveCount <= 3) {
                    dotBuffer[moveCount].Counter = dotCounter;
                    dotBuffer[moveCount].x = dotX;
                    dotBuffer[moveCount].fx = penFx;
                    dotBuffer[moveCount].y = dotY;
                    dotBuffer[moveCount].fy = penFy;
                    dotBuffer[moveCount].force = force;
                    dotBuffer[moveCount].angle = angle;
                    dotBuffer[moveCount].timelong = dotTimeLong;
                    if (++bufferCount != 4) {
                        return;
                    }
                    strokeOpen = false;
                    drawMode = 1;
                    calcStrokeFit();
                    bufferFlags[3] = true;
                    if (pendingStroke) {
                        return;
                    }
                }

                int state = strokeState;
                // A window of three points is judged once the stroke is past the buffer and the
                // step exceeds 1.5 units. A window of four points is judged on every move.
                if (state > 2 && strokeDotCount >= 3 && strokeLength > 1.5 || state == 4) {
                    if (state == 3) {
                        flyDistances[0] = calcAngleDiff(calcAngle(strokeXs[0], strokeYs[0], strokeXs[1], strokeYs[1]),
                                calcAngle(strokeXs[1], strokeYs[1], strokeXs[2], strokeYs[2]));
                        double trailLength = Math.sqrt((strokeXs[1] - strokeXs[0]) * (strokeXs[1] - strokeXs[0])
                                + (strokeYs[1] - strokeYs[0]) * (strokeYs[1] - strokeYs[0]));
                        if (trailLength == 0.0) {
                            trailLength = 1e-06;
                        }
                        double aerialLength = Math.sqrt((strokeXs[2] - strokeXs[1]) * (strokeXs[2] - strokeXs[1])
                                + (strokeYs[2] - strokeYs[1]) * (strokeYs[2] - strokeYs[1])) / counterDelta;
                        if (aerialLength == 0.0) {
                            aerialLength = 1e-06;
                        }
                        // Step length per counter compared with the previous step. For example, a
                        // 0.1-unit step followed by a jump of 8 over one counter gives 80, and
                        // with a turn of at least 20 degrees the new point is not drawn: the
                        // window shifts and the current point rewinds.
                        double flyRatio = aerialLength / trailLength;
                        if (flyRatio > 60.0 && trailLength > 1e-06 && flyDistances[0] >= 20
                                || flyRatio > 2E06 && trailLength >= 1e-06) {
                            prevX = strokeXs[0];
                            prevY = strokeYs[0];
                            curX = strokeXs[1];
                            curY = strokeYs[1];
                            strokeXs[0] = strokeXs[1];
                            strokeYs[0] = strokeYs[1];
                            strokeXs[1] = strokeXs[2];
                            strokeYs[1] = strokeYs[2];
                            strokeState = 2;
                            return;
                        }
                        if (flyRatio > 15.0 && trailLength > 0.1 && flyDistances[0] >= 150
                                || flyRatio > 30.0 && trailLength > 0.05 && flyDistances[0] >= 150) {
                            prevX = strokeXs[0];
                            prevY = strokeYs[0];
                            curX = strokeXs[1];
                            curY = strokeYs[1];
                            strokeXs[0] = strokeXs[1];
                            strokeYs[0] = strokeYs[1];
                            strokeXs[1] = strokeXs[2];
                            strokeYs[1] = strokeYs[2];
                            strokeState = 2;
                            return;
                        }
                        if (flyRatio > 20.0 && trailLength > 0.1 || flyRatio > 40.0 && trailLength > 0.05) {
                            prevX = strokeXs[0];
                            prevY = strokeYs[0];
                            curX = strokeXs[1];
                            curY = strokeYs[1];
                            strokeXs[0] = strokeXs[1];
                            strokeYs[0] = strokeYs[1];
                            strokeXs[1] = strokeXs[2];
                            strokeYs[1] = strokeYs[2];
                            strokeState = 2;
                            return;
                        }
                        // Below the turn limit, a fast long jump is replaced by a straight-line
                        // extrapolation (2*s1 - s0, so 10 then 11 gives 12). A moderate one is
                        // stored in the pending fields and not drawn yet.
                        if (flyDistances[0] < angleLimit) {
                            int small = smallDist;
                            if (!(flyRatio < small) && !(aerialLength < largeDist)) {
                                strokeState = 2;
                                strokeXs[2] = strokeXs[1] * 2.0F - strokeXs[0];
                                strokeYs[2] = strokeYs[1] * 2.0F - strokeYs[0];
                                strokeXs[0] = strokeXs[1];
                                strokeYs[0] = strokeYs[1];
                                strokeXs[1] = strokeXs[2];
                                strokeYs[1] = strokeYs[2];
                                curX = strokeXs[1];
                                curY = strokeYs[1];
                                return;
                            }
                            if (flyRatio > small * 2 && trailLength > 0.1) {
                                strokeState = 2;
                                strokeXs[2] = strokeXs[1] * 2.0F - strokeXs[0];
                                strokeYs[2] = strokeYs[1] * 2.0F - strokeYs[0];
                                strokeXs[0] = strokeXs[1];
                                strokeYs[0] = strokeYs[1];
                                strokeXs[1] = strokeXs[2];
                                strokeYs[1] = strokeYs[2];
                                curX = strokeXs[1];
                                curY = strokeYs[1];
                                return;
                            }
                            if (flyRatio <= small && flyRatio >= 1.0 && trailLength > 0.3 || flyRatio > small) {
                                pendingCounter = dotCounter;
                                pendingX = dotX;
                                pendingFx = penFx;
                                pendingY = dotY;
                                pendingFy = penFy;
                                pendingForce = force;
                                pendingAngle = angle;
                                pendingTime = dotTimeLong;
                                return;
                            }
                            strokeXs[0] = strokeXs[1];
                            strokeYs[0] = strokeYs[1];
                            strokeXs[1] = strokeXs[2];
                            strokeYs[1] = strokeYs[2];
                            strokeState = 2;
                            break;
                        }
                        // Past the turn limit, the per-counter ratio decides: a long fast jump is
                        // replaced by an extrapolated point, and otherwise the dot is deferred.
                        if (!(flyRatio * counterDelta < smallDist) && !(aerialLength < largeDist)) {
                            strokeState = 2;
                            strokeXs[2] = strokeXs[1] * 2.0F - strokeXs[0];
                            strokeYs[2] = strokeYs[1] * 2.0F - strokeYs[0];
                            strokeXs[0] = strokeXs[1];
                            strokeYs[0] = strokeYs[1];
                            strokeXs[1] = strokeXs[2];
                            strokeYs[1] = strokeYs[2];
                            curX = strokeXs[1];
                            curY = strokeYs[1];
                            return;
                        }
                        pendingCounter = dotCounter;
                        pendingX = dotX;
                        pendingFx = penFx;
                        pendingY = dotY;
                        pendingFy = penFy;
                        pendingForce = force;
                        pendingAngle = angle;
                        pendingTime = dotTimeLong;
                        return;
                    }
                    if (state != 4) {
                        break;
                    }
                    // With four window points, the same tests are run on the turn at slot 2. The
                    // first failing test sets skipFlag, which the Pen Up case clears.
                    flyDistances[1] = calcAngleDiff(calcAngle(strokeXs[1], strokeYs[1], strokeXs[2], strokeYs[2]),
                            calcAngle(strokeXs[2], strokeYs[2], strokeXs[3], strokeYs[3]));
                    double trailLength = Math.sqrt((strokeXs[2] - strokeXs[1]) * (strokeXs[2] - strokeXs[1])
                            + (strokeYs[2] - strokeYs[1]) * (strokeYs[2] - strokeYs[1]));
                    if (trailLength == 0.0) {
                        trailLength = 1e-06;
                    }
                    double aerialLength = Math.sqrt((strokeXs[3] - strokeXs[2]) * (strokeXs[3] - strokeXs[2])
                            + (strokeYs[3] - strokeYs[2]) * (strokeYs[3] - strokeYs[2])) / counterDelta;
                    if (aerialLength == 0.0) {
                        aerialLength = 1e-06;
                    }
                    double flyRatio = aerialLength / trailLength;
                    if (flyRatio > 60.0 && trailLength > 1e-06 && flyDistances[1] >= 20
                            || flyRatio > 2E06 && trailLength >= 1e-06
                            || flyRatio > 12.0 && trailLength >= 0.1 && flyDistances[1] >= 60) {
                        strokeState = 3;
                        skipFlag = 1;
                        return;
                    }
                    skipFlag = 0;
                    if (flyRatio > 15.0 && trailLength > 0.1 && flyDistances[1] >= 150
                            || flyRatio > 30.0 && trailLength > 0.05 && flyDistances[1] >= 150) {
                        strokeState = 3;
                        return;
                    }
                    if (flyRatio > 20.0 && trailLength > 0.1 || flyRatio > 40.0 && trailLength > 0.05) {
                        strokeState = 3;
                        return;
                    }
                    if (flyDistances[1] >= angleLimit) {
                        double scaledRatio = flyRatio * counterDelta;
                        int small = smallDist;
                        if (!(scaledRatio < small) && !(aerialLength < largeDist)) {
                            strokeState = 3;
                            return;
                        }
                        if (scaledRatio > small * 2 && trailLength > 0.1) {
                            strokeState = 3;
                            return;
                        }
                        // A moderate jump at a corner is kept, with the window rebuilt from an
                        // extrapolated point.
                        pendingDraw = false;
                        strokeXs[2] = strokeXs[1] * 2.0F - strokeXs[0];
                        strokeYs[2] = strokeYs[1] * 2.0F - strokeYs[0];
                        strokeXs[0] = strokeXs[2];
                        strokeYs[0] = strokeYs[2];
                        strokeXs[1] = strokeXs[3];
                        strokeYs[1] = strokeYs[3];
                        strokeState = 2;
                        break;
                    }
                    if (!(flyRatio < smallDist) && !(aerialLength < largeDist)) {
                        strokeState = 3;
                        return;
                    }
                    strokeXs[0] = strokeXs[2];
                    strokeYs[0] = strokeYs[2];
                    strokeXs[1] = strokeXs[3];
                    strokeYs[1] = strokeYs[3];
                    // The window keeps its later pair, and the deferred dot in the pending fields
                    // is drawn after the switch.
                    pendingDraw = true;
                } else {
                    if (state != 3) {
                        break;
                    }
                    strokeXs[0] = strokeXs[1];
                    strokeYs[0] = strokeYs[1];
                    strokeXs[1] = strokeXs[2];
                    strokeYs[1] = strokeYs[2];
                }
                strokeState = 2;
                break;
            }
            default:
                break;
        }
        // Mode 0 means the stroke is still buffering, so the current dot must not be emitted yet.
        int mode = drawMode;
        if (mode == 0) return;
        if (mode == 1) {
            // Emits each buffered dot the filters did not flag, in the 21-byte page layout.
            // Setting mode 2 afterwards makes the flush happen once per stroke.
            for (int i = 0; i < bufferCount; i++) {
                if (!bufferFlags[i]) {
                    int milliTime = (int) (dotBuffer[i].timelong % 1000L);
                    long secondTime = dotBuffer[i].timelong / 1000L;
                    // Section and book share 16 bits, with section in the top bits. For example,
                    // section 2 and book 5 give 2053, packed as bytes 8 and 5.
                    int sectionBook = sectionId * 1024 + bookId;
                    dotBytes[0] = (byte) dotBuffer[i].Counter;
                    dotBytes[1] = (byte) (sectionBook / 256);
                    dotBytes[2] = (byte) ownerId;
                    dotBytes[3] = (byte) (sectionBook % 256);
                    dotBytes[4] = (byte) pageId;

                    dotBytes[5] = (byte) (dotBuffer[i].x % 256);
                    dotBytes[6] = (byte) (dotBuffer[i].x / 256);
                    dotBytes[7] = (byte) dotBuffer[i].fx;

                    dotBytes[8] = (byte) (dotBuffer[i].y % 256);
                    dotBytes[9] = (byte) (dotBuffer[i].y / 256);
                    dotBytes[10] = (byte) dotBuffer[i].fy;

                    dotBytes[11] = (byte) (dotBuffer[i].force % 256);
                    dotBytes[12] = (byte) (dotBuffer[i].force / 256);

                    // Time is split into four little-endian bytes of seconds and two bytes of
                    // milliseconds, which parseDotBytes joins back together.
                    dotBytes[13] = (byte) (secondTime % 256L);
                    long secondTime2 = secondTime / 256L;
                    dotBytes[14] = (byte) (secondTime2 % 256L);
                    long secondTime3 = secondTime2 / 256L;
                    dotBytes[15] = (byte) (secondTime3 % 256L);
                    dotBytes[16] = (byte) (secondTime3 / 256L);
                    dotBytes[17] = (byte) (milliTime % 256);
                    dotBytes[18] = (byte) (milliTime / 256);
                    dotBytes[19] = (byte) (dotBuffer[i].angle % 256);
                    dotBytes[20] = (byte) (dotBuffer[i].angle / 256);

                    lastStroke = stroke;

                    notifyDotData(dotBytes, online, onlineMode);
                }
            }
            drawMode = 2;
        }
        // A deferred dot is emitted before the current one so the order is kept. It is only sent
        // in online mode.
        if (pendingDraw) {
            boolean pendingOnline = onlineMode;
            if (pendingOnline) {
                int milliTime = (int) (pendingTime % 1000L);
                long secondTime = pendingTime / 1000L;
                int pendingBook = bookId + sectionId * 1024;
                dotBytes[0] = pendingCounter;
                dotBytes[1] = (byte) (pendingBook / 256);
                dotBytes[2] = (byte) ownerId;
                dotBytes[3] = (byte) (pendingBook % 256);
                dotBytes[4] = (byte) pageId;

                dotBytes[5] = (byte) (pendingX % 256);
                dotBytes[6] = (byte) (pendingX / 256);
                dotBytes[7] = (byte) pendingFx;

                dotBytes[8] = (byte) (pendingY % 256);
                dotBytes[9] = (byte) (pendingY / 256);
                dotBytes[10] = (byte) pendingFy;

                dotBytes[11] = (byte) (pendingForce % 256);
                dotBytes[12] = (byte) (pendingForce / 256);

                dotBytes[13] = (byte) (secondTime % 256L);
                long secondTime2 = secondTime / 256L;
                dotBytes[14] = (byte) (secondTime2 % 256L);
                long secondTime3 = secondTime2 / 256L;
                dotBytes[15] = (byte) (secondTime3 % 256L);
                dotBytes[16] = (byte) (secondTime3 / 256L);
                dotBytes[17] = (byte) (milliTime % 256);
                dotBytes[18] = (byte) (milliTime / 256);
                dotBytes[19] = (byte) (pendingAngle % 256);
                dotBytes[20] = (byte) (pendingAngle / 256);

                lastStroke = "";

                notifyDotData(dotBytes, online, pendingOnline);
                pendingDraw = false;
            }
        }
        long time = dotTimeLong;
        int milliTime = (int) (time % 1000L);
        long secondTime = time / 1000L;
        boolean currentOnline = onlineMode;
        if (!currentOnline) {
            // The tiled layout stores a page index and the position within the page instead of
            // book and page. For example, dotX 500 and dotY 300 give index 1*74 + 2 = 76, x 58 and
            // y 83. In modes 0 and 2, parseDotBytes unfolds that back to 500 and 300.
            int pageIndex = dotY / 217 * 74 + dotX / 221;
            dotBytes[0] = dotCounter;
            dotBytes[1] = (byte) (pageIndex / 256);
            dotBytes[2] = (byte) (pageIndex % 256);
            dotBytes[3] = (byte) (dotX % 221);
            dotBytes[4] = (byte) penFx;
            dotBytes[5] = (byte) (dotY % 217);
            dotBytes[6] = (byte) penFy;
            dotBytes[7] = (byte) (force % 256);
            dotBytes[8] = (byte) (force / 256);
            dotBytes[9] = 0;
            dotBytes[10] = 0;
            dotBytes[11] = 0;
            dotBytes[12] = 0;
            dotBytes[13] = 0;
            dotBytes[14] = 0;
            dotBytes[15] = (byte) (angle % 256);
            dotBytes[16] = (byte) (angle / 256);
        } else {
            int sectionBook = sectionId * 1024 + bookId;

            dotBytes[0] = dotCounter;
            dotBytes[1] = (byte) (sectionBook / 256);
            dotBytes[2] = (byte) ownerId;
            dotBytes[3] = (byte) (sectionBook % 256);
            dotBytes[4] = (byte) pageId;

            dotBytes[5] = (byte) (dotX % 256);
            dotBytes[6] = (byte) (dotX / 256);
            dotBytes[7] = (byte) penFx;

            dotBytes[8] = (byte) (dotY % 256);
            dotBytes[9] = (byte) (dotY / 256);
            dotBytes[10] = (byte) penFy;

            dotBytes[11] = (byte) (force % 256);
            dotBytes[12] = (byte) (force / 256);

            dotBytes[13] = (byte) (secondTime % 256L);
            long secondTime2 = secondTime / 256L;
            dotBytes[14] = (byte) (secondTime2 % 256L);
            long secondTime3 = secondTime2 / 256L;
            dotBytes[15] = (byte) (secondTime3 % 256L);
            dotBytes[16] = (byte) (secondTime3 / 256L);
            dotBytes[17] = (byte) (milliTime % 256);
            dotBytes[18] = (byte) (milliTime / 256);
            dotBytes[19] = (byte) (angle % 256);
            dotBytes[20] = (byte) (angle / 256);
        }

        lastStroke = stroke;
        // The current dot goes out last, after any flushed buffer and deferred dot.
        notifyDotData(dotBytes, online, currentOnline);
    }

    // Checks the first three dots of a stroke for points that jumped away from the line.
    private void filterThreeDots() {
        // Flags are cleared for the first three dots, and slot 3 is marked so that a flush of this
        // three-dot buffer skips the unfilled fourth slot.
        int[] angles = new int[3];
        bufferFlags[3] = true;
        for (int i = 0; i < 3; i++) {
            dotXs[i] = dotBuffer[i].x + dotBuffer[i].fx / 128.0F;
            dotYs[i] = dotBuffer[i].y + dotBuffer[i].fy / 128.0F;
            angles[i] = dotBuffer[i].angle;
            bufferFlags[i] = false;
        }
        penAngleDiff = calcAngleDiff(calcAngle(dotXs[0], dotYs[0], dotXs[1], dotYs[1]),
                calcAngle(dotXs[1], dotYs[1], dotXs[2], dotYs[2]));
        // Counter gap with wraparound. For example, 245 then 2 gives (2 + 247 - 245) % 247 = 4.
        int counterGap = (dotBuffer[1].Counter + 247 - dotBuffer[0].Counter) % 247;
        double dist01 = Math.sqrt((dotXs[1] - dotXs[0]) * (dotXs[1] - dotXs[0]) + (dotYs[1] - dotYs[0]) * (dotYs[1] - dotYs[0]));
        double dist12 = Math.sqrt((dotXs[2] - dotXs[1]) * (dotXs[2] - dotXs[1]) + (dotYs[2] - dotYs[1]) * (dotYs[2] - dotYs[1]));
        double dist02 = Math.sqrt((dotXs[2] - dotXs[0]) * (dotXs[2] - dotXs[0]) + (dotYs[2] - dotYs[0]) * (dotYs[2] - dotYs[0]));
        // Distances of 0 are raised to 1e-06 so the ratios below never divide by zero.
        double aerialLength = 1e-06;
        if (dist01 == 0.0) {
            dist01 = 1e-06;
        }
        if (dist12 == 0.0) {
            dist12 = 1e-06;
        }
        if (dist02 == 0.0) {
            dist02 = 1e-06;
        }
        double speed = dist01 / counterGap;
        double speedToDist12 = speed / dist12;
        double dist02ToDist12 = dist02 / dist12;
        double speedToDist02 = speed / dist02;
        double dist12ToDist02 = dist12 / dist02;
        // Dot 0 is suspect when its step to dot 1, per counter, dwarfs the step from dot 1 to dot
        // 2. If the turn lies between 20 and 160 degrees, it is moved onto the line through dots 1
        // and 2; otherwise it is dropped.
        if (speedToDist12 > 3.0 && dist02ToDist12 > 3.0 && penAngleDiff > 45 && dist12 > 0.08
                || speedToDist12 > 15.0 && dist02ToDist12 > 15.0 && dist12 > 0.08) {
            if (dotXs[0] != dotXs[1] || dotXs[1] != dotXs[2]) {
                if ((dotYs[0] != dotYs[1] || dotYs[1] != dotYs[2]) && (dotXs[1] != dotXs[2] || dotYs[1] != dotYs[2])) {
                    int diff = penAngleDiff;
                    if (diff >= 20 && diff <= 160) {
                        double slope;
                        if (dotXs[1] == dotXs[2]) {
                            slope = (dotYs[2] - dotYs[1]) / 1e-06;
                        } else {
                            slope = (dotYs[2] - dotYs[1]) / (dotXs[2] - dotXs[1]);
                        }
                        // The correction replaces dot 0's y with the line's value at dot 0's x, or
                        // replaces its x, whichever moves it less. For example, with line y = 2x +
                        // 1 and dot 0 at (0,4), the projected y is 1 and the projected x is 1.5,
                        // so x changes because 1.5 < 3.
                        double intercept = dotYs[1] - dotXs[1] * slope;
                        double projectedY = dotXs[0] * slope + intercept;
                        double projectedX = (dotYs[0] - intercept) / slope;
                        if (Math.abs(dotXs[0] - projectedX) > Math.abs(dotYs[0] - projectedY)) {
                            int whole = (int) projectedY;
                            dotBuffer[0].y = whole;
                            dotBuffer[0].fy = (int) ((projectedY - (float) whole) * 128.0);
                        } else {
                            int whole = (int) projectedX;
                            dotBuffer[0].x = whole;
                            dotBuffer[0].fx = (int) ((projectedX - (float) whole) * 128.0);
                        }
                        float firstX = dotBuffer[0].x + dotBuffer[0].fx / 128.0F;
                        float firstY = dotBuffer[0].y + dotBuffer[0].fy / 128.0F;
                        // If the moved dot 0 is still more than three dot-1-to-dot-2 steps from
                        // dot 1, it is dropped anyway.
                        if (Math.sqrt((dotXs[1] - firstX) * (dotXs[1] - firstX) + (dotYs[1] - firstY) * (dotYs[1] - firstY)) / dist12 > 3.0) {
                            bufferFlags[0] = true;
                        }
                        return;
                    }
                }
            }
            bufferFlags[0] = true;
        }
        double dist12ToSpeed = dist12 / speed;
        double dist02ToSpeed = dist02 / speed;
        // Dot 1 is dropped when the step from dot 1 to dot 2 dwarfs both the first step per
        // counter and the distance from dot 0 to dot 2.
        if (dist12ToDist02 > 3.0 && speedToDist02 > 3.0 && penAngleDiff > 45 || dist12ToDist02 > 15.0 && speedToDist02 > 15.0) {
            bufferFlags[1] = true;
        }
        if (!bufferFlags[0] && !bufferFlags[1]) {
            // If nothing was dropped yet but the path reverses by more than 135 degrees, the dot
            // behind the larger gap is dropped.
            if ((penAngleDiff = calcAngleDiff(calcAngle(dotXs[0], dotYs[0], dotXs[1], dotYs[1]),
                    calcAngle(dotXs[1], dotYs[1], dotXs[2], dotYs[2]))) > 135) {
                if (speedToDist12 > 3.0 && dist12ToDist02 > 3.0) {
                    bufferFlags[0] = true;
                } else if (dist12ToDist02 > 3.0 && speedToDist02 > 3.0 && dist02 > 0.08) {
                    bufferFlags[1] = true;
                }
            }
        }
        // Dot 2 is only judged when the stroke already ended, because otherwise later moves still
        // decide about it.
        if ((dist12ToSpeed > 3.0 && dist02ToSpeed > 3.0 && penAngleDiff > 45 || dist12ToSpeed > 15.0 && dist02ToSpeed > 15.0) && strokeOpen) {
            bufferFlags[2] = true;
        }
        // The window is rebuilt without the dropped dot, and the point count shrinks to 2.
        if (bufferFlags[0]) {
            strokeXs[0] = strokeXs[1];
            strokeYs[0] = strokeYs[1];
            strokeXs[1] = strokeXs[2];
            strokeYs[1] = strokeYs[2];
            strokeState = 2;
        }
        if (bufferFlags[1]) {
            strokeXs[1] = strokeXs[2];
            strokeYs[1] = strokeYs[2];
            strokeState = 2;
        }
        if (bufferFlags[2] && strokeOpen) {
            strokeState = 2;
        }
        // A stroke that ended with three clean dots still has its last jump checked against the
        // same fly-point thresholds the Pen Move case uses.
        if (!bufferFlags[0] && !bufferFlags[1] && !bufferFlags[2] && strokeOpen) {
            strokeState = 3;
            flyDistances[0] = calcAngleDiff(calcAngle(strokeXs[0], strokeYs[0], strokeXs[1], strokeYs[1]),
                    calcAngle(strokeXs[1], strokeYs[1], strokeXs[2], strokeYs[2]));
            double trailLength = Math.sqrt((strokeXs[1] - strokeXs[0]) * (strokeXs[1] - strokeXs[0])
                    + (strokeYs[1] - strokeYs[0]) * (strokeYs[1] - strokeYs[0]));
            if (trailLength == 0.0) {
                trailLength = 1e-06;
            }
            double jump = Math.sqrt((strokeXs[2] - strokeXs[1]) * (strokeXs[2] - strokeXs[1])
                    + (strokeYs[2] - strokeYs[1]) * (strokeYs[2] - strokeYs[1])) / counterDelta;
            if (jump != 0.0) {
                aerialLength = jump;
            }
            double flyRatio = aerialLength / trailLength;
            if (flyDistances[0] < angleLimit) {
                int small = smallDist;
                if (!(flyRatio < small) && !(aerialLength < largeDist)) {
                    bufferFlags[2] = true;
                } else {
                    if (!(flyRatio > small * 2) || !(trailLength > 0.1)) {
                        bufferFlags[2] = false;
                        strokeState = 3;
                        return;
                    }
                    bufferFlags[2] = true;
                }
                strokeState = 2;
                return;
            }
            bufferFlags[2] = true;
            strokeState = 2;
        }
    }

    // Fits the first four dots of a stroke and drops the ones that do not belong to it.
    private void calcStrokeFit() {
        // Builds float positions of the four buffered dots and clears their flags before judging
        // them.
        int[] angles = new int[4];
        for (int i = 0; i < 4; i++) {
            dotXs[i] = dotBuffer[i].x + dotBuffer[i].fx / 128.0F;
            dotYs[i] = dotBuffer[i].y + dotBuffer[i].fy / 128.0F;
            angles[i] = dotBuffer[i].angle;
            bufferFlags[i] = false;
        }
        int angle012 = calcAngleDiff(calcAngle(dotXs[0], dotYs[0], dotXs[1], dotYs[1]),
                calcAngle(dotXs[1], dotYs[1], dotXs[2], dotYs[2]));
        int angle013 = calcAngleDiff(calcAngle(dotXs[0], dotYs[0], dotXs[1], dotYs[1]),
                calcAngle(dotXs[1], dotYs[1], dotXs[3], dotYs[3]));
        int angle023 = calcAngleDiff(calcAngle(dotXs[0], dotYs[0], dotXs[2], dotYs[2]),
                calcAngle(dotXs[2], dotYs[2], dotXs[3], dotYs[3]));
        int angle123 = calcAngleDiff(calcAngle(dotXs[1], dotYs[1], dotXs[2], dotYs[2]),
                calcAngle(dotXs[2], dotYs[2], dotXs[3], dotYs[3]));
        double dist01 = Math.sqrt((dotXs[1] - dotXs[0]) * (dotXs[1] - dotXs[0]) + (dotYs[1] - dotYs[0]) * (dotYs[1] - dotYs[0]));
        double jumpLength = 1e-06;
        if (dist01 == 0.0) {
            dist01 = 1e-06;
        }
        double dist02 = Math.sqrt((dotXs[2] - dotXs[0]) * (dotXs[2] - dotXs[0]) + (dotYs[2] - dotYs[0]) * (dotYs[2] - dotYs[0]));
        if (dist02 == 0.0) {
            dist02 = 1e-06;
        }
        double dist03 = Math.sqrt((dotXs[3] - dotXs[0]) * (dotXs[3] - dotXs[0]) + (dotYs[3] - dotYs[0]) * (dotYs[3] - dotYs[0]));
        if (dist03 == 0.0) {
            dist03 = 1e-06;
        }
        double dist12 = Math.sqrt((dotXs[2] - dotXs[1]) * (dotXs[2] - dotXs[1]) + (dotYs[2] - dotYs[1]) * (dotYs[2] - dotYs[1]));
        if (dist12 == 0.0) {
            dist12 = 1e-06;
        }
        double dist13 = Math.sqrt((dotXs[3] - dotXs[1]) * (dotXs[3] - dotXs[1]) + (dotYs[3] - dotYs[1]) * (dotYs[3] - dotYs[1]));
        if (dist13 == 0.0) {
            dist13 = 1e-06;
        }
        double dist23 = Math.sqrt((dotXs[3] - dotXs[2]) * (dotXs[3] - dotXs[2]) + (dotYs[3] - dotYs[2]) * (dotYs[3] - dotYs[2]));
        if (dist23 == 0.0) {
            dist23 = 1e-06;
        }
        // Dots 1 and 2 form a detour: the path turns back at both, dot 3 lies closer to dot 0 than
        // either of them, and dots 1 and 2 are close together compared with their distance to dot
        // 3. Both are dropped and the stroke goes on from dot 0 to dot 3.
        if (angle013 > 135 && angle023 > 135 && dist03 < dist01 && dist03 < dist02 && dist23 / dist12 >= 3.0 && dist13 / dist12 >= 3.0) {
            bufferFlags[1] = true;
            bufferFlags[2] = true;
            strokeXs[1] = strokeXs[3];
            strokeYs[1] = strokeYs[3];
            strokeState = 2;
            prevX = strokeXs[0];
            prevY = strokeYs[0];
            curX = strokeXs[3];
            curY = strokeYs[3];
            return;
        }
        double dist02ToDist01 = dist02 / dist01;
        double dist12ToDist01 = dist12 / dist01;
        double dist12ToDist23 = dist12 / dist23;
        double ratio = strokeRatio;
        // When the gap between dots 1 and 2 is over strokeRatio times every other distance, no dot
        // is dropped. The split is left for the next move to resolve.
        if (dist02ToDist01 > ratio && dist03 / dist01 > ratio && dist12ToDist01 > ratio && dist13 / dist01 > ratio
                && dist02 / dist23 > ratio && dist03 / dist23 > ratio && dist12ToDist23 > ratio && dist13 / dist23 > ratio
                && dist01 > 0.001 && dist23 > 0.001 && dist12 > 3.0) {
            pendingStroke = true;
            return;
        }
        // A reversal with a long first step points to dot 0 as the outlier. It is projected onto
        // the line through dots 1 and 2 when the turn allows that; otherwise it is dropped.
        if (angle013 > 135 && angle023 > 135 && dist03 < dist01 && dist03 < dist02 && dist23 / dist12 < 3.0 && dist13 / dist12 < 3.0
                && dist12 / dist02 < 3.0 && dist01 > 1.5) {
            // Breaking out of this block keeps the projected dot 0 and goes on to the shared
            // window update after it.
            project:
            {
                if (dotXs[0] != dotXs[1] || dotXs[1] != dotXs[2]) {
                    if ((dotYs[0] != dotYs[1] || dotYs[1] != dotYs[2]) && (dotXs[1] != dotXs[2] || dotYs[1] != dotYs[2])
                            && angle012 >= 20 && angle012 <= 160) {
                        double slope;
                        if (dotXs[1] == dotXs[2]) {
                            slope = (dotYs[2] - dotYs[1]) / 1e-06;
                        } else {
                            slope = (dotYs[2] - dotYs[1]) / (dotXs[2] - dotXs[1]);
                        }
                        double intercept = dotYs[1] - dotXs[1] * slope;
                        double projectedY = dotXs[0] * slope + intercept;
                        double projectedX = (dotYs[0] - intercept) / slope;
                        if (Math.abs(dotXs[0] - projectedX) > Math.abs(dotYs[0] - projectedY)) {
                            int whole = (int) projectedY;
                            dotBuffer[0].y = whole;
                            dotBuffer[0].fy = (int) ((projectedY - (float) whole) * 128.0);
                        } else {
                            int whole = (int) projectedX;
                            dotBuffer[0].x = whole;
                            dotBuffer[0].fx = (int) ((projectedX - (float) whole) * 128.0);
                        }
                        float firstX = dotBuffer[0].x + dotBuffer[0].fx / 128.0F;
                        float firstY = dotBuffer[0].y + dotBuffer[0].fy / 128.0F;
                        if (Math.sqrt((dotXs[1] - firstX) * (dotXs[1] - firstX) + (dotYs[1] - firstY) * (dotYs[1] - firstY)) / dist12 > 3.0) {
                            bufferFlags[0] = true;
                        }
                        break project;
                    }
                }
                bufferFlags[0] = true;
                strokeXs[0] = strokeXs[1];
                strokeYs[0] = strokeYs[1];
                strokeXs[1] = strokeXs[2];
                strokeYs[1] = strokeYs[2];
                strokeXs[2] = strokeXs[3];
                strokeYs[2] = strokeYs[3];
                strokeState = 3;
                if (strokeOpen) {
                    prevX = strokeXs[0];
                    prevY = strokeYs[0];
                    curX = strokeXs[1];
                    curY = strokeYs[1];
                    endX = strokeXs[2];
                    endY = strokeYs[2];
                } else {
                    prevX = strokeXs[1];
                    prevY = strokeYs[1];
                    curX = strokeXs[2];
                    curY = strokeYs[2];
                }
            }
            // After dot 0 has been handled, the history restarts from the last three dots. With an
            // ended stroke, the last dot becomes the end point to check.
            strokeState = 3;
            if (strokeOpen) {
                prevX = strokeXs[1];
                prevY = strokeYs[1];
                curX = strokeXs[2];
                curY = strokeYs[2];
                endX = strokeXs[3];
                endY = strokeYs[3];
            } else {
                prevX = strokeXs[2];
                prevY = strokeYs[2];
                curX = strokeXs[3];
                curY = strokeYs[3];
            }
            strokeXs[0] = strokeXs[1];
            strokeYs[0] = strokeYs[1];
            strokeXs[1] = strokeXs[2];
            strokeYs[1] = strokeYs[2];
            strokeXs[2] = strokeXs[3];
            strokeYs[2] = strokeYs[3];
            return;
        }
        calcAngleDiff(angles[0], angles[1]);
        calcAngleDiff(angles[1], angles[2]);
        calcAngleDiff(angles[2], angles[0]);
        penAngleDiff = calcAngleDiff(calcAngle(dotXs[0], dotYs[0], dotXs[1], dotYs[1]),
                calcAngle(dotXs[1], dotYs[1], dotXs[2], dotYs[2]));
        int counterGap = (dotBuffer[1].Counter + 247 - dotBuffer[0].Counter) % 247;
        double firstDist = Math.sqrt((dotXs[1] - dotXs[0]) * (dotXs[1] - dotXs[0]) + (dotYs[1] - dotYs[0]) * (dotYs[1] - dotYs[0]));
        double secondDist = Math.sqrt((dotXs[2] - dotXs[1]) * (dotXs[2] - dotXs[1]) + (dotYs[2] - dotYs[1]) * (dotYs[2] - dotYs[1]));
        double spanDist = Math.sqrt((dotXs[2] - dotXs[0]) * (dotXs[2] - dotXs[0]) + (dotYs[2] - dotYs[0]) * (dotYs[2] - dotYs[0]));
        if (firstDist == 0.0) {
            firstDist = 1e-06;
        }
        if (secondDist == 0.0) {
            secondDist = 1e-06;
        }
        if (spanDist == 0.0) {
            spanDist = 1e-06;
        }
        // Same first-dot test as filterThreeDots, with two more trigger cases: a very large ratio
        // with a step over 0.6, and a first step three times longer than the last.
        double speed = firstDist / counterGap;
        double speedToSecond = speed / secondDist;
        double spanToSecond = spanDist / secondDist;
        double speedToSpan = speed / spanDist;
        double secondToSpan = secondDist / spanDist;
        if (speedToSecond > 3.0 && spanToSecond > 3.0 && (penAngleDiff > 45 && secondDist > 0.08)
                || (speedToSecond > 15.0 && spanToSecond > 15.0 && secondDist > 0.08
                || speedToSecond > 10.0 && spanToSecond > 10.0 && secondDist > 0.6
                || speedToSecond > 3.0 && spanToSecond > 3.0 && dist01 / dist23 > 3.0)) {
            if (dotXs[0] != dotXs[1] || dotXs[1] != dotXs[2]) {
                if ((dotYs[0] != dotYs[1] || dotYs[1] != dotYs[2]) && (dotXs[1] != dotXs[2] || dotYs[1] != dotYs[2])) {
                    int diff = penAngleDiff;
                    if (diff >= 20 && diff <= 160) {
                        double slope;
                        if (dotXs[1] == dotXs[2]) {
                            slope = (dotYs[2] - dotYs[1]) / 1e-06;
                        } else {
                            slope = (dotYs[2] - dotYs[1]) / (dotXs[2] - dotXs[1]);
                        }
                        double intercept = dotYs[1] - dotXs[1] * slope;
                        double projectedY = dotXs[0] * slope + intercept;
                        double projectedX = (dotYs[0] - intercept) / slope;
                        if (Math.abs(dotXs[0] - projectedX) > Math.abs(dotYs[0] - projectedY)) {
                            int whole = (int) projectedY;
                            dotBuffer[0].y = whole;
                            dotBuffer[0].fy = (int) ((projectedY - (float) whole) * 128.0);
                        } else {
                            int whole = (int) projectedX;
                            dotBuffer[0].x = whole;
                            dotBuffer[0].fx = (int) ((projectedX - (float) whole) * 128.0);
                        }
                        float firstX = dotBuffer[0].x + dotBuffer[0].fx / 128.0F;
                        float firstY = dotBuffer[0].y + dotBuffer[0].fy / 128.0F;
                        if (Math.sqrt((dotXs[1] - firstX) * (dotXs[1] - firstX) + (dotYs[1] - firstY) * (dotYs[1] - firstY)) / dist12 > 3.0) {
                            bufferFlags[0] = true;
                        }
                        strokeState = 3;
                        if (strokeOpen) {
                            prevX = strokeXs[1];
                            prevY = strokeYs[1];
                            curX = strokeXs[2];
                            curY = strokeYs[2];
                            endX = strokeXs[3];
                            endY = strokeYs[3];
                        } else {
                            prevX = strokeXs[2];
                            prevY = strokeYs[2];
                            curX = strokeXs[3];
                            curY = strokeYs[3];
                        }
                        strokeXs[0] = strokeXs[1];
                        strokeYs[0] = strokeYs[1];
                        strokeXs[1] = strokeXs[2];
                        strokeYs[1] = strokeYs[2];
                        strokeXs[2] = strokeXs[3];
                        strokeYs[2] = strokeYs[3];
                        return;
                    }
                }
            }
            bufferFlags[0] = true;
            if (strokeOpen) {
                prevX = strokeXs[1];
                prevY = strokeYs[1];
                curX = strokeXs[2];
                curY = strokeYs[2];
                endX = strokeXs[3];
                endY = strokeYs[3];
            } else {
                prevX = strokeXs[2];
                prevY = strokeYs[2];
                curX = strokeXs[3];
                curY = strokeYs[3];
            }
            strokeXs[0] = strokeXs[1];
            strokeYs[0] = strokeYs[1];
            strokeXs[1] = strokeXs[2];
            strokeYs[1] = strokeYs[2];
            strokeXs[2] = strokeXs[3];
            strokeYs[2] = strokeYs[3];
            strokeState = 3;
        }
        // Dot 1 is dropped when its distance to both neighbours dwarfs the distance from dot 0 to
        // dot 2. The last case also requires the jump to exceed 1.5 units in absolute terms.
        if (secondToSpan > 3.0 && speedToSpan > 3.0 && penAngleDiff > 45 && spanDist > 0.08
                || secondToSpan > 15.0 && speedToSpan > 15.0 && spanDist > 0.06
                || Math.max(secondToSpan, speedToSpan) * spanDist > 1.5 && secondToSpan > 15.0 && speedToSpan > 15.0) {
            bufferFlags[1] = true;
        }
        if (!bufferFlags[0] && !bufferFlags[1]) {
            if ((penAngleDiff = calcAngleDiff(calcAngle(dotXs[0], dotYs[0], dotXs[1], dotYs[1]),
                    calcAngle(dotXs[1], dotYs[1], dotXs[2], dotYs[2]))) > 135) {
                if (speedToSecond > 3.0 && secondToSpan > 3.0 && secondDist > 0.08) {
                    bufferFlags[0] = true;
                } else if (secondToSpan > 3.0 && speedToSpan > 3.0 && spanDist > 0.08) {
                    bufferFlags[1] = true;
                }
            }
        }
        // Dot 2 is dropped after a large jump from a short first step, unless steps 1-2 and 2-3
        // have similar length and nearly the same direction, which reads as normal fast writing.
        if ((dist12ToDist01 > 3.0 && dist02ToDist01 > 3.0 && angle012 > 45 && dist12 > 1.5
                || dist12ToDist01 > 15.0 && dist02ToDist01 > 15.0 && dist12 > 1.5)
                && (!(dist12ToDist23 > 0.66) || !(dist12ToDist23 < 1.5) || angle123 >= 20)) {
            bufferFlags[2] = true;
            strokeState = 3;
            if (strokeOpen) {
                prevX = strokeXs[0];
                prevY = strokeYs[0];
                curX = strokeXs[1];
                curY = strokeYs[1];
                endX = strokeXs[3];
                endY = strokeYs[3];
            } else {
                prevX = strokeXs[1];
                prevY = strokeYs[1];
                curX = strokeXs[3];
                curY = strokeYs[3];
            }
            strokeXs[2] = strokeXs[3];
            strokeYs[2] = strokeYs[3];
        }
        if (bufferFlags[0]) {
            strokeXs[0] = strokeXs[1];
            strokeYs[0] = strokeYs[1];
            strokeXs[1] = strokeXs[2];
            strokeYs[1] = strokeYs[2];
            strokeXs[2] = strokeXs[3];
            strokeYs[2] = strokeYs[3];
            strokeState = 3;
            if (strokeOpen) {
                prevX = strokeXs[0];
                prevY = strokeYs[0];
                curX = strokeXs[1];
                curY = strokeYs[1];
                endX = strokeXs[2];
                endY = strokeYs[2];
            } else {
                prevX = strokeXs[1];
                prevY = strokeYs[1];
                curX = strokeXs[2];
                curY = strokeYs[2];
            }
        }
        if (bufferFlags[1]) {
            strokeXs[1] = strokeXs[2];
            strokeYs[1] = strokeYs[2];
            strokeXs[2] = strokeXs[3];
            strokeYs[2] = strokeYs[3];
            if (strokeOpen) {
                prevX = strokeXs[0];
                prevY = strokeYs[0];
                curX = strokeXs[1];
                curY = strokeYs[1];
                endX = strokeXs[2];
                endY = strokeYs[2];
            } else {
                prevX = strokeXs[1];
                prevY = strokeYs[1];
                curX = strokeXs[2];
                curY = strokeYs[2];
            }
            strokeState = 3;
        }
        if (bufferFlags[2]) {
            strokeXs[2] = strokeXs[3];
            strokeYs[2] = strokeYs[3];
            strokeState = 3;
            if (strokeOpen) {
                prevX = strokeXs[0];
                prevY = strokeYs[0];
                curX = strokeXs[1];
                curY = strokeYs[1];
                endX = strokeXs[2];
                endY = strokeYs[2];
            } else {
                prevX = strokeXs[1];
                prevY = strokeYs[1];
                curX = strokeXs[2];
                curY = strokeYs[2];
            }
        }
        if (!bufferFlags[0] && !bufferFlags[1] && !bufferFlags[2]) {
            strokeState = 3;
            strokeXs[0] = strokeXs[1];
            strokeYs[0] = strokeYs[1];
            strokeXs[1] = strokeXs[2];
            strokeYs[1] = strokeYs[2];
            strokeXs[2] = strokeXs[3];
            strokeYs[2] = strokeYs[3];
            if (strokeOpen) {
                prevX = strokeXs[0];
                prevY = strokeYs[0];
                curX = strokeXs[1];
                curY = strokeYs[1];
                endX = strokeXs[2];
                endY = strokeYs[2];
            } else {
                prevX = strokeXs[1];
                prevY = strokeYs[1];
                curX = strokeXs[2];
                curY = strokeYs[2];
            }
        }
        // For a stroke that already ended, the last three kept dots are used to correct the final
        // dot, following the same overshoot and sharp-turn rules as the Pen Up case.
        if (strokeOpen) {
            float fromX = dotXs[1];
            float fromY = dotYs[1];
            float midX = dotXs[2];
            float midY = dotYs[2];
            float toX = dotXs[3];
            float toY = dotYs[3];
            int toCounter = dotBuffer[3].Counter;
            int midCounter = dotBuffer[2].Counter;
            if (bufferFlags[2]) {
                fromX = dotXs[0];
                fromY = dotYs[0];
                midX = dotXs[1];
                midY = dotYs[1];
                toX = dotXs[3];
                toY = dotYs[3];
                midCounter = dotBuffer[1].Counter;
            } else if (bufferFlags[1]) {
                fromX = dotXs[0];
                fromY = dotYs[0];
                midX = dotXs[2];
                midY = dotYs[2];
                toX = dotXs[3];
                toY = dotYs[3];
                midCounter = dotBuffer[2].Counter;
            }
            int endAngleDiff = calcAngleDiff(calcAngle(fromX, fromY, midX, midY), calcAngle(fromX, fromY, toX, toY));
            float dx = midX - fromX;
            float dy = midY - fromY;
            double trailLength = Math.sqrt(dx * dx + dy * dy);
            if (trailLength == 0.0) {
                trailLength = 1e-06;
            }
            float ex = toX - midX;
            float ey = toY - midY;
            double lastJump = Math.sqrt(ex * ex + ey * ey);
            if (lastJump != 0.0) {
                jumpLength = lastJump;
            }
            // Counter gap across the wrap; a gap of 1 with a sharp turn snaps the end point back
            // onto the middle dot.
            int endCounterGap = (toCounter <= midCounter ? toCounter + 247 : toCounter) - midCounter;
            double endRatio = jumpLength / endCounterGap / trailLength;
            if (endRatio > 15.0 && endAngleDiff < 30 && trailLength > 0.1 || endRatio > 6.0 && endAngleDiff < 30 && jumpLength > 3.0) {
                float next = endCounterGap + 1;
                float gap = endCounterGap;
                float fixedY = next * midY - gap * fromY;
                int tmpX = (int) ((next * midX - fromX * gap) * 100.0F);
                dotX = tmpX / 100;
                penFx = tmpX % 100 * 128 / 100;
                int tmpY = (int) (fixedY * 100.0F);
                dotY = tmpY / 100;
                penFy = tmpY % 100 * 128 / 100;
            }
            if (endAngleDiff >= minFlyDist && endCounterGap == 1) {
                int tmpX = (int) (midX * 100.0F);
                dotX = tmpX / 100;
                penFx = tmpX % 100 * 128 / 100;
                int tmpY = (int) (midY * 100.0F);
                dotY = tmpY / 100;
                penFy = tmpY % 100 * 128 / 100;
            }
        }
    }

    /**
     * Every emitted dot goes through this single point, which unpacks dotBytes at once, before the
     * next packing step reuses the buffer.
     */
    private void notifyDotData(byte[] data, Boolean online, Boolean onlineMode) {
        parseDotBytes(data, online, onlineMode);
    }

    /**
     * Unpacks dotBytes in the layout chosen by onlineMode, maps coordinates according to
     * coordMode, and applies sensitivity to the force. It then shifts the position by the tilt
     * offset and passes the dot to drawDot.
     */
    private void parseDotBytes(byte[] data, Boolean online, Boolean onlineMode) {
        Dot dot = new Dot();
        int forceHigh;
        byte forceLow;
        if (!onlineMode) {
            dot.Counter = data[0] & 0xff;
            dot.BookID = data[1] & 0xff;
            dot.PageID = data[2] & 0xff;
            dot.x = data[3] & 0xff;
            dot.fx = (data[4] & 0xff) * 100 / 128;
            dot.y = data[5] & 0xff;
            dot.fy = (data[6] & 0xff) * 100 / 128;
            forceHigh = (data[8] & 0xff) << 8;
            dot.force = forceHigh;
            forceLow = data[7];
        } else {
            // Splits the 16-bit field back into section (top bits) and book (low 10 bits). For
            // example, 2053 gives section 2 and book 5.
            int sectionBook = (data[1] & 0xff) * 256 + (data[3] & 0xff);
            dot.SectionID = sectionBook / 1024;
            dot.OwnerID = data[2] & 0xff;
            dot.BookID = sectionBook % 1024;
            dot.Counter = data[0] & 0xff;
            dot.PageID = data[4] & 0xff;
            dot.x = (data[5] & 0xff) + (data[6] & 0xff) * 256;
            dot.fx = (data[7] & 0xff) * 100 / 128;
            dot.y = (data[8] & 0xff) + (data[9] & 0xff) * 256;
            dot.fy = (data[10] & 0xff) * 100 / 128;
            forceHigh = (data[12] & 0xff) << 8;
            dot.force = forceHigh;
            forceLow = data[11];
        }
        // Force is stored as two bytes, high byte second, so bytes 0x2C and 0x01 give 300.
        dot.force = forceHigh + (forceLow & 0xff);
        int page = dot.PageID;
        if (page >= 0) {
            int book = dot.BookID;
            if (book >= 0) {
                int mode = coordMode;
                // Modes 0 and 2 unfold the page index into one plane, pages 221 wide and 217 high,
                // 74 to a row. For example, book 0 page 76 with x 58 and y 83 give x 500 and y
                // 300. Mode 2 then re-cuts the plane into tiles 315 by 309, 52 per row, so the
                // same point becomes page 1 with x 185 and y 300.
                if (mode == 0 || mode == 2) {
                    int pageIndex = book * 256 + page;
                    int row = pageIndex / 74;
                    int column = pageIndex % 74;
                    int x = dot.x + column * 221;
                    dot.x = x;
                    int y = dot.y + row * 217;
                    dot.y = y;
                    dot.BookID = 0;
                    dot.PageID = 0;
                    if (mode == 2) {
                        int rowColumn = x / 315;
                        int rowIndex = y / 309 * 52 + rowColumn;
                        dot.BookID = rowIndex / 256;
                        dot.PageID = rowIndex % 256;
                        dot.x = x % 315;
                        dot.y = y % 309;
                    }
                }
                dot.timelong = ((long) (data[13] & 0xff) + ((data[14] & 0xff) << 8) + ((data[15] & 0xff) << 16)
                        + ((data[16] & 0xff) << 24)) * 1000L + (data[17] & 0xff) + ((data[18] & 0xff) << 8);
                lastForce = dot.force = adjustForce(dot.force);
                int angleLow;
                byte angleHigh;
                if (!onlineMode) {
                    angleLow = data[15] & 0xff;
                    angleHigh = data[16];
                } else {
                    angleLow = data[19] & 0xff;
                    angleHigh = data[20];
                }
                int angle = angleLow + (angleHigh & 0xff) * 256;
                dot.angle = angle;
                // The first positive-force dot outside a stroke sets the tip offset from its
                // angle. Later dots move the offset only when the angle has drifted more than 45
                // degrees from the one in use while changing less than 5 from the tracked angle.
                // For example, with steps of 4 degrees from 90, the offset is recomputed at 138.
                if (!firstDot && dot.force > 0) {
                    offsetX = calcOffsetX(angle);
                    offsetY = calcOffsetY(angle);
                    lastAngle = angle;
                    lastStableAngle = angle;
                } else {
                    int angleChange = calcAngleDiff(angle, lastAngle);
                    int stableChange = calcAngleDiff(angle, lastStableAngle);
                    if (angleChange > 45 && stableChange < 5) {
                        offsetX = calcOffsetX(angle);
                        offsetY = calcOffsetY(angle);
                        lastAngle = angle;
                    }
                    if (stableChange < 10) {
                        lastStableAngle = angle;
                    }
                }
                // The offset is split into whole units and hundredths so it can be subtracted from
                // the integer position and its fraction in hundredths.
                double currentOffsetX = offsetX;
                int xWhole = (int) currentOffsetX;
                offsetXInt = xWhole;
                int xFrac = offsetXFrac = (int) ((currentOffsetX - (float) xWhole) * 100.0);
                double currentOffsetY = offsetY;
                int yWhole = (int) currentOffsetY;
                offsetYInt = yWhole;
                int yFrac = offsetYFrac = (int) ((currentOffsetY - (float) yWhole) * 100.0);
                int newX = dot.x - xWhole;
                dot.x = newX;
                int newFx = dot.fx - xFrac;
                dot.fx = newFx;
                // Borrow or carry between fraction and whole part. For example, x 100 with
                // fraction 20 minus an offset of -1.64 (whole -1, hundredths -64) gives 101 with
                // fraction 84, which is 100.20 + 1.64.
                if (newFx < 0) {
                    dot.fx = newFx + 100;
                    dot.x = newX - 1;
                } else if (newFx >= 100) {
                    dot.fx = newFx - 100;
                    dot.x = newX + 1;
                }
                int newY = dot.y - yWhole;
                dot.y = newY;
                int newFy = dot.fy - yFrac;
                dot.fy = newFy;
                if (newFy < 0) {
                    dot.fy = newFy + 100;
                    dot.y = newY - 1;
                } else if (newFy >= 100) {
                    dot.fy = newFy - 100;
                    dot.y = newY + 1;
                }
                drawDot(dot, online);
            }
        }
    }

    /**
     * Turns the dot sequence into pen-down, move and up events. It then runs each dot through
     * flyPointFilter and the DotCorrector x and y corrections, and hands the results to the
     * listener as online or offline dots. A listener must be set, because it is called without a
     * check.
     */
    private void drawDot(Dot dot, boolean online) {
        Log.i("PenCommAgent",
                "=======draw dot=======down gCurBookID = " + curBookId + ", gCurPageID = " + curPageId + ",firstDot==" + firstDot
                        + ",counter==" + dot.Counter);
        if (dot.force > 0) {
            if (firstDot) {
                int page = dot.PageID;
                // Once a stroke has started, positive-force dots from a different page or book are
                // discarded until the pen lifts.
                if (curPageId != page) {
                    return;
                }
                int book = dot.BookID;
                if (curBookId != book) {
                    return;
                }
                curBookId = book;
                curPageId = page;
                dot.type = Dot.DotType.PEN_MOVE;
                int dx = Math.abs(dot.x + dot.fx / 100 - lastDot.x - lastDot.fx / 100);
                int dy = Math.abs(dot.y + dot.fy / 100 - lastDot.y - lastDot.fy / 100);
                // Size of the last move step: the larger axis distance in whole units, plus 1, so
                // it is never 0.
                penDownDist = Math.max(dx, dy) + 1;
                lastDot = dot;
            } else {
                // A stroke cannot start at a non-positive coordinate; such dots are skipped until
                // a valid one arrives.
                if (dot.x <= 0 || dot.y <= 0) {
                    return;
                }
                firstDot = true;
                curBookId = dot.BookID;
                curPageId = dot.PageID;
                dot.type = Dot.DotType.PEN_DOWN;
                lastDot = dot;
                penDownDist = 1.0;
            }
        } else if (firstDot) {
            int dx = Math.abs(dot.x + dot.fx / 100 - lastDot.x - lastDot.fx / 100);
            int dy = Math.abs(dot.y + dot.fy / 100 - lastDot.y - lastDot.fy / 100);
            double upDist = penUpDist = Math.max(dx, dy) + 1;
            double downDist = penDownDist;
            // A lift-off point far from the last point, over five times the last step while that
            // step was under 40, is taken as a slip and moved onto the last point. For example, a
            // step of 3 and a jump of 20 give 20/3 ≈ 6.7, so the point is moved.
            if (upDist / downDist > 5.0 && downDist < 40.0) {
                dot.x = lastDot.x;
                dot.fx = lastDot.fx;
                dot.y = lastDot.y;
                dot.fy = lastDot.fy;
            }
            firstDot = false;
            dot.type = Dot.DotType.PEN_UP;
            lastDot = null;
        }
        // A zero-force dot that did not end a stroke carries no event and is dropped.
        if (dot.type == null && dot.force == 0) {
            return;
        }
        // The filter may return any number of dots for one input, including none, and each is
        // reported separately.
        for (Dot filtered : flyPointFilter.correctPoint(dot)) {
            Dot converted = DotCorrector.correct_y(DotCorrector.correct_x(filtered));
            PenEventListener listener = penEventListener;
            if (online) {
                listener.onDotReceived(converted);
                continue;
            }
            listener.onOfflineDotReceived(converted);
        }
    }
}
