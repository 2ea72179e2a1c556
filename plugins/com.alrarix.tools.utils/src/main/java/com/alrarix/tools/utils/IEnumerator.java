package com.alrarix.tools.utils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.collect.Iterables2;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * E is the implementing type itself, so the Util helpers can return arrays and values typed as the
 * concrete enumerator.
 */
public interface IEnumerator<E extends IEnumerator<E>> {
	
	/**
	 * This annotation marks a method or static field that returns an Iterable
	 * containing all possible enum values. The Iterable must contain a null
	 * value equivalent to a null value specified by an NullValue annotation.
	 * 
	 */
	@Target( { ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface AllValues {
		Class<?> owner() default Void.class;
		String name() default "";
	}
	
	/**
	 * This annotation marks the null value in a non-enum enumerator type. The
	 * null value should be in some sense an empty or placeholder value,
	 * usually represented with the isNull() method returning true for such
	 * instances.
	 * 
	 * In order from highest to lowest priority, the null value is located by: <ol>
	 * <li>This annotation</li> <li>The first instance for which isNull()
	 * returns true</li> </ol>
	 * If neither yields a value, the null value is {@code null}.
	 * 
	 */
	@Target( { ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface NullValue {
		Class<?> owner() default Void.class;
		String name() default "";
	}
	
	public static final class Util {
		private Util() {
			// no instances
		}
		
		/**
		 * Enum types give their constants in declaration order. Other types use the AllValues
		 * field or method, and give an empty array when neither is found.
		 */
		public static <E extends IEnumerator<E>> E[] values(Class<E> type) {
			@SuppressWarnings("unchecked")
			E[] result;
			
			if (type.isEnum()) {
				result = type.getEnumConstants();
			} else {
				Iterable<E> values = getAnnotatedValues(type);
				result = Iterables.toArray(values, type);
			}
			
			return result;
		}
		
		private static <E extends IEnumerator<E>> Iterable<E> allValues(Class<E> type) {
			Iterable<E> result;
			
			if (type.isEnum()) {
				result = Arrays.asList(type.getEnumConstants());
			} else {
				result = getAnnotatedValues(type);
			}
			
			return result;
		}
		
		/**
		 * Drops every value whose isNull() is true, so a type with several null values loses all
		 * of them.
		 */
		public static <E extends IEnumerator<E>> E[] nonNullValues(Class<E> type) {
			return Iterables.toArray(Iterables.filter(allValues(type), NOT_NULL_PREDICATE), type);
		}
		
		/**
		 * The NullValue annotation wins over isNull(). The result is null when neither finds a
		 * value.
		 */
		public static <E extends IEnumerator<E>> E nullValue(Class<E> type) {
			E result = getAnnotatedNullValue(type);
			
			if (result == null) {
				result = Util.any(type, IS_NULL_PREDICATE);
			}
			
			return result;
		}
		
		/**
		 * getDeclaringClass(), not getClass(), so that constants with their own bodies still
		 * resolve to the enum type.
		 */
		public static <E extends Enum<E> & IEnumerator<E>> E[] otherValues(E value) {
			Class<E> type = value.getDeclaringClass();

			return Iterables.toArray(
					Iterables.filter(
							Arrays.asList(type.getEnumConstants()),
							Predicates.not(Predicates.equalTo(value))),
					type);
		}

		public static <E extends IEnumerator<E>> E[] otherValues(
				E value, Iterable<? extends E> allValues) {

			// The array's element type is the nearest class of value that every one of the values
			// shares.
			@SuppressWarnings("unchecked") Class<E> type = (Class<E>) commonClass(value.getClass(), allValues);
			
			return Iterables2.toArray(
					Iterables.filter(allValues, Predicates.not(Predicates.equalTo(value))),
					type);
		}
		
		/**
		 * The first key that matches ignoring case wins. A null or unknown key falls back to
		 * nullValue(type).
		 */
		public static <E extends IEnumerator<E>> E valueForKey(Class<E> type, String key) {
			for (E next : allValues(type)) {
				if (next.key().equalsIgnoreCase(key)) {
					return next;
				}
			}
			
			return nullValue(type);
		}
		
		public static <E extends IEnumerator<E>> Function<String, E> valueForKeyFunction(
				final Class<E> type) {
			
			return new Function<String, E>() {
				public E apply(String from) {
					return valueForKey(type, from);
				}
			};
		}
		
		/**
		 * Searches in allValues order. With no match it returns the null value, so callers cannot
		 * tell "no match" from a genuine null-value match.
		 */
		public static <E extends IEnumerator<E>> E any(Class<E> type, Predicate<? super E> predicate) {
			for (E next : allValues(type)) {
				if (predicate.apply(next)) {
					return next;
				}
			}
			
			// The predicate may also be IS_NULL_PREDICATE, in which case we do
			// not want recursion
			return (predicate == IS_NULL_PREDICATE) ? null : nullValue(type);
		}
		
		private static Class<?> commonClass(Class<?> type, Iterable<?> values) {
			for (Class<?> c = type; c != null; c = c.getSuperclass()) {
				if (Iterables.all(values, Predicates.or(Predicates.isNull(), Predicates.instanceOf(c)))) {
					return c;
				}
			}
			return type;
		}
		
		private static void logError(String message, Throwable t) {
			Bundle bundle = Platform.getBundle("com.alrarix.tools.utils"); //$NON-NLS-1$
			Platform.getLog(bundle).log(
					new Status(IStatus.ERROR, bundle.getSymbolicName(), message, t));
		}
		
		// -------------------------------------------------------------------------
		
		private static <E extends IEnumerator<E>> E getAnnotatedNullValue(Class<E> type) {
			E result = null;
			
			// A field wins over a method. The method is consulted only when no field is found.
			Field nullField = getAnnotatedField(type, NullValue.class);
			if (nullField != null) {
				result = get(nullField);
			} else {
				Method nullMethod = getAnnotatedMethod(type, NullValue.class);
				if (nullMethod != null) {
					result = invoke(nullMethod);
				}
			}
			
			return result;
		}
		
		private static <E extends IEnumerator<E>> Iterable<E> getAnnotatedValues(Class<E> type) {
			Iterable<E> result = Collections.emptyList();
			
			// The empty list stays the result when neither a field nor a method is annotated.
			final Field valuesField = getAnnotatedField(type, AllValues.class);
			if (valuesField != null) {
				result = get(valuesField);
			} else {
				final Method valuesMethod = getAnnotatedMethod(type, AllValues.class);
				if (valuesMethod != null) {
					result = invoke(valuesMethod);
				}
			}
			if (result == null) {
				result = Collections.emptyList();
			}
			
			return result;
		}
		
		/**
		 * The annotation may be on the type, naming a member, or on a static field. Among several
		 * annotated fields, the one chosen follows reflection order, which the JVM does not
		 * specify.
		 */
		private static Field getAnnotatedField(Class<?> type, Class<? extends Annotation> annotationType) {
			Field result = null;
			
			if (type.isAnnotationPresent(annotationType)) {
				Annotation annotation = type.getAnnotation(annotationType);

				// annotationType must be NullValue or AllValues; any other annotation fails this
				// cast.
				Class<?> owner = (annotation instanceof NullValue)
					? ((NullValue) annotation).owner()
					: ((AllValues) annotation).owner();

				String name = (annotation instanceof NullValue)
					? ((NullValue) annotation).name()
					: ((AllValues) annotation).name();

				// Void.class is the default owner, meaning the member lives in the annotated type
				// itself.
				if (owner == Void.class) {
					owner = type;
				}
					
				// An empty name is logged here and yields no field. Method lookup then logs the
				// same annotation again.
				if ("".equals(name)) {
					logError(NLS.bind("Invalid @{0} annotation: no field or method specified.", //$NON-NLS-1$
										annotationType.getSimpleName()),
							 null);
				} else try {
					// getDeclaredField does not search superclasses. A missing field falls through
					// to method lookup.
					result = owner.getDeclaredField(name);
				} catch (Exception e) {
					// no such field
				}
			} else {
				for (Field next : type.getDeclaredFields()) {
					if (Modifier.isStatic(next.getModifiers())
							&& next.isAnnotationPresent(annotationType)) {
						
						result = next;
					}
				}
			}
			
			return result;
		}
		
		@SuppressWarnings("unchecked")
		private static <T> T get(Field field) {
			T result = null;
			
			// The original accessibility is restored in finally, so the field is left as it was
			// found.
			boolean acc = field.isAccessible();
			try {
				if (!acc) {
					field.setAccessible(true);
				}
				
				// The null receiver requires a static field. Anything else throws, is logged, and
				// returns null.
				result = (T) field.get(null);
			} catch (Exception e) {
				logError("Failed to access enumerator null value.", e); //$NON-NLS-1$
			} finally {
				if (!acc) {
					field.setAccessible(false);
				}
			}
			
			return result;
		}
		
		private static Method getAnnotatedMethod(Class<?> type, Class<? extends Annotation> annotationType) {
			Method result = null;
			
			if (type.isAnnotationPresent(annotationType)) {
				Annotation annotation = type.getAnnotation(annotationType);

				Class<?> owner = (annotation instanceof NullValue)
					? ((NullValue) annotation).owner()
					: ((AllValues) annotation).owner();

				String name = (annotation instanceof NullValue)
					? ((NullValue) annotation).name()
					: ((AllValues) annotation).name();

				if (owner == Void.class) {
					owner = type;
				}
				
					
				if ("".equals(name)) {
					logError(NLS.bind("Invalid @{0} annotation: no field or method specified.", //$NON-NLS-1$
										annotationType.getSimpleName()),
							 null);
				} else try {
					// With no parameter types given, only a no-argument method of that name is
					// found.
					result = owner.getDeclaredMethod(name);
				} catch (Exception e) {
					// no such method
				}
			} else {
				for (Method next : type.getDeclaredMethods()) {
					if (Modifier.isStatic(next.getModifiers())
							&& next.isAnnotationPresent(annotationType)) {
						
						result = next;
					}
				}
			}
			
			return result;
		}
		
		@SuppressWarnings("unchecked")
		private static <T> T invoke(Method method) {
			T result = null;
			
			boolean acc = method.isAccessible();
			try {
				if (!acc) {
					method.setAccessible(true);
				}
				
				// The null receiver requires a static method. Failures are logged and return null.
				result = (T) method.invoke(null);
			} catch (Exception e) {
				logError("Failed to access enumerator null value.", e); //$NON-NLS-1$
			} finally {
				if (!acc) {
					method.setAccessible(false);
				}
			}
			
			return result;
		}
	} /* final class Util */
	
	/** Obtain the string key for this enumerator value. */
	String key();
	
	/** Obtain the display name for this enumerator value. */
	String displayName();
	
	/**
	 * Answer whether this enumerator value is a null value. This could be an
	 * implicit null value--e.g., a null instance--or a special explicit null
	 * value, and there may be several such values in a collection.
	 * 
	 * @return <code>true</code> if this enumerator value is a null value;
	 *         <code>false</code>, otherwise
	 */
	boolean isNull();
	
	/**
	 * Get all values of my enumerator class other than me.
	 * 
	 * @return a collection of my enumerator's values
	 */
	E[] otherValues();
	
	public static final Function<IEnumerator<?>, String> KEY_FUNCTION = new Function<IEnumerator<?>, String>() {
		public String apply(IEnumerator<?> from) {
			return from.key();
		}
	};
	
	public static final Function<IEnumerator<?>, String> DISPLAY_NAME_FUNCTION = new Function<IEnumerator<?>, String>() {
		public String apply(IEnumerator<?> from) {
			return from.displayName();
		}
	};
	
	/**
	 * IS_NULL_PREDICATE is compared by identity in any(), so callers must pass this instance to
	 * avoid recursion.
	 */
	public static final Predicate<IEnumerator<?>> IS_NULL_PREDICATE = new Predicate<IEnumerator<?>>() {
		public boolean apply(IEnumerator<?> input) {
			return input.isNull();
		}
	};
	
	public static final Predicate<IEnumerator<?>> NOT_NULL_PREDICATE = Predicates.not(IS_NULL_PREDICATE);
}
