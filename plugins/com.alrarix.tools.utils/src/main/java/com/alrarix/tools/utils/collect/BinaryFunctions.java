package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.elements.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Static utility methods pertaining to BinaryFunction instances.
 */
public class BinaryFunctions {
	
	/**
	 * A dummy argument object denoting an argument of type 1 of a binary function.
	 *
	 * @see #forMethod(Method, Class, Class, Class, Object, Object...)
	 * @see #forMethod(Class, String, Class[], Class, Class, Class, Object, Object...)
	 * @see #forConstructor(Constructor, Class, Class, Object...)
	 * @see #forConstructor(Class, Class[], Class, Class, Object...)
	 */
	public static final Object VARIABLE1 = new Object();
	
	/**
	 * A dummy argument object denoting an argument of type 2 of a binary function.
	 *
	 * @see #forMethod(Method, Class, Class, Class, Object, Object...)
	 * @see #forMethod(Class, String, Class[], Class, Class, Class, Object, Object...)
	 * @see #forConstructor(Constructor, Class, Class, Object...)
	 * @see #forConstructor(Class, Class[], Class, Class, Object...)
	 */
	public static final Object VARIABLE2 = new Object();

	private BinaryFunctions() {
	}
	
	/**
	 * Returns a binary function that returns the given value without regard to its arguments.
	 * 
	 * @param <T>
	 *            the result type
	 * @param value
	 *            the constant value returned by the binary function
	 * @return a constant function
	 */
	public static <T> BinaryFunction<Object,Object,T> constant(final T value) {
		// Both arguments are ignored, and the same value is returned on every call.
		return new BinaryFunction<Object,Object,T>() {
			@Override public T apply(Object from1, Object from2) {
				return value;
			}			
		};
	}

	/**
	 * Creates a function that returns the result of applying the given binary function to the given constant
	 * parameter and the function args.
	 * 
	 * @param <C>
	 *            the type of the given constant
	 * @param <F>
	 *            the type of the function input
	 * @param <T>
	 *            the type of the function result
	 * @param constant
	 *            the constant parameter
	 * @param func
	 *            the binary function
	 * @return a function that returns the result of applying the given binary function to the given constant parameter
	 *         and the function args
	 */
	public static <C,F,T> Function<F,T> constant(C constant, BinaryFunction<? super C, ? super F, ? extends T> func) {
		// The constant fills the first argument slot, and the returned function's input fills the
		// second.
		return new BinaryFunctionWrapperFirst<C,F,T>(func, constant);
	}
	
	/**
	 * Creates a function that returns the result of applying the given binary function to the function arg and
	 * the given constant parameter.
	 * 
	 * @param <C>
	 *            the type of the given constant
	 * @param <F>
	 *            the type of the function input
	 * @param <T>
	 *            the type of the function result
	 * @param constant
	 *            the constant parameter
	 * @param func
	 *            the binary function
	 * @return a function that returns the result of applying the given binary function to the function arg and
	 *         the given constant parameter
	 */
	public static <F,C,T> Function<F,T> constant(BinaryFunction<? super F, ? super C, ? extends T> func, C constant) {
		// The reverse of the previous overload: the input goes first and the constant second.
		return new BinaryFunctionWrapperSecond<F,C,T>(func, constant);
	}
	
	/**
	 * Creates a binary function that transposes the argument order of the given binary function. 
	 * 
	 * @param <F>
	 *            the type of the transposed function's first argument
	 * @param <G>
	 *            the type of the transposed function's second argument
	 * @param <T>
	 *            the type of the transposed function's result
	 * @param func
	 *            the binary function to transpose
	 * @return a binary function that transposes the argument order of the given binary function
	 */
	public static <F,G,T> BinaryFunction<F,G,T> transpose(BinaryFunction<? super G, ? super F, T> func) {
		// apply(a, b) on the result calls func.apply(b, a).
		return new TransposedBinaryFunctionWrapper<F,G,T>(func);
	}
	
