package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.ITraceStatistics.ITraceStatBySize;
import com.alrarix.tools.ide.mat.core.collection.ITraceStatistics.KindCount;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This iterator returns <code>ITraceStatBySize</code> events, each holding
 * the <code>KindCount</code> array of all rows with the same requested size.
 * This iterator must be used with a result set which has been ordered by
 * size. e.g. "ORDER BY trace_requested_size"
 */
public class TraceStatSizeIterator extends MemoryEventIterator {
	class TraceStatBySize extends MemoryEvent implements ITraceStatBySize {
		final KindCount[] EMPTY_TYPECOUNTS = new KindCount[0];

		long size;
		KindCount[] kindCounts;

		public TraceStatBySize(long size) {

			super(0, 0, 0);
			this.size = size;
			kindCounts = EMPTY_TYPECOUNTS;
		}

		public void addTypeCount(int kind, long count) {
			if (kindCounts != null) {
				KindCount newType = new KindCount(kind, count);
				kindCounts = growAndAddToArray(kindCounts, newType);
			}
		}


		public long getSize() {
			return this.size;
		}

		public KindCount[] getKindCount() {
			return kindCounts;
		}

		protected KindCount[] growAndAddToArray(KindCount[] array,
				KindCount addition) {
			KindCount[] old = array;
			array = new KindCount[old.length + 1];
			System.arraycopy(old, 0, array, 0, old.length);
			array[old.length] = addition;
			return array;
		}

	}

	TraceStatBySize oldEvent = null;

	/**
	 * Returns the next row whose size attribute is larger than the previous row
	 * and all rows inbetween merged into a single event
	 */
	public IMemoryEvent next() throws DataCollectionException {
		IMemoryEvent event = super.next();
		if (event == null && oldEvent != null) {
			event = oldEvent;
			oldEvent = null;
		}
		return event;
	}

	/**
	 * Returns the next row whose size attribute is smaller than the previous row
	 * and all rows inbetween merged into a single event
	 */
	public IMemoryEvent previous() throws DataCollectionException {
		IMemoryEvent event = super.previous();
		if (event == null && oldEvent != null) {
			event = oldEvent;
			oldEvent = null;
		}
		return event;
	}

	/**
	 * Returns the first row whose size attribute is larger than the previous row
	 * and all rows inbetween merged into a single event
	 */
	protected IMemoryEvent getNextMemoryEvent() throws SQLException,
			DataCollectionException {
		ResultSet result = getResultSet();
		TraceStatBySize completeEvent = null;

		do {
			long size = result.getLong("trace_requested_size");
			long count = result.getLong("TRACES_COUNT_REQUESTED_SIZE");
			int kind = result.getInt("trace_kind");

			if (oldEvent == null) {
				oldEvent = new TraceStatBySize(size);
			} else if (oldEvent.size != size) {
				completeEvent = oldEvent;
				oldEvent = new TraceStatBySize(size);
				oldEvent.addTypeCount(kind, count);
				break;
			}
			oldEvent.addTypeCount(kind, count);
		} while (result.next());

		if (completeEvent == null) {
			completeEvent = oldEvent;
			oldEvent = null;
		}
		return completeEvent;
	}

	/**
	 * Returns the first row whose size attribute is smaller than the previous row
	 * and all rows inbetween merged into a single event
	 */
	protected IMemoryEvent getPreviousMemoryEvent() throws SQLException,
			DataCollectionException {
		ResultSet result = getResultSet();
		TraceStatBySize completeEvent = null;

		do {
			long size = result.getLong("trace_requested_size");
			long count = result.getLong("TRACES_COUNT_REQUESTED_SIZE");
			int kind = result.getInt("trace_kind");

			if (oldEvent == null) {
				oldEvent = new TraceStatBySize(size);
			} else if (oldEvent.size != size) {
				completeEvent = oldEvent;
				oldEvent = new TraceStatBySize(size);
				oldEvent.addTypeCount(kind, count);
				break;
			}
			oldEvent.addTypeCount(kind, count);
		} while (result.previous());

		if (completeEvent == null) {
			completeEvent = oldEvent;
			oldEvent = null;
		}
		return completeEvent;
	}

	public TraceStatSizeIterator(SQLDataCollector dataCollector,
			Connection conn, Statement stmt, ResultSet resultSet) {
		super(dataCollector, conn, stmt, resultSet);

	}

	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException,
			DataCollectionException {
		return null;
	}

}
