/*
 * Runs four media jobs end to end under Robolectric and checks the files they write. A recording
 * fed by a shadow microphone is parsed frame by frame as MP3, and a five-frame video is read back
 * with an MP4 demuxer. A PDF made from three JPEG scans is searched for page objects, and a mail
 * with an attachment goes to a local SMTP server and is read from its inbox. Results arrive on the
 * main looper, so each test polls while idling it.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import app.mail.MailMessage
import app.mail.MailSender
import app.util.RecordManager
import app.zennovex.VideoEncoder
import audio.AudioEncoder
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import org.jcodec.common.io.NIOUtils
import org.jcodec.containers.mp4.demuxer.MP4Demuxer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import pdf.PdfExporter
import java.io.File
import java.io.FileOutputStream
import kotlin.math.sin

/** Audio with a note, replay exported as video, scans exported as PDF, a picture sent by mail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MediaJobsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Returns once done holds or 20 seconds pass and does not fail by itself; the assertions that
     * follow catch a timeout.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun recordingOfOneSecondIsAnMp3OfOneSecond() {
        // The microphone gives one second of a 440 Hz tone, then silence.
        var fed = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // Hands out at most the samples left of one second's worth, so once fed reaches
                // SAMPLE_RATE every read returns 0.
                val n = minOf(size, AudioEncoder.SAMPLE_RATE - fed)
                for (i in 0 until n) audioData[offset + i] = (8000 * sin(2 * Math.PI * 440 * (fed + i) / AudioEncoder.SAMPLE_RATE)).toInt().toShort()
                fed += n
                return n
            }
        })
        val statuses = mutableListOf<Int>()
        val output = tmp.newFile("note-1.mp3")
        RecordManager.startRecording(output, object : AudioEncoder.AudioEncoderCallback {
            override fun onStatusChanged(status: Int) { statuses.add(status) }
        })
        // The test expects the recorder to be stopped, with both status changes reported, as soon
        // as the last sample has been read.
        idleUntil { fed >= AudioEncoder.SAMPLE_RATE }
        assertEquals(output, RecordManager.getOutputFile())
        assertEquals(AudioEncoder.STATUS_STOPPED, RecordManager.recorderStatus)
        assertEquals(listOf(AudioEncoder.STATUS_RECORDING, AudioEncoder.STATUS_STOPPED), statuses)

        // Count the MPEG-1 layer III frames: 1152 samples each, 44.1 kHz, mono.
        val bytes = output.readBytes()
        var frames = 0
        var i = 0
        // Scans for the 11-bit frame sync. A byte that does not start one is skipped, and each
        // header found is checked field by field before the loop jumps over its frame.
        while (i + 4 <= bytes.size) {
            val h = ((bytes[i].toInt() and 0xff) shl 24) or ((bytes[i + 1].toInt() and 0xff) shl 16) or
                    ((bytes[i + 2].toInt() and 0xff) shl 8) or (bytes[i + 3].toInt() and 0xff)
            if (h ushr 21 != 0x7ff) { i++; continue }
            assertEquals("MPEG-1", 3, (h ushr 19) and 3)
            assertEquals("layer III", 1, (h ushr 17) and 3)
            assertEquals("44.1 kHz", 0, (h ushr 10) and 3)
            assertEquals("mono", 3, (h ushr 6) and 3)
            val bitrate = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)[(h ushr 12) and 0xf]
            // The frame length in bytes is 144 times the bit rate over the sample rate, plus one
            // padding byte when bit 9 is set: at 128 kbit/s, 144 * 128000 / 44100 = 417, or 418
            // with padding.
            i += 144 * bitrate * 1000 / 44100 + ((h ushr 9) and 1)
            frames++
        }
        // Each frame holds 1152 samples, so one second at 44.1 kHz is about 38.3 frames, and the
        // range from 1.0 to 1.2 s accepts 39 to 45 frames.
        val seconds = frames * 1152.0 / 44100
        assertTrue("recorded $seconds s", seconds in 1.0..1.2)
    }

    @Test
    fun videoOfFiveFramesHoldsFiveFrames() {
        val file = tmp.newFile("replay.mp4")
        val encoder = VideoEncoder(file, 15)
        repeat(5) { n ->
            val frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
            frame.eraseColor(Color.rgb(50 * n, 255 - 50 * n, 128))
            encoder.addFrame(frame)
        }
        encoder.finish()
        val track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file)).videoTrack
        assertEquals(5, track.meta.totalFrames)
        assertEquals(64, track.meta.videoCodecMeta.size.width)
    }

    @Test
    fun pdfExportHasOnePagePerImage() {
        val context = RuntimeEnvironment.getApplication()
        // Three scans of 100, 200 and 300 by 80 pixels are written as JPEG files at new paths in
        // the scan folder.
        val images = (1..3).map { n ->
            PdfExporter.newOutputPath(context).also { path ->
                val bitmap = Bitmap.createBitmap(100 * n, 80, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.GRAY)
                FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }
        var pdf: String? = null
        // export delivers the path on the main looper, so idleUntil must idle the looper before
        // pdf is set.
        PdfExporter.export(context, images) { pdf = it }
        idleUntil { pdf != null }
        // ISO-8859-1 maps each byte to one char, so the JPEG data inside the file cannot break
        // reading it as text.
        val text = File(pdf!!).readText(Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF"))
        // The negative lookahead keeps the page tree's /Type /Pages from matching, so only the
        // three page objects are counted.
        assertEquals(3, Regex("/Type\\s*/Page(?!s)").findAll(text).count())
    }

    @Test
    fun pictureIsMailedToTheRecipient() {
        // Port 0 is passed here, and the port the server actually uses is read from it below.
        val smtp = GreenMail(ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
        smtp.start()
        try {
            smtp.setUser("sender@mail.example", "secret")
            val picture = tmp.newFile("page.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            val message = MailMessage().apply {
                host = "127.0.0.1"
                port = smtp.smtp.port.toString()
                from = "sender@mail.example"
                password = "secret"
                to = mutableListOf("reader@mail.example")
                subject = "My note"
                attachments = mutableListOf(picture)
            }
            // Holds true on success or the exception on failure, so a failed send shows its error
            // in the assertEquals message.
            var result: Any? = null
            MailSender.getInstance().send(message, object : MailSender.MailSendListener {
                override fun onSuccess() { result = true }
                override fun onFailure(e: Exception) { result = e }
            })
            idleUntil { result != null }
            assertEquals(true, result)
            val received = smtp.receivedMessages.single()
            assertEquals("My note", received.subject)
            assertEquals("reader@mail.example", received.allRecipients.single().toString())
            assertTrue(String(received.inputStream.readBytes()).contains("page.png"))
        } finally {
            smtp.stop()
        }
    }
}
