package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.elements.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 *  Utilities for Function Objects.
 */
public class Functions2 {
  
  /**
   * The VARIABLE loosely represents the 'x'
   * of a formal mathematical function. Pass this as any of the either
   * the target or arguments parameters to the function factory methods to 
   * bind those parameters with the variable in the order they are passed
   * to the resulting Function instance. 
   * */
  public static final Object VARIABLE = new Object();

  /**
   * Static utilities only; not instantiable.
   */
  private Functions2() {}

  /**
   *  Returns a function that takes a Function of F onto T and returns 
   *  the result of applying <code>input</code> onto it.  This is 
   *  useful in function composition pipelines.
   */
  public static <F, T> Function<Function<? super F,T>,T> applyFunction(final F input) {
    return new Function<Function<? super F,T>,T>() {
      public T apply(Function<? super F, T> from) {
        return from.apply(input);
      }
      
    };
  }
  
  /**
   *  Transforms a function between scalar elements into a function
   *  between two iterables of them.
   */
  public static <F,T> Function<Iterable<F>, Iterable<T>> transformFunction(final Function<? super F,? extends T> transform) {
    return new Function<Iterable<F>,Iterable<T>>() {

      public Iterable<T> apply(Iterable<F> from) {
        return Iterables.transform(from, transform);
      }
      
    };
  }
  
  /**
   *  Composes a unary function with a binary function into a single
   *  binary function that applies the unary function to the result
   *  of the binary one.
   */
  public static <A,B,U,T> BinaryFunction<A,B,T> compose(final Function<U,T> g, final BinaryFunction<A,B,? extends U> f) {
    return new BinaryFunction<A, B, T>() {
      public T apply(A from1, B from2) {
        // f runs first; g receives its result.
        return g.apply(f.apply(from1, from2));
      }
    };
  }

  /**
   *  Creates a binary function that is the result of binding two unary
   *  functions to corresponding arguments of a given binary function.
   */
  public static <A,B,D,E,T> BinaryFunction<A,B,T> compose(final BinaryFunction<D,E,T> g, final Function<A,? extends D> e, final Function<B,? extends E> f) {
    return new BinaryFunction<A, B, T>() {
      public T apply(A from1, B from2) {
        return g.apply(e.apply(from1), f.apply(from2));
      }
    };
  }

  /**
   *  Converts a binary function on keys and values into a 
   *  map entry function.
   */
  public static <K,V,T> Function<Map.Entry<K,V>,T> mapFunction(final BinaryFunction<? super K,? super V, ? extends T> function) {
    return new Function<Map.Entry<K,V>, T>() {
      public T apply(Map.Entry<K, V> from) {
        return function.apply(from.getKey(), from.getValue());
      }
    };
  }

  private static Function<Supplier<?>,Object> supplierFunction;

  /**
   *  Returns a function the generates a value by calling the <code>get</code>
   *  method on a supplier.
   */
  @SuppressWarnings("unchecked")
  public static <T, S extends Supplier<? extends T>> Function<S,T> forSupplier() {
    // Built on first use and shared. One instance serves every T and S, because it never depends
    // on them; that is what makes the double cast possible.
    if (supplierFunction == null)
      supplierFunction = new Function<Supplier<?>, Object>() {

      public Object apply(Supplier<?> from) {
        return from.get();
      }
        
    };
    return (Function<S,T>)(Function<?,?>)supplierFunction;
  }
  
  /**
   * Creates a "memoized" function that caches its return value 
   * for every input value passed to it.
   */
  public static <F, T> Function<F, T> memoize(final Function<F, T> function) {
    return new Function<F,T>() {
      
      // A plain HashMap. A null result is not remembered, so inputs that map to null call the
      // function again each time.
      private final Map<F, T> memos = Maps.newHashMap();
      
      public T apply(F input) {
        T result = memos.get(input);
        if (result == null) {
          result = function.apply(input);
          memos.put(input, result);
        }
        return result;
      }
    };
  }

