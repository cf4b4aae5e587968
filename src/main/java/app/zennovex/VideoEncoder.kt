package app.zennovex

import android.graphics.Bitmap
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import java.io.File
import java.io.IOException

/**
 * Encodes bitmaps as the frames of an H.264 MP4 file with JCodec, at the given frames per second.
 * H.264 needs even sizes, so an odd width or height loses its last column or row.
 */
class VideoEncoder(file: File, fps: Int) {

    private val encoder: SequenceEncoder = SequenceEncoder.createSequenceEncoder(file, fps)

    @Throws(IOException::class)
    fun addFrame(bitmap: Bitmap) {
        val width = bitmap.width and 1.inv()
        val height = bitmap.height and 1.inv()
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val picture = Picture.create(width, height, ColorSpace.RGB)
        val rgb = picture.getPlaneData(0)
        for (i in pixels.indices) {
            val p = pixels[i]
            // JCodec keeps samples as signed bytes centred on 0.
            rgb[3 * i] = (((p shr 16) and 0xff) - 128).toByte()
            rgb[3 * i + 1] = (((p shr 8) and 0xff) - 128).toByte()
            rgb[3 * i + 2] = ((p and 0xff) - 128).toByte()
        }
        encoder.encodeNativeFrame(picture)
    }

    @Throws(IOException::class)
    fun finish() {
        encoder.finish()
    }
}
