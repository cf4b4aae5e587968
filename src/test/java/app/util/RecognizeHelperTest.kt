/*
 * Checks that RecognizeHelper cannot initialise when MyApplication holds no engine: init then
 * fails with a NullPointerException.
 */
package app.util

import com.zendeza.zytnote.MyApplication
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Handwriting recognition: with the certificate refused there is no engine to recognise with. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RecognizeHelperTest {
    @Test
    fun recognitionStopsAtTheRefusedCertificate() {
        // The test runs under the plain Application, so MyApplication's start-up never runs and
        // the engine is expected to be null.
        assertNull(MyApplication.engine)
        assertThrows(NullPointerException::class.java) {
            RecognizeHelper.getInstance().init(RuntimeEnvironment.getApplication())
        }
    }
}
