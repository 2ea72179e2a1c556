package com.alrarix.tools.utils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.utils.collect.BinaryFunction;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a group of overloaded methods, providing an alternative
 * means of method dispatch for some cases in which the default is not
 * appropriate. This mechanism is suitable when the choice of method
 * implementation may be influenced by the dynamic type of the target
 * object, the parameter-matching rules of the default dispatch algorithm
 * may not choose the best match for multiple potential applicable
 * overloads or for a dynamically changing set of overloaded methods,
 * and the declared argument type(s) for the overloaded methods do not
 * adequately capture the variations in field types of the dynamically
 * changing class(es) of interest.
 * <p>
 * MultiMethod resolves overloads by a first-fit search on a list of
 * candidate methods sorted in order of inheritance within the class
 * hierarchy. For those cases where a parallel counts can be
 * expected for multiple overloads of the same method, a method name
 * qualifier can help to prevent ambiguity.  See {@link #invoke(String,
 * Object, Object...)} for details.
 * </p>
 *
 * @param <T> the return type of the function
 */
public class MultiMethod<T> {
	/* the class to search for methods */
	private final Class<?> targetClass;
	/* default return value when no method found */
	private final T defaultValue;
	/* a pattern to match method name */
	private final Pattern methodNamePattern;
	/* the parameter count for methods under consideration */
	private final int methodParameterCount;

	/* a list of the methods on matching names and parameter count,
	 * ordered according to inheritance to ensure the best matches are
	 * examined first when using first-fit strategy
	 */
	private List<Method> eligibleMethods;

	/* an overload cache */
	private Map<Signature, Invocable<T>> invocables = new HashMap<Signature, Invocable<T>>();
	/**
	 * Caches map the runtime argument types to the chosen overload, or to a Constant of the
	 * default value when none fits, so each combination is searched only once. Qualified lookups
	 * get one map per qualifier string because the qualifier narrows the candidates. Entries are
	 * never removed.
	 */
	private Map<String,Map<Signature, Invocable<T>>> invocablesQualified = new HashMap<String,Map<Signature,Invocable<T>>>();

	/**
	 * Create a MultiMethod instance for methods having the same
	 * name and number of parameters. The name is specified by
	 * regular expression.
	 *
	 * @param targetClass is the type of the object in which to search for the target methods
	 * @param methodNamePattern is a regular expression for overloaded method names
	 * @param methodParameterCount is the number of parameters of any matching methods
	 * @param defaultValue is the value to return when no applicable overload for a
	 * given argument list exists.
	 */
	protected MultiMethod(Class<?> targetClass, String methodNamePattern, int methodParameterCount, T defaultValue) {
		this.targetClass = targetClass;
		// Compiled once here; an invalid expression throws PatternSyntaxException from the
		// constructor and from every factory method. Names are tested with matches(), so the
		// expression must cover the whole method name.
		this.methodNamePattern = Pattern.compile(methodNamePattern);
		this.methodParameterCount = methodParameterCount;
		this.defaultValue = defaultValue;
	}

	/**
	 * Create a MultiMethod instance for methods having the name specified by a
	 * regular expression and parameter count given in the initializer.
	 *
	 * @param target is the object in which to search for the target methods
	 * @param methodNamePattern is a regular expression for overloaded method names
	 * @param methodParameterCount is the number of parameters of any matching methods
	 * @param defaultValue is the value to return when no applicable overload for a
	 * given argument list exists.
	 */
	public static <U> MultiMethod<U> on(Object target, String methodNamePattern, int methodParameterCount, U defaultValue) {
		// Uses the runtime class of target, so overloads declared in its subclass are found; a
		// null target throws NullPointerException here.
		return on(target.getClass(), methodNamePattern, methodParameterCount, defaultValue);
	}

	/**
	 * Create a MultiMethod instance for methods having the name specified by a
	 * regular expression and parameter count given in the initializer.
	 * <p>
	 * The default value in the case of no suitable matching methods will be null.
	 * </p>
	 *
	 * @param target is the object in which to search for the target methods
	 * @param methodNamePattern is a regular expression for overloaded method names
	 * @param methodParameterCount is the number of parameters of any matching methods
	 */
	public static <U> MultiMethod<U> on(Object target, String methodNamePattern, int methodParameterCount) {
		return on(target.getClass(), methodNamePattern, methodParameterCount, null);
	}

