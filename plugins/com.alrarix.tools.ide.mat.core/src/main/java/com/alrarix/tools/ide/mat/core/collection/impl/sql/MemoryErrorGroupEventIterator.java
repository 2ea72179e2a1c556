/*
 * Builds one error-group event from the result set row the inherited iterator is positioned on. It
 * reads the id, count and group value by column position. Every event gets the same attributes map
 * and group column given at construction.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class MemoryErrorGroupEventIterator extends MemoryEventIterator {
	private Map attributes;
	private String groupColumn;

	public MemoryErrorGroupEventIterator(SQLDataCollector dataCollector, Connection conn, Statement stmt, ResultSet set, Map attributes, String groupColumn) {
		super(dataCollector, conn, stmt, set);
	    this.attributes=attributes;
	    this.groupColumn = groupColumn;
	}
	
	/**
	 * Columns are read by position, so the query must select id, count and group value in that
	 * order.
	 */
	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException, DataCollectionException {
		ResultSet result = getResultSet();
	    long event_id=0;
	    int count=0;
    	event_id = result.getLong(1);
    	count = result.getInt(2);
    	SqlMemoryErrorGroupEvent event = new SqlMemoryErrorGroupEvent(getSQLDataCollector(), attributes, groupColumn);
		// The row count becomes the event size.
		event.setSize(count);
		event.setEventId(event_id);
		event.setGroupValue(result.getObject(3));
		return event;
	}
}
