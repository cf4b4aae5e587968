/*
 * Tests the photo OCR client against a local HttpServer started for each test instance on a free
 * loopback port. The handler records each form post as a decoded name-value map and answers with
 * whatever answer holds at that moment, so a test sets the body before calling recognize. The
 * server address reaches the client through ServerSetting's system property. recognize turns the
 * listener's asynchronous callback into a return value through a blocking queue, giving either an
 * OCRResult or an OcrErrorCode.
 */
package ocr

import app.network.ServerSetting
import com.sun.net.httpserver.HttpServer
import com.youdao.ocr.online.ImageOCRecognizer
import com.youdao.ocr.online.OCRListener
import com.youdao.ocr.online.OCRParameters
import com.youdao.ocr.online.OCRResult
import com.youdao.ocr.online.OcrErrorCode
import core.AnalyticsInit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Photo OCR: the client posts the image to the OCR address and parses the answer (in the backend replacement's shape). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OcrServiceTest {
    /**
     * Port 0 lets the system choose a free port, which the property below reads back from the
     * server's address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val posted = LinkedBlockingQueue<Map<String, String>>()
    private var answer = ""

    init {
        server.createContext(OcrService.PATH) { exchange ->
            posted.add(exchange.requestBody.bufferedReader().readText().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            })
            val body = answer.toByteArray()
            // The length is given up front, and closing the response stream through use ends the
            // exchange.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:${server.address.port}/")
        // The key given here is what the client is expected to send as appKey, checked in the
        // first test.
        AnalyticsInit.init(RuntimeEnvironment.getApplication(), "app-key")
    }

    @After
    fun stop() {
        // Stopping with delay 0 closes at once; clearing the property keeps this address from
        // leaking into other tests in the process.
        server.stop(0)
        System.clearProperty(ServerSetting.PROPERTY)
    }

    /**
     * Builds a boundingBox JSON object for the canned answers.
     */
    private fun box(x: Int, y: Int, w: Int, h: Int) = """{"x":$x,"y":$y,"width":$w,"height":$h}"""

    private fun recognize(type: String, image: String = "aW1n"): Any {
        // Only the first outcome is returned; poll waits up to 10 seconds, and !! fails the test
        // if no callback came.
        val outcome = LinkedBlockingQueue<Any>()
        ImageOCRecognizer.getInstance(OCRParameters.Builder().type(type).build())
            .recognize(image, object : OCRListener {
                override fun onError(error: OcrErrorCode) { outcome.add(error) }
                override fun onResult(result: OCRResult, input: String) { outcome.add(result) }
            })
        return outcome.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun aTextAnswerBecomesRegionsLinesAndWords() {
        answer = """{"errorCode":0,"type":"10011","language":"eng","orientation":"UP","textAngle":0,"regions":[
            {"boundingBox":${box(10, 10, 200, 60)},"lines":[
              {"boundingBox":${box(10, 10, 200, 25)},"text":"Hello pen","words":[
                {"boundingBox":${box(10, 10, 80, 25)},"text":"Hello"},{"boundingBox":${box(95, 10, 115, 25)},"text":"pen"}]},
              {"boundingBox":${box(10, 40, 120, 25)},"text":"notes","words":[{"boundingBox":${box(10, 40, 120, 25)},"text":"notes"}]}]}],
            "regions_Line":[]}"""

        val result = recognize(OCRParameters.TYPE_TEXT, "aW1hZ2U+") as OCRResult

        val sent = posted.poll(1, TimeUnit.SECONDS)!!
        // The image string contains "+", so this matches only if the client percent-encodes it,
        // since a raw "+" would decode to a space here.
        assertEquals("aW1hZ2U+", sent["img"])
        assertEquals("app-key", sent["appKey"])
        assertEquals(OCRParameters.TYPE_TEXT, sent["detectType"])
        val lines = result.regions.single().lines
        assertEquals(listOf(listOf("Hello", "pen"), listOf("notes")), lines.map { line -> line.words.map { it.text } })
        // The second word's box keeps x 95 from the answer.
        assertEquals(95, lines[0].words[1].boundingBox.x)
        assertEquals(OCRParameters.TYPE_TEXT, result.type)
    }

    @Test
    fun aLineAnswerGivesTextPerLineAndFailuresReachOnError() {
        answer = """{"errorCode":0,"type":"10012","regions":[],"regions_Line":[{"boundingBox":${box(0, 0, 90, 40)},"lines":[
            {"boundingBox":${box(0, 0, 90, 18)},"text":"first line"},{"boundingBox":${box(0, 22, 90, 18)},"text":"second"}]}]}"""
        val result = recognize(OCRParameters.TYPE_LINE) as OCRResult
        assertEquals(listOf("first line", "second"), result.regions_Line.single().lines.map { it.text })

        answer = """{"errorCode":202}"""
        // A JSON reply whose errorCode is 202 is reported as a service error rather than a result.
        assertEquals(OcrErrorCode.SERVICE_ERROR, recognize(OCRParameters.TYPE_LINE))
        answer = "<html>not found</html>"
        // A body that is not JSON becomes a response error.
        assertEquals(OcrErrorCode.RESPONSE_ERROR, recognize(OCRParameters.TYPE_LINE))
        // With the server stopped, the post itself fails, giving a request error.
        server.stop(0)
        assertEquals(OcrErrorCode.REQUEST_ERROR, recognize(OCRParameters.TYPE_LINE))
    }
}
