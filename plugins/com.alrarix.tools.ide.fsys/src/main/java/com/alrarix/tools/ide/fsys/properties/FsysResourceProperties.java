/*
 * Serves as a property page that hands content creation and validity to a
 * FsysResourcePropertyAdapter taken from the selected element; createContents must run before
 * isValid, because it is the only place that sets the adapter.
 */
package com.alrarix.tools.ide.fsys.properties;

import com.alrarix.tools.ide.fsys.core.IFsysResource;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class FsysResourceProperties extends PropertyPage {

	FsysResourcePropertyAdapter adapter;
	static Class adapterClass;

	protected Control createContents(Composite parent) {
		IFsysResource resource = (IFsysResource)getElement();
		IAdaptable adaptable = (IAdaptable) resource;
		// The class literal is stored in the static field on first use and reused by later pages.
		adapter = (FsysResourcePropertyAdapter) adaptable
				.getAdapter(adapterClass != null ? adapterClass
						: (adapterClass = FsysResourcePropertyAdapter.class));
		Control control = adapter.createContents(parent, this);
		adapter.initContents();
		return control;
	}
	
	
	public boolean okToLeave() {
		return super.okToLeave();
	}
	
	public boolean performOk() {
		return super.performOk();
	}
	
	public boolean isValid() {
		return adapter.isValid();
	}
	
	public void updateApplyButton() {
		super.updateApplyButton();		
	}	
}
