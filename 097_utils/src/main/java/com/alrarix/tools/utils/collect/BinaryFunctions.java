package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.alrarix.tools.utils.Reflector;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Defines static methods that generate
 * {@link com.alrarix.tools.utils.collect.BinaryFunction BinaryFunction} and
 * {@link com.google.common.base.Function Function} instances.
 * </p>
 */
public class BinaryFunctions
{
	private BinaryFunctions()
	{}

	/**
	 * <p>
	 * Returns a unary (single-argument) function that delegates to the given
	 * binary (two-argument) function, given a constant that is always
	 * supplied as the first argument.
	 * </p>
	 * 
	 * @param constant
	 *            a constant
	 * @param binaryFunction
	 *            a binary function
	 * @return a unary function that delegates to the binary function
	 */
	public static <C, F, T> Function<F, T> constant(C constant,
			BinaryFunction<? super C, ? super F, ? extends T> binaryFunction)
	{
		return new BinaryFunctionWrapperFirst<C, F, T>(binaryFunction, constant);
	}

	/**
	 * <p>
	 * Returns a unary (single-argument) function that delegates to the given
	 * binary (two-argument) function, given a constant that is always
	 * supplied as the second argument.
	 * </p>
	 * 
	 * @param binaryFunction
	 *            a binary function
	 * @param constant
	 *            a constant
	 * @return a unary function that delegates to the binary function
	 */
	public static <F, C, T> Function<F, T> constant(
			BinaryFunction<? super F, ? super C, ? extends T> binaryFunction,
			C constant)
	{
		return new BinaryFunctionWrapperSecond<F, C, T>(binaryFunction,
				constant);
	}

	/**
	 * <p>
	 * Returns a function that transposes the arguments of a binary function.
	 * </p>
	 * 
	 * @param function
	 *            a binary function
	 * @return a function that calls the given binary function with reversed
	 *         arguments
	 */
	public static <F, G, T> BinaryFunction<F, G, T> transpose(
			BinaryFunction<? super G, ? super F, T> function)
	{
		return new TransposedBinaryFunctionWrapper<F, G, T>(function);
	}

	/**
	 * <p>
	 * Returns a function that concatenates two string arguments, substituting
	 * for <code>null</code> as necessary.
	 * </p>
	 * 
	 * @return a function that concatenates two string arguments
	 */
	public static BinaryFunction<String, String, String> concatenate()
	{
		return new BinaryFunction<String, String, String>()
		{
			@Override
			public String apply(String from1, String from2)
			{
				// Null stands for an empty string. Both null give "", and one null gives the
				// other, e.g. ("a", null) gives "a".
				return from1 == null ? from2 == null ? //
						"" : from2 : from2 == null ? from1
						: from1 + from2;
			}
		};
	}

	/** Indicates that a method argument is a bind variable. */
	public static final Object VARIABLE1 = new Object();

	/** Indicates that a method argument is a bind variable. */
	public static final Object VARIABLE2 = new Object();

