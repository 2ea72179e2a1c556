package com.alrarix.tools.utils;

import java.lang.reflect.Constructor;

/**
 * A helper class to instantiate an object, by accessing a constructor either
 * specified by an accurate list of arguments or via a signature compatible list
 * of arguments (compatible with the signature of the constructor).
 * 
 * We explicitly allow a bit more leeway in argument compatibility than Java's
 * reflection by allowing for boxing and unboxing primitive types and their
 * wrappers. This will still fail if Java cannot unbox a wrapper type, but
 * should succeed for types that will infer a primitive type.
 * 
 */
public class Reflector {

	// Singleton, stateless class.
	public static final Reflector INSTANCE = new Reflector();

	/**
	 * Instantiate the class by matching the passed argument types against the
	 * constructors of the target class. The final choice is the first
	 * constructor that matches the arguments. May return null if no compatible
	 * constructor can be found, or an exception is thrown by Java reflection.
	 */
	public <T> T create(Class<T> type, Object... arg) {
		Class<?>[] argType = new Class[arg.length];
		for (int i = 0; i < arg.length; i++) {
			// A null argument is typed as Void, so it matches only a parameter declared as Object
			// or Void. A null passed for a String parameter finds no constructor.
			argType[i] = arg[i] == null ? Void.class : arg[i].getClass();
		}
		return create(constructor(type, argType), arg);
	}

	/**
	 * Get an accessor for a particular constructor.
	 */
	@SuppressWarnings("unchecked")
	public <T> Constructor<T> constructor(Class<T> type, Class<?>... argType) {
		Constructor<T> result = null;
		try {
			// Declared constructors include non-public ones, and reflection returns them in no set
			// order. When several signatures fit, which one is chosen is not fixed. Instantiating
			// a non-public one fails in create and is logged there.
			Constructor<?>[] ctor = type.getDeclaredConstructors();
			for (Constructor<?> c : ctor) {
				if (signatureCompare(c, argType)) {
					result = (Constructor<T>) c;
					break;
				}
			}
		} catch (Exception e) {
			StatusHelper.DEFAULT.error("Failed to access class constructor: "
					+ e.getLocalizedMessage(), e);
		}
		return result;
	}

	private boolean signatureCompare(Constructor<?> ctor, Class<?>... argType) {
		Class<?>[] paramType = ctor.getParameterTypes();
		boolean result = paramType.length == argType.length;
		for (int i = 0; result && i < paramType.length; i++) {
			result = parameterMatch(paramType[i], argType[i]);
		}
		return result;
	}

	/**
	 * Check for parameter compatibility when attempting to match parameter
	 * lists. Allows for the compatibility between primitive and their wrapper
	 * classes.
	 * 
	 * @param paramType
	 * @param argType
	 * @return true if the argument is compatible with the parameter.
	 */
	private static boolean parameterMatch(Class<?> paramType, Class<?> argType) {
		// A primitive class is assignable only from itself, so there is no widening. An Integer
		// argument matches an int or Integer parameter, but not a long one.
		boolean result = paramType.isAssignableFrom(argType);
		if (!result) {
			if (paramType.isPrimitive() || argType.isPrimitive()) {
				if (!paramType.isPrimitive()) {
					paramType = getPrimitiveType(paramType);
				}
				if (!argType.isPrimitive()) {
					argType = getPrimitiveType(argType);
				}
				// getPrimitiveType gives null for non-wrapper types, such as a String argument
				// against an int parameter, so that pair never matches.
				result = paramType != null && argType != null
						&& paramType.isAssignableFrom(argType);
			}
		}
		return result;
	}

	/**
	 * Returns null for anything but the nine wrapper classes, including the primitive classes
	 * themselves.
	 */
	public static Class<?> getPrimitiveType(Class<?> possibleWrapperType) {
		Class<?> result;
		if (possibleWrapperType == Boolean.class) {
			result = boolean.class;
		} else if (possibleWrapperType == Character.class) {
			result = char.class;
		} else if (possibleWrapperType == Byte.class) {
			result = byte.class;
		} else if (possibleWrapperType == Short.class) {
			result = short.class;
		} else if (possibleWrapperType == Integer.class) {
			result = int.class;
		} else if (possibleWrapperType == Long.class) {
			result = long.class;
		} else if (possibleWrapperType == Float.class) {
			result = float.class;
		} else if (possibleWrapperType == Double.class) {
			result = double.class;
		} else if (possibleWrapperType == Void.class) {
			result = void.class;
		} else
			result = null;
		return result;
	}

	public static Class<?> getWrapperType(Class<?> primitiveType) {
		Class<?> result;
		if (primitiveType == boolean.class) {
			result = Boolean.class;
		} else if (primitiveType == char.class) {
			result = Character.class;
		} else if (primitiveType == byte.class) {
			result = Byte.class;
		} else if (primitiveType == short.class) {
			result = Short.class;
		} else if (primitiveType == int.class) {
			result = Integer.class;
		} else if (primitiveType == long.class) {
			result = Long.class;
		} else if (primitiveType == float.class) {
			result = Float.class;
		} else if (primitiveType == double.class) {
			result = Double.class;
		} else if (primitiveType == void.class) {
			result = Void.class;
		} else
			result = null;
		return result;
	}

	public static boolean isWrapperTypeFor(Class<?> possibleWrapperType,
			Class<?> primitiveType) {
		Class<?> expected = getPrimitiveType(possibleWrapperType);
		if (expected != null && expected == primitiveType) {
			return true;
		}
		return false;
	}

	public <T> T create(Constructor<T> ctor, Object... arg) {
		try {
			// A null constructor, which constructor() returns when nothing matches, yields null
			// without logging. Exceptions thrown by the constructor body arrive wrapped; they are
			// logged and also yield null.
			return ctor == null ? null : ctor.newInstance(arg);
		} catch (Exception e) {
			StatusHelper.DEFAULT.error(
					"Failed to instantiate class: " + e.getLocalizedMessage(),
					e);
		}
		return null;
	}
}
