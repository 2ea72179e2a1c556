/*
 * Builds a field-editor page for the execution-time filter. It has editors for the top-N count,
 * the maximum number of tree elements, a percent threshold, showing unresolved symbols, and a
 * checked tree of session components. setInitialValues turns a ViewFilter into store values, and
 * updateFilter writes store values and checked tree elements back into a ViewFilter. A tree
 * element's key is its toString(). Checked elements are stored as keys joined with
 * CheckedTreeEditor.LIST_SEP and resolved back through findElementRec. setTreeInput must be called
 * before the controls are created, because createFieldEditors hands the input to the viewer.
 */
package com.alrarix.tools.ide.profiler2.ui.dialogs;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.profiler2.core.profdata.ViewFilter;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.SessionContentProvider;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.SessionLabelProvider;
import com.alrarix.tools.utils.ui.preferences.CheckedTreeEditor;
import com.alrarix.tools.utils.ui.preferences.DoubleFieldEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FiltersPage extends FieldEditorPreferencePage {

    /**
     * Store keys used by setInitialValues, the field editors and updateFilter; changing one means
     * changing all three uses.
     */
    static final String TOP_N = "top_n";
    static final String MAX_TREE_N = "tree_n";
    static final String TREE = "tree";
    
    private static final String UNRES = "showUnresolved";
    private static final String PER_THRESH = "perThresh";
    
    private CheckboxTreeViewer listViewer;
    private SessionContentProvider contentProvider;
    /**
     * Root of the components tree. It is set by setTreeInput and used both to fill the viewer and
     * as the start of key searches and checked-element collection.
     */
    private Object input;
    private CheckedTreeEditor treeEditor;

    public FiltersPage() {
        super("Execution Time View Filters", FieldEditorPreferencePage.FLAT);
        // The page shows no Restore Defaults or Apply buttons; the dialog supplies its own
        // buttons.
        noDefaultAndApplyButton();
    }

    protected Control createContents(Composite parent) {
        // Lets the page fill and grow with the dialog area.
        parent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | 
                GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
        return super.createContents(parent);
    }

    protected void createFieldEditors() {
        IntegerFieldEditor integerFieldEditor =  new IntegerFieldEditor(TOP_N, "Only calculate statistics for top N functions:", getFieldEditorParent(), 10);
        // Values outside 1 to 1000000 make the editor invalid and raise an error message, which
        // the dialog uses to disable OK and Apply.
        integerFieldEditor.setValidRange(1, 1000000);
        addField(integerFieldEditor);
        
        integerFieldEditor = new IntegerFieldEditor(MAX_TREE_N, "Maximum number of elements in the table or tree branch:", getFieldEditorParent(), 10);
        integerFieldEditor.setValidRange(1, 10000);
        
        addField(integerFieldEditor);

        DoubleFieldEditor thresh = new DoubleFieldEditor(PER_THRESH, "Filter elements with time value less than (%)", getFieldEditorParent(), 10);
        // The threshold is a percentage, so it is limited to 0 through 100.
        thresh.setValidRange(0, 100);
        
        addField(thresh);
        
        BooleanFieldEditor showUnres =  new BooleanFieldEditor(UNRES, "Show unresolved symbols", getFieldEditorParent());
        addField(showUnres);
        
        // Maps between the stored string form and tree elements: a stored key is found by
        // searching from input, and an element is stored as its toString() key.
        treeEditor = new CheckedTreeEditor(TREE, "Components:", getFieldEditorParent()){
            protected Object elementByValue(String v) {
                return findElementRec(input, v);
            }            
            protected String valueByElement(Object e) {
                return getKey(e);
            }
        };
        
        listViewer = treeEditor.getTreeViewer();
        contentProvider = new SessionContentProvider();
        listViewer.setContentProvider(contentProvider);
        listViewer.setLabelProvider(new SessionLabelProvider());
        listViewer.setAutoExpandLevel(2);

        // Wrapping the root in a one-element list makes the session itself a visible top node;
        // auto-expand level 2 then shows the root and its direct children.
        ArrayList list = new ArrayList();      
        list.add(input);
        listViewer.setInput(list);
        
        // The height hint applies only when the tree control already has GridData layout data.
        GridData ld = ((GridData)listViewer.getControl().getLayoutData());
        if (ld!=null){
            ld.heightHint = 200;
        }
        
        addField(treeEditor);
    }
    
    /**
     *
     * Recursive search for an item by string identifier in a tree
     */
    public Object findElementRec(Object root, String key) {
        // Depth-first pre-order search from root, comparing toString() keys. The first match wins,
        // so if two nodes share a key, the one met earlier in traversal is returned.
        if (getKey(root).equals(key)) {
			return root;
		}
        // Uses the same content provider as the viewer, so the search covers exactly the children
        // the tree can show.
        Object[] children = contentProvider.getChildren(root);

        
        for (int i = 0; i < children.length; i++) {
            Object node = children[i];
            Object res = findElementRec(node, key);
            
            if (res != null) {
				return res;
			}
        }
        return null;
    }
    
    private String getKey(Object root) {
        return root.toString();
    }

    public void setInitialValues(ViewFilter filter, IPreferenceStore store) {
        store.setValue(TOP_N, filter.getTopCount());
        
        store.setValue(MAX_TREE_N, filter.getMaxTreeNodes());
        
        // Example: two nodes whose keys are a and b are stored as a, LIST_SEP, b; no separator
        // follows the last key. Each element is cast to IQModelNode.
        Collection qelements = new ArrayList(filter.getQelements());
        if (qelements.size()!=0){
            StringBuffer buf = new StringBuffer();
            Iterator iterator = qelements.iterator();
            while (iterator.hasNext()) {
                IQModelNode node = (IQModelNode)iterator.next();
                buf.append(getKey(node));
                if (iterator.hasNext()) {
					buf.append(CheckedTreeEditor.LIST_SEP);
				}
            }
            
            store.setValue(TREE, buf.toString());
        }else{
            // With no elements selected the tree key is set to an empty string.
            store.setValue(TREE, "");
        }

        store.setValue(UNRES, filter.isShowUnresolved());

        store.setValue(PER_THRESH, filter.getPercentThreshold());
    }

    /**
     * Widens the protected PreferencePage method to public so that ExecutionTimeFiltersDialog.open
     * can call it.
     */
    public void performDefaults() {
        super.performDefaults();
    }

    /**
     * @param session - root element of the components tree
     */
    public void setTreeInput(Object session) {
        input = session;
    }

    public Collection getSelectedTreeElems(){
        // Collects the checked elements reachable from input into a new list.
        return treeEditor.fillCheckedElements(input, new ArrayList());
    }

    public void updateFilter(ViewFilter newFilter) {
        // Reads only the store, so performOk must run first to move the editor values into it.
        newFilter.setTopCount(getPreferenceStore().getInt(TOP_N));
        newFilter.setMaxTreeNodes(getPreferenceStore().getInt(MAX_TREE_N));
        // Clears the filter's elements before adding, so the checked tree elements replace any
        // inherited from the base filter.
        newFilter.clearElems();
        newFilter.addAllInElems(getSelectedTreeElems());
        
        newFilter.setShowUnresolved(getPreferenceStore().getBoolean(UNRES));
        newFilter.setPercentThreshold(getPreferenceStore().getDouble(PER_THRESH));
    }
}
