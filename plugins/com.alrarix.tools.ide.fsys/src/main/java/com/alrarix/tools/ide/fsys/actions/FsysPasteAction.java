package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.copy.FsysCopyOperation;
import com.alrarix.tools.ide.fsys.copy.FsysFileCopyOperation;
import com.alrarix.tools.ide.fsys.copy.FsysResourceCopyOperation;
import com.alrarix.tools.ide.fsys.copy.FsysResourceTransfer;
import com.alrarix.tools.ide.fsys.copy.FsysWsResourceCopyOperation;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.FsysTableContentProvider;
import com.alrarix.tools.ide.fsys.ui.IFsysWResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Pastes clipboard content from this filesystem, native files or workbench resources into the
 * selected or shown folder, deleting cut sources afterward.
 */
public class FsysPasteAction extends FsysSelectionListenerAction {

	/**
	 * Error on folder/file drop
	 */
	private static final String TEXT_ERROR_MOVE = "FsysDropAdapter.err_move"; //$NON-NLS-1$
	private boolean isCancel;
	private boolean alwaysOverwrite;
	private List	changeListeners = new ArrayList();
	private boolean isCut;
	private Transfer	transfer;	// transfer to make the data copied.
	private Object		fromClipboard;

	/**
	 * @param viewer
	 */
	public FsysPasteAction( StructuredViewer viewer ) {
		super( viewer, 23 );
	}

	/**
	 * @param viewer
	 * @param text
	 */
	public FsysPasteAction( StructuredViewer viewer, String text ) {
		super( viewer, text, 23 );
	}

	/**
	 * @param viewer
	 * @param text
	 * @param image
	 */
	public FsysPasteAction( StructuredViewer viewer, String text, ImageDescriptor image ) {
		super( viewer, text, image, 23 );
	}


	/**
	 * Flags are reset per paste so a cancel or "overwrite all" from an earlier paste does not
	 * carry over.
	 */
	public void run(){
		isCancel = false;
		alwaysOverwrite = false;
		isCut = false;
		
		// fromClipboard and transfer are filled by isApplicable(), so run() relies on that call
		// having happened first.
		if ( null != fromClipboard) {
			performCopy();
		}
	}

	/**
	 * Copies the clipboard content into the selected folder.
	 * @return boolean - always false
	 */
	protected boolean performCopy() {
		MultiStatus	problems = new MultiStatus( "com.alrarix.tools.ide.fsys", IStatus.INFO, Messages.getString( TEXT_ERROR_MOVE ), null ); //$NON-NLS-1$
		IFsysResource targetRes = getSelection()[0];
		FsysFolderResource	target = null;
		
		// Pasting onto a file targets the folder that contains it; other resource types cancel the
		// paste silently.
		if ( targetRes instanceof FsysFolderResource ) {
			target = (FsysFolderResource) targetRes;
		} else if ( targetRes instanceof FsysFileResource ) {
			target = (FsysFolderResource) targetRes.getParent();
		} else {
			return false;
		}
		
		// is resource open? - open is as empty for copy to - it should have a valid
		// pointer if the folder is a member of a parent folder.
		try {
			// If the target folder cannot be opened, the paste ends with an error message.
			target.open( 0 );
		} catch ( IOException e ) {
			problems.add( new Status( IStatus.ERROR, "com.alrarix.tools.ide.fsys", 0, Messages.getString( TEXT_ERROR_MOVE ), e ) ); //$NON-NLS-1$
			openError( problems );
			return false;
		}

		Object[] sources = (Object[]) fromClipboard;

		for ( int i = 0; i < sources.length; i++) {
			IStatus result;
			
			// After a cancel or the first failure, the remaining sources are skipped and count as
			// OK.
			if ( isCancel ) {
				result = ok();
			} else {
				result = objectCopy( target, sources[i], transfer );
			}
			mergeStatus( problems, result );
		}

		// Cut sources are deleted and the target refreshed only when every copy succeeded;
		// otherwise the originals stay in place.
		if (problems.isOK()) {
			postAction( sources, transfer );
			notifyResourceChanged(
					viewer,
					new IFsysResource[] { target },
					3 );
		} else {
			openError( problems );
		}
		
		return false;
	} // performCopy()


