/*
 * Checks ApiClient against a MockWebServer. The server's address is set as the server property
 * before each test and cleared after, with ApiClient refreshed each time so the change takes
 * effect. The tests cover how the property moves the base and callback addresses, which header and
 * parameters each request carries, and how the response envelope is handled on success and on an
 * invalid-token code.
 */
package app.network

import android.os.Looper
import app.util.AppUtils
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.jbean.OcrTimesBean
import io.reactivex.Observable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class ApiClientTest {
    private val server = MockWebServer()
    private lateinit var origin: String

    @Before
    fun pointAtServer() {
        server.start()
        // The origin is kept without its trailing slash, the form baseUrl is expected in, and the
        // property gets the slash back.
        origin = server.url("/").toString().trimEnd('/')
        System.setProperty(ServerSetting.PROPERTY, "$origin/")
        ApiClient.refresh()
    }

    @After
    fun stop() {
        System.clearProperty(ServerSetting.PROPERTY)
        ApiClient.refresh()
        server.shutdown()
    }

    @Test
    fun settingMovesServerAddresses() {
        assertEquals(origin, ApiClient.baseUrl)
        assertEquals("$origin/aliyun/oss/callback/", AppUtils.ossCallbackUrl)
        System.clearProperty(ServerSetting.PROPERTY)
        ApiClient.refresh()
        // With the property cleared, the default address is used again.
        assertEquals("https://app-backend.example", ApiClient.baseUrl)
    }

    @Test
    fun requestsCarryTokenHeaderAndAppParams() {
        // Responses are served in the order they were queued, one for each call made below.
        server.enqueue(MockResponse().setBody("""{"errorCode":0,"result":{"surplusTimes":3,"status":0}}"""))
        server.enqueue(MockResponse().setBody("""{"errorCode":0}"""))
        ApiClient.getInstance().getOcrTimes("u1", "dev", 1).blockingFirst()
        ApiClient.getInstance().addOperateRecord("u1", "t1", 2).blockingFirst()

        val get = server.takeRequest()
        assertEquals("123", get.getHeader("token"))
        // appId and serVer follow the call's own query parameters, and the same pairs end the
        // POST's form body.
        assertEquals("/user/ocrTimes/?uId=u1&uniqueStr=dev&flag=1&appId=YOUR_APP_ID&serVer=1.2.8", get.path)
        val post = server.takeRequest()
        assertEquals("123", post.getHeader("token"))
        assertEquals("uId=u1&accessToken=t1&type=2&appId=YOUR_APP_ID&serVer=1.2.8", post.body.readUtf8())
    }

    @Test
    fun successEnvelopeHandsOnResult() {
        server.enqueue(MockResponse().setBody("""{"errorCode":0,"result":{"surplusTimes":3,"status":1}}"""))
        val entity = await(ApiClient.getInstance().getOcrTimes("u1", "dev", 1))
        assertTrue(entity.isSuccess)
        assertEquals(OcrTimesBean(3, 1), entity.result)
        // A successful envelope must not start any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun invalidTokenLogsOut() {
        // Error code 1009 must open the login screen, as the next started activity shows.
        server.enqueue(MockResponse().setBody("""{"errorCode":1009}"""))
        val entity = await(ApiClient.getInstance().getOcrTimes("u1", "dev", 1))
        assertFalse(entity.isSuccess)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.zendeza.zytnote.NewLoginActivity", next.component!!.className)
    }

    /** Subscribes as the screens do (io thread, result on the main thread) and waits for it. */
    private fun <T : BaseEntity<*>> await(call: Observable<T>): T {
        var result: T? = null
        // An error fails the test at once through AssertionError.
        call.subscribeWithError({ result = it }) { throw AssertionError(it) }
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s; if nothing arrives in that time, the !! below throws.
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }
}
