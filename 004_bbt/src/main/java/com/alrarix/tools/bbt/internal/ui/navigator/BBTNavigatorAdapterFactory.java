/*
 * Lets BAR file elements stand in for the workspace file they wrap, so resource and launch actions
 * accept them. Requests the element already satisfies return it unchanged, and anything else is
 * passed on to the file.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.core.utils.Adaptables;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

@SuppressWarnings ( "rawtypes" )
public class BBTNavigatorAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		Object result = null;
		// An object that is already the requested type is returned unchanged, with no lookup.
		if (adapterType.isInstance(adaptableObject)) {
			result = adaptableObject;
		}
		else if (adaptableObject instanceof BARFileElement) {
			BARFileElement nav = (BARFileElement) adaptableObject;
			// IFile and IResource requests get the wrapped file directly, while other types such
			// as ILaunchable go through the file's own adapters and may yield null.
			if (adapterType.isInstance(nav.getFile())) {
				result = nav.getFile();
			}
			else
				result = Adaptables.adapt(nav.getFile(), adapterType);
		}
		return result;
	}

	public Class[] getAdapterList() {
		return new Class[] {
				IFile.class,
				IResource.class,
				ILaunchable.class };
	}
}
