package com.alrarix.tools.ide.fsys.copy;

import com.alrarix.tools.ide.fsys.IFsysConstants;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Copies one source (a resource of this file system, a local file or a workspace resource) into a
 * target folder. A member of the same name is replaced only after the user agrees, or when
 * "Yes to All" was given earlier.
 */
public abstract class FsysCopyOperation {
	private static final String TEXT_OK = "FsysDropAdapter.ok"; //$NON-NLS-1$
	private static final String TEXT_MSG_ALREADY_EXISTS = "FsysDropAdapter.msg_exists"; //$NON-NLS-1$
	private static final String TEXT_MSG_TITLE_QUESTION = "FsysDropAdapter.msg_title_question"; //$NON-NLS-1$

	protected final FsysFolderResource target;
	protected final Object source;
	protected final Shell shell;
	protected boolean alwaysOverwrite;
	protected boolean isCanceled = false;

	public FsysCopyOperation(FsysFolderResource target, Object source, Shell shell, boolean alwaysOverwrite) {
		this.target = target;
		this.source = source;
		this.shell = shell;
		this.alwaysOverwrite = alwaysOverwrite;
	}

	/**
	 * Whether the source may be copied into the target at all.
	 */
	protected abstract IStatus validateCopy();

	/**
	 * Copies the source into the target folder.
	 */
	protected abstract void doRealCopy(IProgressMonitor monitor) throws IOException;

	/**
	 * The name the copy gets in the target folder.
	 */
	protected abstract String getSourceName();

	/**
	 * Validates, asks before replacing an existing member, then copies under a progress dialog.
	 * A "No" answer skips this source and returns OK; "Cancel" marks the operation canceled.
	 */
	public IStatus doCopy() {
		IStatus status = validateCopy();
		if (!status.isOK()) {
			return status;
		}
		try {
			IFsysResource existing = target.getMember(getSourceName());
			if (existing != null) {
				if (!alwaysOverwrite) {
					String[] labels = { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
							IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
					MessageDialog dialog = new MessageDialog(shell, Messages.getString(TEXT_MSG_TITLE_QUESTION), null,
							getSourceName() + Messages.getString(TEXT_MSG_ALREADY_EXISTS), MessageDialog.QUESTION, labels, 0);
					int answer = dialog.open();
					if (answer == 1) {
						alwaysOverwrite = true;
					} else if (answer == 2) {
						return ok();
					} else if (answer != 0) {
						isCanceled = true;
						return ok();
					}
				}
				FsysFolderResource.delete(existing);
			}
			new ProgressMonitorDialog(shell).run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						doRealCopy(monitor);
					} catch (IOException e) {
						throw new InvocationTargetException(e);
					}
					if (monitor.isCanceled()) {
						isCanceled = true;
					}
				}
			});
		} catch (IOException e) {
			return new Status(IStatus.ERROR, IFsysConstants.PLUGIN_ID, 0, e.getMessage(), e);
		} catch (InvocationTargetException e) {
			return new Status(IStatus.ERROR, IFsysConstants.PLUGIN_ID, 0, e.getTargetException().getMessage(), e.getTargetException());
		} catch (InterruptedException e) {
			isCanceled = true;
		}
		return ok();
	}

	protected IStatus ok() {
		return new Status(IStatus.OK, IFsysConstants.PLUGIN_ID, 0, Messages.getString(TEXT_OK), null);
	}

	public boolean isOperationCanceled() {
		return isCanceled;
	}

	/**
	 * Whether "Yes to All" was given (or passed in), for the copies that follow.
	 */
	public boolean isAlwaysOverrite() {
		return alwaysOverwrite;
	}
}
