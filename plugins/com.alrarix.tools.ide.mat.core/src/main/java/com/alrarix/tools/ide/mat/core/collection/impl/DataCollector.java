/*
 * Buffers incoming memory events in a shared working list and passes them in batches to the
 * subclass's save method, then hands each saved batch to the data collection. A batch is flushed
 * in one of two ways: by the calling thread once the list reaches the threshold, or, in background
 * mode, by a worker thread that wakes every period or when notified. The list object is also the
 * monitor for every wait and notify between producers, flushEvents and that thread. Error events
 * can force an early flush, depending on the collection's error action. The rest reads typed query
 * parameters from attribute maps and hands out per-instance increasing ids.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionConstants;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.utils.CsvDecoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public abstract class DataCollector implements IDataCollector, Runnable {

    /**
     * Receives state-change and memory-event notifications, and supplies the error action that
     * handleErrorEvent reads.
     */
    IDataCollection fDataCollection;

    /**
     * Pending events not yet saved. Every access holds this list's monitor, and the same object
     * carries the wait/notify signals between producers, flushEvents and the background loop.
     */
    ArrayList fWorkingList;

    boolean fDoBackgroundProcessing = false;

    /**
     * List size at which a push asks for a flush. The constructor also uses it as the list's
     * initial capacity, so changing it later does not resize the list.
     */
    private int fThreshold;

    /**
     * Milliseconds the background loop waits between flushes when nobody notifies it.
     */
    int fPeriod;

    /**
     * Non-null means background processing is on. The run loop keeps going only while this still
     * refers to its own thread, so setting it to null or replacing it stops the loop.
     */
    Thread fThreadBackgroundProcessing = null;

    long fTime;

    /**
     * Connection settings read by getDriver, getProtocol, getSubProtocol and getDatabaseName;
     * subclasses fill it in their constructors.
     */
    Properties fProperties = new Properties();

    boolean indexing = false;

    /**
     * Construct <code>DataCollector</code> specify the <code>IDataCollection</code> instance and
     * other parameters.
     * 
     * @param dataCollection
     *            the data collection
     */
    public DataCollector(IDataCollection dataCollection) {
        this(dataCollection, false);
    }

    public DataCollector(IDataCollection dataCollection, boolean doBackgroundProcessing) {
        // The default threshold is 4000 events.
        this(dataCollection, doBackgroundProcessing, 4000);
    }

    public DataCollector(IDataCollection dataCollection, boolean doBackgroundProcessing, int threshold) {
        // The default period is 4000 milliseconds between background flushes.
        this(dataCollection, doBackgroundProcessing, threshold, 4000);
    }

    public DataCollector(IDataCollection dataCollection, boolean doBackgroundProcessing, int threshold, int period) {
        // set the data collection
        fDataCollection = dataCollection;
        fThreshold = threshold;
        // The threshold must already be assigned here, because it gives the list's initial
        // capacity.
        fWorkingList = new ArrayList(fThreshold);
        fDoBackgroundProcessing = doBackgroundProcessing;
        fPeriod = period;
        fTime = System.currentTimeMillis();
        if (doBackgroundProcessing) {
            // The list and period are assigned before this call, so the new thread finds both set
            // when it first waits on the list.
            startBackgroundProcessing();
        }
    }

    /**
     * @return the driver name
     */
    protected String getDriver() {
        return getProperties().getProperty("driver"); //$NON-NLS-1$
    }

    /**
     * @return the protocol
     */
    protected String getProtocol() {
        return getProperties().getProperty("protocol"); //$NON-NLS-1$
    }

    /**
     * @return the sub protocol
     */
    protected String getSubProtocol() {
        return getProperties().getProperty("subProtocol"); //$NON-NLS-1$
    }

    /**
     * @return the database name (same as resource name in traditional JDBC)
     */
    protected String getDatabaseName() {
        return getProperties().getProperty("databaseName"); //$NON-NLS-1$
    }

    /**
     * Gets the properties.
     * 
     * @return the properties
     */
    public Properties getProperties() {
        return fProperties;
    }

    /**
     * Get the data collection.
     * 
     * @return the data collection
     */
    public IDataCollection getDataCollection() {
        return fDataCollection;
    }

    public boolean isIndexing() {
        return indexing;
    }

    /**
     * Set the threshold of the number of events before committing the events.
     * 
     * @param threshold
     *            the data collection threshold
     */
    public void setThreshold(int threshold) {
        fThreshold = threshold;
    }

    /**
     * Get the threshold of the number of events before committing the events.
     * 
     * @return the data collection threshold
     */
    public int getThreshold() {
        return fThreshold;
    }

    /**
     * Fires state code 64 only on a false-to-true change and 128 only on a true-to-false change;
     * setting the current value again fires nothing.
     */
    public void setIndexing(boolean state) {
        boolean oldValue = indexing;
        indexing = state;
        if (indexing && oldValue != state) {
            getDataCollection().fireStateChangeEvent(getDataCollection(), 64);
        }
        if (!indexing && oldValue != state) {
            getDataCollection().fireStateChangeEvent(getDataCollection(), 128);
        }
    }

    /**
     * Add a collection of events to the data collection.
     * 
     * @param events
     *            the memory events
     * @throws DataCollectionException
     *             the data collection exception
     */
    public void addMemoryEvents(IMemoryEvent[] events, int from, int len) throws DataCollectionException {
        // The push returns true only when no background thread runs and the threshold is reached,
        // and then this caller flushes itself. Otherwise the just-added range is scanned for error
        // events whose severity is not 3. The first one for which handleErrorEvent returns true
        // triggers a flush and ends the scan, so later error events in the same range are not
        // handled.
        boolean flush = workingListPush(events, from, len);
        if (!flush) {
            for (int i = from; i < from + len; i++) {
                if (events[i] instanceof IMemoryErrorEvent) {
                    IMemoryErrorEvent errorEvent = (IMemoryErrorEvent)events[i];
                    if (errorEvent.getSeverity() != 3) {
                        boolean rc = handleErrorEvent(fDataCollection, errorEvent);
                        if (rc) {
                            flushEvents();
                            return;
                        }
                    }
                }
            }
        } else {
            flushEvents();
        }
    }

    public void addMemoryEvents(IMemoryEvent[] events) throws DataCollectionException {
        // Splits the array into chunks of at most MAX_WORKING_LIST. For example, 25000 events go
        // in as 10000, 10000 and 5000. A 500 ms pause follows each full chunk, which gives a
        // background thread time to drain. An interrupted sleep is ignored, and the next chunk
        // goes in at once.
        for (int i = 0; i < events.length; i += MAX_WORKING_LIST) {
            int len = Math.min(MAX_WORKING_LIST, events.length - i);
            addMemoryEvents(events, i, len);
            try {
                if (len == MAX_WORKING_LIST) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Caps the list size that producers wait on in background mode, and sets the chunk size used
     * by the array-only addMemoryEvents. It is an instance field, so it is set before any
     * constructor body runs.
     */
    private int MAX_WORKING_LIST = 10000;

    private boolean workingListPush(IMemoryEvent[] events, int from, int len) {
        boolean flush = false;
        synchronized (fWorkingList) {
            int size = len;
            if (size > 0) {
                // Waiting happens only in background mode; without a thread nobody would drain the
                // list.
                if (isBackgroundProcessing()) {
                    // wait for the background thread to drain the list
                    while (fWorkingList.size() > 0 && fWorkingList.size() + size > MAX_WORKING_LIST
                            && isBackgroundProcessing()) {
                        try {
                            fWorkingList.wait(1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                for (int i = from; i < from + len; i++) {
                    fWorkingList.add(events[i]);
                }
            }
            // This check runs even when len is 0, so an empty push can still report that an
            // earlier fill reached the threshold.
            if (fWorkingList.size() >= fThreshold) {
                flush = true;
            }
            // In background mode the worker is woken to flush, and false is returned so the caller
            // does not also flush.
            if (flush && isBackgroundProcessing()) {
                fWorkingList.notifyAll();
                return false;
            }
            return flush;
        }
    }

    public boolean isBackgroundProcessing() {
        if (fThreadBackgroundProcessing != null) {
            return true;
        }
        return false;
    }

    /**
     * Receives a snapshot array taken under the lock, but runs outside it, so producers can keep
     * adding while a batch is written.
     */
    abstract protected void save(IMemoryEvent[] events) throws DataCollectionException;

    /**
     * Start background processing.
     */
    public void startBackgroundProcessing() {
        // Does nothing if a thread is already registered, so repeated calls do not start a second
        // worker.
        if (!isBackgroundProcessing()) {
            fDoBackgroundProcessing = true;
            fThreadBackgroundProcessing = new Thread(this, "Data Collector"); //$NON-NLS-1$
            fThreadBackgroundProcessing.start();
        }
    }

    /**
     * Stop background processing.
     */
    public void stopBackgroundProcessing() {
        synchronized (fWorkingList) {
            // Clearing the field ends the run loop after its current wait. notifyAll wakes both
            // that thread and any producer blocked in workingListPush, and those producers then
            // stop waiting because isBackgroundProcessing turns false.
            fThreadBackgroundProcessing = null;
            fWorkingList.notifyAll();
        }
    }

    /**
     * Flush the events to data store
     * 
     * @throws DataCollectionException
     */
    public void flushEvents() throws DataCollectionException {
        IMemoryEvent[] events = (IMemoryEvent[])null;
        synchronized (fWorkingList) {
            // Copies and clears under the lock, then wakes producers waiting for room. The list is
            // already empty when save runs, so an exception from save does not put the events
            // back.
            if (!fWorkingList.isEmpty()) {
                events = new IMemoryEvent[fWorkingList.size()];
                fWorkingList.toArray(events);
                fWorkingList.clear();
                fWorkingList.notifyAll();
            }
        }
        // Listeners are told about a batch only after save returns without throwing.
        if (events != null && events.length > 0) {
            save(events);
            getDataCollection().fireMemoryEvents(getDataCollection(), events);
        }
    }

    /**
     * Background loop that periodically flushes the working list.
     */
    public void run() {
        while (fThreadBackgroundProcessing == Thread.currentThread()) {
            synchronized (fWorkingList) {
                try {
                    // Returns after fPeriod milliseconds or sooner when a push reaches the
                    // threshold or stopBackgroundProcessing notifies. Either way a flush follows,
                    // even if the list is empty, and flushEvents then does nothing.
                    fWorkingList.wait(fPeriod);
                } catch (InterruptedException e) {
                    break;
                }
            }
            try {
                flushEvents();
            } catch (DataCollectionException e) {
                // stop once the data store is no longer connected
                if (e.getCause() == null || !"Not connected".equals(e.getCause().getMessage())) { //$NON-NLS-1$
                    // this is being called from a thread;
                    e.printStackTrace(); // we can't really do much here
                } else {
                    // we're done
                    break;
                }
            }
        }
        synchronized (fWorkingList) {
            // The field is cleared only if it still names this thread, so a worker started after a
            // stop keeps its registration.
            if (fThreadBackgroundProcessing == Thread.currentThread()) {
                fThreadBackgroundProcessing = null;
            }
        }
    }

    public final String SORT_ATTR(String prop) {
        // For example, "event_timestamp" becomes "sort.event_timestamp", the key read by
        // getQueryEventSortTimestamp.
        return "sort." + prop; //$NON-NLS-1$
    }

    /**
     * Each getQuery method reads one fixed key through getLong, getBoolean, getList, getStrings or
     * getArrayInts. A missing or unreadable value comes back as 0, false or null, so 0 and false
     * cannot be told apart from an absent key.
     */
    protected long getQueryEventID(Map attributes) {
        return getLong(attributes, "event_id"); //$NON-NLS-1$
    }

    protected long getQueryEventIDFrom(Map attributes) {
        return getLong(attributes, "from.event_id"); //$NON-NLS-1$
    }

    protected long getQueryEventIDTo(Map attributes) {
        return getLong(attributes, "to.event_id"); //$NON-NLS-1$
    }

    protected long getQueryEventTimestamp(Map attributes) {
        return getLong(attributes, "event_timestamp"); //$NON-NLS-1$
    }

    protected long getQueryEventPID(Map attributes) {
        return getLong(attributes, "event_pid"); //$NON-NLS-1$
    }

    protected long getQueryEventTID(Map attributes) {
        return getLong(attributes, "event_tid"); //$NON-NLS-1$
    }

    protected long getQueryEventCPU(Map attributes) {
        return getLong(attributes, "event_cpu"); //$NON-NLS-1$
    }

    protected long getQueryEventTimestampFrom(Map attributes) {
        return getLong(attributes, "from.event_timestamp"); //$NON-NLS-1$
    }

    protected long getQueryEventTimestampTo(Map attributes) {
        return getLong(attributes, "to.event_timestamp"); //$NON-NLS-1$
    }

    protected long getQueryEventSortTimestamp(Map attributes) {
        return getLong(attributes, "sort.event_timestamp"); //$NON-NLS-1$
    }

    /**
     * The Collection comes from getList unchecked, so its elements are whatever the map stored and
     * need not be strings.
     */
    protected Collection<String> getQueryEventBinaryName(Map attributes) {
        return getList(attributes, "event_source_name"); //$NON-NLS-1$
    }

    protected Collection<String> getQueryEventFileName(Map attributes) {
        return getList(attributes, "event_resource"); //$NON-NLS-1$
    }

    protected long getQueryBandNoBins(Map attributes) {
        return getLong(attributes, "band_no_bins"); //$NON-NLS-1$
    }

    protected long getQueryBandSize(Map attributes) {
        return getLong(attributes, "band_size"); //$NON-NLS-1$
    }

    protected long getQueryBinsNoBin(Map attributes) {
        return getLong(attributes, "bins_no_bins"); //$NON-NLS-1$
    }

    protected boolean getQueryEventNoBacktraces(Map attributes) {
        return getBoolean(attributes, "event_no_backtrace"); //$NON-NLS-1$
    }

    protected long getQueryErrorSeverity(Map attributes) {
        return getLong(attributes, "error_severity"); //$NON-NLS-1$
    }

    protected long getQueryErrorSortSeverity(Map attributes) {
        return getLong(attributes, "sort.error_severity"); //$NON-NLS-1$
    }

    protected long getQueryErrorSortPointer(Map attributes) {
        return getLong(attributes, "sort.event_pointer"); //$NON-NLS-1$
    }

    protected int[] getQueryTraceKind(Map attributes) {
        return getArrayInts(attributes, "trace_kind"); //$NON-NLS-1$
    }

    protected long getQueryTraceRequestedSizeFrom(Map attributes) {
        return getLong(attributes, "from.trace_requested_size"); //$NON-NLS-1$
    }

    protected long getQueryTraceRequestedSizeTo(Map attributes) {
        return getLong(attributes, "to.trace_requested_size"); //$NON-NLS-1$
    }

    protected long getQueryTraceRequestedSize(Map attributes) {
        return getLong(attributes, "trace_requested_size"); //$NON-NLS-1$
    }

    protected long getQueryEventPointerTo(Map attributes) {
        return getLong(attributes, "to.event_pointer"); //$NON-NLS-1$
    }

    protected long getQueryEventPointerFrom(Map attributes) {
        return getLong(attributes, "from.event_pointer"); //$NON-NLS-1$
    }

    protected boolean getQueryTraceHideMatchingAllocation(Map attributes) {
        return getBoolean(attributes, "trace_hide_matching_event"); //$NON-NLS-1$
    }

    protected String[] getQueryTraceFieldNames(Map attributes) {
        return getStrings(attributes, "trace_field_names"); //$NON-NLS-1$
    }

    protected long getQueryTraceSortRequestedSize(Map attributes) {
        return getLong(attributes, "sort.trace_requested_size"); //$NON-NLS-1$
    }

    protected long getQueryBacktraceSetSortCount(Map attributes) {
        return getLong(attributes, "backtrace_set_sort_count"); //$NON-NLS-1$
    }

    protected long getQueryBacktraceSetSortMemoryTotal(Map attributes) {
        return getLong(attributes, "backtrace_set_sort_memory_total"); //$NON-NLS-1$
    }

    protected int[] getArrayInts(Map attributes, String key) {
        if (attributes != null) {
            Object array = attributes.get(key);
            // An int[] is returned as is. A long[] is narrowed element by element with a cast that
            // keeps the low 32 bits, so 4294967297L becomes 1. A single Number becomes a
            // one-element array. Any other type, or a null map, gives null.
            if (array instanceof int[]) {
                return (int[])array;
            }
            if (array instanceof long[]) {
                long[] l = (long[])array;
                int[] i = new int[l.length];
                for (int j = 0; j < l.length; j++) {
                    i[j] = (int)l[j];
                }
                return i;
            }
            if (array instanceof Number) {
                return new int[] {
                    ((Number)array).intValue()
                };
            }
        }
        return null;
    }

    protected String[] getStrings(Map attributes, String key) {
        if (attributes != null) {
            Object value = attributes.get(key);
            // Only a String[] value is returned; a single String or a collection yields null.
            if (value instanceof String[]) {
                return (String[])value;
            }
        }
        return null;
    }

    protected Collection getList(Map attributes, String key) {
        if (attributes != null) {
            Object value = attributes.get(key);
            // A Collection is returned as is, and a String is decoded as a CSV list by CsvDecoder.
            // Any other non-null value is wrapped in a new one-element list, while a missing key
            // or null map gives null.
            if (value instanceof Collection) {
                return (Collection)value;
            }
            if (value instanceof String) {
                // decode the csvList;
                return CsvDecoder.getInstance().decodeList((String)value);
            }
            if (value != null) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(value);
                return arrayList;
            }
        }
        return null;
    }

    protected String getString(Map attributes, String key) {
        if (attributes != null) {
            Object s = attributes.get(key);
            // Values of other types, even ones with a useful toString, give null.
            if (s instanceof String) {
                return (String)s;
            }
        }
        return null;
    }

    /**
     * Returns matching keys, not their values. The map must be non-null and its keys must be
     * Strings, because each key is cast; for example, the prefix "sort." finds keys built by
     * SORT_ATTR.
     */
    protected Collection<String> getPreffixedAttrs(Map attributes, String prefix) {
        ArrayList<String> res = new ArrayList<String>();
        Iterator iterator = attributes.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            if (key.startsWith(prefix)) {
                res.add(key);
            }
        }
        return res;
    }

    protected long getLong(Map attributes, String key) {
        if (attributes != null) {
            Object integral = attributes.get(key);
            // A Number goes through longValue, which truncates fractions, so 2.9 gives 2.
            if (integral instanceof Number) {
                return ((Number)integral).longValue();
            }
            if (integral instanceof String) {
                String s = (String)integral;
                try {
                    // Long.decode accepts decimal, hex with a 0x, 0X or # prefix, and octal with a
                    // leading 0: "0x10" gives 16 and "010" gives 8. A string it rejects gives 0,
                    // the same as a missing key.
                    return Long.decode(s).longValue();
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    protected boolean getBoolean(Map attributes, String key) {
        if (attributes != null) {
            Object o = attributes.get(key);
            // A Boolean is used as is, and a Number is true when nonzero. A String is true only
            // for "true" in any letter case. Anything else, or a null map, is false.
            if (o instanceof Boolean) {
                return ((Boolean)o);
            }
            if (o instanceof Number) {
                return ((Number)o).longValue() != 0;
            }
            if (o instanceof String) {
                return Boolean.valueOf((String)o);
            }
        }
        return false;
    }

    private boolean handleErrorEvent(IDataCollection collection, IMemoryErrorEvent errorEvent)
            throws DataCollectionException {
        // ACTION_START_DEBUGGER attaches a debugger to the event's process id, cast to int, and
        // then falls through to return true like every action except ACTION_LOG_AND_CONTINUE. A
        // true result makes addMemoryEvents flush right away.
        int errorAction = fDataCollection.getDataCollectionOptions().getErrorAction();
        switch (errorAction) {
        case IDataCollectionConstants.ACTION_START_DEBUGGER:
            collection.getDataCollectionControls().attachDebugger((int)errorEvent.getPID());
            break;
        }
        if (errorAction != IDataCollectionConstants.ACTION_LOG_AND_CONTINUE) {
            return true;
        }
        return false;
    }

    /**
     * The counters start at 0, so the first id handed out is 1. They are per instance and
     * unsynchronized. A SQL collector continues them after its stored rows at startup.
     */
    private long fCounter;

    /**
     * The sequencers below follow the same rule as fCounter, each advanced by its own getNext
     * method, so every kind of row is numbered separately from the others.
     */
    protected long fBacktraceSequencer;

    protected long fBacktraceSetSequencer;

    protected long fBacktraceArraySequencer;

    protected long fTraceSequencer;

    protected long fErrorSequencer;

    protected long fUsageSequencer;

    protected long fBandsSequencer;

    protected long fBinsSequencer;

    public long getNextUniqId() {
        // Pre-increment returns the updated value, so successive calls give 1, 2, 3. Each getNext
        // method below works the same way on its own field.
        return ++fCounter;
    }

    public long getNextBacktraceSequence() {
        return ++fBacktraceSequencer;
    }

    public long getNextBacktraceSetSequence() {
        return ++fBacktraceSetSequencer;
    }

    public long getNextBacktraceArraySequence() {
        return ++fBacktraceArraySequencer;
    }

    public long getNextTraceSequence() {
        return ++fTraceSequencer;
    }

    public long getNextErrorSequence() {
        return ++fErrorSequencer;
    }

    public long getNextUsageSequence() {
        return ++fUsageSequencer;
    }

    public long getNextBinsSequence() {
        return ++fBinsSequencer;
    }

    public long getNextBandsSequence() {
        return ++fBandsSequencer;
    }
}
