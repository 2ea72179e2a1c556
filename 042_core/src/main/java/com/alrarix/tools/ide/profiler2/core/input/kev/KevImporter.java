/*
 * Imports a trace log file into the profiler database. The file is loaded through the trace
 * provider manager, and it is repaired in place and reloaded when its load status asks for that.
 * It is then iterated with a filter that keeps only thread-name, binary-load and function
 * entry/exit events. Kept events are tied to the process element whose name matches the profiled
 * binary. Library loads feed the BinaryLoader, while thread names and entry/exit records go to the
 * DbImporter. run drives a full import for a session and saves its data afterwards, while
 * runUpdate feeds an importer supplied by the caller and needs no session.
 */
package com.alrarix.tools.ide.profiler2.core.input.kev;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.core.TraceProgress;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventIterator;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.addresstranslator.symbols.BinaryLoader;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.input.ICoreRunnableWithProgress;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterInstr;
import com.alrarix.tools.ide.profiler2.core.input.fitrace.DbImporter;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class KevImporter implements ICoreRunnableWithProgress {

	/**
	 * When null, init creates neither the BinaryLoader nor the DbImporter, so only runUpdate with
	 * an outside importer, plus setBinaryLoader, can be used.
	 */
	private IQSession session = null;
	private IPath kevLogFile = null;
	private IPath exeBinaryFile = null;
	private List exeLibraryOSPathnames = null;
	/**
	 * Built once in init and used by every import this object performs.
	 */
	private ITraceFilter traceFilter = null;
	/**
	 * Null when there is no session or the BinaryLoader could not be built; run then rejects the
	 * import.
	 */
	private DbImporter builder;
	private BinaryLoader binaryLoader;
	
	/**
	 * Keys for the params map; their values must be Long cycle counts, and time filtering applies
	 * only when both are present.
	 */
	public static final String START_TIME_PARAM = "startTime";
	public static final String END_TIME_PARAM = "endTime";
	
	/**
	 * Constructor by which the Profiler Binary and shared
	 * library files are taken from the eclipse project and mapped
	 * to their OS file pathnames.
	 * 
	 * @param profSession
	 * @param kevIFile
	 * @param exeBinaryIFile
	 * @param exeLibraryIPathnames
	 */
	public KevImporter(IQSession profSession, IFile kevIFile, IFile exeBinaryIFile, List exeLibraryIPathnames) {
		// Uses the workspace files' local file-system locations and an empty parameter map, so no
		// time range applies.
		init (profSession, kevIFile.getLocation(), 
				exeBinaryIFile.getLocation(), exeLibraryIPathnames, 
				Collections.EMPTY_MAP);
	}

	/**
	 * Constructor by which the Profiler Binary and shared
	 * library pathnames are OS pathname strings.
	 * @param profSession
	 * @param kevLogFileOSPathname
	 * @param exeBinaryFileOSPathname
	 * @param exeLibraryOSPathnames
	 */
	public KevImporter(IQSession profSession, String kevLogFileOSPathname, String exeBinaryFileOSPathname, List exeLibraryOSPathnames) {
		// The string paths are wrapped as IPath values and passed with an empty parameter map, so
		// no time filter is applied.
		this(profSession, new Path(kevLogFileOSPathname), new Path(exeBinaryFileOSPathname), exeLibraryOSPathnames, Collections.EMPTY_MAP);
	}
	
	/**
	 * Constructor by which the constructor arguments are the
	 * profiler session, the KEV file IPath (OS pathname), the file IPath's
	 * of the profiler binary and shared libraries, and an optional set
	 * of parameters should they desire to be specified for this import.
	 * 
	 * @param session
	 * @param kevLogFileOSPathname
	 * @param exeBinaryFileOSPathname
	 * @param exeLibraryOSPathnames
	 * @param params
	 */
	public KevImporter(IQSession session,
			IPath kevLogFileOSPathname, IPath exeBinaryFileOSPathname, List exeLibraryOSPathnames, Map params) {
		// params must not be null, because init reads both time keys from it directly.
		init (session, kevLogFileOSPathname, exeBinaryFileOSPathname, exeLibraryOSPathnames, params);
	}
	
	private void init (IQSession profSession, 
			IPath kevLogFileOSPathname, IPath exeBinaryFileOSPathname, List exeLibraryOSPathnames, Map params) {
		this.session = profSession;
		this.kevLogFile = kevLogFileOSPathname;
		this.exeBinaryFile = exeBinaryFileOSPathname;
		this.exeLibraryOSPathnames = exeLibraryOSPathnames;

		if (session != null) {
			try {
				IPath path = exeBinaryFileOSPathname;
				
				// The loader is built from the executable and library paths, and its symbol
				// resolver is handed to the DbImporter.
				binaryLoader = new BinaryLoader(path, null /* cpu */, exeLibraryOSPathnames);
				
				ProfDb db = ProfilerSessionManager.getInstance().initDb(profSession);
				builder = DbImporter.createDbImporter( db, binaryLoader.getSymbolResolver() );
			} catch (IOException e) {
				// A failing loader leaves builder null, which makes run throw its
				// invalid-parameters error instead of importing.
				builder = null;
			}

		}
		
		// set import time range parameters (or null if not passed in)
		final Long startTime = (Long) params.get(START_TIME_PARAM),
				endTime = (Long) params.get(END_TIME_PARAM);
		// Filtering needs both bounds; with only one of them set, every entry/exit event is kept.
		final boolean filterTime = ((startTime != null) && (endTime != null));
		 
		traceFilter = new TraceFilter() {

			// Accept All Trace Elements for import
			public boolean select(ITraceElement element) {
				// Every non-null element passes, so the real selection happens per event in the
				// method below.
				if (element == null) return false;
				return true;
			}

			/**
			 * Accepted Trace Events are:
			 *    ClassId 4, EventId 320 (Thread Name)
			 *    ClassId 5, EventId 8 (Binary Load Event)
			 *    ClassId 5, EventId 10 (Function Entry), 11 (Function Exit)
			 */
			public boolean select(TraceEvent event) {
				if (event.getClassId() == 4) {
					switch (event.getEventId()) {
					case 320 :
						return true;
					default:
						return false;					
					}
				}
				else if (event.getClassId() == 5) {
					switch (event.getEventId()) {
					
					// for binaries and shared libraries load
					case 8:
						return true;

					// for function enter/exit
				    case 10:
				    case 11:
				    	// The range is inclusive at both ends: with startTime 100 and endTime 200,
				    	// cycles 100 and 200 pass while 99 and 201 are dropped. Thread-name and
				    	// load events are never time-filtered.
				    	if (filterTime) {
				    		// only import events in the imported time frame
					    	if (event.getCycle() < startTime.longValue()) 
					    		return false;   // events preceding
					    	if (event.getCycle() > endTime.longValue()) 
					    		return false;   // events trailing
				    	}
				    	return true;					
					default:
						return false;					
					}

				}
				// did not accept event
				return false;
			}
		};
		
	}

	/**
	 * Progress is split into 5 x 100 units: 400 for the import itself and the last 100 for saving
	 * the session data.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		if ((session != null) && (kevLogFile != null) && (builder != null)) {
			int scale =100;
			// The original active state is remembered so that the finally block restores it even
			// when the import fails.
			boolean wasActive = session.isActive();
			try {
				monitor.beginTask("Importing session", 5 * scale);
				if (!wasActive) session.setActive(true);
				importKev(builder, new SubProgressMonitor(monitor, 4 * scale));
				ProfilerSessionManager.getInstance().saveSessionData(session);
				monitor.worked( 1 * scale);
			}
			catch (Exception e) {
				// Every failure from the import or the save is wrapped here, including the
				// InterruptedException that importKev raises on cancellation.
				throw new InvocationTargetException(e);
			}
			finally {
				if (!wasActive) session.setActive(false);
				monitor.done();
			}
		}
		else {
			// Reached when the session, the log path or the DbImporter is missing.
			throw new InvocationTargetException(new Exception("Invalid parameters for file import"));
		}
	}

	/**
	 * Imports into the caller's importer with the caller's monitor; unlike run, it neither touches
	 * the session's active state nor saves session data.
	 */
	public void runUpdate(DbImporter builder, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		if ((kevLogFile != null) && (builder != null)) {
			try {
				importKev(builder, monitor);
			}
			catch (Exception e) {
				throw new InvocationTargetException(e);
			}
		}
		else {
			throw new InvocationTargetException(new IllegalArgumentException("Invalid parameters for file import"));
		}
	}

	/**
	 * Makes two passes, and an exact name match wins over a prefix match. For binary name app, an
	 * element named app is preferred to one named app_g even when app_g comes first. Returns null
	 * when neither pass finds a process element.
	 */
	private ITraceElement getProcessElement(ITraceEventProvider eventProvider) {
		ITraceElement [] el = eventProvider.getTraceElementManager().getAllElements();
		String binaryName = exeBinaryFile.lastSegment();
		// attempt to find exact matches first
		for (int i = 0; i < el.length; i++) {
			if (el[i] instanceof TraceProcessElement && el[i].getName().equals(binaryName)) {
				return el[i];
			}
		}
		// next attempt to find matches where the kev's binary 
		// begins with the profiler binary's name
		for (int i = 0; i < el.length; i++) {
			if (el[i] instanceof TraceProcessElement && el[i].getName().startsWith(binaryName)) {
				return el[i];
			}
		}
		return null;
	}

	/**
	 * Progress gets 1000 units, half for loading the trace and half for extracting events.
	 */
	private void importKev(DbImporter builder, IProgressMonitor monitor) throws CoreException, IOException, InterruptedException  {
		monitor.beginTask("Loading trace:", 1000);
		IPath path = kevLogFile;
		ITraceEventProvider eventProvider = loadTrace(path, new SubProgressMonitor(monitor, 500));
		ITraceElement processElement = getProcessElement(eventProvider);
		// The provider is disposed on this path as well, since the finally below covers only the
		// event loop.
		if ( processElement == null ) {
			eventProvider.dispose();
			throw new IOException("Cannot find binary '" + exeBinaryFile.lastSegment() + "' in the trace file");
		}

		monitor.setTaskName("Importing:");

		builder.setCycles( eventProvider.getCyclesPerSecond() );
		String desc = "Extracting profiler events";
		SubProgressMonitor dbmonitor = new SubProgressMonitor(monitor, 500, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		TraceProgress progress = new TraceProgress(eventProvider, dbmonitor);
		progress.beginTask(desc);
		// Iterates from the trace's first to its last cycle; any time range is enforced by
		// traceFilter, not by these bounds.
		TraceEventIterator it = new TraceEventIterator(eventProvider, eventProvider.getStartCycle(), eventProvider.getEndCycle(), traceFilter);
		boolean recorded = false;
		try {
    	while (it.hasNext()) {
			TraceEvent ev = (TraceEvent) it.next();
			// A true result from update becomes an InterruptedException that ends the loop, and
			// the finally block still disposes the provider.
			if ( progress.update( ev )) {
				throw new InterruptedException();
			}
        	processEvent(builder, processElement, ev);
        	// This turns true only for function entry and exit events, so the error below fires
        	// when no function events were passed.
        	if (!recorded) recorded = (ev.getEventId() == 10 || ev.getEventId() == 11);
		}
		} finally {
        eventProvider.dispose();
		}
    	progress.getProgressMonitor().subTask("Finalizing...");
		// finish runs before the no-events check, so the importer is finalized even when the
		// import then fails.
		builder.finish(); 
		progress.done();
		monitor.done();
		if (!recorded) {
			throw new IOException("This trace file does not contain any profiler events. Make sure that a binary is instrumented with Function Profiling and env var QPROF_KERNEL_TRACE=1 for this process.\n");
		}
	}

	/**
	 * Sends importer debug output to trace.log in the session's persistent folder, creating
	 * missing parent folders first, and returns the opened stream.
	 */
	private PrintStream enabledDebugStream(DbImporter builder) throws FileNotFoundException {
		// set up debug logging (or not)
		IPath sessionDir = ProfilerSessionManager.getInstance().getSessionPersistantFolder(session);
		File         logFile = sessionDir.addTrailingSeparator().append("trace.log").toFile();

		if (!logFile.getParentFile().exists()) {
			logFile.getParentFile().mkdirs();
		}
		
		PrintStream  log     = new PrintStream(new FileOutputStream(logFile));
		builder.setLogStream(log);
		return log;
		
	}
	
	private void processEvent(IProfilerImporterInstr builder, ITraceElement element, TraceEvent ev) {

		// Dispatch looks only at the event id. The filter already limits events to ids 8, 320, 10
		// and 11, so the final branch sees only entry and exit events.
		if (ev.getEventId() == 8) {
			long pid = ev.getDataUInt(0);
			long addr = ev.getDataUInt(4);
			long len = ev.getDataUInt(8);
			String name = ev.getDataString(12);
			
			// Loads for other processes are ignored, and a failed library load is only logged so
			// the import continues.
			if ( pid == element.getID() && binaryLoader!=null)
				try {
					binaryLoader.loadLibrary(name, addr, len);
				} catch (IOException e) {
					Activator.getDefault().log( e );
				}
		}
		else if ( ev.getEventId() == 320) {
			long pid = ev.getDataUInt(0);
			long tid = ev.getDataUInt(4);
			String name = ev.getDataString(8);
			// Thread names are kept only for the profiled process, and the thread id is narrowed
			// to int for the importer.
			if ( pid == element.getID())
				builder.setThreadName((int)tid, name);
		}
		else {
			long addr = ev.getDataUInt(0);
			long site = ev.getDataUInt(4);
			long stamp = ev.getCycle();
			// only record events owned by the profiled process
			ITraceElement owner = ev.getOwner();
			// Walks up the owner chain, so an event owned by a thread whose ancestor is the
			// process element counts. Anything outside that subtree is skipped.
			while ( owner!=null && !owner.equals( element )) {
				owner = owner.getParent();
			}
			if ( owner==null)
				return;
			int tid = ev.getOwner().getID();
			// Id 10 records an entry; the only other id that reaches here, 11, records an exit.
			boolean enter = (ev.getEventId() == 10);
			builder.record( enter, site, addr, tid, stamp, ev.getCPU() );
		}
	}

    private ITraceEventProvider loadTrace(IPath eventFile, IProgressMonitor monitor) 
            throws CoreException {
        TraceEventProviderManager providerManager = TraceEventProviderManager.getInstance();
        ITraceEventProvider tempEventProvider;
        IStatus jobStatus;
		// Any loading exception is wrapped in a CoreException carrying its message. Loading also
		// fails when no provider came back or its load status has error severity.
		try {
			tempEventProvider = getTraceEventProviderAutoRepair(providerManager, eventFile, monitor);
			jobStatus = providerManager.getLoadStatus(tempEventProvider);
		} catch (Exception ex) {
	    	throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", 1, ex.getMessage(), ex));
		}

        if (tempEventProvider == null ) {
            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", 1, "Unable to extract any data from this log file", null));
        }
        if (jobStatus!= null && jobStatus.getSeverity() == IStatus.ERROR ) {
            throw new CoreException(jobStatus);
        }
        return tempEventProvider;
    }

    public ITraceEventProvider getTraceEventProviderAutoRepair(TraceEventProviderManager providerManager, IPath location, 
    		IProgressMonitor monitor) throws Exception {
    	ITraceEventProvider evProvider;
    	IStatus status;
    	
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// Progress gets 300 units: 100 for the first load, 100 for the repair and 100 for the
		// reload.
		monitor.beginTask("Auto repair loading", 300);
		try {
			evProvider = providerManager.getTraceEventProvider(location, 
					new SubProgressMonitor(monitor,100));
		} catch (Exception ex) {
			monitor.done();
    		// A failing first load yields null, which loadTrace reports as a log file with no
    		// extractable data.
    		return null;
		}
		status = providerManager.getLoadStatus(evProvider);
    	// Only a status accepted by isRepairableStatus triggers a repair; otherwise the first
    	// provider is returned as it is.
    	if (!isRepairableStatus(status)) {
    		monitor.done();
    		return evProvider;
    	}
    	evProvider.dispose();
    	String filePath = location.toOSString();
    	// The repair reads from and writes to the same path, replacing the file in place.
    	status = evProvider.repairFile(filePath, filePath, new SubProgressMonitor(monitor,100));
    	if (status.getSeverity() == IStatus.ERROR) {
    		// The warning is shown synchronously on the UI thread, so the import waits until the
    		// dialog is closed and then loads the unrepaired file.
    		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
    			public void run() {
    				MessageDialog.openWarning(
    						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() , 
    					"Warning",
    					"Specified kev file requires repairs, but cannot be repaired in place (read-only?). " +
    					"Loading of non-repaired file may result in loss of information.");
    			}
    		});
    	}
    	try {
    		evProvider = providerManager.getTraceEventProvider(location, 
				new SubProgressMonitor(monitor,100));
    		status = evProvider == null ? null : providerManager.getLoadStatus(evProvider);
    	} catch (Exception ex) {
			monitor.done();
    		return null;
    	}
		monitor.done();
    	return evProvider;
    }
    
    protected boolean isRepairableStatus(IStatus status) {
    	if (status == null) return false;
    	// Only a warning-severity status with code 2 counts as repairable; null and every other
    	// status do not.
    	if (status.getSeverity() == IStatus.WARNING && status.getCode() == 2) {		
    		return true;
    	}
		return false;
	}

	/**
	 * Replaces the loader that processEvent feeds library loads into; the DbImporter built in init
	 * keeps the resolver of the loader it was created with.
	 */
	public void setBinaryLoader(BinaryLoader resolver) {
		binaryLoader = resolver;
	}

}
