/*
 * Shows per-function profiler samples in a table whose rows come from SamplesContentProvider and
 * whose cell text comes from the inner label provider. Columns hold the function name, time and
 * call counts (total and incremental), a per-call time and a share of all samples; through
 * updateEditor, rows holding at least one percent of samples also get a SampleTableEditor. A menu
 * action chooses whether the per-call column uses incremental counts, stores that choice in the
 * plugin's dialog settings and refreshes the viewer. createActions must run before
 * configureToolBar and initializeToolBar, because both add the actions it builds.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views;

import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerSample;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerSorter;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.internal.ui.SamplesContentProvider;
import com.alrarix.tools.ide.profiler.internal.ui.actions.ResetSampleCountsAction;
import com.alrarix.tools.ide.profiler.internal.ui.misc.EditorTableViewer;
import com.alrarix.tools.ide.profiler.internal.ui.misc.ITableEditorCreator;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogSettings;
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
import org.eclipse.ui.IActionBars;

public class SampleView extends AProfilerTableView implements
		ITableEditorCreator {
	/**
	 * Assigned in createViewer and refreshed by the toggle action's run.
	 */
	EditorTableViewer tviewer;

	private static final String VIEW_NAME = "SampleView";

	/**
	 * Message pattern for samples with no function name; its {0} is filled with the sample address
	 * as a hex string.
	 */
	static final String UNKNOWN = ProfilerUIPlugin
			.getResourceString("SampleView.unknown_({0})_1");

	/**
	 * The order here fixes the column indexes that getColumnText switches on, from 0 for the name
	 * to 6 for the graph.
	 */
	private ColumnInfo columnInfo[] = {
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin
					.getResourceString("SampleView.function"), true, new ColumnWeightData(100, true)),

			new ColumnInfo(SWT.RIGHT, ProfilerUIPlugin
					.getResourceString("SampleView.time"), true, new ColumnWeightData(10, 75, true)),
			new ColumnInfo(SWT.RIGHT, ProfilerUIPlugin
					.getResourceString("SampleView.count"), true, new ColumnWeightData(10, 75, true)),
			new ColumnInfo(SWT.RIGHT, ProfilerUIPlugin
					.getResourceString("SampleView.inc_time"), true, new ColumnWeightData(10, 75, true)),

			new ColumnInfo(SWT.RIGHT, ProfilerUIPlugin
					.getResourceString("SampleView.inc_count"), true, new ColumnWeightData(10, 75, true)), 
			
			new ColumnInfo(SWT.RIGHT, ProfilerUIPlugin
					.getResourceString("SampleView.calltime"), true, new ColumnWeightData(10, 75, true)),
			
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin
					.getResourceString("SampleView.graphtitle"), true, new ColumnWeightData(200, true)) };

	public ColumnInfo[] getColumnInfo() {
		return columnInfo;
	}

	public IContentProvider getContentProvider() {
		return new SamplesContentProvider(1, false);
	}

	private class SampleLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		DecimalFormat fmtr = new DecimalFormat("###0.000");

		/**
		 * Elements that are not function samples, and cells left empty, fall through to the final
		 * empty string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IProfilerFunctionSample) {
				IProfilerFunctionSample sample = (IProfilerFunctionSample) element;
				if (columnIndex == 0) {
					String name = sample.getFunctionName();
					if (name == null) {
						name = MessageFormat.format(UNKNOWN, new Object[] { sample
								.getAddress().toHexAddressString() });
					}
					return name;
				} else if (columnIndex == 1) {
					// Multiplying by 1.0 forces floating-point division, so 250 samples at a rate
					// of 100 show as 2.500 rather than a truncated whole number.
					return fmtr.format(sample.getHistCount()
							/ (sample.getProfiler().getSampleRate() * 1.0));
				} else if (columnIndex == 2) {
					long c = sample.getCallCount();
					// A zero call count leaves the cell blank through the final return.
					if (c != 0) {
						return Long.toString(c);
					}
				}else if (columnIndex == 3) {
					return fmtr.format(sample.getIncrementalHistCount()
							/ (sample.getProfiler().getSampleRate() * 1.0));
				} 
				else if (columnIndex == 4) {
					long c = sample.getIncrementalCallCount();
					if (c != 0) {
						return Long.toString(c);
					}
				} else if (columnIndex == 5) {
					long c, h;
					// The toggle is read each time a cell is built, so switching it and refreshing
					// changes only this column.
					if (SampleView.this.fGraphIncrementalAction.isChecked()){
						c = sample.getIncrementalCallCount();
						h = sample.getIncrementalHistCount();
					} else {
						c = sample.getCallCount();
						h = sample.getHistCount();
					}
					double f = h/ (sample.getProfiler().getSampleRate() * 1.0) ;
					// The net result is f * 1,000,000 / c: h = 50 at rate 100 gives f = 0.5, then
					// 50,000,000, then 50,000 for c = 1000, shown as 500.000. With no calls or no
					// samples the cell stays blank.
					if (c !=0 && f > 0){
						f = f * 100000000;
						f = f/c;
						return fmtr.format(f * .01);
					}
				}else if (columnIndex == 6) {
					long count = sample.getHistCount();
					long total = sample.getProfiler().getSampleCountTotal();
					// The percentage is truncated, so 37 of 1000 samples gives 3.7 and shows 3%.
					// With a zero total, 0/0 gives NaN, which the cast turns into 0.
					long percent = (long) ((float) count / (float) total * 100.0);
					return (new StringBuffer()).append(percent).append("%").toString();
				} 
				}
			return "";
		}

		public Image getColumnImage(Object element, int columnIndex) {

			return(null);
		}

	}

	public ITableLabelProvider getLabelProvider() {
		return new SampleLabelProvider();
	}

	public Viewer createViewer(Composite parent) {
		tviewer = new EditorTableViewer(parent);
		tviewer.setEditorCreator(this);
		setupTableViewer(tviewer);
		tviewer.setSorter(new ProfilerSorter(this, 1));
		super.addMouseSampleListener(tviewer.getControl());
		return tviewer;
	}

	/**
	 * Called by the viewer for each row; a row keeps a graph editor only while its sample holds at
	 * least 1% of all samples. An editor that falls below is removed and one that stays is
	 * redrawn. This threshold uses the total hist count, not the incremental one.
	 */
	public void updateEditor(EditorTableViewer viewer, TableItem item,
			TableEditor e, Object element) {
		IProfilerSample sample = (IProfilerSample) element;
		long count = sample.getHistCount();
		long total = sample.getProfiler().getSampleCountTotal();

		if (((float) count / (float) total) < .01) {
			if (e != null) {
				viewer.removeEditor(e);
			}
		} else if (e == null) {
			// The 6 matches the graph column's index in columnInfo.
			viewer.addEditor(new SampleTableEditor(item, 6), item);
		} else {
			e.getEditor().redraw();
		}
	}
	

	/**
	 * The checked state starts from the stored graphByIncremental setting and is unchecked when
	 * that setting is absent; each run writes it back.
	 */
	class GraphByIncrementalAction extends Action {
		public GraphByIncrementalAction() {
			super();

			IDialogSettings myDialogSettings = getSettings();
			String preferenceString = myDialogSettings.get("graphByIncremental");
			setChecked(preferenceString == null ? false : preferenceString.equalsIgnoreCase("true"));

			setText("use/Calls since last reset");
		}

		public void run() {
			// Refreshing re-runs getColumnText, which reads isChecked, so the per-call column
			// picks up the new mode.
			tviewer.refresh();

			IDialogSettings myDialogSettings = getSettings();
			myDialogSettings.put("graphByIncremental", this.isChecked());
		}

		/**
		 * Settings live in a section named after the view site's id and created on first use, so
		 * the action must be built once the view has a site.
		 */
		protected IDialogSettings getSettings() {
			IDialogSettings workbenchSettings = ProfilerUIPlugin.getDefault()
					.getDialogSettings();
			IDialogSettings myDialogSettings = workbenchSettings
					.getSection(getSite().getId());
			if (myDialogSettings == null) {
				myDialogSettings = workbenchSettings.addNewSection(getSite().getId());
			}
			return myDialogSettings;
		}
	};

	GraphByIncrementalAction fGraphIncrementalAction;
	

	private ResetSampleCountsAction fResetCountsAction;
		
	

	/**
	 * configureToolBar and initializeToolBar add these fields, so both are set before the
	 * superclass call.
	 */
	public void createActions(){
		fResetCountsAction = new ResetSampleCountsAction(this);
		fGraphIncrementalAction = new GraphByIncrementalAction();
		super.createActions();
	}

	protected void configureToolBar(IToolBarManager tbm) {
		tbm.add(fResetCountsAction);

	}

	protected void initializeToolBar() {
		IActionBars actionBars = getViewSite().getActionBars();
		IMenuManager menu = actionBars.getMenuManager();
		menu.add(fGraphIncrementalAction);
		super.initializeToolBar();
	}

	protected String getHelpContextId() {
		return("com.alrarix.tools.ide.profiler.ui.sample_view_context");
	}
}