  @SuppressWarnings("unchecked")
  private static Function<Iterable<?>, Object> firstFunction;
  
  /**
   *  Returns the first instance of an Iterable or <code>null</code>
   *  if the iterable is empty.
   */
  public static <T> Function<Iterable<? extends T>, T> first() {
    if (firstFunction == null)
      firstFunction = new Function<Iterable<?>, Object>() {
        public Object apply(Iterable<?> from) {
          Iterator<?> iter = from.iterator();
          // An empty iterable and one whose first element is null both give null.
          return iter.hasNext() ? iter.next() : null;
        }
    };
    return (Function)firstFunction;
  }
  
  /**
   *  Returns the element of an array at a specified index.
   */
  public static <A, T> Function<A, T> arrayIndex(final int index) {
    return new Function<A,T>(){
      @SuppressWarnings("unchecked")
      public T apply(A from) {
        // An index outside the array throws ArrayIndexOutOfBoundsException when apply runs, not
        // when the function is built.
        return (T) java.lang.reflect.Array.get(from, index);
      }
    };
  }
  
  /**
   *  Returns the element of a list at a specified index.
   */
  public static <T> Function<List<? extends T>, T> listIndex(final int index) {
    return new Function<List<? extends T>,T>(){
      public T apply(List<? extends T> from) {
        return from.get(index);
      }
    };
  }
  
  private static Function<String,String> trimFunction;
  
  /**
   *  Returns a function that trims a string of leading and trailing white space.
   */
  public static Function<String,String> trim() {
    if (trimFunction == null)
      trimFunction = new Function<String,String>() {
        public String apply(String from) {
          return 
              from == null 
            ? from
            : from.trim();
        }
    };
    return trimFunction;
  }
  
  /**
   *  Returns a function that splits a string based on a regex pattern..
   *  @see <code>java.util.regex.Pattern</code>
   */
  public static Function<String, Iterable<String>> split(final String regexp) {
    return new Function<String, Iterable<String>>() {
      public Iterable<String> apply(String from) {
        // String.split drops trailing empty strings: "a,b,," split on "," gives [a, b]. A null
        // input throws NullPointerException.
        return Arrays.asList(from.split(regexp));
      }
    };
  }
  
  /**
   *  Returns a function that quotes regular expression meta characters
   *  in a string so that it can be used as a simple literal in a regex pattern.
   */
  public static Function<String, String> regexQuote() {
    return new Function<String,String>() {
      public String apply(String input) {
        // Pattern.quote wraps the text in \Q...\E, so every character matches literally.
        return 
            input == null
            ? null
            : Pattern.quote(input);
      }
    };
  }
  
  public static <T> Function<Iterable<T>, String> join(String separator) {
    return join(Joiner.on(separator));
  }
  
  public static <T> Function<Iterable<T>, String> join(final Joiner joiner) {
    return new Function<Iterable<T>, String>() {
      public String apply(Iterable<T> from) {
        return joiner.join(from);
      }      
    };
  }
  
  public static Function<String, String> prepend(String prefix) {
    return BinaryFunctions.constant(prefix, BinaryFunctions.concatenate());
  }
  
  public static Function<String, String> append(String suffix) {
    return BinaryFunctions.constant(BinaryFunctions.concatenate(), suffix);
  }
  
  /**
   *  Prepends a string to input only if it is not already prepended.
   *  Passing null returns the contant nop function. Passing null as the 
   *  prefix for conditional prepending results in a no-op.
   */
  public static Function<String, String> conditionallyPrepend(final String prefix) {
    return
        prefix == null
        ? Functions.<String>identity()
        : new Function<String, String>() {
      public String apply(String from) {
        // A null input becomes the prefix alone. With prefix "lib", "foo" gives "libfoo" and
        // "libfoo" stays "libfoo".
        return
            from == null
            ? prefix
            : from.startsWith(prefix)
            ? from
            : new StringBuilder(prefix).append(from).toString();
      }
    };
  }
  
