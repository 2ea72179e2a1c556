/*
 * Runs or debugs a program on a remote target from an Eclipse CDT launch configuration. launch
 * works on a temporary copy of the configuration. It finds the target, optionally strips and
 * uploads the executable and its shared libraries, and starts the process on the target. It then
 * either attaches the debugger or releases the program through the launch service, and it calls
 * the configured tool delegates at each named stage. For debug runs with the package's own
 * debugger, upload and launch move to a worker thread, while the debugger waits on the shared
 * launch information object for the process ID. Uploaded and stripped files are collected in two
 * lists, which go to the launch manager at the end or are removed on cancellation or failure.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.debug.internal.core.QDEDebugger;
import com.alrarix.tools.ide.qde.debug.internal.core.QNXCommandFactory.QNXCommandFactoryCallbacks;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.ui.launch.IQDEToolLaunchDelegate;
import com.alrarix.tools.ide.qde.ui.launch.QDELaunchInformation;
import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.ui.ProcessSelectionDialog;
import com.alrarix.tools.utils.IQNXProgress;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetFileDownload;
import com.alrarix.tools.utils.target.TargetProcess;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetStat;
import com.alrarix.tools.utils.target.TargetServiceLaunch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.core.ICDebugger;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Instance state is reused from one launch to the next: bCanLaunchInParallel is overwritten by
 * each launch call, and extraLibPathsOnTarget is emptied only when getEnvironmentProperty drains
 * it.
 */
public class ParallelLaunchConfigurationDelegate extends AbstractCLaunchDelegate
{
	/**
	 * Default for string attributes. performFileTransfer also compares the remote directory
	 * against it, so an empty directory reaches the download as null.
	 */
	final String EMPTY_STRING = "";  //$NON-NLS-1$
	
	// name of the program that strips the executable before uploading it to the target
	private static final String STRIPPER = "ntomulti-strip"; //$NON-NLS-1$
	/**
	 * Environment key that getEnvironmentProperty extends with the directories of uploaded
	 * libraries.
	 */
	private static final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH"; //$NON-NLS-1$
	/**
	 * Key read from the target's own environment, used as the library directory when an upload
	 * reported no directory.
	 */
	private static final String TMPDIR = "TMPDIR"; //$NON-NLS-1$
	// Strip the executable binary in place
    private static final int STRIP_REPLACE = 1;
    // create a new stripped copy of the executable binary in a temporary file
    private static final int STRIP_TMP_COPY = 2;
    
    /**
     * Directories on the target that received shared libraries in uploadAdditionalFiles.
     * getEnvironmentProperty removes each entry as it appends it to LD_LIBRARY_PATH, so the list
     * only carries paths from an upload to the next environment build.
     */
    private List extraLibPathsOnTarget = 
    	new ArrayList();
    /**
     * Set by every launch call. It is true only in debug mode with debugger start mode run and a
     * debugger of type QDEDebugger, and only then is the executable launched on a separate thread.
     */
    boolean bCanLaunchInParallel;
    
    /**
     * Runs launchApplicationOnRemoteTarget on its own thread. It hands the result to the debugger
     * through the shared launch information object, whose lock guards processID and whose notify
     * wakes a waiting extractProcessID callback.
     */
    class QNXDownloadAndLaunchRunnable implements Runnable
    {
    	ParallelLaunchConfigurationDelegate fOwner;
    	IProcess [] fProcessHolder;
    	ILaunchConfiguration fConfig;
	    QDELaunchInformation fLaunchInfo;
	    ILaunch fLaunch; 
	    String fRemoteFilename;
	    IProgressMonitor fMonitor;
	    List fTempLocals;
		List fTempRemotes;
		
