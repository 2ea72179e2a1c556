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

/** 
* Function view. Shows a histogram listing of profiled functions. 
*/

public class SampleView extends AProfilerTableView implements ITableEditorCreator
{
	
	/** Associated TableViewer. */
	EditorTableViewer tviewer;

	/** Name of the view. */ 
    private static final String VIEW_NAME = "SampleView";  //$NON-NLS-1$
    
	/** Text shown in place of a function name that is unknown. */
    static final String UNKNOWN = ProfilerUIPlugin.getResourceString("SampleView.unknown_({0})_1"); //$NON-NLS-1$
	
	/** Info for columns in view. */
	private ColumnInfo[] columnInfo = new ColumnInfo[] {
			new ColumnInfo(SWT.LEFT,ProfilerUIPlugin.getResourceString("SampleView.function"), true, new ColumnWeightData(100, true)),    //$NON-NLS-1$
			new ColumnInfo(SWT.RIGHT,ProfilerUIPlugin.getResourceString("SampleView.time"), true, new ColumnWeightData(10, 75, true)),  //$NON-NLS-1$
			new ColumnInfo(SWT.RIGHT,ProfilerUIPlugin.getResourceString("SampleView.count"), true, new ColumnWeightData(10, 75, true)),   //$NON-NLS-1$
			new ColumnInfo(SWT.RIGHT,ProfilerUIPlugin.getResourceString("SampleView.inc_time"), true, new ColumnWeightData(10, 75, true)),//$NON-NLS-1$
			new ColumnInfo(SWT.RIGHT,ProfilerUIPlugin.getResourceString("SampleView.inc_count"), true, new ColumnWeightData(10, 75, true)), //$NON-NLS-1$
			new ColumnInfo(SWT.RIGHT,ProfilerUIPlugin.getResourceString("SampleView.calltime"), true, new ColumnWeightData(10, 75, true)), //$NON-NLS-1$
			new ColumnInfo(SWT.LEFT,ProfilerUIPlugin.getResourceString("SampleView.graphtitle"), true, new ColumnWeightData(200, true)), //$NON-NLS-1$
	};

	/* 
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler.internal.ui.views.AProfilerTableView#getColumnInfo()
	 */
	public ColumnInfo[] getColumnInfo() {
		return columnInfo;
	}

	/**
	* Returns the content provider for samples in the view.
	* @return  SamplesContentProvider.
	*/
	public IContentProvider getContentProvider(){ return new SamplesContentProvider(1.0f, false );	}

	/**
	* Provides labels for function samples in columns used by view.
	*/
	private static class SampleLabelProvider extends LabelProvider implements ITableLabelProvider  {
		/**
		 * Column 5 reads this view's incremental toggle, so the action must already exist before
		 * any row is labeled.
		 */
		final SampleView sampleView;
		DecimalFormat fmtr;


		SampleLabelProvider(final SampleView view){ 
			sampleView = view; 
			// Every time column is shown with exactly three decimals, e.g. 0.5 becomes "0.500".
			fmtr = new DecimalFormat("###0.000"); //$NON-NLS-1$
		}



        public String getColumnText(final Object element, final int columnIndex) {
			if( element instanceof IProfilerFunctionSample ) {
				IProfilerFunctionSample sample = (IProfilerFunctionSample) element;

				// Column 0: Function name OR Unknown:<<address>>
				if (columnIndex == 0) {
					String name = sample.getFunctionName();
					// Samples whose function name is null are labeled with their address in hex
					// through the UNKNOWN pattern.
					if( name == null ) name = MessageFormat.format(UNKNOWN,sample.getAddress().toHexAddressString());
					return name;
				}

				// Column 1: Seconds spent in function
				if (columnIndex == 1) 
					return fmtr.format(sample.getHistCount() / (sample.getProfiler().getSampleRate() * 1.0) );
				

				// Column 2: Call count
				if (columnIndex == 2) {
					// A zero call count leaves the cell blank, because no later branch matches
					// column 2 and the method ends with an empty string.
					int c = sample.getCallCount();
					if(c!=0)
						return Integer.toString(c);
				}
				
				// Column 3: Seconds spent in function since reset
				if (columnIndex == 3) 
					return fmtr.format(sample.getIncrementalHistCount() / (sample.getProfiler().getSampleRate() * 1.0) );
				
				// Column 4: Call count since reset
				if (columnIndex == 4) {
					// A zero count since the last reset also leaves the cell blank.
					int c = sample.getIncrementalCallCount();
					if(c!=0)
						return Integer.toString(c);
				} 
				
				// Column 5: call time in micro-seconds. 
				if (columnIndex == 5) {

					int c;
					int h;
	                // The menu toggle decides whether the time per call uses counts since the last
	                // reset or totals.
	                if (sampleView.fGraphIncrementalAction.isChecked() ) {
	                	c = sample.getIncrementalCallCount();
	                	h = sample.getIncrementalHistCount();
	                } else {
	                	c = sample.getCallCount();
	                	h = sample.getHistCount();
	                }
	                // Samples divided by the sample rate give seconds. The 1.0 forces
	                // floating-point division, so 1 sample at 1000 per second gives 0.001 rather
	                // than 0.
	                double f = h / (sample.getProfiler().getSampleRate() * 1.0);
					// With no calls or no time there is no time per call, and the cell stays
					// blank.
					if( c != 0 && f > 0 ) {
						// The three steps scale seconds per call to microseconds (1e8 / c * 0.01 =
						// 1e6 / c). For example, 0.5 s over 250 calls gives 2000.000.
						f *= 100000000.0;
						f /= c;
						f *= 0.01;
						
						return fmtr.format(f);  
					}
				}
			}
            // Returned for elements that are not function samples, for unknown column indexes, and
            // for the blank cases above.
            return ""; //$NON-NLS-1$
        }

