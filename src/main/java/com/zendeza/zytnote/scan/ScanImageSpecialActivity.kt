/*
 * Turns one scanned image file into a filtered, rotated and fine-tuned picture, then saves it as
 * JPEG and hands it to PDF or Word export. Initial setup posts loadImageInBackground, which
 * decodes the file on a worker thread and messages the main-thread handler. The handler builds
 * four preview variants and selects the third. selectItem, applyRotation and applyFilters share
 * sourceBitmap (the chosen variant, unrotated) and displayBitmap (what is shown and saved). The
 * rotate buttons turn displayBitmap directly and count quarter turns in rotation, so a later
 * variant pick or slider change can rebuild the same orientation from sourceBitmap.
 */
package com.zendeza.zytnote.scan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.ViewBindingActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.zendeza.zytnote.R
import app.binding.ScanActivityImageSpecialBinding
import me.pqpo.smartcropperlib.SmartCropper
import app.model.FilterItem
import pdf.PdfExporter
import app.popup.PicFineTunePopup
import app.util.ToastUtils
import app.util.ClickableHost
import com.zendeza.lib.pen.cache.FileUtils
import app.util.ImageUtils
import app.util.ImageUtils2
import app.util.SingleClickUtils
import kotlin.math.abs

class ScanImageSpecialActivity : ViewBindingActivity<ScanActivityImageSpecialBinding>(), ClickableHost {

    /**
     * Path of the image to edit, read from the "imagePath" extra; the file is deleted when the
     * activity is destroyed.
     */
    private lateinit var mPath: String
    private var sourceBitmap: Bitmap? = null
    /**
     * Rotated base image cached while the fine-tune popup is open, so each slider move refilters
     * it without rotating again; cleared on dismiss.
     */
    private var tuneBitmap: Bitmap? = null
    private var displayBitmap: Bitmap? = null
    private var fineTunePopup: PicFineTunePopup? = null
    /**
     * 1 exports a PDF on finish; any other value opens the Word preview.
     */
    private var optionType = 1
    private val effectItems = ArrayList<FilterItem>()

    // Fine-tune adjustment factors
    private var brightnessFactor = 1f
    private var contrastFactor = 1f
    private var saturationFactor = 1f
    /**
     * Slider positions kept so that a reopened popup starts where the user left it; 50 maps to a
     * neutral factor of 1.
     */
    private var brightnessProgress = 50
    private var contrastProgress = 50
    private var saturationProgress = 50

    /**
     * Starts at -1 so the first selectItem call is never skipped by the same-index check.
     */
    private var selectedIndex = -1
    /**
     * Net quarter turns: +1 per right turn, -1 per left turn; sign gives direction, e.g. -5 means
     * five left turns.
     */
    private var rotation = 0

