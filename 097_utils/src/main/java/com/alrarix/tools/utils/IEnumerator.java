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
 * Interface type that is implemented by all of our Enumerator type.
 * <p>
 * An enumerator is type-safe set of named constants:
 * <ol>
 * <li>There is a single instance representing each named constant;
 * <li>enumeration values may be compared and switched on by identity;</li>
 * <li>every value in the specific enumerator has a distinct canonical representation, called the key, which
 * can be used to persist the value.</li>
 * </ol>
 * <p>
 * There are may be one enumeration value that represents the absence of a value for an enumeration
 * type.
 * </p>
 */
public interface IEnumerator< E extends IEnumerator<E> > {

    /**
     * The human-readable name of this enumerator value.
     * @return a {@link String}.
     */
    String displayName();

    /**
     * The persistent key for this enumerator value.
     * <p>
     * This may be used to persist the value in a textual format.
     * @return a {@link String}.
     */
    String key();

    /**
     * Answer if this enumerator value is "null."
     * <p>
     * A "null" value is, for many purposes, equivalent to <code>null</code>,
     * but is usable in switch statements. Any given enumerator type may or may
     * not have a "null" value.
     * @return {@code TRUE} if this is the "null" value for its enumerator type,
     *  {@code FALSE} otheriwse.
     */
    boolean isNull();

    /**
     * Enumerator values that are <em>not</em> this one.
     * <p>
     * The elements of the array are in the order they appear in the original enumerator
     * definition.
     * </p>
     * @return an array, possibly empty, never <code>null</code>
     */
    E[] otherValues();

    /**
     * A function that maps {@link IEnumerator IEnumerators} to their {@link IEnumerator#key()}.
     */
    public static final Function<IEnumerator<?>, String> KEY_FUNCTION = new Function<IEnumerator<?>, String>() {

        public String apply(IEnumerator<?> from) {
            return from.key();
        }
    };

    /**
     * A function that maps {@link IEnumerator IEnumerators} to their {@link IEnumerator#displayName()}.
     */
    public static final Function<IEnumerator<?>, String> DISPLAY_NAME_FUNCTION = new Function<IEnumerator<?>, String>() {

        public String apply(IEnumerator<?> from) {
            return from.displayName();
        }
    };

    /** A predicate that yields <code>true</code> for the <em>null</em> {@link IEnumerator}. */
    public static final Predicate<IEnumerator<?>> IS_NULL_PREDICATE = new Predicate<IEnumerator<?>>() {
        // any() recognises this exact instance by identity to stop its fallback to nullValue(). An
        // equivalent predicate built separately would not be recognised.
        public boolean apply(IEnumerator<?> input) {
            return input.isNull();
        };
    };

    /** A predicate that yields <code>false</code> for the <em>null</em> {@link IEnumerator}. */
    public static final Predicate<IEnumerator<?>> NOT_NULL_PREDICATE = Predicates.not(IS_NULL_PREDICATE);

    /**
     * Marks the static field or method that supplies all values of an enumerator type, or,
     * on the type itself, names that field or method.
     */
    @Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AllValues {

        // Void.class means the member is looked up on the annotated type itself.
        Class<?> owner() default Void.class;

        // Used only when the annotation is on a type. An empty name is logged as invalid and
        // yields no member.
        String name() default "";
    }

    /**
     * Marks the static field or method that supplies the <em>null</em> value of an enumerator
     * type, or, on the type itself, names that field or method.
     */
    @Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NullValue {

        Class<?> owner() default Void.class;

        String name() default "";
    }

    /** Helper methods to which specializations of {@link IEnumerator} may delegate. */
    public static class Util {

        private Util() {
        }

        /**
         * Answer the values of the enumerator {@code type}.
         * @param type an enumerator type.
         * @return the values of the enumerator type.
         */
        @SuppressWarnings("unchecked")
        public static <E extends IEnumerator< E >> E[] values( Class<E> type ) {
            E[] result;
            // Enum types use their declared constants. Any other type must supply its values
            // through @AllValues, or it has none.
            if ( type.isEnum() ) {
                result = type.getEnumConstants();
            } else {
                Iterable<E> values = getAnnotatedValues(type);
                result = Iterables.toArray(values, type);
            }
            return result;
        }

