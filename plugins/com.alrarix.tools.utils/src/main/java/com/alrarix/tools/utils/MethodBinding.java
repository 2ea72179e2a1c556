package com.alrarix.tools.utils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Predicates2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EventObject;

/**
 * Wraps a reflected method so it can be called as a Block, Function or BinaryFunction. Bound
 * variants call the method on target; free variants call it on the input instead. Exceptions from
 * the call are logged and swallowed, and functions then return null.
 */
public abstract class MethodBinding {

	/**
	 * A mutable pair. The setters are protected and are used here so that one instance can be
	 * reused across calls.
	 */
	public static class Duple<T, U> {

		private T first;
		private U second;

		/**
		 * Creates a new Duple, with both first and second value's set to null
		 */
		protected Duple() {
			this(null, null);
		}

		/**
		 * Creates a new Duple with the specified first and second values
		 *
		 * @param first
		 *            - the first value
		 * @param second
		 *            - the second value
		 */
		public Duple(T first, U second) {
			this.first = first;
			this.second = second;
		}

		/**
		 * Creates a new Duple with the specified values. Provided as a convenience for the calling methods:
		 *
		 * <pre>
		 * Duple&lt;Object, Number&gt; duple = Duple.of(&quot;Kilo&quot;, 1024);
		 * </pre>
		 *
		 * as opposed to:
		 *
		 * <pre>
		 * Duple&lt;Object, Number&gt; duple = new Duple&lt;Object, Number&gt;(&quot;Kilo&quot;, 1024);
		 * </pre>
		 *
		 * @param <T>
		 *            - the type of the first parameter
		 * @param <U>
		 *            - the type of the second parameter
		 * @param first
		 *            - the first value
		 * @param second
		 *            - the second value
		 * @return the created Duple
		 */
		public static <T, U> Duple<T, U> of(T first, U second) {
			return new Duple<T, U>(first, second);
		}

		/**
		 * Retrieves the first value of this Duple
		 *
		 * @return the first value
		 */
		public T first() {
			return first;
		}

		/**
		 * Retrieves the second value of this Duple
		 *
		 * @return the second value
		 */
		public U second() {
			return second;
		}

		/**
		 * Sets the first value of this Duple
		 *
		 * @param first
		 *            - the first value
		 */
		protected void setFirst(T first) {
			this.first = first;
		}

		/**
		 * Sets the second value of this Duple
		 *
		 * @param second
		 *            - the second value to set
		 */
		protected void setSecond(U second) {
			this.second = second;

		}
	}

	private final Method method;
	private final Object target;

	private MethodBinding(Method method, Object target) {
		this.method = method;
		this.target = target;
		// Lets non-public methods be called.
		if (!method.isAccessible()) {
			method.setAccessible(true);
		}
	}

	public static <T> Block<T> bind(Object target, String methodName, Class<? super T> inputType) {
		if (inputType == null) {
			return bindNoArg(lookup(target.getClass(), methodName), target).block();
		}
		return bindOneArg(lookup(target.getClass(), methodName, inputType), target).block();
	}

	public static <T, U> Block<Duple<T, U>> bind(Object target, String methodName, Class<? super T> firstType,
			Class<? super U> secondType) {
		return bindTwoArgs(lookup(target.getClass(), methodName, firstType, secondType), target).block();
	}

	public static <T> Block<T> bind(Object target, String methodName, Object constant, Class<? super T> secondType) {
		// The method is looked up with the constant's runtime class as its first parameter type.
		// One Duple is shared by every call, so concurrent or reentrant calls on this block
		// overwrite each other's input.
		final Block<Duple<Object, T>> delegate = bind(target, methodName, (Class) constant.getClass(), secondType);
		final Duple<Object, T> duple = new Duple<Object, T>();
		duple.setFirst(constant);
		return new Block<T>() {

			public void apply(T input) {
				duple.setSecond(input);
				delegate.apply(duple);
			}
		};
	}

	public static <T> Block<T> bind(Object target, String methodName, Class<? super T> firstType, Object constant) {
		// Same as above with the constant as the second argument; the shared Duple has the same
		// limits.
		final Block<Duple<T, Object>> delegate = bind(target, methodName, firstType, (Class) constant.getClass());
		final Duple<T, Object> duple = new Duple<T, Object>();
		duple.setSecond(constant);
		return new Block<T>() {

			public void apply(T input) {
				duple.setFirst(input);
				delegate.apply(duple);
			}
		};
	}

	public static <T> Block<T> bind(Object target, String methodName, Object constant) {
		// The input is ignored; every call passes the same constant.
		final Block<Object> delegate = bind(target, methodName, (Class) constant.getClass());
		return new Block<T>() {

			public void apply(T input) {
				delegate.apply(constant);
			}
		};
	}

