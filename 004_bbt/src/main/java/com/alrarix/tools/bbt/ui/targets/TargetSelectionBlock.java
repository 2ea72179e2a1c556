/*
 * Shows targets in an SWT table where the user picks them by checkbox or by single or multi row
 * selection, and keeps the picked targets in a list that callers read. The constructor fixes the
 * mode and reads once whether the target provider reports connection status. fillComposite must
 * run before setChecked, updateTargets or refreshTargetViewer, because they use the viewer it
 * creates. Each selection-changed event from the viewer rebuilds the picked list and then calls
 * every registered listener with a null event. Rows come from either the caller's fixed subset or
 * the provider's full list, and the optional configure link and Refresh button reload them.
 */
package com.alrarix.tools.bbt.ui.targets;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry;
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

public class TargetSelectionBlock {

	/**
	 * The selection mode
	 */
	public enum Mode {
		/**
		 * CHECKBOX builds a CheckboxTableViewer; the two list modes build a plain TableViewer with
		 * the SWT.SINGLE or SWT.MULTI style.
		 */
		CHECKBOX, LIST_SINGLE_SELECTION, LIST_MULTI_SELECTION
	};

	/**
	 * Stays null until fillComposite creates it.
	 */
	private TableViewer viewer;

	private Link configurationLink;
	
	/**
	 * Rebuilt in place by updateTargets, and getTargets returns this same object, so a reference a
	 * caller holds sees later changes.
	 */
	private List<ITarget> targets = new ArrayList<ITarget>();

	/**
	 * Being a set, adding one listener twice registers it once, and notification order is not
	 * defined.
	 */
	private Set<Listener> listeners = new HashSet<Listener>();

	private Mode mode;

	private boolean displayConfigurationLink;
	
	private IBlackBerryTabletSDKDescriptor sdk;

	/**
	 * When null, the table shows the provider's full list; otherwise it shows only this list.
	 */
	private List<ITarget> displayedTargets;

	/**
	 * Set through setLableProvider; if still null when fillComposite runs,
	 * DefaultTargetSelectionLableProvider is used.
	 */
	private LabelProvider viewerLabelProvider;

	/**
	 * Decides the extra columns in customizeViewer and whether refreshTargets does anything.
	 */
	private boolean supportsConnectedStatus;

	/**
	 * Instantiates a new target checkbox selection block
	 *
	 * @param mode the selection mode 
	 * @param sdk the SDK that this TargetSelectionBlock is associated to (if any).
	 * @param displayConfigurationLink <code>true</code> is a link for configuring the displayed targets
	 * should be displayed
	 */
	public TargetSelectionBlock(Mode mode, IBlackBerryTabletSDKDescriptor sdk, boolean displayConfigurationLink) {
		this(mode, sdk, displayConfigurationLink, null);
	}

	/**
	 * Instantiates a new target checkbox selection block
	 * @param mode the selection mode 
	 * @param sdk the SDK that this TargetSelectionBlock is associated to (if any).
	 * @param displayConfigurationLink <code>true</code> is a link for configuring the displayed targets
	 * should be displayed
	 * @param displayedTargets A subset of all configured targets to display.
	 */
	public TargetSelectionBlock(Mode mode, IBlackBerryTabletSDKDescriptor sdk, boolean displayConfigurationLink,  List<ITarget> displayedTargets) {
		this.mode = mode;
		this.sdk = sdk;
		this.displayConfigurationLink = displayConfigurationLink;
		this.displayedTargets = displayedTargets;
		// Read here so the column layout is known before fillComposite runs.
		this.supportsConnectedStatus = ITargetProviderRegistry.INSTANCE.getProvider().supportsConnectionStatus();
		// Only a non-empty subset combined with the link is refused; a null or empty subset with
		// the link is accepted.
		if (displayedTargets != null && !displayedTargets.isEmpty() && displayConfigurationLink) {
			throw new RuntimeException("Cannot allow users to configure a subset of targets");
		}
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		// Runs first, so a listener that calls getTargets sees the new picks.
		updateTargets();
		for (Listener listener : listeners) {
			listener.handleEvent(null);
		}
	}

