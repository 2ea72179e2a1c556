/*
 * Runs one kernel event trace session on a remote target through the qconn trace service and
 * brings the resulting log into the local workspace. run wraps traceKernelEvents, which connects,
 * checks the target with validateOptions, starts the trace daemon, sends the event filter built by
 * transfertEventFilter and setClassMode, and starts logging. It then either waits for a remote log
 * file and copies it down with UploadFile, or pulls events into a local file with the private
 * streamToFile overload. A separate public streamToFile(IFile) session appends events to a
 * workspace file until another thread calls stopStreaming, which clears the shared volatile flag.
 * The daemon must be started before the filter is sent and logging begins.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QDouble;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetFileDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetStat;
import com.alrarix.tools.utils.target.TargetServiceTrace;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Implements IRunnableWithProgress, so the caller hands run a monitor, and all progress is
 * reported against a total of 100 work units.
 */
public class SystemProfilerLogger implements IRunnableWithProgress {

	/**
	 * Session settings (target, logging type, period, file modes and names, buffer counts), read
	 * by key on each run.
	 */
	protected SystemProfilerProperties	loggerProperties;
	/**
	 * The event class and event selection that transfertEventFilter turns into daemon filter
	 * calls.
	 */
	protected EventPropertiesContainer	eventsProperties;

	/**
	 * Written by stopStreaming on one thread and read by the streamToFile(IFile) loop on another,
	 * so it is volatile to keep the change visible.
	 */
	private volatile boolean            ContinueStreaming = false;

	/**
	 * Set from the value stopDeamon returns at the end of a completed traceKernelEvents run; it
	 * keeps its old value if that call fails.
	 */
	public int buffersLost;

	// The Constructor
	public SystemProfilerLogger(SystemProfilerProperties prop,EventPropertiesContainer events) {
		loggerProperties = prop;
		eventsProperties = events;
	}

