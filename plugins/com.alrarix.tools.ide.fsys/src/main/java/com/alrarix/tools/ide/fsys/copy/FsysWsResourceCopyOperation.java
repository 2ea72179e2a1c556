/*
 * Copies a workspace resource into an Fsys folder. Containers are recreated with mode 0777 and
 * their members copied recursively. Files are streamed from their workspace contents with mode
 * 0666, or 0777 when the project's first binary parser reads them as an executable. Per-item
 * failures go to an error requestor whose cancel choice stops the walk, and a CoreException
 * reaching doRealCopy is shown in a message box.
 */
package com.alrarix.tools.ide.fsys.copy;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.ui.FsysOperationErrorRequestor;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class FsysWsResourceCopyOperation extends FsysCopyOperation {

	
	public FsysWsResourceCopyOperation(FsysFolderResource target, Object source, Shell shell,boolean alwaysOverwrite) {
		super(target, source, shell, alwaysOverwrite);
	}

	protected IStatus validateCopy() {
		return ok();
	}

	protected void doRealCopy(IProgressMonitor monitor) throws IOException {
		FsysOperationErrorRequestor errorRequestor = new FsysOperationErrorRequestor(shell
				,Messages.getString("FsysWsResourceCopyOperation.titleError")//$NON-NLS-1$
				,Messages.getString("FsysWsResourceCopyOperation.msgError"));//$NON-NLS-1$
		try{
			// A CoreException is shown to the user here instead of being thrown, so the caller
			// sees a normal return.
			doInternalCopy(target,(IResource)source,errorRequestor,monitor);		
		}catch(CoreException e){
			MessageBox msg=new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
			msg.setText(Messages.getString("FsysDropAdapter.msg_title_error_2"));//$NON-NLS-1$
			msg.setMessage(e.getMessage());
			msg.open();
		}			
	}
		
	private void doInternalCopy(FsysFolderResource folder,IResource resource, FsysOperationErrorRequestor errorRequestor, IProgressMonitor monitor) throws IOException, CoreException {
		int mode = 0666;
		InputStream in = null;
		try{
			// Any non-file resource is cast to IContainer, so projects and folders both take this
			// branch.
			if(! (resource instanceof IFile)){
				folder.createFolder(resource.getName(),0777);				
				FsysFolderResource newFolder = (FsysFolderResource)folder.getMember(resource.getName());
				IResource[] members = ((IContainer)resource).members();
				for (int i = 0; i < members.length; i++) {
					// The same tick split as for local directories: 100/n per member, with a
					// minimum of 1.
					SubProgressMonitor subMonitor = new SubProgressMonitor(monitor,Math.max(1,100/members.length));	
					doInternalCopy(newFolder,members[i],errorRequestor,subMonitor);
					// Checks the parent monitor, which a cancel set on a sub monitor reaches
					// through delegation.
					if (monitor.isCanceled()){
						isCanceled = true;						
						return;
					}
				}
				return;
			}
			try{
				IPath location = ((IFile)resource).getLocation();
				// Size comes from the local file; a resource with no local location reports 0.
				long size = location != null ? location.toFile().length() : 0;
        		IBinaryParser binaryParsers[] = CCorePlugin.getDefault().getBinaryParser(((IFile)resource).getProject());
        		try {
        			// Only the first parser configured for the project is asked.
        			IBinaryParser.IBinaryObject binaryObject = (IBinaryParser.IBinaryObject)binaryParsers[0].getBinary(((IFile)resource).getLocation());
        			if(binaryObject instanceof IBinaryParser.IBinaryExecutable) {
        				mode |= 0777;
        			}
        		} catch (IOException e) {
        			// Not recognised as a binary; the mode stays 0666.
        		}
	            in = ((IFile)resource).getContents();
	            // Progress shows the workspace path, for example /proj/bin/app.
	            monitor.setTaskName(Messages.getString("FsysWsResourceCopyOperation.msgCopy") + ((IFile)resource).getFullPath().toString());//$NON-NLS-1$
				FsysFileResource.copy(in, folder, resource.getName(), mode, size, monitor);
			}finally{
				if (in != null)
					in.close();		
			}
		}catch(Exception e){
			if (errorRequestor != null){
				errorRequestor.setError(e);
				// Errors name the workspace path, not the file system location.
				errorRequestor.setObjectName(resource.getFullPath().toString());	
				if (!errorRequestor.isAlwaysContinueOperation()){				
					errorRequestor.run();
				}
				if (errorRequestor.isCancelOperation()){
					monitor.setCanceled(true);
				}
			}
		}finally{
			// Ends the monitor whether the item succeeded, failed or was skipped.
			monitor.done();
		}
	}
	
	/**
	 * The workspace name, for example app for /proj/bin/app.
	 */
	protected String getSourceName(){
		return ((IResource)source).getName();
	}
	 	
}
