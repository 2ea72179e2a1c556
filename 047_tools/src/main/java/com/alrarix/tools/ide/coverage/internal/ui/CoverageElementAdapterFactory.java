/*
 * Adapts coverage model objects to the workbench action-filter and property-source interfaces.
 * Both interface classes are looked up by name on first use and cached in static fields that
 * getAdapter and getAdapterList share, so whichever method runs first fills the cache. getAdapter
 * chooses the adapter from the requested type and the runtime type of the object. getAdapterList
 * reports the two types it can serve.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.properties.CoverageFilePropertySource;
import com.alrarix.tools.ide.coverage.internal.ui.properties.CoverageFunctionPropertySource;
import com.alrarix.tools.ide.coverage.internal.ui.properties.CoverageResourcePropertySource;
import com.alrarix.tools.ide.coverage.internal.ui.properties.CoverageSessionPropertySource;

import org.eclipse.core.runtime.IAdapterFactory;

class CoverageElementAdapterFactory implements IAdapterFactory {

	/**
	 * Cached IActionFilter class, null until the first lookup by either method;
	 * propertySourceClass below is cached the same way.
	 */
	static Class actionFilterClass;
	static Class propertySourceClass;

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// An object that already implements the requested type is returned as is, before any class
		// lookup.
		if (adapterType.isInstance(adaptableObject))
		    return adaptableObject;

		Class clazz = actionFilterClass;
		
		if (clazz == null) {
		    try {
		        // If the lookup fails, the ClassNotFoundException is rethrown as a
		        // NoClassDefFoundError carrying the same message.
		        clazz = Class.forName("org.eclipse.ui.IActionFilter"); //$NON-NLS-1$
		    } catch (ClassNotFoundException e) {
		        throw new NoClassDefFoundError(e.getMessage());
		    }
		    actionFilterClass = clazz;
		}
		
		if (adapterType == clazz) {
		    if (adaptableObject instanceof ICoverageElement) {
		        // Any ICoverageElement gets a new CoverageActionFilter; any other object falls
		        // through to null.
		        return new CoverageActionFilter();
		    }
		}
		else {
		    clazz = propertySourceClass;
		    
		    if (clazz == null) {
		        try {
		            clazz = Class.forName("org.eclipse.ui.views.properties.IPropertySource"); //$NON-NLS-1$
		        } catch (ClassNotFoundException e) {
		            throw new NoClassDefFoundError(e.getMessage());
		        }
		        propertySourceClass = clazz;
		    }
		    
		    if (adapterType == clazz) {
			    // The checks run in this order, so an object implementing several of these
			    // interfaces gets the first matching property source, e.g. an ICoverageFile that
			    // is also an ICoverageResource gets CoverageFilePropertySource.
			    if (adaptableObject instanceof ICoverageFile) {
			        return new CoverageFilePropertySource((ICoverageFile) adaptableObject);
			    }
			    else if (adaptableObject instanceof ICoverageResource) {
			        return new CoverageResourcePropertySource((ICoverageResource) adaptableObject);
			    }
			    else if (adaptableObject instanceof ICoverageFunction) {
			        return new CoverageFunctionPropertySource((ICoverageFunction) adaptableObject);
			    }
			    else if (adaptableObject instanceof ICoverageSession) {
			        return new CoverageSessionPropertySource((ICoverageSession) adaptableObject);
			    }
		    }
		}
	        
		// Reached for an unsupported adapter type, or for an object implementing none of the
		// checked interfaces.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
	    Class clazz = propertySourceClass;
	    
	    if (clazz == null) {
	        try {
	            clazz = Class.forName("org.eclipse.ui.views.properties.IPropertySource"); //$NON-NLS-1$
	        } catch (ClassNotFoundException e) {
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	        propertySourceClass = clazz;
	    }
	    
	    Class aClazz = actionFilterClass;
	    if (aClazz == null) {
	        try {
	            aClazz = Class.forName("org.eclipse.ui.IActionFilter"); //$NON-NLS-1$
	        } catch (ClassNotFoundException e) {
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	        actionFilterClass = aClazz;
	    }
	    
		// The property source type comes first and the action filter second; if either lookup
		// fails, an error is thrown and no array is returned.
		return new Class[] {clazz, aClazz};
	}
}
