/*
 * Exports every event of a trace file selected in the workbench as CSV, with no time range and no
 * filter. selectionChanged records the first selected element as an IFile. run loads an event
 * provider for that file under the workbench progress service, checks its load status, exports it,
 * and then disposes the provider.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.export;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class ExportTraceEventsAsCSVFileActionDelegate implements IObjectActionDelegate {

	/**
	 * Null when nothing usable is selected, or when the first selected element is not an IFile.
	 */
	IFile sourceFile=null;	
		
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		
		if (sourceFile==null) {
			MessageDialog.openInformation(shell, "No file selected", "Can't get a file from the current selection");
			return;
		}
		final TraceEventProviderManager manager = TraceEventProviderManager.getInstance();
		
		IProgressService service = PlatformUI.getWorkbench().getProgressService();

		// the provider is loaded inside the runnable; a final one-element array
		// lets the inner class hand the result back
		final ITraceEventProvider[] provider = new ITraceEventProvider[1];
		
		try {
			// The load runs on the UI thread and can be cancelled. Any exception it throws is
			// wrapped, and the outer catch treats a failure or a cancellation as no provider.
			service.run(
					false,
					true, 
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								provider[0] = manager.getTraceEventProviderAutoRepair(sourceFile, monitor);
							} catch (Exception ex) {
								throw new InvocationTargetException(ex);
							}
						}
					});
		} catch (Exception e) {
			provider[0] = null;
		}

		// A provider that loaded with a status other than OK is disposed, and the export is
		// skipped without any message.
		if ((provider[0] == null) ||
			!manager.getLoadStatus(provider[0]).isOK())
		{
			if (provider[0] != null) {
				provider[0].dispose();
			}
			return;
		}
				
		// Null range and filter mean the whole trace, unfiltered. promptAndDump runs its progress
		// dialog on the UI thread and blocks, so the provider is disposed only after the export
		// has finished.
		ExportTraceEventsAsCSVText report = new ExportTraceEventsAsCSVText(provider[0]);
		report.promptAndDump(null, null);
		provider[0].dispose();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		try {
			// A selection that is not structured, or whose first element is not an IFile, throws
			// ClassCastException here, which is caught.
			IStructuredSelection sel = (IStructuredSelection) selection;
			sourceFile = (IFile)sel.getFirstElement();
		}
		catch (Exception e) {
			sourceFile = null;
		}
	}
}
