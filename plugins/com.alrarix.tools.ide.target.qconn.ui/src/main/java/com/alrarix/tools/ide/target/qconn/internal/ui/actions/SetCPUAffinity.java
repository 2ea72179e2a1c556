/*
 * Lets the user bind a selected process or thread to a chosen set of CPUs on a qconn target.
 * setAffinity takes the first element of the stored selection and, for a thread or process
 * element, opens CoreDialog. The dialog lists one checkbox per CPU through CoreListContentProvider
 * and returns the checked indices as a string. That string is then sent from a background Job
 * through TargetServiceCntl, either as the runmask or, when the inherit flag is set, as the
 * inherited runmask. The inherit flag and the selection given to the constructor are shared by
 * setAffinity and the dialog.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.actions;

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
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;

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

public class SetCPUAffinity {

	/**
	 * True selects the inherited runmask call and the wording about newly created child threads;
	 * false sets the runmask itself.
	 */
	boolean inherit;
	/**
	 * Read by setAffinity and again by CoreDialog.createDialogArea, which casts it to
	 * IStructuredSelection without a check.
	 */
	ISelection selection;
	
	public SetCPUAffinity(boolean setInheritMask, ISelection selectedElement) {
		inherit = setInheritMask;
		selection = selectedElement;
	}
	
	/**
	 * Always returns an empty string, and the affinity change happens later in a Job, so callers
	 * get no result or error from here. Nothing happens when the selection is not structured, when
	 * its first element is not a data element, or when that element is neither a thread nor a
	 * process.
	 */
	public String setAffinity() {
		if (selection instanceof IStructuredSelection) {
			Object o = ((IStructuredSelection)selection).getFirstElement();
			if (o instanceof ITargetDataElement) {
				if((((((ITargetDataElement)o).getType() == ITargetElement.TYPE_THREAD))
					| ((((ITargetDataElement)o).getType() == ITargetElement.TYPE_PROC)))){
					String cores = getCores();
					// A null string means the dialog closed without OK, so no job is scheduled.
					if(cores == null) return "";

					final ITargetDataElement element = (ITargetDataElement)o;
					Job ctlJob = new Job("Setting CPU Affinity") {
						protected IStatus run(IProgressMonitor monitor) {

							// If the connection is down or its type is not qconn, the job ends
							// with OK status without doing anything.
							ITargetConnection connection = element.getTargetModel().getConnection(); 
							if(connection.isConnected())
							{
								ITargetConnectionType type = connection.getTargetConfiguration().getType();
								if(type.matchesType("com.alrarix.tools.ide.target.qconn")) {

									TargetServiceCntl ctlservice = null;
									try
									{
										IQConnDescriptor qconnDescriptor = (IQConnDescriptor)type.getDelegate().createConnectionObject(connection);
										ctlservice = new TargetServiceCntl(qconnDescriptor);
										// For a process, tid stays 0 and only the pid comes from
										// ProcessHelper; for a thread, both pid and tid come from
										// ThreadHelper.
										int pid = 0;
										int tid = 0;
										if(element.getType() == ITargetElement.TYPE_PROC)
											pid = ProcessHelper.getPid(element);
										else
										{
											pid = ThreadHelper.getPid(element);	
											tid = ThreadHelper.getTid(element);
										}
										// The cores string has the form built by
										// CoreDialog.okPressed, for example "0 2 ".
										if(!inherit)
											ctlservice.setRunmask(pid, tid, cores);
										else
											ctlservice.setInheritedRunmask(pid, tid, cores);
									}
									catch(CoreException e)
									{
										// Failures become the job's result status instead of being
										// thrown.
										return e.getStatus();
									}
									catch(IOException e)
									{
										return new Status(IStatus.ERROR, TargetQconnUIPlugin.getUniqueIdentifier(), -1,"Error setting CPU Affinity: " + e.getLocalizedMessage(), e);
									}
									finally
									{
										// The finally block releases the service on success and on
										// both error paths.
										if(ctlservice != null)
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
		return "";
	}

	/**
	 * Opens the dialog on the active workbench window's shell and reads the result once open
	 * returns; the result is null unless OK was pressed.
	 */
	private String getCores()
	{
		Shell shell = TargetQconnUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		CoreDialog dlg = new CoreDialog(shell, "Bind Thread to Core");
		dlg.open();
		return dlg.getSelectedCores();
	}
	
	/**
	 * Supplies one label per CPU of the element's system and listens for target events, so the
	 * list can follow a change in the CPU count.
	 */
	public class CoreListContentProvider implements IStructuredContentProvider, ITargetEventListener
	{
		
		CheckboxTableViewer structuredViewer;
 		
		
		public void dispose() {
			structuredViewer = null;
			TargetCorePlugin.getDefault().removeTargetEventListener(this);
		}

		/**
		 * The listener is registered only while structuredViewer is still null, so a second input
		 * does not add it twice; dispose removes it again.
		 */
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			if(structuredViewer == null)
				TargetCorePlugin.getDefault().addTargetEventListener(this);
			structuredViewer = (CheckboxTableViewer)viewer;
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ITargetDataElement) {
				ITargetDataElement element = (ITargetDataElement) inputElement;
				// Labels are 1-based while okPressed reports 0-based table indices: with four CPUs
				// the rows read CPU #1 to CPU #4 and map to 0 to 3. Any other input yields null.
				String items[] = new String[SystemHelper.getCPUCount(SystemHelper.getSystem(element))];
				for(int i=0;i < items.length; i++)
					items[i] = "CPU #" + (i+1);
				return items;
			}
			return null;
		}

		public void handleTargetEvents(final TargetEvent[] events) {
			// The field is copied first because dispose may clear it. The refresh is posted with
			// asyncExec because SWT widgets must be touched on the display thread, and the field
			// is checked again there.
			final CheckboxTableViewer viewer = structuredViewer;
			if(viewer == null)
				return;
			viewer.getControl().getDisplay().asyncExec(new Runnable(){
				public void run() {
					if(structuredViewer != null) {
						for (int i = 0; i < events.length; i++) {
							// Only a sysNumCpus event rebuilds the list, and it then re-checks
							// every CPU, discarding any unchecking the user did before the event
							// arrived.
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
	 * Simple dialog for choosing a set of CPUs.
	 *
	 */
	class CoreDialog extends Dialog
	{
		/**
		 * Stays null unless okPressed runs, which is how getCores tells OK from cancel.
		 */
		String selectedCores = null;
		CheckboxTableViewer lstitems;
		String fTitleString;
		/**
		 * Null until createButtonBar runs, which JFace does after createDialogArea; the listeners
		 * therefore test it for null.
		 */
		Button okButton;
		
		public CoreDialog(Shell parent, String title) { 
			super(parent);
			fTitleString = title;
		} 
		 
		@Override 
		protected Control createDialogArea(Composite parent) { 
			Composite pcomp = (Composite) super.createDialogArea(parent);
			
			// The unchecked cast holds because the dialog is only opened from setAffinity after
			// the selection was found to be structured.
			Object o = ((IStructuredSelection)selection).getFirstElement();
		
			Composite composite = new Composite(pcomp, SWT.NONE);
			GridLayout layout = new GridLayout();
    		layout.numColumns = 1;
    		composite.setLayout(layout);
			
			Label desc = new Label(composite, SWT.NONE);
			// With inherit set and a process selected, the text reads "Set the CPUs that newly
			// created child threads of all existing threads in this process will run on".
			String descText = "Set the CPUs that ";
			if(inherit)
				descText += "newly created child\nthreads of ";
			if(((ITargetDataElement)o).getType() == ITargetElement.TYPE_PROC)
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
			lstitems.setInput(o);
			// All CPUs start checked, so pressing OK at once selects every core.
			lstitems.setAllChecked(true);
			lstitems.addCheckStateListener(new ICheckStateListener(){
				public void checkStateChanged(CheckStateChangedEvent event) {
					// OK is disabled while no CPU is checked, which keeps an empty mask from being
					// submitted through the dialog.
					if(lstitems.getCheckedElements().length == 0)
					{
						if(okButton != null)
							okButton.setEnabled(false);
					}
					else if(!okButton.getEnabled() && okButton != null)
						okButton.setEnabled(true);
				}
				
			});
			
			Button selectAll = new Button(grp, SWT.NONE);
			selectAll.setText("Select All");
			selectAll.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					lstitems.setAllChecked(true);
					if(!okButton.getEnabled() && okButton != null)
						okButton.setEnabled(true);
				}
			});
			gd = new GridData();
            gd.grabExcessHorizontalSpace = false;
            gd.verticalAlignment = SWT.TOP;
			selectAll.setLayoutData(gd);
			
			getShell().setText(fTitleString); 
			
			// Query the system for the current number of cores
			ITargetDataElement system = SystemHelper.getSystem((ITargetElement)o);
			// Starts a refresh of the CPU count so that a later sysNumCpus event, handled by
			// CoreListContentProvider, can rebuild the list with the current count. A
			// CoreException is ignored, and the list keeps its initial contents.
			try {
				ITargetRefreshRequest request = system.createRefreshRequest(
												new DataKey[] {IDataKeyList.sysNumCpus});
			 	request.setDisposeOnCompletion(true);
				request.showProgress(true);
				request.start();
			} catch (CoreException e1) {}
			
			return composite;
		} 
	 
		@Override 
		protected Control createButtonBar(Composite parent) { 
			Control comp = super.createButtonBar(parent);
			// Taken after super has created the buttons; the check and Select All listeners read
			// it.
			okButton = getButton(IDialogConstants.OK_ID);
			return comp; 
		} 
	 
		@Override 
		protected void cancelPressed() { 
			super.cancelPressed();
		}
	 
		@Override 
		protected void okPressed() {
			// Construct our core string
			selectedCores = new String();
			// Builds the mask as space-separated 0-based row indices with a trailing space:
			// checking CPU #1 and CPU #3 gives "0 2 ".
			TableItem[] items = lstitems.getTable().getItems();
			for(int i=0;i < items.length; i++)
				if(items[i].getChecked())
					selectedCores +=	"" + lstitems.getTable().indexOf(items[i]) + " ";
			
			super.okPressed(); 
		}
		
		public String getSelectedCores() { return selectedCores; }
	} 

}
