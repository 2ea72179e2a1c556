/*
 * Loads a resource's address-translation settings (enabled flag, binary lookup folders and
 * execution signatures) into an AddressTranslationBlock, and writes the edited values back when OK
 * is pressed. createContents builds the composite, lets the block fill it, and only then calls
 * initializeContents, which needs the block to exist. performOk compares the block with the stored
 * values before overwriting them. If anything changed and the resource is a file open in the
 * kernel trace editor, it warns the user to reopen the log.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.properties;

import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.part.FileEditorInput;

public class AddressTranslationPropertyPage extends
PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * Owns the widgets and the values being edited; it is only set in createContents, so performOk
	 * and initializeContents assume the page contents were already created.
	 */
	private AddressTranslationBlock block;
	private Composite root;

	public AddressTranslationPropertyPage() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(1, true));
		root.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

		this.block = new AddressTranslationBlock();
		this.block.fillComposite(root);

		// Must come after fillComposite, because the block's setters work on widgets that
		// fillComposite creates.
		this.initializeContents();

		return this.root;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		IAdaptable element = this.getElement();
		// Returning false from performOk refuses the OK, so a page whose element is not a resource
		// keeps nothing.
		if (element == null)
			return false;

		IResource resource = element.getAdapter(IResource.class);
		if (resource == null)
			return false;

		// True when any one of the three settings differs from what is stored. The folder
		// comparison depends on order: the same folders in a different order count as a change.
		// Signatures are compared element by element with their equals method.
		boolean changed =
			!(AddressTranslationUtil.getAddressTranslationEnabled(resource) == this.block.isAddressTranslationEnabled() &&
				Arrays.equals(
					this.block.getBinaryLookupLocations().toArray(new IContainer[this.block.getBinaryLookupLocations().size()]),
					AddressTranslationUtil.getBinaryContainerLocations(resource)) &&
					Arrays.equals(
						this.block.getBinaryLoadMapping().getExecutionSignatures(),
						AddressTranslationUtil.getExecutionSignatures(resource)));

		// All three settings are written whether or not they changed; changed only decides whether
		// the warning appears.
		AddressTranslationUtil.setAddressTranslationEnabled(resource, this.block.isAddressTranslationEnabled());
		AddressTranslationUtil.storeBinaryContainerLocations(resource, (IContainer[])this.block.getBinaryLookupLocations().toArray(new IContainer[this.block.getBinaryLookupLocations().size()]));
		AddressTranslationUtil.storeExecutionSignatures(resource, this.block.getBinaryLoadMapping().getExecutionSignatures());

		// Only files can be open in an editor, so a changed folder or project never triggers the
		// warning.
		if (changed && resource instanceof IFile) {
			// we need to warn the user...
			IEditorReference[] refs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditors(
					new FileEditorInput((IFile)resource),
					"com.alrarix.tools.ide.SystemProfiler.ui.editor",
					IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
			// An editor matches only if both its input and its editor id match, so the same file
			// open in another editor does not trigger the warning.
			if (refs != null && refs.length > 0)
				MessageDialog.openWarning(this.root.getShell(), "Address Translation", "You will need to close and re-open your kernel trace log before the changes to address translation will take effect.");
		}

		return super.performOk();
	}

	protected void initializeContents() {
		IAdaptable element = this.getElement();
		if (element == null)
			return;

		IResource resource = element.getAdapter(IResource.class);
		if (resource == null)
			return;

		this.block.setAddressTranslationEnabled(AddressTranslationUtil.getAddressTranslationEnabled(resource));

		// An empty stored list leaves the block's own default folders in place instead of clearing
		// them; the same applies to the signatures below.
		IContainer[] containers = AddressTranslationUtil.getBinaryContainerLocations(resource);
		if (containers != null && containers.length > 0)
			this.block.setBinaryLookupLocations(Arrays.asList(containers));

		ExecutionSignature[] executionSignatures = AddressTranslationUtil.getExecutionSignatures(resource);
		if (executionSignatures != null && executionSignatures.length > 0) {
			this.block.getBinaryLoadMapping().setExecutionSignatures(executionSignatures);
		}
	}
}
