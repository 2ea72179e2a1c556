/*
 * Dialog that shows an AnalysisOptionsBlock for editing analysis collection options. The
 * constructor creates the block, registers a change listener on it, and stores the object returned
 * by getWorkingCopy on the given options. When the dialog area is built, the block's controls are
 * created inside the dialog's composite and then filled from that stored working copy. getOptions
 * returns the working copy, not the options passed to the constructor, so callers read the edited
 * values from it.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.launch.AnalysisOptionsBlock;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SessionOptionsDialog extends Dialog {

	private AnalysisOptionsBlock fAnalysisOptionsBlock;
	private AnalysisOptionsBlock.IAnalysisOptionBlockChangeListener fOptionsChangeListener = new AnalysisOptionsBlock.IAnalysisOptionBlockChangeListener () {
		/*
		 * @see AnalysisOptionsBlock.IAnalysisOptionBlockChangeListener#optionsChanged(IAnalysisCollectionOptions)
		 */
		public void optionsChanged(IAnalysisCollectionOptions options) {
		}
	};
	private IAnalysisCollectionOptionsWorkingCopy fOptions;

	/**
	 * Creates an instance of <code>SessionOptionsDialog</code>
	 */
	public SessionOptionsDialog(Shell parentShell, IAnalysisCollectionOptions options) {
		super(parentShell);
		fAnalysisOptionsBlock = new AnalysisOptionsBlock();
		fAnalysisOptionsBlock.addChangeListener(fOptionsChangeListener);
		// Taken once in the constructor, so every call to getOptions returns this same object.
		fOptions= options.getWorkingCopy();
	}
	
	/**
	 * Returns the working copy of the analysis options.
	 */
	public IAnalysisCollectionOptions getOptions() {
		return fOptions;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("SessionOptionsDialog.title")); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// The base implementation supplies the composite that the block's controls are placed
		// into.
		Composite composite = (Composite)super.createDialogArea(parent);
		fAnalysisOptionsBlock.createControl(composite);
		// Runs after createControl, so the block is filled only after its controls have been
		// created.
		initializeFrom(fOptions);
		return composite;
	}

	/**
	 * Initialize the content of this dialog from the given options.
	 */
	private void initializeFrom(IAnalysisCollectionOptionsWorkingCopy options) {
		fAnalysisOptionsBlock.initializeFrom(options);
	}

}
