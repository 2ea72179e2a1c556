/*
 * Wraps an object and calls its methods by name through reflection. The method is looked up on the
 * object's runtime class, using the signature that Reflector builds from the arguments. Access
 * checks are switched off, and any failure is rethrown as a RuntimeException.
 */
package com.alrarix.tools.utils;

import java.lang.reflect.Method;

public class Duck {

	private final Object duck;

	public Duck(Object duck) {
		this.duck = duck;
	}

	@SuppressWarnings("unchecked")
	public <T> T invoke(String method, Object... arguments) {
		try {
			Class<?> klass = duck.getClass();
			Class<?>[] signature = Reflector.signature(arguments);
			Method m = Reflector.getMethod(klass, method, signature);
			if (!m.isAccessible())
				m.setAccessible(true);
			return (T) m.invoke(duck, arguments);
		} catch (Exception e) {
			throw new RuntimeException(
					"Reflective delegation failed with an exception.", e);
		}
	}

	/**
	 * Boolean and char results are cast directly, so the method must return exactly that wrapper
	 * type.
	 */
	public boolean invokeBoolean(String method, Object... arguments) {
		return (Boolean) invoke(method, arguments);
	}

	public char invokeChar(String method, Object... arguments) {
		return (Character) invoke(method, arguments);
	}

	/**
	 * The numeric helpers accept any Number and narrow it, so invokeInt on a method that returns
	 * 4294967297L gives 1.
	 */
	public byte invokeByte(String method, Object... arguments) {
		return ((Number) invoke(method, arguments)).byteValue();
	}

	public short invokeShort(String method, Object... arguments) {
		return ((Number) invoke(method, arguments)).shortValue();
	}

	public int invokeInt(String method, Object... arguments) {
		return ((Number) invoke(method, arguments)).intValue();
	}

	public long invokeLong(String method, Object... arguments) {
		return ((Number) invoke(method, arguments)).longValue();
	}

	public float invokeFloat(String method, Object... arguments) {
		return ((Number) invoke(method, arguments)).floatValue();
	}

	public double invokeDouble(String method, Object... arguments) {
		return ((Number) invoke(method, arguments)).doubleValue();
	}
}