	/**
	 * Create a MultiMethod instance for methods having the name specified by a
	 * regular expression and parameter count given in the initializer.
	 *
	 * @param targetType is the class to search for the target methods
	 * @param methodNamePattern is a regular expression for overloaded method names
	 * @param methodParameterCount is the number of parameters of any matching methods
	 * @param defaultValue is the value to return when no applicable overload for a
	 * given argument list exists.
	 */
	public static <U> MultiMethod<U> on(Class<?> targetType, String methodNamePattern, int methodParameterCount, U defaultValue) {
		return new MultiMethod<U>(targetType, methodNamePattern, methodParameterCount, defaultValue);
	}

	/**
	 * Create a MultiMethod instance for methods having the name specified by a
	 * regular expression and parameter count given in the initializer.
	 * <p>
	 * The default value in the case of no suitable matching methods will be null.
	 * </p>
	 *
	 * @param targetType is the class to search for the target methods
	 * @param methodNamePattern is a regular expression for overloaded method names
	 * @param methodParameterCount is the number of parameters of any matching methods
	 */
	public static <U> MultiMethod<U> on(Class<?> targetType, String methodNamePattern, int methodParameterCount) {
		return on(targetType, methodNamePattern, methodParameterCount, null);
	}

	/**
	 * Invoke the method best matched to the specified argument list using first-fit
	 * search. When no suitable matches are found for the argument list, returns the
	 * default value for this MultiMethod instance.
	 * <p>
	 * When no return value is desired from the matched method or resolver, then use
	 * a void return type of {@link Void}.
	 * </p>
	 * <b>Note:</b> If a given class has methods matching the type-independent signature with
	 * exact candidates having some as yet unspecified argument type(s), the method
	 * chosen will be essentially random depending on the order methods appear in
	 * the class file. It is best to avoid this ambiguity by assigning explicit
	 * argument types to all method parameters.
	 * </p>
	 *
	 * @param target is the object to search for methods matching this MultiMethod
	 * @param arg is the list of arguments to pass to invoke an overloaded method
	 * @return the return value from method invocation or the default value for
	 * this MultiMethod instance if no applicable match is found for the argument list.
	 */
	public T invoke(Object target, Object... arg) {
		try {
			// A cache hit skips the reflective search. Any exception is logged and rethrown
			// unchecked. This covers the lookup and an exception thrown by the invoked method,
			// which arrives wrapped in InvocationTargetException. The default value is returned
			// only when no overload fits.
			return getInvocable(new Signature(arg)).invoke(target, arg);
		} catch (Exception e) {
			StatusHelper.DEFAULT.error("Uncaught exception in method dispatch.", e);
			throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
		}
	}

	/**
	 * Invoke the method best matched to the specified argument list using first-fit
	 * search of the methods that have the specified prepended string before the name
	 * part of their signature that conforms to the pattern associated with this
	 * MultiMethod.
	 *
	 * @param qualifier is a string that will match a group in a method name pattern
	 * @param target is the object to search for methods matching this MultiMethod
	 * @param arg is the list of arguments to pass to invoke an overloaded method
	 * @return the return value from the applied function or the default value if
	 * there is no applicable overload for this argument list.
	 */
	public T invoke(String qualifier, Object target, Object... arg) {
		try {
			// A String first argument selects this overload at compile time. So calling invoke
			// with a String target and at least one more argument is treated as a qualified call.
			return getInvocable(new Signature(arg), qualifier).invoke(target, arg);
		} catch (Exception e) {
			StatusHelper.DEFAULT.error("Uncaught exception in method dispatch.", e);
			throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
		}
	}

	/**
	 * Unqualified and qualified results live in separate caches because the qualifier changes
	 * which candidates exist.
	 */
	private Invocable<T> getInvocable(Signature signature) {
		Invocable<T> result = invocables.get(signature);
		if (result == null) {
			result = findInvocable(signature);
			if (result == null)
				result = Constant.on(defaultValue);
			// The miss is cached as a Constant, so repeated calls with the same argument types
			// skip the search and return the default.
			invocables.put(signature, result);
		}

		return result;
	}

