/*
 * Drives the note list screen under Robolectric to connect, disconnect and configure a smart pen,
 * against a stub backend server that starts once per class and is reached through a system
 * property. Each test begins in signIn, which switches off any pen still connected, drops the
 * cached Room database singleton by reflection and stores a freshly authenticated user. The
 * helpers chain together: noteListScreen sets Bluetooth, location and permission state before the
 * activity is built, and connectDialog taps the pen icon. startConnecting feeds a fake scan result
 * to every callback on the scanner the app's pen scan holds, and connectPen waits for the dialog
 * to close. Outcomes that arrive asynchronously are polled with waitFor rather than asserted
 * straight after a click.
 */
package com.zendeza.zytnote.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.dialog.BluetoothDialog
import app.dialog.CommonDialog
import app.dialog.SmartPenConnectDialog
import app.network.ApiClient
import app.network.ServerSetting
import app.pen.BleScanner
import app.pen.PenManager
import app.pen.PenScanner
import app.util.PermissionUtils
import com.afpensdk.pen.DPenCtrl
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.UserEntity
import com.zendeza.zytnote.user.setting.PenAttributeActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import java.nio.file.Files
import java.time.Duration

/** Connecting a pen from the note list and the pen's attributes. */
@RunWith(RobolectricTestRunner::class)
class PenConnectJobsTest {
    companion object {
        private lateinit var server: BackendServer

        /**
         * Runs once before every test in the class, with the server's data in a new temporary
         * directory. ApiClient.refresh comes after the property is set, so any client it rebuilds
         * reads the stub's base URL.
         */
        @JvmStatic @BeforeClass fun startServer() {
            server = BackendServer.start(Files.createTempDirectory("pen-server"))
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl())
            ApiClient.refresh()
        }

        /**
         * Stops the shared server after the last test of the class.
         */
        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /**
     * The Robolectric application, used for shadows, the database and string lookups.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // A pen left connected by an earlier test is switched off (the app's own disconnect would
        // force "disconnected" a second later, into this test's connection).
        if (PenManager.getInstance().isPenConnected()) {
            // The controller is disconnected directly, and the loop polls until the manager no
            // longer reports a connection, so setup never runs on while the old link is still
            // being torn down.
            DPenCtrl.getInstance().disconnect()
            waitFor("the pen is off") { !PenManager.getInstance().isPenConnected() }
        }
        // Clearing the private static INSTANCE makes getInstance below build a new database
        // instead of returning the previous test's one.
        RoomAiWriterDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // blockingFirst makes the sign-in synchronous, and the uid and token it returns are
        // written into the user table on the next lines.
        val auth = ApiClient.getInstance().authenticate("reader", "1234", "", "en", "").blockingFirst().result
        val db = RoomAiWriterDatabase.getInstance(app)
        db.userDao().insert(UserEntity().apply { uid = auth.getuId(); accessToken = auth.accessToken })
        // Makes sure this user has a pen-attribute row, which the colour test later reads back
        // with a non-null assertion.
        AccountManager.ensurePenAttribute(db, auth.getuId())
    }


    /** The note list with Bluetooth on or off, location on and the Bluetooth permissions granted. */
    private fun noteListScreen(bluetoothOn: Boolean): ActivityController<PadNoteListActivity> {
        // All of these states are set before the activity is built, so its startup already sees
        // Bluetooth, BLE support, GPS and the permissions as they are here.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The spread operator passes each permission in the array as a separate argument.
        shadowOf(app).grantPermissions(*PermissionUtils.bluetoothPermissions)
        // setup() takes the activity through create, start, resume and visible, and the controller
        // is returned so that a test can later pause, stop and resume this same activity.
        return Robolectric.buildActivity(PadNoteListActivity::class.java).setup()
    }

    /**
     * Used by tests that never drive the lifecycle, so only the activity is kept.
     */
    private fun noteList(bluetoothOn: Boolean) = noteListScreen(bluetoothOn).get()

    private fun connectDialog(list: PadNoteListActivity): SmartPenConnectDialog {
        list.findViewById<View>(R.id.img_smart_pen).performClick()
        // The click posts work to the main looper, and idling it lets the dialog fragment be added
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if no connect dialog is showing, or if more than one is.
        return list.supportFragmentManager.fragments.filterIsInstance<SmartPenConnectDialog>().single()
    }

    /** Who listens to the BLE scanner the app's pen scan runs on (the one it took at its start). */
    private fun scanCallbacks(): Set<ScanCallback> {
        // Reads PenScanner's private penSearcher by reflection, then the scanner that searcher
        // holds, and the shadow of that exact BluetoothLeScanner lists the callbacks started on
        // it.
        val searcher = PenScanner::class.java.getDeclaredField("penSearcher").apply { isAccessible = true }.get(PenScanner.getInstance())
        val scanner = BleScanner::class.java.getDeclaredField("scanner").apply { isAccessible = true }.get(searcher)
        return shadowOf(scanner as BluetoothLeScanner).scanCallbacks
    }

    /** Chooses the pen 60:00:00:00:00:01 in the connect dialog and taps Connect, as a user does. */
    private fun startConnecting(dialog: SmartPenConnectDialog) {
        val pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("60:00:00:00:00:01")
        // The name is set on the shadowed device, which is what a scan result for it would carry.
        shadowOf(pen).setName("60HW-0001")
        // Delivers one result with callback type 1 (ScanSettings.CALLBACK_TYPE_ALL_MATCHES), RSSI
        // -50, no scan record and timestamp 0 to each listener, as if the scan had found the pen.
        scanCallbacks().forEach { it.onScanResult(1, ScanResult(pen, null, -50, 0)) }
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.rvSmartPen)
        // The list is filled asynchronously, so the test waits until exactly one row exists before
        // clicking it.
        waitFor("the pen is listed") { rows.childCount == 1 }

