// Plain stand-in for the pen SDK's command API over its BLE link to the pen (a device, not rebuilt): no link is kept here, so no pen is ever connected.
package com.dalrilor.bpen.command;

import android.content.Context;

import com.dalrilor.bpen.common.AppLog;
import com.dalrilor.bpen.model.Pen;

public class BiBiCommand {

    /** The pen connected over the SDK's link, or null. */
    public static Pen getConnectedPen() {
        return null;
    }

    /** Address of the connected pen, or null. */
    public static String getConnectedDevice() {
        Pen pen = getConnectedPen();
        return pen == null ? null : pen.getAddress();
    }

    /**
     * Asks the connected pen to restart into its update mode, in which it advertises at its
     * address + 1; with no pen connected there is none to ask.
     */
    public static void upgradePenFirmwareWithProgress(Context context) {
        AppLog.log("BiBiCommand", "upgradePenFirmwareWithProgress " + getConnectedDevice());
    }
}
