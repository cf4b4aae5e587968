package app.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Fits a note's page preview to its thumbnail view: the page fills the view's width and the top
 * of the page shows, as far down as the view is tall. A view that is not laid out yet takes the
 * screen's width and keeps the whole page.
 */
class ThumbnailLoader(private val view: ImageView, private val activity: Activity?) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = if (view.width > 0) view.width else (activity ?: view.context).resources.displayMetrics.widthPixels
        val scale = width.toFloat() / toTransform.width
        val shown = if (view.height > 0) minOf(toTransform.height, (view.height / scale).toInt()) else toTransform.height
        val top = Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, shown.coerceAtLeast(1))
        return Bitmap.createScaledBitmap(top, width, (top.height * scale).toInt().coerceAtLeast(1), true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ThumbnailLoader::class.java.name.toByteArray())
    }
}
