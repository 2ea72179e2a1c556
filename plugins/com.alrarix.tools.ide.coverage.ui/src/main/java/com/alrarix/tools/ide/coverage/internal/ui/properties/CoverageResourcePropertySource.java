/*
 * Merges the standard Eclipse file or resource properties of a coverage resource with its coverage
 * figures into one read-only property source. The constructor adapts the coverage resource to an
 * IResource and picks the matching Eclipse property source. Descriptor and value requests then go
 * to that source first and to a CoveragePropertySource second.
 */
package com.alrarix.tools.ide.coverage.internal.ui.properties;

import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.views.properties.FilePropertySource;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.ResourcePropertySource;

public class CoverageResourcePropertySource implements IPropertySource {

	private final CoveragePropertySource coverageProperties;
	private final IPropertySource fileResourceProperty;
	public CoverageResourcePropertySource(ICoverageResource resource)
	{
		coverageProperties=new CoveragePropertySource(resource);
		// When the adapter yields no resource, only the coverage properties are shown.
		IResource res=resource.getAdapter(IResource.class);
		if(res!=null) {
			if(res instanceof IFile)
				fileResourceProperty=new FilePropertySource((IFile)res);
			else
				fileResourceProperty=new ResourcePropertySource(res);
		}
		else 
			fileResourceProperty=null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] fileDescriptors=new IPropertyDescriptor[0];
		if(fileResourceProperty!=null)
			fileDescriptors=fileResourceProperty.getPropertyDescriptors();
		int superLength=fileDescriptors.length;
		IPropertyDescriptor[] coverageDescriptors=coverageProperties.getPropertyDescriptors();
		// A fresh array is built on each call, with the resource descriptors first and the
		// coverage descriptors after them.
		IPropertyDescriptor[] descriptors=new IPropertyDescriptor[superLength + coverageDescriptors.length];
		System.arraycopy(fileDescriptors, 0, descriptors, 0, superLength);
		System.arraycopy(coverageDescriptors, 0, descriptors, superLength, coverageDescriptors.length);
		return descriptors;
	}

	public Object getPropertyValue(Object name) {
		Object ret=null;
		if(fileResourceProperty!=null)
			ret= fileResourceProperty.getPropertyValue(name);
		// A null from the resource source, or the lack of any resource source, passes the id on to
		// the coverage source.
		if(ret==null)
			ret= coverageProperties.getPropertyValue(name);
		return ret;
	}

	public Object getEditableValue() {
		// Unlike the other two sources, this one returns itself as the editable value.
		return this;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
	

	public boolean isPropertySet(Object id) {
		return false;
	}
}
