/*
 * Checks the Long encoding of durations: nanoseconds times two while they fit, otherwise
 * milliseconds times two plus one, clamped.
 */
package unnamed

import kotlin.time.DurationUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DurationsTest {

    @Test
    fun encodesInNanosecondsWhileTheyFit() {
        assertEquals(3000000000L, ReactNativeHelpers.toDurationFromDouble(1.5))
        assertEquals(4000000000L, ReactNativeHelpers.millisToDuration(2000L))
        assertEquals(2 * 3 * 60_000_000_000L, ReactNativeHelpers.toDurationFromInt(3, DurationUnit.MINUTES))
        assertEquals(2 * 7_000_000_000L, ReactNativeHelpers.toDurationFromInt(7, DurationUnit.SECONDS))
    }

    @Test
    fun largeValuesGoToMillisecondsAndAreClamped() {
        val days = 100_000L
        // 100,000 days is 8.64e21 ns, past Long's range, so it goes to 8.64e12 ms, shifted left
        // with the low bit set.
        assertEquals((days * 86_400_000L shl 1) + 1L, ReactNativeHelpers.toDurationFromLong(days, DurationUnit.DAYS))
        assertEquals(Long.MAX_VALUE, ReactNativeHelpers.toDurationFromDouble(Double.POSITIVE_INFINITY))
        // The hours clamp to -(2^62 - 1) ms; shifted left and plus one, that is Long.MIN_VALUE +
        // 3.
        assertEquals(Long.MIN_VALUE + 3L, ReactNativeHelpers.toDurationFromLong(Long.MIN_VALUE, DurationUnit.HOURS))
    }

    @Test
    fun nanIsRejected() {
        assertThrows(IllegalArgumentException::class.java) { ReactNativeHelpers.toDurationFromDouble(Double.NaN) }
    }
}
