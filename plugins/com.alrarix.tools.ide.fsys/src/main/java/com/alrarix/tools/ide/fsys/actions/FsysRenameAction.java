/*
 * Renames one resource shown in a viewer. run takes the first resource from getSelection, which
 * falls back to the folder the table is currently showing when nothing is selected. It asks for a
 * new name in a dialog prefilled with the current name and moves the resource within its own
 * parent under that name. It then notifies the viewer about the parent, and any IOException or
 * CoreException from the move is shown in an error dialog.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.FsysInputDlg;
import com.alrarix.tools.ide.fsys.ui.FsysOperationErrorRequestor;
import com.alrarix.tools.ide.fsys.ui.FsysTableContentProvider;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;

/**
 * This class renames a resource in the viewer.
 */
public class FsysRenameAction extends FsysSelectionListenerAction {

	public FsysRenameAction(StructuredViewer viewer) {
		super(viewer, 19);
	}

	public FsysRenameAction(StructuredViewer viewer, String text) {
		super(viewer, text, 19);

	}

	public FsysRenameAction(StructuredViewer viewer, String text,
			ImageDescriptor image) {
		super(viewer, text, image, 19);
	}

	/**
	 * Checking the selection for applicability of use of this action.
	 */
	public boolean isApplicable() {
		// Always enabled; run does nothing when getSelection returns no resource.
		return true;
	}

	public void run() {
		IFsysResource[] selection = getSelection();
		if (selection == null || selection.length == 0) {
			return;
		}
		// Only the first resource is renamed; any further selected resources are ignored.
		IFsysResource resource = selection[0];

		 
		FsysInputDlg dlg = new FsysInputDlg(getShell(),
				Messages.getString("FsysRenameAction.ren_title"), //$NON-NLS-1$
				Messages.getString("FsysRenameAction.ren_msg"), //$NON-NLS-1$
				resource.getName(),new IInputValidator() {
					// Accepts any text, so the dialog never blocks confirmation.
					public String isValid(String newText) {
						return null;
					}
				}, "IMAGE_LARGE_RENAME");
		
		// Cancelling leaves the resource untouched; any other return code goes on to read the
		// entered value.
		if (IDialogConstants.CANCEL_ID == dlg.open()) {
			return;
		}		
		String newName = dlg.getValue();

		Exception ex = null;
		FsysOperationErrorRequestor errorRequestor = new FsysOperationErrorRequestor(
			getShell(),
			Messages.getString("FsysRenameAction.titleError"), //$NON-NLS-1$
			Messages.getString("FsysRenameAction.msgError")); //$NON-NLS-1$
		try {
			// Moving into its own parent under a new name acts as the rename; the parent must be
			// an FsysFolderResource for the cast to succeed.
			FsysResource.move( resource, newName, (FsysFolderResource)resource.getParent(), errorRequestor,
					new NullProgressMonitor());
            // Reached only when move returns without throwing, so the parent's listing is
            // refreshed after a completed rename.
            notifyResourceChanged( this.getViewer(), new IFsysResource[]{resource.getParent()},3);
		} catch (IOException e) {
			ex = e;
		} catch (CoreException e) {
			ex = e;
		}
		// Both exception types end up here and are shown with the exception's own message.
		if( ex != null) {
			MessageDialog.openError(getShell(), Messages
							.getString("FsysRenameAction.ren_err_msg"), ex //$NON-NLS-1$
							.getMessage());
		}

	}
	/*
	 * returns resource to work with for table viewer
	 */
    protected FsysFolderResource getContainerResource(){
        // Assumes the viewer is a TableViewer whose content provider is an
        // FsysTableContentProvider.
        TableViewer tableViewer = (TableViewer)getViewer();
        FsysTableContentProvider provider  = (FsysTableContentProvider)tableViewer.getContentProvider();
        return provider.getCurrentResource();
    }    

	public IFsysResource[] getSelection() {
        IFsysResource[] resources = super.getSelection();
        if( resources == null || resources.length == 0){
            // With nothing selected, the folder currently shown becomes the target, so run renames
            // that folder; if it is null, the empty or null result makes run return early.
            FsysFolderResource container = getContainerResource();
            if( container != null){
                resources = new IFsysResource[]{ container };
            }
        }
        return resources;
    }
}
