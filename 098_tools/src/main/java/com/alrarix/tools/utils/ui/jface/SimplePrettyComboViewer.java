/*
 * Binds a JFace structured viewer to a CListCombo so that the content provider's elements become
 * item controls inside the combo's drop-down list. Those elements are filtered, optionally sorted,
 * and built into controls by a separate item control provider. Each control stores its element as
 * widget data, so item lookups and pre-selection handling can map a control back to its element.
 * The list is populated only while it is shown: listShown and listHidden call setVisible, which
 * rebuilds the items through refreshAll or empties the list. Optional incremental search adds a
 * filter that tests each element against the combo's search string and rebuilds the list whenever
 * that string changes.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.IPropertyExtractor;
import com.alrarix.tools.utils.ui.controls.CList;
import com.alrarix.tools.utils.ui.controls.CListCombo;
import com.alrarix.tools.utils.ui.controls.IComboListener;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * A viewer for {@link CListCombo} controls. A content provider determines the
 * items displayed in the combo list. Labels and icons for those items are
 * determined from a label provider.
 * 
 * <p>
 * Generation of items composites is delegated to an item control provider that
 * must be associated to the viewer instance before any operations are run over
 * the viewer.
 * <p>
 *  
 */
public class SimplePrettyComboViewer extends StructuredViewer implements IComboListener {

    /**
     * Hands the combo an icon lookup that asks the viewer's label provider on every call, so a
     * label provider set later is picked up; setLabelProvider installs this adapter only after
     * storing an ILabelProvider, which is what makes the cast hold.
     */
    public class LabelProviderIconAdapter implements IPropertyExtractor<Object, Image> {
        
        public Image getValueFrom(Object object) {
            return ((ILabelProvider) getLabelProvider()).getImage(object);
        }
    }


    /**
     * Text counterpart of the icon adapter, with the same per-call label provider lookup.
     */
    public class LabelProviderTextAdapter implements IPropertyExtractor<Object, String> {

        public String getValueFrom(Object object) {
            return ((ILabelProvider) getLabelProvider()).getText(object);
        }
    }

    /**
     * Builds and updates one control per element; refreshAll logs an error and builds nothing
     * while this is null, so it has to be set before the list is first shown.
     */
    private IControlProvider itemControlProvider;

    private CList list;
    
    private CListCombo combo;
    private IncrementalSearchFilter incrementalSearchFilter;
    /**
     * When true, the drop-down stays available even if filtering leaves no elements to show.
     */
    private boolean forceDropDown;

    public SimplePrettyComboViewer(Composite parent, int style) {
        this(new CListCombo(parent, style));
    	// Runs after the delegating constructor has finished wiring the combo, so only the padding
    	// differs from wrapping an existing combo.
    	combo.setHorizontalPadding(8);
    }

    public SimplePrettyComboViewer(CListCombo pComboControl) {
        combo = pComboControl;
        
        this.list = combo.getList();
        
        // A pre-selection hook lets IAction elements run instead of becoming the selection.
        list.addPreSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                handlePreSelect(e);
            }

