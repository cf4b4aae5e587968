/*
 * Exercises custom views and popups on a bare AppCompatActivity without the app's own Application
 * class. It covers a sort popup and a more-menu popup that report the tapped item, LabelsView
 * selection, DoodleView drawing and undo, and SmartRefreshLayout's drag handling during a refresh.
 * Views are driven directly with clicks and synthetic MotionEvents, and the main looper is idled
 * wherever showing or animating posts work. JUnit builds a new instance, and with it a new
 * activity, for each test.
 */
package com.zendeza.zytnote.widget

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.popup.MoreMenuPopup
import app.popup.SortTypePopup
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.bean.LabelEntity
import com.zendeza.zytnote.widget.smartrefresh.SmartRefreshLayout
import com.zendeza.zytnote.widget.smartrefresh.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Popups report the chosen item, labels are selected by tapping, a doodle is saved with the picture,
 * the notebook list's refresh header follows the finger.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetJobsTest {

    /**
     * Built per test instance, so each test starts with its own resumed, empty activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun popupChoiceReachesListenerAndDismisses() {
        val picked = mutableListOf<Int>()
        // Created with 1 as the current order; every reported choice is appended to picked, which
        // the more menu below also appends to.
        val sort = SortTypePopup(activity, 1) { picked += it }
        sort.showAtLocation(activity.window.decorView, Gravity.START, 0, 0)
        idle()
        sort.contentView.findViewById<View>(R.id.layout_edit_time).performClick()
        // The tapped row is the order the popup was opened with, so nothing is reported and the
        // popup stays open.
        assertTrue("the current order is not offered again", picked.isEmpty() && sort.isShowing)
        sort.contentView.findViewById<View>(R.id.layout_edit_page).performClick()
        // The page row reports 1 and closes the popup.
        assertEquals(listOf(1), picked)
        assertFalse(sort.isShowing)

        var dismissed = false
        val menu = MoreMenuPopup(activity)
        menu.setOnItemClickListener { picked += it }
        menu.setOnDismissListener { dismissed = true }
        menu.showAsDropDown(activity.window.decorView)
        idle()
        // The menu's rows are direct TextView children of its content view; the delete row is
        // found by its text.
        val rows = menu.contentView as ViewGroup
        (0 until rows.childCount).map { rows.getChildAt(it) as TextView }
            .first { it.text == activity.getString(R.string.delete_note_dialog_right_button_text) }.performClick()
        // The delete row reports 3, appended after the 1 from the sort popup, and closing the menu
        // fires the dismiss listener.
        assertEquals(listOf(1, 3), picked)
        assertTrue(dismissed)
    }

    @Test
    fun labelsAreSelectedByTapOnlyWhenSelectable() {
        val labels = listOf(LabelEntity("1", "work"), LabelEntity("2", "home"), LabelEntity("3", "trip"))
        val view = LabelsView(activity)
        val clicked = mutableListOf<Any?>()
        view.setOnLabelClickListener { _, data, _, _ -> clicked += data }
        // true makes the labels selectable; the lambda gives each child its text from the label's
        // content.
        view.setLabels(true, labels) { _, _, data -> data.content }
        assertEquals("trip", (view.getChildAt(2) as TextView).text)

        view.getChildAt(2).performClick()
        view.getChildAt(0).performClick()
        // Selection comes back in position order, not tap order: tapping 2 then 0 gives labels 0
        // and 2.
        assertEquals(listOf(labels[0], labels[2]), view.selectLabelDatas)
        view.getChildAt(2).performClick()
        // A second tap on a selected label deselects it.
        assertEquals(listOf(labels[0]), view.selectLabelDatas)
        // setSelects replaces the selection; position 7 has no label and is ignored, leaving only
        // label 1.
        view.setSelects(listOf(1, 7))
        assertEquals(listOf(labels[1]), view.selectLabelDatas)
        // The click listener saw every tap, 2, 0, 2, and nothing from setSelects.
        assertEquals(listOf(labels[2], labels[0], labels[2]), clicked)

        // Reloading as not selectable clears the selection; taps still reach the listener but
        // select nothing.
        view.setLabels(false, labels) { _, _, data -> data.content }
        view.getChildAt(1).performClick()
        assertEquals(labels[1], clicked.last())
        assertTrue(view.selectLabelDatas.isEmpty())
    }

    @Test
    fun doodleIsSavedOnThePictureAtItsOwnSize() {
        val picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val view = DoodleView(activity, null)
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        view.setImageBitmap(picture)
        // A 100 by 100 picture in a 200 by 200 view with FIT_CENTER is drawn at scale 2 with no
        // offset, so view point (x, 101) maps to picture point (x/2, 50.5).
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 200)
        view.setPaintColor(Color.BLUE)
        view.setMode(DoodleView.MODE.DOODLE_MODE)

        // The swipe crosses the view at y 101 from x 20 to 180, which is x 10 to 90 on the
        // picture.
        fun swipe() = listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 180f, MotionEvent.ACTION_UP to 180f)
            .forEach { (action, x) -> view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 101f, 0)) }
        swipe()
        assertEquals("nothing is drawn while not editable", Color.WHITE, view.getSaveBitmap().getPixel(50, 50))

        view.setEditable(true)
        swipe()
        // The saved bitmap has the picture's 100 pixel size, not the view's 200.
        val saved = view.getSaveBitmap()
        assertEquals(100, saved.width)
        // The line lies along picture row 50, so (50, 50) is blue while (50, 20), off the line,
        // stays white.
        assertEquals(Color.BLUE, saved.getPixel(50, 50))
        assertEquals(Color.WHITE, saved.getPixel(50, 20))
        // The source bitmap stays white, so the doodle is drawn onto a separate bitmap when saved.
        assertEquals(Color.WHITE, picture.getPixel(50, 50))

        // The first revoke undoes the one line and returns 1, after which the saved picture is
        // white again; with nothing left, a second revoke returns 0.
        assertEquals(1, view.revoke())
        assertEquals(Color.WHITE, view.getSaveBitmap().getPixel(50, 50))
        assertEquals(0, view.revoke())
    }

    @Test
    fun theHeaderOfARunningRefreshFollowsTheFingerBackUp() {
        activity.setContentView(R.layout.activity_notebook_list)
        val layout = activity.findViewById<SmartRefreshLayout>(R.id.ptrl_container)
        val content = layout.getChildAt(0)
        var refreshes = 0
        layout.setOnRefreshListener { refreshes++ }
        // Move distances are offset by the touch slop, so only the amount past it counts as drag.
        val slop = ViewConfiguration.get(activity).scaledTouchSlop
        fun touch(action: Int, y: Float) = layout.onTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0))

        touch(MotionEvent.ACTION_DOWN, 100f)
        // A 400 pixel pull past the slop is released, and a second of idle time lets the header
        // settle into the refresh state and call the listener once.
        touch(MotionEvent.ACTION_MOVE, 100f + slop + 400)
        touch(MotionEvent.ACTION_UP, 100f + slop + 400)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(RefreshState.Refreshing, layout.state)
        assertEquals(1, refreshes)
        // While refreshing, the content sits below the header by this translation.
        val header = content.translationY
        assertTrue(header > 0)

        // A new drag during the refresh goes 20 past the slop, then back to 20 short of it, and
        // the content is expected 10 pixels above its refresh position, following the finger up
        // instead of staying put.
        touch(MotionEvent.ACTION_DOWN, 300f)
        touch(MotionEvent.ACTION_MOVE, 300f + slop + 20)
        touch(MotionEvent.ACTION_MOVE, 300f + slop - 20)
        assertEquals(header - 10, content.translationY)
    }
}
