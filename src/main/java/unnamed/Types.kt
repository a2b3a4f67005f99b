/*
 * Models types for a caller that supplies descriptors, constructors and a TypeSystemContext. Each
 * concrete type answers getMemberScope. SimpleTypeImpl holds its own scope, while
 * SimpleTypeWithAttributes takes the wrapped type's scope and FlexibleTypeImpl takes its lower
 * bound's. RefinedTypeFactory rebuilds a type through ReactNativeHelpers, and the MemberScope
 * classes stand for empty, chained, intersection and error scopes.
 */
package unnamed

import java.util.Objects

// The attributes, such as annotations, that a type carries.
class TypeAttributes(val attributes: List<Any>) {
    fun isEmpty(): Boolean = attributes.isEmpty()
}

interface KotlinTypeMarker
interface SimpleTypeMarker : KotlinTypeMarker
interface FlexibleTypeMarker : KotlinTypeMarker
interface TypeConstructorMarker
interface TypeArgumentMarker

enum class TypeVariance { IN, OUT, INV }

// Implemented by the caller: what areEquivalent asks of the types it compares.
interface TypeSystemContext {
    fun argumentsCount(type: SimpleTypeMarker): Int
    fun isMarkedNullable(type: SimpleTypeMarker): Boolean
    fun isDefinitelyNotNullType(type: SimpleTypeMarker): Boolean
    fun typeConstructor(type: SimpleTypeMarker): TypeConstructorMarker
    fun areEqualTypeConstructors(first: TypeConstructorMarker, second: TypeConstructorMarker): Boolean
    fun identicalArguments(first: SimpleTypeMarker, second: SimpleTypeMarker): Boolean
    fun getArgument(type: SimpleTypeMarker, index: Int): TypeArgumentMarker
    fun isStarProjection(argument: TypeArgumentMarker): Boolean
    fun getVariance(argument: TypeArgumentMarker): TypeVariance
    fun getType(argument: TypeArgumentMarker): KotlinTypeMarker
    fun asSimpleType(type: KotlinTypeMarker): SimpleTypeMarker?
    fun asFlexibleType(type: KotlinTypeMarker): FlexibleTypeMarker?
    fun lowerBound(type: FlexibleTypeMarker): SimpleTypeMarker
    fun upperBound(type: FlexibleTypeMarker): SimpleTypeMarker
}

// Descriptors are implemented by the caller.
interface DeclarationDescriptor {
    val name: Name
    fun getContainingDeclaration(): DeclarationDescriptor?
}

interface ClassifierDescriptor : DeclarationDescriptor {
    fun getDefaultType(): SimpleType
}

interface ClassDescriptor : ClassifierDescriptor {
    fun getTypeConstructor(): TypeConstructor
    fun getUnsubstitutedMemberScope(): MemberScope
    fun getRefinedUnsubstitutedMemberScope(refiner: TypeRefiner): MemberScope?
    fun getMemberScope(substitution: TypeConstructorSubstitution): MemberScope
    fun getRefinedMemberScope(substitution: TypeConstructorSubstitution, refiner: TypeRefiner): MemberScope?
}

interface TypeParameterDescriptor : ClassifierDescriptor

interface TypeAliasDescriptor : ClassifierDescriptor

/**
 * getModule follows getContainingDeclaration until it gives null and returns the last descriptor
 * reached, so a descriptor with no container is its own module.
 */
object Descriptors {
    // The outermost container of the descriptor.
    @JvmStatic
    fun getModule(descriptor: DeclarationDescriptor): DeclarationDescriptor =
        generateSequence(descriptor) { it.getContainingDeclaration() }.last()
}

object DescriptorRenderers {
    /**
     * For a class Box in package app inside <module>, the sequence yields Box, app, <module>. The
     * special <module> is dropped and the rest reversed, giving app.Box, while the module alone
     * renders as the empty string.
     */
    object FQ_NAMES {
        // The names from the outermost container inwards, joined by dots. Special names, such
        // as <module>, are no part of a qualified name.
        @JvmStatic
        fun render(descriptor: DeclarationDescriptor): String =
            generateSequence(descriptor) { it.getContainingDeclaration() }
                .map { it.name }
                .filterNot { it.isSpecial }
                .toList()
                .asReversed()
                .joinToString(".")
    }
}

class TypeRefiner {
    companion object {
        @JvmField
        val DEFAULT = TypeRefiner()
    }
}

object TypeRefinements {
    // No module carries a refiner of its own, so every module gets the default one.
    @JvmStatic
    fun refinerFor(module: DeclarationDescriptor): TypeRefiner = TypeRefiner.DEFAULT
}

interface TypeConstructor : TypeConstructorMarker {
    fun getDeclarationDescriptor(): ClassifierDescriptor?
}

/**
 * getDeclarationDescriptor is always null here; the supertypes are what this constructor carries.
 */
