package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.alrarix.tools.utils.Reflector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Utility methods for creating or mutating {@link Block Blocks} or adapting
 * other types of executable instruction to {@code Block}.  Includes some useful
 * implementations of the {@code Block} contract (these are referenced
 * by the static factory methods and should not be directly instantiated).
 */
public class Blocks {

	/** Pseudo-argument that indicates that the callable's argument is itself
	 * a variable. */
	public static final Object VARIABLE = new Object();

	private Blocks(){
	}
	
	/**
	 * One shared instance serves every type parameter, since apply neither reads nor keeps its
	 * input.
	 */
	private static final Block<?> PASS = new Block<Object>(){
		@Override
		public void apply(Object input){
		}
	};
	
	/** Get a Block that does nothing with its input. */
	@SuppressWarnings("unchecked")
	public static <T> Block<T> pass(){
		// The unchecked cast is harmless because PASS never touches its input.
		return (Block<T>)PASS;
	}
	
	/** Adapt a Function to a Block. */
	public static <T> Block<T> adapt(Function<T, ?> function){
		return new FunctionAdapter<T>(function);
	}
	
	/** Adapt a Predicate to a Block. */
	public static <T> Block<T> adapt(Predicate<T> predicate){
		return new PredicateAdapter<T>(predicate);
	}
	
	/** Adapt a reflective method to a Block. The method call can either be
	 * applied to the Block's input or a fixed target.  The method's input can
	 * either be fixed at construction or applied from the Block's input.  Call
	 * this variant to the pass input to the Block to all relavant mutable
	 * arguments. 
	 */
	public static <T> Block<T> forMethod(Method m, Class<? extends T> c, Object target, Object...params){
		final Class<?>[] types = m.getParameterTypes();
		// Every parameter slot needs a value. VARIABLE marks a slot that is filled from the
		// Block's input on each call.
		if(params.length!=types.length){ // all params, mutable or immutable, must have a value
			throw new IllegalArgumentException(NLS.bind("Method must have {0} parameter(s).", params.length));
		}
		else if(target==null&&!Modifier.isStatic(m.getModifiers())){
			throw new IllegalArgumentException("Non-static method requires a target object."); //$NON-NLS-1$
		}
		else if(target==VARIABLE&&!m.getDeclaringClass().isAssignableFrom(c)){
			throw new IllegalArgumentException("Cannot invoke the method on targets of type "+c.getName()); //$NON-NLS-1$
		}
		else{
			// count is the number of VARIABLE slots. With none, params is passed unchanged on
			// every call.
			int count = 0;
			for(int i = 0; i<params.length; i++){
				if(params[i]==VARIABLE){
					++count;
					// Each VARIABLE slot receives the input, so its parameter type must accept c.
					if(!isCompatible(types[i], c)){
						throw new IllegalArgumentException("Cannot invoke method with argument of type "+c.getName()); //$NON-NLS-1$;
					}
				}
			}
			return count==0 ? 
				new SimpleMethodAdapter<T>(m, target, params) :
				new MethodAdapter<T>(m, target, params, count);
		}
	}
	
	private static boolean isCompatible(Class<?> left, Class<?> right){
		// Both argument orders are tried, so a primitive parameter matches its wrapper input and
		// the reverse.
		return left.isAssignableFrom(right)||
			Reflector.isWrapperTypeFor(left, right)||
			Reflector.isWrapperTypeFor(right, left);
	}
	
	/** Adapt a reflective method to a Block. The method call can either be
	 * applied to the Block's input or a fixed target.  The method's input can
	 * either be fixed at construction or applied from the Block's input.  Call
	 * this variant to the pass input to the Block to all relavant mutable
	 * arguments. 
	 */
	public static <T> Block<T> forMethod(Class<?> type, String name, Class<?>[] parameterTypes, Class<? extends T> c, Object target, Object...params){
		final Method m;
		try{
			// A null parameterTypes selects the no-argument overload. getMethod finds only public
			// methods, including inherited ones.
			m = type.getMethod(name, parameterTypes==null ? new Class<?>[0] : parameterTypes);
		}
		catch(Exception e){
			// Any lookup failure is reported as IllegalArgumentException.
			throw new IllegalArgumentException("No such method: "+name);
		}
		return forMethod(m, c, target, params);
	}
	
	private static class FunctionAdapter<T> implements Block<T>{
		FunctionAdapter(Function<T, ?> delegate){
			this.delegate = delegate;
		}
		@Override
		public void apply(T input){
			// The function's result is discarded, so only its side effects matter.
			delegate.apply(input);
		}
		
		private final Function<T, ?> delegate;
	}
	
	private static class PredicateAdapter<T> implements Block<T>{
		PredicateAdapter(Predicate<T> delegate){
			this.delegate = delegate;
		}
		@Override
		public void apply(T input){
			// The predicate's boolean is discarded, so only its side effects matter.
			delegate.apply(input);
		}
		private final Predicate<T> delegate;
	}
	
	/**
	 * arguments is the array given to forMethod. apply writes the current input into the VARIABLE
	 * slots of a per-call copy of it before each invocation.
	 */
	private static class MethodAdapter<T> implements Block<T>{
		MethodAdapter(Method m, Object target, Object[] parameters, int count){
			method = m;
			this.target = target;
			arguments = parameters;
			variables = new int[count];
			// The VARIABLE indices are recorded once, so apply need not search for them. For
			// example, params (VARIABLE, 5, VARIABLE) gives variables {0, 2}.
			for(int i = 0, j = 0; i<parameters.length; i++){
				if(parameters[i]==VARIABLE){
					variables[j++] = i;
				}
			}
		}
		@Override
		public void apply(T input){
			try{
				final Object invocationTarget = target==VARIABLE ? input : target;
				final Object[] actual = arguments.clone();
				for(int v : variables){
					actual[v] = input;
				}
				method.invoke(invocationTarget, actual);
			}
			catch(InvocationTargetException e){
				// Exceptions thrown by the invoked method are logged, not rethrown, so apply
				// returns normally. IllegalArgumentException and NullPointerException from invoke
				// are not caught and reach the caller.
				error("Reflective method invocation exception in Block adapter", e); //$NON-NLS-1$
			}
			catch(IllegalAccessException e){
				error("Inaccessible method in Block adapter", e); //$NON-NLS-1$
			}
		}
		private final Method method;
		private final Object target;
		private final Object[] arguments;
		private final int[] variables;
	}
	
	private static class SimpleMethodAdapter<T> implements Block<T>{
		SimpleMethodAdapter(Method m, Object target, Object[] parameters){
			method = m;
			this.target = target;
			arguments = parameters;
		}
		@Override
		public void apply(T input){
			try{
				final Object invocationTarget = target==VARIABLE ? input : target;
				method.invoke(invocationTarget, arguments);
			}
			catch(InvocationTargetException e){
				error("Reflective method invocation exception in Block adapter", e); //$NON-NLS-1$
			}
			catch(IllegalAccessException e){
				error("Inaccessible method in Block adapter", e); //$NON-NLS-1$
			}
		}
		private final Method method;
		private final Object target;
		private final Object[] arguments;
	}
	
	/**
	 * Errors are logged under the com.alrarix.tools.utils bundle.
	 */
	private static void error(String blurb, Throwable t){
		Platform.getLog(Platform.getBundle("com.alrarix.tools.utils")).log(new Status(IStatus.ERROR, "com.alrarix.tools.utils", blurb, t));
	}
}
