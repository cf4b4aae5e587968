package group

import com.zendeza.zytnote.model.OfflineDataBean

/**
 * Offline pages of one kind, shown together: type 0 the pad pages, 1 the pages of book 1000, 2
 * those of the other books.
 */
class OfflineDataGroup(val type: Int, val mList: ArrayList<OfflineDataBean>)
