/*
 * Supplies Eclipse adapters for coverage model objects. getAdapter first checks which adapter type
 * was asked for, then checks what kind of element the object is. It returns an action filter, a
 * property source matching the element kind, a deferred workbench adapter, or the shared workbench
 * adapter. Any unmatched pairing of type and object yields null.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.properties.CoverageFunctionPropertySource;
import com.alrarix.tools.ide.coverage.internal.ui.properties.CoverageResourcePropertySource;
import com.alrarix.tools.ide.coverage.internal.ui.properties.CoverageSessionPropertySource;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

class CoverageElementAdapterFactory implements IAdapterFactory {

    /**
     * Created once per factory and returned for every coverage element, for both IWorkbenchAdapter
     * and IWorkbenchAdapter2 requests, so any state it keeps is shared by all of them.
     */
    private final CoverageWorkbenchAdapter workbenchAdapter; 
    
    public CoverageElementAdapterFactory() {
        workbenchAdapter = new CoverageWorkbenchAdapter();
    }
    
	public Object getAdapter(Object adaptableObject, Class adapterType){
		// An object that already implements the requested type is returned as itself before any
		// type-specific branch runs. For example, a session that also implemented IPropertySource
		// would never get a CoverageSessionPropertySource.
		if (adapterType.isInstance(adaptableObject)) {
			return adaptableObject;
		} 
		if (adapterType == IActionFilter.class) {
			if (adaptableObject instanceof ICoverageElement) {
				return new CoverageActionFilter();
			} 
		} else if (adapterType == IPropertySource.class) {
			// Session is tested before resource and function, so an object implementing more than
			// one of these interfaces gets the session property source.
			if (adaptableObject instanceof ICoverageSession) {
			    return new CoverageSessionPropertySource ((ICoverageSession) adaptableObject);
			} else if (adaptableObject instanceof ICoverageResource) {
                return new CoverageResourcePropertySource ((ICoverageResource) adaptableObject);
            } else if (adaptableObject instanceof ICoverageFunction) {
                return new CoverageFunctionPropertySource ((ICoverageFunction) adaptableObject);
            }
        } else if (adapterType == IDeferredWorkbenchAdapter.class) {
			if (adaptableObject instanceof ICoverageElement) {
				return new CoverageDeferredWorkBenchAdapter((ICoverageElement) adaptableObject);
			} 
        } else if (adapterType == IWorkbenchAdapter.class) {
            if (adaptableObject instanceof ICoverageElement) {
                return workbenchAdapter;
            } 
        } else if (adapterType == IWorkbenchAdapter2.class) {
            if (adaptableObject instanceof ICoverageElement) { 
                return workbenchAdapter;
            } 
        }
		
		// Reached when the type is not handled or the object is not the matching kind, for example
		// an IPropertySource request for a coverage element that is neither a session, a resource
		// nor a function.
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] {
			IPropertySource.class,
			IActionFilter.class,
            IWorkbenchAdapter.class,
			IDeferredWorkbenchAdapter.class
			};

	}


}
