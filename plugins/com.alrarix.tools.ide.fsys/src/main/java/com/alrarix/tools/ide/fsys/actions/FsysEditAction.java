package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysResourceChangeEvent;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeListener;
import com.alrarix.tools.ide.fsys.edit.FsysEditorPart;
import com.alrarix.tools.ide.fsys.edit.FsysStorageInput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Opens the selected resource in an editor and relays that editor's resource changes to this
 * action's own listeners until the editor closes or the action is disposed.
 */
public class FsysEditAction extends FsysSelectionListenerAction implements IFsysResourceChangeListener {
	private List editors = new ArrayList();
	/**
	 * this is the constructor with <code>StructuredViewer</code> specified
	 * as a parent of this action. This action opens the selected resource
	 * in an editor.
	 * @param viewer
	 */
	public FsysEditAction( StructuredViewer viewer ) {
		super( viewer, 17 );
	}
	/**
	 * this is the constructor with <code>StructuredViewer</code> and text label
	 * specified
	 * as a parent of this action.
	 * @param viewer
	 * @param text
	 */
	public FsysEditAction( StructuredViewer viewer, String text ) {
		super( viewer, text, 17 );
	}
	/**
	 * this is the constructor with <code>StructuredViewer</code>, 
	 * text label and image descriptor specified as a parent of this 
	 * action.
	 * @param viewer
	 * @param text
	 * @param image
	 */
	public FsysEditAction( StructuredViewer viewer, String text, ImageDescriptor image ) {
		super( viewer, text, image, 17 );
	}
	
	/**
	 * Only the first selected resource is opened, even when several are selected.
	 */
	public void run() {
		IWorkbench workbench = FsysPlugin.getDefault().getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		IFsysResource resource = getSelection()[0];
		FsysStorageInput input = new FsysStorageInput( resource );
		try {
			// The cast assumes this editor id always yields an FsysEditorPart.
			FsysEditorPart editor = (FsysEditorPart) page.openEditor( input, "com.alrarix.tools.ide.fsys.FsysEditor" ); //$NON-NLS-1$
			// The editor is kept in the list so dispose() can unregister this listener from it
			// later.
			editor.addResourceChangeListener( this );
			editors.add( editor );
		} catch ( PartInitException e ) {
			// On failure the dialog shows the resource name and the exception message, and no
			// editor is tracked.
			MessageDialog.openError( Display.getDefault().getActiveShell(), 
					Messages.getString("FileSystemView.io_err_title"), //$NON-NLS-1$
					new StringBuffer( String.valueOf( Messages.getString("FsysTableContentProvider.cannot_get_cont") ) ).append( resource.getName() ).append( ": " ).append( e.getMessage() ).toString() ); //$NON-NLS-1$ 
		}
		
	}
	/**
	 * Only the first matching editor entry is removed, and no other listener is notified for this
	 * code.
	 */
	public void resourceChanged( FsysResourceChangeEvent event ) {
		// an editor has been closed - stop tracking it
		if ( event.getCode() == 100 ) {
			Iterator i = editors.iterator();
			while ( i.hasNext() ) {
				if( i.next().equals( event.getSource() ) ) {
					i.remove();
					return;
				}
			}
		} else {
			// All other codes are passed on with the original source, resources and code.
			notifyResourceChanged( event.getSource(), event.getResources(), event.getCode() );
		}
	}
	/**
	 * Detaches from every editor opened by this action, so closed editors no longer reach it.
	 */
	public void dispose() {
		Iterator i = editors.iterator();
		while ( i.hasNext() ) {
			FsysEditorPart editor = (FsysEditorPart) i.next();
			editor.removeResourceChangeListener( this );
		}
		
	}
	
}
