package com.alrarix.tools.utils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * Utilities related to adaptation.
 */

public class Adaptables {

    /**
     * Static utilities only; not instantiable.
     */
    private Adaptables() {
    }

    /**
     * Returns {@code object}, adapted to the requested type.
     *
     * @param object the object to adapt.
     * @param type the type to attempt to adapt to.
     * @return an instance of the requested type, {@code null} if the
     *         object cannot be adapted.
     */
    @SuppressWarnings("unchecked")
    public static <T> T adapt(Object object, Class<? extends T> type) {
        // Order of attempts: a direct instance of the type, then the object's own getAdapter, then
        // the platform adapter manager. The result is null only when all of them fail.
        T result = null;
        if (type.isInstance(object)) {
            result = (T) object;
        } else if (object instanceof IAdaptable) {
            result = adapt((IAdaptable) object, type);
        } else {
            result = (T) Platform.getAdapterManager().getAdapter(object, type);
        }
        return result;
    }

    /**
     * Returns {@code adaptable}, adapted to the requested type.
     *
     * @param adaptable the object to adapt.
     * @param type the type to attempt to adapt to.
     * @return an instance of the requested type, {@code null} if the
     *         object cannot be adapted.
     */
    @SuppressWarnings("unchecked")
    public static <T> T adapt(IAdaptable adaptable, Class<? extends T> type) {
        // The platform adapter manager is asked only when the object's own getAdapter answers
        // null.
        T result = (T) adaptable.getAdapter(type);
        if (result == null) {
            result = (T) Platform.getAdapterManager().getAdapter(adaptable, type);
        }
        return result;
    }
}