class IntersectionTypeConstructor(val supertypes: Collection<KotlinType>) : TypeConstructor {
    override fun getDeclarationDescriptor(): ClassifierDescriptor? = null
}

// The arguments that a use of a type constructor gives its parameters.
class TypeConstructorSubstitution(val constructor: TypeConstructor, val arguments: List<*>) {
    /**
     * create keeps the given list itself, so later changes to that list show through the
     * substitution.
     */
    object FACTORY {
        @JvmStatic
        fun create(constructor: TypeConstructor, arguments: List<*>): TypeConstructorSubstitution =
            TypeConstructorSubstitution(constructor, arguments)
    }
}

abstract class KotlinType : KotlinTypeMarker {
    abstract fun getMemberScope(): MemberScope
}

abstract class UnwrappedType : KotlinType()

abstract class SimpleType : UnwrappedType(), SimpleTypeMarker

class SimpleTypeImpl(
    val constructor: TypeConstructor,
    val arguments: List<*>,
    val isMarkedNullable: Boolean,
    private val memberScope: MemberScope,
    val refinedTypeFactory: Function1<*, *>
) : SimpleType() {
    override fun getMemberScope(): MemberScope = memberScope

    // Uses of one constructor with the same arguments and nullability are the same type.
    override fun equals(other: Any?): Boolean =
        other is SimpleTypeImpl && constructor == other.constructor && arguments == other.arguments &&
                isMarkedNullable == other.isMarkedNullable

    /**
     * hashCode uses the same three fields as equals, so equal types hash alike. The member scope
     * and the refined type factory count in neither, so types that differ only there compare
     * equal.
     */
    override fun hashCode(): Int = Objects.hash(constructor, arguments, isMarkedNullable)
}

class SimpleTypeWithAttributes(val type: SimpleType, val attributes: TypeAttributes) : SimpleType() {
    /**
     * The attributes leave the scope unchanged; it comes from the wrapped type.
     */
    override fun getMemberScope(): MemberScope = type.getMemberScope()
}

class FlexibleTypeImpl(val lowerBound: SimpleType, val upperBound: SimpleType) : UnwrappedType(), FlexibleTypeMarker {
    /**
     * A flexible type answers member lookups with its lower bound's scope.
     */
    override fun getMemberScope(): MemberScope = lowerBound.getMemberScope()
}

// Builds a type again for a refiner, through the helper that built it first.
class RefinedTypeFactory private constructor(private val build: () -> SimpleType) : (TypeRefiner) -> SimpleType {

    constructor(annotations: TypeAttributes, constructor: TypeConstructor, arguments: List<*>, nullable: Boolean) :
            this({ ReactNativeHelpers.createType(annotations, constructor, arguments, nullable) })

    constructor(
        memberScope: MemberScope,
        annotations: TypeAttributes,
        constructor: TypeConstructor,
        arguments: List<*>,
        nullable: Boolean
    ) : this({ ReactNativeHelpers.createTypeWithScope(memberScope, annotations, constructor, arguments, nullable) })

    /**
     * invoke ignores its refiner and runs build again, so each call returns a newly built type
     * rather than a stored one.
     */
    override fun invoke(refiner: TypeRefiner): SimpleType = build()
}

interface MemberScope

/**
 * The private constructor leaves INSTANCE as the only instance, so callers can compare against it
 * by identity.
 */
class EmptyMemberScope private constructor() : MemberScope {
    companion object {
        @JvmField
        val INSTANCE = EmptyMemberScope()
    }
}

class ChainedMemberScope(val debugName: String, val scopes: Array<MemberScope>) : MemberScope

class TypeIntersectionScope(val scope: MemberScope) : MemberScope

enum class ErrorScopeKind { SCOPE_FOR_ABBREVIATION_TYPE }

class ErrorScope(val kind: ErrorScopeKind, val debugName: String, val throwExceptions: Boolean) : MemberScope

object ErrorUtils {
    /**
     * createErrorScope takes throwExceptions before debugName, the reverse of ErrorScope's
     * constructor, and passes them back in the constructor's order.
     */
    @JvmStatic
    fun createErrorScope(kind: ErrorScopeKind, throwExceptions: Boolean, debugName: String): MemberScope =
        ErrorScope(kind, debugName, throwExceptions)
}

/**
 * Copies the elements at construction, so later changes to the source collection do not show. The
 * list offers only reads, and count is the same as size.
 */
class SmartList<E>(elements: Collection<E>) : AbstractList<E>() {
    private val elements = ArrayList(elements)

    val count: Int
        get() = size

    override val size: Int
        get() = elements.size

    override fun get(index: Int): E = elements[index]
}

object SmartLists {
    @JvmStatic
    fun <E> toSmartList(list: Collection<E>): SmartList<E> = SmartList(list)
}
