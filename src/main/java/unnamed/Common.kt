package unnamed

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
