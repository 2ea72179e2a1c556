/*
 * Shows a call graph centred on one arc, with its callers on the left, the arc in the middle and
 * its callees on the right, inside a scrolling TriTreeGraph that draws a green bar under each
 * node. setInput picks the arc to centre, updateGraph rebuilds the nodes and the scroll minimums,
 * and updateSelection fires a selection event whose value comes from getSelection. createControl
 * must run before setInput, because updateGraph and hookContextMenu use graph and sc. The five
 * colours are created with the viewer, shared by all nodes and released in dispose.
 */
package com.alrarix.tools.ide.profiler2.ui.views.callgraph;

import com.alrarix.tools.ide.profiler2.core.arcs.Arc;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcValueCallPair;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcValueFunction;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.ui.views.AbstractProfilerViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.ide.profiler2.ui.views.IProfilerViewerWithColumns;
import com.alrarix.tools.ide.profiler2.ui.views.ct.ViewColumnManager;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.IProfField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.TimeField;
import com.alrarix.tools.swt.IExtTriTreeGraphData;
import com.alrarix.tools.swt.TriTreeGraph;

import java.util.Iterator;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class CallGraphViewer extends AbstractProfilerViewer implements
		IProfilerViewerWithColumns {
	ArcTreeGraph graph;
	ScrolledComposite sc; 
	/**
	 * These colours are owned by the viewer; each ArcGraphNode only holds references to them, so
	 * they stay valid until dispose.
	 */
	Color activeBackground = new Color(null, 255, 240, 202); 
	Color nodeBackground = new Color(null,255, 218, 121); 
	Color foreground = new Color(null,0, 0, 0); 
	Color homeBackground = new Color(null,193, 209, 253); 
	Color backgroundColor = new Color(null,255, 255, 255);
	
	StructuredSelection currentSelection;
	IArc inputNode;
	private ViewColumnManager columnManager = new ViewColumnManager(this);

	public CallGraphViewer(ExecutionTimeView t) {
		super(t);
	}

	/**
	 * The graph must exist before hookContextMenu attaches the menu to it.
	 */
	public void createControl(Composite parent) {
		makeActions();
		createGraphControl(parent);
		hookContextMenu();
	}
	
	public Control getControl() {
		return sc;
	}
	
	public Viewer getViewer() {
		return this;
	}
	
	public void dispose() {
		activeBackground.dispose();
		nodeBackground.dispose();
		foreground.dispose();
		homeBackground.dispose();
		backgroundColor.dispose();
	}
	
	/**
	 * comp gets a grid layout but never receives children, because the scrolled composite is added
	 * to parent directly with FILL_BOTH grid data.
	 */
	public void createGraphControl(Composite parent) {
		GridLayout glayout = new GridLayout();
		glayout.numColumns = 1;
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(glayout);

		sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		graph = new ArcTreeGraph(sc, SWT.NONE);
		graph.setBackground(backgroundColor);
		sc.setContent(graph);
		// With both expand flags set, the graph fills the view, and scrollbars appear only below
		// the minimum size that updateGraph sets.
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		sc.getHorizontalBar().setIncrement(10);
		sc.getVerticalBar().setIncrement(10);
		
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		sc.setLayoutData(gd);

	}
	
	
	/**
	 * Adds a second paint pass that draws a bracket line and a value bar under every node widget.
	 */
	class ArcTreeGraph extends TriTreeGraph {
		public ArcTreeGraph (Composite parent, int style) {
			super(parent, style);
			verticalSpacing = 20;
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					arcPaintControl(e);
				}
			});
		}
		
		protected void arcPaintControl(PaintEvent e) {
			Control[] children = getChildren();
			if (children.length == 0) {
				return;
			}
			for (int i =0; i < children.length; i++) {
				// Each child's data is cast to InternalNode, so every child of the graph must
				// carry one.
				InternalNode ndata = (InternalNode) children[i].getData();
				int column = ndata.column;
				Rectangle bounds = children[i].getBounds();
				
				//draw arcs
				e.gc.setForeground(ndata.node.getForeground());
				
				// For example, with bounds x=10, y=20 and height=15, the six points are (10,40)
				// (10,46) (10,43) (x4,43) (x4,40) (x4,47): a line at y=43 spanning the column
				// width, with ticks at both ends.
				int[] pts = new int[12];
				pts[4] = pts[2] = pts[0] = bounds.x; // start x1
				pts[1] = (bounds.y + bounds.height + 5); // start y1
				pts[3] = pts[1] + 6; // y2
				pts[5] = pts[7] = pts[3] - 3; // y3
				
				pts[10] = pts[8] = pts[6] = pts[0] + maxColumnWidth[ndata.column]; // x4
				pts[9] = pts[7] - 3; // y4
				pts[11] = pts[9] + 7; // y5
				
				e.gc.drawPolyline(pts);
				if (ndata.node.getValue () > 0) {
					// The bar width is the node's 0..100 value as a share of the column width, so
					// a value of 50 in a 200-pixel column gives a 100-pixel bar.
					bounds.width = (int) (maxColumnWidth[ndata.column] 
							* (ndata.node.getValue() / 100.0) ); 
					// The height grows by 6 first, then y moves down by that new height, so the
					// 4-pixel bar starts 6 pixels below the node's bottom edge.
					bounds.y += bounds.height += 6 ;
					bounds.height = 4;
					// Bars one pixel wide or narrower are skipped.
					if (bounds.width > 1) {
						// draw fill rect
						Color fill_color = new Color (null, 0,200,0);
						e.gc.setBackground(fill_color);
						e.gc.fillRectangle(bounds);
						e.gc.drawRectangle(bounds);
						fill_color.dispose();
					}
				}
			}
		}	
	}
		

	/**
	 * col records where the node sits: 0 for a caller, 1 for the middle arc, 2 for a callee.
	 */
	class ArcGraphNode implements IExtTriTreeGraphData {
		IArc arc;
		int col;
		Color fgColor;
		Color bgColor;
		Color activeColor;
		ArcGraphNode(IArc arc, int col, 
				Color fg, Color bg, Color abg) {
			this.arc  = arc;
			fgColor = fg;
			bgColor = bg;
			activeColor = abg;
			this.col = col;
		}


		public String getLabel() {
			return arc.getName();
		}

		public void nodeActivate() {
			CallGraphViewer.this.showCallGraphInContext();
		}

		public boolean isSelectable() {
			// Only the middle node (col 1) cannot be selected.
			if (col != 1) return true;
			return false;
		}

		public int getValue() {
			// Percent values above 1.0 are clamped before scaling, so 0.375 gives 37 and 1.4 gives
			// 100; values below zero are not clamped.
			double ceff = CallGraphViewer.this.getValueProvider().getPercentValue(arc);
			if (ceff > 1.0) ceff = 1.0;
			return (int) (ceff * 100);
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
		
		public String getToolTipText() {
			// The tooltip has three lines in the form "header: value", for time, percent and
			// count.
			StringBuilder tt = new StringBuilder(
					makeToolTip(arc, columnManager.getTimeField()));
			tt.append("\n");
			tt.append(makeToolTip(arc, columnManager.getPercentField()));
			tt.append("\n");
			tt.append(makeToolTip(arc, columnManager.getCountField()));
			return tt.toString();
		}
		
		public void nodeDoubleClicked() {
			CallGraphViewer.this.openInEditor();
		}

	}
	
	
	private void updateGraph(IArc arc) {
		// A null arc leaves the current graph as it is.
		if (arc == null) return;
		graph.clear();
		// The middle node has no active background, since it is never selected.
		graph.setMiddleNode(new ArcGraphNode(arc, 1, 
				foreground, homeBackground, null));
		// The arrays are sized from the caller and callee counts but filled from the iterators, so
		// each count must match what its iterator returns.
		ArcGraphNode[] arcNodesFrom= new ArcGraphNode[arc.getCallersCount()];
		Iterator iterator = arc.getCallersIterator();
		int i = 0;
		while (iterator.hasNext()) {
			IArc  chi = (IArc) iterator.next();
			arcNodesFrom[i] = new ArcGraphNode(chi, 0, 
					foreground, nodeBackground, activeBackground);
			++i;
		}
		graph.addData(arcNodesFrom, graph.POS_LEFT, graph.ARROW_IN);

		ArcGraphNode[] arcNodesTo= new ArcGraphNode[arc.getCalleesCount()];
		iterator = arc.getCalleesIterator();
		i = 0;
		while (iterator.hasNext()) {
			IArc  chi = (IArc) iterator.next();
			arcNodesTo[i] = new ArcGraphNode(chi, 2, 
					foreground, nodeBackground, activeBackground);
			++i;
		}
		graph.addData(arcNodesTo, graph.POS_RIGHT, graph.ARROW_OUT);
		// The graph's preferred size becomes the scroll minimum, so large graphs scroll instead of
		// shrinking.
		Point pt = graph.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		sc.setMinWidth(pt.x);
		sc.setMinHeight(pt.y);
	}
	
    String makeToolTip(IArc arc, IProfField col) {
      StringBuffer res = new StringBuffer();
      res.append(col.getColumnHeaderText());
      res.append(": ");
      // A TimeField is shown through getRealText instead of getText.
      if (col instanceof TimeField) {
        res.append(((TimeField)col).getRealText(arc));
      } else {
        res.append(col.getText(arc));
      }
      return res.toString();
    }
	
	
	public ISelection getSelection() {
		// A selected node wins; with no selection the input arc is used and col stays 0.
		IArc arc;
		int col = 0;
		if (graph.getSelection() != null) {
			ArcGraphNode n = (ArcGraphNode) graph.getSelection();
			arc = n.arc;
			col = n.col;
		} else {
			arc = this.inputNode;
		}
		IArc sel =  arc;
		if (sel == null)
			return new StructuredSelection();
		// In column 0 (a caller, or the fallback input), a call-pair arc is replaced by a new
		// function arc for its "from" side; middle and callee arcs are passed through unchanged.
		if (col == 0) {
			if (arc.getValue() instanceof ArcValueCallPair) {
				sel = Arc.createArc(new ArcValueFunction(((ArcValueCallPair)
								arc.getValue()).getFrom()));
			}
		}
		this.currentSelection = new StructuredSelection(sel);
		return this.currentSelection;
	}

	public void setSelection(ISelection selection, boolean reveal) {
		
	}

	protected void updateSelection(ISelection selection) {
		// The stored selection is overwritten at once, because getSelection recomputes it from the
		// graph's own selection.
		this.currentSelection = (StructuredSelection) selection;
		SelectionChangedEvent event 
			=  new SelectionChangedEvent(this, getSelection());
		fireSelectionChanged(event);
	}

	public Object getInput() {
		return inputNode;
	}

	/**
	 * Only repaints the graph; the nodes are rebuilt only by setInput.
	 */
	public void refresh() {
		graph.redraw();
		
	}

	public void setInput(Object input) {
		// Input that is not an IArc is ignored.
		if (input instanceof IArc) {
			IArc fake = (IArc)input;
			// An arc with callees is replaced by its first callee as the centre; an arc without
			// callees is centred itself.
			if (fake.getCalleesCount() == 0) {
				inputNode = fake;
			} else {
				Object next = fake.getCalleesIterator().next();
				inputNode = (IArc) next;
			}
			updateGraph(inputNode);
			updateSelection(new StructuredSelection(inputNode));
		}
	}
				

	public void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// Because all items are removed before each showing, fillContextMenu rebuilds the menu
		// every time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(graph);
		graph.setMenu(menu);
		// Registering the menu with the view site lets other contributions add items to it.
		getViewSite().registerContextMenu(menuMgr, this);
	}
	
	
	
	public ViewColumnManager getColumnManager() {
		return columnManager;
	}

	public boolean isApplicable(IProfilerURI uri) {
		// The viewer applies only to an open session with no error message whose mode id is
		// "callGraph".
		if (uri == null) return false;
		if (uri.getSession() == null) return false;
		if (!uri.getSession().isOpen()) return false;
		if (uri.getSession().getErrorMessage() != null) return false;
		if ("callGraph".equals(uri.getModeId())) return true; //$NON-NLS-1$
		return false;
	}

}
