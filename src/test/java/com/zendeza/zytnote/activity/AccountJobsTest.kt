/*
 * Drives the account screens against a local BackendServer started once for the whole class.
 * ServerSetting.PROPERTY and ApiClient are pointed at that server. Before each test the Room
 * singleton is cleared, so each test gets a new database instance. signIn authenticates through
 * the API and stores the user row, so screens see a signed-in user. started() waits for and
 * consumes the next started activity. Each test clicks through the real screens, then checks both
 * the local user table and what the server now returns.
 */
package com.zendeza.zytnote.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.account.AccountManager
import app.dialog.AlertDialog
import app.dialog.CommonDialog
import app.home.MeFragment
import app.network.ApiClient
import app.network.ServerSetting
import cn.smssdk.SMSSDK
import com.zendeza.zytnote.NewLoginActivity
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.UserEntity
import com.zendeza.zytnote.user.BindEmailActivity
import com.zendeza.zytnote.user.BindEmailVerifyCodeActivity
import com.zendeza.zytnote.user.CommonWebviewActivity
import com.zendeza.zytnote.user.setting.SystemSetActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.nio.file.Files
import java.time.Duration

/** Sign-in, sign-out, account deletion, the update check and the account's email addresses. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    companion object {
        /**
         * Shared by all tests in the class: started in startServer and stopped in stopServer.
         */
        private lateinit var server: BackendServer

        @JvmStatic @BeforeClass fun startServer() {
            server = BackendServer.start(Files.createTempDirectory("account-server"))
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl())
            ApiClient.refresh()
            // The gateway address is read once, when ApiClient loads (maybe for another test's server).
            ApiClient.defaultBaseUrl = server.baseUrl()
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so after freshDatabase the next use builds a new instance.
     */
    private val db get() = RoomAiWriterDatabase.getInstance(app)

    @Before
    fun freshDatabase() {
        // Clears the static INSTANCE by reflection, so getInstance must build anew. The field name
        // must match exactly, or setup fails.
        RoomAiWriterDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }


    private fun signIn(phone: String): String {
        // blockingFirst waits for the server's answer. The same phone number is expected to return
        // the same uid each time.
        val auth = ApiClient.getInstance().authenticate(phone, "", "", "en", "").blockingFirst().result
        // Emptying the table first leaves exactly one user row, which the single() checks rely on.
        db.userDao().clearTable()
        db.userDao().insert(UserEntity().apply { uid = auth.getuId(); accessToken = auth.accessToken })
        return auth.getuId()
    }

    private fun started(from: Activity): Intent {
        // The start may follow asynchronous work, so this polls. peek leaves the intent queued,
        // and the next line consumes it, so each call takes one start.
        waitFor("the next screen is started") { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /** Main → Me tab → the row: the screen it starts. */
    private fun fromMeTab(row: Int): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.radioButtonMe).performClick()
        // Idling commits the tab switch, so MeFragment is attached under "fragment_tag3" before
        // its row is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        (main.supportFragmentManager.findFragmentByTag("fragment_tag3") as MeFragment).requireView().findViewById<View>(row).performClick()
        return started(main)
    }

    @Test
    fun thePhoneNumberAndItsSmsCodeSignIn() {
        val login = Robolectric.buildActivity(NewLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etPhone).setText("13912345678")
        login.findViewById<View>(R.id.ivPrivacyPolicy).performClick()
        login.findViewById<View>(R.id.btnSendVerifyCode).performClick()
        // Reads back the code that the send step produced for this number.
        login.findViewById<EditText>(R.id.etVerifyCode).setText(SMSSDK.lastCodeFor("13912345678"))

        login.findViewById<View>(R.id.btnLoginPhone).performClick()

        assertEquals(MainActivity::class.java.name, started(login).component!!.className)
        val user = db.userDao().getAll().single()
        assertEquals("13912345678", user.phoneNum)
        // Authenticating again returns the stored uid, so the row holds the server's account.
        assertEquals(user.uid, ApiClient.getInstance().authenticate("13912345678", "", "", "en", "").blockingFirst().result.getuId())
    }

    @Test
    fun theUserLogsOutAndDeletesTheAccount() {
        signIn("13900000004")
        val settings = Robolectric.buildActivity(SystemSetActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.layout_logout).performClick()
        // Logout asks for confirmation in a popup window, and tv_logout confirms it.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_logout).performClick()
        assertEquals(NewLoginActivity::class.java.name, started(settings).component!!.className)
        assertTrue(db.userDao().getAll().isEmpty())

        // Signs in again because logout emptied the user table.
        val uid = signIn("13900000004")
        val again = Robolectric.buildActivity(SystemSetActivity::class.java).setup().get()
        again.findViewById<View>(R.id.layout_delete_account).performClick()
        // Idling lets the confirmation dialog fragment be added, and single() then expects exactly
        // one.
        shadowOf(Looper.getMainLooper()).idle()
        again.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
            .requireView().findViewById<View>(R.id.btnDialogConfirm).performClick()

        assertEquals(NewLoginActivity::class.java.name, started(again).component!!.className)
        assertTrue(db.userDao().getAll().isEmpty())
        // The server forgot the account: the same number now makes a new one.
        assertNotEquals(uid, signIn("13900000004"))
    }

    @Test
    fun aForcedReleaseAsksForTheUpdateUntilItIsOpened() {
        // The first line "force" marks the release as forced, and the rest is the text the dialog
        // shows.
        val release = Files.writeString(Files.createDirectories(server.dataDir().resolve("releases")).resolve("9.0.txt"), "force\nSharper strokes")
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The update check runs when MainActivity starts, so the test waits for the dialog.
            waitFor("the update is asked for") { ShadowDialog.getShownDialogs().any { it is AlertDialog } }
            val dialog = ShadowDialog.getShownDialogs().single { it is AlertDialog }
            assertEquals("Sharper strokes", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
            // A forced update cannot be dismissed.
            assertFalse(shadowOf(dialog).isCancelable)

            dialog.findViewById<View>(R.id.btn_right).performClick()

            val page = started(main)
            assertEquals(CommonWebviewActivity::class.java.name, page.component!!.className)
            assertEquals(server.baseUrl() + "static/update_contents.html", page.getStringExtra("key_url"))
        } finally {
            // Deleted in finally, so a failure still leaves no forced release to show up when
            // MainActivity starts in other tests.
            Files.delete(release)
        }
    }

    @Test
    fun theMailedCodeBindsTheEmail() {
        signIn("13900000037")
        // The intent fromMeTab returns starts the bind screen, so the screen gets the extras the
        // Me tab gives it.
        val bind = Robolectric.buildActivity(BindEmailActivity::class.java, fromMeTab(R.id.layout_bind_email)).setup().get()
        bind.findViewById<EditText>(R.id.emailAddress).setText("reader@example.com")
        bind.findViewById<View>(R.id.btn_next).performClick()
        val codeScreen = started(bind)
        // The code screen's intent carries the mailed code, and the test reads it from there.
        val mailed = codeScreen.getStringExtra("login_email_vercode")!!
        val verify = Robolectric.buildActivity(BindEmailVerifyCodeActivity::class.java, codeScreen).setup().get()
        val code = verify.findViewById<EditText>(R.id.edit_text_view)

        // A wrong code is made by adding one and wrapping at a million, zero-padded to six digits,
        // so 999999 becomes 000000. Setting the text alone triggers the check.
        code.setText("%06d".format((mailed.toInt() + 1) % 1_000_000))
        assertEquals(app.getString(R.string.verification_code_error), ShadowToast.getTextOfLatestToast())
        code.setText(mailed)

        assertEquals(MainActivity::class.java.name, started(verify).component!!.className)
        // The email must be stored both in the local row and on the server, as the next line
        // checks.
        assertEquals("reader@example.com", db.userDao().getAll().single().email)
        assertEquals("reader@example.com", ApiClient.getInstance().authenticate("13900000037", "", "", "en", "").blockingFirst().result.email)
    }

    @Test
    fun theDefaultShareEmailIsShownAndChanged() {
        signIn("13900000038")
        // The uid and access token, which the share-email calls expect in their field map.
        val account = hashMapOf("uId" to AccountManager.getUid(), "accessToken" to AccountManager.getAccessToken())
        ApiClient.getInstance().setShareEmail(HashMap(account + ("mail" to "old@example.com"))).blockingFirst()
        val screen = Robolectric.buildActivity(SetDefaultToEmailActivity::class.java, fromMeTab(R.id.layout_share_email)).setup().get()
        val field = screen.findViewById<EditText>(R.id.default_email_name)
        // The screen loads the current address from the server asynchronously, so the test waits
        // for it.
        waitFor("the server's address is shown") { field.text.toString() == "old@example.com" }

        field.setText("desk@example.com")
        screen.findViewById<View>(R.id.complete).performClick()

        // Saving finishes the screen with RESULT_OK once the server accepts the change.
        waitFor("the screen closes") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The server now returns the new address as the share email.
        assertEquals("desk@example.com", ApiClient.getInstance().getShareEmail(account).blockingFirst().result.emailForShare)
    }
}
