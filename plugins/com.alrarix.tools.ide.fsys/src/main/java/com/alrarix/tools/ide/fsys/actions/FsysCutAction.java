/*
 * Puts the selected resources on the clipboard for a later paste and marks them as cut. run first
 * reads the previous clipboard content, clears the cut mark on those resources and refreshes them.
 * It then stores the new selection, marks it and refreshes the viewer again.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.copy.FsysResourceTransfer;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.IFsysWResource;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

/**
 * Transfers the selected qnx resources into the clipboard's contents.
 */
public class FsysCutAction extends FsysSelectionListenerAction {
	/**
	 * Create a new instance.
	 * @param viewer the viewer containing this action
	 */
	public FsysCutAction(StructuredViewer viewer) {
		super(viewer, 3);
	}
	public FsysCutAction(StructuredViewer viewer, String title) {
		super(viewer, title, 3);
	}
	public FsysCutAction(StructuredViewer viewer, String title, ImageDescriptor image) {
		super(viewer, title, image, 3);
	}
	
	public void run() {
		FsysResourceTransfer resourceTransfer = FsysResourceTransfer.getInstance();
		Clipboard clipboard = new Clipboard(viewer.getControl().getDisplay());
		// cancel previous cut
		Object fromClipboard = null;
		// Previous contents are judged by their first element only; if it is a wrapped resource
		// still marked cut, the mark is cleared on every element.
		fromClipboard = clipboard.getContents(resourceTransfer);
		if (fromClipboard != null) {
			IFsysResource[] resources = (IFsysResource[]) fromClipboard;
			if (resources[0] instanceof IFsysWResource) {
				IFsysWResource wresource = (IFsysWResource)resources[0];
				if (wresource.getCutState()) {
					for (int i=0; i<resources.length; i++) {
						wresource = (IFsysWResource)resources[i];
						wresource.setCutState(false);
					}
					notifyResourceChanged(getViewer(), resources, 3);
				}
			}
		}
		Object data = this.getSelection();
		clipboard.setContents(new Object[]{data}, new Transfer[]{resourceTransfer});
		// The SWT Clipboard holds native resources, so it is disposed as soon as the contents are
		// set.
		clipboard.dispose();
		// initiate new cut
		IFsysResource[] resources = (IFsysResource[]) data;
		// Old marks are cleared before new ones are set, so a resource in both the old and the new
		// cut ends up marked.
		for (int i=0; i<resources.length; i++) {
			if (resources[i] instanceof IFsysWResource) {
				((IFsysWResource)resources[i]).setCutState(true);
			}
		}
		notifyResourceChanged(getViewer(), resources, 3);
	}
}
