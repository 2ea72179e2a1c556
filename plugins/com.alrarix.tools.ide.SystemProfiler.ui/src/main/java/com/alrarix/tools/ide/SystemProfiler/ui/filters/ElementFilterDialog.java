/*
 * Lets the user choose which trace elements stay visible in a checked tree of the provider's
 * elements, where unchecked elements become the filter's exclusions. The constructor turns an
 * existing element filter into the initial checks, and two radio buttons re-sort the tree by name
 * or by id. After the dialog closes, getFilter turns the unchecked set back into a filter. Both
 * the initial checks and the result are worked out against the full element list from the
 * provider's element manager.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceElementFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementViewerSorter;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

public class ElementFilterDialog extends CheckedTreeSelectionDialog  {

	/**
	 * Supplies the full element list used both for the initial checks and for the result, and is
	 * also the tree input.
	 */
	ITraceEventProvider fEventProvider;
	
	public ElementFilterDialog(Shell parent, String title, ITraceEventProvider eventProvider, ITraceElementFilter elementFilter) {
		super(parent, new ElementLabelProvider(), new ElementContentProvider(0));
		setSorter(new ElementViewerSorter());
		if (title != null) {
			setTitle(title);
		}
		this.setContainerMode(true);
		setStatusLineAboveButtons(false);
		setShellStyle(SWT.RESIZE | getShellStyle());
		
		// Must be assigned before setSelectedElementFilter runs, because that method reads the
		// element list through this field.
		fEventProvider = eventProvider;
		if (elementFilter != null) {
			setSelectedElementFilter(elementFilter);
		}

		this.setInput(eventProvider);
	}

	
	/**
	 * Wraps a row of two radio buttons and the inherited select/deselect buttons in a one-column
	 * frame, which is returned in their place.
	 */
	protected Composite createSelectionButtons(Composite parent)
	{
		Composite frame = new Composite(parent, 0);
		frame.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		frame.setLayout(new GridLayout(1,false));

		Composite sortButtons = new Composite(frame, 0);
		sortButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sortButtons.setLayout(new GridLayout(2,true));
		
		Button sortNameButton = new Button(sortButtons, SWT.RADIO);
		sortNameButton.setText("Sort by name");
		sortNameButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sortNameButton.setSelection(true);
		sortNameButton.addSelectionListener(new SelectionAdapter() {
			// SWT also fires this on the radio being deselected, so the selection check keeps that
			// event from changing the sort.
			public void widgetSelected(SelectionEvent ev) {
				if (sortNameButton.getSelection()) {
					ElementViewerSorter sorter = (ElementViewerSorter) ElementFilterDialog.this.getTreeViewer().getSorter();
					// Qualifier 0 sorts by name and 2 sorts by id; the refresh below re-sorts the
					// tree with the new qualifier.
					sorter.setSortQualifier(0);
					ElementFilterDialog.this.getTreeViewer().refresh();
				}
			}});

		Button sortNumberButton = new Button(sortButtons, SWT.RADIO);
		sortNumberButton.setText("Sort by id");
		sortNumberButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sortNumberButton.setSelection(false);
		sortNumberButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				if (sortNumberButton.getSelection()) {
					ElementViewerSorter sorter = (ElementViewerSorter) ElementFilterDialog.this.getTreeViewer().getSorter();
					sorter.setSortQualifier(2);
					ElementFilterDialog.this.getTreeViewer().refresh();
				}
			}});
		
		super.createSelectionButtons(frame);

		return frame;
	}
	
	
	protected CheckboxTreeViewer getTreeViewer() {
		return super.getTreeViewer();
	}
	
	/**
	 * Checks every element the filter selects, except the ancestors of any element it rejects, so
	 * a parent is not checked while one of its descendants is filtered out. For example, take
	 * parent A with children B and C and a filter that rejects C. A and B are selected first,
	 * walking up from C removes A, and only B starts checked.
	 */
	protected void setSelectedElementFilter(ITraceElementFilter elementFilter) {
		ITraceElement[] allElements = fEventProvider.getTraceElementManager().getAllElements();
		ArrayList filteredElements = new ArrayList(0);
		ArrayList filteredOutElement = new ArrayList(0);
		for (int i = 0; i < allElements.length; i++) {
			if (elementFilter.select(allElements[i])) {
				filteredElements.add(allElements[i]);
			} else {
				filteredOutElement.add(allElements[i]);
			}
		}

//		clean up tree:
//		remove the ancestors of filtered-out elements from filteredElements
		for (int i = 0; i < filteredOutElement.size(); i++) {
			ITraceElement el = (ITraceElement) filteredOutElement.get(i);
			el = el.getParent();
			while (el != null) {
				filteredElements.remove(el);
				el = el.getParent();
			}
		}
				
		setInitialElementSelections(filteredElements);

	}
	
	/**
	 * Returns every element from the manager that the user left unchecked, as the complement of
	 * getResult. It is meant to be called after the dialog is confirmed, when the result holds the
	 * checked elements.
	 */
	public ITraceElement[] getFilteredElements() {
		ArrayList elementList = new ArrayList();
		ITraceElement[] allElements = fEventProvider.getTraceElementManager().getAllElements();
		elementList.addAll(Arrays.asList(allElements));
		Object[] results = getResult();
		elementList.removeAll(Arrays.asList(results));
		return (ITraceElement[]) elementList.toArray(new ITraceElement[elementList.size()]);
	}

	/**
	 * Returns null on cancel. Otherwise the unchecked elements are captured now, and the returned
	 * filter rejects any element equal to one of them and accepts all others.
	 */
	public ITraceFilter getFilter() {
		ITraceFilter returnFilter;
		if (this.getReturnCode() == Window.CANCEL) {
			returnFilter = null;
		} else {
			final ITraceElement[] fFilteredElements = getFilteredElements();
			returnFilter = new TraceFilter() {
				
				public boolean select(ITraceElement element) {
					for (int i = 0; i < fFilteredElements.length; i++) {
						if (fFilteredElements[i].equals(element)) {
							return false;
						}
					}
					return true;
				}
				
			};
		}
		return returnFilter;
	}

}
