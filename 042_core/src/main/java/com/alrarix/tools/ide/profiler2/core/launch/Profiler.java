/*
 * Drives one profiling run around a session. initialize() creates the session and stores this
 * object on it, and it must run before start(). start() picks an importer from the Boolean option
 * flags and, for streaming or kernel-trace input, calls resume(). resume() schedules a background
 * job that reads from the input source and reschedules itself at the interval the source reports.
 * stop() and terminate() change the shared running and terminated flags and notify listeners by
 * numeric event code, and terminate() also schedules uploadAndImport(). The input job and the
 * kernel-import path both end in interractiveSessionCleanup(), which detaches this profiler from
 * the session, deactivates it and may delete the target file.
 */
package com.alrarix.tools.ide.profiler2.core.launch;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.fsys.core.FsysAsyncInputStream;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.ProfilerCoreTracing;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerImportHandler;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerUpdateStatus;
import com.alrarix.tools.ide.profiler2.core.input.fitrace.DbImporter;
import com.alrarix.tools.ide.profiler2.core.input.sc.ProfilerImporterSampling;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerProperty;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.utils.ListenerList;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.ILaunch;

public class Profiler implements IProfiler
{
	private final String fName;
	/**
	 * A private copy of the launch options that every getProfilerOption() overload reads; flag
	 * keys such as ATTR_SAMPLING must hold Boolean values.
	 */
	private final Map fOptions;
	private ListenerList eventListeners = new ListenerList(
			2);
	private IProfilerInputSource fProfilerSource;
	private ProfilerInputJob fInputJob;
	/**
	 * Guarded by this object's monitor; only resume() sets it and only stop() clears it.
	 */
	private boolean profilerRunning = false;
	/**
	 * Chosen by start(); it stays null when sampling, streaming and kernel trace are all off.
	 */
	private IProfilerImporter fDataCollector;
	/**
	 * Set as the last step of terminate(); the input job reads it at the start of each run to
	 * decide between rescheduling and a final read.
	 */
	private boolean isTerminated = false;
	/**
	 * Created by initialize(); start() throws NullPointerException while it is still null.
	 */
	private IQSession session;
	
	public Profiler(String name, Map options) 
	{
		this.fName = name;
		// HashMap's copy constructor means later changes to the caller's map are not seen here.
		fOptions = new HashMap(options);
	}

	public synchronized boolean isRunning()
	{
		return profilerRunning;
	}
	
	public boolean isSampling() {
		// Sampling defaults to true, so a profiler built with empty options samples.
		return getProfilerOption(IProfiler.ATTR_SAMPLING, true);
	}
	
	public boolean isStreaming() {
		return getProfilerOption(IProfiler.ATTR_STREAMING, false);
	}
	
	public boolean isKevImport() {
		return getProfilerOption(IProfiler.ATTR_KERNEL_TRACE, false);
	}
	
	/**
	 * Importers are chosen in priority order: with sampling and streaming both true, the sampling
	 * importer wins. A second call while running returns early and keeps the earlier source. The
	 * task has 100 units; 10 are reported at once and 90 only when resume() runs here.
	 */
	public synchronized void start(IProfilerInputSource source, IProgressMonitor monitor) throws CoreException 
	{
		if(session == null){
			throw new NullPointerException("Not initialized");
		}
			/*
			 * Delay the creation of the data collector until we know the source
			 */
			if(isRunning()){
				return;
			}
			fProfilerSource = source;
			if(isSampling()){
				fDataCollector = new ProfilerImporterSampling(this, fProfilerSource, session);
			}
			else if(isStreaming() || isKevImport()){
				fDataCollector = DbImporter.createDbImporter(session, source);
			} else {
				fDataCollector = null;
			}
			
			session.setActive(true);
			
			monitor.beginTask("QNX Application Profiler...", 100);
			monitor.worked(10);
			// Sampling input is not started here, and streaming with a null source is not resumed
			// either; resume() must then be called separately.
			if((isStreaming() || isKevImport()) && source != null)
			{
				resume();
				monitor.worked(90);
			}
			monitor.done();
	}

