package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.DataCollector;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class implements all of the basic functionality required to store and query MAT's
 * event tree. It does not contain any code required to work with a specific SQL engine.
 *
 */
public abstract class SQLDataCollectorPersistency extends DataCollector implements SQLConstants {

    /**
     * Maps a backtrace address to a backtrace event ID
     *
     * This map is used to avoid querying the database. It uses a LRU eviction policy.
     */
    private LRUMap fBacktraceMap = new LRUMap(20000);

    /**
     * Maps a pointer to an allocation trace event ID.
     *
     * Used to find the allocation matching a free trace.
     */
    private LRUMap fPointerMap = new LRUMap(10000);

    /**
     * Maps a backtrace set key to a backtrace set ID and a count
     *
     * This map is used to avoid querying the database. It uses a LRU eviction policy.
     */
    private LRUMap fBacktraceSetMap = new LRUMap(30000) {
        private static final long serialVersionUID = 1L;

        // Delegates to LRUMap, so the set map keeps its 30000-entry limit.
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return super.removeEldestEntry(eldest);
        }
    };

    /**
     * This class contains all the infos required to associate a set of
     * backtraces to an event.
     *
     * This is used to store both a backtrace set ID and additional information
     * when the backtraces were captured by process a memory trace event.
     * It can also represent a row of the "t_backtrace_set" table.
     *
     */
    class BTSet {
        /**
         * List of backtrace IDs
         */
        String backtraces;

        /**
         * Backtrace set ID
         */
       long id;

       /**
        * Number of occurances of this backtrace set ID
        */
       long count;

       /**
        * Total block size of the occurances of this backtrace set ID
        */
       long totalMemory;
    };

    /**
     * LRU map implementation, based on a linked hash map
     *
     */
    static class LRUMap extends LinkedHashMap {
        private static final long serialVersionUID = 1L;

        /**
         * Maximum number of entries in this map
         */
        private int fMaxEntries;

        /**
         * Constructor
         * @param max maximum entries in the map
         */
        protected LRUMap(int max) {
            // 1000 is only the initial capacity; the entry limit is fMaxEntries. The map keeps
            // insertion order, so the eldest entry is the one inserted first, and neither get nor
            // putting an existing key again moves an entry.
            super(1000);
            fMaxEntries = max;
        }

        protected int getMaxEntries() {
            return fMaxEntries;
        }

        protected boolean removeEldestEntry(Map.Entry eldest) {
            // This is called after each put. Returning true drops one eldest entry, so the size
            // never stays above fMaxEntries. Example: with a limit of 3, the fourth distinct put
            // removes the first key.
            if (size() > fMaxEntries) {
                return true;
            }
            return false;
        }

        /*
         * Due to concurrency synchronization
         */
        public synchronized Object get(Object key) {
            return super.get(key);
        }

        /*
         * Due to concurrency synchronization
         */
        public synchronized Object put(Object key, Object value) {
            return super.put(key, value);
        }
   }

    /** Returns the backtraces of the given backtrace set. */
    public abstract String getBacktraceSetId(Connection conn, long backtraceSetId) throws DataCollectionException;

   /**
    * Defaults to no background processing.
    */
   public SQLDataCollectorPersistency(IDataCollection dataCollection) {
        this(dataCollection, false);
    }

    public SQLDataCollectorPersistency(IDataCollection dataCollection, boolean doBackgroundProcessing) {
        super(dataCollection, doBackgroundProcessing);
    }

    /**
     * Creates and returns a connection to the database
     *
     * @return the new connection
     *
     * @exception SQLException
     */
    protected abstract Connection getConnection(boolean shutdown, Properties properties) throws SQLException;

    /*
     * SQL statements are traced only during the first save.
     */
    int show = 0;
    public synchronized void save(IMemoryEvent[] events) throws DataCollectionException {
       MATDebug.debugDMallocTotalRequests("SAVING: " + events.length);
       long start = System.currentTimeMillis();
        
       try {
            Connection conn = getConnection(false, null);

            // Only the first call of save logs the statements; show is raised once the list is
            // logged, so later calls skip it.
            boolean traceEnabled = show == 0;

            if(traceEnabled) {
                MATDebug.debugSQLRequests("INSERT INTO t_traces ( event_id, event_timestamp, event_pid, trace_kind, trace_allocated_size, trace_requested_size, event_cpu, event_tid, event_pointer, event_trap_function, event_backtrace_set_id, trace_matching_event ) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                MATDebug.debugSQLRequests("INSERT INTO t_bands ( event_id, event_timestamp, event_pid ) VALUES( ?, ?, ? )");
                MATDebug.debugSQLRequests("INSERT INTO t_usage ( event_id, event_timestamp, event_pid, usage_overhead_memory, usage_use_memory, usage_free_memory ) VALUES ( ?, ?, ?, ?, ?, ? )");
                MATDebug.debugSQLRequests("INSERT INTO t_backtrace_set ( backtrace_set_event_id, backtrace_set_backtraces, backtrace_set_count, backtrace_set_memory_total ) VALUES( ?, ?, ?, ? )");
                MATDebug.debugSQLRequests("INSERT INTO t_backtrace ( backtrace_event_id, backtrace_address, backtrace_filename, backtrace_function, backtrace_line, backtrace_dllname ) VALUES( ?, ?, ?, ?, ?, ? )");
                MATDebug.debugSQLRequests("INSERT INTO t_backtrace_array ( backtrace_array_event_id, backtrace_array_backtrace_set_id, backtrace_array_backtrace_id ) VALUES( ?, ?, ? )");
                MATDebug.debugSQLRequests("INSERT INTO t_band_bins ( band_id, band_bin_size, band_bin_number_of_blocks, band_bin_number_of_frees_blocks ) VALUES( ?, ?, ?, ? )");
                MATDebug.debugSQLRequests("INSERT INTO t_bins ( event_id, event_timestamp, event_pid ) VALUES( ?, ?, ? )");
                MATDebug.debugSQLRequests("SELECT event_id FROM t_traces WHERE event_pointer =  ?  AND trace_matching_event = 0 AND trace_kind IN (2, 1, 7, 4)");
                show++;
            }

            PreparedStatement insertTrace = null;
            PreparedStatement insertError = null;
            PreparedStatement selectLeakCheck = null;

            PreparedStatement insertBands = null;
            PreparedStatement insertBins = null;
            PreparedStatement insertUsage = null;
            PreparedStatement insertBacktraceSet = null;
            PreparedStatement insertBacktrace = null;
            PreparedStatement insertBacktraceArray = null;
            PreparedStatement insertBandBins = null;
            PreparedStatement insertBin = null;
            try {
                insertTrace = conn.prepareStatement("INSERT INTO t_traces ( event_id, event_timestamp, event_pid, trace_kind, trace_allocated_size, trace_requested_size, event_cpu, event_tid, event_pointer, event_trap_function, event_backtrace_set_id, trace_matching_event ) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                insertBands = conn.prepareStatement("INSERT INTO t_bands ( event_id, event_timestamp, event_pid ) VALUES( ?, ?, ? )");
                insertBins = conn.prepareStatement("INSERT INTO t_bins ( event_id, event_timestamp, event_pid ) VALUES( ?, ?, ? )");
                insertUsage = conn.prepareStatement("INSERT INTO t_usage ( event_id, event_timestamp, event_pid, usage_overhead_memory, usage_use_memory, usage_free_memory ) VALUES ( ?, ?, ?, ?, ?, ? )");
                insertBacktraceSet = conn.prepareStatement("INSERT INTO t_backtrace_set ( backtrace_set_event_id, backtrace_set_backtraces, backtrace_set_count, backtrace_set_memory_total ) VALUES( ?, ?, ?, ? )");
                insertBacktrace = conn.prepareStatement("INSERT INTO t_backtrace ( backtrace_event_id, backtrace_address, backtrace_filename, backtrace_function, backtrace_line, backtrace_dllname ) VALUES( ?, ?, ?, ?, ?, ? )");
                insertBacktraceArray = conn.prepareStatement("INSERT INTO t_backtrace_array ( backtrace_array_event_id, backtrace_array_backtrace_set_id, backtrace_array_backtrace_id ) VALUES( ?, ?, ? )");
                insertBandBins = conn.prepareStatement("INSERT INTO t_band_bins ( band_id, band_bin_size, band_bin_number_of_blocks, band_bin_number_of_frees_blocks ) VALUES( ?, ?, ?, ? )");
                // t_bins holds one row per bins event; t_bin holds that event's bins, with bin_id set
                // to the event's ID.
                insertBin = conn.prepareStatement("INSERT INTO t_bin ( bin_id, bin_size, bin_number_of_allocated, bin_number_of_frees ) VALUES( ?, ?, ?, ? )");
                for(int i = 0; i < events.length; i++) {
                    IMemoryEvent event = events[i];
                    try {
	                    // The first matching type wins. An event of none of these types is skipped
	                    // without notice.
	                    if(event instanceof IMemoryErrorEvent) {
	                        // This is prepared lazily, only when this batch contains an error
	                        // event.
	                        if(insertError == null) {
	                            insertError = conn.prepareStatement("INSERT INTO t_errors ( event_id, event_timestamp, event_pid, error_severity, error_operation, error_state, error_message, event_cpu, event_tid, event_pointer, event_trap_function, event_backtrace_set_id, error_allocation_backtrace_set_id ) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");
	                            if(traceEnabled) {
	                                MATDebug.debugSQLRequests("INSERT INTO t_errors ( event_id, event_timestamp, event_pid, error_severity, error_operation, error_state, error_message, event_cpu, event_tid, event_pointer, event_trap_function, event_backtrace_set_id, error_allocation_backtrace_set_id ) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");
	                                show++;
	                            }
	                        }
	                        // The leak check is prepared on the first severity 3 error of this
	                        // call. saveError reads it only for that severity, so it is never null
	                        // there.
	                        if(((IMemoryErrorEvent)event).getSeverity() == 3 && selectLeakCheck == null) {
	                            selectLeakCheck = conn.prepareStatement("SELECT count(*) FROM t_errors WHERE event_pointer = ?");
	                            if(traceEnabled) {
	                                MATDebug.debugSQLRequests("SELECT count(*) FROM t_errors WHERE event_pointer = ?");
	                                show++;
	                            }
	                        }
	                        saveError(conn, insertError, selectLeakCheck, insertBacktraceSet, insertBacktrace, insertBacktraceArray, (IMemoryErrorEvent)event);
	                    }
	                    else if(event instanceof IMemoryUsageEvent) {
	                        saveUsage(conn, insertUsage, (IMemoryUsageEvent)event);
	                    }
	                    else if(event instanceof IMemoryTraceEvent) {
	                        saveTrace(conn, insertTrace, insertBacktraceSet, insertBacktrace, insertBacktraceArray, (IMemoryTraceEvent)event);
	                    }
	                    else if(event instanceof IMemoryBandsEvent) {
	                        saveBandsEvent(conn, insertBands, insertBandBins, (IMemoryBandsEvent)event);
	                    }
	                    else if(event instanceof IMemoryBinsEvent) {
	                        saveBinsEvent(conn, insertBins, insertBin, (IMemoryBinsEvent)event);
	                    }
                    } catch (SQLException e) {
                        // Each event is saved in its own try, so a failing event is logged and
                        // skipped and the loop goes on. A lock timeout only adds a log line. A
                        // lost connection is rethrown, which ends the loop and surfaces as a
                        // DataCollectionException.
                        if (e.getMessage().indexOf("A lock could not be obtained within the time requested") >= 0) {
                            MATCorePlugin.getDefault().log("Skipped memory event due to db timeout");
                            System.err.println("Skipped memory event due to db timeout: " + event.getEventID());
                        }
                        if (e.getMessage().indexOf("No current connection") >= 0) {
                            MATCorePlugin.getDefault().log("MAT: Database connection closed");
                            throw e;
                        }
                        e.printStackTrace();
                   }
                }
            }
            finally {
            	// The commit runs even when the loop is left by an exception, so events saved
            	// before the failure are kept if the commit succeeds.
            	conn.commit();
                // The time is in whole seconds, truncated: 1999 ms prints "1 s".
                MATDebug.debugDMallocTotalRequests("SAVING DONE: " + (System.currentTimeMillis() - start)/1000 + " s, p=" + fPointerMap.size() + " l=" + fBacktraceMap.size() + " b=" + fBacktraceSetMap.size());
                closeStatement(insertTrace);
                closeStatement(insertError);
                closeStatement(selectLeakCheck);
                closeStatement(insertBands);
                closeStatement(insertBins);
                closeStatement(insertUsage);
                closeStatement(insertBacktraceSet);
                closeStatement(insertBacktrace);
                closeStatement(insertBacktraceArray);
                closeStatement(insertBandBins);
                closeStatement(insertBin);
                conn.close();
            }
        }
        catch(SQLException e) {
            throw new DataCollectionException(e);
        }
    }

    private static void closeStatement(Statement statement) throws SQLException {
        if(statement != null) {
            statement.close();
        }
    }

    /**
     * Save an error event
     * @param conn a connection to the database
     * @param insertError insert statement of an error event
     * @param selectLeakCheck a statement that queries the database to know
     *  if the <code>error</code> has already been stored in the database
     * @param insertBacktraceSet statement for adding a backtrace set
     * @param insertBacktrace statement for adding a backtrace
     * @param insertBacktraceArray statement for adding a backtrace array
     * @param error the error event to save
     * @throws SQLException
     */
    protected void saveError(
            Connection conn,
            PreparedStatement insertError,
            PreparedStatement selectLeakCheck,
            PreparedStatement insertBacktraceSet,
            PreparedStatement insertBacktrace,
            PreparedStatement insertBacktraceArray, IMemoryErrorEvent error) throws SQLException
    {
        // Save the first backtrace set
        IBacktraceLocator eventLocator = error.getEventLocator();

        // A severity 3 error is stored only if no error with the same pointer is already in
        // t_errors. That includes rows inserted earlier in this transaction on the same
        // connection. The check comes before any backtrace is saved, so a dropped error leaves no
        // backtrace rows.
        if (error.getSeverity() == 3) {
            // Check if leak has already been discovered
            selectLeakCheck.setLong(1, eventLocator.getPointer().longValue());
            ResultSet countRes = selectLeakCheck.executeQuery();
            // count(*) always yields exactly one row.
            countRes.next();
            long count = countRes.getLong(1);
            if (count > 0) {
                // There is already an entry in the database for this leak
                // drop this new one
                return;
            }
        }
        // Both sets are saved with size 0, so they are linked to the error without changing any
        // set's count or total.
        IBacktrace[] backtraces = eventLocator.getBacktraces();
        long backtraceId = saveBacktraceSet(
                conn,
                insertBacktraceSet,
                insertBacktrace,
                insertBacktraceArray,
                backtraces,
                0);

        // Save the allocation backtrace set.
        IBacktraceLocator allocLocator = error.getAllocationLocator();
        IBacktrace[] ptrBacktraces = allocLocator.getBacktraces();
        long allocationBacktraceId = saveBacktraceSet(
                conn,
                insertBacktraceSet,
                insertBacktrace,
                insertBacktraceArray,
                ptrBacktraces,
                0);

        insertError.setLong( 1, error.getEventID());
        insertError.setLong( 2, error.getTimeStamp());
        insertError.setLong( 3, error.getPID());
        insertError.setInt(  4, error.getSeverity());
        insertError.setInt(  5, error.getOperationType());
        insertError.setInt(  6, error.getState());
        insertError.setString(7, error.getMessage());
        insertError.setInt(  8, error.getCPU());
        insertError.setInt(  9, error.getTID());
        insertError.setLong(10, eventLocator.getPointer().longValue());
        insertError.setString(11, eventLocator.getTrapFunction());
        insertError.setLong(12, backtraceId);
        insertError.setLong(13, allocationBacktraceId);
        insertError.execute();
    }

    /**
     * Save a memory usage event (a.k.a. log update event)
     * @param conn a connection to the database
     * @param insertUsage insert statement for a memory usage event
     * @param usage the usage event to save
     * @throws SQLException
     */
    protected void saveUsage(
            Connection conn,
            PreparedStatement insertUsage,
            IMemoryUsageEvent usage) throws SQLException
    {
        insertUsage.setLong(1, usage.getEventID());
        insertUsage.setLong(2, usage.getTimeStamp());
        insertUsage.setLong(3, usage.getPID());
        insertUsage.setLong(4, usage.getOverheadMemory());
        insertUsage.setLong(5, usage.getUseMemory());
        insertUsage.setLong(6, usage.getFreeMemory());
        insertUsage.execute();
    }

    /**
     * Save a trace event
     * @param conn a connection to the database
     * @param insertTrace insert statement for a trace event
     * @param insertBacktraceSet insert statement for a backtrace set
     * @param insertBacktrace insert statement attached to the <code>insertBacktraceSet</code> statement
     * @param insertBacktraceArray insert statement attached to the <code>insertBacktraceSet</code> statement
     * @param trace trace event to save
     * @throws SQLException
     */
    protected void saveTrace(
            Connection conn,
            PreparedStatement insertTrace,
            PreparedStatement insertBacktraceSet,
            PreparedStatement insertBacktrace,
            PreparedStatement insertBacktraceArray,
            IMemoryTraceEvent trace) throws SQLException
    {
    	long matchingAllocation = 0;

        IBacktraceLocator locator = trace.getEventLocator();
        IBacktrace[] backtraces = locator.getBacktraces();
        long requestedSize = trace.getRequestedSize();
        BigInteger pointer = locator.getPointer();

        // A free adds its requested size negatively to the total of its own backtrace set. A
        // 32-byte free adds -32 and still raises that set's count by one.
        if (!trace.isAllocation()) {
            // Frees count negatively towards the backtrace set total
            requestedSize = -requestedSize;

            // Find corresponding alloc
            Long eventId = (Long)fPointerMap.get(pointer);
            // Matching here works only while the allocation is still in fPointerMap, which holds
            // at most 10000 entries and drops the oldest inserted first. A free that misses is
            // stored with 0 and may be matched by pointer in epilogue.
            if (eventId != null) {
                // Removing the entry keeps a second free of the same pointer from matching the
                // same allocation.
                fPointerMap.remove(pointer);
                matchingAllocation = eventId.longValue();
            }
        } else {
            // Remember this allocation in anticipation of the corresponding free.
            long eventId = trace.getEventID();
            // A later allocation at the same pointer replaces the earlier one, so a free matches
            // the most recent allocation still in the map.
            fPointerMap.put(pointer, eventId);
        }

        long backtraceId = saveBacktraceSet(
                conn,
                insertBacktraceSet,
                insertBacktrace,
                insertBacktraceArray,
                backtraces,
                requestedSize);

        insertTrace.setLong( 1, trace.getEventID());
        insertTrace.setLong( 2, trace.getTimeStamp());
        insertTrace.setLong( 3, trace.getPID());
        insertTrace.setInt(  4, trace.getTraceKind());
        insertTrace.setLong( 5, trace.getAllocatedSize());
        // The requested size is stored as given; only the backtrace set total uses the negated
        // value.
        insertTrace.setLong( 6, trace.getRequestedSize());
        insertTrace.setInt(  7, trace.getCPU());
        insertTrace.setInt(  8, trace.getTID());
        insertTrace.setLong( 9, locator.getPointer().longValue());
        insertTrace.setString(10, locator.getTrapFunction());
        insertTrace.setLong( 11, backtraceId);
        // 0 means no matching allocation has been found yet.
        insertTrace.setLong( 12, matchingAllocation);

        insertTrace.execute();

        // Close matching alloc
        if (!trace.isAllocation() && matchingAllocation > 0) {
        	// This runs after the free row is inserted and links the allocation row back to this
        	// free, so the two rows point at each other.
        	updateMatchingAlloc(conn, matchingAllocation, trace.getEventID());
        }
    }

    /**
     * This prepares and closes its own statement on every call.
     */
    private void updateMatchingAlloc(Connection conn, long allocId, long freeId) throws SQLException {

    	String updateSql = "UPDATE t_traces SET trace_matching_event =  ?  WHERE event_id =  ? ";
    	PreparedStatement pStmt = conn.prepareStatement(updateSql);
    	try {
    		pStmt.setLong( 1, freeId);
    		pStmt.setLong( 2, allocId);
    		MATDebug.debugSQL2Requests(updateSql);
    		pStmt.execute();
    	} finally {
    		pStmt.close();
    	}
    }

    /**
     * Save a band event
     * @param conn a connection to the database
     * @param insertBands insert statement for bands
     * @param insertBandBins insert statement for bins
     * @param bandsEvent band events to save
     * @throws SQLException
     */
    protected void saveBandsEvent(
            Connection conn,
            PreparedStatement insertBands,
            PreparedStatement insertBandBins,
            IMemoryBandsEvent bandsEvent) throws SQLException
    {
        long bandId = bandsEvent.getEventID();
        insertBands.setLong( 1, bandId);
        insertBands.setLong( 2, bandsEvent.getTimeStamp());
        insertBands.setLong( 3, bandsEvent.getPID());

        IMemoryBandsEvent.Band[] bands = bandsEvent.getBands();
        // The schema in createTables declares no foreign keys, so the band bin rows can be
        // inserted before their t_bands row.
        saveBandBins(conn, insertBandBins, bandId, bands);
        insertBands.execute();
    }

    /**
     * Save a binning event
     * @param conn a connection to the database
     * @param insertBins insert statement for <code>binsEvent</code>
     * @param insertBin insert statement for a bin event
     * @param binsEvent bins events to save
     * @throws SQLException
     */
    protected void saveBinsEvent(
            Connection conn,
            PreparedStatement insertBins,
            PreparedStatement insertBin,
            IMemoryBinsEvent binsEvent) throws SQLException
    {
        long binsId = binsEvent.getEventID();
        insertBins.setLong( 1, binsId);
        insertBins.setLong( 2, binsEvent.getTimeStamp());
        insertBins.setLong( 3, binsEvent.getPID());
        IMemoryBinsEvent.Bin[] bins = binsEvent.getBins();
        saveBins(conn, insertBin, binsId, bins);
        insertBins.execute();
    }

    /**
     * Save a backtrace sets
     * @param conn a connection to the database
     * @param insertBacktraceSet insert statement a backtrace set
     * @param insertBacktrace insert statement a backtrace
     * @param insertBacktraceArray insert statement for the array chain backtrace
     * @param backtraces the backtrace set to save
     * @param requestedSize requested size
     * @return the ID of this backtrace set
     * @throws SQLException
     */
    protected long saveBacktraceSet(
            Connection conn,
            PreparedStatement insertBacktraceSet,
            PreparedStatement insertBacktrace,
            PreparedStatement insertBacktraceArray,
            IBacktrace[] backtraces,
            long requestedSize
            ) throws SQLException
    {
        long[] bids;
        // Save all the backtraces and build the key
        BTSet set = null;
        // The key lists the backtrace IDs in frame order, joined by ';'. Example: frames saved as
        // IDs 5, 9 and 12 give "5;9;12"; the same frames in another order form a different set.
        bids = new long[backtraces.length];
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < backtraces.length; i++) {

            bids[i] = saveBacktrace(conn, insertBacktrace, backtraces[i]);
            if(i != 0) {
                buffer.append(';');
            }
            buffer.append(bids[i]);
        }

        // An empty backtrace array leaves the key empty; then no set is stored and 0 is returned.
        if(buffer.length() != 0) {
            Statement stmt;
            ResultSet result;

            String key = buffer.toString();
            set = (BTSet)fBacktraceSetMap.get(key);
            // The database is queried only once the map has been full. LRUMap removes an entry
            // only when its size goes past the limit, so while the size is below the limit, no set
            // saved since the map was last cleared can have been evicted, and a miss means the set
            // is new.
            if(set == null) {
                // Not in the in-memory map
                set = new BTSet();

                // if there are too many entries, check if the entry exists in the database
                if(fBacktraceSetMap.size() >= fBacktraceSetMap.getMaxEntries()) {
                    // Query the set with the key
                    StringBuffer sb = new StringBuffer("SELECT backtrace_set_event_id FROM t_backtrace_set");
                    sb.append(' ').append("WHERE").append(' ').append("backtrace_set_backtraces");
                    sb.append(" = ").append('\'').append(key).append('\'');
                    String sql = sb.toString();
                    MATDebug.debugSQL2Requests(sql);
                    stmt = conn.createStatement();
                    result = stmt.executeQuery(sql);
                    if(result.next()) {
                        set.id = result.getLong("backtrace_set_event_id");
                    }
                    result.close();
                    stmt.close();
                }
            }

            // A zero ID means the key was neither in the map nor found by the database query. A
            // set found only in the database goes to the else-branch with count and total at zero,
            // so from then on they hold only this session's events for that set.
            if (set.id == 0) {
                // Not in the database either
                set.id = getNextBacktraceSetSequence();
                set.totalMemory = requestedSize;
                // Only events with a non-zero size are counted. Error events pass 0, so they
                // register a set without raising its count or total. Example: a new set from a
                // 48-byte allocation gets count 1 and total 48; a later 16-byte free with the same
                // key makes it count 2 and total 32.
                if(requestedSize != 0) {
                    set.count = 1;
                }
                insertBacktraceSet.setLong( 1, set.id);
                insertBacktraceSet.setString( 2, key);
                insertBacktraceSet.setLong( 3, set.count);
                insertBacktraceSet.setLong( 4, set.totalMemory);
                insertBacktraceSet.execute();
                for(int i = 0; i < backtraces.length; i++) {
                    // One t_backtrace_array row is written per frame, and only when the set is
                    // first stored. A backtrace ID repeated in the key gets a row for each
                    // occurrence.
                    insertBacktraceArray.setLong( 1, getNextBacktraceArraySequence());
                    insertBacktraceArray.setLong( 2, set.id);
                    insertBacktraceArray.setLong( 3, bids[i]);
                    insertBacktraceArray.execute();
                }
                // Sets are updated in place in the map; their count and total reach the database
                // only in epilogue.
                fBacktraceSetMap.put(key, set);
            }
            else {
                set.totalMemory += requestedSize;
                if(requestedSize != 0) {
                    set.count++;
                }
                // Putting an existing key again does not move it in the eviction order.
                fBacktraceSetMap.put(key, set);
            }
        }
        // 0 stands for "no backtrace set" in the event tables.
        return set == null? 0: set.id;
    }

    /**
     * The parameter order matches the UPDATE in epilogue: count, total, then the set ID.
     */
    protected void updateBacktraceSet(BTSet set, PreparedStatement updateBacktraceSet) throws SQLException {
        updateBacktraceSet.setLong( 1, set.count);
        updateBacktraceSet.setLong( 2, set.totalMemory);
        updateBacktraceSet.setLong( 3, set.id);
        updateBacktraceSet.execute();

    }

    /**
     * Saves a backtrace in the database and returns its ID
     * @param conn a connection with the database
     * @param insertBacktrace an insert traces statement
     * @param backtrace backtraces to insert
     * @return the ID of <code>backtrace</code>
     * @throws SQLException
     */
    protected long saveBacktrace(Connection conn, PreparedStatement insertBacktrace, IBacktrace backtrace) throws SQLException {
        long bid = 0;

        // Backtraces are uniquely identified by their address.
        String addr = backtrace.getAddress().toString();
        String dll = backtrace.getDLLName();
        if (dll == null) {
            dll ="";
        }
        // Backtraces are keyed by address alone. Two frames with the same address share one ID
        // even if their file, function or DLL differ, and only the first one's columns are stored.
        String key = addr;
        Long id = (Long)fBacktraceMap.get(key);
        if(id == null) {
            // Not in the in-memory map
            // If there are too many entries, check the database
            if( fBacktraceMap.size() >= fBacktraceMap.getMaxEntries()) {
                // Query the backtrace ID with the key (BID)
                StringBuffer sb = new StringBuffer("SELECT backtrace_event_id FROM t_backtrace");
                // The rule is the same as for backtrace sets: the database is consulted only after
                // the map has filled, because before that a miss cannot be an evicted entry. The
                // address is appended in its string form and compared unquoted.
                sb.append(" ").append("WHERE").append(" ").append("backtrace_address");
                sb.append(" = ").append(" ").append(addr);
                String sql = sb.toString();
                MATDebug.debugSQL2Requests(sql);
                Statement stmt = conn.createStatement();
                ResultSet result = stmt.executeQuery(sql);
                if(result.next()) {
                    bid = result.getLong("backtrace_event_id");
                }
                result.close();
                stmt.close();
            }
        }
        else {
            bid = id.longValue();
        }
        // Zero means the address is in neither the map nor, when it was queried, the database; a
        // fresh ID is then taken from the sequence.
        if(bid == 0) {
            // Not in the database either
            bid = getNextBacktraceSequence();

            insertBacktrace.setLong( 1, bid);
            insertBacktrace.setLong( 2, backtrace.getAddress().longValue());
            insertBacktrace.setString( 3, backtrace.getFilename());
            insertBacktrace.setString( 4, backtrace.getFuntionName());
            insertBacktrace.setInt( 5, backtrace.getLineNumber());
            insertBacktrace.setString( 6, backtrace.getDLLName());
            insertBacktrace.execute();
            fBacktraceMap.put(key, new Long(bid));
        }
        else {
            // A database hit is added to the map so that later lookups of the same address skip
            // the query.
            fBacktraceMap.put(key, new Long(bid));
        }
        return bid;
    }

    /**
     * Saves a band and a corresponding bins to the database
     * @param conn a conection with the database
     * @param insertBandBins insert statement for bins
     * @param id ID of the band event
     * @param bands bands to save
     * @throws SQLException
     */
    protected void saveBandBins(Connection conn, PreparedStatement insertBandBins, long id, IMemoryBandsEvent.Band[] bands) throws SQLException
    {
        // A null band array stores no bins; the caller still inserts the t_bands row.
        if(bands == null) {
            return;
        }
        for(int i = 0; i < bands.length; i++) {
            IMemoryBandsEvent.Band band = bands[i];
            // band_id is the event ID of the bands event, the same value stored as event_id in
            // t_bands.
            insertBandBins.setLong(1, id);
            insertBandBins.setLong(2, band.size);
            insertBandBins.setLong(3, band.totalBlocks);
            insertBandBins.setLong(4, band.freesBlocks);
            insertBandBins.execute();
        }
    }

    /**
     * Saves the bins of one bins event into t_bin, one row per bin, each keyed by the event ID. A
     * null array stores nothing.
     */
    protected void saveBins(Connection conn, PreparedStatement insertBin, long id, IMemoryBinsEvent.Bin[] bins) throws SQLException
    {
        if(bins == null) {
            return;
        }
        for(int i = 0; i < bins.length; i++) {
            IMemoryBinsEvent.Bin bin = bins[i];
            insertBin.setLong(1, id);
            insertBin.setLong(2, bin.size);
            insertBin.setLong(3, bin.nAllocate);
            insertBin.setLong(4, bin.nFree);
            insertBin.execute();
        }
    }

    /**
     * Sums the traces that have no matching event, allocations and frees alike, per backtrace set
     * into t_backtrace_outstanding_set, one row per backtrace set ID. At most 2000 such rows are
     * read. A set already in the table, from an earlier import into the session, has its row
     * updated.
     */
    protected void saveOutstandingBacktraces(Connection conn) throws SQLException, DataCollectionException {

        Map map = new HashMap();

        // This yields "SELECT event_backtrace_set_id, trace_requested_size FROM t_traces"; the
        // WHERE clause added below keeps rows whose trace_matching_event is 0.
        String s = MessageFormat.format("SELECT {0} FROM t_traces",
        		new Object[] {
        			"event_backtrace_set_id" + "," + " " + "trace_requested_size",
        			});

        StringBuffer sqlBuffer = new StringBuffer(s);
        sqlBuffer.append(" ").append("WHERE").append(" ").append("trace_matching_event");
        sqlBuffer.append(" = ").append(0);

        PreparedStatement insertOutstandingBacktraceSet = conn.prepareStatement("INSERT INTO t_backtrace_outstanding_set ( backtrace_set_event_id, backtrace_set_backtraces, backtrace_set_count, backtrace_set_memory_total ) VALUES( ?, ?, ?, ? )");
        PreparedStatement updateOutstandingBacktraceSet = conn.prepareStatement(BACKTRACE_OUTSTANDING_SET_UPDATE_CMD);

        String sql = sqlBuffer.toString();
        MATDebug.debugSQLRequests(sql);
        Statement stmt = conn.createStatement();
        ResultSet result = stmt.executeQuery(sql);

        BTSet btSet;
        long backtraceSetId;
        int requestedSize;
        Long key;
        int rows = 1;
        while(result.next()) {
            backtraceSetId = result.getLong("event_backtrace_set_id");
            key = new Long(backtraceSetId);
            requestedSize = result.getInt("trace_requested_size");
            btSet = (BTSet)map.get(key);
            if(btSet == null) {
                btSet = new BTSet();
                btSet.id = backtraceSetId;
                // The backtrace text is fetched once per distinct set ID; later rows with the same
                // ID only raise its count and total.
                btSet.backtraces = getBacktraceSetId(conn, backtraceSetId);
                btSet.count = 1;
                btSet.totalMemory = requestedSize;
                map.put(key, btSet);
            } else {
                btSet.count++;
                btSet.totalMemory += requestedSize;
            }
            // At most 2000 outstanding traces are processed
            if( rows == 2000) {
                // rows starts at 1 and is checked after the row has been added, so at most 2000
                // rows are summed.
                break;
            }
            rows++;
        }
        stmt.close();
        result.close();

       Collection collection =  map.values();
       Iterator iterator = collection.iterator();
       while (iterator.hasNext()) {
            btSet = (BTSet)iterator.next();
            updateBacktraceSet(btSet, updateOutstandingBacktraceSet);
            if (updateOutstandingBacktraceSet.getUpdateCount() > 0) {
                continue;
            }
            insertOutstandingBacktraceSet.setLong( 1, btSet.id);
            insertOutstandingBacktraceSet.setString( 2, btSet.backtraces);
            insertOutstandingBacktraceSet.setLong( 3, btSet.count);
            insertOutstandingBacktraceSet.setLong( 4, btSet.totalMemory);
            insertOutstandingBacktraceSet.execute();
       }
       insertOutstandingBacktraceSet.close();
       updateOutstandingBacktraceSet.close();
    }

    /**
     * Execute a SQL statement ignoring SQLExceptions or not (depending on <code>silent</code>)
     * @param statement the statement to execute
     * @param sql the statement to sql
     * @param silent <code>true</code> if SQL exceptions should be ignored
     * @return the update count, or -1 in case of exception
     */
    private int executeUpdate(Statement statement, String sql, boolean silent) {
        MATDebug.debugSQLRequests(sql);
        try {
            return statement.executeUpdate(sql);
        }
        catch(SQLException exception) {
            if(!silent) {
                exception.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * Execute a SQL statement and output the exception stack trace
     * upon exception
     * @param statement
     * @param sql
     * @return the update count, or -1 in case of exception
     */
    private int executeUpdate(Statement statement, String sql) {
        return executeUpdate(statement, sql, false);
    }

    /**
     * Create all the needed indexes for a better performance
     * @param conn a connection to the database
     * @throws SQLException
     */
    protected void createIndexes(Connection conn) throws SQLException {
        Statement statement = conn.createStatement();
        executeUpdate(statement, "CREATE INDEX TRACE_POINTER_INDEX ON t_traces(event_pointer)");
        // The index is dropped first, silently, so it can be recreated when it already exists. The
        // other CREATE INDEX calls just print an error in that case.
        executeUpdate(statement, "DROP INDEX TRACE_BACKTRACE_SET_ID_INDEX", true);
        executeUpdate(statement, "CREATE INDEX TRACE_BACKTRACE_SET_ID_INDEX ON t_traces(event_backtrace_set_id)");
        executeUpdate(statement, "CREATE INDEX BACKTRACE_ADDRESS_INDEX ON t_backtrace(backtrace_address,backtrace_dllname)");
        executeUpdate(statement, "CREATE INDEX BACKTRACE_SET_BACKTRACE_INDEX ON t_backtrace_set(backtrace_set_backtraces)");
        executeUpdate(statement, "DROP INDEX BACKTRACE_ARRAY_BACKTRACE_ID_INDEX", true);
        executeUpdate(statement, "CREATE INDEX BACKTRACE_ARRAY_BACKTRACE_ID_INDEX ON t_backtrace_array(backtrace_array_backtrace_id)");
        executeUpdate(statement, "CREATE INDEX BACKTRACE_ARRAY_BACKTRACE_SET_ID_INDEX ON t_backtrace_array(backtrace_array_backtrace_set_id)");
        statement.close();
    }


    /**
     * Create all the needed tables
     * @param props connection properties for the database
     * @throws SQLException
     */
    protected void createTables(Properties props) throws SQLException {
        Connection conn = getConnection(true, props);
        Statement statement = conn.createStatement();
        // Errors are printed, not thrown, so against a database that already has some of these
        // tables the others are still created.
        executeUpdate(statement, "CREATE TABLE t_errors ( event_id BIGINT NOT NULL, event_timestamp BIGINT NOT NULL, event_pid BIGINT , error_severity INT , error_operation INT , error_state INT , error_message VARCHAR(255), event_cpu INT, event_tid INT, event_pointer BIGINT, event_trap_function VARCHAR(255), event_backtrace_set_id BIGINT, error_allocation_backtrace_set_id BIGINT, PRIMARY KEY (event_id) )");
        executeUpdate(statement, "CREATE TABLE t_traces ( event_id BIGINT NOT NULL, event_timestamp BIGINT NOT NULL, event_pid BIGINT, trace_kind INT, trace_allocated_size BIGINT, trace_requested_size BIGINT, event_cpu INT, event_tid INT, event_pointer BIGINT, event_trap_function VARCHAR(255), event_backtrace_set_id BIGINT, trace_matching_event BIGINT, PRIMARY KEY (event_id) )");
        executeUpdate(statement, "CREATE TABLE t_usage ( event_id BIGINT NOT NULL, event_timestamp BIGINT NOT NULL, event_pid BIGINT, usage_overhead_memory BIGINT, usage_use_memory BIGINT, usage_free_memory BIGINT, PRIMARY KEY (event_id) )");
        executeUpdate(statement, "CREATE TABLE t_bands ( event_id BIGINT NOT NULL, event_timestamp BIGINT NOT NULL, event_pid BIGINT, PRIMARY KEY (event_id) )");
        executeUpdate(statement, "CREATE TABLE t_band_bins ( band_id BIGINT, band_bin_size BIGINT, band_bin_number_of_blocks BIGINT, band_bin_number_of_frees_blocks BIGINT )");
        executeUpdate(statement, "CREATE TABLE t_bins ( event_id BIGINT NOT NULL, event_timestamp BIGINT NOT NULL, event_pid BIGINT, PRIMARY KEY (event_id) )");
        executeUpdate(statement, "CREATE TABLE t_bin ( bin_id BIGINT, bin_size BIGINT, bin_number_of_allocated BIGINT, bin_number_of_frees BIGINT )");
        executeUpdate(statement, "CREATE TABLE t_backtrace ( backtrace_event_id BIGINT NOT NULL, backtrace_address BIGINT, backtrace_filename VARCHAR(255), backtrace_function VARCHAR(10000), backtrace_line INT, backtrace_dllname VARCHAR(255), PRIMARY KEY (backtrace_event_id) )");
        executeUpdate(statement, "CREATE TABLE t_backtrace_set ( backtrace_set_event_id BIGINT NOT NULL, backtrace_set_backtraces VARCHAR(10000), backtrace_set_count BIGINT, backtrace_set_memory_total BIGINT, PRIMARY KEY (backtrace_set_event_id) )");
        executeUpdate(statement, "CREATE TABLE t_backtrace_outstanding_set ( backtrace_set_event_id BIGINT NOT NULL, backtrace_set_backtraces VARCHAR(10000), backtrace_set_count BIGINT, backtrace_set_memory_total BIGINT, PRIMARY KEY (backtrace_set_event_id) )");
        executeUpdate(statement, "CREATE TABLE t_backtrace_array ( backtrace_array_event_id BIGINT NOT NULL, backtrace_array_backtrace_set_id BIGINT, backtrace_array_backtrace_id BIGINT, PRIMARY KEY (backtrace_array_event_id) )");
        statement.close();
        conn.close();
    }

    private void dropView(Connection conn, String viewName) throws SQLException {

    	String sql = new StringBuilder("DROP VIEW "
    			).append(viewName).toString();

    	MATDebug.debugSQLRequests(sql);
    	Statement stmt = conn.createStatement();
    	stmt.execute(sql);
    	stmt.close();
    }

    private void createTraceMatchingFreesView(Connection conn, String viewName) throws SQLException {

    	// Free traces (kinds 3, 8, 5) that have a matching allocation
    	String sql = new StringBuilder("CREATE VIEW "
    			).append(viewName).append(" AS SELECT event_id, trace_matching_event FROM t_traces WHERE trace_kind IN (3, 8, 5) AND trace_matching_event <>  0").toString();

    	MATDebug.debugSQLRequests(sql);
    	Statement stmt = conn.createStatement();
    	stmt.execute(sql);
    	stmt.close();
    }

    private void createTraceNonMatchingFreesView(Connection conn, String viewName) throws SQLException {
    	// A failure to create the view is ignored; the SELECT that reads it then fails if no view
    	// of that name exists.
    	try {
	    	// Free traces (kinds 3, 8, 5) without a matching allocation
	    	String sql = new StringBuilder("CREATE VIEW "
	    			).append(viewName).append(" AS SELECT event_id, event_pointer FROM t_traces WHERE trace_kind IN  (3, 8, 5) AND trace_matching_event =  0").toString();

	    	MATDebug.debugSQLRequests(sql);
	    	Statement stmt = conn.createStatement();
	    	stmt.execute(sql);
	    	stmt.close();
    	} catch(SQLException e) {

    	}
    }

    private void createTraceNonMatchingAllocsView(Connection conn, String viewName) throws SQLException {

    	try {
	    	// Allocation traces (kinds 1, 4, 2, 7) without a matching free
	    	String sql = new StringBuilder("CREATE VIEW "
	    			).append(viewName).append(" AS SELECT event_id, event_pointer FROM t_traces WHERE trace_kind IN  (1, 4, 2, 7) AND trace_matching_event =  0").toString();

	    	MATDebug.debugSQLRequests(sql);
	    	Statement stmt = conn.createStatement();
	    	stmt.execute(sql);
	    	stmt.close();
    	} catch(SQLException e) {

    	}
    }

    /**
     * Search all the matching allocations for each available free and update the database accordingly.
     * @param conn a database connection
     * @throws SQLException
     */
    private void updateMatchingAllocs(Connection conn) throws SQLException {

    	String matchingFreesTableName 			= "t_matching_frees";
    	String nonMatchingFreesTableName 		= "t_non_matching_frees";
    	String nonMatchingAllocsTableName 		= "t_non_matching_allocs";

        // Links an event to its matching event
    	String updateSql = "UPDATE t_traces SET trace_matching_event =  ?  WHERE event_id =  ? ";
    	MATDebug.debugSQLRequests(updateSql);
    	PreparedStatement pStmt = conn.prepareStatement(updateSql);
    	try {
    		// First pass: for every free already linked at save time, the allocation's
    		// trace_matching_event is set to the free's ID. Parameter 1 is the free and parameter
    		// 2 the allocation it names.
    		createTraceMatchingFreesView(conn, matchingFreesTableName);
        	String sql = "SELECT event_id, trace_matching_event FROM " + matchingFreesTableName;
        	MATDebug.debugSQLRequests(sql);
            Statement stmt = conn.createStatement();
            ResultSet result = stmt.executeQuery(sql);
            long id, matched_id;
            while(result.next()) {
                id = result.getLong("event_id");
                matched_id = result.getLong("trace_matching_event");
                pStmt.setLong( 1, id);
                pStmt.setLong( 2, matched_id);
                pStmt.execute();
            }
            result.close();
            stmt.close();
    	} finally {
    		// The view is dropped whether or not the pass succeeded. If the drop itself fails,
    		// that exception replaces any earlier one and the second pass does not run.
    		dropView(conn, matchingFreesTableName);
    	}

    	try {
    		createTraceNonMatchingFreesView(conn, nonMatchingFreesTableName);
    		createTraceNonMatchingAllocsView(conn, nonMatchingAllocsTableName);
    		String sql = "SELECT event_id, event_pointer FROM " + nonMatchingFreesTableName;
    		String sql2 = "SELECT event_id FROM " + nonMatchingAllocsTableName + " " + "WHERE" + " " + "event_pointer" + " = " + " ? ";
    		MATDebug.debugSQLRequests(sql);
    		MATDebug.debugSQLRequests(sql2);
    		Statement stmt = conn.createStatement();
    		PreparedStatement pStmt2 = conn.prepareStatement(sql2);
    		ResultSet result = stmt.executeQuery(sql);
    		try {
                long idFree, idAlloc;
                long pointer;
	            // Second pass: each unmatched free is paired with an unmatched allocation at the
	            // same pointer, and both rows are updated to point at each other. The allocation
	            // view is read again on every query, so a paired allocation drops out and is not
	            // handed to a later free. When several allocations share a pointer, which one is
	            // taken is not ordered.
	            while(result.next()) {
	                idFree = result.getLong("event_id");
	                pointer = result.getLong("event_pointer");
	                pStmt2.setLong( 1, pointer);
	                ResultSet result1 = pStmt2.executeQuery();
	                if(result1.next()) {
	                    idAlloc = result1.getLong("event_id");
	                    pStmt.setLong(1, idFree);
	                    pStmt.setLong(2, idAlloc);
	                    pStmt.execute();
	                    pStmt.setLong(1, idAlloc);
	                    pStmt.setLong(2, idFree);
	                    pStmt.execute();
	                }
	                result1.close();
	        	}
    		} finally {
	            result.close();
	            pStmt2.close();
	            stmt.close();
    		}
    	} finally {
	    	// Failures while closing the statement or dropping the views are printed, not thrown.
	    	try {
	    		pStmt.close();
	    		dropView(conn, nonMatchingFreesTableName);
	    		dropView(conn, nonMatchingAllocsTableName);
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }

    public synchronized void prologue() throws DataCollectionException {
    }

    /**
     * Continues the id sequences after the rows already stored, so that events added to a session
     * read back from its database do not collide with them. MAX over an empty table gives 0.
     */
    protected void continueSequences() throws SQLException {
        Connection conn = getConnection(true, null);
        Statement stmt = conn.createStatement();
        fTraceSequencer = getMax(stmt, "SELECT MAX(event_id) FROM t_traces");
        fErrorSequencer = getMax(stmt, "SELECT MAX(event_id) FROM t_errors");
        fUsageSequencer = getMax(stmt, "SELECT MAX(event_id) FROM t_usage");
        fBandsSequencer = getMax(stmt, "SELECT MAX(event_id) FROM t_bands");
        fBinsSequencer = getMax(stmt, "SELECT MAX(event_id) FROM t_bins");
        fBacktraceSequencer = getMax(stmt, "SELECT MAX(backtrace_event_id) FROM t_backtrace");
        fBacktraceSetSequencer = getMax(stmt, "SELECT MAX(backtrace_set_event_id) FROM t_backtrace_set");
        fBacktraceArraySequencer = getMax(stmt, "SELECT MAX(backtrace_array_event_id) FROM t_backtrace_array");
        stmt.close();
        conn.close();
    }

    private long getMax(Statement stmt, String sql) throws SQLException {
        MATDebug.debugSQLRequests(sql);
        ResultSet result = stmt.executeQuery(sql);
        result.next();
        long max = result.getLong(1);
        result.close();
        return max;
    }

    /**
     * The order matters. Set counters are written before the outstanding summary, and indexes are
     * created before the pointer lookups of the matching pass. Matching runs last, once t_traces
     * is no longer being filled. Each step's SQL errors are printed and the next step still runs.
     */
    public synchronized void epilogue() throws DataCollectionException {
        Connection conn = null;
        try {

            MATDebug.debugSQLRequests("EPILOGUE START");
            setIndexing(true);
            conn = getConnection(false, null);
            // Clear the in-memory maps to save memory resources
            fBacktraceMap.clear();
            // Only the set map is still needed below, to write back counts and totals.
            fPointerMap.clear();

            try {
                // Only sets still in the map are written back. A set evicted earlier keeps the
                // count and total it was inserted with.
                if(!fBacktraceSetMap.isEmpty()) {
                    // Update all the backtrace sets at once
                    MATDebug.debugSQLRequests("UPDATE t_backtrace_set SET backtrace_set_count =  ? , backtrace_set_memory_total =  ? WHERE backtrace_set_event_id =  ? ");
                    PreparedStatement updateBacktraceSet = conn.prepareStatement("UPDATE t_backtrace_set SET backtrace_set_count =  ? , backtrace_set_memory_total =  ? WHERE backtrace_set_event_id =  ? ");
                    Iterator iterator = fBacktraceSetMap.values().iterator();
                    while (iterator.hasNext()) {
                        BTSet set = (BTSet) iterator.next();
                        updateBacktraceSet(set, updateBacktraceSet);
                    }
                    updateBacktraceSet.close();
                    fBacktraceSetMap.clear();
                }
            } catch(SQLException e) {
            	e.printStackTrace();
            }

            // Create all the indexes to improve search performance
            createIndexes(conn);

            // Save the outstanding backtraces
            try {
                // This runs before updateMatchingAllocs, so traces matched only by that later
                // pointer pass are still counted as outstanding.
                saveOutstandingBacktraces(conn);
            } catch(SQLException e) {
            	e.printStackTrace();
            }

            // Update all the values for trace_matching_event now that the table
            // is not used for insertion anymore.
            try {
                updateMatchingAllocs(conn);
            } catch(SQLException e) {
            	e.printStackTrace();
            }

            // A single commit covers every step above, including steps that printed an error.
            conn.commit();
            conn.close();
        }
        catch(SQLException e) {
            e.printStackTrace();
        }
        finally {
            if(conn != null) {
                try {
                    conn.close();
                } catch(SQLException e) {
                    e.printStackTrace();
                }
            }
            // This runs on every path, so the maps end up empty and indexing is off even when a
            // step failed. State change event 128 is fired in all cases.
            fBacktraceMap.clear();
            fBacktraceSetMap.clear();
            fPointerMap.clear();
            setIndexing(false);
            MATDebug.debugSQLRequests("EPILOGUE DONE");
            getDataCollection().fireStateChangeEvent(getDataCollection(), 128);
        }
    }

    /**
     * Surrounds a SQL text value by single quotes
     * @param text text to be quoted
     * @return the quoted text
     */
    protected String sqlQuote(String text) {
        // Single quotes are replaced by '_' rather than escaped, so "it's" becomes 'it_s' and the
        // stored text differs from the input.
        if(text.indexOf('\'') >= 0) {
            text = text.replace('\'', '_');
        }
        return new StringBuilder("'").append(text).append("'").toString();
    }
}
