/*
 * Shows the picked images in a pager, one crop view per page, and lets the user rotate, reset the
 * crop to the full image, retake or delete the current page. Each page waits until its crop view
 * has been posted, then decodes its image, records a MultipleImgBean in cropBeans keyed by page
 * position, and passes the bean to the main-thread handler, which loads the bitmap. Next runs only
 * when every image has a bean. It crops and saves every page in a coroutine, collects the saved
 * paths in resultPaths, and navigateAfterCrop then chooses the next screen from singleMode and
 * optionType. Retake and delete clear cropBeans and rebuild every page, and saved crop files are
 * deleted on destroy.
 */
package com.zendeza.zytnote.scan

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.luck.picture.lib.entity.LocalMedia
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.ReTakePhotoActivity
import app.binding.ScanActivityImageCropBinding
import com.zendeza.zytnote.model.jbean.MultipleImgBean
import com.zendeza.zytnote.widget.LoadingDialog
import app.base.ViewBindingActivity
import app.dialog.CommonDialog
import app.util.ToastUtils
import app.util.ClickableHost
import com.zendeza.lib.pen.cache.FileUtils
import app.util.ImageUtils2
import app.util.setSingleClickListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.pqpo.smartcropperlib.view.CropImageView
import pdf.PdfExporter

/**
 * 图片裁剪页面
 */
class ScanImageCropActivity : ViewBindingActivity<ScanActivityImageCropBinding>(), ClickableHost {

    companion object {
        /**
         * Puts the list and option type under the extra keys that initView reads back.
         */
        fun start(
            context: Context,
            imagePaths: ArrayList<LocalMedia>,
            optionType: Int,
        ) {
            val intent = Intent(context, ScanImageCropActivity::class.java)
            intent.putExtra("imagePaths", imagePaths)
            intent.putExtra("optionType", optionType)
            context.startActivity(intent)
        }
    }

    private lateinit var imagePaths: ArrayList<LocalMedia>
    /**
     * Index of the page on screen, set by onPageSelected and by delete; it is also the position
     * key used to look up cropBeans.
     */
    private var currentIndex = 0

    /**
     * Taken once from the first crop view that loads; if either side is zero, both fall back to
     * 680 by 1013.
     */
    private var cropWidth = 0 // 图片裁剪的宽
    private var cropHeight = 0 // 图片裁剪的高

    /**
     * 1-导出高保真pdf，2-导出可编辑word
     */
    private var optionType = 1

    /**
     * initView clears this only when more than one image arrives; deleting pages later does not
     * set it back.
     */
    private var singleMode = true  //处理是否是单张图逻辑

    /**
     * Holds at most one bean per page position, so its size equals imagePaths.size only once every
     * page has loaded.
     */
    private val cropBeans = arrayListOf<MultipleImgBean>()

    private var firstLoad = true
    private val resultPaths = mutableListOf<String>() // 裁剪后保存的文件路径

