package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.elements.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract factory utility class for {@link Function}s. This includes factories
 * for functions that reflectively adapt <code>Constructor</code>s and
 * <code>Method</code>s.
 * <p/>
 * The adapters for <code>Method</code>s and <code>Constructor</code>s invoke
 * their underlying member with the supplied invocation arguments. Any
 * invocation argument that is {@link Functions2#VARIABLE} is a placeholder
 * that is replaced by the input of {@link Function#apply(Object)} on each
 * invocation. For methods, the target may also be
 * {@link Functions2#VARIABLE}, in which case the input is used as the
 * receiver of the invocation.
 * <p/>
 * The supplied invocation arguments array is kept by the adapter, and the
 * placeholder positions of a copy of it are filled with the input on every
 * invocation.
 * 
 * @see Function
 */
public class Functions2 {

	/**
	 * A special invocation parameter that serves as a placeholder for the input
	 * value of a parametric <code>Function</code>.
	 * 
	 * @see #forMethod(Class, String, Class[], Class, Class, Object, Object[])
	 * @see #forConstructor(Constructor, Class, Object[])
	 */
	public static final Object VARIABLE = new Object();

	private Functions2() {
		// It's a static factory class -- don't create an instance.
	}

	/**
	 * Returns a function that, when applied to a function, returns the
	 * function's value on a specified argument, <code>input</code>.
	 * 
	 * @param input
	 *            a fixed argument for the
	 *            <code>Function.apply(Object)</code> method.
	 * @return a {@link Function} returning the value of a <code>Function</code>
	 *         on a constant <code>input</code>.
	 */
	public static <F, T> Function<Function<? super F, T>, T> applyFunction(
			final F input) {
		return new Function<Function<? super F, T>, T>() {
			public T apply(Function<? super F, T> from) {
				// Evaluates each supplied function on the one fixed input, so a sequence of
				// functions can be mapped to their values at that input.
				return from.apply(input);
			}
		};
	}

	/**
	 * Lifts a <code>Function&lt;F,T&gt;</code> into a function of
	 * <code>Function&lt;Iterable&lt;F&gt;,Iterable&lt;T&gt;&gt;</code> .
	 * 
	 * @param transform
	 *            the function to apply to each element in an
	 *            {@link Iterable#iterator()}.
	 * @return a function that creates {@link Iterable} from another iterable.
	 */
	public static <F, T> Function<Iterable<F>, Iterable<T>> transformFunction(
			final Function<? super F, ? extends T> transform) {
		return new Function<Iterable<F>, Iterable<T>>() {
			public Iterable<T> apply(Iterable<F> from) {
				// Iterables.transform returns a lazy view: transform runs again on every iteration
				// and sees later changes to the source.
				return Iterables.transform(from, transform);
			}
		};
	}

	/**
	 * Composes a <i>Unary</i> function of a {@link BinaryFunction}.
	 * 
	 * @param g
	 *            the second, or outer function to apply.
	 * @param f
	 *            the first, or inner function to apply.
	 * @return a function that first applies <code>f</code> on its arguments and
	 *         passes the result to <code>g</code>.
	 */
	public static <A, B, U, T> BinaryFunction<A, B, T> compose(
			final Function<U, T> g,
			final BinaryFunction<A, B, ? extends U> f) {
		return new BinaryFunction<A, B, T>() {
			public T apply(A from1, B from2) {
				return g.apply(f.apply(from1, from2));
			}
		};
	}

	/**
	 * Composes two unary functions <code>e</code> and <code>f</code> with a
	 * BinaryFunction <code>g</code>: the result applies <code>g</code> to
	 * <code>e</code> of the first argument and <code>f</code> of the second.
	 */
	public static <A, B, D, E, T> BinaryFunction<A, B, T> compose(
			final BinaryFunction<D, E, T> g, final Function<A, ? extends D> e,
			final Function<B, ? extends E> f) {
		return new BinaryFunction<A, B, T>() {
			public T apply(A from1, B from2) {
				// Java evaluates arguments left to right, so e always runs before f.
				return g.apply(e.apply(from1), f.apply(from2));
			}
		};
	}

	/**
	 * Makes a <i>Unary</i> function out of a {@link BinaryFunction} by
	 * interpreting the two arguments of a {@link Map.Entry} as arguments of a
	 * {@link BinaryFunction}, allowing for composition with the above methods.
	 * 
	 * @param function
	 *            the binary function to apply to map entries.
	 * @return a function that first applies <code>function</code> on the
	 *         key/value pair of the arguments supplied in
	 *         {@link Map#entrySet()}.
	 */
	public static <K, V, T> Function<Map.Entry<K, V>, T> mapFunction(
			final BinaryFunction<? super K, ? super V, ? extends T> function) {
		return new Function<Map.Entry<K, V>, T>() {
			public T apply(Map.Entry<K, V> from) {
				// A null entry throws NullPointerException; keys and values are passed on as they
				// are, nulls included.
				return function.apply(from.getKey(), from.getValue());
			}
		};
	}

	private static Function<Supplier<?>, Object> supplierFunction;

	/**
	 * Returns a function that applies {@link Supplier#get()} to its argument.
	 * 
	 * @see Supplier
	 */
	@SuppressWarnings("unchecked")
	public static <T, S extends Supplier<? extends T>> Function<S, T> forSupplier() {
		// Created on first use and then shared; the function holds no state and is not tied to a
		// type argument, so one instance serves every caller.
		if (supplierFunction == null) {
			supplierFunction = new Function<Supplier<?>, Object>() {
				public Object apply(Supplier<?> from) {
					return from.get();
				}
			};
		}
		// A direct cast between these parameterizations does not compile, hence the detour through
		// a wildcard type. It holds because apply returns whatever the supplier gives, unchanged.
		return (Function<S, T>) (Function<?, ?>) supplierFunction;
	}

	private static Function<Iterable<?>, Object> firstFunction;

	/**
	 * Returns a function that extracts the first element of its argument, i.e.,
	 * its first iterator element, or <code>null</code> if there is not one.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Function<Iterable<? extends T>, T> first() {
		if (firstFunction == null) {
			firstFunction = new Function<Iterable<?>, Object>() {
				public Object apply(Iterable<?> from) {
					Iterator<?> iter = from.iterator();
					// Only the first element is read. An empty iterable and one whose first
					// element is null both yield null.
					return iter.hasNext() ? iter.next() : null;
				}
			};
		}
		return (Function<Iterable<? extends T>, T>) (Function<?, ?>) firstFunction;
	}

	/**
	 * Returns a function that extracts the element at <code>index</code> in its
	 * <code>Object[]</code> argument.
	 * 
	 * @return a {@link Function} extracting the specified <code>index</code> of
	 *         an array.
	 */
	public static <T> Function<T[], T> arrayIndex(final int index) {
		return new Function<T[], T>() {
			public T apply(T[] from) {
				// The index is not checked when the function is made; an out-of-range index throws
				// ArrayIndexOutOfBoundsException on apply.
				return from[index];
			}
		};
	}

	/**
	 * Returns a function that extracts the element at <code>index</code> in its
	 * {@link List} argument.
	 * 
	 * @return a {@link Function} extracting the specified <code>index</code> of
	 *         a list.
	 */
	public static <T> Function<List<? extends T>, T> listIndex(final int index) {
		return new Function<List<? extends T>, T>() {
			public T apply(List<? extends T> from) {
				// Likewise, List.get throws IndexOutOfBoundsException on apply for an index
				// outside the list.
				return from.get(index);
			}
		};
	}

	private static Function<String, String> trimFunction;

	/**
	 * Returns a function that calls {@link String#trim()} on its argument.
	 * 
	 * @return a {@link Function} trimming a {@link String} of whitespace.
	 */
	public static Function<String, String> trim() {
		if (trimFunction == null) {
			trimFunction = new Function<String, String>() {
				public String apply(String from) {
					// A null input passes through as null instead of failing.
					return from == null ? from : from.trim();
				}
			};
		}
		return trimFunction;
	}

	/**
	 * Returns a function that splits its {@link String} argument according to a
	 * given regular expression <code>regexp</code>.
	 * 
	 * @return a {@link Function} splitting a {@link String} on a delimiter.
	 * @see String#split(String)
	 */
	public static Function<String, Iterable<String>> split(final String regexp) {
		return new Function<String, Iterable<String>>() {
			public Iterable<String> apply(String from) {
				// String.split drops trailing empty strings: "a,,b,," split on "," yields [a, ,
				// b]. The list is fixed-size, and a null input throws NullPointerException.
				return Arrays.asList(from.split(regexp));
			}
		};
	}

	/**
	 * Returns a function that applies a {@link Joiner} constructed from
	 * <code>separator</code> to its <code>Iterable&lt;T&gt;</code> argument.
	 * 
	 * @return a {@link Function} joining elements into a {@link String}.
	 * @see Joiner
	 */
	public static <T> Function<Iterable<T>, String> join(String separator) {
		return join(Joiner.on(separator));
	}

	/**
	 * Returns a function that applies a {@link Joiner} to its
	 * <code>Iterable&lt;T&gt;</code> argument. The <code>Joiner</code> may have
	 * already specified how <code>null</code> values are treated.
	 * 
	 * @return a {@link Function} joining elements into a {@link String}.
	 * @see Joiner
	 */
	public static <T> Function<Iterable<T>, String> join(final Joiner joiner) {
		return new Function<Iterable<T>, String>() {
			public String apply(Iterable<T> from) {
				return joiner.join(from);
			}
		};
	}

	/**
	 * @return a function that prepends <code>prefix</code> to its argument.
	 * @see #conditionallyPrepend(String)
	 */
	public static Function<String, String> prepend(final String prefix) {
		// The prefix is bound as the first operand of the concatenation, giving prefix + input.
		return BinaryFunctions.constant(prefix, BinaryFunctions.concatenate());
	}

	/**
	 * @return a function that appends <code>suffix</code> to its argument.
	 * @see #conditionallyAppend(String)
	 */
	public static Function<String, String> append(final String suffix) {
		// The suffix is bound as the second operand, giving input + suffix.
		return BinaryFunctions.constant(BinaryFunctions.concatenate(), suffix);
	}

	/**
	 * @return a function that ensures that a <code>prefix</code> is prepended
	 *         to its argument; If the argument already begins with
	 *         <code>prefix</code>, it is simply returned.
	 * @see #prepend(String)
	 */
	public static Function<String, String> conditionallyPrepend(
			final String prefix) {
		// A null prefix makes this the identity. Otherwise, with prefix "/": "a" becomes "/a",
		// "/a" stays as it is, and null becomes "/".
		return prefix == null ? Functions.<String> identity()
				: new Function<String, String>() {
					public String apply(String from) {
						return from == null ? prefix : from.startsWith(prefix) ? from
								: prefix + from;
					}
				};
	}

	/**
	 * @return a function that ensures that a <code>suffix</code> is appended to
	 *         its argument; If the argument already ends with
	 *         <code>suffix</code>, it is simply returned.
	 * @see #append(String)
	 */
	public static Function<String, String> conditionallyAppend(
			final String suffix) {
		// Mirrors conditionallyPrepend: a null suffix gives the identity, and with suffix ".c" a
		// null input becomes ".c".
		return suffix == null ? Functions.<String> identity()
				: new Function<String, String>() {
					public String apply(String from) {
						return from == null ? suffix : from.endsWith(suffix) ? from
								: from + suffix;
					}
				};
	}

	/**
	 * @return a <i>Unary</i> function that applies
	 *         {@link StringUtil#unquote(String)} to its {@link String} argument.
	 * @see StringUtil#unquote(String)
	 */
	public static Function<String, String> unquote() {
		return new Function<String, String>() {
			public String apply(String from) {
				return StringUtil.unquote(from);
			}
		};
	}

	/**
	 * @param object
	 *            a given object of type <code>T</code>
	 * @param replacement
	 *            the object of the same type used to replace occurrences of
	 *            <code>object</code> in input arguments.
	 * @return a function that returns <code>replacement</code> when its
	 *         argument equals <code>object</code>, and simply returns its
	 *         argument otherwise.
	 * 
	 * @see #replace(Map)
	 */
	public static <T> Function<T, T> replace(T object, T replacement) {
		// A null replacement therefore makes the function the identity.
		return replace(Collections.singletonMap(object, replacement));
	}

	/**
	 * @param replacements
	 *            a mapping from original objects to be replaced to their
	 *            replacements.
	 * @return a function that looks up its argument in
	 *         <code>replacements</code>, returning the corresponding value when
	 *         it is non-<code>null</code>, and otherwise simply returns its
	 *         argument.
	 * 
	 * @see #replace(Object, Object)
	 */
	public static <T> Function<T, T> replace(final Map<T, ? extends T> replacements) {
		return new Function<T, T>() {
			public T apply(T from) {
				// A key mapped to null looks the same as an absent key, so it leaves the input
				// unchanged.
				T result = replacements.get(from);
				if (result == null) {
					result = from;
				}
				return result;
			}
		};
	}

	private static Function<Pair<?, ?>, Object> firstOfPairFunction;

	/**
	 * @return a function that evaluates to the first element of an element of
	 *         the {@link Pair} type.
	 * @see #secondOfPair()
	 */
	@SuppressWarnings("unchecked")
	public static <T> Function<Pair<T, ?>, T> firstOfPair() {
		if (firstOfPairFunction == null) {
			firstOfPairFunction = new Function<Pair<?, ?>, Object>() {
				public Object apply(Pair<?, ?> from) {
					return from.getFirst();
				}
			};
		}
		return (Function<Pair<T, ?>, T>) (Function<?, ?>) firstOfPairFunction;
	}

	private static Function<Pair<?, ?>, Object> secondOfPairFunction;

	/**
	 * @return a function that evaluates to the second element of an element of
	 *         the {@link Pair} type.
	 * @see #firstOfPair()
	 */
	@SuppressWarnings("unchecked")
	public static <T> Function<Pair<?, T>, T> secondOfPair() {
		if (secondOfPairFunction == null) {
			secondOfPairFunction = new Function<Pair<?, ?>, Object>() {
				public Object apply(Pair<?, ?> from) {
					return from.getSecond();
				}
			};
		}
		return (Function<Pair<?, T>, T>) (Function<?, ?>) secondOfPairFunction;
	}

	/**
	 * Returns a function that injects the elements of its <code>Iterable</code>
	 * argument into an accumulated value: starting with a value obtained from
	 * <code>initialValue</code>, each element is combined with the accumulated
	 * value by <code>func</code>, and the result becomes the new accumulated
	 * value.
	 * 
	 * @param initialValue
	 *            some supplier of <code>T</code> values, used in the first
	 *            invocation of the returned function's result.
	 * @param func
	 *            the combining method of T-F tuples in the returned method's
	 *            arguments.
	 * @return a function that applies <code>func</code> to each
	 *         {@link Iterator} element, accumulating the result of each.
	 * 
	 * @see Iterables2#inject(Object, Iterable, BinaryFunction)
	 * @see Iterators2#inject(Object, Iterator, BinaryFunction)
	 */
	public static <T, F> Function<Iterable<? extends F>, T> injector(
			final Supplier<? extends T> initialValue,
			final BinaryFunction<? super T, ? super F, ? extends T> func) {
		return new Function<Iterable<? extends F>, T>() {
			public T apply(Iterable<? extends F> from) {
				// initialValue.get() runs on each apply, so each application starts from whatever
				// the supplier then gives. The iterable is walked once.
				return Iterables2.inject(initialValue.get(), from, func);
			}
		};
	}

	/**
	 * Produces an {@link #injector(Supplier, BinaryFunction)} with the first
	 * accumulator specified by <code>initialValue</code>.
	 */
	public static <T, F> Function<Iterable<? extends F>, T> injector(
			T initialValue,
			BinaryFunction<? super T, ? super F, ? extends T> func) {
		// Suppliers.ofInstance returns the same object every time, so a mutable initial value is
		// shared by, and accumulates across, every application.
		return injector(Suppliers.ofInstance(initialValue), func);
	}

	/**
	 * Produces an injector over identically-typed iterator elements, using the
	 * first element as the initial accumulator and injecting the remaining
	 * elements. An empty argument yields <code>null</code>.
	 */
	public static <T> Function<Iterable<? extends T>, T> injector(BinaryFunction<? super T, ? super T, ? extends T> func) {
		return new Function<Iterable<? extends T>, T>() {
			public T apply(Iterable<? extends T> from) {
				// The iterable is walked up to three times (emptiness check, first element, tail),
				// so it must yield the same elements on each pass. The first element seeds the
				// accumulator and the elements after position 0 supply the rest; a single element
				// is returned without calling func. For [1, 2, 3] with addition the result is (1 +
				// 2) + 3 = 6.
				return Iterables.isEmpty(from) ? null : Iterables2.inject(
						Iterables.get(from, 0),
						Iterables2.tail(from, 0, false), func);
			}
		};
	}

	/**
	 * Returns a function that reflectively invokes <code>method</code>.
	 * <p/>
	 * If <code>target</code> is {@link Functions2#VARIABLE}, the input of the
	 * returned function is used as the receiver of the invocation; otherwise
	 * <code>target</code> is the receiver (<code>null</code> is allowed only
	 * for a static method). Every element of <code>argument</code> that is
	 * {@link Functions2#VARIABLE} is replaced by the input of the returned
	 * function. The invocation's result is returned as the function's result.
	 * If the invocation throws or the method is inaccessible, an error is
	 * logged and <code>null</code> is returned.
	 * 
	 * @param method
	 *            the <code>Method</code> to apply in the returned
	 *            <code>Function</code>
	 * @param inputType
	 *            the input type of the returned <code>Function</code>.
	 * @param resultType
	 *            the result type of the returned <code>Function</code>, which
	 *            must be compatible with the method's return type.
	 * @param target
	 *            the receiver of the invocation, or
	 *            {@link Functions2#VARIABLE}.
	 * @param argument
	 *            the invocation arguments, possibly containing
	 *            {@link Functions2#VARIABLE} placeholders.
	 * @return a {@link Function} that adapts the method call to the unary
	 *         invocation typically expected of such functions in many
	 *         algorithms.
	 * @throws IllegalArgumentException
	 *             if <code>resultType</code> is incompatible with the method's
	 *             return type, if the method's parameter count differs from
	 *             the number of arguments, if a non-static method has no
	 *             <code>target</code>, if <code>target</code> is the
	 *             placeholder and the method's declaring class is not
	 *             assignable from <code>inputType</code>, or if a placeholder
	 *             argument's parameter type is incompatible with
	 *             <code>inputType</code>.
	 */
	public static <F, T> Function<F, T> forMethod(Method method,
			Class<? extends F> inputType, Class<? extends T> resultType,
			Object target, Object... argument) {
		Class<?>[] paramTypes = method.getParameterTypes();
		// All checks run once, at creation, so a mismatch is reported here instead of on each
		// apply. The result check accepts subtypes and the primitive/wrapper pairing, since invoke
		// boxes primitive returns.
		if (!isCompatible(resultType, method.getReturnType())) {
			throw new IllegalArgumentException(
					"Method does not return a result of type "
							+ resultType.getName());
		}
		if (paramTypes.length != argument.length) {
			throw new IllegalArgumentException(
					NLS.bind(
						"Method must have {0} parameter(s).", //$NON-NLS-1$
					    argument.length));
		}
		// A null target is accepted only for static methods, whose receiver invoke ignores.
		if (target == null && !Modifier.isStatic(method.getModifiers())) {
			throw new IllegalArgumentException(
					"Non-static method requires a target object.");
		}
		// Ensures every input, used as the receiver, is an instance of the class that declares the
		// method.
		if (target == VARIABLE
				&& !method.getDeclaringClass().isAssignableFrom(inputType)) {
			throw new IllegalArgumentException(
					"Cannot invoke the method on targets of type "
							+ inputType.getName());
		}
		// Zero placeholders selects the simple adapter, which never writes to the array; a nonzero
		// count sizes the adapter's index table.
		int variables = 0;
		for (int i = 0; i < argument.length; i++) {
			if (argument[i] == VARIABLE) {
				++variables;
				// Each placeholder's parameter must accept inputType, since the same input fills
				// every placeholder.
				if (!isCompatible(paramTypes[i], inputType)) {
					throw new IllegalArgumentException(
							"Cannot invoke method with argument of type "
									+ inputType.getName());
				}
			}
		}
		// The argument array is kept, not copied, by both adapters, so it must not be altered
		// afterwards. MethodAdapter writes each input into the placeholder slots of a per-call
		// copy.
		return variables == 0 ? new SimpleMethodAdapter<F, T>(method, target,
				argument) : new MethodAdapter<F, T>(method, target, argument,
				variables);
	}

	private static boolean isCompatible(Class<?> assignedToType,
			Class<?> assignedFromType) {
		// Compatible means plain assignability, or a pass of Reflector.isWrapperTypeFor with the
		// two types in either order, so a wrapper/primitive pairing is accepted whichever side it
		// is on.
		if (!assignedToType.isAssignableFrom(assignedFromType) &&
			!Reflector.isWrapperTypeFor(assignedToType, assignedFromType) &&
			!Reflector.isWrapperTypeFor(assignedFromType, assignedToType)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Equivalent to {@link #forMethod(Method, Class, Class, Object, Object...)}
	 * , except that the <code>Method</code> instance is not known. As such, the
	 * method name and parameter types must be specified.
	 * <p/>
	 * <code>ownerType.getMethod()</code> together with the supplied
	 * <code>methodName</code> and <code>paramTypes</code> are used to retrieve
	 * the <code>java.lang.reflect.Method</code> instance to invoke.
	 * 
	 * @param ownerType
	 *            the <code>Class</code> to obtain the <code>Method</code> from.
	 * @param methodName
	 *            the name of the method to invoke.
	 * @param paramTypes
	 *            the array of parameter types, used to distinguish between
	 *            overloaded methods.
	 * @see #forMethod(Method, Class, Class, Object, Object...)
	 */
	public static <F, T> Function<F, T> forMethod(Class<?> ownerType,
			String methodName, Class<?>[] paramTypes,
			Class<? extends F> inputType, Class<? extends T> resultType,
			Object target, Object... argument) {
		Method method;
		try {
			// getMethod finds public methods only, inherited ones included, and a null paramTypes
			// means no parameters. Any lookup failure, a SecurityException included, becomes an
			// IllegalArgumentException without the original cause.
			method = ownerType.getMethod(methodName,
					paramTypes == null ? new Class<?>[0] : paramTypes);
		} catch (Exception e) {
			throw new IllegalArgumentException("No such method: " + methodName);
		}
		return forMethod(method, inputType, resultType, target, argument);
	}

	/**
	 * Creates a function whose return value is the result of invoking the
	 * provided <code>constructor</code>. Every element of
	 * <code>argument</code> that is {@link Functions2#VARIABLE} is replaced by
	 * the input of the returned function. If the instantiation fails, an error
	 * is logged and <code>null</code> is returned.
	 * 
	 * @param constructor
	 *            any constructor of a non-abstract type to apply in the
	 *            <code>Function</code>
	 * @param inputType
	 *            the incoming {@link Class} type of the <code>Function</code>
	 * @param argument
	 *            the constructor arguments, possibly containing
	 *            {@link Functions2#VARIABLE} placeholders.
	 * @return a {@link Function} that adapts the constructor call to the unary
	 *         <code>apply(Object)</code> invocation typically expected of such
	 *         functions in many algorithms.
	 */
	public static <F, T> Function<F, T> forConstructor(
			Constructor<? extends T> constructor, Class<? extends F> inputType,
			Object... argument) {
		// Rejected at creation; otherwise every apply would end in a logged InstantiationException
		// and null.
		if (Modifier.isAbstract(constructor.getDeclaringClass().getModifiers())) {
			throw new IllegalArgumentException("Constructor type is abstract.");
		}
		Class<?>[] paramTypes = constructor.getParameterTypes();
		if (paramTypes.length != argument.length) {
			throw new IllegalArgumentException(
					NLS.bind(
						"Constructor must have {0} parameter(s).", //$NON-NLS-1$
						argument.length));
		}
		int variables = 0;
		for (int i = 0; i < argument.length; i++) {
			if (argument[i] == VARIABLE) {
				++variables;
				if (!isCompatible(paramTypes[i], inputType)) {
					throw new IllegalArgumentException(
							"Cannot invoke constructor with argument of type "
									+ inputType.getName());
				}
			}
		}
		return variables == 0 ? new SimpleConstructorAdapter<F, T>(constructor,
				argument) : new ConstructorAdapter<F, T>(constructor, argument,
				variables);
	}

	/**
	 * Equivalent to
	 * {@link #forConstructor(Constructor, Class, Object[])}, except that
	 * the <code>Constructor</code> instance is not known. As such, the parameter
	 * types must be specified.
	 * <p/>
	 * <code>ownerType.getConstructor()</code> with the supplied
	 * <code>paramTypes</code> is used to retrieve the
	 * <code>java.lang.reflect.Constructor</code> instance to invoke.
	 * 
	 * @param ownerType
	 *            the <code>Class</code> to obtain the
	 *            <code>Constructor</code> from.
	 * @param paramTypes
	 *            a <code>Class[]</code> of parameter types, used to distinguish
	 *            between overloaded constructors.
	 * 
	 * @see #forConstructor(Constructor, Class, Object[])
	 */
	public static <F, T> Function<F, T> forConstructor(
			Class<? extends T> ownerType, Class<?>[] paramTypes,
			Class<? extends F> inputType, Object... argument) {
		Constructor<? extends T> constructor;
		try {
			// getConstructor finds public constructors only, a null paramTypes selects the
			// no-argument one, and any failure loses its cause as in forMethod.
			constructor = ownerType
					.getConstructor(paramTypes == null ? new Class<?>[0]
							: paramTypes);
		} catch (Exception e) {
			throw new IllegalArgumentException("No such constructor.");
		}
		return forConstructor(constructor, inputType, argument);
	}

	private static class MethodAdapter<F, T> implements Function<F, T> {

		private final Method method;
		private final Object target;
		private final Object[] arguments;

		private final int[] variables;

		MethodAdapter(Method method, Object target, Object[] arguments,
				int variables) {
			this.method = method;
			this.target = target;
			this.arguments = arguments;
			this.variables = new int[variables];
			// Records the index of each placeholder, in order. The table was sized by the count
			// the factory computed, so that count must equal the number of VARIABLE entries or the
			// fill runs past its end. For arguments {VARIABLE, "x", VARIABLE} the indices are {0,
			// 2}.
			for (int v = 0, i = 0; i < arguments.length; i++) {
				if (arguments[i] == VARIABLE) {
					this.variables[v++] = i;
				}
			}
		}

		@SuppressWarnings("unchecked")
		public T apply(F input) {
			try {
				// With a VARIABLE target the input becomes the receiver; for an instance method a
				// null input then makes invoke throw NullPointerException, which is not caught
				// here.
				Object invocationTarget = target == VARIABLE ? input : target;
				final Object[] args = arguments.clone();
				for (int v : variables) {
					// Every placeholder slot receives the same input, so a function with two
					// placeholders passes its input as both arguments.
					args[v] = input;
				}
				// The cast is unchecked, so a result of another type fails only where the caller
				// uses it. A primitive return value arrives boxed.
				return (T) method.invoke(invocationTarget, args);
			} catch (InvocationTargetException e) {
				error("Reflective method invocation exception in Function adapter", //$NON-NLS-1$
						e);
			} catch (IllegalAccessException e) {
				error("Inaccessible method in Function adapter", e); //$NON-NLS-1$
			}
			// Reached only after a logged failure; callers cannot tell this apart from a method
			// that returned null.
			return null;
		}
	}

	private static class SimpleMethodAdapter<F, T> implements Function<F, T> {

		private final Method method;
		private final Object target;
		private final Object[] arguments;

		SimpleMethodAdapter(Method method, Object target, Object[] arguments) {
			this.method = method;
			this.target = target;
			this.arguments = arguments;
		}

		@SuppressWarnings("unchecked")
		public T apply(F input) {
			try {
				Object invocationTarget = target == VARIABLE ? input : target;
				// No argument placeholders here: when the target is also fixed, the input is
				// ignored and every call repeats the same invocation.
				return (T) method.invoke(invocationTarget, arguments);
			} catch (InvocationTargetException e) {
				error("Reflective method invocation exception in Function adapter", //$NON-NLS-1$
						e);
			} catch (IllegalAccessException e) {
				error("Inaccessible method in Function adapter", e); //$NON-NLS-1$
			}
			return null;
		}
	}

	private static class ConstructorAdapter<F, T> implements Function<F, T> {

		private final Constructor<? extends T> constructor;
		private final Object[] arguments;

		private final int[] variables;

		ConstructorAdapter(Constructor<? extends T> constructor,
				Object[] arguments, int variables) {
			this.constructor = constructor;
			this.arguments = arguments;
			this.variables = new int[variables];
			for (int v = 0, i = 0; i < arguments.length; i++) {
				if (arguments[i] == VARIABLE) {
					this.variables[v++] = i;
				}
			}
		}

		public T apply(F input) {
			try {
				// Same per-call copy as in MethodAdapter.apply.
				final Object[] args = arguments.clone();
				for (int v : variables) {
					args[v] = input;
				}
				return constructor.newInstance(args);
			} catch (InstantiationException e) {
				error("Attempt to instantiate abstract type in Function adapter", //$NON-NLS-1$
						e);
			} catch (InvocationTargetException e) {
				error("Reflective constructor invocation exception in Function adapter", //$NON-NLS-1$
						e);
			} catch (IllegalAccessException e) {
				error("Inaccessible constructor in Function adapter", e); //$NON-NLS-1$
			}
			return null;
		}
	}

	private static class SimpleConstructorAdapter<F, T> implements
			Function<F, T> {

		private final Constructor<? extends T> constructor;
		private final Object[] arguments;

		SimpleConstructorAdapter(Constructor<? extends T> constructor,
				Object[] arguments) {
			this.constructor = constructor;
			this.arguments = arguments;
		}

		public T apply(F input) {
			try {
				// The input is never used; each apply builds a new instance from the same fixed
				// arguments.
				return constructor.newInstance(arguments);
			} catch (InstantiationException e) {
				error("Attempt to instantiate abstract type in Function adapter", //$NON-NLS-1$
						e);
			} catch (InvocationTargetException e) {
				error("Reflective constructor invocation exception in Function adapter", //$NON-NLS-1$
						e);
			} catch (IllegalAccessException e) {
				error("Inaccessible constructor in Function adapter", e); //$NON-NLS-1$
			}
			return null;
		}
	}

	private static void error(String blurb, Throwable t) {
		// Failures are only written to the Eclipse runtime log under this bundle id; the adapters
		// then return null to their caller.
		Platform.getLog(Platform.getBundle("com.alrarix.tools.utils")) //$NON-NLS-1$
				.log(new Status(Status.ERROR, "com.alrarix.tools.utils", //$NON-NLS-1$
						blurb, t));
	}
}
