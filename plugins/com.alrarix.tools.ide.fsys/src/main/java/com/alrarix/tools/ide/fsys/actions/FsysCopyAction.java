package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.copy.FsysResourceTransfer;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.IFsysWResource;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

/**
 * Standard action for copying the selected resources to the clipboard.
 */
public class FsysCopyAction extends FsysSelectionListenerAction{
	
	/**
	 * Create a new <code>FsysCopyAction</code>.
	 * 
	 * @param viewer structured viewer
	 */
	public FsysCopyAction(StructuredViewer viewer) {
		super(viewer, 67);
	}
	
	/**
	 * Create a new <code>FsysCopyAction</code>.
	 * 
	 * @param viewer structured viewer
	 * @param text text for action
	 */
	public FsysCopyAction(StructuredViewer viewer, String text) {
		super(viewer, text, 67);
	}
	
	/**
	 * Create a new <code>FsysCopyAction</code>.
	 * 
	 * @param viewer structured viewer
	 * @param text text for action
	 * @param image image for action
	 */
	public FsysCopyAction(StructuredViewer viewer, String text, ImageDescriptor image) {
             super(viewer, text, image, 67);
	}

	/**
	 * Puts the current selection on the clipboard.
	 * 
	 * @see IAction#run()
	 */
	public void run() {
		FsysResourceTransfer resourceTransfer = FsysResourceTransfer.getInstance();
		Clipboard clipboard = new Clipboard(viewer.getControl().getDisplay());
		Object data = null;
		
		/* If the clipboard already holds resources marked as cut,
		 clear their cut state before the new selection replaces them. */
		Object fileData = null;
		FsysResourceTransfer transfer = FsysResourceTransfer.getInstance();
		fileData = clipboard.getContents(transfer);
		if(fileData != null) {
			IFsysResource[] copiedResources = (IFsysResource[]) fileData;
			// The cut state is read from the first element only. When it is set, every element is
			// cast to IFsysWResource and cleared, so the clipboard contents are expected to be all
			// of that type.
			if(copiedResources[0] instanceof IFsysWResource) {
				IFsysWResource wresource = (IFsysWResource) copiedResources[0];
				if(wresource.getCutState()) {
					for(int i=0; i < copiedResources.length; i++) {
						wresource = (IFsysWResource) copiedResources[i];
						wresource.setCutState(false);
					}
					this.notifyResourceChanged(getViewer(), copiedResources, 3);
				}
			}
		}
		data = getSelection();	
		// Replaces whatever was on the clipboard, so a copy always overrides a pending cut of the
		// previous contents.
		clipboard.setContents(new Object[] {data}, new Transfer[] {resourceTransfer});	
		// Each run creates its own Clipboard, so it is disposed here.
		clipboard.dispose();
	}
}
