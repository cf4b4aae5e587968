/*
 * Folds one note's pen cache into another. Strokes from the source are appended to the destination
 * first, then its page bitmaps are combined with the destination's. After that the destination is
 * released, the source cache is removed, and the optional callback runs. All of this happens
 * inside the nested getOrCreateCacheData callbacks.
 */
package app.account

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import com.zendeza.lib.pen.cache.BitmapCacheModel
import com.zendeza.lib.pen.cache.NoteCacheModel
import com.zendeza.lib.pen.cache.PenCacheManager

object NoteCacheMerger {

    /**
     * Each source page is drawn at the origin onto every destination page with the same
     * realPageNumber and bookId. A source page with no match is appended with pageIndex equal to
     * the current list size, so a destination holding 3 bitmaps gives the new page index 3.
     */
    private fun mergeBitmaps(targetCache: NoteCacheModel, sourceCache: NoteCacheModel) {
        val canvas = Canvas()
        for (sourceBitmapModel in sourceCache.bitmaps) {
            var isAdd = true
            for (targetBitmapModel in targetCache.bitmaps) {
                if (sourceBitmapModel.realPageNumber == targetBitmapModel.realPageNumber
                    && sourceBitmapModel.bookId == targetBitmapModel.bookId
                ) {
                    isAdd = false
                    canvas.setBitmap(targetBitmapModel.bitmap)
                    canvas.drawBitmap(sourceBitmapModel.bitmap, 0f, 0f, null)
                }
            }
            if (isAdd) {
                var bitmap = sourceBitmapModel.bitmap
                // If the destination has a thumbnail file, the appended page is a new ARGB_8888
                // bitmap the size of the source page, with the source drawn first and the decoded
                // thumbnail painted over it.
                if (targetCache.thumbnailFile.exists()) {
                    val thumbnailBitmap =
                        BitmapFactory.decodeFile(targetCache.thumbnailFile.absolutePath)
                    bitmap = Bitmap.createBitmap(
                        sourceBitmapModel.bitmap.width,
                        sourceBitmapModel.bitmap.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val nCanvas = Canvas(bitmap)
                    nCanvas.drawBitmap(sourceBitmapModel.bitmap, Matrix(), null)
                    nCanvas.drawBitmap(thumbnailBitmap, 0f, 0f, null)
                }

                // 复制图片
                targetCache.bitmaps.add(
                    BitmapCacheModel(
                        pageIndex = targetCache.bitmaps.size,
                        realPageNumber = sourceBitmapModel.realPageNumber,
                        bitmap = bitmap,
                        bookId = sourceBitmapModel.bookId,
                        bitmapFile = sourceBitmapModel.bitmapFile
                    )
                )
            }
        }
    }

    /**
     * Strokes are read synchronously and added one by one, in the source's order.
     */
    private fun copyStrokes(targetCache: NoteCacheModel,sourceCache: NoteCacheModel){
        val strokes = sourceCache.readStrokesSync()
        for (stroke in strokes) {
            targetCache.addStroke(stroke)
        }
    }

    // 合并并删除源笔记缓存
    fun merge(desNoteId: String, srcNoteId: String,callback: (() -> Unit)?):NoteCacheModel{
        // The returned model is whatever getOrCreateCacheData yields for the destination id; the
        // merge itself runs in its callback.
        return PenCacheManager.getInstance().getOrCreateCacheData(desNoteId){destCacheModel->
            PenCacheManager.getInstance().getOrCreateCacheData(srcNoteId){srcCacheModel->
                copyStrokes(destCacheModel,srcCacheModel)
                mergeBitmaps(destCacheModel,srcCacheModel)
                // Release and source removal come only after both copies, so the source is fully
                // read before it is removed.
                destCacheModel.release()
                PenCacheManager.getInstance().removeCache(srcNoteId,true)
                callback?.invoke()
            }
        }
    }
}
