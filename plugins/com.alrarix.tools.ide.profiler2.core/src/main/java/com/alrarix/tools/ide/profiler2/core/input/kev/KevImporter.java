/*
 * Imports a kernel event log into a profiler session's database, mapping sampled and instrumented
 * addresses to symbols of one executable and its libraries. The constructor's init builds a
 * BinaryLoader, a symbol resolver and a DbImporter builder for the session, plus a TraceFilter
 * that passes only class 4, 3 and 5 events of selected ids, optionally bounded by a cycle range.
 * run activates the session if needed, calls importKev and saves the session; runUpdate instead
 * feeds a caller's DbImporter. importKev loads the trace (repairing it once when the load status
 * asks for it), finds the process that matches the executable and preloads its libraries. It then
 * sends every filtered event through processEvent, which relies on the lastRunning thread recorded
 * by earlier class 4 events to decide whether a later sample belongs to the process.
 */
package com.alrarix.tools.ide.profiler2.core.input.kev;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.core.TraceProgress;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventIterator;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.addresstranslator.core.AddressTranslator;
import com.alrarix.tools.ide.addresstranslator.core.AddressTranslatorManager;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionInstance;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.ide.addresstranslator.core.IAddressToSymbolTranslator;
import com.alrarix.tools.ide.addresstranslator.symbols.BinaryLoader;
import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.ProfilerCoreTracing;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.input.ICoreRunnableWithProgress;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterInstr;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterSampling;
import com.alrarix.tools.ide.profiler2.core.input.fitrace.DbImporter;
import com.alrarix.tools.ide.profiler2.core.input.sc.RawSample;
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

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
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

/*
 * Data allowing to import a kev log file into an SQLite database.
 * 
 */
public class KevImporter implements ICoreRunnableWithProgress {

    /**
     * When null, init builds neither binaryLoader nor builder, so run rejects the import and only
     * runUpdate with its own builder can work.
     */
    private IQSession session = null;
    
    private IPath kevLogFile = null;
    private IPath exeBinaryFile = null;
    /**
     * init appends workspace container locations to this same list before handing it to
     * BinaryLoader, so the caller's list must accept add.
     */
    private List exeLibraryOSPathnames = null;
    private ITraceFilter traceFilter = null;
    /**
     * Receives every record. It is created in init from the session database, or replaced for good
     * by runUpdate.
     */
    private IProfilerImporter builder;
    /**
     * May stay null when BinaryLoader construction throws IOException; each use below checks for
     * null first.
     */
    private BinaryLoader binaryLoader;
    /**
     * Read from the trace provider in importKev; a thousandth of it is both the sampling rate and
     * each sample's weight, e.g. 2,000,000,000 cycles per second gives 2,000,000.
     */
    private long cyclesPerSecond;
    
    /**
     * Map key for kev session time range start date.
     * 
     * Values are java.lang.Long instances.
     */
    public static final String START_TIME_PARAM = "startTime";
    /**
     * Map key for kev session time range end date.
     * 
     * Values are java.lang.Long instances.
     */
    public static final String END_TIME_PARAM = "endTime";
    
    /**
     * Creates Kev log importer data.
     * 
     * @param profSession
     *            the profiler session the events are imported into
     * @param kevLogFile
     *            the source Kev log file
     * @param exeBinaryFile
     *            the name of source executable on the host file system (this is
     *            where symbols are taken from)
     * @param exeLibraryOSPathnames
     *            list of the location of libraries we need to import symbols
     *            from
     */
    public KevImporter(IQSession profSession, IFile kevLogFile, IFile exeBinaryFile, List exeLibraryOSPathnames) {
    	// Workspace files are reduced to file system locations, and the empty parameter map means
    	// no cycle range, so the filter keeps matching events from the whole trace.
    	init(profSession, kevLogFile.getLocation(), exeBinaryFile.getLocation(), exeLibraryOSPathnames, Collections.EMPTY_MAP);
    }

	public KevImporter(IQSession profSession, String kevLogFile, String exeBinaryFile, List exeLibraryOSPathnames) {
		this(profSession, new Path(kevLogFile), new Path(exeBinaryFile), exeLibraryOSPathnames, Collections.EMPTY_MAP);
	}
	
