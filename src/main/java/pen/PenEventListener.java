/*
 * Receives pen events: connection, offline sync progress and stored data, live and offline Dot
 * points, and many device settings. Each method reports a single change as a plain value. Because
 * it is an interface with no default methods, an implementer must supply every method, even ones
 * it leaves empty.
 */
package pen;

import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenStatus;

import ble.OidFormat;

public interface PenEventListener {
    void onOfflineStateChanged(boolean offlineState);
    void onSyncStarted();
    void onSyncFinished();
    /**
     * Two counts arrive together in one call: pageCount and dataCount.
     */
    void onPageSizeChanged(int pageCount, int dataCount);
    void onPenNameChanged(String penName);
    void onMemoryFull(boolean memoryFull);
    void onRecordChanged(boolean record);
    void onVibrationChanged(boolean vibration);
    void onPenStatusChanged(PenStatus penStatus);
    void onOfflineFileChanged(OidFormat offlineFile);
    void onOfflineDataCount(int count);
    void onOfflineDownloadFinished(boolean success);
    /**
     * Live dots and offline dots arrive through separate methods, so a handler can tell stored
     * points from real-time ones.
     */
    void onDotReceived(Dot dot);
    void onOfflineDotReceived(Dot dot);
    void onPowerStateChanged(boolean charging);
    void onPenPasswordChanged(String password);
    void onLedChanged(boolean ledOn);
    void onPenModeChanged(int mode);
    void onConnected();
    void onPenAddressChanged(String address);
    void onPenTypeChanged(int code);
    void onPenVersionChanged(String version);
    void onTimeSynced(long time);
    /**
     * The parameter of onPressureChanged is named currentAngle, like the one in onAngleChanged.
     */
    void onPressureChanged(int currentAngle);
    void onOfflineCount(int totalCount);
    void onPenMacChanged(String mac);
    void onSoundChanged(boolean soundOn);
    void onAutoSaveChanged(boolean autoSaveOn);
    void onDisplayChanged(boolean displayOn);
    void onAutoPowerChanged(boolean autoPowerOn);
    /**
     * This flag is a boxed Boolean, unlike the other flags, so the type allows null and unboxing
     * it needs a null check.
     */
    void onTouchChanged(Boolean isTouched);
    void onStrokeWidthChanged(int width);
    void onFlashChanged(boolean flashOn);
    void onDataSizeChanged(int dataSize);
    void onLockChanged(boolean locked);
    /**
     * Two settings are delivered in one call: a display rotation value and a handwriting flag.
     */
    void onCustomSettingChanged(int displayRotation, boolean enableVisionHandWriting);
    void onSignalChanged(int signalChanged);
    void onHoverChanged(boolean hovering);
    void onTimeoutChanged(int timeoutSeconds);
    void onReadyChanged(boolean isReady);
    void onCalibrationChanged(boolean calibrating);
    void onAngleChanged(int currentAngle);
    void onEraseChanged(boolean erasing);
    /**
     * The flag isUp is the only value passed for sensor changes.
     */
    void onSensorChanged(boolean isUp);
}
