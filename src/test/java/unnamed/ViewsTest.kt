/*
 * Robolectric tests at xhdpi density for ReactNativeHelpers: gradient stop placement and colour
 * hint expansion, finding an enabled scroll view under a touch, filling pooled touch events, and
 * RTL detection. Small helpers build percentage stops, resolve them against a default 16-pixel
 * font and compare positions within a tolerance. Only the RTL test changes global state, a system
 * property, which it clears in a finally block.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class ViewsTest {

    private val red = 0xFFFF0000.toInt()
    private val blue = 0xFF0000FF.toInt()

    /**
     * Percentages are given on a 0 to 100 scale; the assertions read 90 as position 0.9.
     */
    private fun percent(value: Float) = LengthPercentage(value, LengthPercentageType.PERCENT)

    private fun stops(vararg stops: GradientColorStop, fontSize: Float = 16F) =
        ReactNativeHelpers.computeGradientStops(arrayListOf(*stops), fontSize)

    /**
     * Sizes are checked first so indexing cannot overrun, and the non-null assertion fails if any
     * position was left unset.
     */
    private fun assertPositions(expected: List<Float>, stops: List<ColorStop>) {
        assertEquals(expected.size, stops.size)
        expected.forEachIndexed { i, position -> assertEquals(position, stops[i].position!!, 1e-6F) }
    }

    @Test
    fun computeGradientStopsFillsPositions() {
        // Unpositioned ends become 0 and 1, and the two unpositioned stops between 0 and 0.9 are
        // spaced evenly, giving 0.3 and 0.6.
        val filled = stops(
            GradientColorStop(red, null), GradientColorStop(1, null), GradientColorStop(2, null),
            GradientColorStop(3, percent(90F)), GradientColorStop(blue, null)
        )
        assertPositions(listOf(0F, 0.3F, 0.6F, 0.9F, 1F), filled)
        assertEquals(listOf(red, 1, 2, 3, blue), filled.map { it.color })

        // The 50% stop comes after a 70% stop, so it is raised to 0.7 rather than going backwards.
        val movedUp = stops(
            GradientColorStop(red, percent(0F)), GradientColorStop(1, percent(70F)),
            GradientColorStop(2, percent(50F)), GradientColorStop(blue, percent(100F))
        )
        assertPositions(listOf(0F, 0.7F, 0.7F, 1F), movedUp)

        // 8 dips are 16 pixels at xhdpi: the whole of a 16-pixel font.
        val point = stops(GradientColorStop(red, LengthPercentage(8F, LengthPercentageType.POINT)), GradientColorStop(blue, null))
        assertPositions(listOf(1F, 1F), point)
    }

    @Test
    fun computeGradientStopsExpandsColourHints() {
        // A hint exactly halfway between its neighbours adds no stops, leaving just red and blue.
        val midway = stops(GradientColorStop(red, percent(0F)), GradientColorStop(null, percent(50F)), GradientColorStop(blue, percent(100F)))
        assertEquals(listOf(red, blue), midway.map { it.color })

        val offCentre = stops(GradientColorStop(red, percent(0F)), GradientColorStop(null, percent(25F)), GradientColorStop(blue, percent(100F)))
        // An off-centre hint expands into 11 stops; the first interval splits the hint's 0.25 span
        // into thirds, so stop 1 sits at about 0.0833.
        assertEquals(11, offCentre.size)
        assertEquals(0.25F / 3, offCentre[1].position!!, 1e-6F)
        assertEquals(0.25F, offCentre[3].position!!, 1e-6F)
        assertEquals(0.25F + 6 * 0.75F / 13, offCentre[9].position!!, 1e-6F)
        // The hint is where the blend is half way.
        assertEquals(0xFF800080.toInt(), offCentre[3].color)
        assertEquals(blue, offCentre[10].color)
    }

    /**
     * Test double whose scrollEnabled value is fixed when it is built.
     */
    private class ScrollView(context: Context, override val scrollEnabled: Boolean) : HorizontalScrollView(context), ScrollEnabledView

    /**
     * The down time, event time and meta state are all zero; only the coordinates matter here.
     */
    private fun touch(x: Int, y: Int) = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0)

    @Test
    fun findScrollViewAtFindsTheEnabledScrollViewUnderTheTouch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val disabled = ScrollView(activity, false)
        val enabled = ScrollView(activity, true)
        root.addView(disabled, LinearLayout.LayoutParams(100, 100))
        // The enabled view sits one level deeper, inside a FrameLayout below the disabled one.
        root.addView(FrameLayout(activity).apply { addView(enabled, FrameLayout.LayoutParams(100, 100)) })
        activity.setContentView(root)
        // Idling the main looper runs layout, so global visible rects hold real positions.
        shadowOf(Looper.getMainLooper()).idle()

        // Touches the centre of the view's visible rect, shifted down by dy pixels.
        fun at(view: HorizontalScrollView, dy: Int) = android.graphics.Rect().let {
            view.getGlobalVisibleRect(it)
            ReactNativeHelpers.findScrollViewAt(root, touch(it.centerX(), it.centerY() + dy), false)
        }
        assertSame(enabled, at(enabled, 0))
        // The disabled view is under the touch, but the lookup still returns null.
        assertNull(at(disabled, 0))
        // Moving 100 pixels below the centre leaves the 100-pixel-high view, so nothing is found.
        assertNull(at(enabled, 100))
    }

    @Test
    fun obtainTouchEventFillsAPooledEventWithACopy() {
        val touch = MotionEvent.obtain(0L, 42L, MotionEvent.ACTION_DOWN, 1F, 2F, 0)
        val state = PointerEventState(7)
        // With a null pool, a new event is built; its timestamp comes from the touch's event time
        // of 42.
        val event = ReactNativeHelpers.obtainTouchEvent("topPointerDown", 3, state, touch, null)
        assertEquals(7, event.surfaceId)
        assertEquals(3, event.targetTag)
        assertEquals(42L, event.timestamp)
        assertEquals("topPointerDown", event.eventName)
        assertSame(state, event.eventState)
        // The event holds a copy of the touch, not the caller's instance.
        assertNotSame(touch, event.motionEvent)
        assertEquals(2F, event.motionEvent!!.y)

        // Once disposed, the event in the passed list is reused and refilled rather than replaced.
        event.dispose()
        val reused = ReactNativeHelpers.obtainTouchEvent("topPointerUp", 4, state, touch, arrayListOf(event))
        assertSame(event, reused)
        assertEquals("topPointerUp", reused.eventName)
        assertEquals(42L, reused.motionEvent!!.eventTime)
    }

    @Test
    fun isRtlNeedsTheAppsFlag() {
        val context = RuntimeEnvironment.getApplication()
        // Forcing RTL alone is not enough; the result also depends on the application's
        // FLAG_SUPPORTS_RTL.
        System.setProperty("FORCE_RTL_FOR_TESTING", "true")
        try {
            context.applicationInfo.flags = context.applicationInfo.flags and ApplicationInfo.FLAG_SUPPORTS_RTL.inv()
            assertFalse(ReactNativeHelpers.isRtl(context))
            context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
            assertTrue(ReactNativeHelpers.isRtl(context))
        } finally {
            System.clearProperty("FORCE_RTL_FOR_TESTING")
        }
        // An English locale runs left to right.
        assertFalse(ReactNativeHelpers.isRtl(context))
    }
}