	/**
	 * Needs the viewer from fillComposite; in CHECKBOX mode it sets check marks, otherwise it sets
	 * the row selection.
	 */
	public void setChecked(List<ITarget> targets) {
		switch(this.mode){
		case CHECKBOX:
			((CheckboxTableViewer) viewer).setCheckedElements(targets.toArray());
			break;
		case LIST_SINGLE_SELECTION:
		case LIST_MULTI_SELECTION:
			viewer.setSelection(new StructuredSelection(targets));
			break;			
		}
	}

	public List<ITarget> getTargets() {
		return targets;
	}

	/**
	 * Updates the internal targets list. The targets returned by
	 * {@link #getTargets()} may not match the targets selected by users unless
	 * this method is called. Calling this method is not required if a listener
	 * has been added to the block. The list of targets will be automatically
	 * updated.
	 */
	public void updateTargets() {
		// Cleared before refilling, so targets that are no longer picked drop out; elements that
		// are not ITarget are skipped.
		this.targets.clear();
		switch (mode) {
		// In this mode only check marks count, not which rows are highlighted.
		case CHECKBOX:
			for (Object checked : ((CheckboxTableViewer) viewer).getCheckedElements()) {
				if (checked instanceof ITarget) {
					targets.add((ITarget) checked);
				}
			}
			break;
		case LIST_SINGLE_SELECTION:
		case LIST_MULTI_SELECTION:
			ISelection sel = (StructuredSelection) viewer.getSelection();
			if (sel instanceof IStructuredSelection) {
				for (Object obj : ((IStructuredSelection) sel).toArray()) {
					if (obj instanceof ITarget) {
						targets.add((ITarget) obj);
					}
				}
			}
		}
	}

	public void fillComposite(Composite parent) {

		// The table gets its own one-column grid; the button bar is added straight to parent with
		// GridData, so parent is expected to use a GridLayout.
		Composite contents = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		contents.setLayoutData(gridData);
		contents.setLayout(new GridLayout(1, false));

		switch(mode){
		case CHECKBOX:
			viewer = CheckboxTableViewer.newCheckList(contents, SWT.BORDER);
			break;
		case LIST_SINGLE_SELECTION:
			viewer = new TableViewer(contents, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
			break;
		case LIST_MULTI_SELECTION:
			viewer = new TableViewer(contents, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
			break;			
		}
		// Hash lookup maps elements to table items through equals and hashCode.
		viewer.setUseHashlookup(true);

		// Columns are created before the content provider and input, so the rows are built against
		// them.
		customizeViewer(viewer);
		viewer.setContentProvider(new ArrayContentProvider());

		List<ITarget> input = new ArrayList<ITarget>();
		// With no subset, the full list is fetched with a NullProgressMonitor, so no progress is
		// shown; otherwise the caller's list itself becomes the input.
		if (displayedTargets == null) {
			ITargetProviderRegistry.INSTANCE.getProvider().getTargets(input, new NullProgressMonitor());
		} else {
			input = displayedTargets;
		}
		viewer.setInput(input);
		
		if (viewerLabelProvider == null) {
			viewer.setLabelProvider(new DefaultTargetSelectionLableProvider(this));
		} else {
			viewer.setLabelProvider(viewerLabelProvider);
		}

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				notifyListeners();
			}
		});
		