	/**
	 * parameters may hold Long values under START_TIME_PARAM and END_TIME_PARAM; the range is
	 * applied only when both are present.
	 */
	public KevImporter(IQSession profSession, IPath kevLogFile, IPath exeBinaryFile, List exeLibraryOSPathnames, Map parameters) {
		init(profSession, kevLogFile, exeBinaryFile, exeLibraryOSPathnames, parameters);
	}

	/**
	 * The returned resolver asks each registered symbol translator in array order and takes the
	 * first non-null, non-empty symbol; otherwise it falls back to the BinaryLoader's own symbol
	 * resolver.
	 */
	public IAddressResolver getAdvancedAddressResolver(final BinaryLoader resolver, IPath kevFile, final IPath exeBinaryFile)
	{
		return new IAddressResolver() {
			AddressTranslator executionUnit;
			ExecutionInstance exeInstance;
			// Fetched once, when the anonymous resolver is created, so translators registered
			// later are not consulted.
			IAddressToSymbolTranslator[] allSymbolTranslators = AddressTranslatorManager.getAddressTranlationManager().getAllSymbolTranslators();
			{
				// This instance initializer runs at construction and pins the executable at
				// ExecutionSignature.NTO_LOAD_ADDRESS; the last argument is false only for paths
				// ending in ".csv".
				final String binaryName = exeBinaryFile.lastSegment();
				if(allSymbolTranslators != null && allSymbolTranslators.length != 0)
				{
					// force the binary
					ExecutionSignature binary = new ExecutionSignature(binaryName, ExecutionSignature.NTO_LOAD_ADDRESS, 0, !exeBinaryFile.toString().endsWith(".csv"));
					// Only the executable's own name resolves to a workspace file; any other name
					// yields null.
					exeInstance = new ExecutionInstance(binary, new ExecutionInstance.IExecutionSignatureResolver() {
						public IFile resolveNameToFile(String name) {
							if(name.equals(binaryName))
							{
								return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(exeBinaryFile);
							}
							return null;
						}
					});
					// If construction throws, executionUnit stays null and is still passed to
					// every translator in findSymbol.
					try {
						executionUnit = new AddressTranslator(exeInstance, AddressTranslatorManager.getAddressTranlationManager());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public ICodeSymbol findSymbol(IAddress laddr) {
				// Any exception thrown while translating is swallowed, so a failing translator
				// sends the lookup to the fallback instead of aborting the import.
				try
				{
					if(allSymbolTranslators != null && allSymbolTranslators.length != 0)
					{
						for (IAddressToSymbolTranslator translator : allSymbolTranslators) {
							ICodeSymbol translatedAddress = translator.translate(executionUnit, laddr, null);
							if(translatedAddress != null)
							{
								if(!translatedAddress.isEmpty())
								{
									return translatedAddress;
								}
							}
						}
					}
				}
				catch(Exception e)
				{
				}
				// Without a BinaryLoader an address that no translator maps resolves to null.
				return resolver != null ? resolver.getSymbolResolver().findSymbol(laddr) : null;
			}
		};
	}
	
	private void init(IQSession profSession, IPath kevFile, IPath exeBinaryFile, List exeLibraryOSPathnames, Map parameters) {
		this.session = profSession;
		this.kevLogFile = kevFile;
		this.exeBinaryFile = exeBinaryFile;
		this.exeLibraryOSPathnames = exeLibraryOSPathnames;
		// Without a session no loader or builder is built; setBinaryLoader and runUpdate can still
		// supply them.
		if(session != null)
		{
			IPath path = exeBinaryFile;
			binaryLoader = null;
			try 
			{
				// If the executable lies in the workspace, the binary container locations of the
				// first match are added to the library search list.
				IFile[] file = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(path));
				if(file != null && file.length != 0)
				{
					IContainer[] binaryContainerLocations = AddressTranslationUtil.getBinaryContainerLocations(file[0]);
					for (IContainer container : binaryContainerLocations) {
						exeLibraryOSPathnames.add(container.getLocation());
					}
				}
				// The loader is built whether or not a workspace file was found; an IOException
				// leaves it null and the resolver then depends on the translators alone.
				binaryLoader = new BinaryLoader(path, null, exeLibraryOSPathnames);
			} catch (IOException e) {
			}
			ProfDb db = ProfilerSessionManager.getInstance().initDb(session);
			// The builder gets the resolver built here, which captures the current binaryLoader; a
			// later setBinaryLoader does not change it.
			this.builder = DbImporter.createDbImporter(db, getAdvancedAddressResolver(binaryLoader, kevFile, exeBinaryFile));
		}
		// A value that is not a Long throws ClassCastException here; a single bound without the
		// other is ignored.
		final Long startTime = (Long)parameters.get(START_TIME_PARAM);
		final Long endTime = (Long)parameters.get(END_TIME_PARAM);
        final boolean filterTime = (startTime != null && endTime != null);		
		traceFilter = new TraceFilter() {
			// Every non-null element passes; only events are filtered.
			public boolean select(ITraceElement element) {
				if (element == null) {
					return false;
				}
				return true;
			}
			// Both bounds are inclusive: with startTime 1000 and endTime 2000, a class 3 event 1
			// at cycle 999 is dropped and one at 2000 is kept. Class 3 events with other ids reach
			// the final return false.
			public boolean select(TraceEvent event) {
				if (event.getClassId() == 4) {
					// thread running and thread name events
					switch (event.getEventId()) {
					case 1:
					case 320:
						return true;
					default:
						return false;
					}
				} else if (event.getClassId() == 3) {
					// sampling events, limited to the time range
					if (event.getEventId() == 1) {
						if (filterTime && event.getCycle() < startTime.longValue())
							return false;
						if (filterTime && event.getCycle() > endTime.longValue())
							return false;
						return true;
					}
				} else if(event.getClassId() == 5) {
					switch(event.getEventId()) {
					// library load
					case 8:
						return true;
					// function entry and exit, limited to the time range
					case 10:
					case 11:
						if (filterTime && event.getCycle() < startTime.longValue())
							return false;
						if (filterTime && event.getCycle() > endTime.longValue())
							return false;
						return true;
					default:
						return false;
					}
				}
				return false;
			}};
	}
	
    /**
     * Imports the kev log file into the profiler session.
     */
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// The builder is null when no session was given, so such an importer can only be used
		// through runUpdate.
		if(session == null || kevLogFile == null || builder == null)
		{
			throw new InvocationTargetException(new Exception("Invalid parameters for file import"));
		}
		// Remembered so that finally deactivates the session only when this method activated it.
		boolean wasActive = session.isActive();
		try 
		{
			// 500 units in all: 400 for importKev and 100 once the session data is saved.
			final int step = 100;
			monitor.beginTask("Importing session", 5*step);
			//Make sure the session is active while we import data in it
			if(!wasActive)
				session.setActive(true);
			importKev(new SubProgressMonitor(monitor, 4*step, 0));
			ProfilerSessionManager.getInstance().saveSessionData(session);
			monitor.worked(step);
		} 
		catch (Exception e) 
		{
			// InterruptedException from importKev is caught here too, so callers see every
			// failure, cancellation included, as InvocationTargetException.
			throw new InvocationTargetException(e);
		}
		finally
		{
			if(!wasActive)
				session.setActive(false);
			monitor.done();
		}
	}
	
	/**
	 * Replaces the builder field for good and uses the given monitor directly; it neither
	 * activates nor saves the session.
	 */
	public void runUpdate(DbImporter builder, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		if(kevLogFile == null || builder == null)
		{
			throw new InvocationTargetException(new IllegalArgumentException("Invalid parameters for file import"));
		}
		try 
		{
			this.builder = builder;
			importKev(monitor);
		} 
		catch (Exception e) 
		{
			throw new InvocationTargetException(e);
		}
	}
	
	private ITraceElement getProcessElement(ITraceEventProvider eventProvider) throws IOException 
	{
		//Search for the process elem that corresponds to the file
		return AddressTranslationUtil.getProcessFromTranslationFile(eventProvider, exeBinaryFile);
	}

	/**
	 * Import a kev log file in to an SQLite database.
	 * 
	 * @param monitor
	 *            the progress monitor used to display the progression of the
	 *            monitor
	 * @throws CoreException
	 *             this is actually the root cause for InvocationTargetException
	 *             exceptions thrown out of this class because the kev log
	 *             importer is actually executed within a WorkspaceJob
	 * @throws InterruptedException
	 */
	private void importKev(IProgressMonitor monitor) throws CoreException,
			IOException, InterruptedException {
		// 1000 units: 500 for loading the trace and 500 for passing events to the database.
		monitor.beginTask("Loading trace:", 1000);
		// load the kev log file.
		IPath path = kevLogFile;
		ITraceEventProvider eventProvider = loadTrace(path,
				new SubProgressMonitor(monitor, 500));
		// get process of interests
		ITraceElement processElement = getProcessElement(eventProvider);
		// The provider is disposed here because the finally block below covers only the event
		// loop.
		if (processElement == null) {
			eventProvider.dispose();
			throw new IOException("Cannot find binary '"
					+ exeBinaryFile.lastSegment() + "' in the trace file");
		}
		if(binaryLoader != null && processElement != null)
		{
			// Execution signatures come from the workspace file at the kev log's location; the one
			// matching the process lists libraries, each loaded at its recorded address with
			// length 0.
			IFile[] file = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(path));
			if(file != null && file.length != 0)
			{
				ExecutionSignature es = AddressTranslationUtil.getMatchingExecutionSignature((TraceProcessElement) processElement, AddressTranslationUtil.getExecutionSignatures(file[0]));
				if(es != null && es.getLibraries() != null)
				{
					for (BinaryBlock block : es.getLibraries()) 
					{
						//Try loading everything in the trace file...
						try
						{
							binaryLoader.loadLibrary(block.getName(), block.getLoadAddress().getValue().longValue(), 0);
						}
						catch(Exception e)
						{
							//We might add duplicates, ignore
							Activator.getDefault().log(e);
						}
					}
				}
			}
		}
		monitor.setTaskName("Importing:");
		
		// With core tracing on, the builder's log goes to trace.log in the session folder.
		if(ProfilerCoreTracing.debugEnabled())
		{
			enabledDebugStream();
		}
		cyclesPerSecond =  eventProvider.getCyclesPerSecond();
		if(builder instanceof IProfilerImporterInstr)
		{
			((IProfilerImporterInstr)builder).setCycles(cyclesPerSecond);
		}
		// Integer division, e.g. 999 cycles per second gives a rate of 0.
		if(builder instanceof IProfilerImporterSampling)
		{
			//TODO: must be a better way...
			((IProfilerImporterSampling)builder).setSamplingRate(cyclesPerSecond/1000);
		}
		IProgressMonitor dbmonitor = new SubProgressMonitor(monitor, 500, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		TraceProgress progress = new TraceProgress(eventProvider, dbmonitor);
		progress.beginTask("Extracting profiler events");
		//TODO: implement support for stop/resume
		TraceEventIterator it = new TraceEventIterator(eventProvider,eventProvider.getStartCycle(),eventProvider.getEndCycle(), traceFilter);
		// Set once any event passes the filter, even if processEvent records nothing for it.
		boolean recorded = false;
		try
		{
		while(it.hasNext()) 
		{
			TraceEvent ev = (TraceEvent) it.next();
			// When update returns true the loop stops with InterruptedException; the finally block
			// still disposes the provider.
			if(progress.update(ev))
			{
				throw new InterruptedException();
			}
			processEvent(processElement, ev);
			if(!recorded)
			{
				recorded = true;
			}
		}
		}
		finally
		{
			eventProvider.dispose();
		}
		progress.getProgressMonitor().subTask("Finalizing...");
		// inputFinished runs before the empty check, so the builder is finalized even when the
		// import then fails.
		builder.inputFinished();
		progress.done();
		monitor.done();
		if(!recorded)
		{
			throw new IOException("This trace file does not contain any profiler events. " +
					"Make sure that a binary is instrumented with Function Profiling " +
					"and env var QPROF_KERNEL_TRACE=1 for this process.\n");
		}
	}

	/**
	 * FileOutputStream truncates any existing trace.log, so each import overwrites the previous
	 * log.
	 */
	private PrintStream enabledDebugStream() throws FileNotFoundException {
		IPath sessionDir = ProfilerSessionManager.getInstance().getSessionPersistantFolder(session);
		File logFile = sessionDir.addTrailingSeparator().append("trace.log").toFile();

		if (!logFile.getParentFile().exists()) {
			logFile.getParentFile().mkdirs();
		}
		PrintStream log = new PrintStream(new FileOutputStream(logFile));
		builder.setLogStream(log);
		ProfilerCoreTracing.trace("Trace file stored in " + logFile);
		return log;
	}

	/**
	 * Owner of the latest class 4 event 1. It is kept across calls and is still set when a later
	 * import runs on the same instance.
	 */
	ITraceElement lastRunning = null;
	/**
	 * One array reused for each sample, so addSamples gets a single sample per call and the next
	 * sample overwrites the slot.
	 */
	RawSample [] container = new RawSample[1];
	private void processEvent(ITraceElement element, TraceEvent ev) {
		if(ev.getClassId() == 5) {
			switch(ev.getEventId()) {
			case 8:
				// Payload layout: process id at offset 0, load address at 4, length at 8, library
				// name at 12.
				long pid = ev.getDataUInt(0);
				long addr = ev.getDataUInt(4);
				long len = ev.getDataUInt(8);
				String name = ev.getDataString(12);
				
				// Only libraries loaded by the target process are added; load failures are logged
				// and the event is skipped.
				if(element != null && pid == element.getID())
				{
					if(binaryLoader != null)
					{
						try
						{
							binaryLoader.loadLibrary(name, addr, len);
						}
						catch(IOException e)
						{
							//We might add duplicates, ignore
							Activator.getDefault().log(e);
						}
					}
				}
				break;
			case 10:
			case 11:
				// Operation id at offset 0 and function id at 4; the cycle is used as the
				// timestamp.
				long operation_id = ev.getDataUInt(0);
				long function_id = ev.getDataUInt(4);
				long timestamp = ev.getCycle();
				// Walks from the owning thread up through its parents, so the event is recorded
				// only when the owner or one of its ancestors equals the process element.
				for(ITraceElement t = ev.getOwner();t != null;t = t.getParent())
				{
					if(t.equals(element))
					{
						int tid = ev.getOwner().getID();
						boolean enter = ev.getEventId() == 10;
						if(builder instanceof IProfilerImporterInstr)
						{
							((IProfilerImporterInstr)builder).record(enter?1:2,function_id, operation_id, tid, timestamp,ev.getCPU(),0);
						}
						break;
					}
				}
				break;
			}
		}
		else if(ev.getClassId() == 4) 
		{
			switch(ev.getEventId()) {
			case 320:
				// Process id at offset 0, thread id at 4, name string at 8; names are set only for
				// threads of the target process.
				long pid = ev.getDataUInt(0);
				int tid = (int)ev.getDataUInt(4);
				String kernelEntryName = ev.getDataString(8);
				if(element != null && pid == element.getID())
				{
					builder.setThreadName(tid, kernelEntryName);
				}
				break;
			case 1:
				lastRunning = ev.getOwner();
				break;
			}
		}
		else if(ev.getClassId() == 3) 
		{
			switch(ev.getEventId()) {
			case 1:
				// Only states 69 and 18 go on to sampling; every other value returns without
				// recording.
				int new_state = (int) ev.getDataUInt(0);
				switch(new_state)
				{
				case 69:
				case 18:
					//Sampling allowed
					break;
				default:
					//Not a sampling point
					return;
				}
				//Only sample when the last running thread belongs to the process
				ITraceElement t;
				// When no thread has run yet, lastRunning is null, the loop ends at once with t
				// null and the sample is dropped.
				for(t = lastRunning;t != null;t = t.getParent())
				{
					if(t.equals(element))
					{
						//Same process as previous running thread
						break;
					}
				}
				if(t == null)
				{
					//Last running thread is not part of the process
					return;
				}
				// The sampled address is at offset 4 and is credited to the last running thread.
				long addr = ev.getDataUInt(4);
				if(builder instanceof IProfilerImporterSampling)
				{
					container[0] = new RawSample(addr, (cyclesPerSecond / 1000), lastRunning.getID());
					((IProfilerImporterSampling)builder).addSamples(container);
				}
				break;
			}
		}
	}


	/**
	 * Any exception while loading becomes a CoreException with code 1. A null provider or an ERROR
	 * load status also throws, while warnings pass.
	 */
	private ITraceEventProvider loadTrace(IPath eventFile, IProgressMonitor monitor) throws CoreException {
		TraceEventProviderManager providerManager = TraceEventProviderManager.getInstance();
		ITraceEventProvider tempEventProvider;
		IStatus jobStatus;
		try {
			tempEventProvider = getTraceEventProviderAutoRepair(providerManager, eventFile, monitor);
			jobStatus = providerManager.getLoadStatus(tempEventProvider);
						
		} catch (Exception ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core",
					1, ex.getMessage(), ex));				
		}
		if (tempEventProvider == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core",
					1, "Unable to extract any data from this log file", null));				
		} else {
			if (jobStatus != null && jobStatus.getSeverity() == IStatus.ERROR) {
				throw new CoreException(jobStatus);
			}
			return tempEventProvider;
		}

	}
	/**
	 * 300 units in three steps of 100: load, repair and reload. If either load throws, null is
	 * returned.
	 */
	public ITraceEventProvider getTraceEventProviderAutoRepair(TraceEventProviderManager providerManager, IPath location, IProgressMonitor monitor) throws Exception {

		ITraceEventProvider provider;
		IStatus status;
		
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		monitor.beginTask("Auto repair loading", 300);
		
		try {
			provider = providerManager.getTraceEventProvider(location, new SubProgressMonitor(monitor, 100));
		} catch (Exception e1) {
			monitor.done();
			return null;
		}
		status = providerManager.getLoadStatus(provider);

		// Unless the status is repairable, the first provider is returned as loaded.
		if (!isRepairableStatus(status)) {
			monitor.done();
			return provider;
		}
		
		provider.dispose();
		
		String filePath = location.toOSString();
		// The repair writes back to the source path, rewriting the file in place.
		status = provider.repairFile(filePath, filePath, new SubProgressMonitor(monitor, 100));

		if (status.getSeverity() == IStatus.ERROR) {
			// syncExec blocks this thread until the warning is dismissed; the file is then
			// reloaded unrepaired.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Warning", "Specified kev file requires repairs, but cannot be repaired in place (read-only?). Loading of non-repaired file may result in loss of information.");					
				}
			});
		}
		
		try {
			// The file is loaded again whether or not the repair succeeded.
			provider = providerManager.getTraceEventProvider(location, new SubProgressMonitor(monitor, 100));
			status = (provider == null) ? null : providerManager.getLoadStatus(provider);
		} catch (Exception e1) {
			monitor.done();
			return null;
		}
		
		monitor.done();
		return provider;
	}

	/**
	 * isRepairableStatus
	 * <br>Checks to see if the given status contains one of the repairable file codes
	 * @param status The status to test
	 * @return boolean, true if status contains a repairable file code.  false otherwise.
	 */
	protected boolean isRepairableStatus(IStatus status) {
		// Only a WARNING with code 2 counts; null and any other severity or code give false.
		if (status == null) {
			return false;
		}
		if (status.getSeverity() == IStatus.WARNING && status.getCode() == 2) {
			return true;
		}
		
		return false;
	}
	/**
	 * Replaces the loader used by importKev and processEvent for library loading; the resolver
	 * built in init keeps the loader it captured.
	 */
	public void setBinaryLoader(BinaryLoader resolver) {	
		this.binaryLoader = resolver;
	}
}