	    /**
	     * Only stores its arguments. processHolder is the same one-element array that launch later
	     * passes to startDebugger, so the process created on this thread becomes visible there.
	     */
	    public QNXDownloadAndLaunchRunnable( ParallelLaunchConfigurationDelegate owner,
	    		ILaunchConfiguration config, QDELaunchInformation launchInfo, 
	    		ILaunch launch, String remoteFileName, IProgressMonitor monitor,
	    		List tempLocals, List tempRemotes, IProcess [] processHolder )
	    {
	    	fOwner = owner;
	    	fConfig = config;
	    	fLaunchInfo = launchInfo;
	    	fLaunch = launch;
	    	fRemoteFilename = remoteFileName;
	    	fMonitor = monitor;
	    	fTempLocals = tempLocals;
	    	fTempRemotes = tempRemotes;
	    	fProcessHolder = processHolder;
	    }
	    public void run()
	    {
	    	// A NullProgressMonitor replaces the caller's monitor, so this thread reports no
	    	// progress to the launch dialog.
	    	IProgressMonitor monitor = new NullProgressMonitor();
	    	// The lock is held for the whole launch. A debugger callback that takes it afterwards
	    	// finds processID already set by performFileLaunch, or set to -1 below. A callback
	    	// that took it first is inside wait, and the notify in finally wakes it.
	    	synchronized( fLaunchInfo )
	    	{
	    		try
	    		{
		    		System.out.println("Launching started");
		    		fProcessHolder[0]=
		    			launchApplicationOnRemoteTarget(fConfig, fLaunchInfo, fLaunch, 
		    				fRemoteFilename, monitor, fTempLocals, fTempRemotes);
		    		System.out.println("Launching finished");
	    		}
	    		catch (CoreException e)
	    		{
	    			System.out.println("Launching died");
	    			// -1 tells the waiting callback that the launch failed; the CoreException
	    			// itself goes no further than this thread.
	    			fLaunchInfo.processID = -1;
	    			fProcessHolder[0] = null;
	    		}
	    		finally
	    		{
	    			// wake up the debugger waiting for the process ID
	    			fLaunchInfo.notify();
	    		}
	    	}
	    }
    }
	/**
    * Launches the given configuration in the given mode.
    * 
    * @param orgConfig
    * @param mode
    * @param launch
    * @param inputMonitor
    */
   public void launch(ILaunchConfiguration orgConfig, String mode, ILaunch launch,
           IProgressMonitor inputMonitor) throws CoreException
   {
	   // Local temporary files (File or IFile) and remote paths created during this launch. They
	   // are handed to the launch manager on success and deleted by cleanUpFromUserCancel on
	   // cancellation or failure.
	   List tmpLocalFiles = new ArrayList();
	   List tmpRemoteFiles = new ArrayList();
       // One-element holder so that the worker thread can store the launched process where
       // startDebugger reads it.
       IProcess qnxProcess[] = new IProcess[1];
       
       IProgressMonitor monitor = inputMonitor;
       String tempString;
       
       if (monitor == null)
       {
           monitor = new NullProgressMonitor();
       }
       // Twelve units for the whole launch; most later steps take one unit each through a
       // SubProgressMonitor.
       monitor.beginTask("Launching on QNX Target", 12); //$NON-NLS-1$
       // Delegates are created before anything else runs. A delegate class that cannot be created
       // makes this throw, and the launch fails before a copy of the configuration exists.
       IQDEToolLaunchDelegate [] toolDelegates = extractDelegates(orgConfig);
       QDELaunchInformation launchInfo = new QDELaunchInformation();
       boolean isRunLaunch = false;
       boolean isDebugRun = false;
       boolean isDebugCore = false;
       boolean isDebugAttach = false;
               
       // The debugger start mode is read for run launches too, because run mode with start mode
       // attach is the path on which tool delegates attach to an existing process.
       tempString = orgConfig.getAttribute(
                       "org.eclipse.cdt.launch.DEBUGGER_START_MODE",  //$NON-NLS-1$
                       "run"); //$NON-NLS-1$
       
       //Check the launch mode and debugger startup mode
       if (mode.equals("run")) //$NON-NLS-1$
       {
       		isRunLaunch = true;
       }
       
       if (tempString.equals("run")) //$NON-NLS-1$
       {
    	   isDebugRun = true;
       }
       else if (tempString.equals("attach")) //$NON-NLS-1$
       {
    	   isDebugAttach = true;
       }
       else if (tempString.equals("core")) //$NON-NLS-1$
       {
    	   isDebugCore = true;
       }
       
       // Example: debug mode, start mode run and a QDEDebugger give true. Run mode, or debug mode
       // with start mode attach, gives false, and the launch then runs sequentially.
       bCanLaunchInParallel = !isRunLaunch && 
			isDebugRun && canLaunchDebuggerFirst( orgConfig );
       
       // Every later step works on a uniquely named copy of the configuration, which is deleted in
       // the finally block, so changes made through the copy by delegates do not reach orgConfig.
       launchInfo.exeFile = getProgramFile(orgConfig);
       tempString = DebugPlugin.getDefault().getLaunchManager().generateUniqueLaunchConfigurationNameFrom("qdelaunch");  //$NON-NLS-1$
       ILaunchConfigurationWorkingCopy configCopy = orgConfig.copy(tempString);
       ICProject cproject = getCProject( orgConfig );
       //retain project assoc.
       configCopy.setContainer( cproject.getProject() );
       setSourceLocator(launch, orgConfig );
       monitor.worked(1);

       try
       {
           /////////////////////////////////////////////////////////////////////
           // Get the target information
           /////////////////////////////////////////////////////////////////////
           // The target is only required when running the program, debugging
           // it from the start or attaching to a running process.
            
           ISystemData remoteTarget = getRemoteTargetSystem(configCopy, isRunLaunch || isDebugRun 
        		   	|| isDebugAttach );
           launchInfo.targetSystem = remoteTarget;
           
           /////////////////////////////////////////////////////////////////////////
           // Attaching and core debugging skip the upload and launch of the
           // executable.
           ////////////////////////////////////////////////////////////////////////
           if( !isDebugRun && ( !isRunLaunch || isDebugAttach ) )
           {
	       
	           if (isDebugAttach)
	           {
	        	 
	        	   // In run mode with start mode attach, this method only finds the PID and the
	        	   // tool delegates do the work, so the launch is refused when there are none.
	        	   if( isRunLaunch && toolDelegates.length == 0 )
	        	   {
	        		   abort("No tools to attach to process, must select atleast one tool to attach to process for configuration:" + orgConfig.getName(), null, 512); //$NON-NLS-1$
	        	   }
	               /////////////////////////////////////////////////////////////////
	               // In case of attaching to the running process we should find the
	               // process ID.
	               ////////////////////////////////////////////////////////////////
	               launchInfo.processID = getProcessID(remoteTarget, launch);
	               // -1 means the configuration held no PID and the user selected nothing in the
	               // dialog; the launch then stops with code 504.
	               if (launchInfo.processID == -1)
	               {
	                   cancel(Messages.getString("LaunchConfigurationDelegate.err_no_proc")+orgConfig.getName(),  //$NON-NLS-1$
	                          504);
	               }
	            	   
	           }
	           else if( isRunLaunch || !isDebugCore )
	           {
	        	   abort(Messages.getString("LaunchConfigurationDelegate.err_no_debug_mode")+orgConfig.getName(),  //$NON-NLS-1$
	                       null, 504);
	           }
           }
           
           else 
           {
               // Stages run in this order: PRE_DOWNLOAD, POST_DOWNLOAD, PRE_LAUNCH and POST_LAUNCH
               // on this branch only, then PRE_RELEASE and POST_RELEASE on every path that gets
               // that far.
               notifyDelegates(toolDelegates, launch, configCopy, launchInfo, 
        		   	"com.alrarix.tools.ide.qde.ui.launch.PRE_DOWNLOAD", new SubProgressMonitor(monitor,1)); //$NON-NLS-1$
        	   // uploads (and strips) the executable as configured and returns its name on the target
               String remoteFilename = getRemoteFilenameLaunchPath(configCopy, launchInfo, monitor, 
            		   				tmpLocalFiles, tmpRemoteFiles );

               // Cancellation is checked after each transfer step, and files already uploaded or
               // stripped are removed before returning.
               if (monitor.isCanceled()) {
                   cleanUpFromUserCancel(launchInfo, qnxProcess, tmpLocalFiles, tmpRemoteFiles);
                   return;
               }
               
               // The folder of the first temporary local file, which is the stripped executable
               // copy when one was made, becomes the folder for stripped library copies. When it
               // stays null, stripBinary uses each library's own folder.
               IPath temporaryFileLocation = null;
               if (!tmpLocalFiles.isEmpty())
               {
            	   Object oFile = tmpLocalFiles.get(0);
            	   IFile file = (IFile) oFile;
            	   if (file == null)
            		   file = launchInfo.exeFile;
            	   temporaryFileLocation = 
            		   file.getLocation().removeLastSegments(1);
               }
               
               // Must run before the process is launched, because it fills extraLibPathsOnTarget,
               // which getEnvironmentProperty reads while building the launch environment.
               uploadAdditionalFiles( configCopy, launchInfo, temporaryFileLocation, monitor,
            		   tmpLocalFiles, tmpRemoteFiles );
               if (monitor.isCanceled()) 
               {
                   cleanUpFromUserCancel(launchInfo, qnxProcess, tmpLocalFiles, tmpRemoteFiles);
                   return;
               }
               try
               {
                   // An I/O error while renaming the shared library files ends the launch with
                   // code 503, and the catch below then cleans up.
                   LaunchConfigurationDelegate.renameSharedLibraryFiles( configCopy, tmpLocalFiles, new SubProgressMonitor(monitor,1) );
               }
               catch (IOException ioe)
               {
                   abort(Messages.getString("LaunchConfigurationDelegate.err_cant_copy"), ioe, 503);//$NON-NLS-1$
               }
               if (monitor.isCanceled()) 
               {
                   cleanUpFromUserCancel(launchInfo, qnxProcess, tmpLocalFiles, tmpRemoteFiles);
                   return;
               }
               
               notifyDelegates(toolDelegates, launch, configCopy, launchInfo, 
        		   	"com.alrarix.tools.ide.qde.ui.launch.POST_DOWNLOAD", new SubProgressMonitor(monitor,1)); //$NON-NLS-1$
               notifyDelegates(toolDelegates, launch, configCopy, launchInfo, 
        		   	"com.alrarix.tools.ide.qde.ui.launch.PRE_LAUNCH", new SubProgressMonitor(monitor,1)); //$NON-NLS-1$

    	       if( bCanLaunchInParallel )
    	       {
    	    	   // the debugger waits for the process ID set by the launch thread
    	    	   launchInfo.processID = 0;
    	    	   // The thread is never joined. launch continues straight to startDebugger, whose
    	    	   // callback blocks until the thread has set processID.
    	    	   QNXDownloadAndLaunchRunnable runnable = new QNXDownloadAndLaunchRunnable(this,
    	    				   configCopy, launchInfo, launch, remoteFilename, monitor, 
    	    				   	tmpLocalFiles, tmpRemoteFiles, qnxProcess );
    	    		    			   
    	    	   Thread downloadAndLaunchThread = new Thread( runnable, "downloadAndLaunchThread" );
    	    	   downloadAndLaunchThread.start();
    	       }
    	       else
    	       {
    	    	   // Sequential case: the process exists and launchInfo.processID is set before
    	    	   // the debugger starts.
    	    	   qnxProcess[0] = launchApplicationOnRemoteTarget(configCopy, 
    	    			   	launchInfo, launch, remoteFilename, monitor, tmpLocalFiles, tmpRemoteFiles);
    	       }
               
    		   notifyDelegates(toolDelegates, launch, configCopy, launchInfo, 
    				   "com.alrarix.tools.ide.qde.ui.launch.POST_LAUNCH", new SubProgressMonitor(monitor,1)); //$NON-NLS-1$
           }
           
           // Everything is loaded and running - let the tool delegates do what ever they need to
           // in preparation for the app actually being started.
    	     notifyDelegates(toolDelegates, launch, configCopy, launchInfo, 
    	    		 "com.alrarix.tools.ide.qde.ui.launch.PRE_RELEASE", new SubProgressMonitor(monitor,1)); //$NON-NLS-1$
    	     
           //////////////////////////////////////////////////////////////////////
           // Start the debugger, or release the program when just running it
           //////////////////////////////////////////////////////////////////////
    	 
           if (!isRunLaunch)
           {
               // startDebugger also releases the program through the launch service when the start
               // mode is run.
               startDebugger(configCopy, launchInfo, launch, qnxProcess, new SubProgressMonitor(monitor,1));
           }
           else
           {
	               monitor.worked(1);
	               monitor.subTask(Messages.getString("LaunchConfigurationDelegate.msg_start_proc")); //$NON-NLS-1$
	               try
	               {
	            	   // launchService is null on the run-mode attach path because nothing was
	            	   // launched, so there is nothing to release.
	            	   if (launchInfo.launchService != null)
	            		   launchInfo.launchService.start();
	               }
	               catch(IOException ioe)
	               {
	                   abort(Messages.getString("LaunchConfigurationDelegate.err_release_proc"), ioe, 505); //$NON-NLS-1$
	               }
           }
           
           notifyDelegates(toolDelegates, launch, configCopy, launchInfo, 
        		   "com.alrarix.tools.ide.qde.ui.launch.POST_RELEASE", new SubProgressMonitor(monitor,1)); //$NON-NLS-1$
           // The temporary files and the last file service are handed to the launch manager here,
           // and this method no longer cleans them up.
           QdeUiPlugin.getQDELaunchManager().registerLaunch( launch, 
        		   launchInfo.fileService, tmpRemoteFiles, tmpLocalFiles );
       }
       catch(CoreException ce)
       {
    	   // clean up before passing the error on
    	   cleanUpFromUserCancel(launchInfo, qnxProcess, tmpLocalFiles, tmpRemoteFiles);
    	   // Only a CoreException triggers cleanup; the working copy is deleted in every case.
    	   throw ce;
       }
       finally
       {
    	   System.out.println("deleting working copy");
    	   configCopy.delete();
       }
       // Not reached on the early cancel returns or on exceptions.
       monitor.done();
   }
   /**
    * Undoes a partial launch in four independent steps, each swallowing its own exceptions so that
    * one failure does not skip the rest. It removes uploaded remote files through the last file
    * service, deletes local temporary files, disposes the file and launch services, and terminates
    * every process in the holder. Null lists, a null holder and null launchInfo are all accepted.
    */
   protected void cleanUpFromUserCancel(QDELaunchInformation launchInfo, IProcess qnxProcess[], 
		   	List localFiles, List remoteFiles )
   {
       try
       {
    	   TargetServiceFile fileService = launchInfo == null?null:launchInfo.fileService;
    	   // Remote files are removed only when a file service from the last transfer is still
    	   // held. The first rm that throws ends this step, so later files stay on the target.
    	   if( fileService != null && remoteFiles != null && ! remoteFiles.isEmpty() )
    	   {
    		   for( Iterator i = remoteFiles.iterator(); i.hasNext(); )
    		   {
    			   String fileName= (String) i.next();
    		   	   fileService.rm(fileName);
    		   }
    		   fileService.dispose();
    	   }
       }
       catch(Exception e)
       {
       }
       if( localFiles != null && ! localFiles.isEmpty() )
       {
    	   for( Iterator i = localFiles.iterator(); i.hasNext(); )
    	   {
    		   Object oFile = i.next();
    		   try
    		   {
        		   	// Temporary copies may be plain Files or workspace IFiles. An IFile that the
        		   	// workspace does not report as existing is deleted through its file system
        		   	// location instead.
        		   	if ( oFile instanceof File )
        		   		((File) oFile).delete();
        		   	else
        		   		if( oFile instanceof IFile )
                		{
        		   			IFile file = (IFile) oFile;
        		   			if (file.exists())
        		   				file.delete(true, null);
        		   			else
        		   				file.getLocation().toFile().delete();
                		}
    		   }
    		   catch( Exception e )
    		   {                         
    		   }
    		   
    	   }
       }
       if( launchInfo != null )
       {
    	   try
    	   {
    		   if ( launchInfo.fileService != null )
    			   launchInfo.fileService.dispose();
    	   }
    	   catch( Exception e )
		   {			   
		   }
    	   try
    	   {
    		   if ( launchInfo.launchService != null )
    			   launchInfo.launchService.dispose();
    	   }
    	   catch( Exception e )
		   {			   
		   }
       }
       if( qnxProcess != null )
       {
	       for (int i = 0; i < qnxProcess.length; i++)
	       {
	           if (qnxProcess[i] != null)
	           {
	               try
	               {
	                   qnxProcess[i].terminate();
	               }
	               catch( Exception e )
	               {
	               }
	           }
	       }
       }
   }
   // uploads the shared libraries the executable needs
   protected void uploadAdditionalFiles( ILaunchConfiguration config, QDELaunchInformation launchInfo, 
		   	IPath tempLocation, IProgressMonitor monitor, List tempLocals, List tempRemotes )
   	throws CoreException
   {
   	  // Stripped library copies go into tempLocals, and remote library paths go into tempRemotes
   	  // when cleaning is enabled; every library directory is added to extraLibPathsOnTarget.
   	  ISystemData remoteTarget = launchInfo.targetSystem;
	  String [] libNames;
      int nDLLsToUpload = 0;
      // uploaded libraries are removed from the target as well when cleaning is enabled
      boolean bDoCleanTarget = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true);
      
