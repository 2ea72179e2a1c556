/*
 * Draws the vertical IPC arrows that join trace element rows on a timeline canvas.
 * updateElementsPositions must run first: it walks the visible element tree in pre-order and fills
 * elementsPositions with each row's y coordinate. drawElementIPC then reads cached message events
 * for an element, finds the sender row and the target row through getElementPosition, and calls
 * drawIPCLine with a colour picked by event code. The five colours come from the Timeline
 * properties, are rebuilt by updateProperties on every property change and are released by
 * dispose.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoIPCCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IIPCDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.NoSuchElementException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class IPCDrawer implements IIPCDrawer, IQPropertiesChangeListener {
	
	/**
	 * Holds one row of the layout table: the element and its y coordinate in canvas pixels.
	 */
	private class ElementPosition {
		public ITraceElement element = null;
		public int position = -1;
	}
	
	/**
	 * Sized in initialize to the total number of trace elements and filled by
	 * updateElementsPositions, so a lookup can only find elements laid out in the latest pass.
	 */
	protected ElementPosition[]			elementsPositions	= null;
	protected Canvas						canvas				= null;
	protected PaneInfo						paneInfo			= null;
	/**
	 * Fetched again on each public drawElementIPC call, using the current cycles-per-pixel value.
	 */
	protected NeutrinoIPCCacheProvider		ipcCacheProvider;		

	
	protected TimelineDrawer 				timelineDrawer		= null;
	
	protected Color							sendColor			= null;
	protected Color							pulseColor			= null;
	protected Color							signalColor			= null;
	protected Color							replyColor			= null;
	protected Color							errorColor 			= null;

	
    protected SystemProfilerProperties		properties			= null;
	

	public String getName() {
		return "Neutrino";
	}
    
    /**
     * Must be called before any drawing, since every other method reads canvas, paneInfo and
     * elementsPositions.
     */
    public void initialize( Canvas canvas, PaneInfo paneInfo, ISystemProfilerDrawer timelineDrawer ) {
        this.canvas = canvas;
        this.paneInfo = paneInfo;
        this.timelineDrawer = (TimelineDrawer)timelineDrawer;
        // Every slot gets a new object below, so later code can write its fields without null
        // checks.
        elementsPositions = new ElementPosition[paneInfo.getEventProvider().getTraceElementManager().getAllElements().length];
        
        for( int i = 0; i < elementsPositions.length; i++ ) {
        	elementsPositions[i] = new ElementPosition();
        }
        
        // If the lookup throws, the stack trace is printed and properties stays null, so no
        // colours are built and no listener is registered.
        try {
            properties  = SystemProfilerProperties.getProperties( "com.alrarix.tools.ide.SystemProfiler.Timeline.properties.Timeline", paneInfo.getResource() );  
            properties.addPropertiesChangeListener( this );           
        } catch( CoreException e ) {
            e.printStackTrace();
        }
        
        if( properties != null ) {
            updateProperties();
        }
    }
	
    public void drawElementIPC( GC gc, ITraceElement element, int y, long startCycle, long endCycle ) {
    	
    	// When profiling is on, each method here is wrapped in recordEntry and recordExit calls
    	// keyed by its name and parameter types.
    	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawElementIPC, METHOD_PARAMETERS_drawElementIPC));
    	}
    	
    	ITraceElement[] children = element.getChildren();
    	
		AbstractEventAccessor eventAccessor = paneInfo.getEventAccessor();		
		// The cache is looked up by the current cycles-per-pixel value, so a zoom change gives a
		// different cache.
		ipcCacheProvider = (NeutrinoIPCCacheProvider)eventAccessor.getEventCache(NeutrinoIPCCacheProvider.class, paneInfo.getCyclesConvertor().getCyclesPerPixelLong(), null, null);
		
    	// A parent element draws the cached events of each of its children from its own y; an
    	// element without children draws its own events.
    	if( children != null && children.length > 0 ) {
    		for( int i = 0; i < children.length; i++ ) {	
    			NeutrinoAbstractCacheProvider.element_cache ipcCache = ipcCacheProvider.getElementCacheItem(children[i]);				
    			drawElementIPC( gc, y, ipcCache, children[i] );
    		}
    	} else {
    		NeutrinoAbstractCacheProvider.element_cache ipcCache = ipcCacheProvider.getElementCacheItem(element);			
    		drawElementIPC( gc, y, ipcCache, element );
    	}
    	   	
    	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawElementIPC, METHOD_PARAMETERS_drawElementIPC));
    	}
    }

    protected void drawElementIPC( GC gc, int y, NeutrinoAbstractCacheProvider.element_cache ipcCache, ITraceElement element ) {
    	
    	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawElementIPC, METHOD_PARAMETERS_drawElementIPC_2));
    	}
    	
    	// Nothing is drawn when the cache, its list or the element is missing, but the profiling
    	// exit below still runs.
    	if (ipcCache != null && ipcCache.list != null && element != null) {
		    int src_y;
		    
            // A y of -1 is what updateElementPosition records for rows scrolled above the view, so
            // those arrows start at the top edge.
            if(  y == -1 ) {
                // The element is above the visible area
                src_y = 0;
            }
            else if( y > canvas.getClientArea().height ) {
                // The element is below the visible area
                src_y = canvas.getClientArea().height;
            }
            else if( element.getParent() != null ) {
                // The element is a thread
                if( paneInfo.getElementsStates().getExpanded( element.getParent() ) ) {
                    // A thread is measured on its own row only when its parent is expanded;
                    // otherwise it shares the parent's row.
                    timelineDrawer.setup( gc, element );
                } else {
                    timelineDrawer.setup( gc, element.getParent() );
                }

                // Adding the name height and graphic offset moves the start point from the row's
                // top down to its timeline graphic. The heights are read after setup for the
                // element the row belongs to.
                src_y = y + timelineDrawer.getElementNameHeight() + timelineDrawer.getTimelineGraphicOffset();
            } else {
                timelineDrawer.setup( gc,  element );
                src_y = y + timelineDrawer.getElementNameHeight() + timelineDrawer.getTimelineGraphicOffset();    
            }
            
		    for(int i = 0; i < ipcCache.list.size(); i++) {
		    	int dest_y;
		    	NeutrinoIPCCacheProvider.msg_cache event = (NeutrinoIPCCacheProvider.msg_cache)ipcCache.list.get(i);
		    	    		    	
		    	try {
		    		// The target is the child row only when the parent is expanded; otherwise the
		    		// arrow ends on the parent row.
		    		if( event.child != null && paneInfo.getElementsStates().getExpanded( event.parent ) ) {
		    			dest_y = getElementPosition(gc, event.child);
		    		} else {
		    			dest_y = getElementPosition(gc, event.parent);
		    		}
		    	} catch (NoSuchElementException ex) {
		    		// Events whose target has no row in the layout table are skipped, so the other
		    		// arrows are still drawn.
		    		continue;
		    	}
		    	            
	            // -1 marks a target above the view, so the arrow ends at the top edge and no
	            // height offsets are added.
	            if( dest_y == -1) {
			        //The parent is above the visible area
    			    dest_y = 0;
    			} else {
    			    if( event.child != null && paneInfo.getElementsStates().getExpanded( event.parent ) ) {
    			        timelineDrawer.setup( gc, event.child );
    			    } else {
    			        timelineDrawer.setup( gc, event.parent );			    	
    			    }

    			    dest_y += timelineDrawer.getElementNameHeight() + timelineDrawer.getTimelineGraphicOffset();    
    			}
		    	
		    	// Code 0 uses the send colour; 1 and 4 to 8 the pulse colour; 9 signal; 10 reply;
		    	// 11 error; every other code, including 2 and 3, falls back to the send colour.
		    	switch( TraceCodes.getEventCode( event.header ) ) {
		    	    case 0:
		    			drawIPCLine( gc, event.cycle, src_y, dest_y, sendColor );
		    			break;
		    	    case 1:
		    			drawIPCLine( gc, event.cycle, src_y, dest_y, pulseColor );  
		    			break;
		    	    case 4:
		    	    case 5:
		    	    case 6:
		    	    case 7:
		    	    case 8:
		    	        drawIPCLine( gc, event.cycle, src_y, dest_y, pulseColor );  	    	    	
		    	    	break;
		    	    case 9:
		    	        drawIPCLine( gc, event.cycle, src_y, dest_y, signalColor );
		    	        break;
		    	    case 10:
		    	        drawIPCLine( gc, event.cycle, src_y, dest_y, replyColor );  	    	    	
		    	    	break;
		    	    case 11:
		    	        drawIPCLine( gc, event.cycle, src_y, dest_y, errorColor );  	    	    	
		    	        break;
	    	        default:
            			drawIPCLine( gc, event.cycle, src_y, dest_y, sendColor );   
		    	}
		    }
    	}  	    
    	
       	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawElementIPC, METHOD_PARAMETERS_drawElementIPC_2));
       	}
    }

    /**
     * Draws a vertical line at the pixel column of the event cycle, with an 8-pixel-tall triangle
     * whose tip sits on dest_y.
     */
    protected void drawIPCLine( GC gc, long cycle, int y, int dest_y, Color color ) {
	    int x = paneInfo.getCyclesConvertor().cycle2pixel( cycle );
	    
	    // Nothing is drawn when both ends are the same, for example when both are clamped to the
	    // same edge.
	    if(y != dest_y) {
	    	gc.setForeground( color );
	        gc.drawLine( x, y, x, dest_y );
	        
	        gc.setBackground( color );
	        // Going down, with y 40 and dest_y 100, the tip is at 100 and the base at 92; going
	        // up, with y 100 and dest_y 40, the tip is at 40 and the base at 48.
	        if(y < dest_y) {
	            int [] arrow = { x, dest_y, x-4, dest_y-8, x+4, dest_y-8 };
	            gc.fillPolygon(arrow);
	        } else {
	            int [] arrow = { x, dest_y, x-4, dest_y+8, x+4, dest_y+8 };
	            gc.fillPolygon(arrow);
	        }
	    }
    }

	/**
	 * Cursor state for one layout pass; updateElementsPositions resets all three before the
	 * recursive walk.
	 */
	private int nextElementPositionIndex 	= 0;
	/**
	 * Starts at -1, so rows visited before the first visible row record -1, which drawElementIPC
	 * reads as above the view.
	 */
	private int nextElementPosition 		= -1;
	/**
	 * Counts elements visited in pre-order and is compared with the pane's top element index to
	 * find the first visible row.
	 */
	private int elementPositionCurrentTop 	= 0;
	
	private static final String METHOD_NAME_drawElementIPC = "drawElementIPC";
	private static final Class[] METHOD_PARAMETERS_drawElementIPC = {GC.class, ITraceElement.class, int.class, long.class, long.class };
	private static final Class[] METHOD_PARAMETERS_drawElementIPC_2 = {GC.class, int.class, NeutrinoAbstractCacheProvider.element_cache.class, ITraceElement.class };
	
	private static final String METHOD_NAME_updateElementsPositions = "updateElementsPositions";
	private static final Class[] METHOD_PARAMETERS_updateElementsPositions = {GC.class};

	private static final String METHOD_NAME_updateElementPosition = "updateElementsPosition";
	private static final Class[] METHOD_PARAMETERS_updateElementPosition = {GC.class, ITraceElement.class, ITraceFilter.class};
	
	private static final String METHOD_NAME_getElementPosition = "getElementPosition";
	private static final Class[] METHOD_PARAMETERS_getElementPosition = {GC.class, ITraceElement.class};
	
    public void updateElementsPositions( GC gc ) {
    	
    	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_updateElementsPositions, METHOD_PARAMETERS_updateElementsPositions));
    	}
    	
        nextElementPositionIndex = 0;
        nextElementPosition = -1;
        elementPositionCurrentTop = 0;

        ITraceElement[] elements = paneInfo.getElementsStates().getTopElements();    
        
        // Clearing the element references keeps stale rows from an earlier layout from matching in
        // getElementPosition.
        for( int i = 0; i < elementsPositions.length; i++ ) {
        	elementsPositions[i].element = null;
        	elementsPositions[i].position = 0;
        }
    	
        for( int i = 0; i < elements.length; i++ ) {
            updateElementPosition( gc, elements[i] );      
        }   
        
       	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_updateElementsPositions, METHOD_PARAMETERS_updateElementsPositions));
       	}    	
    }

    /**
     * Records the row of this element and then recurses into each child returned by
     * getChildElements, so the table follows display order.
     */
    public void updateElementPosition( GC gc, ITraceElement element ) {

       	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_updateElementPosition, METHOD_PARAMETERS_updateElementPosition));
       	}
       	
        ITraceElement[] children = paneInfo.getElementsStates().getChildElements(element);
        elementPositionCurrentTop++;
        
        // Only rows after the top element index take up space. For example, with a top index of 2,
        // the first two visited rows record -1; the third records max(0, min(-1, height)) = 0, and
        // the cursor then advances by that row's height.
        if(elementPositionCurrentTop > paneInfo.getTopElementIndex()){
		    elementsPositions[nextElementPositionIndex].element = element;
		    elementsPositions[nextElementPositionIndex++].position = Math.max( 0, Math.min( nextElementPosition, canvas.getClientArea().height) );
		
		    timelineDrawer.setup( gc, element );
		    
            // An expanded parent takes only its name height, because its children's rows come
            // right after it.
            if( children != null && children.length > 0 && paneInfo.getElementsStates().getExpanded( element ) ) {
                nextElementPosition += timelineDrawer.getElementNameHeight(); 
            } else {
                nextElementPosition += timelineDrawer.getTotalHeight();         
            }   
        } else {
		    elementsPositions[nextElementPositionIndex].element = element;
		    // Rows scrolled above the view record the cursor as it is, so they keep -1 until a
		    // visible row has been reached.
		    elementsPositions[nextElementPositionIndex++].position = Math.min( nextElementPosition, canvas.getClientArea().height);
        }
        
        if( children != null && children.length > 0 ) {
            for( int i = 0; i < children.length; i++ ) {
                updateElementPosition( gc, children[i] );       
            }     
        }
                 
       	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_updateElementPosition, METHOD_PARAMETERS_updateElementPosition));
       	}
    }
    
    /**
     * Linear search by equals over the layout table, returning the first match.
     */
    protected int getElementPosition( GC gc, ITraceElement element ) throws NoSuchElementException {

       	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_getElementPosition, METHOD_PARAMETERS_getElementPosition));
       	}
       	
    	for(int i = 0; i < elementsPositions.length; i++) {
    		if( null != elementsPositions[i].element && elementsPositions[i].element.equals( element ) ) {
    	        	
    	           	if(ProfilingManager.getProfilingManager().isProfiling()) {
    	        		// The exit is recorded on both the found and the not-found paths, so entry
    	        		// and exit calls stay paired.
    	        		ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_getElementPosition, METHOD_PARAMETERS_getElementPosition));
    	           	}    	        	
    	        	
    			return elementsPositions[i].position;
    		}
    	}
    	
       	if(ProfilingManager.getProfilingManager().isProfiling()) {
    		ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_getElementPosition, METHOD_PARAMETERS_getElementPosition));
       	}
    	
    	throw new NoSuchElementException();
    }
    
    public void propertyChanged( QPropertiesChangeEvent event ) {
    	updateProperties();
    }
    
    /**
     * Each old colour is disposed before it is replaced to free its SWT resource; the properties
     * must hold an RGB under each key.
     */
    protected void updateProperties(){

		if( sendColor != null ) {
			sendColor.dispose();
		}	
		sendColor =  new Color( Display.getDefault(), (RGB)properties.getPropertyData( "IPC Send" ) );
		
		if( pulseColor != null ) {
			pulseColor.dispose();
		}	
		pulseColor = new Color( Display.getDefault(), (RGB)properties.getPropertyData( "IPC Pulse" ) );    
		
		if( signalColor != null ) {
			signalColor.dispose();
		}	
		signalColor = new Color( Display.getDefault(), (RGB)properties.getPropertyData( "IPC Signal" ) );
		
		if( replyColor != null ) {
			replyColor.dispose();
		}	
		replyColor = new Color( Display.getDefault(), (RGB)properties.getPropertyData( "IPC Reply" ) );   
		
		
		if( errorColor != null ) {
			errorColor.dispose();
		}	
		errorColor = new Color( Display.getDefault(), (RGB)properties.getPropertyData( "IPC Error" ) );   
    }
    
    /**
     * Releases the colours and unregisters the listener added in initialize.
     */
    public void dispose() {    	        
        if( sendColor != null ) {
            sendColor.dispose();
        }	
        
        if( pulseColor != null ) {
            pulseColor.dispose();
        }
        
        if( signalColor != null ) {
            signalColor.dispose();
        }
        
        if( replyColor != null ) {
            replyColor.dispose();
        }

        if( errorColor != null ) {
            errorColor.dispose();
        }
       
        
        if( properties != null ) {
            properties.removePropertiesChangeListener( this );
        }
    }
}
