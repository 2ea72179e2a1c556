/*
 * Action that renames a trace element through an input dialog and then may warn about address
 * translation. The element's event provider validates the new name, and the rename runs under a
 * progress dialog. For a process element, or a selection wrapping one, it looks for execution
 * signatures still bound to the old name. If any match, an information dialog says the trace must
 * be reopened for address translation to follow.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class RenameOwnerAction extends Action {

	ITraceElement 	element;
	Shell 			shell;
		
	public RenameOwnerAction(ITraceElement element, Shell shell) {
		this.element = element;
		this.shell = shell;
	}
	
	/** 
	 *  For the given process element, rename the process by showing a dialog to the user, 
	 *  asking for the new name of the process.
	 */
	public void run() {
		
		// Kept for the validator's comparison and for matching execution signatures after the
		// rename.
		final String originalName = element.getName();
				
		InputDialog dlg = new InputDialog(shell, "Rename", 
				"Enter a new name for " + originalName + ":", 
				originalName, new IInputValidator() {
			// A null result means valid. The name must pass the provider's check and differ from
			// the old name after trimming: with old name "init", " init " is rejected.
			public String isValid(String newText) { 
				IStatus status = element.getTraceEventProvider().isValidAttribute(newText, "Element name");
				if (status.isOK() && originalName.equals(newText.trim())) {
					status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.SystemProfiler.core", "The name provided is identical to the existing name");
				}
				return status.isOK() ? null : status.getMessage();
			}
		});
		
		if (dlg.open() == InputDialog.OK) { 
			// getValue returns the text untrimmed; it is trimmed when applied.
			final String name = dlg.getValue();		
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
			try {
				// Runs in the UI thread and cannot be cancelled.
				progressDialog.run(false, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						element.setName(name.trim());
						monitor.done();
					}		
				});
			} catch (InvocationTargetException e) {
				// Failures are only logged, and the address translation check below still runs.
				SystemProfilerUIPlugin.getDefault().log(e);				
			} catch (InterruptedException e) {
				SystemProfilerUIPlugin.getDefault().log(e);
			}
		} else {
			// Cancelling skips the address translation check.
			return;
		}
		
		// Test for address translation, warn user if rename will not have any effect on it 
		// until the trace file is re-parsed
		if ((element instanceof TraceProcessElement) ||
			((element instanceof SplitedPanesContainer.AdaptableTimeRangeAndElementSelection) &&
			 ((SplitedPanesContainer.AdaptableTimeRangeAndElementSelection) element).getTraceElement() instanceof TraceProcessElement)) {
			
			// Signatures are read from the trace file's address translation settings.
			IFile traceFile = element.getTraceEventProvider().getTraceFile();
			boolean addressTranslationEnabled = 
				AddressTranslationUtil.getAddressTranslationEnabled(traceFile);
			if (addressTranslationEnabled) {
				ExecutionSignature[] executionSignatures = 
					AddressTranslationUtil.getExecutionSignatures(traceFile);
				for (ExecutionSignature executionSignature : executionSignatures) {
					if ((executionSignature.getExecutable().getProcess() != null) && 
						(executionSignature.getExecutable().getProcess().equals(originalName))) {
						String message =
							"The renamed process has associated address translation data. " +
							"Close and re-open your kernel trace log to make the changes " +
							"to address translation take effect.";
						MessageDialog.openInformation(shell, "Address Translation Warning", message);
						// One match is enough; the loop stops so the dialog shows only once.
						break;
					}
				}
			}
		}
	}
}
