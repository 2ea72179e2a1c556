/*
 * For each selected resource, calls delete(true, null) on the object returned by getTarget.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.core.IFsysResource;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Deletes the local workspace files of the selected resources.
 */
public class FsysDeleteTargetAction extends FsysSelectionListenerAction {
	/**
	 * Create a new instance.
	 */
	public FsysDeleteTargetAction(StructuredViewer viewer) {
		super(viewer, 4);
	}
	public FsysDeleteTargetAction(StructuredViewer viewer,String title) {
		super(viewer, title, 4);
	}
	public FsysDeleteTargetAction(StructuredViewer viewer,String title, ImageDescriptor image) {
		super(viewer, title, image, 4);
	}
	
	public void run() {
		IFsysResource[] fsysResources = getSelection();
		for( int i = 0; i < fsysResources.length; i++) {
			try {
				// A failure shows an error dialog for that resource and the loop goes on, so
				// several dialogs can appear in turn.
				fsysResources[i].getTarget().delete(true,null);
			} catch(Exception e) {
				MessageDialog.openError(getShell(), "Delete", "Could not delete local files: " + e.getMessage());
			}
		}
	}
}
