/*
 * Prints the results of a few helpers that run without a device: a duration, a placeholder clause,
 * a JSON merge, gradient stops around a colour hint and a map lookup.
 */
package unnamed

import org.json.JSONObject

// Calls a few helpers that need no device. Run with: mvn -q test-compile exec:java
fun main() {
    println("1.5 s as a duration: " + ReactNativeHelpers.toDurationFromDouble(1.5))
    println("placeholders for 3 keys: " + ReactNativeHelpers.buildPlaceholders(3))

    val stored = JSONObject("""{"a":{"x":1,"y":2},"b":[1]}""")
    // The merge result is printed from stored, which mergeJson changes in place.
    ReactNativeHelpers.mergeJson(stored, JSONObject("""{"a":{"y":3},"b":[2]}"""))
    println("merged JSON: $stored")

    // The middle stop has a null colour, which marks it as a colour hint.
    val stops = arrayListOf(
        GradientColorStop(0xFFFF0000.toInt(), LengthPercentage(0F, LengthPercentageType.PERCENT)),
        GradientColorStop(null, LengthPercentage(25F, LengthPercentageType.PERCENT)),
        GradientColorStop(0xFF0000FF.toInt(), LengthPercentage(100F, LengthPercentageType.PERCENT))
    )
    println("gradient stops with a hint at 25%:")
    ReactNativeHelpers.computeGradientStops(stops, 16F).forEach { println("  #%08X at %.3f".format(it.color, it.position)) }

    println("map value for \"k\": " + ReactNativeHelpers.getMapValue("k", hashMapOf("k" to "v")))
}
