/*
 * Serializable record of one pen, identified by MAC address and PenType, with an optional name and
 * a mutable connection state.
 */
package com.zendeza.lib.pen.model

import com.zendeza.lib.pen.constants.PenType

import java.io.Serializable

class PenInfo(
    var name: String?,
    var macAddress: String,
    var penType: PenType
) : Serializable{
    /**
     * Selection, connection, battery and firmware state start false, zero or null and are set
     * after construction.
     */
    var selected: Boolean = false
    var isConnected = false
    var batteryLevel: Int = 0
    var penBtFirmware: String? = null
    var penTypeSmall: String? = null
    var nickName:String = ""
}
