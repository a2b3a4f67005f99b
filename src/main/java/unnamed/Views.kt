package unnamed

import android.content.res.Resources
import android.view.MotionEvent

// A colour, or null for a colour hint, at an optional position.
class GradientColorStop(val color: Int?, val position: LengthPercentage?)

class ColorStop(var color: Int?, val position: Float?)

enum class LengthPercentageType { POINT, PERCENT }

class LengthPercentage(val value: Float, val type: LengthPercentageType) {
    // A percentage is that share of the reference; a length in dips is its value.
    fun resolve(reference: Float): Float =
        if (type == LengthPercentageType.PERCENT) value / 100F * reference else value
}

object NumberUtils {
    private const val EPSILON = .00001F

    @JvmStatic
    fun floatsEqual(first: Float, second: Float): Boolean = Math.abs(first - second) < EPSILON

    @JvmStatic
    fun dipToPixels(dips: Float): Float = dips * Resources.getSystem().displayMetrics.density
}

object Colors {
    // Each ARGB channel goes from `from` at ratio 0 to `to` at ratio 1.
    @JvmStatic
    fun blend(from: Int, to: Int, ratio: Float): Int {
        var color = 0
        for (shift in 0..24 step 8) {
            val start = from ushr shift and 0xff
            val end = to ushr shift and 0xff
            color = color or (Math.round(start + (end - start) * ratio) shl shift)
        }
        return color
    }
}

// Implemented by the caller's horizontal scroll views.
interface ScrollEnabledView {
    val scrollEnabled: Boolean
}

class PointerEventState(val surfaceId: Int)

class PointerEvent {
    var surfaceId = -1
    var targetTag = -1
    var timestamp = 0L
    var eventName: String? = null
    var motionEvent: MotionEvent? = null
    var coalescingKey = 0
    var eventState: PointerEventState? = null
    var coalescedEvents: ArrayList<*>? = null

    // Recycles the event's copy of the MotionEvent and returns the event to the pool.
    fun dispose() {
        motionEvent?.recycle()
        motionEvent = null
        EVENTS_POOL.release(this)
    }

    companion object {
        @JvmField
        val EVENTS_POOL = ObjectPool<PointerEvent>(6)
    }
}

// Keeps up to maxSize released objects for reuse.
class ObjectPool<T>(private val maxSize: Int) {
    private val free = ArrayDeque<T>()

    @Synchronized
    fun acquire(): T? = free.removeLastOrNull()

    @Synchronized
    fun release(instance: T) {
        if (free.size < maxSize) free.addLast(instance)
    }
}

object Assertions {
    @JvmStatic
    fun <T> assertNotNull(value: T?): T = value ?: throw AssertionError("Expected a value, got null.")
}
