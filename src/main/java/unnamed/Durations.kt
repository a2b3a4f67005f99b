package unnamed

import java.util.concurrent.TimeUnit
import kotlin.time.toTimeUnit

typealias DurationUnit = kotlin.time.DurationUnit

val DurationUnit.timeUnit: TimeUnit
    get() = toTimeUnit()

object DurationUnits {
    // The same span in another unit.
    @JvmStatic
    fun convertDurationUnit(value: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
        val sourceInTarget = targetUnit.timeUnit.convert(1L, sourceUnit.timeUnit)
        if (sourceInTarget > 0L) return value * sourceInTarget
        return value / sourceUnit.timeUnit.convert(1L, targetUnit.timeUnit)
    }
}

object MillisRange {
    // The milliseconds a duration can hold: makeLongDuration shifts them left one bit.
    private const val MAX_MILLIS = (1L shl 62) - 1L

    @JvmStatic
    fun coerce(millis: Long): Long = millis.coerceIn(-MAX_MILLIS, MAX_MILLIS)
}