	private Invocable<T> getInvocable(Signature signature, String qualifier) {
		Map<Signature,Invocable<T>> mapping = invocablesQualified.get(qualifier);
		if (mapping == null) {
			mapping = new HashMap<Signature,Invocable<T>>();
			invocablesQualified.put(qualifier, mapping);
		}
		Invocable<T> result = mapping.get(signature);
		if (result == null) {
			result = findInvocable(signature, qualifier);
			if (result == null)
				result = Constant.on(defaultValue);
			mapping.put(signature, result);
		}

		return result;
	}

	private Invocable<T> findInvocable(Signature signature) {
		// Name and parameter count were already filtered in getEligibleMethods, so firstFit only
		// tests that each argument type conforms.
		Method result = Reflector.firstFit(getEligibleMethods(), signature.argumentTypes);
		return (result == null) ? null : new MethodInvocable<T>(result);
	}

	private Invocable<T> findInvocable(Signature signature, String qualifier) {
		// The qualifier filter runs before the conformance test, on the same name- and
		// count-filtered list.
		Method result = Reflector.firstFit(getEligibleMethods(), qualifierFilter(qualifier), signature.argumentTypes);
		return (result == null) ? null : new MethodInvocable<T>(result);
	}

	private List<Method> getEligibleMethods() {
		// Built lazily on the first lookup and kept for the life of this instance.
		if (eligibleMethods == null) {
			Predicate<? super Method> filter = methodFilter();
			eligibleMethods = Lists.newArrayList();
			// Walks superclasses only, not interfaces. getDeclaredMethods includes private and
			// overridden methods, so an override appears once per declaring class.
			for (Class<?> clazz = targetClass; clazz != null; clazz = clazz.getSuperclass())
				Iterables.addAll(eligibleMethods, Iterables.filter(Arrays.asList(clazz.getDeclaredMethods()), filter));
			// MethodComparator orders by parameter count, then name, then parameter specificity,
			// then subclass before superclass. Because name comes before parameters, when several
			// names match the pattern, the alphabetically first name wins for any arguments it
			// accepts. This holds even if a later name has a more specific overload.
			Collections.sort(eligibleMethods, Reflector.MethodComparator.INSTANCE);
		}

		return eligibleMethods;
	}

	private Predicate<Method> methodFilter() {
		return new Predicate<Method>() {
			/* reusable state */
			private Matcher matcher;

			{
				// One Matcher is reset for each candidate instead of a new one per method.
				matcher = methodNamePattern.matcher(""); //$NON-NLS-1$
			}

			public boolean apply(Method input) {
				matcher.reset(input.getName());
				boolean result = matcher.matches();
				if (result)
					result = (input.getParameterTypes().length == methodParameterCount);
				return result;
			}
		};
	}

	private Predicate<Method> qualifierFilter(final String qualifier) {
		return new Predicate<Method>() {
			/* reusable state */
			private Matcher matcher;

			{
				matcher = methodNamePattern.matcher(""); //$NON-NLS-1$
			}

			public boolean apply(Method input) {
				matcher.reset(input.getName());
				// The name pattern needs a capturing group, and group(1) must equal the qualifier
				// exactly. matcher.group(1) throws IndexOutOfBoundsException if the pattern has no
				// group. A group that took no part in the match yields null, which never equals
				// the qualifier.
				if (matcher.matches() &&
					qualifier.equals(matcher.group(1)))
					return true;

				return false;
			}
		};
	}

	/**
	 * Adapters bind a target and an optional qualifier; a null qualifier means unqualified
	 * dispatch. Every call goes through invoke, so failures are logged and rethrown.
	 */
	public <F> Function<F,T> toFunction(Object target) {
		return new InvokeFunction<F>(target, null);
	}

	public <F> Function<F,T> toFunction(String qualifier, Object target) {
		return new InvokeFunction<F>(target, qualifier);
	}

	public <F,G> BinaryFunction<F,G,T> toBinaryFunction(Object target) {
		return new BinaryInvokeFunction<F,G>(target, null);
	}

	public <F,G> BinaryFunction<F,G,T> toBinaryFunction(String qualifier, Object target) {
		return new BinaryInvokeFunction<F,G>(target, qualifier);
	}

