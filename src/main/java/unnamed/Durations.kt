package unnamed

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

object DurationUnits {
    // The same span in another unit.
    @JvmStatic
    fun convertDurationUnit(value: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
        val sourceInTarget = targetUnit.toTimeUnit().convert(1L, sourceUnit.toTimeUnit())
        if (sourceInTarget > 0L) return value * sourceInTarget
        return value / sourceUnit.toTimeUnit().convert(1L, targetUnit.toTimeUnit())
    }
}

object MillisRange {
    // The milliseconds a duration can hold: makeLongDuration shifts them left one bit.
    private const val MAX_MILLIS = (1L shl 62) - 1L

    @JvmStatic
    fun coerce(millis: Long): Long = millis.coerceIn(-MAX_MILLIS, MAX_MILLIS)
}
