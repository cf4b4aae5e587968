package app.zennovex

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/** Keeps rendered frames as PNG bytes (lossless, transparency kept) until they are encoded. */
object BitmapBytes {

    fun toBytes(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    fun decodeBytes(bytes: ByteArray, options: BitmapFactory.Options): Bitmap {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }
}
