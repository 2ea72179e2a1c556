/*
 * Draws a three-column graph inside an SWT composite: groups of left nodes, one middle node and
 * groups of right nodes, each shown as a child Label, with connector lines and small arrows
 * painted on the composite itself. The setters only store data and raise a remap flag.
 * computeSize, layout and paintControl each call createGraphObjects, which rebuilds the labels
 * only after such a change. Columns are split by child order (left labels, root label, right
 * labels), so creation order and layout must agree. Selectable nodes get hyperlink callbacks that
 * recolour the label and activate the node.
 */
package com.alrarix.tools.swt;

import com.alrarix.tools.utils.ui.controls.HyperlinkHandler;
import com.alrarix.tools.utils.ui.controls.IHyperlinkListener;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

public class TriTreeGraph extends Composite implements IHyperlinkListener {

	protected int horizontalMargin = 10;
	protected int verticalMargin = 10;
	protected int horizontalSpacing = 20;
	protected int verticalSpacing = 10;
	protected Label rootLabel;
	/**
	 * Per-column sizes (0 left, 1 middle, 2 right) written by computeSize; layout reads them to
	 * centre columns vertically, and paintControl reads them to align the left connectors.
	 */
	protected int[] maxColumnWidth = new int[3];
	protected int[] maxColumnHeight = new int[3];
	
	private ITriTreeGraphData fmiddle_node;
	private ArrayList fleft_nodes = new ArrayList();
	private ArrayList fright_nodes = new ArrayList();
	/**
	 * Set by every mutator; createGraphObjects rebuilds the labels only while this is true.
	 */
	private boolean need_remap;
	/**
	 * Created without a device and disposed in widgetDisposed when the composite goes away.
	 */
	private Color[] colors = new Color[] {
			new Color(null, 0x00, 0x00, 0x00), new Color(null, 0xAA, 0xAA, 0xAA), };
	private int COLOR_BORDER = 0;
	private int COLOR_SHADOW = 1;
	
	public static int POS_LEFT = 0;
	public static int POS_RIGHT = 1;
	/**
	 * The arrow values are bit flags combined with OR; ARROW_QUEUE chains a group's labels
	 * vertically instead of linking each one to the middle node.
	 */
	public static int ARROW_IN = 1;
	public static int ARROW_OUT = 2;
	public static int ARROW_QUEUE = 4;
	
	/**
	 * One group passed to addData; first_label is the label for data[0], recorded only for queued
	 * groups so painting knows where the chain starts.
	 */
	protected class TTNode {
		public ITriTreeGraphData[] data;
		public Label first_label;
		public int arrow;
		TTNode(ITriTreeGraphData[] data, int arrow){
			this.data = data;
			this.arrow = arrow;
		}
	}
	
	/**
	 * Attached to each label as its data; nodeGroup is null for the root label, and column is
	 * filled in by layout.
	 */
	protected class InternalNode {
		public ITriTreeGraphData node;
		public TTNode nodeGroup;
		public int column;
		InternalNode(ITriTreeGraphData node, TTNode group){
			this.node = node;
			this.nodeGroup = group;
		}
	}
	
	private HyperlinkHandler hyperlinkHandler = new HyperlinkHandler();

	/**
	 * The label data is always the InternalNode set in createGraphObjects.
	 */
	public void linkActivated(Control linkLabel) {
		InternalNode nd = (InternalNode) linkLabel.getData();
		nd.node.nodeActivate();
	}

	public void linkEntered(Control linkLabel) {
		InternalNode nd = (InternalNode) linkLabel.getData();
		if (nd.node.isSelectable())
			linkLabel.setBackground(nd.node.getActiveBackground());
	}

	public void linkExited(Control linkLabel) {
		InternalNode nd = (InternalNode) linkLabel.getData();
		linkLabel.setBackground(nd.node.getBackground());
	}
	
	static class GraphLayout extends Layout {

		int hpadding;
		int vpadding;
		int borderWidth;
		final TriTreeGraph tree;

		GraphLayout(TriTreeGraph graph) {
			tree = graph;
			hpadding = 10;
			vpadding = 1;
			borderWidth = 1;
		}

