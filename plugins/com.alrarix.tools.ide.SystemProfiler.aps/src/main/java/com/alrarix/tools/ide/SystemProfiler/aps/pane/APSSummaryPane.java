/*
 * Builds a profiler pane that shows CPU usage by partition for the trace behind the current
 * PaneInfo, with a pie chart and table on top, a per-element tree below and a range status label.
 * createControls builds the widgets and then calls resync, which picks a cycle range, rebuilds or
 * re-syncs a PartitionSummaryGenerator and refreshes the chart, table and tree from it. The range
 * is the whole trace, or the selected range when the focus toolbar toggle is checked. setPaneInfo
 * moves the change listener to the new PaneInfo and re-runs resync once the canvas exists. Two
 * buttons start a background search for bankruptcy events and write critical-section range markers
 * onto the trace resource.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.pane;

import com.alrarix.tools.ide.SystemProfiler.aps.APSPlugin;
import com.alrarix.tools.ide.SystemProfiler.aps.IElementPartitionSummaryData;
import com.alrarix.tools.ide.SystemProfiler.aps.PartitionSummaryData;
import com.alrarix.tools.ide.SystemProfiler.aps.PartitionSummaryGenerator;
import com.alrarix.tools.ide.SystemProfiler.aps.core.PartitionChangeCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.aps.ui.ElementPartitionSummaryContentProvider;
import com.alrarix.tools.ide.SystemProfiler.aps.ui.ElementPartitionSummaryLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.aps.ui.PartitionSummaryLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.ui.ColumnViewerSorter;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.search.TraceEventSearchQuery;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.ui.chart.model.KeyValueSet;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.PiePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class APSSummaryPane implements ISystemProfilerPane {
/**
 * System colour taken from the display in the constructor and returned by every colour getter; SWT
 * system colours belong to the display, so the pane does not dispose it.
 */