	public <F> Predicate<F> toPredicate(Object target) {
		return new InvokePredicate<F>(target, null);
	}

	public <F> Predicate<F> toPredicate(String qualifier, Object target) {
		return new InvokePredicate<F>(target, qualifier);
	}

	/**
	 * A resolved call: either a reflective method or the constant default.
	 */
	private static interface Invocable<T> {
		public T invoke(Object target, Object... arg) throws Exception;
	}

	private static class Constant<T> implements Invocable<T> {
		private T value;

		private Constant(T value) {
			this.value = value;
		}

		static <U> Invocable<U> on(U value) {
			return new Constant<U>(value);
		}

		/**
		 * Ignores target and arguments.
		 */
		public T invoke(Object target, Object... arg) throws Exception {
			return value;
		}
	}

	private static class MethodInvocable<T> implements Invocable<T> {
		private final Method method;

		MethodInvocable(Method method) {
			this.method = method;
			// Set once, when the overload is first cached, so private and protected methods
			// anywhere in the hierarchy can be called. The target must be an instance of the
			// declaring class, or Method.invoke throws IllegalArgumentException.
			method.setAccessible(true);
		}

		@SuppressWarnings("unchecked")
		public T invoke(Object target, Object... arg) throws Exception {
			// The cast is unchecked. A return value of the wrong type surfaces as
			// ClassCastException where the caller uses T.
			return (T) method.invoke(target, arg); // we've told ourselves this is safe
		}
	}

	/**
	 * Represent a signature for an overloaded method based on the dynamic
	 * types of the argument objects, assuming all parameter objects are
	 * passed by reference.
	 */
	private static class Signature {
		private final Class<?>[] argumentTypes;

		/**
		 * Null arguments are recorded as Void.class, which conformsTo accepts for any parameter
		 * type. The key uses each argument's runtime class, so a String and a StringBuilder
		 * argument are resolved and cached separately.
		 */
		Signature(Object... arg) {
			argumentTypes = new Class<?>[arg.length];
			for (int i = 0; i < arg.length; ++i) {
				argumentTypes[i] = typeOf(arg[i]);
			}
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Signature &
					Arrays.equals(argumentTypes, ((Signature) obj).argumentTypes);
		}

		@Override
		public int hashCode() {
			// Consistent with equals, since both compare the type arrays element by element.
			return Arrays.hashCode(argumentTypes);
		}

		private Class<?> typeOf(Object o) {
			Class<?> result = (o == null) ? Void.class : o.getClass();
			return result.isPrimitive() ? Reflector.getWrapperType(result) : result;
		}
	}

	private class InvokeFunction<F> implements Function<F,T> {

		private final Object target;
		private final String qualifier;

		InvokeFunction(Object target, String qualifier) {
			this.target = target;
			this.qualifier = qualifier;
		}

		public T apply(F input) {
			// A null qualifier picks the unqualified invoke.
			return (qualifier == null) ? invoke(target, input) : invoke(qualifier, target, input);
		}
	}

	private class BinaryInvokeFunction<F,G> implements BinaryFunction<F,G,T> {

		private final Object target;
		private final String qualifier;

		BinaryInvokeFunction(Object target, String qualifier) {
			this.target = target;
			this.qualifier = qualifier;
		}

		public T apply(F input1, G input2) {
			return (qualifier == null) ? invoke(target, input1, input2) : invoke(qualifier, target, input1, input2);
		}
	}

	private class InvokePredicate<U> implements Predicate<U> {

		private final Object target;
		private final String qualifier;

		InvokePredicate(Object target, String qualifier) {
			this.target = target;
			this.qualifier = qualifier;
		}

		/**
		 * The default value must be a Boolean, and matched methods must return boolean or Boolean.
		 * A null result cannot be unboxed to boolean.
		 */
		@SuppressWarnings("unchecked")
		public boolean apply(U input) {
			/* the cast from T to Boolean is safe by definition of the Predicate interface,
			* but an assignment here makes the type of invoke() unambiguous
			*/
			return (Boolean) ((qualifier == null) ? invoke(target, input) : invoke(qualifier, target, input));
		}
	}
}