  /**
   * Mirror of conditionallyPrepend. A null suffix gives identity, and a null input becomes the
   * suffix alone.
   */
  public static Function<String, String> conditionallyAppend(final String suffix) {
    return
        suffix == null
        ? Functions.<String>identity()
        : new Function<String, String>() {
      public String apply(String from) {
        return
            from == null
            ? suffix
            : from.endsWith(suffix)
              ? from
              : new StringBuilder(from).append(suffix).toString();
      }
    };
  }
  
  public static Function<String, String> unquote() {
    return new Function<String, String>() {
      public String apply(String from) {
        return StringUtil.unquote(from);
      }
    };
  }

  /**
   *  Returns a function that replaces any occurrence of <code>object</code>
   *  with <code>replacement</code> and otherwise returns the argument
   *  unchanged. 
   */
  public static <T> Function<T, T> replace(final T object, final T replacement) {
    return replace(Collections.singletonMap(object, replacement));
  }
  
  public static <T> Function<T, T> replace(final Map<T, ? extends T> replacements) {
    return new Function<T,T>() {
      public T apply(T from) {
        // A missing key and a key mapped to null both leave the input unchanged, so nothing can be
        // replaced by null.
        T result = replacements.get(from);
        if (result == null)
          result = from;
        return result;
      }
    };
  }

  @SuppressWarnings("unchecked")
  private static Function<Pair<?,?>, Object> firstOfPairFunction;
  
  /**
   * Returns a function that returns the first element of a pair.
   */
  public static <T> Function<Pair<T,?>,T> firstOfPair() {
    if (firstOfPairFunction == null)
      firstOfPairFunction = new Function<Pair<?,?>,Object>() {
        public Object apply(Pair<?,?> from) {
          return from.getFirst();
        }
    };
    return (Function)firstOfPairFunction;
  }

  @SuppressWarnings("unchecked")
  private static Function<Pair<?,?>, Object> secondOfPairFunction;
  
  /**
   * Returns a function that returns the second element of a pair.
   */
  public static <T> Function<Pair<?,T>,T> secondOfPair() {
    if (secondOfPairFunction == null)
      secondOfPairFunction = new Function<Pair<?,?>,Object>() {
        public Object apply(Pair<?,?> from) {
          return from.getSecond();
        }
    };
    return (Function)secondOfPairFunction;
  }
  
  /**
   * Creates a function that injects the argument of an iterable using
   * a given binary function and initial injection value. 
   * @see Iterables2.inject()
   */
  public static <T,F> Function<Iterable<? extends F>,T> injector(
      final Supplier<? extends T> initialValue,
      final BinaryFunction<? super T, ? super F, ? extends T> func) 
  {
    return new Function<Iterable<? extends F>, T>() {
      public T apply(Iterable<? extends F> from) {
        // The seed is fetched from the supplier on every call, so each call starts from its own
        // initial value.
        return Iterables2.inject(initialValue.get(), from, func);
      }
    };
  }

  /**
   * Creates a function that injects the argument of an iterable using
   * a given binary function and initial injection value. 
   * @see Iterables2.inject()
   */
  public static <T,F> Function<Iterable<? extends F>,T> injector(
      final T initialValue,
      final BinaryFunction<? super T, ? super F, ? extends T> func) 
  {
    return injector(Suppliers.ofInstance(initialValue), func);
  }

  /**
   * Creates a function that injects the argument of an iterable using
   * a given binary function. The first element of the iterable is used
   * as the base value of the injection.
   */
  public static <T> Function<Iterable<? extends T>,T> injector(
      final BinaryFunction<? super T, ? super T, ? extends T> func) 
  {
    return new Function<Iterable<? extends T>, T>() {
      public T apply(Iterable<? extends T> from) {
        // The iterable is traversed more than once (isEmpty, get, tail), so it must give the same
        // elements each time. An empty one gives null without calling func.
        return 
            Iterables.isEmpty(from)
            ? null 
            : Iterables2.inject(Iterables.get(from, 0), Iterables2.tail(from, 0, false), func);
      }
    };
  }

