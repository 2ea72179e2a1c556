/*
 * Copies an Fsys resource into the target folder under its own name, handing the copy, error
 * questions and progress to the resource's own copy method.
 */
package com.alrarix.tools.ide.fsys.copy;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.FsysOperationErrorRequestor;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public class FsysResourceCopyOperation extends FsysCopyOperation {

	public FsysResourceCopyOperation(FsysFolderResource target, Object source,Shell shell, boolean alwaysOverwrite) {
		super(target, source,shell, alwaysOverwrite);
	}

	public IStatus validateCopy() {
		IFsysResource resource = (IFsysResource)source;
		// Dropping a resource onto itself or onto the folder it already lives in returns INFO
		// rather than OK, so callers that test isOK see it as not done.
		if (resource.equals(target) || resource.getParent().equals(target)){
			return new Status(IStatus.INFO, "com.alrarix.tools.ide.fsys", 0, Messages.getString("FsysDropAdapter.err_same"), null);//$NON-NLS-1$ //$NON-NLS-2$
		}
		return ok();
	}

	/**
	 * Copies the source resource into the target folder.
	 * @param monitor
	 * @throws IOException
	 */
	public void doRealCopy(IProgressMonitor monitor) throws IOException{
		IFsysResource resource = (IFsysResource)source;
		FsysOperationErrorRequestor errorRequestor = new FsysOperationErrorRequestor(shell
				,Messages.getString("FsysResourceCopyOperation.titleError")//$NON-NLS-1$
				,Messages.getString("FsysResourceCopyOperation.msgError"));//$NON-NLS-1$
		// The source name is kept, and error questions go through the requestor built above.
		resource.copy(target,resource.getName(),errorRequestor,monitor);
	}
	
	protected String getSourceName(){
		return ((IFsysResource)source).getName();
	}
}