        /** Function samples have no images associated with columns. */
        public Image getColumnImage(final Object element, final int columnIndex) { return null; }
    }

	/* 
	 * (non-Javadoc)@return  SampleLabelProvider
	 * @see com.alrarix.tools.ide.profiler.internal.ui.views.AProfilerTableView#getLabelProvider()
	 */
	public ITableLabelProvider getLabelProvider(){ return new SampleLabelProvider(this); }
    
	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler.internal.ui.views.AProfilerTableView#createViewer(org.eclipse.swt.widgets.Composite)
	 */
	public Viewer createViewer(final Composite parent) {
		tviewer = new EditorTableViewer(parent);
		// Registering this view as the editor creator makes the viewer call updateEditor for each
		// row, which keeps the percent bars in column 6.
		tviewer.setEditorCreator(this);
        setupTableViewer(tviewer);
        tviewer.setSorter(new ProfilerSorter(this, 1));
        // This hooks the base class's mouse handling onto the table control.
        super.addMouseSampleListener(tviewer.getControl());
        return tviewer;
	}

	/* 
	 * @see com.alrarix.tools.ide.profiler.internal.ui.misc.ITableEditorCreator#updateEditor(com.alrarix.tools.ide.profiler.internal.ui.misc.EditorTableViewer, org.eclipse.swt.widgets.TableItem, org.eclipse.swt.custom.TableEditor, java.lang.Object)
	 */
	// Updates the percent graph.
	public void updateEditor(final EditorTableViewer viewer, final TableItem item,final TableEditor e, final Object element) {
		IProfilerSample sample = (IProfilerSample) element;
		int count = sample.getHistCount();

		// The row's share is its histogram count over all samples taken by its profiler.
		int total = sample.getProfiler().getSampleCountTotal();
		// Rows under 1% of all samples get no bar. An existing bar is removed, so a row that falls
		// below the threshold loses it on the next update.
		if((float)count / total < 0.01 )
		{
			if(e!=null) viewer.removeEditor(e);
		}
		else
		{
			// New bars are placed in column 6, the graph column. Existing ones are only repainted.
			if(e==null) viewer.addEditor(new SampleTableEditor(item,6),item);
			else e.getEditor().redraw();
		}
	}
	
	/** Action for toggling call graph between total and incremental mode. */
	private GraphByIncrementalAction fGraphIncrementalAction;

	/**
	 * The action to reset call and sample counts.
	 * @category Actions
	 */
	private ResetSampleCountsAction fResetCountsAction;

	/**
	 * Action to toggle call graph between total and incremental call counts/times.
	 * @see SampleView#fGraphIncrementalAction
	 */
	static class GraphByIncrementalAction extends Action {
		final SampleView sampleView;

		
        public GraphByIncrementalAction(SampleView view) {
			sampleView = view;
	        // The toggle state persists across sessions in the dialog settings. A missing key
	        // means unchecked.
	        final IDialogSettings settings = getSettings();
			final String key = settings.get("graphByIncremental"); //$NON-NLS-1$
			setChecked(key == null ? false : key.equalsIgnoreCase("true")); //$NON-NLS-1$
			setText("use/Calls since last reset"); //$NON-NLS-1$
		}

        public void run() {
			// Refreshing relabels column 5 so it reflects the new mode.
			sampleView.tviewer.refresh();
			final IDialogSettings settings = getSettings();
			// The new state is saved on every toggle.
			settings.put("graphByIncremental", isChecked()); //$NON-NLS-1$
		}

		protected IDialogSettings getSettings() {
			final IDialogSettings workbenchSettings = ProfilerUIPlugin.getDefault().getDialogSettings();
			// Settings are kept in a section named by the view's site id, which is created on
			// first use.
			IDialogSettings settings = workbenchSettings.getSection(sampleView.getSite().getId());
			if (settings == null)
				settings = workbenchSettings.addNewSection(sampleView.getSite().getId());
			return settings;
		}

	}	

	/**
	 * Create actions for dropdowns and menu toobar items.
	 * @see SampleView#fGraphIncrementalAction
	 */ 
	public void createActions() {
		// Both actions must be assigned here, because configureToolBar and initializeToolBar add
		// these fields to the bars.
		fResetCountsAction = new ResetSampleCountsAction(this);
		fGraphIncrementalAction = new GraphByIncrementalAction(this);
		super.createActions();
	}

	protected void configureToolBar(final IToolBarManager tbm) {
		// Only the reset action goes on the toolbar. The incremental toggle goes in the view menu.
		tbm.add(fResetCountsAction);
	}

	/**
	 * Adds the incremental graph toggle action to the view menu.
	 * @see SampleView#fGraphIncrementalAction
	 */    
	protected void initializeToolBar() {
		final IActionBars actionBars = getViewSite().getActionBars();
		final IMenuManager menu = actionBars.getMenuManager();
		// The toggle is added to the view menu before the base class sets up the toolbar.
		menu.add(fGraphIncrementalAction);
		super.initializeToolBar();
	}

	protected String getHelpContextId(){return "com.alrarix.tools.ide.profiler.ui.sample_view_context"; } //$NON-NLS-1$
}