	/**
	 * <p>
	 * Returns a binary function that invokes a method on an instance or class.
	 * Optionally, formal parameters of the method can be substituted with bind
	 * variables, {@link #VARIABLE1 $1} or {@link #VARIABLE2 $2}.
	 * </p>
	 * 
	 * @param method
	 *            a method
	 * @param input1Type
	 *            the type of result of the function that represents the first
	 *            argument
	 * @param input2Type
	 *            the type of result of the function that represents the second
	 *            argument
	 * @param resultType
	 *            the result returned by the method
	 * @param target
	 *            the target object on which to invoke the method; can be
	 *            <strong>{@link #VARIABLE1 $1}</strong>, in which case an
	 *            argument at runtime provides the target, or
	 *            <strong>{@link #VARIABLE2 $2}</strong>, in which case an
	 *            argument at runtime provides the target
	 * @param argument
	 *            the arguments to supply to the method; bind variables can be
	 *            <strong>{@link #VARIABLE1 $1}</strong> or
	 *            <strong>{@link #VARIABLE2 $2}</strong>
	 * @return a binary function that invokes a method on an instance or class
	 */
	public static <F, G, T> BinaryFunction<F, G, T> forMethod(Method method,
			Class<? extends F> input1Type, Class<? extends G> input2Type,
			Class<? extends T> resultType, Object target, Object... argument)
	{
		// All checks run here, once. After that, apply fails only through the reflective call.
		Class<?>[] paramTypes = method.getParameterTypes();

		/* check return value type */
		if (!isCompatible(resultType, method.getReturnType()))
		{
			// resultType must match the return type, either directly or through the wrapper
			// relation in isCompatible.
			throw new IllegalArgumentException(//
					"Method does not return a result of type " //
							+ resultType.getName());
		}

		/* check number of input arguments */
		if (paramTypes.length != argument.length)
		{
			// The length of argument must equal the method's parameter count, markers included.
			throw new IllegalArgumentException(//
					NLS.bind(//
							"Method must have {0} parameter(s).", //
							argument.length));
		}

		/* check that a non-static method always has a target */
		if (target == null && !Modifier.isStatic(method.getModifiers()))
		{
			// The markers are non-null, so a marker target passes this check. For a static method,
			// Method.invoke ignores the target.
			throw new IllegalArgumentException(//
					"Non-static method requires a target object.");
		}

		/* check for correct variable type */
		if (target == VARIABLE1
				&& !method.getDeclaringClass().isAssignableFrom(
						input1Type))
		{
			// A marker target is taken from the caller's input at run time, so the input's
			// declared type must be a subtype of the method's class.
			throw new IllegalArgumentException(//
					"Cannot invoke the method on targets of type " //
							+ input1Type.getName());
		}
		if (target == VARIABLE2
				&& !method.getDeclaringClass().isAssignableFrom(
						input2Type))
		{
			throw new IllegalArgumentException(//
					"Cannot invoke the method on targets of type " //
							+ input2Type.getName());
		}

		/* check method arguments */
		int variables1 = 0, variables2 = 0;
		// Markers are recognised by identity. Any other value is a fixed argument, passed as is on
		// every call and not checked here. A mismatch then surfaces from Method.invoke as
		// IllegalArgumentException when apply runs.
		for (int i = 0; i < argument.length; ++i)
		{
			if (argument[i] == VARIABLE1)
			{
				variables1++;
				if (!isCompatible(paramTypes[i], input1Type))
				{
					throw new IllegalArgumentException(//
							"Cannot invoke method with argument of type " //
									+ input1Type.getName());
				}
			}
			else if (argument[i] == VARIABLE2)
			{
				variables2++;
				if (!isCompatible(paramTypes[i], input2Type))
				{
					throw new IllegalArgumentException(//
							"Cannot invoke method with argument of type " //
									+ input2Type.getName());
				}
			}

		}

		/* return appropriate adaptor */
		return variables1 + variables2 == 0 ? //
		new SimpleMethodAdapter<F, G, T>(method, target, argument)
				: new MethodAdapter<F, G, T>(method, target, argument,
						variables1, variables2);
	}

	/**
	 * <p>
	 * Determines whether a value of one type can be assigned to a field or
	 * method parameter of another type.
	 * </p>
	 * @param assignedToType
	 *            the type of the field or parameter
	 * @param assignedFromType
	 *            the type of the value
	 * @return <code>true</code> if the value can be assigned to the field; otherwise
	 * <code>false</code>
	 */
	private static boolean isCompatible(Class<?> assignedToType,
			Class<?> assignedFromType)
	{
		// Besides plain assignability, pairs that Reflector.isWrapperTypeFor relates are accepted
		// in either order.
		return assignedToType
				.isAssignableFrom(assignedFromType)
				|| Reflector.isWrapperTypeFor(assignedToType,
						assignedFromType)
				|| Reflector.isWrapperTypeFor(assignedFromType,
						assignedToType);
	}