	/*
	 * The trace logging procedure. It will connect to the target, transfer the
	 * events tracing mask, start collecting the log and transferring it to the
	 * local machine, trace logging the status and so on
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		// The file-based path reports 5+5+5+5+35+30+10+5 units, which sums to this total of 100.
		monitor.beginTask("Logging on "
				+ loggerProperties.getPropertyData("Target Name") + " : "
				+ loggerProperties.getPropertyData("Target Aias") + ", "
				+ loggerProperties.getPropertyDataInt("Target Port"), 100);

		try {
			traceKernelEvents(monitor);
		} catch (IOException e) {
			System.out.println("ERROR : SystemProfilerLogger : "
					+ e.getMessage());
			// IOExceptions from the session are wrapped here; traceKernelEvents raises its own
			// InvocationTargetExceptions for most steps.
			throw new InvocationTargetException(e, "Target Error : "
					+ e.getMessage());
		}
	}

	public void traceKernelEvents(IProgressMonitor monitor) throws IOException,
			InvocationTargetException, InterruptedException {

		String TargetAlias = (String) loggerProperties
				.getPropertyData("Target Aias");
		int TargetPort = loggerProperties.getPropertyDataInt("Target Port");

		int loggingType = loggerProperties.getPropertyDataInt("Logging type");
		int Iterations = ((QInteger) loggerProperties
				.getPropertyData("Number of iterations")).getDataInt(1);
		// The period is split into whole seconds and a thousandths remainder, e.g. 2.5 gives
		// seconds 2 and useconds (2.5 - 2) * 1000 = 500.
		int seconds = (int) ((QDouble) loggerProperties
				.getPropertyData("Period length")).getDataDouble(1);

		int useconds = (int) ((((QDouble) loggerProperties
				.getPropertyData("Period length")).getDataDouble(1) - seconds) * 1000);

		int logFileMode = loggerProperties.getPropertyDataInt("Log file mode");
		String logLocalFilename = (String) loggerProperties
				.getPropertyData("Log file local name");
		String logRemoteFilename = (String) loggerProperties
				.getPropertyData("Log file remote name");

		int infoFileMode = loggerProperties
				.getPropertyDataInt("Info file mode");
		String infoLocalFilename = (String) loggerProperties
				.getPropertyData("Info file local name");
		String infoRemoteFilename = (String) loggerProperties
				.getPropertyData("Info file remote name");

		int Mb_nbuffer = ((QInteger) loggerProperties
				.getPropertyData("Number of kernel buffers")).getDataInt(1);
		int qconn_nbuffer = ((QInteger) loggerProperties
				.getPropertyData("Number of qconn buffers")).getDataInt(1);

		TargetServiceTrace service; // Remote connection for all qnx services

		// Connecting to the target
		QConnDescriptor QCDesc = new QConnDescriptor(null, TargetAlias,
				TargetPort);
		monitor.subTask("Connecting to the target");
		try {
			service = new TargetServiceTrace(QCDesc);
			// A 5000 ms read timeout on the qconn socket, so a silent target makes service calls
			// fail rather than block forever.
			service.getQConnSocket().setSoTimeout(5000); // Change it for 5
			// seconds timeouts
		} catch (IOException e) {
			throw new InvocationTargetException(null,
					"Could not find target : " + e.getMessage());
		}
		monitor.subTask("Validating all options");
		// validateOptions either returns 0 or throws, so an unsupported option combination ends
		// the session here, before the daemon starts.
		if (validateOptions(service, loggingType, logFileMode, infoFileMode) == -1)
			return;

		monitor.worked(5);

		// Setting the deamon
		monitor.subTask("Starting the trace system");
		try {
			service.startDeamon(Mb_nbuffer, qconn_nbuffer);
		} catch (IOException e) {
			throw new InvocationTargetException(null,
					"Could not start trace reader thread : " + e.getMessage());
		}

		// Cancellation after the daemon has started stops it first, so the target is not left
		// tracing.
		if (monitor.isCanceled()) {
			try {
				service.stopDeamon();
			} catch (IOException e1) {
			}
			throw new InterruptedException("Procedure was canceled");
		}

		monitor.worked(5);

		// Transfering the configuration file
		monitor.subTask("Transferring tracing configuration");
		try {
			transfertEventFilter(service);
		} catch (IOException e) {
			throw new InvocationTargetException(null, "Target Error : "
					+ e.getMessage());
		}

		if (monitor.isCanceled()) {
			service.stopDeamon();
			throw new InterruptedException("Procedure was canceled");
		}

		monitor.worked(5);

		// Starting the logging
		monitor.subTask("Starting tracing");
		int version = 0;
		try {
			version = service.getQconnVersion();
		} catch (IOException e) {
			// A target that cannot report its qconn version is treated as the oldest supported
			// one, the same fallback validateOptions uses.
			version = 621;
		}

		// Backward Compatability with target 6.2.1
		if (version <= 621) {
			try {
				if (loggingType == 0 && Iterations > 0)
					service.startLogging_621(Iterations, logRemoteFilename);
				else if (loggingType == 1 && (seconds > 0 || useconds > 0))
					service.startLogging_621(seconds, useconds,
							logRemoteFilename);
				else
					service.startLogging_621(logRemoteFilename);
			} catch (IOException e) {
				throw new InvocationTargetException(null,
						"Tracing Error : " + e.getMessage());
			}
		} else {
			// Normal
			try {
				boolean logFileEnable;
				if (logFileMode == 1)
					logFileEnable = true;
				else
					logFileEnable = false;
				boolean infoFileEnable = true;
				// Info mode 0 disables the info file; modes 1 and 2 both enable it, and mode 2
				// also uploads it at the end.
				if (infoFileMode == 0)
					infoFileEnable = false;
				else if (infoFileMode == 1)
					infoFileEnable = true;
				else // == 2
					infoFileEnable = true;
				service.startLogging(loggingType, Iterations, seconds,
						useconds, logFileEnable, logRemoteFilename,
						infoFileEnable, infoRemoteFilename);
			} catch (IOException e) {
				throw new InvocationTargetException(null,
						"Tracing Error : " + e.getMessage());
			}
		}

		if (monitor.isCanceled()) {
			service.stopDeamon();
			throw new InterruptedException("Procedure was canceled");
		}

		monitor.worked(5);

		// Log mode 1 has the target write the log to the remote file, then copies that file here;
		// any other mode streams events straight into the local file.
		if (logFileMode == 1) {
			// Waiting for the file to be ready
			monitor.subTask("Waiting for the log file to be ready");
			if (loggingType == 0) {
				if (waitForIterationsLog(Iterations, monitor, service)) {
					service.stopDeamon();
					return;
				}
				// The time-mode wait reports its 35 units itself as the period elapses, so only
				// the iteration branch adds them here.
				monitor.worked(35);
			} else { // on TimeMode
				// Both wait loops return true only on cancellation, which stops the daemon and
				// ends the session without uploading.
				if (waitForTImeLog(seconds, useconds, monitor, service)) {
					service.stopDeamon();
					return;
				}
			}

			// Copy the file to the client
			monitor.subTask("Uploading the log file into the workspace");
			try {
				// The upload spreads 30 of the 100 units over the bytes copied.
				UploadFile(QCDesc, logRemoteFilename, logLocalFilename,
						monitor, 30);
			} catch (IOException e1) {
				throw new InvocationTargetException(null,
						"Uploading Error : " + e1.getMessage());
			}
		} else { // stream data to the client
			monitor.subTask("Streaming data to the log file");
			// The streaming loop returns false only when the user cancels; a normal end of trace
			// returns true and continues to the info file step.
			if (!streamToFile(logLocalFilename, monitor, service)) {
				service.stopDeamon();
				return;
			}
		}
		// The info file is fetched only in mode 2; otherwise its 10 units are credited at once so
		// the total still reaches 100.
		if (infoFileMode == 2) {
			// Copy the file to the client
			monitor.subTask("Uploading the log file into the workspace");
			try {
				UploadFile(QCDesc, infoRemoteFilename, infoLocalFilename,
						monitor, 10);
			} catch (IOException e1) {
				throw new InvocationTargetException(null,
						"Uploading Error : " + e1.getMessage());
			}
		} else {
			monitor.worked(10);
		}
		// Stopping the deamon
		monitor.subTask("Stopping the logging deamon");
		try {
			buffersLost = service.stopDeamon();
		} catch (IOException e) {
		}

		monitor.worked(5);
		return;
	}

	/*
	 * This procedure will send all event tracing filter, start streaming and
	 * append the events to the file until stopStreaming is called. The reason
	 * for the user connection it's to control the stop function
	 */
	public void streamToFile(IFile mFile) throws IOException {

		String TargetAlias = (String) loggerProperties
				.getPropertyData("Target Aias");
		int TargetPort = loggerProperties.getPropertyDataInt("Target Port");
		int nbufferKernel = ((QInteger) loggerProperties
				.getPropertyData("Number of kernel buffers")).getDataInt(1);

		// One 60000-byte buffer receives every getEvents call; only the first n bytes are appended
		// each time.
		byte data[] = new byte[60000];
		
		
		// Connecting to the target
		QConnDescriptor QCDesc = new QConnDescriptor(null, TargetAlias,
				TargetPort);
		TargetServiceTrace service = new TargetServiceTrace(QCDesc);

		// Setting the deamon
		service.startDeamon(nbufferKernel, 64);
		// The filter is sent only after startDeamon, the same order traceKernelEvents uses.
		transfertEventFilter(service);
		// Starting the streaming
	    service.startStreaming();
	    
	    ContinueStreaming = true;
	    
	    // The flag is checked only between getEvents calls, so after stopStreaming the loop ends
	    // once the current call returns.
	    while(ContinueStreaming) {
	    	int n = service.getEvents(data);
	    	try {
				mFile.appendContents(new ByteArrayInputStream(data, 0, n), true, true, null);
			} catch (CoreException e) {
				System.out.println("could not append file" + e);
				service.stopDeamon();
				throw new IOException("could not append file " + e.getMessage());
			}
	    }
	   
		service.stopDeamon();
		
	}
	
