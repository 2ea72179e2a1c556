package com.alrarix.tools.utils;

import com.google.common.base.Supplier;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Tools for Supplier patterns
 *
 */
public class Suppliers2 {

	private Suppliers2() {
	}
	
	/**
	 * Implements reflective access to a no-argument method according to the
	 * Supplier pattern.
	 * 
	 * @param method
	 *            The method to be invoked. It must take no arguments and return
	 *            something.
	 * @param target
	 *            The object to provide the method. It may be null if the method
	 *            is static.
	 * @return A Supplier of the method's return value.
	 */
	public static <T> Supplier<T> forMethod(Method method, Object target) {
		// For a static method the target is ignored, so null is accepted.
		if (target == null && !Modifier.isStatic(method.getModifiers()))
			throw new IllegalArgumentException("Non-static method requires a target object.");
		// Only the method's own modifiers are checked. A public method in a non-public class is
		// left as is.
		if (!Modifier.isPublic(method.getModifiers()))
			method.setAccessible(true);	// will throw if it can't
		return new SimpleMethodAdapter<T>(method, target);
	}

	/**
	 * Implements a Supplier for the value of a named method. The type of the
	 * owner is used to lookup the method.
	 * 
	 * @param ownerType
	 *            A reference type that defines the method to match
	 * @param methodName
	 *            The name of the method whose value is supplied.
	 * @param target
	 *            An object that will have the method invoked
	 * @return a typed Supplier to provide the value
	 */
	public static <T> Supplier<T> forMethod(Class<?> ownerType, String methodName, Object target) {
		Method method;
		try {
			// Any lookup failure becomes an IllegalArgumentException naming the method.
			method = Reflector.getMethod(ownerType, methodName);
		} catch (Exception e) {
			throw new IllegalArgumentException("No such method: " + methodName);
		}
		return forMethod(method, target);
	}

	/**
	 * Implements a Supplier for the value of a named method of an object. The
	 * type of the value is unchecked and must match at the time that get() is
	 * used.
	 * 
	 * @param target
	 *            An object that has the method
	 * @param methodName
	 *            The name of the method whose value is supplied.
	 * @return a typed Supplier to provide the value
	 */
	public static <T> Supplier<T> forMethod(Object target, String methodName) {
		// The method is looked up on the runtime class of target, so a null target throws
		// NullPointerException.
		return forMethod(target.getClass(), methodName, target);
	}

	/**
	 * Reports an error detected during some Supplier operation, including
	 * generating any suitable logging.
	 */
	private static void error(String blurb, Throwable t) {
		Platform.getLog(Platform.getBundle("com.alrarix.tools.utils")).log(
				new Status(IStatus.ERROR, "com.alrarix.tools.utils", blurb, t));
	}

	/**
	 * Supplier that reflectively invokes a no-argument method on its target.
	 */
	private static class SimpleMethodAdapter<T> implements Supplier<T> {
		SimpleMethodAdapter(Method method, Object target) {
			this.method = method;
			this.target = target;
		}

		@Override
		public T get() {
			// Invocation failures are logged and yield null, so a caller cannot tell them from a
			// null return value. The cast is unchecked, so a wrong type surfaces as
			// ClassCastException where the result is used.
			T result = null;
			try {
				result = (T) method.invoke(target);
			} catch (InvocationTargetException e) {
				error("Reflective method invocation exception in Supplier adapter", e);
			} catch (IllegalAccessException e) {
				error("Inaccessible method in Supplier adapter", e);
			}
			return result;
		}

		private final Method method;
		private final Object target;
	}

}
