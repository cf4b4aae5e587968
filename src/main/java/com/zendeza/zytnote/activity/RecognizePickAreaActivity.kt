/*
 * Shows a note background image in a zoom-and-drag view and returns the area the user picks.
 * readIntentExtras needs the layout already set; it reads the title and image path and starts the
 * image load. The complete button writes the cropped bitmap to a PNG and sends its path and crop
 * points back to the caller.
 */
package com.zendeza.zytnote.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.FrameLayout
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import app.account.GlideHelper
import kotlinx.android.synthetic.main.activity_recognize_pick_area.*
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import app.util.DensityUtils
import app.util.ImageUtils2

class RecognizePickAreaActivity : ToolbarActivity() {
    private lateinit var title: String
    private lateinit var noteBgPath: String

    companion object

    private fun readIntentExtras() {
        // Both extras are required; a missing one throws here.
        title = intent.getStringExtra("key_title_name")!!
        noteBgPath = intent.getStringExtra("key_note_bg_path")!!
        tv_title.text = title
        loadBackground()
    }

    private fun bindListeners() {
        img_cancel.setOnClickListener {
            finish()
        }
        img_complete.setOnClickListener {
            val bundle = Bundle()

            bundle.putString("key_note_crop_path", ImageUtils2.saveAsPng(
                zoom_drag_view.croppedBitmap, System.currentTimeMillis().toString()
            ))
            bundle.putFloatArray("key_note_crop_points", zoom_drag_view.croppedImage)
            // The result goes back in the launching intent itself, with the crop path and points
            // added.
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun loadBackground() {
        val screenWidth = DensityUtils.getScreenWidth(this)
        GlideHelper.with(this)
            .load(noteBgPath)
            .signature(ObjectKey(System.currentTimeMillis()))
            .placeholder(R.mipmap.ic_default_thumbnail)
            .dontAnimate()
            .into(object : SimpleTarget<Drawable>() {

                // The view is set to fill its parent before the drawable is shown in it.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    val scale = DensityUtils.getScreenWidth(this@RecognizePickAreaActivity) / resource.minimumWidth
                    val scaledHeight = resource.minimumHeight

                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    zoom_drag_view.layoutParams = layoutParams
                    zoom_drag_view.setImageDrawable(resource)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before readIntentExtras, which writes to tv_title and fills the zoom
        // view.
        setContentView(R.layout.activity_recognize_pick_area)
        super.onCreate(savedInstanceState)
        readIntentExtras()
        bindListeners()
    }
}
