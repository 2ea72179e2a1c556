package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.utils.target.RemoteIOException;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class supplies the objects which are used as the input for the Table Viewer 
 * of Files and Directories of the File System View.
 */
public class FsysTableContentProvider implements IStructuredContentProvider {

	private FileSystemView mainViewer = null;
	private TableViewer tableViewer = null;
	/**
	 * Non-null only while the last getElements call returned this folder's content. Every other
	 * path resets it at the end.
	 */
	FsysFolderResource resource = null;

	public FsysTableContentProvider( FileSystemView mainViewer ) {
		super();
		this.mainViewer = mainViewer;
	}

	/**
	 * Method getElements.
	 * @param input the folder resource whose content is shown.
	 * @return Object[] the content of the folder, or an empty array.
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object [] getElements( Object input ) {
		// Any input that is not a folder on a live target gives an empty array.
		if (input != null) {
			if (input instanceof FsysFolderResource) {
				resource = (FsysFolderResource)input;
				FsysTargetResource root = (FsysTargetResource)resource.getRoot();
				if(root.isAlive()) {
					try {
						return resource.getContent();
					} catch( final IOException e ) {
						// Copied because the field is reset to null before the queued runnable
						// runs.
						final IFsysResource resourceChanged = resource;
						MessageDialog.openError(mainViewer.getShell(),
									Messages.getString("FileSystemView.io_err_title"),
									Messages.getString("FsysTableContentProvider.cannot_get_cont") + resource.getName() +
									": " + e.getMessage()); //$NON-NLS-1$
						// Deferred with asyncExec so the notification runs after this call
						// returns. A non-remote IOException disposes the whole target and sends
						// code 3 for it. A RemoteIOException sends code 2 for this folder only,
						// with the table viewer as source.
						tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
							public void run() {
								FsysWTargetResource target = (FsysWTargetResource)resourceChanged.getRoot();
								if(!(e instanceof RemoteIOException)) {
									target.dispose();
									target.notifyResourceChanged(target, new IFsysResource [] {target},
											3);
								} else {
									target.notifyResourceChanged(tableViewer, new IFsysResource [] {resourceChanged},
											2);
								}
							}
						});
					}
				}
			}
		}
		resource = null;
		return new Object[] {};
	}

	/**
	 * Method dispose.
	 * @see IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/**
	 * Method inputChanged.
	 * Argument
	 *    Viewer viewer
	 *               This is the viewer that is using this object as content provider.
	 *    Object oldInput
	 *               This is the old input.
	 *    Object newInput
	 *               This is the new input object.
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged( Viewer viewerT, Object oldInput, Object newInput ) {
		// Kept for the error path above, which needs the viewer's display.
		tableViewer = (TableViewer)viewerT;
	}
	
	public FsysFolderResource getCurrentResource() {
		return resource;
	}
}