	public static <F, T> Function<F, T> bind(Object target, Class<? extends T> resultType, String methodName,
			Class<? super F> inputType) {
		if (inputType == null) {
			return bindNoArg(lookup(target.getClass(), methodName), target).function();
		}
		return bindOneArg(lookup(target.getClass(), methodName, inputType), target).function();
	}

	public static <F, G, T> BinaryFunction<F, G, T> bind(Object target, Class<? extends T> resultType,
			String methodName, Class<? super F> firstType, Class<? super G> secondType) {
		return bindTwoArgs(lookup(target.getClass(), methodName, firstType, secondType), target).binaryFunction();
	}

	/**
	 * Binds to the specified predicate performed on the instance method of an object. This convenience method simply
	 * calls
	 *
	 * <pre>
	 * Predicates2.forFunction(bind(target, Boolean.class, name, inputType));
	 * </pre>
	 *
	 * @param <T>
	 *            - the type in which to compare
	 * @param target
	 *            - an instance of a object or class
	 * @param methodName
	 *            - the method to call to perform the predicate
	 * @param inputType
	 *            - the type against which to compare
	 * @return the created predicate
	 */
	public static <T> Predicate<T> bindPredicate(Object target, String methodName, Class<? super T> inputType) {
		return Predicates2.forFunction(bind(target, Boolean.class, methodName, inputType));
	}

	public static <T> Block<T> bind(Class<T> owner, String methodName) {
		return bindNoArg(lookup(owner, methodName), null).freeBlock();
	}

	public static <T> Block<T> bind(Class<T> owner, String methodName, Object constant) {
		// The input is the receiver and the constant is the single argument.
		final BinaryFunction<T, Object, ?> delegate = bindOneArg(lookup(owner, methodName, constant.getClass()), null)
				.freeBinaryFunction();
		return new Block<T>() {

			public void apply(T input) {
				delegate.apply(input, constant);
			}
		};
	}

	/**
	 * The Duple's first value is the receiver and its second is the argument.
	 */
	public static <T, U> Block<Duple<T, U>> bind(Class<T> owner, String methodName, Class<? super U> secondType) {
		final BinaryFunction<T, U, ?> delegate = bindOneArg(lookup(owner, methodName, secondType), null)
				.freeBinaryFunction();
		return new Block<Duple<T, U>>() {

			public void apply(Duple<T, U> input) {
				delegate.apply(input.first(), input.second());
			}
		};
	}

	public static <F, T> Function<F, T> bind(Class<F> owner, Class<? extends T> resultType, String methodName) {
		return bindNoArg(lookup(owner, methodName), null).freeFunction();
	}

	public static <F, T> Function<F, T> bind(Class<F> owner, Class<? extends T> resultType, String methodName,
			Object constant) {
		final BinaryFunction<F, Object, T> delegate = bindOneArg(lookup(owner, methodName, constant.getClass()), null)
				.freeBinaryFunction();
		return new Function<F, T>() {

			public T apply(F input) {
				return delegate.apply(input, constant);
			}
		};
	}

	public static <F, G, T> BinaryFunction<F, G, T> bind(Class<F> owner, Class<? extends T> resultType,
			String methodName, Class<? super G> secondType) {
		return bindOneArg(lookup(owner, methodName, secondType), null).freeBinaryFunction();
	}

	/**
	 * Binds to the specified predicate to be performed on instances of objects of the specified owner. This convenience
	 * method simply calls
	 *
	 * <pre>
	 * Predicates2.forFunction(bind(owner, Boolean.class, name));
	 * </pre>
	 *
	 * @param <T>
	 *            - the type in which to compare
	 * @param owner
	 *            - the declaring class on which the method is performed
	 * @param methodName
	 *            - the method to call to perform the predicate
	 * @return the created predicate
	 */
	public static <T> Predicate<T> bindPredicate(Class<T> owner, String methodName) {
		return Predicates2.forFunction(bind(owner, Boolean.class, methodName));
	}

