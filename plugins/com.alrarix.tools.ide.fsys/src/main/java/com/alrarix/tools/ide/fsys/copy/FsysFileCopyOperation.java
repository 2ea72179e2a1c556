/*
 * Copies a local file or directory, given as a path string, into an Fsys folder. Directories are
 * recreated with mode 0777 and walked recursively, with each child getting a share of the
 * progress. Files get mode 0666, raised to 0777 when the ELF parser reads them as an executable.
 * Failures go to an error requestor, and its cancel choice marks the monitor so the enclosing loop
 * stops.
 */
package com.alrarix.tools.ide.fsys.copy;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.ui.FsysOperationErrorRequestor;
import com.alrarix.tools.ide.qde.core.internal.QDEElfParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class FsysFileCopyOperation extends FsysCopyOperation {

	public FsysFileCopyOperation(FsysFolderResource target, Object source, Shell shell,boolean alwaysOverwrite) {
		super(target, source, shell, alwaysOverwrite);
	}

	protected IStatus validateCopy() {
		return ok();
	}

	protected void doRealCopy(IProgressMonitor monitor) throws IOException {
		// The source must be a path string.
		String filePath = (String)source;
		File toImport = new File(filePath); 
		FsysOperationErrorRequestor errorRequestor = new FsysOperationErrorRequestor(shell
				,Messages.getString("FsysFileCopyOperation.titleError")//$NON-NLS-1$
				,Messages.getString("FsysFileCopyOperation.msgError"));//$NON-NLS-1$
		doInternalCopy(target,toImport,errorRequestor,monitor);
	}
		
	private void doInternalCopy(FsysFolderResource folder,File toImport, FsysOperationErrorRequestor errorRequestor, IProgressMonitor monitor) throws IOException {
		int mode = 0666;
		FileInputStream in = null;
		try{
			// Anything that is not a regular file is handled as a directory.
			if(! toImport.isFile()){
				folder.createFolder(toImport.getName(),0777);				
				FsysFolderResource newFolder = (FsysFolderResource)folder.getMember(toImport.getName());
				File[] members = toImport.listFiles();
				for (int i = 0; i < members.length; i++) {
					// Each child gets 100/n ticks, at least 1: four children get 25 each, and 300
					// children get 1 each.
					SubProgressMonitor subMonitor = new SubProgressMonitor(monitor,Math.max(1,100/members.length));	
					doInternalCopy(newFolder,members[i],errorRequestor,subMonitor);
					// A cancel chosen inside a child sets the shared cancel flag and skips the
					// remaining siblings.
					if (subMonitor.isCanceled()){
						isCanceled = true;						
						return;
					}
				}
				return;
			}
            
			try{
	        	try{
	        		IBinaryParser binaryParser = new QDEElfParser();
	        		IBinaryParser.IBinaryObject binaryObject = (IBinaryParser.IBinaryObject)binaryParser.getBinary(new Path(toImport.getAbsolutePath()));
	        		if(binaryObject instanceof IBinaryParser.IBinaryExecutable) {
	        			// 0666 | 0777 is 0777, so executables get execute bits for owner, group
	        			// and others.
	        			mode |= 0777;
	        		}
	        	}catch(IOException e){
	        		// not a parsable binary, keep the default mode
	        	}
	            in = new FileInputStream(toImport);
	            monitor.setTaskName(Messages.getString("FsysFileCopyOperation.msgCopy") + toImport.getPath());//$NON-NLS-1$
				// The stream opened above is closed in the finally block below, whether or not the
				// copy throws.
				FsysFileResource.copy(in, folder, toImport.getName(), mode, toImport.length(), monitor);
			}finally{
				if (in != null)
					in.close();		
			}
		}catch(Exception e){
			// Any exception from this item lands here. Unless the user already chose to always
			// continue, the requestor asks what to do, and choosing cancel marks this monitor
			// canceled for the parent loop to see.
			if (errorRequestor != null){
				errorRequestor.setError(e);
				errorRequestor.setObjectName(toImport.getPath());	
				if (!errorRequestor.isAlwaysContinueOperation()){				
					errorRequestor.run();
				}
				if (errorRequestor.isCancelOperation()){
					monitor.setCanceled(true);
				}
			}
		}finally{
			// Ends this monitor in every case, so the parent's ticks are used up even when the
			// item fails.
			monitor.done();
		}
	}
	
	/**
	 * Gives the last path segment; for example, /tmp/out/app.bin gives app.bin.
	 */
	protected String getSourceName(){
		IPath path = new Path((String)source);
		return path.lastSegment();
	}
}
