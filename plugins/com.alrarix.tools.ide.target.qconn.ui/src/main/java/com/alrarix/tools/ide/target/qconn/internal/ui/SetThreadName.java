/*
 * Lets the user rename a thread on a connected target. run checks that the first selected element
 * is a thread, asks for the name in a modal dialog, then schedules a background job that sends it
 * through a control service. The selection comes from selectionChanged and the workbench part from
 * setActivePart; the job uses that part's shell for error dialogs. The job acts only when the
 * connection is up and of the qconn type, and it disposes any service it created. Cancelling the
 * dialog stops the action, but an empty name is still sent.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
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
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Implementation of SetName thread action.
 */
public class SetThreadName implements IObjectActionDelegate {

	ISelection selection = null;
	private IWorkbenchPart part;


	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		// Only the first element of a structured selection is used; any other selection kind makes
		// run do nothing.
		if (selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			if (!(first instanceof ITargetDataElement))
				return;
			
			if (((ITargetDataElement)first).getType() != ITargetElement.TYPE_THREAD) { 
				return;
			}
			
			// getName blocks until the dialog closes; null means the dialog ended any way other
			// than OK.
			String name = getName();
			if (name == null)
				return;
			
			// Final copy so the anonymous job can read the element after run returns.
			final ITargetDataElement element = (ITargetDataElement) first;
			
			// Target traffic runs in a job so the dialog's caller does not wait on the connection.
			Job ctlJob = new Job("Setting thread attributes") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {					
					ITargetConnection connection = element.getTargetModel().getConnection();
					// A dropped connection ends the job quietly with an OK status and no message.
					if (connection.isConnected() == false)
						return Status.OK_STATUS;
					ITargetConnectionType type = connection.getTargetConfiguration().getType();
					if (IQconnConnection.QCONN_CONNECTION_TYPE.equals(type.getType())) {
						TargetServiceCntl ctlservice = null;
						try {
							// The cast to IQConnDescriptor relies on the qconn type check just
							// above.
							IQConnDescriptor qconnDescriptor = (IQConnDescriptor)type.getDelegate().createConnectionObject(connection);
							ctlservice = new TargetServiceCntl(qconnDescriptor);
						
							ctlservice.setThreadName(ThreadHelper.getPid(element), ThreadHelper.getTid(element), name);
				
						} catch (CoreException e) {
							// Failures open an error dialog on the part's shell, and the job still
							// returns OK.
							TargetQconnUIPlugin.errorDialog(part.getSite().getShell(), "Internal Error",	"Internal Error", e);
						} catch (IOException e) {
							TargetQconnUIPlugin.errorDialog(part.getSite().getShell(), "Internal Error",	"Internal Error", e);
						} finally {
							// ctlservice stays null if the descriptor or the service could not be
							// created, so only a service that was built gets disposed.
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
	 * Opens the dialog on the active workbench window's shell and returns its text, or null unless
	 * OK was pressed.
	 */
	private String getName() {
		Shell shell = TargetQconnUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		NameDialog dlg = new NameDialog(shell, "Set Thread Name");
		dlg.open();
		return dlg.getThreadName();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
	
	/**
	 * Modal dialog with one text field; threadName starts null and only okPressed sets it, so
	 * closing the window or cancelling leaves null.
	 */
	class NameDialog extends Dialog {
		String threadName;
		Text Name;
		String fTitleString;
		
		public NameDialog(Shell parent, String title) {
			super(parent);
			fTitleString = title;
		}
		
		protected Control createDialogArea(Composite parent) {
			Composite pcomp = (Composite) super.createDialogArea(parent);
			
			Composite composite = new Composite(pcomp, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			composite.setLayout(layout);
			Group grp = new Group(composite, SWT.NONE);
			grp.setText("Thread Name"); //$NON-NLS-1$
			GridData gd = new GridData(); 
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			grp.setLayoutData(gd);

			layout = new GridLayout();
			layout.numColumns = 1;
			grp.setLayout(layout);
			Label lbl = new Label(grp, SWT.NONE);
			// An empty box gives an empty string rather than null, so it passes the null check in
			// run and is sent as the new name.
			lbl.setText("Enter the new name for the thread.  Leave the text box empty if you\nwish to clear the thread name");  
			gd = new GridData(); 
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lbl.setLayoutData(gd);
			Name = new Text(grp, SWT.BORDER);
			// Typed names are capped at 100 characters.
			Name.setTextLimit(100);
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			Name.setLayoutData(gd);
			
			// The title goes onto the shell that Dialog has already created by the time this
			// method runs.
			getShell().setText(fTitleString);
			return composite;
		}
		  
		/**
		 * Clears any value so a cancelled dialog always reports null.
		 */
		protected void cancelPressed() {
			threadName = null;
			super.cancelPressed();
		}

		protected void okPressed() {
			threadName = Name.getText();
			super.okPressed();
		}
		
		public String getThreadName() {
			return threadName;
		}
	}
}