	/**
	 * Ends a streamToFile(IFile) session from another thread; it has no effect on
	 * traceKernelEvents, which uses its own local flag.
	 */
	public void stopStreaming() {
		ContinueStreaming = false;
	}
	
	
	/*
	 * Simple Upload procedure
	 */
	public void UploadFile(QConnDescriptor QCDesc, String remote_filename,
			String local_filename, IProgressMonitor monitor, int TotalWork)
			throws IOException, InterruptedException {

		int n = 1;
		int totalRead = 0;
		double doneTotal = 0, doneSoFar = 0;
		byte[] data = new byte[50000];
		boolean refresh = true;

		TargetServiceFile fService = new TargetServiceFile(QCDesc);
		TargetStat stat = fService.lstat(remote_filename);
		FileOutputStream fout = new FileOutputStream(local_filename);
		TargetFileDescriptor fin = null;
		try {
			fin = fService.open(remote_filename, 1);

		while ((n = TargetServiceFile.read(fin, data)) > 0) {
			totalRead +=  n;
			fout.write(data, 0, n);

			// Progress and the status text are refreshed on every second chunk, since refresh
			// flips on each pass.
			if (refresh) {
				refresh = false;
				// Work done is TotalWork scaled by the fraction read, e.g. 30 * 50000 / 1000000 =
				// 1.5; worked receives the whole-unit increase, 1 - 0 = 1.
				doneTotal = (long) TotalWork * totalRead / stat.size;
				monitor.worked((int) doneTotal - (int) doneSoFar);
				doneSoFar = doneTotal;

				if (totalRead < 1024 * 1024) {
					monitor.subTask("Uploading the file into the workspace ( "
							+ String.format("%.2f", totalRead / 1024.0)
							+ " K  bytes " + " /  "
							+ String.format("%.2f", stat.size / 1024.0)
							+ " K bytes ) ");
				} else { // (totalRead>1024*1024)
					// The part after the dot is whole kilobytes past the last megabyte, not a
					// decimal fraction, e.g. 1572864 bytes shows as 1.512.
					monitor.subTask("Uploading the file into the workspace ( "
							+ (int) (totalRead / (1024 * 1024)) + "."
							+ (int) ((totalRead % (1024 * 1024)) / 1024)
							+ " M bytes " + " /  "
							+ (int) (stat.size / (1024 * 1024)) + "."
							+ (int) ((stat.size % (1024 * 1024)) / 1024)
							+ " M bytes )");
				}

			} else {
				refresh = true;
			}

			// On cancel, the partial local file is closed and deleted before the
			// InterruptedException is thrown.
			if (monitor.isCanceled()) {
				TargetServiceFile.close(fin);
				fout.close();
				File des = new File(local_filename);
				des.delete();
				throw new InterruptedException("Procedure was canceled");
			}
		}
		} catch (IOException e) {
			// Both streams are closed quietly so the original IOException is the one rethrown.
			try { fout.close(); } catch (IOException e2) { }
			if (fin != null)
				try { TargetServiceFile.close(fin); } catch (Exception e2) { }
			throw e;
		}

		TargetServiceFile.close(fin);
		fout.close();

	}

