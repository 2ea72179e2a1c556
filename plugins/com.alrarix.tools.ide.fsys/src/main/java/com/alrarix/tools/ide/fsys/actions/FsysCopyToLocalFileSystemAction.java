/*
 * Copies the resources selected in a target viewer into a local directory the user picks. run
 * resets the overwrite and cancel flags, opens a directory dialog and passes the choice to
 * performCopy. performCopy walks the selection through objectCopy and then reports all collected
 * problems together. objectCopy streams each file through a progress dialog and recurses into
 * folders, creating local directories as it goes down. The alwaysOverwrite and isCancelled fields
 * are shared across the whole walk, so a Yes to all or Cancel answer given for one file also
 * applies to every later file.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.IFsysConstants;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysInputStream;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * Action that copies the selected target resources into a directory
 * chosen on the local file system.
 */
public class FsysCopyToLocalFileSystemAction extends FsysSelectionListenerAction implements IOverwriteQuery{
    
    /**
     * Size of each read from the target and of the local write buffer, in bytes.
     */
    private static final int buffSize = 1024;
    
    /**
     * Set by a Yes to all answer; once true, existing local files are overwritten without asking
     * until the next run.
     */
    protected boolean alwaysOverwrite;
    /**
     * Set by a Cancel answer or by cancelling the progress dialog; objectCopy and the selection
     * loop then skip all remaining resources.
     */
    protected boolean isCancelled;
    /**
     * Creates a new action.
     * 
     * @param viewer structured viewer
     */
	public FsysCopyToLocalFileSystemAction(StructuredViewer viewer) {
        super(viewer, 67);
    }

	public FsysCopyToLocalFileSystemAction(StructuredViewer viewer, String text) {
        super(viewer, text, 67);
    }

	public FsysCopyToLocalFileSystemAction(StructuredViewer viewer, String text, ImageDescriptor image) {
        super(viewer, text, image, 67);
    }

	public void run() {
		// Both flags must be cleared here because they stay on the action between runs.
		alwaysOverwrite = false;
		isCancelled = false;
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage(Messages.getString("FsysCopyToLocalFileSystemAction.SelectDlg")); //$NON-NLS-1$
		String selectedDir = dialog.open();
		if (selectedDir != null) {
			performCopy(selectedDir);
		}
	}

	/*
     * Copies every selected resource into the given directory and
     * reports all collected problems at the end.
     */
	protected boolean performCopy(String selectedDir) {
        // Errors from the walk are merged into this one status instead of stopping the copy, so
        // one bad file does not end the rest.
        MultiStatus problems = new MultiStatus(IFsysConstants.PLUGIN_ID, 
        		1, "Copy resources to local file system", null);  //$NON-NLS-1$
        IFsysResource[] resources = getSelection();
        File target = new File(selectedDir);
        
        for (int i = 0; i < resources.length; i++) {
            if (!isCancelled)
                objectCopy(target, resources[i], problems);
        }
        openError(problems);
        return false;
    };

