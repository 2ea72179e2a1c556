/*
 * Translates query attribute maps into SQL over a collected memory session's tables (traces,
 * errors, usage, bands, bins and backtraces) and runs it through JDBC. Each public query method
 * writes its SELECT by hand. The process*Conditions helpers then append AND-joined WHERE fragments
 * to a shared StringBuffer, and t_backtrace_array and t_backtrace are added to FROM whenever a
 * binary or file filter brings in their join conditions. Count and maximum queries read one value
 * and close the connection, statement and result set. List and statistics queries instead hand all
 * three, still open, to an iterator. Backtraces and backtrace-set strings are cached per id in two
 * synchronized maps shared by every caller, and every SQL statement built here runs through
 * executeQuery, which logs its text and duration.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IErrorStatistics;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.ITraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.impl.Backtrace;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.impl.ErrorStatistics;
import com.alrarix.tools.ide.mat.core.collection.impl.TraceStatistics;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Abstract: subclasses supply getConnection, while table and column names are written as literal
 * strings here; SORTING_ASC comes in through the inherited constants.
 */
public abstract class SQLDataCollector extends SQLDataCollectorPersistency implements SQLConstants {
		
	/**
	 * Cache from backtrace id (a Long) to the Backtrace built by getBacktrace, an LRUMap of size
	 * 20000 wrapped by Collections.synchronizedMap, so each single get and put is synchronized
	 * while a lookup followed by a put is two separate steps.
	 */
	Map fWorkingBacktrace = Collections.synchronizedMap(new LRUMap(20000));
	/**
	 * Cache from backtrace set id (a Long) to its ';'-separated backtrace id string; both
	 * getBacktraces(Connection, long) and getBacktraceSetId read and fill it, so a lookup by one
	 * serves the other.
	 */
	Map fWorkingBacktraceSet = Collections.synchronizedMap(new LRUMap(20000));
	
	/**
	 * The config argument is not used, and this constructor always turns background processing
	 * off.
	 */
	public SQLDataCollector(IDataCollection data, Properties config) {
		this(data, false);
	}

	/**
	 * The background processing flag is passed straight to SQLDataCollectorPersistency.
	 */
	public SQLDataCollector(IDataCollection data, boolean doBackgroundProcessing) {
		super(data, doBackgroundProcessing);
	}

	/**
	 * Every query in this class asks for a writable connection with a null config, except
	 * printDbProperties, which asks for a read-only one; callers either close the returned
	 * connection themselves or pass it to an iterator.
	 */
	@Override
	protected abstract Connection getConnection(boolean writable, Properties config) throws SQLException;

	/**
	 * Builds a plain-text report of driver name and version, database product and version,
	 * catalogs and connection warnings. Any exception is caught and dropped, so a failure returns
	 * whatever text was appended before it, possibly an empty string.
	 */
	public String printDbProperties() {
		StringBuffer buffer = new StringBuffer();
		try 
		{
			Connection conn = getConnection(false, null);
			DatabaseMetaData dm = conn.getMetaData();

			buffer.append("Driver Information\n");
			buffer.append("\tDriver Name: "+ dm.getDriverName()).append("\n");
			buffer.append("\tDriver Version: "+ dm.getDriverVersion()).append("\n");
			buffer.append("\nDatabase Information ");
			buffer.append("\tDatabase Name: "+ dm.getDatabaseProductName()).append("\n");
			buffer.append("\tDatabase Version: "+ dm.getDatabaseProductVersion()).append("\n");
			buffer.append("Avalaible Catalogs ").append("\n");
			// The first column of each catalog row is its name, written one per line.
			ResultSet rs = dm.getCatalogs();
			while (rs.next()) {
				buffer.append("\tcatalog: "+ rs.getString(1)).append("\n");
			} 

			// Walks the connection's warning chain through getNextWarning; each warning's string
			// form is appended with no separator between them.
			SQLWarning warnings = conn.getWarnings();
			while (warnings != null) {
				buffer.append(warnings);
				warnings = warnings.getNextWarning();
			}

			rs.close();
			closeConnection(conn); 
		} 
		catch(Exception e) 
		{
		}
		return buffer.toString();
	}

	/** 
	 * Returns <code>true</code> if the properties are for an activity
	 * in the whole session (and not for a model object).
	 * <p>
	 * If any of the properties contains a binary name, file name,
	 * process id, or thread id, then it's not a session property.
	 * 
	 * @param attributes The properties for the iterator.
	 * @return <code>true</code> if the properties are for an activity
	 * in the whole session (and not for a model object).
	 */
	private boolean isForSession(Map attributes) {
		// Tests process, thread, binary and file in that order, and any match makes this a
		// model-object query. Example: attributes whose only filter is pid 42 make isForProcess
		// true, so this returns false.
		if (isForProcess(attributes)) return false;
		if (isForTid(attributes)) return false;
		if (isForBinary(attributes)) return false;
		if (isForFile(attributes)) return false;
		// it is for the whole session
		return true;
	}

	/** 
	 * Returns <code>true</code> if the properties describe a problem
	 * occuring in a process (by pid).
	 * 
	 * @param attributes The properties for the iterator.
	 * @return <code>true</code> is the activity is for a process.
	 */
	private boolean isForProcess(Map attributes) {
		long pid = SQLDataCollector.this.getQueryEventPID(attributes);
		// Any nonzero pid counts, a negative one included, whereas processEventConditions adds an
		// event_pid condition only for a pid above 0.
		if (pid != 0)  return true;
		return false;
	}
	
	/** 
	 * Returns <code>true</code> if the properties describe a problem
	 * occuring in a thread (by tid).
	 * 
	 * @param attributes The properties for the iterator.
	 * @return <code>true</code> is the activity is for a thread.
	 */
	private boolean isForTid(Map attributes) {
		long tid = getQueryEventTID(attributes);
		// Nonzero counts here as well, so a thread filter alone sends usage queries to the
		// trace-based path.
		if (tid != 0) return true;
		return false;
	}

	/** 
	 * Returns <code>true</code> if the properties describe a problem
	 * occuring in an binary (.DLL or .SO or .EXE).
	 * 
	 * @param attributes The properties for the iterator.
	 * @return <code>true</code> if the activity is for a binary.
	 */
	private boolean isForBinary(Map attributes) {
		// A null or empty collection means no binary filter; the query methods use this same test
		// to decide whether to add t_backtrace_array and t_backtrace to FROM.
		Collection l = getQueryEventBinaryName(attributes);
		if (l != null && l.size() > 0) return true;
		return false;
	}

	/** 
	 * Returns <code>true</code> if the properties describe a problem
	 * occuring in a file (any file in the file system).
	 * 
	 * @param attributes The properties for the iterator.
	 * @return <code>true</code> if the activity is for a file.
	 */
	private boolean isForFile(Map attributes) {
		// Same rule as isForBinary, for file names; the two tests together decide whether the
		// backtrace tables are joined.
		Collection l = getQueryEventFileName(attributes);
		if (l != null && l.size() > 0) return true;
		return false;
	}

	/**
	 * Process the conditions for the backtrace.
	 * 
	 * @param attributes
	 * @param props
	 * @param tableName
	 */
	private void processBacktraceConditions(Map attributes, StringBuffer props, String tableName) {
		// A positive backtrace set id selects that set directly, takes precedence over the binary
		// and file filters, and adds no join conditions.
		long backtraceSetId = getLong(attributes, "event_backtrace_set_id");
		SqlQueryBuffer btquery = new SqlQueryBuffer();
		
		if (backtraceSetId > 0) {
			// support the ability to select a particular backtrace set
			btquery.aColumn(tableName, "event_backtrace_set_id");
			btquery.aEqValue(backtraceSetId);
		} else {
			// select on the backtrace set and the filenames
			Collection binaries = getQueryEventBinaryName(attributes);
			Collection files = getQueryEventFileName(attributes);
			// With neither binaries nor files there is nothing to filter, so props is left
			// untouched.
			if ((binaries == null || binaries.size() == 0) &&
					(files == null || files.size() == 0)) {
				return;
			}
			// Links the row's backtrace set to t_backtrace_array. The caller must list
			// t_backtrace_array and t_backtrace in FROM, which the query methods do when isForFile
			// or isForBinary holds.
			btquery.append("(");
			btquery.aColumn(tableName, "event_backtrace_set_id");
			btquery.aEqColumn("t_backtrace_array", "backtrace_array_backtrace_set_id");
			// For t_errors the parenthesised OR also accepts a link through the error's allocation
			// backtrace set, so an error matches when either of its two sets holds a matching
			// frame.
			if (tableName == "t_errors") {
				// we should test on the allocation backtrace for errors
				btquery.append(" OR ");
				btquery.aColumn(tableName, "error_allocation_backtrace_set_id");
				btquery.aEqColumn("t_backtrace_array","backtrace_array_backtrace_set_id");
			}
			btquery.append(")");
			btquery.append(" AND ");
			// Each array entry is then linked to its t_backtrace row, so the name filters below
			// apply to the frames of the linked set.
			btquery.aColumn("t_backtrace_array","backtrace_array_backtrace_id");
			btquery.aEqColumn("t_backtrace", "backtrace_event_id");
			// Each name list becomes one condition through aOrListQuoted. The two conditions are
			// ANDed and both apply to the same joined t_backtrace row.
			if (binaries != null && binaries.size() > 0) {
				btquery.aAnd().aOrListQuoted(SqlQueryBuffer.cColumn("t_backtrace", "backtrace_dllname"), binaries);
			}
			if (files != null && files.size() > 0) {
				btquery.aAnd().aOrListQuoted(SqlQueryBuffer.cColumn("t_backtrace", "backtrace_filename"), files);				
			}
		}
		// AND is prefixed only when earlier conditions exist, so the fragment is also valid as the
		// first WHERE term.
		if (props.length() > 0) {
			props.append(" AND ");
		}
		props.append(btquery.toString());
	}

