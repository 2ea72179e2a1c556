package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

/**
 * Base for zoom actions. Cycle ranges are clamped to the trace bounds given by the event provider.
 */
public class ZoomAction extends Action {

	private double zoomValue;

	public ZoomAction(String text, double value) {
		super(text);
		zoomValue = value;
	}

	/**
	 * zoomValue stays 0.0. For that value zoomPercentage returns false and leaves the range
	 * unchanged.
	 */
	public ZoomAction(String title) {
		super(title, IAction.AS_UNSPECIFIED);
	}
	
	/*
	 * @see IAction#run()
	 */
	public void run() {
		// Uses the active part, whereas the zoom in and zoom out subclasses use the active editor.
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
		if (model != null) {
			PaneInfo info = model.getActivePaneInfo();
			if (info != null) {
				zoomPercentage(info,zoomValue,-1);
			}
		}
	}
	
	/**
	 * zoomPercentage
	 * @param info
	 * @param zoom_percent percentage of the whole trace to show
	 * @param mid_cycle cycle to center on, or -1 for the middle of the current view
	 * @return true if the visible range was changed
	 */
	public boolean zoomPercentage(PaneInfo info, double zoom_percent, long mid_cycle) {
		ITraceEventProvider provider = info.getEventProvider();
		double ratio = zoom_percent/100.0;
	
		// Values above 100% are capped, and 100% shows the whole trace.
		if (ratio > 1.0) {
			ratio = 1.0;
		}
		
		if (ratio == 1.0) {
			info.setCycles(provider.getStartCycle(), provider.getEndCycle());
			return true;
		}
		else {
			// Example: trace 0..1000 at 10% gives cyclewidth 100 and halfwidth 50.
			long cyclewidth = (long)((provider.getEndCycle()-provider.getStartCycle())*ratio);
			long halfwidth = cyclewidth/2;
			// The trace is too short to show at this ratio.
			if (halfwidth < 1) {
				return false;
			}
						
			// -1 is a sentinel, so cycle -1 itself cannot be requested as a centre.
			if (mid_cycle == -1) {
				mid_cycle = ((info.getEndCycle()-info.getStartCycle())/2L)+info.getStartCycle();
			} 
			// Shift the window, not shrink it, so it stays inside the trace. With trace 0..1000,
			// halfwidth 50 and mid 20, the mid moves to 50 and the range becomes 0..100.
			if ((mid_cycle - halfwidth) < provider.getStartCycle()) {
				mid_cycle = provider.getStartCycle() + halfwidth;
			}
			if (mid_cycle +halfwidth > provider.getEndCycle()) {
				mid_cycle = provider.getEndCycle() - halfwidth;
			}
				
			long min = mid_cycle - halfwidth;
			long max = mid_cycle + halfwidth;			
			if(Math.abs(max - min) > 1) {
				info.setCycles(min, max);
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * zoomRange
	 * @param info
	 * @param min
	 * @param max
	 * @param zoom_percent factor applied to the width of the range
	 * @return true if the visible range was changed
	 */
	public boolean zoomRange(PaneInfo info, long min, long max, double zoom_percent) {
					
		// Width of the given range, with min and max in any order. It is halved after scaling
		// below.
		long middleCycle = (Math.max(min,max)-Math.min(min,max));
		long halfWidth = middleCycle;
		
		middleCycle = Math.min(min,max) + (middleCycle/2L);		
		
		// A point (zero-width) range zooms around that point, using the pane's current width.
		if (halfWidth == 0) {
			halfWidth = info.getEndCycle()-info.getStartCycle();
			if (halfWidth == 0) {
				if (zoom_percent > 1.0) {
					halfWidth = info.getEventAccessor().getEventEndCycle() - info.getEventAccessor().getEventStartCycle();  
				} else {
					// trying to zoom in when there is no range selected 
					// and the pane shows no width
					return false;
				}
			}
		}
		// New half-width is width*zoom/2. Example: 100..300 at 0.5 has mid 200 and half-width 50,
		// giving 150..250.
		halfWidth = (long)((halfWidth*zoom_percent)/2);
				
		min = middleCycle - halfWidth;		
		max = middleCycle + halfWidth;
		
		long lmin = info.getEventProvider().getStartCycle();
		long lmax = info.getEventProvider().getEndCycle();
				
		// When a bound falls outside the trace, the window slides back inside and keeps its width
		// where the trace allows.
		if (min < lmin) {			
			min = lmin;
			max = min + (2*halfWidth);
			if (max > lmax) {
				max = lmax;
			}											
		} else if(min>lmax){			
			max = lmax;	
		}
		
		if (max < lmin) {			
			max = lmin;
		} else if(max > lmax) {			
			max = lmax;
			min = max - (2*halfWidth);
			if (min < lmin ) {
				min = lmin;
			}
		}
		
		if(Math.abs(max - min) > 1) {
			info.setCycles(min, max);
			return true;
		}
		
		return false;
	}
	

	/**
	 * Zoom IN
	 * 
	 * If a range is selected, zoom IN on that range.
	 * Else If a point is selected, zoom in on that point.
	 * Else Zoom-in on the whole pane.
	 *  
	 */
    protected void zoomIn( PaneInfo info ) 
    {
   		// A range selection is shown exactly. A point zooms to half the pane width around it. No
   		// selection halves the view around its centre.
   		ITimeRangeSelection range = info.getTimeRangeSelection();
		if ( !range.isSelection() ) {
			zoomRange(info, info.getStartCycle(), info.getEndCycle(), 0.5);
		} else {
			if ( range.isRangeSelection() ) {
				info.setCycles(range.getStartCycle()	, range.getEndCycle());
			} else {
				zoomRange(info, range.getStartCycle(), range.getStartCycle(), 0.5);
			}
		}        
    }
    
	/**
	 * Zoom OUT
	 * 
	 * If a range is selected, zoom OUT around that range.
	 * Else If a point is selected, zoom OUT around that point.
	 * Else Zoom-out on the whole pane.
	 * 
	 */
    void zoomOut( PaneInfo info ) 
    {
        ITimeRangeSelection range = info.getTimeRangeSelection();

		if ( !range.isSelection() ) {
            zoomRange(info, info.getStartCycle(), info.getEndCycle(), 2.0);
		} else {
			if ( range.isRangeSelection() ) {
		        // A range selection zooms out around its midpoint. Because min equals max, the new
		        // width is twice the pane's current width, not the selection's.
		        long mid = range.getStartCycle() + ( range.getEndCycle() - range.getStartCycle() )/2L;		        
				zoomRange(info, mid, mid, 2.0);
			} else {
				zoomRange(info, range.getStartCycle(), range.getStartCycle(), 2.0);
			}
		}        
    }
}
