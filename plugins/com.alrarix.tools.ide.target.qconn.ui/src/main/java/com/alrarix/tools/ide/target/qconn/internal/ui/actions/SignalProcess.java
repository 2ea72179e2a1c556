/*
 * Sends a signal, chosen by name in a dialog, to a process on a qconn target. selectionChanged
 * stores the selection, and run checks that its first element is a process. run then gets a signal
 * number from getSignal, which reopens SignalDialog until the text names a known signal or the
 * user cancels. A background Job opens a TargetServiceCntl on the connection's descriptor, calls
 * kill with the process ID and signal, and disposes the service in a finally block.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.actions;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.utils.nto.QNXSignal;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;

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

public class SignalProcess implements IObjectActionDelegate {
	ISelection selection = null;

	public SignalProcess() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	@Override
	public void run( IAction action ) {
		if ( selection instanceof IStructuredSelection ) {
			Object first = ((IStructuredSelection)selection).getFirstElement();
					// Only the first element counts, and only when it is a process.
					if ( first instanceof ITargetDataElement && ((ITargetDataElement)first).getType() == ITargetElement.TYPE_PROC ) {
						int signal = getSignal();
						// -1 means cancel. getSignal never returns -2, so any other value is a
						// signal number.
						if (signal < 0) return;
						final ITargetDataElement element = (ITargetDataElement)first;
						Job ctlJob = new Job( "Sending signal to process" ) { //$NON-NLS-1$
							@Override
							protected IStatus run( IProgressMonitor monitor ) {
								ITargetConnection connection = element.getTargetModel().getConnection();
								// If the connection is down or is not a qconn type, nothing is
								// sent and OK is returned.
								if ( connection.isConnected() ) {
									ITargetConnectionType type = connection.getTargetConfiguration().getType();
									if ( type.matchesType("com.alrarix.tools.ide.target.qconn") ) { //$NON-NLS-1$
										TargetServiceCntl ctlservice = null;
										try {
											IQConnDescriptor qconnDescriptor = (IQConnDescriptor)type.getDelegate().createConnectionObject(connection); 
											ctlservice = new TargetServiceCntl(qconnDescriptor); 
											ctlservice.kill(ProcessHelper.getPid(element),signal);
										} catch (CoreException e) {
											// Failures become the Job's error status instead of a
											// dialog, which is why this class keeps no part or
											// shell. An IOException is wrapped in an ERROR status
											// that carries its message.
											return e.getStatus();
										} catch (IOException e) {
											return new Status(IStatus.ERROR,
													TargetQconnUIPlugin.getUniqueIdentifier(),
													-1,
													"Error sending signal: " + e.getLocalizedMessage(), //$NON-NLS-1$
													e);
										} finally {
											// The service is disposed whenever it was built,
											// including after a failed kill.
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
	}
	class SignalDialog extends Dialog {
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
		    GridLayout layout;
		    GridData gd;

		    layout = new GridLayout();
		    layout.numColumns = 2;
		    composite.setLayout(layout);

		    Label lbl = new Label(composite, SWT.NONE);
		    lbl.setText("Signal: ");
		    gd = new GridData();
		    gd.horizontalAlignment = SWT.FILL;
		    gd.grabExcessHorizontalSpace = true;
		    lbl.setLayoutData(gd);

		    // A DROP_DOWN combo without READ_ONLY is editable, so the user can type a name that is
		    // not in the list. getSelectedSignal handles that case.
		    lstitems = new Combo(composite, SWT.DROP_DOWN);
		    gd = new GridData();
		    gd.horizontalAlignment = SWT.FILL;
		    gd.grabExcessHorizontalSpace = true;
		    lstitems.setLayoutData(gd);
		    
		    // Takes the names of signals 1 to 64 and sorts them alphabetically, so the list
		    // follows the names, not the numbers.
		    String[] sigstrings = new String[64];
		    for (int i = 0;i < 64; i++){
		    	sigstrings[i] = QNXSignal.toString(i+1);
		    }
		    Arrays.sort(sigstrings);
		    for (int i = 0;i < sigstrings.length; i++){
		    	lstitems.add(sigstrings[i]);
		    }

			// Preselects the name for signal number 15. If that name is not in the list, indexOf
			// gives -1 and SWT ignores the select.
			lstitems.select(lstitems.indexOf(QNXSignal.toString(15)));
			lstitems.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Tracks picks from the list. Typed text is taken only in okPressed.
					signalstring = lstitems.getText();					
				}
			});
			getShell().setText(fTitleString);
		    return composite;
		}
		@Override
		protected void cancelPressed() {
			signalstring = null;
			super.cancelPressed();
		}
		@Override
		protected void okPressed() {
			// The text is read before super.okPressed closes the dialog and disposes the combo.
			signalstring = lstitems.getText();
			super.okPressed();
		}
		/**
		 * @return signal
		 * -1 for cancel
		 * -2 for bad signal selected
		 */
		public int getSelectedSignal() {
			// The return-code check is needed because a pick from the list sets signalstring
			// before any button is pressed. Closing the window after a pick must still count as
			// cancel.
			if ( signalstring == null || getReturnCode() != OK) return -1;
			int index = QNXSignal.findSignal(signalstring); 
			// A negative result from findSignal maps to -2. Any other result is used as the signal
			// number unchanged.
			if (index < 0) return -2;
			return index;
		}
	}		

	/**
	 * Each pass opens a new dialog. On -2 it shows an error and asks again, so the loop ends only
	 * on a known signal or on -1.
	 */
	private int getSignal() {
		int sig;
		Shell shell = TargetQconnUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		do{
			SignalDialog dlg = new SignalDialog(shell,"Deliver Signal");
			dlg.open();
			sig = dlg.getSelectedSignal();
			if ( sig == -2) MessageDialog.openError(shell,"Invalid Signal","Invalid signal");
		}while( sig == -2);
		return sig;		
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged( IAction action, ISelection selection ) {
		// Stored unfiltered; run does the type checks.
		this.selection = selection;
	}
	
}
