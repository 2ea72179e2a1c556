/*
 * Shows the partitions of the current trace as a check list and keeps the check marks in step with
 * the active trace filter's "partition" data. Unchecking a row restricts the filter with that
 * partition through the filter applier, and checking it lifts the restriction. When the filter
 * changes, updateFilter checks every row and then unchecks the partitions named in the filter
 * data. setTraceEventProvider picks the partition load participant whose partitions fill the list,
 * and blockSynch keeps this view's own adjustments from being mirrored back into it.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.ui;

import com.alrarix.tools.ide.SystemProfiler.aps.IAdaptivePartition;
import com.alrarix.tools.ide.SystemProfiler.aps.core.PartitionInformationLoadParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.AbstractFilterUI;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;

public class PartitionFilterUI extends AbstractFilterUI {
	private CheckboxTableViewer viewer = null;
	private PartitionInformationLoadParticipant partitionCache = null;
	/**
	 * Set only while adjustFilter hands a change to the applier; any updateFilter call arriving in
	 * that window returns early, so the list is not reset in the middle of its own edit.
	 */
	boolean blockSynch = false;
	private ITraceEventProvider provider;
	private ITraceEventProvider nextProvider;
	private IWorkbenchWindow window;
	
	@Override
	public Composite createComposite(Composite parent, IWorkbenchWindow window) {
		this.window = window;
		Composite partitionComposite = new Composite(parent, SWT.NONE);
		partitionComposite.setLayout(new GridLayout(1, true));
		
		viewer = CheckboxTableViewer.newCheckList(partitionComposite, SWT.BORDER);
		viewer.setSorter(new ViewerSorter());
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IAdaptivePartition) {
					return ((IAdaptivePartition) element).getName();
				}
				return super.getText(element);
			}
		});
		viewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// An unchecked row gives add=true, so only that one partition is restricted;
				// rechecking it lifts the restriction.
				adjustFilter(Collections.singleton(event.getElement()), !event.getChecked());
			}
		});
		Composite buttonsGroup = new Composite(partitionComposite, SWT.NONE);
		buttonsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonsGroup.setLayout(new GridLayout(2, true));
		createSelectAllAndDeselectAllButtons(buttonsGroup, viewer);
		
		// setTraceEventProvider may have run before the viewer existed, leaving only the cache
		// set, so the list is filled here.
		if (partitionCache != null) {
			viewer.setInput(partitionCache.getPartitions().toArray());
		}
		return partitionComposite;
	}
	
	/**
	 * Sends the elements under the "partition" key to the active filter's applier, and does
	 * nothing when that applier is null.
	 */
	protected void adjustFilter(Collection elements, boolean add) {
		ITraceFilterApplier filterApplier = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilterApplier();
		if (filterApplier != null) {
			// 1 restricts the filter, 2 lifts the restriction
			final int adjustmentType = add? 1: 2;
			blockSynch = true;
			filterApplier.adjustFilterData(elements.toArray(), "partition", adjustmentType, getFilterType());
			blockSynch = false;
		}
	}

	@Override
	public boolean isVisible() {
		// Hidden when the provider has no partition participant or that participant reports no
		// partitions.
		return partitionCache != null && !partitionCache.getPartitions().isEmpty();
	}
	
	@Override
	public int getFilterType() {
		return 3;
	}

	@Override
	public void updateFilter(ITraceFilter filter, int adjustmentType) {
		if (viewer == null || viewer.getTable().isDisposed() || partitionCache == null) {
			// too early
			return;
		}
		// adjustmentType is read as a bit mask that must hold both bits of 3: 3 passes, while 1
		// alone fails because 1 & 3 = 1, not 3.
		if (blockSynch || (adjustmentType & getFilterType()) != getFilterType()) {
			// filter not related to this provider
			return;
		}
		// Checks every row first, so the list shows only what the filter holds: partitions in the
		// filter data are unchecked and all others stay checked.
		viewer.setAllChecked(true);
		if (filter instanceof ITraceFilterWithData) {
			Object[] partitionData = ((ITraceFilterWithData) filter).getFilterData("partition");
			if (partitionData != null) {
				for (int i = 0; i < partitionData.length; i++) {
					viewer.setChecked(partitionData[i], false);
				}
			}
		}
		
	}

	@Override
	public void setTraceEventProvider(ITraceEventProvider provider) {
		nextProvider = provider;
		partitionCache = provider == null? null: ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(PartitionInformationLoadParticipant.class, provider);
		// With no viewer yet, only the cache is updated and createComposite fills the list later.
		if (viewer != null) {
			updateProvider(nextProvider);
		}
	}

	@Override
	public void setFilterAll() {
		executeSelectAllDeselectAllAction(viewer, false);
	}

	private void updateProvider(ITraceEventProvider provider){
		if (provider == null) {
			partitionCache = null;
			if (viewer != null) {
				viewer.setInput(null);
			}
			return;
		}
		// A provider without a partition participant leaves the cache null, which clears the list
		// and makes isVisible return false.
		partitionCache = ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(PartitionInformationLoadParticipant.class, provider);
		if (viewer != null) {
			viewer.setInput(partitionCache == null? null: partitionCache.getPartitions().toArray());
		}
		// Passing 3 clears the type check in updateFilter, so the new rows take their check marks
		// from the active filter.
		updateFilter(ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilter(), 3);
	}
	@Override
	public void setFilterNone() {
		executeSelectAllDeselectAllAction(viewer, true);
	}

}
