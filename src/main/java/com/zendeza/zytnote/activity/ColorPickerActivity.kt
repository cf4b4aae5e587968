/*
 * Shows a ColorPickerView and copies its chosen color into preview views when the confirm button
 * is pressed. onCreate inflates the layout, makes this activity the button's click listener and
 * sets up the picker's magnifier and corner drawing. onClick reads the picker's current color and
 * RGB array, then colors a label, a swatch and a tinted vector icon and writes the components and
 * their hex form into the swatch.
 */
package com.zendeza.zytnote.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.util.AppUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.widget.ColorPickerView

class ColorPickerActivity: ToolbarActivity(),View.OnClickListener {
    /**
     * Filled only on confirm, so it must not be read before the first click; indices 0, 1 and 2 go
     * to Color.rgb as red, green and blue.
     */
    private lateinit var rgbArray:IntArray

    @SuppressLint("ResourceType")
    override fun onClick(v: View?) {
       when(v?.id){
           R.id.btn_confirm -> {
               val curColor:Int=
                   findViewById<ColorPickerView>(R.id.main_colorPickerView).curRGBColor
               findViewById<TextView>(R.id.textview_temp).setTextColor(curColor)
               findViewById<TextView>(R.id.textview_showColor).setBackgroundColor(curColor)
               rgbArray=findViewById<ColorPickerView>(R.id.main_colorPickerView).rgbArray
               val drawable= VectorDrawableCompat.create(resources,R.drawable.ic_smart_pen_bg_color_high,theme)
               // create can return null; the safe call then skips tinting and null is passed to
               // setImageDrawable.
               drawable?.setTint(
                   Color.rgb(
                       rgbArray[0],
                       rgbArray[1],
                       rgbArray[2],
                   ),
               )
               findViewById<AppCompatImageView>(R.id.iv_test).setImageDrawable(drawable)
               // For example, components 255, 0, 128 give "255,0,128---" followed by what
               // AppUtils.rgbToHex returns for them.
               findViewById<TextView>(R.id.textview_showColor).text = "${rgbArray[0]},${rgbArray[1]},${rgbArray[2]}---${
                   AppUtils.rgbToHex(
                       rgbArray[0],
                       rgbArray[1],
                       rgbArray[2]
                   )
               }"

           }
       }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_color_picker_view)
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<ColorPickerView>(R.id.main_colorPickerView).setVisibility(View.VISIBLE)
        findViewById<ColorPickerView>(R.id.main_colorPickerView).setDrawMagnifyCircle(true)
        findViewById<ColorPickerView>(R.id.main_colorPickerView).setDrawMagnifyBounds(true)
        findViewById<ColorPickerView>(R.id.main_colorPickerView).setCornorCircleType(1)
    }
}