	/**
	 * Joins the traces to their backtraces when grouping by a backtrace column and no file or
	 * binary condition has already added that join.
	 */
	private void processGroupBacktraceJoin(Map attributes, StringBuffer props, String groupColumn) {
		// A join is needed when the GROUP BY column lives in t_backtrace. It is skipped under a
		// file or binary filter, the case in which processBacktraceConditions adds these join
		// conditions when no backtrace set id is given.
		if (!isForFile(attributes) && !isForBinary(attributes) && (groupColumn.equals("backtrace_dllname") || groupColumn.equals("backtrace_filename"))) {
			SqlQueryBuffer join = new SqlQueryBuffer();
			// The t_traces table name is fixed, so this helper fits only the trace queries; the
			// caller adds both backtrace tables to FROM for these group columns.
			join.aColumn("t_traces", "event_backtrace_set_id");
			join.aEqColumn("t_backtrace_array", "backtrace_array_backtrace_set_id");
			join.append(" AND ");
			join.aColumn("t_backtrace_array", "backtrace_array_backtrace_id");
			join.aEqColumn("t_backtrace", "backtrace_event_id");
			if (props.length() > 0) {
				props.append(" AND ");
			}
			props.append(join.toString());
		}
	}

	/**
	 * Process the conditions for the event.
	 * 
	 * @param attributes
	 * @param props
	 */
	void processEventConditions(Map attributes, StringBuffer props) {
		// A null map adds nothing to props.
		if (attributes == null) return;
		long id = getQueryEventID(attributes);
		// A positive event id is an exact match, and every other event filter in the map is then
		// ignored.
		if (id > 0) {
			if (props.length() > 0) {
				props.append(" AND ");
			}
			props.append(' ').append("event_id").append(" = ").append(id);
		} else {
			long fromEventID = getQueryEventIDFrom(attributes);
			long toEventID = getQueryEventIDTo(attributes);
			long pid = getQueryEventPID(attributes);
			long timestamp = getQueryEventTimestamp(attributes);
			long fromTimestamp = getQueryEventTimestampFrom(attributes);
			long toTimestamp = getQueryEventTimestampTo(attributes);
			long cpu = getQueryEventCPU(attributes);
			// in.event_id is the list preprocessAttributes stores for retained traces. A missing
			// or empty list adds no condition at all rather than an empty IN.
			Collection inID = getList(attributes, "in.event_id");

			SqlQueryBuffer btquery = new SqlQueryBuffer();

			if (inID != null && inID.size() > 0) {
				btquery.aOptAnd();
				btquery.aColumn("event_id");
				btquery.append(" IN ").append(SqlQueryBuffer.cInList(inID));
			}
			// Reversed bounds are swapped: from 50 and to 10 become event_id >= 10 and event_id <=
			// 50. A bound of zero or less counts as absent.
			if (toEventID > 0 && fromEventID > 0 && toEventID < fromEventID) {
				long temp = fromEventID;
				fromEventID = toEventID;
				toEventID = temp;
			}
			if (fromEventID > 0) {
				btquery.aOptAnd();
				btquery.aColumn("event_id");
				btquery.append(" >= ").append(fromEventID);
			}
			if (toEventID > 0) {
				btquery.aOptAnd();
				btquery.aColumn("event_id");
				btquery.append(" <= ").append(toEventID);
			}
			// pid and cpu filter only when positive.
			if (pid > 0) {
				btquery.aOptAnd();
				btquery.aColumn("event_pid");
				btquery.aEqValue(pid);
			}
			if (cpu > 0) {
				btquery.aOptAnd();
				btquery.aColumn("event_cpu");
				btquery.aEqValue(cpu);
			}
			// An exact timestamp wins over the from/to range, which is read only when timestamp is
			// zero or less. The range gets the same swap as event ids, e.g. from 900 and to 300
			// give >= 300 and <= 900.
			if (timestamp > 0) {
				btquery.aOptAnd();
				btquery.aColumn("event_timestamp");
				btquery.aEqValue(timestamp);
			} else {
				if (toTimestamp > 0 && fromTimestamp > 0 && toTimestamp < fromTimestamp) {
					long f = fromTimestamp;
					fromTimestamp = toTimestamp;
					toTimestamp = f;
				}
				if (fromTimestamp > 0) {
					btquery.aOptAnd();
					btquery.aColumn("event_timestamp").append(" >= ").append(fromTimestamp);
				}
				if (toTimestamp > 0) {
					btquery.aOptAnd();
					btquery.aColumn("event_timestamp").append(" <= ").append(toTimestamp);
				}
			}
			// Thread ids come as a list and are combined by aOrListValues, so an event matches
			// when its event_tid is any listed value.
			Collection<String> tidList = getList(attributes, "event_tid");
			if ((tidList != null) && (tidList.size() > 0)) 
			{
				btquery.aOptAnd().aOrListValues("event_tid", tidList);
			}
			// Everything collected in btquery is joined to earlier props with a single AND.
			if (props.length() > 0) {
				props.append(" AND ");
			}
			props.append(btquery.toString());
		}
	}

	/**
	 * Appends trace-level filters (kind, requested and allocated size, pointer range, matching
	 * flag) and then the backtrace filters for t_traces, each joined with AND.
	 */
	private void processTraceConditions(Map attributes, StringBuffer props) {
		if (attributes == null) return;
		// A null kinds array means no kind filter.
		int[] kinds = getQueryTraceKind(attributes);
		long fromRequestedSize = getQueryTraceRequestedSizeFrom(attributes);
		long toRequestedSize = getQueryTraceRequestedSizeTo(attributes);
		long requestedSize = getQueryTraceRequestedSize(attributes);
		boolean hideMatchingAllocation = getQueryTraceHideMatchingAllocation(attributes);
		long fromPointer = getQueryEventPointerFrom(attributes);
		long toPointer = getQueryEventPointerTo(attributes);
		
		// support the fact that pointer can be unique
		// and deprecated
		if (fromPointer == 0 && toPointer == 0) {
			// When neither pointer bound is set, the single event_pointer value becomes both
			// bounds, an equality range: event_pointer 4096 gives >= 4096 and <= 4096, while 0
			// still means no filter.
			fromPointer = toPointer = getLong(attributes, "event_pointer");
		}
		
		if (kinds != null) {
			if (props.length() > 0) {
				props.append(" AND ");
			}
			// One kind compares with '=', several use an IN list; kinds {3, 5} give trace_kind IN
			// (3, 5).
			if (kinds.length == 1) {
				props.append("trace_kind").append(" = ").append(kinds[0]);
			} else if (kinds.length > 0) {
				props.append("trace_kind").append(" IN ");
				props.append("(");
				for (int i = 0; i < kinds.length; i++) {
					if (i != 0) {
						props.append(",").append(" "); 
					}
					props.append(kinds[i]);
				}
				props.append(")");
			}
		}

		if (requestedSize > 0) {
			// the reuqested size is valid, not the from/to values
			if (props.length() > 0) {
				props.append(" AND ");
			}
			props.append("trace_requested_size").append(" = ").append(requestedSize);
		} else {
			// The size bounds are used as given, with no swap, and each applies only when
			// positive.
			if (fromRequestedSize > 0) {
				if (props.length() > 0) {
					props.append(" AND ");
				}
				props.append("trace_requested_size").append(" >= ").append(fromRequestedSize);
			}
			if (toRequestedSize > 0) {
				if (props.length() > 0) {
					props.append(" AND ");
				}
				props.append("trace_requested_size").append(" <= ").append(toRequestedSize);
			}
		}
		
		// The allocated size supports only an exact match, taken only when positive.
		long actualSize = getLong(attributes, "trace_allocated_size");
		if (actualSize > 0) {
			if (props.length() > 0) {
				props.append(" AND ");
			}
			props.append("trace_allocated_size").append(" = ").append(actualSize);
		}
		
		if (fromPointer > 0) {
			if (props.length() > 0) {
				props.append(" AND ");
			}
			props.append("event_pointer").append(" >= ").append(fromPointer);
		}
		if (toPointer > 0) {
			if (props.length() > 0) {
				props.append(" AND ");
			}
			props.append("event_pointer").append(" <= ").append(toPointer);
		}
		// Hiding matching allocations keeps only traces whose trace_matching_event is 0.
		if (hideMatchingAllocation) {
			if (props.length() > 0) {
				props.append(" AND ");
			}
			props.append("trace_matching_event").append(" = ").append(0);
		}
		// Backtrace conditions come last and may add join conditions, so callers add the backtrace
		// tables to FROM when isForFile or isForBinary holds.
		processBacktraceConditions(attributes, props, "t_traces");
	}

	/**
	 * Process the sort order of the events.
	 * 
	 * @param attributes
	 * @param props
	 */
	private void processEventsOrder(Map attributes, StringBuffer props) {
		// Null attributes leave props empty, and callers then order by event_id.
		if (attributes == null) return;
		// getPreffixedAttrs must return a List because it is cast for Collections.reverse. After
		// the reverse, the last key returned becomes the primary sort term: keys [sort.event_pid,
		// sort.event_timestamp] give ORDER BY event_timestamp first, then event_pid.
		Collection sortAttrs = getPreffixedAttrs(attributes, "sort.");
		Collections.reverse((List) sortAttrs);
		for (Iterator iterator = sortAttrs.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			addSortOrderKey(attributes, props, key);
		}
	}