	/**
	 * Calls the method with only the event's new value.
	 */
	public static PropertyChangeListener bindNewValue(Object target, String methodName, Class<?> type) {
		final Block<Object> delegate = bind(target, methodName, (Class) type);
		return new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				delegate.apply(evt.getNewValue());
			}
		};
	}

	public static PropertyChangeListener bindPropertyChange(Object target, String methodName) {
		// A null type selects the no-argument method, so the event is not passed on.
		final Block<PropertyChangeEvent> delegate = bind(target, methodName, null);
		return new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				delegate.apply(null);
			}
		};
	}

	public static PropertyChangeListener bindPropertyChangeEvent(Object target, String methodName) {
		final Block<PropertyChangeEvent> delegate = bind(target, methodName, PropertyChangeEvent.class);
		return new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				delegate.apply(evt);
			}
		};
	}

	public static <L, E extends EventObject> L bindEvent(Object target, String methodName, Class<L> listenerType,
			final Class<E> eventType) {
		final Block<E> delegate = bind(target, methodName, eventType);
		return (L) Proxy.newProxyInstance(new Reflector().getCaller().getClassLoader(),
				new Class[] { listenerType }, new InvocationHandler() {

					@SuppressWarnings("unchecked")
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Every listener method reaches this handler. Only calls with exactly one
						// argument that is an instance of eventType are forwarded; all others do
						// nothing.
						if (method.getDeclaringClass() == Object.class) {
							if ("equals".equals(method.getName())) {
								return proxy == args[0];
							}
							if ("hashCode".equals(method.getName())) {
								return System.identityHashCode(proxy);
							}
						}
						if (args != null && args.length == 1 && eventType.isInstance(args[0])) {
							delegate.apply((E) args[0]);
						}
						// Null is only a valid return for listener methods declared void or
						// returning a reference type.
						return null;
					}
				});
	}

	/**
	 * A missing method is logged and null is returned; nothing is thrown here.
	 */
	private static Method lookup(Class<?> owner, String methodName, Class<?>... parameterType) {
		Method result = null;
		try {
			result = Reflector.getMethod(owner, methodName, parameterType);
		}
		catch (NoSuchMethodException e) {
			StatusHelper.DEFAULT.error(new StringBuilder("No such method: ").append(methodName).toString(), null);
		}
		return result;
	}

	<T> Block<T> block() {
		return new Block<T>() {

			public void apply(T input) {
				try {
					invoke(method, target, input);
				}
				catch (Exception e) {
					StatusHelper.DEFAULT.error("Uncaught exception in bound method.", e);
				}
			}
		};
	}

	<F, T> Function<F, T> function() {
		return new Function<F, T>() {

			@SuppressWarnings("unchecked")
			public T apply(F input) {
				try {
					return (T) invoke(method, target, input);
				}
				catch (Exception e) {
					StatusHelper.DEFAULT.error("Uncaught exception in bound method.", e);
					return null;
				}
			}
		};
	}

	<F, G, T> BinaryFunction<F, G, T> binaryFunction() {
		return new BinaryFunction<F, G, T>() {

			// One Duple per function, refilled on each call, so concurrent calls on the same
			// function share it.
			private final Duple<F, G> duple = new Duple<F, G>();

			@SuppressWarnings("unchecked")
			public T apply(F input1, G input2) {
				try {
					duple.setFirst(input1);
					duple.setSecond(input2);
					return (T) invoke(method, target, duple);
				}
				catch (Exception e) {
					StatusHelper.DEFAULT.error("Uncaught exception in bound method.", e);
					return null;
				}
			}
		};
	}

	<T> Block<T> freeBlock() {
		return new Block<T>() {

			public void apply(T input) {
				try {
					// The method is called on the input; the null argument is ignored by a
					// no-argument binding.
					invoke(method, input, null);
				}
				catch (Exception e) {
					StatusHelper.DEFAULT.error("Uncaught exception in bound method.", e);
				}
			}
		};
	}

	<F, T> Function<F, T> freeFunction() {
		return new Function<F, T>() {

			@SuppressWarnings("unchecked")
			public T apply(F input) {
				try {
					return (T) invoke(method, input, null);
				}
				catch (Exception e) {
					StatusHelper.DEFAULT.error("Uncaught exception in bound method.", e);
					return null;
				}
			}
		};
	}

	<F, G, T> BinaryFunction<F, G, T> freeBinaryFunction() {
		return new BinaryFunction<F, G, T>() {

			@SuppressWarnings("unchecked")
			public T apply(F input1, G input2) {
				try {
					return (T) invoke(method, input1, input2);
				}
				catch (Exception e) {
					StatusHelper.DEFAULT.error("Uncaught exception in bound method.", e);
					return null;
				}
			}
		};
	}

	abstract Object invoke(Method method, Object target, Object input) throws Exception;

	private static MethodBinding bindNoArg(Method method, Object target) {
		return new MethodBinding(method, target) {

			@Override
			Object invoke(Method method, Object target, Object input) throws Exception {
				return method.invoke(target);
			}
		};
	}

	private static MethodBinding bindOneArg(Method method, Object target) {
		return new MethodBinding(method, target) {

			@Override
			Object invoke(Method method, Object target, Object input) throws Exception {
				return method.invoke(target, input);
			}
		};
	}

	private static MethodBinding bindTwoArgs(Method method, Object target) {
		return new MethodBinding(method, target) {

			@Override
			Object invoke(Method method, Object target, Object input) throws Exception {
				// Two-argument bindings receive both values packed in one Duple.
				Duple<?, ?> duple = (Duple<?, ?>) input;
				return method.invoke(target, duple.first(), duple.second());
			}
		};
	}
}
