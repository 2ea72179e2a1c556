package com.alrarix.tools.utils;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.alrarix.tools.utils.collect.Iterables2;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Common class Reflection utilities.
 */
public class Reflector {
	/**
	 * A comparator for methods to determine an overload invocation order
	 * w.r.t. the target method declaring class hierarchy that subclass
	 * overloads preceed superclass overloads
	 */
	public static final class MethodComparator implements Comparator<Method> {
		public static final Comparator<Method> INSTANCE = new MethodComparator();

		private MethodComparator() {}

		public int compare(Method m1, Method m2) {
			Class<?> owner1 = m1.getDeclaringClass();
			Class<?> owner2 = m2.getDeclaringClass();
			// Parameter count first, then name, so overloads of one name are contiguous. Ties fall
			// to parameter specificity and then to the declaring class.
			int result = m1.getParameterTypes().length - m2.getParameterTypes().length;
			if (result == 0) {
				result = m1.getName().compareTo(m2.getName());
				if (result == 0) {
					result = signatureCompare(m1.getParameterTypes(), m2.getParameterTypes());
					// For identical signatures in different classes, the result is 1 if owner1 is
					// a superclass of owner2. So the subclass method, normally the override, sorts
					// first.
					if (result == 0) result = owner1.isAssignableFrom(owner2) ? 1 : -1;
				}
			}

			return result;
		}
	}

	/* a Reflector instance */
	public static final Reflector INSTANCE = new Reflector();

	private CallStackAccess callStackAccess;

