package app.zennovex

import android.content.Context
import android.media.MediaScannerConnection
import com.zendeza.lib.pen.model.PenStroke

/** Adds exported videos to the media store, and hands the replay's strokes to the renderer. */
object MediaScanner {

    private var appContext: Context? = null

    fun prepare(context: Context) {
        appContext = context.applicationContext
    }

    fun scanFile(path: String) {
        appContext?.let { MediaScannerConnection.scanFile(it, arrayOf(path), null, null) }
    }

    /** The strokes that carry dots, in the order they were written. */
    fun getStrokeList(strokes: List<PenStroke>): ArrayList<PenStroke> {
        return ArrayList(strokes.filter { it.list.isNotEmpty() }.sortedBy { it.time })
    }
}
