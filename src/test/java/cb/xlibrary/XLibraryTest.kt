/*
 * Drives the pickers and the rank adapter through real measure, layout and touch dispatch rather
 * than setters, and advances the main looper so scrolling settles before values are read.
 */
package cb.xlibrary

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cb.xlibrary.picker.WheelPicker
import cb.xlibrary.picker.time.TimeIntervalPicker
import com.lanlera.input.yhj.HotRankBean
import com.lanlera.input.yhj.RankListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The time-interval picker's wheels turned by touch, and XRecyclerViewAdapter's item click. */
@RunWith(RobolectricTestRunner::class)
class XLibraryTest {
    /**
     * JUnit makes a new instance per test, so every test gets a fresh, started activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun layOut(view: View) {
        // Width exactly 1080 px and height at most 1920, so the view keeps its own wrapped height;
        // it is then placed at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /** Drags the wheel up by [items] rows, slowly (no fling), and lets it come to rest. */
    private fun turn(wheel: WheelPicker<*>, items: Int) {
        // With a 500 px wheel a row is 100 px, so turn(wheel, 3) drags from y 250 to y -50.
        val row = wheel.height / 5f // five rows are visible
        val t = SystemClock.uptimeMillis()
        val y = wheel.height / 2f
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -items * row, MotionEvent.ACTION_UP to -items * row)
            .forEachIndexed { i, (action, dy) -> wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500L, action, 10f, y + dy, 0)) }
        // Runs two seconds of queued frames so the wheel snaps to its row before values are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun firstPairReachesListenerSecondPairDoesNot() {
        val picker = TimeIntervalPicker(activity)
        activity.setContentView(picker)
        layOut(picker)
        val selected = mutableListOf<Pair<Int, Int>>()
        picker.setOnTimeSelectedListener { hour, minute -> selected += hour to minute }
        // Each wheel is expected to start at zero, as turning by n must select n.
        turn(picker.hourPicker, 3)
        turn(picker.minutePicker, 7)
        assertEquals(3 to 7, selected.last())
        // Counted here, so any number of callbacks during the first pair is allowed; the second
        // pair must add none.
        val calls = selected.size
        turn(picker.hourPicker2, 5)
        turn(picker.minutePicker2, 2)
        assertEquals(5 to 2, picker.hour2 to picker.minute2)
        assertEquals(calls, selected.size)
        assertEquals(3 to 7, picker.hour to picker.minute)
    }

    /** Attributes of the layout reach the wheels; the indicator size changes the indicator, not the items. */
    @Test
    fun attributesAndIndicatorSizeReachTheWheels() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(com.cb.xlibrary.R.attr.halfVisibleItemCount, "1").build()
        val picker = TimeIntervalPicker(activity, attrs)
        picker.setIndicatorText("时", "分")
        // measure(0, 0) passes UNSPECIFIED specs, so the wheel reports its natural size.
        fun size(wheel: View) = wheel.run { measure(0, 0); measuredWidth to measuredHeight }
        val (width, height) = size(picker.hourPicker)
        // A half-visible count of 1 shows 2 x 1 + 1 = 3 rows instead of five, so a default 500 px
        // wheel measures 300.
        assertEquals(size(TimeIntervalPicker(activity).hourPicker).second * 3 / 5, height)
        // Any large size will do; only the width may change.
        picker.setIndicatorTextSize(height)
        val (newWidth, newHeight) = size(picker.hourPicker)
        assertEquals(height, newHeight)
        assertTrue(newWidth > width)
    }

    @Test
    fun adapterItemClickGivesPosition() {
        val rv = RecyclerView(activity)
        activity.setContentView(rv)
        val adapter = RankListAdapter(rv)
        adapter.setDataLists(List(4) { i -> HotRankBean.ListBean().apply { title = "item $i" } })
        val clicked = mutableListOf<Int>()
        adapter.setOnItemClickListener { _, position -> clicked += position }
        layOut(rv)
        // Fails with a null view holder if position 2 was not laid out.
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(2), clicked)
    }
}