	/*
	 * Transferring the event filter configuration into the target
	 */
	public void transfertEventFilter(TargetServiceTrace service)
			throws IOException {

		String CombMode = this.eventsProperties.getPropertyComboString("Mode");
		
		// Global mode "Fast" enables every class with setAllClass(1), "Wide" with setAllClass(0),
		// "Class Specific" defers to each class, and any other value or an empty class list
		// disables all classes.
		if(CombMode.equals("Fast")){
			service.setAllClass(true);
			service.setAllClass(1);
		}else if(CombMode.equals("Wide")){
			service.setAllClass(true);
			service.setAllClass(0);
		}else if(this.eventsProperties.getTotalClasses() > 0 && CombMode.equals("Class Specific")){
			for (int i = 0; i < eventsProperties.getTotalClasses(); i++) {
				setClassMode(service, eventsProperties.getClass(i));
			}
		}else
			service.setAllClass(false);
	}

	public void setClassMode(TargetServiceTrace service, EventClassProperties cp)
			throws IOException {

		String classMode = cp.getPropertyComboString("Mode");
		int classId = cp.getPropertyDataInt("Id");
		QProperties eventProperties = null;
		String eventMode = null;
		int eventId;

		// Each class follows the same scheme: "Fast" and "Wide" enable the whole class with
		// argument 1 or 0, and "Event Specific" with at least one event enables the class, then
		// sets each event.
		if(classMode.equals("Fast")) {
			LoggerAPIConvertor.setClass(service, true, classId);
			LoggerAPIConvertor.setClass(service, 1, classId);
			
		} else if (classMode.equals("Wide")){
			LoggerAPIConvertor.setClass(service, true, classId);
			LoggerAPIConvertor.setClass(service, 0, classId);
			
		} else if (cp.getTotalEvents() > 0 && classMode.equals("Event Specific")) {
			LoggerAPIConvertor.setClass(service, true, classId);			
			// get the events selection
			for (int i = 0; i < cp.getTotalEvents(); i++) {
				eventProperties = cp.getEvent(i);
				eventMode = eventProperties.getPropertyComboString("Mode");
				eventId = eventProperties.getPropertyDataInt("Id");
				
				if(eventMode.equals("Fast")) {
					LoggerAPIConvertor.setEvent(service, true, classId, eventId);
					LoggerAPIConvertor.setEvent(service, 1, classId, eventId);
				} else if(eventMode.equals("Wide")) {
					LoggerAPIConvertor.setEvent(service, true, classId, eventId);
					LoggerAPIConvertor.setEvent(service, 0, classId, eventId);
				} else {
					// An event whose mode is neither "Fast" nor "Wide" is switched off while its
					// class stays enabled.
					LoggerAPIConvertor.setEvent(service, false, classId, eventId);
				} 
			}
		} else 
			LoggerAPIConvertor.setClass(service, false, classId);

	}

