/*
 * Renames a thread on a target reached over a qconn connection, from a context-menu action on a
 * thread element. The workbench hands the current selection to selectionChanged and the part to
 * setActivePart. run checks that the first selected item is a thread and asks for the new name in
 * a modal NameDialog on the calling thread. It then passes the change to a background Job, which
 * opens a TargetServiceCntl on the connection's descriptor, sends the process ID, thread ID and
 * name, and disposes the service in a finally block.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.actions;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;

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

public class SetThreadName implements IObjectActionDelegate {
	ISelection selection = null;
	private IWorkbenchPart part;

	public SetThreadName() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Kept only so the Job can find a shell for its error dialogs.
		part = targetPart;
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run( IAction action ) {
		if ( selection instanceof IStructuredSelection ) {
			Object first = ((IStructuredSelection)selection).getFirstElement();
					// Only the first element counts, so a multi-selection renames just that one
					// thread.
					if ( first instanceof ITargetDataElement && ((ITargetDataElement)first).getType() == ITargetElement.TYPE_THREAD ) {
						String name = getName();
						// Null means the dialog was cancelled or closed. An empty string is a real
						// value and is sent, which the dialog label offers as the way to clear the
						// name.
						if (name == null) return;
						final ITargetDataElement element = (ITargetDataElement)first;
						// The send runs in a Job so the action returns without waiting on the
						// target. The element and name are captured as final locals for it.
						Job ctlJob = new Job( "Setting thread attributes" ) { //$NON-NLS-1$
							@Override
							protected IStatus run( IProgressMonitor monitor ) {
								ITargetConnection connection = element.getTargetModel().getConnection();
								// When the connection is down or is not of the qconn type, nothing
								// is sent and no message is shown.
								if ( connection.isConnected() ) {
									ITargetConnectionType type = connection.getTargetConfiguration().getType();
									if ( type.matchesType("com.alrarix.tools.ide.target.qconn") ) { //$NON-NLS-1$
										TargetServiceCntl ctlservice = null;
										try {
											// The connection type's delegate builds the connection
											// object. The cast to IQConnDescriptor relies on the
											// matchesType check above limiting this path to qconn.
											IQConnDescriptor qconnDescriptor = (IQConnDescriptor)type.getDelegate().createConnectionObject(connection); 
											ctlservice = new TargetServiceCntl(qconnDescriptor);
											ctlservice.setThreadName(ThreadHelper.getPid(element), ThreadHelper.getTid(element),name);
										} 
										catch (CoreException e) {
											TargetQconnUIPlugin.errorDialog( part.getSite().getShell(), "Internal Error","Internal Error", e);
										} 
										catch (IOException e) {
											TargetQconnUIPlugin.errorDialog( part.getSite().getShell(), "Internal Error","Internal Error", e);
										}
										finally {
											// The service is disposed whenever it was built,
											// including after an error from setThreadName. If the
											// constructor threw, there is nothing to dispose.
											if (ctlservice != null)
												ctlservice.dispose();
										}
									}
								}
								// OK is returned even after a failure, because failures are
								// reported through the error dialogs rather than as the Job's
								// status.
								return Status.OK_STATUS;
							}
						};
						ctlJob.schedule();
					}
				}		
	}
	
	/**
	 * Blocks in open() until the dialog closes. The result is then read from the dialog object,
	 * after its widgets are gone.
	 */
	private String getName() {
		Shell shell = TargetQconnUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();

		NameDialog dlg = new NameDialog(shell,"Set Thread Name");
		dlg.open();
		return dlg.getThreadName();
	}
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
		    GridLayout layout;
		    GridData gd;

		    layout = new GridLayout();
		    layout.numColumns = 1;
		    composite.setLayout(layout);

		    Group grp = new Group(composite, SWT.NONE);
		    grp.setText("Thread Name");
		    
		    gd = new GridData();
		    gd.horizontalAlignment = SWT.FILL;
		    gd.grabExcessHorizontalSpace = true;
		    grp.setLayoutData(gd);
		    layout = new GridLayout();
		    layout.numColumns = 1;
		    grp.setLayout(layout);
		    
		    Label lbl = new Label(grp, SWT.NONE);
		    lbl.setText("Enter the new name for the thread.  Leave the text box empty if you\nwish to clear the thread name");
		    
		    gd = new GridData();
		    gd.horizontalAlignment = SWT.FILL;
		    gd.grabExcessHorizontalSpace = true;
		    lbl.setLayoutData(gd);

		    // The Text widget caps input at 100 characters.
		    Name = new Text(grp, SWT.BORDER);
		    Name.setTextLimit(100);
		    gd = new GridData();
		    gd.horizontalAlignment = SWT.FILL;
		    gd.grabExcessHorizontalSpace = true;
		    Name.setLayoutData(gd);

			getShell().setText(fTitleString);
		    return composite;
		}
		protected void cancelPressed() {
			// threadName also stays null if the window is closed without either button, since only
			// okPressed sets it.
			threadName = null;
			super.cancelPressed();
		}
		protected void okPressed() {
			// The text is read before super.okPressed closes the dialog and disposes the Text
			// widget. getThreadName is only called after open returns.
			threadName = Name.getText();
			super.okPressed();
		}
		/**
		 * return the thread name, or null if the dialog was cancelled
		 */
		public String getThreadName() {
			return threadName;
		}
	}		

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	@Override
	public void selectionChanged( IAction action, ISelection selection ) {
		// Stored unfiltered; run does the type checks.
		this.selection = selection;
	}
	
}
