/*
 * Declares the contract for a store of memory events recorded from an application: lifecycle calls
 * (startup, shutdown, delete, prologue, epilogue), loading events from an array or a file, and
 * queries that return counts, maxima, iterators or statistics objects. Each query takes an untyped
 * Map, and the interface supplies string keys for it as constants, most of them built by joining a
 * prefix such as sort., from. or to. onto a base field name. The sort-mode values and the database
 * property names are declared here as well. Which keys a given query reads is left to each
 * implementation.
 */
package com.alrarix.tools.ide.mat.core.collection;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Interface for recording data collected from an application.
 */
public interface IDataCollector
{    
    // sorting modes
	Long SORTING_NONE = new Long(0);
	/**
	 * Sort modes are boxed Long objects made with new Long, so each is a distinct instance.
	 * Compare them with equals: Long.valueOf(1) is a different object from SORTING_ASC, so ==
	 * between them is false.
	 */
	Long SORTING_ASC = new Long(1);
	Long SORTING_DESC = new Long(-1);
	
	// field names
    String FIELD_EVENT_ID = "event_id";
    /**
     * Several attribute keys below reuse these field names directly. For example, ATTR_EVENT_PID
     * and FIELD_EVENT_PID are both "event_pid", so renaming the field changes both keys.
     */
    String FIELD_EVENT_TIMESTAMP = "event_timestamp";
    String FIELD_EVENT_PID = "event_pid";
    String FIELD_ERROR_SEVERITY = "error_severity";
    String FIELD_ERROR_MESSAGE = "error_message";
    String FIELD_STAT_TOTAL_MEMORY = "stats_total_memory";
    String FIELD_STAT_MEMORY_IN_USE ="stats_memory_in_use";
    String FIELD_STAT_FREE_MEMORY = "stats_free_memory";
    String FIELD_TRACE_KIND = "trace_kind";
    String FIELD_TRACE_ALLOCATED_SIZE = "trace_allocated_size";
    String FIELD_TRACE_REQUESTED_SIZE = "trace_requested_size";    
    String FIELD_LOCATOR_CPU = "locator_cpu";
    String FIELD_LOCATOR_TID = "locator_tid";
    String FIELD_LOCATOR_POINTER = "locator_pointer";
    String FIELD_LOCATOR_TRAP_FUNCTION = "locator_trap_function";
    
    // attribute names
    static final String ATTR_SORT_PREFIX = "sort.";
    /**
     * Range bounds are formed by putting a prefix on a base name: ATTR_EVENT_ID_FROM is
     * "from.event_id" and ATTR_EVENT_ID_TO is "to.event_id". The timestamp, pointer and
     * requested-size bounds follow the same pattern.
     */
    static final String ATTR_FROM_PREFIX = "from.";
    static final String ATTR_TO_PREFIX = "to.";
    static final String ATTR_EVENT_ID = "event_id";
    static final String ATTR_EVENT_ID_FROM = ATTR_FROM_PREFIX + ATTR_EVENT_ID;
    static final String ATTR_EVENT_ID_TO = ATTR_TO_PREFIX +ATTR_EVENT_ID;
    /**
     * Unlike the from and to keys, the "in." prefix is written as a literal here rather than taken
     * from a shared constant, giving "in.event_id".
     */
    static final String ATTR_EVENT_ID_IN = "in." +ATTR_EVENT_ID;
    static final String ATTR_EVENT_PID = FIELD_EVENT_PID;
    static final String ATTR_EVENT_TID = "event_tid";
    static final String ATTR_EVENT_CPU = "event_cpu";
    static final String ATTR_EVENT_TIMESTAMP = FIELD_EVENT_TIMESTAMP;
    static final String ATTR_EVENT_TIMESTAMP_FROM = ATTR_FROM_PREFIX + ATTR_EVENT_TIMESTAMP;
    static final String ATTR_EVENT_TIMESTAMP_TO = ATTR_TO_PREFIX + ATTR_EVENT_TIMESTAMP;
    static final String ATTR_EVENT_POINTER = "event_pointer";
    static final String ATTR_EVENT_POINTER_FROM = ATTR_FROM_PREFIX + ATTR_EVENT_POINTER;
    static final String ATTR_EVENT_POINTER_TO = ATTR_TO_PREFIX + ATTR_EVENT_POINTER;
    static final String ATTR_EVENT_DLL_NAME = "event_dll_name";
    static final String ATTR_EVENT_BACKTRACE_SET_ID = "event_backtrace_set_id";
    static final String ATTR_EVENT_TRAP_FUNCTION = "event_trap_function";
    static final String ATTR_EVENT_SOURCE_NAME = "event_source_name";
    static final String ATTR_EVENT_NO_BACKTRACE = "event_no_backtrace";
    static final String ATTR_EVENT_RESOURCE = "event_resource";
    /**
     * This key is a literal with the same text as FIELD_ERROR_SEVERITY, not a reference to it, so
     * the two stay equal only while both literals match.
     */
    static final String ATTR_ERROR_SEVERITY = "error_severity";
    static final String ATTR_ERROR_OPERATION = "error_operation";
    static final String ATTR_ERROR_STATE = "error_state";  
    static final String ATTR_ERROR_MESSAGE = FIELD_ERROR_MESSAGE;
    static final String ATTR_TRACE_KIND = "trace_kind";
    static final String ATTR_TRACE_ALLOCATED_SIZE = FIELD_TRACE_ALLOCATED_SIZE;
    static final String ATTR_TRACE_REQUESTED_SIZE = FIELD_TRACE_REQUESTED_SIZE;
    static final String ATTR_TRACE_REQUESTED_SIZE_FROM = ATTR_FROM_PREFIX + ATTR_TRACE_REQUESTED_SIZE;
    static final String ATTR_TRACE_REQUESTED_SIZE_TO = ATTR_TO_PREFIX + ATTR_TRACE_REQUESTED_SIZE;    
    static final String ATTR_TRACE_HIDE_MATCHING_EVENT = "trace_hide_matching_event";
    static final String ATTR_TRACE_MATCHING_EVENT = "trace_matching_event";
    static final String ATTR_TRACE_FIELD_NAMES = "trace_field_names";
    /**
     * This key has the same text as ATTR_EVENT_BACKTRACE_SET_ID, "event_backtrace_set_id", so
     * within one attribute map both names address a single entry.
     */
    static final String ATTR_TRACE_BACKTRACE_SET_ID = "event_backtrace_set_id";
    static final String ATTR_TRACE_RETAINED = "trace_retained";
    