	/**
	 * Returns a view of {@code function} that remembers the results of {@link BinaryFunction#apply}.
	 *
	 * @param function the function to memoize
	 * @return a function that remembers the results of {@code function.apply} for the given arguments
	 */
	public static <F,G,T> BinaryFunction<F,G,T> memoize(final BinaryFunction<F,G,T> function) {
		// Each memoized function has its own map, which keeps every distinct argument pair it has
		// seen.
		return new BinaryFunction<F,G,T>() {
			private final Map<Pair<F,G>,T> memos = Maps.newHashMap();
			@Override public T apply(F input1, G input2) {
				final Pair<F,G> searchKey = Pair.of(input1,input2);
				T result = memos.get(searchKey);
				// A null result cannot be told apart from a missing entry, so the wrapped function
				// runs again on every call that yields null.
				if (result == null) {
					result = function.apply(input1, input2);
					memos.put(searchKey, result);
				}
				return result;
	        }
		};
	}
	
	/**
	 * Returns a binary function that concatenates the string representation of its two arguments into a single string.
	 * 
	 * @return a binary function that concatenates the string representation of its two arguments into a single string
	 */
	public static BinaryFunction<String,String,String> concatenate() {
		return new BinaryFunction<String,String,String>() {
			@Override public String apply(String from1, String from2) {
				// Null counts as empty: (null, null) yields an empty string, ("a", null) yields
				// "a", and ("a", "b") yields "ab".
				return from1 == null ? (from2 == null ? "" : from2) : (from2 == null ? from1 : from1 + from2);
			}			
		};
	}
	