	/*
	 * This loops waits for logging to be done in timeMode
	 */
	boolean waitForTImeLog(int seconds, int useconds, IProgressMonitor monitor,
			TargetServiceTrace service) throws IOException {
		// The period is rebuilt from thousandths, e.g. 2 and 500 give 2.5 seconds.
		double timePeriod = seconds + useconds / 1000.0;
		double loopTime = 0;
		double doneTotal = 0, doneSoFar = 0;
		int version = service.getQconnVersion();

		while (!monitor.isCanceled()) {
			monitor.subTask("Waiting for the log file to be ready ( "
					+ (int) loopTime + "."
					+ (int) ((loopTime - (int) loopTime) * 1000)
					+ " seconds  / " + (int) timePeriod + "."
					+ (int) ((timePeriod - (int) timePeriod) * 1000)
					+ " seconds )");
			// Until the elapsed count passes the period, only time is counted; after that the
			// daemon status is polled every pass, and the loop ends on status 0 or 6 for qconn 630
			// and later, or status 2 for older targets.
			if (loopTime > timePeriod) {
				if ((version >= 630 && (service.getStatus() == 0 || service
						.getStatus() == 6))
						|| (version < 630 && service.getStatus() == 2))
					break;
			} else {
				loopTime += 0.1;
				// The wait's 35 units are spread evenly over the period, e.g. after 1.0 s of a 2.5
				// s period doneTotal is 35 * 1.0 / 2.5 = 14.
				doneTotal = (long) 35 * loopTime / timePeriod;
				monitor.worked((int) doneTotal - (int) doneSoFar);
				doneSoFar = doneTotal;
			}
			try {
				// Each pass sleeps 100 ms to match the 0.1 s added to loopTime; an interrupted
				// sleep is only printed and the wait goes on.
				Thread.sleep(100, 0);
			} catch (InterruptedException e) {
				System.out.println("TraceLogging exception : " + e);
			}
		}

		// The result is true only if the user canceled; a normal finish returns false.
		return monitor.isCanceled();
	}

