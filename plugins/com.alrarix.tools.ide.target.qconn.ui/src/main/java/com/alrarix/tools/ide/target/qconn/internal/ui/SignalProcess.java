/*
 * Sends a signal to a selected process on a connected target. run accepts only a process element.
 * getSignal keeps showing a SignalDialog until the user picks a known signal name or cancels. A
 * background job then calls kill on a control service with the process id and the signal. Failures
 * become the job's returned error status, while a dropped or non-qconn connection ends the job
 * with OK and does nothing.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.qconn.internal.ui.actions.TargetQconnUIPlugin;
import com.alrarix.tools.utils.nto.QNXSignal;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceCntl;

import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Implementation of Signal Process action.
 */
public class SignalProcess implements IObjectActionDelegate{

	ISelection selection = null;

	public SignalProcess() {
		super();
	}

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// Only the first element of a structured selection is used; anything else leaves run with
		// nothing to do.
		if (selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			if (!(first instanceof ITargetDataElement))
				return;
			
			if (((ITargetDataElement)first).getType() != ITargetElement.TYPE_PROC)
				return;

			int signal = getSignal();
			// -1 means cancelled; -2 never gets here because getSignal repeats the dialog for it.
			if (signal < 0)
				return;
			
			final ITargetDataElement element = (ITargetDataElement) first;
			
			// signal is effectively final, so the anonymous job can capture it.
			Job ctlJob = new Job("Sending signal to process") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {					
					ITargetConnection connection = element.getTargetModel().getConnection();
					if (connection.isConnected() == false)
						return Status.OK_STATUS;
					ITargetConnectionType type = connection.getTargetConfiguration().getType();
					if (IQconnConnection.QCONN_CONNECTION_TYPE.equals(type.getType())) {
						TargetServiceCntl ctlservice = null;
						try {
							IQConnDescriptor qconnDescriptor = (IQConnDescriptor)type.getDelegate().createConnectionObject(connection);
							ctlservice = new TargetServiceCntl(qconnDescriptor);
						
							ctlservice.kill(ProcessHelper.getPid(element), signal);
				
						} catch (CoreException e) {
							// Errors go back to the job framework as its result instead of opening
							// a dialog.
							return e.getStatus();
						} catch (IOException e) {
							// Wraps the I/O failure in an error status under the plugin's
							// identifier, keeping the exception as its cause.
							return new Status(Status.ERROR, TargetQconnUIPlugin.getUniqueIdentifier(), -1, "Error sending signal: " + e.getLocalizedMessage(), e);
						} finally {
							// Disposes the service only if it was created, whatever the outcome.
							if (ctlservice != null)
								ctlservice.dispose();
						}
					}
					return Status.OK_STATUS;
				}			
			};
			ctlJob.schedule();
		}
	}

	/**
	 * Signal picker. The combo is DROP_DOWN and therefore editable, so free text can reach
	 * getSelectedSignal and fail to match.
	 */
	class SignalDialog extends Dialog 
	{
		String signalstring;
		Combo lstitems;
		String fTitleString;
		
		public SignalDialog(Shell parent, String title) {
			super(parent);
			fTitleString = title;
		}
		
		protected Control createDialogArea(Composite parent) {
			Composite pcomp = (Composite) super.createDialogArea(parent);
			Composite composite = new Composite(pcomp, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			composite.setLayout(layout);
			Label lbl = new Label(composite, SWT.NONE);
			lbl.setText("Signal: ");   //$NON-NLS-1$
			GridData gd = new GridData(); 
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lbl.setLayoutData(gd);
			
			lstitems = new Combo(composite,SWT.DROP_DOWN);
			gd = new GridData(); 
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lstitems.setLayoutData(gd);
			// Names for signals 1 to 64 are sorted as strings, so the list runs in name order, not
			// number order.
			String[] sigstrings = new String[64];
			for (int i=0;i<64;i++) {
				sigstrings[i] = QNXSignal.toString(i+1);
			}
			Arrays.sort(sigstrings);
			for (int i=0;i<sigstrings.length;i++){
				lstitems.add(sigstrings[i]);
			}
			// preselect SIGTERM
			lstitems.select(lstitems.indexOf(QNXSignal.toString(15)));
			// Tracks list picks, though okPressed reads the text again so that typed input counts
			// too.
			lstitems.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					signalstring = lstitems.getText();
				}
			});
			
			getShell().setText(fTitleString);
			return composite;
		}
		
		protected void cancelPressed() {
			signalstring = null;
			super.cancelPressed();
		}

		protected void okPressed() {
			signalstring = lstitems.getText();
			super.okPressed();
		}
		
		/**
		 * Returns -1 when there is no string (cancel), -2 when findSignal rejects the text,
		 * otherwise the value findSignal returned.
		 */
		public int getSelectedSignal() {
			if (signalstring == null)
				return -1;
			
			int index = QNXSignal.findSignal(signalstring);
			if (index < 0)
				return -2;
				
			return index;
		}
	}
		
	
	/**
	 * Loops while the answer is -2, showing an error each time, so the result is either a found
	 * signal or -1.
	 */
	private int getSignal() {
		Shell shell = TargetQconnUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		
		int sig;
		do {
			SignalDialog dlg = new SignalDialog(shell, "Deliver Signal");
			// Any close other than OK counts as cancel, giving -1.
			if (dlg.open() == Dialog.OK)
				sig = dlg.getSelectedSignal();
			else
				sig = -1;
			if (sig == -2) 
				MessageDialog.openError(shell, "Invalid Signal", "Invalid signal");
		} while (sig == -2);
		
		return sig;
	}
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	}

}