  /**
   *  Builds a function based on a supplied method and a variable 
   *  object. The method must take as many parameters as there are
   *  elements of the arguments array. The variable object is used to 
   *  fill the place of an argument and/or the target object of the method 
   *  invocation. If the same variable object is used in more than 
   *  one place, the single adapted argument passed to the adapter
   *  Function (apply() method) is passed to all positions in which
   *  the variable object appears. This allows a single function 
   *  to "curry" a method. 
   */
  public static <F,T> Function<F,T> forMethod(
      Method method, 
      Class<? super F> inputType, 
      Class<? extends T> resultType,
      Object target,
      Object ...argument) 
  {
    Class<?>[] paramTypes = method.getParameterTypes();
    // Boxing is allowed in either direction, so an Integer result type matches an int return type.
    if (!isCompatible(resultType, method.getReturnType()))
      throw new IllegalArgumentException("Method does not return a result of type " + resultType.getName());
    
    if (paramTypes.length != argument.length)
      throw new IllegalArgumentException(NLS.bind("Method must have {0} parameter(s).", argument.length));
    
    // A null target is accepted only for static methods.
    if (target == null && !Modifier.isStatic(method.getModifiers()))
      throw new IllegalArgumentException("Non-static method requires a target object.");

    // A VARIABLE target means the input is the receiver, so every input type must be a subtype of
    // the declaring class.
    if (target == VARIABLE && !method.getDeclaringClass().isAssignableFrom(inputType))
      throw new IllegalArgumentException("Cannot invoke the method on targets of type " + inputType.getName());
    
    int variables = 0;
    for (int i=0; i<argument.length; i++) {
      if (argument[i] == VARIABLE) {
        variables++;
        // Every position holding VARIABLE receives the input, so each of those parameter types
        // must accept inputType.
        if (!isCompatible(paramTypes[i], inputType))
          throw new IllegalArgumentException("Cannot invoke method with argument of type " + inputType.getName());      
      }
    }
    
    // With no VARIABLE arguments, the fixed arguments are passed unchanged on every call. The
    // input is used only if the target is VARIABLE.
    return
        variables == 0
        ? new SimpleMethodAdapter<F,T>(method, target, argument)
            : new MethodAdapter<F,T>(method, target, argument, variables);
  }
  
  /**
   * True when the assignment is legal, or when Reflector.isWrapperTypeFor matches the pair in
   * either order.
   */
  private static boolean isCompatible(Class<?> assignedToType, Class<?> assignedFromType) {
    return
        assignedToType.isAssignableFrom(assignedFromType)
        || Reflector.isWrapperTypeFor(assignedToType, assignedFromType)
        || Reflector.isWrapperTypeFor(assignedFromType, assignedToType);
  }
  
  /**
   *  Builds a function based on a method specified by name and signature
   *  and a variable object. The method must take as many parameters as there are
   *  elements of the arguments array. The variable object is used to 
   *  fill the place of an argument and/or the target object of the method 
   *  invocation. If the same variable object is used in more than 
   *  one place, the single adapted argument passed to the adapter
   *  Function (apply() method) is passed to all positions in which
   *  the variable object appears. This allows a single function 
   *  to weakly (via assignment compatability) "curry" a method. 
   */
  public static <F,T> Function<F,T> forMethod(
      Class<?> ownerType,
      String methodName, 
      Class<?>[] paramTypes, 
      Class<? super F> inputType,
      Class<? extends T> resultType, 
      Object target, 
      Object ...argument) 
  {
    Method method;
    try {
      // getMethod finds public methods only, inherited ones included. A null paramTypes means no
      // parameters, and any lookup failure becomes IllegalArgumentException.
      method = ownerType.getMethod(methodName, paramTypes == null ? new Class<?>[0]  : paramTypes);
    } catch (Exception x) {
      throw new IllegalArgumentException("No such method: " + methodName);
    }
    return forMethod(method, inputType, resultType, target, argument);
  }
  
