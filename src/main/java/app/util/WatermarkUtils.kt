/*
 * Renders faint, diagonally repeated text into a square bitmap sized from the screen, then wraps
 * it in a repeating BitmapDrawable. getWatermarkDrawable reads the display size,
 * createWatermarkDrawable tiles the bitmap, and createWatermarkBitmap draws rows of text rotated
 * by -45 degrees. Every other row is shifted by half the text width.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.zendeza.zytnote.R

object WatermarkUtils {

    private fun createWatermarkBitmap(context: Context, text: String, screenWidth: Int, screenHeight: Int): Bitmap? {
        var bitmap: Bitmap? = null
        // 水印字体大小
        val textSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, context.resources.displayMetrics)
        // 每个水印间的间距
        val space = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            25f,
            context.resources.displayMetrics
        )
        // 计算水印位图边长
        val bmpSize = Math.sqrt(
            ((if (screenWidth > screenHeight) screenWidth * screenWidth else screenHeight * screenHeight) * 2).toDouble()
        ).toInt()
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        val textBounds = Rect()
        // 设置字体大小
        p.setTextSize(textSize)
        // 当前水印文字的范围
        p.getTextBounds(text, 0, text.length, textBounds)
        val textW = textBounds.width() // 当前水印文字占宽度
        val textH = textBounds.height() // 当前水印文字占高度
        try {
            // The side is the longer screen edge times the square root of two, so the rotated grid
            // still covers the screen. For example, 1080x2400 gives sqrt(2400²·2) ≈ 3394 px, and
            // ARGB_4444 at two bytes per pixel needs about 23 MB.
            bitmap = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT)
            p.setColor(Color.BLACK)
            // An alpha of 25 out of 255 leaves the black text at roughly 10% opacity.
            p.setAlpha(25)
            p.setDither(true)
            p.setFilterBitmap(true)
            if (screenWidth > screenHeight) {
                // Moves the origin before rotating, using the longer edge in both branches. For
                // portrait 1080x2400 with a 3394 px side and spacing s, this gives a translation
                // of (-994-s, 994+s).
                canvas.translate((screenWidth - bmpSize - space), (bmpSize - screenWidth + space))
            } else {
                canvas.translate((screenHeight - bmpSize - space), (bmpSize - screenHeight + space))
            }
            canvas.rotate(-45f)

            var x = 0
            while (x <= bmpSize) {
                var y = 0
                var j = 0
                while (y <= bmpSize) {
                    // Odd rows start half a text width further right, which staggers the text.
                    if (j % 2 == 0) {
                        canvas.drawText(text, x.toFloat(), y.toFloat(), p)
                    } else {
                        canvas.drawText(text, (x + textW / 2).toFloat(), y.toFloat(), p)
                    }
                    // Rows step by text height plus spacing and columns by text width plus
                    // spacing, both truncated to Int.
                    y += (space + textH).toInt()
                    j++
                }
                x += (textW + space).toInt()
            }
            canvas.save()
        } catch (e: OutOfMemoryError) {
            // On OutOfMemoryError a bitmap that was already created is recycled and null is
            // returned. If createBitmap itself failed, bitmap is still null, so null comes back as
            // well.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle()
                return null
            }
        }
        return bitmap
    }

    private fun createWatermarkDrawable(
        context: Context,
        text: String,
        screenWidth: Int,
        screenHeight: Int
    ): Drawable? {
        val bitmap = createWatermarkBitmap(context, text, screenWidth, screenHeight)
        if (bitmap != null) {
            val drawable = BitmapDrawable(context.resources, bitmap)
            // REPEAT in both directions tiles the bitmap wherever the drawable's bounds are larger
            // than it.
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            drawable.setDither(true)
            return drawable
        }
        return null
    }

    fun getWatermarkDrawable(activity: Activity, string: String): Drawable? {
        val contentLayout =
            activity.getWindow().getDecorView().findViewById<View?>(android.R.id.content) as ViewGroup
        val watermarkLayout = LayoutInflater.from(activity).inflate(R.layout.layout_watermark, null)

        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        // w and h are pixel sizes taken from the default display's metrics for its current
        // orientation.
        wm.getDefaultDisplay().getMetrics(dm)
        val w = dm.widthPixels
        val h = dm.heightPixels
        return createWatermarkDrawable(activity, string, w, h)
    }
}