    /**
     * Each sort key is "sort." followed by a field or attribute name. For example,
     * ATTR_EVENT_SORT_TIMESTAMP resolves to "sort.event_timestamp".
     */
    static final String ATTR_EVENT_SORT_ID = ATTR_SORT_PREFIX + ATTR_EVENT_ID;
    static final String ATTR_EVENT_SORT_PID = ATTR_SORT_PREFIX + FIELD_EVENT_PID;
    static final String ATTR_EVENT_SORT_TID = ATTR_SORT_PREFIX + ATTR_EVENT_TID;
    static final String ATTR_EVENT_SORT_CPU = ATTR_SORT_PREFIX + ATTR_EVENT_CPU;
    static final String ATTR_EVENT_SORT_TIMESTAMP = ATTR_SORT_PREFIX + ATTR_EVENT_TIMESTAMP;
    static final String ATTR_EVENT_SORT_POINTER = ATTR_SORT_PREFIX + ATTR_EVENT_POINTER;
    static final String ATTR_EVENT_SORT_COUNT = ATTR_SORT_PREFIX + "count";    
    static final String ATTR_ERROR_SORT_SEVERITY = ATTR_SORT_PREFIX + ATTR_ERROR_SEVERITY;    
    /**
     * This resolves to "sort.event_pointer", the same string as ATTR_EVENT_SORT_POINTER, so event
     * and error queries share one pointer sort key.
     */
    static final String ATTR_ERROR_SORT_POINTER = ATTR_SORT_PREFIX + ATTR_EVENT_POINTER;
    static final String ATTR_ERROR_SORT_MESSAGE = ATTR_SORT_PREFIX + FIELD_ERROR_MESSAGE;
    static final String ATTR_ERROR_SORT_TRAP_FUNCTION = ATTR_SORT_PREFIX+ ATTR_EVENT_TRAP_FUNCTION;
    static final String ATTR_ERROR_SORT_OPERATION = ATTR_SORT_PREFIX + ATTR_ERROR_OPERATION;
    static final String ATTR_ERROR_SORT_STATE = ATTR_SORT_PREFIX + ATTR_ERROR_STATE;
    static final String ATTR_TRACE_SORT_REQUESTED_SIZE = ATTR_SORT_PREFIX + FIELD_TRACE_REQUESTED_SIZE;
    static final String ATTR_TRACE_SORT_ALLOCATED_SIZE = ATTR_SORT_PREFIX + FIELD_TRACE_ALLOCATED_SIZE;
    static final String ATTR_TRACE_SORT_KIND = ATTR_SORT_PREFIX + FIELD_TRACE_KIND;
    /**
     * The average and maximum sorts add a second segment after the prefix:
     * "sort.avg.trace_requested_size" here and "sort.max.trace_requested_size" below.
     */
    static final String ATTR_TRACE_SORT_AVERAGE_SIZE = ATTR_SORT_PREFIX + "avg." + FIELD_TRACE_REQUESTED_SIZE;
	static final String ATTR_TRACE_SORT_MAX_SIZE = ATTR_SORT_PREFIX + "max." + FIELD_TRACE_REQUESTED_SIZE;
	