      // Defaults to true, so libraries are uploaded only when the configuration explicitly turns
      // this off.
      boolean bDoNotLibUpload = 
         config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, 
        		 true);
      // The library list comes from one of three sources: none when uploads are off, the
      // configured entries when a count is stored, and otherwise the libraries discovered from the
      // executable.
      nDLLsToUpload = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
      ICProject cproject = getCProject( config );
      if (bDoNotLibUpload)
      {
    	  nDLLsToUpload = 0;
    	  libNames = (String[])null;
      }
      else if (nDLLsToUpload != 0)
      {
    	  // An entry whose upload flag is off stays null and is skipped below. It still keeps its
    	  // index, so the per-library attributes with suffix .i stay aligned.
    	  libNames = new String[nDLLsToUpload];
    	  for (int i = 0; i < nDLLsToUpload; i++)
    	  {
	   		 if (config.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD+"."+i, 
	   				 true))
	   		 {
	   			 libNames[i] = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME+"."+i,EMPTY_STRING);
	   		 }
	   		 else
	   			 libNames[i] = null;
    	  
    	  }
      }
      else
      {
    	  // no libraries configured: discover the ones the executable references
	   		monitor.subTask("Searching for supplementary shared libraries"); //$NON-NLS-1$
	   		// The target name attribute is looked up as a workspace project and passed to the
	   		// library search together with the executable's project.
	   		String targetSourceName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, EMPTY_STRING);
	   		
	   		IProject target = 
	   			QdeUiPlugin.getWorkspace().getRoot().getProject( targetSourceName );

	   		libNames = QDEDebugger.getReferencedLibraries( config, cproject.getProject(), target, launchInfo.exeFile );
	   		// Discovered libraries are numbered from 0 like configured ones, so their remote path
	   		// and strip attributes are read with the same .i suffixes.
	   		nDLLsToUpload = libNames.length;
      }
      for (int i = 0; i < nDLLsToUpload; i++)
      {
   		 if (libNames[i] != null)
   		 {
   			 String sLocalFile = libNames[i];
   			 IPath originalFile = new Path(sLocalFile);
   			 
	   		 String sRemoteDir = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH+"."+i, (String)null);
	   		 // Stripping writes a temporary copy into tempLocation. If stripping fails, dll is
	   		 // null and the unstripped library is sent instead.
	   		 if (config.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP+"."+i, false))
	   		 {
	   			 // Strips the binary outside of the workspace and upload it from there
                 SubProgressMonitor subMonitor = new SubProgressMonitor(monitor,1);

                 IFile dll = stripBinary(originalFile, subMonitor, 
                		 STRIP_TMP_COPY, tempLocation);
	       		if (dll != null)
	       		{
	       			tempLocals.add(dll);
	      		   	sLocalFile = dll.getLocation().toOSString();
	       		}
	   		 }
	   		 else
	   		 {
	   			// Keeps progress in step with the strip branch, which uses one unit per library.
	   			monitor.worked(1);
	   		 }
             try
             {
         		// A relative library path is resolved against its workspace project before its ELF
         		// header is read.
         		IPath local = toAbsPath(new Path(sLocalFile));
         		ElfHelper helper = new ElfHelper(local.toOSString());
         		String sRemoteFileName;
         		try
         		{
         			sRemoteFileName = helper.getSoname();
         		}
         		catch (IOException e)
         		{
         			helper.dispose();
         			throw e;
         		}
         		// Example: a library with soname libfoo.so.1 is stored on the target under that
         		// name; a library without a soname keeps its own file name.
         		if (sRemoteFileName.length() == 0)
                 { // No soname.  Use the filename instead
                     sRemoteFileName = originalFile.lastSegment();
                 }
                 helper.dispose();
                 SubProgressMonitor subMonitor = new SubProgressMonitor(monitor,1);
                 String remoteFullName = performFileTransfer( remoteTarget, local, sRemoteDir, 
                    sRemoteFileName, subMonitor, launchInfo );
                 
                 // Example: /tmp/libfoo.so.1 gives the directory /tmp, C:\t\libfoo.so gives C:\t,
                 // and a bare libfoo.so gives an empty directory, which getEnvironmentProperty
                 // later replaces with the target's TMPDIR.
                 int nSlashPos = remoteFullName.lastIndexOf('/');
                 if (nSlashPos < 0)
                 {   // Added windows support
                     nSlashPos = remoteFullName.lastIndexOf('\\');
                 }
                 if (nSlashPos < 0)
                 {
                     sRemoteDir = EMPTY_STRING;
                 }
                 else
                 {
                     sRemoteDir = remoteFullName.substring(0, nSlashPos);
                 }
                 // remember the library directory for the library path
                 extraLibPathsOnTarget.add( sRemoteDir );
                 // The directory goes on the library path either way; only with cleaning enabled
                 // is the remote file recorded for removal.
                 if (bDoCleanTarget)
                 	tempRemotes.add(remoteFullName);
             }
             catch (IOException e)
             {
                    // Any I/O failure, including a library whose ELF header cannot be read, aborts
                    // with code 503. Libraries sent before it are already in tempRemotes, so
                    // launch's cleanup removes them.
                    abort(Messages.getString("LaunchConfigurationDelegate.err_cant_transfer1")  //$NON-NLS-1$
                          + ' ' + sLocalFile
                          + Messages.getString("LaunchConfigurationDelegate.err_cant_transfer2") //$NON-NLS-1$
                          + ' ' + sRemoteDir, 
                          e, 503); 
             }
   	    }
      }
  }
   /**
    * Launches the uploaded executable on the target.
    * 
    * @param config - the launch configuration
    * @param launchInfo - the launch information
    * @param launch - the Launch Obj
    * @param remoteFilename - The string with the remote file path
    * @param monitor - The progress monitor
    * @return The Launched process 
    * @throws CoreException
    */
   protected IQNXProcess launchApplicationOnRemoteTarget(ILaunchConfiguration config, QDELaunchInformation launchInfo, 
           ILaunch launch, String remoteFilename, IProgressMonitor monitor, List tempLocals, 
           	List tempRemotes )throws CoreException
   {
   	   // The returned process wraps the TargetProcess created by performFileLaunch, which also
   	   // stores the launch service and the PID in launchInfo.
   	   ISystemData remoteTarget = launchInfo.targetSystem;
	   TargetProcess newProcess = null;

	   // Check that work directory exists.
	   String workingDir = config.getAttribute("org.eclipse.cdt.launch.WORKING_DIRECTORY", (String)null); //$NON-NLS-1$
	   // A null working directory passes this check; a missing one aborts with code 508 before
	   // anything is started.
	   if (!remoteExists(remoteTarget, workingDir)) {
		   String msg = new StringBuffer(String.valueOf(Messages.getString("LaunchConfigurationDelegate.err_work_dir_1")))  //$NON-NLS-1$
		   		.append(workingDir)	.append(Messages.getString("LaunchConfigurationDelegate.err_work_dir_2")).toString(); //$NON-NLS-1$
		   abort(msg, null, 508);
	   }
	   String[] args = getProgramArgumentsArray(config);
       try
       {
           // The default value leaves the choice of PTY to the launch service; see
           // performFileLaunch for the three cases.
           String remotePty = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY, 
        		   "pickaptyforme"); //$NON-NLS-1$
           // Building the environment now drains the library directories that
           // uploadAdditionalFiles collected.
           Properties env = getEnvironmentProperty(config, launchInfo);
           SubProgressMonitor subMonitor = new SubProgressMonitor(monitor,1);
           newProcess = performFileLaunch(remoteTarget, remoteFilename, 
                args, env, workingDir, remotePty, subMonitor, launchInfo);
       }
       catch(IOException e)
       {
    	   if (QdeUiPlugin.DEBUG_UPLOAD)
    		   QdeUiPlugin.debugLog("Launch failure");  //$NON-NLS-1$
           // An I/O failure, including the one versionObsolete throws when the user declines, ends
           // the launch with code 504.
           abort(Messages.getString("LaunchConfigurationDelegate.err_cant_launch") + config.getName(), e, 504); //$NON-NLS-1$
       }

	   java.util.ArrayList command = new java.util.ArrayList(1 + args.length);
       command.add(launchInfo.exeFile.getLocation());
       command.addAll(Arrays.asList(args));
	   // The label includes the PID, which performFileLaunch has already stored in launchInfo.
	   return QDEDebugCorePlugin.newProcess(launch, newProcess, renderProcessLabel(launchInfo));
   }
   // Uploads the executable if requested and returns its file name on the target
   protected String getRemoteFilenameLaunchPath(ILaunchConfiguration config, QDELaunchInformation launchInfo, 
		   	IProgressMonitor monitor, List tempLocals, List tempRemotes )
   	throws CoreException
   {
   	   // Adds a stripped copy of the executable to tempLocals, and adds the remote path to
   	   // tempRemotes when cleaning is enabled.
   	   ISystemData remoteTarget = launchInfo.targetSystem;
   	   IFile processedExe = launchInfo.exeFile;
	   String remoteFilename = null;
	   String sRemoteDir;
	   boolean bDoStrip;
	   boolean bDoUpload;
	   
	   bDoUpload = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, false);
       bDoStrip = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, true);
       // Stripping applies only to uploads and is on by default. A failed strip returns null, and
       // the original executable is uploaded instead.
       if (bDoUpload && bDoStrip)
       {
           //////////////////////////////////////////////////////////////
           // Strip the file before upload if user asks to do this
           //////////////////////////////////////////////////////////////
           // Strips the binary outside of the workspace and upload it from there
           SubProgressMonitor subMonitor = new SubProgressMonitor(monitor,1);
           processedExe = stripBinary(launchInfo.exeFile, subMonitor, STRIP_TMP_COPY, null);
           if (processedExe != null)
           {
               tempLocals.add(processedExe);
           }
           else
           		processedExe = launchInfo.exeFile;
       }

        
       if (bDoUpload)
       {
           ///////////////////////////////////////////////////////////////
           // Upload the executable file on the target
           ///////////////////////////////////////////////////////////////
	       sRemoteDir = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, (String)null);
	       // optionally make the name on the target unique
	       String sRemoteFileName = launchInfo.exeFile.getLocation().lastSegment();
	       // Example: an executable app uploaded by user build user gets the target name
	       // appbuild_user123456, where the trailing digits are the current time in milliseconds.
	       boolean bUseUniqueName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, true);
	       if (bUseUniqueName)
	    	   sRemoteFileName = generateUniqueName(sRemoteFileName);
           try
           {
               SubProgressMonitor subMonitor = new SubProgressMonitor(monitor,1);
    		   // A stripped temporary copy is sent under the original executable's name, so the
    		   // name on the target never carries the temporary file suffix.
    		   remoteFilename = performFileTransfer( remoteTarget, processedExe, sRemoteDir, 
                    sRemoteFileName, subMonitor, launchInfo );
               // Add the download file reference to be removed
               // on termination
               boolean bDoCleanTarget = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true);
               // Only with cleaning enabled is the uploaded executable recorded for removal after
               // the launch.
               if (bDoCleanTarget)
            	   tempRemotes.add(remoteFilename);
           }
           catch (IOException e)
           {
                  abort(Messages.getString("LaunchConfigurationDelegate.err_cant_transfer1")  //$NON-NLS-1$
                        + ' ' + config.getName()
                        + Messages.getString("LaunchConfigurationDelegate.err_cant_transfer2") //$NON-NLS-1$
                        + ' ' + sRemoteDir, 
                        e, 503);
           }
       }
       else
       {
           //////////////////////////////////////////////////////////////////
           // Get the name of the file on the remote host from the run configuration
           //////////////////////////////////////////////////////////////////
           monitor.worked(1);
           // Without an upload, the executable must already be on the target. A stat through a
           // short-lived file service checks this, and a missing file ends the launch with code
           // 506.
           remoteFilename = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, EMPTY_STRING);
           if (!validateRemoteFileExists(remoteTarget, remoteFilename))
           {
               abort(Messages.getString("LaunchConfigurationDelegate.err_no_file_1")+remoteFilename+Messages.getString("LaunchConfigurationDelegate.err_no_file_2")  //$NON-NLS-1$ //$NON-NLS-2$
                     , null, 506);
           }
       }
       return remoteFilename;
   }
   /**
    * Returns the system data for the remote system.
    * 
    * @param config launch configuration
    * @param required if <code>true</code> an exception is thrown if no data is found
    * @return system data or <code>null</code> if the system is not required
    * @throws CoreException
    */
   protected ISystemData getRemoteTargetSystem(ILaunchConfiguration config, boolean required) throws CoreException
   {
       // A target is looked up by the configured source name only when it is required; otherwise
       // null is returned without a lookup.
       ISystemData target = null;
       if (required)
       {
       
           try
           {
               String targetSourceName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, EMPTY_STRING);
               target = TargetCorePlugin.findSystemDataBySourceName(targetSourceName);
           }
           catch (Exception e)
           {
               // Any exception during the lookup counts as not found, which aborts with code 502
               // below.
               target = null;
           }
       
           // Get and check the target to execute the program on.
           if (target == null)
           {
                   abort(Messages.getString("LaunchConfigurationDelegate.err_no_target") + config.getName(),  //$NON-NLS-1$
                       null, 502);
           }
       }
       return target;
   }
   
   protected boolean canLaunchDebuggerFirst( ILaunchConfiguration config )
   {
	   ICDebugConfiguration dbgCfg = null;
	   ICDebugger cdebugger = null;
	   
       try
       {
           // Any failure, such as no debug configuration for the stored id, answers false, and the
           // launch then runs sequentially.
           dbgCfg = CDebugCorePlugin.getDefault().getDebugConfiguration(
                   config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", EMPTY_STRING)); //$NON-NLS-1$
           cdebugger = dbgCfg.getDebugger();
           return cdebugger instanceof QDEDebugger;
       }
       catch (Exception e)
       {
    	   //swallow
       }
       return false;
   }
   
   /**
    * Attaches the configured debugger to the process and wraps the session in a CDT debug target.
    * QDEDebugger gets a callback that supplies the PID later, and any other debugger gets
    * launchInfo.processID directly. Only start modes run and attach are accepted, and in run mode
    * the program is released once the session exists.
    */
   protected void startDebugger( ILaunchConfiguration config, QDELaunchInformation launchInfo, 
		   	ILaunch launch, IProcess [] iprocess, IProgressMonitor monitor )
	   	throws CoreException
   {

       monitor.beginTask("", -1); //$NON-NLS-1$
       monitor.subTask(Messages.getString("LaunchConfigurationDelegate.msg_start_debugger")); //$NON-NLS-1$
       if (QdeUiPlugin.DEBUG_UPLOAD)
			QdeUiPlugin.debugLog("Start debugger"); //$NON-NLS-1$
       ICDebugConfiguration dbgCfg = null;
       ICDebugger cdebugger = null;
       try
       {
           dbgCfg = CDebugCorePlugin.getDefault().getDebugConfiguration(
                   config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", EMPTY_STRING)); //$NON-NLS-1$
           cdebugger = dbgCfg.getDebugger();
       }
        catch (CoreException e)
       {
	        if (QdeUiPlugin.DEBUG_UPLOAD)
	 			QdeUiPlugin.debugLog("Start debugger failure ("+e.getMessage()+')');  //$NON-NLS-1$
           IStatus status = 
				   new Status(IStatus.ERROR, LaunchUIPlugin.getUniqueIdentifier(), 
				           106, 
				           Messages.getString("LaunchConfigurationDelegate.err_debugger_not_inst"), e); //$NON-NLS-1$
           // The handler's answer is not used; the CoreException is rethrown in every case.
           IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
           if (handler != null)
           {
               Object result = handler.handleStatus(status, this);
               boolean isStringResult = (result instanceof String);
           } 
           throw e;
       }

       ICDISession dsession = null;
       IProcess debuggerProcess = null;
       Process debugger = null;
       
       String debugMode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE",  //$NON-NLS-1$
                                         "run"); //$NON-NLS-1$
       
       // Core mode reaches this point from launch and ends here with code 500.
       if (!debugMode.equals("run") && //$NON-NLS-1$
			!debugMode.equals("attach")) //$NON-NLS-1$
       {
           abort(Messages.getString("LaunchConfigurationDelegate.err_debug_not_supp"), //$NON-NLS-1$
                 new Exception(Messages.getString("LaunchConfigurationDelegate.err_unsupp_debug_mode")),  //$NON-NLS-1$
                 500);
       }
       try
       {
           if (QdeUiPlugin.DEBUG_UPLOAD)
				QdeUiPlugin.debugLog("Attach debugger to the process "+launchInfo.exeFile.getName()+" on target "+launchInfo.targetSystem.getName()+" (PID = "+launchInfo.processID+')'); //$NON-NLS-1$ //$NON-NLS-2$
           if ( cdebugger instanceof QDEDebugger )
           {
           	// Callback through which the debugger obtains the PID. Relaunching is refused, and
           	// extractProcessID returns the PID that the launch thread set in launchInfo.
           	QNXCommandFactoryCallbacks callback = 
           		new QNXCommandFactoryCallbacks()
           		{
           			public boolean canRelaunchApplication()
           			{
           				return false;
           			}
           			public int relaunchApplication(IProgressMonitor monitor)
           			{
           				return 0;
           			}
           			public boolean canExtractProcessID()
           			{
           				return true;
           			}
           			public int extractProcessID()
           			{
           				System.out.println("PID has been requested");
           				// wait for notification
           				synchronized( launchInfo )
           				{
               				// A negative value means the launch failed and a positive one is the
               				// real PID. Only 0, the value set before the launch thread started,
               				// leads to waiting.
               				if( launchInfo.processID < 0 )
               				{
               					return launchInfo.processID;
               				}
               				if( launchInfo.processID > 0 )
               				{
               					return launchInfo.processID;
               				}
	           				try
							{
								// wait releases the lock so that the launch thread can enter its
								// synchronized block, and its notify in finally wakes this
								// callback.
								launchInfo.wait();
							}
							catch (InterruptedException e)
							{
								return -1;
							}
	           				// Cancellation is read from startDebugger's own progress monitor, and
	           				// a cancelled launch gives -1 even when a PID arrived.
	           				if( monitor.isCanceled() )
	           					return -1;
	           				System.out.println("PID has been provided "+launchInfo.processID);
	           				return launchInfo.processID;
           				}
           			}
           				
           	   };

           	// The callback is passed instead of a fixed PID because processID is still 0 while the
           	// parallel launch is running.
           	dsession = ((QDEDebugger)cdebugger).createAttachSessionWithWait(config, launchInfo.exeFile, 
           			launchInfo.processID, callback );
           }
           else
           {
                // Used only after a sequential launch or an attach, because the parallel path
                // requires a QDEDebugger, so the PID is already known here.
                dsession = cdebugger.createAttachSession(config, launchInfo.exeFile, launchInfo.processID);
           }
           debugger = dsession.getSessionProcess();
           // A session without a process of its own adds no debugger process to the launch.
           if (debugger != null) 
           {
           		debuggerProcess = DebugPlugin.newProcess(launch, debugger, renderDebuggerProcessLabel());
           }
           
           // release the app if asked to run the program
           if (debugMode.equals("run")) //$NON-NLS-1$
           {
        	   try
               {
            	   launchInfo.launchService.start();
               }
               catch(IOException ioe)
               {
	            	if (QdeUiPlugin.DEBUG_UPLOAD)
	           			QdeUiPlugin.debugLog("Attach debugger failure ("+ioe.getMessage()+')');  //$NON-NLS-1$
	                   abort(Messages.getString("LaunchConfigurationDelegate.err_release_proc"), ioe, 505); //$NON-NLS-1$
               }
           }
       }
       catch (CDIException e)
       {
           // CDI failures are turned into a CoreException with code 150.
           String errMessage = Messages.getString("LaunchConfigurationDelegate.err_CDI")+" ("+e.getMessage()+')';  //$NON-NLS-1$  //$NON-NLS-2$
    	   if (QdeUiPlugin.DEBUG_UPLOAD)
          		QdeUiPlugin.debugLog(errMessage);
           IStatus status = new Status(IStatus.ERROR, LaunchUIPlugin.getUniqueIdentifier(), 
           		150, errMessage, e);
           throw new CoreException(status);
       }
       if (debugMode.equals("run")) //$NON-NLS-1$
       {
           boolean stopInMain = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false); //$NON-NLS-1$
           // The first session target becomes the debug target. In parallel mode the launch thread
           // stores iprocess[0] before leaving its synchronized block, so a positive PID returned
           // by the callback means the process is already there.
           CDIDebugModel.newDebugTarget(launch, dsession.getTargets()[0], renderTargetLabel(dbgCfg), iprocess[0], debuggerProcess, launchInfo.exeFile,
            		true, false, stopInMain );
       }
       else if (debugMode.equals("attach")) //$NON-NLS-1$
       {
           // Attach targets get no launched process, only the debugger process.
           CDIDebugModel.newAttachDebugTarget(launch, dsession.getTargets()[0], dbgCfg.getName(), debuggerProcess, launchInfo.exeFile );
       }
       monitor.done();
   }
   
   protected TargetProcess performFileLaunch(ISystemData target, String exeFileName, String[] exeArguments, 
		   	Properties envVariables, String workingDir, String usePty, IProgressMonitor monitor, QDELaunchInformation info )
       throws IOException
   {
       IQConnDescriptor xferDescriptor = null;
       TargetServiceLaunch launchService = null;
       TargetProcess process = null;
       if (QdeUiPlugin.DEBUG_UPLOAD)
           QdeUiPlugin.debugLog("Launch "+exeFileName+" on "+target.getName());  //$NON-NLS-1$ //$NON-NLS-2$
       monitor.beginTask("", -1); //$NON-NLS-1$
       monitor.subTask(Messages.getString("LaunchConfigurationDelegate.msg_launching")+exeFileName); //$NON-NLS-1$
       // The target's source object is the connection descriptor that every target service in this
       // class is built on.
       xferDescriptor = (IQConnDescriptor)target.getSource().getSourceObject();
       
       launchService = new TargetServiceLaunch(xferDescriptor);
       // kept so the caller can release the process on the target
       info.launchService = launchService;
       launchService.setFlags(32768);
       // argv[0] is the file name without its path
       String arg0 = EMPTY_STRING;
       int i;
       // Example: /tmp/app gives arg0 app, and /tmp/ gives an empty arg0. A name without a slash
       // also leaves arg0 empty.
       if ( ( (i=exeFileName.lastIndexOf('/') ) != -1 ) &&
    		 	exeFileName.length() > i )
           arg0 = exeFileName.substring(i+1);
       
       // argv is arg0 followed by the configured arguments, so arguments -v and x become app, -v,
       // x.
       String[] args = new String[exeArguments.length+1];
       args[0] = arg0;
       System.arraycopy(exeArguments, 0, args, 1, exeArguments.length);
       
       launchService.setCommand(exeFileName, args);
       
       // A null Properties object gives a null enumeration, and no variable is set.
       for (Enumeration keys = envVariables == null?null:envVariables.propertyNames(); keys != null && keys.hasMoreElements();)
       {
           String k = (String)keys.nextElement();
           launchService.setEnv(k, envVariables.getProperty(k));
       }
       // An IOException here is passed to versionObsolete, which either lets the launch go on
       // without a working directory or throws and stops it.
       try { launchService.setWorkingDir(workingDir);}
       //a version of the Target-side that's unaware of the setWorkingDir
       catch (IOException e)
       {
    	   versionObsolete(e, target, "LaunchConfigurationDelegate.setWorkingDir");  //$NON-NLS-1$
       }
       try
       {
           // dontusethepty sets no PTY, pickaptyforme leaves the service's default untouched, and
           // any other value is used as the PTY name.
           if (usePty.equals("dontusethepty")) //$NON-NLS-1$
           {
               launchService.setPTY(null);
           }
           else if (!usePty.equals("pickaptyforme")) //$NON-NLS-1$
           {
               launchService.setPTY(usePty);
           }
       }
       //a version of the Target-side that's unaware of the setPTY 
       catch (IOException e)
       {
    	   versionObsolete( e, target, "LaunchConfigurationDelegate.setUsePty");  //$NON-NLS-1$
       }
       process = new TargetProcess(launchService);
       // The PID is read from the launch service after the TargetProcess is created and stored
       // where the debugger callback and the process label read it.
       info.processID = launchService.getPid();

       monitor.done();

       return process;
   }
   // Get the absolute file name of the executable on host
   protected String performFileTransfer(ISystemData target, IFile xferFile, String sRemoteDir, 
		   String sRemoteName, IProgressMonitor monitor, QDELaunchInformation info )
   	throws IOException
   {
	   // Transfers the file from its file system location.
	   return performFileTransfer(target, xferFile.getLocation(), sRemoteDir, sRemoteName, monitor, info );
   }
   
   /**
    * Returns the real path of the file on the target. On success it leaves the new file service
    * and download in info, replacing the previous ones.
    */
   protected String performFileTransfer(ISystemData target, IPath xferFile, String sRemoteDir, 
		   	String sRemoteName, IProgressMonitor monitor, QDELaunchInformation info )
       throws IOException
   {
       String remoteFileName = null;
       IQConnDescriptor xferDescriptor = null;
       TargetServiceFile fileService = null;
       TargetFileDownload fileDownload = null;
       IPath		absFilePath = toAbsPath(xferFile);
       String		sFileName = absFilePath.lastSegment();
       if (QdeUiPlugin.DEBUG_UPLOAD)
           QdeUiPlugin.debugLog("Transfer file "+xferFile.toOSString()+" to "+target.getName());  //$NON-NLS-1$  //$NON-NLS-2$
       
       xferDescriptor = (IQConnDescriptor)target.getSource().getSourceObject();
       
       // info holds only one file service: the previous one is disposed before each transfer.
       // After several uploads it holds the service of the last one, which launch registers and
       // cleanup uses to remove remote files.
       if (info.fileService != null)
       {
           info.fileService.dispose();
       }
       info.fileService = null;
       info.fileDownload = null;

       // Adapts the Eclipse monitor to the progress interface the download expects. setCanceled
       // marks the Eclipse monitor, so launch's isCanceled checks see a cancel made during the
       // download.
       IQNXProgress pm = new IQNXProgress()
       {
           /* (non-Javadoc)
            * @see com.alrarix.tools.utils.IQNXProgress#beginTask(java.lang.String, int)
            */
           public void beginTask(String name, int totalWork)
           {
               monitor.beginTask(name, totalWork);
           }
           /* (non-Javadoc)
            * @see com.alrarix.tools.utils.IQNXProgress#done()
            */
           public void done()
           {
               monitor.done();
           }
           /* (non-Javadoc)
            * @see com.alrarix.tools.utils.IQNXProgress#isCanceled()
            */
           public boolean isCanceled()
           {
               return monitor.isCanceled();
           }
           /* (non-Javadoc)
            * @see com.alrarix.tools.utils.IQNXProgress#setCanceled()
            */
           public void setCanceled()
           {
               monitor.setCanceled(true);
           }
           /* (non-Javadoc)
            * @see com.alrarix.tools.utils.IQNXProgress#worked(int)
            */
           public void worked(int units)
           {
               monitor.worked(units);
           }
       };
       
       try
       {
           fileService = new TargetServiceFile(xferDescriptor);
           fileDownload = new TargetFileDownload(fileService, absFilePath.toOSString());
           
           monitor.subTask(Messages.getString("LaunchConfigurationDelegate.msg_downloading")+sFileName); //$NON-NLS-1$
           // The real path reported after the download is returned, not a name built from
           // sRemoteDir, so a null directory left to the target still yields a full path.
           fileDownload.download(EMPTY_STRING.equals(sRemoteDir)?null:sRemoteDir, sRemoteName, pm);
           remoteFileName = fileDownload.getDescriptor().getRealPath();
       }
       catch (IOException e)
       {
           // On failure the new service is disposed and both fields in info stay null.
           if (fileService != null)
           {
               fileService.dispose();
           }
           if (QdeUiPlugin.DEBUG_UPLOAD)
			QdeUiPlugin.debugLog("Transfer failure ("+e.getMessage()+')');  //$NON-NLS-1$
           throw e;
       }
       
       info.fileDownload = fileDownload;
       info.fileService = fileService;
       return remoteFileName;
   }
   
   private IQDEToolLaunchDelegate [] extractDelegates( ILaunchConfiguration config ) throws CoreException
   {
   	ArrayList delegateObjects = null;
   	List delegateIDs = null;
   	ArrayList empty = new ArrayList(0);
   	
   	try
   	{
   		// The attribute is a list of delegate ids, and an unreadable attribute yields no
   		// delegates.
   		delegateIDs = 
   			config.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, empty);
   	}
   	catch( Exception e )
   	{
   		delegateIDs = null;
   	}
   	
   	if( delegateIDs == null )
   		return new IQDEToolLaunchDelegate[0];
   		
   	delegateObjects = new ArrayList();
   	IExtensionRegistry reg = Platform.getExtensionRegistry();
   	IExtensionPoint igloExt = reg.getExtensionPoint("com.alrarix.tools.ide.qde.ui", //$NON-NLS-1$
	"qdeLauncherToolDelegate"); //$NON-NLS-1$
   	// Delegates are created in extension registry order, not list order. An id matched by several
   	// elements yields several instances, and a class that cannot be created throws a
   	// CoreException.
   	if (igloExt != null)
   	{
   		IExtension[] extensions = igloExt.getExtensions();
   		for (int i = 0; i < extensions.length; i++)
   		{
   			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
   			for (int j = 0; j < elements.length; j++)
   			{
   				String id = elements[j].getAttribute("id"); //$NON-NLS-1$
                if ( id != null && delegateIDs.contains(id) )
                {
                   IQDEToolLaunchDelegate newDelegate = 
                			(IQDEToolLaunchDelegate) elements[j].createExecutableExtension("class"); //$NON-NLS-1$
                	delegateObjects.add(newDelegate);
                }
   			}
   		}
   	}
   	return (IQDEToolLaunchDelegate[])delegateObjects.toArray(new IQDEToolLaunchDelegate[0]);
   	
   }
   
   private void notifyDelegates( IQDEToolLaunchDelegate [] toolDelegates, ILaunch launch, 
		   	ILaunchConfigurationWorkingCopy config, QDELaunchInformation launchInfo, 
		   		String what, IProgressMonitor monitor ) throws CoreException
   {
	   // Each delegate in array order receives the stage name with one unit of the given monitor.
	   // A delegate that throws stops the remaining ones and fails the launch; an empty array does
	   // nothing.
	   monitor.beginTask("", toolDelegates.length ); //$NON-NLS-1$
	   for( int i = 0; i < toolDelegates.length; i++ )
	   {
	   	toolDelegates[i].stageAction(what, launch, config, launchInfo, new SubProgressMonitor( monitor, 1, 
		   		SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK ) ); 
	   }
	   monitor.done();
   }
   
   /**
    * Returns the plug-in identifier.
    */
   protected String getPluginID() 
   {
       // Identifier of this UI plug-in, returned for the base class.
       return QdeUiPlugin.getUniqueIdentifier();
   }
   
   public String renderProcessLabel(QDELaunchInformation launchInfo)
   {
       String timestamp = DateFormat.getInstance().format(new Date(System.currentTimeMillis()));
       String format = null;
       String[] bindings = null;
       if (launchInfo.targetSystem != null)
       {
	       // Example: app on src (board) pid 42 (timestamp). Here a missing executable becomes an
	       // empty name.
	       format = "{0} on {1} pid {2} ({3})"; //$NON-NLS-1$
	       bindings = new String[] {launchInfo.exeFile!=null?launchInfo.exeFile.getName():EMPTY_STRING, 
	       		launchInfo.targetSystem.getSource().getSourceName()+" (" //$NON-NLS-1$
	       		+launchInfo.targetSystem.getName()+")", //$NON-NLS-1$
	               Integer.toString(launchInfo.processID), timestamp};
       }
       else
       {
	       // Without a target, the executable must be non-null, unlike in the branch above.
	       format = "{0} ({1})"; //$NON-NLS-1$
	       bindings = new String[] {launchInfo.exeFile.getName(), timestamp};
       }
       return MessageFormat.format(format, bindings);
   }
   // Returns the PID to attach to, asking the user when the configuration has none
   private int getProcessID(final ISystemData target, ILaunch launch ) throws CoreException
   {
       int pid;
       try
       {
           ILaunchConfiguration configuration = launch.getLaunchConfiguration();
           // -1 is the unset value; any other stored PID is used as it is, without asking.
           pid = configuration.getAttribute("org.eclipse.cdt.launch.ATTACH_PROCESS_ID", -1); //$NON-NLS-1$
       }
       catch (Exception e)
       {
           pid = -1;
       }
       if (pid != -1)
       {
           return pid;
       }
    
       final Shell shell = LaunchUIPlugin.getShell();
       final Object[] res = new Object[1];
       if (shell == null)
       {
           // Without a shell no dialog can be shown, so the launch aborts with code 150.
           abort(Messages.getString("LaunchConfigurationDelegate.err_no_shell"), null, 150); //$NON-NLS-1$
       }
       Display display = shell.getDisplay();
       // The dialog must run on the UI thread. syncExec blocks until it closes, and the
       // one-element array carries the first selected entry back.
       display.syncExec( new Runnable() {
           public void run()
           {
               ProcessSelectionDialog dialog= new ProcessSelectionDialog(shell, target, Messages.getString("LaunchConfigurationDelegate.msg_select_proc")+target.getSource().getSourceName()+" ("+target.getName()+")" ); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
               dialog.open();
               Object[] results = dialog.getResult();
               res[0]=((results!=null)?results[0]:null);
           }
       });
       // A cancelled dialog, or a result of another type, gives -1.
       if ( res[0] instanceof IProcessData )
           return ((IProcessData)res[0]).getPid();
   
       return -1;
   }
   // Strips the binary with the CDT command launcher
   private IFile stripBinary(IFile fileToStrip, IProgressMonitor monitor, 
           int mode, IPath folderToStrip)
   {
       // Works on the file's file system location.
       return stripBinary(fileToStrip.getLocation(), monitor, mode, folderToStrip);
   }
   private IFile stripBinary(IPath fileToStrip, IProgressMonitor monitor, 
           int mode, IPath folderToStrip)
   {
       IFile file = null;
       List argList = new ArrayList();
       IPath	absFilePath = toAbsPath(fileToStrip);
       IPath	folder = absFilePath.removeLastSegments(1);
       String	sFileName = absFilePath.lastSegment();

       monitor.beginTask("", -1);     //$NON-NLS-1$
       monitor.subTask(Messages.getString("LaunchConfigurationDelegate.msg_strip")+fileToStrip.toOSString());    //$NON-NLS-1$
   
       if (QdeUiPlugin.DEBUG_UPLOAD)
           QdeUiPlugin.debugLog("Strip executable ("+fileToStrip.toString()+')');  //$NON-NLS-1$
       File strippedFile = null;
       try 
       {
           // STRIP_REPLACE strips the file in place without -o. The other modes write to a
           // separate output file chosen below.
           if (mode == STRIP_REPLACE)
           {
               strippedFile = new File(absFilePath.toOSString());
           }
           else 
           {       
               if (folderToStrip == null)
               {
                   folderToStrip = folder;
               }
               // A relative folder is taken relative to the workspace location.
               if (!folderToStrip.toFile().isAbsolute())
               {
                   folderToStrip = Platform.getLocation().append(folderToStrip);
               }
               if (mode == STRIP_TMP_COPY)
               {
                   // Example: app gives a temporary file such as appxx1234.tmp. The xx also keeps
                   // the prefix at the three characters File.createTempFile requires when the name
                   // has a single character.
                   String prefix = fileToStrip.lastSegment()+"xx"; //$NON-NLS-1$
                   strippedFile = File.createTempFile(prefix, ".tmp", new File(folderToStrip.toOSString())); //$NON-NLS-1$
               }
               else
               {
                   strippedFile = new File(folderToStrip.append(sFileName).toOSString()); 
               }
               argList.add("-o");  //$NON-NLS-1$
               argList.add(strippedFile.getAbsolutePath());
           }
           argList.add(absFilePath.toOSString());
           String[] userArgs = (String[])argList.toArray(new String[argList.size()]);
           CommandLauncher launcher = new CommandLauncher();
           // turn off the command line echo
           launcher.showCommand(false);
           // The strip tool runs with the source folder as its working directory, and its output
           // is read completely before the exit code is checked.
           launcher.execute(new Path(STRIPPER), userArgs, null, folder);
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           ByteArrayOutputStream err = new ByteArrayOutputStream();
           int rc = launcher.waitAndRead(out, err, monitor);
           if (rc != 0)
           {
               if (QdeUiPlugin.DEBUG_UPLOAD)
                   QdeUiPlugin.debugLog("Strip failure");  //$NON-NLS-1$
               file = null;
           }
           else
           {
               // getFileForLocation gives null for a location outside the workspace. The callers
               // treat that like a failed strip, and the temporary copy is deleted in finally.
               file = QdeUiPlugin.getWorkspace().getRoot().getFileForLocation(new Path(strippedFile.getAbsolutePath()));
           }
       }
       catch (IOException ioe)
       {
           if (QdeUiPlugin.DEBUG_UPLOAD)
           	QdeUiPlugin.debugLog("Strip failure");  //$NON-NLS-1$
           file = null;
       }
       finally
       {
           // Only a failed temporary copy is removed; in STRIP_REPLACE mode nothing is deleted.
           if (file == null && mode == STRIP_TMP_COPY && strippedFile != null)
               strippedFile.delete();
           monitor.done();
       }
       return file;
   }
   // check if the executable or any other remote file exists on the target
   private boolean validateRemoteFileExists(ISystemData target, String fileName)
   {
       // A null stat counts as missing, as does any I/O error, and the file service is disposed in
       // every case.
       IQConnDescriptor xferDescriptor = null;
       TargetServiceFile fileService = null;
       TargetStat stat;
       
       xferDescriptor = (IQConnDescriptor)target.getSource().getSourceObject();
       
       try
       {
           fileService = new TargetServiceFile(xferDescriptor);
           stat = fileService.stat(fileName);
           if (stat != null)
               return true;
       }
       catch (IOException e)
       {
           return false;
       }
       finally
       {
           if (fileService != null)
               fileService.dispose();
       }
       
       return false;
   }
   
   // adds the directories of the uploaded libraries to LD_LIBRARY_PATH
   protected Properties getEnvironmentProperty(ILaunchConfiguration config, 
		   QDELaunchInformation launchInfo )
   		throws CoreException
   {
       
       // Starts from the configuration's environment as built by the base class.
       Properties prop = super.getEnvironmentProperty(config);

       String ldLibraryPath = prop.getProperty( LD_LIBRARY_PATH );
       
	       
		   // The target environment is fetched every time, because TMPDIR is needed for libraries
		   // that were sent without a directory.
		   Properties remoteProperties = getRemoteEnvironment(launchInfo.targetSystem);
		   
		   // fall back to the target's LD_LIBRARY_PATH if the configuration has none
		   if (ldLibraryPath == null)
           {
			   ldLibraryPath = remoteProperties.getProperty(LD_LIBRARY_PATH,EMPTY_STRING);
           }
           
           String dlsPath;
           // Example: with /lib at the start and directories /tmp and /tmp, the first /tmp is
           // removed and skipped because a copy remains, and the second is appended, giving
           // /lib:/tmp.
           for( Iterator i = extraLibPathsOnTarget.iterator(); i.hasNext(); )
           {
        	   dlsPath = (String) i.next();
        	   // empty this as we slurp it up
        	   i.remove();
        	   //don't add twice
        	   if( extraLibPathsOnTarget.contains( dlsPath ) )
        		   continue;
        	   // no directory: use the target's TMPDIR
        	   if ((dlsPath == null) || (dlsPath.length() == 0))
        	   {
        		   dlsPath = remoteProperties.getProperty(TMPDIR);
        	   	}
        	   
        	   ldLibraryPath = ldLibraryPath+':'+dlsPath;
           }
           
           // The combined value replaces any LD_LIBRARY_PATH from the configuration.
           prop.put(LD_LIBRARY_PATH,ldLibraryPath);
		   
       return prop;
   }
   
   // resolves a workspace-relative path to an absolute one
   private IPath toAbsPath(IPath path)
   {
       // Example: proj/bin/app becomes the location of project proj with bin/app appended; an
       // absolute path is returned unchanged.
       if (path.toFile().isAbsolute())
           return path;
       String sProjectName = path.segment(0);
       IProject fileProject = QdeUiPlugin.getWorkspace().getRoot().getProject( sProjectName );
       if (fileProject != null)
           return fileProject.getLocation().append( path.removeFirstSegments(1) );
       return null;
   }
   // reads the environment of the target by running env on it
   private Properties getRemoteEnvironment(ISystemData target)
   {
       IQConnDescriptor xferDescriptor = null;
       TargetServiceLaunch launchService = null;
       TargetProcess process = null;
       Properties envVars = new Properties();
       String line, key, value;
       int idx;
       BufferedReader input;
       
       xferDescriptor = (IQConnDescriptor)target.getSource().getSourceObject();
       
       try
       {
           launchService = new TargetServiceLaunch(xferDescriptor);
           // Runs env on the target through a separate launch service and reads its standard
           // output line by line.
           launchService.setCommand("/usr/bin/env", new String[]{"env"});  //$NON-NLS-1$  //$NON-NLS-2$
           process = new TargetProcess(launchService);
           input = new BufferedReader(new InputStreamReader(process.getInputStream()));
           while ((line = input.readLine()) != null)
           {
               // Splits at the first equals sign, so A=b=c gives key A and value b=c; a line
               // without one becomes a key with an empty value.
               idx = line.indexOf('=');
               if (idx != -1)
               {
                   key = line.substring(0, idx);
                   value = line.substring(idx+1);
                   envVars.setProperty(key, value);
               }
               else
                   envVars.setProperty(line, EMPTY_STRING);
           }
           return envVars;
       }
       catch (IOException e)
       {
           // An I/O error returns the variables read so far, possibly none.
           return envVars;
       }
       finally
       {
    	   if (launchService != null)
    		   launchService.dispose();
       }
   }
   
   
   /*
    * Check if a remote file or directory exists
    */
   private boolean remoteExists(ISystemData target, String workingDir)
   {
       TargetServiceFile fileService = null;

       // No configured working directory means there is nothing to check.
       if (workingDir == null)     return true;

       try
       {
           fileService = new TargetServiceFile((IQConnDescriptor)target.getSource().getSourceObject());
           // Existence is judged only by stat not throwing. Its result is not checked, unlike in
           // validateRemoteFileExists.
           fileService.stat(workingDir);
       }             
       catch (IOException e) 
       {                 
           return false;
       } 
       finally
       {
    	   if(fileService != null)
    		   fileService.dispose();
       }

       return true;
   }
   
   // On 6.2.0 and 6.2.1 targets the user may continue without the unsupported option
   private void versionObsolete(Exception e, ISystemData target, String sOptionDescription) throws IOException
   {
	   // The decision rests on the target's RELEASE property; a target without one always stops
	   // the launch.
	   String version = target.getProperty("RELEASE");   //$NON-NLS-1$
	   if (version != null && (version.indexOf("6.2.1") != -1 || version.indexOf("6.2.0") != -1))
	   {
		   final Shell shell = LaunchUIPlugin.getShell();
		   final boolean[] bContinue = new boolean[] { true };
		   if (shell == null)
			   throw new IOException(Messages.getString("LaunchConfigurationDelegate.err_no_shell")); 
		   // The question must run on the UI thread. syncExec blocks until the user answers, and
		   // the one-element array carries the answer back.
		   shell.getDisplay().syncExec( new Runnable() {

			public void run() 
			{
				bContinue[0] = MessageDialog.openQuestion(
					shell,
					Messages.getString("LaunchConfigurationDelegate.titleContinue"),  //$NON-NLS-1$
					Messages.getString("LaunchConfigurationDelegate.reqContinue_1")+
						Messages.getString(sOptionDescription)+
						e.getMessage()+
						Messages.getString("LaunchConfigurationDelegate.reqContinue_2")  //$NON-NLS-1$
					);
			   }
			});
		   if (bContinue[0])
			   return;
	   }
	   // Other releases, or a declined question, stop the launch with an IOException, which the
	   // caller turns into an abort.
	   throw new IOException(Messages.getString("LaunchConfigurationDelegate.errStopLaunch")); 
   }
   // appends the user name and the current time to make the name unique
   private static String generateUniqueName(String fileName)
   {
       // Spaces in the trimmed user name become underscores, and the time in milliseconds is
       // appended after it.
       String userName = System.getProperty("user.name"); //$NON-NLS-1$
       userName = userName.trim();
       StringBuffer buf = new StringBuffer(userName);
       for(int i=0; i<buf.length(); i++)
       {
    	   if (buf.charAt(i) == ' ')
    		   buf.setCharAt(i, '_');
       }
       return fileName + buf.toString() + System.currentTimeMillis();
   }
   protected String renderTargetLabel( ICDebugConfiguration debugConfig )
   {
       // Example: a debug configuration named gdb gives gdb (timestamp), formatted with the
       // default date format.
       String format = "{0} ({1})"; //$NON-NLS-1$
       String timestamp = DateFormat.getInstance().format(new Date(System.currentTimeMillis()));
       String[] bindings = new String[] {debugConfig.getName(), timestamp};
       
       return MessageFormat.format(format, bindings);
   }
}
