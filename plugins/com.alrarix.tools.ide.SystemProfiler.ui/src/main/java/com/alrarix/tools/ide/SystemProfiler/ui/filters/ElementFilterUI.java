/*
 * ElementFilterUI builds a panel with a pattern text box, a checkbox tree of a provider's trace
 * elements, sort radio buttons and select/deselect buttons, and keeps the tree's check states in
 * step with the "element" data of the window's active trace filter. Unchecking items pushes them
 * into the filter through adjustFilter, while updateFilter reads the filter data back and checks
 * every tree item not listed there. A new provider is held in nextProvider and applied at once
 * only if the tree is visible; otherwise the tree's paint listener applies it on the next paint.
 * The typed pattern is saved on each provider as a transient attribute and restored when that
 * provider comes back.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementViewerSorter;
import com.alrarix.tools.ide.SystemProfiler.ui.UserFilteredViewerSorter;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Trace Element UI filter.
 *
 */
@SuppressWarnings("restriction") 
public class ElementFilterUI extends AbstractFilterUI {    	
    
    private CheckboxTreeViewer viewer;
    private IWorkbenchWindow window;
    ElementContentProvider contentProvider;
    private ITraceEventProvider provider;
    private ITraceEventProvider nextProvider;
    private Text text;
    /**
     * Set to true only around adjustFilterData, so that an updateFilter call made while this class
     * changes the filter itself is skipped and does not rewrite the check states the user just
     * set.
     */
    boolean blockSynch = false;
    static final String KEY_ELEMENT_FILTER_PATTERN = "element_filter_pattern";
    
     /**
     * Filter used to fine tuning tree elements, based on the user input
     */
    class ElementUserInputViewerFilter extends UserInputViewerFilter {

		/*
	     * (non-Javadoc)
	     * 
	     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	     */
	    public boolean select(Viewer viewer, Object parentElement, Object element) {
	    	// An empty pattern lets every element through.
	    	if(filterPattern.isEmpty()) {
	    		return true;
	    	}
	        if (element != null) {
	            if(element instanceof ITraceElement) {
	            	String name = ((ITraceElement)element).getName().toLowerCase();
	            	if(name.contains(filterPattern)) {
	            		return true;
	            	}
	            	// Beyond its own name, a top-level element (no parent) is kept if any direct
	            	// child's name matches, and a child is kept if its parent's name matches; e.g.
	            	// pattern "cpu" keeps root "Cores" when it has a child "cpu0", and keeps every
	            	// child of a root named "cpu".
	            	ITraceElement parent = ((ITraceElement)element).getParent();
	            	if(parent == null) {
	            		ITraceElement[] traceElements = ((ITraceElement)element).getChildren();
	            		for (int i = 0; i < traceElements.length; i++) {
							if(traceElements[i].getName().toLowerCase().contains(filterPattern)) {
								return true;
							}
						}
	            		return false;
	            	} else {
	            		String parentName = parent.getName().toLowerCase();
	            		if(parentName.contains(filterPattern)) {
		            		return true;
		            	}
	            	}
	            }
	        }
	        // Null and non-ITraceElement objects are hidden whenever a pattern is set.
	        return false;
	    }
    }

