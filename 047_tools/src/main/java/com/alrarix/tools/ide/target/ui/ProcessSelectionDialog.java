/*
 * Shows a target's processes in a table and returns the selected elements as the dialog's result.
 * The table is built in createDialogArea from settings made beforehand, the selection mode and
 * size, and the content provider depends on which constructor was used. When the table is created
 * the target is asked to refresh its process list. A Refresh button repeats that request on a
 * forked modal context thread, which blocks until the refresh ends while a progress bar shows.
 * Every selection change recomputes the status, which is an error while nothing is selected.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.IRefreshListener;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Dialog for selecting processes from a target
 */
public class ProcessSelectionDialog extends SelectionStatusDialog 
	{
	ITargetElement fTarget;
	private ISystemData oldTarget;
	private TableViewer fViewer;
	private int fWidth = 60;  
	private int fHeight = 18;  
	/**
	 * Read only when the table is created, so setMultipleSelection must be called before the
	 * dialog opens.
	 */
	private boolean fIsMultipleSelection = false;
	protected ProgressMonitorPart fProgressPart;
	private Cursor waitCursor;
	private Cursor arrowCursor;
	/**
	 * The keys sent with each refresh request, here only the system's process list.
	 */
	IDataKey[] keys = { IDataKeyList.sysProcesses };
	private Control focusControl;
	private Table fTable;

	public ProcessSelectionDialog(Shell parent, ITargetElement target, String message)
		{
		super(parent);
		setTitle("Select Process"); //$NON-NLS-1$
		setMessage(message);
		fTarget = target;
		}

	/**
	 * Finds the registered target element whose name equals the data's source name, and keeps the
	 * data in oldTarget. A non-null oldTarget makes the table read that data through
	 * TargetTreeContentProvider instead of reading the element.
	 */
	public ProcessSelectionDialog(Shell parent, ISystemData target, String message)
		{
		this(
				parent, 
				TargetCorePlugin.getDefault().getTargetRegistry().getTargetElementByName(target.getSource().getSourceName()), 
				message
			);
		oldTarget = target;
		}


	/**
	 * The result is a list of the selected table objects, empty when nothing is selected.
	 */
	protected void computeResult() 
		{
		setResult( Arrays.asList( getSelectedElements() ) );
		}

	/**
	 * Needs fViewer, so it may run only after createProcessList has built the viewer; it returns
	 * an empty array when nothing is selected.
	 */
	protected Object[] getSelectedElements() 
		{
		IStructuredSelection sel = (IStructuredSelection)fViewer.getSelection();
		return sel.toArray();	
		}

	public void setSelection(Object[] objects) 
		{}

	public void setMultipleSelection(boolean multipleSelection) 
		{
		fIsMultipleSelection = multipleSelection;
		}

	/**
	 * Width and height count characters, not pixels, and are converted with the dialog font when
	 * the table is laid out; the defaults are 60 by 18 and apply unless this is called before
	 * open.
	 */
	public void setSize(int width, int height) 
		{
		fWidth = width;
		fHeight = height;
		}

	protected Control createDialogArea(Composite parent) 
		{
		Composite contents = (Composite) super.createDialogArea(parent);
		createMessageArea(contents);
		createProcessList(contents);
		List initialSelections= getInitialElementSelections();
		if (initialSelections != null)
			setSelection(initialSelections.toArray());
		return contents;
		}

	protected Label createMessageArea(Composite composite) 
		{
		Label label = super.createMessageArea(composite);
		GridData data = new GridData();
		data.grabExcessVerticalSpace = false;
		// The message takes the full width but no extra height, leaving the spare height to the
		// table, which grabs it.
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		label.setLayoutData(data);
		return label;
		}

	private void createProcessList(Composite contents) 
		{
		// Single or multiple selection is fixed here, when the table is created.
		int flags = SWT.H_SCROLL |  SWT.V_SCROLL | SWT.BORDER | (fIsMultipleSelection ? SWT.MULTI : SWT.SINGLE);

		fTable = new Table(contents, flags);
		fViewer = new TableViewer( fTable );

		fViewer.setLabelProvider(new WorkbenchLabelProvider());
		if(oldTarget != null) 
			{
			fViewer.setContentProvider(new TargetTreeContentProvider(2));
			fViewer.setInput(oldTarget);
			}
		else 
			{
			fViewer.setContentProvider(new NewTargetTreeContentProvider(2));
			fViewer.setInput(fTarget);
			}
		// Each settled selection change recomputes the status, so the error state tracks whether
		// anything is selected.
		fViewer.addPostSelectionChangedListener(
			new ISelectionChangedListener() 
				{
				public void selectionChanged(SelectionChangedEvent event) 
					{
					updateStatus();
					}
				});
		// Computed once before the user acts, so the dialog opens with the error status of an
		// empty selection.
		updateStatus();
		GridData data = new GridData();
		data.widthHint = convertWidthInCharsToPixels(fWidth);
		data.heightHint = convertHeightInCharsToPixels(fHeight);
		data.grabExcessVerticalSpace = true;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		fViewer.getTable().setLayoutData(data);

		// create refresh button

		Composite composite2 = new Composite(contents, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite2.setLayout(layout);
		composite2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// A client id keeps the Refresh button separate from the dialog's standard OK and Cancel
		// ids.
		Button fRefresh = createButton(composite2, IDialogConstants.CLIENT_ID + 1, "Refresh", false); //$NON-NLS-1$
		fRefresh.setText("Refresh"); //$NON-NLS-1$
		fRefresh.addSelectionListener( new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent e)
				{
				// fProgressPart is created later in this method, before the dialog can take
				// clicks, so it exists by the time this handler runs.
				fProgressPart.setVisible( true );
				IRunnableWithProgress runnable =
					new IRunnableWithProgress()
						{
						public void run( IProgressMonitor monitor )
						throws InvocationTargetException,
						InterruptedException
							{
							// The total is UNKNOWN because the refresh reports no steps, only when
							// it finishes.
							monitor.beginTask( "Requesting process list", IProgressMonitor.UNKNOWN );
							final Object syncro = new Object();
							// The lock is held while the request is added and is released only by
							// wait(). The listener's notify therefore cannot run before the wait
							// starts, even if the refresh completes at once. A completed, aborted
							// or failed refresh each ends the wait.
							synchronized (syncro)
								{
								fTarget.addRefreshRequest(keys, new IRefreshListener()
									{
									public void refreshed(IDataKey key, ITargetElement element)
										{
										synchronized (syncro)
											{
											syncro.notify();
											}
										}

									public void refreshAborted(IDataKey key)
										{
										synchronized (syncro)
											{
											syncro.notify();
											}
										}

									public void refreshFailed(IDataKey key, ITargetElement element)
										{
										synchronized (syncro)
											{
											syncro.notify();
											}
										}

									}, true);
								syncro.wait();
								} // synchronized
							// Reached after any of the three callbacks has woken the wait, so the
							// progress task ends when the refresh completes, aborts or fails.
							monitor.done();
							} // run
						};
					
				try
					{
					// With fork set, the runnable runs on a separate thread while the display
					// keeps processing events and fProgressPart serves as its monitor. Any
					// InvocationTargetException or InterruptedException is caught and ignored, so
					// the dialog stays as it is.
					ModalContext.run( runnable, true, fProgressPart, getShell().getDisplay() );
					}
				catch (InvocationTargetException e1)
					{
					}	
				catch (InterruptedException e2)
					{
					}
				}			
			});
		
		// The third ProcessMonitorPart argument is the height of the progress indicator in pixels.
		GridLayout pmLayout = new GridLayout();
		pmLayout.numColumns = 1;
		fProgressPart = new ProgressMonitorPart(composite2, pmLayout, 18);
		fProgressPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The progress part stays hidden until Refresh is first pressed.
		fProgressPart.setVisible(false);

		// request target element refresh

		if ( fTarget != null )
			{
			// Requested with no listener, so creating the dialog does not wait for the list; when
			// fTarget is null no request is made.
			fTarget.addRefreshRequest( keys, null, true );
			}	

		}

	/**
	 * The status is ERROR for an empty selection and OK otherwise, with code 0 and an empty
	 * message.
	 */
	protected void updateStatus() 
		{
		updateStatus( new Status(
							getSelectedElements().length == 0 ? 
									IStatus.ERROR : 
									IStatus.OK, 
							TargetCorePlugin.getPluginID(), 
							0, 
							"", //$NON-NLS-1$
							null) 
						);
		}

	}
