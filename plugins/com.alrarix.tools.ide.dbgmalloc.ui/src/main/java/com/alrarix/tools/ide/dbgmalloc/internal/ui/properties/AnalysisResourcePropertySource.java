/*
 * Adds a location row after the base name and path rows, with the resource's location in operating
 * system form.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.properties;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisResource;

import java.util.List;

import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Properties of a project or folder of an analysis session: adds its location.
 */
public class AnalysisResourcePropertySource extends AnalysisElementPropertySource {

	private static final String P_LOCATION = "location"; //$NON-NLS-1$

	private IAnalysisResource fResource;

	public AnalysisResourcePropertySource(IAnalysisResource resource) {
		super(resource);
		fResource = resource;
	}

	protected void addDescriptors(List descriptors) {
		super.addDescriptors(descriptors);
		descriptors.add(new PropertyDescriptor(P_LOCATION, Messages.getString("AnalysisResourcePropertySource.location"))); //$NON-NLS-1$
	}

	public Object getPropertyValue(Object id) {
		if (P_LOCATION.equals(id)) {
			// A null location gives a null value instead of throwing; any other id goes to the
			// base class.
			return fResource.getResource().getLocation() != null ? fResource.getResource().getLocation().toOSString() : null;
		}
		return super.getPropertyValue(id);
	}
}
