package unnamed

// A simple name. A special name, such as <init>, is written in angle brackets.
class Name private constructor(val text: String, val isSpecial: Boolean) {

    override fun equals(other: Any?): Boolean = other is Name && text == other.text && isSpecial == other.isSpecial

    override fun hashCode(): Int = text.hashCode()

    override fun toString(): String = text

    companion object {
        @JvmStatic
        fun identifier(text: String): Name = Name(text, false)

        // Reads either kind of name.
        @JvmStatic
        fun parse(text: String): Name = Name(text, text.startsWith("<"))
    }
}

// A dotted path; the root is the empty path.
data class FqName(val text: String) {

    fun child(name: Name): FqName = FqName(if (text.isEmpty()) name.text else text + "." + name.text)

    override fun toString(): String = text
}

data class ClassId(val packageFqName: FqName, val relativeClassName: FqName, val isLocal: Boolean)

object ClassIds {
    // Reads a qualified class name such as kotlin/collections/Map.Entry: the package has '/'
    // between its parts, and nested classes have '.' between them.
    @JvmStatic
    fun create(qualifiedName: String, isLocal: Boolean): ClassId {
        val packageEnd = qualifiedName.lastIndexOf('/')
        val packageName = if (packageEnd < 0) "" else qualifiedName.substring(0, packageEnd).replace('/', '.')
        return ClassId(FqName(packageName), FqName(qualifiedName.substring(packageEnd + 1)), isLocal)
    }
}

// The caller's string table.
interface NameResolver {
    fun getString(index: Int): String
    fun getQualifiedClassName(index: Int): String
    fun isLocalClassName(index: Int): Boolean
}

// The caller's extensions; findExtension compares their types by equality.
interface ExtensionType

interface Extension {
    val type: ExtensionType
}