	/**
	 * Process the sort order for the trace groupby.
	 * 
	 * @param attributes
	 * @param props
	 * @param groupColumn
	 */
	private void processEventsGroupOrder(Map attributes, StringBuffer props, String groupColumn) {
		// Only sort keys that make sense after GROUP BY are used: counts, the average and maximum
		// requested size, and the group column itself. Every other key is dropped.
		if (attributes == null) return;
		
		Collection sortAttrs = getPreffixedAttrs(attributes, "sort.");
		Collections.reverse((List) sortAttrs);
		for (Iterator iterator = sortAttrs.iterator(); iterator.hasNext();) 
		{
			String key = (String) iterator.next();
			String column = key.substring("sort.".length());
			// Any key ending in .count takes its direction from the sort.count attribute, not from
			// the key itself, and sorts by COUNT(event_id).
			if (key.endsWith(".count"))
			{
				addSortOrderColumn(attributes, props, "sort.count", "event_id");
			}
			else
			{
				if (key.equals("sort.avg.trace_requested_size"))
				{
					// With the bare column trace_requested_size, addSortOrderColumn wraps it into
					// AVG(trace_requested_size); the .max. key below gives
					// MAX(trace_requested_size).
					addSortOrderColumn(attributes, props, "sort.avg.trace_requested_size", "trace_requested_size");
				}
				else if (key.equals("sort.max.trace_requested_size"))
				{
					addSortOrderColumn(attributes, props, "sort.max.trace_requested_size", "trace_requested_size");
				}
				else if (column.equals(groupColumn))
				{
					addSortOrderColumn(attributes, props, key, column);
				}
			}
		}
	}

	/**
	 * Used for ungrouped lists, where count keys have no meaning; the text after 'sort.' is taken
	 * as the column name.
	 */
	private void addSortOrderKey(Map attributes, StringBuffer props, String key) {
		String column = key.substring("sort.".length());

		// ignore '.count'
		// e.g. 'sort.event_id.count'
		if (key.endsWith(".count")) return;
		
		// For 'sort.avg.trace_requested_size' the column is 'avg.trace_requested_size', which
		// addSortOrderColumn reduces to the plain column.
		addSortOrderColumn(attributes, props, key, column);
	}

	/**
	 * A value of 0 means no sorting on this key, and terms are separated by ' , '.
	 */
	private void addSortOrderColumn(Map attributes, StringBuffer props, String key, String column) 
	{
		long value = getLong(attributes, key);
		String sortColumn = column;
		if (value != 0) 
		{
			if (props.length() > 0) 
			{
				props.append(" , ");
			}
			// The aggregate is chosen from the key, and the column decides between wrapping and
			// stripping. A column already prefixed with avg. or max. came from addSortOrderKey and
			// is unwrapped ('max.trace_requested_size' becomes 'trace_requested_size'). A bare
			// column from the group path is wrapped (MAX(trace_requested_size)).
			if (key.endsWith(".count"))
			{
				sortColumn = new StringBuilder("COUNT").append("(").append(column).append(")").toString();				
			}
			else if (key.contains(".avg."))
			{
				if (column.contains("avg."))
					sortColumn = column.replaceFirst("avg\\.", "");
				else
					sortColumn = new StringBuilder("AVG").append("(").append(column).append(")").toString();				
			}
			else if (key.contains(".max."))
			{
				if (column.contains("max."))
					sortColumn = column.replaceFirst("max\\.", "");
				else
					sortColumn = new StringBuilder("MAX").append("(").append(column).append(")").toString();				
			}
				
			// Only a value equal to SORTING_ASC sorts ascending; any other nonzero value sorts
			// descending.
			if (value == SORTING_ASC.longValue()) {
				props.append(sortColumn).append(" ").append("ASC"); 
			} else {
				// otherwise it's DESC
				props.append(sortColumn).append(" ").append("DESC"); 
			}
		}
	}

	/**
	 * Builds a severity condition (only when positive) and an exact message condition (only when
	 * non-empty), then adds backtrace filters against t_errors. AND is inserted only when both
	 * props and the new fragment are non-empty.
	 */
	private void processErrorConditions(Map attributes, StringBuffer props) {
		SqlQueryBuffer buf = new SqlQueryBuffer();
		long severity = getQueryErrorSeverity(attributes);
		if (severity > 0) {
			buf.aColumn("error_severity").aEqValue(severity);
		}
		String message = getString(attributes, "error_message");
		if (message != null && message.length() > 0) {
			buf.aOptAnd();
			buf.aColumn("error_message").aEqString(message);
		}
		if (props.length() > 0 && buf.toString().length() > 0) {
			props.append(" AND ");
		}
		props.append(buf.toString());
		processBacktraceConditions(attributes, props, "t_errors");
	}

	/**
	 * For both sort values, 1 means ascending, any other nonzero value descending and 0 no sort.
	 * Count is appended before memory total, so count is the primary key when both are set.
	 */
	private void processBacktraceSetOrder(Map attributes, StringBuffer props)
	{
		long countSorting = getQueryBacktraceSetSortCount(attributes);
		long memorySorting = getQueryBacktraceSetSortMemoryTotal(attributes);
		if (countSorting != 0) {
			if (props.length() > 0) {
				props.append(" , ");
			}
			if (countSorting == 1L) {
				props.append("backtrace_set_count").append(" ").append("ASC");
			} else {
				props.append("backtrace_set_count").append(" ").append("DESC");
			}
		}
		if (memorySorting != 0) {
			if (props.length() > 0) {
				props.append(" , ");
			}
			if (memorySorting == 1L) {
				props.append("backtrace_set_memory_total").append(" ").append("ASC");
			} else {
				props.append("backtrace_set_memory_total").append(" ").append("DESC");
			}
		}
	}

