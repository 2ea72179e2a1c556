/*
 * Edits the data definition setting of one resource, handing all widgets to a
 * DataDefinitionFilesBlock. createContents builds the block and loads it from the resource that
 * the page's element adapts to. Apply writes the block back to that resource and warns that
 * changes take effect only on reopen, and OK runs apply before the base class. Defaults clears the
 * resource's stored input and reloads the block.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.properties;

import com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter.DataDefinitionFilesBlock;
import com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter.UserEventUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class DataDefinitionFilesPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private DataDefinitionFilesBlock block;
	
	public DataDefinitionFilesPropertyPage() {
	}

    
    @Override
    protected Control createContents(Composite parent) {
    	Composite container = new Composite(parent,SWT.NONE);
        container.setLayout(new GridLayout(1,true));
        container.setLayoutData(new GridData(GridData.FILL_BOTH|GridData.HORIZONTAL_ALIGN_FILL|GridData.VERTICAL_ALIGN_FILL));
        
        block = new DataDefinitionFilesBlock();
        block.fillComposite(container);
        
        // If the element does not adapt to IResource, the block keeps its initial contents.
        IResource resource = getElement().getAdapter(IResource.class);
        if (resource != null) {
        	block.initializeUsingResource(resource);
        }
        
        return container;
    }
	
    public boolean performOk() {
        performApply();
        return super.performOk();
    }
    
    protected void performApply() {
        IResource res = getElement().getAdapter(IResource.class);
        // The adapter lookup is repeated here, and its result, which may be null, goes to the
        // block unchanged.
        block.persistToResource(res);
        // show notice
        MessageDialog.openInformation(block.getShell(), "Next Open", "Changes won't apply until the file is re-opened");
	}

	protected void performDefaults() {
		IResource resource = getElement().getAdapter(IResource.class);
		// The reset stores type 0 and a null value; reloading the block afterwards makes the
		// widgets show that reset state.
		UserEventUtil.setUserDataDefinitionInput(resource, 0, null);
		if (resource != null) {
			block.initializeUsingResource(resource);
		}
	}

}
