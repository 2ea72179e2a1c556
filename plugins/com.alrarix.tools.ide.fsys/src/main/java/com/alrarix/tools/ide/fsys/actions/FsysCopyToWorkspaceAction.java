/*
 * Lets the user pick one workspace folder and copies the selected file-system resources into it
 * with an Eclipse ImportOperation. run shows a folder-only tree rooted at the workspace root. It
 * then hands the chosen container, the root of the first selected resource and the whole selection
 * to executeImportOperation. That method configures the operation, runs it forked under a progress
 * dialog and reports failures. With overwriting off, the operation can call back into
 * queryOverwrite, which asks the user on the display thread.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.IFsysResource;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;

/**
 * Copies all the selected resources into a folder of the workspace.
 */
public class FsysCopyToWorkspaceAction extends FsysSelectionListenerAction implements IOverwriteQuery {
	/**
	 * Create an instance.
	 */
	public FsysCopyToWorkspaceAction(StructuredViewer viewer) {
		// All three constructors pass 67 to the superclass; keep them in step if that value
		// changes.
		super(viewer, 67);
	}
	public FsysCopyToWorkspaceAction(StructuredViewer viewer, String title) {
		super(viewer, title, 67);
	}
	public FsysCopyToWorkspaceAction(StructuredViewer viewer, String title, ImageDescriptor image) {
		super(viewer, title, image, 67);
	}
	
	public void run() {
		ISelectionStatusValidator validator = new ISelectionStatusValidator() {
			// An empty selection loops zero times and yields an OK status with an empty message.
			public IStatus validate(Object[] selection) {
				for (int i=0; i<selection.length; i++) {
					if (! (selection[i] instanceof IContainer)) {
						return new Status(IStatus.ERROR, "com.alrarix.tools.ide.fsys", 0, "Selection must be a folder", null);//$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				return new Status(IStatus.OK, "com.alrarix.tools.ide.fsys", 0, "", null);//$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		ILabelProvider lp= new WorkbenchLabelProvider();
		// Counting only subcontainers means a folder that holds only files shows no expand arrow,
		// consistent with the filter that hides files.
		ITreeContentProvider cp = new WorkbenchContentProvider() {
			/**
			 * Returns whether the passed element has child containers.
			 */
			public boolean hasChildren(Object element) {
				if (element instanceof IContainer) {
					try {
						IResource[] members= ((IContainer)element).members();
						for (int i= 0; i < members.length; i++) {
							if (members[i] instanceof IContainer) {
								return true;
							}
						}
					} catch (CoreException e) {
						// treated as having no children
					}
				}
				return false;
			}
		};
		ViewerFilter filter= new ViewerFilter() {
			/*
			 * Only containers are shown.
			 */
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof IContainer) {
					return true;
				}
				return false;
			}
		};
		ElementTreeSelectionDialog dialog= new ElementTreeSelectionDialog(getShell(), lp, cp);
		dialog.setValidator(validator);
		dialog.setTitle(Messages.getString("FsysCopyToWorkspaceAction.SelectTitle"));//$NON-NLS-1$
		dialog.setMessage(Messages.getString("FsysCopyToWorkspaceAction.SelectMsg"));//$NON-NLS-1$
		dialog.setInput(FsysPlugin.getWorkspace().getRoot());
		// With single selection, elements[0] below is the one chosen container.
		dialog.setAllowMultiple(false);
		dialog.addFilter(filter);
		if (dialog.open() == ElementTreeSelectionDialog.OK) {
			Object[] elements= dialog.getResult();
			IContainer target = (IContainer) elements[0];
			IFsysResource[] sources = getSelection();
			// Only the first selected resource supplies the source root, so the selection is taken
			// to share one root.
			IFsysResource root = sources[0].getRoot();
			// Arrays.asList is a fixed-size view of the array; the ArrayList copy is a separate
			// resizable list, used both as the provider's sources and as the files to import.
			List sourceObjects = new ArrayList(Arrays.asList(sources));
			executeImportOperation(new ImportOperation(target.getFullPath(), root, new FsysImportStructureProvider(sourceObjects), this, sourceObjects));
		}
    }
	/**
	 * Executes the given operation, using a progress dialog.
	 * 
	 * @param op the operation to perform
	 * @return <code>true</code> if the operation was run successfully;
	 *  otherwise <code>false</code> after reporting what went wrong
	 */
	protected boolean executeImportOperation(ImportOperation op) {
		initializeOperation(op);
		// fork=true runs the operation off the UI thread, which is why queryOverwrite must go back
		// through syncExec; cancelable=true lets the user stop it.
		try {
			(new ProgressMonitorDialog(getShell())).run(true, true,
				op);
		} catch (InterruptedException e) {
			// Cancelling ends here quietly, returning false without an error dialog.
			return false;
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), Messages.getString("FsysCopyToWorkspaceAction.CopyError"), e.getTargetException().getMessage());//$NON-NLS-1$
			return false;
		}
	
		// A run that returns normally can still carry problems in its status, so any non-OK status
		// is shown and counts as failure.
		IStatus status = op.getStatus();
		if (!status.isOK()) {
			MessageDialog.openError(getShell(), Messages.getString("FsysCopyToWorkspaceAction.CopyError"), status.getMessage());//$NON-NLS-1$
			return false;
		}
	
		return true;
	}
	/**
	 * Configures the operation to neither create the container
	 * structure nor overwrite resources.
	 */
	protected void initializeOperation(ImportOperation op) {
		// Without container structure, destination paths are relative to the source root given in
		// run, so that root's own path is not recreated under the target.
		op.setCreateContainerStructure(false);
		op.setOverwriteResources(false);
	}
	/**
	 * OverwriteQuery implementation for confirming
	 * overwrite of files.
	 */
	public String queryOverwrite(String pathString) {
		// The one-element array lets the anonymous Runnable hand its answer back; it stays CANCEL
		// unless the dialog sets it.
		final String[] result = {"CANCEL"};//$NON-NLS-1$
		final String msg = new StringBuffer(String.valueOf(pathString)).append(Messages.getString("FsysCopyToLocalFileSystemAction.OverwriteError")).toString();//$NON-NLS-1$
		final String[] options = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL};
		// syncExec blocks the worker thread until the dialog on the UI thread closes, so result[0]
		// is set before it is read.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(getShell(), "Copy to local filesystem", null, msg, MessageDialog.QUESTION, options, 0);//$NON-NLS-1$

				dialog.open();
				int returnVal = dialog.getReturnCode();
				String[] returnCodes = {"YES", "NO", "ALL", "CANCEL"}; //$NON-NLS-4$//$NON-NLS-3$//$NON-NLS-2$//$NON-NLS-1$
				// The return code is the index of the pressed button in options, mapped in the
				// same order to the IOverwriteQuery strings. Yes To All (index 2) gives ALL; a
				// negative code becomes CANCEL.
				result[0] = (returnVal < 0) ? "CANCEL" : returnCodes[returnVal];//$NON-NLS-1$
			}});
		return result[0];
	}
}
