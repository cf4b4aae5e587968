/*
 * Adapts a Bluetooth dot pen driven through DPenCtrl to the app's BasePenDevice contract. init
 * registers paper sizes and this object as the dot and offline-data listener, and must run first.
 * The pen's status messages arrive in onPenMsg, which updates the connect state, battery level and
 * stored-record count. Live and offline dots both pass through convertDot and handleDot. There the
 * book ids are remapped, the stroke type is normalised, the coordinates are scaled, and a
 * pen-up/pen-down pair is inserted on a page change before dispatchDot hands a DotUnit to
 * dataListener. The dot path uses shared state: penDown, the last page, book and coordinates, and
 * the offlineReceiving flag.
 */
package app.pen.device

import android.app.Application
import app.pen.PenLogger
import com.afpensdk.pen.DPenCtrl
import com.afpensdk.pen.PaperSize
import com.afpensdk.pen.penmsg.IAFPenDotListener
import com.afpensdk.pen.penmsg.IAFPenMsgListener
import com.afpensdk.pen.penmsg.IAFPenOfflineDataListener
import com.afpensdk.pen.penmsg.PenMsg
import com.afpensdk.structure.AFDot
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.constants.PenConnectState
import com.zendeza.lib.pen.constants.PenType
import com.zendeza.lib.pen.model.DotUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class DotPenDevice : BasePenDevice(), IAFPenDotListener, IAFPenOfflineDataListener {
    /**
     * Assigned only in init, so any connect, request or delete call made before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var iPenCtrl: DPenCtrl
    private val msgListener = IAFPenMsgListener { onPenMsg(it) }
    /**
     * lastPageId and lastBookId are taken from each PEN_DOWN and after each page switch; lastX and
     * lastY are the last dispatched scaled coordinates. The synthetic pen-up in handleDot uses all
     * four.
     */
    private var lastPageId = 0
    private var lastBookId = 0
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Set by the first offline batch and cleared by message 11 or by progress reaching 100. While
     * it is set, every dot, including a live one, is dispatched as offline data.
     */
    private var offlineReceiving = false
    private var disconnectJob: Job? = null
    private val bookNumbers = intArrayOf(11, 12)

    companion object {
        private val instance = DotPenDevice()
        fun getInstance(): DotPenDevice = instance
        // Kept in the companion, so stroke state is shared by every DotPenDevice rather than held
        // per instance.
        private var penDown = false

        // 笔内离线数据的记录数
        private var dotsMemoryOffset = 0
        // Running total of readCnt across offline batches; reset by requestOfflineData and divided
        // by dotsMemoryOffset to get progress.
        private var offlineReadCount = 0
    }

    /**
     * Message numbers are grouped as the inline comments label them; types not listed are ignored.
     * Both the connect and the disconnect paths re-register this handler so their results arrive
     * here.
     */
    private fun onPenMsg(msg: PenMsg?) {
        when (msg?.penMsgType) {
            // 连接成功
            2 -> {
                penInfo?.isConnected = true
                updateConnectState(PenConnectState.CONNECTED)
                notifyStateChanged()
                requestBatteryInfo()
                // Asks for the stored record count, which comes back as message 9 and fills
                // dotsMemoryOffset before requestOfflineData can use it.
                iPenCtrl.getOfflineAvailableCnt()
            }

            // 连接失败
            3, 176, 6 -> {
                penInfo?.isConnected = false
                updateConnectState(PenConnectState.CONNECT_FAILED)
                notifyStateChanged()
            }

            // 断开连接
            4 -> {
                penInfo?.isConnected = false
                // A drop from CONNECTED is reported as a disconnect; a drop while still CONNECTING
                // or in any other state is reported as a failed connection.
                updateConnectState(
                    if (connectState == PenConnectState.CONNECTED) PenConnectState.DISCONNECTED
                    else PenConnectState.CONNECT_FAILED
                )
                notifyStateChanged()
            }

            // 笔内离线数据记录数
            9 -> {
                dotsMemoryOffset = msg!!.contentByJSONObject.getInt("INT_DOTS_MEMORY_OFFSET")
                dataListener?.onOfflineDataCount(dotsMemoryOffset)
            }

            // 离线数据接收完成，重置计数
            11 -> {
                offlineReceiving = false
                // Once this is zero, refreshDotMemory reports zero, and progress in
                // offlineDataDidReceivePenData is not reported until message 9 arrives again.
                dotsMemoryOffset = 0
            }

            // 电量
            7 -> {
                val content = msg!!.contentByJSONObject
                // Scales the pen's battery value by ten, e.g. INT_BATT_VAL 7 gives batteryLevel
                // 70.
                penInfo?.batteryLevel = content.getInt("INT_BATT_VAL") * 10
                dataListener?.onBatteryLevelChanged(penInfo!!.batteryLevel!!)
            }
        }
    }

    override fun connect(): Boolean {
        // Cancels a pending forced-disconnect timer so it cannot mark this new connection
        // DISCONNECTED one second later.
        disconnectJob?.cancel()
        // Clears and then sets the message listener, so msgListener is the registered handler
        // before connecting.
        iPenCtrl.setListener(null)
        iPenCtrl.setListener(msgListener)
        val result = iPenCtrl.connect(penInfo?.macAddress, penInfo?.name)
        // connect() 只发起连接，结果由 onPenMsg 回调
        updateConnectState(if (result) PenConnectState.CONNECTING else PenConnectState.CONNECT_FAILED)
        notifyStateChanged()
        PenLogger.error("Pen333", "${penInfo?.macAddress}===${penInfo?.name}")
        return result
    }

    override fun disconnect() {
        iPenCtrl.setListener(null)
        iPenCtrl.setListener(msgListener)
        iPenCtrl.disconnect()
        // 1 秒后若仍未断开，强制置为已断开
        disconnectJob?.cancel()
        // The fallback fires only if message 4 has not already set DISCONNECTED within the delay;
        // connect cancels it.
        disconnectJob = GlobalScope.launch {
            delay(1000)
            if (connectState != PenConnectState.DISCONNECTED) {
                updateConnectState(PenConnectState.DISCONNECTED)
                notifyStateChanged()
            }
        }
    }

    private fun notifyStateChanged() {
        dataListener?.onConnectStateChanged(connectState)
    }

    override fun getPenState(): PenConnectState = connectState

    override fun refreshDotMemory() {
        dataListener?.onOfflineDataCount(dotsMemoryOffset)
    }

    override fun deleteOfflineData() {
        iPenCtrl.setListener(null)
        iPenCtrl.setListener(msgListener)
        iPenCtrl.requestDeleteOfflineData()
    }

    override fun requestBatteryInfo() {
        iPenCtrl.requestBatInfo()
    }

    override fun requestOfflineData() {
        offlineReadCount = 0
        // Requests records 0 through dotsMemoryOffset, so the count from message 9 must have
        // arrived; with zero it asks for an empty range.
        iPenCtrl.requestOfflineDataWithRange(0, dotsMemoryOffset)
        // Reports 1 straight away to show that the transfer has started before any batch arrives.
        dataListener?.onOfflineDataReceiveProgress(1)
    }

    override fun init(application: Application) {
        iPenCtrl = DPenCtrl.getInstance()
        iPenCtrl.setContext(application)
        iPenCtrl.setOffLineDataListener(this)
        iPenCtrl.setDotListener(this)
        val paperSizes = arrayListOf<PaperSize>()
        // Each entry pairs a book number with a page range and sheet size. The raw book numbers 10
        // to 18 used here are the ones convertDot remaps.
        paperSizes.add(
            PaperSize().apply {
                width = 3496
                height = 4961
                pageFrom = 0xFFE7
                pageTo = 0xFFE7
                bookNum = 10
            }
        )
        paperSizes.add(
            PaperSize().apply {
                width = 4960
                height = 7016
                pageFrom = 103
                pageTo = 103
                bookNum = 11
            }
        )
        paperSizes.add(
            PaperSize().apply {
                width = 4960
                height = 7016
                pageFrom = 104
                pageTo = 104
                bookNum = 12
            }
        )
        paperSizes.add(
            PaperSize().apply {
                width = 3496
                height = 5079
                pageFrom = 201
                pageTo = 360
                bookNum = 13
            }
        )
        paperSizes.add(
            PaperSize().apply {
                width = 3496
                height = 5079
                pageFrom = 401
                pageTo = 560
                bookNum = 14
            }
        )
        paperSizes.add(
            PaperSize().apply {
                width = 3307
                height = 4819
                pageFrom = 571
                pageTo = 690
                bookNum = 16
            }
        )
        paperSizes.add(
            PaperSize().apply {
                width = 3496
                height = 4961
                pageFrom = 65541
                pageTo = 65541
                bookNum = 0x11
            }
        )
        paperSizes.add(
            PaperSize().apply {
                width = 4890
                height = 6709
                pageFrom = 65617
                pageTo = 65617
                bookNum = 0x12
            }
        )
        iPenCtrl.SetPaperSize(paperSizes)
        iPenCtrl.enableJitter(false)
    }

    override fun offlineDataDidReceivePenData(dots: List<AFDot>?, info: JSONObject?) {
        offlineReceiving = true
        // readCnt is the number of records in this batch, and it is added to the running total
        // that drives progress.
        offlineReadCount += info?.getInt("readCnt")!!
        val contentString = info.toString()
        PenLogger.error("=============", contentString)
        dots?.forEach { dot ->
            convertDot(dot)
        }
        // This is integer percent, e.g. 50 of 200 records gives 25. Progress is not reported
        // while dotsMemoryOffset is zero.
        if (dotsMemoryOffset == 0) return
        val progress = offlineReadCount * 100 / dotsMemoryOffset
        dataListener?.onOfflineDataReceiveProgress(progress)
        if (progress >= 100) offlineReceiving = false
    }

    override fun onReceiveDot(dot: AFDot) {
        convertDot(dot)
    }

    private fun convertDot(dot: AFDot) {
        val zquDot = Dot().apply {
            PageID = dot.page
            // Remaps raw book numbers to app book ids; for example, raw 12 becomes 1201. Books 10,
            // 17 and 18 also force PageID to 0. Any other book number passes through unchanged.
            var cuBookId = dot.book_no.toInt()
            when (cuBookId) {
                10 -> {
                    PageID = 0
                    cuBookId = 1100
                }

                11 -> cuBookId = 1200
                12 -> cuBookId = 1201
                13 -> cuBookId = 1300
                14 -> cuBookId = 1301
                16 -> cuBookId = 1303
                17 -> {
                    PageID = 0
                    cuBookId = 1101
                }

                18 -> {
                    PageID = 0
                    cuBookId = 1102
                }
            }
            BookID = cuBookId
            angle = 0
            force = dot.reserved1
            timelong = System.currentTimeMillis()
            when (dot.type.toInt()) {
                1 -> {
                    type = Dot.DotType.PEN_DOWN
                    // A pen-down with no pressure is given force 1 so that handleDot's force check
                    // treats it as a contact and not as a lift.
                    if (force <= 0) force = 1
                }

                2 -> type = Dot.DotType.PEN_UP
                else -> Dot.DotType.PEN_MOVE
            }
        }
        // The raw X and Y from the AFDot, not fields of the converted Dot, are passed on for
        // scaling.
        processDot(zquDot, offlineReceiving, dot.book_width, dot.book_height, dot.X, dot.Y)
    }

    private fun processDot(
        dot: Dot?,
        isOfflineData: Boolean,
        book_width: Float,
        book_height: Float,
        xxx: Float,
        yyy: Float
    ) {
        if (null == dot) return
        handleDot(dot, isOfflineData, book_width, book_height, xxx, yyy)
    }

    /**
     * Synchronized because live and offline dots can both reach here and share penDown and the
     * last page, book and coordinate fields.
     */
    @Synchronized
    private fun handleDot(
        dot: Dot?,
        isOfflineData: Boolean,
        book_width: Float,
        book_height: Float,
        xxx: Float,
        yyy: Float
    ) {
        if (null == dot) return
        // The final type depends on force. Zero force always gives PEN_UP and ends the stroke.
        // Positive force gives PEN_DOWN only for a first down while no stroke is open; any other
        // positive-force dot, including an incoming PEN_UP, becomes PEN_MOVE.
        when {
            dot.force < 0 -> {
                PenLogger.debug("Pen333", "Pressure=${dot.force}  Cut!!!!!")
                return
            }

            dot.force > 0 -> { //正压力落笔
                if (!penDown) {
                    if (dot.type == Dot.DotType.PEN_DOWN) {
                        penDown = true
                        dot.type = Dot.DotType.PEN_DOWN
                    } else {
                        dot.type = Dot.DotType.PEN_MOVE
                    }
                } else {
                    dot.type = Dot.DotType.PEN_MOVE
                }
            }
            else -> { //压力小于等于 0 时候默认为抬笔
                penDown = false
                dot.type = Dot.DotType.PEN_UP
            }
        }
        //坐标缩放
        val x = scaleCoord(xxx, book_width, 880)
        val y = scaleCoord(yyy, book_height, 1248)

        //落笔=》记录当前値
        if (dot.type == Dot.DotType.PEN_DOWN) {
            lastPageId = dot.PageID
            lastBookId = dot.BookID
        }

        // 页面/本子变化时补一个抬笔，封闭上一页的笔迹线条
        if (lastPageId != dot.PageID || lastBookId != dot.BookID) {
            PenLogger.error(
                "Pen333error", "=\n===================AFDot各属性============================\n" +
                        "type=${dot.type}\t//1：落笔及移动；2：抬笔\n" +
                        "X=${dot.x}\t//x坐标\n" +
                        "Y=${dot.y}\t//y坐标\n" +
                        "page=${dot.PageID}\t//页码\n" +
                        "book_no=${dot.BookID}\t//本子编号\n" +
                        "pr=${dot.force}\t//笔压力值（没有压力值的笔该值为0，有压力值的笔该值为0-1023）"
            )
            dispatchDot(
                dot.timelong, lastPageId, lastBookId, lastX, lastY, dot.force,
                Dot.DotType.PEN_UP, isOfflineData, book_width, book_height
            )
            dispatchDot(
                dot.timelong, dot.PageID, dot.BookID, x, y, dot.force,
                Dot.DotType.PEN_DOWN, isOfflineData, book_width, book_height
            )
            lastPageId = dot.PageID
            lastBookId = dot.BookID
        }

        // 输出当前点
        dispatchDot(
            dot.timelong, lastPageId, lastBookId, x, y, dot.force, dot.type,
            isOfflineData, book_width, book_height
        )
        lastX = x
        lastY = y
    }

    /**
     * 按本子尺寸把原始坐标缩放到目标尺寸。
     */
    private fun scaleCoord(raw: Float, srcSize: Float, targetSize: Int): Float {
        // Divides before multiplying; a zero srcSize yields Infinity or NaN, since this is float
        // arithmetic and does not throw.
        return targetSize / srcSize * raw
    }

    private fun dispatchDot(
        timestamp: Long,
        pageId: Int,
        bookId: Int,
        x: Float,
        y: Float,
        pressure: Int,
        type: Dot.DotType,
        isOfflineData: Boolean,
        book_width: Float,
        book_height: Float
    ) {
        val dotUnit = DotUnit().apply {
            this.timestamp = timestamp
            this.pageId = pageId
            this.bookId = bookId
            this.x = x
            this.y = y
            this.force = pressure.toFloat()
            this.type = type
            // Every unit is tagged as TQL_T333, whichever raw book it came from.
            this.penType = PenType.TQL_T333.value
        }
        PenLogger.error(
            "Pen333tr", "=\n===================AFDot各属性============================\n" +
                    "type=${dotUnit.type}\t//1：落笔及移动；2：抬笔\n" +
                    "X=${dotUnit.x}\t//x坐标\n" +
                    "Y=${dotUnit.y}\t//y坐标\n" +
                    "page=${dotUnit.pageId}\t//页码\n" +
                    "book_no=${dotUnit.bookId}\t//本子编号\n" +
                    "pr=${dotUnit.force}\t//笔压力值（没有压力值的笔该值为0，有压力值的笔该值为0-1023）"
        )
        // 忽略的本子号
        if (isIgnoredBook(dotUnit.bookId)) return
        // Routes to the offline or live callback according to offlineReceiving as captured in
        // convertDot.
        if (isOfflineData) dataListener?.onOfflineDataReceive(dotUnit) else dataListener?.onReceiveDot(dotUnit)
    }

    /**
     * 需要忽略的本子号
     */
    private fun isIgnoredBook(bookId: Int) = bookId == 9 || bookId == 10 || bookId == 11 || bookId == 0 ||
            bookId == 14 || bookId == 15 || bookId == 1050 || bookId == 1060 || bookId == 1070
}