	/**
	 * @return IStatus
	 * @param target	- folder to copy to.
	 * @param source	- object to copy.
	 * @param transfer	- transfer the object came from.
	 */
	protected IStatus objectCopy( FsysFolderResource target, Object source, Transfer transfer ) {
		if(isCancel) {
			return ok();
		}

		FsysCopyOperation op = null;
		
		if (transfer instanceof FsysResourceTransfer) {
			op = new FsysResourceCopyOperation( target, source, getShell(), alwaysOverwrite );
		} else if (transfer instanceof FileTransfer) {
			op = new FsysFileCopyOperation( target, source, getShell(), alwaysOverwrite  );
		} else if ( transfer instanceof ResourceTransfer ) {
			op = new FsysWsResourceCopyOperation( target, source, getShell(), alwaysOverwrite );
		}

		IStatus result = op.doCopy();

		// An "overwrite all" answer is carried to later sources; a failure or cancel stops all
		// remaining copies.
		if ( result.isOK() && ( ! op.isOperationCanceled() ) ) {
			alwaysOverwrite = op.isAlwaysOverrite();
		} else {
			isCancel = true;
		}
		
		return result;
	} // objectCopy()


	
	/**
	 * With nothing selected, a table viewer still allows pasting into the folder it shows,
	 * matching getSelection().
	 */
	public boolean isApplicable() {
		if ( ! super.isApplicable()) {
			if (  ! ( viewer instanceof TableViewer ) ) {
				return false;
			}
			
			FsysTableContentProvider provider = (FsysTableContentProvider) ( (TableViewer) viewer ).getContentProvider();
			
			if ( null == provider.getCurrentResource() ) {
				return false;
			}
		}

		fromClipboard = null;
		Clipboard clipboard = new Clipboard( viewer.getControl().getDisplay() );
		// Clipboard formats are tried in order: this filesystem's resources, then native files,
		// then workbench resources; the first non-null content wins and transfer records its type.
		transfer = FsysResourceTransfer.getInstance();
		// resources from other file systems. 
		fromClipboard = clipboard.getContents( transfer );
		
		if ( null == fromClipboard ) {
			// files from Window Explorer
			transfer = FileTransfer.getInstance();
			fromClipboard = clipboard.getContents( transfer );
		}

		if ( null == fromClipboard ) {
			// resources from the Workbench. 
			transfer = ResourceTransfer.getInstance();
			fromClipboard = clipboard.getContents( transfer );
		}
		
		// The clipboard is released right after reading, so only the copied content is kept.
		clipboard.dispose();
		
		if ( null != fromClipboard ) {
			return true;
		}
		
		return false;
	} // isApplicable




////////////////////////////////////////////////////////////////////////////////////////////
// All the extra functionality to perform 'cut' operation.
////////////////////////////////////////////////////////////////////////////////////////////

// Resources flagged to be cut are deleted from their original folder
// after they have been copied.


	private void postAction( Object[] sources, Transfer transfer ) {

		if (transfer instanceof FsysResourceTransfer) {
			// The cast requires the clipboard array to be an IFsysResource[], not just an
			// Object[].
			IFsysResource[]	resources = (IFsysResource[]) sources;
			FsysFolderResource	parent = null;
			
			for ( int i = 0; i < resources.length; i++) {
				IFsysWResource wresource = (IFsysWResource) resources[i];
				
				if ( wresource.getCutState() ) {
					// if this resource has a different parent then the one before -
					// the its an indication of the end of the chain of cut resources on a 
					// single folder.
					if ( ( null != parent ) && ( ! parent.equals( resources[i].getParent() ) ) ) {
						notifyResourceChanged(
								getViewer(),
								new IFsysResource[] { parent },
								3 );
					}

					parent = (FsysFolderResource) resources[i].getParent();
					
					try {
						// A failed delete is only logged; the folder is still refreshed.
						FsysFolderResource.delete( resources[i] );
					} catch ( IOException ioe ) {
						FsysPlugin.log( ioe );
					}
				} else {
					// a not flagged as 'cut' resource means that following flagged resources
					// (even with the same parent) would mean that a sequence of such resources 
					// has been broken. The last item (= a folder that should be updated
					// in the tree) could be released.
					parent = null;
				}
				
			}

			// Refreshes the parent of the last run of cut resources.
			if ( null != parent ) {
				notifyResourceChanged(
						getViewer(),
						new IFsysResource[] { parent },
						3 );
			}
			
			return;
		}
		
	} // postAction


	// with no selection in a table viewer the folder shown in the table is used
	
	public IFsysResource[] getSelection() {
		IFsysResource[]	selections = super.getSelection();
		
		// An empty selection in a table viewer becomes the table's current folder, when there is
		// one.
		if ( ( 0 == selections.length ) && ( viewer instanceof TableViewer ) ) {
			
			FsysTableContentProvider provider = (FsysTableContentProvider) ( (TableViewer) viewer ).getContentProvider();
			IFsysResource	tableViewerBaseResourse = provider.getCurrentResource();
			
			if ( null != tableViewerBaseResourse ) {
				selections = new IFsysResource[] { tableViewerBaseResourse };
			}
			
		}
		
		return selections; 
	}




}
