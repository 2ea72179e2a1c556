/*
 * Opens the standard workbench property dialog for the viewer's selection, then notifies the
 * viewer about the first selected resource so its shown property data is updated.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.core.IFsysResource;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Display the property dialog for the current resource selection.
 */
public class FsysDisplayPropertyAction extends FsysSelectionListenerAction {
	/**
	 * Built in every constructor with the viewer as its selection source, so it acts on whatever
	 * the viewer has selected when run.
	 */
	private PropertyDialogAction standardPropertyAction;

	/**
	 * Create a new instance.
	 */
	public FsysDisplayPropertyAction(StructuredViewer viewer) {
		super(viewer, 23);
		standardPropertyAction = new PropertyDialogAction(getShell(), viewer);
	}
	public FsysDisplayPropertyAction(StructuredViewer viewer, String title) {
		super(viewer, title, 23);
		standardPropertyAction = new PropertyDialogAction(getShell(), viewer);
	}
	public FsysDisplayPropertyAction(StructuredViewer viewer,String title, ImageDescriptor image) { 
		super(viewer, title, image, 23);
		standardPropertyAction = new PropertyDialogAction(getShell(), viewer);
	}
	
	public void run() {
		standardPropertyAction.run();
		// make sure we update the property data
		IFsysResource resource = (IFsysResource)selection.getFirstElement();
		notifyResourceChanged(getViewer(), new IFsysResource[] { resource }, 3);
	}

}