	/**
	 * <p>
	 * Returns a binary function that invokes a method on an instance or class.
	 * Optionally, formal parameters of the method can be substituted with bind
	 * variables, {@link #VARIABLE1 $1} or {@link #VARIABLE2 $2}.
	 * </p>
	 * 
	 * @param methodName
	 *            the name of the method to invoke
	 * @param paramTypes
	 *            the types of the method's formal parameters
	 * @param input1Type
	 *            the type of result of the function that represents the first
	 *            argument
	 * @param input2Type
	 *            the type of result of the function that represents the second
	 *            argument
	 * @param resultType
	 *            the result returned by the method
	 * @param target
	 *            the target object on which to invoke the method; can be
	 *            <strong>{@link #VARIABLE1 $1}</strong>, in which case an
	 *            argument at runtime provides the target, or
	 *            <strong>{@link #VARIABLE2 $2}</strong>, in which case an
	 *            argument at runtime provides the target
	 * @param argument
	 *            the arguments to supply to the method, including bind
	 *            <strong>{@link #VARIABLE1 $1}</strong> or
	 *            <strong>{@link #VARIABLE2 $2}</strong>
	 * 
	 * @return a function that invokes a method on an instance or class
	 */
	public static <F, G, T> BinaryFunction<F, G, T> forMethod(
			Class<?> ownerType, String methodName,
			Class<?>[] paramTypes, Class<? extends F> input1Type,
			Class<? extends G> input2Type,
			Class<? extends T> resultType, Object target, Object... argument)
	{
		Method method;
		try
		{
			// Null paramTypes means a method with no parameters. getMethod finds public methods
			// only, inherited ones included.
			method = ownerType.getMethod(methodName, //
					paramTypes == null ? new Class<?>[0] : paramTypes);
		}
		catch (Exception e)
		{
			// Every lookup failure becomes an IllegalArgumentException that names only the method.
			throw new IllegalArgumentException(//
					"No such method: " + methodName);
		}
		return forMethod(method, input1Type, input2Type, resultType,
				target, argument);
	}

	/**
	 * <p>
	 * Returns a binary function that invokes a constructor. Optionally, formal
	 * parameters of the constructor can be substituted with bind variables,
	 * {@link #VARIABLE1 $1} or {@link #VARIABLE2 $2}.
	 * </p>
	 * 
	 * @param constructor
	 *            a constructor
	 * @param input1Type
	 *            the type of result of the function that represents the first
	 *            argument
	 * @param input2Type
	 *            the type of result of the function that represents the second
	 *            argument
	 * @param argument
	 *            the arguments to supply to the constructor, including bind
	 *            variables <strong>{@link #VARIABLE1 $1}</strong> and
	 *            <strong>{@link #VARIABLE2 $2}</strong>
	 * @return a binary function constructed from the given constructor
	 */
	public static <F, G, T> BinaryFunction<F, G, T> forConstructor(
			Constructor<? extends T> constructor,
			Class<? extends F> input1Type,
			Class<? extends G> input2Type, Object... argument)
	{
		// Rejected here because newInstance on an abstract class would throw
		// InstantiationException on every call.
		if (Modifier.isAbstract(constructor.getDeclaringClass()
				.getModifiers()))
		{
			throw new IllegalArgumentException(//
					"Constructor type is abstract.");
		}
		Class<?>[] paramTypes = constructor.getParameterTypes();

		/* check number of input arguments */
		if (paramTypes.length != argument.length)
		{
			throw new IllegalArgumentException(//
					NLS.bind(//
							"Constructor must have {0} parameter(s).", //
							argument.length));
		}

		/* check constructor arguments */
		int variables1 = 0, variables2 = 0;
		for (int i = 0; i < argument.length; ++i)
		{
			if (argument[i] == VARIABLE1)
			{
				variables1++;
				if (!isCompatible(paramTypes[i], input1Type))
				{
					throw new IllegalArgumentException(//
							"Cannot invoke constructor with argument of type " //
									+ input1Type.getName());
				}
			}
			else if (argument[i] == VARIABLE2)
			{
				variables2++;
				if (!isCompatible(paramTypes[i], input2Type))
				{
					throw new IllegalArgumentException(//
							"Cannot invoke constructor with argument of type " //
									+ input2Type.getName());
				}
			}

		}

		/* return appropriate adaptor */
		return variables1 + variables2 == 0 ? //
		new SimpleConstructorAdapter<F, G, T>(constructor,
				argument)
				: new ConstructorAdapter<F, G, T>(constructor, argument,
						variables1, variables2);
	}

