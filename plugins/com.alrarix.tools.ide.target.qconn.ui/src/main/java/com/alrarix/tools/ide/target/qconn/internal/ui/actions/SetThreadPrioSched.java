/*
 * Changes the priority, and optionally the scheduling policy, of a thread or a process on a qconn
 * target. selectionChanged keeps the last selected data element. run accepts a thread or a
 * process, opens PrioSchedDialog and, on OK, sends the dialog's text result from a background Job
 * through TargetServiceCntl. The dialog fills a PrioritySchedulingBlock from the element's cached
 * priority and policy. When that data is missing, it disables the block and starts model refreshes
 * whose RequestListener fills the block later on the display thread. For a process, OK is enabled
 * once usable data is shown; for a thread, only once the user changes a value.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.actions;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshListener;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.ide.target.qconn.internal.ui.PrioritySchedulingBlock;
import com.alrarix.tools.utils.nto.QNXSched;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetThreadPrioSched implements IObjectActionDelegate {
	ITargetDataElement selection = null;
	private IWorkbenchPart part;

	public SetThreadPrioSched() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Used only for the shell of error dialogs.
		part = targetPart;
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run( IAction action ) {
		// Any other element type is ignored without a message.
		if ( selection == null
		     || (selection.getType() != ITargetElement.TYPE_THREAD && selection.getType() != ITargetElement.TYPE_PROC ) ) return;
		String PrioSched = getPrioSched();
		// Null means the dialog was cancelled or closed.
		if ( PrioSched == null ) return;
		final ITargetDataElement target = selection;
		
		Job ctlJob = new Job( "Setting thread attributes" ) { //$NON-NLS-1$
			@Override
			protected IStatus run( IProgressMonitor monitor ) {
				ITargetConnection connection = target.getTargetModel().getConnection();
				if ( connection.isConnected() ) {
					ITargetConnectionType type = connection.getTargetConfiguration().getType();
					if ( type.matchesType("com.alrarix.tools.ide.target.qconn") ) { //$NON-NLS-1$
						TargetServiceCntl ctlservice = null;
						try {
							IQConnDescriptor qconnDescriptor = (IQConnDescriptor)type.getDelegate().createConnectionObject(connection); 
							ctlservice = new TargetServiceCntl(qconnDescriptor); 
							// A thread is addressed by its process and thread ID. A process is
							// sent with thread ID 0 and the same text.
							if(target.getType() == ITargetElement.TYPE_THREAD){  
								ctlservice.setThreadPrioSched(ThreadHelper.getPid(target),ThreadHelper.getTid(target),PrioSched);
							} else
							if(target.getType() == ITargetElement.TYPE_PROC){
							    ctlservice.setThreadPrioSched(ProcessHelper.getPid(target), 0,PrioSched);
							}
						} 
						catch (CoreException e) {
							TargetQconnUIPlugin.errorDialog( part.getSite().getShell(), "Internal Error","Internal Error", e);
						} 
						catch (IOException e) {
							TargetQconnUIPlugin.errorDialog( part.getSite().getShell(), "Internal Error","Internal Error", e);
						}
						finally {
							if (ctlservice != null)
								ctlservice.dispose();
						}
					}
				}
				// OK is returned even after a failure or when nothing was sent, because failures
				// surface through the error dialogs.
				return Status.OK_STATUS;
			}
		};
		ctlJob.schedule();
	}	
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	@Override
	public void selectionChanged( IAction action, ISelection selection ) {
		if ( selection instanceof IStructuredSelection ) {
			// A selection whose first element is not a data element, including an empty one,
			// leaves the previous element in place.
			if ( ((IStructuredSelection)selection).getFirstElement() instanceof ITargetDataElement )
				this.selection = (ITargetDataElement)((IStructuredSelection)selection).getFirstElement();
		}
	}
	
	private String getPrioSched() {
		Shell shell = TargetQconnUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();

		PrioSchedDialog dlg = new PrioSchedDialog(shell,"Set Priority/Scheduling Algorithm");
		dlg.open();
		return dlg.getThreadPrioSched();
	}
	/**
	 * initialPrio and initialSchedAlgo hold the values last loaded by hasSchedData. newPrio and
	 * newSchedAlgo record whether the block now differs from them, and okPressed uses newSchedAlgo
	 * to decide whether a policy goes into the result.
	 */
	class PrioSchedDialog extends Dialog {
    	String threadPrioSched;
    	String fTitleString;
    	Button okButton;
    	boolean newSchedAlgo = false;
		boolean newPrio = false;
		int initialPrio = 0;
		int initialSchedAlgo = 0;
    	private PrioritySchedulingBlock psblock;
    	
		public PrioSchedDialog(Shell parent, String title) {
			super(parent);
			fTitleString = title;
			setShellStyle(getShellStyle() | SWT.RESIZE );
		}

		protected Control createDialogArea(Composite parent) {
			Composite pcomp = (Composite) super.createDialogArea(parent);
			boolean isProcess = selection.getType() == ITargetElement.TYPE_PROC;  // we actually show the data for thread 1
			psblock = new PrioritySchedulingBlock(pcomp, SWT.NONE,isProcess) {
				// Each selection event recomputes both change flags and enables OK if either
				// differs, so moving a value back to its loaded one disables OK again. okButton is
				// assigned in createButtonBar, which JFace runs after createDialogArea and before
				// the dialog can receive user input.
				public void widgetSelected(SelectionEvent e) {
					newPrio = initialPrio != getPriority();
					newSchedAlgo = initialSchedAlgo != getSched();
					okButton.setEnabled(newSchedAlgo | newPrio);
				}
        	};
        	psblock.setLayoutData(new GridData(GridData.FILL_BOTH));
		    getShell().setText(fTitleString);
		    
		    // With cached data the block starts filled and enabled. Without it, the block stays
		    // disabled until a refresh brings the data.
		    if ( hasSchedData(selection) ) {
		    	psblock.setPriority(initialPrio);
		    	psblock.setSched(initialSchedAlgo);
		    }
		    else {
		    	psblock.setEnabled(false);
		    	refreshData(selection);
		    }
		    return psblock;
		}
		/**
		 * Only targetRefreshComplete acts. An aborted or failed refresh leaves the block and the
		 * OK button disabled.
		 */
		public class RequestListener implements IRefreshListener {

			@Override
			public void refreshAborted( IRefreshRequest request ) {
			}

			@Override
			public void refreshed( IRefreshRequest request ) {
			}

			@Override
			public void refreshFailed( IRefreshRequest request, String message ) {
			}

			@Override
			public void targetRefreshComplete( ITargetRefreshRequest request ) {
				final IRefreshRequest[] requests = request.getRefreshRequests();
				for ( int i=0; i<requests.length; i++ ) {
					ITargetDataElement element = requests[i].getElement();
					// A finished children refresh of the process means thread 1 may now exist.
					// If it does, start the priority and policy refresh through refreshData; stop
					// scanning this batch either way.
					if ( element.getType() == ITargetElement.TYPE_PROC ) {
						if ( ProcessHelper.getThread(1,element) != null )
							refreshData( requests[i].getElement() );
						break;
					}
					// && binds before ||. The update runs when the completed element is the
					// selection itself, or is a child of it (thread 1 of a selected process) that
					// has data. For a selected thread, matching the element is enough, and the
					// runnable checks the data again.
					if ( selection.equals(element) || element.getParent().equals(selection) && hasSchedData(requests[i].getElement()) ) {
							// Widget updates go through asyncExec because SWT widgets may only be
							// touched on the display thread, and this callback may arrive on
							// another thread.
							part.getSite().getShell().getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									// The dialog may have been closed before the refresh finished.
									if ( !psblock.isDisposed() ) {
										// This call reloads initialPrio and initialSchedAlgo, so
										// later widgetSelected comparisons use the freshly loaded
										// values.
										if ( hasSchedData(selection) ) {
											psblock.setPriority(initialPrio);
									    	psblock.setSched(initialSchedAlgo);
											psblock.setEnabled(true);
											// For a thread, OK keeps its current state and waits
											// for a change in the block.
											if ( selection.getType() == ITargetElement.TYPE_PROC )
												okButton.setEnabled(true);
										}
										else {
											psblock.setEnabled(false);
										}
									}
								}
							});
					}
				}
			}			
		}	
		/**
		 * Works in two steps for a process. If thread 1 is not in the model yet, it refreshes the
		 * process's children and returns. The listener calls back here once thread 1 exists, and
		 * that second call requests the priority and policy of thread 1. A thread goes straight to
		 * that request. The parameter shadows the selection field.
		 */
		private void refreshData( ITargetDataElement selection ) {
			ITargetDataElement thread = null;
			if ( selection.getType() == ITargetElement.TYPE_PROC ) {				
				if ( (thread = ProcessHelper.getThread(1,selection)) == null ) {
					try {
						ITargetRefreshRequest request = selection.createRefreshRequest(new DataKey[] {IDataKeyList.children});						
						request.addRefreshListener(new RequestListener());						
						request.showProgress(true);						
						// Each request disposes itself when done, so every call here builds a new
						// request and a new listener.
						request.setDisposeOnCompletion(true);						
						request.start();
					} 
					catch ( CoreException e ) {
						reportRefreshError(e);
					}
					return;
				}
			}
			else {
				thread = selection;
			}
			try {
				ITargetRefreshRequest request = thread.createRefreshRequest(new DataKey[]{IDataKeyList.threadPriority, IDataKeyList.threadPolicy});				
				request.addRefreshListener(new RequestListener());
				request.showProgress(true);
				request.setDisposeOnCompletion(true);
				request.start();
			} 
			catch ( CoreException e ) {
				e.printStackTrace();
				reportRefreshError(e);
			}			
		}
		/**
		 * Shows the error on the display thread through asyncExec, so it works whether called from
		 * the dialog or from a refresh callback.
		 */
		private void reportRefreshError( final CoreException e ) {
			final Shell shell = part.getSite().getShell();
			shell.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					TargetQconnUIPlugin.errorDialog( shell, "Internal Error","Internal Error", e);
				}
			});
		}
		/**
		 * Returns true only with a priority other than -1 and a policy index of 0 or above. Both values
		 * are stored in initialPrio and initialSchedAlgo even when it returns false.
		 */
		private boolean hasSchedData( ITargetDataElement selection ) {
			ITargetDataElement thread = null; 
			
			if ( selection.getType() == ITargetElement.TYPE_PROC ) {
				thread = ProcessHelper.getThread(1,selection);
			}
			else {
				thread = selection;
			}
			
			if (thread != null){
				initialPrio = ThreadHelper.getPriority(thread);
				// The index is shifted down by one. For example, a policyNameIndex of 3 stores 2. The
				// policy is kept as its name.
				initialSchedAlgo = QNXSched.policyNameIndex(String.valueOf(thread.getData(IDataKeyList.threadPolicy))) - 1;
				// A priority of -1 or a negative shifted index both count as missing. For example,
				// a policyNameIndex of 0 shifts to -1 and fails the check, while 1 shifts to 0 and
				// passes.
				if ( initialPrio == -1 || initialSchedAlgo <0  ) {
					return false;
				}
				return true;
			}
			return false;
		}
		protected Control createButtonBar(Composite parent) {
			Control comp = super.createButtonBar(parent);
			// getButton returns the button only after super.createButtonBar has created it.
			okButton = getButton(OK);
			// For a thread, OK starts disabled until something changes. For a process it is
			// enabled as soon as the block has data.
			if ( selection.getType() == ITargetElement.TYPE_THREAD || !hasSchedData(selection) ) 
		    	okButton.setEnabled(false);
			return comp;
		}
		protected void cancelPressed() {
			// threadPrioSched also stays null if the window is closed without a button, since only
			// okPressed sets it.
			threadPrioSched = null;
			super.cancelPressed();
		}
		protected void okPressed() {
			// The value is read before super.okPressed closes the dialog and disposes the block.
			// For example, priority 10 with a changed policy at index 1 gives "10 r", and with an
			// unchanged policy gives "10". An index other than 0, 1 or 2 adds nothing.
			threadPrioSched = Integer.toString(psblock.getPriority());

			if(newSchedAlgo){
				switch(psblock.getSched()){
				case 0:
					threadPrioSched += " f"; //$NON-NLS-1$
					break;
				case 1:
					threadPrioSched += " r"; //$NON-NLS-1$
					break;
				case 2:
					threadPrioSched += " o"; //$NON-NLS-1$
					break;
				}
			} 

			super.okPressed();
		}
		/**
		 * return the thread priority number and sched alg, or null if the dialog was cancelled
		 */
		public String getThreadPrioSched() {
			return threadPrioSched;
		}
	}		
}
