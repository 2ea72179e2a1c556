package com.alrarix.tools.ide.dbgmalloc.internal.ui.launch;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.StatusUtil;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;
import com.alrarix.tools.ide.qde.ui.launch.QDEAbstractToolLaunchTab;

import org.eclipse.cdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Memory analysis tab plugin for qde launch configuration. The tab allows memory collection options to be set for memory analysis session.
 */

public class MemoryAnalysisLaunchTab extends QDEAbstractToolLaunchTab{

	/**
	 * Shared OK status that both status fields start from, so neither is ever null.
	 */
	private final static IStatus STATUS_OK = new StatusInfo();
	
	/**
	 * Current status of this tab
	 */
	private IStatus fCurrStatus;
	/**
	 * Current status of the advanced launch configuration options
	 */
	private IStatus fAdvancedOptionsStatus;
    /**
     * Option block for standard options
     */
    private AnalysisOptionsBlock fAnalysisOptionsBlock;
    /**
     * Advanced Options button
     */
    private Button fAdvancedOptionsButton;

    /**
     * Working configuration object itself
     */
    private IAnalysisCollectionOptionsWorkingCopy fConfigOptions;
        
	/**
	 * Set to true once the tab has been initialized from a configuration
	 */	
	private boolean fInitialized;
	
	public MemoryAnalysisLaunchTab(){
		super();
        fAnalysisOptionsBlock = new AnalysisOptionsBlock ();
        // The listener field initializer runs before this constructor body, so the listener is
        // already non-null here.
        fAnalysisOptionsBlock.addChangeListener(fOptionsChangeListener);
		fCurrStatus = STATUS_OK;
		fAdvancedOptionsStatus = STATUS_OK;
	}
	
