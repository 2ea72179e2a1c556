package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.alrarix.tools.utils.Reflector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Static utility methods pertaining to Block instances.
 */
public class Blocks {
	
	/**
	 * A dummy argument object denoting an unspecified parameter of the method or constructor.
	 *
	 * @see #forMethod(Method, Class, Object, Object...)
	 * @see #forMethod(Class, String, Class[], Class, Object...)
	 */
	public static final Object VARIABLE = new Object();

	/**
	 * One shared no-op instance. It never reads its argument, so it serves every element type.
	 */
	private static final Block<?> PASS = new Block<Object>() {
		@Override public void apply(Object input) {
		}			
	};
	
	private static final Block<Runnable> RUNNABLE = new Block<Runnable>() {
		@Override public void apply(Runnable input) {
			// A null input throws NullPointerException.
			input.run();
		}			
	};
	
	private Blocks() {
	}
	
	/**
	 * Returns a block that does nothing.
	 * 
	 * @return a block that does nothing.
	 */
	public static <T> Block<T> pass() {
		// The unchecked cast holds because PASS never reads its argument.
		@SuppressWarnings("unchecked")
		final Block<T> result = (Block<T>) PASS;
		return result;
	}

	/**
	 * Returns a block of type {@code Block<Runnable>} that simply runs the given {@code Runnable}
	 * object.
	 *
	 * @return a block that runs the given {@code Runnable} object.
	 */
	public static Block<Runnable> runnableWrapper() {
		return RUNNABLE;
	}

	/**
	 * Creates a {@code Runnable} view of the {@link Block} and its parameter represented by the
	 * given supplier.
	 * 
	 * @param <T>
	 *            the argument type of the {@code Block}
	 * @param block
	 *            the block invoked by the runnable
	 * @param input
	 *            the supplier providing the block's argument
	 * @return a runnable that invokes on the {@link Block#apply(Object)} method of the given block with
	 *         the supplied value as its argument.
	 */
	public static <T> Runnable bind(final Block<T> block, final Supplier<? extends T> input) {
		return new Runnable() {
			@Override public void run() {
				// The supplier is asked on each run, so the block sees the value current at run
				// time.
				block.apply(input.get());
			}
		};
	}
	
	/**
	 * Creates a {@code Runnable} view of the {@link Block} bound to the given parameter.
	 * 
	 * @param <T>
	 *            the argument type of the {@code Block}
	 * @param block
	 *            the block invoked by the runnable
	 * @param input
	 *            the block's argument
	 * @return a runnable that invokes on the {@link Block#apply(Object)} method of the given block with
	 *         the given parameter
	 */
	public static <T> Runnable bind(final Block<T> block, final T input) {
		// The value is fixed at bind time.
		return bind(block, Suppliers.ofInstance(input));
	}
	
	/**
	 * Creates a block that represents the given function.
	 * 
	 * @param <T>
	 *            the argument type of the {@code Block}
	 * @param function
	 *            the function represented by the new block
	 * @return a block that represents the given function.
	 */
	public static <T> Block<T> adapt(Function<T,?> function) {
		// The function's result is discarded; the function is called only for its effects.
		return new FunctionAdapter<T>(function);
	}
	
	/**
	 * Creates a block that adapts the given predicate as a block.
	 * 
	 * @param <T>
	 *            the argument type of the {@code Block}
	 * @param predicate
	 *            the predicate adapted by the new block
	 * @return a block that represents the given predicate.
	 */
	public static <T> Block<T> adapt(Predicate<T> predicate) {
		// The predicate's result is discarded; the predicate is called only for its effects.
		return new PredicateAdapter<T>(predicate);
	}

	/**
	 * Creates a composite block that first applies the given function on the input object, and then
	 * applies the result of the function to the given block.
	 * 
	 * @param <F>
	 *            the input type of the function
	 * @param <T>
	 *            the argument type of the input block
	 * @param function
	 *            the input function
	 * @param block
	 *            the input block
	 * @return a composite block that first applies the given function on the input object, and then
	 *         applies the result of the function to the given block.
	 */
	public static <F,T> Block<F> compose(final Function<F,T> function, final Block<? super T> block) {
		return new Block<F>() {
			@Override public void apply(F input) {
				block.apply(function.apply(input));
			}
		};
	}
	
	/**
	 * Returns a block that applies the given block to the result of applying the given predicate object's
	 * {@link Predicate#apply} method to the input object.
	 * 
	 * @param <T>
	 *            the type of the predicate
	 * @param predicate
	 *            the input predicate
	 * @param block
	 *            the input block
	 * @return a block that applies the given block to the result of applying the given predicate object's
	 *         {@link Predicate#apply} method to the input object
	 */
	public static <T> Block<T> compose(final Predicate<T> predicate, final Block<? super Boolean> block) {
		return new Block<T>() {
			@Override public void apply(T input) {
				// The boolean result is boxed before it is passed to block.
				block.apply(predicate.apply(input));
			}
		};		
	}
	
