package pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Writes scanned images into a PDF, one page per image at the image's size. The JPEG data goes
 * into the file as it is (DCTDecode), so pages keep the scan's quality.
 */
object PdfExporter {

    private fun scanDir(context: Context): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "scan").apply { mkdirs() }

    /** A new JPEG path in the scan folder for one scanned page. */
    fun newOutputPath(context: Context): String =
        File(scanDir(context), "scan_${System.nanoTime()}.jpg").path

    /**
     * Builds the PDF on a background thread and hands its path, or null when it could not be
     * written, to callback on the main thread. Images that cannot be decoded are left out.
     */
    fun export(context: Context, imagePaths: List<String>, callback: (String?) -> Unit) {
        val output = File(scanDir(context), "scan_${System.currentTimeMillis()}.pdf")
        Thread {
            val result = try {
                output.writeBytes(write(imagePaths))
                output.path
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            Handler(Looper.getMainLooper()).post { callback(result) }
        }.start()
    }

    internal fun write(imagePaths: List<String>): ByteArray {
        val pages = imagePaths.mapNotNull { path ->
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth <= 0) return@mapNotNull null
            val jpeg = if (bounds.outMimeType == "image/jpeg") File(path).readBytes() else {
                val out = ByteArrayOutputStream()
                BitmapFactory.decodeFile(path).compress(Bitmap.CompressFormat.JPEG, 95, out)
                out.toByteArray()
            }
            Triple(bounds.outWidth, bounds.outHeight, jpeg)
        }
        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: String, stream: ByteArray? = null) {
            offsets.add(out.size())
            out.write("${offsets.size} 0 obj\n$body\n".toByteArray(Charsets.ISO_8859_1))
            if (stream != null) {
                out.write("stream\n".toByteArray(Charsets.ISO_8859_1))
                out.write(stream)
                out.write("\nendstream\n".toByteArray(Charsets.ISO_8859_1))
            }
            out.write("endobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        out.write("%PDF-1.4\n".toByteArray(Charsets.ISO_8859_1))
        // Objects: 1 catalog, 2 page tree, then page, image and content for each page.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Count ${pages.size} /Kids [${pages.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] >>")
        pages.forEachIndexed { i, (w, h, jpeg) ->
            val page = 3 + 3 * i
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im$i ${page + 1} 0 R >> >> /Contents ${page + 2} 0 R >>")
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
            val content = "q $w 0 0 $h 0 0 cm /Im$i Do Q".toByteArray(Charsets.ISO_8859_1)
            obj("<< /Length ${content.size} >>", content)
        }
        val xref = out.size()
        val table = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { table.append(String.format("%010d 00000 n \n", it)) }
        table.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(table.toString().toByteArray(Charsets.ISO_8859_1))
        return out.toByteArray()
    }
}
