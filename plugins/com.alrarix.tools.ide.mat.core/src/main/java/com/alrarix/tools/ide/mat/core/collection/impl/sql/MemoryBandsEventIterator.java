/*
 * Rebuilds memory band snapshots from a result set where each row holds one band, so one snapshot
 * spans several consecutive rows that share an event_id. getNextMemoryEvent and
 * getPreviousMemoryEvent scan forward or backward, adding bands to the pending snapshot in oldBand
 * until the id changes. next and previous hand out that pending snapshot when the superclass
 * yields null. absolute moves by whole snapshots, not rows.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBandsEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MemoryBandsEventIterator extends MemoryEventIterator {

	/**
	 * Snapshot being assembled, kept between calls; after a scan stops at an id change it already
	 * holds the band from the row that started it.
	 */
	MemoryBandsEvent oldBand;
	/**
	 * When true, band columns are not read and a null band is passed to addBand for every row.
	 */
	boolean noBins = false;

	public MemoryBandsEventIterator(SQLDataCollector dataCollector,
			Connection conn, Statement stmt, ResultSet set) {
		super(dataCollector, conn, stmt, set);
	}

	/**
	 * A positive row starts at the first row and consumes that many snapshots. Anything else
	 * starts at the last row and steps back -row snapshots, so 0 leaves the cursor on the last
	 * row. It always returns true, and SQL errors are wrapped in DataCollectionException.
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
		// Hands out the pending snapshot once and clears it, so a trailing snapshot is not
		// returned again on the next call.
		if (event == null && oldBand != null) {
			event = oldBand;
			oldBand = null;
		}
		return event;
	}

	public IMemoryEvent previous() throws DataCollectionException {
		IMemoryEvent event = super.previous();
		if (event == null && oldBand != null) {
			event = oldBand;
			oldBand = null;
		}
		return event;
	}

	/**
	 * Rows of one event must be contiguous. With event ids 5, 5, 7, rows 1 and 2 go into event 5.
	 * Row 3 completes it, starts event 7 with row 3's band, and stops, so event 5 is returned with
	 * two bands.
	 */
	protected IMemoryEvent getNextMemoryEvent() throws SQLException,
			DataCollectionException {
		ResultSet result = getResultSet();
		MemoryBandsEvent completeEvent = null;
		
		do {
			// read the event and band columns of the current row
			long event_id = result.getLong("event_id");
			long timestamp = result.getLong("event_timestamp");
			long pid = result.getLong("event_pid");
			IMemoryBandsEvent.Band band = null;
			if (!noBins) {
				long size = result.getLong("band_bin_size");
				long totalBlocks = result.getLong("band_bin_number_of_blocks");
				long freeBlocks = result.getLong("band_bin_number_of_frees_blocks");
				band = new IMemoryBandsEvent.Band();
				band.size = size;
				band.freesBlocks = freeBlocks;
				band.totalBlocks = totalBlocks;
			}
			
			// check the event information
			if (oldBand == null) {
				// first entry
				oldBand = new MemoryBandsEvent(event_id, timestamp, pid);
			} else if (oldBand.getEventID() != event_id) {
				// now switching to a new snapshot, the old one can be reported
				completeEvent = oldBand;
				oldBand = new MemoryBandsEvent(event_id, timestamp, pid);
				oldBand.addBand(band);
				break;
			}
			oldBand.addBand(band);
		} while (result.next());
		
		// report that last snapshot
		if (completeEvent == null) {
			completeEvent = oldBand;
			oldBand = null;
		}
		return completeEvent;
	}

	/**
	 * Mirrors getNextMemoryEvent going backward, so bands are added in reverse row order and
	 * timestamp and pid come from the snapshot's last row. If the scan reaches the first row
	 * without an id change, it returns null and the snapshot stays in oldBand for previous to
	 * return.
	 */
	protected IMemoryEvent getPreviousMemoryEvent() throws SQLException,
			DataCollectionException {
		ResultSet result = getResultSet();
		MemoryBandsEvent completeEvent = null;
		
		do {
			// read the event and band columns of the current row
			long event_id = result.getLong("event_id");
			long timestamp = result.getLong("event_timestamp");
			long pid = result.getLong("event_pid");
			IMemoryBandsEvent.Band band = null;
			if (!noBins) {
				long size = result.getLong("band_bin_size");
				long totalBlocks = result.getLong("band_bin_number_of_blocks");
				long freeBlocks = result.getLong("band_bin_number_of_frees_blocks");
				band = new IMemoryBandsEvent.Band();
				band.size = size;
				band.freesBlocks = freeBlocks;
				band.totalBlocks = totalBlocks;
			}
			
			// check the event information
			if (oldBand == null) {
				// first entry
				oldBand = new MemoryBandsEvent(event_id, timestamp, pid);
			} else if (oldBand.getEventID() != event_id) {
				// now switching to a new snapshot, the old one can be reported
				completeEvent = oldBand;
				oldBand = new MemoryBandsEvent(event_id, timestamp, pid);
				oldBand.addBand(band);
				break;				
			}
			oldBand.addBand(band);
		} while (result.previous());
		
		return completeEvent;
	}

	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException,
			DataCollectionException {
		return null; // events span several rows, see getNextMemoryEvent/getPreviousMemoryEvent
	}

}
