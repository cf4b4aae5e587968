package com.midera.tqlpencomm;

/**
 * The pen's settings and readings as its replies report them, kept up to date by PenCommAgent.
 */
public class PenStatus {
    public String mPenName;
    public String mPenMac;
    public String mBtFirmware;
    public String mPenMcuVersion;
    public String mPenCustomer;
    public String mPenType;
    /** Battery level in percent. */
    public int mPenBattery;
    /** Pen clock, in seconds since 2010-01-01. */
    public long mPenTime;
    public int mPenAutoOffTime;
    public int mPenMemory;
    public boolean mPenPowerOnMode;
    public boolean mPenBeep;
    public int mPenSensitivity;
    public int mPenLedConfig;
    public boolean mPenEnableLed;
    public int mPenTwentyPressure;
    public int mPenThirdPressure;
    public int mPenDotType;
    public int mPenDataType;
    public int mUsbStatus;
}
