/*
 * Sorts rows of a profiler table by the text its table label provider shows in one column,
 * ordering numbers largest first and other text by the collator. The view passed in decides only
 * whether a displayed column is compared using another column's text. The reversed flag flips the
 * final result, so a caller can toggle the direction without building a new sorter.
 */
package com.alrarix.tools.ide.profiler.internal.ui;

import com.alrarix.tools.ide.profiler.internal.ui.views.AProfilerTableView;
import com.alrarix.tools.ide.profiler.internal.ui.views.SampleView;

import java.text.Collator;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ProfilerSorter extends ViewerSorter {
    private int columnsort;
    private boolean reversed = false;
    private AProfilerTableView fView = null;

    public ProfilerSorter(int columnsort) {
        super();
        this.columnsort = columnsort;
    }

    public ProfilerSorter(AProfilerTableView view,int columnsort) {
        super();
        this.fView = view;
        this.columnsort = columnsort;
    }

    protected ProfilerSorter(AProfilerTableView view,Collator collator, int columnsort) {
        super(collator);
        this.fView = view;
        this.columnsort = columnsort;
    }
    
    public int getColumnNumber() {
        return columnsort;
    }
    
    /**
     * For a SampleView, column 6 is compared using the text of column 1, so percentages sort by
     * the underlying counts; every other view and column compares its own text.
     */
    public int internalColumnNumber() {
        // in the sample view, the percentage column is sorted by the count column
        if (fView instanceof SampleView) {
            if (columnsort == 6) return 1;
        }
        return columnsort;
    }
    
    public boolean isReversed() {
        return reversed;
    }
    
    public void setReversed(boolean newReversed) {
        reversed = newReversed;
    }

    public int compare(Viewer viewer, Object e1, Object e2) {
        String name1 = null;
        String name2 = null;
        IBaseLabelProvider prov = ((ContentViewer)viewer).getLabelProvider();
        ITableLabelProvider tprov;
        if (prov instanceof ITableLabelProvider) {
            tprov = (ITableLabelProvider)prov;
            name1 = tprov.getColumnText(e1, internalColumnNumber());
            name2 = tprov.getColumnText(e2, internalColumnNumber());
        }
        // Missing text counts as empty, and empty cells sort after non-empty ones; these early
        // returns come before the reversal, so empty cells stay last in both directions.
        if(name1 == null) name1 = "";
        if(name2 == null) name2 = "";
        int name1_len=name1.length();
        int name2_len=name2.length();
        if (name1_len==0 && name2_len==0) return 0;
        if (name1_len==0 && name2_len>0) return 1;
        if (name1_len>0 && name2_len == 0) return -1;
            
        int result;
        // Numbers sort in descending order, other text by the collator
        if (Character.isDigit(name1.charAt(0))) {
            try {
                float count1 = Float.parseFloat(name1);
                float count2 = Float.parseFloat(name2);
                
                // Scaling by a million keeps fractional differences through the int cast: name1
                // 2.5 and name2 2.4 give about -100000, so 2.5 sorts first, which is descending
                // order.
                result = (int)(count2*1000000-count1*1000000);
            } catch (NumberFormatException e) {
                result = collator.compare(name1, name2);
            }
        } else {
            result = collator.compare(name1, name2);
        }
        
        if (reversed)
            result = -result;

        return result;
    }
}