    /*
     * Copies a single file, or a folder recursively, into the target directory.
     */
    protected void objectCopy(final File target, final Object source, final MultiStatus problems) {
        if (isCancelled)
            return;
        
        // Directories are made one level at a time: the enclosing call has already made the
        // parent, so mkdir is enough. A failed mkdir is recorded and the copy still goes on.
        if(!target.exists())
        	if(!target.mkdir())
            	mergeStatus(problems, new Status(IStatus.ERROR,IFsysConstants.PLUGIN_ID,IStatus.OK,
            			Messages.getString("FsysCopyToLocalFileSystemAction.DirCreateError") +  //$NON-NLS-1$
            			target.getName(), null));
        
    	if(source instanceof FsysFileResource) {        		      		
			try {
				// Copies one file in a forked, cancellable progress dialog; run returns only when
				// the runnable ends, so files are copied one after another.
				new ProgressMonitorDialog(getShell()).run(true, true,
						new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {		
							FsysFileResource inFile = (FsysFileResource)source;
				    	 		
				    	 		
				    	 		FileOutputStream out = null;
				    	 		try {
				    	 			monitor.setTaskName(Messages.getString("FsysCopyToLocalFileSystemAction.msgCopy")+inFile.getFullPath()); //$NON-NLS-1$
				    	 			// The remote file is opened before streaming; the finally
				    	 			// block closes it whatever happens after this point.
				    	 			inFile.open(1);
				    	 			FsysInputStream in = new FsysInputStream(inFile, buffSize);
				    	 			/* File mode and ownership are not carried over to the local copy. */
				    	 			TargetServiceFile.TargetStat ti = inFile.getStatInfo(true);
				    	 			long size = ti.size;
				    	 			// Rejecting names that are empty, . or .., or that contain a
				    	 			// separator keeps the new file directly inside target; this
				    	 			// return still runs the finally block.
				    	 			if (!isPlainName(inFile.getName())) {
				    	 				mergeStatus(problems, new Status(IStatus.ERROR,IFsysConstants.PLUGIN_ID,IStatus.OK,
				    	 						"Invalid file name: " + inFile.getName(), null)); //$NON-NLS-1$
				    	 				return;
				    	 			}
				    	 			StringBuffer newFileName = new StringBuffer(target.getPath());
				    	 			if(newFileName.charAt(newFileName.length()-1) != File.separatorChar)
				    	 				newFileName.append(File.separatorChar);
				    	 			newFileName.append(inFile.getName());
			    	 				File newFile = new File(newFileName.toString());
			    	 				// Yes matches none of the branches, so it overwrites this file
			    	 				// only; No skips the file; Yes to all also overwrites later
			    	 				// files without asking.
			    	 				if(newFile.exists() && !alwaysOverwrite) {
							    		String overwite = queryOverwrite(newFileName.toString());
							    		if(overwite == "CANCEL") { //$NON-NLS-1$
							    			isCancelled = true;
							    			return;
		        						} else if (overwite == "ALL") { //$NON-NLS-1$
		        							alwaysOverwrite = true;
		        						} else if (overwite == "NO") { //$NON-NLS-1$
		        							return;
		        						}	
							    	 }
				    	 			newFile.createNewFile();
				    	 			// Opened with append false, so an existing file is truncated
				    	 			// before the write.
				    	 			out = new FileOutputStream(newFile.getAbsolutePath(),false);
				    	 			int pDone = 0;
				    	 			// progress is reported in percent
				    	 			monitor.beginTask(Messages.getString("FsysCopyToLocalFileSystemAction.CopyFile"),//$NON-NLS-1$
				    					100);	
						    	 	long writeLen = 0;
						    		int len = 0;
						    		byte[] buffer = new byte[buffSize];
						    		while ((len = in.read(buffer)) > 0){
						    			if(monitor.isCanceled()) {
						    				isCancelled = true;
						    				break;
						    			}
						    			out.write(buffer,0,len);
						    			writeLen += len;
						    			// Percent done so far, e.g. 2048 of 4096 bytes gives 50; a
						    			// size of zero keeps it at 0 and avoids dividing by zero.
						    			int newPDone = size > 0 ? (int) (writeLen * 100 /size) : 0;
            					    	// Only the increase since the last report goes to worked,
            					    	// because the monitor adds up the units; they total 100 to
            					    	// match beginTask.
            					    	if(newPDone - pDone > 0) {
            					    		monitor.worked(newPDone - pDone);
            					    		pDone = newPDone;
            					    	}
						    		}
				    	 		} catch (java.io.IOException io) {
				    	 			mergeStatus(problems, new Status(IStatus.ERROR,IFsysConstants.PLUGIN_ID,IStatus.OK,io.getMessage(), io)); 
				    	 		} finally {
				    	 			try {
				    	 				if (out != null)
				    	 					out.close();
				    	 				if (inFile != null)
				    	 					inFile.close();
				    	 			} catch (IOException e) {}
				    	 			monitor.done();
				    	 		}
				    	 		}
				    		});
					} catch (InvocationTargetException e) {
						// Errors thrown by the runnable arrive here wrapped, and are recorded like
						// the ones caught inside it.
						mergeStatus(problems, new Status(IStatus.ERROR,IFsysConstants.PLUGIN_ID,IStatus.OK,e.getMessage(), e));
					} catch (InterruptedException ire) {}
    	} else if(source instanceof FsysFolderResource) {
    		IFsysResource content[];
    		FsysFolderResource folder = (FsysFolderResource) source;
    		if(folder.getName().equals("..") || folder.getName().equals(".")) //$NON-NLS-1$ //$NON-NLS-2$
        		return;
    		if(!isPlainName(folder.getName())) {
    			mergeStatus(problems, new Status(IStatus.ERROR,IFsysConstants.PLUGIN_ID,IStatus.OK,
    					"Invalid folder name: " + folder.getName(), null)); //$NON-NLS-1$
    			return;
    		}
        	try {
				// The folder content is listed once; each entry is copied by a recursive call into
				// the matching local folder.
				content = folder.getContent();
        	} catch(java.io.IOException io) {
				mergeStatus(problems, new Status(IStatus.ERROR,IFsysConstants.PLUGIN_ID,IStatus.OK,io.getMessage(), io));
				return;
			}
			
			StringBuffer newFolderName = new StringBuffer(target.getPath());
			if(newFolderName.charAt(newFolderName.length()-1) != File.separatorChar)
				newFolderName.append(File.separatorChar);
			newFolderName.append(folder.getName());
			File newFolder = new File(newFolderName.toString());
    		
    		// A folder with no content makes no call, so no local directory is created for it.
    		for(int i=0; i < content.length; i++) {
                objectCopy(newFolder, content[i], problems);
            }
    	}
    };

    /*
     * Returns whether the given name denotes a single entry directly
     * inside a directory.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.length() > 0
                && !name.equals(".") && !name.equals("..") //$NON-NLS-1$ //$NON-NLS-2$
                && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0;
    }
    
	/**
	 * The implementation of the method declared by IOverwriteQuery.
	 * Asks the user whether an existing local file may be overwritten.
	 *
	 * @see IOverwriteQuery#queryOverwrite(String)
	 */
	public String queryOverwrite(String pathString) {
		final String[] returnCode =  {"CANCEL"}; //$NON-NLS-1$
		final String msg = pathString + Messages.getString("FsysCopyToLocalFileSystemAction.OverwriteError"); //$NON-NLS-1$
		final String[] options = {IDialogConstants.YES_LABEL,
									IDialogConstants.NO_LABEL,
									IDialogConstants.YES_TO_ALL_LABEL,
									IDialogConstants.CANCEL_LABEL};
		Runnable query = new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(getShell(),
					Messages.getString("FsysCopyToLocalFileSystemAction.query_title"), //$NON-NLS-1$
					null,
					msg,
					MessageDialog.QUESTION,
					options,
					0);
				dialog.open();
				int returnVal = dialog.getReturnCode();
				String buttons[] = {"YES", "NO", "ALL", "CANCEL"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// Button indexes follow options: 0 Yes, 1 No, 2 Yes to all, 3 Cancel; a negative
				// code, as when the dialog is closed without a button, counts as Cancel.
				returnCode[0] = (returnVal < 0) ? "CANCEL" : buttons[returnVal]; //$NON-NLS-1$
			}
		};
		// syncExec runs the dialog on the UI thread and waits for it, because queryOverwrite is
		// called from the forked progress thread.
		Display.getDefault().syncExec(query);
		return returnCode[0];
	}

}
