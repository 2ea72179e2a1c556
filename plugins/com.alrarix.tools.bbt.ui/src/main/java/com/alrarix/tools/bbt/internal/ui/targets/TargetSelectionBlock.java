/*
 * Builds an SWT table of targets in one of three modes (check boxes, single selection or multiple
 * selection) and keeps a list of the checked or selected targets in step with that table.
 * fillComposite must run before setChecked, updateTargets, refreshTargetViewer or refreshTargets,
 * because they all use the viewer it creates. Each selection-changed event rebuilds the target
 * list and then calls every registered listener with a null event. The table shows either a fixed
 * list given to the constructor or targets fetched from the provider registry. An optional link
 * reopens target configuration and reloads the table from the registry, and an optional Refresh
 * button reloads detailed targets under a progress dialog.
 */
package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TargetSelectionBlock
{

	private TableViewer viewer;
	private Link configurationLink;

	/**
	 * Holds the checked or selected targets as of the last updateTargets. The same instance is
	 * cleared and refilled, so a list returned earlier by getTargets changes along with it.
	 */
	private List<ITarget> targets;
	/**
	 * A set, so adding the same listener twice still makes only one call per notification.
	 */
	private Set<Listener> listeners = new HashSet<Listener>();
	private Mode mode;
	private boolean displayConfigurationLink;
	private IBlackBerryTabletSDKDescriptor sdk;
	/**
	 * When non-null, this fixed list is the viewer input instead of the registry's targets.
	 */
	private List<ITarget> displayedTargets;
	/**
	 * Kept so that a provider set before fillComposite is applied once the viewer exists.
	 */
	private LabelProvider viewerLabelProvider;
	/**
	 * Read once from the provider in the constructor. It adds two columns and the Refresh button,
	 * and refreshTargets does nothing while it is false.
	 */
	private boolean supportsConnectedStatus;

	/**
	 * Picks the viewer class and whether the chosen targets are read from check states or from the
	 * structured selection.
	 */
	public static enum Mode
	{
		CHECKBOX, LIST_SINGLE_SELECTION, LIST_MULTI_SELECTION
	}

	public TargetSelectionBlock(Mode mode, IBlackBerryTabletSDKDescriptor sdk, boolean displayConfigurationLink)
	{
		this(mode, sdk, displayConfigurationLink, null);
	}

	public TargetSelectionBlock(Mode mode, IBlackBerryTabletSDKDescriptor sdk, boolean displayConfigurationLink, List<ITarget> displayedTargets)
	{
		targets = new ArrayList<ITarget>();
		this.mode = mode;
		this.sdk = sdk;
		this.displayConfigurationLink = displayConfigurationLink;
		this.displayedTargets = displayedTargets;
		
		supportsConnectedStatus = ITargetProviderRegistry.INSTANCE.getProvider().supportsConnectionStatus();		

		// A non-empty subset cannot be combined with the link, because the link loads the full
		// registry list into the viewer. A null or empty list passes this check.
		if (displayedTargets != null && !displayedTargets.isEmpty() && displayConfigurationLink)
		{
			throw new RuntimeException("Cannot allow users to configure a subset of targets");
		}
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	private void notifyListeners()
	{
		// Runs before the loop so a listener that calls getTargets sees the current state.
		updateTargets();
		for (Listener listener : listeners)
		{
			listener.handleEvent(null);
		}
	}

	/**
	 * Needs the viewer, so fillComposite must have run. In checkbox mode this sets check states;
	 * otherwise it replaces the selection.
	 */
	public void setChecked(List<ITarget> targets)
	{
		switch (mode)
		{
			case CHECKBOX:
			{
				((CheckboxTableViewer) viewer).setCheckedElements(targets.toArray());
			}
			break;

			case LIST_SINGLE_SELECTION:
			case LIST_MULTI_SELECTION:
			{
				viewer.setSelection(new StructuredSelection(targets));
			}
			break;

			default:
				break;
		}
	}

	public List<ITarget> getTargets()
	{
		return targets;
	}
	
	public void updateTargets()
	{
		// Cleared first, so a non-structured selection or an unknown mode leaves the list empty.
		targets.clear();
		switch (mode)
		{
			case CHECKBOX:
			{
				for (Object obj : ((CheckboxTableViewer) viewer).getCheckedElements())
				{
					// Elements that are not ITarget are skipped rather than cast.
					if (obj instanceof ITarget)
					{
						targets.add((ITarget) obj);
					}
				}
			}
			break;

			case LIST_SINGLE_SELECTION:
			case LIST_MULTI_SELECTION:
			{
				ISelection selection = viewer.getSelection();
				if (selection instanceof IStructuredSelection)
				{
					for (Object obj : ((IStructuredSelection) selection).toArray())
					{
						if (obj instanceof ITarget)
						{
							targets.add((ITarget) obj);
						}
					}
				}
			}
			break;

			default:
				break;
		}
	}

	public Composite fillComposite(Composite parent)
	{
		Composite contents = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		contents.setLayoutData(gridData);
		contents.setLayout(new GridLayout(1, false));

		switch (mode)
		{
			case CHECKBOX:
			{
				viewer = CheckboxTableViewer.newCheckList(contents, SWT.BORDER);
			}
			break;

			case LIST_SINGLE_SELECTION:
			{
				viewer = new TableViewer(contents, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
			}
			break;

			case LIST_MULTI_SELECTION:
			{
				viewer = new TableViewer(contents, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
			}
			break;

			default:
				break;
		}
		// Hash lookup lets the viewer find an element's table item without a linear scan.
		viewer.setUseHashlookup(true);
		
		// Creates the columns before the input is set, so the rows are built against them.
		customizeViewer(viewer);

		viewer.setContentProvider(new ArrayContentProvider());
		
		// This local list shadows the targets field. The field only holds the checked or selected
		// targets.
		List<ITarget>targets = new ArrayList<ITarget>();
		if(displayedTargets == null)
		{
			// The query runs on the UI thread with a NullProgressMonitor, so no progress is shown.
			ITargetProviderRegistry.INSTANCE.getProvider().getTargets(targets, new NullProgressMonitor());
		}
		else
		{
			targets = displayedTargets;
		}
		viewer.setInput(targets);

		// A provider given earlier through setLableProvider takes priority over the default.
		if (viewerLabelProvider == null)
		{
			viewer.setLabelProvider(new DefaultTargetSelectionLableProvider(this));
		}
		else 
		{
			viewer.setLabelProvider(viewerLabelProvider);
		}

		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{

			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				notifyListeners();
			}
		});

		// Sorts with String.compareTo, which is case-sensitive. For example, "Zed" sorts before
		// "alpha" because 'Z' (90) comes before 'a' (97).
		viewer.setComparator(new ViewerComparator()
		{
			public int compare(Viewer viewer, Object e1, Object e2)
			{
				ITarget t1 = (ITarget) e1;
				ITarget t2 = (ITarget) e2;
				return t1.getName().compareTo(t2.getName());
			}
		});

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 100;
		viewer.getTable().setLayoutData(gridData);
		
		// The bar is created in parent, not in contents, so it sits beside contents under the
		// parent's layout. With two columns, the link grabs the left side and Refresh is aligned
		// to the end.
		Composite buttonBar = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		buttonBar.setLayout(layout);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		if (displayConfigurationLink)
		{
			configurationLink = new Link(buttonBar, SWT.NONE);
			configurationLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			configurationLink.setText(Messages.TargetCheckboxSelectionBlock_configureDevices);
			configurationLink.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{	
					// The registry is queried again after the configuration UI closes.
					// updateTargets then resyncs the list with the new input, but listeners are
					// not notified from here.
					ISDKUIProviderRegistry.INSTANCE.getProvider(sdk).openTargetConfigurationUI(configurationLink.getShell(), false);
					List<ITarget> targets = new ArrayList<ITarget>();
					ITargetProviderRegistry.INSTANCE.getProvider().getTargets(targets, new NullProgressMonitor());
					viewer.setInput(targets);
					refreshTargetViewer();
					updateTargets();
				}
			});
		}
		
		if (supportsConnectedStatus())
		{
			Button refreshBtn = new Button(buttonBar, SWT.PUSH);
			refreshBtn.setText("Refresh");
			GridData gd = new GridData(SWT.END, SWT.CENTER,
					true, false);
			
			refreshBtn.setLayoutData(gd);
			
			final Shell shell = parent.getShell();
			refreshBtn.addSelectionListener(new SelectionAdapter() 
			{	
				@Override
				public void widgetSelected(SelectionEvent e)
				{	
				
					// getInputTargets queries the registry again on every click, so the button
					// does nothing while no targets exist.
					if(getInputTargets().size() != 0)
					{
						refreshTargets(shell);
					}

				}
			});
		}
		

		return contents;
	}

	/**
	 * Applies the provider at once if the viewer exists; otherwise fillComposite picks it up.
	 */
	public void setLableProvider(LabelProvider labelProvider)
	{
		viewerLabelProvider = labelProvider;
		if (viewer != null)
		{
			viewer.setLabelProvider(labelProvider);
		}
	}

	/**
	 * In checkbox mode with status support the columns are check (20), status (20), name (100),
	 * hostname (120) and type (60). Without either feature, only name and hostname are created.
	 */
	public void customizeViewer(TableViewer tableViewer) 
	{
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// The same variable is reused for each column; only the table keeps a reference to them.
		TableColumn col;
		if (mode == Mode.CHECKBOX)
		{
			col = new TableColumn(table, SWT.NONE);
			col.setWidth(20);
		}
		
		if (supportsConnectedStatus)
		{
			col = new TableColumn(table, SWT.NONE);
			col.setWidth(20);
		}

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.TargetSelectionBlock_name);
		col.setWidth(100);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.TargetSelectionBlock_hostname);
		col.setWidth(120);

		if (supportsConnectedStatus)
		{
			col = new TableColumn(table, SWT.NONE);
			col.setText(Messages.TargetSelectionBlock_type);
			col.setWidth(60);
		}
	}

	public void refreshTargetViewer()
	{
		viewer.refresh();
	}

	protected Mode getMode()
	{
		return mode;
	}

	public void refreshTargets(final Shell shell)
	{
		// Returns quickly when the provider cannot report connection status, so nothing is
		// fetched.
		if (!supportsConnectedStatus)
		{
			return;
		}
		
		try
		{
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
			
			final List<ITarget> targets = new ArrayList<ITarget>();
			// With fork true, the runnable runs outside the UI thread, so it fills only a local
			// list. The viewer is touched after run returns, and cancel is disabled.
			dialog.run(true, false, new IRunnableWithProgress()
			{
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					targets.addAll(ITargetProviderRegistry.INSTANCE.getProvider().getTargetsDetailed(monitor));
					
				}
			});
			// A fixed displayed list keeps its input and only has its labels refreshed; otherwise
			// the fresh detailed list becomes the input.
			if(displayedTargets == null)
			{
				viewer.setInput(targets);
			}
			else
			{
				refreshTargetViewer();
			}
		}
		catch (InvocationTargetException e)
		{
			// Both checked exceptions are rethrown unchecked, so failures reach the caller of the
			// button handler.
			throw new RuntimeException(e);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	public boolean supportsConnectedStatus()
	{
		return supportsConnectedStatus;
	}
	
	/**
	 * Returns a fresh registry snapshot on each call, or the fixed displayed list itself without
	 * copying it.
	 */
	private List<ITarget> getInputTargets()
	{
		if(displayedTargets == null)
		{
			List<ITarget>targets = new ArrayList<ITarget>();
			ITargetProviderRegistry.INSTANCE.getProvider().getTargets(targets, new NullProgressMonitor());
			return targets;
		}
		else
		{
			return displayedTargets;
		}
	}
}
