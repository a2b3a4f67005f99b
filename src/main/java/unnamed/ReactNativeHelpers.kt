/*
 * Gathers unrelated static helpers in one companion object: type building and structural type
 * comparison, a duration encoding packed into a single Long, deep JSON merging backed by a SQLite
 * key-value table, view hit-testing and right-to-left layout detection, gradient stop computation,
 * stream and buffer reading, and a suspending HTTP fetch. The helpers call each other along a few
 * paths: createType picks a member scope and hands off to createTypeWithMemberScope. areEquivalent
 * and areArgumentsEquivalent recurse into each other. Every duration entry point ends in
 * nanosToDuration or makeLongDuration. mergeStoredValue relies on mergeJson, and
 * computeGradientStops relies on toFraction. The companion's mutable fields are shared
 * process-wide, and none of the helpers needs to be called in a particular order.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.StringWriter
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import org.json.JSONException
import org.json.JSONObject

abstract class ReactNativeHelpers {

    abstract fun resolve(list: List<*>, label: String): List<*>

    companion object {

        @JvmField
        var sharedState: SharedState? = null

        @Volatile
        @JvmField
        var initialized = false

        @JvmField
        val resumeToken: Symbol = Symbol("RESUME_TOKEN", 2)

        // Returned by getMapValue when the key is missing.
        @JvmField
        val absentValue: AbsentValue = AbsentValue()

        // Returned by getMapValue when the key maps to null.
        @JvmField
        val nullValue: NullValue = NullValue()

        @JvmField
        val infiniteDuration: LongArray = longArrayOf(
            -9187201950435737345L,
            -1L
        )

        init {
            // Keeps every bit of the first word except the lowest eight, then sets those eight
            // bits to ones.
            infiniteDuration[0] = infiniteDuration[0] and 0xffL.inv() or 0xffL
        }

        @JvmStatic
        fun createType(
            annotations: TypeAttributes,
            constructor: TypeConstructor,
            arguments: List<*>,
            nullable: Boolean
        ): SimpleType {
            // Fast path: with no attributes, no arguments and no nullability, the classifier's own
            // default type already describes the result, so no new type object is built.
            if (annotations.isEmpty() && arguments.isEmpty() && !nullable && constructor.getDeclarationDescriptor() != null) {
                return constructor.getDeclarationDescriptor()!!.getDefaultType()
            }

            val descriptor = constructor.getDeclarationDescriptor()
            // The member scope depends on the classifier kind. Type parameters use their default
            // type's scope, classes use a scope substituted with the arguments when there are any,
            // and aliases get an error scope. A constructor with no descriptor is accepted only if
            // it is an intersection constructor, and anything else throws IllegalStateException.
            val scope: MemberScope = when (descriptor) {
                is TypeParameterDescriptor -> descriptor.getDefaultType().getMemberScope()
                is ClassDescriptor -> {
                    TypeRefinements.refinerFor(Descriptors.getModule(descriptor))
                    if (arguments.isEmpty()) {
                        // With no arguments there is nothing to substitute, so the unsubstituted
                        // scope is used. The refined variant is preferred, and the plain one is
                        // the fallback when it returns null.
                        descriptor.getRefinedUnsubstitutedMemberScope(TypeRefiner.DEFAULT)
                            ?: descriptor.getUnsubstitutedMemberScope()
                    } else {
                        // Builds a substitution mapping the constructor's parameters to the given
                        // arguments, so that members seen through the scope have those arguments
                        // applied.
                        val projection = TypeConstructorSubstitution.FACTORY.create(constructor, arguments)
                        descriptor.getRefinedMemberScope(projection, TypeRefiner.DEFAULT)
                            ?: descriptor.getMemberScope(projection)
                    }
                }
                is TypeAliasDescriptor -> ErrorUtils.createErrorScope(
                    ErrorScopeKind.SCOPE_FOR_ABBREVIATION_TYPE,
                    true,
                    descriptor.name.text
                )
                else -> when (constructor) {
                    is IntersectionTypeConstructor -> createCompositeScope(
                        "member scope for intersection type",
                        constructor.supertypes
                    )
                    else -> throw IllegalStateException(
                        "Unsupported classifier: $descriptor for constructor: $constructor"
                    )
                }
            }

            return createTypeWithMemberScope(
                annotations,
                constructor,
                arguments,
                nullable,
                scope,
                RefinedTypeFactory(annotations, constructor, arguments, nullable)
            )
        }

        @JvmStatic
        fun findExtension(
            extensions: Collection<*>,
            type: ExtensionType
        ): Extension? {

            // Linear scan that requires exactly one element whose type matches. A second match and
            // no match are both reported through Errors.failWithValue, and null is returned if
            // that call comes back. Each element is cast to Extension, so an element of any other
            // class throws ClassCastException.
            var result: Extension? = null
            for (item in extensions) {
                val extension = item as Extension
                if (extension.type == type) {
                    if (result != null) {
                        Errors.failWithValue(
                            "Multiple extensions handle the same extension type: ",
                            type
                        )
                        return null
                    }
                    result = extension
                }
            }

            if (result == null) {
                Errors.failWithValue("No extensions handle the extension type: ", type)
                return null
            }
            return result
        }

        @JvmStatic
        fun areEquivalent(context: TypeSystemContext, type1: SimpleTypeMarker, type2: SimpleTypeMarker): Boolean {

            when {
                // The cheap shape checks come first: argument count, nullability marks, the
                // definitely-not-null flag and the constructor. A mismatch in any of them rules
                // out equivalence before the arguments are walked.
                context.argumentsCount(type1) != context.argumentsCount(type2) -> return false
                context.isMarkedNullable(type1) != context.isMarkedNullable(type2) -> return false
                context.isDefinitelyNotNullType(type1) != context.isDefinitelyNotNullType(type2) -> return false
                !context.areEqualTypeConstructors(context.typeConstructor(type1), context.typeConstructor(type2)) -> return false
                // If the type system reports the argument lists as identical, the per-argument
                // walk is skipped.
                context.identicalArguments(type1, type2) -> return true
            }

            val argumentCount = context.argumentsCount(type1)
            for (index in 0 until argumentCount) {
                val argument1 = context.getArgument(type1, index)
                val argument2 = context.getArgument(type2, index)

                // Two arguments match only if both or neither are star projections. A pair of
                // stars needs no further check because it has no variance or type to compare.
                if (context.isStarProjection(argument1) != context.isStarProjection(argument2)) return false
                if (context.isStarProjection(argument1)) continue

                if (context.getVariance(argument1) != context.getVariance(argument2)) return false

                val innerType1 = context.getType(argument1)
                val innerType2 = context.getType(argument2)

                // Recurses through areArgumentsEquivalent, which may call back into areEquivalent.
                // Nesting depth therefore follows the depth of the type arguments.
                if (!areArgumentsEquivalent(context, innerType1, innerType2)) return false
            }
            return true
        }

        @JvmStatic
        fun areArgumentsEquivalent(
            context: TypeSystemContext, arg1: KotlinTypeMarker, arg2: KotlinTypeMarker
        ): Boolean {
            // A reference-equal pair short-circuits. Otherwise both must be simple types, or both
            // must be flexible types whose lower and upper bounds are each equivalent. A simple
            // type paired with a flexible one is never equivalent.
            if (arg1 === arg2) return true

            val simpleType1 = context.asSimpleType(arg1)
            val simpleType2 = context.asSimpleType(arg2)

            if (simpleType1 != null && simpleType2 != null) {
                return areEquivalent(context, simpleType1, simpleType2)
            }

            val flexibleType1 = context.asFlexibleType(arg1)
            val flexibleType2 = context.asFlexibleType(arg2)

            if (flexibleType1 == null || flexibleType2 == null) return false

            return areEquivalent(context, context.lowerBound(flexibleType1), context.lowerBound(flexibleType2)) &&
                    areEquivalent(context, context.upperBound(flexibleType1), context.upperBound(flexibleType2))
        }

        @JvmStatic
        fun toDurationFromDouble(value: Double): Long {
            // Treats the value as seconds. Example: 1.5 becomes 1.5e9 nanoseconds, which is inside
            // the range, so it is encoded by nanosToDuration as 3000000000. Values too large for
            // nanoseconds fall back to a millisecond encoding.
            val inNanos = DurationUnits.convertDurationUnit(value, DurationUnit.SECONDS, DurationUnit.NANOSECONDS)

            if (!inNanos.isNaN()) {
                val roundedNanos = Math.round(inNanos)
                // These bounds limit the nanosecond form. Anything outside them would not survive
                // the left shift in nanosToDuration, so the millisecond form is used instead.
                if (-4611686018426999999L <= roundedNanos && roundedNanos < 4611686018427000000L) {
                    return nanosToDuration(roundedNanos)
                }
                val inMillis = DurationUnits.convertDurationUnit(value, DurationUnit.SECONDS, DurationUnit.MILLISECONDS)
                if (!inMillis.isNaN()) {
                    return millisToDuration(Math.round(inMillis))
                }
                // Errors.fail is called here, and 0 is returned if it comes back.
                Errors.fail("Cannot round NaN value.")
                return 0L
            }
            Errors.fail("Duration value cannot be NaN.")
            return 0L
        }

        @JvmStatic
        fun toDurationFromInt(value: Int, unit: DurationUnit): Long {

            // For units up to seconds an Int can never leave the nanosecond range, so no bounds
            // check is needed. The Int maximum of about 2.1e9 times 1e9 gives about 2.1e18, below
            // the limit of about 4.6e18. Larger units go through the checked Long path.
            if (unit <= DurationUnit.SECONDS) {
                return nanosToDuration(TimeUnit.NANOSECONDS.convert(value.toLong(), unit.toTimeUnit()))
            }
            return toDurationFromLong(value.toLong(), unit)
        }

        @JvmStatic
        fun toDurationFromLong(value: Long, unit: DurationUnit): Long {
            val sourceUnit = unit.toTimeUnit()
            // Expresses the nanosecond limit in the source unit. For MILLISECONDS this gives
            // 4611686018426, so values up to that are converted exactly to nanoseconds. Larger
            // ones are converted to milliseconds and passed through MillisRange.coerce before
            // being tagged.
            val maxValue = sourceUnit.convert(4611686018426999999L, TimeUnit.NANOSECONDS)
            if (-maxValue <= value && value <= maxValue) {
                return nanosToDuration(TimeUnit.NANOSECONDS.convert(value, sourceUnit))
            }
            return makeLongDuration(MillisRange.coerce(TimeUnit.MILLISECONDS.convert(value, sourceUnit)))
        }

        @JvmStatic
        fun createTypeWithScope(
            memberScope: MemberScope,
            annotations: TypeAttributes,
            constructor: TypeConstructor,
            arguments: List<*>,
            nullable: Boolean
        ): SimpleType {
            // The refiner factory receives the same scope and parts, so a refined copy is built
            // from identical inputs. The attribute wrapper is added only when there are
            // attributes, which keeps the common case a bare SimpleTypeImpl.
            val type = SimpleTypeImpl(
                constructor,
                arguments,
                nullable,
                memberScope,
                RefinedTypeFactory(memberScope, annotations, constructor, arguments, nullable)
            )
            return when {
                annotations.isEmpty() -> type
                else -> SimpleTypeWithAttributes(type, annotations)
            }
        }

        @JvmStatic
        fun createTypeWithMemberScope(
            annotations: TypeAttributes,
            constructor: TypeConstructor,
            arguments: List<*>,
            nullable: Boolean,
            memberScope: MemberScope,
            refiner: Function1<*, *>
        ): SimpleType {
            // Same wrapping rule as createTypeWithScope, except that the caller supplies the
            // refiner function instead of having one built here.
            val type = SimpleTypeImpl(constructor, arguments, nullable, memberScope, refiner)
            return when {
                annotations.isEmpty() -> type
                else -> SimpleTypeWithAttributes(type, annotations)
            }
        }

        @JvmStatic
        fun getMapValue(key: String, map: Any): Any {
            @Suppress("UNCHECKED_CAST")
            val hashMap = map as HashMap<String, Any?>
            if (hashMap.containsKey(key)) {
                val value = hashMap[key]
                return value ?: nullValue
            }
            return absentValue
        }

        @JvmStatic
        fun subscribeByName(parent: FqName, childName: String): FqName {
            return parent.child(Name.identifier(childName))
        }

        @JvmStatic
        fun buildPlaceholders(count: Int): String {
            // Example: count 3 gives "key IN (?, ?, ?)". Count 0 gives "key IN ()", and a negative
            // count throws NegativeArraySizeException from the array allocation.
            val placeholders = arrayOfNulls<String>(count)
            Arrays.fill(placeholders, "?")
            val joinedPlaceholders = TextUtils.join(", ", placeholders)
            return "key IN ($joinedPlaceholders)"
        }

        @JvmStatic
        fun cancelJob(context: CoroutineContext, exception: CancellationException) {
            // If the context holds no job under Jobs.KEY, nothing happens.
            context[Jobs.KEY]?.cancel(exception)
        }

        @JvmStatic
        fun createCompositeScope(message: String, scopes: Collection<*>): MemberScope {
            // Each element of scopes is cast to KotlinType, so any other element type throws
            // ClassCastException.
            val memberScopes = ArrayList<MemberScope>(scopes.size)
            val iterator = scopes.iterator()
            while (iterator.hasNext()) {
                memberScopes.add((iterator.next() as KotlinType).getMemberScope())
            }
            val subScopes = SmartLists.toSmartList(memberScopes)
            // No scopes yields the shared empty scope and one scope is used as is. Two or more are
            // chained with the message as a label, then wrapped in TypeIntersectionScope.
            val scope: MemberScope = when (subScopes.count) {
                0 -> EmptyMemberScope.INSTANCE
                1 -> subScopes[0]
                else -> ChainedMemberScope(message, subScopes.toTypedArray())
            }

            return if (subScopes.count > 1) TypeIntersectionScope(scope) else scope
        }

        @JvmStatic
        fun describeType(constructor: TypeConstructor): String {
            val builder = StringBuilder()
            builder.append("type: $constructor")
            builder.append('\n')
            builder.append("hashCode: ${constructor.hashCode()}")
            builder.append('\n')
            builder.append("javaClass: ${constructor.javaClass.canonicalName}")
            builder.append('\n')
            // Walks from the constructor's declaration up through each containing declaration
            // until none remains. Each level adds a rendered qualified name and a runtime class
            // line, innermost first.
            var descriptor: DeclarationDescriptor? = constructor.getDeclarationDescriptor()
            while (descriptor != null) {
                builder.append("fqName: " + DescriptorRenderers.FQ_NAMES.render(descriptor))
                builder.append('\n')
                builder.append("javaClass: ${descriptor.javaClass.canonicalName}")
                builder.append('\n')
                descriptor = descriptor.getContainingDeclaration()
            }
            return builder.toString()
        }

        // Merges newJson into existingJson, recursing into nested objects.
        @JvmStatic
        @Throws(JSONException::class)
        fun mergeJson(existingJson: JSONObject, newJson: JSONObject) {
            // Only keys present in newJson are visited, so keys that exist only in existingJson
            // are kept. Example: existing {"a":{"x":1,"y":2},"b":[1]} merged with new
            // {"a":{"y":3},"b":[2]} gives {"a":{"x":1,"y":3},"b":[2]}.
            val keys = newJson.keys()

            var key: String
            var existingValue: JSONObject?
            var newValue: JSONObject?

            while (keys.hasNext()) {
                key = keys.next()
                newValue = newJson.optJSONObject(key)
                existingValue = existingJson.optJSONObject(key)

                // Recursion happens only when both sides hold a JSON object under the key. Arrays,
                // primitives and explicit nulls from newJson replace the existing value as a
                // whole.
                if (null != newValue && null != existingValue) {
                    mergeJson(existingValue, newValue)
                    existingJson.put(key, existingValue)
                } else {
                    existingJson.put(key, newJson.get(key))
                }
            }
        }

        // Durations in milliseconds are stored with the lowest bit set.
        @JvmStatic
        fun makeLongDuration(value: Long): Long = (value shl 1) + 1L

        @JvmStatic
        fun millisToDuration(millis: Long): Long {
            // The millisecond bounds equal the nanosecond limits divided by one million, so
            // multiplying by 1000000 here cannot overflow. Example: 2000 becomes 2000000000
            // nanoseconds, encoded as 4000000000. Out-of-range values are coerced and tagged
            // instead.
            if (-4611686018426L <= millis && millis < 4611686018427L) return nanosToDuration(millis * 1000000L)
            return makeLongDuration(MillisRange.coerce(millis))
        }

        // Durations in nanoseconds are stored with the lowest bit clear.
        @JvmStatic
        fun nanosToDuration(nanos: Long): Long = nanos shl 1

        @JvmStatic
        fun findScrollViewAt(view: View?, event: MotionEvent, isNestedChild: Boolean): HorizontalScrollView? {
            if (view == null) return null

            // Compares the event's raw screen coordinates against the view's on-screen visible
            // rectangle. A view that is clipped away or entirely off screen therefore never
            // matches.
            val globalVisibleRect = Rect()
            view.getGlobalVisibleRect(globalVisibleRect)
            if (globalVisibleRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                // The view passed in with isNestedChild true is never returned itself, only its
                // descendants. A match also needs the view to be attached to a window and to
                // implement ScrollEnabledView with scrolling on.
                if (!isNestedChild && view is HorizontalScrollView) {
                    if (view.isAttachedToWindow && view is ScrollEnabledView && view.scrollEnabled) {
                        return view
                    }
                }

                if (view is ViewGroup) {
                    for (i in 0 until view.childCount) {
                        // Depth-first search in child index order, returning the first hit.
                        // Children are always searched with isNestedChild false, so any descendant
                        // scroll view can match.
                        val foundView = findScrollViewAt(view.getChildAt(i), event, isNestedChild = false)
                        if (foundView != null) return foundView
                    }
                }
            }

            return null
        }

        @JvmStatic
        fun makeFlexibleType(lowerBound: SimpleType, upperBound: SimpleType): UnwrappedType {
            // Equal bounds collapse to the bound itself instead of a flexible type.
            if (lowerBound == upperBound) return lowerBound

            return FlexibleTypeImpl(lowerBound, upperBound)
        }

        @JvmStatic
        fun getRangeAt(nameResolver: NameResolver, index: Int): ClassId {
            // The qualified class name and the local-class flag are both looked up by the same
            // index in nameResolver.
            return ClassIds.create(nameResolver.getQualifiedClassName(index), nameResolver.isLocalClassName(index))
        }

        // Fills in missing stop positions and expands color hints into interpolated stops.
        @JvmStatic
        fun computeGradientStops(stops: ArrayList<GradientColorStop>, fontSize: Float): ArrayList<ColorStop> {
            // Throws IndexOutOfBoundsException on an empty list because stops[0] is read first.
            // Every slot starts with null color and null position.
            val steps = Array(stops.size) { ColorStop(null, null) }
            var hasMissingPositions = false
            var previousPosition = toFraction(stops[0].position, fontSize) ?: 0F
            stops.forEachIndexed { i, currentComponentStop ->
                val position = toFraction(currentComponentStop.position, fontSize)
                // A missing position defaults to 0 on the first stop and to 1 on the last.
                // Interior stops without a position stay null for now and are interpolated below.
                val newPosition = position ?: when (i) {
                    0 -> 0F
                    stops.size - 1 -> 1F
                    else -> null
                }
                if (newPosition != null) {
                    // Positions never decrease. A stop placed before an earlier one is moved up to
                    // the earlier one's position, so 0.5 followed by 0.2 becomes 0.5 and 0.5.
                    previousPosition = Math.max(newPosition, previousPosition)
                    steps[i] = ColorStop(currentComponentStop.color, previousPosition)
                } else {
                    hasMissingPositions = true
                }
            }
            if (hasMissingPositions) {
                var previousDefinedStop = 0
                // Fills each run of unset positions evenly between the nearest defined neighbours.
                // Example: positions 0, null, null and 0.9 give an increment of 0.3, so the gaps
                // become 0.3 and 0.6. The fill takes its color from the source stop at the same
                // index.
                for (j in 1 until steps.size) {
                    val currentStepPosition = steps[j].position
                    val previousStepPosition = steps[previousDefinedStop].position
                    val numMissingPoints = (j - previousDefinedStop) - 1
                    if (currentStepPosition != null && previousStepPosition != null && numMissingPoints > 0) {
                        val increment = (currentStepPosition - previousStepPosition) / (j - previousDefinedStop)
                        for (k in 1..numMissingPoints) steps[previousDefinedStop + k] = ColorStop(stops[previousDefinedStop + k].color, k * increment + previousStepPosition)
                    } else {
                        // A still-undefined step does not become the new left anchor, so the next
                        // defined step measures its gap from the last defined one.
                        if (currentStepPosition == null) continue
                    }
                    previousDefinedStop = j
                }
            }
            val filledStops = steps.toCollection(ArrayList())
            var addedCount = 0
            // Interior steps with a null color are hints. step shifts i by the net number of stops
            // inserted or removed for earlier hints, so it indexes the growing filledStops list.
            for (i in 1 until steps.size - 1) {
                if (steps[i].color != null) continue
                val step = i + addedCount
                if (step < 1) continue
                val f1 = filledStops[step - 1].position
                val f2 = filledStops[step + 1].position
                val f = filledStops[step].position
                if (f1 != null && f2 != null && f != null) {
                    val leftDelta = f - f1
                    val rightDelta = f2 - f
                    val totalDelta = f2 - f1
                    val leftColor = filledStops[step - 1].color
                    val rightColor = filledStops[step + 1].color
                    // A hint exactly at the midpoint is dropped because plain linear blending
                    // already reaches the halfway color there. A hint sitting on a neighbour
                    // copies the other neighbour's color.
                    if (NumberUtils.floatsEqual(leftDelta, rightDelta)) {
                        filledStops.removeAt(step)
                        addedCount--
                    } else if (NumberUtils.floatsEqual(leftDelta, 0F)) {
                        filledStops[step].color = rightColor
                    } else if (NumberUtils.floatsEqual(rightDelta, 0F)) {
                        filledStops[step].color = leftColor
                    } else {
                        val newSteps = ArrayList<ColorStop>(9)

                        // Nine sample stops are built, with seven on the wider side and two on the
                        // narrower one. When the left side is wider, the left samples run from
                        // 7/13 to 13/13 of leftDelta past f1, so the last one lands on the hint
                        // itself.
                        if (leftDelta > rightDelta) {
                            for (m in 0 until 7) {
                                newSteps.add(ColorStop(null, (m + 7.0F) / 13.0F * leftDelta + f1))
                            }
                            newSteps.add(ColorStop(null, 0.33333334F * rightDelta + f))
                            newSteps.add(ColorStop(null, rightDelta * 0.6666667F + f))
                        } else {
                            newSteps.add(ColorStop(null, 0.33333334F * leftDelta + f1))
                            newSteps.add(ColorStop(null, 0.6666667F * leftDelta + f1))
                            for (m in 0 until 7) {
                                newSteps.add(ColorStop(null, m / 13.0F * rightDelta + f))
                            }
                        }

                        val ratio = leftDelta / totalDelta
                        // Chooses the exponent so that the curve reaches 0.5 exactly at the hint.
                        // Example: a hint at 0.25 between 0 and 1 gives a ratio of 0.25 and a
                        // gamma of 0.5, and 0.25 raised to 0.5 is 0.5.
                        val gamma = Math.log(0.5) / Math.log(ratio.toDouble()).toFloat()

                        newSteps.forEach {
                            val position = it.position ?: return@forEach
                            val alpha = Math.pow(((position - f1) / totalDelta).toDouble(), gamma).toFloat()
                            // If alpha is not finite, or a neighbour has no color, the sample
                            // keeps a null color.
                            if (alpha.isFinite() && leftColor != null && rightColor != null) {
                                it.color = Colors.blend(leftColor, rightColor, alpha)
                            }
                        }

                        // The hint is replaced by its nine samples, a net growth of eight, which
                        // later hints account for through addedCount.
                        filledStops.removeAt(step)
                        filledStops.addAll(step, newSteps)
                        addedCount += newSteps.size - 1
                    }
                }
            }
            return filledStops
        }

        @JvmStatic
        fun getNameAt(nameResolver: NameResolver, index: Int): Name {
            return Name.parse(nameResolver.getString(index))
        }

        @JvmStatic
        fun attachHandler(parent: Job, isCancelling: Boolean, handler: JobNode): DisposableHandle {
            // JobSupport parents take the internal registration path. Any other Job goes through
            // the public invokeOnCompletion, passing the handler's onCancelling flag and its
            // invoke method.
            return if (parent is JobSupport) {
                parent.invokeOnCompletionInternal(isCancelling, handler)
            } else {
                parent.invokeOnCompletion(handler.getOnCancelling(), isCancelling, handler::invoke)
            }
        }

        @JvmStatic
        fun isRtl(context: Context): Boolean {
            // The application's manifest flag for RTL support must be set. Beyond that, forceRTL,
            // the testing system property or an RTL first locale turns RTL on. Because && binds
            // tighter than ||, the allowRTL preference, which defaults to true, gates only the
            // locale check.
            return (ApplicationInfo.FLAG_SUPPORTS_RTL and context.applicationInfo.flags) != 0 &&
                    (context.getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", Context.MODE_PRIVATE).getBoolean("RCTI18nUtil_forceRTL", false) ||
                            TextUtils.equals(System.getProperty("FORCE_RTL_FOR_TESTING", "false"), "true") ||
                            context.getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", Context.MODE_PRIVATE).getBoolean("RCTI18nUtil_allowRTL", true) &&
                            TextUtils.getLayoutDirectionFromLocale(context.resources.configuration.locales[0]) == View.LAYOUT_DIRECTION_RTL)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun mergeStoredValue(db: SQLiteDatabase, key: String, newJsonValue: String): Boolean {
            // Reads at most the first matching row. The cursor is closed in finally, so it is
            // released even if reading throws.
            val cursor = db.query("catalystLocalStorage", arrayOf("value"), "key=?", arrayOf(key), null, null, null)
            var oldJsonValue: String? = null
            try {
                if (cursor.moveToFirst()) {
                    oldJsonValue = cursor.getString(0)
                }
            } finally {
                cursor.close()
            }
            // An existing value is parsed and deep-merged with the new one, so either string
            // failing to parse as a JSON object throws JSONException. With no stored row, the new
            // string is written as given without being parsed.
            val jsonString = oldJsonValue?.let { storedJson ->
                val oldJsonObject = JSONObject(storedJson)
                val newJsonObject = JSONObject(newJsonValue)
                mergeJson(oldJsonObject, newJsonObject)
                oldJsonObject.toString()
            } ?: newJsonValue
            val cv = ContentValues()
            cv.put("key", key)
            cv.put("value", jsonString)
            // An existing row for the key is replaced. Only -1 from the insert counts as failure.
            return -1L != db.insertWithOnConflict("catalystLocalStorage", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
        }

        @JvmStatic
        fun obtainTouchEvent(
            eventName: String?,
            targetTag: Int,
            eventState: PointerEventState,
            touchEvent: MotionEvent,
            coalescedPointerEvents: ArrayList<*>?
        ): PointerEvent {
            // Reuses a pooled event when one is available and allocates a new one otherwise.
            var event = PointerEvent.EVENTS_POOL.acquire()
            if (event == null) {
                event = PointerEvent()
            }
            Assertions.assertNotNull(touchEvent)
            event.surfaceId = eventState.surfaceId
            event.targetTag = targetTag
            event.timestamp = touchEvent.eventTime
            event.eventName = eventName
            // Stores a copy made by MotionEvent.obtain rather than the caller's event, so the
            // caller may recycle its own MotionEvent after this returns.
            event.motionEvent = MotionEvent.obtain(touchEvent)
            event.coalescingKey = 0
            event.eventState = eventState
            event.coalescedEvents = coalescedPointerEvents
            return event
        }

        // Fetches the URL and returns the response body as text, or null when the request fails.
        @JvmStatic
        suspend fun awaitCall(url: String): Any? {
            val builder = RequestBuilder(3)
            builder.url(url)
            val request = builder.build()
            // Lazily creates the shared client on first use and stores it in HttpClients.client so
            // later calls reuse it.
            val client = HttpClients.client ?: HttpClient(HttpClients.newClientBuilder()).also {
                HttpClients.client = it
            }
            // Wraps the caller's continuation as a cancellable one and enqueues the call with a
            // callback that resumes it. getResult either returns the result at once or the
            // suspension marker, in which case the coroutine resumes when the callback fires.
            val result = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                val cancellable = CancellableContinuationImpl(1, continuation.intercepted())
                cancellable.initCancellability()
                HttpCall(client, request, false).enqueue(ContinuationCallback(cancellable, 2))
                cancellable.getResult()
            }
            val response = result as HttpResponse
            val body = response.body
            // Only a successful response with a body is read as text. Otherwise the response is
            // closed here and null is returned.
            if (response.isSuccessful && body != null) {
                return body.string()
            }
            response.close()
            return null
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readAll(reader: BufferedReader): String {
            val sb = StringWriter()
            var numRead: Int
            val block = CharArray(8192)
            // Reads in 8192-char blocks until read returns -1. A read of zero chars writes nothing
            // and loops again.
            numRead = reader.read(block, 0, block.size)
            while (numRead >= 0) {
                sb.write(block, 0, numRead)
                numRead = reader.read(block, 0, block.size)
            }
            return sb.toString()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readFullyToBuffer(rawFile: ByteBuffer, stream: InputStream): ByteBuffer {
            // available() is only an estimate, so the first buffer may turn out too small or too
            // large. Copying rawFile advances its position to its limit.
            val bufferSize = rawFile.remaining()
            val availableSize = stream.available()
            val combinedBuffer: ByteBuffer = ByteBuffer.allocateDirect(bufferSize + availableSize)

            combinedBuffer.put(rawFile)

            val channel = java.nio.channels.Channels.newChannel(stream)
            // Fills the buffer from the stream until it is full or the stream reaches end of
            // input. Whatever does not fit is read afterwards by readBytes.
            while (combinedBuffer.hasRemaining() && channel.read(combinedBuffer) >= 0) {
                // do nothing
            }

            val stuffAfter = stream.readBytes()

            // If the estimate was exact, the filled buffer is rewound and returned without a
            // second copy.
            if (!combinedBuffer.hasRemaining() && stuffAfter.size == 0) {
                (combinedBuffer as Buffer).rewind()

                return combinedBuffer
            }

            (combinedBuffer as Buffer).flip()
            // flip limits the data to what was written. Example: 10 remaining bytes, 100 available
            // and 150 actual bytes fill 110 and leave 50, giving a new buffer of 160. With only 60
            // actual bytes, 70 are written and nothing is left, giving a buffer of 70.
            val newBuffer: ByteBuffer = ByteBuffer.allocateDirect(combinedBuffer.remaining() + stuffAfter.size)

            newBuffer.put(combinedBuffer)
            newBuffer.put(stuffAfter)

            (newBuffer as Buffer).rewind()

            return newBuffer
        }

        @JvmStatic
        fun toFraction(token: LengthPercentage?, parentFontSize: Float): Float? {
            if (token == null) {
                return null
            }
            // Type ordinal 0 resolves against 0 and is converted from dips to pixels, then divided
            // by parentFontSize. A parentFontSize of zero makes this division give an infinite or
            // NaN float. Ordinal 1 resolves against 1.0, and any other ordinal goes to
            // Unreachable.fail.
            val ordinal = token.type.ordinal
            if (ordinal != 0) {
                if (ordinal == 1) {
                    return token.resolve(1.0F)
                }
                Unreachable.fail()
                return null
            }
            return NumberUtils.dipToPixels(token.resolve(0.0F)) / parentFontSize
        }

        @JvmStatic
        fun singletonSet(element: Any?): Set<Any?> {
            // The returned set is immutable and holds exactly the one element, which may be null.
            return Collections.singleton(element)
        }

        @JvmStatic
        fun createTypeAboveNode(
            annotations: TypeAttributes,
            descriptor: ClassDescriptor,
            arguments: List<*>
        ): SimpleType {
            // Always builds a non-null type from the class's own constructor, so the fast path in
            // createType applies when there are no attributes and no arguments.
            val constructor = descriptor.getTypeConstructor()
            return createType(annotations, constructor, arguments, nullable = false)

        }
    }
}
