/*
 * Supplies one data item, keyed "who", for trace events: the full name of the trace element
 * running on the event's CPU at the event's index. getDataResult with an event checks three things
 * in turn: the key, then the address translation setting of the resource adapted from the event's
 * provider, then the result of findRunningForIndex. findRunningForIndex uses the provider's
 * RunningProcessor if it is already loaded. Otherwise it loads it through the processor manager,
 * blocking on a Job when the calling thread has no SWT display and running under the workbench
 * busy cursor when it has one. It then asks the processor for the element at that index and CPU.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.dataextractor;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IContextDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.addresstranslator.core.AddressTranslatorManager;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class RunningProcessDataExtractor implements IContextDataExtractor {
    
    /**
     * The only key answered; getDataResult compares against it and getDataDefinition matches its
     * definition.
     */
    static final String RUNNING_NAME_KEY = "who";
    
    /**
     * Definitions
     */
    static final String[] ALL_KEYS = { RUNNING_NAME_KEY };
    
    /**
     * getAllDataDefinitions returns this static array itself for every event, so a caller that
     * writes into it changes what every later caller sees.
     */
    static final DataDefinition[] ALL_DEFS = {
        new DataDefinition(RUNNING_NAME_KEY, 1)
    };

    /**
     * State
     */
    ITraceEventProvider fEventProvider;

    AddressTranslatorManager fAddressTranslationManager;
    

    public RunningProcessDataExtractor(ITraceEventProvider provider) {
        fEventProvider = provider;
        fAddressTranslationManager = AddressTranslatorManager.getAddressTranlationManager();
    }
    
    /**
     * Linear search over ALL_DEFS by key; any key other than "who" gives null.
     */
    public IDataDefinition getDataDefinition(String contextKey) {
        for (int i = 0; i < ALL_DEFS.length; i++) {
            if (ALL_DEFS[i].getKey().equals(contextKey)) {
                return ALL_DEFS[i];
            }
        }
        
        return null;
    }
    
    public IDataDefinition[] getAllDataDefinitions(TraceEvent event) {
        return ALL_DEFS;
    }
    
    public String[] getAllKeys(TraceEvent event) {
        return ALL_KEYS;
    }
    
    /**
     * Returns null for every input: the owner lookup needs the event's provider, index and CPU,
     * which only the overload below receives.
     */
    public IDataResult getDataResult(String key, byte[] blob, int blobOffset, boolean littleEndian) {
        return null;
    }
 
    public IDataResult getDataResult(String key, byte[] blob, int blobOffset, boolean littleEndian, TraceEvent event) {
        // Only "who" is answered; a null key throws NullPointerException from compareTo.
        if (key.compareTo(RUNNING_NAME_KEY) != 0) 
            return null;
        
        // Check if the property for address translation is enabled,
        // if not, we skip the extraction all together.
        IResource topLevelResource = event.getEventProvider().getAdapter(IResource.class);
        // The setting is read on every call, so switching it off for a resource stops results
        // without reloading anything.
        if (!AddressTranslationUtil.getAddressTranslationEnabled(topLevelResource))
            return null;
            
        // The provider comes from the event rather than fEventProvider, so the lookup runs against
        // the trace that produced the event.
        ITraceElement owner = findRunningForIndex(event.getEventProvider(),event.getIndex(),event.getCPU()); 
        
        if (owner == null) {
            return null;
        }
    
        return new DataResult(RUNNING_NAME_KEY,owner.getFullName());
    }

    /**
     * Finds the element running on the given CPU at the given event index.
     * The RunningProcessor is loaded on demand: in a job when there is no
     * display on this thread, otherwise with a busy cursor.
     */

    private ITraceElement findRunningForIndex(final ITraceEventProvider provider, long index, int cpu) {
        // One-element array so the anonymous runnable, which can only capture final locals, can
        // hand the processor back.
        final RunningProcessor[] processor = new RunningProcessor[1];
        
        // A non-null result means the processor is already loaded and the loading below is
        // skipped.
        processor[0] = provider.getTraceEventProcessorManager().isProcessorLoaded(RunningProcessor.class);

        if (processor[0] == null) {
            IRunnableWithProgress runnable = new IRunnableWithProgress () {
                public void run (IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    ITraceEventProcessorManager manager = provider.getTraceEventProcessorManager();
                    processor[0] = manager.getDataProcessorByClass(RunningProcessor.class, monitor);    
                }
            };
           
            // No display on this thread means this is not the SWT UI thread, so loading runs in a
            // job and this thread waits for it.
            if (Display.getCurrent() == null) {
    
                    Job dataProcessorRetriever = new Job("Interrupt RUNNING state extractor") {
                      protected IStatus run(IProgressMonitor monitor) {
                        try {
                          runnable.run(monitor);
                          
                        } catch (Exception e) {
                          // Any failure while loading ends the job with a cancel status; the join
                          // below still returns and the null check further down decides the
                          // result.
                          return Status.CANCEL_STATUS; // request canceled
                        }
                        return Status.OK_STATUS;
                      }
                    };
                    
                    dataProcessorRetriever.setPriority(Job.INTERACTIVE);
                    dataProcessorRetriever.schedule();
                    try {
                        // join blocks until the job has finished, so processor[0] is written
                        // before it is read below; an interrupted wait clears it.
                        dataProcessorRetriever.join();
                    } catch (Exception e) {
                        processor[0] = null;     
                    }
                }
                else {
                    IProgressService service = PlatformUI.getWorkbench().getProgressService();
                    try {
                        // busyCursorWhile runs the runnable while showing a busy cursor; if
                        // loading throws or is interrupted the exception lands here and the
                        // processor is cleared.
                        service.busyCursorWhile(runnable);
                    } catch (Exception e1) {
                        processor[0] = null;   
                    } 
                }
            
        }
        
        // A failed or cancelled load yields null, which getDataResult passes on as no result.
        if (processor[0] == null) 
            return null;
        
        return processor[0].getRunningAtIndex(index, cpu);
    }

}
