package com.alrarix.tools.ide.emf.util;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;

/**
 * Utility functions for adaptable items
 * 
 */
public class AdapterUtil {
    private AdapterUtil() {
    }
    
    /**
     * Gets the adapter for the object
     * 
     * @param <T> the type of adapter to get
     * @param object the object to adapt
     * @param type the type of adapter to get
     * @param adapterFactory the factory to use to create the adapter
     * @return the adapter instance
     */
    @SuppressWarnings("unchecked")
    public static <T> T getAdapter(EObject object, Class<T> type, AdapterFactory adapterFactory) {
        // The cast is unchecked. If the factory returns another type, the ClassCastException
        // surfaces at the caller's assignment, not here.
        return (T)adapterFactory.adapt(object, type); 
    }
}
