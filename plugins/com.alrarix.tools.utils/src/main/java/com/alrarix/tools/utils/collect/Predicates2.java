package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.alrarix.tools.utils.Reflector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class Predicates2 {

	/**
	 * Marker compared by identity. As target or argument, it stands for the input the predicate is
	 * applied to.
	 */
	public final static Object VARIABLE = new Object();
	
	private Predicates2() {
		
	}
	
	
	/**
	 * Returns a predicate over predicates: applied to a predicate, it applies that predicate
	 * to the given {@code input} value and returns the result.
	 * 
	 * @param input  The input value to be tested with the predicate.
	 * @param <T> The type of input to a predicate.
	 */
	public static <T> Predicate<Predicate<? super T>> selects(final T input) {
		// Reverses the roles, so a collection of predicates can be filtered by whether they accept
		// input.
		return new Predicate<Predicate<? super T>>() {
			@Override
			public boolean apply(Predicate<? super T> _input) {
				return _input.apply(input);
			}
		};
	}

	
	/**
	 * Returns a predicate that tests if a string starts with another string.
	 * @param prefix  The prefix string to be tested with the input parameter.
	 * @return  A string predicate that tests if the argument starts with {@code prefix}.		
	 */
	public static Predicate<String> stringStartsWith(final String prefix) {
		return new Predicate<String>() {
			@Override
			public boolean apply(String input) {
				// A null input throws NullPointerException.
				return input.startsWith(prefix);
			}
		};
	}
	
	
	/**
	 * Returns a predicate that tests if the input path is a prefix of a given path.
	 * @param path  The path each input is tested against.
	 * @return  A path predicate that tests if the argument is a prefix of {@code path}.
	 * @see {@link IPath#isPrefixOf} for information on what it means for one path to the prefix for another.
	 */
	public static Predicate<IPath> isPrefixOf(final IPath path) {
		return new Predicate<IPath>() {
			@Override
			public boolean apply(IPath input) {
				// Tests whether input is a prefix of path, not the other way round.
				return input.isPrefixOf(path);
			}
		};
	}

	
	/**
	 * Converts a function from a predicate that takes a single argument - of a specific type - to a true predicate object.
	 * @param function  The function to adapt.
	 * @param <T>  The type of the argument to evaluate.
	 * @return  A true predicate over the function result.
	 */
	public static <T> Predicate<T> forFunction(final Function<? super T, Boolean> function) {
		return new Predicate<T>() {
			@Override public boolean apply(T input) {
				// A null Boolean result fails on unboxing with NullPointerException.
				return function.apply(input);
			}
		};
	}
	
	
	/**
	 * Adapts an existing boolean returning method to a Predicate function. 
	 * @param <T> The type of input to a predicate.
	 * @param method  The method to adapt. Must return a boolean result.
	 * @param inputType  The type of inputs to the function.
	 * @param target  Target object on which the method will be invoked. For an instance's method, you can provide {@link #VARIABLE}.
	 * Use <code>null</code> for a static method.
	 * @param argument  Arguments to pass to the method. These should be constant values and/or {@link #VARIABLE}.
	 * @return  A predicate that applies the method result to each input.
	 */
	public static <T> Predicate<T> forMethod(Method method, Class<? super T> inputType, Object target, Object... argument) {
		// Checks run in order: boolean return, argument count, target presence, target type, then
		// the type of each VARIABLE argument. Any failure throws IllegalArgumentException.
		Class<?>[] paramTypes = method.getParameterTypes();
		if (!(method.getReturnType() == Boolean.class || method.getReturnType() == Boolean.TYPE))
			throw new IllegalArgumentException("Method does not return a boolean result."); //$NON-NLS-1$
		if (paramTypes.length != argument.length)
			throw new IllegalArgumentException(NLS.bind("Method must have {0} parameter(s).", argument.length)); //$NON-NLS-1$
		// A null target is accepted only for static methods, where invoke ignores it.
		if (target == null && !Modifier.isStatic(method.getModifiers()))
			throw new IllegalArgumentException("Non-static method requires a target object."); //$NON-NLS-1$
		// With a VARIABLE target, the input becomes the receiver, so inputType must be the
		// declaring class or a subclass of it.
		if (target == VARIABLE && !method.getDeclaringClass().isAssignableFrom(inputType))
			throw new IllegalArgumentException("Cannot invoke the method on targets of type " + inputType.getName()); //$NON-NLS-1$
		int variables = 0;
		for (int i = 0; i < argument.length; ++i) {
			// Only VARIABLE slots are type-checked. A mismatched constant surfaces at invoke time
			// as IllegalArgumentException, which the adapters do not catch.
			if (argument[i] == VARIABLE) {
				++variables;
				if (!isCompatible(paramTypes[i], inputType))
					throw new IllegalArgumentException("Cannot invoke method with argument of type " + inputType.getName()); //$NON-NLS-1$
			}
		}
		// With no VARIABLE argument, the argument array is passed unchanged on every call.
		return variables == 0 ? new SimpleMethodAdapter<T>(method, target, argument)
				: new MethodAdapter<T>(method, target, argument, variables);
	}


	private static boolean isCompatible(Class<?> assignedToType, Class<?> assignedFromType) {
		// Accepts boxing in either direction, for example an int parameter with an Integer input
		// type.
		if (!assignedToType.isAssignableFrom(assignedFromType)
				&& !Reflector.isWrapperTypeFor(assignedToType, assignedFromType)
				&& !Reflector.isWrapperTypeFor(assignedFromType, assignedToType))
			return false;
		return true;
	}
	
	
	/**
	 * Adapts an existing boolean returning method to a Predicate function. 
	 * @param <T> The type of input to a predicate.
	 * @param ownerType  Class containing target method. 
	 * @param methodName  Name of the method.
	 * @param paramTypes  Signature of the method to adapt.
	 * @param inputType  The type of inputs to the function.
	 * @param target  Target object on which the method will be invoked. For an instance's method, you can provide {@link #VARIABLE}.
	 * Use <code>null</code> for a static method.
	 * @param argument  Arguments to pass to the method. These should be constant values and/or {@link #VARIABLE}.
	 * @return  A predicate that applies the method result to each input.
	 */
	public static <T> Predicate<T> forMethod(Class<?> ownerType, String methodName, Class<?>[] paramTypes, Class<? super T> inputType, Object target, Object... argument) {
		Method method;
		try {
			// A null paramTypes means a no-argument method. getMethod finds only public methods,
			// inherited ones included.
			method = ownerType.getMethod(methodName, paramTypes == null ? new Class[0] : paramTypes);
		}
		catch (Exception e) {
			// Every lookup failure is reported as this one exception, and the cause is not kept.
			throw new IllegalArgumentException("No such method: " + methodName); //$NON-NLS-1$
		}
		return forMethod(method, inputType, target, argument);
	}
	
	
	private static class MethodAdapter<T> implements Predicate<T> {
		
		private final Method method;
		private final Object target;
		private final Object[] arguments;
		/**
		 * Indices of the VARIABLE slots in arguments.
		 */
		private final int[] variables;
		
		MethodAdapter(Method method, Object target, Object[] arguments, int variables) {
			this.method = method;
			this.target = target;
			this.arguments = arguments;
			this.variables = new int[variables];
			// Reuses the parameter as a fill counter. For example, arguments {VARIABLE, 5,
			// VARIABLE} gives variables {0, 2}.
			for (int i = variables = 0; i < arguments.length; ++i)
				if (arguments[i] == VARIABLE)
					this.variables[variables++] = i;
		}

		@Override
		public boolean apply(T input) {
			try {
				Object invocationTarget = target == VARIABLE ? input : target;
				// Writes the input into a per-call copy of the arguments array, at the slots found
				// once at construction.
				final Object[] args = arguments.clone();
				for (int v: variables)
					args[v] = input;
				// A null Boolean from a wrapper-returning method fails on unboxing and is not
				// caught.
				return (Boolean) method.invoke(invocationTarget, args);
			}
			catch (InvocationTargetException e) {
				// Invocation failures are logged, and the predicate then answers false.
				error("Reflective method invocation exception in Predicate adapter", e);
			}
			catch (IllegalAccessException e) {
				error("Inaccessible method in Predicate adapter", e);
			}
			return false;
		}

	}

	
	private static class SimpleMethodAdapter<T> implements Predicate<T> {
	
		private final Method method;
		private final Object target;
		private final Object[] arguments;
		
		SimpleMethodAdapter(Method method, Object target, Object[] arguments) {
			this.method = method;
			this.target = target;
			this.arguments = arguments;
		}
	
		@Override
		public boolean apply(T input) {
			try {
				Object invocationTarget = target == VARIABLE ? input : target;
				// Constant arguments only; the input can serve only as the receiver.
				return (Boolean) method.invoke(invocationTarget, arguments);
			}
			catch (InvocationTargetException e) {
				error("Reflective method invocation exception in Predicate adapter", e);
			}
			catch (IllegalAccessException e) {
				error("Inaccessible method in Predicate adapter", e);
			}
			return false;
		}
	
	}
	
	
	private static void error(String blurb, Throwable t) {
		// Logs at ERROR level to this bundle's log with the cause attached.
		Platform.getLog(Platform.getBundle("com.alrarix.tools.utils")).log(new Status(IStatus.ERROR, "com.alrarix.tools.utils", blurb, t));
	}
}
