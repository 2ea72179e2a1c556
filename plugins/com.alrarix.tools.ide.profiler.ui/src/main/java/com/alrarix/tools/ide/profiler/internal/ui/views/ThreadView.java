/*
 * Lists profiled threads in a table, one row per thread from ThreadContentProvider, showing a
 * thread label, the thread's sample time and its percentage of all samples. Threads with at least
 * one percent of the samples get a ThreadTableEditor, which draws a bar in the graph column. As
 * counts change, updateEditor adds, redraws or removes that editor.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views;

import com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerSorter;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.internal.ui.ThreadContentProvider;
import com.alrarix.tools.ide.profiler.internal.ui.misc.EditorTableViewer;
import com.alrarix.tools.ide.profiler.internal.ui.misc.ITableEditorCreator;

import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public class ThreadView extends AProfilerTableView implements
		ITableEditorCreator {
	EditorTableViewer tviewer;

	private static final String VIEW_NAME = "ThreadView";

	/**
	 * The order sets the indexes 0 to 2 that getColumnText switches on; the graph column is index
	 * 2.
	 */
	private ColumnInfo columnInfo[] = {
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin
					.getResourceString("ThreadView.thread"), true, new ColumnWeightData(100, true)),

			new ColumnInfo(SWT.RIGHT, ProfilerUIPlugin
					.getResourceString("ThreadView.time"), true, new ColumnWeightData(10, 75, true)),

			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin
					.getResourceString("ThreadView.graphtitle"), true, new ColumnWeightData(200, true)) };

	public ColumnInfo[] getColumnInfo() {
		return columnInfo;
	}

	public IContentProvider getContentProvider() {
		return new ThreadContentProvider();
	}

	private class ThreadLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		DecimalFormat fmtr = new DecimalFormat("###0.000");

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IProfilerThreadInfo) {
				IProfilerThreadInfo thread = (IProfilerThreadInfo) element;
				if (columnIndex == 0) {
					return new StringBuffer().append("Thread #").append(
							Integer.toString(thread.getThreadID())).toString();
				} else if (columnIndex == 1) {
					// Samples are divided by the profiler's sample rate, made floating point by
					// the 1.0 factor, so 300 samples at rate 100 show as 3.000.
					return fmtr.format(thread.getSampleCount()
							/ (thread.getProfiler().getSampleRate() * 1.0));
				} else if (columnIndex == 2) {
					long count = thread.getSampleCount();
					long total = thread.getProfiler().getSampleCountTotal();
					// The percentage is truncated, so 9 of 1000 samples shows 0%. A zero total
					// gives 0/0, which is NaN and is cast to 0.
					long percent = (long) ((float) count / (float) total * 100.0);

					return (new StringBuffer()).append(percent).append("%")
							.toString();
				}
			}
			return "";
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return(null);

		}

	};

	public ITableLabelProvider getLabelProvider() {
		return new ThreadLabelProvider();
	}

	public Viewer createViewer(Composite parent) {
		tviewer = new EditorTableViewer(parent);
		tviewer.setEditorCreator(this);
		setupTableViewer(tviewer);
		// Grid lines are switched off after the shared setup, so this setting wins over whatever
		// that setup chose.
		tviewer.getTable().setLinesVisible(false);
		tviewer.setSorter(new ProfilerSorter(this, 1));
		return tviewer;
	}

	/**
	 * Rows under 1% of all samples lose their editor. Other rows get a new ThreadTableEditor, or
	 * have their existing one redrawn so the bar follows the latest counts.
	 */
	public void updateEditor(EditorTableViewer viewer, TableItem item,
			TableEditor e, Object element) {
		IProfilerThreadInfo thread = (IProfilerThreadInfo) element;
		long count = thread.getSampleCount();
		long total = thread.getProfiler().getSampleCountTotal();
		if (((float) count / (float) total) < .01) {
			if (e != null) {
				viewer.removeEditor(e);
			}
		} else if (e == null) {
			viewer.addEditor(new ThreadTableEditor(item), item);
		} else {
			e.getEditor().redraw();
		}
	}

	protected String getHelpContextId() {
		return("com.alrarix.tools.ide.profiler.ui.thread_view_context");
	}
}