	/**
	 * Returns a block that applies the given block to the input object only if the given predicate's
	 * {@link Predicate#apply} method yields true.
	 * 
	 * @param <T>
	 *            the argument type of the {@code Block}
	 * @param predicate
	 *            the predicate of the new block
	 * @param block
	 *            the delegated block
	 * @return a block that applies the given block to the input object only if the given predicate's
	 *         {@link Predicate#apply} method yields true.
	 */
	public static <T> Block<T> filter(final Predicate<T> predicate, final Block<T> block) {
		return new Block<T>() {
			@Override public void apply(T input) {
				if (predicate.apply(input)) block.apply(input);
			}
		};
	}
	
	/**
	 * Creates a block that invokes the given method.
	 * 
	 * @param <T>
	 *            the expected input argument type
	 * @param method
	 *            the method to invoke
	 * @param inputType
	 *            the expected input type
	 * @param target
	 *            the method's target object, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE} (in which case the target is not fixed and is taken from
	 *            the argument)</li>
	 *            <li>any other object that is compatible with the declaring class of the method
	 *            (in which case the target object is fixed)</li>
	 *            <li>{@code null} (in which case the method must be static and target is ignored)</li>
	 *            </ul>
	 * @param argument
	 *            the method's arguments, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE} (in which case the argument is not fixed and is taken from
	 *            the function argument)</li>
	 *            <li>any other object that is compatible with the type expected by the method
	 *            (in which case the argument object is fixed)</li>
	 *            <li>{@code null} (in which case the method parameter is fixed to the value null)</li>
	 *            </ul>
	 * @return a block that invokes the given method with the given arguments and target
	 * @see #forMethod(Class, String, Class[], Class, Object, Object...)
	 */
	public static <T> Block<T> forMethod(final Method method, final Class<? super T> inputType,
			final Object target, final Object... argument) {
		// The checks follow BinaryFunctions.forMethod with a single marker. A fixed non-null
		// target and fixed arguments are not type-checked here.
		final Class<?>[] paramTypes = method.getParameterTypes();
		if (paramTypes.length != argument.length) {
			throw new IllegalArgumentException(NLS.bind("Method must have {0} parameter(s).", argument.length));
		}
		if (target == null && ! Modifier.isStatic(method.getModifiers())) {
			throw new IllegalArgumentException("Non-static method requires a target object.");
		}
		if (target == VARIABLE && ! method.getDeclaringClass().isAssignableFrom(inputType)) {
			throw new IllegalArgumentException("Cannot invoke the method on targets of type " + inputType.getName());
		}
		int variables = 0;
		for (int i = 0; i < argument.length; i++) {
			if (argument[i] == VARIABLE) {
				variables++;
				if (! isCompatible(paramTypes[i], inputType)) {
					throw new IllegalArgumentException("Cannot invoke method with argument of type " + inputType.getName());
				}
			}
		}
		// Non-public methods are made accessible on the given Method object so that invoke does
		// not reject them.
		if (! Modifier.isPublic(method.getModifiers())) {
			method.setAccessible(true);
		}
		// No markers means the argument array is used unchanged on every call.
		return variables == 0 ? new SimpleMethodAdapter<T>(method, target, argument) :
			new MethodAdapter<T>(method, target, argument, variables);
	}

	/**
	 * True if a value of assignedFromType can go where assignedToType is expected, either directly
	 * or where Reflector.isWrapperTypeFor relates the two types in either order.
	 */
	private static boolean isCompatible(Class<?> assignedToType, Class<?> assignedFromType) {
		if (assignedToType.isAssignableFrom(assignedFromType)) return true;
		if (Reflector.isWrapperTypeFor(assignedToType, assignedFromType)) return true;
		if (Reflector.isWrapperTypeFor(assignedFromType, assignedToType)) return true;
		return false;
	}

	/**
	 * Creates a block that invokes the given named method.
	 * 
	 * @param <T>
	 *            the expected input argument type
	 * @param ownerType
	 *            the type containing the named method
	 * @param methodName
	 *            the name of the method
	 * @param paramTypes
	 *            the types of the method's parameters
	 * @param inputType
	 *            the expected input type
	 * @param target
	 *            the method's target object, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE} (in which case the target is not fixed and is taken from
	 *            the argument)</li>
	 *            <li>any other object that is compatible with the declaring class of the method
	 *            (in which case the target object is fixed)</li>
	 *            <li>{@code null} (in which case the method must be static and target is ignored)</li>
	 *            </ul>
	 * @param argument
	 *            the method's arguments, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE} (in which case the argument is not fixed and is taken from
	 *            the function argument)</li>
	 *            <li>any other object that is compatible with the type expected by the method
	 *            (in which case the argument object is fixed)</li>
	 *            <li>{@code null} (in which case the method parameter is fixed to the value null)</li>
	 *            </ul>
	 * @return a block that invokes the given method with the given arguments and target
	 * @see #forMethod(Method, Class, Object, Object...)
	 */
	public static <T> Block<T> forMethod(final Class<?> ownerType,
			final String methodName, final Class<?>[] paramTypes,
			final Class<? super T> inputType, final Object target, final Object... argument) {
		Method method;
		try {
			// A null paramTypes means a method with no parameters. Any lookup failure becomes
			// IllegalArgumentException naming the method.
			method = Reflector.getMethod(ownerType, methodName, paramTypes == null ? new Class<?>[0] : paramTypes);
		} catch (Exception e) {
			throw new IllegalArgumentException("No such method: " + methodName);
		}
		return forMethod(method, inputType, target, argument);
	}

