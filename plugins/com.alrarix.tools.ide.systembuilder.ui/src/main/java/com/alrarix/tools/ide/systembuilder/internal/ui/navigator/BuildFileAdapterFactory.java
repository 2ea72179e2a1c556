/*
 * Adapts navigator build file entries to workspace resources. An object that already is the
 * requested type is returned as is, and IResource-family requests on a BuildFileElement go to that
 * element, while getAdapterList advertises IResource and IFile.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.navigator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * BuildFileAdapterFactory is an <code>IAdapterFactory</code> that adapts
 * {@link BuildFileElement}s to the resources they represent.
 */
public class BuildFileAdapterFactory implements IAdapterFactory
{
	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		Object result = null;
		// Any other combination yields null, for example a BuildFileElement asked for a
		// non-resource type.
		if (adapterType.isInstance(adaptableObject))
		{
			result = adaptableObject;
		}
		else if ((adaptableObject instanceof BuildFileElement) && IResource.class.isAssignableFrom(adapterType))
		{
			result = ((BuildFileElement) adaptableObject).getAdapter(adapterType);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public Class[] getAdapterList()
	{
		return new Class[] { IResource.class, IFile.class };
	}
}
