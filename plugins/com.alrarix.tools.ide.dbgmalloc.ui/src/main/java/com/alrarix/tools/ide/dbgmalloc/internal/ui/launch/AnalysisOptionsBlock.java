/*
 * Builds and drives an SWT options block for memory-analysis launches, with one group of
 * error-detection controls and one of memory-tracing controls, both bound to an
 * IAnalysisCollectionOptionsWorkingCopy. Callers first call createControl to build the widgets,
 * then initializeFrom to copy the working copy into them. After that, each widget event writes its
 * whole group back into the same working copy, recomputes the status and notifies registered
 * change listeners. The fInitialized flag keeps events raised during first population from writing
 * back. Enablement of dependent controls follows master checkboxes and the working copy's
 * control-thread setting.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.launch;

import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("deprecation")
public class AnalysisOptionsBlock {

    /**
     * Callback run after each write-back; it receives the shared working copy itself, not a
     * snapshot, so later edits show through the same object.
     */
    public interface IAnalysisOptionBlockChangeListener {
        void optionsChanged(IAnalysisCollectionOptions config);
    }
    
    /**
     * Raw list of IAnalysisOptionBlockChangeListener, guarded by synchronizing on the list itself.
     */
    private List fListeners = new ArrayList();

    public void addChangeListener(IAnalysisOptionBlockChangeListener listener) {
	synchronized (fListeners) {
	    // Listeners are compared with equals, so registering the same one twice still yields a
	    // single callback.
	    if (!fListeners.contains(listener)) {
		fListeners.add(listener);
	    }
	}
    }

    public void removeChangeListener(IAnalysisOptionBlockChangeListener listener) {
	synchronized (fListeners) {
	    fListeners.remove(listener);
	}
    }
    
    /**
     * Copies the listeners into an array while holding the lock, then calls them outside it, so a
     * listener may add or remove listeners during its callback without disturbing the iteration or
     * running under the lock. Nothing is called when the list is empty.
     */
    private void notifyOptionsChanged() {
	IAnalysisOptionBlockChangeListener[] listeners = null;

	synchronized (fListeners) {
	    if (!fListeners.isEmpty()) {
		listeners = (IAnalysisOptionBlockChangeListener[]) fListeners.toArray(new IAnalysisOptionBlockChangeListener[fListeners.size()]);
	    }
	}

	if (listeners != null) {
	    for (int i = 0; i < listeners.length; ++i) {
		listeners[i].optionsChanged(fConfigOptions);
	    }
	}
    }
    
    /**
     * Must run before initializeFrom, which writes into the widgets created here; the error group
     * is placed above the trace group.
     */
    public void createControl(Composite composite) {
        createErrorArea(composite);
        createTraceArea(composite);
    }
    
    // Error detection options.
    private Button fEnableErrorDetection;
    private Button fVerifyStrParam;
    private Button fHeapChecking;
    private Button fBoundsChecking;
    private Combo  fErrorAction;
    private Label  fErrorActionLabel;
    private Text   fErrorBTDepth;
    private Label  fErrorBTDepthLabel;
    
    // Memory tracing options.
    private Button fEnableTracing;
    private Button fEnableLeakDetection;
    private Button fEnableAutoLeakCheck;
    private Button fDumpLeaksOnExit;
    private Text   fLeakCheckInterval;
    private Label  fLeakCheckIntervalLabel;
    private Text   fAllocBTDepth;
    private Label  fAllocBTDepthLabel;
    
    /**
     * A StatusInfo built with no arguments, shared by all instances as the OK status.
     */
    private static final IStatus STATUS_OK = new StatusInfo();
    /**
     * Set only by initializeFrom; every update method writes into it, so no write-back may happen
     * before that call.
     */
    private IAnalysisCollectionOptionsWorkingCopy fConfigOptions;
    private IStatus fCurrStatus = STATUS_OK;
    /**
     * False until initializeFrom finishes; each change handler returns early while it is false, so
     * modify events raised by setText during population do not write half-filled widgets back.
     */
    private boolean fInitialized;
    
    /**
     * Builds the master checkbox, an indented column of three dependent checkboxes, and a
     * two-column grid holding the action combo and the backtrace depth field with their labels.
     */
    protected void createErrorArea(Composite composite) {
        Group errorGroup = Util.createGroup(composite, Messages.getString("MemoryAnalysisLaunchTab.memoryErrorGroup.label"), 1); //$NON-NLS-1$
        
        fEnableErrorDetection = Util.createCheckbox(errorGroup, Messages.getString("MemoryAnalysisLaunchTab.enableErrorDetection.label"), false); //$NON-NLS-1$
        fEnableErrorDetection.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   enableErrorDetectionChanged();
           }
        });
        
        Composite optionsGroup = new Composite(errorGroup, SWT.NONE);
    	GridLayout errorLayout = new GridLayout();
    	// The 20-pixel left margin indents the dependent checkboxes beneath the master checkbox.
    	errorLayout.marginWidth = 20;
    	errorLayout.marginHeight = 0;
    	optionsGroup.setLayout(errorLayout);
        
    	fVerifyStrParam = Util.createCheckbox(optionsGroup, Messages.getString("MemoryAnalysisLaunchTab.verifyAccess.label"), false); //$NON-NLS-1$
    	fVerifyStrParam.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
         	   verifyStrParamChanged();
            }         
    	});
    	
        fHeapChecking = Util.createCheckbox(optionsGroup, Messages.getString("MemoryAnalysisLaunchTab.fullHeapChecking.label"), false); //$NON-NLS-1$
        fHeapChecking.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   enableHeapCheckingChanged();
           }         
        });

        fBoundsChecking = Util.createCheckbox(optionsGroup, Messages.getString("MemoryAnalysisLaunchTab.boundsChecking.label"), false); //$NON-NLS-1$
        fBoundsChecking.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   enableBoundsCheckingChanged();
           }         
        });

        Composite colGroup = new Composite(errorGroup, SWT.NONE);
    	GridLayout layout = new GridLayout();
    	layout.numColumns = 2;
    	colGroup.setLayout(layout);
        
    	fErrorActionLabel = Util.createLabel(colGroup, Messages.getString("MemoryAnalysisLaunchTab.actionsCombo.label")); //$NON-NLS-1$
        // Combo entries come from ERROR_ACTIONS, whose order defines the combo indices used by
        // getIndexForAction and getActionForIndex.
        fErrorAction = Util.createCombo(colGroup, ERROR_ACTIONS, -1);
        fErrorAction.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
          	   errorActionChanged();
             }    	
        });
        
        fErrorBTDepthLabel = Util.createLabel(colGroup, Messages.getString("MemoryAnalysisLaunchTab.errorBacktraceDepth.label")); //$NON-NLS-1$
        fErrorBTDepth = Util.createText(colGroup, 20, null);
        // The shared verify listener rejects inserted text that does not decode as an integer; the
        // modify listener then fires only for accepted edits.
        fErrorBTDepth.addVerifyListener(fNumberVerifyListener);
        fErrorBTDepth.addModifyListener(new ModifyListener() {
           public void modifyText(ModifyEvent e) {
	          errorBTDepthChanged();
           }         
        });
    }
    
    /**
     * Unlike the other handlers, it refreshes enablement before the guard, so the dependent
     * controls follow the master checkbox even before initialization.
     */
    final void enableErrorDetectionChanged() {
 	   updateErrorDetectionEnableState();
 	   if (!fInitialized) return;
 	   updateErrorOptions();
    }

    final void verifyStrParamChanged() {
  	   if (!fInitialized) return;
  	   updateErrorOptions();    	
    }

    final void enableHeapCheckingChanged() {
  	   if (!fInitialized) return;
  	   updateErrorOptions();    	
    }

    final void enableBoundsCheckingChanged() {
   	   if (!fInitialized) return;
   	   updateErrorOptions();    	
    }

    final void errorActionChanged() {
  	   if (!fInitialized) return;
  	   updateErrorOptions();    	    	
    }

    private void errorBTDepthChanged() {
      if (!fInitialized) return;
      updateErrorOptions();    	    	    	
    }

    public boolean isErrorDetectionEnabled() { return fEnableErrorDetection.getSelection(); }
    
    /**
     * Button.setSelection raises no selection event, while Text.setText raises a modify event;
     * setting the depth text last means any write-back it triggers after initialization sees the
     * other widgets already refreshed.
     */
    private void updateErrorUI() {
  	  fEnableErrorDetection.setSelection(fConfigOptions.isErrorDetectionEnabled());
      fVerifyStrParam.setSelection(fConfigOptions.isVerifyStrParamEnabled());   
      fHeapChecking.setSelection(fConfigOptions.isHeapCheckingEnabled());   
      fBoundsChecking.setSelection(fConfigOptions.isBoundsCheckingEnabled());
      // An action value outside 0 to 2 maps to -1, which Combo.select ignores, leaving the
      // previous selection in place.
      fErrorAction.select(getIndexForAction(fConfigOptions.getErrorAction()));
      fErrorBTDepth.setText(Integer.toString(fConfigOptions.getErrorBacktraceDepth()));
      updateErrorDetectionEnableState();    	
    }

    /**
     * Writes every error widget into the working copy, not just the one that changed, so all six
     * handlers can share this method.
     */
    private void updateErrorOptions() {
  	  fConfigOptions.enableErrorDetection(fEnableErrorDetection.getSelection());
      fConfigOptions.enableVerifyStrParam(fVerifyStrParam.getSelection());
      fConfigOptions.enableHeapChecking(fHeapChecking.getSelection());
      fConfigOptions.enableBoundsChecking(fBoundsChecking.getSelection());
      // With nothing selected, getSelectionIndex returns -1, which getActionForIndex passes
      // through as action -1.
      fConfigOptions.setErrorAction(getActionForIndex(fErrorAction.getSelectionIndex()));
      try {
          // Integer.decode also accepts hex and octal forms, so "0x10" stores 16 and "010" stores
          // 8; an empty field or a value beyond int range throws, and the depth falls back to 0.
          int depth = Integer.decode(fErrorBTDepth.getText().trim()).intValue();
          fConfigOptions.setErrorBacktraceDepth(depth);
      } catch (NumberFormatException ex) {
    	  fConfigOptions.setErrorBacktraceDepth(0);
      }     
      fCurrStatus = computeStatus();
      notifyOptionsChanged();
    }

    /**
     * Greys out every error sub-control, labels included, whenever the master checkbox is cleared;
     * their stored values are left untouched.
     */
    private void updateErrorDetectionEnableState() {
  	  boolean enabled = isErrorDetectionEnabled();
      fVerifyStrParam.setEnabled(enabled);
      fHeapChecking.setEnabled(enabled);
      fBoundsChecking.setEnabled(enabled);
      fErrorActionLabel.setEnabled(enabled);
      fErrorAction.setEnabled(enabled);
      fErrorBTDepthLabel.setEnabled(enabled);
      fErrorBTDepth.setEnabled(enabled);
    }
    
    protected void createTraceArea(Composite composite) {
        Group group = Util.createGroup(composite, Messages.getString("MemoryAnalysisLaunchTab.memoryTraceGroup.label"), 1); //$NON-NLS-1$
        
        fEnableTracing = Util.createCheckbox(group, Messages.getString("MemoryAnalysisLaunchTab.enableTracing.label"), false); //$NON-NLS-1$
        fEnableTracing.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   enableTracingChanged();
           }
        });

        fEnableLeakDetection = Util.createCheckbox(group, Messages.getString("MemoryAnalysisLaunchTab.enableLeakDetection.label"), false); //$NON-NLS-1$
        fEnableLeakDetection.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   enableLeakDetectionChanged();
           }
        });
        
        Composite optionsGroup = new Composite(group, SWT.NONE);
    	GridLayout errorLayout = new GridLayout();
    	errorLayout.marginWidth = 20;
    	errorLayout.marginHeight = 0;
    	optionsGroup.setLayout(errorLayout);
        
        Composite leakGroup = new Composite(optionsGroup, SWT.NONE);
        GridLayout leakLayout = new GridLayout();
        // Four columns: the auto-check checkbox spans two, then the interval field and its
        // trailing label take one each, so the field sits between the checkbox text and the second
        // label on one row.
        leakLayout.numColumns = 4;
        leakLayout.marginHeight = 0;
        leakLayout.marginWidth = 0;
        leakGroup.setLayout(leakLayout);

        // The auto leak check box spans two of the four columns.
        GridData leakgd = new GridData(GridData.FILL_HORIZONTAL);
        leakgd.horizontalSpan = 2;
        fEnableAutoLeakCheck = new Button(leakGroup, SWT.CHECK);
        fEnableAutoLeakCheck.setLayoutData(leakgd);
        fEnableAutoLeakCheck.setFont(leakGroup.getFont());
        fEnableAutoLeakCheck.setText(Messages.getString("MemoryAnalysisLaunchTab.leakCheckInterval.label.1")); //$NON-NLS-1$
        fEnableAutoLeakCheck.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   enableAutoLeakCheckChanged();
           }   
        });
        
        leakgd = new GridData();
        // Fixes the interval field's preferred width at 20 pixels instead of letting it fill the
        // row.
        leakgd.widthHint = 20;
        fLeakCheckInterval = new Text(leakGroup, SWT.SINGLE | SWT.BORDER);
        fLeakCheckInterval.setLayoutData(leakgd);
        fLeakCheckInterval.setFont(leakGroup.getFont());
        fLeakCheckInterval.addVerifyListener(fNumberVerifyListener);
        fLeakCheckInterval.addModifyListener(new ModifyListener() {
           public void modifyText(ModifyEvent e) {
        	   leakCheckIntervalChanged();
           }        	   
        });
    	
        fLeakCheckIntervalLabel = Util.createLabel(leakGroup, Messages.getString("MemoryAnalysisLaunchTab.leakCheckInterval.label.2")); //$NON-NLS-1$
        
        fDumpLeaksOnExit = Util.createCheckbox(optionsGroup, Messages.getString("MemoryAnalysisLaunchTab.leakCheckOnExit.label"), false); //$NON-NLS-1$
        fDumpLeaksOnExit.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
        	   dumpLeaksChanged();
           }
        });
                
        Composite colGroup = new Composite(group, SWT.NONE);
    	GridLayout colLayout = new GridLayout();
    	colLayout.numColumns = 2;
    	colGroup.setLayout(colLayout);
        
    	fAllocBTDepthLabel = Util.createLabel(colGroup, Messages.getString("MemoryAnalysisLaunchTab.allocationBacktraceDepth.label")); //$NON-NLS-1$
        fAllocBTDepth = Util.createText(colGroup, 20, null);
        fAllocBTDepth.addVerifyListener(fNumberVerifyListener);
        fAllocBTDepth.addModifyListener(new ModifyListener() {
           public void modifyText(ModifyEvent e) {
        	   allocBTDepthChanged();
           }        	   
        });
    }
    
    /**
     * Returns before refreshing enablement while uninitialized; during initialization
     * updateTraceUI recomputes enablement itself.
     */
    final void enableTracingChanged() {
    	if (!fInitialized) return;

    	updateTracingEnableState();
        updateTraceOptions();
    }

    final void enableLeakDetectionChanged() {
        if (!fInitialized) return;
      
        updateLeakDetectionEnableState();
        updateTraceOptions();
    }

    /**
     * Toggling auto check changes whether the interval field is enabled, so enablement is
     * recomputed before writing back.
     */
    final void enableAutoLeakCheckChanged() {
        if (!fInitialized) return;
      
        updateLeakDetectionEnableState();
        updateTraceOptions();
    }

    private void leakCheckIntervalChanged() {
        if (!fInitialized) return;
        updateTraceOptions();
    }

    final void dumpLeaksChanged() {
        if (!fInitialized) return;
      
        updateTraceOptions();
    }

    private void allocBTDepthChanged() {
        if (!fInitialized) return;

        updateTraceOptions();
    }
    
    /**
     * Both numbers are read into locals before any setText, because once fInitialized is true each
     * setText fires a modify listener that writes every trace widget back into the options, and
     * the allocation depth field would still hold its old text.
     */
    private void updateTraceUI() {
    	fEnableTracing.setSelection(fConfigOptions.isTracingEnabled());
    	fEnableLeakDetection.setSelection(fConfigOptions.isLeakDetectionEnabled());
    	fEnableAutoLeakCheck.setSelection(fConfigOptions.isAutoLeakCheckEnabled());
    	int interval = fConfigOptions.getAutoLeakCheckInterval();
    	int allocDepth = fConfigOptions.getAllocationBacktraceDepth();
    	
    	fDumpLeaksOnExit.setSelection(fConfigOptions.isDumpLeaksOnExitEnabled());
    	fLeakCheckInterval.setText(Integer.toString(interval));
    	fAllocBTDepth.setText(Integer.toString(allocDepth));
    	
    	// Enablement is refreshed after all selections are set, since it reads the checkbox states
    	// and the control-thread option.
    	updateTracingEnableState();    	
    	updateLeakDetectionEnableState();
    }
    
    private void updateTraceOptions() {
    	fConfigOptions.enableTracing(fEnableTracing.getSelection());
    	fConfigOptions.enableLeakDetection(fEnableLeakDetection.getSelection());
    	fConfigOptions.enableAutoLeakCheck(fEnableAutoLeakCheck.getSelection());
        try {
            // As with the error depth, an empty or undecodable interval falls back, here to 60, so
            // clearing the field stores 60 rather than 0.
            int interval = Integer.decode(fLeakCheckInterval.getText().trim()).intValue();
            fConfigOptions.setAutoLeakCheckInterval(interval);
        } catch (NumberFormatException ex) {
        	fConfigOptions.setAutoLeakCheckInterval(60);
        }     
        
        fConfigOptions.enableDumpLeaksOnExit(fDumpLeaksOnExit.getSelection());
        try {
            int depth = Integer.decode(fAllocBTDepth.getText().trim()).intValue();
            fConfigOptions.setAllocationBacktraceDepth(depth);
        } catch (NumberFormatException ex) {
        	// An empty or undecodable allocation depth stores 0, like the error depth.
        	fConfigOptions.setAllocationBacktraceDepth(0);
        }
        
        fCurrStatus = computeStatus();
        notifyOptionsChanged();
    }

    public boolean isTracingEnabled() { return fEnableTracing.getSelection(); }

    /**
     * Only the allocation backtrace controls depend on the tracing checkbox.
     */
    private void updateTracingEnableState() {
    	// Alloc BT options depend on tracing.
    	updateAllocBTEnableState();
    }
    
    private void updateAllocBTEnableState() {
    	// Backtrace depth stays editable when either tracing or leak detection is checked; for
    	// example, leak detection on with tracing off still enables it.
    	boolean btEnabled = isLeakDetectionEnabled() || isTracingEnabled();
    	fAllocBTDepthLabel.setEnabled(btEnabled);
    	fAllocBTDepth.setEnabled(btEnabled);
    }
    
    public boolean isLeakDetectionEnabled() { return fEnableLeakDetection.getSelection(); }
    
    /**
     * Auto leak check also needs the control thread: with leak detection on and the control thread
     * off, the auto-check box and interval field are disabled while the interval label and
     * dump-on-exit stay enabled. The interval field additionally needs the auto-check box
     * selected.
     */
    private void updateLeakDetectionEnableState() {
    	// Leak detection and leak on exit checking.
    	boolean usingControlThread = fConfigOptions.isControlThreadEnabled();
    	boolean enabled = isLeakDetectionEnabled();
    	fEnableAutoLeakCheck.setEnabled(enabled && usingControlThread);
    	boolean leakIntervalEnabled = fEnableAutoLeakCheck.getSelection() && usingControlThread;
    	fLeakCheckInterval.setEnabled(leakIntervalEnabled && enabled);
    	fLeakCheckIntervalLabel.setEnabled(enabled);
    	fDumpLeaksOnExit.setEnabled(enabled);
    	updateAllocBTEnableState();
    }
    
    /**
     * Reloads every widget from the working copy and recomputes enablement, so it needs
     * initializeFrom to have supplied the working copy; after initialization, its setText calls
     * also write back and notify listeners.
     */
    public void updateEnablementStates() {
    	updateErrorUI();
    	updateTraceUI();
    }
    
    /**
     * Keeps the caller's working copy, so later widget events edit that object directly. It fills
     * both groups and only then sets fInitialized, so on the first call population triggers no
     * write-back or listener notification.
     */
    public void initializeFrom(IAnalysisCollectionOptionsWorkingCopy options) {
    	fConfigOptions = options;
    	updateErrorUI();
    	updateTraceUI();
    	
    	fCurrStatus = computeStatus();    	
    	fInitialized = true;
    }
    
    public IStatus getCurrentStatus() { return fCurrStatus; }
    
    /**
     * Returns the shared OK status in every case, so getCurrentStatus never reports an error.
     */
    private IStatus computeStatus() {
    	return STATUS_OK;
    }

    // Error actions defns.
    private static final int INDEX_ACTION_LOG = 0;
    private static final int INDEX_ACTION_DEBUG = 1;
    private static final int INDEX_ACTION_TERMINATE = 2;

    /**
     * Converts a stored action value to a combo index; values 1 and 2 swap places, so action 1
     * selects index 2 (the third entry) and action 2 selects index 1.
     */
    private static int getIndexForAction(int action) {
  	  switch (action) {
  	  case 0:
             return INDEX_ACTION_LOG;
  	  case 1:
  		     return INDEX_ACTION_TERMINATE;
  	  case 2:
             return INDEX_ACTION_DEBUG;
  	  };
  	  return -1;
    }
    
    /**
     * Inverse of getIndexForAction: index 2 yields action 1 and index 1 yields action 2; any other
     * index, including -1, yields -1.
     */
    private static int getActionForIndex(int index) {
      switch (index) {
      case INDEX_ACTION_LOG:
             return 0;
      case INDEX_ACTION_TERMINATE:
    		 return 1;
      case INDEX_ACTION_DEBUG:
    	     return 2;
      };
      return -1;
    }
    
    /**
     * An instance field set at construction, so it exists before createControl reads it even
     * though it is declared near the end; its order must match the INDEX_ACTION constants.
     */
    private final String[] ERROR_ACTIONS = { Messages.getString("MemoryAnalysisLaunchTab.actions.reportError"),       //$NON-NLS-1$
     		                                 Messages.getString("MemoryAnalysisLaunchTab.actions.launchDebugger"),    //$NON-NLS-1$
    		                                 Messages.getString("MemoryAnalysisLaunchTab.actions.terminateProcess")}; //$NON-NLS-1$

    /**
     * Checks only the inserted fragment, not the resulting text, and deletions carry empty text,
     * so they always pass. Typing "7" passes and typing "a" cancels the edit; a lone "-" or "x"
     * also fails to decode, so such prefixes arrive only by pasting a whole number. One stateless
     * instance serves all three numeric fields.
     */
    private final VerifyListener fNumberVerifyListener = new VerifyListener() {
  	  public void verifyText(VerifyEvent event) {
  		  if (event.text.length() > 0) {
  			  try {
  				  Integer.decode(event.text).intValue();
  			  } 
  			  catch (NumberFormatException ex) {
  				  event.doit = false;
  			  };
  		  }
  	  }
    };
}