  /**
   *  Builds a function based on a supplied constructor and a variable 
   *  object. The constructor must take as many parameters as there are
   *  elements of the arguments array. The variable object is used to 
   *  fill the place of an argument and if the same variable object is used in more than 
   *  one place, the single adapted argument passed to the adapter
   *  Function ({@link Function#apply(Object)}) is passed to all positions in which
   *  the variable object appears. This allows a single function 
   *  to weakly (via assignment compatability) "curry" a constructor.
   * @param constructor Constructor whose constructor method will be reflectively invoked.
   * @param inputType compile time input type of returned function instances.
   */
  public static <F,T> Function<F,T> forConstructor(
      Constructor<? extends T> constructor,
      Class<? super F> inputType, 
      Object ...argument) 
  {
    // An abstract class is rejected here rather than failing later with InstantiationException on
    // each apply.
    if (Modifier.isAbstract(constructor.getDeclaringClass().getModifiers()))
      throw new IllegalArgumentException("Constructor type is abstract.");
      
    Class<?>[] paramTypes = constructor.getParameterTypes();
    
    if (paramTypes.length != argument.length)
      throw new IllegalArgumentException(NLS.bind("Constructor must have {0} parameter(s).", argument.length));

    int variables = 0;
    for (int i=0; i<argument.length; i++) {
      if (argument[i] == VARIABLE) {
        variables++;
        if (!isCompatible(paramTypes[i], inputType))
          throw new IllegalArgumentException("Cannot invoke constructor with argument of type " + inputType.getName());      
      }
    }
    
    return
        variables == 0
        ? new SimpleConstructorAdapter<F, T>(constructor,argument)
        : new ConstructorAdapter<F, T>(constructor, argument, variables);
  }

  /**
   *  Builds a function based on a supplied constructor signature and a variable 
   *  object. The constructor must take as many parameters as there are
   *  elements of the arguments array. The variable object is used to 
   *  fill the place of an argument and if the same variable object is used in more than 
   *  one place, the single adapted argument passed to the adapter
   *  Function ({@link Function#apply(Object)}) is passed to all positions in which
   *  the variable object appears. This allows a single function 
   *  to weakly (via assignment compatability) "curry" a constructor.
   * @param ownerType The type that has the constructor.
   * @param paramTypes The parameter types for the constructor that is to be invoked.
   * @param inputType compile time input type of returned function instances.
   */
  public static <F,T> Function<F,T> forConstructor(
      Class<? extends T> ownerType,
      Class<?>[] paramTypes, 
      Class<? super F> inputType, 
      Object ...argument) 
  {
    Constructor<? extends T> constructor;
    try {
      // getConstructor finds public constructors only. A null paramTypes selects the no-argument
      // one.
      constructor = ownerType.getConstructor(paramTypes == null ? new Class<?>[0] : paramTypes);
    } catch (Exception x) {
      throw new IllegalArgumentException("No such constructor.");
    }
    return forConstructor(constructor, inputType, argument);
  }
  

  /**
   *  Adapts a <code>Field</code> to a Function instance.
   */
  public static <F,T> Function<F,T> forField(final Field field) {
    return new Function<F,T>(){
      @SuppressWarnings("unchecked")
      public T apply(F input) {
        try {
          // For a static field the input is ignored. A primitive value comes back boxed. Any
          // failure is logged and yields null.
          return (T) field.get(input);
        } catch (Exception e) {
          error("Unexpected exception in reflective field invocation.", e);
          return null;
        }
      }
    };
  }
    
    
  private static class MethodAdapter<F,T> implements Function<F,T> {
    
    private final Method method;
    private final Object target;
    private final Object[] arguments;
    private final int[] variables;
    
    MethodAdapter(Method method, Object target, Object[] arguments, int variables) {
      this.method = method;
      this.target = target;
      this.arguments = arguments;
      // Records the argument positions holding VARIABLE. The arguments [VARIABLE, "x", VARIABLE]
      // give {0, 2}.
      this.variables = new int[variables];
      int v = 0;
      for (int a=0; a<arguments.length; a++) {
        if (arguments[a] == VARIABLE)
          this.variables[v++] = a;
      }
    }
    