    /**
     * Block listener for the standard memory analysis controls
     */
    private AnalysisOptionsBlock.IAnalysisOptionBlockChangeListener fOptionsChangeListener = new AnalysisOptionsBlock.IAnalysisOptionBlockChangeListener() {
        public void optionsChanged(IAnalysisCollectionOptions options) {
            // Ignores changes fired while the block is being filled from a configuration.
            // fInitialized is set only after initializeFrom has populated it.
            if (!fInitialized) {
                return;
            }
            updateLaunchConfigurationDialog();
        }
    };

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {

        // The scroll style bits are distinct, so adding them is the same as OR-ing them.
        ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL + SWT.V_SCROLL);
        sc.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite comp = new Composite(sc, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fAnalysisOptionsBlock.createControl(comp);

        //advanced args
        fAdvancedOptionsButton = Util.createButton(comp, Messages.getString("MemoryAnalysisLaunchTab.advanceButton.label"), SWT.DEFAULT); //$NON-NLS-1$
        fAdvancedOptionsButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                changeAdvancedOptions();
            }
        });

        sc.setContent(comp);
        // Set the minimum size
        Point minSize = comp.computeSize( SWT.DEFAULT, SWT.DEFAULT, true );
        // The minimum is the content's preferred size. Below it, scroll bars appear instead of the
        // controls being squeezed.
        sc.setMinHeight( minSize.y );
        sc.setMinWidth( minSize.x );

        // Expand horizontally and vertically to fill the available space.
        sc.setExpandHorizontal( true );
        sc.setExpandVertical( true );

        setControl( sc );		
	}

	/**
	 * Changes the advanced options setting
	 */
	final void changeAdvancedOptions() {
	    // Works on the tab's working copy, which stays null until initializeFrom succeeds. Values
	    // are copied back only when the dialog closes with OK.
	    AdvancedOptionsDialog dialog = new AdvancedOptionsDialog(getShell(), fConfigOptions); 
	    if (dialog.open() == Window.OK) {
	        
	        //could have changed
	    	IAnalysisCollectionOptions newOptions = dialog.getOptions();

	    	//copy all the values related to the advanced options
	    	fConfigOptions.setMemoryLibrary(newOptions.getMemoryLibrary());
	    	// Together with the memory library above, these are the six advanced fields. No other
	    	// value from the dialog's result is copied.
	    	fConfigOptions.setErrorFile(newOptions.getErrorFile());
	    	fConfigOptions.setTraceFile(newOptions.getTraceFile());
	    	fConfigOptions.setLeaksFile(newOptions.getLeaksFile());
	    	fConfigOptions.enableControlThread(newOptions.isControlThreadEnabled());
	    	fConfigOptions.enableDebugOutput(newOptions.isDebugOutputEnabled());
	    
	        //now update enable states
	        fAdvancedOptionsStatus = advancedOptionsChanged();
	        updateEnablementStates();
	        doStatusUpdate();
	        updateLaunchConfigurationDialog();
	        
	    }
	}
	
	/**
	 * Return the status for the advanced options
	 * @return IStatus
	 */
	private IStatus advancedOptionsChanged() {
		
		// Always OK, so the advanced options never add a warning or error to the tab status.
		IStatus advStatus = STATUS_OK; 
	
		return advStatus;
	}
	
	private void updateEnablementStates() {
		//update enablement states for the standard options
		fAnalysisOptionsBlock.updateEnablementStates();		
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
	    //the options are always for this config
		try {
			// A fresh working copy is made on every initialization, dropping unapplied edits. On
			// CoreException the previous options and fInitialized stay as they were.
			fConfigOptions = MemoryAnalysisCorePlugin.getServiceManager().createCollectionOptions(configuration).getWorkingCopy();
	        fAnalysisOptionsBlock.initializeFrom (fConfigOptions);
	        fInitialized = true;
		} catch (CoreException e) {
			Util.log(e);
		}
	}


    /**
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#canSave()
     */
    public boolean canSave() {
        // Only ERROR blocks saving; warnings and info still allow it.
        if(getCurrentStatus().getSeverity() != IStatus.ERROR) {
            return true;
        }
        return false;
    }
    
	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public boolean isValid(ILaunchConfiguration configuration) {
        // Recomputes the combined status before judging validity, so the answer reflects the
        // latest edits.
        doStatusUpdate();
        if(getCurrentStatus().getSeverity() != IStatus.ERROR) {
            return true;
        }
        return false;
	}


	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        //copy the values from the currently edited configuration into the passed in working copy
        IAnalysisCollectionOptionsWorkingCopy tmpOptions;
		try {
			// The tab's options are copied onto a working copy bound to the given configuration
			// and saved into it. fConfigOptions itself is left as the tab's own copy.
			tmpOptions = MemoryAnalysisCorePlugin.getServiceManager().createCollectionOptions(configuration).getWorkingCopy();
            tmpOptions.copyFrom(fConfigOptions);
            tmpOptions.doSave(false);
		} catch (CoreException e) {
			Util.log(e);
		}
	}


	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

		//init from the defaults
        IAnalysisCollectionOptionsWorkingCopy tmpOptions;
		try {
			tmpOptions = MemoryAnalysisCorePlugin.getServiceManager().createCollectionOptions(configuration).getWorkingCopy();
            // Defaults are written straight into the given configuration. The tab's fConfigOptions
            // is untouched until initializeFrom runs.
            tmpOptions.revertToDefaults();
            tmpOptions.doSave(false);
		} catch (CoreException e) {
			Util.log(e);
		}
	}
    
    /*
     * Samples all options pages for their status messages, and updates the tab's status
     * based on the most severe.
     */
    private void doStatusUpdate() {
        // status of all used components
        IStatus[] status = new IStatus[] {
        	fAdvancedOptionsStatus,
        	fAnalysisOptionsBlock.getCurrentStatus()
        };
        
        // the most severe status will be displayed and the ok button enabled/disabled
        updateStatus(StatusUtil.getMostSevere(status));     
    }

    /**
     * Returns the current status for this tab, or an OK status
     * if not set. Used for determining if the page is complete.
     * 
     * @return the current status for this tab, or an OK status
     * if not set
     */
    public IStatus getCurrentStatus() {
        return fCurrStatus;
    }
    
    /**
     * Updates the status line based on the given status. It runs from isValid, so it does not
     * ask the dialog to revalidate.
     * 
     * @param status status to apply
     */
    private void updateStatus(IStatus status) {
        if (!fInitialized) {
            return;
        }
        fCurrStatus = status;
        applyToStatusLine(status);
    }

    /**
     * Applies the status to the status line of a dialog page.
     */
    private void applyToStatusLine(IStatus status) {
        String message = status.getMessage();
        switch (status.getSeverity()) {
            // OK, WARNING and INFO all show as a plain message and clear any error. Only ERROR and
            // CANCEL reach the default branch.
            case IStatus.OK :
                setMessage(message);
                setErrorMessage(null);
                break;
            case IStatus.WARNING :
                setMessage(message);
                setErrorMessage(null);
                break;
            case IStatus.INFO :
                setMessage(message);
                setErrorMessage(null);
                break;
            default :
                // An empty message is passed as null, which clears the error line instead of
                // setting a blank one.
                if (message.length() == 0) {
                    message = null;
                }
                setMessage(null);
                setErrorMessage(message);
                break;
        }
    }    
}
