/*
 * Runs the pen firmware update against a local BackendServer that serves two firmware files for
 * the pen's model. The setup must start the server and set ServerSetting.PROPERTY before the
 * manager runs. It also grants the Bluetooth connect permission and gives the pen's address the
 * pen's name on the shadow adapter. update() starts otaUpdateByMac and collects callback events
 * through a blocking queue until a completion, an error or a 10-second silence. The older-firmware
 * test expects the 1.10 file to be downloaded and sent, and the newest-firmware test expects
 * nothing to be downloaded.
 */
package com.dalrilor.bpen.blemanager

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import app.network.ServerSetting
import com.dalrilor.bpen.callback.OtaUpdateCallback
import com.dalrilor.bpen.model.Pen
import com.dalrilor.bpen.service.BluetoothLEService
import com.zendeza.zytnote.pen.ota.MyDfuService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The pen firmware update: version check at the vendor's server, download, update of the pen (McuMgr stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OtaUpdateManagerTest {

    /**
     * Holds the server's data and the download folder, and both are removed after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: BackendServer
    private val context: Context = RuntimeEnvironment.getApplication()
    private val pen = Pen("BBBB8 pen", "AA:BB:CC:DD:EE:01")
    /**
     * A counting byte pattern, so the downloaded file can be matched byte for byte, unlike the
     * all-zero 1.9 file.
     */
    private val newest = ByteArray(3000) { it.toByte() }

    @Before
    fun startServer() {
        server = BackendServer.start(tmp.newFolder("server").toPath())
        File(server.dataDir().toFile(), "firmware/BBBB8").apply { mkdirs() }.let {
            File(it, "1.9.bin").writeBytes(ByteArray(1000))
            // 1.10 must be picked over 1.9, so the versions must compare as numbers, since as text
            // "1.10" sorts before "1.9".
            File(it, "1.10.bin").writeBytes(newest)
        }
        // The update's server address is taken from this property, so it is set before any request
        // and cleared after each test.
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The remote device at the pen's address reports the pen's name, the same name the Pen
        // object carries.
        shadowOf(adapter.getRemoteDevice(pen.address)).setName(pen.name)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(ServerSetting.PROPERTY)
    }

    @Test
    fun aPenOnOlderFirmwareGetsTheNewestDownloadedAndUploaded() {
        BluetoothLEService.curFirmwareVersion = "1.9"
        val events = update()
        // Progress 100 may repeat, so the events are filtered to three milestones and
        // deduplicated. Completion is expected on address ending :02, not on the pen's own :01.
        assertEquals(listOf("downloaded", "progress 100", "completed AA:BB:CC:DD:EE:02"),
            events.filter { it == "downloaded" || it == "progress 100" || it.startsWith("completed") }.distinct())
        // The download is written as OtaFile.bin inside the folder handed to otaUpdateByMac.
        assertArrayEquals(newest, File(tmp.root, "fw/OtaFile.bin").readBytes())
    }

    @Test
    fun aPenOnTheNewestFirmwareIsLeftAlone() {
        BluetoothLEService.curFirmwareVersion = "1.10"
        val events = update()
        assertFalse(events.toString(), events.any { it == "downloaded" || it.startsWith("completed") })
        // An equal version means the file is never downloaded, so no OtaFile.bin appears.
        assertFalse(File(tmp.root, "fw/OtaFile.bin").exists())
    }

    /** Runs the update until the pen reports completion or an error; returns what the callback heard. */
    private fun update(): List<String> {
        // A thread-safe queue, because the callbacks may arrive on threads other than the test's.
        val queue = LinkedBlockingQueue<String>()
        val callback = object : OtaUpdateCallback {
            override fun downloadProgresscallback(progress: Int) {}
            override fun downloadSucesscallback() { queue += "downloaded" }
            override fun onDeviceConnecting(deviceAddress: String) {}
            override fun onDeviceConnected(deviceAddress: String) {}
            override fun onDfuProcessStarting(deviceAddress: String) {}
            override fun onDfuProcessStarted(deviceAddress: String) {}
            override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) { queue += "progress $percent" }
            override fun onFirmwareValidating(deviceAddress: String) {}
            override fun onDeviceDisconnecting(deviceAddress: String) {}
            override fun onDeviceDisconnected(deviceAddress: String) {}
            override fun onDfuCompleted(deviceAddress: String) { queue += "completed $deviceAddress" }
            override fun onError(errorcode: Int, message: String) { queue += "error $errorcode" }
        }
        OtaUpdateManager(context, MyDfuService::class.java, callback)
            .otaUpdateByMac(context, pen, tmp.newFolder("fw").path)
        val events = mutableListOf<String>()
        // poll returns null after 10 seconds without an event, and the break then ends the wait.
        // This is how the left-alone case can finish with neither completion nor error.
        while (events.none { it.startsWith("completed") || it.startsWith("error") }) {
            events += queue.poll(10, TimeUnit.SECONDS) ?: break
        }
        return events
    }
}
