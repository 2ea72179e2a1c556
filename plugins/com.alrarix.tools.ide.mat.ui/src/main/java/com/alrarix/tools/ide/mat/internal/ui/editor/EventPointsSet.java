/*
 * Keeps chart points that each carry the memory event they were plotted from. This lets the points
 * on a chart be mapped back to events, and getAllEvents reads those events back in the order of
 * the parent set's list.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.utils.ui.chart.model.Point2D;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;

import java.util.Iterator;

public class EventPointsSet extends Point2DSet  {

	/**
	 * A point that keeps its event, and reads the timestamp and event id from that event on each
	 * call.
	 */
	static public class EventPoint extends Point2D  {
		IMemoryEvent	event;
		public EventPoint(double x, double y, IMemoryEvent e) {
			super(x, y);
			this.event = e;
		}
		
		long	getTimestamp() {
			return event.getTimeStamp();
		}
		long	getEventId() {
			return event.getEventID();
		}
		IMemoryEvent	getEvent() {
			return event;
		}
	}
	
	public void addPoint(double x, double y, IMemoryEvent ev) {
		addPoint(x, y, ev, false);
	}
	
	public void addPoint(double x, double y, IMemoryEvent ev, boolean sort) {
		EventPoint	ep = new EventPoint(x,y, ev);
		addPoint(ep, sort);
	}

	/**
	 * Every entry of fDataList is cast to EventPoint, so only points added through this class may
	 * be in the list. The result has one event per point, in list order.
	 */
	public IMemoryEvent[]	getAllEvents() {
		IMemoryEvent[] events = new IMemoryEvent[fDataList.size()];
		int i = 0 ;
		for(Iterator iter = fDataList.iterator(); iter.hasNext(); ) {
			EventPoint ep = (EventPoint)iter.next();
			events[i++] = ep.event;
		}
		return events;
	}
	
}
