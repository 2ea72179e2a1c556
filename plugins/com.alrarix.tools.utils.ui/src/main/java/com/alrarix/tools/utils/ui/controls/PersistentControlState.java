/*
 * Keeps one property of an SWT control as a persistent property on a workspace resource, using
 * reflection to find the property's getter and setter and the control's add and remove listener
 * methods by naming convention. install loads the stored value, or the default, into the control
 * and registers a proxy listener whose chosen callback saves the current value; uninstall saves
 * once more and removes that same proxy. Values are stored as strings through the two converter
 * functions, and expansionState builds an instance for the expanded flag of a forms Section.
 */
package com.alrarix.tools.utils.ui.controls;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Supplier;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Section;

public final class PersistentControlState<T> {
	
	private final Control control;
	/**
	 * Asked for the resource again on every save and load, so the target resource can change
	 * between calls.
	 */
	private final Supplier<? extends IResource> resource;
	/**
	 * The qualifier is this class's name and the local part is key plus property; for example key
	 * "details" and property "expanded" give "details.expanded".
	 */
	private final QualifiedName name;
	private final T defaultValue;
	private final Method controlGetter;
	private final Method controlSetter;
	private final Function<? super T, String> toStringConverter;
	private final Function<String, ? extends T> fromStringConverter;
	private final Class<?> listenerInterface;
	private final String listenerMethodName;
	private final Method listenerAdder;
	private final Method listenerRemover;
	/**
	 * Created lazily by getListener and then reused.
	 */
	private Object listener;
	
	public PersistentControlState(
			Control control, 
			String key, 
			String propertyName,
			Supplier<? extends IResource> resource,
			Class<? extends T> type,
			T defaultValue,
			Function<? super T, String> toStringConverter,
			Function<String, ? extends T> fromStringConverter,
			String listenerName,
			Class<?> listenerInterface,
			String listenerMethodName) 
	{
		this.control = control;
		this.resource = resource;
		this.name = new QualifiedName(PersistentControlState.class.getName(), key + "." + propertyName);
		this.defaultValue = defaultValue;
		this.toStringConverter = toStringConverter;
		this.fromStringConverter = fromStringConverter;
		
		try {
			final String uPropertyName = StringUtil.toFirstUpper(propertyName);
			// A Boolean type selects the "is" prefix, so "expanded" resolves to isExpanded, and
			// the setter is looked up as setExpanded taking the given type.
			this.controlGetter = Reflector.getMethod(control.getClass(), (type == Boolean.class? "is" : "get") + uPropertyName);
			this.controlSetter = Reflector.getMethod(control.getClass(), "set" + uPropertyName, type);
		} 
		catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No such property: " + propertyName);
		}
		
		this.listenerInterface = listenerInterface;
		this.listenerMethodName = listenerMethodName;
		
		try {
			final String uListenerName = StringUtil.toFirstUpper(listenerName);
			// For example, a listener name of "expansion" needs addExpansionListener and
			// removeExpansionListener, each taking listenerInterface.
			this.listenerAdder = Reflector.getMethod(control.getClass(), "add" + uListenerName + "Listener", listenerInterface);
			this.listenerRemover = Reflector.getMethod(control.getClass(), "remove" + uListenerName + "Listener", listenerInterface);
		} 
		catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No such listener: " + listenerName);
		}
	}
	
	/**
	 * Any failure, such as a reflection error, a null resource or a CoreException from the
	 * resource, is swallowed and nothing is stored; the method returns this for chaining.
	 */
	PersistentControlState<T> save() {
		try {
			final String value = toStringConverter.apply((T)controlGetter.invoke(control));
			resource.get().setPersistentProperty(name, value);
		}
		catch (Exception ignore) {}
		return this;
	}
	
	PersistentControlState<T> load() {
		try {
			final String value = resource.get().getPersistentProperty(name);
			// When no value has been stored yet, the default goes to the setter and
			// fromStringConverter is not called.
			controlSetter.invoke(control, value == null? defaultValue : fromStringConverter.apply(value));
		}
		catch (Exception ignore){}
		return this;
	}
	
	/**
	 * Created once so that uninstall removes the same instance install added. Only
	 * listenerMethodName triggers a save; equals compares the proxy, other Object methods run on the handler.
	 */
	Object getListener() {
		if (listener == null) {
			listener = Proxy.newProxyInstance(
					getClass().getClassLoader(),
					new Class[]{listenerInterface},
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							if (listenerMethodName.equals(method.getName())) {
								save();
							}
							else if (method.getDeclaringClass() == Object.class) {
								if ("equals".equals(method.getName())) {
									return proxy == args[0];
								}
								return method.invoke(this, args);
							}
							// Other interface methods do nothing and return null, so they must be
							// void or return an object.
							return null;
						}
					});
		}
		return listener;
	}	
	
	public PersistentControlState<T> install() {
		// Loads before the listener is registered; a failure to register is ignored like a failure
		// to load.
		load();
		try {				
			listenerAdder.invoke(control, getListener());
		}
		catch (Exception ignore) {}
		return this;
	}
	
	public PersistentControlState<T> uninstall() {
		// Saves before the listener is removed, so the last value is kept even if no change event
		// fired.
		save();
		try {				
			listenerRemover.invoke(control, getListener());
		}
		catch (Exception ignore) {}
		return this;
	}
	
	/**
	 * Built by reflection on Boolean.valueOf(String), which gives true only for "true" in any case
	 * and false for all other text.
	 */
	static Function<String, Boolean> booleanFromString() {
		return Functions2.forMethod(
				Boolean.class, "valueOf", new Class[]{String.class}, 
				String.class, Boolean.class, null, new Object[]{Functions2.VARIABLE});
	}
	
	/**
	 * Stores the value under key + ".expanded" using Boolean.toString and saves on
	 * expansionStateChanged; the caller still has to call install.
	 */
	public static PersistentControlState<Boolean> expansionState(Section section, String key, boolean def, Supplier<? extends IResource> resource) {
		return new PersistentControlState<Boolean>(
				section, key, "expanded", resource, Boolean.class, def, 
				Functions.toStringFunction(), booleanFromString(),
				"expansion", org.eclipse.ui.forms.events.IExpansionListener.class, "expansionStateChanged"
				);
	}
}
