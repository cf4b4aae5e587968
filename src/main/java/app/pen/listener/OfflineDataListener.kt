package app.pen.listener

import com.zendeza.lib.pen.model.DotUnit

/**
 * The import of the offline data kept in the pen, from PenManager to the screen that imports it.
 */
interface OfflineDataListener {
    fun onOfflineCount(count: Int)

    fun onOfflineDotReceived(dot: DotUnit)

    fun onOfflineProgress(progress: Int)
}
