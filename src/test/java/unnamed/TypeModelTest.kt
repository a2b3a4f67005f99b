/*
 * Exercises the type model with small fakes. Declaration chains give names and containers, Klass
 * is a class descriptor in app, and each Scope carries a label that shows which path createType
 * took. A second set of fakes (Type, Argument and Flexible, with an anonymous TypeSystemContext
 * over them) drives areEquivalent through each way two types can differ.
 */
package unnamed

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TypeModelTest {

    /**
     * Empty attributes make createType give an unwrapped SimpleTypeImpl; non-empty ones give a
     * SimpleTypeWithAttributes.
     */
    private val none = TypeAttributes(emptyList())

    private class Scope(val label: String) : MemberScope

    private class Constructor(private val descriptor: ClassifierDescriptor?) : TypeConstructor {
        override fun getDeclarationDescriptor() = descriptor
    }

    private open class Declaration(override val name: Name, private val container: DeclarationDescriptor?) :
        DeclarationDescriptor {
        override fun getContainingDeclaration() = container
    }

    /**
     * Builds a type around a chosen scope directly, with no descriptor lookup, so the scope is
     * known in advance.
     */
    private fun typeWith(scope: MemberScope, constructor: TypeConstructor = Constructor(null)) =
        ReactNativeHelpers.createTypeWithScope(scope, none, constructor, emptyList<Any>(), false)

    /**
     * The module's name is special, so it drops out of rendered qualified names.
     */
    private val module = Declaration(Name.parse("<module>"), null)
    private val pkg = Declaration(Name.identifier("app"), module)

    /**
     * refined is what the unsubstituted refined lookup returns, and null there lets the plain
     * unsubstituted scope show through. getMemberScope records the substitution it receives, and
     * getRefinedMemberScope returns null, which leaves the substituted scope to come from
     * getMemberScope.
     */
    private inner class Klass(private val refined: MemberScope?) : Declaration(Name.identifier("Box"), pkg), ClassDescriptor {
        val constructor = Constructor(this)
        var substitution: TypeConstructorSubstitution? = null
        // Each call builds a new type. Whether two calls give equal types rests on
        // SimpleTypeImpl.equals, which compares constructor, arguments and nullability.
        override fun getDefaultType() = typeWith(getUnsubstitutedMemberScope(), constructor)
        override fun getTypeConstructor() = constructor
        override fun getUnsubstitutedMemberScope(): MemberScope = Scope("unsubstituted")
        override fun getRefinedUnsubstitutedMemberScope(refiner: TypeRefiner) = refined
        override fun getMemberScope(substitution: TypeConstructorSubstitution): MemberScope =
            Scope("substituted").also { this.substitution = substitution }
        override fun getRefinedMemberScope(substitution: TypeConstructorSubstitution, refiner: TypeRefiner): MemberScope? = null
    }

    private fun scopeOf(type: SimpleType) = type.getMemberScope()

    @Test
    fun createTypeTakesTheScopeFromTheClassifier() {
        val plain = Klass(null)
        // With no arguments, createTypeAboveNode gives a type equal to the class's default type.
        assertEquals(plain.getDefaultType(), ReactNativeHelpers.createTypeAboveNode(none, plain, emptyList<Any>()))
        val nullable = ReactNativeHelpers.createType(none, plain.constructor, emptyList<Any>(), true) as SimpleTypeImpl
        assertEquals("unsubstituted", (nullable.getMemberScope() as Scope).label)
        assertTrue(nullable.isMarkedNullable)
        // The factory rebuilds the type, and the rebuilt type equals the original.
        assertEquals(nullable, (nullable.refinedTypeFactory as RefinedTypeFactory).invoke(TypeRefiner.DEFAULT))

        val refined = Scope("refined")
        // A class that offers a refined unsubstituted scope gets that scope instead of the plain
        // one.
        assertSame(refined, scopeOf(ReactNativeHelpers.createType(none, Klass(refined).constructor, emptyList<Any>(), true)))
        // Arguments make the helper ask the class for a substituted scope, passing the class's own
        // constructor and the argument list.
        val withArguments = ReactNativeHelpers.createTypeAboveNode(none, plain, listOf("Int"))
        assertEquals("substituted", (scopeOf(withArguments) as Scope).label)
        assertEquals(listOf("Int"), plain.substitution!!.arguments)
        assertSame(plain.constructor, plain.substitution!!.constructor)

        val parameterScope = Scope("T")
        // A type parameter lends the scope of its default type.
        val parameter = object : Declaration(Name.identifier("T"), plain), TypeParameterDescriptor {
            override fun getDefaultType() = typeWith(parameterScope)
        }
        assertSame(parameterScope, scopeOf(ReactNativeHelpers.createType(none, Constructor(parameter), emptyList<Any>(), true)))

        // An alias gets an error scope named after it. Its getDefaultType throws, so the test
        // fails if the default type is asked for.
        val alias = object : Declaration(Name.identifier("Alias"), pkg), TypeAliasDescriptor {
            override fun getDefaultType() = throw AssertionError()
        }
        val errorScope = scopeOf(ReactNativeHelpers.createType(none, Constructor(alias), emptyList<Any>(), true)) as ErrorScope
        assertEquals("Alias", errorScope.debugName)
        assertEquals(ErrorScopeKind.SCOPE_FOR_ABBREVIATION_TYPE, errorScope.kind)

        // A constructor with no descriptor that is not an intersection has no scope to give, so
        // createType throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) {
            ReactNativeHelpers.createType(none, Constructor(null), emptyList<Any>(), false)
        }
    }

    @Test
    fun attributesWrapTheType() {
        val attributes = TypeAttributes(listOf("Deprecated"))
        val wrapped = ReactNativeHelpers.createType(attributes, Klass(null).constructor, emptyList<Any>(), false)
        assertSame(attributes, (wrapped as SimpleTypeWithAttributes).attributes)
        assertEquals("unsubstituted", (wrapped.getMemberScope() as Scope).label)
    }

    @Test
    fun intersectionsGetTheCompositeScopeOfTheirSupertypes() {
        val first = Scope("first")
        val second = Scope("second")
        val type = ReactNativeHelpers.createType(
            none, IntersectionTypeConstructor(listOf(typeWith(first), typeWith(second))), emptyList<Any>(), false
        )
        // The supertypes' scopes are chained in order and wrapped in a TypeIntersectionScope.
        val chained = (type.getMemberScope() as TypeIntersectionScope).scope as ChainedMemberScope
        assertArrayEquals(arrayOf<MemberScope>(first, second), chained.scopes)
        assertEquals("member scope for intersection type", chained.debugName)

        // An empty list of types gives the shared empty scope, and a single type gives its own
        // scope unchanged.
        assertSame(EmptyMemberScope.INSTANCE, ReactNativeHelpers.createCompositeScope("none", emptyList<Any>()))
        assertSame(first, ReactNativeHelpers.createCompositeScope("one", listOf(typeWith(first))))
    }

    @Test
    fun makeFlexibleTypeCollapsesEqualBounds() {
        val klass = Klass(null)
        val lower = klass.getDefaultType()
        // Equal bounds, even as separate objects, collapse to the lower bound itself.
        assertSame(lower, ReactNativeHelpers.makeFlexibleType(lower, klass.getDefaultType()))
        val upper = typeWith(Scope("upper"))
        val flexible = ReactNativeHelpers.makeFlexibleType(lower, upper) as FlexibleTypeImpl
        assertSame(lower, flexible.lowerBound)
        assertSame(upper, flexible.upperBound)
    }

    @Test
    fun describeTypeWalksTheContainers() {
        // The output has ten lines. Entries 3, 5 and 7 give the names of Box, its package and the
        // module, and the module renders empty.
        val lines = ReactNativeHelpers.describeType(Klass(null).constructor).lines()
        assertEquals("fqName: app.Box", lines[3])
        assertEquals("fqName: app", lines[5])
        assertEquals("fqName: ", lines[7])
        assertEquals(10, lines.size)
    }

    // A caller's types, with a context over them.
    private class Type(val constructor: String, val arguments: List<Argument> = emptyList(), val nullable: Boolean = false) :
        SimpleTypeMarker

    private data class Constructed(val name: String) : TypeConstructorMarker

    private class Argument(val type: KotlinTypeMarker?, val variance: TypeVariance = TypeVariance.INV) : TypeArgumentMarker

    private class Flexible(val lower: Type, val upper: Type) : FlexibleTypeMarker

    /**
     * identicalArguments compares the lists by reference, so types built apart fall through to the
     * argument-by-argument check. Type has no equals, so constructors are compared through the
     * Constructed data class.
     */
    private val context = object : TypeSystemContext {
        override fun argumentsCount(type: SimpleTypeMarker) = (type as Type).arguments.size
        override fun isMarkedNullable(type: SimpleTypeMarker) = (type as Type).nullable
        override fun isDefinitelyNotNullType(type: SimpleTypeMarker) = false
        override fun typeConstructor(type: SimpleTypeMarker) = Constructed((type as Type).constructor)
        override fun areEqualTypeConstructors(first: TypeConstructorMarker, second: TypeConstructorMarker) = first == second
        override fun identicalArguments(first: SimpleTypeMarker, second: SimpleTypeMarker) =
            (first as Type).arguments === (second as Type).arguments
        override fun getArgument(type: SimpleTypeMarker, index: Int) = (type as Type).arguments[index]
        // A null argument type marks a star projection; getType assumes its argument is not one.
        override fun isStarProjection(argument: TypeArgumentMarker) = (argument as Argument).type == null
        override fun getVariance(argument: TypeArgumentMarker) = (argument as Argument).variance
        override fun getType(argument: TypeArgumentMarker) = (argument as Argument).type!!
        override fun asSimpleType(type: KotlinTypeMarker) = type as? Type
        override fun asFlexibleType(type: KotlinTypeMarker) = type as? Flexible
        override fun lowerBound(type: FlexibleTypeMarker) = (type as Flexible).lower
        override fun upperBound(type: FlexibleTypeMarker) = (type as Flexible).upper
    }

    private fun listType(vararg arguments: Argument) = Type("List", arguments.toList())

    @Test
    fun areEquivalentComparesArgumentByArgument() {
        // Flexible bounds are compared one by one, so equal bounds built apart still match.
        val flexible = Argument(Flexible(Type("String"), Type("String", nullable = true)))
        assertTrue(ReactNativeHelpers.areEquivalent(context, listType(Argument(Type("Int")), Argument(null), flexible),
            listType(Argument(Type("Int")), Argument(null), Argument(Flexible(Type("String"), Type("String", nullable = true))))))
        // A flexible argument does not match a simple one, nor a flexible one whose upper bound
        // drops the nullability.
        assertFalse(ReactNativeHelpers.areEquivalent(context, listType(flexible), listType(Argument(Type("String")))))
        assertFalse(ReactNativeHelpers.areEquivalent(context, listType(flexible),
            listType(Argument(Flexible(Type("String"), Type("String"))))))
    }

    @Test
    fun areEquivalentReturnsEarlyOnTheFirstDifference() {
        val int = Argument(Type("Int"))
        // Each case differs in one respect only, in this order: argument count, nullability,
        // constructor, star projection, variance, then the argument's type.
        assertFalse(ReactNativeHelpers.areEquivalent(context, listType(int), listType(int, int)))
        assertFalse(ReactNativeHelpers.areEquivalent(context, Type("Int"), Type("Int", nullable = true)))
        assertFalse(ReactNativeHelpers.areEquivalent(context, Type("Int"), Type("Long")))
        assertFalse(ReactNativeHelpers.areEquivalent(context, listType(int), listType(Argument(null))))
        assertFalse(ReactNativeHelpers.areEquivalent(context, listType(int), listType(Argument(Type("Int"), TypeVariance.OUT))))
        assertFalse(ReactNativeHelpers.areEquivalent(context, listType(int), listType(Argument(Type("Long")))))
    }
}