    public Composite createComposite(Composite parent, IWorkbenchWindow window) {
    	this.window = window;
    	Composite group = new Composite(parent, SWT.NONE);    	
    	group.setLayout(new GridLayout(1, true));    	
    	text = new Text(group, SWT.BORDER);
    	text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	text.setText(FILTER_ME_TEXT);
		text.selectAll();
		// A ContainerCheckedTreeViewer carries check changes between parents and children, so a
		// parent's state follows its children; adjustFilter relies on this by sending children
		// rather than parents.
		viewer = new ContainerCheckedTreeViewer(group, SWT.VIRTUAL|SWT.BORDER|SWT.CHECK);
		viewer.setUseHashlookup(true);
		ElementLabelProvider labelProvider = new ElementLabelProvider();
		ElementViewerSorter elementSorter = new ElementViewerSorter();
		UserFilteredViewerSorter viewerSorter= new UserFilteredViewerSorter(elementSorter);
		viewer.setLabelProvider(labelProvider);
		viewer.setSorter(viewerSorter);
		contentProvider = new ElementContentProvider(0);
		viewer.setContentProvider(contentProvider);
		userInputViewerFilter = new ElementUserInputViewerFilter();
		viewer.addFilter(userInputViewerFilter);
		viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// An uncheck gives mode true (adjustment type 1 in adjustFilter), a check gives
				// mode false (type 2).
				adjustFilter(Collections.singleton(event.getElement()), !event.getChecked());
			}
		});
		viewer.getTree().addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Applies a provider change deferred by setTraceEventProvider while the tree was
				// hidden.
				if(provider!=nextProvider) {
					updateProvider(nextProvider);
				}
			}
		});
		Composite sortGroup = new Composite(group, SWT.NONE);    	
		sortGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)); 
		sortGroup.setLayout(new GridLayout(2, true));    	
		final Button sortName = new Button(sortGroup, SWT.RADIO);  
		sortName.setText("Sort by name");
		sortName.setSelection(true);
		sortName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sortName.addSelectionListener(new SelectionAdapter(){
			 @Override
			 public void widgetSelected (SelectionEvent ev) {  
				 if(sortName.getSelection() == true) {
					 // The cast chain expects the UserFilteredViewerSorter installed above,
					 // wrapping an ElementViewerSorter.
					 ElementViewerSorter sorter = (ElementViewerSorter)((UserFilteredViewerSorter)viewer.getSorter()).getViewerSorter();
					 sorter.setSortQualifier(0);
					 viewer.refresh();
				 }			
			 }
		});
		
		final Button sortNumber = new Button(sortGroup, SWT.RADIO);  
		sortNumber.setText("Sort by id");
		sortNumber.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sortNumber.addSelectionListener(new SelectionAdapter(){
			 @Override
			 public void widgetSelected (SelectionEvent ev) {  
				 if(sortNumber.getSelection() == true) {
					 ElementViewerSorter sorter = (ElementViewerSorter)((UserFilteredViewerSorter)viewer.getSorter()).getViewerSorter();
					 sorter.setSortQualifier(2);
					 viewer.refresh();
				 }			
			 }
		});
		
		
		// The buttons go into the two-column sortGroup, forming a second row under the radio
		// buttons.
		createSelectAllAndDeselectAllButtons(sortGroup, viewer);

		
		// Hooked after userInputViewerFilter is created so the modify listener updates this filter
		// and not a null one.
		hookTextFiltering(text, viewer);
		return group;
    }
   
    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.SystemProfiler.ui.filters.IFilterUI#getFilterType()
     */
    public int getFilterType() {	            
        // Used as a bit mask: updateFilter accepts a type only if this bit is set in it.
        return 1;
    }
   
    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.SystemProfiler.ui.filters.IFilterUI#updateFilter(com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter, int)
     */
    @Override
    public void updateFilter(ITraceFilter filter, int type) { 
		// Does nothing until createComposite has built the viewer and a provider has been applied.
		if(viewer == null || viewer.getTree().isDisposed() || provider == null) {
			return;
		}
		// Example: updateProvider passes 3, and 3 & 1 == 1, so the check states are recomputed.
		if(!blockSynch && (type & getFilterType()) == getFilterType()) {
			viewer.setGrayedElements(new Object[]{});
			if(filter instanceof ITraceFilterWithData) {
				Object[] objectData = ((ITraceFilterWithData)filter).getFilterData("element");
				if(objectData!=null) {
					HashSet elementData = new HashSet<Object>(Arrays.asList(objectData));
					// When every element is top-level the tree has no children, so the roots
					// themselves are checked; otherwise leaves are collected and the container
					// viewer derives the parents' states.
					boolean isRootOnlyMode = ((provider.getTraceElementManager().getAllElements().length == provider.getTraceElementManager().getTopLevelElements().length));
					Object[]treeElements = getAllTreeElements(isRootOnlyMode);
					for(int i = 0;i < treeElements.length;i++) {
						// Checked means the element is not in the filter data.
						viewer.setChecked(treeElements[i], !(elementData.contains(treeElements[i])));					
					}
				} 
			} 
		}
    }
    
    /**
     * For non-root mode, roots A (children a1, a2) and B (no children) give [a1, a2, B]; only one
     * level below the roots is visited.
     */
    private Object[] getAllTreeElements(boolean roots) {
    	List result = new ArrayList();
    	Object elements[] = contentProvider.getElements(provider);
    	for(int i = 0;i < elements.length;i++) {
    		if(roots){
    			result.add(elements[i]);
    		} else {
    			Object[] children = contentProvider.getChildren(elements[i]);
    			if(children.length == 0) {
    				result.add(elements[i]);
    			} else {
    				result.addAll(Arrays.asList(children));
    			}
    		}
    	}
    	return result.toArray();
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.SystemProfiler.ui.filters.IFilterUI#setTraceEventProvider(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider)
     */
    @Override
    public void setTraceEventProvider(ITraceEventProvider provider) {        
		// Saves the outgoing provider's pattern before switching, storing the placeholder text as
		// "".
		String pattern = text.getText();
  		if(this.provider!=null) {
			this.provider.setTransientAttributes(KEY_ELEMENT_FILTER_PATTERN, pattern.equals(FILTER_ME_TEXT) ? "" : pattern);
  		}
		nextProvider = provider;
    	// When the tree is hidden, the switch waits for the paint listener.
    	if(viewer!= null && viewer.getTree().isVisible()) {
			updateProvider(nextProvider);  			
    	}
    	
    	if(provider!= null) {
    		// Setting the text fires the modify listener from hookTextFiltering, so the restored
    		// pattern is applied to the viewer filter and sorter.
    		pattern = provider.getTransientAttribute(KEY_ELEMENT_FILTER_PATTERN);
    		if(pattern != null) {
    			if(!pattern.isEmpty() ) {
    				text.setText(pattern);
    			} else {
    				text.setText(FILTER_ME_TEXT);
    			}
    		} else {
    			text.setText(FILTER_ME_TEXT);
    		}
    	}
    }
    
    /**
     * Event Provider was changed
     * @param provider
     */
    private void updateProvider(ITraceEventProvider provider) {
    	// Assigned before updateFilter, which returns early while provider is null.
    	this.provider = provider;
    	if(viewer!= null) {
    		viewer.setInput(this.provider);
    	}
    	// Re-reads the active filter so the new input's check states match it.
    	updateFilter(ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilter(), 3);
    }
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.ui.filters.IFilterUI#setFilterAll()
     */
    @Override
    public void setFilterAll() {
    	// Unchecks everything, which adds every element to the filter data.
    	executeSelectAllDeselectAllAction(viewer, false);
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.ui.filters.IFilterUI#setFilterNone()
     */
    public void setFilterNone() {
    	// Checks everything, which removes every element from the filter data.
    	executeSelectAllDeselectAllAction(viewer, true);
    }

    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.ui.filters.AbstractFilterUI#adjustFilter(java.util.Collection, boolean)
     */
    @Override
    protected void adjustFilter(Collection items, boolean mode) {
		ITraceFilterApplier filterApplier = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilterApplier();
		//Currently we need to adjust corresponding filter
		if(filterApplier != null) {
			// A set, so an element reached both directly and as a child is sent once.
			Set toChange = new HashSet();
			//we need to filter out parent elements. We should call filter after the tree initializes, and "checked state" propagates in the model
			for (Iterator it = items.iterator(); it.hasNext();) {
				Object element = it.next();
				// A parent is replaced by its direct children and a childless element stands for
				// itself, matching the leaves that updateFilter checks.
				Collection children = Arrays.asList(contentProvider.getChildren(element));
				toChange.addAll(children);
				if(children.isEmpty()) {
					toChange.add(element);
				}
			}					
			// Type 1 for unchecked items, 2 for checked ones.
			int adjustmentType = mode ? 1 : 2;
			blockSynch = true;
			filterApplier.adjustFilterData(toChange.toArray(), "element", adjustmentType, getFilterType());
			blockSynch = false;
		}
    }

	@Override
	public void infoChanged(PaneInfoEvent e) {
		super.infoChanged(e);
		switch(e.type) {
			// Events of type 16384 refresh the tree; all other types are ignored.
			case 16384: {
				viewer.refresh();
				break;
			}
		}	
	}
}