    @SuppressWarnings("unchecked")
    public T apply(F input) {
      try {
        Object invocationTarget = target == VARIABLE ? input : target;
        // The input is written into a per-call copy of the stored arguments array, at the
        // positions recorded in variables.
        final Object[] args = arguments.clone();
        for (int v : variables)
          args[v] = input;
        // A primitive return value comes back boxed. An exception thrown by the method arrives as
        // InvocationTargetException and is logged. Other runtime exceptions from invoke propagate
        // to the caller.
        return (T) method.invoke(invocationTarget, args);
      
      } catch (InvocationTargetException x) { 
        error("Reflective method invocation exception in Function adapter", x);
      } catch (IllegalAccessException x) {
        error("Inaccessible method in Function adapter", x);
      }
      
      // Reached only after a logged failure, so null also means the call failed.
      return null;
    }    
  }
  
  private static class SimpleMethodAdapter<F,T> implements Function<F,T> {
    
    private final Method method;
    private final Object target;
    private final Object[] arguments;
    
    SimpleMethodAdapter(Method method, Object target, Object[] arguments) {
      this.method = method;
      this.target = target;
      this.arguments = arguments;
    }
    
    @SuppressWarnings("unchecked")
    public T apply(F input) {
      try {
        
        Object invocationTarget = target == VARIABLE ? input : target;
        return (T) method.invoke(invocationTarget, arguments);
      
      } catch (InvocationTargetException x) { 
        error("Reflective method invocation exception in Function adapter", x);
      } catch (IllegalAccessException x) {
        error("Inaccessible method in Function adapter", x);
      }
      
      return null;
    }    
  }
    
  private static class ConstructorAdapter<F,T> implements Function<F,T> {
    
    private final Constructor<? extends T> constructor;
    private final Object[] arguments;
    private final int[] variables;
    
    ConstructorAdapter(Constructor<? extends T> constructor, Object[] arguments, int variables) {
      this.constructor = constructor;
      this.arguments = arguments;
      this.variables = new int[variables];
      int v = 0;
      for (int a=0; a<arguments.length; a++) {
        if (arguments[a] == VARIABLE)
          this.variables[v++] = a;
      }
    }
    

    public T apply(F input) {
      try {
        // Same per-call copy as MethodAdapter.apply.
        final Object[] args = arguments.clone();
        for (int v : variables)
          args[v] = input;
        return constructor.newInstance(args);
      
      } catch (InstantiationException x) {
        error("Attempt to instantiate abstract type in Function adapter", x);
      } catch (InvocationTargetException x) { 
        error("Reflective constructor invocation exception in Function adapter", x);
      } catch (IllegalAccessException x) {
        error("Inaccessible constructor in Function adapter", x);
      }
      
      return null;
    }    
  }

  private static class SimpleConstructorAdapter<F,T> implements Function<F,T> {
    
    private final Constructor<? extends T> constructor;
    private final Object[] arguments;
    
    SimpleConstructorAdapter(Constructor<? extends T> constructor, Object[] arguments) {
      this.constructor = constructor;
      this.arguments = arguments;
    }
    

    public T apply(F input) {
      try {
        // The same arguments array is passed on every call, so every instance is built from the
        // same argument objects.
        return constructor.newInstance(arguments);
      
      } catch (InstantiationException x) {
        error("Attempt to instantiate abstract type in Function adapter", x);
      } catch (InvocationTargetException x) { 
        error("Reflective constructor invocation exception in Function adapter", x);
      } catch (IllegalAccessException x) {
        error("Inaccessible constructor in Function adapter", x);
      }
      
      return null;
    }    
  }
    
  private static void error(String blurb, Throwable t) {
    // Needs a running platform with the bundle "com.alrarix.tools.utils" installed in order to log.
    Platform.getLog(Platform.getBundle("com.alrarix.tools.utils")).log(new Status(IStatus.ERROR, "com.alrarix.tools.utils", blurb, t));
  }
  
}
