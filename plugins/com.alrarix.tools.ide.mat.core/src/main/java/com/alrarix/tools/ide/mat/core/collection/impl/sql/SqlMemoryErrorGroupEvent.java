/*
 * Builds an error group whose data is loaded lazily from an SQLDataCollector. populateSelf fetches
 * the group's representative error by event id into the inherited first field, and getSeverity
 * runs it on demand. populateChildren queries the errors that match the shared attribute map plus
 * groupColumn equal to groupValue and stores them as children. setEventId and setGroupValue should
 * be called before either populate method, since the queries read those fields.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryErrorGroupEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SqlMemoryErrorGroupEvent extends MemoryErrorGroupEvent implements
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

	public SqlMemoryErrorGroupEvent(SQLDataCollector dataCollector,
			Map attributes, String groupColumn) {
		this.attributes = attributes;
		this.groupColumn = groupColumn;
		this.dataCollector = dataCollector;
	}

	public int getSeverity() {
		if (first == null) {
			populateSelf();
		}
		return super.getSeverity();
	}

	public final long getEventId() {
		return eventId;
	}

	public final void setEventId(long eventId) {
		this.eventId = eventId;
	}

	/**
	 * Only the first row is used; if there is none, first stays null and the next getSeverity
	 * queries again. A failure is printed and rethrown unchecked, unlike populateChildren.
	 */
	public void populateSelf() {
		if (first == null) {
			Map idatt = new HashMap();
			idatt.put("event_id", eventId);
			try {
				IMemoryEventIterator memoryTraces = dataCollector
						.getMemoryErrors(idatt);
				IMemoryEvent element = memoryTraces.next();
				first = (IMemoryErrorEvent) element;
			} catch (DataCollectionException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
		}
	}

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
						.getMemoryErrors(att);
				ArrayList list = new ArrayList();
				IMemoryEvent element;
				// Reads until next returns null, so an empty result gives a zero-length children
				// array; on a failure setChildren is never reached.
				while ((element = memoryTraces.next()) != null) {
					list.add(element);
				}
				setChildren((IMemoryEvent[]) list
						.toArray(new IMemoryEvent[list.size()]));
			} catch (DataCollectionException e) {
				e.printStackTrace();
			}
		}
	}

}
