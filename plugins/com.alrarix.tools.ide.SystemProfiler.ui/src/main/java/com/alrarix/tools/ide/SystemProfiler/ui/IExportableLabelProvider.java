/*
 * The result of prepareForExport goes back to resetAfterExport; ColumnViewerSorter calls both
 * around its text reads.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

public interface IExportableLabelProvider {
	Object prepareForExport();
	void resetAfterExport(Object prepareResult);
}
