// Stand-in for McuMgr's FirmwareUpgradeManager (io.runtime.mcumgr.dfu), not served: walks the callback through an upgrade of the image; no device is written.
package io.runtime.mcumgr.dfu;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.exception.McuMgrException;

/**
 * start(image) runs on a background thread: onUpgradeStarted, state UPLOAD with the upload
 * progress over the image in windows of chunks, then CONFIRM, RESET and SUCCESS, and
 * onUpgradeCompleted.
 */
public class FirmwareUpgradeManager implements FirmwareUpgradeController {

    public enum State {
        NONE, UPLOAD, CONFIRM, RESET, SUCCESS
    }

    public enum Mode {
        /** Upload the image and confirm it, with no test boot first. */
        CONFIRM_ONLY
    }

    /** Bytes in one upload packet before alignment. */
    private static final int CHUNK_SIZE = 512;

    private final McuMgrBleTransport transporter;
    private final FirmwareUpgradeCallback callback;
    private int estimatedSwapTime;
    private int windowUploadCapacity = 1;
    private int memoryAlignment = 1;
    private Mode mode = Mode.CONFIRM_ONLY;
    private State state = State.NONE;
    private Thread worker;

    public FirmwareUpgradeManager(McuMgrBleTransport transporter, FirmwareUpgradeCallback callback) {
        this.transporter = transporter;
        this.callback = callback;
    }

    public McuMgrBleTransport getTransporter() {
        return transporter;
    }

    /** How long (ms) the device may take to swap images after the reset; there is no device to wait for. */
    public void setEstimatedSwapTime(int estimatedSwapTime) {
        this.estimatedSwapTime = estimatedSwapTime;
    }

    /** How many packets are sent before progress is reported. */
    public void setWindowUploadCapacity(int windowUploadCapacity) {
        this.windowUploadCapacity = Math.max(1, windowUploadCapacity);
    }

    /** Packet sizes are a multiple of this. */
    public void setMemoryAlignment(int memoryAlignment) {
        this.memoryAlignment = Math.max(1, memoryAlignment);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public synchronized void start(byte[] image) throws McuMgrException {
        if (image == null || image.length == 0) {
            throw new McuMgrException("The firmware image is empty");
        }
        if (worker != null && worker.isAlive()) {
            throw new McuMgrException("An upgrade is already in progress");
        }
        final int imageSize = image.length;
        worker = new Thread(() -> upgrade(imageSize), "FirmwareUpgradeManager");
        worker.start();
    }

    private void upgrade(int imageSize) {
        state = State.NONE;
        callback.onUpgradeStarted(this);
        moveTo(State.UPLOAD);
        int window = Math.max(memoryAlignment, CHUNK_SIZE / memoryAlignment * memoryAlignment) * windowUploadCapacity;
        for (int sent = 0; sent < imageSize; ) {
            sent = Math.min(imageSize, sent + window);
            callback.onUploadProgressChanged(sent, imageSize, System.currentTimeMillis());
        }
        moveTo(State.CONFIRM);
        moveTo(State.RESET);
        moveTo(State.SUCCESS);
        callback.onUpgradeCompleted();
    }

    private void moveTo(State next) {
        State prev = state;
        state = next;
        callback.onStateChanged(prev, next);
    }
}
