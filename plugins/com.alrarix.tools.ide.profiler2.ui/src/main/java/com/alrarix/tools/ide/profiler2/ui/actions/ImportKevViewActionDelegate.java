/*
 * Imports kev trace data for the process that contains the selected trace element into a new
 * session. selectionChanged stores a lone ITraceElement and enables the action only in that case.
 * run walks up to the enclosing TraceProcessElement and picks the trace file's execution signature
 * whose executable name matches the process. It then finds that executable in the file's binary
 * container locations, creates a session and runs KevImporter under a busy cursor. If any of these
 * lookups fails, run returns without a message.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.core.input.kev.KevImporter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class ImportKevViewActionDelegate implements IViewActionDelegate {

	/**
	 * Set by selectionChanged; null unless the selection is exactly one trace element.
	 */
	ITraceElement selectedElement;

	IViewPart fView;
	
	public ImportKevViewActionDelegate() {
	}

	public void init(IViewPart view) {
		fView = view;
	}

	public void run(IAction action) {
		// Both the event provider and its trace file come from adapters; if either is missing,
		// nothing happens.
		ITraceEventProvider provider = fView.getAdapter(ITraceEventProvider.class);
		if (provider == null)
			return;
		IFile providerFile = provider.getAdapter(IFile.class);
		if (providerFile == null)
			return;
		ITraceElement process;
		// Walks parents until it reaches a TraceProcessElement, which may be the selected element
		// itself; process ends null when there is no such ancestor.
		for (process=selectedElement ; process != null && !(process instanceof TraceProcessElement) ; process = process.getParent()) {
		}
		if (process == null) {
			return;
		}
		ExecutionSignature targetSignature = null;
		ExecutionSignature[] sigs = AddressTranslationUtil.getExecutionSignatures(providerFile);
		// The loop does not break, so when several signatures match, the last one wins.
		for (int i = 0; i < sigs.length; i++) {
			if (sigs[i].getExecutable().getName().equals(process.getName())) {
				targetSignature = sigs[i];
			}
		}
		if (targetSignature == null)
			return;
		
		IFile exeFile = null;
		IContainer[] containers = AddressTranslationUtil.getBinaryContainerLocations(providerFile);
		// Uses the first container that holds a member named like the executable.
		for (int containerIndex = 0; containerIndex < containers.length; containerIndex++){
			exeFile = (IFile)containers[containerIndex].findMember(targetSignature.getExecutable().getName());
			if (exeFile != null)
				break;
		}
		
		if (exeFile == null)
			return;
		
		QSessionsManager sm = QSessionsManager.getInstance();
		// The session name is built from the trace file name, for example "Import from run.kev".
		final IQSession session = sm.createSession("Import from " + providerFile.getName(), new NullProgressMonitor());
		ArrayList<String> reporters = new ArrayList<String>();
		final KevImporter importer = new KevImporter(session, providerFile, exeFile, reporters);
		
		try {
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						importer.run(monitor);
					} catch (Exception e) {
						// Passing the cause's message to the wrapper lets the error dialog below
						// show the underlying text.
						throw new InvocationTargetException(e, e.getMessage());
					}
			}};
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);
		} catch (Exception ex) {
			MessageDialog.openError(fView.getSite().getShell(), "Error on import", "Problem importing kev data: " + ex.getMessage());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		IStructuredSelection ss = (IStructuredSelection) selection;
		Object[] items = ss.toArray();
		// More or fewer than one item disables the action; the loop then keeps the single item
		// only if it is an ITraceElement.
		if (items.length != 1) {
			action.setEnabled(false);
			return;
		}
		selectedElement = null;
		for (int i = 0; i < items.length; ++i) {
			if (items[i] instanceof ITraceElement) {
				if (selectedElement != null) {
					selectedElement = null;
					break;
				}
				selectedElement = (ITraceElement) items[i];
			}
		}
		action.setEnabled(selectedElement != null);
	}

}
