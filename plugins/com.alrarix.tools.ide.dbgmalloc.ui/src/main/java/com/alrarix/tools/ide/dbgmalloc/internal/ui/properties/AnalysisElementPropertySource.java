/*
 * Shows an analysis element in the Properties view as read-only rows. getPropertyDescriptors
 * collects rows through the overridable addDescriptors, and getPropertyValue answers the name and
 * path ids and returns null for any other id, so subclasses check their own ids first and fall
 * back here.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.properties;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Read-only properties of an analysis element (name and path); subclasses add their own.
 */
public class AnalysisElementPropertySource implements IPropertySource {

	/**
	 * Each id is both the descriptor id and the key getPropertyValue matches on, so subclass ids
	 * must not reuse these strings.
	 */
	protected static final String P_NAME = "name"; //$NON-NLS-1$
	protected static final String P_PATH = "path"; //$NON-NLS-1$

	private IAnalysisElement fElement;

	public AnalysisElementPropertySource(IAnalysisElement element) {
		fElement = element;
	}

	protected void addDescriptors(List descriptors) {
		descriptors.add(new PropertyDescriptor(P_NAME, Messages.getString("AnalysisElementPropertySource.name"))); //$NON-NLS-1$
		descriptors.add(new PropertyDescriptor(P_PATH, Messages.getString("AnalysisElementPropertySource.path"))); //$NON-NLS-1$
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		List list = new ArrayList();
		addDescriptors(list);
		return (IPropertyDescriptor[]) list.toArray(new IPropertyDescriptor[list.size()]);
	}

	public Object getPropertyValue(Object id) {
		if (P_NAME.equals(id)) {
			return fElement.getName();
		}
		if (P_PATH.equals(id)) {
			return fElement.getFullPath() != null ? fElement.getFullPath().toString() : null;
		}
		return null;
	}

	public Object getEditableValue() {
		return this;
	}

	/**
	 * No property counts as set, and reset and set do nothing, so every row stays read-only.
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
