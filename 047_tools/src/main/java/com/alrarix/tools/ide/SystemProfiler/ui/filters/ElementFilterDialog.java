/*
 * Shows the provider's trace elements as a checked tree and turns the user's choice into an
 * element filter. The constructor loads the tree from the provider and pre-checks every element
 * the current filter selects. After the dialog closes, getFilter compares the checked results with
 * all of the manager's elements, and the unchecked ones become the set that the returned filter
 * rejects. A cancelled dialog yields null in place of a filter.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceElementFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

/**
 * Dialog to provide filtering by trace element. Unchecked elements
 * are filtered out by the filter returned from getFilter().
 */
public class ElementFilterDialog extends CheckedTreeSelectionDialog 
{
	/**
	 * Kept so that preselection and result building can query the same element manager that fills
	 * the tree.
	 */
	ITraceEventProvider fEventProvider;
	public ElementFilterDialog(Shell parent,String title,ITraceEventProvider provider,ITraceElementFilter currentFilter) 
	{
		super(parent,new ElementLabelProvider(), new ElementContentProvider(0) );
		if(title!=null)
			setTitle(title);
		// In container mode, checking a parent node also checks its children.
		setContainerMode(true);
		setStatusLineAboveButtons(false);
		setShellStyle(SWT.RESIZE|getShellStyle());
		fEventProvider = provider;
		// The provider is the tree's input, so the content provider gets its root elements from
		// it.
		setInput(provider);
		if(currentFilter!=null){
			// Must run before the dialog opens, because initial selections only take effect when
			// the tree is built.
			setSelectedElementFilter(currentFilter);
		}		
	}
	/**
	 * Used internally to select the current element filter
	 */
	protected void setSelectedElementFilter(ITraceElementFilter filter)
	{
		ITraceElement[] allElements = fEventProvider.getTraceElementManager().getAllElements();
		ArrayList filteredElements = new ArrayList();

		for (int i = 0; i < allElements.length; i++) {
			if(filter.select(allElements[i]))
				filteredElements.add(allElements[i]);
		}
		
		setInitialElementSelections(filteredElements);
	}

	/**
	 * Returns the complement of the checked set. For example, if the elements are A, B and C and A
	 * and C are checked, this returns B. Call it only after the dialog has closed with OK.
	 */
	public ITraceElement[] getFilteredElements(){
		ArrayList elementList = new ArrayList();
		ITraceElement[] allElements = fEventProvider.getTraceElementManager().getAllElements();
		//add all of the elements to a list
		elementList.addAll(Arrays.asList(allElements));
		//now remove the selected elements from the list
		Object[] results = getResult();
		// removeAll matches by equals and removes every equal entry, so one checked element also
		// drops any duplicates of it.
		elementList.removeAll(Arrays.asList(results));
		return (ITraceElement[])elementList.toArray(new ITraceElement[elementList.size()]);
	}

	public ITraceFilter getFilter()
	{
		ITraceFilter returnFilter;
		// Null lets the caller tell a cancel apart from an empty filter and keep its existing
		// filter.
		if(getReturnCode() == Dialog.CANCEL)
			returnFilter=null;
		else{
			// The unchecked set is captured once here, so the filter does not change if the dialog
			// is reused later.
			final ITraceElement[] fFilteredElements = getFilteredElements();
			returnFilter =  new TraceFilter(){
				public boolean select(ITraceElement element){
					for(int i=0;i<fFilteredElements.length;i++){
						// A linear scan using equals: any element in the unchecked set is
						// rejected, and every other element passes.
						if(fFilteredElements[i].equals(element))
							return false;
					}
					return true;
				}
			};
		}
		return returnFilter;
	}
}