	/**
	 * Invoke some constructor on the named class
	 *
	 * @param <T> the return type of the constructor
	 * @param type is the class on which to invoke a constructor
	 * @param arg represents the arguments to pass to the constructor
	 * @return result of calling the singular matched constructor or null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T create(Class<T> type, Object... arg) {
		// Null arguments become Void.class. Runtime classes are never primitive, so wrapper types
		// reach parameterMatch to meet primitive parameters.
		Class[] paramTypes = new Class[arg.length];
		for (int i = 0; i < arg.length; ++i)
			paramTypes[i] = (arg[i] == null) ? Void.class : arg[i].getClass();
		// If no constructor matches, create receives null and returns null without logging.
		return create(constructor(type, paramTypes), arg);
	}

	/**
	 * Return the first constructor matching the given signature.
	 *<p>
	 * This is a convenience for a scan of {@link Class#getDeclaredConstructors()}
	 * for a match on constructor argument types. Recall that constructors are
	 * not inherited. This method is less powerful than the implicit application
	 * of a matching algorithm used in {@link Class#getConstructor(Class...)},
	 * and the corresponding invocations
	 * of {@link java.lang.reflect.Constructor#newInstance(Object...)} and
	 * {@link java.lang.reflect.Method#invoke(Object, Object...)}.
	 * </p>
	 *
	 * @param <T> is the type declaring the constructor to be matched
	 * @param type is the type declaring the constructor to be matched
	 * @param argType is the canonical list of parameter types (some may be Void)
	 * @return a Constructor instance or null on failure to match the criteria
	 */
	@SuppressWarnings("unchecked")
	public <T> Constructor<T> constructor(Class<T> type, Class<?>... argType) {
		Constructor<T> result = null;

		try {
			// getDeclaredConstructors returns no particular order, and there is no specificity
			// sort. So with several applicable constructors, which one is chosen is not fixed.
			// Superclass constructors are not considered.
			for (Constructor next : type.getDeclaredConstructors()) {
				if (signatureMatch(next.getParameterTypes(), argType)) {
					result = next;    // safe by logic of the search algorithm
					break;
				}
			}
		} catch(Exception e) {
			StatusHelper.DEFAULT.error("Failed to access class constructor: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
		}

		return result;
	}

	private static boolean signatureMatch(Class<?>[] signature, Class<?>[] search) {
		boolean result = (signature.length == search.length);
		for (int i = 0; result && i < signature.length; ++i)
			result = parameterMatch(signature[i], search[i]);

		return result;
	}

	private static boolean parameterMatch(Class<?> paramType, Class<?> argType) {
		// Unlike conformsTo, a Void argument type from a null argument gets no special case here;
		// it fits only Object or Void parameters.
		boolean result = paramType.isAssignableFrom(argType);

		/* match wrapper to primitive */
		if (!result && (paramType.isPrimitive() || argType.isPrimitive())) {
			/* skip if both are primitive */
			if (!paramType.isPrimitive()) paramType = getPrimitiveType(paramType);
			if (!argType.isPrimitive()) argType = getPrimitiveType(argType);
			// isAssignableFrom on two primitives is true only when they are the same, so an
			// Integer fits int but not long; no widening applies.
			result = (paramType != null && argType != null) && paramType.isAssignableFrom(argType);
		}

		return result;
	}

	/**
	 * Returns the appropriate primitive type if given type is a Wrapper
	 * otherwise null
	 *
	 * @param possibleWrapperType is a class that might not be a primitive wrapper
	 * @return the appropriate primitive type or null
	 */
	public static Class<?> getPrimitiveType(Class<?> possibleWrapperType) {
		Class<?> result;

		if (possibleWrapperType == Boolean.class) result = boolean.class;
		else if (possibleWrapperType == Character.class) result = char.class;
		else if (possibleWrapperType == Byte.class) result = byte.class;
		else if (possibleWrapperType == Short.class) result = short.class;
		else if (possibleWrapperType == Integer.class) result = int.class;
		else if (possibleWrapperType == Long.class) result = long.class;
		else if (possibleWrapperType == Float.class) result = float.class;
		else if (possibleWrapperType == Double.class) result = double.class;
		else if (possibleWrapperType == Void.class) result = void.class;
		else result = null;

		return result;
	}

	/**
	 * Returns the appropriate wrapper type if given type is a primitive
	 * otherwise null
	 *
	 * @param primitiveType is a primitive type
	 * @return the appropriate wrapper type or null
	 */
	public static Class<?> getWrapperType(Class<?> primitiveType) {
		Class<?> result;

		if (primitiveType == boolean.class) result = Boolean.class;
		else if (primitiveType == char.class) result = Character.class;
		else if (primitiveType == byte.class) result = Byte.class;
		else if (primitiveType == short.class) result = Short.class;
		else if (primitiveType == int.class) result = Integer.class;
		else if (primitiveType == long.class) result = Long.class;
		else if (primitiveType == float.class) result = Float.class;
		else if (primitiveType == double.class) result = Double.class;
		else if (primitiveType == void.class) result = Void.class;
		else result = null;

		return result;
	}

	/**
	 * Determines if the first argument is the wrapper for the second argument,
	 * which must be a primitive type. Useful as a more efficient test for
	 * parameter comparisons when only primitive types are of concern.
	 *
	 * @param possibleWrapperType is the type of the wrapper
	 * @param primitiveType is the type of the primitive
	 * @return true if first is wrapper for second; otherwise false
	 */
	public static boolean isWrapperTypeFor(Class<?> possibleWrapperType, Class<?> primitiveType) {
		Class<?> expected = getPrimitiveType(possibleWrapperType);
		// expected is null for any non-wrapper type, so the test is false then.
		if (expected != null && expected == primitiveType) return true;
		return false;
	}

	/**
	 * Invoke a specified constructor with the specified args. The conformance
	 * of the actual arguments to the constructor arguments must have been
	 * pre-verified by the caller. The result of this method depends on the
	 * semantic correctness of the constructor invocation on the supplied
	 * arguments.
	 *
	 * @param <T> the constructor type (same as its host class)
	 * @param ctor method to invoke
	 * @param arg invocation arguments
	 * @return an instance of the host class; null if invocation fails
	 */
	@SuppressWarnings("unchecked")
	public <T> T create(Constructor<T> ctor, Object... arg) {
		T result = null;
		try {
			result = (ctor == null) ? null : ctor.newInstance(arg);
		} catch (Exception e) {
			StatusHelper.DEFAULT.error("Failed to instantiate class: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Get the first method that matches the specified signature.
	 * <b>NOTE:</b> The argument types must be expressed with regard for the
	 * compiler processing of generic types, because the signatures of methods
	 * obtained by reflection reflect that processing. In practice, it means
	 * that parameters in a class with type parameters must declare the actual
	 * generic Class instead of the generic type itself.
	 * <p>
	 * The methods of the declaring type and its superclasses having the
	 * specified name and parameter count are ordered by
	 * {@link MethodComparator}, so that subclass overloads precede superclass
	 * overloads, and the first method whose parameter types accept the
	 * argument types is chosen.
	 * </p>
	 *
	 * @param ownerType is the class in which the method is declared
	 * @param name is the unqualified method name
	 * @param argumentTypes an ordered array of the signature parameter types
	 * @return the exact overload matching the name and signature
	 * @throws NoSuchMethodException if no method was found
	 */
	public static Method getMethod(Class<?> ownerType, String name, Class<?>... argumentTypes)
		throws NoSuchMethodException {
		Method result = bestFit(ownerType, nameFilter(name), argumentTypes);
		if (result == null) throw new NoSuchMethodException("No such method: " + name); //$NON-NLS-1$

		return result;
	}

	/**
	 * Returns the first Field that has the specified name.
	 * <p>
	 * Unlike with <code>Class.getField(String)</code> and <code>Class.getDeclaredField(String)</code>,
	 * private fields declared in super-classes are visible.
	 * <p>
	 * If there are multiple fields with the same name, with different signatures, this method
	 * does not give any guarantees about which occurrence is returned
	 * @param ownerType
	 * @param name
	 * @return field
	 * @throws NoSuchFieldException if no field with the name exists
	 */
	public static Field getField(Class<?> ownerType, String name) throws NoSuchFieldException {
		Field result = findField(ownerType, name);

		if (result == null) throw new NoSuchFieldException("No such field: " + name);  //$NON-NLS-1$
		return result;
	}

	/**
	 * Search the type hierarchy for a field.
	 *
	 * @param ownerType
	 * @param name
	 * @return the Field or null or no match
	 */
	public static Field findField(Class<?> ownerType, String name) {
		Predicate<Field> filter = nameFilter(name);
		Field result = null;

		// Stops at the first class in the upward walk that declares the name, so a subclass field
		// hides a same-named superclass field.
		while (result == null && ownerType != null) {
			result = Iterables2.any(Arrays.asList(ownerType.getDeclaredFields()), filter);
			ownerType = ownerType.getSuperclass();
		}

		return result;
	}

	/**
	 * Make an accessible object accessible by setting if necessary
	 *
	 * @param <T> the object type
	 * @param object to make accessible
	 * @return the accessible object
	 */
	public static <T extends AccessibleObject> T makeAccessible(T object) {
		// setAccessible is called only when needed, and the same object is returned so the call
		// can be chained.
		if (!object.isAccessible()) object.setAccessible(true);
		return object;
	}

	/* check if method has the specified name */
	private static <T extends Member> Predicate<T> nameFilter(final String name) {
		return new Predicate<T>() {
			public boolean apply(T input) { return input.getName().equals(name); }
		};
	}

	/* wrap a primitive type unless it is Void or not primitive */
	private static Class<?> wrap(Class<?> type) {
		return type.isPrimitive() ? getWrapperType(type) : type;
	}

	/*
	 * compare two method parameter type arrays returns
	 *      0 if both arrays are equal
	 *      1 if sigs compare in source parameter order
	 *      -1 if the order of sig1 and sig2 must be reversed
	 * NOTE: all pairwise parameters must either match or one must be Void
	 */
	static int signatureCompare(Class<?>[] sig1, Class<?>[] sig2) {
		int result = 0;
		// The leftmost differing position decides. For (Object, String) against (String, Object),
		// Object is assignable from String at position 0, so the result is 1 and the first
		// signature sorts after the second. A Void parameter sorts ahead of any other type at that
		// position.
		for (int i = 0; result == 0 && i < sig1.length; ++i) {
			if (sig1[i] != sig2[i]) {
				if (sig1[i] == Void.class) result = -1;
				else if (sig2[i] == Void.class) result = 1;
				else result = (wrap(sig1[i]).isAssignableFrom(wrap(sig2[i]))) ? 1 : -1;
			}
		}

		return result;
	}

	/**
	 * Determines if an actual argument type list conforms to a given parameter
	 * list at the semantic level.
	 *
	 * <p><em>Note:</em> The compiler does not allow overloads that would cause an
	 * invocation to be ambiguous, as governed by the rules for first-fit
	 * method selection. For this reason, the method result could return
	 * true more than once for a given instance; however it is unlikely that
	 * any practical case would encounter this circumstance because the
	 * compiler doesn't allow ambiguity in overload resolution.
	 * </p>
	 *
	 * @param arguments is a cannonicalized array of types for each actual argument
	 * @param parameters is a cannonicalized array of parameter types
	 * @return true if arguments and parameters match at the semantic level
	 */
	private static boolean conformsTo(Class<?>[] arguments, Class<?>[] parameters) {
		boolean result = (parameters.length == arguments.length);
		for (int i  = 0; result && i < parameters.length; ++i) {
			Class<?> arg = wrap(arguments[i]);
			// Void stands for a null argument and conforms to every parameter. Both sides are
			// wrapped, so an Integer argument fits an int parameter. No widening applies, so
			// Integer does not fit long.
			result = arg == Void.class || wrap(parameters[i]).isAssignableFrom(arg);
		}

		return result;
	}

	/**
	 * Determine an ordered sequence of the classes of an array of objects
	 *
	 * @param arg is an array of objects
	 * @return a cannonicalized array of classes
	 */
	public static Class<?>[] signature(Object... arg) {
		Class<?>[] result = new Class<?>[arg.length];
		for (int i = 0; i < arg.length; ++i)
			result[i] = typeOf(arg[i]);

		return result;
	}

	/**
	 * Determine a cannonicalized class of an object
	 *
	 * @param o is an object, which may be null
	 * @return a cannonicalized class for o
	 */
	private static Class<?> typeOf(Object o) {
		// Null maps to Void.class so conformsTo can match it against any parameter.
		Class<?> result = (o == null) ? Void.class : o.getClass();
		return wrap(result);
	}

	/**
	 * Find the best method matching a supplied array of parameter
	 * types from the specified class. The declared methods of the class
	 * and its superclasses are searched.
	 *
	 * @param owner is a class in which to search for the best fit method
	 * @param signature is an array of parameter types to find the best fit
	 * @return an instance of the best fit Method based on the signature, or null
	 */
	public static Method bestFit(Class<?> owner, Class<?>[] signature) {
		return bestFit(owner, null, signature);
	}

	/**
	 * Find the best method matching a supplied array of parameter
	 * types from the specified class. The declared methods of the class
	 * and its superclasses are searched.
	 *
	 * @param owner is a class in which to search for the best fit method
	 * @param filter a Predicate
	 * @param signature is an array of parameter types to find the best fit
	 * @return an instance of the best fit Method based on the signature, or null
	 */
	public static Method bestFit(Class<?> owner,
		Predicate<? super Method> filter,
		Class<?>[] signature) {
		// The parameter count filter always runs first, so a caller's filter never sees methods
		// with a different count.
		filter = filter == null
			? filterForParamCount(signature.length)
			: Predicates.and(filterForParamCount(signature.length), filter);
		List<Method> eligibleMethods = Lists.newArrayList();
		// Only superclasses are walked, not interfaces, and the hierarchy is rescanned on every
		// call; MultiMethod keeps its own sorted list instead.
		for (Class<?> clazz = owner; clazz != null; clazz = clazz.getSuperclass())
			Iterables.addAll(eligibleMethods, Iterables.filter(Arrays.asList(clazz.getDeclaredMethods()), filter));

		// Sorting makes the result independent of the unspecified order of getDeclaredMethods; the
		// first conforming method in comparator order wins.
		return firstFit(Ordering.from(MethodComparator.INSTANCE).sortedCopy(eligibleMethods), signature);
	}

	/**
	 * Get the best matching method from a set of candidate methods.
	 * It is assumed that the caller has filtered the methods to discard
	 * those with signatures that could never match the actual args.
	 *
	 * @param methods is an iterator representing all potential match candidates
	 * @param signature is an array of parameter types to find the best fit
	 * @return an instance of the best fit Method based on the match algorithm
	 */
	public static Method bestFit(Iterable<? extends Method> methods, Class<?>[] signature) {
		// Any input order is accepted; the count filter and the sort are applied here.
		return firstFit(Ordering.from(MethodComparator.INSTANCE).sortedCopy(
			Iterables.filter(methods, filterForParamCount(signature.length))), signature);
	}

	/* a predicate to match by parameter count */
	private static Predicate<Method> filterForParamCount(final int count) {
		return new Predicate<Method>() {

			public boolean apply(Method input) {
				return (input.getParameterTypes().length == count);
			}
		};
	}

	/**
	 * Get the first matching method from a list of candidate methods ordered
	 * according to Reflector.MethodComparator (subclass methods preceed
	 * superclass methods). Depends on the caller to pre-filter the method
	 * list to remove those that we know could not match.
	 *
	 * @param methods is an iterator representing all potential match candidates
	 * @param signature is an array of parameter types to find the best fit
	 * @return an instance of the first match Method based on the ordering criteria
	 */
	public static Method firstFit(List<? extends Method> methods, Class<?>[] signature) {
		return firstFit(methods, null, signature);
	}

	/**
	 * Get the first matching method from a list of candidate methods ordered
	 * according to Reflector.MethodComparator (subclass methods preceed
	 * superclass methods). Depends on the caller to pre-filter the method
	 * list to remove those that we know could not match.
	 *
	 * @param methods is an iterator representing all potential match candidates
	 * @param filter a Predicate
	 * @param signature is an array of parameter types to find the best fit
	 * @return an instance of the first match Method based on the ordering criteria
	 */
	public static Method firstFit(List<? extends Method> methods,
		Predicate<? super Method> filter,
		Class<?>[] signature) {
		// The caller's filter runs before the conformance test. The list must already be in
		// MethodComparator order, since the first accepted method is returned without further
		// ranking.
		filter = (filter == null)
			? filterForConformance(signature)
			: Predicates.and(filter, filterForConformance(signature));

		return Iterables2.any(methods, filter);
	}

	/* a predicate to match to conform to signature */
	private static Predicate<Method> filterForConformance(final Class<?>[] signature) {
		return new Predicate<Method>() {

			public boolean apply(Method input) {
				return conformsTo(signature, input.getParameterTypes());
			}
		};
	}

	/**
	 * Return a type-appropriate reference to the argument if the casting matches the specified
	 * cast type; otherwise return null. This follows the subtype Java casting rules.
	 *
	 * @param <T> is the type to which to cast
	 * @param object a reference to an object
	 * @param type the class to which to cast
	 */
	@SuppressWarnings("unchecked")
	public static <T> T tryCast(Object object, Class<T> type) {
		return (object != null && type.isInstance(object))
			? (T) object
			: null;
	}

	/**
	 * Get the Class for the method that called into this method.
	 *
	 * @return the Class for the caller
	 */
	public Class<?> getCaller() {
		// Passing 2 accounts for this method's own frame, so the result is the class that called
		// the method which called getCaller().
		return getCaller(2);
	}

	/**
	 * Get the Class for the method that called into this method at
	 * the requested stack level.
	 *
	 * @param depth is the stack depth 1 for caller, 2 for caller caller, ...
	 * @return the Class for the caller
	 */
	public Class<?> getCaller(int depth) {
		if (callStackAccess == null) callStackAccess = new CallStackAccess();
		// The added 1 skips this frame.
		return callStackAccess.getCaller(depth + 1);
	}

	/*
	 * Exposes the protected call stack of SecurityManager.
	 */
	private static final class CallStackAccess extends SecurityManager {
		/**
		 * Index 0 of getClassContext is this class, so depth + 1 skips it. For
		 * Reflector.getCaller(1) the index is 3. Index 0 is CallStackAccess, 1 is Reflector, 2 is
		 * the code calling getCaller(int), and 3 is that code's caller.
		 */
		Class<?> getCaller(int depth) { return getClassContext()[depth + 1]; }
	}
}