	/**
	 * Creates a block that invokes the given named method that expects an argument of the same type as the input.
	 * The method is taken as a member of the given target.
	 * 
	 * @param <T>
	 *            the expected input argument type
	 * @param target
	 *            the method's target object
	 * @param methodName
	 *            the name of the method
	 * @param inputType
	 *            the expected input/argument type
	 * @return a block that invokes the given method with the given arguments and target
	 * @see #forMethod(Class, String, Class[], Class, Object, Object...)
	 */
	public static <T> Block<T> forMethod(final Object target, final String methodName, final Class<? super T> inputType) {
		// The lookup uses target's runtime class and needs a one-parameter method whose parameter
		// type is exactly inputType; the input becomes that argument. A null target throws
		// NullPointerException.
		return forMethod(target.getClass(), methodName, new Class<?>[] { inputType }, inputType, target, VARIABLE);
	}
	
	/**
	 * Adapter failures are logged rather than thrown, so a failed call looks to the caller like
	 * one that did nothing.
	 */
	private static void error(String blurb, Throwable t) {
		Platform.getLog(Platform.getBundle("com.alrarix.tools.utils")).log(
				new Status(IStatus.ERROR, "com.alrarix.tools.utils", blurb, t));
	}

	private static class FunctionAdapter<T> implements Block<T> {

		private final Function<T,?> delegate;
		
		FunctionAdapter(Function<T,?> function) {
			delegate = function;
		}

		@Override
		public void apply(T input) {
			delegate.apply(input);
		}
		
	}
	
	private static class PredicateAdapter<T> implements Block<T> {

		private final Predicate<T> delegate;
		
		PredicateAdapter(Predicate<T> predicate) {
			delegate = predicate;
		}

		@Override
		public void apply(T input) {
			delegate.apply(input);
		}
		
	}
	
	/**
	 * Holds the caller's varargs array by reference and, on every call, fills each VARIABLE slot
	 * of a copy of it with the input.
	 */
	private static class MethodAdapter<T> implements Block<T> {
		
		private final Method method;
		private final Object target;
		private final Object[] arguments;
		private final int[] variables;
		
		MethodAdapter(final Method method, final Object target, final Object[] arguments, int variables) {
			this.method = method;
			this.target = target;
			this.arguments = arguments;
			this.variables = new int[variables];
			int v = 0;
			// Positions are recorded once here, so apply need not search for the markers.
			for (int index = 0; index < arguments.length; index++) {
				if (arguments[index] == VARIABLE) {
					this.variables[v++] = index;
				}
			}
		}

		@Override public void apply(T input) {
			try {
				// Method.invoke ignores the target for static methods.
				Object invocationTarget = target == VARIABLE ? input : target;
				final Object[] actual = arguments.clone();
				for (int variable: variables) {
					actual[variable] = input;
				}
				// IllegalArgumentException from invoke, such as for a mismatched fixed argument,
				// is not caught and propagates.
				method.invoke(invocationTarget, actual);
			} catch (InvocationTargetException e) {
				error("Reflective method invocation exception in Block adapter", e);
			} catch (IllegalAccessException e) {
				error("Inaccessible method in Block adapter", e);
			}
		}
	}
	
	/**
	 * Used when no argument comes from the input; the target may still be the input.
	 */
	private static class SimpleMethodAdapter<T> implements Block<T> {
		
		private final Method method;
		private final Object target;
		private final Object[] arguments;
		
		SimpleMethodAdapter(final Method method, final Object target, final Object[] arguments) {
			this.method = method;
			this.target = target;
			this.arguments = arguments;
		}

		@Override public void apply(T input) {
			try {
				Object invocationTarget = target == VARIABLE ? input : target;
				method.invoke(invocationTarget, arguments);
			} catch (InvocationTargetException e) {
				error("Reflective method invocation exception in Block adapter", e);
			} catch (IllegalAccessException e) {
				error("Inaccessible method in Block adapter", e);
			}
		}
	}

}
