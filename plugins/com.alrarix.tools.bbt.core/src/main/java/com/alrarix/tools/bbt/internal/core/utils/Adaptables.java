/*
 * Converts an object to a requested type by trying, in order, a direct cast, the object's own
 * IAdaptable.getAdapter, and finally the platform adapter manager, returning null when none of
 * them yields a result.
 */
package com.alrarix.tools.bbt.internal.core.utils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class Adaptables {
	private Adaptables() {
		// Prevent class from being instantiated
	}
	
	public static <T> T adapt(Object object, Class<? extends T> clazz)
	{
		T result = null;
		if (clazz.isInstance(object)) {
			result = (T)object;
		} else if (object instanceof IAdaptable) {
			result = adapt((IAdaptable)object, clazz);
		} else {
			result = (T)Platform.getAdapterManager().getAdapter(object, clazz);
		}
		return (result);
	}
	
	public static <T> T adapt(IAdaptable object, Class<? extends T> clazz)
	{
		T result = null;
		if (clazz.isInstance(object)) {
			result = (T)object;
		} else {
			// The object is asked first; the adapter manager is used only when the object's own
			// getAdapter returns null.
			result = (T)object.getAdapter(clazz);
			if (result == null) {
				result = (T)Platform.getAdapterManager().getAdapter(object, clazz);
			}
		}
		return (result);
	}
}