        /** Return all the values of the enumerator type. */
        private static <E extends IEnumerator< E >> Iterable<E> allValues( Class<E> type ) {
            Iterable<E> result;
            if ( type.isEnum() ) {
                result = Arrays.asList(type.getEnumConstants());
            } else {
                result = getAnnotatedValues( type );
            }
            return result;
        }

        /**
         * Answer the non-<em>null</em> values of the enumerator of {@code type}.
         * <p>
         * If {@code type} has a <em>null</em> value, it is filtered from the values returned.
         * </p>
         * @param <E> the {@link IEnumerator} type.
         * @param type the runtime {@link Class} of the enumerator type.
         * @return all non-<em>null</em> values of the enumerator type.
         */
        @SuppressWarnings("unchecked")
        public static <E extends IEnumerator< E >> E[] nonNullValues( Class<E> type ) {
            // The order follows the declaration for enums, or the annotated source otherwise. The
            // null value, if any, is dropped.
            return Iterables.toArray( Iterables.filter(allValues(type), NOT_NULL_PREDICATE), type );
        }

        /**
         * Answer the null value of this enumerator {@code type}, {@code null} if it has none.
         * @param type an enumerator type.
         * @return the null value of the enumerator type, if it has one, {@code null} otherwise.
         */
        public static <E extends IEnumerator< E >> E nullValue( Class<E> type ) {
            // An annotated null value takes precedence. Otherwise the first value whose isNull()
            // is true is used, and the result is null if there is none.
            E result = getAnnotatedNullValue(type);
            if ( result == null ) {
                result = any( type, IS_NULL_PREDICATE );
            }
            return result;
        }

        /**
         * Answer the values of this enumerator type that are <em>not</em> {@code value}.
         * <p>
         * If this is the <em>null</em> value of the enumerator type, the values will not include
         * null.
         * </p>
         * @return  the elements of the array are in the order they appear in the original enumerator
         * definition.
         */
        @SuppressWarnings("unchecked")
        public static <E extends Enum< E > & IEnumerator< E >> E[] otherValues( E value ) {
            // getDeclaringClass rather than getClass, because a constant with its own body is an
            // anonymous subclass, and getEnumConstants on that subclass gives null.
            Class<E> type = value.getDeclaringClass();
            return Iterables.toArray( Iterables.filter(
                    Arrays.asList(type.getEnumConstants()), Predicates.not(Predicates.equalTo(value))), type );
        }

        /**
         * Answer the other values of this enumerator, given the enumerator instance {@code value} and the
         * values of the enumeration available through {@code allValues}.
         * <p>
         * Specializations of {@link IEnumerator} that are <em>not</em> definitions by the compiler
         * should delegate to this method. </p>
         * @param value an enumerator value from the enumeration type being implemented.
         * @param allValues all of the values that have been instantiated in the enumeration that
         * contains {@code value}.
         * @return an array containing all the values in the enumeration <em>other</em> than
         * {@code value}, in the order they appear in the original enumerator definition.
         */
        @SuppressWarnings("unchecked")
        public static <E extends IEnumerator< E >> E[] otherValues( E value, Iterable< ? extends E> allValues ) {
            // The array's component type is the nearest class of value that every one of the
            // values shares. Removal uses equals, so every element equal to value is left out.
            Class<E> type = (Class<E>) commonClass( value.getClass(), allValues );
            return Iterables2.toArray(
                    Iterables.filter(allValues, Predicates.not(Predicates.equalTo(value))),
                    type );
        }

