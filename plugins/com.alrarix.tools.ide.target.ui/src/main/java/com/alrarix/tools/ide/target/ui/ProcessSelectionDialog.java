/*
 * A selection dialog lists the processes of one target system, with each process's arguments in
 * the second pane and an optional predicate narrowing the list. The list comes from a
 * NewTargetTreeContentProvider that shows only processes and has the system as its input. refresh
 * asks the target to refresh its process data and then pulls elements from that provider; it runs
 * both before the dialog opens and when Refresh is pressed. The filter text is saved in the
 * plugin's dialog settings on OK and restored when the dialog area is built.
 */
package com.alrarix.tools.ide.target.ui;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;
import com.alrarix.tools.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ProcessSelectionDialog extends TwoPaneElementSelector {

	/**
	 * Shown selected in an empty filter box, so typing replaces it.
	 */
	private static final String TYPE_FILTER_TEXT = "type filter text";

	private ITargetModel fTargetModel;
	private NewTargetTreeContentProvider provider;
	private Text filterText;
	// Data keys refreshed to obtain the process list
	private static final DataKey[] keys = {IDataKeyList.sysProcesses};

	private Predicate<Object> elementFilter;

	private ProcessSelectionDialog(Shell parent, ILabelProvider elementRenderer, ILabelProvider qualifierRenderer,
			ITargetModel targetModel, String message, Predicate<Object> filter) {
		super(parent, elementRenderer, qualifierRenderer);
		setTitle("Select Process");
		setMessage(message);
		fTargetModel = targetModel;
		// With only SHOW_PIDS (2) and no grouping, getElements on the system returns the system's
		// children. No viewer is given, so the provider's event callbacks return without doing
		// anything.
		provider = new NewTargetTreeContentProvider(NewTargetTreeContentProvider.SHOW_PIDS);
		provider.inputChanged(null, null, fTargetModel.getSystem());
		elementFilter = filter;
	}
	
	// NOTE - the target must be connected before opening the dialog
	public static ProcessSelectionDialog createDialog(Shell parent, ITargetModel targetModel, String message,
			Predicate<Object> filter) {
		// Extended process label provider to give more detailed information
		ProcessSelectionDialog dialog = new ProcessSelectionDialog(parent,
				new WorkbenchLabelProvider(), getProcessDetailLabelProvider(), targetModel, message, filter);
		return dialog;
	}
	
	/**
	 * Reads the process arguments. If they are blank, it performs a refresh request for the
	 * argument key, passing 2000, and reads them again; a CoreException keeps the blank text.
	 */
	private static ILabelProvider getProcessDetailLabelProvider() {
		ILabelProvider lp = new LabelProvider() {
			public String getText(Object element) {
				String text = ""; //$NON-NLS-1$
				if (element instanceof ITargetDataElement) {
					ITargetDataElement elem = (ITargetDataElement) element;
					text = ProcessHelper.getArguments(elem);
					if (StringUtil.isBlank(text)) {
						DataKey[] PROCESS_ARGS_KEYS = new DataKey[] { IDataKeyList.procArgs };
						try {
							ITargetRefreshRequest request = elem.createRefreshRequest(PROCESS_ARGS_KEYS);
							request.perform(2000);
							text = ProcessHelper.getArguments(elem);
						} catch (CoreException e) {
						}
					}
				}
				return text;
			}
		};
		return lp;
	}
	
	/**
	 * restoreWidgetValues runs after the base area exists, because it sets the filter on the
	 * created field. If no filter was restored, the placeholder is shown but the list's own filter
	 * is set to the empty string instead.
	 */
	public Control createDialogArea(Composite parent) {
		Control con = super.createDialogArea(parent);
		restoreWidgetValues();
		
		if (getFilter().length() == 0) {
			filterText.setText(TYPE_FILTER_TEXT);
			filterText.selectAll();
			fFilteredList.setFilter("");
		}
		
		return con;
	}
	
	/**
	 * Keeps the field the base class builds so createDialogArea can fill it.
	 */
	protected Text createFilterText(Composite parent) {
		filterText = super.createFilterText(parent);
		return filterText;
	}
	
	/**
	 * The Refresh button sits before the standard buttons. A failed refresh is logged and shown as
	 * an error status; an interrupt is ignored.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = createButton(parent, IDialogConstants.CLIENT_ID + 1, "Refresh", false);
		button.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				try {
					updateStatus();	// Clear any error messages.
					refresh();
				} catch (InvocationTargetException e1) {
					log(e1);
					updateStatus(new Status(IStatus.ERROR, getPluginId(), 0, e1.getMessage(), e1));
				} catch (InterruptedException e2) {
					// Ignore
				}
			}
		});
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Loads the list before the shell exists; a failed or interrupted load returns CANCEL without
	 * showing the dialog.
	 */
	public int open() {
		try {
			refresh();
		} catch (InvocationTargetException e) {
			log(e);
			return Dialog.CANCEL;
		} catch (InterruptedException e) {
			return Dialog.CANCEL;
		}
		return super.open();
	}

	protected void okPressed() {
		saveWidgetValues();
		super.okPressed();
	}
	 
	/**
	 * The key is plugin id, ".", class name, then ".process", so each subclass keeps its own saved
	 * filter.
	 */
	protected String getPropertyId(){
		return new StringBuilder(String.valueOf(getPluginId())).append(".").append(getClass().getName()).append(".process").toString();
	}
	
	protected String getPluginId(){
		return getPlugin().getBundle().getSymbolicName();
	}
	
	/**
	 * Errors are logged rather than thrown, so OK still closes the dialog.
	 */
	protected void saveWidgetValues() {
		try {
			IDialogSettings dialogSettings = getPlugin().getDialogSettings();
			String filter = getFilter();
			dialogSettings.put(getPropertyId(), filter);
		} catch (Exception e) {
			log(e);
		}
	}
	
	protected void log(Throwable e) {
		TargetUIPlugin.getDefault().log(e);
	}
	
	/**
	 * Only a non-empty saved value replaces the filter.
	 */
	protected void restoreWidgetValues() {
		try {
			IDialogSettings dialogSettings = getPlugin().getDialogSettings();
			String process = dialogSettings.get(getPropertyId());
			if (process != null && process.length() > 0){
				setFilter(process);
			}
		} catch (Exception e) {
			log(e);
		}
	}
	
	protected AbstractUIPlugin getPlugin(){
		return TargetUIPlugin.getDefault();
	}
	
	/**
	 * A CoreException from the request is wrapped so refresh's callers see an
	 * InvocationTargetException; the monitor is closed on every path.
	 */
	private IRunnableWithProgress refreshRunnable = new IRunnableWithProgress() {
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Requesting process list", IProgressMonitor.UNKNOWN);
			try {
				ITargetRefreshRequest request = fTargetModel.getSystem().createRefreshRequest(keys);
				request.perform(5000);
			} catch (CoreException e) {
				throw new InvocationTargetException(e);
			} finally {
				monitor.done();
			}
		}
	};
	
	/**
	 * Refreshes the process list from the target
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	private void refresh() throws InvocationTargetException, InterruptedException {
		if (fTargetModel != null) {
			if (getDialogArea() != null) {
				getDialogArea().setCursor(getDialogArea().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
			}
			
			try {
				refreshRunnable.run(new NullProgressMonitor());
			} finally {
				// Elements are re-read in finally, so even after a failed request the dialog gets
				// what the model holds before the exception moves on.
				if (getDialogArea() != null) {
					getDialogArea().setCursor(null);
				}
				// Apply specific filter
				Object[] elements = provider.getElements(fTargetModel.getSystem());
				if (elementFilter != null) {
					elements = Iterables.toArray(Iterables.filter(Arrays.asList(elements), elementFilter), Object.class);
					setElements(elements);
				} else {
					setElements(elements);
				}
				// During open() the dialog area is null, so only setElements runs; refreshes from
				// the button also replace the visible list.
				if (getDialogArea() != null) {
					setListElements(elements);
				}
			}
		}
	}

	/**
	 * Reports an error status while nothing is selected
	 */
	protected void updateStatus() {
		// The status is ERROR when nothing is selected and OK otherwise, with an empty message.
		updateStatus(new Status((getSelectedElements().length == 0 ? IStatus.ERROR : IStatus.OK), TargetCorePlugin.getUniqueIdentifier(), 0, "", null));
	}
	
}
