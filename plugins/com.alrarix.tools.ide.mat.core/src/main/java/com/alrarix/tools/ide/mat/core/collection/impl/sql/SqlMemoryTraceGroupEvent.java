/*
 * Builds a trace group whose data is loaded lazily from an SQLDataCollector. populateSelf loads
 * the representative trace by event id into the inherited first field, which the delegating
 * getters of MemoryTraceGroupEvent read, and populateChildren loads the traces that match the
 * attributes plus groupColumn equal to groupValue. Only isMatched loads first on demand; the other
 * delegating getters need populateSelf to have found a row beforehand.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceGroupEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Data collector Based <code>MemoryTraceGroupEvent</code>.
 * This class is expected to be created from <code>MemoryTraceGroupEventIterator</code>
 */
public class SqlMemoryTraceGroupEvent extends MemoryTraceGroupEvent implements
		ISqlMemoryGroupEvent {
	private long eventId;
	private Map attributes;
	private String groupColumn;
	private SQLDataCollector dataCollector;
	private Object groupValue;

	public final Object getGroupValue() {
		return groupValue;
	}

	public final void setGroupValue(Object groupValue) {
		this.groupValue = groupValue;
	}

	public SqlMemoryTraceGroupEvent(SQLDataCollector dataCollector,
			Map attributes, String groupColumn) {
		this.attributes = attributes;
		this.groupColumn = groupColumn;
		this.dataCollector = dataCollector;
	}

	public final long getEventId() {
		return eventId;
	}

	public final void setEventId(long eventId) {
		this.eventId = eventId;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceGroupEvent#isMatched()
	 */
	public boolean isMatched() {
		if (first == null) {
			populateSelf();
		}
		// If the query failed or found no row, first is still null and this returns false instead
		// of throwing as the inherited getters would.
		return first != null && first.isMatched();
	}
	/**
	 * Populates properties of self from data collector
	 */
	public void populateSelf() {
		if (first == null) {
			Map idatt = new HashMap();
			idatt.put("event_id", eventId);
			try {
				IMemoryEventIterator memoryTraces = dataCollector
						.getMemoryTraces(idatt);
				IMemoryEvent element = memoryTraces.next();
				// A null row from an empty result leaves first null; a non-null row must be an
				// IMemoryTraceEvent or the cast throws.
				first = (IMemoryTraceEvent) element;
			} catch (DataCollectionException e) {
				// The failure is only printed, so first stays null and the next isMatched or
				// populateSelf call queries again.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Populates children from data collector
	 */
	public void populateChildren() {
		if (getChildren() == null) {
			// create clone of the attribute list because
			// we have to add the group criteria to the attribute list
			Map att = new HashMap(attributes);
			// put replaces any entry already under groupColumn in the copy, so the group value
			// overrides a filter on the same column.
			att.put(groupColumn, groupValue);
			try {
				IMemoryEventIterator memoryTraces = dataCollector
						.getMemoryTraces(att);
				ArrayList list = new ArrayList();
				IMemoryEvent element;
				while ((element = memoryTraces.next()) != null) {
					list.add(element);
				}
				setChildren((IMemoryEvent[]) list
						.toArray(new IMemoryEvent[list.size()]));
			} catch (DataCollectionException e) {
				// The failure is only printed; setChildren is not reached, so no children are set.
				e.printStackTrace();
			}
		}
	}

}
