/*
 * Extends the marker filter dialog with one check box per event type the trace filter knows,
 * pre-checked when that type is currently selected, plus one box for hiding allocation/free pairs.
 * On OK it collects the checked types, in the order the filter lists them, and writes them and the
 * pair flag to the filter. The base class then stores the enabled flag and closes.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.layout.GridLayout;

/**
 * Filter dialog of the trace view: the allocation types shown and whether matched
 * allocation/free pairs are hidden.
 */
public class DialogTraceFilter extends DialogMarkerFilter {

	private TraceFilter fTraceFilter;
	/**
	 * Boxes in the order of getAllEventTypes; each keeps its TraceMarkerFilter as widget data, so
	 * okPressed needs no index mapping.
	 */
	private List fTypeButtons = new ArrayList();
	private Button fHidePairs;

	public DialogTraceFilter(Shell parentShell, TraceFilter filter) {
		super(parentShell, filter);
		fTraceFilter = filter;
	}

	protected void createFilterArea(Composite parent) {
		Group types = new Group(parent, SWT.NONE);
		types.setText(Messages.getString("traceFilter.eventTypes")); //$NON-NLS-1$
		types.setLayout(new GridLayout(1, false));
		List all = fTraceFilter.getAllEventTypes();
		for (int i = 0; i < all.size(); i++) {
			TraceMarkerFilter type = (TraceMarkerFilter) all.get(i);
			Button b = new Button(types, SWT.CHECK);
			b.setText(type.getLabel());
			b.setToolTipText(type.getDescription());
			b.setSelection(fTraceFilter.getSelectedEventTypes().contains(type));
			b.setData(type);
			fTypeButtons.add(b);
		}
		fHidePairs = new Button(parent, SWT.CHECK);
		fHidePairs.setText(Messages.getString("traceFilter.hideAllocPairs")); //$NON-NLS-1$
		fHidePairs.setSelection(fTraceFilter.getHideAllocPairs());
	}

	protected void okPressed() {
		List selected = new ArrayList();
		for (int i = 0; i < fTypeButtons.size(); i++) {
			Button b = (Button) fTypeButtons.get(i);
			if (b.getSelection()) {
				// If every box is unchecked, an empty list is stored.
				selected.add(b.getData());
			}
		}
		fTraceFilter.setSelectedEventTypes(selected);
		fTraceFilter.setHideAllocPairs(fHidePairs.getSelection());
		// Called last, since the base okPressed closes the dialog and its widgets can no longer be
		// read.
		super.okPressed();
	}
}