        // The row is selected first and Connect tapped second, in the order a user would take.
        rows.getChildAt(0).performClick()
        dialog.requireView().findViewById<View>(R.id.btnConnectSmartPen).performClick()
    }

    private fun connectPen(list: PadNoteListActivity) {
        val dialog = connectDialog(list)
        startConnecting(dialog)
        // The dialog leaving the screen is the sign that connecting has begun; the callers check
        // the connection itself.
        waitFor("the dialog closes on connecting") { !dialog.isAdded }
    }

    @Test
    fun aPenChosenInTheDialogIsLinkedToTheAccountAndConnected() {
        connectPen(noteList(bluetoothOn = true))

        assertTrue(PenManager.getInstance().isPenConnected())
        assertEquals("60:00:00:00:00:01", PenManager.getInstance().getPenInfo()!!.macAddress)
        // The server's pen list for the signed-in account must hold this one address and nothing
        // else, so connecting also linked the pen to the account.
        val onServer = ApiClient.getInstance().getPenList(AccountManager.getUid(), AccountManager.getAccessToken())
            .blockingFirst().result.penList.map { it.macCode }
        assertEquals(listOf("60:00:00:00:00:01"), onServer)
    }

    @Test
    fun theConnectedPensDisconnectButtonLeavesThePenOff() {
        val list = noteList(bluetoothOn = true)
        connectPen(list)
        // With a pen connected, the same icon brings up a BluetoothDialog, and single() checks
        // that exactly one is shown.
        list.findViewById<View>(R.id.img_smart_pen).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = list.supportFragmentManager.fragments.filterIsInstance<BluetoothDialog>().single()

        dialog.requireView().findViewById<View>(R.id.btnDisconnect).performClick()
        waitFor("the pen is off") { !PenManager.getInstance().isPenConnected() }
        // Sleeps past the delayed disconnect described in signIn and then runs whatever it posted
        // to the main looper, so the assertions below see the state after it.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()

        // No scan for the last pen starts again, so it is not reconnected.
        assertTrue(scanCallbacks().isEmpty())
        assertFalse(PenManager.getInstance().isPenConnected())
    }

    @Test
    fun aPenThatConnectsWhileTheListIsInTheBackgroundClosesTheConnectDialog() {
        // The controller is kept here because this test moves the activity through its lifecycle.
        val screen = noteListScreen(bluetoothOn = true)
        val dialog = connectDialog(screen.get())
        startConnecting(dialog)
        // The activity is paused and stopped while connecting is still under way, so the connect
        // event arrives while the list is in the background.
        screen.pause().stop()

        waitFor("the pen is connected") { PenManager.getInstance().isPenConnected() }
        // Idling before and after the resume runs the work queued while the list was stopped and
        // the work posted on its return.
        shadowOf(Looper.getMainLooper()).idle()
        screen.start().resume()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isAdded)
    }

    @Test
    fun theConnectDialogsCloseIconStopsTheScan() {
        val dialog = connectDialog(noteList(bluetoothOn = true))
        // Opening the dialog must have started exactly one scan.
        assertEquals(1, scanCallbacks().size)

        dialog.requireView().findViewById<View>(R.id.ivIcon).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isAdded)
        assertTrue(scanCallbacks().isEmpty())
    }

    @Test
    fun withBluetoothOffThePenIconAsksToTurnItOnInAReadableDialog() {
        // Bluetooth is off, while location and permissions are set up as usual.
        val list = noteList(bluetoothOn = false)

        list.findViewById<View>(R.id.img_smart_pen).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Instead of a connect dialog, exactly one CommonDialog must show, carrying the turn-on
        // text.
        val prompt = list.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        assertEquals(list.getString(R.string.smart_pen_connect_bluetooth_close_tip),
            prompt.requireView().findViewById<TextView>(R.id.tvDialogMsg).text.toString())
        // A dialog's usual width, not a strip.
        val view = prompt.requireView()
        // A width only means something after layout, so the test polls until the view has been
        // laid out.
        waitFor("the prompt is laid out") { view.isLaidOut }
        val screen = list.resources.displayMetrics.widthPixels
        // The message prints both numbers on failure; for example, a 320 px wide screen needs the
        // prompt to be wider than 160 px.
        assertTrue("${view.width} of $screen", view.width > screen / 2)
    }

    @Test
    fun aPenColourChosenInThePopupIsStoredForTheUser() {
        // Built on its own, this screen relies on the pen-attribute row that signIn made sure of.
        val attributes = Robolectric.buildActivity(PenAttributeActivity::class.java).setup().get()

        attributes.findViewById<View>(R.id.pen_color_item).performClick()
        // latestPopupWindow is the popup the previous click just showed.
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.layout_color_red).performClick()

        assertFalse(popup.isShowing)
        val stored = RoomAiWriterDatabase.getInstance(app).penAttributeDao().getPenAttributeByUserId(AccountManager.getUid())!!
        // Picking red must close the popup and store the asserted index 7 in this user's row.
        assertEquals(7, stored.penColorIndex)
    }
}
