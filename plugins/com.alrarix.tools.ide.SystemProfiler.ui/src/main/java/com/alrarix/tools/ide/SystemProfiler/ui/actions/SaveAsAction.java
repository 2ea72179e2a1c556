/*
 * Exports the trace shown by a timeline editor to a new file picked in a Save As dialog,
 * optionally limited to the selected cycle range and to the active trace filter. run asks
 * SaveAsSelectionDialog for a path and options, and refuses a target that an editor has open. It
 * then creates missing workspace folders, runs TraceEventExporter in a cancelable progress dialog
 * and refreshes the workspace. setTimelineEditor or the two-argument constructor supplies the
 * editor and filter that run reads; with no editor, run returns at once.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventExporter;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.dialogs.SaveAsDialog;

public class SaveAsAction extends Action {

	/**
	 * Editor whose event provider is exported; while it is null, run does nothing.
	 */
	ITimelineEditor fTimelineEditor;
	/**
	 * Filter handed to the exporter when the dialog's filter box stays checked.
	 */
	ITraceFilter fEventFilter;
	
	public SaveAsAction() {
		super("Save As");
	}

	public SaveAsAction(ITimelineEditor tt, ITraceFilter ef) {
		super("Save As");
		
		fTimelineEditor = tt; 
		fEventFilter = ef;
	}

	@Override
	public void run() {
		super.run();

		if (fTimelineEditor == null)
			return;
		
		// A selection whose start and end cycles are equal, for example 100 to 100, counts as no
		// selection, so the dialog disables its Selected choice and the whole trace is exported.
		ITimeRangeSelection trs = fTimelineEditor.getSelectedRange();
		if (trs != null && (trs.getStartCycle() == trs.getEndCycle()))
			trs = null;

		// Let the user select a target file.
		final Shell sh = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		SaveAsSelectionDialog dialog = new SaveAsSelectionDialog(sh, trs != null);
		// Pre-fills the dialog from the trace's workspace file when the provider adapts to one;
		// otherwise only a default name is offered.
		IFile originalFile = fTimelineEditor.getEventProvider().getAdapter(IFile.class);
		if (originalFile != null)
			dialog.setOriginalFile(originalFile);
		else
			dialog.setOriginalName("exported-logfile.kev");
		dialog.setBlockOnOpen(true);
		if (dialog.open() == Window.CANCEL)
			return;

		// Unchecking filters exports this time without fEventFilter; the action keeps its filter.
		boolean	useFilters = dialog.useFilters();
		final ITraceFilter exportFilter = useFilters ? fEventFilter : null;
		boolean useSelection = dialog.useSelection();
		if (!useSelection)
			trs = null;
		// Workspace-relative full path from the dialog, such as /Proj/logs/out.kev; null ends the
		// action without exporting.
		final IPath path = dialog.getResult();
		if (path == null)
			return;

		// We can't export to a file that is open in an editor.
		if (isInWorkspace(path)) {
			MessageDialog.openError(
					sh,
					"Open File Conflict", 
					"The file you are trying to save to is already open in an editor.\nThe editor must be closed first to avoid data corruption." );
			return;
		}

		// Pre-create the directories
		ContainerGenerator generator = new ContainerGenerator(path.removeLastSegments(1));
		// One-element array so the anonymous runnable can hand the created container back to this
		// method.
		final IContainer container[] = new IContainer[] { null };
		IWorkspaceRunnable wsRunnable = new IWorkspaceRunnable() {
			public void run( IProgressMonitor m ) throws CoreException {
				try {
					container[0] = generator.generateContainer( null );
				} 
				catch (Exception e) {
					container[0] = null;
				}
			}
		};
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try {
			workspace.run( wsRunnable, null );
		} catch ( Exception e2 ) {
			container[0] = null;
		}
		if (container[0] == null) {
			MessageDialog.openError(
					sh,
					"File Creation", 
					"Can't create path to: " + path.toOSString() );
			return;
		}

		
		// Now the target directory exists, run the export in a progress dialog.
		final String final_path = container[0].getLocation().append(path.lastSegment()).toOSString();
		final ITimeRangeSelection finalSelection = trs;
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				TraceEventExporter exp = new TraceEventExporter(fTimelineEditor.getEventProvider());
				try {
					if (finalSelection != null)
						exp.export(final_path, finalSelection.getStartCycle(), finalSelection.getEndCycle(), exportFilter, monitor);
					else
						exp.export(final_path, exportFilter, monitor);
				} catch (Exception e) {
					// Wraps any export failure so ProgressMonitorDialog rethrows it here, where
					// its message is shown to the user.
					throw new InvocationTargetException(e, e.getMessage());
				}
			}
		};

		try {
			// Runs the export in a forked thread with a Cancel button; a cancel arrives as
			// InterruptedException and returns quietly, skipping the refresh.
			new ProgressMonitorDialog(sh).run(true, true, op);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(
					sh,
					"Error Saving", 
					"Can't save new file: " + e.getMessage() );
			return;
		} catch (InterruptedException e) {
			return;
		}

		
		// Refresh the workspace so the new file shows up
		try {
			IProgressMonitor npm = null;
			// The file was written through the file system rather than the Resources API, so the
			// whole workspace is refreshed at infinite depth for it to appear; refresh errors are
			// ignored.
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, npm);
		} catch (Exception e) {
		}
}

	
	/**
	 * A non-null editor also takes the filter active in the active workbench window, so the filter
	 * is fixed when the editor is set, not when run is called; null clears the filter and disables
	 * the action.
	 */
	public void setTimelineEditor(ITimelineEditor editor) {
		fTimelineEditor = editor;
		
		if (fTimelineEditor == null) {
			fEventFilter = null;
			setChecked(false);
			setEnabled(false);
		}
		else {
			fEventFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()).getFilter();
			setEnabled(true);
			setChecked(true);
		}
	}

	
	/**
	 * Returns true only when the path resolves to an existing workspace resource that an editor in
	 * some window and page currently shows; a path with nothing at it, or a resource no editor
	 * shows, gives false.
	 */
	protected boolean isInWorkspace( IPath fileWorkspacePath ) {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IResource res = ws.getRoot().findMember(fileWorkspacePath);
		if (res == null)	// Nothing there with the same name, so not an issue
			return false;

		IWorkbenchWindow[] wbw = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int w=0; w<wbw.length; w++) {
			IWorkbenchPage[] pages = wbw[w].getPages();
			for (int p=0; p<pages.length; p++) {
				IEditorReference[] ereps = pages[p].getEditorReferences();
				for (int e=0; e<ereps.length; e++) {
					// getEditor(false) returns null for editors not yet restored, so only
					// instantiated editors are compared.
					IEditorPart ed = ereps[e].getEditor(false);
					if (ed != null) {
						IEditorInput ei = ed.getEditorInput();
						IResource edres = ei != null ? ei.getAdapter(IResource.class) : null;
						if (edres != null && edres.equals(res))
							return true; // A workspace file is open with the same name. 
					}
				}
			}
		}
			
		return false; // Nothing open.
	}

	
	/**
	 * Adds an event-range choice and a filter checkbox to the workbench Save As dialog; listeners
	 * copy their states into fields so the getters still answer after open() returns and the
	 * widgets are gone.
	 */
	class SaveAsSelectionDialog extends SaveAsDialog {

		/**
		 * Defaults agree with the initial widget states set in createDialogArea.
		 */
		boolean useFilters = true;
		boolean useSelection = false;
		boolean haveSelection = false;
		
		public SaveAsSelectionDialog(Shell parentShell, boolean canSelect) {
			super(parentShell);
			haveSelection = canSelect;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Control c = super.createDialogArea(parent);
			// super returns the dialog-area Composite, so the extra controls are stacked below the
			// standard Save As content.
			Composite reg = new Composite((Composite)c, SWT.NONE);
			GridLayout gd = new GridLayout(1, true);
            gd.marginHeight = convertVerticalDLUsToPixels(7);
            gd.marginWidth = convertHorizontalDLUsToPixels(7);
            gd.verticalSpacing = convertVerticalDLUsToPixels(4);
            gd.horizontalSpacing = convertHorizontalDLUsToPixels(4);
            reg.setLayout(gd);
            reg.setLayoutData(new GridData(GridData.FILL_BOTH));
            
            Group grp = new Group( reg, SWT.NONE );
            grp.setText("Event Range");
            gd = new GridLayout(2, true);
            grp.setLayout(gd);
            grp.setLayoutData(new GridData(GridData.FILL_BOTH));
            Button allb = new Button( grp, SWT.RADIO );
            allb.setText("All");
            // SWT fires selection events on both the radio losing and the radio gaining selection;
            // each listener just assigns a constant, so their order does not matter.
            allb.addSelectionListener( new SelectionAdapter() {
            	@Override
				public void widgetSelected(SelectionEvent ev) {
            		useSelection = false;
            	}
			});

            Button selectedb = new Button( grp, SWT.RADIO );
            selectedb.setText("Selected");
            selectedb.addSelectionListener( new SelectionAdapter() {
            	@Override
				public void widgetSelected(SelectionEvent ev) {
            		useSelection = true;
            	}
			});
            // Without a non-empty range the Selected radio stays disabled, so useSelection can
            // only remain false.
            if (!haveSelection)
            	selectedb.setEnabled(false);

            grp = new Group( reg, SWT.NONE );
            gd = new GridLayout(1, true);
            grp.setText("Event Filters");
            grp.setLayout(gd);
            grp.setLayoutData(new GridData(GridData.FILL_BOTH));
			final Button filb = new Button( grp, SWT.CHECK );
			filb.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.GRAB_HORIZONTAL));
            filb.setText("Apply current filters");
            filb.addSelectionListener( new SelectionAdapter() {
            	@Override
				public void widgetSelected(SelectionEvent ev) {
            		useFilters = filb.getSelection();
            	}
			});
            // setSelection sends no selection event, so useFilters relies on its field default of
            // true to agree with the checked box.
            filb.setSelection(true);
            
            // The field is assigned by hand here because programmatic selection never reaches the
            // radio listeners.
            if (haveSelection) {
            	selectedb.setSelection(true);
            	useSelection = true;
            }
            else {
            	allb.setSelection(true);
            	useSelection = false;
            }
            return c;
		}

		public boolean useSelection() {
			return useSelection;
		}

		public boolean useFilters() {
			return useFilters;
		}
		
		
	}

}