	/*
	 * This loops waits for logging to be done in IterationsMode
	 */
	boolean waitForIterationsLog(int Iterations, IProgressMonitor monitor,
			TargetServiceTrace service) throws IOException {
		double totalTime = 0;
		int version = service.getQconnVersion();

		while (!monitor.isCanceled()) {
			monitor.subTask("Waiting for the log file to be ready ( "
					+ totalTime + " seconds  elapsed ) ");
			service.getStatus();
			// The same completion test as the time-mode loop, applied from the first pass, since
			// the number of iterations gives no fixed duration.
			if ((version >= 630 && (service.getStatus() == 0 || service
					.getStatus() == 6))
					|| (version < 630 && service.getStatus() == 2))
				break;
			// The elapsed count shown grows by a quarter second per 250 ms sleep.
			totalTime += 0.25;
			try {
				Thread.sleep(250, 0);
			} catch (InterruptedException e) {
				System.out.println("TraceLogging exception : " + e);
			}
		}

		return monitor.isCanceled();
	}

	/*
	 * This loops gets the data from the events and writes it into a file
	 */
	boolean streamToFile(String logLocalFilename, IProgressMonitor monitor,
			TargetServiceTrace service) throws IOException {

		int n = 1;
		int totalRead = 0;
		byte[] data = new byte[60000];
		boolean continueStreaming = true;

		FileOutputStream fout = new FileOutputStream(logLocalFilename);

		try {
		// The trace header is written before any event data, so the local file begins with it.
		n = service.getHeader(data);
		totalRead += n;
		fout.write(data, 0, n);

		while (continueStreaming) {
			try {
				try {
					// Get the events data from the target
					n = service.getEvents(data);
				} catch (Exception e) {
					// A failed getEvents is treated as zero bytes and the loop keeps going; the
					// daemon status check below decides when it ends.
					n = 0;
				};
				totalRead += n;
				fout.write(data, 0, n);


				if (totalRead < 1024 * 1024) {
					monitor.subTask("Steaming the data into the workspace file ( "
							+ String.format("%.2f", totalRead / 1024.0)
							+ " K  bytes )");
				} else { // (totalRead>1024*1024)
					monitor.subTask("Steaming the data into the workspace file ( "
							+ (int) (totalRead / (1024 * 1024)) + "."
							+ (int) ((totalRead % (1024 * 1024)) / 1024)
							+ " M bytes )");
				}
			} catch (IOException e) {
				// An IOException in the write or status update ends the loop after this pass, and
				// the method still returns true.
				continueStreaming = false;
			}
			// Cancel closes the file and returns false; the caller then stops the daemon.
			if (monitor.isCanceled()) {
				fout.close();
				return false;
			}

			int status = service.getStatus();
			
			// Status 6 or 0 means the daemon has finished, so streaming ends.
			if(status == 6 || status == 0) {
				continueStreaming = false;
			}
		}
		} catch (IOException e) {
			try { fout.close(); } catch (IOException e2) { }
			throw e;
		}

		fout.close();
		return true;
	}

	public int validateOptions(TargetServiceTrace service, int loggingType,
			int logFileMode, int infoFileMode) throws InvocationTargetException {
		int version;
		try {
			version = service.getQconnVersion();
		} catch (IOException e) {
			version = 621;
		}
		String kVersion;
		try {
			kVersion = service.getKernelVersion();
		} catch (IOException e) {
			// When the kernel version cannot be read, the fallback string contains "-instr", so
			// the instrumented-kernel check below passes.
			kVersion = "6.2.1-instr";
		}

		if (kVersion.indexOf("-instr") == -1) {
			throw new InvocationTargetException(null,
					"The kernel on is not intrumented");
		}

		// Targets at qconn 621 or older cannot use iteration mode, log streaming, or info files;
		// each of these ends with an exception.
		if (version <= 621) {
			if (loggingType == 0)
				throw new InvocationTargetException(null,
						"Iterations type is not supported on your target");
			else if (logFileMode == 0)
				throw new InvocationTargetException(null,
						"Log file streaming is not supported on your target");
			else if (infoFileMode != 0)
				throw new InvocationTargetException(null,
						"Statistic/Information files are not supported on your target");
		}
		// Reaching here means every check passed; failures are always reported by exception, not
		// by return value.
		return 0;
	}

}
