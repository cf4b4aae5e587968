/*
 * Gives a pen's display name by looking up its stored record by MAC address, and returns the
 * caller's name when no record is found.
 */
package com.zendeza.zytnote.room;

import android.content.Context;

import com.zendeza.zytnote.room.bean.PenEntity;

public class PenDaoUtils {
    public static String getPenName(Context context, String penName, String macAddress) {
        // Builds the database only when a context exists, because getInstance reads the context's
        // application context.
        RoomAiWriterDatabase db = context == null ? null : RoomAiWriterDatabase.getInstance(context);
        // If the context, the MAC address or the database is null, the caller's name comes back
        // unchanged.
        if (context == null | macAddress == null | db == null) {
            return penName;
        }
        PenEntity mPenEntity = db.penDao().getPenByMacAddress(macAddress);
        if (mPenEntity == null) {
            return penName;
        } else {
            return mPenEntity.getName();
        }
    }
}
