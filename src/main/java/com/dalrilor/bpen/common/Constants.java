package com.dalrilor.bpen.common;

/**
 * Record codes of the pen's point stream (PointDataParser). A code in the pressure range is a
 * point with that pressure; codes below it are function records.
 */
public class Constants {

    /** Paper type records: the code is the paper type, bytes 1..4 the low half of the page number. */
    public static final int FUNC_PAPER_TYPE_MIN = 1;
    public static final int FUNC_PAPER_TYPE_MAX = 26;
    /** Bytes 1..4 are the high half of the page number. */
    public static final int FUNC_PAGE_NUM_HIGH_32BITS = 28;
    /** Bytes 1..4 are the time in seconds. */
    public static final int FUNC_TIME_STAMEP = 29;
    /** 9-bit records only: a page of ID paper (paper type 27). */
    public static final int FUNC_ID_PAPERTYPE = 511;

    public static final int MIN_PRESSURE_VALUE = 32;
    public static final int MAN_PRESSURE_VALUE = 510;
}