    /**
     * Runs on the main thread after decodeImage has finished, so sourceBitmap is either decoded or
     * null from a failed decode.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val bitmap = sourceBitmap
            if (bitmap != null) {
                binding.cropImageView.setImageBitmap(displayBitmap)
                effectItems.clear()
                // Every variant is derived from this mutable ARGB_8888 copy.
                val original = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                effectItems.add(FilterItem(original, false, getString(R.string.original)))
                effectItems.add(
                    FilterItem(
                        ImageUtils.adjustBrightness(original, 60),
                        false,
                        getString(R.string.brighten_up)
                    )
                )
                effectItems.add(
                    FilterItem(
                        ImageUtils.adjustBrightness(
                            SmartCropper.sharp(original),
                            70
                        ),
                        true,
                        getString(R.string.enhance)
                    )
                )
                effectItems.add(
                    FilterItem(
                        ImageUtils.toGrayscale(original),
                        false,
                        getString(R.string.gray_scale)
                    )
                )
                refreshEffectList()
                // Starts on the enhance variant, which replaces sourceBitmap and redraws with the
                // current rotation and tuning.
                selectItem(2)
            } else {
                ToastUtils.show(this@ScanImageSpecialActivity, "图片解析失败")
            }
        }
    }

    /**
     * Builds one colour matrix from the three factors, draws bitmap through it into a new bitmap
     * and shows it; keep also makes the result the bitmap that finish saves.
     */
    private fun applyFilters(bitmap: Bitmap, keep: Boolean) {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val brightnessMatrix = ColorMatrix().apply {
            set(
                floatArrayOf(
                    brightnessFactor, 0f, 0f, 0f, 0f,
                    0f, brightnessFactor, 0f, 0f, 0f,
                    0f, 0f, brightnessFactor, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        }
        // Keeps mid-grey fixed while contrast scales distance from it: at factor 2 the offset is
        // -128, so channel 200 becomes 272 (clamped to 255) and 64 becomes 0.
        val contrastOffset = (1f - contrastFactor) * 128f
        val contrastMatrix = ColorMatrix().apply {
            set(
                floatArrayOf(
                    contrastFactor, 0f, 0f, 0f, contrastOffset,
                    0f, contrastFactor, 0f, 0f, contrastOffset,
                    0f, 0f, contrastFactor, 0f, contrastOffset,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        }
        val saturationMatrix = ColorMatrix().apply {
            setSaturation(saturationFactor)
        }
        val combinedMatrix = ColorMatrix()
        // Each postConcat applies after the previous one, so brightness scales first, then
        // contrast, then saturation.
        combinedMatrix.postConcat(brightnessMatrix)
        combinedMatrix.postConcat(contrastMatrix)
        combinedMatrix.postConcat(saturationMatrix)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(combinedMatrix)
        Canvas(result).drawBitmap(bitmap, 0f, 0f, paint)
        binding.cropImageView.setImageBitmap(result)
        if (keep) {
            displayBitmap = result
        }
    }

    /**
     * Rebuilds the current orientation from sourceBitmap, redraws it with the fine-tune filters
     * and returns the rotated, unfiltered bitmap.
     */
    private fun applyRotation(): Bitmap {
        val targetBitmap: Bitmap
        if (rotation == 0) {
            targetBitmap = sourceBitmap!!
            applyFilters(targetBitmap, true)
        } else {
            val rotated = if (rotation > 0) {
                var result = sourceBitmap
                // Only the remainder matters: rotation 5 gives one right turn, 4 gives none.
                val times = rotation % 4
                for (i in 0 until times) {
                    result = ImageUtils2.rotateBitmapSafe(90, result)
                }
                result
            } else {
                var result = sourceBitmap
                // For rotation -3 this gives three left turns of 90 degrees each.
                val times = abs(rotation) % 4
                for (i in 0 until times) {
                    result = ImageUtils2.rotateBitmapSafe(-90, result)
                }
                result
            }
            targetBitmap = rotated!!
            applyFilters(targetBitmap, true)
        }
        return targetBitmap
    }

    private fun loadImageInBackground() {
        Thread { decodeImage() }.start()
    }

    private fun decodeImage() {
        // decodeFile returns null on an unreadable file; the handler then shows the failure toast.
        sourceBitmap = BitmapFactory.decodeFile(mPath)
        displayBitmap = sourceBitmap
        val msg = Message()
        msg.what = 0
        // Hands control back to the main thread, since views can only be touched there.
        handler.sendMessage(msg)
    }

    private fun showFineTune() {
        if (fineTunePopup == null) {
            fineTunePopup = PicFineTunePopup(
                this,
                brightnessProgress,
                contrastProgress,
                saturationProgress
            )
            fineTunePopup?.setCallback { type, progress ->
                when (type) {
                    // Brightness maps 0..100 to 0.5..1.5; progress 50 gives 1.0.
                    0 -> {
                        brightnessProgress = progress
                        brightnessFactor = (progress + 50) / 100f
                    }

                    1 -> {
                        contrastProgress = progress
                        // 50 gives 1.0 and 100 gives 2.0. A slider value of 0 gives 0, which
                        // flattens every colour channel to mid-grey.
                        contrastFactor = progress / 50f
                    }

                    else -> {
                        saturationProgress = progress
                        // Same mapping as contrast; 0 removes all colour, leaving grey.
                        saturationFactor = progress / 50f
                    }
                }
                // The first move in a popup session rotates and caches the base; later moves reuse
                // it.
                val bitmap = tuneBitmap ?: applyRotation().also { tuneBitmap = it }
                applyFilters(bitmap, true)
            }

            fineTunePopup?.showAbove(binding.layoutBottom)
            // Toggled again on dismiss, so the icon stays highlighted only while the popup is
            // showing.
            binding.ivFineTune.isSelected = !binding.ivFineTune.isSelected

            fineTunePopup?.setOnDismissListener {
                binding.ivFineTune.isSelected = !binding.ivFineTune.isSelected
                fineTunePopup = null
                tuneBitmap = null
            }
        }
    }

    /**
     * Rebuilds one thumbnail row per variant, with its name and a marker shown only for the
     * selected one.
     */
    fun refreshEffectList() {
        if (binding.llContainer.childCount > 0) {
            binding.llContainer.removeAllViews()
        }
        for (i in effectItems.indices) {
            val item = effectItems[i]
            // Inflating with the container as parent attaches the row and returns the container,
            // so the new row is its child at index i.
            val container = LayoutInflater.from(this).inflate(R.layout.item_img_special, binding.llContainer) as LinearLayout
            val ll = container.getChildAt(i)
            ll.tag = i
            ll.setOnClickListener { v -> selectItem(v.tag as Int) }
            val tv = ll.findViewById<TextView>(R.id.tv_name)
            val iv = ll.findViewById<ImageView>(R.id.iv)
            val view = ll.findViewById<View>(R.id.view)
            iv.setImageBitmap(item.bitmap)
            view.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
            tv.text = item.label
            tv.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * Makes the chosen variant the new sourceBitmap, so later rotation and tuning start from that
     * filtered image.
     */
    fun selectItem(index: Int) {
        if (index == selectedIndex) return
        for (i in effectItems.indices) {
            val item = effectItems[i]
            val isSelected = i == index
            item.selected = isSelected
            if (isSelected) {
                sourceBitmap = item.bitmap
            }
        }
        applyRotation()
        selectedIndex = index
        refreshEffectList()
    }

    @Subscribe
    fun closePage(event: String) {
        if (event == "close_ScanImageCropActivity") {
            finish()
        }
    }

    override val bindingInflater: (LayoutInflater) -> ScanActivityImageSpecialBinding
        get() = ScanActivityImageSpecialBinding::inflate

    override fun initListeners() { }

    override fun initData() {
        SingleClickUtils.setSingleClickListener(binding.ivBack, this)
        SingleClickUtils.setSingleClickListener(binding.ivRotateLeft, this)
        SingleClickUtils.setSingleClickListener(binding.ivRotateRight, this)
        SingleClickUtils.setSingleClickListener(binding.ivFineTune, this)
        SingleClickUtils.setSingleClickListener(binding.tvFinish, this)
    }

    override fun initView() {
        RxBus.get().register(this)
        // Throws if the extra is missing; start always supplies it.
        mPath = intent.getStringExtra("imagePath")!!
        optionType = intent.getIntExtra("optionType", 1)
        binding.cropImageView.setShowGuideLine(false)
        // Posting defers decoding until the view has been attached and laid out.
        binding.cropImageView.post { loadImageInBackground() }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.ivRotateLeft -> {
                // Rotates what is shown, including any fine-tuning, instead of rebuilding from
                // sourceBitmap.
                displayBitmap = ImageUtils2.rotateBitmapSafe(-90, displayBitmap)
                binding.cropImageView.setImageBitmap(displayBitmap)
                rotation--
            }
            R.id.ivRotateRight -> {
                displayBitmap = ImageUtils2.rotateBitmapSafe(90, displayBitmap)
                binding.cropImageView.setImageBitmap(displayBitmap)
                rotation++
            }
            R.id.ivFineTune -> showFineTune()
            R.id.tvFinish -> {
                val outputPath = PdfExporter.newOutputPath(this)
                // Saves exactly what is on screen, including rotation and filters.
                ImageUtils2.saveBitmapToFile(displayBitmap, outputPath, Bitmap.CompressFormat.JPEG)
                if (optionType == 1) { // 生成pdf
                    PdfExporter.export(this, arrayListOf(outputPath), callback = { pdfPath ->
                        pdfPath?.let {
                            ScanPdfPreviewActivity.start(this, it)
                        }
                    })
                } else { // 生成word
                    ScanWordPreviewActivity.start(this, arrayListOf(outputPath))
                }
            }
        }
    }

    override fun onDestroy() {
        FileUtils.deleteFile(mPath)
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        fun start(context: Context, imagePath: String, optionType: Int) {
            // Kept in a static field only as the application context, not the caller's.
            appContext = context.applicationContext
            val intent = Intent(context, ScanImageSpecialActivity::class.java)
            intent.putExtra("imagePath", imagePath)
            intent.putExtra("optionType", optionType)
            context.startActivity(intent)
        }
    }
}
