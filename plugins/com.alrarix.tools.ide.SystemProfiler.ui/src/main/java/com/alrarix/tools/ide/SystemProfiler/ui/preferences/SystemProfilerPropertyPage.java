/*
 * Shows a property page for a trace file that edits its start date through a TraceStartDateBlock,
 * seeding the block from the file's event provider. lookupEventProvider reuses the provider of an
 * open editor on the same file, or else loads one under a busy cursor, and records whether the
 * page owns it. dispose releases only a provider the page owns. Apply persists the block and, when
 * an editor has the file open, asks the user to reload it.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.preferences;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.TraceStartDateBlock;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class SystemProfilerPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	
	/**
	 * Set in createContents and cleared in dispose. It is null when no usable provider was found
	 * or loaded.
	 */
	TraceEventProviderLookup fCachedLookup = null;

	private TraceStartDateBlock block;
	
	public SystemProfilerPropertyPage() {		
	}

	@Override
	protected Control createContents( Composite parent ) {
		Composite root = new Composite( parent, SWT.NONE );
		root.setLayout(new GridLayout(1,true));
		root.setLayoutData(new GridData(GridData.FILL_BOTH));

		block = new TraceStartDateBlock();
		block.fillComposite(root);
		// Any change in the block re-checks isValid, which defers to the block, to enable or
		// disable Apply.
		block.addListener(new Listener() {

			@Override
			public void handleEvent(Event event) {
				updateApplyButton();
			}
		});
		
		// kept so that a provider loaded only for this page is disposed with it
		fCachedLookup = lookupEventProvider();
		// With no provider, the block keeps whatever initial state fillComposite gave it.
		if (fCachedLookup != null) {
			block.initializeUsingEventProvider(fCachedLookup.fEventProvider);
		}
		
		return root;
	}

	@Override
	public void dispose() {
		if (fCachedLookup != null) {
			// A provider borrowed from an open editor has fNeedsDispose false and is left for that
			// editor to release.
			if (fCachedLookup.fNeedsDispose) {
				fCachedLookup.fEventProvider.dispose();
			}
		}
		fCachedLookup = null;

		super.dispose();
	}

	@Override
	protected void performApply() {
		block.persist();
				
		IEditorReference editorRef = getEditorReference();
		if (editorRef != null) {
			MessageDialog.openInformation(getShell(),"Editor Reload","In order for the new time to take effect the log file must be reloaded into the editor."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		super.performApply();
	}

	@Override
	protected void performDefaults() {
		// Clearing the start date is the default. Nothing reaches storage until performApply calls
		// persist.
		block.setStartDate(""); //$NON-NLS-1$
		
		super.performDefaults();
	}

	@Override
	public boolean isValid() {
		return block.isValid();
	}

	protected IEditorReference getEditorReference() {
		// Searches the editors of the active page in the active window for one whose input adapts
		// to the same resource as this page's file, and returns null if none matches.
		IFile file = getElement().getAdapter(IFile.class);
		
		
		IEditorReference[] editorRefs = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
		.getActivePage().getEditorReferences();
		for (int i = 0; i < editorRefs.length; i++) {			
			IEditorInput input;
			try {
				// An editor whose input cannot be obtained counts as not matching, so the search
				// goes on instead of failing.
				input = editorRefs[i].getEditorInput();
			} catch (Exception e) {
				input = null;
			}
			IResource res = (input != null) ? input.getAdapter(IResource.class) : null;
			if (res != null && file.equals(res)) {

				return editorRefs[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Pairs a provider with a flag saying whether this page loaded it and must dispose it.
	 */
	final static class TraceEventProviderLookup {
		ITraceEventProvider fEventProvider;
		boolean fNeedsDispose;
		
		public TraceEventProviderLookup(ITraceEventProvider provider, boolean mustDispose) {
			fEventProvider = provider;
			fNeedsDispose = mustDispose;
		}
	}
	
	protected TraceEventProviderLookup lookupEventProvider() {
		
		final IFile file = getElement().getAdapter(IFile.class);
		
		IEditorReference ref = getEditorReference();
		IEditorPart part = (ref != null) ? ref.getEditor(false) : null;
		
		if (part != null) {
			// if the editor is open, reuse its event provider
			ITraceEventProvider provider = part.getAdapter(ITraceEventProvider.class);
			if (provider != null) {
				return new TraceEventProviderLookup(provider,false);				
			}
		}
		
		// otherwise get or load the event provider
		
		final ITraceEventProvider[] provider = new ITraceEventProvider[1];
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				TraceEventProviderManager manager = TraceEventProviderManager.getInstance();
				try {
					// Any failure while loading, including during auto-repair, leaves the slot
					// null.
					provider[0] = manager.getTraceEventProviderAutoRepair(file, monitor);					
				} catch (Exception e) {
					provider[0] = null;
				} 

			}

		};
		try {
			// Shows a busy cursor while the load runs. Exceptions thrown here are ignored, so the
			// result is whatever the runnable stored, or null.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);					
		} catch (Exception e) {
		}
		
		// only use the provider if it loaded without errors
		if (provider[0] != null) {
			// A provider whose load status has ERROR severity is disposed at once and null is
			// returned. A provider with a warning status is still used and owned by the page.
			if (TraceEventProviderManager.getInstance().getLoadStatus(provider[0]).getSeverity() != IStatus.ERROR) {
				return new TraceEventProviderLookup(provider[0],true);
			}
			provider[0].dispose();
		}
		
		return null;
	}

	

}
