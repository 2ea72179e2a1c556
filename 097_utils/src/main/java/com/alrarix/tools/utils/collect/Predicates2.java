/*
 * Predicates2 builds Guava predicates: one that tests a fixed input against any predicate, and
 * ones that call a boolean-returning method by reflection. In the reflective ones, the VARIABLE
 * marker stands in for the tested input, either as the receiver or as any number of argument
 * slots. forMethod checks the method and argument types once, then picks SimpleMethodAdapter when
 * no argument slot is VARIABLE, or MethodAdapter when some are. Both adapters log invocation and
 * access failures through error and return false instead of throwing.
 */
package com.alrarix.tools.utils.collect;

import com.google.common.base.Predicate;
import com.alrarix.tools.utils.Reflector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class Predicates2
{
    private Predicates2()
    {   /* null constructor */
    }

    /**
     * The result applies each predicate it is given to the fixed input, so it is true exactly when
     * that predicate accepts the input.
     */
    public static <T> Predicate<Predicate<? super T>> selects(T input)
    {
        return new Predicate<Predicate<? super T>>() {
            public boolean apply(Predicate<? super T> predicate)
            {
                return predicate.apply(input);
            }
        };
    }
    
    /**
     * A marker compared only by identity, so no real argument can equal it; it may be passed as
     * the target or as any element of args.
     */
    public static final Object VARIABLE = new Object();
    
    /**
     * Rejects, with IllegalArgumentException, a non-boolean return type, an argument count that
     * differs from the parameter count, a null target for an instance method, and any VARIABLE
     * slot whose type cannot take an input of type input; a null target is accepted for a static
     * method.
     */
    public static <T> Predicate<T> forMethod(Method method, Class<? extends T> input, Object target, Object... args)
    {
        Class<?>[] paramTypes = method.getParameterTypes();
        if (method.getReturnType() != Boolean.class && method.getReturnType() != boolean.class)
            throw new IllegalArgumentException("Method does not return a boolean result.");
        if (paramTypes.length != args.length)
            throw new IllegalArgumentException(NLS.bind("Method must have {0} parameter(s).", args.length));
        
        if (target == null && !Modifier.isStatic(method.getModifiers()))
            throw new IllegalArgumentException("Non-static method requires a target object.");
        if (target == VARIABLE && !method.getDeclaringClass().isAssignableFrom(input))
            throw new IllegalArgumentException("Cannot invoke the method on targets of type " + input.getName());
        
        // For example, args of {"x", VARIABLE} on a method taking (String, Object) counts one
        // variable and checks input against Object.
        int dynVariables = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i] == VARIABLE) {
                ++dynVariables;
                if (!isCompatible(paramTypes[i], input))
                    throw new IllegalArgumentException("Cannot invoke method with argument of type " + input.getName());
            }
        }
        
        // A VARIABLE target alone still goes to SimpleMethodAdapter, because the receiver is
        // swapped in per call and no argument needs rewriting.
        if (dynVariables == 0)
            return new SimpleMethodAdapter<T>(method, target, args);
        else
            return new MethodAdapter<T>(method, target, args, dynVariables);
    }
    
    /**
     * Passes when the input class is assignable to the parameter, or when
     * Reflector.isWrapperTypeFor reports a wrapper relation in either direction, so a primitive
     * parameter can take its boxed input type.
     */
    private static boolean isCompatible(Class<?> to, Class<?> from)
    {
        if (!to.isAssignableFrom(from) && !Reflector.isWrapperTypeFor(to, from) && !Reflector.isWrapperTypeFor(from, to))
            return false;
        
        return true;
    }

    /**
     * getMethod finds only public methods, inherited ones included; a null paramTypes looks up a
     * no-argument method, and any lookup failure becomes IllegalArgumentException that names the
     * method but drops the cause.
     */
    public static <T> Predicate<T> forMethod(Class<?> target, String method, Class<?>[] paramTypes, Class<? extends T> input, Object receiver, Object... args)
    {
        Method m;
        try {
            m = target.getMethod(method, paramTypes != null ? paramTypes : new Class[0]);
        } catch (Exception e) {
            throw new IllegalArgumentException("No such method: " + method);
        }
        return forMethod(m, input, receiver, args);
    }
    
    private static void error(String tag, Throwable e)
    {        
        // Logs at ERROR severity to the com.alrarix.tools.utils bundle log.
        ILog log = Platform.getLog(Platform.getBundle("com.alrarix.tools.utils"));
        
        log.log(new Status(IStatus.ERROR, "com.alrarix.tools.utils", tag, e));
    }

    private static class MethodAdapter<T> implements Predicate<T>
    {
        private final Method method;
        private final Object target;
        private final Object[] arguments;
        private final int[] variables;
        
        /**
         * Records the index of each VARIABLE slot; for args {"a", VARIABLE, "b", VARIABLE} and a
         * count of 2, variables becomes {1, 3}. The count must match the VARIABLE slots in the
         * array, or the loop overruns or leaves zeros behind. The array is kept by reference, so
         * later changes to it by the caller show up in calls.
         */
        MethodAdapter(Method method, Object target, Object arguments[], int variables)
        {
            this.method = method;
            this.target = target;
            this.arguments = arguments;
            this.variables = new int[variables];
            int v = 0;
            for (int i = 0; i < arguments.length; i++) {
                if (arguments[i] == VARIABLE)
                    this.variables[v++] = i;
            }
        }
        
        public boolean apply(T input)
        {
            try {
                // When the target is VARIABLE, the input itself becomes the receiver; forMethod
                // has already checked that its type declares the method.
                Object receiver = target == VARIABLE ? input : target;
                // Writes the input into each recorded slot of a copy of the stored array before
                // every call.
                final Object[] args = arguments.clone();
                for (int v : variables)
                    args[v] = input;
                return (Boolean)method.invoke(receiver, args);
            } catch (InvocationTargetException e) {
                error("Reflective method invocation exception in Predicate adapter", e);
            } catch (IllegalAccessException e) {
                error("Inaccessible method in Predicate adapter", e);
            }
            // Reached only after an exception has been logged, so a failed call counts as a
            // rejected input.
            return false;
        }
    }
    
    private static class SimpleMethodAdapter<T> implements Predicate<T>
    {
        private final Method method;
        private final Object target;
        private final Object[] arguments;

        SimpleMethodAdapter(Method method, Object target, Object arguments[])
        {
            this.method = method;
            this.target = target;
            this.arguments = arguments;
        }
        
        public boolean apply(T input)
        {
            try {
                Object receiver = target == VARIABLE ? input : target;
                // The stored arguments are passed unchanged on every call, since none of them is
                // VARIABLE.
                return (Boolean)method.invoke(receiver, arguments);
            } catch (InvocationTargetException e) {
                error("Reflective method invocation exception in Predicate adapter", e);
            } catch (IllegalAccessException e) {
                error("Inaccessible method in Predicate adapter", e);
            }
            return false;
        }
    }
}
