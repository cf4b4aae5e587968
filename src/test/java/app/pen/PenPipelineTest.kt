/*
 * Drives PenManager under Robolectric with a shadow Bluetooth adapter, and a listener records its
 * connection events as strings. For the file-backed pens, a system property names a text file of
 * dots, and the tests check what the connected pen turns them into. They also check which scanned
 * device is offered, the order of the events, the book and page given to each stroke or offline
 * dot, and the x scaling. For the TQL pen, notifications are fed into the GATT callback by hand.
 * Each test ends by waiting for the disconnect.
 */
package app.pen

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.Looper
import app.pen.listener.OfflineDataListener
import app.pen.listener.PenListener
import ble.ErrorInfo
import ble.ServerClock
import com.zendeza.lib.pen.cache.PenStrokeCache
import com.zendeza.lib.pen.constants.PenType
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenInfo
import com.zendeza.lib.pen.model.PenStroke
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import java.util.concurrent.CopyOnWriteArrayList

/** Connecting a pen and turning what it sends into strokes and offline data, for both kinds of pen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PenPipelineTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Callbacks may arrive off the test thread, and a copy-on-write list lets waitFor read the
     * events while new ones are added.
     */
    private val events = CopyOnWriteArrayList<String>()
    private val listener = object : PenListener {
        override fun onConnecting(mac: String) { events += "connecting $mac" }
        override fun onConnected(penInfo: PenInfo) { events += "connected ${penInfo.macAddress}" }
        override fun onConnectFailed() { events += "failed" }
        override fun onDisconnected() { events += "disconnected" }
        override fun onBatteryChanged(level: Int, isCharge: Boolean) { events += "battery $level" }
    }
    private val manager = PenManager.getInstance()
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun setUp() {
        // The adapter is switched on and BLE is reported as present before the manager is
        // initialized.
        shadowOf(adapter).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        manager.initialize(app)
        manager.setStateListener(listener)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // check throws IllegalStateException carrying the events so far, which shows how far
            // the connection got.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; events $events" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun foundPenConnectsAndItsDotsBecomeStrokesOfTheirPage() {
        // Book 12 page 104 and book 13 pages 201-360 have a paper size; the pen maps them to 1201
        // and 1300. The second stroke runs onto the next page.
        val strokesFile = folder.newFile("strokes.txt").apply {
            // Each line is one dot: book, page, x, two more numbers and its action; the second
            // stroke's last two dots are on page 202.
            writeText(
                """
                12 104 100 200 500 down
                12 104 110 210 500 move
                12 104 120 220 500 move
                12 104 130 230 0 up
                13 201 300 300 400 down
                13 201 310 310 400 move
                13 202 10 10 400 move
                13 202 20 20 0 up
                """.trimIndent()
            )
        }
        System.setProperty("afpen.strokes", strokesFile.path)
        val strokes = CopyOnWriteArrayList<PenStroke>()
        // Each stroke the cache completes is collected here in order.
        PenStrokeCache.strokeCallback = { strokes += it }
        manager.setPenCallback { true }

        // Of the devices in reach, only the one named like a pen is offered; the user picks it.
        val mac = "60:00:00:00:00:01"
        for ((address, name) in listOf(mac to "60HW-0001", "10:00:00:00:00:09" to "Headset")) {
            val device = ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) }
            // Both devices are added without a scan record, which leaves the device name as the
            // only difference between them.
            shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -50, 0L))
        }
        val found = CopyOnWriteArrayList<Pair<BluetoothDevice?, PenType>>()
        val scanner = BleScanner()
        scanner.startScan(object : BleScanner.ScanListener {
            override fun onDeviceFound(device: BluetoothDevice?, penType: PenType) { found += device to penType }
            override fun onError(error: ErrorInfo?) {}
        })
        // found is read right after stopScan, so the results must have been delivered by then.
        scanner.stopScan()
        val (pen, type) = found.single()
        assertTrue(manager.connect(pen!!.name, pen.address, type))

        // The battery is asked for once connected, so it comes after every dot of the file.
        waitFor("a battery report") { events.any { it.startsWith("battery") } }
        // distinct lets an event be reported more than once without failing the order check.
        assertEquals(listOf("connecting $mac", "connected $mac", "battery 90"), events.distinct())
        // Three strokes: the second stroke is split where its page changes, and books 12 and 13
        // become 1201 and 1300.
        assertEquals(listOf(1201 to 104, 1300 to 201, 1300 to 202), strokes.map { it.bookId to it.page })
        // x is scaled by 880 / 4960, so 100 becomes about 17.74.
        assertEquals(listOf(100f, 110f, 120f, 130f).map { 880f / 4960f * it }, strokes[0].list.map { it.x })

        System.clearProperty("afpen.strokes")
        manager.setReconnectEnabled(true)
        waitFor("the disconnect") { "disconnected" in events }
    }

    @Test
    fun offlineDataKeptInThePenIsImported() {
        val memory = folder.newFile("offline.txt").apply {
            writeText("12 104 100 200 500 down\n12 104 110 210 500 move\n12 104 120 220 0 up\n")
        }
        System.setProperty("afpen.offline", memory.path)
        val offline = CopyOnWriteArrayList<String>()
        manager.setOfflineListener(object : OfflineDataListener {
            override fun onOfflineCount(count: Int) { offline += "count $count" }
            override fun onOfflineDotReceived(dot: DotUnit) { offline += "${dot.bookId} ${dot.pageId} ${dot.type}" }
            override fun onOfflineProgress(progress: Int) { offline += "progress $progress" }
        })
        assertTrue(manager.connect("60HW-0003", "60:00:00:00:00:03", PenType.TQL_T333))
        // The pen reports how many records it holds once connected, before any import has been
        // asked for.
        waitFor("the record count") { "count 3" in offline }
        // OfflineDataActivity starts the import this way.
        manager.stopCollecting()
        waitFor("the import") { "progress 100" in offline }
        // Progress 1 comes before the first dot and 100 after the last, and book 12 is given as
        // 1201, as for the live strokes.
        assertEquals(
            listOf("count 3", "progress 1", "1201 104 PEN_DOWN", "1201 104 PEN_MOVE", "1201 104 PEN_UP", "progress 100"),
            offline
        )
        manager.setOfflineListener(null)
        System.clearProperty("afpen.offline")
        manager.setReconnectEnabled(true)
        waitFor("the disconnect") { "disconnected" in events }
    }

    @Test
    fun tqlPenRepliesConnectThePenAndReportItsBattery() {
        val mac = "70:00:00:00:00:02"
        assertTrue(manager.connect("T111", mac, PenType.TQL_T111))
        // The shadow device keeps the GATT that connect opened, and its callback is the one the
        // manager registered, so calling it stands in for the pen.
        val gatt = shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts.single()
        val callback = shadowOf(gatt).gattCallback

        // Replies on the command characteristic: pen type 1, firmware "1.0", battery 80 % charging.
        fun reply(vararg bytes: Int) = callback.onCharacteristicChanged(
            gatt,
            BluetoothGattCharacteristic(ServerClock.COMMAND_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
                .apply { value = ByteArray(bytes.size) { bytes[it].toByte() } }
        )
        reply(0xE5, 1, 1)
        reply(0xA7, 3, '1'.code, '.'.code, '0'.code)
        waitFor("the connection") { "connected $mac" in events }
        reply(0xA9, 2, 80, 1)
        waitFor("the battery") { "battery 80" in events }
        // Here the list is compared exactly, without distinct: each event must arrive once and in
        // this order.
        assertEquals(listOf("connecting $mac", "connected $mac", "battery 80"), events)
        // The battery reply is also stored in the manager's PenInfo.
        assertEquals(80, manager.getPenInfo()!!.batteryLevel)

        // The link drops: the pen is reported disconnected.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        waitFor("the disconnect") { "disconnected" in events }
    }
}
