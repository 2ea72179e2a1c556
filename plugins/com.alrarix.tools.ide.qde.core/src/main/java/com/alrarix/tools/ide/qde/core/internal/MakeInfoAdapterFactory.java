/*
 * Turns a make document model, a project or the core plugin object into an IMakeInfo for the
 * platform's adapter lookup, building a new MakeInfo on every request; getAdapterList advertises
 * the single adapter type that getAdapter then produces.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.model.MakeDocumentModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Factory to retrieve the component's {@link MakeInfo} handle.
 * <br>
 * Internal use only.
 */
@SuppressWarnings("restriction")
public class MakeInfoAdapterFactory implements IAdapterFactory {

	public MakeInfoAdapterFactory() {
		super();
	}
	
    @SuppressWarnings("rawtypes")
	private static Class[] PROPERTIES = new Class[] {
    		IMakeInfo.class 
    	};
    
    @SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
        return PROPERTIES;
    }

    /**
     * The key argument is not checked, so any requested type gets a MakeInfo.
     */
    @SuppressWarnings("rawtypes")
	public Object getAdapter(Object element, Class key) {
    	try {
    		if (element instanceof MakeDocumentModel) {
    				return new MakeInfo((MakeDocumentModel) element);
    		} else if (element instanceof IProject) {
    				return new MakeInfo((IProject) element);
    		} else if (element instanceof QdeCorePlugin) {
    			return new MakeInfo();
    		}
		} catch (CoreException e) {
			// A failed MakeInfo construction is only logged, so the caller receives null.
			QdeCorePlugin.log(e);
		}

    	return null;
    }
}
