package codec

import android.util.Base64

/**
 * Image bytes as text for the OCR request.
 */
object ImageCodec {
    fun encodeBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
