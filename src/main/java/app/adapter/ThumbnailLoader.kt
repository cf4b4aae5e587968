package app.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.widget.ImageView
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation for a note thumbnail: the page is scaled to the width of its image view,
 * and when it is taller than the view only its top part is kept. Nothing is done once the
 * activity is finishing.
 */
class ThumbnailLoader(private val imageView: ImageView, private val activity: Activity) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (activity.isFinishing) return toTransform
        val width = if (imageView.width > 0) imageView.width else outWidth
        val height = if (imageView.height > 0) imageView.height else outHeight
        if (width <= 0 || height <= 0) return toTransform
        val scale = width.toFloat() / toTransform.width
        val result = pool.get(width, minOf(height, (toTransform.height * scale).toInt().coerceAtLeast(1)), Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(toTransform, Matrix().apply { setScale(scale, scale) }, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("app.adapter.ThumbnailLoader".toByteArray())
    }

    override fun equals(other: Any?) = other is ThumbnailLoader

    override fun hashCode() = ThumbnailLoader::class.java.name.hashCode()
}