	/**
	 * <p>
	 * Returns a binary function that invokes a constructor. Optionally, formal
	 * parameters of the constructor can be substituted with bind variables,
	 * {@link #VARIABLE1 $1} or {@link #VARIABLE2 $2}.
	 * </p>
	 * 
	 * @param ownerType
	 *            the type constructor is to construct
	 * @param paramTypes
	 *            the types of the constructor's formal parameters
	 * @param input1Type
	 *            the type of result of the function that represents the first
	 *            argument
	 * @param input2Type
	 *            the type of result of the function that represents the second
	 *            argument
	 * @param argument
	 *            the arguments to supply to the constructor, including bind
	 *            variables <strong>{@link #VARIABLE1 $1}</strong> and
	 *            <strong>{@link #VARIABLE2 $2}</strong>
	 * 
	 * @return a binary function that invokes a constructor
	 */
	public static <F, G, T> BinaryFunction<F, G, T> forConstructor(
			Class<? extends T> ownerType,
			Class<?>[] paramTypes, Class<? extends F> input1Type,
			Class<? extends G> input2Type, Object... argument)
	{
		Constructor<? extends T> constructor;
		try
		{
			// Only public constructors are found.
			constructor = ownerType.getConstructor(paramTypes);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("No such constructor.");
		}
		return forConstructor(constructor, input1Type, input2Type,
				argument);
	}

	/**
	 * Supplies the constant as the first argument on every call.
	 */
	private static final class BinaryFunctionWrapperFirst<C, F, T> implements
			Function<F, T>
	{
		private final BinaryFunction<? super C, ? super F, ? extends T> delegate;
		private final C constant;

		public BinaryFunctionWrapperFirst(
				BinaryFunction<? super C, ? super F, ? extends T> delegate,
				C constant)
		{
			this.delegate = delegate;
			this.constant = constant;
		}

		@Override
		public T apply(F from)
		{
			return delegate.apply(constant, from);
		}
	}

	/**
	 * Supplies the constant as the second argument on every call.
	 */
	private static final class BinaryFunctionWrapperSecond<F, C, T> implements
			Function<F, T>
	{
		private final BinaryFunction<? super F, ? super C, ? extends T> delegate;
		private final C constant;

		public BinaryFunctionWrapperSecond(
				BinaryFunction<? super F, ? super C, ? extends T> delegate,
				C constant)
		{
			this.delegate = delegate;
			this.constant = constant;
		}

		@Override
		public T apply(F from)
		{
			return delegate.apply(from, constant);
		}
	}

	/**
	 * Swaps the two inputs before delegating.
	 */
	private static final class TransposedBinaryFunctionWrapper<F, G, T>
			implements BinaryFunction<F, G, T>
	{
		private final BinaryFunction<? super G, ? super F, ? extends T> delegate;

		public TransposedBinaryFunctionWrapper(
				BinaryFunction<? super G, ? super F, ? extends T> delegate)
		{
			this.delegate = delegate;
		}

		@Override
		public T apply(F from1, G from2)
		{
			return delegate.apply(from2, from1);
		}
	}

	/**
	 * Logs an error status to the log of the "com.alrarix.tools.utils" bundle.
	 */
	private static void error(String blurb, Throwable t)
	{
		Platform.getLog(//
				//
				Platform.getBundle("com.alrarix.tools.utils")).log(//
				new Status(IStatus.ERROR, "com.alrarix.tools.utils",
						blurb, t));
	}