	/**
	 * Creates a binary function that invokes the given method.
	 * 
	 * @param <F>
	 *            the expected input1 type
	 * @param <G>
	 *            the expected input2 type
	 * @param <T>
	 *            the expected return type
	 * @param method
	 *            the method to invoke
	 * @param input1Type
	 *            the expected input1 type
	 * @param input2Type
	 *            the expected input2 type
	 * @param resultType
	 *            the expected return type
	 * @param target
	 *            the method's target object, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE1} (in which case the target is not fixed and is taken from
	 *            the first argument)</li>
	 *            <li>{@link #VARIABLE2} (in which case the target is not fixed and is taken from
	 *            the second argument)</li>
	 *            <li>any other object that is compatible with the declaring class of the method
	 *            (in which case the target object is fixed)</li>
	 *            <li>{@code null} (in which case the method must be static and target is ignored)</li>
	 *            </ul>
	 * @param argument
	 *            the method's arguments, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE1} (in which case the argument is not fixed and is taken from
	 *            the first function argument)</li>
	 *            <li>{@link #VARIABLE2} (in which case the argument is not fixed and is taken from
	 *            the second function argument)</li>
	 *            <li>any other object that is compatible with the type expected by the method
	 *            (in which case the argument object is fixed)</li>
	 *            <li>{@code null} (in which case the method parameter is fixed to the value null)</li>
	 *            </ul>
	 * @return a binary function on functions
	 * @see #forMethod(Class, String, Class[], Class, Class, Class, Object, Object...)
	 */
    public static <F,G,T> BinaryFunction<F,G,T> forMethod(final Method method, final Class<? super F> input1Type,
    													  final Class<? super G> input2Type,
    													  final Class<? extends T> resultType,
    													  final Object target, final Object... argument) {
    	// Checks run in this order, and the first failure throws IllegalArgumentException. A fixed
    	// non-null target and fixed arguments are not type-checked here, so a mismatch shows up
    	// only when the function is applied.
    	final Class<?>[] paramTypes = method.getParameterTypes();
    	// isCompatible also accepts type pairs that Reflector.isWrapperTypeFor relates, in either
    	// direction.
    	if (! isCompatible(resultType, method.getReturnType())) {
    		throw new IllegalArgumentException("Method does not return a result of type " + resultType.getName());
    	}
    	// There must be exactly one entry, fixed value or marker, per method parameter; for a
    	// method with no parameters the array is empty.
    	if (paramTypes.length != argument.length) {
    		throw new IllegalArgumentException(NLS.bind("Method must have {0} parameter(s).", argument.length));
    	}
    	// A null target is only allowed for static methods; Method.invoke ignores the target for
    	// those.
    	if (target == null && ! Modifier.isStatic(method.getModifiers())) {
    		throw new IllegalArgumentException("Non-static method requires a target object.");
    	}
    	// When the target is taken from an input, the declared input type must be the method's
    	// declaring class or a subtype of it.
    	if (target == VARIABLE1 && ! method.getDeclaringClass().isAssignableFrom(input1Type)) {
    		throw new IllegalArgumentException("Cannot invoke the method on targets of type " + input1Type.getName());
    	}
    	if (target == VARIABLE2 && ! method.getDeclaringClass().isAssignableFrom(input2Type)) {
    		throw new IllegalArgumentException("Cannot invoke the method on targets of type " + input2Type.getName());
    	}
    	// Marker slots are counted so that the adapter can size its index arrays exactly.
    	int variables1 = 0;
    	int variables2 = 0;
    	for (int i = 0; i < argument.length; i++) {
    		if (argument[i] == VARIABLE1) {
    			variables1++;
    			// Each marker slot must accept the matching declared input type.
    			if (! isCompatible(paramTypes[i], input1Type)) {
    				throw new IllegalArgumentException("Cannot invoke method with argument of type " + input1Type.getName());
    			}
    		} else if (argument[i] == VARIABLE2) {
    			variables2++;
    			if (! isCompatible(paramTypes[i], input2Type)) {
    				throw new IllegalArgumentException("Cannot invoke method with argument of type " + input2Type.getName());
    			}
    		}
    	}
        // With no marker slots the argument array never changes, so the simpler adapter skips the
        // per-call writes.
        return variables1 + variables2 == 0 ?
        						new SimpleMethodAdapter<F,G,T>(method, target, argument) :
        						new MethodAdapter<F,G,T>(method, target, argument, variables1, variables2);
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
	 * Creates a binary function that invokes the given named method.
	 * 
	 * @param <F>
	 *            the expected input1 type
	 * @param <G>
	 *            the expected input2 type
	 * @param <T>
	 *            the expected return type
	 * @param ownerType
	 *            the owner type of the target method
	 * @param methodName
	 *            the name of the method to invoke
	 * @param paramTypes
	 *            the method's parameter types
	 * @param input1Type
	 *            the expected input1 type
	 * @param input2Type
	 *            the expected input2 type
	 * @param returnType
	 *            the expected method return type
	 * @param target
	 *            the method's target object, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE1} (in which case the target is not fixed and is taken from
	 *            the first argument)</li>
	 *            <li>{@link #VARIABLE2} (in which case the target is not fixed and is taken from
	 *            the second argument)</li>
	 *            <li>any other object that is compatible with the declaring class of the method
	 *            (in which case the target object is fixed)</li>
	 *            <li>{@code null} (in which case the method must be static and target is ignored)</li>
	 *            </ul>
	 * @param argument
	 *            the method's arguments, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE1} (in which case the argument is not fixed and is taken from
	 *            the first function argument)</li>
	 *            <li>{@link #VARIABLE2} (in which case the argument is not fixed and is taken from
	 *            the second function argument)</li>
	 *            <li>any other object that is compatible with the type expected by the method
	 *            (in which case the argument object is fixed)</li>
	 *            <li>{@code null} (in which case the method parameter is fixed to the value null)</li>
	 *            </ul>
	 * @return a binary function on functions
	 * @see #forMethod(Method, Class, Class, Class, Object, Object...)
	 */
    public static <F,G,T> BinaryFunction<F,G,T> forMethod(final Class<?> ownerType, final String methodName,
			  final Class<?>[] paramTypes,
			  final Class<? super F> input1Type, final Class<? super G> input2Type,
			  final Class<? extends T> returnType,
			  final Object target, final Object... argument) {
    	Method method;
    	try {
			// A null paramTypes means a method with no parameters. Class.getMethod finds only
			// public methods, including inherited ones.
			method = ownerType.getMethod(methodName, paramTypes == null ? new Class<?>[0] : paramTypes);
		} catch (Exception e) {
			// Any lookup failure, including SecurityException, becomes IllegalArgumentException
			// naming the method.
			throw new IllegalArgumentException("No such method: " + methodName);
		}
		return forMethod(method, input1Type, input2Type, returnType, target, argument);
    }
    
	/**
	 * Creates a binary function that invokes the given constructor.
	 * 
	 * @param <F>
	 *            the expected input1 type
	 * @param <G>
	 *            the expected input2 type
	 * @param <T>
	 *            the expected constructed type
	 * @param constructor
	 *            the constructor to invoke
	 * @param input1Type
	 *            the expected input1 type
	 * @param input2Type
	 *            the expected input2 type
	 * @param argument
	 *            the constructor's arguments, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE1} (in which case the argument is not fixed and is taken from
	 *            the first function argument)</li>
	 *            <li>{@link #VARIABLE2} (in which case the argument is not fixed and is taken from
	 *            the second function argument)</li>
	 * 		       <li>any other object that is compatible with the type expected by the constructor (in
	 *            which case the argument object is fixed)</li>
	 *            <li>{@code null} (in which case the constructor parameter is fixed to the value null)</li>
	 *            </ul>
	 * @return a binary function on functions
	 */
    public static <F,G,T> BinaryFunction<F,G,T> forConstructor(final Constructor<? extends T> constructor,
    														   final Class<? super F> input1Type,
    														   final Class<? super G> input2Type,
    														   final Object... argument) {
    	// Abstract declaring classes are rejected here rather than failing on every apply.
    	if (Modifier.isAbstract(constructor.getDeclaringClass().getModifiers())) {
    		throw new IllegalArgumentException("Constructor type is abstract.");
    	}
    	final Class<?>[] paramTypes = constructor.getParameterTypes();
    	// There must be exactly one entry, fixed value or marker, per constructor parameter.
    	if (paramTypes.length != argument.length) {
    		throw new IllegalArgumentException(NLS.bind("Constructor must have {0} parameter(s).", argument.length));
    	}
    	int variables1 = 0;
    	int variables2 = 0;
    	// Same marker counting and checking as in forMethod; there is no target to check.
    	for (int i = 0; i < argument.length; i++) {
    		if (argument[i] == VARIABLE1) {
    			variables1++;
    			if (! isCompatible(paramTypes[i], input1Type)) {
    				throw new IllegalArgumentException("Cannot invoke constructor with argument of type " + input1Type.getName());
    			}
    		} else if (argument[i] == VARIABLE2) {
    			variables2++;
    			if (! isCompatible(paramTypes[i], input2Type)) {
    				throw new IllegalArgumentException("Cannot invoke constructor with argument of type " + input2Type.getName());
    			}
    		}
    	}
   		// No markers means the argument array is passed unchanged on every call.
   		return variables1 + variables2 == 0 ?
											new SimpleConstructorAdapter<F,G,T>(constructor, argument) :
											new ConstructorAdapter<F,G,T>(constructor, argument, variables1, variables2);
    }

	/**
	 * Creates a binary function that invokes a constructor of the given named type.
	 * 
	 * @param <F>
	 *            the expected input1 type
	 * @param <G>
	 *            the expected input2 type
	 * @param <T>
	 *            the expected constructed type
	 * @param ownerType
	 *            the owner type of the target constructor
	 * @param paramTypes
	 *            the constructor's parameter types
	 * @param input1Type
	 *            the expected input1 type
	 * @param input2Type
	 *            the expected input2 type
	 * @param argument
	 *            the constructor's arguments, which may be:
	 *            <ul>
	 *            <li>{@link #VARIABLE1} (in which case the argument is not fixed and is taken from
	 *            the first function argument)</li>
	 *            <li>{@link #VARIABLE2} (in which case the argument is not fixed and is taken from
	 *            the second function argument)</li>
	 *            <li>any other object that is compatible with the type expected by the constructor (in
	 *            which case the argument object is fixed)</li>
	 *            <li>{@code null} (in which case the constructor parameter is fixed to the value null)</li>
	 *            </ul>
	 * @return a binary function on functions
	 * @see #forConstructor(Constructor, Class, Class, Object...)
	 */
    public static <F,G,T> BinaryFunction<F,G,T> forConstructor(final Class<? extends T> ownerType,
    														   final Class<?>[] paramTypes,
    														   final Class<? super F> input1Type,
    														   final Class<? super G> input2Type,
    														   final Object... argument) {
    	Constructor<? extends T> constructor;
    	try {
			// Class.getConstructor finds only public constructors, and every lookup failure
			// becomes IllegalArgumentException.
			constructor = ownerType.getConstructor(paramTypes);
		} catch (Exception e) {
			throw new IllegalArgumentException("No such constructor.");
		}
		return forConstructor(constructor, input1Type, input2Type, argument);
    }
    
    /**
     * Adapter failures during apply are logged to the platform log under this bundle id, then
     * thrown to the caller.
     */
    private static void error(String blurb, Throwable t) {
		Platform.getLog(Platform.getBundle("com.alrarix.tools.utils")).log(
				new Status(IStatus.ERROR, "com.alrarix.tools.utils", blurb, t));
	}

	/**
	 * Fixes the second argument of delegate; the Function input becomes the first.
	 */
	private static final class BinaryFunctionWrapperSecond<F, C, T> implements Function<F, T> {
		
		private final BinaryFunction<? super F, ? super C, ? extends T> delegate;
		private final C constant;
		
		public BinaryFunctionWrapperSecond(final BinaryFunction<? super F, ? super C, ? extends T> delegate, C constant) {
			this.delegate = delegate;
			this.constant = constant;			
		}
		
		@Override public T apply(F from) {
			return delegate.apply(from, constant);
		}				
	}
	
	/**
	 * Fixes the first argument of delegate; the Function input becomes the second.
	 */
	private static final class BinaryFunctionWrapperFirst<C, F, T> implements Function<F, T> {
		
		private final BinaryFunction<? super C, ? super F, ? extends T> delegate;
		private final C constant;
		
		public BinaryFunctionWrapperFirst(final BinaryFunction<? super C, ? super F, ? extends T> delegate, C constant) {
			this.delegate = delegate;
			this.constant = constant;			
		}
		
		@Override public T apply(F from) {
			return delegate.apply(constant, from);
		}				
	}
	
	/**
	 * Swaps the two arguments before delegating.
	 */
	private static final class TransposedBinaryFunctionWrapper<F,G,T> implements BinaryFunction<F,G,T> {
		
		private final BinaryFunction<? super G, ? super F, ? extends T> delegate;
		
		public TransposedBinaryFunctionWrapper(final BinaryFunction<? super G, ? super F, ? extends T> delegate) {
			this.delegate = delegate;
		}

		@Override public T apply(F from1, G from2) {
			return delegate.apply(from2, from1);
		}				
	}
	
	/**
	 * Invokes a Method with at least one argument filled from the inputs on each call. It holds
	 * the caller's varargs array by reference and fills the marker slots of a per-call copy on
	 * every apply.
	 */
	private static class MethodAdapter<F,G,T> implements BinaryFunction<F,G,T> {
		
		private final Method method;
		private final Object target;
		private final Object[] arguments;
		private final int[] variables1, variables2;
		
		MethodAdapter(final Method method, final Object target, final Object[] arguments, int variables1, int variables2) {
			this.method = method;
			this.target = target;
			this.arguments = arguments;
			// The sizes come from the counts made in forMethod and must equal the number of
			// markers, or the fill loop overruns. Example: {VARIABLE1, "x", VARIABLE2, VARIABLE1}
			// gives variables1 = {0, 3} and variables2 = {2}.
			this.variables1 = new int[variables1];
			this.variables2 = new int[variables2];
			int v1 = 0;
			int v2 = 0;
			// Positions are recorded once, before any apply call; apply fills a copy of the
			// array, so the markers stay in place.
			for (int index = 0; index < arguments.length; index++) {
				if (arguments[index] == VARIABLE1) {
					this.variables1[v1++] = index;
				} else if (arguments[index] == VARIABLE2) {
					this.variables2[v2++] = index;
				}
			}
		}

		@Override public T apply(F from1, G from2) {
			try {
				// The target is chosen on each call; a marker target means the instance comes from
				// that input.
				Object invocationTarget = target == VARIABLE1 ? from1 : (target == VARIABLE2 ? from2 : target);
				// Only marker positions are written, so fixed arguments keep their values between
				// calls.
				final Object[] args = arguments.clone();
				for (int variable : variables1) {
					args[variable] = from1;
				}
				for (int variable : variables2) {
					args[variable] = from2;
				}
				// The cast is unchecked: only the declared return type was checked, and primitive
				// results come back boxed.
				@SuppressWarnings("unchecked")
				final T result = (T) method.invoke(invocationTarget, args);
				return result;
			} catch (InvocationTargetException e) {
				error("Reflective method invocation exception in BinaryFunction adapter", e);
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				error("Inaccessible method in BinaryFunction adapter", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Used when no argument comes from the inputs; the target may still be taken from one.
	 */
	private static class SimpleMethodAdapter<F,G,T> implements BinaryFunction<F,G,T> {
		
		private final Method method;
		private final Object target;
		private final Object[] arguments;
		
		SimpleMethodAdapter(final Method method, final Object target, final Object[] arguments) {
			this.method = method;
			this.target = target;
			this.arguments = arguments;
		}

		@Override public T apply(F from1, G from2) {
			try {
				Object invocationTarget = target == VARIABLE1 ? from1 : (target == VARIABLE2 ? from2 : target);
				@SuppressWarnings("unchecked")
				final T result = (T) method.invoke(invocationTarget, arguments);
				return result;
			} catch (InvocationTargetException e) {
				error("Reflective method invocation exception in BinaryFunction adapter", e);
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				error("Inaccessible method in BinaryFunction adapter", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Constructor counterpart of MethodAdapter, with the same per-call copy of the caller's
	 * argument array.
	 */
	private static class ConstructorAdapter<F,G,T> implements BinaryFunction<F,G,T> {
		
		private final Constructor<? extends T> constructor;
		private final Object[] arguments;
		private final int[] variables1, variables2;
		
		ConstructorAdapter(final Constructor<? extends T> constructor, final Object[] arguments,
													int variables1, int variables2) {
			this.constructor = constructor;
			this.arguments = arguments;
			this.variables1 = new int[variables1];
			this.variables2 = new int[variables2];
			int v1 = 0;
			int v2 = 0;
			// Positions are recorded once; apply writes the inputs into a per-call copy.
			for (int index = 0; index < arguments.length; index++) {
				if (arguments[index] == VARIABLE1) {
					this.variables1[v1++] = index;
				} else if (arguments[index] == VARIABLE2) {
					this.variables2[v2++] = index;
				}
			}
		}

		@Override public T apply(F from1, G from2) {
			try {
				final Object[] args = arguments.clone();
				for (int variable : variables1) {
					args[variable] = from1;
				}
				for (int variable : variables2) {
					args[variable] = from2;
				}
				// Each call creates a new instance.
				return constructor.newInstance(args);
			} catch (InstantiationException e) {
				error("Attempt to instantiate abstract type in BinaryFunction adapter", e);
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				error("Reflective constructor invocation exception in BinaryFunction adapter", e);
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				error("Inaccessible constructor in BinaryFunction adapter", e);
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Creates a new instance from the same fixed arguments on every call; both inputs are ignored.
	 */
	private static class SimpleConstructorAdapter<F,G,T> implements BinaryFunction<F,G,T> {
		
		private final Constructor<? extends T> constructor;
		private final Object[] arguments;
		
		SimpleConstructorAdapter(final Constructor<? extends T> constructor, final Object[] arguments) {
			this.constructor = constructor;
			this.arguments = arguments;
		}

		@Override public T apply(F from1, G from2) {
			try {
				return constructor.newInstance(arguments);
			} catch (InstantiationException e) {
				error("Attempt to instantiate abstract type in BinaryFunction adapter", e);
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				error("Reflective constructor invocation exception in BinaryFunction adapter", e);
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				error("Inaccessible constructor in BinaryFunction adapter", e);
				throw new RuntimeException(e);
			}
		}
	}
}
