/*
 * Rebuilds memory bin snapshots from a result set where each row holds one bin, so one snapshot
 * covers consecutive rows with the same event_id. The forward and backward scans collect bins into
 * the pending snapshot in oldBin until the id changes, and return the snapshot that was just
 * completed. next and previous fall back to oldBin when the superclass yields null, and absolute
 * counts whole snapshots rather than rows.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBinsEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Iterator on memory bins
 */
public class MemoryBinsEventIterator extends MemoryEventIterator {
	/**
	 * Pending snapshot carried between scans; after an id change it already contains the bin from
	 * the row that opened it.
	 */
	MemoryBinsEvent oldBin;
	/**
	 * When true, bin columns are skipped and addBin receives null for each row.
	 */
	boolean noBins = false;

	public MemoryBinsEventIterator(SQLDataCollector dataCollector,
			Connection conn, Statement stmt, ResultSet set) {
		super(dataCollector, conn, stmt, set);
	}

	/**
	 * Positive row: start at the first row and consume row snapshots. Zero or negative: start at
	 * the last row and step back -row snapshots. It returns true unless an SQLException is wrapped
	 * and thrown.
	 */
	public boolean absolute(int row) throws DataCollectionException {
		try {
			if (row > 0) {
				getResultSet().first();
				for (int i = 0; i < row; i++) {
					getNextMemoryEvent();
				}
				return true;
			} else {
				getResultSet().last();
				for (; row < 0; row++) {
					getPreviousMemoryEvent();
				}
				return true;
			}
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	public IMemoryEvent next() throws DataCollectionException {
		IMemoryEvent event = super.next();
		// Returns the snapshot still held in oldBin when the superclass has nothing.
		if (event == null && oldBin != null) {
			event = oldBin;
		}
		return event;
	}

	public IMemoryEvent previous() throws DataCollectionException {
		IMemoryEvent event = super.previous();
		if (event == null && oldBin != null) {
			event = oldBin;
		}
		return event;
	}

	/**
	 * Needs each event's rows to be adjacent. For ids 3, 3, 3, 4, rows 1 to 3 form event 3; row 4
	 * completes it, seeds event 4 with its own bin, and event 3 is returned with three bins.
	 */
	protected IMemoryEvent getNextMemoryEvent() throws SQLException,
			DataCollectionException {
		ResultSet result = getResultSet();
		MemoryBinsEvent completeEvent = null;
		
		do {
			// read the event and bin columns of the current row
			long event_id = result.getLong("event_id");
			long timestamp = result.getLong("event_timestamp");
			long pid = result.getLong("event_pid");
			IMemoryBinsEvent.Bin bin = null;
			if (!noBins) {
				long size = result.getLong("bin_size");
				long nAllocated = result.getLong("bin_number_of_allocated");
				long nFrees = result.getLong("bin_number_of_frees");
				bin = new IMemoryBinsEvent.Bin();
				bin.size = size;
				bin.nAllocate = nAllocated;
				bin.nFree = nFrees;
			}
			
			// check the event information
			if (oldBin == null) {
				// first entry
				oldBin = new MemoryBinsEvent(event_id, timestamp, pid);
			} else if (oldBin.getEventID() != event_id) {
				// now switching to a new snapshot, the old one can be reported
				completeEvent = oldBin;
				oldBin = new MemoryBinsEvent(event_id, timestamp, pid);
				oldBin.addBin(bin);
				break;				
			}
			oldBin.addBin(bin);
		} while (result.next());
		
		// report that last snapshot
		if (completeEvent == null) {
			completeEvent = oldBin;
			oldBin = null;
		}
		return completeEvent;
	}

	/**
	 * Walks rows backward, so bins arrive in reverse row order and the timestamp and pid are read
	 * from the snapshot's last row. Hitting the first row without an id change returns null and
	 * leaves the snapshot in oldBin.
	 */
	protected IMemoryEvent getPreviousMemoryEvent() throws SQLException,
			DataCollectionException {
		ResultSet result = getResultSet();
		MemoryBinsEvent completeEvent = null;

		do {
			// read the event and bin columns of the current row
			long event_id = result.getLong("event_id");
			long timestamp = result.getLong("event_timestamp");
			long pid = result.getLong("event_pid");
			IMemoryBinsEvent.Bin bin = null;
			if (!noBins) {
				long size = result.getLong("bin_size");
				long nAllocate = result.getLong("bin_number_of_allocated");
				long nFree = result.getLong("bin_number_of_frees");
				bin = new IMemoryBinsEvent.Bin();
				bin.size = size;
				bin.nAllocate = nAllocate;
				bin.nFree = nFree;
			}

			// check the event information
			if (oldBin == null) {
				// first entry
				oldBin = new MemoryBinsEvent(event_id, timestamp, pid);
			} else if (oldBin.getEventID() != event_id) {
				// now switching to a new snapshot, the old one can be reported
				completeEvent = oldBin;
				oldBin = new MemoryBinsEvent(event_id, timestamp, pid);
				oldBin.addBin(bin);
				break;
			}
			oldBin.addBin(bin);
		} while (result.previous());

		return completeEvent;
	}

	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException,
			DataCollectionException {
		return null; // events span several rows, see getNextMemoryEvent/getPreviousMemoryEvent
	}

}
