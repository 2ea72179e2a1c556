/*
 * Supplies source file, line and function names, for an event's own address and for its call-site
 * address, by translating an address held in the event's data through the binaries of the process
 * running at that event. Only the five-argument getDataResult gives results; the context-free
 * members return null. The running process comes from a RunningProcessor, loaded on demand, and
 * the process's execution signature and binary containers come from the settings of the resource
 * bound to the provider. The ExecutionInstance built per process element is cached in a weak map
 * that is cleared whenever the plugin's preferences change.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.dataextractor;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.SPAddressTranslatorPlugin;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IContextDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.addresstranslator.core.AddressTranslator;
import com.alrarix.tools.ide.addresstranslator.core.AddressTranslatorManager;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionInstance;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.ide.addresstranslator.core.TranslatedAddress;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;

import java.lang.reflect.InvocationTargetException;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class InterruptIPToAddressDataExtractor implements IContextDataExtractor {

	/**
	 * Each INDEX constant must equal its key's position in ALL_KEYS, because getDataResult finds a
	 * key's position there and then switches on these constants.
	 */
	static final String	SOURCE_FILE_KEY = "srcfile";
	static final int	SOURCE_FILE_INDEX = 0;

	static final String	SOURCE_LINE_KEY = "srcline";
	static final int	SOURCE_LINE_INDEX = 1;
	
	static final String	SOURCE_FUNCTION_KEY = "srcfunction";
	static final int	SOURCE_FUNCTION_INDEX = 2;
	
	static final String	CALL_SITE_SOURCE_FILE_KEY = "callsitesrcfile";
	static final int	CALL_SITE_SOURCE_FILE_INDEX = 3;

	static final String	CALL_SITE_SOURCE_LINE_KEY = "callsitesrcline";
	static final int	CALL_SITE_SOURCE_LINE_INDEX = 4;

	static final String	CALL_SITE_SOURCE_FUNCTION_KEY = "callsitesrcfunction";
	static final int	CALL_SITE_SOURCE_FUNCTION_INDEX = 5;

	static final String[] ALL_KEYS = {
		SOURCE_FILE_KEY, SOURCE_LINE_KEY, SOURCE_FUNCTION_KEY,
		CALL_SITE_SOURCE_FILE_KEY, CALL_SITE_SOURCE_LINE_KEY, CALL_SITE_SOURCE_FUNCTION_KEY
	};
	
	ITraceEventProvider fEventProvider;
	/**
	 * Resource the provider adapts to; address translation settings, signatures and binary folders
	 * are all read from it, and with null every result is null.
	 */
	IResource fBoundResource;
    AddressTranslatorManager fAddressTranslationManager;
    
    /**
     * Maps a trace element to its ExecutionInstance, or to Boolean false when no translation is
     * possible for it, so that a failure is not searched again.
     */
    WeakHashMap fWeakNameToAddressMap = new WeakHashMap();

    ITraceNotifyListener fTraceNotifyListener;
    IPropertyChangeListener fPropertyChangeListener;
    
	public InterruptIPToAddressDataExtractor(ITraceEventProvider eventProvider) {
		super();
	    fAddressTranslationManager = AddressTranslatorManager.getAddressTranlationManager();
		fEventProvider = eventProvider;
		fBoundResource = (fEventProvider == null) ? null : fEventProvider.getAdapter(IResource.class);
		
		// Any preference change drops every cached instance or failure, so the next lookup reads
		// the settings again.
		fPropertyChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fWeakNameToAddressMap.clear();
			}
		};	
	
		fTraceNotifyListener = new ITraceNotifyListener() {

			public void change(ITraceEventProvider iteraceEventProvider, boolean modifying) {}

			public void update(ITraceEventProvider iteraceEventProvider, Object obj, int update) {}

			// Registered with the provider so that the preference listener is removed when the
			// provider is disposed.
			public void dispose(ITraceEventProvider iteraceEventProvider) {
				SPAddressTranslatorPlugin.getDefault().getPreferenceStore().
						removePropertyChangeListener(fPropertyChangeListener);
			}
			
		};
		
		if (fEventProvider != null)
			fEventProvider.addTraceNotifyListener(fTraceNotifyListener);
		SPAddressTranslatorPlugin.getDefault().getPreferenceStore().
				addPropertyChangeListener(fPropertyChangeListener);
	}

	/**
	 * Without the event the address cannot be located, so the context-free members give no
	 * definitions or results.
	 */
	public IDataDefinition getDataDefinition(String key) {
		return null;
	}

	public IDataDefinition[] getAllDataDefinitions(TraceEvent event) {
		return null;
	}

	public String[] getAllKeys(TraceEvent event) {
		return ALL_KEYS;
	}

	public IDataResult getDataResult(String key, byte buff[], int offset, boolean byteOrder) {
		return null;
	}
	
	/**
	 * For example, key "callsitesrcline" is at position 4, so for a class 5 event 10 the address
	 * comes from data offset 4 and the result is the start line of the symbol found there.
	 */
	public IDataResult getDataResult(String key, byte array[], int offset, boolean byteOrder, TraceEvent traceevent) {
		// Starting at ALL_KEYS.length marks an unknown key, which the check below turns into null.
		int index = ALL_KEYS.length;
		for (int i = 0; i < ALL_KEYS.length; i++) {
			if (ALL_KEYS[i].compareTo(key) == 0) {
				index = i;
				break;
			}
		}
		
		if (index >= ALL_KEYS.length) {
			return null;
		}

		// Nothing is computed unless address translation is turned on for the bound resource.
		if (fBoundResource == null || !AddressTranslationUtil.getAddressTranslationEnabled(fBoundResource)) {
			return null;
		}

		int class_id = traceevent.getClassId();
		int event_id = traceevent.getEventId();

		int address = 0;
		if (class_id == 3 && 
				event_id == 1) {
			address = traceevent.getDataInt(4);
		} else if (class_id == 5) {
			switch (event_id) {
			case 9 :
			case 10 :
			case 11 : 
				// Source keys read the address at data offset 0, call-site keys the one at offset
				// 4; class 3 event 1 uses offset 4 for every key.
				switch (index) {
				case SOURCE_FILE_INDEX :
				case SOURCE_LINE_INDEX :
				case SOURCE_FUNCTION_INDEX :
					address = traceevent.getDataInt(0);
					break;
				case CALL_SITE_SOURCE_FILE_INDEX :
				case CALL_SITE_SOURCE_LINE_INDEX :
				case CALL_SITE_SOURCE_FUNCTION_INDEX :
					address = traceevent.getDataInt(4);
					break;
				}
				break;
			default :
				return null;
			}
		}
				
		// The running element is looked up on the event's own provider, at the event's index and
		// CPU.
		ITraceElement element = findRunningForIndex(traceevent.getEventProvider(), traceevent.getIndex(), traceevent.getCPU());
		if (element == null)
			return null;
		
		AddressTranslator translator = findExecutionUnit(traceevent, element);
		
		if (translator == null) {
			return null;
		}
		
		// LIFETIME_INFINITE is passed as the time, so the event's time plays no part in which
		// binary is chosen.
		ICodeSymbol translatedaddress = translator.translateAddress(address, BinaryBlock.LIFETIME_INFINITE);
		
		if (translatedaddress == null) {
			return null;
		}

		switch (index) {
		case SOURCE_FILE_INDEX 		:
			String ref = translatedaddress.getFilenameStr(); 
			if (ref == null)
				return null;
			return new DataResult(SOURCE_FILE_KEY, ref);
		case SOURCE_LINE_INDEX 		:
			// An unknown line gives null rather than a line number.
			if (translatedaddress.getStartLine() == TranslatedAddress.UNKNOWN_FILE_LINE)
				return null;
			return new DataResult(SOURCE_LINE_KEY, translatedaddress.getStartLine());
		case SOURCE_FUNCTION_INDEX  :
			String fref = translatedaddress.getName(); 
			if (fref == null)
				return null;
			return new DataResult(SOURCE_FUNCTION_KEY, fref);
		case CALL_SITE_SOURCE_FILE_INDEX :
			String cref = translatedaddress.getFilenameStr(); 
			if (cref == null)
				return null;
			return new DataResult(CALL_SITE_SOURCE_FILE_KEY, cref);
		case CALL_SITE_SOURCE_LINE_INDEX :
			if (translatedaddress.getStartLine() == TranslatedAddress.UNKNOWN_FILE_LINE)
				return null;
			return new DataResult(CALL_SITE_SOURCE_LINE_KEY, translatedaddress.getStartLine());	

		case CALL_SITE_SOURCE_FUNCTION_INDEX :
			String cfref = translatedaddress.getName(); 
			if (cfref == null)
				return null;
			return new DataResult(CALL_SITE_SOURCE_FUNCTION_KEY, cfref);
		}
		return null;
	}
		
	// Consider moving into ITraceEventProvider directly
	private ITraceElement findRunningForIndex(final ITraceEventProvider provider, final long index, final int cpu) {
		// A one-slot array so the runnable can hand back the processor it loads.
		final RunningProcessor[] processor = new RunningProcessor[1];
		processor[0] = provider.getTraceEventProcessorManager().isProcessorLoaded(RunningProcessor.class);
		if(processor[0] == null) {
			IRunnableWithProgress runner = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					ITraceEventProcessorManager traceEventProcessorManager = provider.getTraceEventProcessorManager();
			 		processor[0] = traceEventProcessorManager.getDataProcessorByClass(RunningProcessor.class, monitor);
				}
			};
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			try {
				progressService.busyCursorWhile(runner);
			} catch (Exception e) {
				try {
					runner.run(new NullProgressMonitor());
				} catch (Exception exception) {
					processor[0] = null;
				}
			}
		}
		if(processor[0] == null)
			return null;
		else
			return processor[0].getRunningAtIndex(index, cpu);
	}

	/**
	 * Returns the translator for the process owning the element, building and caching its
	 * ExecutionInstance on first use.
	 */
	public AddressTranslator findExecutionUnit(TraceEvent event, ITraceElement element) {

		AddressTranslator unit = null;
		IResource resource = fBoundResource;
		if (resource == null)
			return null;

		// Move up the current element tree until we find the parent process.
		while(element != null) {
			if (element instanceof TraceProcessElement) {
				break;
			}
			element = element.getParent();
		}
		if (element == null)
			return null;

		String name = element.getName();
		// The cache is keyed by the element itself rather than by its name.
		Object obj = fWeakNameToAddressMap.get(element);
		ExecutionInstance instance;
		if (obj == null) {
			ExecutionSignature signature = null;
			ExecutionSignature signatures[] = AddressTranslationUtil.getExecutionSignatures(resource);
			// The loop does not stop at a match, so if several signatures name the same process
			// the last one is used.
			for (int i = 0; i < signatures.length; i++) {
				if (signatures[i].getExecutable().getProcess().equals(name)) {
					signature = signatures[i];
				}
			}
			
			if (signature == null) {
				fWeakNameToAddressMap.put(element, new Boolean(false));
				return null;
			}
			
			IContainer containers[] = AddressTranslationUtil.getBinaryContainerLocations(resource);
			
			// Without binary folders no file can be resolved, so the element is marked as a
			// failure.
			if (containers == null || containers.length == 0) {
				fWeakNameToAddressMap.put(element, new Boolean(false));
				return null;
			}

			instance = new ExecutionInstance(signature, new Resolver(containers));
			fWeakNameToAddressMap.put(element, instance);			
		} else if (!(obj instanceof ExecutionInstance)) {
			return null;
		} else {
			instance = (ExecutionInstance)obj;
		}

		return fAddressTranslationManager.getAddressTranslator(instance);
	}
	
	/**
	 * Resolves a binary name by searching the containers in order. The first container holding a
	 * file with that name wins, and null means none did.
	 */
	class Resolver implements ExecutionInstance.IExecutionSignatureResolver {
		
		IContainer[] fContainerList;
		
		public Resolver(IContainer[] containers) {
			fContainerList = containers; 
		}
		
		public IFile resolveNameToFile(String name) {
			
			IFile file = null;
			for (int i = 0; i < fContainerList.length; i++) {
				IResource member = fContainerList[i].findMember(name);
				// A folder or other non-file member with the name is ignored and the search goes
				// on to the next container.
				file = member instanceof IFile ? (IFile) member : null;
				if (file != null)
					break;
			}
			
			return file;
		}
		
	}
}
