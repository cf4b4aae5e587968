/*
 * Turns pen strokes into recognized text through an ink engine editor held by one shared instance.
 * init sets up the engine, creates an editor and attaches a text part from a package named after
 * the app; recognize must come after it, and release closes those objects. recognize drops strokes
 * touched by a later stroke with action 1, marks each remaining stroke's dots as down, move and
 * up, and passes them to executeRecognize, which feeds them to the editor, exports the text,
 * clears the editor and hands the text to the callback.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import app.pen.PenLogger
import com.evtatec.iink.Configuration
import com.evtatec.iink.ContentPackage
import com.evtatec.iink.ContentPart
import com.evtatec.iink.Editor
import com.evtatec.iink.Engine
import com.evtatec.iink.MimeType
import com.evtatec.iink.PointerType
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.lib.pen.cache.FileUtils
import com.zendeza.zytnote.MyApplication
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.IOException
import kotlin.math.sqrt

class RecognizeHelper {

    /**
     * init sets all of these, so calling recognize or release before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    private lateinit var mEngine: Engine
    private lateinit var mEditor: Editor
    private lateinit var mContentPackage: ContentPackage
    private lateinit var mContentPart: ContentPart
    private lateinit var mConf: Configuration


    /**
     * 执行一次单词识别
     */
    private fun executeRecognize(
        dots: List<PenDot>,
        callback: ((String) -> Unit)?
    ) {
        // Dots must already carry down, move and up types in stroke order, as recognize assigns
        // them; dispatchDot ignores any other type.
        dots.forEach {
            dispatchDot(it)
        }
        // The calling thread blocks until the editor is idle and the export is done, so the
        // callback runs on that thread before this method returns.
        runBlocking {
            val result = GlobalScope.async {
                mEditor.waitForIdle()
                try {
                    // A failed export is passed on as empty text rather than thrown.
                    mEditor.export_(null, MimeType.TEXT)
                } catch (e: Exception) {
                    "";
                }
            }.await().toString()
            PenLogger.debug("Tester", "setAllDataReg--result:$result")
            // Clearing after the export keeps this batch's ink out of the next recognition.
            mEditor.clear()
            callback?.invoke(result)
        }
    }

    /**
     * Returns the squared distance: dots at (0,0) and (3,4) give 25, and the caller takes the
     * root, 5.
     */
    private fun distanceSquared(dot1: PenDot, dot2: PenDot): Float {
        return ((dot1.x - dot2.x) * (dot1.x - dot2.x) + (dot1.y - dot2.y) * (dot1.y - dot2.y))
    }

    /**
     * Every event sends the same fixed values for the arguments after the coordinates.
     */
    private fun dispatchDot(dot: PenDot) {
        when (dot.type) {
            Dot.DotType.PEN_UP -> mEditor.pointerUp(
                dot.x,
                dot.y,
                -1,
                0f,
                PointerType.PEN,
                -1
            )
            Dot.DotType.PEN_DOWN -> mEditor.pointerDown(
                dot.x,
                dot.y,
                -1,
                0f,
                PointerType.PEN,
                -1
            )
            Dot.DotType.PEN_MOVE -> mEditor.pointerMove(
                dot.x,
                dot.y,
                -1,
                0f,
                PointerType.PEN,
                -1
            )
            else -> Unit // pass
        }
    }

    fun recognize(
        strokes: List<PenStroke>,
        callback: ((String) -> Unit)?
    ) {
        val dots = mutableListOf<PenDot>()
        val underlines = mutableListOf<PenStroke>()
        val others = mutableListOf<PenStroke>()
        strokes.forEach {
            // Strokes with action 1 are only used to remove other strokes and are never recognized
            // themselves.
            if (it.action == 1) {
                underlines.add(it)
            } else {
                others.add(it)
            }
        }
        // For each dot of an action-1 stroke, the radius is its f value times the display density,
        // halved: f 4 at density 2 gives 4.
        underlines.forEach { targetStroke ->
            targetStroke.list.forEach { pointDot ->
                val radius = pointDot.f * mContext.resources.displayMetrics.density / 2
                var pointIndex = 0
                while (pointIndex < others.size) {
                    val tempStroke = others[pointIndex]
                    // A stroke on the same page and bookId is removed when any of its dots lies
                    // within the radius and its time is smaller than the action-1 stroke's time.
                    // For example, a dot at (12,13) is about 3.6 from (10,10), so with radius 4
                    // its stroke is removed.
                    if (targetStroke.page == tempStroke.page && targetStroke.bookId == tempStroke.bookId) {
                        val needRemove = tempStroke.list.any { targetDot ->
                            tempStroke.list.size > 0 && sqrt(
                                distanceSquared(
                                    pointDot,
                                    targetDot
                                ).toDouble()
                            ) <= radius && targetStroke.time > tempStroke.time
                        }
                        if (needRemove) {
                            // pointIndex does not advance because the removal shifts the next
                            // stroke into this index, and advancing would skip it.
                            others.remove(tempStroke)
                            continue
                        }
                    }
                    pointIndex += 1
                }
            }
        }
        others.forEach { stroke ->
            val data = stroke.list
            // A stroke of 4 dots becomes down, move, move, up.
            if (data.size > 2) {
                data.forEachIndexed { index, penDot ->
                    penDot.type = when (index) {
                        0 -> Dot.DotType.PEN_DOWN
                        data.size - 1 -> Dot.DotType.PEN_UP
                        else -> Dot.DotType.PEN_MOVE
                    }
                }
            } else {
                // A stroke of two or fewer dots has its own dot list emptied, which the caller
                // also sees, and none of its dots are sent.
                data.clear()
            };
            // Dots are joined in the order of others, one stroke after another.
            dots.addAll(data)
        }
        executeRecognize(dots, callback)
    }

    /**
     * Reverses init: it detaches the part before closing the part and then its package, then
     * deletes the package stored under the app's package name. An IOException from the deletion is
     * only printed.
     */
    fun release() {
        mEditor.part = null;
        mContentPart.close();
        mContentPackage.close();
        try {
            mEngine.deletePackage(mContext.packageName)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Must run before recognize. A null MyApplication.engine throws here. The settings give the
     * language configuration search path, a tmp folder under the files directory for package temp
     * data, the zh_CN language, and text guides turned off.
     */
    fun init(context: Context) {
        mContext = context;
        mEngine = MyApplication.engine!!;
        mConf = mEngine.configuration;
        val languageConfPath = FileUtils.languageConfDir
        mConf.setStringArray(
            "configuration-manager.search-path",
            arrayOf(languageConfPath)
        )
        val acrhiveRelativePath = "tmp"
        mConf.setString(
            "content-package.temp-folder",
            mContext.filesDir.path + File.separator
                    + acrhiveRelativePath
        )
        mConf.setString("lang", "zh_CN")
        mConf.setBoolean("text.guides.enable", false)


        // 设置编辑控制器
        val metrics = context.resources.displayMetrics
        // The renderer uses the screen's dpi, and the view size is the full screen in pixels.
        val renderer = mEngine.createRenderer(metrics.xdpi, metrics.ydpi, null)
        // 创建编辑器
        mEditor = mEngine.createEditor(renderer)
        // 引擎字体
        mEditor.setFontMetricsProvider(null)
        // 显示大小
        mEditor.setViewSize(metrics.widthPixels, metrics.heightPixels)

        // 创建IInk容器文件及文本内容块
        try {
            // The package uses the app's package name, the same name that release deletes.
            mContentPackage = mEngine.createPackage(mContext.packageName)
            mContentPart = mContentPackage.createPart("Text")
        } catch (exception: IOException) {
            // A package made by an earlier init of this process keeps its part; with none the
            // cause is thrown.
            if (!::mContentPart.isInitialized) throw exception
        }
        // Attaching the part sends the pointer events into it.
        mEditor.part = mContentPart
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: RecognizeHelper? = null;

        private val TAG = RecognizeHelper::class.java.simpleName

        fun getInstance(): RecognizeHelper {
            return instance ?: synchronized(this) {
                instance ?: RecognizeHelper().also {
                    instance = it
                }
            }
        }

    }
}
