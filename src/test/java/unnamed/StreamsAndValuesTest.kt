/*
 * Checks stream reading, the lookup that tells a null value from a missing key, and the singleton
 * set helper.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.StringReader
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class StreamsAndValuesTest {

    @Test
    fun readAllReturnsTextLongerThanOneBlock() {
        // 20,000 characters is more than one block, so a single read would not return it all.
        val text = "abcdefghij".repeat(2000)
        assertEquals(text, ReactNativeHelpers.readAll(StringReader(text).buffered()))
    }

    /**
     * Copies the bytes from the buffer's position to its limit.
     */
    private fun bytesOf(buffer: ByteBuffer): ByteArray = ByteArray(buffer.remaining()).also { buffer.get(it) }

    @Test
    fun readFullyToBufferAppendsTheWholeStream() {
        val tail = ByteArray(20000) { it.toByte() }
        val expected = byteArrayOf(1, 2, 3) + tail
        // available() tells the whole rest of the stream.
        val exact = ReactNativeHelpers.readFullyToBuffer(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), ByteArrayInputStream(tail))
        assertArrayEquals(expected, bytesOf(exact))
        // available() tells less than follows.
        val short = object : ByteArrayInputStream(tail) {
            override fun available(): Int = minOf(super.available(), 100)
        }
        assertArrayEquals(expected, bytesOf(ReactNativeHelpers.readFullyToBuffer(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), short)))
    }

    @Test
    fun getMapValueSeparatesNullFromMissing() {
        val map = hashMapOf<String, Any?>("a" to 1, "b" to null)
        assertEquals(1, ReactNativeHelpers.getMapValue("a", map))
        // A key mapped to null and a missing key give two different shared marker objects, which
        // are checked by identity.
        assertSame(ReactNativeHelpers.nullValue, ReactNativeHelpers.getMapValue("b", map))
        assertSame(ReactNativeHelpers.absentValue, ReactNativeHelpers.getMapValue("c", map))
    }

    @Test
    fun singletonSetHoldsTheOneElement() {
        assertEquals(setOf("x"), ReactNativeHelpers.singletonSet("x"))
    }
}
