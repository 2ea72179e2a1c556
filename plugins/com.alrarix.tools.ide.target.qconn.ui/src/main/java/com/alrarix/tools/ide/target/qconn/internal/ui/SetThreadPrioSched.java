/*
 * Changes the priority, and optionally the scheduling algorithm, of a selected thread or process
 * on a connected target. selectionChanged keeps the first selected data element, and run opens
 * PrioSchedDialog. A confirmed dialog yields a string that a background job passes to the control
 * service, with thread id 0 when a process is selected. The dialog reads current values from the
 * thread, or from thread 1 for a process. When these are missing it disables its controls and
 * starts refresh requests whose listener fills the block in later on the UI thread. The dialog's
 * initialPrio and initialSchedAlgo fields, written by hasSchedData, carry the values between
 * dialog, listener and change checks.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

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
import org.eclipse.jface.dialogs.IDialogConstants;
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
	/**
	 * Holds the last first-selected ITargetDataElement; selections of other kinds leave it
	 * unchanged rather than clearing it.
	 */
	ITargetDataElement selection = null;
	private IWorkbenchPart part;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		
		// Only threads and processes are handled; null or any other type makes run return before
		// the dialog opens.
		if ((selection == null) || !((selection.getType() == ITargetElement.TYPE_THREAD) ||
				(selection.getType() == ITargetElement.TYPE_PROC))) {
			return;
		}
		String PrioSched = getPrioSched();
		// null means the dialog was cancelled or closed without OK.
		if (PrioSched == null) return;
		final ITargetDataElement target = selection;
						
		Job ctlJob = new Job("Setting thread attributes") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {					
				// The element is captured when the job is scheduled, so later selections do not affect it.
				ITargetConnection connection = target.getTargetModel().getConnection();
				if (connection.isConnected() == false)
					return Status.OK_STATUS;
				ITargetConnectionType type = connection.getTargetConfiguration().getType();
				if (IQconnConnection.QCONN_CONNECTION_TYPE.equals(type.getType())) {
					TargetServiceCntl ctlservice = null;
					try {
						IQConnDescriptor qconnDescriptor = (IQConnDescriptor)type.getDelegate().createConnectionObject(connection);
						ctlservice = new TargetServiceCntl(qconnDescriptor);
						
						// A thread sends its own pid and tid; a process sends its pid with tid 0.
						if (target.getType() == ITargetElement.TYPE_THREAD) {
							ctlservice.setThreadPrioSched(ThreadHelper.getPid(target), ThreadHelper.getTid(target), PrioSched);
						} else if (target.getType() == ITargetElement.TYPE_PROC) {
							ctlservice.setThreadPrioSched(ProcessHelper.getPid(target), 0, PrioSched);
						}
				
					} catch (CoreException e) {
						// Errors open a dialog on the part's shell, and the job still returns OK.
						TargetQconnUIPlugin.errorDialog(part.getSite().getShell(), "Internal Error",	"Internal Error", e);
					} catch (IOException e) {
						TargetQconnUIPlugin.errorDialog(part.getSite().getShell(), "Internal Error",	"Internal Error", e);
					} finally {
						// ctlservice is null when creation threw, so only a built service is
						// disposed.
						if (ctlservice != null)
							ctlservice.dispose();
					}
				}
				return Status.OK_STATUS;
			}			
		};
		ctlJob.schedule();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if ((selection instanceof IStructuredSelection) && (((IStructuredSelection) selection).getFirstElement() instanceof ITargetDataElement)) {
			this.selection = (ITargetDataElement) ((IStructuredSelection) selection).getFirstElement();
		}
	}
	
	private String getPrioSched() {
		Shell shell = TargetQconnUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();		 
		PrioSchedDialog dlg = new PrioSchedDialog(shell, "Set Priority/Scheduling Algorithm");
		dlg.open();
		return dlg.getThreadPrioSched();
	}

	
	/**
	 * Dialog around a PrioritySchedulingBlock. threadPrioSched stays null unless OK is pressed,
	 * and okButton is only set once createButtonBar has run.
	 */
	class PrioSchedDialog extends Dialog {
		String threadPrioSched;
		String fTitleString;
		Button okButton;
		/**
		 * Set by the block's selection handler when the current choice differs from the initial
		 * value; okPressed reads newSchedAlgo.
		 */
		boolean newSchedAlgo = false;
		boolean newPrio = false;
		int initialPrio = 0, initialSchedAlgo = 0;
		
		private PrioritySchedulingBlock psblock;
		
		public PrioSchedDialog(Shell parent, String title) {
			super(parent);
			fTitleString = title;
			setShellStyle(getShellStyle() | SWT.RESIZE);
		}

		protected Control createDialogArea(Composite parent) {
			Composite pcomp = (Composite) super.createDialogArea(parent);
			
			boolean isProcess = (selection.getType() == ITargetElement.TYPE_PROC);
			// The handler compares each pick with the initial values. With initial priority 10 and
			// scheduling 1, picking priority 12 enables OK; going back to 10 disables it again.
			// okButton exists by then because Dialog builds the button bar right after the dialog
			// area.
			psblock = new PrioritySchedulingBlock(pcomp, SWT.NONE, isProcess) {
				public void widgetSelected(SelectionEvent e) {
					newPrio = (initialPrio != getPriority());
					newSchedAlgo = (initialSchedAlgo != getSched());
					okButton.setEnabled(newSchedAlgo | newPrio);
				}		
			};
			 
			psblock.setLayoutData(new GridData(GridData.FILL_BOTH));

			getShell().setText(fTitleString);
		
			// hasSchedData writes initialPrio and initialSchedAlgo as a side effect, so they are
			// valid only after this call returns true.
			if (hasSchedData(selection)) { 
				psblock.setPriority(initialPrio);
				psblock.setSched(initialSchedAlgo);
			} else {
				// The block stays disabled until the listener finds data, which it may never do if
				// no refresh completes.
				psblock.setEnabled(false);
				refreshData(selection);
			}

			return psblock;
		}
		
		 /**
		  * Only targetRefreshComplete acts; the other callbacks are left empty.
		  */
		 public class RequestListener implements IRefreshListener {

			public void refreshAborted(IRefreshRequest request) {
			}

			public void refreshFailed(IRefreshRequest request, String reason) {
			}

			public void refreshed(IRefreshRequest request) {
			}

			public void targetRefreshComplete(ITargetRefreshRequest request) {
				IRefreshRequest[] requests = request.getRefreshRequests();
				for (int i = 0; i < requests.length;i++) {
					ITargetDataElement element = requests[i].getElement();
					// A process result means its threads were just fetched. Refresh again for
					// thread data if thread 1 is now known, and stop scanning the remaining requests.
					if (element.getType()==ITargetElement.TYPE_PROC) {
						if (ProcessHelper.getThread(1, element) != null)
							refreshData(requests[i].getElement());
						return;
					}	
					// Since && binds tighter than ||, a request on the selection itself passes
					// without a data check, and only a child request of the selection must have
					// data. hasSchedData also overwrites the initial values here.
					if (selection.equals(element) || element.getParent().equals(selection) && 
							hasSchedData(requests[i].getElement())) {

						
						// Widget changes are posted to the display thread; the body checks the
						// data again there before filling the block.
						part.getSite().getShell().getDisplay().asyncExec(new Runnable() {
							public void run() {
								// The dialog may have been closed before the posted runnable runs.
								if (!psblock.isDisposed()) {
									if (hasSchedData(selection)) {
										psblock.setPriority(initialPrio);
										psblock.setSched(initialSchedAlgo);
										psblock.setEnabled(true);
										// Only a process gets OK enabled here; a thread waits for
										// a change, as createButtonBar arranges.
										if (selection.getType() == ITargetElement.TYPE_PROC)
											okButton.setEnabled(true);
									}
									else
									{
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
		 * Picks the element whose refresh fills in the missing data. A process without a known
		 * thread 1 first refreshes its children; the listener then calls back here once thread 1
		 * exists. Otherwise the thread's priority and policy keys are refreshed.
		 */
		private void refreshData(ITargetDataElement selection) {
			ITargetDataElement thread;
			if (selection.getType() == ITargetElement.TYPE_PROC) 
				thread = ProcessHelper.getThread(1, selection);	
			else
				thread = selection;
			if (thread == null) {
				try {
					ITargetRefreshRequest request = selection.createRefreshRequest(new DataKey[] { IDataKeyList.children });			    
					request.addRefreshListener(new RequestListener());
					request.showProgress(true);
					// Each request disposes itself when done, so nothing here keeps a reference to
					// it.
					request.setDisposeOnCompletion(true);
					request.start();
				} catch (CoreException e) {
					reportRefreshError(e);
				}			
				return;
			}
			 try {
				ITargetRefreshRequest request = thread.createRefreshRequest(new DataKey[] {IDataKeyList.threadPriority, IDataKeyList.threadPolicy});		
			    request.addRefreshListener(new RequestListener());
			    request.showProgress(true);
			    request.setDisposeOnCompletion(true);
			    request.start(); 
			} catch (CoreException e) {e.printStackTrace(); reportRefreshError(e);}			
		}

		/**
		 * Shows the refresh failure through asyncExec on the part's display, so it can be called
		 * from any thread.
		 */
		private void reportRefreshError(final CoreException e) {
			final Shell shell = part.getSite().getShell();
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					TargetQconnUIPlugin.errorDialog(shell, "Internal Error", "Internal Error", e);
				}
			});
		}
		
	    /**
	     * Besides answering, this stores the priority and the scheduling value minus one in
	     * initialPrio and initialSchedAlgo. Priority -1 or a raw value below 1 counts as
	     * missing. Raw 3 becomes initialSchedAlgo 2.
	     */
	    private boolean hasSchedData(ITargetDataElement selection) {
	    	ITargetDataElement thread;
	
	    	// For a process the values come from its thread 1, which is null until the children
	    	// have been loaded.
	    	if (selection.getType() == ITargetElement.TYPE_PROC) 
				thread = ProcessHelper.getThread(1, selection);	
			else
				thread = selection;
	
	    	if (thread != null) {
	    		initialPrio = ThreadHelper.getPriority(thread);
	    		initialSchedAlgo= ThreadHelper.getSchedulingAlg(thread) - 1;
	    		if (initialPrio == -1 || initialSchedAlgo < 0) {
	    			return false;
	    		} else { 
	    			return true;
	    		}
	    	}
	    	return false;
	    }

	    @Override
	    protected Control createButtonBar(Composite parent) {
	      Control comp = super.createButtonBar(parent);
	      // Kept for the block's handler and the listener, which enable and disable OK later.
	      okButton = getButton(IDialogConstants.OK_ID);
	      // For threads OK starts disabled until a change is made. For processes it is enabled
	      // as soon as the block has data.
	      if (selection.getType() == ITargetElement.TYPE_THREAD || !hasSchedData(selection)) { 
	    	  okButton.setEnabled(false);
	      } 
	      return comp;
	    }
	    
		/**
		 * Clears the result so a cancel always reports null.
		 */
		protected void cancelPressed() {
			threadPrioSched = null;
			super.cancelPressed();
		}

		
		
		/**
		 * Builds the priority, followed by " f", " r" or " o" for scheduling index 0, 1 or 2, but
		 * only if the scheduling changed. Priority 10 with index 1 newly picked gives "10 r".
		 * Unchanged scheduling gives "10", and indexes outside 0 to 2 add nothing.
		 */
		protected void okPressed() {
			threadPrioSched = Integer.toString(psblock.getPriority());
            if (newSchedAlgo) {
            	switch (psblock.getSched()) {
            	case 0: threadPrioSched += " f";
            			break;
            	case 1: threadPrioSched += " r";
            			break;
            	case 2: threadPrioSched += " o";
            			break;
            	}
            }
			super.okPressed();
		}
		
		public String getThreadPrioSched() {
			return threadPrioSched;
		}		
	}
}