		public Point computeSize(Composite parent, int wHint, int hHint,
				boolean flushCache) {

			tree.createGraphObjects();
			
			Control[] children = parent.getChildren();
			if (children.length == 0)
				return new Point(0, 0);
			
			int colindex = 0;
			int colwidth = 0;
			int colheight = 0;
			int totalwidth = 0;
			int totalheight = 0;
	
			// Runs one step past the end so the last column is flushed. For children L1, L2, root,
			// R1: i=2 (root) flushes column 0, i=3 (after root) flushes column 1, and i=4 flushes
			// column 2.
			for (int i = 0; i <= children.length; i++) {
				if (i == children.length
						|| children[i] == tree.rootLabel
						|| (i > 0 && children[i-1] == tree.rootLabel)) {
					
					tree.maxColumnWidth[colindex] = colwidth;
					tree.maxColumnHeight[colindex] = colheight;
					// Spacing is added after every column, including the last one, and the height
					// is the tallest column.
					totalwidth += colwidth + tree.horizontalSpacing;
					totalheight = Math.max(totalheight, colheight);
					colindex++;
					colheight = colwidth = 0;
					if (i == children.length)
						break;
				}
				Point csize = children[i].computeSize(-1, -1, flushCache);
				colwidth = Math.max(colwidth, csize.x + hpadding * 2
						+ borderWidth * 2);
				colheight += csize.y + vpadding * 2 + borderWidth * 2
						+ tree.verticalSpacing;
			}
			totalwidth += tree.horizontalMargin * 2;
			totalheight += tree.verticalMargin * 2;
			return new Point(totalwidth, totalheight);
		}

		public void layout(Composite parent, boolean flushCache) {
			
			tree.createGraphObjects();
			
			Control[] children = parent.getChildren();
			if (children.length == 0)
				return;
			// Called to refresh the column arrays and to get the total height used for vertical
			// centring.
			Point size = computeSize(parent, -1, -1, flushCache);
			Rectangle bounds = tree.getClientArea();
			int colindex = 0;
			int x = bounds.x + tree.horizontalMargin;
			int y = bounds.y + tree.verticalMargin;
			boolean center_items = true;
			if (center_items)
				y += size.y / 2 - tree.maxColumnHeight[colindex] / 2;
			for (int i = 0; i < children.length; i++) {
				if (children[i] == tree.rootLabel
						|| (i > 0 && children[i-1] == tree.rootLabel)) {
					// Uses the same split rule as computeSize, so colindex matches the array
					// entries filled there.
					x += tree.maxColumnWidth[colindex++] + tree.horizontalSpacing;
					y = (bounds.y + tree.verticalMargin);
					if (center_items)
						y += size.y / 2 - tree.maxColumnHeight[colindex] / 2;
				}
				InternalNode ndata = (InternalNode)children[i].getData();
				ndata.column = colindex;
				Point csize = children[i].computeSize(-1, -1, flushCache);
				// The bounds leave out the border width, because the border is drawn just outside
				// the label in paintControl.
				children[i].setBounds(x, y, csize.x + hpadding * 2,
						csize.y + vpadding * 2);
				// The step includes the border width, so the rectangle drawn one pixel outside the
				// label does not touch the next label.
				y += csize.y + vpadding * 2 + borderWidth * 2
						+ tree.verticalSpacing;
			}

		}
	}

