/*
 * Runs one kernel event trace session on a remote target over a qconn connection and brings the
 * resulting log into the Eclipse workspace. runKernelTraceLogging is the entry point: it calls
 * traceKernelEvents, which connects, checks the options against the target's versions, starts the
 * trace daemon, sends the event filters, starts logging, and then either waits for a remote log
 * file and uploads it or streams events straight into a local file. The open trace connection sits
 * in the service field, which traceKernelEvents fills and cleanupTrace stops, disposes and clears
 * after each returned status. All settings are read by name from the logger and event property
 * containers at the start of each run.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QDouble;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceTrace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SystemProfilerLogger {
	/**
	 * Plugin identifier attached to every Status object this class builds.
	 */
	protected static final String	ID	= "com.alrarix.tools.ide.SystemProfiler.core";
	protected LoggerProperties loggerProperties;
	protected EventPropertiesContainer eventsProperties;
	/**
	 * Set only when the daemon stop at the end of traceKernelEvents succeeds; it is not reset at
	 * the start of a run, so a failed stop leaves the count from an earlier run.
	 */
	protected int buffersLost;
	/**
	 * Holds the trace connection for the current run; null outside a run, set in traceKernelEvents
	 * and released and cleared by cleanupTrace.
	 */
	TargetServiceTrace service;

/*=========================================================================================================*/
	public SystemProfilerLogger(LoggerProperties loggingProperties, EventPropertiesContainer eventsProperties){
		this.loggerProperties = loggingProperties;
		this.eventsProperties = eventsProperties;
	}
/*=========================================================================================================*/
	public IStatus  runKernelTraceLogging(IProgressMonitor monitor){
		// Cleared first so that if the connection cannot be made, cleanupTrace finds null and
		// returns without touching a connection from a previous run.
		service = null;
		loggerProperties.setLoggingActive(true);
		// The 100 units are spent by traceKernelEvents as 5 each for connect, validate, daemon
		// start, filters and logging start (25), 60 for waiting plus upload or for streaming, 14
		// for the info file and 1 for stopping the daemon.
		monitor.beginTask("Logging on " +loggerProperties.getPropertyData("Target Name")+" : "+
                loggerProperties.getPropertyData("Target Aias")+", "+loggerProperties.getPropertyDataInt("Target Port"),
                100
		);
		IStatus status = traceKernelEvents(monitor);
		// Success and cancellation both delete the remote log and info files before closing; any
		// error status closes the connection but leaves the remote files on the target.
		switch(status.getSeverity()){
        	case Status.OK:
        		cleanupTrace(true);
        		break;
        	case Status.CANCEL:
        		cleanupTrace(true);
        		break;
        	default:
        		cleanupTrace(false);
		}
		// Only a successful run refreshes the workspace, so canceled or failed runs leave the
		// workspace resources untouched.
		if(status.getSeverity() == Status.OK){  
			refreshWorkspace();
        }
		monitor.done();
		loggerProperties.setLoggingActive(false);
		return status;
		
	}
/*=========================================================================================================*/

	protected void cleanupTrace(boolean killRemote){
		// Nothing to release when connecting never succeeded or cleanup already ran.
		if(service == null)
			return;
		if(killRemote){
			TargetServiceFile fService = null;
			try {
				// A second, file-service connection is opened with the trace socket's descriptor;
				// if that fails fService stays null and both remote deletes are skipped.
				fService = new TargetServiceFile(service.getQConnSocket().getQConnDescriptor());
			} catch (Exception e1) {
			}
			int logMode = loggerProperties.getPropertyDataInt("Log file mode");
			// Log file mode 1 is the mode in which traceKernelEvents wrote a remote log and
			// uploaded it, so only then is there a remote log to delete.
			if(fService != null && logMode == 1){
				String name = (String)loggerProperties.getPropertyData("Log file remote name");
				try {
					fService.rm(name);
				} catch (Exception e) {
				}
			}
			int infoMode = loggerProperties.getPropertyDataInt("Info file mode");
			// Info file mode 2 is the mode in which the info file was uploaded, so only then is
			// the remote copy deleted.
			if(fService != null && infoMode == 2){
				String name =(String) loggerProperties.getPropertyData("Info file remote name");
				try {
					fService.rm(name);
				} catch (Exception e) {
				}
			}
			if(fService !=null){
				try {
					fService.dispose();
				} catch (Exception e) {
				}				
			}
		}
	    // The daemon is stopped even if traceKernelEvents already stopped it; every error here is
	    // ignored so that dispose and the null reset always run.
	    try {
	    	service.stopDeamon();
		} catch (Exception e) {
		}
		try {			
			service.dispose();				
		} catch (Exception e) {			
		}
		service = null;	    
	}