    /**
     * For what 0, a non-empty key_data dismisses the loading dialog and an empty one shows the
     * crop-fail toast; any other what loads the bean's bitmap into its crop view on the main
     * looper.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val what = msg.what
            val data = msg.data
            if (what == 0) {
                if (!TextUtils.isEmpty(data.getString("key_data"))) {
                    LoadingDialog.dismissCurrent()
                } else {
                    ToastUtils.showToast(this@ScanImageCropActivity, getString(R.string.crop_fail))
                }
            } else {
                val imageBean = data.getSerializable("key_multiple_image_bean") as MultipleImgBean
                imageBean.cropImageView.setImageToCrop(imageBean.bitmap)
            }
        }
    }

    private val pagerAdapter by lazy {
        object : PagerAdapter() {

            // 这里涉及到第一次进来的时候cropWidth,cropHeight为0
            private fun loadCropBean(
                activity: ScanImageCropActivity,
                cropImageView: CropImageView,
                path: String,
                position: Int,
            ) {
                // Only the first call reads the view size, and it runs from cropImageView.post, so
                // the view has been added to the pager by then.
                if (activity.firstLoad) {
                    activity.cropWidth = cropImageView.width
                    activity.cropHeight = cropImageView.height
                    activity.firstLoad = false
                }
                if (activity.cropHeight == 0 || activity.cropWidth == 0) {
                    activity.cropWidth = 680
                    activity.cropHeight = 1013
                }
                // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that
                // null is stored in the bean as is.
                val bitmap = BitmapFactory.decodeFile(path)
                val imageBean = MultipleImgBean().apply {
                    this.bitmap = bitmap
                    this.cropImageView = cropImageView
                    imgPath = path
                    this.position = position
                }
                // Pages rebuilt after notifyDataSetChanged load again, so the older bean for the
                // same position is dropped before the new one is added.
                activity.cropBeans.removeAll { it.position == position }
                activity.cropBeans.add(imageBean)
                // Sends the bean as what 1, so setImageToCrop runs in a later main-thread message
                // and not inside this call.
                val msg = activity.handler.obtainMessage()
                val data = Bundle()
                data.putSerializable("key_multiple_image_bean", imageBean)
                msg.data = data
                msg.what = 1
                activity.handler.sendMessage(msg)
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }

            override fun getCount(): Int = imagePaths.size

            /**
             * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page,
             * which is how retake and delete bring in new images; each rebuilt page posts a fresh
             * load.
             */
            override fun getItemPosition(`object`: Any): Int = POSITION_NONE

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val item = LayoutInflater.from(this@ScanImageCropActivity)
                    .inflate(R.layout.multiple_picture_image_preview, container, false)
                val cropImageView = item.findViewById<CropImageView>(R.id.cv)
                cropImageView.setShowGuideLine(false)
                val path = imagePaths[position].path
                // Defers decoding until the inflated view has been added to the container below.
                cropImageView.post { loadCropBean(this@ScanImageCropActivity, cropImageView, path, position) }
                container.addView(item, 0)
                return item
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
        }
    }

    /**
     * Looks up the bean by position. The fallback counts from the end: with 3 beans and
     * currentIndex 0 it returns cropBeans[2]. Rotate and crop check for a matching bean first, so
     * they never reach the fallback.
     */
    private fun currentBean(): MultipleImgBean =
        cropBeans.find { it.position == currentIndex } ?: cropBeans[cropBeans.size - 1 - currentIndex]

    /**
     * Receives RxBus String events while registered, which runs from initView to onDestroy; only
     * the exact close event finishes the page.
     */
    @Subscribe
    fun closePage(event: String) {
        if ("close_ScanImageCropActivity" == event) {
            finish()
        }
    }

    override val bindingInflater: (LayoutInflater) -> ScanActivityImageCropBinding get() = ScanActivityImageCropBinding::inflate

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        // Shows a one-based counter, for example 1/3 on the first of three pages.
        binding.pictureTitle.text = "${currentIndex + 1}/${imagePaths.size}"
        binding.picturePreviewPager.adapter = pagerAdapter
        // Keeps every page alive, so all beans stay loaded and are included when Next crops.
        binding.picturePreviewPager.offscreenPageLimit = imagePaths.size
        binding.picturePreviewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {
                binding.pictureTitle.text = "${position + 1}/${imagePaths.size}"
                currentIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun initData() {
        binding.ivBack.setSingleClickListener(this)
        binding.ivRotate.setSingleClickListener(this)
        binding.ivCorp.setSingleClickListener(this)
        binding.ivRetake.setSingleClickListener(this)
        binding.ivDelete.setSingleClickListener(this)
        binding.tvNext.setSingleClickListener(this)
    }

    /**
     * imagePaths is lateinit and is read by initListeners and the adapter, so this must run before
     * them.
     */
    override fun initView() {
        RxBus.get().register(this)
        imagePaths = intent.getSerializableExtra("imagePaths") as ArrayList<LocalMedia>
        optionType = intent.getIntExtra("optionType", 1)
        if (imagePaths.size > 1) {
            binding.pictureTitle.visibility = View.VISIBLE
            singleMode = false
        } else {
            binding.pictureTitle.visibility = View.GONE
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) return

        // A retake result replaces the image at currentIndex. Then all beans are cleared and every
        // page is rebuilt, so Next stays inactive until all pages have loaded again.
        if (requestCode == 1001 && data != null) {
            val imageBean =
                data.extras!!.getParcelable<Parcelable>("key_multiple_image_bean")!! as LocalMedia
            imagePaths.removeAt(currentIndex)
            imagePaths.add(currentIndex, imageBean)
            cropBeans.clear()
            pagerAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v?.id) {
            R.id.ivBack -> finish()

            R.id.ivRotate -> {
                // Does nothing until the current page has loaded; each tap turns the stored bitmap
                // another 90 degrees and reloads it into the crop view.
                if (cropBeans.none { it.position == currentIndex }) return
                val bean = currentBean()
                val rotateBitmap = ImageUtils2.rotateBitmap(90, bean.bitmap)
                bean.bitmap = rotateBitmap
                bean.cropImageView.setImageToCrop(bean.bitmap)
            }

            // Resets the current page's crop to the whole image, but only after that page has
            // loaded.
            R.id.ivCorp -> if (cropBeans.any { it.position == currentIndex }) currentBean().cropImageView.setFullImgCrop()

            R.id.ivRetake -> {
                val intent = Intent(this, ReTakePhotoActivity::class.java)
                intent.putExtra("key_multiple_image_bean_position", currentIndex)
                // Request code 1001 is what onActivityResult matches to handle the returned image.
                startActivityForResult(intent, 1001)
            }

            R.id.ivDelete -> showDeleteConfirmDialog()

            R.id.tvNext -> {
                // Next does nothing until every page has loaded its bean.
                if (cropBeans.size > 0 && cropBeans.size == imagePaths.size) {
                    // 执行裁剪
                    LoadingDialog.showDialog(this, 0, getString(R.string.label_edit_note_saving))
                    // Removes the files from an earlier Next before cropping again, so repeated
                    // taps leave no old outputs behind.
                    resultPaths.forEach { FileUtils.deleteFile(it) }
                    resultPaths.clear()
                    val activity = this
                    // Beans are added in load order, which can differ from page order; sorting by
                    // position keeps resultPaths in page order.
                    val beans = cropBeans.sortedBy { it.position }
                    // Crops and file writes run off the main thread, and navigation goes back to
                    // the UI thread. A failed save is skipped, so resultPaths ends up shorter than
                    // beans.
                    GlobalScope.launch {
                        for (bean in beans) {
                            val cropImage = bean.cropImageView.crop()
                            val croppedPath = PdfExporter.newOutputPath(activity)
                            if (ImageUtils2.saveBitmapToFile(cropImage, croppedPath, Bitmap.CompressFormat.JPEG)) {
                                resultPaths.add(croppedPath)
                            }
                        }
                        activity.runOnUiThread { navigateAfterCrop(activity) }
                    }
                }
            }
        }
    }

    /** 裁剪 + 生成全部 resultPaths 之后跳转下一页。 */
    private fun navigateAfterCrop(a: ScanImageCropActivity) {
        // A shorter resultPaths means at least one save failed. For example, 3 beans and 2 paths
        // gives a toast and no navigation; the 2 saved files stay listed and are deleted on the
        // next Next or on destroy.
        if (a.resultPaths.size != a.cropBeans.size) {
            LoadingDialog.dismissCurrent()
            ToastUtils.showToast(a, a.getString(R.string.crop_fail))
            return
        }
        LoadingDialog.dismissCurrent()
        // A single image goes on alone as resultPaths[0], whatever optionType is.
        if (a.singleMode) {
            // 单张图片去到特殊处理界面
            ScanImageSpecialActivity.start(a, a.resultPaths[0], a.optionType)
        } else {
            if (a.optionType == 1) {
                val allImagePath: MutableList<String> = a.resultPaths
                // The preview opens only when export hands back a non-null path; otherwise the
                // page simply stays open with the dialog already dismissed.
                PdfExporter.export(a, allImagePath) { pdfFilePath ->
                    if (pdfFilePath != null) {
                        ScanPdfPreviewActivity.start(a, pdfFilePath)
                    }
                }
            } else {
                val allImagePath: MutableList<String> = a.resultPaths
                ScanWordPreviewActivity.start(a, allImagePath)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDeleteConfirmDialog() {
        CommonDialog.Builder()
            .setMessage(getString(R.string.multiple_pics_preview_confirm_tips))
            .setLeftButton(getString(R.string.cancel)) { it.dismiss() }
            .setRightButton(getString(R.string.delete_note_dialog_right_button_text)) {
                // With several images, the current one is removed and the index is pulled back
                // when it falls off the end: at index 2 of 3, the list shrinks to 2 and the index
                // becomes 1. Deleting the last remaining image closes the page.
                if (imagePaths.size > 1) {
                    // 删除指定的图片
                    imagePaths.removeAt(currentIndex)
                    if (currentIndex >= imagePaths.size) {
                        currentIndex -= 1
                    }
                    cropBeans.clear()
                    pagerAdapter.notifyDataSetChanged()
                    binding.pictureTitle.text = "${currentIndex + 1}/${imagePaths.size}"
                    it.dismiss()
                } else {
                    it.dismiss()
                    finish()
                }
            }
            .create().showIn(supportFragmentManager)
    }

    override fun onDestroy() {
        // Deletes any crop outputs still listed, then unregisters from RxBus to match the register
        // call in initView.
        resultPaths.forEach { FileUtils.deleteFile(it) }
        RxBus.get().unregister(this)
        super.onDestroy()
    }

}