private Color NO_COLOUR;
	protected PaneInfo fCurrentPaneInfo;
	protected Canvas fBaseCanvas;
	Composite fAPSChartPane;
	ChartPlotter fAPSSummaryChart;
	
	TableViewer fAPSSummaryTable;
	Composite fAPSElementPane;
	TreeViewer fAPSElementTree;
	Label rangeLabel;
	Button bankuptButton,criticalButton;
	PartitionSummaryGenerator fPartitionData;
	/**
	 * Set by FocusOnSelectionAction and read by resync to force a re-sync of the generator even
	 * when the cycle range has not changed. Nothing in this class sets it back to false, so once
	 * set, every later resync re-syncs.
	 */
	boolean outOfSynch = false;
	/**
	 * Inverse of the show-idle toggle's checked state; passed to getElementPartitionSummaryData
	 * whenever the element tree input is built.
	 */
	boolean hideElementsWithNoPartitionUsage = false;
	protected IPaneInfoListener fPaneInfoListener;
	protected ActionContributionItem focusOnSelectionAction;
	protected ActionContributionItem refreshAction;
	protected ActionContributionItem showIdleAction;

	/**
	 * Toolbar toggle whose checked state resync and both marker methods read to choose the
	 * selected range over the full trace. Running it only flags outOfSynch, so the view changes on
	 * the next resync, for example from Refresh.
	 */
	class FocusOnSelectionAction extends Action{
		public FocusOnSelectionAction(){
			setImageDescriptor(APSPlugin.getDefault().getImageRegistry().getDescriptor("KEY_SELECTED_TIME_RANGE"));
			setToolTipText("Focus on Range Selection");
			setChecked(false);
		}
		public void run(){
			outOfSynch = true;
		}
	}
	class RefreshAction extends  Action {
		public RefreshAction(){
			setImageDescriptor(APSPlugin.getDefault().getImageRegistry().getDescriptor("KEY_REFRESH"));
			setToolTipText("Refresh");
			setChecked(false);
		}
		/**
		 * Clears the checked state the action may take on when pressed, so Refresh behaves as a
		 * plain button, then recomputes.
		 */
		public void run(){
			setChecked(false);
			resync();
		}
	}

	@SuppressWarnings("restriction")
	class ShowIdleAction extends Action{
		public ShowIdleAction(){
			setImageDescriptor(APSPlugin.getDefault().getImageRegistry().getDescriptor("KEY_IDLE"));
			setToolTipText("Show idle elements");
			setChecked(true);
		}
		/**
		 * The flag is recorded even when no generator exists yet, so updateElementTableDisplay
		 * applies it later. Otherwise only the tree input is rebuilt, and the chart and table stay
		 * as they are.
		 */
		public void run(){
			hideElementsWithNoPartitionUsage = ! showIdleAction.getAction().isChecked();
			if(fPartitionData==null) return;
			fAPSElementTree.setInput(fPartitionData.getElementPartitionSummaryData(hideElementsWithNoPartitionUsage));
		}
		
	}
	
	/**
	 * Requires an active workbench window, because the display is reached through its shell.
	 */
	public APSSummaryPane() {
		Display disp = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell().getDisplay();
		NO_COLOUR = disp.getSystemColor( SWT.COLOR_DARK_RED );	
		fPaneInfoListener = new IPaneInfoListener(){
			public void infoChanged(PaneInfoEvent e) {
				// Reacts to two bit flags of the PaneInfo event. The first only prints to the
				// console. The second refreshes the existing tree rows without recomputing
				// partition data, so it depends on createControls having created the tree.
				if((e.type & 0x800)!=0){
					System.out.println("Event provider changed?");
				}
				if((e.type & 0x4000)!=0){
					fAPSElementTree.refresh();
				}
			}
			};
		focusOnSelectionAction = new ActionContributionItem(new FocusOnSelectionAction());
		refreshAction = new ActionContributionItem(new RefreshAction());
		showIdleAction = new ActionContributionItem(new ShowIdleAction());
	}
	public void addFocusListener(FocusListener listener) {
	}
	/**
	 * The summary section goes above the detail section in a vertical sash with a 2:3 split.
	 * resync is called only after both sections exist because it writes to rangeLabel, the chart
	 * and the tree. If no PaneInfo is set yet, resync returns at once, and setPaneInfo does the
	 * work later.
	 */
	public void createControls(Canvas canvas) {
		fBaseCanvas = canvas;
		fBaseCanvas.setLayout(new FillLayout());
		fBaseCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		SashForm root = new SashForm(fBaseCanvas,SWT.VERTICAL);
		createAPSSummaryControls(root);
		createAPSDetailControls(root);
		root.setWeights(new int[]{2,3});
		resync();
		fBaseCanvas.setCapture(false);
	}
	protected void createAPSSummaryControls(Composite parent){
		Composite panel = new Composite(parent,SWT.NONE);
		panel.setLayout(new GridLayout(2,false));
		createAPSSummaryChart(panel);
		createAPSSummaryTable(panel);
	}
	protected void createAPSRegionSelector(Composite parent){
		Composite group = new Composite(parent,SWT.NONE);
		group.setLayout(new GridLayout(1,true));
		group.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		Label lbl = new Label(group,SWT.CENTER);
		lbl.setBackground(parent.getBackground());
		lbl.setText("APS Region");
		lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		ListViewer viewer = new ListViewer(group,SWT.BORDER | SWT.V_SCROLL);
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_VERTICAL));
	}
	/**
	 * StackLayout lets updateNoDataDisplay swap a message Label in place of the chart; the chart
	 * becomes the top control only in updateSummaryChartAndTable.
	 */
	protected void createAPSSummaryChart(Composite parent){
		Composite panel = new Composite(parent,SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(new StackLayout());
		fAPSChartPane = panel;
		
		fAPSSummaryChart = new ChartPlotter(panel,SWT.NONE);
		fAPSSummaryChart.showDataLabels(false);
		fAPSSummaryChart.showLegend(false);
		fAPSSummaryChart.showTitle(true);
		fAPSSummaryChart.setTitle("CPU Usage By Partition");
		fAPSSummaryChart.setChartAreaBackgroundColor(parent.getBackground().getRGB());
		fAPSSummaryChart.setPlotAreaBackgroundColor(parent.getBackground().getRGB());
	}
	/**
	 * Creates one equally weighted column per header of PartitionSummaryLabelProvider. The input
	 * is the PartitionSummaryData array set in updateSummaryChartAndTable, which
	 * getImageForSummary later reads back.
	 */
	protected void createAPSSummaryTable(Composite parent){
		Composite panel = new Composite(parent,SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(new GridLayout(1,true));
		
		fAPSSummaryTable = new TableViewer(panel,SWT.FULL_SELECTION | SWT.MULTI);
		Table table = fAPSSummaryTable.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		TableLayout tlayout = new TableLayout();
		
		PartitionSummaryLabelProvider labelProvider = new PartitionSummaryLabelProvider();
		String[] headers = labelProvider.getColumnHeaders();
		for(int i=0;i<headers.length;i++){
			TableColumn column = new TableColumn(table,SWT.NONE);
			column.setText(headers[i]);
			tlayout.addColumnData(new ColumnWeightData(1));
		}
		table.setLayout(tlayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		fAPSSummaryTable.setSorter(new ViewerSorter());
		fAPSSummaryTable.setLabelProvider(labelProvider);
		fAPSSummaryTable.setContentProvider(new ArrayContentProvider());
		
		createAPSSummaryInfo(panel);
	}
	protected void createAPSSummaryInfo(Composite parent){
		Composite panel = new Composite(parent,SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.fill = true;
		panel.setLayout(layout);

		bankuptButton = new Button(panel,SWT.NONE);
		bankuptButton.setText("Find Bankruptcy Events");
		bankuptButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev){
				markBankruptcyEvents();
			}
		});

		criticalButton = new Button(panel,SWT.NONE);
		criticalButton.setText("Mark Critical Sections");
		criticalButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev){
				markCriticalSections();
			}
		});
	}
	/**
	 * The tree starts without columns, because updateElementTableDisplay builds them from the
	 * current partition list. It sits in a StackLayout pane so a message can replace it.
	 */
	protected void createAPSDetailControls(Composite parent){
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayout(new GridLayout(1,false));
		
		Composite panel = new Composite(composite,SWT.BORDER);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(new StackLayout());
		fAPSElementPane = panel;
		
		fAPSElementTree = new TreeViewer(panel,SWT.MULTI | SWT.FULL_SELECTION );
		Tree tree = fAPSElementTree.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		fAPSElementTree.setLabelProvider(new ElementPartitionSummaryLabelProvider());
		fAPSElementTree.setContentProvider(new ElementPartitionSummaryContentProvider());
		fAPSElementTree.setSorter(new ColumnViewerSorter(){
			@Override
			public void sort(Viewer viewer, Object[] elements) {
				// After each sort, the column header images are set again from the partition
				// table, so headers that name a partition keep its image.
				super.sort(viewer, elements);
				if(fAPSElementTree==null || fPartitionData==null) return;
				TreeColumn[] columns = fAPSElementTree.getTree().getColumns();
				for(int i=0;i<columns.length;i++){
					columns[i].setImage(getImageForSummary(columns[i].getText()));
				}
			}
		});
		
		createBottomStatusBar(composite);
	}
	/**
	 * Zero margins and spacing keep the range label flush against the tree pane above it.
	 */
	private void createBottomStatusBar(Composite composite){
		Composite c = new Composite(composite,SWT.NONE);
		GridLayout layout = new GridLayout(1,false);
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0; 
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		c.setLayout(layout);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 0;
		gd.verticalIndent = 0;
		c.setLayoutData(gd);
		rangeLabel = new Label(c,SWT.NONE);
		rangeLabel.setText("Displaying usage for entire log: ");
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent = 0;
		gd.verticalIndent = 0;
		rangeLabel.setLayoutData(gd);
	}
	public void dispose() {
		if(fCurrentPaneInfo!=null){
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}
	}
	/**
	 * Range selection works like this: with focus off, a trace spanning cycles 1000 to 9000 gives
	 * start 1000 and end 9000. With focus on, the active timeline editor's selected range is used
	 * if the editor adapts to ITimelineEditor; otherwise the pane's TimeRangeSelection is used.
	 */
	protected void resync(){
		PaneInfo info = getPaneInfo();
		ITraceEventProvider provider = info == null ? null : info.getEventProvider();
		if(info==null || provider==null) return;
		long start = provider.getStartCycle();
		long end = provider.getEndCycle();
		String updateText;
		if(focusOnSelectionAction.getAction().isChecked()){
			ITimelineEditor editor = (ITimelineEditor)SystemProfilerEditor.getActiveEditor().getAdapter(ITimelineEditor.class);
			if(editor != null){
				start = editor.getSelectedRange().getStartCycle();
				end = editor.getSelectedRange().getEndCycle();
			}else {
				start = getPaneInfo().getTimeRangeSelection().getStartCycle();
				end = getPaneInfo().getTimeRangeSelection().getEndCycle();
			}
			updateText = new StringBuilder("Displaying usage from ")
				.append(TimeFmt.toString(TraceUtil.cycle2ns(start, provider, true)))
				.append(" to ")
				.append(TimeFmt.toString(TraceUtil.cycle2ns(end, provider, true))).toString();
		}
		else 
		{
			updateText ="Displaying usage for entire log";
		}
		
		// An empty or reversed range, such as a selection from 4000 to 4000, replaces only the
		// element tree with a message; the chart and table keep their last contents.
		if (end-start<=0) {
			updateNoDataDisplay(fAPSElementPane, "Focus on Range selection is active. Please provide a time range selection.");
			rangeLabel.setText("Please provide a time range selection");
			return;
		}
		
		boolean update = false;
		// A new generator is made when there is none or the provider has changed, and it is first
		// synced over the whole trace. The range check below then narrows it if the chosen range
		// differs from the range it was synced to.
		if(fPartitionData == null || !provider.equals(fPartitionData.getProvider())){
			fPartitionData = new PartitionSummaryGenerator(provider);
			fPartitionData.resync(new NullProgressMonitor());
			update = true;
		}
		if(outOfSynch || 
				fPartitionData.getSynchStart()!=start ||
				fPartitionData.getSynchEnd() != end){
			fPartitionData.resync(start,end,new NullProgressMonitor());
			update = true;
		}
		// The widgets are refreshed only when something was recomputed, so a repeated resync with
		// the same range and provider leaves them untouched.
		if(update){
			updateSummaryChartAndTable();
			updateElementTableDisplay();
			rangeLabel.setText(updateText);
		}
	}
	/**
	 * Reuses an existing Label child (the last one found) rather than creating one on every call,
	 * so repeated no-data messages do not pile up labels in the stack.
	 */
	protected void updateNoDataDisplay(Composite pane,String message){
		StackLayout layout = (StackLayout)pane.getLayout();
		Label lbl = null;
		if(!(layout.topControl instanceof Label)){
			lbl = null;
			Control[] control = pane.getChildren();
			for(int i=0;i<control.length;i++){
				if(control[i] instanceof Label){
					lbl = (Label)control[i];
				}
			}
			if(lbl == null){
				lbl = new Label(pane,SWT.NONE);
			}
		}
		else {
			lbl = (Label)layout.topControl;
		}
		lbl.setText(message);
		layout.topControl = lbl;
		pane.layout();
	}
	protected void setTopControl(Composite pane, Control control){
		StackLayout layout = (StackLayout)pane.getLayout();
		layout.topControl = control;
		pane.layout();
	}
	/**
	 * With no partitions, a message replaces the chart and both buttons are disabled, because both
	 * need partition data. The table keeps its previous input in this case.
	 */
	protected void updateSummaryChartAndTable(){
		PartitionSummaryData[] summary = fPartitionData.getPartitionCPUSummary();
		if(summary.length==0){
			updateNoDataDisplay(fAPSChartPane,"The data contains no partition information.\r\nWere APS events logged?");
			bankuptButton.setEnabled(false);
			criticalButton.setEnabled(false);
			return;
		}else{
			bankuptButton.setEnabled(true);
			criticalButton.setEnabled(true);
		}
		//APS data chart
		KeyValueSet dataSet = new KeyValueSet();
		for(int i=0;i<summary.length;i++){
			// Each slice is keyed by the summary's toString, which the colour matching below
			// relies on to find the entry again.
			dataSet.addValue(summary[i].toString(),summary[i].getObservedCPUUsage());
		}
		// Old plots are removed before the new pie is added, so the chart never holds more than
		// one pie.
		fAPSSummaryChart.removeAll();
		new PiePlot(fAPSSummaryChart,0x13,dataSet);
		Plot[] plots = fAPSSummaryChart.getPlots();
		// Copies each slice's colour onto the summary entry with the same name; with duplicate
		// names, only the first matching entry gets the colour.
		for(int i=0;i<plots.length;i++){
			Color c = plots[i].getColor();
			String name = plots[i].getName();
			for(int t=0;t<summary.length;t++){
				if(summary[t].toString().equals(name)){
					summary[t].setColor(c);
					break;
				}
			}
		}
		//create the table
		fAPSSummaryTable.setInput(summary);
		setTopControl(fAPSChartPane, fAPSSummaryChart);
	}
	/**
	 * Columns are rebuilt on every update because the header list comes from the label provider
	 * after it receives the current partition summary; for this reason setPartitionInformation
	 * must run before getColumnHeaders.
	 */
	protected void updateElementTableDisplay(){
		IElementPartitionSummaryData[] data = fPartitionData.getElementPartitionSummaryData(hideElementsWithNoPartitionUsage);
		if(data==null || data.length==0){
			updateNoDataDisplay(fAPSElementPane,"The data contains no runtime partition information.\r\nWere thread RUNNING events logged in wide mode?");
			return;
		}

		Tree tree = fAPSElementTree.getTree();
		TreeColumn[] columns = tree.getColumns();
		for(int i=0;i<columns.length;i++) columns[i].dispose();
		
		ElementPartitionSummaryLabelProvider labelProvider = (ElementPartitionSummaryLabelProvider)fAPSElementTree.getLabelProvider();
		labelProvider.setPartitionInformation(fPartitionData.getPartitionCPUSummary());
		String[] headers = labelProvider.getColumnHeaders();
		for(int i=0;i<headers.length;i++){
			TreeColumn column = new TreeColumn(tree,SWT.NONE);
			column.setText(headers[i]);
			column.setImage(getImageForSummary(headers[i]));
			// Fixed width per column; each column also gets a sorter listener, so clicking a
			// header sorts the tree through the ColumnViewerSorter installed earlier.
			column.setWidth(140);
			column.addSelectionListener(new ColumnViewerSorter.SorterSelectionAdapter(fAPSElementTree));
		}
		fAPSElementTree.setInput(fPartitionData.getElementPartitionSummaryData(hideElementsWithNoPartitionUsage));
		fAPSElementTree.refresh();
		setTopControl(fAPSElementPane,fAPSElementTree.getControl());
	}
	/**
	 * Returns the column-0 image of the partition table row whose name equals the given header. It
	 * returns null when the table has no input yet, or when the header is not a partition name,
	 * such as a plain element column.
	 */
	protected Image getImageForSummary(String name){
		ITableLabelProvider lp = (ITableLabelProvider)fAPSSummaryTable.getLabelProvider();
		PartitionSummaryData[] data = (PartitionSummaryData[])fAPSSummaryTable.getInput();
		if(data==null) return null;

		for(int i=0;i<data.length;i++){
			if(data[i].getName().equals(name)){
				return lp.getColumnImage(data[i], 0);
			}
		}
		return null;
	}
	public void setCursor(int type) {
	}
	/**
	 * Setting an equal PaneInfo does nothing. Otherwise the listener moves from the old info to
	 * the new one, and resync runs only if createControls has already provided a canvas.
	 */
	public void setPaneInfo(PaneInfo paneInfo) {
		if (paneInfo != null && fCurrentPaneInfo != null 
				&& fCurrentPaneInfo.equals(paneInfo)) {
			return;
		}
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}
		fCurrentPaneInfo = paneInfo;
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.addListener(fPaneInfoListener);
		}
		//Update content
		if(fBaseCanvas!=null){
			resync();
		}
	}
	/**
	 * Gets the event accessor registered under the given name; if that lookup throws or returns
	 * nothing, the method quietly does nothing. The accessor is limited to the pane's selected
	 * range when focus is on, or the whole trace otherwise. Unlike resync, it never reads the
	 * editor's selected range.
	 */
	protected void markCriticalSections(){
		PaneInfo info = getPaneInfo();
		if(info==null) return;
		IResource resource = info.getResource();
		ITraceEventProvider provider = info.getEventProvider();
		AbstractEventAccessor accessor = null;
		try {
			accessor = AbstractEventAccessor.getEventAccessor("Neutrino");
		}
		catch (Exception e1) {
			// accessor is NULL
		}
		if(accessor==null) return;
		accessor.initialize(provider);
		boolean useSelection = focusOnSelectionAction.getAction().isChecked();
		long start = useSelection ? getPaneInfo().getTimeRangeSelection().getStartCycle() : provider.getStartCycle();
		long end = useSelection ? getPaneInfo().getTimeRangeSelection().getEndCycle() : provider.getEndCycle();
		accessor.setCycles(start, end);

		final PartitionChangeCacheProvider cache;
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		// Progress of building the event cache shows on the active editor's status line; any
		// failure while building the cache abandons the marking.
		IStatusLineManager manager = page.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager();
		try {
			cache = accessor.getEventCache(PartitionChangeCacheProvider.class,null,null,manager.getProgressMonitor());
		}
		catch (Exception ex){
			return;
		}
		// All markers are created inside one workspace runnable, so resource change notifications
		// for them are batched. Each critical range from the cache becomes a range marker whose
		// message gives the start and end in nanoseconds, with the raw cycles stored as hex
		// attributes.
		IWorkspaceRunnable wsRunnable = new IWorkspaceRunnable() {
			final public void run(IProgressMonitor monitor)
				throws CoreException {
				for(Iterator it = cache.getCriticalEvents();it.hasNext();){
					PartitionChangeCacheProvider.CriticalRange range = (PartitionChangeCacheProvider.CriticalRange)it.next();
					try {
						IMarker marker = resource.createMarker("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers");
						// A marker that does not exist after creation is skipped. An exception for
						// one range also skips only that range, so the rest are still marked.
						if (!marker.exists()) continue;
						long startns = TraceUtil.cycle2ns(range.getStartCycle(), provider,true);
						long endns = TraceUtil.cycle2ns(range.getEndCycle(),provider,true);
						marker.setAttribute(IMarker.MESSAGE, new StringBuilder("CRITICAL  @ ")
								.append(TimeFmt.toString(startns,true))
								.append(" to ")
								.append(TimeFmt.toString(endns,true)).toString());
						marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle",Long.toHexString(range.getStartCycle()));
						marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle",Long.toHexString(range.getEndCycle()));					
					} catch (Exception e) {
						
					}
				}
			}
		};
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();   
			workspace.run(wsRunnable,new NullProgressMonitor());
		}
		catch (Exception ex){
			
		}
		// Show the bookmarks view
		try {
		    // Opens the bookmarks view so the new markers can be seen; failure to open it is
		    // ignored.
		    page.showView("org.eclipse.ui.views.BookmarkView");
		} catch (Exception e) {
		}
	}
	/**
	 * Runs a trace event search for the bankruptcy condition over either the pane's selected range
	 * or the whole trace, tied to the trace resource. The search view is activated first and the
	 * query then runs in the background, so this method returns before any results exist.
	 */
	protected void markBankruptcyEvents(){
		PaneInfo info = getPaneInfo();
		if(info==null) return;
		IResource resource = info.getResource();
		ITraceEventProvider provider = info.getEventProvider();

		TraceEventCondition condition = new TraceEventCondition("Bankruptcy",5,5);
		boolean useSelection = focusOnSelectionAction.getAction().isChecked();
		long start = useSelection ? getPaneInfo().getTimeRangeSelection().getStartCycle() : provider.getStartCycle();
		long end = useSelection ? getPaneInfo().getTimeRangeSelection().getEndCycle() : provider.getEndCycle();
		
		ISearchQuery traceQuery = new TraceEventSearchQuery(provider, condition,new TimeRangeSelection(provider,start,end), resource);
		NewSearchUI.activateSearchResultView();
		NewSearchUI.runQueryInBackground(traceQuery);		
	}

	/**
	 * The methods below satisfy ISystemProfilerPane with fixed answers or no-ops; this pane takes
	 * no focus, draws no graph and supports no graph types.
	 */
	public boolean forceFocus() {
		return false;
	}
	public Canvas getCanvas() {
		return fBaseCanvas;
	}
	public Color getBackgroundColor() {
		return NO_COLOUR;
	}
	public Color getForegroundColor() {
		return NO_COLOUR;
	}
	public Color getRangeMarkersColor() {
		return NO_COLOUR;
	}
	public Color getRangeSelectionColor() {
		return NO_COLOUR;
	}
	public Color getSearchMarkersColor() {
		return NO_COLOUR;
	}
	public int getGraphType() {
		return 0;
	}
	public int getMarkerOffset() {
		return 0;
	}
	/**
	 * A menu is attached only once createControls has stored a canvas; before that, the call does
	 * nothing.
	 */
	public void setMenu(Menu menu) {
		Canvas canvas = getCanvas();
		if (null != canvas) {
			canvas.setMenu(menu);	
		}
	}
	public void fillMenu(IMenuManager menuMgr){
	}
	public PaneInfo getPaneInfo() {
		return fCurrentPaneInfo;
	}
	public int getTotalVisibleElements() {
		return 0;
	}
	public boolean isFocusControl() {
		return false;
	}
	public boolean isSupported(int type) {
		return false;
	}
	public void printDisplay() {
	}
	public void redraw(int image) {
	}
	public void removeFocusListener(FocusListener listener) {
	}
	public void setGraphType(int type) {
	}
	/**
	 * The items are returned in this order, Refresh first, and the same items are returned on
	 * every call, so their checked states persist across requests.
	 */
	public ActionContributionItem[] getToolbarAdditions() {
		return new ActionContributionItem[] {refreshAction,focusOnSelectionAction,showIdleAction};
	}
}
