package utils

import android.graphics.Bitmap
import app.util.ImageUtils2
import java.io.File

/**
 * Writes a note's page picture as PNG.
 */
object BitmapSaver {
    fun save(bitmap: Bitmap, file: File): Boolean =
        ImageUtils2.saveBitmapToFile(bitmap, file.path, Bitmap.CompressFormat.PNG)
}