	public TriTreeGraph(Composite parent, int style) {
		super(parent, style);
		setLayout(new GraphLayout(this));
		addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				TriTreeGraph.this.paintControl(e);
			}
		});
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				TriTreeGraph.this.widgetDisposed(e);
			}
		});
		hyperlinkHandler.setHyperlinkUnderlineMode(1);
	}
	
	public void setMiddleNode(ITriTreeGraphData gd){
		fmiddle_node = gd;
		need_remap = true;
	}
	
	/**
	 * A position other than POS_LEFT or POS_RIGHT is ignored and leaves the flag unchanged; labels
	 * are built later, not here.
	 */
	public void addData(ITriTreeGraphData[] gd, int where, int arrow){
		TTNode nodeGroup = new TTNode(gd, arrow);
		if (where == POS_LEFT)
			fleft_nodes.add(nodeGroup);
		else if (where == POS_RIGHT)
			fright_nodes.add(nodeGroup);
		else return;
		need_remap = true;
	}
	
	/**
	 * Labels are disposed at once and reappear only after a new middle node is set.
	 */
	public void clear(){
		
		clearChildren();
		fleft_nodes.clear();
		fright_nodes.clear();
		fmiddle_node = null;
		need_remap = true;
		redraw();
	}

	protected void widgetDisposed(DisposeEvent event) {
		for (int i = 0; i < colors.length; i++)
			colors[i].dispose();
	}

	/**
	 * Fills the background, draws a shadow offset by 3 pixels and a 1-pixel border for each label,
	 * then draws the connectors to the root.
	 */
	protected void paintControl(PaintEvent event) {
		GC gc = event.gc;
		
		createGraphObjects();
		
		gc.setBackground(getBackground());
		gc.fillRectangle(getClientArea());
		
		Control[] children = getChildren();
		if (children.length == 0)
			return;
		
		// draw boxes
		gc.setForeground(colors[COLOR_BORDER]);
		gc.setBackground(colors[COLOR_SHADOW]);
		for (int i = 0; i < children.length; i++) {
			Rectangle bounds = children[i].getBounds();
			gc.fillRectangle(bounds.x + 3, bounds.y + 3, bounds.width,
					bounds.height);
			gc.drawRectangle(bounds.x - 1, bounds.y - 1, bounds.width + 1,
					bounds.height + 1);
		}
		
		// rootLabel is set whenever children exist, because createGraphObjects builds labels only
		// when a middle node is present.
		Rectangle mbounds = rootLabel.getBounds();
		// x0 and y0 keep the previous label's bottom centre between iterations, so queued labels
		// chain from one to the next.
		int x0 = 0;
		int y0 = 0;
		
		// draw links
		for (int i = 0; i < children.length; i++) {

			if (children[i] == rootLabel)
				continue;

			InternalNode nodeData = (InternalNode) children[i].getData();
			TTNode groupData = nodeData.nodeGroup;
			Rectangle cbounds = children[i].getBounds();
			int x1; 
			
			// For a queued label other than the first, draws a vertical line from the previous
			// label's bottom centre to this label's top centre.
			if (groupData != null 
					&& (groupData.arrow & ARROW_QUEUE) != 0 
					&& groupData.first_label != children[i]
				) {
				
				x1 = cbounds.x + cbounds.width / 2;
				gc.drawLine(x0, y0, x1, cbounds.y);
				drawArrow(gc, x0, y0, UP_ARROW, true);
				x0 = x1;
				y0 = cbounds.y + cbounds.height;
			} else {
				int supplement;
				int jptx;
				int jpty;
				
				// A left label starts at its right edge. The supplement makes x0 + supplement
				// equal maxColumnWidth[0], so all left connectors bend at the same x. With a width
				// of 100 and the root at x=130, x1 = 115.
				if (cbounds.x < mbounds.x) {
					x0 = cbounds.width;
					supplement = maxColumnWidth[0] - (cbounds.x + cbounds.width);
					jptx = mbounds.x;
					jpty = mbounds.y + mbounds.height/2;
				}
				else {
					// A right label starts at its left edge and bends halfway to the root's right
					// edge. With the label at x=250 and the root's right edge at 200, x1 = 225.
					x0 = 0;
					supplement = 0;
					jptx = mbounds.x + mbounds.width;
					jpty = mbounds.y + mbounds.height/2;
				}
				
				x0 += cbounds.x;
				
				x1 = x0 + supplement + (jptx - (x0 + supplement)) / 2;
				int y1;
				y0 = y1 = cbounds.y + cbounds.height / 2;
				gc.drawLine(x0, y0, x1, y1);
				if (groupData != null && (groupData.arrow & ARROW_OUT) != 0)
					drawArrow(gc, x0, y0, jptx < x0 ? RIGHT_ARROW : LEFT_ARROW, true);
				x0 = x1;
				// Equals jpty; draws the vertical segment at x1 and then the horizontal run into
				// the root's edge.
				y0 = y1 + (jpty - y1);
				gc.drawLine(x0, y0, x1, y1);
				gc.drawLine(x0, y0, jptx, jpty);
				if (groupData != null && (groupData.arrow & ARROW_IN) != 0)
					drawArrow(gc, jptx, jpty, jptx < x0 ? LEFT_ARROW : RIGHT_ARROW, true);
				// Stores the bottom centre so that a following queued label in this group chains
				// from here.
				x0 = cbounds.x + cbounds.width / 2;
				y0 = cbounds.y + cbounds.height;
			}
		}
		
	}

	private static int UP_ARROW = 0;
	private static int DOWN_ARROW = 1;
	private static int LEFT_ARROW = 2;
	private static int RIGHT_ARROW = 3;

	/**
	 * Draws three lines of 5, 3 and 1 pixels as a small triangle. With tip set, the base is
	 * shifted so the point lands near (x, y): for UP_ARROW the lines sit at y+2, y+1 and y.
	 */
	private void drawArrow(GC gc, int x, int y, int direction, boolean tip) {
		if (direction == UP_ARROW) {
			y = tip ? y + 2 : y;
			gc.drawLine(x - 2, y - 0, x + 2, y - 0);
			gc.drawLine(x - 1, y - 1, x + 1, y - 1);
			gc.drawLine(x - 0, y - 2, x + 0, y - 2);
		} else if (direction == DOWN_ARROW) {
			y = tip ? y - 2 : y;
			gc.drawLine(x - 2, y + 0, x + 2, y + 0);
			gc.drawLine(x - 1, y + 1, x + 1, y + 1);
			gc.drawLine(x - 0, y + 2, x + 0, y + 2);
		} else if (direction == LEFT_ARROW) {
			x = tip ? x + 2 + 1 : x;
			gc.drawLine(x - 0, y + 2, x - 0, y - 2);
			gc.drawLine(x - 1, y + 1, x - 1, y - 1);
			gc.drawLine(x - 2, y + 0, x - 2, y - 0);
		} else if (direction == RIGHT_ARROW) {
			x = tip ? x - 2 - 2 : x;
			gc.drawLine(x + 0, y + 2, x + 0, y - 2);
			gc.drawLine(x + 1, y + 1, x + 1, y - 1);
			gc.drawLine(x + 2, y + 0, x + 2, y - 0);
		}
	}
	
	/**
	 * Left labels, then the root, then right labels must be created in this order, because
	 * getChildren order drives the column split.
	 */
	protected void createGraphObjects(){
		
		if (!need_remap)
			return;
		
		clearChildren();
		
		// Cleared before layout() below, which calls back into this method; the cleared flag makes
		// that call return at once.
		need_remap = false;
		if (fmiddle_node == null)
			return;
		
		// prepare graph data
		
		TTNode[] nodes;
		int i, j;
		
		nodes = (TTNode[])fleft_nodes.toArray(new TTNode[0]);
		for (i = 0; i < nodes.length; i++){
			for (j = 0; j < nodes[i].data.length; j++ ){
				Label label = createLabel(nodes[i].data[j]);
				label.setData(new InternalNode(nodes[i].data[j], nodes[i]));
				if (j == 0 && (nodes[i].arrow & ARROW_QUEUE) != 0)
					nodes[i].first_label = label;
			}
		}
		
		rootLabel = createLabel(fmiddle_node);
		rootLabel.setData(new InternalNode(fmiddle_node, null));
		
		nodes = (TTNode[])fright_nodes.toArray(new TTNode[0]);
		for (i = 0; i < nodes.length; i++){
			for (j = 0; j < nodes[i].data.length; j++ ){
				Label label = createLabel(nodes[i].data[j]);
				label.setData(new InternalNode(nodes[i].data[j], nodes[i]));
				if (j == 0 && (nodes[i].arrow & ARROW_QUEUE) != 0)
					nodes[i].first_label = label;
			}
		}
		
		layout();
	}
	
	/**
	 * Colours and text come from the data; only selectable nodes are registered for hyperlink
	 * behaviour.
	 */
	private Label createLabel(ITriTreeGraphData gd){
		Label label = new Label(this, SWT.NONE);
		label.setBackground(gd.getBackground());
		label.setForeground(gd.getForeground());
		label.setAlignment(SWT.CENTER);
		label.setText(gd.getLabel());
		if (gd.isSelectable())
			hyperlinkHandler.registerHyperlink(label, this);
		return label;
	}
	
	/**
	 * Disposes every child label, then resets the hyperlink handler that had registered the
	 * selectable ones.
	 */
	protected void clearChildren(){
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++)
			children[i].dispose();
		hyperlinkHandler.reset();
	}
	
}