	public synchronized IQSession getSession(){
		return session;
	}
	
	/**
	 * NOTE: start() automatically calls resume() on streaming sessions.
	 */
	public void resume() {
		if (isRunning()) return;
		
		if(fInputJob == null) fInputJob = new ProfilerInputJob(fProfilerSource);

		synchronized(this){
			profilerRunning = true;
		}
		
		fireEvent(new ProfilerEvent(getImporter().getSession(), 2, fOptions));
		fInputJob.schedule();
	}

	/**
	 * A system job that does one incremental read per run and schedules its own next run.
	 */
	class ProfilerInputJob extends Job 
	{
		private final IProfilerInputSource fSource;

		public ProfilerInputJob(IProfilerInputSource source) 
		{
			super("Profiler Input Job");
			this.fSource = source;
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor monitor) 
		{
			ProfilerCoreTracing.trace("EVENT: UPDATE JOB STARTED");
			// The terminated state is read once, so the whole run acts on a single decision.
			boolean profilerIsRunning = !isTerminated();
			if(!profilerIsRunning){
				ProfilerCoreTracing.trace("EVENT: PROCESS STOPPED READING TILL END");
				// After terminate(), the update rate is set to 0 before this last read, which the
				// trace describes as reading until the end.
				fSource.setUpdateRate(0);
			}
			IStatus status = fSource.update(getImporter(), monitor);
			ProfilerCoreTracing.trace("EVENT: INC UPDATE");
			fireEvent(new ProfilerEvent(getSession(), 9));
			// Rescheduling needs all three conditions: the run was not canceled, the status is a
			// ProfilerUpdateStatus carrying the delay, and the profiler was not terminated when
			// the run began. For example, an interval of 500 schedules the next run 500 ms later.
			if (!monitor.isCanceled() && status instanceof ProfilerUpdateStatus 
					&& profilerIsRunning) 
			{
				long interval = ((ProfilerUpdateStatus) status).getInterval();
				ProfilerCoreTracing.trace("EVENT: UPDATE JOB RE-SCHDULED in "+interval);
				schedule(interval);
			} else{
				ProfilerCoreTracing.trace("EVENT: UPDATE JOB NOT RE-SCHEDULED monitorCanceled="+monitor.isCanceled()+" isRunning="+profilerIsRunning);
				// For a terminated kernel import, disposal and inputFinished() are left to the job
				// from uploadAndImport(), which does them however its wait ends.
				if(profilerIsRunning || isKevImport() == false){
					try{
						// The source is disposed before inputFinished() is called, and the finally
						// block runs the session cleanup even if either step throws.
						fSource.dispose();
						if(getImporter() != null){
							getImporter().inputFinished();							
						}
					}finally{
						//when process terminated we close session
						interractiveSessionCleanup();
					}
				}
			}
			
			return status;
		}
	}

	/**
	 * Only clears the running flag and fires event code 1; the scheduled input job is not canceled
	 * and keeps rescheduling until isTerminated is set. The event fires after the synchronized
	 * block, so listeners run without this monitor held.
	 */
	public void stop() 
	{
		synchronized(this){
			if(!isRunning()){
				return;
			}
			profilerRunning = false;
		}
		fireEvent(new ProfilerEvent(getSession(), 1));
	}

	public void addEventListener(IProfilerListener listener) 
	{
		eventListeners.add(listener);
	}

	public void removeEventListener(IProfilerListener listener) 
	{
		eventListeners.remove(listener);
	}

	public String getName() {
		return fName;
	}
	
	public String toString() {
		return getName();
	}
	
