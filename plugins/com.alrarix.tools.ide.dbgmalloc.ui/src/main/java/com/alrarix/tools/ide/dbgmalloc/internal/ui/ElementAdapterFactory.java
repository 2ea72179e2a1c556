/*
 * Adapts analysis model elements to workspace resources, property sources and a workbench adapter
 * so platform views can show them. The platform reads getAdapterList for the supported target
 * types and then calls getAdapter with one of them. Only IAnalysisElement objects are handled; any
 * other object, or a target type not matched below, yields null.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisFile;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisResource;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.properties.AnalysisElementPropertySource;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.properties.AnalysisFilePropertySource;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.properties.AnalysisResourcePropertySource;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.properties.AnalysisSessionPropertySource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

public class ElementAdapterFactory implements IAdapterFactory {
	/**
	 * Lists the target types getAdapter answers; the adapter manager consults this list to decide
	 * which requests reach this factory.
	 */
	private static final Class[] ADAPTERS= new Class[]{IWorkspaceRoot.class, IProject.class, IResource.class, IPropertySource.class, IWorkbenchAdapter.class};
	/**
	 * A single workbench adapter, which has no fields, is shared by all elements.
	 */
	private AnalysisWorkbenchAdapter fWorkbenchAdapter= new AnalysisWorkbenchAdapter();

	/**
	 * @see IAdapterFactory#getAdapterList()
	 */
	@Override
	public Class[] getAdapterList() {
		return ADAPTERS;
	}

	/**
	 * @see IAdapterFactory#getAdapter(Object, Class)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adaptableObject instanceof IAnalysisElement) {
			IAnalysisElement elem= (IAnalysisElement) adaptableObject;

			if (adapterType.equals(IWorkspaceRoot.class)) {
				// Every element maps to the resource of its model, whatever kind of element it is.
				return elem.getModel().getResource();
			} else if (adapterType.equals(IProject.class)) {
				// Sessions map to their session project; other elements map to the project of
				// their resource, or null when they have no resource.
				if (elem instanceof IAnalysisSession)
					return ((IAnalysisSession) elem).getSessionProject();
				IResource resource= elem.getResource();
				if ( resource != null)
					return resource.getProject();
			} else if (adapterType.equals(IResource.class)) {
				if (elem instanceof IAnalysisSession)
					return ((IAnalysisSession) elem).getSessionProject();
				return elem.getResource();
			} else if (adapterType.equals(IPropertySource.class)) {
				// Checked from session to file to resource, the first match picks the property
				// source, and any other element gets the generic one; each call builds a new
				// property source.
				if (elem instanceof IAnalysisSession)
					return  new AnalysisSessionPropertySource((IAnalysisSession) elem);
				if (elem instanceof IAnalysisFile)
					return  new AnalysisFilePropertySource((IAnalysisFile) elem);
				if (elem instanceof IAnalysisResource)
					return  new AnalysisResourcePropertySource((IAnalysisResource) elem);
				return new AnalysisElementPropertySource(elem);
			} else if (adapterType.equals(IWorkbenchAdapter.class)) {
				return fWorkbenchAdapter;
			}
		}
		return null;
	}
}
