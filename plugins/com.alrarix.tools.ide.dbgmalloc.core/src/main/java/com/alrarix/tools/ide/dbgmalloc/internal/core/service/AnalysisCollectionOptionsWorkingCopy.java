package com.alrarix.tools.ide.dbgmalloc.internal.core.service;

import com.alrarix.tools.ide.dbgmalloc.core.model.AnalysisModelException;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.AnalysisModelStatus;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Editable copy of a set of collection options that remembers the options it was made from. Dirty
 * state, config comparison and revert are all measured against that original.
 */
public class AnalysisCollectionOptionsWorkingCopy 
       extends AnalysisCollectionOptions
    implements IAnalysisCollectionOptionsWorkingCopy {
    
    /**
     * Baseline for isDirty, isConfigEqual and revertToOriginal. Each of them dereferences it, so
     * it must not be null.
     */
    protected AnalysisCollectionOptions fOriginal;
  
   /**
    * Constructs the working copy from the original
    */
    public AnalysisCollectionOptionsWorkingCopy(AnalysisCollectionOptions options) {
        super(options);
        fOriginal = options;
    }

   /**
    * Constructs the working copy from another one, revert semantics change.
    */
    public AnalysisCollectionOptionsWorkingCopy(AnalysisCollectionOptionsWorkingCopy options) {
        super(options);
        // A copy of a copy takes over the first copy's original, not the first copy itself.
        // Reverting therefore returns to the first original's values, not to the intermediate
        // copy's edits.
        fOriginal = options.fOriginal;
    }
        
    public boolean isWorkingCopy() {
        return true;
    }
    
    public boolean isDirty() {
        // Dirty exactly when the original's equals rejects this copy. An option only counts as an
        // edit if it takes part in that comparison.
        return (!fOriginal.equals(this));
    }
    
    public IAnalysisCollectionOptions getOriginal() {
        return fOriginal;
    }

    /**
     * Puts every option into the given config working copy, and always marks the config as a
     * memory analysis launch. Nothing reaches disk here. A new option needs its own line here, or
     * it is never stored.
     */
    protected void saveConfig(ILaunchConfigurationWorkingCopy config) {
       config.setAttribute(ATTR_MEMORY_ANALYSIS_LAUNCH_CONFIG, true);
       config.setAttribute(ATTR_ERROR_DETECTION, fErrorDetectionEnabled);
       config.setAttribute(ATTR_VERIFY_STRMEM_FUNC, fVerifyStrParamEnabled);
       config.setAttribute(ATTR_BOUNDS_CHECKING, fBoundsCheckingEnabled);
       config.setAttribute(ATTR_HEAP_CHECKING, fHeapCheckingEnabled);
       config.setAttribute(ATTR_ERROR_ACTION, fErrorAction);
       config.setAttribute(ATTR_ERROR_BACKTRACE_DEPTH, fErrorBacktraceDepth);
       config.setAttribute(ATTR_TRACING, fTracingEnabled);
       config.setAttribute(ATTR_LEAK_DETECTION, fLeakDetectionEnabled);
       config.setAttribute(ATTR_AUTO_LEAK_CHECK, fAutoLeakCheckEnabled);
       config.setAttribute(ATTR_AUTO_LEAK_CHECK_INTERVAL, fAutoLeakCheckInterval);
       config.setAttribute(ATTR_DUMP_LEAKS_ON_EXIT, fDumpLeaksOnExit);
       config.setAttribute(ATTR_ALLOC_BACKTRACE_DEPTH, fAllocBacktraceDepth);
       config.setAttribute(ATTR_MALLOC_LIB, fMallocLib);
       config.setAttribute(ATTR_ERROR_FILE, fErrorFile);
       config.setAttribute(ATTR_TRACE_FILE, fTraceFile);
       config.setAttribute(ATTR_LEAKS_FILE, fLeaksFile);
       config.setAttribute(ATTR_CONTROL_THREAD, fControlThreadEnabled);
       config.setAttribute(ATTR_DEBUG_OUTPUT, fDebugOutputEnabled);
       config.setAttribute(ATTR_POLLING_INTERVAL, fPollingInterval);
    }
    
   /**
    * Revert to default values.
    */
    public void revertToDefaults () {
        // The original is left alone, so after this the copy is dirty whenever the defaults differ
        // from it.
        initDefaults();
    }
    
    public void revertToOriginal() {
        initFrom(fOriginal);
    }           
    
    public void copyFrom(IAnalysisCollectionOptions options) {
        // The argument must be an AnalysisCollectionOptions. Any other implementation fails the
        // cast with a ClassCastException.
        initFrom((AnalysisCollectionOptions)options);
    }
    
    public IAnalysisCollectionOptions doSave() throws CoreException {
        return doSave(true);
    }
    
    /**
     * Saves only when the options or the config differ from the original. With write false, the
     * attributes go into the config working copy and this copy is returned. With write true, the
     * config is saved and a new AnalysisCollectionOptions is built from the saved config.
     */
    public IAnalysisCollectionOptions doSave(boolean write) throws CoreException {
        // save when the options differ from the original or the config differs from the original's
        if (isDirty() || !isConfigEqual()) {
            // A null config also fails this test, so a dirty copy with no config raises the
            // exception.
            if (!(fConfig instanceof ILaunchConfigurationWorkingCopy)) {
              // this should not happen
                throw new AnalysisModelException(
                    new AnalysisModelStatus(
                        976,
                        "launch configuration working copy not available"
                    )
                );
            }
          ILaunchConfigurationWorkingCopy wcConfig = (ILaunchConfigurationWorkingCopy)fConfig;
          saveConfig(wcConfig);
          if (write) {
            ILaunchConfiguration newConfig = wcConfig.doSave();
            return new AnalysisCollectionOptions(newConfig);
          }
        }
        // Reached when nothing changed or write is false. In both cases the caller gets this
        // working copy back.
        return this;
    }
    
    
    /**
     * Both configs null counts as equal. Exactly one null counts as different, which makes doSave
     * attempt a save.
     */
    protected boolean isConfigEqual() {
        if ((fConfig == null) && (fOriginal.fConfig == null)) {
            return true;
        }
        else if ((fConfig != null) && (fOriginal.fConfig != null)) {
            return fConfig.contentsEqual(fOriginal.fConfig);        
        }
        else {
            return false;
        }
    }
    
   /**
    * Enable error detection function.
    */
    public void enableErrorDetection (boolean enabled) {
        fErrorDetectionEnabled = enabled;
    }
    
   /**
    * Enable verification of string and memory
    * functions and their parameters.
    */
    public void enableVerifyStrParam (boolean enabled) {
        fVerifyStrParamEnabled = enabled;
    }

   /**
    * Enable heap checking.
    */
    public void enableHeapChecking (boolean enabled) {
        fHeapCheckingEnabled = enabled;
    }
    
   /**
    * Enable bounds checking.
    */
    public void enableBoundsChecking (boolean enabled) {
        fBoundsCheckingEnabled = enabled;
    }
    
   /**
    * Set the action statistics should take whenever
    * an error is detected.
    */
    public void setErrorAction (int action) {
        fErrorAction = action;
    }
    
   /**
    * Set the backtrace depth recorded
    * for a transaction on an error.
    */
    public void setErrorBacktraceDepth (int depth) {
        fErrorBacktraceDepth = depth;
    }
    
   /**
    * Enable tracing.
    */
    public void enableTracing (boolean enabled) {
        fTracingEnabled = enabled;
    }
    
   /**
    * Enable leak detection.
    */
    public void enableLeakDetection(boolean enabled) {
        fLeakDetectionEnabled = enabled;
    }

   /**
    * Specify if statistics should check for leaks
    * automatically.
    */
    public void enableAutoLeakCheck (boolean enabled) {
        fAutoLeakCheckEnabled = enabled;
    }

   /**
    * Set the interval in which
    * leaks are checked and written to the
    * leaks log file.
    */
    public void setAutoLeakCheckInterval (int interval) {
        fAutoLeakCheckInterval = interval;
    }

   /**
    * Specify if allocated blocks should be
    * listed of the leaks log file on exit.
    */
    public void enableDumpLeaksOnExit (boolean enabled) {
        fDumpLeaksOnExit = enabled;
    }
    
   /**
    * Specify the number of items 
    * to track with allocation backtrace records
    * when leak detection and tracing are enabled.
    */
    public void setAllocationBacktraceDepth (int depth) {
        fAllocBacktraceDepth = depth;
    }

   /**
    * Specify the library to attach to the
    * process being analyzed.
    */
    public void setMemoryLibrary (String library) {
        fMallocLib = library;
    }
    
   /**
    * Set the name of the errors log file.
    */
    public void setErrorFile (String filename) {
        fErrorFile = filename;
    }

   /**
    * Set the name of the trace log file.
    */
    public void setTraceFile (String filename) {
        fTraceFile = filename;
    }
    
   /**
    * Set the name of the leaks log file.
    */
    public void setLeaksFile (String filename) {
        fLeaksFile = filename;
    }
       
   /**
    * Indicates whether control thread should be
    * created in the analyzed process.
    */
    public void enableControlThread (boolean enabled) {
        fControlThreadEnabled = enabled;
    }

   /**
    * Indicates whether debug output is enabled.
    */
    public void enableDebugOutput (boolean enabled) {
        fDebugOutputEnabled = enabled;
    }

   /**
    * Sets the polling interval in milliseconds.
    * This value is used to monitor progress of loading
    * memory analysis data.
    */
    public void setPollingInterval(int pollingInterval) {
        // Zero or negative falls back to 1000 ms, so the stored interval is always positive. The
        // other setters store their values unchecked.
        if (pollingInterval > 0) {
            fPollingInterval = pollingInterval;
        } else {
            // just set a reasonable default.
            fPollingInterval = 1000;
        }
    }


}
