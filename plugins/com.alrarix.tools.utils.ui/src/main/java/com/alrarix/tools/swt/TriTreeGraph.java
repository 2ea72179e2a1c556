/*
 * An SWT composite that draws one middle label with groups of labels to its left and right, joined
 * to it by elbow lines with optional arrow heads. setMiddleNode, addData and clear record the
 * model and raise need_remap. createGraphObjects then rebuilds the child labels lazily, in left,
 * root, right order, the first time a size computation, layout or paint runs after a change.
 * GraphLayout splits the children into columns at rootLabel, and paintControl uses the same order
 * and the cached column sizes to draw shadows, borders and connectors.
 */
package com.alrarix.tools.swt;

import com.alrarix.tools.utils.ui.controls.HyperlinkHandler;
import com.alrarix.tools.utils.ui.controls.IHyperlinkListener;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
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
	protected int horizontalMargin=10, verticalMargin=10;
	protected int horizontalSpacing=20, verticalSpacing=10;
	protected Label rootLabel;
	/**
	 * Per-column sizes written by GraphLayout.computeSize and read by layout and paintControl.
	 * Index 0 is the left column, 1 the middle label and 2 the right column.
	 */
	protected int []maxColumnWidth=new int[3];
	protected int []maxColumnHeight=new int[3];
	private ITriTreeGraphData fmiddle_node;
	private ArrayList fleft_nodes=new ArrayList();
	private ArrayList fright_nodes=new ArrayList();
	/**
	 * Raised by every model change and cleared only in createGraphObjects. While it is false, the
	 * existing labels are reused as they are.
	 */
	private boolean need_remap;

    /**
     * Created with a null device and released in widgetDisposed.
     */
    private Color[] colors = new Color[] {
    		new Color(null,0,0,0),
    		new Color(null,170,170,170)
    		};
    
    private int COLOR_BORDER=0,COLOR_SHADOW=1;

    public static int POS_LEFT=0, POS_RIGHT=1;
    /**
     * Bit flags that callers OR together per group. ARROW_QUEUE chains a group's labels vertically
     * instead of joining each label to the middle.
     */
    public static int ARROW_IN=1, ARROW_OUT=2, ARROW_QUEUE=4;

    
    private HyperlinkHandler hyperlinkHandler = new HyperlinkHandler();
    
    /**
     * One group handed to addData. first_label is set only for queued groups and marks the label
     * that connects to the middle; the rest hang below it.
     */
    protected class TTNode{
    	public ITriTreeGraphData data[];
    	public int arrow;
    	public Label first_label;

    	TTNode(ITriTreeGraphData[] d, int a){
    		data=d;
    		arrow=a;
    	}
    }
    
    /**
     * Attached with setData to every created label, so the link callbacks and painting can cast
     * getData() safely. The root's group is null, and layout fills in column.
     */
    protected class InternalNode {
    	public ITriTreeGraphData node;
    	public TTNode nodeGroup;
    	public int column;
    	
    	InternalNode(ITriTreeGraphData d, TTNode group){
    		node=d;
    		nodeGroup=group;
    	}
    }

	public TriTreeGraph(Composite parent, int style) {
		super(parent, style);
		setLayout(new GraphLayout());
		addPaintListener(new PaintListener(){
            public void paintControl(org.eclipse.swt.events.PaintEvent e) {
                TriTreeGraph.this.paintControl(e);                
            }	
		});
		addDisposeListener(new DisposeListener() {
		    public void widgetDisposed(org.eclipse.swt.events.DisposeEvent e) {
		        TriTreeGraph.this.widgetDisposed(e);
		    }
		} );
		
		hyperlinkHandler.setHyperlinkUnderlineMode(1);
	}

	public void linkActivated(Control linkLabel) {
		InternalNode nd=(InternalNode)linkLabel.getData();
		nd.node.nodeActivate();
	}

	public void linkEntered(Control linkLabel) {
		InternalNode nd=(InternalNode)linkLabel.getData();
		if(nd.node.isSelectable())
			linkLabel.setBackground(nd.node.getActiveBackground());
	}

	public void linkExited(Control linkLabel) {
		InternalNode nd=(InternalNode)linkLabel.getData();
		linkLabel.setBackground(nd.node.getBackground());
	}
	
	
	
	public void setMiddleNode(ITriTreeGraphData gd){
		fmiddle_node=gd;
		need_remap=true;
	}

	
	/**
	 * A where value other than POS_LEFT or POS_RIGHT drops the group without marking a remap.
	 * There is no redraw here, so new labels appear on the next layout or paint.
	 */
	public void addData(ITriTreeGraphData []gd, int where, int arrow){
		TTNode nodeGroup=new TTNode(gd,arrow);
		if(where==POS_LEFT)
			fleft_nodes.add(nodeGroup);
		else if(where==POS_RIGHT)
			fright_nodes.add(nodeGroup);
		else return;
		need_remap=true;
	}

	
	public void clear(){
		clearChildren();
		fleft_nodes.clear();
		fright_nodes.clear();
		fmiddle_node=null;
		need_remap=true;
		redraw();
	}

	
	class GraphLayout extends Layout{
		int hpadding=10, vpadding=1;
		int borderWidth=1;

        /**
         * Columns break at rootLabel and at the child after it. For L1, L2, R, X1, column 0 closes
         * at i=2, column 1 at i=3 and column 2 at i=4. The loop runs to children.length inclusive
         * so the last column is flushed. With no left nodes, column 0 closes empty at i=0, so the
         * root still gets index 1. The size hints are ignored.
         */
        public Point computeSize(Composite parent,int wHint,int hHint,boolean flushCache){
        	createGraphObjects();
            Control[] children=parent.getChildren();
            if(children.length==0) return new Point(0,0);
            
        	int colindex=0, colwidth=0, colheight=0, totalwidth=0, totalheight=0;

        	for(int i=0; i<=children.length; i++){
        		if(i==children.length || children[i]==rootLabel ||
        				(i>0 && children[i-1]==rootLabel)){
        			
        			maxColumnWidth[colindex]=colwidth;
        			maxColumnHeight[colindex]=colheight;
        			totalwidth+=colwidth+horizontalSpacing;
        			totalheight=Math.max(totalheight,colheight);

        			colindex++;
        			colheight=0;
        			colwidth=0;
        			if(i==children.length) break;
        		}
                // Width takes the widest label plus padding and border. Height sums every label
                // plus verticalSpacing.
                Point csize=children[i].computeSize(-1,-1,flushCache);
                colwidth=Math.max(colwidth,
                		csize.x+hpadding*2+borderWidth*2);
                colheight+=csize.y+vpadding*2+borderWidth*2+verticalSpacing;
        	}
        	
        	// totalwidth already includes one horizontalSpacing after every column, the last one
        	// too.
        	totalwidth+=horizontalMargin*2;
        	totalheight+=verticalMargin*2;
            return new Point(totalwidth, totalheight);
        }
        
        /**
         * Each column is centred vertically against the total height from computeSize. x advances
         * by the width of the column just finished.
         */
        public void layout(Composite parent,boolean flushCache){
        	createGraphObjects();
            Control[] children=parent.getChildren();
            if(children.length==0) return;
            
            /* Compute the total size so that the columns can be centered vertically. */
            Point size=computeSize(parent,-1,-1,flushCache);
    		Rectangle bounds=getClientArea();    		
    		int colindex=0;
    		int x=bounds.x+horizontalMargin, y=bounds.y+verticalMargin;
    		boolean center_items=true;
    		if(center_items)
    			y+=size.y/2-maxColumnHeight[colindex]/2;
            for(int i=0; i<children.length; i++){
            	if(children[i]==rootLabel ||
            			(i>0 && children[i-1]==rootLabel)){
        			x+=maxColumnWidth[colindex++]+horizontalSpacing;
        			y=bounds.y+verticalMargin;
            		if(center_items)
            			y+=size.y/2-maxColumnHeight[colindex]/2;
            	}
            	InternalNode ndata=(InternalNode)children[i].getData(); 
            	ndata.column=colindex;
                Point csize=children[i].computeSize(-1,-1,flushCache);
                
                // Bounds leave out the border width, but the y step includes it. This leaves room
                // for the one-pixel rectangle paintControl draws just outside each label.
                children[i].setBounds(x,y,csize.x+hpadding*2,csize.y+vpadding*2);
                y+=csize.y+vpadding*2+borderWidth*2+verticalSpacing;
            }
        }
	}
	

    /**
     * Releases the two Color objects, which are never given to a device-managed pool.
     */
    protected void widgetDisposed(DisposeEvent event) {
    	for (int i=0; i<colors.length; i++) {
    		colors[i].dispose();
    	}
    }

    protected void paintControl(org.eclipse.swt.events.PaintEvent event) {
    	GC gc=event.gc;
    	createGraphObjects();
		
		//Fill our background - this will erase the widget one.
        gc.setBackground(getBackground());
        gc.fillRectangle(getClientArea());
        Control[] children=getChildren();
        if(children.length==0) return;
        
    	//Paint the widgets and the border shadow
        gc.setForeground(colors[COLOR_BORDER]);
        gc.setBackground(colors[COLOR_SHADOW]);
        for(int i=0; i<children.length; i++){
        	Rectangle bounds=children[i].getBounds();
        	// Shadow offset by 3 pixels, with the border drawn one pixel outside the bounds.
        	gc.fillRectangle(bounds.x+3,bounds.y+3,bounds.width,bounds.height);
        	gc.drawRectangle(bounds.x-1,bounds.y-1,bounds.width+1,bounds.height+1);
        }

		//Draw the arrows from input widgets to the middle label and
		//from the middle label to output widgets.
        Rectangle mbounds=rootLabel.getBounds();
		int x0=0, y0=0;
		for(int i=0; i<children.length; i++){
			if(children[i]==rootLabel) continue;
	    	InternalNode nodeData=(InternalNode)children[i].getData(); 
			TTNode groupData=nodeData.nodeGroup;
			Rectangle cbounds=children[i].getBounds();
			
			// A queued label that is not first joins the bottom centre of the previous label (x0,
			// y0, carried over from the last iteration) to its own top centre. This works because
			// createGraphObjects creates a group's labels one after another.
			if(groupData!=null&&(groupData.arrow&ARROW_QUEUE)!=0
					&&groupData.first_label!=children[i]){
				int x1=cbounds.x+cbounds.width/2;
				gc.drawLine(x0,y0,x1,cbounds.y);
				drawArrow(gc,x0,y0,UP_ARROW,true);

				x0=x1; y0=cbounds.y+cbounds.height;
				continue;
			}
			
			int supplement;
			int jptx, jpty;
			// Left labels start at their right edge. supplement makes x0+supplement equal
			// maxColumnWidth[0], so the elbow lies midway between that value and the root's left
			// edge. For example, with 80 and 110 the elbow is at 95. Right labels start at their
			// left edge, and the elbow lies midway to the root's right edge.
			if(cbounds.x<mbounds.x){
				x0=cbounds.width; // da sa mi na desny koniec
				supplement=(maxColumnWidth[0]-(cbounds.x+cbounds.width));
				jptx=mbounds.x;
				jpty=mbounds.y+mbounds.height/2;
			}else{
				x0=0; // da sa mi na lavy koniec
				supplement=0;
				jptx=mbounds.x+mbounds.width;
				jpty=mbounds.y+mbounds.height/2;
			}
			
			x0+=cbounds.x;
			int x1=x0+supplement+(jptx-(x0+supplement))/2;
			int y1=y0=cbounds.y+cbounds.height/2;

			gc.drawLine(x0,y0,x1,y1);
			// ARROW_OUT puts a head at the label end, pointing into the label: left for left
			// labels, right for right labels.
			if(groupData!=null&&(groupData.arrow&ARROW_OUT)!=0)
				drawArrow(gc,
				x0,y0,jptx<x0?RIGHT_ARROW:LEFT_ARROW,true);


			x0=x1;
			// Moves to the root's vertical centre. A vertical segment at x1 and a horizontal run
			// into the root edge follow, and ARROW_IN points into the root.
			y0+=jpty-y0;

			gc.drawLine(x0,y0,x1,y1);
			gc.drawLine(x0,y0,jptx,jpty);
			if(groupData!=null&&(groupData.arrow&ARROW_IN)!=0)
				drawArrow(gc,
				jptx,jpty,jptx<x0?LEFT_ARROW:RIGHT_ARROW,true);			

			// Records the bottom centre so the next queued label in the same group can connect
			// from it.
			x0=cbounds.x+cbounds.width/2;
			y0=cbounds.y+cbounds.height;				

		}
    }

    private static int UP_ARROW=0, DOWN_ARROW=1, LEFT_ARROW=2, RIGHT_ARROW=3;
	private void drawArrow(GC gc,int x,int y,int direction,boolean tip){
		if(direction==UP_ARROW){
			y=tip?y+2:y;
			gc.drawLine(x-2,y-0,x+2,y-0);
			gc.drawLine(x-1,y-1,x+1,y-1);
			gc.drawLine(x-0,y-2,x+0,y-2);
		}else if(direction==DOWN_ARROW){
			y=tip?y-2:y;
			gc.drawLine(x-2,y+0,x+2,y+0);
			gc.drawLine(x-1,y+1,x+1,y+1);
			gc.drawLine(x-0,y+2,x+0,y+2);
		}else if(direction==LEFT_ARROW){
			x=tip?x+2+1:x;
			gc.drawLine(x-0,y+2,x-0,y-2);
			gc.drawLine(x-1,y+1,x-1,y-1);
			gc.drawLine(x-2,y+0,x-2,y-0);
		}else if(direction==RIGHT_ARROW){
			x=tip?x-2-2:x;
			gc.drawLine(x+0,y+2,x+0,y-2);
			gc.drawLine(x+1,y+1,x+1,y-1);
			gc.drawLine(x+2,y+0,x+2,y-0);
		}
	}
	
	
	
	protected void createGraphObjects(){
        // need_remap is cleared before the null check and before layout(). So with no middle node
        // the graph stays empty until the next change. The flag also stops the layout callback,
        // which calls back here, from rebuilding again.
        if(!need_remap)return;
        clearChildren();
        need_remap=false;
        if(fmiddle_node==null)return;

        TTNode[] nodes=(TTNode[])fleft_nodes.toArray(new TTNode[0]);
        int i;
        //add the left column
        for(i=0; i<nodes.length; i++){
        	for(int j=0; j<nodes[i].data.length; j++){
        		Label label=createLabel(nodes[i].data[j]);
        		label.setData(new InternalNode(nodes[i].data[j],nodes[i]));
        		if(j==0 && (nodes[i].arrow&ARROW_QUEUE)!=0)
        			nodes[i].first_label=label;
        	}
        }

        //add the middle widget
        rootLabel=createLabel(fmiddle_node);
        rootLabel.setData(new InternalNode(fmiddle_node,null));

        //add the right column
        nodes=(TTNode[])fright_nodes.toArray(new TTNode[0]);
        for(i=0; i<nodes.length; i++){
        	for(int j=0; j<nodes[i].data.length; j++){
        		Label label=createLabel(nodes[i].data[j]);
        		label.setData(new InternalNode(nodes[i].data[j],nodes[i]));
        		if(j==0 && (nodes[i].arrow&ARROW_QUEUE)!=0)
        			nodes[i].first_label=label;
        	}
        }
        
        layout();
	}

	private ITriTreeGraphData selection=null;
	public ITriTreeGraphData getSelection(){
		return selection;
	}
	
	/**
	 * Each label copies the composite's menu. Selection records the node on a button 1 release or
	 * double-click, and on a button 3 press, so a context menu sees the node clicked. Only
	 * selectable nodes get hover and activation through the hyperlink handler.
	 */
	private Label createLabel(final ITriTreeGraphData gd){
		Label label=new Label(this,SWT.NONE);
		label.setBackground(gd.getBackground());
		label.setForeground(gd.getForeground());
		label.setAlignment(SWT.CENTER);
		label.setText(gd.getLabel());
		if(gd instanceof IExtTriTreeGraphData){
			label.setToolTipText(((IExtTriTreeGraphData)gd).getToolTipText());
		}
		label.setMenu(getMenu());
		label.addMouseListener(new MouseListener(){
            public void mouseDoubleClick(MouseEvent e) {
        		if(e.button==1) selection=gd;
            	if(gd instanceof IExtTriTreeGraphData){
            		((IExtTriTreeGraphData)gd).nodeDoubleClicked();
            	}
            }
            public void mouseDown(MouseEvent e) {
            	if(e.button==3) selection=gd;
            }
            public void mouseUp(MouseEvent e) {
            	if(e.button==1) selection=gd;
            }
        });
		if(gd.isSelectable())
			hyperlinkHandler.registerHyperlink(label,this);
		return label;
	}
	
	/**
	 * The shared menu is detached before disposing each label, so disposing the label does not
	 * dispose the composite's menu too. Selection and hyperlink registrations are reset because
	 * they refer to the labels just destroyed.
	 */
	protected void clearChildren(){
		Control[] children=getChildren();
		for(int i=0; i<children.length; i++){
			children[i].setMenu(null);
			children[i].dispose();
		}
		selection=null;
		hyperlinkHandler.reset();
	}
	
}
