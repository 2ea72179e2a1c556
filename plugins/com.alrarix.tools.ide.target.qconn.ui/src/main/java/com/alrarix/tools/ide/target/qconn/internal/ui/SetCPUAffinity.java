/*
 * Lets the user choose CPU cores for a selected target process or thread, then applies them over
 * qconn as a runmask. setAffinity checks the first selected element and opens CoreDialog through
 * getCores. If the dialog returns a core list, a background Job opens a TargetServiceCntl on the
 * element's qconn connection and sets either the runmask or the inherited runmask, depending on
 * the inherit flag. The dialog lists one checkable row per CPU through CoreListContentProvider and
 * starts a refresh of the CPU count; the provider, registered as a target event listener, rebuilds
 * and rechecks the list when that count arrives.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetEventListener;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.core.model.TargetEvent;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.qconn.internal.ui.actions.TargetQconnUIPlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceCntl;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

public class SetCPUAffinity {

	/**
	 * Chooses setInheritedRunmask over setRunmask and adds the child-thread wording to the dialog
	 * text.
	 */
	boolean inherit;
	/**
	 * Read both by setAffinity and by the dialog; the dialog casts it to IStructuredSelection
	 * without checking, relying on setAffinity having checked first.
	 */
	ISelection selection;

	public class CoreListContentProvider implements IStructuredContentProvider, ITargetEventListener {

		CheckboxTableViewer structuredViewer;

		/*
		 * @see IContentProvider#dispose()
		 */
		public void dispose() {
			// Clearing the viewer makes already-queued refresh runnables skip their work.
			structuredViewer = null;
			TargetCorePlugin.getDefault().removeTargetEventListener(this);
		}

		/*
		 * @see IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
			// A null viewer marks the provider as not yet registered, so the listener is added on
			// the first input only; later calls just swap the viewer.
			if (structuredViewer == null) {
				TargetCorePlugin.getDefault().addTargetEventListener(this);
			}
			structuredViewer = (CheckboxTableViewer) viewer;
		}

		/*
		 * @see IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ITargetDataElement) {
				ITargetDataElement element = (ITargetDataElement) inputElement;
				// The row count is the CPU count of the element's system; for example, 4 CPUs give
				// "CPU #1" to "CPU #4", and the row indexes 0 to 3 are what okPressed reports.
				// Inputs that are not data elements give null.
				String[] items = new String[SystemHelper.getCPUCount(SystemHelper.getSystem(element))];
				for (int i = 0; i < items.length; i++) {
					items[i] = "CPU #" + (i + 1);
				}
				return (items);
			}
			return (null);
		}

		/*
		 * @see ITargetEventListener#handleTargetEvents(TargetEvent[])
		 */
		public void handleTargetEvents(final TargetEvent[] events) {
			// The field is copied so that the null and disposed checks apply to a single viewer.
			final CheckboxTableViewer viewer = structuredViewer;
			if (viewer == null || viewer.getControl().isDisposed()) {
				return;
			}
			viewer.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (structuredViewer != null) {
						for (int i = 0; i < events.length; i++) {
							// Only CPU-count events matter. Each one rebuilds the list from the
							// new count and checks every row again, replacing whatever the user
							// had unchecked.
							if (events[i].getDataKey().equals(IDataKeyList.sysNumCpus)) {
								structuredViewer.refresh();
								structuredViewer.setAllChecked(true);

							}
						}
					}
				}
			});
		}

	}

	/**
	 * Modal dialog that collects the chosen cores; selectedCores stays null unless OK is pressed,
	 * which getCores uses to detect a cancel.
	 */
	class CoreDialog extends Dialog {

		String selectedCores = null;

		CheckboxTableViewer lstitems;
		String fTitleString;
		Button okButton;

		/**
		 * Constructor for CoreDialog.
		 * 
		 * @param parent
		 */
		public CoreDialog(Shell parent, String title) {
			super(parent);
			fTitleString = title;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.window.Window#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite parent) {

			Composite pcomp = (Composite) super.createDialogArea(parent);
			// The first element is cast to ITargetDataElement below; setAffinity opens the dialog
			// only after checking that type.
			Object first = ((IStructuredSelection) selection).getFirstElement();
			Composite composite = new Composite(pcomp, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			composite.setLayout(layout);
			Label desc = new Label(composite, SWT.NONE);
			// With inherit set and a process selected, this reads "Set the CPUs that newly created
			// child threads of all existing threads in this process will run on".
			String descText = "Set the CPUs that ";
			if (inherit)
				descText += "newly created child\nthreads of ";
			if (((ITargetDataElement) (first)).getType() == ITargetElement.TYPE_PROC)
				descText += "all existing threads in this\nprocess will run on";
			else
				descText += "this thread will run on";

			desc.setText(descText);
			GridData gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalSpan = 2;
			desc.setLayoutData(gd);
			Group grp = new Group(composite, SWT.NONE);
			grp.setText("Available Cores: ");
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalSpan = 2;
			grp.setLayoutData(gd);
			layout = new GridLayout();
			layout.numColumns = 1;
			grp.setLayout(layout);
			lstitems = CheckboxTableViewer.newCheckList(grp, SWT.BORDER);

			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lstitems.getControl().setLayoutData(gd);

			lstitems.setContentProvider(new CoreListContentProvider());
			lstitems.setInput(first);
			lstitems.setAllChecked(true);
			// OK is disabled when the last check is cleared and enabled again when any row is
			// checked.
			lstitems.addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					if (lstitems.getCheckedElements().length == 0) {
						if (okButton != null) {
							okButton.setEnabled(false);
						}
					} else if (!okButton.getEnabled()) {
						if (okButton != null) {
							okButton.setEnabled(true);
						}
					}
				}
			});
			// Checks every row and makes sure OK is enabled again.
			Button selectAll = new Button(grp, SWT.NONE);
			selectAll.setText("Select All");
			selectAll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					lstitems.setAllChecked(true);
					if (!okButton.getEnabled()) {
						if (okButton != null) {
							okButton.setEnabled(true);
						}

					}
				}
			});
			gd = new GridData();
			gd.grabExcessHorizontalSpace = false;
			gd.verticalAlignment = SWT.TOP;
			selectAll.setLayoutData(gd);
			getShell().setText(fTitleString);
			// Asks the system element to refresh its CPU count. The resulting event is what makes
			// the provider rebuild the list; if creating the request fails, the list keeps the
			// count the model already had.
			final ITargetDataElement system = SystemHelper.getSystem((ITargetElement) first);
			try {
				ITargetRefreshRequest request = system.createRefreshRequest(new DataKey[] { IDataKeyList.sysNumCpus });
				request.setDisposeOnCompletion(true);
				request.showProgress(true);
				request.start();
			} catch (CoreException e1) {
			}

			return (composite);
		}

		/**
		 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar
		 */
		protected Control createButtonBar(Composite parent) {
			Control comp = super.createButtonBar(parent);
			// Dialog creates the button bar after the dialog area, so okButton is only known here;
			// the check listeners run later, on user input.
			okButton = getButton(IDialogConstants.OK_ID);
			return (comp);
		}

		/**
		 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed
		 */
		protected void cancelPressed() {
			super.cancelPressed();
		}

		/**
		 * @see org.eclipse.jface.dialogs.Dialog#okPressed
		 */
		protected void okPressed() {

			// space-separated list of the checked CPU indices
			selectedCores = new String();
			// Checked rows give 0-based indexes with a trailing space; checking CPU #1 and CPU #3
			// yields "0 2 ".
			final TableItem[] items = lstitems.getTable().getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i].getChecked()) {
					this.selectedCores += lstitems.getTable().indexOf(items[i]) + " ";
				}
			}
			super.okPressed();
		}

		public String getSelectedCores() {
			return (selectedCores);
		}

	}

	public SetCPUAffinity(boolean setInheritMask, ISelection selectedElement) {
		inherit = setInheritMask;
		selection = selectedElement;

	}

	/**
	 * Does nothing unless the first selected element is a thread or a process. Returns once the
	 * job is scheduled, not when the mask is set, and returns an empty string on every path.
	 */
	public String setAffinity() {
		if (selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			if (first instanceof ITargetDataElement && (((ITargetDataElement) first).getType() == ITargetElement.TYPE_THREAD | ((ITargetDataElement) first).getType() == ITargetElement.TYPE_PROC)) {
				final String cores = getCores();
				// A null list means the dialog was closed without OK, so no job is scheduled.
				if (cores == null)
					return "";
				final ITargetDataElement element = (ITargetDataElement) first;

				final Job ctlJob = new Job("Setting CPU Affinity") {

					/*
					 * (non-Javadoc)
					 * 
					 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
					 */
					protected IStatus run(IProgressMonitor monitor) {
						ITargetConnection connection = element.getTargetModel().getConnection();

						// When the connection is down or is not a qconn connection, the job ends
						// with OK status and changes nothing.
						if (connection.isConnected()) {
							ITargetConnectionType type = connection.getTargetConfiguration().getType();
							if (IQconnConnection.QCONN_CONNECTION_TYPE.equals(type.getType())) {
								TargetServiceCntl ctlservice = null;
								try {
									// The connection type's delegate supplies the qconn descriptor
									// that the control service talks through.
									IQConnDescriptor qconnDescriptor = (IQConnDescriptor) type.getDelegate().createConnectionObject(connection);
									ctlservice = new TargetServiceCntl(qconnDescriptor);

									int pid = 0;
									int tid = 0;
									// A process is addressed with tid 0; a thread supplies both
									// its pid and its tid.
									if (element.getType() == ITargetElement.TYPE_PROC) {
										pid = ProcessHelper.getPid(element);
									} else {
										pid = ThreadHelper.getPid(element);
										tid = ThreadHelper.getTid(element);
									}

									if (inherit == false)
										ctlservice.setRunmask(pid, tid, cores);
									else
										ctlservice.setInheritedRunmask(pid, tid, cores);
																		
								} catch (CoreException e) {
									return e.getStatus();
								}

								catch (IOException e) {
									// I/O failures become an ERROR status tagged with this
									// plugin's identifier, so the job reports them.
									return new Status(IStatus.ERROR, TargetQconnUIPlugin.getUniqueIdentifier(), -1, "Error setting CPU Affinity: " + e.getLocalizedMessage(), e); //$NON-NLS-1$                                                       
								} finally {
									// Once created, the control service is disposed whether the
									// call succeeds or fails.
									if (ctlservice != null)
										ctlservice.dispose();
								}
							}
						}
						return Status.OK_STATUS;
					}
				};
				ctlJob.schedule();
			}
		}
		return "";
	}

	/**
	 * Dialog opens in blocking mode, so this waits until the dialog closes and returns null unless
	 * OK was pressed.
	 */
	private String getCores() {
		String cores = null;
		TargetQconnUIPlugin plIn = TargetQconnUIPlugin.getDefault();
		IWorkbench wb = plIn.getWorkbench();
		IWorkbenchWindow ww = wb.getActiveWorkbenchWindow();
		Shell shell = ww.getShell();
		CoreDialog dlg = new CoreDialog(shell, "Bind Thread to Core");
		dlg.open();

		cores = dlg.getSelectedCores();

		return (cores);

	}

}