        /**
         * Answers the {@link IEnumerator} from {@link #values(Class)} whose {@link IEnumerator#key()}
         * is equal, ignoring case, to {@code key}.
         * <p>
         * Specializations of {@link IEnumerator} that are <em>not</em> compiler-generated should
         * delegate to this method.
         * </p>
         * @param key a {@link String}, the subject of the lookup.
         * @return an instance from {@link #values(Class)}, or the {@link #nullValue(Class)} if not found.
         */
        public static <E extends IEnumerator< E >> E valueForKey( Class<E> type, String  key ) {

            // The first match in value order wins, and keys are compared ignoring case. A null or
            // unknown key falls through to nullValue(), which may itself be null.
            for ( E each : allValues( type ) ) {
                if ( each.key().equalsIgnoreCase( key ) ) { return each; }
            }
            return nullValue( type );
        }

        /**
         * Answer a function that, when applied to a key, returns the value in #values() that
         * has that key.
         * @return a {@link Function}, returns the null value for unknown keys.
         */
        public static <E extends IEnumerator< E >> Function<String, E> valueForKeyFunction( final Class<E> type ) {
            return new Function<String, E>() {

                public E apply( String from ) {
                    return valueForKey(type, from);
                }
            };
        }

        /**
         * Answers a {@link #values(Class) value} of the enumerator for which
         * {@code predicate} answers {@code true}, or else the null value of the enumerator
         * ({@code null} when the predicate is {@link IEnumerator#IS_NULL_PREDICATE}).
         * @param predicate a {@link Predicate} to apply to values.
         * @return the first value satisfying {@code predicate}, or the fallback described above.
         */
        public static <E extends IEnumerator< E >> E any( Class<E> type, final Predicate<? super E> predicate ) {

            for ( E each : allValues( type) ) {
                if ( predicate.apply(each) ) return each;
            }
            // Without this identity check, nullValue() would call any() with IS_NULL_PREDICATE
            // again and recurse without end. With it, a type with no null value answers null.
            return predicate == IS_NULL_PREDICATE ? null : nullValue(type);
        }

        private static Class<?> commonClass( Class<?> type, Iterable<?> values ) {
            for ( Class<?> c = type; c != null; c = c.getSuperclass() ) {
                if ( Iterables.all( values, Predicates.or( Predicates.isNull(), Predicates.instanceOf( c ) ) ) ) { return c; }
            }
            return type;
        }


        private static void logError(String message, Throwable t) {
            // Errors are logged against this plugin's bundle, looked up by symbolic name.
            Bundle bundle = Platform.getBundle("com.alrarix.tools.utils");
            Platform.getLog(bundle).log(
                    new Status( IStatus.ERROR, bundle.getSymbolicName(), message, t));
        }

        /**
         * Access the <em>null</em> value of an enumerator implementation.
         * <p>
         * The <em>null</em> value is computed by a static field or method, as specified in the
         * {@link NullValue} annotation on the enumerator type. If this does not produce a value, the
         * enumerator has no <em>null</em> value.
         * </p>
         * @param type an enumerator class to perform value lookup.
         * @return a value of the enumerator {@code type}, or {@code null} if the enumerator has no
         * <em>null</em> value.
         */
        @SuppressWarnings("unchecked")
        private static <E extends IEnumerator< E >> E getAnnotatedNullValue( Class<E> type ) {
            E result = null;
            // A field named or marked by @NullValue wins over a method. The method is consulted
            // only when no field is found.
            Field nullField = getAnnotatedField(type, NullValue.class);
            if ( nullField != null ) {
                result = get(nullField);
            } else {
                Method nullMethod = getAnnotatedMethod(type, NullValue.class);
                if ( nullMethod != null ) {
                    result = invoke( nullMethod );
                }
            }
            return result;
        }

        /**
         * Access the values of an enumerator implementation.
         * <p>
         * The values are computed by a static field or method, as specified in the
         * {@link AllValues} annotation on the enumerator type. If this does not produce a value, the
         * enumerator is empty.
         * </p>
         * @param type an enumerator class to perform value lookup.
         * @return all the values of the enumeration of {@code type}, empty if it has none.
         */
        @SuppressWarnings("unchecked")
        private static <E extends IEnumerator< E >> Iterable<E> getAnnotatedValues( Class<E> type ) {
            // A type with neither an annotated field nor an annotated method yields an empty list.
            Iterable<E> result = Collections.emptyList();
            Field valuesField = getAnnotatedField(type, AllValues.class);
            if ( valuesField != null ) {
                result = get(valuesField);
            } else {
                Method valuesMethod = getAnnotatedMethod(type, AllValues.class);
                if ( valuesMethod != null ) {
                    result = invoke( valuesMethod );
                }
            }
            if ( result == null ) {
                result = Collections.emptyList();
            }
            return result;
        }

