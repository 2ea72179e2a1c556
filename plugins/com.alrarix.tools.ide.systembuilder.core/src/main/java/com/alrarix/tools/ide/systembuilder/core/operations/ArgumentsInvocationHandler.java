/*
 * Backs every arguments proxy made by createArguments and keeps argument values in a map keyed by
 * argument name. invoke dispatches by the declaring interface. Tagged methods and addTaggedValue
 * go to the tag store, and listener methods go to a copy-on-write list. Methods of sub-interfaces
 * of IArguments are treated by name prefix as get, is, set, add or remove accessors. Anything else
 * is delegated to the PrivateArguments helper or to this handler. While an advised execution has
 * set currentContext, every mutator is rejected unless that context is in its BEFORE phase, and
 * each effective change is reported to the listeners.
 */
package com.alrarix.tools.ide.systembuilder.core.operations;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.emf.edit.Tagged;
import com.alrarix.tools.utils.IEnumerator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.CopyOnWriteArrayList;

class ArgumentsInvocationHandler implements InvocationHandler {
	private Tagged.TagSupport tags = new Tagged.TagSupport();
	/**
	 * Set by AbstractAdvisableOperation for the span of an advised execution; null means changes
	 * are unrestricted.
	 */
	private IAdviceContext<?, ?> currentContext;
	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified without
	 * disturbing the loop.
	 */
	private CopyOnWriteArrayList<IArgumentsListener<?>> listeners = new CopyOnWriteArrayList<IArgumentsListener<?>>();
	private final Map<String, Object> arguments = Maps.newHashMap();
	private final AbstractAdvisableOperation.PrivateArguments<?> privateArguments;
	
	ArgumentsInvocationHandler(AbstractAdvisableOperation.PrivateArguments<?> privateArguments) {
		this.privateArguments = privateArguments;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		IArguments<?> arguments = (IArguments<?>) proxy;
		Object result = null;
		Class<?> targetClass = method.getDeclaringClass();
		
		// Tagged methods run reflectively on this handler's own tag store, not on the proxy.
		if (targetClass == Tagged.class) {
			// this is a tagged-values method
			method.invoke(tags, args);
			result = arguments;
		}
		else if (targetClass == IArguments.class) {
			// this is the overt API of IArguments objects
			String methodName = method.getName();
			
			if ("addTaggedValue".equals(methodName)) { //$NON-NLS-1$
				method.invoke(tags, args);
				result = arguments;
			}
			else if ("addArgumentsListener".equals(methodName)) { //$NON-NLS-1$
				addArgumentsListener((IArgumentsListener<?>) args[0]);
			}
			else if ("removeArgumentsListener".equals(methodName)) { //$NON-NLS-1$
				removeArgumentsListener((IArgumentsListener<?>) args[0]);
			}
		}
		else if (IArguments.class.isAssignableFrom(targetClass)) {
			String methodName = method.getName();
			// Prefixes are tested in this order and apply to every method of the sub-interface;
			// only names starting with none of them reach delegate.
			if (methodName.startsWith("get")) { //$NON-NLS-1$
				result = get(getArgName(method, "get"), method.getReturnType()); //$NON-NLS-1$
			}
			else if (methodName.startsWith("is")) { //$NON-NLS-1$
				result = is(getArgName(method, "is")); //$NON-NLS-1$
			}
			else if (methodName.startsWith("set")) { //$NON-NLS-1$
				set(arguments, getArgName(method, "set"), args[0]); //$NON-NLS-1$
			}
			else if (methodName.startsWith("add")) { //$NON-NLS-1$
				String argName = getArgName(method, "add"); //$NON-NLS-1$
				// The collection type comes from the matching getter, so add and get create the
				// same kind of default collection.
				Class<?> collectionType = getCollectionType(targetClass, argName);
				add(arguments, argName, collectionType, args[0]);
			}
			else if (methodName.startsWith("remove")) { //$NON-NLS-1$
				String argName = getArgName(method, "remove"); //$NON-NLS-1$
				Class<?> collectionType = getCollectionType(targetClass, argName);
				remove(arguments, argName, collectionType, args[0]);
			}
			else {
				// private method of the arguments interface
				result = delegate(method, args);
			}
		}
		else {
			// e.g., toString, equals, etc. pass through to the private arguments or this handler
			result = delegate(method, args);
		}
		
		return result;
	}
	
	private Object delegate(Method method, Object[] args) throws Exception {
		Object result;
		
		// Methods the helper's class has, including Object methods such as toString and equals, go
		// to the helper; the rest run on this handler, so without a helper hashCode is the
		// handler's own.
		if ((privateArguments != null) && method.getDeclaringClass().isAssignableFrom(privateArguments.getClass())) {
			result = privateArguments.invoke(method, args);
		}
		else {
			result = method.invoke(this, args);
		}
		
		return result;
	}
	
	/**
	 * An IArguments.Name annotation wins; otherwise the prefix is stripped and the next letter
	 * lower-cased, e.g. getOutputFolder with prefix get gives outputFolder.
	 */
	private static String getArgName(Method method, String prefix) {
		String result;
		
		if (method.isAnnotationPresent(IArguments.Name.class)) {
			result = method.getAnnotation(IArguments.Name.class).value();
		}
		else {
			int off = prefix.length();
			result = method.getName();
			result = new StringBuilder().append(Character.toLowerCase(result.charAt(off))).append(result.substring(off + 1)).toString();
		}
		
		return result;
	}
	
