/*
 * Gives ColumnViewerSorter a typed, comparable value for each element and column.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

public interface IComparableTableLabelProvider {
	Comparable getColumnComparable(Object element, int columnIndex);
}
