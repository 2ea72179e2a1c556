/*
 * Turns each row of a grouped trace query into a SqlMemoryTraceGroupEvent, reading the columns by
 * position as event id, count, group value, average requested size and maximum requested size. The
 * attributes map and the group column name are passed unchanged into every event it builds.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class MemoryTraceGroupEventIterator extends MemoryEventIterator {

	private Map attributes;
	private String groupColumn;

	public MemoryTraceGroupEventIterator(SQLDataCollector dataCollector,
			Connection conn, Statement stmt, ResultSet resultSet, Map attributes, String groupColumn) {
		super(dataCollector, conn, stmt, resultSet);
		this.attributes = attributes;
		this.groupColumn = groupColumn;
	}

	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException,
			DataCollectionException {
		long event_id = 0;
		int count = 0;

		ResultSet result = getResultSet();
		event_id = result.getLong(1);
		count = result.getInt(2);
		SqlMemoryTraceGroupEvent event = new SqlMemoryTraceGroupEvent(
				getSQLDataCollector(), attributes, groupColumn);
		event.setSize(count);
		event.setEventId(event_id);
		event.setGroupValue(result.getObject(3));
		// Columns 4 and 5 are cast to Long, so the query must return them as Long or null, or a
		// ClassCastException follows.
		event.setAveReqSize((Long)result.getObject(4));
		event.setMaxReqSize((Long)result.getObject(5));
		
		return event;
	}
}
