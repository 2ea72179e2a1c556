/*
 * Sorts the rows of a table or tree viewer by whichever column header the user clicks. A
 * SorterSelectionAdapter gets the selection event and finds which of its viewer's columns was
 * clicked. Clicking the current column flips the direction; clicking another column switches to
 * it, unreversed. In both cases it updates the widget's sort indicator and refreshes the viewer,
 * which calls compare. compare reads fSortIndex and fReversed, the only state the adapter and the
 * sorter share. The viewer's sorter must already be a ColumnViewerSorter for a click to have any
 * effect.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * A sorter for table and tree viewers. Makes columns clickable so that rows
 * can be sorted.
 */
public class ColumnViewerSorter extends ViewerSorter {
    /**
     * Bound to exactly one viewer: each constructor sets one viewer field and leaves the other
     * null, and widgetSelected picks the overload from whichever is set.
     */
    public static class SorterSelectionAdapter extends SelectionAdapter {
        TreeViewer fTreeViewer;
        TableViewer fTableViewer;

        public SorterSelectionAdapter(TreeViewer viewer) {
            fTreeViewer = viewer;
            fTableViewer = null;
        }

        public SorterSelectionAdapter(TableViewer viewer) {
            fTableViewer = viewer;
            fTreeViewer = null;
        }

        /**
         * The event source is matched against the bound viewer's columns, so a selection from any
         * other widget finds no index and is ignored.
         */
        public void widgetSelected(SelectionEvent ev) {
            if (fTreeViewer != null) {
                setStatsSorter(fTreeViewer, ev.getSource());
            } else if (fTableViewer != null) {
                setStatsSorter(fTableViewer, ev.getSource());
            }
        }

        private void setStatsSorter(TreeViewer viewer, Object source) {
            TreeColumn[] columns = viewer.getTree().getColumns();
            int index = 0;
            // Linear search by equality; when nothing matches, index finishes at columns.length,
            // which the check below treats as "not our column".
            for (index = 0; index < columns.length; index++) {
                if (columns[index].equals(source)) {
                    break;
                }
            }
            if (index >= columns.length) {
                return;
            }

            // The sort state lives in the viewer's sorter, so this cast needs a
            // ColumnViewerSorter; with no sorter set there is nothing to sort.
            ColumnViewerSorter sorter = (ColumnViewerSorter) viewer.getSorter();
            if (sorter == null) {
                return;
            }
            // Same column clicked again: toggle the direction. The indicator shows SWT.DOWN when
            // not reversed and SWT.UP when reversed, matching the sign flip in compare.
            if (index == sorter.getSortIndex()) {
                sorter.setReversed(!sorter.getReversed());
                viewer.getTree().setSortColumn(columns[index]);
                viewer.getTree().setSortDirection(
                        sorter.getReversed() ? SWT.UP : SWT.DOWN);
                viewer.refresh();
            } else {
                // New column: clear the image on the previously sorted column, then start the new
                // one unreversed. For example, with sort index 0, clicking column 2 clears column
                // 0's image, sets index 2 and shows SWT.DOWN.
                columns[sorter.getSortIndex()].setImage(null);
                sorter.setReversed(false);
                sorter.setSortIndex(index);
                viewer.getTree().setSortColumn(columns[index]);
                viewer.getTree().setSortDirection(SWT.DOWN);
                viewer.refresh();
            }
        }

        private void setStatsSorter(TableViewer viewer, Object source) {
            TableColumn[] columns = viewer.getTable().getColumns();
            int index = 0;
            for (index = 0; index < columns.length; index++) {
                if (columns[index].equals(source)) {
                    break;
                }
            }
            if (index >= columns.length) {
                return;
            }

            ColumnViewerSorter sorter = null;
            // In the table variant, a sorter of another class throws during the cast; it is caught
            // and treated the same as having no sorter.
            try {
                sorter = (ColumnViewerSorter) viewer.getSorter();

            } catch (Exception e) {
                sorter = null;
            }
            if (sorter == null) {
                return;
            }
            if (index == sorter.getSortIndex()) {
                sorter.setReversed(!sorter.getReversed());
                viewer.getTable().setSortColumn(columns[index]);
                viewer.getTable().setSortDirection(
                        sorter.getReversed() ? SWT.UP : SWT.DOWN);
                viewer.refresh();
            } else {
                columns[sorter.getSortIndex()].setImage(null);
                sorter.setReversed(false);
                sorter.setSortIndex(index);
                viewer.getTable().setSortColumn(columns[index]);
                viewer.getTable().setSortDirection(SWT.DOWN);
                viewer.refresh();
            }
        }
    }

    public void setReversed(boolean reverse) {
        fReversed = reverse;
    }

    public boolean getReversed() {
        return fReversed;
    }

    /**
     * @param index
     *            The table column index to sort on.
     */
    public void setSortIndex(int index) {
        // Used both as a column index for the label provider and as an index into the widget's
        // column array, so it must lie within the viewer's column count.
        fSortIndex = index;
    }

    public int getSortIndex() {
        return fSortIndex;
    }

    public int compare(Viewer viewer, Object e1, Object e2) {
        // The viewer is cast to StructuredViewer and its label provider to ILabelProvider, so only
        // viewers with such a provider can be sorted here.
        ILabelProvider provider = (ILabelProvider) ((StructuredViewer) viewer)
                .getLabelProvider();

        int ret;
        // A provider that supplies Comparable values per column is compared directly, skipping the
        // text parsing below.
        if (provider instanceof IComparableTableLabelProvider) {
            IComparableTableLabelProvider sortableProvider = (IComparableTableLabelProvider) provider;
            ret = sortableProvider.getColumnComparable(e1, fSortIndex)
                    .compareTo(sortableProvider.getColumnComparable(e2,
                            fSortIndex));
        } else {
            Object state = null;
            // prepareForExport is called before the text reads and its result is handed to
            // resetAfterExport after them, so any state the provider changes for export is
            // restored.
            if (provider instanceof IExportableLabelProvider) {
                state = ((IExportableLabelProvider) provider)
                        .prepareForExport();
            }

            String s1, s2;
            // Table providers give text for the sorted column; a plain provider has one text per
            // element, so fSortIndex has no effect for it.
            if (provider instanceof ITableLabelProvider) {
                s1 = ((ITableLabelProvider) provider).getColumnText(e1,
                        fSortIndex);
                s2 = ((ITableLabelProvider) provider).getColumnText(e2,
                        fSortIndex);
            } else {
                s1 = provider.getText(e1);
                s2 = provider.getText(e2);
            }

            try {
                // Numeric comparison applies only when both texts parse as doubles: "9" sorts
                // before "10", whereas string order would put "10" first. If either text fails to
                // parse, both are compared as strings.
                double l1 = Double.parseDouble(s1), l2 = Double
                        .parseDouble(s2);
                ret = (l1 == l2) ? 0 : ((l1 < l2) ? -1 : 1);
            } catch (Exception e) {
                // not a number!
                ret = s1.compareTo(s2);
            }

            if (provider instanceof IExportableLabelProvider)
                ((IExportableLabelProvider) provider).resetAfterExport(state);
        }

        // Reversal negates the result after whichever comparison ran.
        return fReversed ? -1 * ret : ret;
    }

    /**
     * Starts false, so the first sort is unreversed.
     */
    boolean fReversed;

    /**
     * Starts at 0, so the first column is the initial sort column.
     */
    int fSortIndex;
}
