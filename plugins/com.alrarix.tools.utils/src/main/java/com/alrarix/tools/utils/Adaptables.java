package com.alrarix.tools.utils;

import com.google.common.base.Function;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * For interfacing with {@link IAdaptable} on a cleaner API basis
 */
public class Adaptables {
	private Adaptables() {}

	/**
	 * Generic cleaner adaptation of an object.
	 * 
	 * @param object object you want adapted
	 * @param type type you expect adapted to be
	 * @return an adapted object or null
	 */
	public static <T> T adapt(Object object, Class<? extends T> type) {
		T result = null;

		// A null object fails isInstance, is not IAdaptable and is null, so every branch is
		// skipped and null is returned.
		if (type.isInstance(object)) {
			// short-cut
			result = (T) object;
		} else if (object instanceof IAdaptable) {
			// The cast makes the call pick the IAdaptable overload; without it the call would
			// resolve back to this method and recurse endlessly.
			result = adapt((IAdaptable) object, type);
		} else if (object != null) {
			result = (T) Platform.getAdapterManager().getAdapter(object, type);
		}

		return result;
	}

	/**
	 * Similar to {@link #adapt(Object, Class)} but takes the type of IAdaptable instead of Object so its no
	 * longer so ambiguous when picking an overloaded method.
	 * 
	 * @param adaptable adaptable you want adapted
	 * @param type type you expect adapted to be
	 * @return an adapted object or null
	 */
	public static <T> T adapt(IAdaptable adaptable, Class<? extends T> type) {
		T result = (T) adaptable.getAdapter(type);

		// The platform adapter manager is consulted only when the object's own getAdapter gives
		// null.
		if (result == null) {
			result = (T) Platform.getAdapterManager().getAdapter(adaptable, type);
		}

		return result;
	}

	/**
	 * Creates a {@link Function} for adapting objects to a given type
	 * 
	 * @param type type you expect adapted to be
	 * @return adapting function
	 */
	public static <T> Function<Object, T> adaptFunction(final Class<? extends T> type) {
		return new Function<Object, T>() {
			public T apply(Object input) {
				return adapt(input, type);
			}
		};
	}
}
