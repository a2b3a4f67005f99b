package unnamed

import java.io.InputStream

// The type of ReactNativeHelpers.sharedState.
class SharedState

// A named marker value; its text is its name.
class Symbol(val name: String, val id: Int) {
    override fun toString(): String = name
}

// What getMapValue returns for a missing key.
class AbsentValue

// What getMapValue returns for a key mapped to null.
class NullValue

object StreamUtils {
    // The rest of the stream.
    @JvmStatic
    fun readBytes(stream: InputStream): ByteArray = stream.readBytes()
}

object StringBuilders {
    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, first: String, second: String): String =
        builder.append(first).append(second).toString()
}

object Errors {
    @JvmStatic
    fun fail(message: String) {
        throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun failWithValue(message: String, value: Any?) {
        throw IllegalArgumentException(message + value)
    }
}

object Unreachable {
    @JvmStatic
    fun fail() {
        throw IllegalStateException("This branch cannot be reached.")
    }
}

object Checks {
    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second
}
