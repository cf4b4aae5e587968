/*
 * Runs online OCR over a batch of image files and shows the combined text in an editable field
 * that the user can copy or share as a Word document. initView reads the image paths and mode flag
 * from the intent and builds the OCR parameters. initListeners then sends every image to the
 * recognizer. Each callback stores its page text by request index and counts completions, whether
 * the request succeeded or failed. When the count reaches the number of paths, showAllResults
 * joins the pages in request order. onDestroy deletes the shared document and every input image.
 */
package com.zendeza.zytnote.scan

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.FileProvider
import app.account.AccountManager
import app.account.KeyedTag
import app.base.ViewBindingActivity
import codec.ImageCodec
import databinding.ScanActivityWordPreviewBinding
import org.greenrobot.eventbus.EventBus
import app.network.ApiClient
import app.network.BaseObserver
import app.network.NoteRequests
import app.network.RxSchedulers
import app.network.subscribe
import note.paging.EditNoteRepository
import app.util.ToastUtils
import app.util.ClickableHost
import app.util.DateUtils
import com.zendeza.lib.pen.cache.FileUtils
import app.util.ImageUtils2
import app.util.RomUtils
import app.util.SingleClickUtils
import com.hwangjr.rxbus.RxBus
import com.youdao.ocr.online.ImageOCRecognizer
import com.youdao.ocr.online.OCRListener
import com.youdao.ocr.online.OCRParameters
import com.youdao.ocr.online.OCRParameters.Builder
import com.youdao.ocr.online.OCRResult
import com.youdao.ocr.online.OcrErrorCode
import com.youdao.ocr.online.RecognizeLanguage
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.widget.LoadingDialog
import java.io.ByteArrayOutputStream
import java.io.File

class ScanWordPreviewActivity : ViewBindingActivity<ScanActivityWordPreviewBinding>(), ClickableHost {
    /**
     * Read from the "imagePathList" extra in initView. initListeners and onDestroy iterate it, so
     * initView must have run before either of them.
     */
    private lateinit var imagePathList: ArrayList<String>
    private lateinit var ocrParameters: OCRParameters
    /**
     * Taken from the "fromWhere" extra. It picks the save button's label, whether the copy and
     * recognize-again buttons are shown, and which bus message save posts.
     */
    private var fromScanCrop = false
    /**
     * Incremented by both onResult and onError. Completion is detected only when it equals
     * imagePathList.size.
     */
    private var needRecognizedSize = 0
    /**
     * Stays empty until a .docx export succeeds. onDestroy passes it to deleteFile either way.
     */
    private var shareFilePath = ""

    override val bindingInflater: (LayoutInflater) -> ScanActivityWordPreviewBinding
        get() = ScanActivityWordPreviewBinding::inflate

    /**
     * Returns false instead of throwing if the clipboard service is null, because the
     * NullPointerException from the !! is caught. In that case no success toast is shown.
     */
    private  fun copyToClipboard(displayText:String):Boolean{
        try {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
            val clipData: ClipData = ClipData.newPlainText("Label", displayText)
            clipboard!!.setPrimaryClip(clipData)
            return true
        } catch (e: java.lang.Exception) {
            return false
        }
    }

    /**
     * Each recognizeImage call opens its own loading dialog, and each callback dismisses the
     * current one.
     */
    override fun initListeners() {
        reportOcrTime()
        if (fromScanCrop) {
            binding.tvSave.text = getString(R.string.menu_save)
            binding.btRecognizeAgain.visibility = View.VISIBLE
            binding.btCopy.visibility = View.VISIBLE
        } else {
            binding.tvSave.text = getString(R.string.scan_preview_close)
        }
        for (path in imagePathList) {
            recognizeImage(path)
        }
    }

    override fun initData() {
        SingleClickUtils.setSingleClickListener(binding.ivBack, this)
        SingleClickUtils.setSingleClickListener(binding.btnShare, this)
        SingleClickUtils.setSingleClickListener(binding.tvSave, this)
        SingleClickUtils.setSingleClickListener(binding.btRecognizeAgain, this)
        SingleClickUtils.setSingleClickListener(binding.btCopy, this)
    }

    override fun initView() {
        // The !! throws if the extra is missing. start always puts it.
        imagePathList = intent.getStringArrayListExtra("imagePathList")!!
        fromScanCrop = intent.getBooleanExtra("fromWhere", false)
        // With TYPE_LINE the result is read through the regions_Line branch of showResult.
        ocrParameters = Builder()
                .source("youdaoocr")
                .timeout(100000)
                .type(OCRParameters.TYPE_LINE)
                .lanType(RecognizeLanguage.LINE_AUTO.getCode()).build()
        // This timestamp also becomes the shared file's name: docDir + "share/" + timestamp +
        // ".docx".
        binding.tvTime.text = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")
    }

