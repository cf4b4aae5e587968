package app.share

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.provider.MediaStore
import app.util.ImageUtils2
import com.zendeza.zytnote.R
import com.zendeza.zytnote.widget.AppContextHolder
import pdf.PdfExporter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds what a note is shared as: page pictures for a batch, a PDF, one long picture, or a
 * picture with the app's banner at its foot; and the certificate sheet with its watermark.
 * Folders end with "/". The share name and modify time are those of the note being shared.
 */
object ShareBitmapUtil {

    private val root: String
        get() = AppContextHolder.appContext.let { it.getExternalFilesDir(null) ?: it.filesDir }.absolutePath

    val shareDir: String get() = "$root/share/"

    /** One picture per note of a batch, "<index>_<noteId>.jpg", written in selection order. */
    val batchShareDir: String get() = shareDir + "batch/"

    val pdfDir: String get() = shareDir + "pdf/"

    private var name = ""
    private var modifyTime = 0L

    val shareName: String get() = name

    fun setShareName(shareName: String?) {
        name = shareName ?: ""
    }

    fun setLastModifyTime(time: Long?) {
        modifyTime = time ?: 0L
    }

    /** A white page of the given size with the note's picture (if any) on it, saved for the batch. */
    fun saveShareBitmap(
        context: Context, bitmap: Bitmap?, background: Bitmap?, noteId: String, type: Int,
        width: Int, height: Int, index: Int
    ): Boolean {
        val page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(page).apply {
            drawColor(Color.WHITE)
            background?.let { drawBitmap(it, null, Rect(0, 0, width, height), null) }
            bitmap?.let { drawBitmap(it, null, Rect(0, 0, width, height), null) }
        }
        return saveBitmapForShare(context, page, null, noteId, type, index)
    }

    /**
     * The note's picture over its background on white (JPEG keeps no transparency), saved for the
     * batch.
     */
    fun saveBitmapForShare(
        context: Context, bitmap: Bitmap, background: Bitmap?, noteId: String, type: Int, index: Int
    ): Boolean {
        val page = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(page).apply {
            drawColor(Color.WHITE)
            background?.let { drawBitmap(it, null, Rect(0, 0, bitmap.width, bitmap.height), null) }
            drawBitmap(bitmap, 0f, 0f, null)
        }
        val path = batchShareDir + String.format(Locale.US, "%03d_%s.jpg", index, noteId)
        return ImageUtils2.saveBitmapToFile(page, path, Bitmap.CompressFormat.JPEG)
    }

    /** A PDF "<name>.pdf" in pdfDir, one page per picture; false when none could be written. */
    fun createNamedPdf(context: Context, paths: List<String>, name: String?): Boolean {
        val file = File(pdfDir, "$name.pdf")
        file.parentFile?.mkdirs()
        return try {
            file.writeBytes(PdfExporter.write(paths))
            true
        } catch (e: Exception) {
            false
        }
    }

    fun createSharePdf(context: Context, paths: List<String>): Boolean = createNamedPdf(context, paths, name)

    /**
     * The pictures one under another at the first one's width, the banner below:
     * "<name>_longPic.jpg" in shareDir.
     */
    fun saveLongPicture(context: Context, paths: List<String>, name: String?): Boolean {
        val pictures = paths.mapNotNull { BitmapFactory.decodeFile(it) }
        if (pictures.isEmpty()) return false
        val long = stack(pictures + createBottomShareBitmap(context), pictures[0].width, 0)
        return ImageUtils2.saveBitmapToFile(long, "$shareDir${name}_longPic.jpg", Bitmap.CompressFormat.JPEG)
    }

    /** The first picture with the banner below, as "<shareName>.jpg" in shareDir, for the gallery. */
    fun saveShareImage(context: Context, paths: List<String>): Boolean {
        val picture = paths.firstOrNull()?.let { BitmapFactory.decodeFile(it) } ?: return false
        val image = stack(listOf(picture, createBottomShareBitmap(context)), picture.width, 0)
        return ImageUtils2.saveBitmapToFile(image, "$shareDir$name.jpg", Bitmap.CompressFormat.JPEG)
    }

    /** Puts the picture made by saveShareImage into the device's pictures; false when it fails. */
    fun saveImageToGallery(context: Context): Boolean {
        val file = File("$shareDir$name.jpg")
        if (!file.exists()) return false
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        return try {
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return false
            context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The certificate's sides one under another on a white sheet with a 40 px margin; null when
     * none decodes.
     */
    fun createSheetBitmap(context: Context, paths: List<String>): Bitmap? {
        val sides = paths.mapNotNull { BitmapFactory.decodeFile(it) }
        if (sides.isEmpty()) return null
        return stack(sides, sides.maxOf { it.width }, 40)
    }

    /**
     * A copy of the bitmap with the foreground drawn over its centre (a watermark); null without a
     * bitmap.
     */
    fun drawOnto(bitmap: Bitmap?, foreground: Bitmap): Bitmap? {
        val copy = bitmap?.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        val left = (copy.width - foreground.width) / 2f
        val top = (copy.height - foreground.height) / 2f
        Canvas(copy).drawBitmap(foreground, left, top, null)
        return copy
    }

    /** The banner at the foot of shared pictures: the app's name and the note's modify date. */
    fun createBottomShareBitmap(context: Context): Bitmap {
        val banner = Bitmap.createBitmap(1080, 108, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.GRAY
            textSize = 40f
        }
        Canvas(banner).apply {
            drawColor(Color.WHITE)
            drawText(context.getString(R.string.app_name), 40f, 68f, paint)
            val date = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(Date(modifyTime))
            paint.textAlign = Paint.Align.RIGHT
            drawText(date, 1040f, 68f, paint)
        }
        return banner
    }

    /**
     * The bitmaps one under another, each scaled to the width, with the margin around and between
     * them.
     */
    private fun stack(bitmaps: List<Bitmap>, width: Int, margin: Int): Bitmap {
        val heights = bitmaps.map { it.height * width / it.width }
        val sheetHeight = heights.sum() + margin * (bitmaps.size + 1)
        val sheet = Bitmap.createBitmap(width + 2 * margin, sheetHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(sheet)
        canvas.drawColor(Color.WHITE)
        var top = margin
        bitmaps.forEachIndexed { i, bitmap ->
            canvas.drawBitmap(bitmap, null, Rect(margin, top, margin + width, top + heights[i]), null)
            top += heights[i] + margin
        }
        return sheet
    }
}