    /**
     * These backtrace keys are whole literals that do not start with the sort. prefix, so a check
     * for that prefix does not match them.
     */
    static final String ATTR_BACKTRACE_SET_SORT_COUNT = "backtrace_set_sort_count";
    static final String ATTR_BACKTRACE_SET_SORT_MEMORY_TOTAL = "backtrace_set_sort_memory_total";
    static final String ATTR_BACKTRACE_DLLNAME = "backtrace_dllname";
    static final String ATTR_BACKTRACE_FILENAME = "backtrace_filename";
	
    static final String ATTR_BAND_SIZE = "band_size";
    static final String ATTR_BAND_NO_BINS = "band_no_bins";
    static final String ATTR_BIN_SIZE = "bin_size";
    static final String ATTR_BINS_NO_BINS = "bins_no_bins";

    /**
     * This key uses camel case, unlike the underscore style of the other attribute keys.
     */
    static final String ATTR_MAX_ROWS = "maxRows";

    static final String PROPERTY_DRIVER_NAME = "driver";
    static final String PROPERTY_PROTOCOL_NAME = "protocol";
    static final String PROPERTY_SUBPROTOCOL_NAME = "subProtocol";
    static final String PROPERTY_DATABASE_NAME = "databaseName";

	IDataCollection getDataCollection();

	void prologue()
	throws DataCollectionException;

	void epilogue()
	throws DataCollectionException;

	void addMemoryEvents(IMemoryEvent [] events)
	throws DataCollectionException;

	/**
	 * This method also declares IOException, so callers must handle it as well as
	 * DataCollectionException.
	 */
	void addMemoryEventsFormFile(File file)
	throws DataCollectionException, IOException;

	void startup()
	throws DataCollectionException;
	
	void shutdown()
	throws DataCollectionException;
	
	void delete()
	throws DataCollectionException;

	public boolean isConnected();

	public boolean isIndexing();

	public Properties getProperties();
	
	public void startBackgroundProcessing();
	
	public void stopBackgroundProcessing();

	/**
	 * Each query takes a raw Map, so neither key types nor value types are checked at compile
	 * time. Error counts come back as int, while the trace, band, bin and usage counts are long.
	 */
	public int getMemoryErrorsCount(Map attributes)
	throws DataCollectionException;

	public IMemoryEventIterator getMemoryErrors(Map attributes)
	throws DataCollectionException;

	public long getMemoryTracesCount(Map attributes)
	throws DataCollectionException;

	public int getMemoryTraceMaxAllocated(Map attributes)
	throws DataCollectionException;

	public int getMemoryTraceMaxFreed(Map attributes)
	throws DataCollectionException;

	public IMemoryEventIterator getMemoryTraces(Map attributes)
	throws DataCollectionException;

	public long getMemoryBandsCount(Map attributes)
	throws DataCollectionException;

	public int getMemoryBandsMaxUsed(Map attributes)
	throws DataCollectionException;

	public int getMemoryBandsMaxFreed(Map attributes)
	throws DataCollectionException;

	public IMemoryEventIterator getMemoryBands(Map attributes)
	throws DataCollectionException;

	public long getMemoryBinsCount(Map attributes)
	throws DataCollectionException;

	public IMemoryEventIterator getMemoryBins(Map attributes)
	throws DataCollectionException;

	public int getMemoryBinsMaxAllocated(Map attributes)
	throws DataCollectionException;

	public long getMemoryUsageCount(Map attributes)
	throws DataCollectionException;

	public int getMemoryUsageMaxFreed(Map attributes)
	throws DataCollectionException;

	public int getMemoryUsageMaxUsed(Map attributes)
	throws DataCollectionException;

	public IMemoryEventIterator getMemoryUsage(Map attributes)
	throws DataCollectionException;

	public IBacktraceStatistics getBacktraceStatistics(Map attributes)
	throws DataCollectionException;

	public IBacktraceStatistics getOutstandingTraceBacktraceStatistics(Map attributes)
	throws DataCollectionException;
	
	public ITraceStatistics getTraceStatistics(Map attributes)
	throws DataCollectionException;
	
	public IErrorStatistics getErrorStatistics(Map attributes)
	throws DataCollectionException;

    public int [] getPIDs() throws DataCollectionException;

    public int [] getTIDs(int pid) throws DataCollectionException;
    
    public String [] getDLLNames() throws DataCollectionException;
    
    public String [] getResources() throws DataCollectionException;
}
