/*
 * Runs the storage helpers on an in-memory SQLite database under Robolectric, with the schema read
 * from a test resource.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    private val db = SQLiteDatabase.create(null).apply {
        execSQL(StorageTest::class.java.getResource("/catalystLocalStorage.sql")!!.readText())
    }

    /**
     * Reads the values of the given keys through the placeholder clause, with one bound argument
     * per key.
     */
    private fun stored(vararg keys: String): List<String> =
        db.rawQuery("SELECT value FROM catalystLocalStorage WHERE " + ReactNativeHelpers.buildPlaceholders(keys.size), keys).use {
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
        }

    @Test
    fun mergeStoredValueStoresThenDeepMerges() {
        assertTrue(ReactNativeHelpers.mergeStoredValue(db, "a", """{"a":{"x":1,"y":2},"b":[1]}"""))
        assertEquals(listOf("""{"a":{"x":1,"y":2},"b":[1]}"""), stored("a"))
        // The second merge keeps x, overwrites y inside a, and replaces the array b rather than
        // joining it.
        assertTrue(ReactNativeHelpers.mergeStoredValue(db, "a", """{"a":{"y":3},"b":[2]}"""))
        assertTrue(ReactNativeHelpers.mergeStoredValue(db, "other", "{}"))
        assertEquals(listOf("""{"a":{"x":1,"y":3},"b":[2]}""", "{}"), stored("a", "other"))
    }

    @Test
    fun aStoredValueThatIsNoObjectCannotBeMerged() {
        assertTrue(ReactNativeHelpers.mergeStoredValue(db, "list", "[1]"))
        // The stored value is an array, so it cannot be read as an object and the merge fails with
        // JSONException.
        assertThrows(JSONException::class.java) { ReactNativeHelpers.mergeStoredValue(db, "list", """{"a":1}""") }
    }

    @Test
    fun buildPlaceholdersGivesOneMarkPerKey() {
        assertEquals("key IN (?, ?, ?)", ReactNativeHelpers.buildPlaceholders(3))
        // Zero keys still give a clause, with empty parentheses.
        assertEquals("key IN ()", ReactNativeHelpers.buildPlaceholders(0))
    }
}
