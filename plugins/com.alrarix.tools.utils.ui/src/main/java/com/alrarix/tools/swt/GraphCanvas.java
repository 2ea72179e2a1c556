/*
 * Draws one or more integer data series on an SWT canvas as a line graph, side-by-side bars or
 * stacked (composite) bars, with arrow-tipped axes and min/max labels. Series are registered with
 * addGraphData and painted in list order by the paint listener, which recomputes all ranges and
 * pixel scales on every repaint. In composite style the paint also records each block's rectangle,
 * and mouse clicks hit-test those records to remember the series and data point under the pointer.
 * A context menu, built when the first action is added, hands that remembered selection to each
 * registered action just before it shows.
 */
package com.alrarix.tools.swt;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class GraphCanvas extends Canvas {

        /**
         * Style codes for setGraphStyle; any other value draws only the axes and labels.
         */
        public static int GRAPH_STYLE_LINE = 0;
        public static int GRAPH_STYLE_BAR  = 1;
        public static int GRAPH_STYLE_COMPOSITE = 2;
        
        /**
         * Registered IGraphCanvasData series in drawing order: later series sit further right
         * within a bar slot and higher in a composite stack.
         */
        ArrayList fgcd = new ArrayList();
        /**
         * Axis and label colour, created on the default display and released in widgetDisposed.
         */
        Color black    = new Color( null, 0, 0, 0 );
    
        int fstyle = GRAPH_STYLE_LINE;
        /**
         * Number of x slots for bar and composite styles; 0 means one slot per point of the
         * longest series.
         */
        int fsegments = 0;

        /**
         * Suffixes appended to the max axis labels when no label provider is set, e.g. a max of
         * 100 with suffix "ms" shows "100ms".
         */
        String fxvalue_label = null;
        String fyvalue_label = null;
        /**
         * Axis titles used when no label provider is set; the x title is centred on the row below
         * the x axis.
         */
        String fxlabel       = null;
        String fylabel       = null;
        
        boolean autoscale = true;
        
            //-- mouse stuff
        int              fLastMouseX;
        /**
         * Position of the last pointer event hit-tested by adjustPointer; paintControl resets it
         * to 0,0 so a click at an unchanged spot is tested again against the blocks of the new
         * paint.
         */
        int              fLastMouseY;
        /**
         * Series and data point of the composite block under the last click, or null; passed to
         * each action's updateSelection when the menu opens.
         */
        IGraphCanvasData fMouseGraphData;
        Point            fMouseDataPoint;        
        /**
         * Created by the first addActionItem and disposed when the last action is removed.
         */
        MenuManager      fActionMenuManager;
        ArrayList        fActionList = new ArrayList();
        /**
         * When set, supplies all six axis strings and replaces both the computed min/max labels
         * and the label fields.
         */
        IGraphCanvasAxisLabelProvider fGraphLabel;
        
            //-- mouse tracking for composite stacked bars graphs...
        ArrayList fGraphBlocks = new ArrayList();
        
        /**
         * Hit-test record for one drawn composite block: its pixel rectangle, the series it
         * belongs to and the data point it shows.
         */
        class BlockAccounting {
            public Rectangle rect;
            public Point plot;
            public IGraphCanvasData data;
            
            public BlockAccounting( IGraphCanvasData graphData, int x, int y, int w, int h, Point datapt ) {
                data = graphData;
                rect = new Rectangle(x,y,w,h);
                plot = datapt;
            }
        }
        
        /**
         * Removing an action not in the list changes nothing; once the list is empty the menu
         * manager is disposed and dropped, so the next addActionItem builds a fresh one.
         */
        public void removeActionItem( IGraphCanvasAction action ) {
            fActionList.remove( action );
            if( fActionList.size() == 0 && fActionMenuManager != null ) {
                fActionMenuManager.dispose();
                fActionMenuManager = null;
            }
        }

        /**
         * Builds the context menu on first use; an action already present is not added again, so
         * each action appears once.
         */
        public void addActionItem( IGraphCanvasAction action ) {
            if( fActionMenuManager == null ) {
                fActionMenuManager = new MenuManager();
                // With remove-all-when-shown the menu is emptied and refilled by the listener
                // below every time it opens, so each action sees the current selection.
                fActionMenuManager.setRemoveAllWhenShown(true);
                fActionMenuManager.addMenuListener( new IMenuListener(){
                    public void menuAboutToShow( IMenuManager mgr ) {
                        for( int i = 0; i < fActionList.size(); i++ ) {
                            IGraphCanvasAction action = (IGraphCanvasAction) fActionList.get(i); 
                            // The selection is whatever adjustPointer last stored; it is null
                            // after any click made outside composite style.
                            action.updateSelection( GraphCanvas.this, fMouseGraphData, fMouseDataPoint );
                            mgr.add(action);
                        }
                    }} );
                Menu menu     = fActionMenuManager.createContextMenu( this );
                setMenu(menu);
            }
            if( !fActionList.contains( action ) ) {
                fActionList.add(action);
            }
        }
            
        /**
         * None of these setters or mutators call redraw, so a change shows only on the next paint.
         */
        public void addGraphData( IGraphCanvasData gcd ) { fgcd.add( gcd ); }
        public void removeGraphData( IGraphCanvasData gcd ) { fgcd.remove( gcd ); }
        /**
         * Returns a new array holding the series in drawing order.
         */
        public IGraphCanvasData[] getGraphData() { 
            if( fgcd == null ) return new IGraphCanvasData[]{};
            return (IGraphCanvasData[])fgcd.toArray( new IGraphCanvasData[fgcd.size()]); 
        }
        
        public void setGraphStyle( int style ) { fstyle = style; }
        public void setSegments( int segments ) { fsegments = segments; }
        public void setAxisLabelProvider( IGraphCanvasAxisLabelProvider labelProvider ) { fGraphLabel = labelProvider; }
        public IGraphCanvasAxisLabelProvider getAxisLabelProvider( ) { return fGraphLabel; }

        public void setXValueLabel( String label ) { fxvalue_label = label; }
        public void setYValueLabel( String label ) { fyvalue_label = label; }
        public void setXLabel( String label ) { fxlabel = label; }
        
        /**
         * Drops every series; the old graph stays on screen until redrawn, and the composite
         * hit-test blocks stay until the next composite paint.
         */
        public void clear() {
            fgcd.clear();
        }

            
        /**
         * Wires mouse, paint, resize and dispose events to the private handlers below; every mouse
         * button event, double-click included, updates the pointer selection.
         */
        public GraphCanvas( Composite parent, 
                            int styles          ) {
            super( parent, styles );
            
            addMouseListener( new MouseListener() {
                public void mouseDoubleClick( MouseEvent e ) { adjustPointer( e );  }
                public void mouseDown( MouseEvent e )        { adjustPointer( e );  }
                public void mouseUp( MouseEvent e )          { adjustPointer( e );  }
            });
            addPaintListener( new PaintListener() {
                public void paintControl( PaintEvent e ) { GraphCanvas.this.paintControl(e); }
                } );
            addControlListener( new ControlAdapter() {
                public void controlResized( ControlEvent e ) { GraphCanvas.this.controlResized(e); }
                } );
            addDisposeListener( new DisposeListener() {
                public void widgetDisposed( DisposeEvent e ) { GraphCanvas.this.widgetDisposed(e); }
                } );            
        }
        
        private void widgetDisposed( DisposeEvent e ) {
            black.dispose();
        }
        
        /**
         * Repaints on every resize because all scales are derived from the client area.
         */
        private void controlResized( ControlEvent evt ) {
            redraw();
        }

        /**
         * Paints everything from scratch each time: axes first, then the series for the current
         * style, then the axis labels. Margins come from the text extent of "0000"; if it measures
         * 28 by 15 pixels, the left margin is 32, the top and bottom margins are 19 and the right
         * margin is fixed at 10.
         */
        private void paintControl( PaintEvent evt ) {
            GC gc = evt.gc;
            Point pt = gc.stringExtent( "0000" );
            
            Rectangle bounds = getClientArea();
            fLastMouseY = 0;
            fLastMouseX = 0;
            
            int fMarginTop, fMarginBottom, fMarginLeft, fMarginRight;
            fMarginTop = fMarginBottom = pt.y + 4;
            fMarginLeft = pt.x + 4; //-- 4 for arrow at top of y axis
            fMarginRight = 10;
            
            //-- Paint 'axis' image
            gc.setForeground( black );
            gc.drawLine( bounds.x + fMarginLeft,
                         bounds.y + fMarginTop,
                         bounds.x + fMarginLeft,
                         bounds.y + bounds.height - fMarginBottom );

            // Arrowhead on the y axis: three horizontal strokes 5, 3 and 1 pixels wide, stacked
            // upward from the axis top.
            for( int half = 2, offset = 0; half >= 0; half--, offset++ ) {
                gc.drawLine( bounds.x + fMarginLeft - half,
                             bounds.y + fMarginTop - offset,
                             bounds.x + fMarginLeft + half,
                             bounds.y + fMarginTop - offset );
            }
                             
            gc.drawLine( bounds.x + fMarginLeft,
                         bounds.y + bounds.height - fMarginBottom,
                         bounds.x + bounds.width - fMarginRight,
                         bounds.y + bounds.height - fMarginBottom );
            
            // Arrowhead on the x axis: three vertical strokes 5, 3 and 1 pixels tall, stepping
            // right from the axis end.
            for( int half = 2, offset = 0; half >= 0; half--, offset++ ) {
                gc.drawLine( bounds.x + bounds.width - fMarginRight + offset,
                             bounds.y + bounds.height - fMarginBottom - half,
                             bounds.x + bounds.width - fMarginRight + offset,
                             bounds.y + bounds.height - fMarginBottom + half );
            }
            
            //-- collect the data ranges of all graphs
            IGraphCanvasData[] gd = (IGraphCanvasData[])fgcd.toArray( new IGraphCanvasData[0] );
            // With no series only the bare axes are drawn, without labels.
            if( gd.length == 0 ) return;
                
            // The value scale always starts at 0: minvalue becomes min(MAX_VALUE, 0) and no data
            // bound lowers it, while maxvalue is the largest getDataRange().y, never below 0. The
            // index range spans every series' getIndexRange, and maxitemcount is the longest
            // series length.
            int maxitemcount = 0, minvalue = Integer.MAX_VALUE, maxvalue = 0, minindex = Integer.MAX_VALUE, maxindex = 0;
            for( int g = 0; g < gd.length; g++ ) {

                pt = gd[g].getDataRange();
                minvalue = Math.min( minvalue, 0 );
                maxvalue = Math.max( maxvalue, pt.y );
                pt = gd[g].getIndexRange();
                minindex = Math.min( minindex, pt.x );
                maxindex = Math.max( maxindex, pt.y );
                maxitemcount = Math.max( maxitemcount, gd[g].getGraphData().length );
            }
        
            if( fstyle == GRAPH_STYLE_LINE ) {
            
                // Pixels per index and per value over the plot area. Example: a 358-pixel-wide
                // plot with indexes 0 to 100 gives 3.58 pixels per index, so index 50 lands 179
                // pixels right of the y axis.
                double ppi = (double) ( bounds.width-( fMarginLeft + fMarginRight )  ) / (double)(maxindex-minindex);
                double ppv = (double) ( bounds.height-( fMarginTop + fMarginBottom ) ) / (double)(maxvalue-minvalue);

                for( int g = 0; g < gd.length; g++ ) {
                    gc.setForeground( gd[g].getColor() );
    
                    Point[] dpt = gd[g].getGraphData(); 
                    int lx=0, ly=0, x, y; 

                    for( int p = 0; p < dpt.length; p++ ) {
                        
                        x = (int)( (double)( dpt[p].x - minindex ) * ppi );
                        // Measured down from maxvalue so larger values plot higher; with maxvalue
                        // 100, ppv 2 and a value of 25, the point sits 150 pixels below the top
                        // margin.
                        y = (int)( (double)( maxvalue - dpt[p].y ) * ppv );
                        
                        // Each point after the first is joined to the one before, so a one-point
                        // series draws nothing.
                        if( p > 0 ) {
                            gc.drawLine(lx + fMarginLeft, ly + fMarginTop, x + fMarginLeft, y + fMarginTop );
                        }
                        lx = x; ly = y;
                    }
                }
            } else if( fstyle == GRAPH_STYLE_BAR ) {
                
                // Bar style ignores point indexes: slots run from 0 to maxindex-1, point s of each
                // series goes in slot s, and the x labels then show 0 and the slot count.
                minindex = 0;
                maxindex = ( fsegments == 0 ? maxitemcount : fsegments );
                
                double pps = (double) ( bounds.width - ( fMarginLeft + fMarginRight ) ) / (double)(maxindex);
                double ppv = (double) ( bounds.height - ( fMarginTop + fMarginBottom ) ) / (double) (maxvalue-minvalue);
                int yoffset = bounds.y + bounds.height - fMarginBottom;
                // Each slot is split evenly between the series. Example: a 358-pixel plot with 10
                // slots gives pps 35.8 and, for 3 series, bars 11 pixels wide; series 1 starts 11
                // pixels in and moves 35 pixels per slot. If the width truncates to 0, no bars are
                // drawn and a notice is shown instead.
                int barwidth = (int)(pps/gd.length);
                
                for( int g = 0; g < gd.length && barwidth > 0; g++ ) {
                    int xoffset = bounds.x + fMarginLeft + g*barwidth;
                    gc.setBackground( gd[g].getColor() );

                    Point[] dpt = gd[g].getGraphData();
                    int y;
                    // Points beyond the slot count are not drawn, and a shorter series leaves its
                    // later slots empty.
                    int range = Math.min( maxindex, dpt.length );
                    for( int s = 0; s < range; s++ ) {
                        // Bar height above the x axis; since minvalue is 0 this is the value times
                        // ppv.
                        y = (int)( (double)(dpt[s].y - minvalue) * ppv );
                        // The fill uses the series colour as background and the outline uses the
                        // foreground, which is still black here.
                        gc.fillRectangle( xoffset, yoffset - y, barwidth, y );
                        gc.drawRectangle( xoffset, yoffset - y, barwidth, y );

                        xoffset += (int)pps;
                    }
                }
                if( barwidth <= 0 ) {
                    gc.drawString( "Data no longer visible", bounds.x + bounds.width/2, bounds.y + bounds.height/2 );
                }
            } else if( fstyle == GRAPH_STYLE_COMPOSITE ) {
                
                minindex = 0;
                maxindex = ( fsegments == 0 ? maxitemcount : fsegments );

                // Stack totals per slot decide the scale: maxvalue becomes the tallest stack,
                // replacing the value found from the data ranges, and the y max label reports it.
                int[] seg_sums = new int[maxindex];
                for( int g = 0; g < gd.length; g++ ) {
                    Point[] dpt = gd[g].getGraphData();
                    int range = Math.min( maxindex, dpt.length );
                    for( int s = 0; s < range; s++ ) seg_sums[s] += dpt[s].y;
                }
                maxvalue = 0;
                for( int g = 0; g < seg_sums.length; g++ ) maxvalue = Math.max( maxvalue, seg_sums[g] );
                
                double pps = (double) ( bounds.width - ( fMarginLeft + fMarginRight ) ) / (double)(maxindex);
                double ppv = (double) ( bounds.height - ( fMarginTop + fMarginBottom ) ) / (double) (maxvalue);

                // Hit-test records are rebuilt on every composite paint, so they match the blocks
                // last drawn.
                fGraphBlocks.clear();
                int[] yoffset = new int[maxindex];
                // Each slot keeps its own running top, starting at the x axis, so every block is
                // drawn above the previous series' block in that slot.
                Arrays.fill( yoffset, bounds.y + bounds.height - fMarginBottom );
                
                for( int g = 0; g < gd.length && pps > 0; g++ ) {
                    
                    int xoffset = bounds.x + fMarginLeft;
                    gc.setBackground( gd[g].getColor() );

                    Point[] dpt = gd[g].getGraphData();
                    int y;
                    int range = Math.min( maxindex, dpt.length );
                    for( int s = 0; s < range; s++ ) {
                        
                        // Example: slot 0 holds 3 in the first series and 5 in the second,
                        // totalling the maximum of 8; with a 200-pixel plot ppv is 25, so the
                        // first block is 75 pixels tall from the axis and the second is 125 pixels
                        // on top of it.
                        y = (int)( dpt[s].y * ppv );
                        
                        yoffset[s] -= y;
                        
                        gc.fillRectangle( xoffset, yoffset[s], (int)pps, y );
                        gc.drawRectangle( xoffset, yoffset[s], (int)pps, y );
                        
                            fGraphBlocks.add( new BlockAccounting( gd[g], 
                                                                   xoffset, 
                                                                   yoffset[s],
                                                                   (int)pps, 
                                                                   y,
                                                                   dpt[s]     ));
                        xoffset += (int)pps;
                    }
                }
                if( pps <= 0.0 ) {
                    gc.drawString( "Data no longer visible", bounds.x + bounds.width/2, bounds.y + bounds.height/2 );
                }
            }
            // Labels are drawn in black whatever series colour was set last.
            gc.setForeground( black );

            String xAxisLabel, xMinAxisLabel, xMaxAxisLabel, yAxisLabel, yMinAxisLabel, yMaxAxisLabel;
            // A label provider replaces all six strings; otherwise the ranges computed above are
            // shown, so bar and composite styles label the x axis from 0 to the slot count.
            if( fGraphLabel != null ) {
                xAxisLabel      = fGraphLabel.getXAxisLabel();
                xMinAxisLabel   = fGraphLabel.getXAxisMinLabel();
                xMaxAxisLabel   = fGraphLabel.getXAxisMaxLabel();
                yAxisLabel      = fGraphLabel.getYAxisLabel();
                yMinAxisLabel   = fGraphLabel.getYAxisMinLabel();
                yMaxAxisLabel   = fGraphLabel.getYAxisMaxLabel();
            } else {
                xAxisLabel      = fxlabel;
                xMinAxisLabel   = Integer.toString( minindex );
                xMaxAxisLabel   = Integer.toString( maxindex ) + ( fxvalue_label == null ? "" : fxvalue_label );
                yAxisLabel      = fylabel;
                yMinAxisLabel   = Integer.toString( minvalue );
                yMaxAxisLabel   = Integer.toString( maxvalue ) + ( fyvalue_label == null ? "" : fyvalue_label );
            }
            
            // The height of a sample string places the y labels at the left edge: the max label
            // just above the top margin, the min label just above the x axis.
            pt = gc.stringExtent( "Sample" );
            gc.drawString( yMaxAxisLabel == null ? "" : yMaxAxisLabel, bounds.x, bounds.y + fMarginTop - pt.y - 2, true );
            
            gc.drawString( yMinAxisLabel == null ? "" : yMinAxisLabel, 
                           bounds.x, 
                           bounds.y + bounds.height - fMarginBottom - pt.y, 
                           true );

            gc.drawString( xMinAxisLabel == null ? "" : xMinAxisLabel, 
                           bounds.x + fMarginLeft, 
                           bounds.y + bounds.height - fMarginBottom + 2, 
                           true );
            
            // The x max label is right-aligned to the axis end by subtracting its own width; the
            // min label starts at the y axis, on the same row.
            pt = gc.stringExtent( xMaxAxisLabel == null ? "" : xMaxAxisLabel );
            gc.drawString( xMaxAxisLabel == null ? "" : xMaxAxisLabel, 
                           bounds.x + bounds.width - fMarginRight - pt.x, 
                           bounds.y + bounds.height - fMarginBottom + 2, 
                           true );

            if( xAxisLabel != null ) {
                pt = gc.stringExtent( xAxisLabel );
                gc.drawString( xAxisLabel, 
                               bounds.x + (bounds.width - pt.x)/2, 
                               bounds.y + bounds.height - fMarginBottom + 2, 
                               true );
            }
                       
            // A y title is not drawn; only a console message is printed.
            if( yAxisLabel != null ) {
                System.out.println( "Can't rotate text yet" );
            }
        }

        //-- tracks the composite bar block under the mouse pointer
	protected void adjustPointer( MouseEvent ev ) {
            
	    // Outside composite style the selection is cleared, so actions receive a null series and
	    // point.
	    if( fstyle != GRAPH_STYLE_COMPOSITE ) {
	        fMouseDataPoint = null;
	        fMouseGraphData = null;
	        return;
	    }

		// A repeated position is skipped and the earlier result kept; paintControl resets the
		// stored position, so this holds only between paints.
		if( ev.x == fLastMouseX && ev.y == fLastMouseY ) return;
	    fLastMouseX = ev.x;
	    fLastMouseY = ev.y;
		
	    // The first block whose rectangle contains the pointer wins; blocks are kept in paint
	    // order, series by series, and no match clears the selection.
	    for( int i = 0; i < fGraphBlocks.size(); i++ ) {
	        BlockAccounting block = (BlockAccounting)fGraphBlocks.get(i);
	        if( block.rect.contains( ev.x, ev.y ) ) {
	            fMouseGraphData = block.data;
	            fMouseDataPoint = block.plot;
	            return;
	        }
	        
	    }
        fMouseDataPoint = null;
        fMouseGraphData = null;
	}
	
}
