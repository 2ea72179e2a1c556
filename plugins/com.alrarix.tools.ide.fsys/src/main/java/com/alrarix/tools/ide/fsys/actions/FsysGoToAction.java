/*
 * Asks the user for a path and moves the tree selection there. The dialog is pre-filled with the
 * selected folder's path, or with the parent folder's path if a file is selected. The path is then
 * walked one segment at a time from the selection's root. Each folder is expanded on the way, and
 * a member missing from the tree is added if it exists. The last folder reached is selected.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.FsysInputDlg;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;

public class FsysGoToAction extends FsysSelectionListenerAction {

	/**
	 * Title for dialog to enter path.
	 */
	private static final String TEXT_GO_TO_TITLE = "FsysGoToAction.goto_title"; //$NON-NLS-1$
	/**
	 * Description for dialog to enter path.
	 */
	private static final String TEXT_GO_TO_MSG = "FsysGoToAction.goto_msg"; //$NON-NLS-1$
	/**
	 * Error message: navigation has failed.
	 */
	private static final String TEXT_GO_TO_ERR_MSG = "FsysGoToAction.cannot_goto"; //$NON-NLS-1$


	/**
	 * @param viewer
	 */
	public FsysGoToAction(StructuredViewer viewer) {
		super(viewer, 19);
	}

	/**
	 * @param viewer
	 * @param text
	 */
	public FsysGoToAction(StructuredViewer viewer, String text) {
		super(viewer, text, 19);
	}

	/**
	 * @param viewer
	 * @param text
	 * @param image
	 */
	public FsysGoToAction(StructuredViewer viewer, String text, ImageDescriptor image) {
		super(viewer, text, image, 19);
	}

	public void run(){
		// The cast requires the action's viewer to be a TreeViewer.
		TreeViewer	viewer = (TreeViewer) getViewer();
		IFsysResource	selected = getSelection()[0];
		// Stays empty when the selection is neither a file nor a folder.
		String		destination = ""; //$NON-NLS-1$

		if ( selected instanceof FsysFileResource) {
			destination = selected.getParent().getFullPath().toString();
		} else if ( selected instanceof FsysFolderResource) {
			destination = selected.getFullPath().toString();
		}

		String		errorMsg = null;
		// The validator accepts any text. An empty entry has zero segments, so the loop is skipped
		// and the root itself gets selected.
		FsysInputDlg dlg = new FsysInputDlg( getShell(), Messages.getString( TEXT_GO_TO_TITLE ), Messages.getString( TEXT_GO_TO_MSG ), destination, new IInputValidator() {
			public String isValid(String newText) {
				return null;
			}
		}, "IMAGE_LARGE_GOTO" ); //$NON-NLS-1$

		if ( Dialog.CANCEL == dlg.open() ) {
			return;
		}

		destination = dlg.getValue();
		IPath	path = new Path( destination );

		// Segments are always resolved from the root, so "/usr/bin" and "usr/bin" both give the
		// segments "usr" and "bin".
		FsysFolderResource	traveler = (FsysFolderResource) selected.getRoot();

		for ( int	i = 0; i < path.segmentCount(); i++ ) {
			// if tree item is not expanded - expand it
			if ( ! viewer.getExpandedState( traveler )) {
				viewer.expandToLevel( traveler, 1 );
			}

			String	part = path.segment( i );
			IFsysResource	item = null;

			try {
				item = traveler.getMember( part );

				// update a cache if needed - add a new destination to the traveler.
				if ( null == item ) {
					// When getMember finds nothing, existsEx is checked and getMember is retried;
					// a member found on the retry is inserted under the traveler in the viewer.
					if ( traveler.existsEx( part )) {
						item = traveler.getMember( part );

						if ( null != item ) {
							try {
								// The folder's refresh is blocked only while the item is added,
								// and finally releases it even if add throws.
								traveler.blockRefresh( true );

								viewer.add( traveler, item );
							} finally {
								traveler.blockRefresh( false );
							}
						}
					}
				}
			} catch ( IOException ioe ) {
				errorMsg = new StringBuffer( String.valueOf( Messages.getString( TEXT_GO_TO_ERR_MSG ) ) ).append( part ).append( ": " ).append( ioe.getMessage() ).toString(); //$NON-NLS-1$
				MessageDialog.openError(getShell(), Messages.getString("FileSystemView.io_err_title"), errorMsg); //$NON-NLS-1$

				return;
			}

			// A file or a missing segment ends the walk with traveler set to null, so nothing is
			// selected; "/etc/hosts/x" stops at hosts.
			if ( item instanceof FsysFolderResource ) {
				traveler = (FsysFolderResource) item;
			} else {
				traveler = null;
				break;
			}

		} // for ( int	i = 0; i < path.segmentCount(); i++ )

		if ( null != traveler ) {
			// Passing true also reveals the selected folder in the tree.
			viewer.setSelection( new StructuredSelection( traveler ), true );
		}
	} // run()

} // class
