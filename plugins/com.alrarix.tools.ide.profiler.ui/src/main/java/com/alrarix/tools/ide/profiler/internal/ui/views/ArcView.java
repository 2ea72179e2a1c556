/*
 * Shows profiler call arcs in three stacked panes: a table of arcs, a graph centred on one
 * function, and a table pairing that function's callers with the functions it calls. Selecting an
 * arc in the top table rebuilds the graph through updateGraph and makes that arc the input of the
 * bottom table, and activating a graph node does the same. When the workbench selection is a
 * sample, the first arc calling the sample's address is selected in the table. The colour fields
 * are created with the view and released in dispose.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views;

import com.alrarix.tools.ide.profiler.core.IProfilerArc;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerContentListener;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerSample;
import com.alrarix.tools.ide.profiler.internal.ui.ArcsContentProvider;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerSorter;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.swt.ITriTreeGraphData;
import com.alrarix.tools.swt.TriTreeGraph;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;

public class ArcView extends AProfilerTableView {
	
	Composite parentPane;
	/**
	 * Middle-pane graph; updateGraph clears and refills it each time a new arc is shown.
	 */
	ArcTreeGraph graph;
	/**
	 * Bottom table whose input is a single arc, turned into caller and callee rows by
	 * CallsContentProvider.
	 */
	TableViewer functionViewer;
	/**
	 * Scrolling container for the graph; updateGraph sets its minimum size from the graph's
	 * preferred size.
	 */
	ScrolledComposite sc;
	/**
	 * These colours belong to the view and are disposed in dispose, so any colour added here must
	 * also be released there.
	 */
	Color activeBackground=new Color(null,255,240, 202);
	Color nodeBackground=new Color(null,255,218, 121);
	Color foreground=new Color(null,0,0, 0);
	Color homeBackground=new Color(null,193,209, 253);
	Color backgroundColor=new Color(null,255,255, 255);
	private static final String VIEW_NAME = "ArcView"; //$NON-NLS-1$

	/**
	 * Message pattern with one argument, filled with the hex address wherever an arc has no
	 * function name.
	 */
	static final String UNKNOWN = ProfilerUIPlugin.getResourceString("ArcView.unknown_({0})_1"); //$NON-NLS-1$

	/**
	 * Columns of the top table; their order must match ArcLabelProvider, where index 0 is the self
	 * name, 1 the from name and 2 the call count.
	 */
	private ColumnInfo[] arcColumnInfo = new ColumnInfo[] {
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin.getResourceString("ArcView.arc.self"), true, new ColumnWeightData(50, true)), //$NON-NLS-1$
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin.getResourceString("ArcView.arc.from"), true, new ColumnWeightData(50, true)), //$NON-NLS-1$
			new ColumnInfo(SWT.RIGHT, ProfilerUIPlugin.getResourceString("ArcView.arc.count"), true, new ColumnWeightData(20, 75, true))}; //$NON-NLS-1$

	/**
	 * Columns of the bottom table; their order matches the switch cases in CallsLabelProvider.
	 */
	private ColumnInfo [] infoColumnInfo = new ColumnInfo [] {
			new ColumnInfo (SWT.LEFT, ProfilerUIPlugin.getResourceString ("ArcView.info.caller"), true, new ColumnWeightData (50, true)), //$NON-NLS-1$
			new ColumnInfo (SWT.LEFT, ProfilerUIPlugin.getResourceString ("ArcView.info.caller_count"), true, new ColumnWeightData (20, 75, true)), //$NON-NLS-1$
			new ColumnInfo (SWT.LEFT, ProfilerUIPlugin.getResourceString ("ArcView.info.called"), true, new ColumnWeightData (50, true)), //$NON-NLS-1$
			new ColumnInfo (SWT.RIGHT, ProfilerUIPlugin.getResourceString ("ArcView.info.called_count"), true, new ColumnWeightData (20, 75, true))}; //$NON-NLS-1$

	public void updateEditors() {
	}

	public ColumnInfo[] getColumnInfo() {
		return arcColumnInfo;
	}

	public IContentProvider getContentProvider() {
		return new ArcsContentProvider();
	}

	/**
	 * Labels arcs in the top table; a null function name falls back to UNKNOWN with the hex
	 * address, and elements that are not arcs get an empty string.
	 */
	static class ArcLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IProfilerArc) {
				IProfilerArc arc = (IProfilerArc)element;
				if (columnIndex == 0) {
					String name = arc.selfFunctionName();
					if (name == null) {
						name = MessageFormat.format(UNKNOWN, new Object[] { arc.self().toHexAddressString()});
					}
					return name;
				} else if (columnIndex == 1) {
					String name = arc.fromFunctionName();
					if (name == null) {
						name = MessageFormat.format(UNKNOWN, new Object[] { arc.from().toHexAddressString()});
					}
					return name;
				}
				// Any column other than 0 or 1 shows the call count, which in practice is column
				// 2.
				return Long.toString(arc.getCallCount());
			}
			return ""; //$NON-NLS-1$
		}
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	public ITableLabelProvider getLabelProvider() {
		return new ArcLabelProvider();
	}


	/**
	 * Releases the five colours the view owns before the superclass cleans up.
	 */
	public void dispose(){
		activeBackground.dispose();
		nodeBackground.dispose();
		foreground.dispose();
		homeBackground.dispose();
		backgroundColor.dispose();
		super.dispose();
	}

	/**
	 * For a sample selection, looks up the arcs that call the sample's address and selects and
	 * reveals the first one; with no callers the current selection is left alone. The superclass
	 * is called in every case.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (sel.getFirstElement() instanceof IProfilerSample) {
				IProfilerSample sample = (IProfilerSample) sel.getFirstElement();
				IProfilerArc [] arc = sample.getComponent().getProfiler().getFunctionCallers(sample.getAddress());
				if (arc.length > 0) {
					StructuredSelection nSel = new StructuredSelection(arc[0]);					
					getViewer().setSelection(nSel, true);
				}
			}
		}
		super.selectionChanged(part, selection);
	}

	/**
	 * Header clicks on the bottom table: clicking the column already sorted flips its direction,
	 * and clicking any other column installs a new sorter for that column.
	 */
	SelectionListener headerListener = new SelectionAdapter(){

		public void widgetSelected(SelectionEvent e) {
			int column = functionViewer.getTable().indexOf((TableColumn)e.widget);
			ProfilerSorter oldSorter = (ProfilerSorter) functionViewer.getSorter();
			// The sorter is changed in place, so the viewer does not notice and refresh must be
			// called; setSorter in the other branch refreshes by itself.
			if(oldSorter != null && column == oldSorter.getColumnNumber()){
				oldSorter.setReversed(!oldSorter.isReversed());
				functionViewer.refresh();
			}else{
				functionViewer.setSorter(new ProfilerSorter(column));
			}
		}
		
	};
	
	/**
	 * Builds the vertical sash with three groups, in order: the arc table, the graph and the calls
	 * table. Only the arc table viewer is returned.
	 */
	public Viewer createViewer(Composite parent) {
		parentPane = parent;
		GridLayout glayout = new GridLayout ();
		glayout.numColumns = 1;
		parent.setLayout (glayout);
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		GridData gd = new GridData ();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.verticalSpan = 3;
		gd.horizontalSpan = 1;
		sash.setLayoutData (gd);
		
		Group group = new Group (sash, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText(ProfilerUIPlugin.getResourceString("ArcView.arc.title")); //$NON-NLS-1$
		final TableViewer tviewer = new TableViewer(group, SWT.BORDER);
		setupTableViewer(tviewer);

		// The arc table starts sorted on column 2, the call count.
		tviewer.setSorter(new ProfilerSorter(this, 2));
		super.addMouseSampleListener(tviewer.getControl());
		group.layout(true);

		group = new Group (sash, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText(ProfilerUIPlugin.getResourceString("ArcView.graph.title")); //$NON-NLS-1$
		// With expansion on and the minimum size set in updateGraph, scrollbars appear once the
		// graph is larger than the pane.
		sc = new ScrolledComposite(group, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		graph = new ArcTreeGraph(sc, SWT.NONE);
		graph.setBackground(backgroundColor);
		sc.setContent (graph);
		sc.setExpandHorizontal (true);
		sc.setExpandVertical (true);
		sc.getHorizontalBar().setIncrement(10);
		sc.getVerticalBar().setIncrement(10);
		group.layout(true);
		
		group = new Group (sash, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText(ProfilerUIPlugin.getResourceString("ArcView.info.title")); //$NON-NLS-1$
		functionViewer = new TableViewer (group, SWT.BORDER);
		// The calls table starts sorted on column 1, the caller count.
		functionViewer.setSorter(new ProfilerSorter(1));
		functionViewer.setContentProvider(new CallsContentProvider());
		functionViewer.setLabelProvider(new CallsLabelProvider());
		Table table = functionViewer.getTable();
		table.setLinesVisible(true);
		TableLayout tlayout = new TableLayout ();
		table.setLayout (tlayout);
		table.setHeaderVisible (true);
		// Column weights are added in the same order as the columns are created, because
		// TableLayout pairs them by index.
		for (int i = 0; i < infoColumnInfo.length; i++) {
			tlayout.addColumnData(infoColumnInfo[i].weight);
			TableColumn tc = new TableColumn (table, infoColumnInfo[i].alignment, i);
			tc.setText (infoColumnInfo[i].label);
			tc.setResizable (infoColumnInfo[i].resizeable);
			tc.addSelectionListener(headerListener);
		}
		super.addMouseSampleListener(functionViewer.getControl());
		group.layout(true);
		// The first selected arc drives both the graph and the calls table; an empty or non-arc
		// selection clears both.
		tviewer.addSelectionChangedListener(new ISelectionChangedListener (){
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection sel = event.getSelection();
				if (sel instanceof IStructuredSelection) {
					IStructuredSelection ssel = (IStructuredSelection) sel;
					Object [] ele = ssel.toArray ();
					if (ele.length > 0 && ele[0] instanceof IProfilerArc) {
						updateGraph((IProfilerArc)ele[0]);
						functionViewer.setInput(ele[0]);
					} else {
						graph.clear();
						functionViewer.setInput(null);
					}
				}
			}
		});
		return tviewer;
	}

	/**
	 * Tree graph that also paints, under every node outside column 1, a bracket the width of its
	 * column and a green bar sized to the node's value.
	 */
	class ArcTreeGraph extends TriTreeGraph {
		public ArcTreeGraph(Composite parent, int style) {
			super(parent, style);
			verticalSpacing=20;
			addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e) {
					arcPaintControl(e);
				}
			});
		}
		protected void arcPaintControl(PaintEvent e) {
			Control[] children=getChildren();
			// Each child control is expected to carry an InternalNode as its data.
			if (children.length==0) return;
			for (int i=0;i<children.length;i++){
				InternalNode ndata=(InternalNode)children[i].getData();
				if (ndata.column==1){
					continue;
				}
				Rectangle bounds=children[i].getBounds();
				e.gc.setForeground(ndata.node.getForeground());
				// bracket below the node spanning its column width
				int[] pts=new int[12];
				pts[0]=pts[2]=pts[4]=bounds.x;
				pts[1]=bounds.y+bounds.height+5;
				pts[3]=pts[1]+6;
				pts[5]=pts[7]=pts[3]-3;
				pts[6]=pts[8]=pts[10]=pts[0]+maxColumnWidth[ndata.column];
				pts[9]=pts[7]-3;
				pts[11]=pts[9]+7;
				e.gc.drawPolyline(pts);
				// The bar width is the column width times the value as a percentage: a 150 px
				// column at value 20 gives a 30 px bar.
				if (ndata.node.getValue()>0){
					bounds.width=(int)(maxColumnWidth[ndata.column]*(ndata.node.getValue()/100.0));
					// The nested assignment first grows the height by 6 and then moves y down by
					// that new height. A node at y=10 with height 20 ends at y=36, and the bar is
					// then 4 px tall.
					bounds.y+=bounds.height+=6;
					bounds.height=4;
					if (bounds.width>1){
						// A colour is created and disposed for every bar on every paint.
						Color fill_color = new Color(null, 0, 200, 0);
						e.gc.setBackground(fill_color);
						e.gc.fillRectangle(bounds);
						e.gc.drawRectangle(bounds);
						fill_color.dispose ();
					}
				}
			}
		}
	}

	/**
	 * Adapts an arc to a graph node: bShowSelf picks the self or the from function for the label,
	 * and bSelectable decides whether activation is allowed. The middle node is built with a null
	 * active colour.
	 */
	class ArcGraphNode implements ITriTreeGraphData {
		IProfilerArc arc;
		boolean bShowSelf;
		boolean bSelectable;
		Color fgColor;
		Color bgColor;
		Color activeColor;
		
		ArcGraphNode (IProfilerArc arc, boolean showself, boolean selectable, Color fg, Color bg, Color abg) {
			this.arc=arc;
			fgColor=fg;
			bgColor=bg;
			activeColor=abg;
			bShowSelf=showself;
			bSelectable = selectable;
		}
		
		public String getLabel() {
			String name;
			if (bShowSelf) {
				name = arc.selfFunctionName();
				if (name == null) {
					name = MessageFormat.format(UNKNOWN, new Object[] {arc.self().toHexAddressString()});
				}
			} else {
				name = arc.fromFunctionName();
				if (name == null) {
					name = MessageFormat.format(UNKNOWN, new Object[] {arc.from().toHexAddressString()});
				}
			}
			return(name);
		}
		

		/**
		 * Recentres the graph on this node's arc and feeds it to the calls table, as a top-table
		 * selection would, but leaves the top table's selection unchanged.
		 */
		public void nodeActivate() {
			updateGraph(arc);
			functionViewer.setInput(arc);
		}
		
		public boolean isSelectable() {
			return bSelectable;
		}

		/**
		 * Percentage of all profiler samples that fall on the arc's self function, truncated: 37
		 * of 400 gives 9.25 and so 9. A missing sample gives 0, so no bar is drawn.
		 */
		public int getValue() {
			IProfilerFunctionSample sample = arc.getComponent().getSample(arc.self());
			if (sample == null) return 0;
			long count=sample.getHistCount();
			long total=sample.getComponent().getProfiler().getSampleCountTotal();
			return (int)(((float)count/(float)total)*100.0);
		}
		
		public Color getForeground() {
			return fgColor;
		}

		public Color getBackground() {
			return bgColor;
		}

		public Color getActiveBackground() {
			return activeColor;
		}
		
	}

	/**
	 * Rebuilds the graph around the arc's self function, with its callers on the left and the
	 * functions it calls on the right.
	 */
	void updateGraph(IProfilerArc arc) {
		IProfilerArc[] callersArcs = arc.getComponent ().getProfiler ().getFunctionCallers (arc.self ());
		IProfilerArc[] calledArcs = arc.getComponent ().getProfiler ().getFunctionsCalled (arc.self ());

		ArcGraphNode[] arcNodesFrom = new ArcGraphNode[callersArcs.length];
		ArcGraphNode[] arcNodesTo = new ArcGraphNode[calledArcs.length];

		// Clearing first stops repeated calls from piling nodes onto the graph.
		graph.clear();
		
		graph.setMiddleNode(new ArcGraphNode(arc, true, false, foreground, homeBackground, null));

		// When the caller itself has callers, the node wraps the first arc returned for the
		// caller's address, shows that arc's self name and can be activated to recentre there.
		// Otherwise it wraps the caller arc, shows its from name and cannot be activated.
		for (int i = 0; i < callersArcs.length; i++) {
			IProfilerArc [] aCallerArc = callersArcs[i].getComponent().getProfiler().getFunctionCallers(callersArcs[i].from());
			if (aCallerArc.length > 0) {
				arcNodesFrom[i] = new ArcGraphNode(aCallerArc[0], true, true, foreground, nodeBackground, activeBackground);
			} else {
				arcNodesFrom[i] = new ArcGraphNode(callersArcs[i], false, false, foreground, nodeBackground, activeBackground);
			}
		}
		graph.addData(arcNodesFrom, TriTreeGraph.POS_LEFT, TriTreeGraph.ARROW_IN);

		for (int i = 0; i < calledArcs.length; i++) {
			arcNodesTo[i] = new ArcGraphNode(calledArcs[i], true, true, foreground, nodeBackground, activeBackground);
		}
		graph.addData(arcNodesTo, TriTreeGraph.POS_RIGHT, TriTreeGraph.ARROW_OUT);
		// Makes the graph's preferred size the scroll minimum, so scrolling can reach every node.
		Point pt = graph.computeSize(-1,-1);
		sc.setMinWidth(pt.x);
		sc.setMinHeight(pt.y);
	}

	/**
	 * One row of the calls table, pairing the i-th caller arc with the i-th called arc; either
	 * side is null when the two lists differ in length.
	 */
	private class CallsInfo {
		IProfilerArc callers;
		IProfilerArc called;
	}

	/**
	 * Follows the input arc's component as a content listener and refreshes the viewer when a
	 * delta contains that arc.
	 */
	private class CallsContentProvider implements IStructuredContentProvider, IProfilerContentListener{
		private IProfilerArc inputArc;
		IProfilerComponent profilerComponent;
		StructuredViewer fViewer;

		public void dispose() {
			if (profilerComponent != null) {
				profilerComponent.deregisterContentListener(this);
				profilerComponent = null;
			}
		}

		public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
			// Input that is not an arc, null included, returns before deregistering, so the
			// previous arc and its listener stay in place.
			if (!(newinput instanceof IProfilerArc)) {
				return;
			}
			inputArc = (IProfilerArc)newinput;
			// Deregistering from the old component before registering on the new one keeps at most
			// one registration at a time.
			if (profilerComponent != null) {
				profilerComponent.deregisterContentListener(this);
				profilerComponent = null;
			}
			if (inputArc != null) {
				profilerComponent = inputArc.getComponent();
				fViewer = (StructuredViewer)viewer;
				if (profilerComponent != null) {
					profilerComponent.registerContentListener(this);
				}
			}
			if (inputArc == null) {
				return;
			}
		}

		/**
		 * Only addition and update deltas are checked here; removeProfilerElements is not called
		 * from this path.
		 */
		public void contentChanged(IProfilerComponent component) {
			newProfilerElements(component.getAdditionDeltas(this));
			updateProfilerElements(component.getUpdateDeltas(this));
		}

		public void newProfilerElements(IProfilerElement[] elements) {
			if (Arrays.asList(elements).contains(inputArc))
				refreshView();
		}

		public void removeProfilerElements(IProfilerElement[] elements) {
			if (Arrays.asList(elements).contains(inputArc))
				refreshView();
		}

		public void updateProfilerElements(IProfilerElement[] elements) {
			if (Arrays.asList(elements).contains(inputArc))
				refreshView();
		}
				
		/**
		 * SWT widgets may only be touched on the display thread, so the refresh goes through
		 * syncExec. The disposed check is repeated inside because the control can be disposed
		 * before the runnable runs.
		 */
		private void refreshView() {
			final Control ctrl = fViewer.getControl();
			if ((fViewer != null && ctrl != null) && !ctrl.isDisposed()) {
				ctrl.getDisplay().syncExec(new Runnable() {
					public void run() {
						if (ctrl.isDisposed()) {
							return;
						}
						fViewer.refresh();
					}
				});
			}
		}
		
		/**
		 * Produces as many rows as the longer list: 3 callers and 1 callee give 3 rows, and rows 1
		 * and 2 have a null called arc, which shows blank in columns 2 and 3.
		 */
		public Object [] getElements(Object input) {
			IProfilerArc [] callersArcs = profilerComponent.getProfiler().getFunctionCallers(inputArc.self ());
			IProfilerArc [] calledArcs = profilerComponent.getProfiler().getFunctionsCalled(inputArc.self ());
			CallsInfo [] calls = new CallsInfo[Math.max(callersArcs.length, calledArcs.length)];
			for (int i = 0; i < calls.length; i++) {
				calls[i] = new CallsInfo();
				if (i < calledArcs.length) {
					calls[i].called = calledArcs[i];
				} else {
					calls[i].called = null;
				}
				if (i < callersArcs.length) {
					calls[i].callers = callersArcs[i]; 
				} else {
					calls[i].callers = null;
				}
			}
			return calls;
		}
	}

	/**
	 * Columns 0 and 1 come from the caller arc's from name and count, columns 2 and 3 from the
	 * called arc's self name and count; a null side shows blank.
	 */
	private class CallsLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object element, int column) {
			if (element instanceof CallsInfo == false) {
				return ""; //$NON-NLS-1$
			}
			CallsInfo calls = (CallsInfo)element;
			switch (column) {
			case 0:
				if (calls.callers != null) {
					String name = calls.callers.fromFunctionName ();
					if (name == null) {
						name = MessageFormat.format(UNKNOWN, new Object[] {calls.callers.from().toHexAddressString()});
					}
					return name;
				}
				break;
			case 1:
				if (calls.callers != null) {
					return Long.toString(calls.callers.getCallCount());
				}
				break;
			case 2:
				if (calls.called != null) {
					String name = calls.called.selfFunctionName ();
					if (name == null) {
						name = MessageFormat.format(UNKNOWN, new Object[] {calls.called.self().toHexAddressString()});
					}
					return name;
				}
				break;
			case 3:
				if (calls.called != null) {
					return Long.toString(calls.called.getCallCount());
				}
				break;
			}
			return ""; //$NON-NLS-1$
		}

		public Image getColumnImage(Object element, int column) {
			return null;
		}
	}


	/**
	 * Help context used for this view.
	 */
	protected String getHelpContextId() {
		return "com.alrarix.tools.ide.profiler.ui.callinfo_view_context";
	}
	
}