        private static Field getAnnotatedField( Class<?> type, Class<? extends Annotation> annotationType ) {
            Field result = null;
            // Two modes. Without a type-level annotation, static fields declared directly on the
            // type that carry the annotation are scanned, and the last one found wins. With a
            // type-level annotation, the member it names is used.
            if (!type.isAnnotationPresent(annotationType)) {
                for (Field next : type.getDeclaredFields()) {
                    if ( Modifier.isStatic( next.getModifiers() ) && next.isAnnotationPresent( annotationType ) ) {
                        result = next;
                    }
                }
            } else {
                Annotation annotation = type.getAnnotation(annotationType);
                Class<?> owner = annotation instanceof NullValue ?
                        ((NullValue) annotation).owner() :
                        ((AllValues) annotation).owner();
                String name = annotation instanceof NullValue ?
                        ((NullValue) annotation).name() :
                        ((AllValues) annotation).name();
                // An owner left at its default of Void.class falls back to the annotated type
                // itself.
                if (owner == Void.class) {
                    owner = type;
                }
                if ("".equals(name)) {
                    logError(NLS.bind("Invalid @{0} annotation: no field or method specified.",
                            annotationType.getSimpleName()), null);
                } else {
                    try {
                        // If no such field exists, the exception is ignored and null is returned.
                        // This lets a type-level annotation name a method, which
                        // getAnnotatedMethod then finds.
                        result = owner.getDeclaredField(name);
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        private static <T> T get(Field field) {
            T result = null;
            // The field's accessibility flag is remembered so it can be restored after reading,
            // whatever the outcome.
            boolean acc = field.isAccessible();
            try {
                if (!acc) {
                    field.setAccessible(true);
                }
                // A null receiver reads a static field. A named instance field throws here, and
                // the failure is logged as a null result.
                result = (T) field.get(null /* static field */);
            } catch (Exception e) {
                logError("Failed to access enumerator null value.", e);
            } finally {
                if (!acc) {
                    field.setAccessible(false);
                }
            }
            return result;
        }

        private static Method getAnnotatedMethod( Class<?> type, Class<? extends Annotation> annotationType ) {
            Method result = null;
            if (!type.isAnnotationPresent(annotationType)) {
                for (Method next : type.getDeclaredMethods()) {
                    if ( Modifier.isStatic( next.getModifiers() ) && next.isAnnotationPresent( annotationType ) ) {
                        result = next;
                    }
                }
            } else {
                Annotation annotation = type.getAnnotation(annotationType);
                Class<?> owner = annotation instanceof NullValue ?
                        ((NullValue) annotation).owner() :
                        ((AllValues) annotation).owner();
                String name = annotation instanceof NullValue ?
                        ((NullValue) annotation).name() :
                        ((AllValues) annotation).name();
                if (owner == Void.class) {
                    owner = type;
                }
                if ("".equals(name)) {
                    logError(NLS.bind("Invalid @{0} annotation: no field or method specified.",
                            annotationType.getSimpleName()), null);
                } else {
                    try {
                        // Only a method with no parameters can be found under the given name.
                        result = owner.getDeclaredMethod( name );
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        private static <T> T invoke( Method method ) {
            T result = null;
            boolean acc = method.isAccessible();
            try {
                if ( !acc ) { method.setAccessible( true ); }
                // Called with a null receiver and no arguments, so the target must be static and
                // take no parameters. A failure is logged and yields null.
                result = (T) method.invoke(null /* static method */);
            } catch (Exception e) {
                logError("Failed to access enumerator null value.", e);
            } finally {
                if (!acc) {
                    method.setAccessible(false);
                }
            }
            return result;
        }
    }
}