		// Sorts rows with String.compareTo on names, which is case-sensitive: "Zed" sorts before
		// "alpha".
		viewer.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				ITarget t1 = (ITarget) e1;
				ITarget t2 = (ITarget) e2;
				return t1.getName().compareTo(t2.getName());
			}
		});

		gridData = new GridData(GridData.FILL_BOTH);
		// Suggests a table height of 100 pixels; FILL_BOTH lets it grow beyond that.
		gridData.heightHint = 100;
		viewer.getTable().setLayoutData(gridData);

		// button bar
		Composite buttonBar = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		buttonBar.setLayout(layout);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		if (displayConfigurationLink) {
			configurationLink = new Link(buttonBar, SWT.NONE);
			configurationLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			configurationLink.setText(Messages.TargetCheckboxSelectionBlock_configureDevices);
			configurationLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// After the configuration UI for this SDK closes, the full list is fetched
					// again and set as input, and the picked list is then recomputed against the
					// new rows.
					ISDKUIProviderRegistry.INSTANCE.getProvider(sdk).openTargetConfigurationUI(configurationLink.getShell(), false);
	
					List<ITarget> targets = new ArrayList<ITarget>();
					ITargetProviderRegistry.INSTANCE.getProvider().getTargets(targets, new NullProgressMonitor());
					viewer.setInput(targets);
					viewer.refresh();
					
					updateTargets();
	
				}
			});
		}

		// The Refresh button exists only when target detection is enabled.
		if (ITargetDetectorRegistry.INSTANCE.isDetectionEnabled()) {
			Button refreshBtn = new Button(buttonBar, SWT.PUSH);
			refreshBtn.setText("Refresh");
			GridData gd = new GridData(SWT.END, SWT.CENTER, true, false);
			refreshBtn.setLayoutData(gd);
			final Shell shell = parent.getShell();
			refreshBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Without a subset, each click fetches the full list again just to check that
					// it is non-empty.
					if (getInputTargets().size() != 0) { // disabled if there are no targets to detect
						refreshTargets(shell);
					}
				}
			});
		}

	}
	
	public void setLableProvider(LabelProvider labelProvider) {
		// Works before or after fillComposite: before, the provider is stored for fillComposite;
		// after, it is applied at once.
		this.viewerLabelProvider = labelProvider;
		if (viewer != null) {
			viewer.setLabelProvider(labelProvider);
		}
	}
	
	/**
	 * Subclasses can override this method to customize the target
	 * TableViewer. Called automatically by
	 * {@link #fillComposite(Composite)}.
	 * 
	 * @param tableViewer
	 */
	public void customizeViewer(TableViewer tableViewer) {
		// Columns are created in this order: a 20-pixel check column in CHECKBOX mode, a 20-pixel
		// status column when connection status is supported, name (100), hostname (120), and type
		// (60) only with status support. For example, CHECKBOX with status gives five columns, and
		// a list mode without status gives two, so the label provider's column indexes must follow
		// this order.
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		

		if(mode == Mode.CHECKBOX) {
			TableColumn col = new TableColumn(table, SWT.NONE);
			col.setWidth(20);
		}
		
		if(supportsConnectedStatus){
			TableColumn col = new TableColumn(table, SWT.NONE);
			col.setWidth(20);
		}
		
		TableColumn col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.TargetSelectionBlock_name);
		col.setWidth(100);
		
		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.TargetSelectionBlock_hostname);
		col.setWidth(120);
		
		if(supportsConnectedStatus) {
			col = new TableColumn(table, SWT.NONE);
			col.setText(Messages.TargetSelectionBlock_type);
			col.setWidth(60);			
		}		
	}

	/**
	 * Reloads the targets viewer table. Applies sorting.
	 */
	public void refreshTargetViewer() {
		viewer.refresh();
	}
	
	protected Mode getMode() {
		return mode;
	}

	public void refreshTargets(final Shell shell) {
		// Without connection status support, the viewer is left untouched.
		if (!supportsConnectedStatus) {
			// nothing to do
			return;
		}
		
				try {
					// getTargetsDetailed runs on a forked thread inside a dialog that cannot be
					// cancelled; results are gathered into a final list because the anonymous
					// runnable can only use final locals.
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
					final List<ITarget> targets = new ArrayList<ITarget>();
					dialog.run(true /* fork */, false /* cancelable */, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							targets.addAll(ITargetProviderRegistry.INSTANCE.getProvider().getTargetsDetailed(monitor));
						}
					});
					// With no subset, the detailed list replaces the input; with a subset, the
					// detailed results are not used and the existing rows are only redrawn.
					if (displayedTargets == null) {
						viewer.setInput(targets);
					} else {
						viewer.refresh();
					}
				} catch (InvocationTargetException e) {
					// Both failures are rethrown unchecked, so the caller of refreshTargets gets a
					// RuntimeException instead of a checked exception.
					throw new RuntimeException(e);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
	}
	
	public boolean supportsConnectedStatus() {
		return supportsConnectedStatus;
	}

	private List<ITarget> getInputTargets() {
		// Returns a freshly fetched list on each call when there is no subset, and the caller's
		// own list otherwise.
		if (displayedTargets == null) {
			List<ITarget> targets = new ArrayList<ITarget>();
			ITargetProviderRegistry.INSTANCE.getProvider().getTargets(targets, new NullProgressMonitor());
			return targets;
		} else {
			return displayedTargets;
		}
	}
}