	/**
	 * Each listener runs through SafeRunner over the array taken at the start; an exception is
	 * logged and the remaining listeners still get the event.
	 */
	public void fireEvent(final ProfilerEvent dataCollectorEvent)
	{
		Object[] listeners = eventListeners.getListeners();
		int length = listeners.length;
		for (int i = 0; i < length; ++i) {
			final IProfilerListener li = (IProfilerListener) listeners[i];
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable exception) {
					Activator.getDefault().log(exception);
				}
				public void run() throws Exception {
					li.handleEvent(dataCollectorEvent) ;
				}
			});
		}		
	}

	public boolean isStopped() {
		return isRunning() == false;
	}

	public Map getOptions() {
		return fOptions;
	}

	/**
	 * A null default is allowed, and non-string values are converted with toString().
	 */
	public String getProfilerOption(Object key, String defaultValue) {
		Object object = getOptions().get(key);
		if(object == null) return defaultValue;
		return object.toString();
	}

	/**
	 * Throws ClassCastException when the stored value is not a Boolean, for example the string
	 * "true".
	 */
	public boolean getProfilerOption(Object key, boolean defaultValue) {
		Object object = getOptions().get(key);
		if(object == null) return defaultValue;
		Boolean res = (Boolean)object;
		return res.booleanValue();
	}
	
	/**
	 * Accepts an Integer or any value whose text parses: "3" gives 3, while "abc" gives
	 * defaultValue.
	 */
	public int getProfilerOption(Object key, int defaultValue) {
		Object object = getOptions().get(key);
		if(object == null) return defaultValue;
		if(object instanceof Integer) return ((Integer)object).intValue();
		try{
			return Integer.parseInt(object.toString());
		}catch(NumberFormatException e){
			return defaultValue;
		}
	}
	
	public IProfilerInputSource getSource() {
		return fProfilerSource;
	}	
	
	/**
	 * Runs under the monitor. When a session exists, it schedules the import job, logging any
	 * exception so that stop() still runs, and drops the input job. Event code 3 fires even
	 * without a session. Because isTerminated is set last, an input job run already in progress
	 * still counts the profiler as running.
	 */
	public synchronized void terminate() {
		if(getSession() != null){
			try {
				uploadAndImport();
			} catch (Exception e) {
				Activator.getDefault().log(e);
			}
			stop();
			fInputJob = null;
		}
		fireEvent(new ProfilerEvent(getSession(), 3));
		isTerminated = true;
	}
	
	/**
	 * A failure while removing the property is logged, and the session is deactivated either way;
	 * errors from deleting the target file are discarded.
	 */
	protected void interractiveSessionCleanup() {
		try{
			//removing the profiler property from the session lets other profilers
			//use the session without conflicts
			getSession().setProperty(ProfilerProperty.INSTANCE, null);
		}catch (Exception e) {
			Activator.getDefault().log(e);
		}finally{
			getSession().setActive(false);
		}
		try {
			deleteTargetFileIfNeeded();
		} catch (Exception e) {}		
	}

	/**
	 * Performs the same dispose, inputFinished and cleanup sequence as the input job's final path;
	 * the kernel-import job calls it on each exit from its wait loop.
	 */
	private void finishKevInput() {
		try{
			getSource().dispose();
			if(getImporter() != null){
				getImporter().inputFinished();
			}
		}finally{
			interractiveSessionCleanup();
		}
	}

	public boolean isTerminated() {
		return isTerminated;
	}

	public final IProfilerImporter getImporter() {
		return fDataCollector;
	}
	
	/**
	 * Returns null and schedules nothing for sampling or streaming runs unless kernel tracing is
	 * on. Otherwise it builds one of two user jobs, schedules it and returns it. The done listener
	 * compares the result by identity with the shared OK and CANCEL constants: OK opens the
	 * session, CANCEL records a cancel message, and any other result records its message. The
	 * session is deactivated in every case.
	 */
	public Job uploadAndImport() {
		final Job job;
		boolean kernelTrace = getProfilerOption(ATTR_KERNEL_TRACE, false);
		if(isSampling() && !kernelTrace){			
			return null;
		}
		if(isStreaming() && !kernelTrace){
			return null;
		}
		// The search paths and the executable path are captured before the job is built; a missing
		// localBinaryPath gives an empty path.
		IPath[] searchPaths = QDELaunchUtils.convertSharedLibraryPaths((List<String>)getOptions().get(IProfiler.ATTR_TOOLS_SOLIB_PATH));
		final List list = Arrays.asList(searchPaths);
		File exe = new File(getProfilerOption("localBinaryPath", ""));
		final IPath exePath = Path.fromOSString(exe.getPath());
		if(!kernelTrace){
			job = new Job("Importing Session"){
				protected IStatus run(IProgressMonitor monitor) {
					try{
						// There are 101 units: 1 reported up front, 50 for the upload and 50 for
						// the import.
						monitor.beginTask("Importing Profiling Data",101);
						monitor.worked(1);
						String file = getProfilerOption(ATTR_TARGET_FILE, (String)null);
						ITargetConnection connection = (ITargetConnection)getOptions().get("targetConnection");
						String name = connection.getName();
						IFsysResource remoteFile = FsysFolderResource.createResourceForRemoteObject(name, file);
						if(remoteFile == null)
							return new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR, "Program is not instrumented or failed to launch", null);
						IPath sessionDir = Activator.getStateLocationAlways();
						IPath localFile = sessionDir.addTrailingSeparator().append(remoteFile.getFullPath().lastSegment());
						IStatus status = upload(remoteFile, localFile.toFile(), new SubProgressMonitor(monitor, 50, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
						// The empty-file check comes before the upload status, so an empty copy
						// reports "not instrumented" even when the upload was canceled.
						if(localFile.toFile().length() == 0){
							return new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR, "Program is not instrumented or instrumented code was not executed", null);
						}
						if(status != Status.OK_STATUS){
							return status;
						}
						ProfilerImportHandler work = new ProfilerImportHandler(localFile.toFile().getPath(), exePath, list, session, Collections.EMPTY_MAP);
						work.run(new SubProgressMonitor(monitor, 50, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
						try{
							// The local copy and the target file are deleted only after a
							// successful import; failures are ignored.
							localFile.toFile().delete();
							deleteTargetFileIfNeeded();
						}catch (Exception e) {}						
						return Status.OK_STATUS;
					}catch (InvocationTargetException e) {
						return Activator.getDefault().getErrorStatus(e);
					}catch (InterruptedException e) {
						return Status.CANCEL_STATUS;
					}finally {
						monitor.done();
					}
				}				
			};		
		} else {
			job = new Job("Importing Session"){
			protected IStatus run(IProgressMonitor monitor) {
				try{
					if(getSource() == null) return new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR, "Kernel logging was not enabled, nothing to import" , null);
					// Polls once per second, time times; the default of 3 gives 63 polls, and each
					// poll gets 10 of the time*10 units.
					int time = getProfilerOption("kernelLogTime", 3)+60;
					monitor.beginTask("Importing Profiling Data",time*10);
					
					//nothing to do if the import is already done
					if(getSource().isComplete() == true){
						return Status.OK_STATUS;
					}
					String fileDir = getProfilerOption("kernelTraceLocalPath", (String)null);
					if(fileDir != null){
						monitor.subTask("Waiting for kev file");
						for(int i = 0;i < time;i++){
							Thread.sleep(1000);
							SubProgressMonitor sm = new SubProgressMonitor(monitor, 10, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
							IStatus s = getSource().update(getImporter(), sm);
							if(s == Status.OK_STATUS){
								finishKevInput();
								return Status.OK_STATUS;
							}
							if(s == Status.CANCEL_STATUS || sm.isCanceled() == true){
								finishKevInput();
								return Status.CANCEL_STATUS;
							}
							// Statuses that are not OK, not cancel and not an IOException keep the
							// loop polling.
							if(s.getException() instanceof IOException){
								finishKevInput();
								return new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR, "Error reading kev file" , s.getException());
							}
						}
						finishKevInput();
						return new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR, "Cannot locate kev file - time out" , null);
					}
					return new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR, "Cannot locate kev file" , null);
				}catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				}finally {
					monitor.done();
				}
			}				
			};
		}
		job.setUser(true);
		job.addJobChangeListener(new JobChangeAdapter(){
			public void done(IJobChangeEvent event) 
			{
				if(event.getResult() == Status.CANCEL_STATUS){
					getSession().setErrorMessage("Data loading is canceled");
				}
				else if(event.getResult() == Status.OK_STATUS){
					getSession().setOpen(true);
				}else{
					getSession().setErrorMessage(event.getResult().getMessage());
				}
				getSession().setActive(false);
			}
		});
		job.schedule();
		return job;
	}

	/*
	 * Removes the profiling output file from the target when the launch options ask for it.
	 */
	private void deleteTargetFileIfNeeded() throws CoreException, IOException {
		// Deletion is on by default. It needs both a target file option and a "targetConnection"
		// option, whose delegate builds the connection object that is cast to QConnDescriptor.
		boolean del = this.getProfilerOption(IProfiler.ATTR_TARGET_FILE_DELETE, true);
		if(del){			
			String file = getProfilerOption(ATTR_TARGET_FILE, (String)null);
			if(file != null){
				ITargetConnection connection = (ITargetConnection)getOptions().get("targetConnection");
				ITargetConnectionType type = connection.getTargetConfiguration().getType();
				QConnDescriptor desc = (QConnDescriptor) type.getDelegate().createConnectionObject(connection);				
				new TargetServiceFile(desc).rm(file);
			}
		}
	}

	/**
	 * Copies a remote file resource into target in 4096-byte reads, truncating any existing local
	 * file; other resource types throw UnsupportedOperationException. For 10000 bytes the task has
	 * 10000/4096+1+1 = 4 units, and with full reads worked(1) is reported at 4096 and at 8192. The
	 * monitor is finished on every path.
	 */
	IStatus upload(IFsysResource source, File target, IProgressMonitor monitor)
	{
		try{
			int buffSize = 4096; 
			if(source instanceof FsysFileResource){
				FileOutputStream out = null;
				FsysFileResource inFile = (FsysFileResource) source;
				try {
					inFile.open(1);
					FsysAsyncInputStream in = new FsysAsyncInputStream(inFile, buffSize);
					
					// The stat size feeds only the progress total; the loop stops when read()
					// returns 0 or less.
					TargetServiceFile.TargetStat statInfo = inFile.getStatInfo(true);
					long size = statInfo.size;
					
					File newFile = target;
					newFile.createNewFile(); 
					out = new FileOutputStream(newFile.getAbsolutePath(), false);
					int pDone = 0;
					int items = ((int)(size/buffSize))+1;
					monitor.beginTask("Uploading: ", items+1);
					monitor.subTask("Uploading Profiler Data: "+size+" bytes");
					byte[] buffer = new byte[buffSize];
					int readLen;
					long writeLen = 0;
					while((readLen = in.read(buffer)) > 0){
						// Cancellation is checked after each read and before that buffer is
						// written.
						if(monitor.isCanceled()){
							return Status.CANCEL_STATUS;
						}
						out.write(buffer, 0, readLen);
						writeLen += readLen;
						int newPDone = (int)writeLen;
						int progress = (newPDone-pDone)/buffSize;
						if(progress>0){
							monitor.worked(progress);
							pDone = newPDone;
						}
					}
					return Status.OK_STATUS;
				} catch (IOException e) {
					return Activator.getDefault().getErrorStatus(e);
				} finally{
					try{
						if(out != null) out.close();
						if(inFile != null) inFile.close();
					}catch (IOException e) {}
				}
			}
			throw new UnsupportedOperationException("not implemented");
		} finally{
			monitor.done();
		}
	}

	/**
	 * The session is named after the launch configuration, and this profiler is stored as its
	 * ProfilerProperty until interractiveSessionCleanup() clears it.
	 */
	public synchronized void initialize(ILaunch launch, IProgressMonitor monitor) {
		session = QSessionsManager.getInstance().createSession(
				launch.getLaunchConfiguration().getName(), monitor);
		session.initializeSourceLookup(launch);
		session.setProperty(ProfilerProperty.INSTANCE, this);
	}
}
