/*
 * Shows profiler call arcs in a table and, for the arc picked there, a caller/callee graph and a
 * table of paired callers and callees, stacked in a vertical sash. Picking an arc in the table, or
 * activating a selectable graph node, runs updateGraph and makes that arc the input of the calls
 * table. A workbench selection of a sample is turned into the first caller arc of its address and
 * selected in the arc table, which starts the same chain. The view creates five colors that the
 * graph nodes share, and releases them in dispose.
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
	ArcTreeGraph graph;
	TableViewer functionViewer;
	ScrolledComposite sc;
	/**
	 * Created with a null device and released in dispose; every ArcGraphNode holds these same
	 * instances rather than copies.
	 */
	Color activeBackground = new Color(null, 255, 240, 202);
	Color nodeBackground = new Color(null,255,218,121);
	Color foreground =  new Color(null, 0,0,0);
	Color homeBackground = new Color(null,193, 209,253);
	Color backgroundColor = new Color(null, 255, 255, 255);

	private static final String VIEW_NAME = "ArcView";
	/**
	 * MessageFormat pattern whose {0} is filled with a hex address wherever a function name comes
	 * back null.
	 */
	final static String UNKNOWN = ProfilerUIPlugin.getResourceString("ArcView.unknown_({0})_1"); //$NON-NLS-1$

	/**
	 * Column order must match ArcLabelProvider's indices: self name, caller name, call count; the
	 * count column has weight 20 with a 75-pixel minimum.
	 */
	private ColumnInfo[] arcColumnInfo = {
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin.getResourceString("ArcView.arc.self"), true, new ColumnWeightData(50, true)), //$NON-NLS-1$
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin.getResourceString("ArcView.arc.from"), true, new ColumnWeightData(50, true)), //$NON-NLS-1$
			new ColumnInfo(SWT.RIGHT, ProfilerUIPlugin.getResourceString("ArcView.arc.count"), true, new ColumnWeightData(20, 75, true)), //$NON-NLS-1$
	};

	/**
	 * Four columns that CallsLabelProvider fills by index 0 to 3: caller name, caller count,
	 * called name, called count.
	 */
	private ColumnInfo[] infoColumnInfo = {
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin.getResourceString("ArcView.info.caller"), true, new ColumnWeightData(50, true)), //$NON-NLS-1$
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin.getResourceString("ArcView.info.caller_count"), true, new ColumnWeightData(20, 75, true)), //$NON-NLS-1$
			new ColumnInfo(SWT.LEFT, ProfilerUIPlugin.getResourceString("ArcView.info.called"), true, new ColumnWeightData(50, true)), //$NON-NLS-1$
			new ColumnInfo(SWT.RIGHT, ProfilerUIPlugin.getResourceString("ArcView.info.called_count"), true, new ColumnWeightData(20, 75, true)), //$NON-NLS-1$
	};


	public void updateEditors() {
	}

	/**
	 * Only the arc table uses these columns; the calls table builds its own from infoColumnInfo in
	 * createViewer.
	 */
	public ColumnInfo[] getColumnInfo() {
		return arcColumnInfo;
	}

	public IContentProvider getContentProvider() {
		return new ArcsContentProvider();
	}

	static class ArcLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Non-arc elements yield an empty string; a null caller name is replaced by UNKNOWN with
		 * the arc's from address.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IProfilerArc) {
				IProfilerArc arc = (IProfilerArc) element;
				switch (columnIndex) {
				case 0:
					return arc.selfFunctionName();
				case 1:
					String name = arc.fromFunctionName();
					if (name == null) {
						name = MessageFormat.format(UNKNOWN, arc.from().toHexAddressString());
					}
					return name;
				}
				// Reached for every index other than 0 and 1, so column 2 shows the call count.
				return Integer.toString(arc.getCallCount());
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
	 * The colors were created by this view rather than by a widget, so they have to be released
	 * here.
	 */
	public void dispose() {
		activeBackground.dispose();
		nodeBackground.dispose();
		foreground.dispose();
		homeBackground.dispose();
		backgroundColor.dispose();
		super.dispose();
	}

	/**
	 * When the first selected element is a sample, the first arc from getFunctionCallers for its
	 * address is selected and revealed in the arc table; if there are no callers, nothing changes.
	 * The superclass gets the selection in every case.
	 */
	public void selectionChanged(IWorkbenchPart part,ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			if (sel.getFirstElement() instanceof IProfilerSample) {
				IProfilerSample sample = (IProfilerSample) sel.getFirstElement();
				IProfilerArc[] arc = sample.getComponent().getProfiler().getFunctionCallers(sample.getAddress());
				if (arc.length > 0) {
					StructuredSelection nSel = new StructuredSelection(arc[0]);
					getViewer().setSelection(nSel, true);
				}
			}
		}
		super.selectionChanged(part,selection);
	}

	/**
	 * Builds three groups inside the sash, from top to bottom: the arc table, the scrolled graph
	 * and the calls table. The arc table is wired last, because its listener uses graph and
	 * functionViewer.
	 */
	public Viewer createViewer(Composite parent) {
		parentPane = parent;

		GridLayout glayout = new GridLayout();
		glayout.numColumns = 1;
		parent.setLayout(glayout);

		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.verticalSpan = 3;
		gd.horizontalSpan = 1;
		sash.setLayoutData(gd);

		Group group = new Group(sash, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText(ProfilerUIPlugin.getResourceString("ArcView.arc.title")); //$NON-NLS-1$
		TableViewer tviewer = new TableViewer(group,
				SWT.BORDER);
		setupTableViewer(tviewer);
		tviewer.setSorter(new ProfilerSorter(this,2));
		super.addMouseSampleListener(tviewer.getControl());
		group.layout(true);

		group = new Group(sash, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText(ProfilerUIPlugin.getResourceString("ArcView.graph.title")); //$NON-NLS-1$

		// Expanding in both directions makes the graph fill the viewport; updateGraph sets the
		// minimum size, so scroll bars appear once the graph is larger than that.
		sc = new ScrolledComposite(group, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		graph = new ArcTreeGraph(this, sc, SWT.NONE);
		graph.setBackground(backgroundColor);
		sc.setContent(graph);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.getHorizontalBar().setIncrement(10);
		sc.getVerticalBar().setIncrement(10);
		group.layout(true);

		group = new Group(sash, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText(ProfilerUIPlugin.getResourceString("ArcView.info.title")); //$NON-NLS-1$

		functionViewer = new TableViewer (group, SWT.BORDER);
		functionViewer.setContentProvider(new CallsContentProvider());
		functionViewer.setLabelProvider(new CallsLabelProvider(this));
		Table table = functionViewer.getTable();
		table.setLinesVisible (true);
		{
			TableLayout tlayout = new TableLayout();
			table.setLayout(tlayout);
			table.setHeaderVisible (true);
			// Each weight is added to the TableLayout in the same order its column is created, so
			// weight i belongs to column i.
			for (int i=0; i<infoColumnInfo.length; i++) {
				tlayout.addColumnData(infoColumnInfo[i].weight);
				TableColumn tc = new TableColumn (table, infoColumnInfo[i].alignment, i);
				tc.setText(infoColumnInfo[i].label);
				tc.setResizable(infoColumnInfo[i].resizeable);
			}
		}
		super.addMouseSampleListener(functionViewer.getControl());
		group.layout(true);

		// A selection whose first element is an arc redraws the graph around it and feeds it to
		// the calls table; an empty or non-arc selection clears the graph and gives the calls
		// table a null input.
		tviewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection sel = event.getSelection();
				if (sel instanceof IStructuredSelection) {
					IStructuredSelection ssel = (IStructuredSelection)sel;
					Object[] ele = ssel.toArray();
					if (ele.length > 0 && ele[0] instanceof IProfilerArc) {
						ArcView.this.updateGraph((IProfilerArc) ele[0]);
						functionViewer.setInput(ele[0]);
					} else {
						graph.clear();
						functionViewer.setInput(null);
					}
				}
			}
		});

		// The arc table is returned as the view's viewer; selectionChanged reaches it through
		// getViewer.
		return tviewer;
	}

	/**
	 * Adds a paint pass that draws a bracket under each node outside column 1, spanning that
	 * column's width, with a green bar under it sized by the node's value.
	 */
	static class ArcTreeGraph extends TriTreeGraph {
		final ArcView arcView;

		public ArcTreeGraph(ArcView view, Composite parent, int style) {
			super(parent, style);
			arcView = view;
			verticalSpacing = 20;
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					arcPaintControl(e);
				}
			});
		}

		/**
		 * Every child's data is cast to InternalNode; nodes in column 1 get no decoration.
		 */
		protected void arcPaintControl(PaintEvent e) {
			Control[] children = this.getChildren();
			if (children.length == 0)
				return;
			for (int i = 0; i < children.length; i++) {
				InternalNode ndata = (InternalNode) children[i].getData();

				if (ndata.column != 1) {
					Rectangle bounds = children[i].getBounds(); // Bounds of entire graph node
					e.gc.setForeground(ndata.node.getForeground());
					// Bracket below the node spanning the column width
					int [] pts = new int [12];
					// With b = y + height and W = maxColumnWidth[column], the six points are
					// (x,b+5), (x,b+11), (x,b+8), (x+W,b+8), (x+W,b+5), (x+W,b+12): a left tick, a
					// line across at b+8, and a right tick.
					pts[2] = pts[4] = pts[0] = bounds.x;
					pts[1] = bounds.y + bounds.height + 5;
					pts[3] = pts[1] + 6;
					pts[5] = pts[7] = pts[3] - 3;
					pts[8] = pts[6] = pts[10] = pts[0] + maxColumnWidth[ndata.column];
					pts[9] = pts[7] - 3;
					pts[11] = pts[9] + 7;
					e.gc.drawPolyline(pts);
					if (ndata.node.getValue() > 0) {
						// The bar width is the column width scaled by the percentage value; for
						// example W = 200 and a value of 25 give 50 pixels. The bar is 4 pixels
						// high starting at b+6, and one at 1 pixel or less is skipped.
						bounds.width=(int)(maxColumnWidth[ndata.column]*(ndata.node.getValue()/100.0));
						bounds.height+=6;
						bounds.y+=bounds.height;
						bounds.height=4;
						if (bounds.width > 1) {
							// A new color is created and disposed on each paint, for each bar that
							// is drawn.
							Color fill_color = new Color(null, 0, 200, 0);
							e.gc.setBackground(fill_color);
							e.gc.fillRectangle(bounds);
							e.gc.drawRectangle(bounds);
							fill_color.dispose();
						}
					}
				}
			}
		}
	}

	/**
	 * Inner, non-static class, so nodeActivate can reach the view's updateGraph and
	 * functionViewer. bShowSelf chooses whether the label shows the arc's self function or its
	 * caller.
	 */
	class ArcGraphNode implements ITriTreeGraphData {
		IProfilerArc arc;
		boolean bShowSelf;
		boolean bSelectable;
		Color foregroundColor;
		Color backgroundColor;
		Color activeColor;

		ArcGraphNode(IProfilerArc arc, boolean showself, boolean selectable, Color fg, Color bg, Color abg) {
			this.arc = arc;
			this.foregroundColor = fg;
			this.backgroundColor = bg;
			this.activeColor = abg;
			bShowSelf = showself;
			bSelectable = selectable;
		}

		public String getLabel() {
			String name;
			if (bShowSelf) {
				name = arc.selfFunctionName();
				if (name == null) {
					name = MessageFormat.format(UNKNOWN, arc.self().toHexAddressString());
				}
			} else {
				name = arc.fromFunctionName();
				if (name == null) {
					name = MessageFormat.format(UNKNOWN, arc.from().toHexAddressString());
				}
			}
			return name;
		}

		/**
		 * Recentres the graph on this node's arc and refreshes the calls table, but leaves the arc
		 * table's selection as it is.
		 */
		public void nodeActivate() {
			updateGraph(arc);
			functionViewer.setInput(arc);
		}

		public boolean isSelectable() {
			return bSelectable;
		}

		/**
		 * Gives the self function's share of all samples as a truncated percentage; for example 30
		 * hits out of 400 give 7.5, which is stored as 7. If no sample exists for the self
		 * address, the result is 0.
		 */
		public int getValue() {
			IProfilerFunctionSample sample = arc.getComponent().getSample(arc.self()); 
			if (sample == null) return 0;
			int count = sample.getHistCount();
			int total = sample.getComponent().getProfiler().getSampleCountTotal();
			return (int) (((float) count/(float)total) * 100.0);
		}
		public Color getForeground() {
			return foregroundColor;
		}

		public Color getBackground() {
			return backgroundColor;
		}

		public Color getActiveBackground() {
			return activeColor;
		}
	}

	/**
	 * Clears the graph, places the arc as a non-selectable middle node showing its self function,
	 * adds callers on the left with inward arrows and callees on the right with outward arrows,
	 * then sizes the scroller to the graph's preferred size.
	 */
	void updateGraph(IProfilerArc arc) {
		IProfilerArc[] callersArcs = arc.getComponent().getProfiler().getFunctionCallers(arc.self());
		IProfilerArc[] calledArcs = arc.getComponent().getProfiler().getFunctionsCalled(arc.self());
		ArcGraphNode[] arcNodesFrom = new ArcGraphNode[callersArcs.length];
		ArcGraphNode[] arcNodesTo = new ArcGraphNode[calledArcs.length];

		graph.clear();
		graph.setMiddleNode(new ArcGraphNode(arc, true, false, foreground, homeBackground, null));

		for (int i = 0; i < callersArcs.length; i++) {
			// A node showing a caller needs an arc whose self is that caller, so that activating
			// it can recentre the graph. The first arc into the caller is used when one exists;
			// otherwise the caller arc is shown by its from name and cannot be selected.
			IProfilerArc[] aCallerArc = callersArcs[i].getComponent().getProfiler().getFunctionCallers(callersArcs[i].from()); 
			if (aCallerArc.length > 0)
				arcNodesFrom[i] = new ArcGraphNode(aCallerArc[0], true, true, foreground, nodeBackground, activeBackground);
			else
				arcNodesFrom[i] = new ArcGraphNode(callersArcs[i], false, false, foreground, nodeBackground, activeBackground);
		}

		graph.addData(arcNodesFrom, TriTreeGraph.POS_LEFT, TriTreeGraph.ARROW_IN);

		for (int i = 0; i < calledArcs.length; i++) {
			arcNodesTo[i] = new ArcGraphNode(calledArcs[i], true, true, foreground, nodeBackground, activeBackground);
		}		
		graph.addData(arcNodesTo, TriTreeGraph.POS_RIGHT, TriTreeGraph.ARROW_OUT);

		Point pt = graph.computeSize(SWT.DEFAULT,SWT.DEFAULT);
		{
			sc.setMinWidth(pt.x);
			sc.setMinHeight(pt.y);
		}
	}

	/**
	 * One row of the calls table, holding the i-th caller arc and the i-th called arc; either side
	 * is null when the two lists differ in length.
	 */
	private class CallsInfo {
		IProfilerArc callers;
		IProfilerArc called;
	}

	/**
	 * Listens to the profiler component of the current input arc; the listener is removed before a
	 * new component is taken on, and again in dispose.
	 */
	private class CallsContentProvider implements IStructuredContentProvider, IProfilerContentListener {
		private IProfilerArc inputArc;
		IProfilerComponent profilerComponent;
		StructuredViewer fViewer;

		CallsContentProvider() {
		}

		public void dispose() {
			if (profilerComponent != null) {
				profilerComponent.deregisterContentListener(this);
				profilerComponent = null;
			}
		}

		public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
			// Any input that is not an arc, including null, returns here and leaves the previous
			// arc and listener registration unchanged.
			if (!(newinput instanceof IProfilerArc)) return;

			inputArc = (IProfilerArc) newinput;
			if (profilerComponent != null) {
				profilerComponent.deregisterContentListener(this);
				profilerComponent = null;
			}
			if (inputArc != null) {
				profilerComponent = inputArc.getComponent();
				fViewer = (StructuredViewer) viewer;
				if (profilerComponent != null) {
					profilerComponent.registerContentListener(this);
				} 
			}
			if (inputArc == null) return;
		}

		/**
		 * The refresh runs on the display thread through syncExec, which blocks the caller until
		 * it is done. The viewer is refreshed once for each arc found among the addition and
		 * update deltas, and deltas of other kinds are ignored.
		 */
		public void contentChanged(IProfilerComponent profiler) {
			final Control ctrl = fViewer.getControl();
			if (fViewer != null && ctrl != null && !ctrl.isDisposed()) {
				ctrl.getDisplay().syncExec(new Runnable() {
					public void run() {
						// Checked again inside the runnable, because the control can be disposed
						// between the outer check and the time the runnable runs.
						if (ctrl == null || ctrl.isDisposed()) {
							return;
						}
						IProfilerElement[] ele = profilerComponent.getAdditionDeltas(CallsContentProvider.this);
						for (int i=0; i<ele.length; i++) {
							if (ele[i] instanceof IProfilerArc) { 
								((StructuredViewer) fViewer).refresh();
							}
						}
						ele = profilerComponent.getUpdateDeltas(CallsContentProvider.this);
						for (int i=0; i<ele.length; i++) {
							if (ele[i] instanceof IProfilerArc) { 
								((StructuredViewer) fViewer).refresh();
							}
						}
					}});
			}
		}

		/**
		 * Ignores the input parameter and uses inputArc. It returns max(callers, called) rows; for
		 * example 3 callers and 1 callee give 3 rows, and rows 1 and 2 have a null called side.
		 */
		public Object[] getElements(Object input) {
			IProfilerArc[] callersArcs = profilerComponent.getProfiler().getFunctionCallers(inputArc.self());
			IProfilerArc[] calledArcs = profilerComponent.getProfiler().getFunctionsCalled(inputArc.self());
			CallsInfo[] calls = new CallsInfo[Math.max(callersArcs.length, calledArcs.length)];
			for (int i = 0; i < calls.length; i++) {
				calls[i] = new CallsInfo();
				if (i < calledArcs.length)
					calls[i].called = calledArcs[i];
				else
					calls[i].called = null;
				if (i < callersArcs.length)
					calls[i].callers = callersArcs[i];
				else
					calls[i].callers = null;
			}
			return calls;
		}
	}

	private static class CallsLabelProvider extends LabelProvider implements ITableLabelProvider {
		final ArcView arcView;

		CallsLabelProvider(ArcView view) {
			arcView = view;
		}

		/**
		 * A null caller or called side reaches the break and shows an empty cell, as does any
		 * column index above 3.
		 */
		public String getColumnText(Object element, int column) {
			if (element instanceof CallsInfo) {
				CallsInfo calls = (CallsInfo) element;
				switch (column) {
				case 0:
					if (calls.callers != null) {
						String name = calls.callers.fromFunctionName();
						if (name == null) {
							name = MessageFormat.format(UNKNOWN, calls.callers.from().toHexAddressString());
						}
						return name;
						}
					break;
				case 1:
					if (calls.callers != null)
						return Integer.toString(calls.callers.getCallCount());
					break;
				case 2:
					if (calls.called != null) {
						String name = calls.called.selfFunctionName();
						if (name == null) {
							name = MessageFormat.format(UNKNOWN, calls.called.self().toHexAddressString());
						}
						return name;
					}
					break;
				case 3:
					if (calls.called != null)
						return Integer.toString(calls.called.getCallCount());
					break;
				}
			}
			return ""; //$NON-NLS-1$
		}

		public Image getColumnImage(Object element, int column) {
			return null;
		}

	}

	/*
	 ** (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler.internal.ui.views.AProfilerTableView#getHelpContextId()
	 */
	protected String getHelpContextId() {
		return "com.alrarix.tools.ide.profiler.ui.callinfo_view_context";
	}

}
