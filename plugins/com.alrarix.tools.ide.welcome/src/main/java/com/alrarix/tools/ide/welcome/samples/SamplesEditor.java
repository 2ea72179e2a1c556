/*
 * Shows the samples page in an editor: createPartControl builds a SamplesBlock into the parent,
 * and dispose disposes of that block. The editor has nothing to save; it always reports itself as
 * not dirty and does not allow Save As, so both save methods are empty.
 */
package com.alrarix.tools.ide.welcome.samples;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor of the SamplesEditorInput, opened by OpenSamplesCommand: shows the samples web page in
 * a SamplesBlock. It never saves and is never dirty.
 */
public class SamplesEditor extends EditorPart {

	public static final String ID = "com.alrarix.tools.ide.welcome.samples"; //$NON-NLS-1$

	private SamplesBlock block;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// EditorPart leaves setting the site and the input to the subclass's init; the part name
		// comes from the input.
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		// The block exists only after createPartControl has run; until then it is null.
		block = new SamplesBlock();
		block.createPartControl(parent);
	}

	@Override
	public void dispose() {
		// Guards against dispose running when createPartControl never did.
		if (block != null)
			block.dispose();
		super.dispose();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
	}
}