	/**
	 * Fills marker slots with the inputs on each call. The arguments array is the one given to
	 * forMethod, and every call fills a copy of it, so the caller's array is left unchanged.
	 */
	private static class MethodAdapter<F, G, T> implements
			BinaryFunction<F, G, T>
	{
		private final Method method;
		private final Object target;
		private final Object[] arguments;
		private final int[] variables1;
		private final int[] variables2;

		MethodAdapter(Method method, Object target, Object[] arguments,
				int variables1, int variables2)
		{
			this.method = method;
			this.target = target;
			this.arguments = arguments;
			this.variables1 = new int[variables1];
			this.variables2 = new int[variables2];
			// Slot positions are recorded once, before any call.
			int v1 = 0, v2 = 0;
			for (int a = 0; a < arguments.length; ++a)
			{
				if (arguments[a] == VARIABLE1)
				{
					this.variables1[v1++] = a;
				}
				else if (arguments[a] == VARIABLE2)
				{
					this.variables2[v2++] = a;
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public T apply(F from1, G from2)
		{
			try
			{
				// A marker target is replaced by the matching input on each call.
				Object invocationTarget = target == VARIABLE1 ? //
					from1 : target == VARIABLE2 ? from2 : target;
				final Object[] args = arguments.clone();
				for (int v : variables1)
				{
					args[v] = from1;
				}
				for (int v : variables2)
				{
					args[v] = from2;
				}
				// Primitive results arrive boxed, and a void method yields null.
				return (T) method.invoke(invocationTarget, args);
			}
			catch (InvocationTargetException e)
			{
				error(//
						"Reflective method invocation exception in BinaryFunction adapter", //
						e);
				throw new RuntimeException(e.getCause());
			}
			catch (IllegalAccessException e)
			{
				error(//
						"Inaccessible method in BinaryFunction adapter",//
						e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Used when no argument is a marker, so the array is never written.
	 */
	private static class SimpleMethodAdapter<F, G, T> implements
			BinaryFunction<F, G, T>
	{
		private final Method method;
		private final Object target;
		private final Object[] arguments;

		SimpleMethodAdapter(Method method, Object target, Object[] arguments)
		{
			this.method = method;
			this.target = target;
			this.arguments = arguments;
		}

		@SuppressWarnings("unchecked")
		@Override
		public T apply(F from1, G from2)
		{
			try
			{
				Object invocationTarget = target == VARIABLE1 ? //
					from1 : target == VARIABLE2 ? from2 : target;
				return (T) method.invoke(invocationTarget, arguments);
			}
			catch (InvocationTargetException e)
			{
				error(//
						"Reflective method invocation exception in BinaryFunction adapter", //
						e);
				throw new RuntimeException(e.getCause());
			}
			catch (IllegalAccessException e)
			{
				error(//
						"Inaccessible method in BinaryFunction adapter",//
						e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Constructor counterpart of MethodAdapter; it fills a per-call copy of the arguments array in
	 * the same way.
	 */
	private static class ConstructorAdapter<F, G, T> implements
			BinaryFunction<F, G, T>
	{
		private final Constructor<? extends T> constructor;
		private final Object[] arguments;
		private final int[] variables1;
		private final int[] variables2;

		ConstructorAdapter(Constructor<? extends T> constructor,
				Object[] arguments, int variables1, int variables2)
		{
			this.constructor = constructor;
			this.arguments = arguments;
			this.variables1 = new int[variables1];
			this.variables2 = new int[variables2];
			// Positions are recorded once, before any call.
			int v1 = 0, v2 = 0;
			for (int a = 0; a < arguments.length; ++a)
			{
				if (arguments[a] == VARIABLE1)
				{
					this.variables1[v1++] = a;
				}
				else if (arguments[a] == VARIABLE2)
				{
					this.variables2[v2++] = a;
				}
			}
		}

		@Override
		public T apply(F from1, G from2)
		{
			try
			{
				final Object[] args = arguments.clone();
				for (int v : variables1)
				{
					args[v] = from1;
				}
				for (int v : variables2)
				{
					args[v] = from2;
				}
				return constructor.newInstance(args);
			}
			catch (InstantiationException e)
			{
				error(//
						"Attempt to instantiate abstract type in BinaryFunction adapter", //
						e);
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				error(//
						"Reflective constructor invocation exception in BinaryFunction adapter", //
						e);
				throw new RuntimeException(e.getCause());
			}
			catch (IllegalAccessException e)
			{
				error(//
						"Inaccessible constructor in BinaryFunction adapter", //
						e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Every call builds a new instance from the same fixed arguments, and both inputs are ignored.
	 */
	private static class SimpleConstructorAdapter<F, G, T> implements
			BinaryFunction<F, G, T>
	{
		private final Constructor<? extends T> constructor;
		private final Object[] arguments;

		SimpleConstructorAdapter(Constructor<? extends T> constructor,
				Object[] arguments)
		{
			this.constructor = constructor;
			this.arguments = arguments;
		}

		@Override
		public T apply(F from1, G from2)
		{
			try
			{
				return constructor.newInstance(arguments);
			}
			catch (InstantiationException e)
			{
				error(//
						"Attempt to instantiate abstract type in BinaryFunction adapter", //
						e);
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				error(//
						"Reflective constructor invocation exception in BinaryFunction adapter", //
						e);
				throw new RuntimeException(e.getCause());
			}
			catch (IllegalAccessException e)
			{
				error(//
						"Inaccessible constructor in BinaryFunction adapter", //
						e);
				throw new RuntimeException(e);
			}
		}
	}

}
