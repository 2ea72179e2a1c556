/*
 * Collects integer points for one graph series in insertion order, keeping a running minimum and
 * maximum of index and value for getIndexRange and getDataRange. An optional wrap limit turns it
 * into a sliding window that drops the oldest point each time a point is added while full.
 */
package com.alrarix.tools.swt;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

public class IntegerGraphData implements IGraphCanvasData {

	ArrayList fdata = new ArrayList();
	/**
	 * True until the first point is added; that point seeds all four bounds, so the zero defaults
	 * never count.
	 */
	boolean firstitem = true;
	/**
	 * Maximum number of points kept; 0 means no limit.
	 */
	int fwraplen;
	int maxvalue, minvalue,maxindex,minindex;
	Color fclr;
	String flabel;
	
	public IntegerGraphData( String label, Color clr ) {
		fclr = clr;
		flabel = label;
	}

	public Point getIndexRange() {
			return new Point ( minindex, maxindex );
		}
		
	public Point getDataRange() {
			return new Point ( minvalue, maxvalue );
		}
	
	/**
	 * Returns a fresh array on each call, holding the stored Point objects.
	 */
	public Point[] getGraphData() {
			return (Point[])fdata.toArray( new Point[0] );
		}
	
		/** 
		 * may be used as a key for data...
		 */
	public String getLabel() {
			return flabel;
		}
	
	public Color getColor() {
			return fclr;
		}
	
	public void addNextDataPoint( int index, int value ) {

		if( firstitem ) {
			 minindex = index;
			 maxindex = index;
			 minvalue = value;
			 maxvalue = value;	
			 firstitem = false;
		}		

		// Example with a limit of 3 holding (0,5), (1,2), (2,9): adding (3,4) removes (0,5), whose
		// index 0 was the minimum, so the bounds are recomputed from the rest as index 1 to 2 and
		// value 2 to 9, then widened by (3,4) to index 1 to 3.
		if( fwraplen != 0 && fdata.size() >= fwraplen ) {
	        
	        //-- remove first item on the stack
	        //   if it held an extreme, recompute the ranges
	        
	        Point pt = (Point)fdata.remove(0);                
	        if( pt.x == maxindex
	        	|| pt.x == minindex
	        	|| pt.y == maxvalue
	        	|| pt.y == minvalue ) {
	        	
	            //-- reset max to Integer.MIN_VALUE and min to Integer.MAX_VALUE
	            maxvalue = Integer.MIN_VALUE; maxindex = Integer.MIN_VALUE; minvalue = Integer.MAX_VALUE; minindex = Integer.MAX_VALUE;
	            // With a limit of 1 the list is empty here, so the sentinels survive until the new
	            // point below replaces them.
	            for( int i = 0; i < fdata.size(); i++ ) {
	                pt = (Point)fdata.get(i);
	                maxindex 	= Math.max( maxindex, pt.x );
	                minindex 	= Math.min( minindex, pt.x );
	                maxvalue 	= Math.max( maxvalue, pt.y );
	                minvalue 	= Math.min( minvalue, pt.y );
	            }     	
    		}
		}
		
	            //-- add the next point
	    maxindex 	= Math.max( maxindex, index );
	    minindex 	= Math.min( minindex, index );
	    maxvalue 	= Math.max( maxvalue, value );
	    minvalue 	= Math.min( minvalue, value );
	    
	    fdata.add( new Point( index, value ) );
	}
	
	public void setDataWrapLimit( int length ) {
        fwraplen = length;
	}

	/**
	 * The old bounds stay in place, but the next point reseeds them because firstitem is true
	 * again.
	 */
	public void clear() {
		firstitem = true;
		fdata.clear();
	}
	
}