/*=========================================================================================================*/	
	protected int getQConnVersion(TargetServiceTrace service){
		int qConnVersion;
		try{
			// Any IOException falls back to 621, which sends callers down the older-protocol path;
			// for example an unanswered version query makes traceKernelEvents use
			// startLogging_621.
			qConnVersion = service.getQconnVersion();
		}catch(IOException e){
			qConnVersion = 621;
		}
		return qConnVersion;
	}
	
	
/*=========================================================================================================*/
	public  int getLostBufferCount(){
		return buffersLost;
	}
	/*=========================================================================================================*/
		/**
		 * Entry point for the tracing work: connects to the target, starts logging and
		 * collects the log (and optionally the info file) into the workspace.
		 * 
		 * @param monitor  progress monitor, <B>MUST BE NOT null</B>
		 * @return <b>state information</b> of the logging run.
		 */
		
	protected IStatus traceKernelEvents(IProgressMonitor monitor){

		String target = (String)loggerProperties.getPropertyData("Target Aias");
		String serviceName = (String)loggerProperties.getPropertyData("Target Name");
		int port = loggerProperties.getPropertyDataInt("Target Port");
	
		int loggingType = loggerProperties.getPropertyDataInt("Logging type");
		
		int iterations = 0;
		int timeInSec = 0;
		int timeInMillis = 0;

		// Logging type 0 counts iterations and 1 uses a time period; any other value leaves
		// iterations and both time parts at zero.
		if (loggingType == 0){
			iterations = ((QInteger)loggerProperties.getPropertyData("Number of iterations")).getDataInt(1);
		}
		else if(loggingType == 1){
			// The period is split into whole seconds and the remaining milliseconds; for example
			// 1.5 gives timeInSec 1 and timeInMillis (1.5 - 1) * 1000 = 500.
			timeInSec = (int)((QDouble)loggerProperties.getPropertyData("Period length")).getDataDouble(1);
			timeInMillis = (int)((((QDouble)loggerProperties.getPropertyData("Period length")).getDataDouble(1)-timeInSec)*1000);
		}
			
		int logFileMode = loggerProperties.getPropertyDataInt("Log file mode");
		String localLogFileName = (String)loggerProperties.getPropertyData("Log file local name");
		String remoteLogFileName = (String)loggerProperties.getPropertyData("Log file remote name");
		
		int infoFileMode = loggerProperties.getPropertyDataInt("Info file mode");
		String localInfoFileName = (String)loggerProperties.getPropertyData("Info file local name");
		String remoteInfoFileName = (String)loggerProperties.getPropertyData("Info file remote name");
		
		int kernelBuffers = ((QInteger)loggerProperties.getPropertyData("Number of kernel buffers")).getDataInt(1);
		int qconnBuffers = ((QInteger)loggerProperties.getPropertyData("Number of qconn buffers")).getDataInt(1);
		
		// The same descriptor is reused later to open file-service connections for uploads.
		QConnDescriptor qconnDescriptor = new QConnDescriptor(serviceName, target, port, false);

		
		
		monitor.subTask("Connecting to the target");
		try{
			service = new TargetServiceTrace(qconnDescriptor);
			// The 5000 ms read timeout is what lets streamToFile see a SocketTimeoutException
			// instead of blocking forever in getEvents.
			service.getQConnSocket().setSoTimeout(5000);
		}catch(IOException e){
			return new Status(Status.ERROR, ID, Status.ERROR, "Couldn't connect to target", e);
		}
		monitor.worked(5);
		// Each cancellation check returns before the next step, and runKernelTraceLogging then
		// cleans up as for success, deleting the remote files.
		if (monitor.isCanceled()){return Status.CANCEL_STATUS;}
		monitor.subTask("Validating logging options for target");
		IStatus status = validateOptions(service, loggingType, logFileMode, infoFileMode);
		if (status.getSeverity() != Status.OK){
			return status;
		}
		monitor.worked(5);
		if (monitor.isCanceled()){return Status.CANCEL_STATUS;}
		monitor.subTask("Starting the trace system");
		try{
			service.startDeamon(kernelBuffers, qconnBuffers);
		}catch(IOException e){
			return new Status(Status.ERROR, ID, Status.ERROR, "Could not start trace reader thread", e);
		}
		monitor.worked(5);
		if (monitor.isCanceled()){return Status.CANCEL_STATUS;}
		monitor.subTask("Transferring tracing filters");
		IStatus eventStatus = transferEventFilters(service);
		if (eventStatus.getSeverity() != Status.OK){
			return eventStatus;
		}
		monitor.worked(5);
		if (monitor.isCanceled()){return Status.CANCEL_STATUS;}
		monitor.subTask("Starting tracing");
		// Older targets get one of three startLogging_621 forms chosen by type and nonzero counts;
		// for example type 1 with a period of 0.0 gives 0 s and 0 ms and falls through to the
		// name-only form.
		if (getQConnVersion(service) <= 621){
			try {
				if(loggingType == 0 && iterations > 0) {
					service.startLogging_621(iterations, remoteLogFileName);
				}
				else if(loggingType == 1 && (timeInSec > 0 || timeInMillis > 0)){
					service.startLogging_621(timeInSec, timeInMillis, remoteLogFileName);
				}	
				else {
					service.startLogging_621(remoteLogFileName);	
				}
			}catch (IOException e) {
				return new Status(Status.ERROR, ID, Status.ERROR, "Problem starting event logging", e);
			}			
		}
		else { //NEW QCONN FEATURES	
			// Newer targets receive every option in one call; mode 0 for either file means that
			// file is not written on the target.
			boolean useLogFile = true;			
			if (logFileMode == 0){
				useLogFile = false;
			}
			boolean useInfoFile = true;
			if (infoFileMode == 0){
				useInfoFile = false;
			}			
			try {
				service.startLogging(loggingType, iterations, timeInSec, timeInMillis, 
						             useLogFile, remoteLogFileName, useInfoFile, remoteInfoFileName);
			}catch (IOException e) {
				return new Status(Status.ERROR, ID, Status.ERROR, "Problem starting event logging", e);
			}
		}
		monitor.worked(5);
		if (monitor.isCanceled()){return Status.CANCEL_STATUS;}
		// In log file mode 1 the log is written on the target, so the run waits for it and then
		// uploads it (30 + 30 units); in any other mode the events are streamed straight to the
		// local file (60 units).
		if (logFileMode == 1){
			monitor.subTask("Waiting for the log file to be ready");
			if (loggingType==0){
				IStatus subStatus = waitForIterationsLog(iterations, new SubProgressMonitor(monitor, 30), service);
				if (subStatus.getSeverity() != Status.OK){
					return subStatus;
				}
			}else{
				IStatus subStatus = waitForTimeLog(timeInSec, timeInMillis, new SubProgressMonitor(monitor, 30), service);
				if (subStatus.getSeverity() != Status.OK){
					return subStatus;
				}
			}
			monitor.subTask("Uploading the log file into the workspace");
			IStatus subStatus = uploadFile(qconnDescriptor, remoteLogFileName, localLogFileName, new SubProgressMonitor(monitor, 30));
			if (subStatus.getSeverity() != Status.OK){
				return subStatus;
			}
		}else{
			monitor.subTask("Streaming data to the log file");
			IStatus subStatus = streamToFile(localLogFileName, new SubProgressMonitor(monitor, 60), service);
			if (subStatus.getSeverity() != Status.OK){
				return subStatus;
			}
		}
		// When no info file is uploaded the 14 units are still reported so the task reaches its
		// full 100.
		if (infoFileMode == 2){
			monitor.subTask("Uploading the info file into the workspace");
			IStatus subStatus = uploadFile(qconnDescriptor, remoteInfoFileName, localInfoFileName, new SubProgressMonitor(monitor, 14));
			if (subStatus.getSeverity() != Status.OK){
				return subStatus;
			}
		}else{
			monitor.worked(14);
		}
		if (monitor.isCanceled()){return Status.CANCEL_STATUS;}
		monitor.subTask("Stopping the logging daemon");
		try {
			// An IOException leaves buffersLost unchanged and the run still ends with OK.
			buffersLost = service.stopDeamon();
		}catch (IOException e) {
			// Couldn't communicate with the daemon
		}
		monitor.worked(1);
		if (monitor.isCanceled()){
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}


	/**
	 * Copies a remote file into a local file in 50000-byte chunks, reporting progress in bytes
	 * against the remote size taken from lstat, and returns OK once a read returns zero or less.
	 */
	protected IStatus uploadFile(QConnDescriptor qconn,
			String targetName,
			String localName,
			IProgressMonitor monitor){
		
		byte[] buffer = new byte[50000];
		int total = 0;
		TargetServiceFile.TargetFileDescriptor tfdesc = null;
		TargetServiceFile fService = null;
		FileOutputStream outputStream = null;
		TargetServiceFile.TargetStat stat = null;
		
		try{
			fService = new TargetServiceFile(qconn);
		}catch(Exception e){
			return new Status(Status.ERROR, ID, Status.ERROR, "Can't get filesystem service", e);
		}
		try{
			try{
				// lstat comes before open because its size sets the monitor total; failure of
				// either gives the same error status.
				stat = fService.lstat(targetName);
				tfdesc = fService.open(targetName, 1);
			}catch(Exception e){
				return new Status(Status.ERROR, ID, Status.ERROR, "Can't access remote file " + targetName, e);
			}
			try{
				outputStream = new FileOutputStream(localName);
			}catch(Exception e){
				return new Status(Status.ERROR, ID, Status.ERROR, "Can't create local file " + localName, e);
			}
			monitor.beginTask("Uploading to file " + localName, (int)stat.size);
			while(true){
				int read = 0;
				try{
					read = TargetServiceFile.read(tfdesc, buffer);
				}catch(Exception e){
					return new Status(Status.ERROR, ID, Status.ERROR, "Can't read file data from target", e);
				}
				// A return inside this loop still runs the finally block, so the descriptor,
				// service and stream are closed on success, error and cancel alike.
				if(read <= 0){
					return Status.OK_STATUS;
				}
				total += read;
				try{
					outputStream.write(buffer, 0, read);
				}catch(Exception e){
					return new Status(Status.ERROR, ID, Status.ERROR, "Can't write data to file", e);
				}
				// Sizes are shown in kilobytes with two decimals; for example 51200 bytes read of
				// 102400 shows 50.00 of 100.00.
				monitor.subTask("Uploading the file into the workspace ( " +String.format("%.2f", total/1024.0)+ 
						                    " K  bytes " +" of " + String.format("%.2f", stat.size/1024.0)+ " K bytes ) ");
				monitor.worked(read);
				if (monitor.isCanceled()){
					return Status.CANCEL_STATUS;
				}
			}
		}finally{
			// Each close is wrapped separately so a failure in one, including a null output stream
			// after an earlier error, does not stop the others.
			monitor.done();
			try{
				TargetServiceFile.close(tfdesc);
			}catch(Exception e){
				
			}
			try{
				fService.dispose();
			}catch(Exception e){
				
			}
			try{
				outputStream.close();
			}catch(Exception e){
				
			}
		}
	
	}

	
/*=========================================================================================================*/	

	protected IStatus transferEventFilters(TargetServiceTrace service){

		// Fast and Wide switch every class on, differing only in the 1 or 0 passed to setAllClass;
		// Class Specific with at least one class applies each class in turn; anything else,
		// including Class Specific with no classes, switches every class off.
		String classMode = eventsProperties.getPropertyComboString("Mode");
		// Any exception from the calls below, including a null mode string, turns into a single
		// error status.
		try{
			// All classes on
			if (classMode.equals("Fast")){
				service.setAllClass(true);
				service.setAllClass(1);
			}
			else if (classMode.equals("Wide")){
				service.setAllClass(true);
				service.setAllClass(0);
			}
			// Maybe some classes off or specific
			else if (eventsProperties.getTotalClasses() > 0 && classMode.equals("Class Specific")){
				for (int i = 0; i < eventsProperties.getTotalClasses(); i++){
					EventClassProperties classModeSpecific = eventsProperties.getClass(i);
					setClassMode(service, classModeSpecific);
				}
				// Class 6 is switched on after the loop whatever its own entry in the container
				// said.
				LoggerAPIConvertor.setClass(service, true, 6);
			}
			else{
				service.setAllClass(false);			
			}
		}catch(Exception e){
			return new Status(Status.ERROR, ID, Status.ERROR, "Problem setting event filters", e);
		}
		return Status.OK_STATUS;
	}

/*=========================================================================================================*/

	public void setClassMode(TargetServiceTrace service, 
							  EventClassProperties eventClassSpecific) throws IOException{
		
		// The class Mode follows the same pattern as the container: Fast and Wide switch the class
		// on with 1 or 0, and Event Specific with at least one event switches the class on and
		// sets each event.
		String longMode = eventClassSpecific.getPropertyComboString("Mode");
		int tclass = eventClassSpecific.getPropertyDataInt("Id");
		// Class is on
		QProperties event = null;
		if (longMode.equals("Fast")){
			LoggerAPIConvertor.setClass(service, true, tclass);
			LoggerAPIConvertor.setClass(service, 1, tclass);
		}
		else if (longMode.equals("Wide")){
			LoggerAPIConvertor.setClass(service, true, tclass);
			LoggerAPIConvertor.setClass(service, 0, tclass);
		}
	// Class is either off or specific					
		else if (eventClassSpecific.getTotalEvents() > 0 && longMode.equals("Event Specific")){
			LoggerAPIConvertor.setClass(service, true, tclass);
			for (int i = 0; i < eventClassSpecific.getTotalEvents(); i++){
				event = eventClassSpecific.getEvent(i);
				// longMode is reused for each event's own mode; any event mode other than Fast or
				// Wide switches that event off.
				longMode = event.getPropertyComboString("Mode");
				int texcode = event.getPropertyDataInt("Id");
				if (longMode.equals("Fast")){
					LoggerAPIConvertor.setEvent(service, true, tclass, texcode);
					LoggerAPIConvertor.setEvent(service,1, tclass, texcode);
				}
				else if (longMode.equals("Wide")){
					LoggerAPIConvertor.setEvent(service, true, tclass, texcode);
					LoggerAPIConvertor.setEvent(service,0, tclass, texcode);
				}
				else {
					LoggerAPIConvertor.setEvent(service,false , tclass, texcode);
				}
			}
		}
		else {
		// Class is off
			LoggerAPIConvertor.setClass(service, false, tclass);
		}		
	}
	
 	/*=========================================================================================================*/
/**	Polls the target until the time based log is complete.	*/
		
	protected IStatus waitForTimeLog(int timeInSec, int timeInMillis, IProgressMonitor mon, TargetServiceTrace aService){
	    long start;
		int status;
		// The target is polled every 200 ms, and each poll adds 200 to the monitor.
		int sleepTime = 200;
		
		// The expected duration in milliseconds is also the monitor total; for example 1 s and 500
		// ms gives 1500.
		int waitLen = timeInSec * 1000 + timeInMillis;
		start = System.currentTimeMillis();
		
		mon.beginTask("Waiting for log file to complete", waitLen);
		int qConnVer = getQConnVersion(aService);
		
		while(true){
			if (mon.isCanceled())
				break;
			
			long delay = System.currentTimeMillis() - start;
			mon.subTask("Waiting for the log file to be ready ("
					+ delay
					+ "ms of " + waitLen + "ms)");
			// Past ten times the expected length (15000 ms in the example) the monitor is set
			// canceled, and the loop breaks with CANCEL on the next pass after this one's status
			// check.
			if (delay > 10 * waitLen)
				mon.setCanceled(true);
			try{
				status = aService.getStatus();
			}catch(Exception e){
				mon.done();
				return new Status(Status.ERROR, ID, Status.ERROR, 
						"Error waiting for log to be ready. Is the target accessible?", e);
			}
			// Protocol 630 and later finish on status 0 and fail on 6, older ones finish on status
			// 2, and any other value keeps polling.
			if (qConnVer >= 630){			
				if (status == 0){
					mon.done();
					return Status.OK_STATUS;
				} else if (status == 6){
					mon.done();
					return new Status(Status.ERROR, ID, Status.ERROR, 
							"QConn trace thread problem", null);				
				}
			} else if(qConnVer < 630){	//older qconn
				if (status == 2){
					mon.done();
					return Status.OK_STATUS;
				}
			}
			mon.worked(sleepTime);
			try{
				Thread.sleep(sleepTime, 0);
			}catch(InterruptedException exc){
				// An interrupt is printed and the loop keeps polling.
				System.out.println("TraceLogging exception : " + exc);
			}
		}
		mon.done();
		return Status.CANCEL_STATUS;
	}

/*=========================================================================================================*/	
/**	Polls the target until the iteration based log is complete.	*/
		
	protected IStatus waitForIterationsLog(int iterations, IProgressMonitor mon, TargetServiceTrace aService){
	    long start;
		int status;
		int sleepTime = 200;
		// An iteration count gives no duration to size the monitor, so the task total is unknown
		// and there is no time limit; only a final status, an error or cancellation ends the loop.
		mon.beginTask("Waiting for log file to complete", -1);

		start = System.currentTimeMillis();
		int qConnVer = getQConnVersion(aService);

		while(true){
			if (mon.isCanceled())
				break;
			
			long delay = System.currentTimeMillis() - start;
			mon.subTask("Waiting for the log file to be ready ( "	+ delay + "ms elapsed ) ");

			try{
				status = aService.getStatus();
			}catch(Exception e){
				mon.done();
				return new Status(Status.ERROR, ID, Status.ERROR, 
						"Error waiting for log to be ready. Is the target accessible?", e);
			}
			if (qConnVer >= 630){			
				if (status == 0){
					mon.done();
					return Status.OK_STATUS;
				} else if (status == 6){
					mon.done();
					return new Status(Status.ERROR, ID, Status.ERROR, 
							"QConn trace thread problem", null);				
				}
			} else if (qConnVer < 630){
				if (status == 2){	//older qconn
					mon.done();
					return Status.OK_STATUS;
				}
			}
			// One unit per 200 ms poll.
			mon.worked(1);
			try{
				Thread.sleep(sleepTime, 0);
			}catch(InterruptedException exc){
				System.out.println("TraceLogging exception : " + exc);
			}
		}
		mon.done();
		return Status.CANCEL_STATUS;
	}

/*=========================================================================================================*/
	protected IStatus streamToFile(String localFileName,
			IProgressMonitor monitor,
			TargetServiceTrace aService){
		
		boolean streaming = true;
		int total = 0;
		int events;
		int status;
		FileOutputStream outputStream = null;
		// The same 60000-byte buffer takes the header first and then each batch of events; the
		// returned counts are byte lengths into it.
		byte[] buffer = new byte[60000];
		
		try{
			outputStream = new FileOutputStream(localFileName);
		}catch(Exception e){
			return new Status(Status.ERROR, ID, Status.ERROR, "Can't open local logfile " + localFileName, e);
		}

		try{
			try{
				// The header must be written before any event data.
				events = aService.getHeader(buffer);
				total += events;
			}catch(Exception e){
				return new Status(Status.ERROR, ID, Status.ERROR, "Problem reading header information from target", e);
			}
			try{
				outputStream.write(buffer, 0, events);
			}catch(Exception e){
				return new Status(Status.ERROR, ID, Status.ERROR, "Problem writing header information", e);
			}
			while(streaming){
				boolean socketTimeout = false;
				try{
					// A read timeout counts as zero bytes, is logged, and the loop still goes on
					// to the status check.
					events = aService.getEvents(buffer);
				}catch(SocketTimeoutException e){
					socketTimeout = true;
					events = 0;
				}catch(Exception e){
					return new Status(Status.ERROR, ID, Status.ERROR, "Problem retrieving event data", e);
				}
				if(socketTimeout){
					SystemProfilerCorePlugin.log("Streaming read timed out getting data from target");
				}
				if(events > 0){
					total += events;
					try{
						outputStream.write(buffer, 0, events);
					}catch(Exception e){
						return new Status(Status.ERROR, ID, Status.ERROR, "Problem writing event data", e);
					}
				}
				// Below 1048576 bytes the size shows in kilobytes, for example 51200 shows 50.00
				// K; from there it shows whole megabytes, a dot and the remaining kilobytes, for
				// example 1572864 shows 1.512.
				if (total <1048576){
					monitor.subTask("Streaming the data into the workspace file ( "
						+ String.format("%.2f", total/1024.0) + " K " + " bytes )");
				}else{
					monitor.subTask("Streaming the data into the workspace file ( "
							+ (total/1048576)+"."+(total%1048576)/1024 + " M bytes )");					
				}
				if (monitor.isCanceled()){
					return Status.CANCEL_STATUS;
				}
				try{
					status = aService.getStatus();
				}catch(Exception e){
					// status unavailable: both values below end the streaming
					if (socketTimeout){
						status = 6;
					}
					else {
						status = 0;
					}
					
				}
				// Any other status keeps reading; a target that keeps returning other values
				// streams until the user cancels.
				if (status == 6 || status == 0){
					streaming = false;
				}
			}
		}finally{
			try{
				outputStream.close();
			}catch(Exception e){
			}
		}
		
		// The end of streaming returns OK whether it stopped on status 0 or 6.
		return Status.OK_STATUS;
	}

/*=========================================================================================================*/	
	protected IStatus validateOptions(TargetServiceTrace aService, int logType, int logFileMode, int infoFileMode){
		int qNXVersion;
		String  kernelVersion ;
		try{
			// A failed version query is taken as 621 and a failed kernel query as an instrumented
			// kernel, so an unreachable target passes the kernel check but meets every
			// old-protocol restriction.
			qNXVersion = aService.getQconnVersion();
		}catch(IOException e){	//older qconn
			qNXVersion = 621;
		}
		try{
			kernelVersion = aService.getKernelVersion();
		}catch(IOException e){	//older qconn
			kernelVersion = "6.2.1-instr";
		}		
		
		// Target possibly uninstrumented
		if (kernelVersion.indexOf("-instr") == -1){
			return new Status(Status.ERROR, ID, Status.ERROR, 
					"The kernel (" + kernelVersion + ") is not instrumented", null);
		}
		// QConn version problems : 
		// NOT SUPPORTED by QConn 6.2.1 
		else if(qNXVersion <= 621){
			// Target can't handle the log type
			if (logType == 0){
				return new Status(Status.ERROR, ID, Status.ERROR, "Iterations are not supported on target", null);
			}
			if (logFileMode == 0){
				return new Status(Status.ERROR, ID, Status.ERROR, "Log file streaming is not supported on target", null);
			}
			if (infoFileMode != 0){
				return new Status(Status.ERROR, ID, Status.ERROR, 
						"Statistic/Information files are not supported on target", null);
			}
		}
		return Status.OK_STATUS;
	}

	protected void refreshWorkspace(){
		// Local files are written with java.io outside the Eclipse resource API, so each is
		// refreshed at depth zero to make the workspace see the new contents.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		String logName = (String)loggerProperties.getPropertyData("Log file local name");
	    Path logPath = new Path(logName);
	     // getFileForLocation gives null for a path outside the workspace; the resulting exception
	     // is swallowed and that file is just not refreshed.
	     IFile fFile = root.getFileForLocation(logPath);
	     try{
	     	fFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
	     }catch(Exception e){
	     
	     }
	    int infoMode = loggerProperties.getPropertyDataInt("Info file mode");
	    
	     // The info file is refreshed only in mode 2, the only mode in which traceKernelEvents
	     // uploaded it.
	     if (infoMode == 2){
	         String infoName = (String)loggerProperties.getPropertyData("Info file local name");
		     Path infoPath = new Path(infoName);
		     IFile fFile2 = root.getFileForLocation(infoPath);
		     try{
		    	 fFile2.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		     }catch(Exception e){   
		     }
	     }
	}
}
