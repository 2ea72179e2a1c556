/*
 * Provides a text editor for a file stored on a target, with plain save and save-as, and reports
 * each save to its own registered change listeners. Save-as asks the user for a target and a path,
 * splits the path at the last slash into a folder and a name, and asks before replacing an
 * existing file. It then writes the document's bytes to the target and switches the editor to the
 * new file. Listeners are kept in a plain list on this editor, not in the shared per-target maps.
 */
package com.alrarix.tools.ide.fsys.edit;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysResourceChangeEvent;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeListener;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeProvider;
import com.alrarix.tools.ide.fsys.ui.FsysSelResourceDlg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;

public class FsysEditorPart extends AbstractDecoratedTextEditor implements
		IFsysResourceChangeProvider {

	private static final String TEXT_SEL_DIR_MESSAGE = "FsysEditorPart.sel_dir_msg"; //$NON-NLS-1$
	private static final String TEXT_SEL_DIR_TITLE = "FsysEditorPart.sel_dir_title"; //$NON-NLS-1$
	private static final String TEXT_DUPLICATE_MESSAGE = "FsysEditorPart.dup_msg"; //$NON-NLS-1$
	private static final String TEXT_DUPLICATE_TITLE = "FsysEditorPart.dup_title"; //$NON-NLS-1$
	private static final String TEXT_SAVE_DOCUMENT = "FsysDocumentProvider.save_document"; //$NON-NLS-1$
	private static final String TEXT_SAVE_ERR_TITLE = "FsysDocumentProvider.save_err_title"; //$NON-NLS-1$
	private static final String TEXT_SAVE_BAD_NAME = "FsysEditorPart.save_err_name"; //$NON-NLS-1$

	/**
	 * Listeners are added, removed and notified without synchronization, so these calls are
	 * expected on one thread.
	 */
	private List changeListeners = new ArrayList();

	private Image titleImage;

	/**
	 * The descriptor is shared by all editors; each editor creates its own Image in init, and
	 * dispose releases it, since an SWT image must be disposed by whoever created it.
	 */
	private static final ImageDescriptor image = FsysPlugin.getDefault()
			.getImageRegistryEx().getImageDescriptor(
					"IMAGE_TARGET"); //$NON-NLS-1$

	public void doSave(IProgressMonitor monitor) {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		super.doSave(monitor);

		// The input is assumed to be a FsysStorageInput; after the superclass writes the content,
		// the edited resource is reported with code 3.
		IFsysResource resource = ((FsysStorageInput) getEditorInput())
				.getResource();
        notifyResourceChanged(this,
				new IFsysResource[] { resource },
				3);
	}

	protected void performSaveAs(IProgressMonitor monitor) {
	
		FsysFolderResource destFolder = null;
	
		// display resource selection dialog	
		Shell shell = getSite().getShell();
	    FsysSelResourceDlg selDlg = 
	        new FsysSelResourceDlg( shell,
	        		Messages.getString( TEXT_SEL_DIR_MESSAGE ),
	        		Messages.getString( TEXT_SEL_DIR_TITLE),
	        		true,
	        		null);
	    int result = selDlg.open();
	    // On cancel, or when the dialog yields no file name or target, the monitor is marked
	    // canceled and nothing is written.
	    if( IDialogConstants.CANCEL_ID == result) {
	       	if(monitor != null )
	       		monitor.setCanceled(true); 
	    	return;
	    }

	    String filename = selDlg.getResult();
	    IProject project = selDlg.getTarget();
		
	    if( filename == null || project == null) {
	       	if(monitor != null )
	       		monitor.setCanceled(true); 
	    	return;
	    }
	    
		// Past this point the monitor is never null, because the finally block calls done on it.
		if(monitor == null)
			monitor = new NullProgressMonitor();
		
		final int permission = IFsysResource.S_DEF_MODE;
		
		try {
			IDocument document = getDocumentProvider().getDocument(getEditorInput());
			// get the destination folder
			
			int soupch;					// slash offset
			// For "/tmp/a.txt" the slash is at 4, so the folder is "/tmp" and the name is "a.txt";
			// a name without a slash gives -1, leaves the folder null and shows the bad-name
			// error.
			soupch = filename.lastIndexOf("/"); //$NON-NLS-1$
			
			if (soupch >= 0 && soupch < filename.length()) {
				String parent = filename.substring(0, soupch);
				destFolder = (FsysFolderResource) FsysFolderResource.createResourceForRemoteObject(project,  parent);
			}
			
			if (destFolder == null) {
				MessageDialog.openError(getSite().getShell(), Messages.getString(TEXT_SAVE_ERR_TITLE), Messages.getString(TEXT_SAVE_BAD_NAME));
				return;
			}
			String name = filename.substring(soupch + 1);
			
			// check for possible duplicate
			IFsysResource old = destFolder.getMember(name);
			// If a file with that name exists, the user must confirm, and it is deleted before
			// writing; declining leaves everything unchanged.
			if (old != null) {
				if (!MessageDialog.openQuestion(getSite().getShell(),
						Messages.getString(TEXT_DUPLICATE_TITLE),
						Messages.getString(TEXT_DUPLICATE_MESSAGE))) {
					return;
				}
				FsysFolderResource.delete(old);
			}
			// The bytes use the platform default charset, while the length passed to copy is the
			// document's character count.
			InputStream  in = new ByteArrayInputStream(document.get().getBytes());
			// do the copy to the target
			FsysFileResource.copy( in, destFolder, name, permission, document.getLength(), monitor );
			
			// and I am now working on this copy...
			FsysStorageInput newInput = new FsysStorageInput(destFolder.getMember(name));
			setInput(newInput);
			notifyResourceChanged(this,
					new IFsysResource[] { destFolder },
					3);

		} catch (IOException ex) {
			// Write failures are shown in a dialog on the active workbench window rather than
			// passed on.
			MessageDialog.openError(FsysPlugin.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().getShell(),
					Messages.getString(TEXT_SAVE_ERR_TITLE),
					ex.getMessage());
		} finally {
			monitor.done();
		}
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		// Created here and released in dispose, once per editor.
		titleImage = image.createImage();
		setTitleImage(titleImage);
		setRangeIndicator( new DefaultRangeIndicator());	
		setEditorContextMenuId( "#JavaEditorContext"); //$NON-NLS-1$
		setRulerContextMenuId( "#JavaRulerContext"); //$NON-NLS-1$
	}

	protected IFsysResource getResource() {
		FsysStorage in = (FsysStorage) getEditorInput();
		return in.getResource();
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	public boolean isSaveOnCloseNeeded() {
		return true;
	}

	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
	}

	
	// change notification support
	public void addResourceChangeListener(IFsysResourceChangeListener l) {
		changeListeners.add(l);
	}
	
	/**
	 * Only the first listener equal to l is removed; break stops the loop right after the removal.
	 */
	public void removeResourceChangeListener(IFsysResourceChangeListener l) {
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {
			IFsysResourceChangeListener listener = (IFsysResourceChangeListener) iter
					.next();
			if (listener.equals(l)) {
				changeListeners.remove(listener);
				break;
			}
		}
	}
	
	public void notifyResourceChanged(Object originator, IFsysResource[] rec,
			int code) {
		
		FsysResourceChangeEvent ue = new FsysResourceChangeEvent(originator);
		ue.setCode(code);
		ue.setResources(rec);
		Iterator i = changeListeners.iterator();
		while (i.hasNext()) {
			IFsysResourceChangeListener listener = (IFsysResourceChangeListener) i
					.next();
			listener.resourceChanged(ue);
		}
	}	
	
	public void dispose() {
		// the editor is going away...
		notifyResourceChanged(this, null, 100);
		super.dispose();
		if (titleImage != null)
			titleImage.dispose();
	}

}