            // Default selection, such as pressing Enter, takes the same path as a click.
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        combo.setCornerArcHeight(4);
        combo.setCornerArcWidth(4);
        // Registering as combo listener is what delivers listShown and listHidden, which drive
        // population of the list.
        combo.addComboListener(this);
        hookControl(combo);
        incrementalSearchFilter = new IncrementalSearchFilter();
    }

    @Override
    public CListCombo getControl() {
        return combo;
    }

    @Override
    public void setLabelProvider(IBaseLabelProvider labelProvider) {
        // Any other provider is rejected with a logged error, and the previously set provider
        // stays in place.
        if (labelProvider instanceof ILabelProvider) {
            super.setLabelProvider(labelProvider);
            combo.setLabelExtractor(new LabelProviderTextAdapter());
            combo.setIconExtractor(new LabelProviderIconAdapter());
        } else {
            UtilsUIPlugin.error("Only subclasses of ILabelProvider are supported");
        }
    }

    public void setIncrementalSearchEnabled(boolean enable) {
        if (enable) {
            // The filter decides which elements are visible, while the search listener rebuilds
            // the list whenever the search string changes; both are needed for incremental search.
            addFilter(incrementalSearchFilter);
            combo.addSearchListener(incrementalSearchFilter);
        } else {
            removeFilter(incrementalSearchFilter);
            combo.removeSearchListener(incrementalSearchFilter);
        }
    }

    private final class IncrementalSearchFilter extends ViewerFilter implements CListCombo.ISearchListener {

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // Case-insensitive substring match on toString(), so searching "ab" keeps "Table"
            // ("table" contains "ab"); a null element or null text is hidden, and a null search
            // string lets every element through.
            boolean result = false;
            String searchString = combo.getSearchString();
            if (searchString != null) {
                if (element != null) {
                    String elementString = element.toString();
                    if (elementString != null) {
                        result = elementString.toLowerCase().contains(searchString.toLowerCase());
                    }
                }
            }
            else { // No search string; element is displayed
                result = true;
            }
            return result;
        }

        /*
         *  Inherited from ISearchListener (called when the combo search string changes).
         */
        public void searchStringChanged(String newString) {
            // refresh reaches refreshAll through internalRefresh, rebuilding the filtered items
            // before the matches are highlighted and the popup is resized to the new item count.
            refresh();
            getControl().getList().setHighlightString(newString);
            combo.refreshPopupSize();
        }
    }

    public void setMinPopupWidth(int width) {
        combo.setMinPopupWidth(width);
    }

    public void setMaxPopupHeight(int height) {
        combo.setMaxPopupHeight(height);
    }

    public void setForceDropDown(boolean forced) {
        forceDropDown = forced;
    }

    @Override
    public ISelection getSelection() {
        return combo.getSelection();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setSelection(ISelection selection, boolean reveal) {
        // Update selection in the combo
        if (!combo.isDisposed()) {
            // The combo is updated first; after disposal this step is skipped, but listeners are
            // still notified.
            combo.setSelection(selection);
        }
        
        // Notify listeners
        super.setSelection(selection, reveal);
        
        if (selection instanceof IStructuredSelection) {
            // Determine the controls to select in the list
            IStructuredSelection treeSel = (IStructuredSelection) selection;
            // If the first selected element has no item control (for example while the list is
            // hidden and therefore empty), listeners get an extra event carrying the combo's own
            // selection.
            Widget selectedControl = findItem(treeSel.getFirstElement());
            
            if (selectedControl == null) {
                // Selection may have changed (could be empty if control was not found)
                fireSelectionChanged(new SelectionChangedEvent(this, combo.getSelection()));
            }
        }
    }

    public void listShown() {
        // Items exist only while the list is open; this call builds them.
        setVisible(true);
    }

    public void listHidden() {
        // Closing discards every item control and clears the search highlight, so the next open
        // starts from a fresh build.
        setVisible(false);
        getControl().getList().setHighlightString(null);
    }

    protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
        // When the changed element is the combo's current selection, the combo's displayed item is
        // refreshed as well; the provider then rewrites the control, and the list is laid out
        // again because new text or icons can change item sizes.
        if (element == ((IStructuredSelection) combo.getSelection()).getFirstElement()) {
            combo.refreshSelectedItem();
        }
        Control control = (Control) item;
        itemControlProvider.updateControl(control, element);
        list.layout(true, true);
        control.redraw();
    }

    /*
     * @see org.eclipse.jface.viewers.StructuredViewer#update(java.lang.Object,
     * java.lang.String[])
     */
    @Override
    public void update(Object element, String[] properties) {
        // The combo's displayed selection is refreshed directly before the standard update runs
        // for the element.
        if (element == ((IStructuredSelection) combo.getSelection()).getFirstElement()) {
            combo.refreshSelectedItem();
        }
        super.update(element, properties);
    }

    /*
     * @see
     * org.eclipse.jface.viewers.StructuredViewer#internalRefresh(java.lang.
     * Object, boolean)
     */
    @Override
    protected void internalRefresh(Object element, boolean updateLabels) {
        // The combo's selected item is refreshed on every refresh, before delegating to the
        // one-argument internalRefresh below.
        combo.refreshSelectedItem();
        super.internalRefresh(element, updateLabels);
    }

    public void setItemControlProvider(IControlProvider provider) {
        this.itemControlProvider = provider;
    }

    /**
     * Shows or hides the viewer on the screen. If visible, the viewer is
     * populated with combo items.
     * 
     * @param visible if <code>true</code> then the viewer's context is made
     *            visible/started
     */
    public void setVisible(boolean visible) {
        list.setVisible(visible);
        if (visible) {
            refreshAll();
		} else {
            list.removeAll();
        }
    }

    @Override
    protected void inputChanged(Object input, Object oldInput) {
        // This is an identity check, so setting the same input object again does not rebuild the
        // list.
        if (input != oldInput) { // only update if the input really changed.
            super.inputChanged(input, oldInput);
            refreshAll();
        }
    }

    @Override
    protected Widget doFindInputItem(Object element) {
        Object input = getInput();
        // The input element maps to the combo control itself, matched with equals.
        if (input != null && input.equals(element)) {
            return getControl();
        }
        return null;
    }

    @Override
    protected Widget doFindItem(Object element) {
        for (Control control: list.getItems()) {
            Object data = control.getData();
            // Identity match against the data set in refreshAll, so an equal but distinct object
            // is not found.
            if (data == element) {
                return control;
            }
        }
        return null;
    }


    @Override
    protected void internalRefresh(Object element) {
        if (element == null) {
            return; // Do not allow refreshing of the empty root
        }
        // Only a refresh of the root rebuilds the list; refreshes for other elements do nothing
        // here.
        if (element == getRoot()) {
            refreshAll();
        }
    }

    @Override
    public void reveal(Object element) {
    }

    /*
	 * @see
	 * org.eclipse.jface.viewers.StructuredViewer#getSelectionFromWidget(org.
	 * eclipse.swt.widgets.Widget)
	 */
    @SuppressWarnings("unchecked")
    @Override
    protected List getSelectionFromWidget() {
        // Selection is read from and written to the list control, not the combo.
        return list.getSelection();
    }

    /*
     * @see
     * org.eclipse.jface.viewers.StructuredViewer#setSelectionToWidget(java.
     * util.List, boolean)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void setSelectionToWidget(List selection, boolean reveal) {
        list.setSelection(selection);
    }

    // implementation details

    private void refreshAll() {
    	// The pipeline runs in order: get the content provider's elements, apply each viewer
    	// filter in turn, clear the list, set drop-down availability, sort with the comparator if
    	// there is one, create one control per element, then lay out. For example, if the search
    	// filter reduces 5 elements to 0 and forceDropDown is false, the drop-down becomes
    	// unavailable. A content provider that is not structured leaves the list untouched.
    	if (itemControlProvider == null) {
    		UtilsUIPlugin.error("No item control provider set");
    		return;
    	}
        IContentProvider cp = getContentProvider();
        if (cp instanceof IStructuredContentProvider) {
            Object elements[] = ((IStructuredContentProvider)cp).getElements(this.getInput());
            ViewerFilter[] filters = getFilters();
            for (ViewerFilter f : filters) {
                elements = f.filter(this, null, elements);
            }
            list.removeAll();
            combo.setDropDownAvailable(forceDropDown || elements.length != 0);
            ViewerComparator comparator = getComparator();
            if (comparator != null) {
            	final ViewerComparator vc = comparator;
            	Arrays.sort(elements, new Comparator<Object>() {

					public int compare(Object o1, Object o2) {
						return vc.compare(SimplePrettyComboViewer.this, o1, o2);
					}
            		
            	});
            }
            for (Object element : elements) {
                // A null control is logged and skipped, so that element cannot later be found by
                // doFindItem.
                Control control = itemControlProvider.createControl(list.getContent(), element);
        		if (control == null) {
        			UtilsUIPlugin.error("Item control provider failed to create control for item " + element);
        		}
        		else {
        			// doFindItem and handlePreSelect both depend on this data link between a
        			// control and its element.
        			control.setData(element);
                    list.itemAdded(control, true);
                }
            }
            list.layout(true, true);
        }
    }

    protected void handlePreSelect(SelectionEvent e) {
        // The element comes from the item's data, or from e.data when there is no item or the item
        // is disposed; an IAction element runs, and setting doit to false keeps the previous
        // selection.
        Object data = null;
        if (e.item != null && !e.item.isDisposed()) {
            data = e.item.getData();
        } else if (e.data != null) {
            data = e.data;
        }
        if (data instanceof IAction) {
            ((IAction) data).run();
            // prevent the selection from happening
            e.doit = false;
        }
    }
}
