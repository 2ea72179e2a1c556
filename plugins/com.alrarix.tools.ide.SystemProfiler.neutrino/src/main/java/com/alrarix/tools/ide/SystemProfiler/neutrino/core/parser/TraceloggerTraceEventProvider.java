/*
 * Adds trace-logger-specific handling to the generic kernel-event trace provider: after the base
 * parse, interpretFile compares the address-translation settings with the parsed top-level
 * elements and tries to auto-discover missing library load addresses, gathering warnings in a
 * MultiStatus. repairFile normalizes a copy of a trace, either at a chosen path or through a
 * temporary file that is copied back over the original. User-chosen names for processes, threads,
 * interrupts and interrupt handlers live in the inherited elementNames map. elementRenamed fills
 * that map, generateElementNameHeader turns it into pipe-separated header entries, and
 * parseElementNames reads those entries back from fAttributes. The event registry is built lazily
 * from headers gathered by a UniqueEventProcessor, so it should only be requested after a load has
 * run that processor.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.UnmatchedBinaryStatus;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.dataextractor.AutoDiscoverLibraryAddressProcessor;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.NeutrinoTraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.AbstractKevTraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.QNXEventAccessor;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class TraceloggerTraceEventProvider extends AbstractKevTraceEventProvider {

	/**
	 * Warning added to the MultiStatus from interpretFile when library auto-discovery did not
	 * report success, including when no discovery processor is available.
	 */
	public static final IStatus STATUS_LOAD_UNABLE_TO_AUTO_DISCOVER_ADDRESS_TRANSLATION = new Status(
			IStatus.WARNING, "com.alrarix.tools.ide.SystemProfiler.core", 3,
			"Some of the address translation properties that you set to auto-discover were not discovered by inspecting the log file. You will have to manually set this information", (Throwable)null);
	
	/**
	 * Created in the constructor at parsing stage 0 and handed the inherited elementNames map, so
	 * the names read from the header can reach the assigner.
	 */
	private ITraceEventElementAssigner assigner = null;
	/**
	 * Stays null until the first getTraceEventRegistry call builds it.
	 */
	private ITraceEventRegistry eventRegistry = null;
	
	public TraceloggerTraceEventProvider()
	{
		assigner = new NTOTraceEventElementAssigner();
		assigner.setParsingStage(this, 0);
		assigner.setElementNames(elementNames);
	}
	
	@Override
	public IStatus interpretFile(String filename, boolean markers, IProgressMonitor monitor) {
		// The base parse must run first because it fills fElementManager, which
		// doesTraceContainProcess scans for process names.
		IStatus result = super.interpretFile(filename, markers, monitor);
		
		//Don't continue if there was an error
		if (result.getCode() != IStatus.OK)
			return result;

		//Check the address translation. If it is enabled, see if we are missing some binaries
		//If we are, generate a warning to the user explaining why
		
		MultiStatus results = new MultiStatus("com.alrarix.tools.ide.SystemProfiler.core", IStatus.OK, "Address translation warnings", (Throwable) null);
		// Becomes true if any library of any execution signature has no load address yet.
		boolean librariesToDiscover = false;
		if (AddressTranslationUtil.getAddressTranslationEnabled(getTraceFile()))
		{
			ExecutionSignature[] executionSignatures = AddressTranslationUtil.getExecutionSignatures(getTraceFile());
			List<String> missingBinaries = new ArrayList<String>();
			for (int i = 0; i < executionSignatures.length; i++)
			{
				// The executable's process name must exactly match a top-level element name; for
				// example, a signature for a process that never appears in the trace is added to
				// missingBinaries.
				String name = executionSignatures[i].getExecutable().getProcess();
				if (!doesTraceContainProcess(name))
					missingBinaries.add(name);
					
				BinaryBlock[] libraries = executionSignatures[i].getLibraries();
				for (int j = 0; j < libraries.length; j++)
				{
					if (libraries[j].getLoadAddress() == null)
					{
						// The break only leaves the library loop, so the outer loop still checks
						// the executable of every later signature for missing binaries.
						librariesToDiscover = true;
						break;
					}
				}
			}
			
			if (missingBinaries.size() != 0)
			{
				// A single status carries the whole list of unmatched names rather than one status
				// per binary.
				results.add(new UnmatchedBinaryStatus(missingBinaries));
			}

			//if we have libraries that need discovering, try auto-discovering them
			if (librariesToDiscover)
			{
				boolean updatedAll = false;
				// If no such processor is registered, updatedAll stays false and the auto-discover
				// warning below is added.
				AutoDiscoverLibraryAddressProcessor processor = getTraceEventProcessorManager().getDataProcessorByClass(AutoDiscoverLibraryAddressProcessor.class, monitor);
				if (processor != null)
				{
					updatedAll = processor.populateAddresses(executionSignatures);
				}
				// Signatures are stored even when discovery was partial or skipped, so any
				// addresses that were found are kept.
				AddressTranslationUtil.storeExecutionSignatures(getTraceFile(), executionSignatures);
				
				//if it didnt succeed to updated all libraries, add a warning to our status
				if (!updatedAll)
				{
					results.add(STATUS_LOAD_UNABLE_TO_AUTO_DISCOVER_ADDRESS_TRANSLATION);
				}
				
			}
			
			//If we have more info to show, display a message to the user
			if (results.getChildren().length > 0)
				return results;
		}
		
		// Reached when translation is disabled or there were no warnings; it returns the shared OK
		// status instead of the base result.
		return STATUS_LOAD_OK;
	}
	
	/**
	 * Linear, case-sensitive scan of the top-level elements; a null processName would throw a
	 * NullPointerException from equals.
	 */
	private boolean doesTraceContainProcess(String processName)
	{
		ITraceElement[] topLevelElements = fElementManager.getTopLevelElements();
		for (ITraceElement element : topLevelElements)
		{
			if (processName.equals(element.getName()))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Works on a copy, so the broken file changes only after normalization succeeds. An in-place
	 * repair normalizes a temporary file and then copies it back, while a separate target is left
	 * holding the repaired data.
	 */
	public IStatus repairFile(String brokenFilename, String repairFilename,
			IProgressMonitor monitor) {
		String outputFilename = repairFilename;
		File outputFile;
		File inputFile = new File(brokenFilename);
		
		//See if the user wants to repair the file in place
		if (brokenFilename.equals(repairFilename))
		{
			try {
				// The temporary file already exists once this returns, so the canWrite check below
				// applies to a real file.
				outputFile = File.createTempFile("sp-repair-", null);
				//THe above function does not require us to delete the file before
				//writing to it
				outputFilename = outputFile.getAbsolutePath();
			}
			catch (Exception ex) {
				return STATUS_LOAD_FAILED;
			}
			//Can we write to the original file?
			if (!inputFile.canWrite()) {
				// An in-place repair ends by copying back over the input, so it fails early if the
				// input cannot be written.
				return STATUS_LOAD_FAILED;
			}
		} 
		else 
		{
			//If outputFile doesnt exist, create it
			outputFile = new File(outputFilename);
			// createNewFile is only attempted for a missing target; an existing target is
			// overwritten by copyFile.
			if (!outputFile.exists()) {
				try {
					outputFile.createNewFile();
				}
				catch (Exception ex) {
					return STATUS_LOAD_FAILED;
				}
			}
		}
		
		//See if we can read inputFile and write outputFile
		if (!inputFile.canRead() || !outputFile.canWrite())
		{
			return STATUS_LOAD_FAILED;
		}

		//So here, we know that we can read from inputFile, and write to outputFile.
		
		//Copy input to output
		if (!copyFile(inputFile, outputFile))
		{
			return STATUS_LOAD_FAILED;
		}
		
		//Repair output in place
		IStatus ret = STATUS_LOAD_OK;
		// The normalizer only ever sees the copy at outputFilename, never the input file.
		TraceEventNormalizer	normalizer = new TraceEventNormalizer();
		try {
			normalizer.interpretFile(outputFilename, monitor);
		}
		catch (Exception ex) {
			ret = STATUS_LOAD_FAILED;
		}
		finally {
			try {
				// Dispose runs whether or not normalization threw, and its own exceptions are
				// ignored so they cannot change ret.
				normalizer.dispose();
			}
			catch (Exception ex) {}
		}
		
		//See if our "errors" were errors
		if (ret.getSeverity() != IStatus.OK)
		{
			try {
				// A failed normalization leaves no partial output behind; a failure to delete is
				// ignored and the call still reports failure.
				outputFile.delete();
			}
			catch (Exception e) {}
			return STATUS_LOAD_FAILED;
		}
		
		//If we are going from inputFile to inputFile, move the outputfile to inputFile and delete.
		if (brokenFilename.equals(repairFilename))
		{
			// The temporary file is deleted below whether or not the copy back succeeded, so a
			// failed copy back leaves only the original.
			if (copyFile(outputFile, inputFile))
				ret = STATUS_LOAD_OK;
			else
				ret = STATUS_LOAD_FAILED;
			try {
				outputFile.delete();
			}
			catch (Exception e) {}
		}
		
		return ret;
	}
	
	@Override
	public ITraceEventElementAssigner getTraceEventElementAssigner()
	{
		return assigner;
	}
	
	public AbstractEventAccessor createEventAccessor() {
		return new QNXEventAccessor();
	}
	
	@Override
	public NeutrinoTraceEventNameInterpreter createTraceEventNameInterpreter(EventPropertiesContainer eventPropertiesContainer)
	{
		return new NeutrinoTraceEventNameInterpreter(eventPropertiesContainer);
	}
	
	public String getId()
	{
		return "com.alrarix.tools.ide.SystemProfiler.neutrino.TraceloggerTraceEventProvider";
	}
	
	/**
	 * Lazy creation means the registry reflects the unique headers known at the first call; later
	 * calls return that same instance.
	 */
	public ITraceEventRegistry getTraceEventRegistry()
	{
		if (eventRegistry == null)
			initializeEventRegistry();
		return eventRegistry;
	}
	
	/**
	 * Initializes the event registry for the current trace. This function should be called to
	 * initialize the registry once the file has been parsed
	 */
	@SuppressWarnings("unchecked")
	private void initializeEventRegistry()
	{
		// The processor comes from the participant registry for this provider, and its unique
		// headers are only available once a load has run it.
		UniqueEventProcessor processor = ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(UniqueEventProcessor.class, this);
		eventRegistry = new TraceloggerTraceEventRegistry(processor.getUniqueHeaders(),this);
	}
	
	/**
	 * Records a renamed element in elementNames under a key built from its identifiers and flags
	 * the trace as having unwritten changes.
	 */
	public void elementRenamed(ITraceElement element)
	{
		//Don't do anything if there is no trace loaded with this provider
		IStatus loadStatus = TraceEventProviderManager.getInstance().getLoadStatus(this);
		// Renames are ignored when this provider has no load status or its load ended in error.
		if (loadStatus == null ||
		    loadStatus.getSeverity() == IStatus.ERROR)
			return;
		
		TraceElementManager.ITraceElementKey key = null;
		
		// A thread key pairs its owning process's pid with the thread id, and a handler key pairs
		// the interrupt with the handler's pid, which match the field layouts used in the name
		// header.
		if (element instanceof TraceProcessElement)
			key = new TraceProcessElementKey(((TraceProcessElement)element).getPid());
		else if (element instanceof TraceThreadElement)
		{
			TraceThreadElement thread = (TraceThreadElement)element;
			key = new TraceThreadElementKey(thread.getProcess().getPid(), thread.getThreadId());
		}
		else if (element instanceof TraceInterruptElement)
			key = new TraceInterruptElementKey(((TraceInterruptElement)element).getID());
		else if (element instanceof TraceInterruptHandlerElement)
			key = new TraceInterruptHandlerElementKey(((TraceInterruptHandlerElement)element).getInterrupt(), ((TraceInterruptHandlerElement)element).getPid());
		
		//If none of the above casts were successful, bail. We only know how to handle processes,
		//threads, interrupts and interrupt handlers
		if (key == null)
		{
			// Any other element type leaves the name map, the dirty flag and the listeners
			// unchanged.
			return;
		}
		
		//Add the new element name to our table
		elementNames.put(key, element.getName());
		
		//Notify that we have unwritten changes
		hasUnwrittenChanges = true;
		
		//Notify any dirty listeners
		notifyUpdate(element, 1);
	}

	/**
	 * Builds the header text from elementNames, one section per element type, in a fixed order
	 * (processes, threads, interrupts, handlers). Each section starts with the inherited prefix
	 * and "NAME::" and is left out when empty, so an empty map gives "".
	 */
	protected String generateElementNameHeader()
	{
		StringBuffer result = new StringBuffer();
		StringBuffer processes = new StringBuffer();
		StringBuffer threads = new StringBuffer();
		StringBuffer interrupts = new StringBuffer();
		StringBuffer interruptHandlers = new StringBuffer();
		
		//Separate the names by element type
		Iterator<Map.Entry<TraceElementManager.ITraceElementKey, String>> it = elementNames.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<TraceElementManager.ITraceElementKey, String> entry = it.next();
			if (entry.getKey() instanceof TraceProcessElementKey)
			{
				// The separator goes before every entry except the first; for example, pids 12
				// "foo" and 40 "bar" give "12|foo|40|bar", in the map's iteration order.
				if (processes.length() > 0)
					processes.append("|");
				
				processes.append(((TraceProcessElementKey)entry.getKey()).pid);
				processes.append("|");
				processes.append(entry.getValue());
			}
			else if (entry.getKey() instanceof TraceThreadElementKey)
			{
				if (threads.length() > 0)
					threads.append("|");
				
				// Thread entries take three fields, pid then tid then name, so pid 12, tid 3,
				// "main" gives "12|3|main".
				threads.append(((TraceThreadElementKey)entry.getKey()).pid);
				threads.append("|");
				threads.append(((TraceThreadElementKey)entry.getKey()).tid);
				threads.append("|");
				threads.append(entry.getValue());
			}
			else if (entry.getKey() instanceof TraceInterruptElementKey)
			{
				if (interrupts.length() > 0)
					interrupts.append("|");
				
				interrupts.append(((TraceInterruptElementKey)entry.getKey()).interrupt);
				interrupts.append("|");
				interrupts.append(entry.getValue());
			}
			else if (entry.getKey() instanceof TraceInterruptHandlerElementKey)
			{
				if (interruptHandlers.length() > 0)
					interruptHandlers.append("|");
				
				// Handler entries put the interrupt before the pid, the same order
				// TraceInterruptHandlerElementKey is built with in parseElementNames.
				interruptHandlers.append(((TraceInterruptHandlerElementKey)entry.getKey()).interrupt);
				interruptHandlers.append("|");
				interruptHandlers.append(((TraceInterruptHandlerElementKey)entry.getKey()).pid);
				interruptHandlers.append("|");
				interruptHandlers.append(entry.getValue());
			}
		}
		
		if (processes.length() > 0)
		{
			result.append(prefix);
			result.append("PROCESS_NAMES");
			result.append("::");
			result.append(processes);
		}
		
		if (threads.length() > 0)
		{
			result.append(prefix);
			result.append("THREAD_NAMES");
			result.append("::");
			result.append(threads);
		}
		
		if (interrupts.length() > 0)
		{
			result.append(prefix);
			result.append("INTERRUPT_NAMES");
			result.append("::");
			result.append(interrupts);
		}
			
		if (interruptHandlers.length() > 0)
		{
			result.append(prefix);
			result.append("INTERRUPT_HANDLER_NAMES");
			result.append("::");
			result.append(interruptHandlers);
		}
			
		return result.toString();
	}
	
	/**
	 * Reverses generateElementNameHeader: it splits each attribute on "|" and reads fixed-size
	 * groups into elementNames, replacing any earlier name under an equal key.
	 */
	protected void parseElementNames() throws Exception
	{
		String processString = fAttributes.get("PROCESS_NAMES");
		if (processString != null)
		{
			//Parse the process names
			String[] split = processString.split("\\|");
			// Process entries come in pairs, so "12|foo|40|bar" gives four tokens and two keys,
			// while an odd count means the header is corrupt.
			if (split.length % 2 != 0)
			{
				throw new Exception("Corrupt trace header in process names entry");
			}
			
			for (int i = 0; i < split.length; i+= 2)
			{
				// A non-numeric pid makes Integer.parseInt throw NumberFormatException, which
				// propagates like the corrupt-header exceptions.
				elementNames.put(new TraceProcessElementKey(Integer.parseInt(split[i])), split[i + 1]);
			}
		}
		//Remove the key to prevent intermediate processing from occuring
		fAttributes.remove("PROCESS_NAMES");
		
		
		//Parse the thread names
		String threadString = fAttributes.get("THREAD_NAMES");
		if (threadString != null)
		{
			String[] split = threadString.split("\\|");
			// Thread entries come in triples; "12|3|main" maps key (12, 3) to "main".
			if (split.length % 3 != 0)
			{
				throw new Exception("Corrupt trace header in thread names entry");
			}
			for (int i = 0; i < split.length; i+= 3)
			{
				elementNames.put(new TraceThreadElementKey(Integer.parseInt(split[i]), Integer.parseInt(split[i + 1])), split[i + 2]);
			}
		}
		//Remove the key to prevent intermediate processing from occuring
		fAttributes.remove("THREAD_NAMES");
		
		String interruptString = fAttributes.get("INTERRUPT_NAMES");
		if (interruptString != null)
		{
			String[] split = interruptString.split("\\|");
			if (split.length % 2 != 0)
				throw new Exception("Corrupt trace header in interrupt names entry");
			
			for (int i=0;i < split.length; i+=2)
			{
				elementNames.put(new TraceInterruptElementKey(Integer.parseInt(split[i])), split[i+1]);
			}
		}
		// Removed for the same reason as the process and thread entries; removal is harmless when
		// the attribute was absent.
		fAttributes.remove("INTERRUPT_NAMES");
		
		String interruptHandlerString = fAttributes.get("INTERRUPT_HANDLER_NAMES");
		if (interruptHandlerString != null)
		{
			String[] split = interruptHandlerString.split("\\|");
			if (split.length % 3 != 0)
				throw new Exception("Corrupt trace header in interrupt handler names entry");
			
			for (int i=0;i < split.length; i+=3)
			{
				// The first token is the interrupt and the second the pid, the same order
				// generateElementNameHeader writes them in.
				elementNames.put(new TraceInterruptHandlerElementKey(Integer.parseInt(split[i]), Integer.parseInt(split[i+1])), split[i+2]);
			}
		}
		fAttributes.remove("INTERRUPT_HANDLER_NAMES");
	}
}
