package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.ui.UserFilteredViewerSorter;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * This is an abstract implementation of IFilterUI.
 * Provides some helper methods to facilitate implementation of the filter.
 *
 */
public abstract class AbstractFilterUI implements IFilterUI {
	
	/**
	 * Placeholder shown in an empty filter field. hookTextFiltering treats it like empty input, so
	 * it never becomes a filter pattern.
	 */
	protected static final String FILTER_ME_TEXT = "type filter text"; 
	
	/**
	 * Set by subclasses when they build their viewer. While it is null, typing only affects the
	 * sorter.
	 */
	UserInputViewerFilter userInputViewerFilter;
	
	@Override
	public boolean isVisible() {
		return true;
	}
	/**
	 * Filter used to fine tuning tree elements, based on the user input
	 */
	abstract class UserInputViewerFilter extends ViewerFilter {
		String filterPattern = "";
		
		public void setFilterPattern(String pattern) {
			// Lowercased so that subclasses can match names case-insensitively. A null pattern
			// throws here, so callers pass "" to clear it.
			this.filterPattern = pattern.toLowerCase();
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// The base filter accepts every element. Subclasses override this with real matching.
			return true;
		}
		
	}
	
	/**
	 * This method provides functionality used to dynamically filter control 
	 * contents, based on the user input. 
	 * Use this method while creating the composite, to save development time.
	 * 
	 * @param text The text field itself
	 * @param viewer Viewer which should be filtered
	 */
	protected void hookTextFiltering(final Text text, final StructuredViewer viewer) {
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String string = text.getText().trim();
				// Whitespace-only input and the placeholder both count as empty. Either one clears
				// the pattern instead of matching on it.
				boolean isEmpty = string == null || string.length() == 0 || string.equals(FILTER_ME_TEXT);
				if (userInputViewerFilter != null) {
					if(isEmpty) {
						userInputViewerFilter.setFilterPattern("");
					} else {
						userInputViewerFilter.setFilterPattern(string);
					}
				}

				// The pattern is also applied to the UserFilteredViewerSorter, so that
				// elements matching the filter are sorted to the top of the tree.
				final ViewerSorter sorter = viewer.getSorter();
				// Only viewers sorted by a UserFilteredViewerSorter are refreshed here. For other
				// viewers, the new filter pattern only shows after some later refresh.
				if(!(sorter instanceof UserFilteredViewerSorter)) {
					
					return;
				} else {
					UserFilteredViewerSorter filteredSorter = (UserFilteredViewerSorter)sorter;
					if(isEmpty) {
						// The sorter is cleared with null, while the filter is cleared with "".
						filteredSorter.setPattern(null);
					} else {
						filteredSorter.setPattern(string);
					}
					// Refresh with label updates, so that the filter and the new sort order take
					// effect together.
					viewer.refresh(true);
					viewer.getControl().setRedraw(true);
				}
			}
		});
	}
	
	/**
	 * Creates the select all/deselect all buttons, and adds default functionality to them
	 * @param composite Parent control for buttons
	 * @param viewer Tree, which this button should affect
	 */
	protected void createSelectAllAndDeselectAllButtons(Composite composite, StructuredViewer viewer) {
		// Final copy so that the anonymous listeners can capture it.
		final StructuredViewer viewerFinal = viewer;
		Button button = new Button(composite, SWT.NONE);
		button.setText("Select All");
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected (SelectionEvent ev) {	    			
				executeSelectAllDeselectAllAction(viewerFinal, true);
			}
		});
		button = new Button(composite, SWT.NONE);
		button.setText("Deselect All");
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected (SelectionEvent ev) {

		   	 	executeSelectAllDeselectAllAction(viewerFinal, false);
			}
		});
	}
	
	/**
	 * Executes select all/deselect all command
	 * @param viewer Tree, which this button affects
	 * @param value value, indicating the check state.
	 */
	protected void executeSelectAllDeselectAllAction(StructuredViewer viewer,boolean value) {
		// The content provider must be an IStructuredContentProvider, or this cast fails. Only the
		// top-level elements are fetched; their subtrees are reached through setSubtreeChecked.
		IStructuredContentProvider contentProvider = (IStructuredContentProvider)viewer.getContentProvider();
		Object[] items = contentProvider.getElements(viewer.getInput());
		if(viewer instanceof CheckboxTreeViewer) {
			CheckboxTreeViewer treeViewer = (CheckboxTreeViewer)viewer;
			for(int i = 0;i< items.length;i++) {
				
				// Clear the grayed state first, so a parent does not stay shown as partly checked
				// after its whole subtree is set.
				treeViewer.setGrayed(items[i], false);
				treeViewer.setSubtreeChecked(items[i], value);
			}				
		} else if (viewer instanceof CheckboxTableViewer) {
			((CheckboxTableViewer)viewer).setAllChecked(value);
		}
		//Now we need to sync the filter with the used selection, 
		adjustFilter(Arrays.asList(items), !value);
	}
	
	/**
	 * This method should adjust filtered trace elements collection
	 * @param items Collection of elements, which checked value was changed
	 * @param mode Whether element should be added to the group, or removed from it
	 */
	protected abstract void adjustFilter(Collection items, boolean mode);
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.filters.IFilterUI#infoChanged(com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent)
	 */
	@Override
	public void infoChanged(PaneInfoEvent e) {
	}
	
	
}
