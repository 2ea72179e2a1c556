package com.alrarix.tools.ide.target.internal.ui;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Adapts target data elements to the workbench adapter (labels and images) and to the action
 * filter that plugin.xml object contributions test.
 */
public class TargetAdapterFactory implements IAdapterFactory {

	private static final Class[] ADAPTER_LIST = new Class[] { IWorkbenchAdapter.class, IActionFilter.class };

	private final TargetWorkbenchAdapter workbenchAdapter = new TargetWorkbenchAdapter();

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adaptableObject instanceof ITargetDataElement) {
			if (adapterType == IWorkbenchAdapter.class)
				return workbenchAdapter;
			if (adapterType == IActionFilter.class)
				return new TargetTypeElementActionFilter((ITargetDataElement) adaptableObject);
		}
		return null;
	}

	public Class[] getAdapterList() {
		return ADAPTER_LIST;
	}
}
