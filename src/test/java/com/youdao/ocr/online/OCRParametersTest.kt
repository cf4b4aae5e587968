/*
 * Tests the request that OCRParameters builds for photo OCR. The app key comes from AnalyticsInit.
 * paramString joins the fields as key=value pairs, and fields() splits them back into a map to
 * check each one. The sign is recomputed with TranslateSdk from the app key, image and salt, and
 * must match.
 */
package com.youdao.ocr.online

import android.net.Uri
import android.content.Context
import com.youdao.sdk.ydtranslate.TranslateSdk
import core.AnalyticsInit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Photo OCR: the signed request the Youdao client sends. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OCRParametersTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Splits on "&", drops the empty piece a trailing "&" leaves and URL-decodes each value. Only
     * the first "=" separates key from value.
     */
    private fun fields(paramString: String) = paramString.split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to Uri.decode(it.substringAfter("=")) }

    @Test
    fun theRequestCarriesTheImageAndASignOverKeyImageAndSalt() {
        // The app key set here is the one the request is expected to carry and sign with.
        AnalyticsInit.init(context, "app-key-1")
        // The image string is expected to pass through unchanged as the img field.
        val image = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M/wHwAEBgIApD5fRAAAAABJRU5ErkJggg=="
        val params = OCRParameters.Builder().source("youdaoocr").timeout(100000)
            .type(OCRParameters.TYPE_LINE).lanType(RecognizeLanguage.LINE_AUTO.code).build()

        val sent = fields(params.paramString(context, image))

        assertEquals(image, sent["img"])
        assertEquals("app-key-1", sent["appKey"])
        assertEquals("auto", sent["langType"])
        assertEquals("10012", sent["detectType"])
        assertEquals("v1", sent["signType"])
        assertEquals("100000", sent["timeout"])
        assertEquals("Android", sent["osType"])
        val salt = sent.getValue("salt")
        // The salt varies per request, so only its range 0..999 is checked, and the sign is
        // checked against it.
        assertTrue(salt.toInt() in 0..999)
        // Computes the sign with the same inputs, so any change to what is signed makes this
        // differ.
        assertEquals(TranslateSdk().sign(context, "app-key-1", image, salt), sent["sign"])
    }

    @Test
    fun unsetOptionsFallBackAndEmptyValuesAreLeftOut() {
        AnalyticsInit.init(context, "app-key-2")
        // A builder with nothing set is expected to default to line type, "auto" and a 10000
        // timeout.
        val params = OCRParameters.Builder().build()
        assertEquals(OCRParameters.TYPE_LINE, params.type)
        assertEquals("auto", params.lanType)
        assertEquals(10000, params.timeout)
        val sent = params.paramString(context, "abc")
        // Neither an unset source nor the default timeout appears in the request.
        assertFalse(sent.contains("source="))
        assertFalse(sent.contains("timeout="))
        // Every pair is followed by "&", including the last.
        assertTrue(sent.endsWith("&"))
    }
}