    override fun onClick(v: View) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.btnShare -> {
                shareAsWord()
            }
            // Both branches finish the screen. A scan-crop caller gets a KeyedTag on EventBus;
            // otherwise the crop screen is told through RxBus to close.
            R.id.tv_save -> {
                if (fromScanCrop) {
                    val keyedTag = KeyedTag(110030)
                    EventBus.getDefault().post(keyedTag)
                } else {
                    RxBus.get().post("close_ScanImageCropActivity")
                }
                finish()
            }
            R.id.bt_recognize_again -> {
                finish()
            }
            R.id.bt_copy -> {
                if (copyToClipboard(binding.etResult.text.toString())){
                    ToastUtils.show(this, getString(R.string.copy_success))
                }
            }
            else -> {
            }
        }
    }

    /**
     * The input images are deleted here, so callers must not rely on them after this screen
     * closes.
     */
    override fun onDestroy() {
        FileUtils.deleteFile(shareFilePath)
        for (path in imagePathList) {
            FileUtils.deleteFile(path)
        }
        super.onDestroy()
    }
    /**
     * 保存为word，并分享
     */
    private fun shareAsWord() {
        val strData = binding.etResult.getText().toString()
        val arrData = strData.toByteArray()
        // An empty result shows a toast and exports nothing.
        if (arrData.isNotEmpty()) {
            LoadingDialog.showOnUiThread(this, 0, getString(R.string.sharring))
            val shareStr = "share/" + binding.tvTime.getText()

            shareFilePath = ""
            val dirPath = FileUtils.docDir + "share/"
            val file = File(dirPath)
            // Clears the previous share directory, so only the newest export stays on disk.
            FileUtils.deleteDirectory(file)
            if (file.exists()) {
                file.delete()
            }
            val repository = EditNoteRepository(RoomAiWriterDatabase.getInstance(this), NoteRequests())
            // On success the path is rebuilt from docDir, shareStr and ".docx", matching the name
            // given to exportDoc. The loading dialog is dismissed whether the export succeeded or
            // failed.
            repository.exportDoc(strData, shareStr) { success ->
                if (success) {
                    shareFilePath = FileUtils.docDir + shareStr + ".docx"
                    if (!TextUtils.isEmpty(shareFilePath)) {
                        val outPath = File(shareFilePath)
                        // FileProvider needs this authority to match a provider declared for the
                        // app. Otherwise getUriForFile throws.
                        val authority = "com.zendeza.zytnote.fileProvider"
                        val shareUri = FileProvider.getUriForFile(this, authority, outPath)
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.app_share)))
                    }
                } else {
                    ToastUtils.show(this@ScanWordPreviewActivity, getString(R.string.share_word_failed))
                }
                LoadingDialog.dismissCurrent()
            }
        } else {
            ToastUtils.show(this, getString(R.string.no_data_save))
        }
    }

    private val resultBuilder = StringBuilder()
    /**
     * Keys are request indices, so pages keep their order even if responses arrive out of order.
     * Failed pages have no entry.
     */
    private val pageResults = HashMap<Int, String>()
    /**
     * Incremented once per recognizeImage call. It is the exclusive upper bound for
     * showAllResults.
     */
    private var requestedSize = 0

    //有道结果处理
    private fun showResult(it: OCRResult): String {
        // TEXT results join words with spaces and end each line with a newline. LINE results take
        // each line's text whole.
        val contentBuilder = StringBuilder()
        if (OCRParameters.TYPE_TEXT == it.type) {
            val regions = it.regions
            for (region in regions) {
                val lines = region.lines
                for (line in lines) {
                    val words = line.words
                    for (word in words) {
                        contentBuilder.append(word.getText()).append(" ")
                    }
                    contentBuilder.append("\n")
                }
            }
        } else {
            //LINE
            val regionsLine = it.regions_Line
            for (region in regionsLine) {
                val lines = region.lines
                for (line in lines) {
                    contentBuilder.append(line.text).append("\n")
                }
            }
        }
        var pageResult: String = contentBuilder.toString()
        if (!TextUtils.isEmpty(pageResult)) {
            // Drops the trailing newline. For lines "a" and "b" the builder holds "a\nb\n", which
            // becomes "a\nb".
            pageResult = pageResult.substring(0, pageResult.length - 1)
        }
        return pageResult
    }

    //开始识别图片
    private fun recognizeImage(path: String) {
        // Captured before the asynchronous call so the callback writes to this image's slot. Three
        // images get indices 0, 1 and 2.
        val pageIndex = requestedSize++
        // 1、获取压缩后的图片
        val imagePath = ImageUtils2.compressImageFile(path)
        // 2、获取到压缩后的bitmap
        val bitmap = BitmapFactory.decodeFile(imagePath)
        // 3、将bitmap压缩
        val baos = ByteArrayOutputStream()
        val quality = 100
        // The first attempt uses full quality. It is only lowered if the base64 text is too long.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        // 4、将byte[] 转换为 字符串
        val buffer = baos.toByteArray()
        var baseImage = ImageCodec.encodeBase64(buffer)
        var byte_count: Int = baseImage.length
        var len: Int = byte_count
        var nowQuality = quality
        // The limit is 1.4 × 1024 × 1024 base64 characters. Quality drops by 10 each pass (90, 80,
        // … 0), so there are at most ten re-encodes. The loop stops at quality 0 even if the text
        // is still over the limit.
        while (len > 1.4680064E6 && nowQuality > 0) {  //循环判断如果压缩后图片是否大于 1400k,大于继续压缩
            nowQuality -= 10
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, nowQuality, baos)
            val buffer = baos.toByteArray()
            baseImage = ImageCodec.encodeBase64(buffer)
            len = baseImage.length
        }
        // 添加统计，上传OCR识别次数
        if (AccountManager.hasUid()) {
            val apiService = ApiClient.getInstance()
            apiService.addOperateRecord(AccountManager.getUid(), AccountManager.getAccessToken(), 2)
                .compose(RxSchedulers.applyThreadSchedulers())
                .subscribe(object : BaseObserver<Any>(this) {
                    override fun onSuccess(`object`: Any?) {

                    }
                })
        }

        LoadingDialog.showDialog(this, 0, getString(R.string.recognizing))

        // Callbacks may arrive off the main thread. Both handlers post to the UI thread, so view
        // updates and the shared counter and map are only touched there.
        ImageOCRecognizer.getInstance(ocrParameters).recognize(baseImage, object : OCRListener {
            override fun onError(error: OcrErrorCode) {
                runOnUiThread {
                    LoadingDialog.dismissCurrent()
                    ToastUtils.show(this@ScanWordPreviewActivity, getString(R.string.can_not_reg))
                    // A failed image still counts toward completion, so the batch finishes. Its
                    // page is simply missing from the output.
                    needRecognizedSize++
                    if (needRecognizedSize == imagePathList.size) {
                        showAllResults()
                    }
                }
            }

            override fun onResult(recognizeResults: OCRResult, input: String) {
                runOnUiThread {
                    LoadingDialog.dismissCurrent()
                    val pageResult: String = showResult(recognizeResults)
                    // Both results and errors are counted, so the text appears once every image
                    // has returned.
                    needRecognizedSize++
                    pageResults[pageIndex] = pageResult
                    // With n images this matches on the n-th callback, so the text is shown once for
                    // the whole batch.
                    if (needRecognizedSize == imagePathList.size) {
                        // Results are shown only after the last of the n callbacks, whether it
                        // succeeds or fails.
                        showAllResults()
                    }
                }
            }
        })
    }

    /**
     * Walks indices in order and skips missing pages. Pages {0:"a", 2:"c"} give "a\nc\n", which is
     * trimmed to "a\nc".
     */
    private fun showAllResults() {
        for (i in 0 until requestedSize) {
            pageResults[i]?.let { resultBuilder.append(it).append("\n") }
        }
        var allResult = resultBuilder.toString()
        if (!TextUtils.isEmpty(allResult)) {
            allResult = allResult.substring(0, allResult.length - 1)
        }
        binding.etResult.setText(allResult)
    }

    //调用接口通知后台客户端拍照识别
    private fun reportOcrTime() {
        // Reports one photo recognition for this user and device. The response is ignored.
        val countCall = ApiClient.getInstance().getOcrTimes(AccountManager.getUid(), RomUtils.getDeviceId(this), 1)
        subscribe(countCall) { }
    }

    companion object {
        /**
         * The list becomes the "imagePathList" extra, and fromOcr becomes "fromWhere", which
         * initView reads into fromScanCrop.
         */
        fun start(context: Context, imagePathList: List<String>, fromOcr: Boolean = false) {
            val intent = Intent(context, ScanWordPreviewActivity::class.java)
            intent.putExtra("imagePathList", imagePathList as ArrayList<String>)
            intent.putExtra("fromWhere", fromOcr)
            context.startActivity(intent)
        }
    }
}