	/**
	 * Looks through the declaring interface for a no-argument method named get plus the
	 * capitalised property, or a get method annotated with the same Name, and returns its return
	 * type; with none, Collection is returned, which createDefault turns into an ArrayList.
	 */
	private static Class<?> getCollectionType(Class<?> targetClass, String propertyName) {
		Class<?> result = Collection.class;
		String getterName = new StringBuilder().append("get").append(Character.toUpperCase(propertyName.charAt(0))).append(propertyName.substring(1)).toString(); //$NON-NLS-1$
		
		for (Method next : targetClass.getDeclaredMethods()) {
			if ((getterName.equals(next.getName())) || (next.isAnnotationPresent(IArguments.Name.class) && propertyName.equals(next.getAnnotation(IArguments.Name.class).value()) && next.getName().startsWith("get"))) { //$NON-NLS-1$
				if (next.getParameterTypes().length == 0) {
					result = next.getReturnType();
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Works only on proxies built with this handler, which is why the static helpers need
	 * arguments from createArguments.
	 */
	private static ArgumentsInvocationHandler getHandler(IArguments<?> proxy) {
		return (ArgumentsInvocationHandler) Proxy.getInvocationHandler(proxy);
	}
	
	/**
	 * Only the tag store is copied; argument values and listeners stay with the source.
	 */
	static void copyTags(IArguments<?> source, IArguments<?> target) {
		getHandler(target).tags.copyFrom(getHandler(source).tags);
	}
	
	static void setCurrentContext(IArguments<?> proxy, IAdviceContext<?, ?> context) {
		getHandler(proxy).currentContext = context;
	}
	
	private void checkUpdate() {
		if (currentContext != null) {
			if (!currentContext.isBefore()) {
				throw new IllegalStateException("Only before advice can update the arguments."); //$NON-NLS-1$
			}
		}
	}
	
	private void addArgumentsListener(IArgumentsListener<?> listener) {
		listeners.addIfAbsent(listener);
	}
	
	private void removeArgumentsListener(IArgumentsListener<?> listener) {
		listeners.remove(listener);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void notifyListeners(IArguments<?> proxy, String arg, Object oldValue, Object newValue) {
		// No event is sent when old and new are equal by Objects.equal, e.g. setting null on an
		// argument never set.
		if (!Objects.equal(oldValue, newValue)) {
			if (!listeners.isEmpty()) {
				ArgumentChangedEvent event = new ArgumentChangedEvent(proxy, arg, oldValue, newValue);
				
				for (IArgumentsListener<?> next : listeners) {
					next.argumentChanged(event);
				}
			}
		}
	}
	
	/**
	 * An unset flag reads as false, and that false is stored.
	 */
	private Boolean is(String arg) {
		Boolean result = (Boolean) arguments.get(arg);
		if (result == null) {
			result = Boolean.FALSE;
			arguments.put(arg, result);
		}
		
		return result;
	}
	
	private Object get(String arg, Class<?> type) {
		Object result = arguments.get(arg);
		// Defaults are stored, so a collection created here is the same instance that later gets,
		// adds and removes use.
		if (result == null) {
			// return a default value based on the type of the argument
			result = createDefault(type);
			arguments.put(arg, result);
		}
		
		return result;
	}
	
	private void set(IArguments<?> proxy, String arg, Object value) {
		checkUpdate();
		// Map.put returns the previous value, which becomes the event's old value; it is null for
		// an argument never read or set.
		notifyListeners(proxy, arg, arguments.put(arg, value), value);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void add(IArguments<?> proxy, String arg, Class<?> type, Object value) {
		checkUpdate();
		// An event fires only when the collection reports a change, e.g. adding an element already
		// in a Set sends none; an add reports old value null and a remove reports new value null.
		if (((Collection) get(arg, type)).add(value)) {
			notifyListeners(proxy, arg, null, value);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void remove(IArguments<?> proxy, String arg, Class<?> type, Object value) {
		checkUpdate();
		if (((Collection) get(arg, type)).remove(value)) {
			notifyListeners(proxy, arg, value, null);
		}
	}
	
	/**
	 * Defaults keep primitive getters from receiving null, which the proxy could not unbox. Each
	 * collection test asks whether the declared type is that interface or one of its supertypes,
	 * so the first match in this order wins, e.g. Collection, Iterable or Object all get an
	 * ArrayList from the List test. Any other type, such as String, gives null, which get stores
	 * and recomputes on the next read.
	 */
	private Object createDefault(Class<?> type) {
		Object result = null;
		
		if (type.isEnum()) {
			// an IEnumerator implementation may define its own null value
			if (IEnumerator.class.isAssignableFrom(type)) {
				result = IEnumerator.Util.nullValue((Class) type);
			}
			
			if (result == null) {
				// assume the 0-ordinal value
				result = type.getEnumConstants()[0];
			}
		}
		else if (type.isAssignableFrom(List.class)) {
			result = Lists.newArrayList();
		}
		else if (type.isAssignableFrom(SortedSet.class)) {
			result = Sets.newTreeSet();
		}
		else if (type.isAssignableFrom(Set.class)) {
			result = Sets.newHashSet();
		}
		else if (type.isAssignableFrom(SortedMap.class)) {
			result = Maps.newTreeMap();
		}
		else if (type.isAssignableFrom(Map.class)) {
			result = Maps.newHashMap();
		}
		else if (type.isAssignableFrom(Collection.class)) {
			result = Lists.newArrayList();
		}
		else if (type == boolean.class) {
			result = false;
		}
		else if (type == int.class) {
			result = 0;
		}
		else if (type == long.class) {
			result = 0L;
		}
		else if (type == short.class) {
			result = (short) 0;
		}
		else if (type == byte.class) {
			result = (byte) 0;
		}
		else if (type == float.class) {
			result = 0.0F;
		}
		else if (type == double.class) {
			result = 0.0D;
		}
		else if (type == char.class) {
			result = (char) 0;
		}
		else if (type == int.class) {
			result = 0;
		}
		
		return result;
	}
}
