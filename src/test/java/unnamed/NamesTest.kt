/*
 * Checks the name helpers against a fixed string table. It covers child paths, names and class ids
 * read by index, and extension lookup by type.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class NamesTest {

    /**
     * Index 1 holds a special name and a local class. Local has no '/', so its package is the
     * root.
     */
    private val table = object : NameResolver {
        private val strings = listOf("size", "<init>")
        private val classes = listOf("kotlin/collections/Map.Entry", "Local")
        override fun getString(index: Int) = strings[index]
        override fun getQualifiedClassName(index: Int) = classes[index]
        override fun isLocalClassName(index: Int) = index == 1
    }

    @Test
    fun subscribeByNameGivesTheChild() {
        assertEquals("a.b.c", ReactNativeHelpers.subscribeByName(FqName("a.b"), "c").text)
        // The empty path is the root, so the child is just the name, with no leading dot.
        assertEquals("c", ReactNativeHelpers.subscribeByName(FqName(""), "c").text)
    }

    @Test
    fun namesAndClassIdsComeFromTheTable() {
        assertEquals(Name.identifier("size"), ReactNativeHelpers.getNameAt(table, 0))
        assertTrue(ReactNativeHelpers.getNameAt(table, 1).isSpecial)
        // kotlin/collections/Map.Entry splits at the last '/': the package becomes
        // kotlin.collections and the nested name stays Map.Entry.
        assertEquals(
            ClassId(FqName("kotlin.collections"), FqName("Map.Entry"), false),
            ReactNativeHelpers.getRangeAt(table, 0)
        )
        assertEquals(ClassId(FqName(""), FqName("Local"), true), ReactNativeHelpers.getRangeAt(table, 1))
    }

    /**
     * Kind is a data class, so separately built kinds with the same label are equal, and equality
     * is what findExtension compares.
     */
    private data class Kind(val label: String) : ExtensionType

    private class Handler(override val type: ExtensionType) : Extension

    @Test
    fun findExtensionNeedsExactlyOneMatch() {
        val json = Handler(Kind("json"))
        assertSame(json, ReactNativeHelpers.findExtension(listOf(Handler(Kind("xml")), json), Kind("json")))

        val twice = assertThrows(IllegalArgumentException::class.java) {
            ReactNativeHelpers.findExtension(listOf(json, Handler(Kind("json"))), Kind("json"))
        }
        // Both messages end with the type's toString.
        assertEquals("Multiple extensions handle the same extension type: Kind(label=json)", twice.message)
        val none = assertThrows(IllegalArgumentException::class.java) {
            ReactNativeHelpers.findExtension(listOf(json), Kind("csv"))
        }
        assertEquals("No extensions handle the extension type: Kind(label=csv)", none.message)
    }
}