	/**
	 * Null attributes count every row of t_usage.
	 */
	public long getMemoryUsageCount(Map attributes) throws DataCollectionException {
		long count = 0;
		// attributes restricted to a process, thread, binary or file are served from the traces
		if (attributes!= null && !isForSession(attributes)) {
			// getTraceUsageCount returns 1 whatever the attributes.
			return getTraceUsageCount(attributes);
		}
		try {
			StringBuffer sqlBuffer = new StringBuffer("SELECT COUNT(*) AS ROWCOUNT FROM t_usage");
			StringBuffer props = new StringBuffer();
			if (attributes != null) {
				processEventConditions(attributes, props);
			}
			if (props.length() > 0) {
				sqlBuffer.append(' ').append("WHERE").append(" ").append(props.toString());
			}
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			String sql = sqlBuffer.toString();
			ResultSet result = executeQuery(stmt, sql);
			// COUNT(*) always yields exactly one row, so next() needs no check here.
			result.next();
			count = result.getLong("ROWCOUNT");
			result.close();
			stmt.close();
			conn.close();
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
		return count;
	}

	/**
	 * Largest usage_free_memory among the matching t_usage rows. With no rows MAX is SQL NULL, and
	 * getInt then returns 0.
	 */
	public int getMemoryUsageMaxFreed(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT MAX(usage_free_memory) AS MAXCOUNT FROM t_usage");
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		if (props.length() > 0) {
			sqlBuffer.append(" ").append("WHERE").append(" ").append(props.toString());
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			int count = result.getInt("MAXCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Mirrors getMemoryUsageMaxFreed on usage_use_memory, including the 0 result when no rows
	 * match.
	 */
	public int getMemoryUsageMaxUsed(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT MAX(usage_use_memory) AS MAXCOUNT FROM t_usage");
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		if (props.length() > 0) {
			sqlBuffer.append(" ").append("WHERE").append(" ").append(props.toString());
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			int count = result.getInt("MAXCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Builds no SQL here; TraceUsageEventIterator receives this collector and the attributes.
	 */
	public IMemoryEventIterator getTraceUsage(Map attributes) throws DataCollectionException {
		return new TraceUsageEventIterator(this, attributes);
	}	

	public int getTraceUsageCount(Map attributes) throws DataCollectionException {
		return 1;
	}


	/**
	 * Iterates t_usage rows ordered by event_id and then timestamp; non-session attributes go to
	 * getTraceUsage instead.
	 */
	public IMemoryEventIterator getMemoryUsage(Map attributes) throws DataCollectionException {
		// attributes restricted to a process, thread, binary or file are served from the traces
		if (attributes!= null && !isForSession(attributes)) {
			return getTraceUsage(attributes);
		}
		StringBuffer sqlBuffer = new StringBuffer("SELECT * FROM t_usage");
		StringBuffer props = new StringBuffer();
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		if (props.length() > 0) {
			sqlBuffer.append(" ").append("WHERE").append(" ").append(props.toString());
		}
		sqlBuffer.append(" ").append("ORDER BY").append(" ").append("event_id").append(",").append("event_timestamp");
		try {
			Connection conn = getConnection(true, null);
			// Scroll-insensitive and read-only; the connection, statement and result set stay open
			// here and are owned by MemoryUsageEventIterator.
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			String sql = sqlBuffer.toString();
			ResultSet result = executeQuery(stmt, sql);
			return new MemoryUsageEventIterator(this, conn, stmt, result);
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Counts trace rows after preprocessAttributes, which may add an in.event_id list for
	 * trace_retained; when the resulting map is null no WHERE is added.
	 */
	public long getMemoryTracesCount(Map attributes) throws DataCollectionException {
		attributes = preprocessAttributes(attributes);
		StringBuffer sqlBuffer = new StringBuffer("SELECT COUNT(*) AS ROWCOUNT FROM t_traces");
		if (attributes != null) {
			StringBuffer props = new StringBuffer();
			processEventConditions(attributes, props);
			processTraceConditions(attributes, props);
			
			// The backtrace tables are added to FROM under the same test that makes
			// processBacktraceConditions join them when no backtrace set id is given.
			if (isForFile(attributes) || isForBinary(attributes)) {
				sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
			}
			
			if (props.length() > 0) {
				sqlBuffer.append(' ').append("WHERE").append(" ").append(props.toString());
			}
		}
		try {
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			String sql = sqlBuffer.toString();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			long count = result.getLong("ROWCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Largest allocated size among traces of kinds 2, 1, 7 and 4, the same kind list the
	 * outstanding-trace query uses. Only event conditions apply, not trace conditions, and null
	 * attributes still keep the kind filter.
	 */
	public int getMemoryTraceMaxAllocated(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT MAX(trace_allocated_size) AS MAXCOUNT FROM t_traces");
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		// The WHERE always begins with the kind list, so event conditions follow with a leading
		// AND.
		sqlBuffer.append(" ").append("WHERE").append(" ").append("trace_kind").append(" IN ");
		sqlBuffer.append("(");
		sqlBuffer.append(2).append(",").append(" ");
		sqlBuffer.append(1).append(",").append(" ");
		sqlBuffer.append(7).append(",").append(" ");
		sqlBuffer.append(4);
		sqlBuffer.append(")");
		if (props.length() > 0) {
			sqlBuffer.append(" AND ").append(props.toString());
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			int count = result.getInt("MAXCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Same query shape as getMemoryTraceMaxAllocated, over trace kinds 3, 8 and 5 and still
	 * reading trace_allocated_size.
	 */
	public int getMemoryTraceMaxFreed(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT MAX(trace_allocated_size) AS MAXCOUNT FROM t_traces");
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		sqlBuffer.append(" ").append("WHERE").append(" ").append("trace_kind").append(" IN ");
		sqlBuffer.append("(");
		sqlBuffer.append(3).append(",").append(" ");
		sqlBuffer.append(8).append(",").append(" ");
		sqlBuffer.append(5);
		sqlBuffer.append(")");
		if (props.length() > 0) {
			sqlBuffer.append(" AND ").append(props.toString());
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			int count = result.getInt("MAXCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Groups filtered traces by groupColumn. Each row carries MAX(event_id), COUNT(event_id), the
	 * group value, and AVG and MAX of requested size, in that order.
	 */
	public IMemoryEventIterator getMemoryGroupTraces(Map attributes, String groupColumn) throws DataCollectionException {
		// groupColumn is inserted into the SQL text as is, so it must name a column of t_traces or
		// of the backtrace tables.
		attributes = preprocessAttributes(attributes);
		StringBuffer fields = new StringBuffer();
		fields.append("MAX").append("(").append("event_id").append(")");
		fields.append(",").append("COUNT").append("(").append("event_id").append(")");
		fields.append(",").append(groupColumn);
		fields.append(",").append("AVG").append("(").append("trace_requested_size").append(")");
		fields.append(",").append("MAX").append("(").append("trace_requested_size").append(")");
		
		String s = MessageFormat.format("SELECT {0} FROM t_traces", fields.toString());
		SqlQueryBuffer sqlBuffer = new SqlQueryBuffer();
		sqlBuffer.append(s);

		// The backtrace tables are needed both for file or binary filters and for grouping by
		// backtrace_dllname or backtrace_filename. In the grouping case without a filter,
		// processGroupBacktraceJoin supplies the join conditions.
		if (isForFile(attributes) || isForBinary(attributes) || groupColumn.equals("backtrace_dllname") || groupColumn.equals("backtrace_filename")) {
			sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
		}
		StringBuffer props = new StringBuffer();
		processEventConditions(attributes, props);
		processTraceConditions(attributes, props);
		processGroupBacktraceJoin(attributes, props, groupColumn);
		if (props.length() > 0) {
			sqlBuffer.sp().append("WHERE").append(" ").append(props.toString());
		}
		// GROUP BY must precede ORDER BY; props is reset so the sort terms are built apart from
		// the WHERE terms.
		sqlBuffer.sp().append("GROUP").sp().append("BY").sp().aColumn(groupColumn);
		
		props = new StringBuffer();
		processEventsGroupOrder(attributes, props, groupColumn);
		if (props.length() > 0) {
			String col = props.toString();
			
			sqlBuffer.append(" ").append("ORDER BY").append(" ").append(col);
		} else {
			// Without sort attributes, rows come ordered by the group value.
			sqlBuffer.append(" ").append("ORDER BY").append(" ").append(groupColumn);
		}
		try {
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			String sql = sqlBuffer.toString();
			ResultSet result = executeQuery(stmt, sql);
			// The attributes and groupColumn go to the iterator together with the open connection,
			// statement and result.
			return new MemoryTraceGroupEventIterator(this, conn, stmt, result, attributes, groupColumn);
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Counts distinct values of groupColumn using the same FROM and WHERE construction as
	 * getMemoryGroupTraces; keep the two in step when changing either.
	 */
	public int getMemoryGroupTracesCount(Map attributes, String groupColumn) throws DataCollectionException {
		attributes = preprocessAttributes(attributes);
		// get count of group query
		StringBuffer fields = new StringBuffer();
		fields.append("COUNT(DISTINCT(").append(groupColumn).append("))").append(" ");
		String s = MessageFormat.format("SELECT {0} FROM t_traces", fields.toString());
		SqlQueryBuffer sqlBuffer = new SqlQueryBuffer();
		sqlBuffer.append(s);

		if (isForFile(attributes) || isForBinary(attributes) || groupColumn.equals("backtrace_dllname") || groupColumn.equals("backtrace_filename")) {
			sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
		}
		StringBuffer props = new StringBuffer();
		processEventConditions(attributes, props);
		processTraceConditions(attributes, props);
		processGroupBacktraceJoin(attributes, props, groupColumn);
		if (props.length() > 0) {
			sqlBuffer.sp().append("WHERE").append(" ").append(props.toString());
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			// The count is read by position because its column has no alias.
			int count = result.getInt(1);
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Error counterpart of getMemoryGroupTraces, with rows of MAX(event_id), COUNT(event_id) and
	 * the group value. There is no preprocessAttributes step and no group join, so groupColumn
	 * must name a column in FROM: t_errors, plus the backtrace tables when a file or binary filter
	 * adds them.
	 */
	public IMemoryEventIterator getMemoryGroupErrors(Map attributes, String groupColumn) throws DataCollectionException
	{
		StringBuffer fields = new StringBuffer();
		fields.append("MAX").append("(").append("event_id").append(")").append(",").append(" ");
		fields.append("COUNT").append("(").append("event_id").append(")").append(",").append(" ");
		fields.append(groupColumn).append(" ");
				
		String s = MessageFormat.format("SELECT {0} FROM t_errors", fields.toString());
		SqlQueryBuffer sqlBuffer = new SqlQueryBuffer();
		sqlBuffer.append(s);
		
		if (isForFile(attributes) || isForBinary(attributes))
		{
			sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
		}
		StringBuffer props = new StringBuffer();
		// processEventConditions returns early on null by itself; processErrorConditions has no
		// such check, so it runs only for a non-null map.
		processEventConditions(attributes, props);
		if (attributes != null) {
			processErrorConditions(attributes, props);
		}
		if (props.length() > 0) 
		{
			sqlBuffer.sp().append("WHERE").append(" ").append(props.toString());
		}
		sqlBuffer.sp().append("GROUP").sp().append("BY").sp().aColumn(groupColumn);
		
		props = new StringBuffer();
		// Same sort handling as the trace grouping, with rows falling back to the group value
		// order.
		processEventsGroupOrder(attributes, props, groupColumn);
		if (props.length() > 0) {
			String col = props.toString();
			
			sqlBuffer.append(" ").append("ORDER BY").append(" ").append(col);
		} else {
			sqlBuffer.append(" ").append("ORDER BY").append(" ").append(groupColumn);
		}
		try 
		{
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			String sql = sqlBuffer.toString();
			ResultSet result = executeQuery(stmt, sql);
			return new MemoryErrorGroupEventIterator(this, conn, stmt, result, attributes, groupColumn);
		} 
		catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		}
	}	
	
	/**
	 * Counts distinct group values of errors under the same FROM and WHERE rules as
	 * getMemoryGroupErrors.
	 */
	public int getMemoryGroupErrorsCount(Map attributes, String groupColumn) throws DataCollectionException 
	{
		StringBuffer fields = new StringBuffer();
		fields.append("COUNT(DISTINCT(").append(groupColumn).append("))").append(" ");
		String s = MessageFormat.format("SELECT {0} FROM t_errors", fields.toString());
		SqlQueryBuffer sqlBuffer = new SqlQueryBuffer();
		sqlBuffer.append(s);
		
		if (isForFile(attributes) || isForBinary(attributes))
		{
			sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
		}
		
		StringBuffer props = new StringBuffer();
		processEventConditions(attributes, props);
		if (attributes != null) {
			processErrorConditions(attributes, props);
		}

		if (props.length() > 0) 
		{
			sqlBuffer.sp().append("WHERE").append(" ").append(props.toString());
		}
		
		try 
		{
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			int count = result.getInt(1); 
			result.close();
			stmt.close();
			conn.close();
			
			return count;
		} 
		catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		}			
	}


	/**
	 * Returns function(event_id) for each group of filtered traces. preprocessAttributes calls it
	 * with MAX and event_pointer, giving the highest event id per pointer. It never calls
	 * preprocessAttributes itself, so that call cannot recurse.
	 */
	public Collection<Long> getMemoryTraceIds(Map attributes, String function, String groupColumn) throws DataCollectionException {
		StringBuffer fields = new StringBuffer();
		fields.append(function+"(").append("event_id").append(")");
		fields.append(",").append(groupColumn);
		
		String s = MessageFormat.format("SELECT {0} FROM t_traces", fields.toString());
		SqlQueryBuffer sqlBuffer = new SqlQueryBuffer();
		sqlBuffer.append(s);
		
		StringBuffer props = new StringBuffer();
		processEventConditions(attributes, props);
		processTraceConditions(attributes, props);
		
		if (isForFile(attributes) || isForBinary(attributes)) {
			sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
		}
		
		if (props.length() > 0) {
			sqlBuffer.append(' ').append("WHERE").append(" ").append(props.toString());
		}
		
		// There is no ORDER BY, so which groups fall within the id limit depends on the row order
		// the database returns.
		sqlBuffer.sp().append("GROUP").sp().append("BY").sp().aColumn(groupColumn);
		
		try {
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			String sql = sqlBuffer.toString();
			ResultSet result = executeQuery(stmt, sql);
			
			// the number of ids read is limited so that queries using them stay manageable
			{
				Collection<Long> res = new ArrayList<>();
				// At most 1001 ids are kept; the loop ends at the first false next() or once 1001
				// rows have been read.
				for (int i = 0; result.next() && i < 1001; i++) 
				{
					res.add(result.getLong(1));
				}
				result.close();
				stmt.close();
				conn.close();
				return res;
			} 
		} catch (SQLException e) {
			// The stack trace is printed before the exception is wrapped.
			e.printStackTrace();
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Lists filtered traces with caller-chosen fields or a fixed set of twelve columns, ordered by
	 * the sort attributes or by event_id, and limited by maxRows.
	 */
	public IMemoryEventIterator getMemoryTraces(Map attributes) throws DataCollectionException {
		attributes = preprocessAttributes(attributes);
		StringBuffer sqlBuffer = new StringBuffer("SELECT * FROM t_traces");
		boolean noBacktrace = false;
		String[] fieldNames = null;
		if (attributes != null) {
			
			// Requested field names are qualified with t_traces, keeping them unambiguous when the
			// backtrace tables are joined.
			fieldNames = getQueryTraceFieldNames(attributes);
			if(fieldNames != null && fieldNames.length > 0)
			{
				// DISTINCT collapses the repeated rows a trace gets when the backtrace join
				// matches several of its frames.
				StringBuffer sb = new StringBuffer();
				sb.append("DISTINCT").append(" ");
				for (int i = 0; i < fieldNames.length; i++)
				{
					if(i>0)
					{
						sb.append(", ");
					}
					sb.append("t_traces").append('.').append(fieldNames[i]);
				}
				
				String s = MessageFormat.format("SELECT {0} FROM t_traces", sb.toString());
				sqlBuffer = new StringBuffer(s);
			}
			else
			{
				// The default list names only t_traces columns, and DISTINCT plays the same role
				// as above.
				StringBuffer sb = new StringBuffer();
				sb.append("DISTINCT").append(" ").append("event_id").append(",").append(" ");
				sb.append("event_timestamp").append(",").append(" ");
				sb.append("event_pid").append(",").append(" ");
				sb.append("trace_kind").append(",").append(" ");
				sb.append("trace_allocated_size").append(",").append(" ");
				sb.append("trace_requested_size").append(",").append(" ");
				sb.append("event_cpu").append(",").append(" ");
				sb.append("event_tid").append(",").append(" ");
				sb.append("event_pointer").append(",").append(" ");
				sb.append("event_trap_function").append(",").append(" ");
				sb.append("event_backtrace_set_id").append(",").append(" ");
				sb.append("trace_matching_event");
				
				String s = MessageFormat.format("SELECT {0} FROM t_traces", sb.toString());
				sqlBuffer = new StringBuffer(s);
			}						
			
			// noBacktrace is passed to the iterator and stays false for null attributes.
			noBacktrace = getQueryEventNoBacktraces(attributes);
			StringBuffer props = new StringBuffer();
			processEventConditions(attributes, props);
			processTraceConditions(attributes, props);
			
			if (isForFile(attributes) || isForBinary(attributes)) {
				sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
			}
			
			if (props.length() > 0) {
				sqlBuffer.append(' ').append("WHERE").append(" ").append(props.toString());
			}
		}
		// Sort terms are built for null attributes too; processEventsOrder then adds nothing, and
		// event_id becomes the order.
		StringBuffer props = new StringBuffer();
		processEventsOrder(attributes, props);
		if (props.length() > 0) {
			sqlBuffer.append(" ").append("ORDER BY").append(" ").append(props.toString());
		} else {
			sqlBuffer.append(" ").append("ORDER BY").append(" ").append("event_id");
		}
		try {
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// The row limit must be set before the query executes; a value of zero or less leaves
			// it unset.
			processMaxRows(stmt, attributes);
			String sql = sqlBuffer.toString();
			ResultSet result = executeQuery(stmt, sql);
			// Only null selects the default-column constructor, so an empty fieldNames array still
			// goes to the fieldNames constructor.
			if(fieldNames != null)
			{
				return new MemoryTraceEventIterator(this, conn, stmt, result, noBacktrace, fieldNames);
			}
			else
			{
				return new MemoryTraceEventIterator(this, conn, stmt, result, noBacktrace);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new DataCollectionException(e);
		}
	}

	/** 
	 * Process some "session" properties to properties "ready for memory objects".
	 * 
	 * @param attributes The properties on the iterator.
	 * @return The preprocessed properties.
	 * @throws DataCollectionException
	 */
	@SuppressWarnings("unchecked")
	private Map preprocessAttributes(Map attributes) throws DataCollectionException {
		// retained only travces are not known directly, therefore we find their id
		if (getBoolean(attributes, "trace_retained")) {
			// For trace_retained, the highest event id per event_pointer (at most 1001 of them)
			// becomes the in.event_id list. processEventConditions turns it into an IN condition
			// unless an exact event id is set, and an empty list adds no restriction.
			Collection<Long> ids = getMemoryTraceIds(attributes, "MAX", "event_pointer");
			// The caller's map is copied into a new LinkedHashMap before in.event_id is added, so
			// the original is left unchanged.
			attributes = new LinkedHashMap(attributes);
			attributes.put("in.event_id", ids);
		}
		return attributes;
	}

	/**
	 * Runs four queries on one connection: distinct kind count, trace count per kind, distinct
	 * requested-size count, and trace count per size and kind. The first and third are read and
	 * closed here. The second and fourth stay open inside TraceStatKindIterator and
	 * TraceStatSizeIterator, which share the connection.
	 */
	public ITraceStatistics getTraceStatistics(Map attributes) throws DataCollectionException {
		int sizeCount = 0;
		int kindCount = 0;

		IMemoryEventIterator kindIterator;
		IMemoryEventIterator sizeIterator;
		
		StringBuffer props;
		StringBuffer propsSort;
		try 
		{
			StringBuffer sqlBuffer = new StringBuffer();
			String sql;
			Statement stmt;
			ResultSet result;

			Connection conn = getConnection(true, null);
			// props and sort trace statistics on Filter
			props = new StringBuffer();
			propsSort = new StringBuffer();
			if (attributes != null) 
			{
				processEventConditions(attributes, props);
				processTraceConditions(attributes, props);
				// propsSort orders only the last query; the other three ignore it.
				processEventsOrder(attributes, propsSort);
			}

			//query thats count kind of summary elements
			sqlBuffer.setLength(0);
			sqlBuffer.append("SELECT").append(" ").append("COUNT").append("(").append("DISTINCT");
			sqlBuffer.append(" ").append("trace_kind").append(")").append(" ").append("AS");
			sqlBuffer.append(" ").append("MAXCOUNT").append(" ").append("FROM").append(" ");
			formFilteredTracesSelectFrom(sqlBuffer, attributes, props);
			
			sql = sqlBuffer.toString();
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);
			
			// next() is checked, so an empty result leaves kindCount at 0.
			if(result.next())
			{
				kindCount = result.getInt("MAXCOUNT");
			}
			result.close();
			stmt.close();
	
			// query that count each kind of summary element size kind
			sqlBuffer.setLength(0);
			sqlBuffer.append("SELECT").append(" ").append("trace_kind").append(",");
			sqlBuffer.append(" ").append("COUNT").append("(").append("trace_kind").append(")");
			sqlBuffer.append(" ").append("AS").append(" ").append("TRACES_COUNT_KIND");
			sqlBuffer.append(" ").append("FROM").append(" ");
			formFilteredTracesSelectFrom(sqlBuffer, attributes, props);
			sqlBuffer.append(" ").append("GROUP").append(" ").append("BY").append(" ").append("trace_kind");
			
			sql = sqlBuffer.toString();
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);
			kindIterator =new TraceStatKindIterator(this, conn, stmt, result);
	
			//query that count amount of summary elements
			sqlBuffer.setLength(0);
			sqlBuffer.append("SELECT").append(" ").append("COUNT").append("(").append("DISTINCT");
			sqlBuffer.append(" ").append("trace_requested_size").append(")").append(" ").append("AS");
			sqlBuffer.append(" ").append("TRACES_COUNT_REQUESTED_SIZE").append(" ").append("FROM").append(" ");
			formFilteredTracesSelectFrom(sqlBuffer, attributes, props);
			
			sql = sqlBuffer.toString();
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);
			if(result.next())
			{
				sizeCount = result.getInt("TRACES_COUNT_REQUESTED_SIZE");
			}
			result.close();
			stmt.close();

			// query thats that count each common kind of summary element size kind
			sqlBuffer.setLength(0);
			sqlBuffer.append("SELECT").append(" ");
			sqlBuffer.append("trace_requested_size").append(",");
			sqlBuffer.append(" ").append("trace_kind").append(",").append(" ");
			sqlBuffer.append("COUNT").append("(").append("trace_requested_size").append(")");
			sqlBuffer.append(" ").append("AS").append(" ").append("TRACES_COUNT_REQUESTED_SIZE").append(" ");
			sqlBuffer.append("FROM").append(" "); 
			formFilteredTracesSelectFrom(sqlBuffer, attributes, props);
			
			// Grouping by size and kind gives one row per pair; size 16 seen with two different
			// kinds yields two rows.
			sqlBuffer.append(" ").append("GROUP").append(" ").append("BY").append(" ").append("trace_requested_size");
			sqlBuffer.append(",").append("trace_kind");
			
			if (propsSort.length() > 0) {
				sqlBuffer.append(" ").append("ORDER BY").append(" ").append(propsSort.toString());
			}
			sql = sqlBuffer.toString();
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);
			sizeIterator = new TraceStatSizeIterator(this, conn, stmt, result);
			
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
		
		return new TraceStatistics(kindIterator, kindCount, sizeIterator, sizeCount);
	}

	// Appends the traces table, restricted to the backtrace sets of the filtered traces when filtering.
	private void formFilteredTracesSelectFrom(StringBuffer sqlBuffer, Map attributes, StringBuffer props) {
			// Filtering picks the backtrace set ids of the filtered traces and then keeps every
			// trace in those sets, so the statistics cover all traces sharing a set with a match.
			// Example: if trace 7 matches and shares set 3 with trace 9, trace 9 is counted as
			// well.
			if (isForFile(attributes) || isForBinary(attributes) || props.length() > 0) 
			{
				sqlBuffer.append("t_traces").append(" ").append("WHERE").append(" ");
				sqlBuffer.append("event_backtrace_set_id").append(" ").append("IN").append(" ");
				sqlBuffer.append("(").append("SELECT").append(" ").append("DISTINCT").append(" ").append("event_backtrace_set_id").append(" ").append("FROM") .append(" ");
				sqlBuffer.append("t_traces");
				// Inside the subquery, the backtrace tables are added when the file or binary
				// conditions join them.
				if (isForFile(attributes) || isForBinary(attributes)) 
				{
					sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
				} 
				
				if (props.length() > 0) 
				{
					sqlBuffer.append(" ").append("WHERE").append(" ").append(props.toString());
				}
				sqlBuffer.append(")");				
			}
			else
			{
				// With no filter, the outer query reads all of t_traces.
				sqlBuffer.append("t_traces");
			}
		}

	/**
	 * Counts error rows under event and error conditions; COUNT(event_id) skips rows whose
	 * event_id is NULL.
	 */
	public int getMemoryErrorsCount(Map attributes) throws DataCollectionException {
		StringBuffer sqlBuffer = new StringBuffer("SELECT COUNT(event_id) AS ROWCOUNT FROM t_errors");
		
		if (attributes != null) {
			StringBuffer props = new StringBuffer();
			processEventConditions(attributes, props);
			processErrorConditions(attributes, props);

			if (isForBinary(attributes) || isForFile(attributes)){
				sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
			}

			if (props.length() > 0) {
				sqlBuffer.append(' ').append("WHERE").append(" ").append(props.toString());
			}
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			int count = result.getInt("ROWCOUNT"); 
			result.close();
			stmt.close();
			conn.close();
			
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}			
	}

	public IMemoryEventIterator getMemoryErrors(Map attributes) throws DataCollectionException {
		// DISTINCT * collapses rows repeated by the backtrace join; with the join in place, * also
		// carries backtrace columns into each row.
		StringBuffer sqlBuffer = new StringBuffer("SELECT DISTINCT * FROM t_errors");
		boolean noBacktrace = false;
		if (attributes != null) {
			StringBuffer props = new StringBuffer();
			noBacktrace = getQueryEventNoBacktraces(attributes);
			processEventConditions(attributes, props);
			processErrorConditions(attributes, props);

			if (isForBinary(attributes) || isForFile(attributes)) 
			{
				sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
			}
	
			if (props.length() > 0) 
			{
				sqlBuffer.append(" ").append("WHERE").append(" ").append(props.toString());				
			}
			props.setLength(0);
		}
		
		StringBuffer props = new StringBuffer();
		processEventsOrder(attributes, props);
		if (props.length() > 0) {
			sqlBuffer.append(" ").append("ORDER BY").append(" ").append(props.toString());
		} else {
			sqlBuffer.append(" ").append("ORDER BY").append(" ").append("event_id");
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// The maxRows attribute limits the rows, as it does for traces.
			processMaxRows(stmt, attributes);
			ResultSet result = executeQuery(stmt, sql);
			return new MemoryErrorEventIterator(this, conn, stmt, result, noBacktrace);
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * gets statistic information on errors.  
	 * @param attributes properties for the query.
	 * @return the error counts per severity.
	 * @throws DataCollectionException
	 */
	public IErrorStatistics getErrorStatistics(Map attributes) throws DataCollectionException
	{
		// Collects one ErrorSet per distinct severity among the filtered errors, in the order the
		// database returns the groups.
		ArrayList listSeverity = new ArrayList();
		try 
		{
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT").append(" ").append("error_severity").append(",").append(" ");
			sqlBuffer.append("COUNT").append("(").append("error_severity").append(")").append(" ");
			sqlBuffer.append("AS").append(" ").append("COUNT_KIND").append(" ").append("FROM").append(" ");
			sqlBuffer.append("t_errors").append(" ");
	
			if (attributes != null) 
			{
				StringBuffer props = new StringBuffer();
				processEventConditions(attributes, props);
				processErrorConditions(attributes, props);
				if (isForBinary(attributes) || isForFile(attributes)) 
				{
					sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
				}
				if (props.length() > 0) 
				{
					sqlBuffer.append(" ").append("WHERE").append(" ").append(props.toString()).append(" ");				
				}
			}
			// The FROM and WHERE text end with a space, so GROUP BY follows without another
			// separator.
			sqlBuffer.append("GROUP").append(" ").append("BY").append(" ").append("error_severity");
			
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			while (result.next())
			{
				int severity = result.getInt("error_severity");
				long total= result.getLong("COUNT_KIND");
				IErrorStatistics.ErrorSet errorSet = new IErrorStatistics.ErrorSet();
				errorSet.severity = severity;
				errorSet.count = total;
				listSeverity.add(errorSet);
			}
			stmt.close();
			result.close();
			conn.close();
		} 
		catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		}
		IErrorStatistics.ErrorSet[] severitySet = new IErrorStatistics.ErrorSet[listSeverity.size()];
		listSeverity.toArray(severitySet);
		return new ErrorStatistics(severitySet);
	}

	/**
	 * Counts t_bands rows matching the event conditions.
	 */
	public long getMemoryBandsCount(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		
		StringBuffer sqlBuffer = new StringBuffer("SELECT COUNT(*) AS ROWCOUNT FROM t_bands");
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		if (props.length() > 0) {
			sqlBuffer.append(' ').append("WHERE").append(" ").append(props.toString());
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			long count = result.getLong("ROWCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Largest band_bin_number_of_blocks. Event conditions filter t_bands, and the bins are limited
	 * to those bands through band_id IN a subquery of their event ids.
	 */
	public int getMemoryBandsMaxUsed(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT MAX(band_bin_number_of_blocks) AS MAXCOUNT FROM t_band_bins");
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		if (props.length() > 0) {
			sqlBuffer.append(" ").append("WHERE").append(" ").append("band_id").append(" IN ");
			sqlBuffer.append("(").append("SELECT event_id FROM t_bands").append(" ");
			sqlBuffer.append("WHERE").append(" ").append(props.toString()).append(")");
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			int count = result.getInt("MAXCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Same shape as getMemoryBandsMaxUsed, over band_bin_number_of_frees_blocks.
	 */
	public int getMemoryBandsMaxFreed(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT MAX(band_bin_number_of_frees_blocks) AS MAXCOUNT FROM t_band_bins");
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		if (props.length() > 0) {
			sqlBuffer.append(" ").append("WHERE").append(" ").append("band_id").append(" IN ");
			sqlBuffer.append("(").append("SELECT event_id FROM t_bands").append(" ");
			sqlBuffer.append("WHERE").append(" ").append(props.toString()).append(")");
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			int count = result.getInt("MAXCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Lists bands joined to their bins unless the no-bins attribute is nonzero; when joined, each
	 * band appears once per bin.
	 */
	public IMemoryEventIterator getMemoryBands(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT * FROM t_bands");
		boolean noBins = false;
		if (attributes != null) {
			processEventConditions(attributes, props);
			noBins = getQueryBandNoBins(attributes) != 0;
		}
		// Without the join, only t_bands columns are returned.
		if (!noBins) {
			sqlBuffer.append(' ').append("JOIN").append(' ').append("t_band_bins").append(' ');
			sqlBuffer.append("ON").append(' ').append("event_id").append(" = ").append("band_id");
		}
		if (props.length() > 0) {
			sqlBuffer.append(' ').append("WHERE").append(" ").append(props.toString()).append(' ');
		}
		sqlBuffer.append(" ").append("ORDER BY").append(" ").append("event_id").append(",").append("event_timestamp");
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet result = executeQuery(stmt, sql);
			return new MemoryBandsEventIterator(this, conn, stmt, result);
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Counts t_bins rows matching the event conditions.
	 */
	public long getMemoryBinsCount(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT COUNT(*) AS ROWCOUNT FROM t_bins");
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		if (props.length() > 0) {
			sqlBuffer.append(' ').append("WHERE").append(" ").append(props.toString());
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			long count = result.getLong("ROWCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Largest bin_number_of_allocated in t_bin, limited through bin_id to the t_bins rows that
	 * match the event conditions.
	 */
	public int getMemoryBinsMaxAllocated(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT MAX(bin_number_of_allocated) AS MAXCOUNT FROM t_bin");
		if (attributes != null) {
			processEventConditions(attributes, props);
		}
		if (props.length() > 0) {
			sqlBuffer.append(" ").append("WHERE").append(" ").append("bin_id").append(" IN ");
			sqlBuffer.append("(").append("SELECT event_id FROM t_bins").append(" ");
			sqlBuffer.append("WHERE").append(" ").append(props.toString()).append(")");
		}
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			result.next();
			int count = result.getInt("MAXCOUNT");
			result.close();
			stmt.close();
			conn.close();
			return count;
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Works like getMemoryBands over t_bins and t_bin, joined unless the no-bin attribute is
	 * nonzero.
	 */
	public IMemoryEventIterator getMemoryBins(Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT * FROM t_bins");
		boolean noBins = false;
		if (attributes != null) {
			processEventConditions(attributes, props);
			noBins = getQueryBinsNoBin(attributes) != 0;
		}
		if (!noBins) {
			sqlBuffer.append(' ').append("JOIN").append(' ').append("t_bin").append(' ');
			sqlBuffer.append("ON").append(' ').append("event_id").append(" = ").append("bin_id");
		}
		if (props.length() > 0) {
			sqlBuffer.append(' ').append("WHERE").append(" ").append(props.toString()).append(' ');
		}
		sqlBuffer.append(' ').append("ORDER BY").append(' ').append(" ").append("event_id").append(",").append("event_timestamp");
		try {
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet result = executeQuery(stmt, sql);
			return new MemoryBinsEventIterator(this, conn, stmt, result);
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Returns the backtrace with the given id.
	 * 
	 * @param conn
	 * @param backtraceId
	 * @return the backtrace.
	 * @throws DataCollectionException
	 */
	public IBacktrace getBacktrace(Connection conn, long backtraceId) throws DataCollectionException {
		// Served from fWorkingBacktrace when present; otherwise one query reads the t_backtrace
		// row and the result is cached.
		Long key = new Long(backtraceId);
		Backtrace backtrace = (Backtrace) fWorkingBacktrace.get(key);
		if (backtrace == null) {
			try {
				StringBuffer sqlBuffer = new StringBuffer("SELECT * FROM t_backtrace");
				sqlBuffer.append(' ').append("WHERE").append(' ').append("backtrace_event_id").append(" = ").append(backtraceId);
				
				String sql = sqlBuffer.toString();
				MATDebug.debugSQL2Requests(sql);
				Statement stmt = conn.createStatement();
				ResultSet result = executeQuery(stmt, sql);
				// If several rows share the id, the last one read becomes the result; if none
				// match, backtrace stays null.
				while (result.next()) {
					long addr = result.getLong("backtrace_address");
					// The address is widened to a BigInteger with the same signed value.
					BigInteger big = BigInteger.valueOf(addr);
					String filename = result.getString("backtrace_filename");
					String function = result.getString("backtrace_function");
					int line = result.getInt("backtrace_line");
					String dllName = result.getString("backtrace_dllname");
					backtrace = new Backtrace(dllName, filename, function, line, null, big);
				}
				// Only the statement and result are closed, because the connection belongs to the
				// caller.
				stmt.close();
				result.close();		
			} catch (SQLException e) {
				throw new DataCollectionException(e);
			}
			// A null result is stored too; a later get then also returns null, so such ids are
			// queried again on every call.
			fWorkingBacktrace.put(key, backtrace);
		}
		return backtrace;
	}	

	/**
	 * Returns the backtraces of the backtrace set with the given id.
	 * 
	 * @param conn
	 * @param backtraceSetId
	 * @return the backtraces.
	 * @throws DataCollectionException
	 */
	public IBacktrace[] getBacktraces(Connection conn, long backtraceSetId) throws DataCollectionException {
		// Set id 0 means no backtrace set, and an empty array is returned without touching the
		// database or the cache.
		if (backtraceSetId == 0) return new IBacktrace[0];
		Long key = new Long(backtraceSetId);
		// The id string is cached in fWorkingBacktraceSet, which getBacktraceSetId shares; each
		// listed backtrace then comes from getBacktrace and its own cache.
		String set = (String) fWorkingBacktraceSet.get(key);
		if (set == null) {
			try 
			{
				StringBuffer sqlBuffer = new StringBuffer("SELECT backtrace_set_backtraces FROM t_backtrace_set");
				sqlBuffer.append(' ').append("WHERE").append(' ').append("backtrace_set_event_id").append(" = ").append(backtraceSetId);
				String sql = sqlBuffer.toString();
				Statement stmt = conn.createStatement();
				ResultSet result = executeQuery(stmt, sql);
				// With no matching row, set stays null, which getBacktraces(Connection, String)
				// turns into an empty array.
				if (result.next()) 
				{
					set = result.getString("backtrace_set_backtraces");
				}
				stmt.close();
				result.close();
			} 
			catch (SQLException e) 
			{
				throw new DataCollectionException(e);
			}
			fWorkingBacktraceSet.put(key, set);
		}
		return getBacktraces(conn, set);
	}	
	
	
	/**
	 * Returns the backtrace ids of the backtrace set with the given id.
	 * 
	 * @param conn
	 * @param backtraceSetId
	 * @return the ';' separated backtrace ids.
	 * @throws DataCollectionException 
	 */
	@Override
	public String getBacktraceSetId(Connection conn, long backtraceSetId) throws DataCollectionException 
	{
		// Same lookup and cache as getBacktraces(Connection, long), but it returns the raw string,
		// looks up id 0 like any other id, and returns null when no row matches.
		Long key = new Long(backtraceSetId);
		String set = (String) fWorkingBacktraceSet.get(key);		
		if (set == null) 
		{
			try 
			{
				StringBuffer sqlBuffer = new StringBuffer("SELECT backtrace_set_backtraces FROM t_backtrace_set");
				sqlBuffer.append(' ').append("WHERE").append(' ').append("backtrace_set_event_id").append(" = ").append(backtraceSetId);
				String sql = sqlBuffer.toString();
				Statement stmt = conn.createStatement();
				ResultSet result = executeQuery(stmt, sql);
				if (result.next()) 
				{
					set = result.getString("backtrace_set_backtraces");
				}
				stmt.close();
				result.close();
			} 
			catch (SQLException e) 
			{
				throw new DataCollectionException(e);
			}
			fWorkingBacktraceSet.put(key, set);
		}
		return set;
	}	

	/**
	 * Returns the backtraces out the backtrace set.
	 * 
	 * @param conn
	 * @param backtraceSet
	 * @return the backtraces.
	 * @throws DataCollectionException
	 */
	public IBacktrace[] getBacktraces(Connection conn, String backtraceSet) throws DataCollectionException {
		// Parses a ';'-separated list. For example '12;;34;x;0' yields ids 12 and 34: empty parts
		// are skipped, an unparsable part becomes 0, and 0 is skipped.
		ArrayList list = new ArrayList();
		if (backtraceSet != null) {
			String[] ids = backtraceSet.split(";");
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] != null && ids[i].length() > 0) {
					long id = 0;
					try {
						id = Long.parseLong(ids[i]);
					} catch (NumberFormatException e) {
						// ignore ids that are not numbers
					}
					if (id != 0) {
						// An id with no t_backtrace row yields a null element, because
						// getBacktrace returns null and the list keeps it.
						IBacktrace bt = getBacktrace(conn, id);
						list.add(bt);
					}
				}
			}
		}
		IBacktrace[] backtraces = new IBacktrace[list.size()];
		list.toArray(backtraces);
		
		return backtraces;
	}	

	/**
	 * gets statistic information on backtrace.  
	 * @param attributes properties for the query.
	 * @return the backtrace statistics.
	 * @throws DataCollectionException
	 */
	public IBacktraceStatistics getBacktraceStatistics(Map attributes) throws DataCollectionException
	{
		// The count covers every backtrace set with backtrace_set_count above 0 and applies no
		// attribute filter; attributes only choose the row order.
		int count = 0;
		IMemoryEventIterator iterator;
		try 
		{
			String sql;
			StringBuffer sqlBuffer;
			Connection conn = getConnection(true, null);
			Statement stmt;
			ResultSet result;
			
			sqlBuffer = new StringBuffer("SELECT count(*) AS ROWCOUNT FROM t_backtrace_set WHERE backtrace_set_count>0");
			sql = sqlBuffer.toString();
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);
			if (result.next())
			{
				count = result.getInt("ROWCOUNT");				
			}
			stmt.close();
			result.close();
			
			sqlBuffer = new StringBuffer("SELECT * FROM t_backtrace_set WHERE backtrace_set_count>0");
			
			if (attributes != null) 
			{
				StringBuffer props = new StringBuffer();
				processBacktraceSetOrder(attributes,props);
				if (props.length()>0)
					sqlBuffer.append(" ").append("ORDER BY").append(" ").append(props.toString());
			}
			
			sql = sqlBuffer.toString();
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);		
			// The connection and second statement stay open inside BacktraceStatisticsIterator.
			iterator = new BacktraceStatisticsIterator(this, conn, stmt, result);
			} 
			catch (SQLException e) 
			{
				throw new DataCollectionException(e);
			}
			return new BacktraceStatistics(iterator, count);
		}

	/**
	 * gets statistic information on outstanding backtrace.  
	 * @param attributes properties for the query.
	 * @return the outstanding backtrace statistics.
	 * @throws DataCollectionException
	 */
	public IBacktraceStatistics getOutstandingTraceBacktraceStatistics(Map attributes) throws DataCollectionException
	{
		// If event_resource, event_tid, event_source_name or event_pid is present, with any value,
		// the statistics are computed from t_traces. Otherwise the t_backtrace_outstanding_set
		// table is read, and attributes only set the order.
		if (attributes != null)
		{
			if (attributes.get("event_resource") != null)
			{
				return getOutstandingTraceBacktraceStatisticsFromTraceTable(attributes);
			}
			if (attributes.get("event_tid") != null)
			{
				return getOutstandingTraceBacktraceStatisticsFromTraceTable(attributes);
			}
			if (attributes.get("event_source_name") != null)
			{
				return getOutstandingTraceBacktraceStatisticsFromTraceTable(attributes);
			}
			if (attributes.get("event_pid") != null)
			{
				return getOutstandingTraceBacktraceStatisticsFromTraceTable(attributes);
			}
		}
		return getOutstandingTraceBacktraceStatisticsFromOSTable(attributes);		
	}
	
	/**
	 * Counts every row of t_backtrace_outstanding_set and iterates them, sorted by
	 * processBacktraceSetOrder when attributes are given; no filter is applied.
	 */
	public IBacktraceStatistics getOutstandingTraceBacktraceStatisticsFromOSTable(Map attributes) throws DataCollectionException
	{
		IMemoryEventIterator iterator;
		int count = 0;
		
		try 
		{
			String sql;
			StringBuffer sqlBuffer;
			Connection conn = getConnection(true, null);
			Statement stmt;
			ResultSet result;
			
			sqlBuffer = new StringBuffer("SELECT COUNT(*) AS ROWCOUNT FROM t_backtrace_outstanding_set");
			sql = sqlBuffer.toString();
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);
			if (result.next())
			{
				count = result.getInt("ROWCOUNT");
			}
			stmt.close();
			result.close();

			sqlBuffer = new StringBuffer("SELECT * FROM t_backtrace_outstanding_set");
			if (attributes != null) 
			{
				StringBuffer props = new StringBuffer();
				processBacktraceSetOrder(attributes,props);
				if (props.length()>0)
					sqlBuffer.append(" ").append("ORDER BY").append(" ").append(props.toString());
			}
			sql = sqlBuffer.toString();
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);		
			iterator = new BacktraceStatisticsIterator(this, conn, stmt, result);
		} catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		}
		return new BacktraceStatistics(iterator, count);
	}
	
	/**
	 * For each backtrace set among unmatched traces of kinds 2, 1, 7 and 4, computes the trace
	 * count and the sum of requested sizes, filtered by the event and trace conditions.
	 */
	public IBacktraceStatistics getOutstandingTraceBacktraceStatisticsFromTraceTable(Map attributes) throws DataCollectionException
	{
		IMemoryEventIterator iterator;
		int count = 0;
		
		try 
		{
			String sql;
			StringBuffer sqlBuffer;
			Connection conn = getConnection(true, null);
			Statement stmt;
			ResultSet result;
			String s;
			
			// query values...
			s = MessageFormat.format("SELECT {0} FROM t_traces", "event_backtrace_set_id AS backtrace_set_event_id" +
					" , COUNT(trace_requested_size) AS backtrace_set_count" +
					" , SUM(trace_requested_size) AS backtrace_set_memory_total");
			sqlBuffer = new StringBuffer(s);
			
			if (isForFile(attributes) || isForBinary(attributes)) 
			{
				sqlBuffer.append(",").append("t_backtrace_array").append(",").append("t_backtrace");
			}
			sqlBuffer.append(" ").append("WHERE").append(" ").append("trace_matching_event").append(" = ").append(0);
			
			// outstanding traces: allocation kinds without a matching event
			sqlBuffer.append(" AND ").append("trace_kind").append(" IN ");
			sqlBuffer.append("(").append(2).append(",").append(" ");
			sqlBuffer.append(1).append(",").append(" ");
			sqlBuffer.append(7).append(",").append(" ");
			sqlBuffer.append(4).append(")");
			if (attributes != null) 
			{
				StringBuffer props = new StringBuffer();
				processEventConditions(attributes, props);
				processTraceConditions(attributes, props);
				if (props.length() > 0) 
				{
					sqlBuffer.append(" AND ").append(props.toString());
				}
			}
			// count rows...
			sql = MessageFormat.format("SELECT {0} FROM t_traces", "COUNT(DISTINCT event_backtrace_set_id) AS ROWCOUNT") + sqlBuffer.substring(s.length());
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);
			if (result.next())
			{
				count = result.getInt("ROWCOUNT");
			}
			stmt.close();
			result.close();
			// group per backtrace set
			sqlBuffer.append(" ").append("GROUP").append(" ").append("BY").append(" ").append("event_backtrace_set_id");
			if (attributes != null) 
			{
				StringBuffer props = new StringBuffer();
				processBacktraceSetOrder(attributes,props);
				if (props.length()>0)
					sqlBuffer.append(" ").append("ORDER BY").append(" ").append(props.toString());
			}
			
			sql = sqlBuffer.toString();
			stmt = conn.createStatement();
			result = executeQuery(stmt, sql);		
			// OutstandingBacktraceStatisticsIterator holds the open connection, statement and
			// result.
			iterator = new OutstandingBacktraceStatisticsIterator(this, conn, stmt, result);
		} 
		catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		}
		return new BacktraceStatistics(iterator, count);
	}
	
	/**
	 * Static, so it uses only the connection passed in and leaves it open. A bandId of zero or
	 * less reads every row of t_band_bins.
	 */
	public static IMemoryBandsEvent.Band[] getBands(Connection conn, long bandId) throws DataCollectionException {
		ArrayList list = new ArrayList();
		try 
		{
			StringBuffer sqlBuffer = new StringBuffer("SELECT * FROM t_band_bins");
			if (bandId > 0) {
				sqlBuffer.append(' ').append("WHERE").append(' ').append("band_id").append(" = ").append(bandId);
			}
			String sql = sqlBuffer.toString();
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			while (result.next()) {
				long size = result.getLong("band_bin_size");
				long totalBlocks = result.getLong("band_bin_number_of_blocks");
				long freeBlocks = result.getLong("band_bin_number_of_frees_blocks");
				IMemoryBandsEvent.Band band = new IMemoryBandsEvent.Band();
				band.size = size;
				band.freesBlocks = freeBlocks;
				band.totalBlocks = totalBlocks;
				list.add(band);
			}
			stmt.close();
			result.close();
		} 
		catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		}
		IMemoryBandsEvent.Band[] bands = new IMemoryBandsEvent.Band[list.size()];
		list.toArray(bands);
		return bands;
	}

	/**
	 * Returns the distinct process ids in t_traces in database order. The array grows by a full
	 * copy for each row read.
	 */
	public int[] getPIDs() throws DataCollectionException 
	{
		int[] pids = new int[0];
		try 
		{
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT").append(" ").append("DISTINCT").append(" ").append("event_pid").append(" ");
			sqlBuffer.append("FROM").append(" ").append("t_traces");
			
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);

			while (result.next()) 
			{
				int pid = result.getInt("event_pid");
				// consider using exending array list
				int[] newPids = new int[pids.length + 1];
				System.arraycopy(pids, 0, newPids, 0, pids.length);
				newPids[pids.length] = pid;
				pids = newPids;
			}
			stmt.close();
			result.close();
			closeConnection(conn);
		} 
		catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		}
		return pids;
	}

	/**
	 * Returns the distinct thread ids of traces belonging to the given process, gathered the same
	 * way.
	 */
	public int[] getTIDs(int pid) throws DataCollectionException
	{

		int[] tids = new int[0];
		try 
		{
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT").append(" ").append("DISTINCT").append(" ").append("event_tid").append(" ");
			sqlBuffer.append("FROM").append(" ").append("t_traces").append(" ");
			sqlBuffer.append("WHERE").append(" ").append("event_pid").append(" = ").append(pid);
			
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			while (result.next()) 
			{
				int tid = result.getInt("event_tid");
				// consider using exending array list
				int[] newTids = new int[tids.length + 1];
				System.arraycopy(tids, 0, newTids, 0, tids.length);
				newTids[tids.length] = tid;
				tids = newTids;
			}
			stmt.close();
			result.close();
			closeConnection(conn);
		} 
		catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		}
		return tids;
	}

	
	/**
	 * Returns the distinct non-empty binary names in t_backtrace. The finally block closes the
	 * connection even when the query fails, and closeConnection accepts the null left behind when
	 * getConnection throws.
	 */
	public String[] getDLLNames() throws DataCollectionException 
	{
		ArrayList list = new ArrayList();
		Connection conn = null;
		try
		{
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT").append(" ").append("DISTINCT").append(" ").append("backtrace_dllname").append(" ");
			sqlBuffer.append("FROM").append(" ").append("t_backtrace");
			String sql = sqlBuffer.toString();
			conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			while (result.next()) 
			{
				String dllName = result.getString("backtrace_dllname");
				if (dllName != null && dllName.length() > 0) 
				{
					list.add(dllName);
				}
			}
			stmt.close();
			result.close();
		} 
		catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		} 
		finally 
		{
			closeConnection(conn);
		}
		String[] dllNames = new String[list.size()];
		list.toArray(dllNames);
		return dllNames;
	}

	/**
	 * Returns the distinct non-empty file names in t_backtrace, filtered the same way as
	 * getDLLNames.
	 */
	public String[] getResources() throws DataCollectionException 
	{
		ArrayList list = new ArrayList();
		try 
		{
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT").append(" ").append("DISTINCT").append(" ").append("backtrace_filename").append(" ");
			sqlBuffer.append("FROM").append(" ").append("t_backtrace");
			String sql = sqlBuffer.toString();
			Connection conn = getConnection(true, null);
			Statement stmt = conn.createStatement();
			ResultSet result = executeQuery(stmt, sql);
			while (result.next()) 
			{
				String filename = result.getString("backtrace_filename");
				if (filename != null && filename.length() > 0) 
				{
					list.add(filename);
				}
			}
			stmt.close();
			result.close();
			closeConnection(conn);
		} 
		catch (SQLException e) 
		{
			throw new DataCollectionException(e);
		}
		String[] filenames = new String[list.size()];
		list.toArray(filenames);
		return filenames;
	}

	/**
	 * Null is ignored and a failing close is swallowed, so callers can use this in cleanup paths
	 * without further handling.
	 */
	public void closeConnection(Connection conn) 
	{
		if (conn != null) 
		{
			try 
			{
				conn.close();
			} 
			catch (SQLException e) 
			{
				// nothing to do anyway
			}
		}
	}
	
	/**
	 * A value of zero or less leaves the statement's default limit, and the value is cast to int
	 * for setMaxRows.
	 */
	private void processMaxRows(Statement stmt, Map attributes) throws SQLException
	{
		long max = getLong(attributes, "maxRows");
		if (max > 0)
		{
			stmt.setMaxRows((int) max );
		}
	}
	
	/**
	 * Static, so getBands can use it. It logs the SQL, then the elapsed time in whole seconds
	 * together with the statement's row limit, where 0 means none: 1999 ms logs as 1s, and
	 * anything under a second as 0s.
	 */
	private static ResultSet executeQuery(Statement stmt, String sql) throws SQLException 
	{
		MATDebug.debugSQLRequests(sql);
		long start = System.currentTimeMillis();
		ResultSet resultSet = stmt.executeQuery(sql);
		MATDebug.debugDMallocTotalRequests("DB Query time ("+stmt.getMaxRows()+"): " + (System.currentTimeMillis() - start) / 1000 + "s");
		return resultSet;
	}
}
