package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.core.utils.Adaptables;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

public class BBTNavigatorAdapterFactory implements IAdapterFactory {

	/**
	 * Returns null unless the object already has the requested type or is a BARFileElement; a
	 * BARFileElement answers through its file.
	 */
	public Object getAdapter( Object adaptableObject, Class adapterType ) {
		Object result = null;
		
		// If the adaptable object is actually an instance of the expected
		// adapter type then don't do any further processing and return it as-is
		if( adapterType.isInstance( adaptableObject ) ) {
			result = adaptableObject;
		} else {
			// If the object is a BAR file element then it will have an associated
			// IFile object
			if( adaptableObject instanceof BARFileElement ) {
				BARFileElement element = (BARFileElement)adaptableObject;
				
				// Check if the IFile object is an instance of the expected adapter
				// type.  If so return it as-is
				if( adapterType.isInstance( element.getFile() ) ) {
					result = element.getFile();
				} else {
					// The file itself is not of the requested type, so Adaptables is asked to
					// adapt it.
					result = Adaptables.adapt( element.getFile(), adapterType );
				}
			}
		}
		
		return result;
	}

	/**
	 * These are the types this factory is registered for; getAdapter reaches them through a
	 * BARFileElement's file.
	 */
	public Class[] getAdapterList() {
		return new Class[] {
			IFile.class,
			IResource.class,
			ILaunchable.class
		};
	}

}
