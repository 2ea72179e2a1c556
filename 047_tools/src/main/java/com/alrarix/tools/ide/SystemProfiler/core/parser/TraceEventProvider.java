/*
 * Loads a trace log for random access by event index or by cycle. interpretFile reads the text
 * header into attributes and skips the system page. parse_thread then scans the 16-byte event
 * records once, tracks the high half of the cycle counter from time events, and records seek
 * blocks holding position, cycle, event index and owner-stack and assigner snapshots. A lookup
 * binary-searches those blocks, loads the records up to the next block into a least-recently-used
 * cache line, and walks forward to the target, replaying owner-stack updates. interpretFile must
 * finish before any lookup, and lookups run under the provider's lock.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventDataInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventDataInterpreterManager;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.processor.TraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.Fmt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Registers itself on the parser properties, so propertyChanged keeps seek granularity and cache
 * size in line with the settings.
 */
public class TraceEventProvider implements ITraceEventProvider, IQPropertiesChangeListener 
{
	static final int VERSION = 1;
	static final int MAX_CPUS = 8;
	
	/**
	 * Header markers. The begin and end tags keep the trailing delimiter because interpretFile
	 * compares tags with it still attached, while the attribute keys below are stored with it
	 * stripped.
	 */
	static final String MAGIC_DELIMITER            	= new String("::");
	static final String MAGIC_START              	= new String("HEADER_BEGIN::");
	static final String MAGIC_END                	= new String("HEADER_END::");
	static final String MAGIC_SYSPAGE              	= new String("SYSPAGE_LEN");
	static final String MAGIC_ENDIAN               	= new String("LITTLE_ENDIAN");
	static final String MAGIC_HZ                   	= new String("CYCLES_PER_SEC");
	static final String MAGIC_CPU                  	= new String("CPU_NUM");

	/**
	 * Counted events between regular seek blocks. The constructor replaces the default with the
	 * "Cache line size" setting divided by 16, the byte size of one record, so 4096 gives 256; if
	 * the properties can't be read the default of 2500 stays.
	 */
	int                 SEEK_BLOCK_GRANULARITY     	= 2500;
	/**
	 * Largest number of lines in fEventCacheList before a miss evicts the least recently used
	 * line.
	 */
	int                 EVENT_CACHE_MAXIMUM        	= 100;
	

    String              log_filename;
    /**
     * File offset just past the header end tag; the system page of fSysPageLength bytes starts
     * here and the event records follow it.
     */
    long               	fSysPageFilePos;
    long               	fSysPageLength;
    long              	fCyclesPerSecond;
    int                	fCPUCount;
    boolean            	fIsLittleEndian;
    /**
     * Full cycle values made by parse_thread from an event's 32-bit time word and fake_msb;
     * fEndCycle ends as the cycle of the last parsed event.
     */
    long              	fStartCycle;
    long              	fEndCycle;
    long              	fEventCount;
    ERandomAccessFile  	fEventFile; 
    Properties         	fAttributes = new Properties();

    EventPropertiesContainer			fEventPropertiesContainer = null;
    /**
     * These initializers pass this and run before the constructor body, so the managers get a
     * provider whose attributes and seek blocks are still empty.
     */
    TraceEventElementAssignerManager 	fAssignerManager = new TraceEventElementAssignerManager ( this );
    /**
     * Fetched once in the constructor; whenever any assigner reports an update candidate, every
     * assigner gets updateOwnerStack, both while parsing and while replaying a cache line.
     */
    ITraceEventElementAssigner[]     	fAssignerArray;
    ITraceElementManager           		fElementManager = new TraceElementManager ( this );
    ITraceEventProcessorManager    		fProcessorManager = new TraceEventProcessorManager ( this );
    TraceEventDataInterpreterManager	fInterpreterManager = new TraceEventDataInterpreterManager ( this );

    /**
     * Seek blocks in parse order, so file position, event index and cycle all rise along the list,
     * which both binary searches rely on. The last entry is a closing block just past the final
     * event.
     */
    ArrayList           	fSeekBlockList = new ArrayList(); 
    /**
     * Created on first add or remove; notifyChange and notifyUpdate skip a null or empty list.
     */
    ArrayList	        	fListeners = null;
    
    /**
     * One cache line: the records from one seek block up to the next, decoded four ints per
     * 16-byte record (header, time word, two data words), plus the owner stack as replayed up to
     * the last lookup in the line.
     */
    class RawEventCache
    {
        long   event_index;
        long   event_count;

        long   event_cycle;
        long   event_duration;

        int    data[];

        int    last_index;            /* last known lookup index                 */
        int    last_event_index;      /* last known lookup event index from seek */
        
        /**
         * Owner stack at the line's last looked-up event; it is reset from a clone of the seek
         * block's snapshot whenever a walk restarts at index 0.
         */
        ActiveElementStack actives;
    }

    /**
     * Lines in least-recently-used order: a hit moves its line to the end and eviction removes
     * index 0.
     */
    ArrayList           fEventCacheList = new ArrayList();
    SystemProfilerProperties parserProperties = null;
    /**
     * Failure to read the parser properties is ignored, which leaves the defaults of 2500 and 100.
     * The assigner array is fetched last and has to be set before interpretFile, since
     * parse_thread indexes it for every event.
     */
    public TraceEventProvider(EventPropertiesContainer properties) {
      	if(ProfilingManager.getProfilingManager().isProfiling()){
        	ProfilingManager.getProfilingManager().recordEntry( this, ProfilingManager.getMethodId( this, METHOD_NAME_TraceEventProvider, METHOD_PARAMETERS_TraceEventProvider));
        }

    	fEventPropertiesContainer = properties;
        try {
        	parserProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.parser",null);
			SEEK_BLOCK_GRANULARITY = parserProperties.getPropertyDataInt("Cache line size")/16;
			EVENT_CACHE_MAXIMUM = parserProperties.getPropertyDataInt("Total cache line");
			parserProperties.addPropertiesChangeListener(this);
		} catch (CoreException e) {
		}

    	
    	fAssignerArray = fAssignerManager.getElementAssigners();
    	
	    if(ProfilingManager.getProfilingManager().isProfiling()){
        	ProfilingManager.getProfilingManager().recordExit( this, ProfilingManager.getMethodId( this, METHOD_NAME_TraceEventProvider, METHOD_PARAMETERS_TraceEventProvider));
    	}
    }


    /**
     * Closes the event file and clears and nulls both lists; later lookups find these fields null.
     * Exceptions from closing are swallowed.
     */
    public void dispose ()
    {
        if(parserProperties != null) {
        	parserProperties.removePropertiesChangeListener(this);
        }
		try {
	        if (fEventFile != null) {
	            fEventFile.close();
	            fEventFile = null;
	        }
	        fEventCacheList.clear();
	        fEventCacheList = null;
	        fSeekBlockList.clear();
	        fSeekBlockList = null;
        }
        catch (Exception e) { 
        }
    }
    
    // ----------------------------------------------------------
    // Accessors
    // ----------------------------------------------------------

    public int getCPUCount () { return fCPUCount; }

    public boolean isLittleEndian () { return fIsLittleEndian; }

    public long getStartCycle () { return (fStartCycle); }

    public long getEndCycle () { return (fEndCycle); }

    public long getEventCount () { return (fEventCount); }

    /**
     * Reads CYCLES_PER_SEC from the header attributes on first use. A missing or non-numeric value
     * leaves 0, and the parse is tried again on the next call.
     */
    public long getCyclesPerSecond () {
        if (fCyclesPerSecond == 0) {
            try { fCyclesPerSecond = Long.parseLong(getAttributes().getProperty(MAGIC_HZ)); }
            catch (Exception ignore) { }
        }
        return (fCyclesPerSecond);
    }

    public Properties getAttributes () { return (fAttributes); }
    
    
    // ---------------------------------------------
    // Event traversal
    // ---------------------------------------------

    public void addTraceNotifyListener (ITraceNotifyListener l) {
        // Removing before adding keeps one entry per listener, so registering the same listener
        // twice has the effect of registering it once.
        synchronized (this) {
            if (fListeners == null) { fListeners = new ArrayList(); } 
            try { fListeners.remove(l); } catch (Exception ignore) { }
            fListeners.add(l);
        }
    }

    public void removeTraceNotifyListener (ITraceNotifyListener l) {
        synchronized (this) {
            if (fListeners == null) { fListeners = new ArrayList(); }
            try { fListeners.remove(l); } catch (Exception ignore) { }
        } 
    }


    public EventPropertiesContainer getEventPropertiesContainer() {
    	return fEventPropertiesContainer;
    }
    
    public ITraceElementManager getTraceElementManager () {
    	return fElementManager;
    }

    /**
     * Matches the exact runtime class, so a subclass of assignerClass doesn't match; returns null
     * when no assigner has that class.
     */
    public ITraceEventElementAssigner getTraceEventElementAssigner ( Class assignerClass ) {
    	for ( int i = 0; i < fAssignerArray.length; i++ ) {
    		if (assignerClass.equals( fAssignerArray[i].getClass() )) {
    			return ( fAssignerArray[i] );
    		}
    	}
    	return ( null );
    }
    
    public ITraceEventDataInterpreter getTraceEventDataInterpreter () {
    	return fInterpreterManager;
    }
    
    public ITraceEventProcessorManager getTraceEventProcessorManager() {
    	return fProcessorManager;
    }
    
    /**
     * Returns null before the start cycle and the last (closing) block after the end. Otherwise a
     * binary search finds the last block whose cycle is at or below the target; with block cycles
     * 100, 200, 300, 400 and cycle 250, m goes 2 (300, e=2) then 1 (200, s=1), and block 1 is
     * returned.
     */
    public SeekBlock getNearestSeekBlock (long cycle) {
        if (cycle < fStartCycle) { return (null); }
        else if (cycle > fEndCycle) {
            return ((SeekBlock) fSeekBlockList.get(fSeekBlockList.size() - 1));
        }
        else {
            // binary search
            int s, e, m;

            s = 0;
            e = fSeekBlockList.size();

            m = (e + s) / 2;

            // Keeps the block at s at or below the target and the block at e above it (or past the
            // end), halving the range until the two are adjacent; an exact cycle match returns at
            // once.
            while (e - s > 1) {
                SeekBlock blk = (SeekBlock) fSeekBlockList.get(m);
                long blktime = blk.getCycle();
                
                if(blktime == cycle) {
                    return (blk);
                }
                else if (blktime < cycle) {
                    s = m;
                }
                else {
                    e = m;
                }
                
                m = (e + s) / 2;
            }

            // return the block containing the cycle
            return ((SeekBlock) fSeekBlockList.get(s));
        }
    }


    /**
     * Returns null outside the list's bounds, which is how callers detect stepping past the
     * closing block.
     */
    public SeekBlock getSeekBySeekIndex (int index) {
        if(index >= 0 && index < fSeekBlockList.size()) {
            return ((SeekBlock) fSeekBlockList.get(index));
        }
        return (null);
    }
    
    /**
     * Same search as getNearestSeekBlock without the range checks; iscycle picks the key, cycle or
     * event_index. It returns the last block whose key is at or below index, or block 0 when index
     * is below every key. With event indexes 0, 2500, 5000 and index 3000, the result is the block
     * at 2500.
     */
    private SeekBlock getSeekByEventIndex (long index, boolean iscycle) {
        // binary search
        
        int s, e, m;

        s = 0;
        e = fSeekBlockList.size();
        m = (e + s) / 2;
        while (e - s > 1) {
            SeekBlock blk = (SeekBlock) fSeekBlockList.get(m);
            long what;

            if (iscycle) { what = blk.getCycle(); }
            else { what = blk.event_index; }

            if(what == index) {
                return (blk);
            }
            else if (what < index) {
                s = m;
            }
            else {
                e = m;
            }

            m = (e + s) / 2;
        }
        return ((SeekBlock) fSeekBlockList.get(s));
    }


    /**
     * Synchronized because the cache list, rawByteCache, each line's resume state and the file
     * pointer are shared between lookups. Fills and returns ev; null for negative indexes.
     */
    public synchronized TraceEvent getEventByIndex (long index, TraceEvent ev) {
        if (index < 0) { return (null); }

        SeekBlock m =  getSeekByEventIndex(index, false);
        if (m == null) { return (null); }

        // Null when the chosen block is the closing one, which has no next block to bound a cache
        // line, so an index at or past the event count yields null.
        RawEventCache cached = getCacheLine(index, false, m);
        if (cached == null) { return (null); }

        return (getEvent(ev, m, index, false, cached));
    }

    public TraceEvent getEventByIndex (long index) {
        return (getEventByIndex(index, new TraceEvent()));
    }

    /**
     * Has no range check: a cycle before the start lands in block 0, and one past the end lands in
     * the closing block, so getCacheLine returns null.
     */
    public synchronized TraceEvent getEventByCycle (long cycle, TraceEvent ev) {
        SeekBlock m =  getSeekByEventIndex(cycle, true);
        if (m == null) { return (null); }

        RawEventCache cached = getCacheLine(cycle, true, m);
        if (cached == null) { return (null); }

        return (getEvent(ev, m, cycle, true, cached));
    }

    public TraceEvent getEventByCycle (long cycle) {
        return (getEventByCycle(cycle, new TraceEvent()));
    }

    /**
     * Returns an iterator over the events of the file, in file order.
     */
    public Iterator iterator () {
        return (new TraceEventIterator(this));
    }

    public Iterator iterator (long startcycle, long endcycle) {
        return (new TraceEventIterator(this, startcycle, endcycle));
    }

    // ---------------------------------------------
    // Interpretation
    // ---------------------------------------------

    public void	interpretFile(String filename, IProgressMonitor monitor) throws Exception {

		// Opens the file into fEventFile and leaves it open for later lookups. It reads the header
		// attributes, sets endianness, CPU count and system page length, and runs parse_thread
		// from the first record. Every failure path closes the file and rethrows.
		if(ProfilingManager.getProfilingManager().isProfiling()){
	    	ProfilingManager.getProfilingManager().recordEntry( this, ProfilingManager.getMethodId( this, METHOD_NAME_interpretFile, METHOD_PARAMETERS_interpretFile));
	    }
        StringBuffer sb = new StringBuffer();
        String prefix = null;
        byte[] c = new byte[1];
        String tag = null;

		log_filename = filename;

        fEventFile = new ERandomAccessFile(filename, "r");
        if ( monitor==null )
            monitor=new NullProgressMonitor();
        // 351 units: 1 for the header, 200 for the first parse, and 100 plus 50 for the
        // normalize-and-reparse path; when the first parse succeeds those last 150 are never
        // reported.
        monitor.beginTask(new StringBuffer("Interpreting file: ").append(filename).toString(), 351);          // 200 parse thread
        monitor.setTaskName("Trace Event Interpretation");
        
        monitor.subTask("Parsing attribute information");
        if(monitor.isCanceled()) {
            throw (new Exception("Process was canceled"));
        }
        monitor.worked(1);

        /* first figure out what type of file we
         * have been opened and read in the header
         * attributes
         */
        sb.setLength(0);
        // HEADER_BEGIN:: has to end within the first 100 bytes. The text before it becomes prefix,
        // which marks the start of every tag that follows.
        while (sb.length() < 100 && fEventFile.read(c) == 1) {
            sb.append((char) c[0]);
            int ret;
            if ((ret = sb.toString().indexOf(MAGIC_START)) != -1) {
                prefix = sb.substring(0, ret);
                break;
            }
        }
        if (prefix == null) {
            fEventFile.close();
            if(ProfilingManager.getProfilingManager().isProfiling()){
	        	ProfilingManager.getProfilingManager().recordExit( this, ProfilingManager.getMethodId( this, METHOD_NAME_interpretFile, METHOD_PARAMETERS_interpretFile));
            }
            throw (new Exception("Not a tracelog file (missing header)"));
        }
        // Each pass reads one "prefix TAG::" and stores the previous tag with the text that came
        // before this prefix as its value. For "XHEADER_BEGIN::XCPU_NUM::2XHEADER_END::" the
        // prefix is "X". Pass one sets tag "CPU_NUM::". Pass two finds "X" at position 1, puts
        // CPU_NUM=2, and sets tag "HEADER_END::", which ends the loop.
        do {
			int ret = -1;

            sb.setLength(0);
            while (fEventFile.read(c) == 1) {	 // record attributes

                sb.append((char) c[0]);
                if (ret == -1) {
                    ret = sb.toString().indexOf(prefix);
                }
                else {
                    // The delimiter only counts once the prefix has been found, so a "::" inside a
                    // value doesn't end it.
                    if (sb.toString().endsWith(MAGIC_DELIMITER)) {
                        if (tag != null && tag.length() != 0) {
                            tag = tag.substring(0, tag.length() - MAGIC_DELIMITER.length());
                            // The value is everything before the prefix, i.e. the text between the
                            // previous tag's "::" and this tag.
                            fAttributes.put(tag, sb.substring(0, ret));
                        }
                        tag = sb.substring(ret + prefix.length());
                        break;
                    }
                }
            }
            // have to get the end marker
            if ((tag==null || !tag.equals(MAGIC_END)) && fEventFile.getFilePointer() >= fEventFile.length()) {
                // Reaching end of file before HEADER_END:: rejects the file rather than looping on
                // failed reads.
                fEventFile.close();
                throw (new Exception("Not a tracelog file (missing header end)"));
            }
        } while (tag==null || !tag.equals(MAGIC_END));

        // Only the exact value "TRUE" selects little-endian; any other value, or none, reads
        // big-endian. The file reader and make_int both follow this setting.
        tag = getAttributes().getProperty(MAGIC_ENDIAN);
        if (tag!=null) {
            fEventFile.setEndian(tag.equals("TRUE"));
            fIsLittleEndian = tag.equals("TRUE");
        }else {
        	fEventFile.setEndian(false);
        }

        // A missing CPU_NUM means one CPU; parse_thread rejects records whose CPU number exceeds
        // this count.
        tag = getAttributes().getProperty(MAGIC_CPU);
        if (tag != null) {
            fCPUCount = Integer.parseInt(tag);
        }
        else {
            fCPUCount = 1;
        }

        tag = getAttributes().getProperty(MAGIC_SYSPAGE);
        if (tag != null) {
            fSysPageLength = Integer.parseInt(tag);
        }
        else {
            fSysPageLength = 0;
        }

        // The system page sits between the header and the events, so parsing starts fSysPageLength
        // bytes past this offset.
        fSysPageFilePos = fEventFile.getFilePointer();

        boolean secondChance = false;
        try {
            fEventFile.seek(fSysPageFilePos + fSysPageLength);
            // NonCausalException means event times went backwards, and it takes the second-chance
            // path below; any other exception aborts the load.
            parse_thread(new SubProgressMonitor(monitor, 200));      // 200 of total
        }
        catch (NonCausalException e) {
            secondChance = true;
        }
        catch (Exception ex) {
 			ex.printStackTrace ();
        	fEventFile.close();
        	monitor.done();
			if(ProfilingManager.getProfilingManager().isProfiling()){
	        	ProfilingManager.getProfilingManager().recordExit( this, ProfilingManager.getMethodId( this, METHOD_NAME_interpretFile, METHOD_PARAMETERS_interpretFile));
			}
        	throw ex;
        }

        /* Events were out of order: normalize the log file
         * and parse it again.
         */
        if (secondChance) {
            // The normalizer is run on the same file name, then the open file is reparsed from the
            // same first-record offset; parse_thread resets its counters and seek blocks first.
            try {
                TraceEventNormalizer normalizer = new TraceEventNormalizer();
                normalizer.interpretFile(log_filename, new SubProgressMonitor(monitor, 100));
                normalizer.dispose();
                fEventFile.seek(fSysPageFilePos + fSysPageLength);
                parse_thread(new SubProgressMonitor(monitor, 50));           // 50 of total
            }
            catch (Exception ex) {
            	ex.printStackTrace ();
            	fEventFile.close();
            	monitor.done();
		        if(ProfilingManager.getProfilingManager().isProfiling()){
		        	ProfilingManager.getProfilingManager().recordExit( this, ProfilingManager.getMethodId( this, METHOD_NAME_interpretFile, METHOD_PARAMETERS_interpretFile));
		        }
            	throw ex;
            }
        }
        
        if(ProfilingManager.getProfilingManager().isProfiling()){
        	ProfilingManager.getProfilingManager().recordExit( this, ProfilingManager.getMethodId( this, METHOD_NAME_interpretFile, METHOD_PARAMETERS_interpretFile));
    	}
    }

    /**
     * Returns int in proper endian order
     */
    private final int make_int (byte[] block, int offset) {
        // Joins four bytes by the header's endianness: bytes 01 02 03 04 give 0x04030201
        // little-endian and 0x01020304 big-endian. The 0xff masks stop sign extension of negative
        // bytes.
        if (fIsLittleEndian) {
            return ((((int) block[offset + 3] & 0xff) << 24) |
                    (((int) block[offset + 2] & 0xff) << 16) |
                    (((int) block[offset + 1] & 0xff) << 8)  |
                    (((int) block[offset] & 0xff)));
        }
        else {
            return ((((int) block[offset] & 0xff) << 24) |
                    (((int) block[offset + 1] & 0xff) << 16) |
                    (((int) block[offset + 2] & 0xff) << 8)  |
                    (((int) block[offset + 3] & 0xff)));
        }
    }
    
    /**
     * Back-fills the msb of seek blocks recorded before the first time event, walking from the
     * newest block back to one that already has an msb. A block whose lsb is above the later one's
     * means the low word wrapped in between, so the msb drops by one. With msb 5 and lsb 0x10: a
     * block at 0x08 gets 5, and one before it at 0xFFFFFFF0 gets 4.
     */
    private final void sanitizeSeekBlocks(long msb, long lsb) {
        for(int i=fSeekBlockList.size() - 1; i >= 0 && msb > 0; i--) {
            SeekBlock marker = (SeekBlock)fSeekBlockList.get(i);
            if ( marker.msb!=0 ) {
                break;
            }
            if(marker.lsb <= lsb) {
                marker.msb = msb;
            }
            else {
                marker.msb = --msb;
            }
            lsb = marker.lsb;
        }
    }

    /**
     * Goes through the log file finding events and building the seek blocks.
     * The msb of the cycle counter is tracked from the time events in the log.
     */
    private void parse_thread(IProgressMonitor monitor) throws Exception {
		if(ProfilingManager.getProfilingManager().isProfiling()){
	    	ProfilingManager.getProfilingManager().recordEntry( this, ProfilingManager.getMethodId( this, METHOD_NAME_parse_thread, METHOD_PARAMETERS_parse_thread));
	    }

        // Owner stack built up across the whole scan; seek blocks store clones of it, so later
        // events don't change their snapshots.
        ActiveElementStack activeStack = new ActiveElementStack(this);

        int data_len;
	    byte data_block[] = new byte[512];
	    
        int di;
        int data1, data2;
        int time;
        int header;
        int[] simpledata = new int[2];

        long  file_pos;
        long  file_len;
        long  last_reported_file_pos;
        long  five_percent_mark;
        
        long  fake_msb = 0;
        long  real_msb = 0;
        long  time_sanity = 0;
        
        boolean sane_file = true;
        boolean doUpdate; 

        fEventCount = 0;

        fStartCycle = (long) 0;
        fEndCycle = (long) 0;
        fSeekBlockList.clear();

        notifyChange(false);

        long _time1, _time3;
        
        _time1 = System.currentTimeMillis();
        file_len = fEventFile.length();
        
        file_pos = last_reported_file_pos = fEventFile.getFilePointer();

        five_percent_mark = (file_len - last_reported_file_pos) * 5 / 100;
        boolean time_event = true;

        // Progress is measured in bytes of event data, from the first record to the end of the
        // file.
        monitor.beginTask("Extracting events", (int) (file_len - last_reported_file_pos));

        boolean startedMSBIteration = false;
        // Reads up to 512 bytes, i.e. 32 records, per pass. The file is reseeked to file_pos after
        // each pass because extractDataBlocks moves the shared file pointer.
        nextblock: while ((data_len = fEventFile.read(data_block)) > 0) {
	    	
	    	// A read that isn't a whole number of records is cut down to full records. When less
	    	// than one record is left the scan stops; otherwise the cut bytes are read again after
	    	// the reseek.
	    	if((data_len & 0x0f) != 0) {
	            monitor.subTask(new StringBuffer("Truncated log file read detected ").append(fEventCount).toString());
	            if(monitor.isCanceled()) {
	                throw (new Exception("Process was canceled"));
	            }
	            monitor.worked(data_len);
	            data_len &= ~0x0f;
	            if(data_len < 15) {
	            	break;
	            }
	        }
	        
	        // Progress and cancel checks happen only once more than five percent of the event
	        // bytes have passed since the last report, not per record.
	        if ( file_pos - last_reported_file_pos > five_percent_mark ) {
	            monitor.subTask(new StringBuffer("Extracting trace events ").append(fEventCount).append(" (").append(file_pos * 100 / file_len).append("%)").toString());
	            if(monitor.isCanceled()) {
	                throw (new Exception("Process was canceled"));
	            }
	            monitor.worked((int) (file_pos - last_reported_file_pos));
	            last_reported_file_pos = file_pos;
	        }

	        for (di = 0; di < data_len; di += 16) {
	            header = make_int(data_block, di);
	            
	            data1 = TraceCodes.getEventStructure(header);
	            // continuation and end blocks of combined events are not events themselves
	            if(data1 == Integer.MIN_VALUE || data1 == 0xC0000000) {
					// These records aren't counted or given seek blocks, but file_pos still has to
					// move past them because the increment at the loop's end is skipped.
					file_pos += 16;
	                continue;
	            }

                // Record layout: header, 32-bit time word, then two data words, at byte offsets 0,
                // 4, 8 and 12.
                time = make_int(data_block, di + 4);
                data1 = make_int(data_block, di + 8);
                data2 = make_int(data_block, di + 12);

	            // sanity check, if the header doesn't indicate
	            // the correct cpu, the file is corrupted
	            if (TraceCodes.getCPU(header) > fCPUCount) {
                    // Stops the whole scan at the first record with an out-of-range CPU and keeps
                    // the events parsed so far; Status records where this happened.
                    fAttributes.put("Status", 
                            new StringBuffer("Bad Blocks at event ")
                            .append(fEventCount)
                            .append(" lsb ")
                            .append(time)
                            .toString());
	                sane_file = false;
	                break;
	            }
	            else  {
	            	time_event = false;
	                int class_code = TraceCodes.getEventClass(header);
	                int event_code = TraceCodes.getEventCode(header);
	                // time event: data1 holds the msb of the cycle counter
	                if (class_code == 1 && 
                        event_code == 1) 
	                {
	                    // fake_msb counts changes of the real msb from 1, not the absolute value.
	                    // The first time event sets it to 1, whatever data1 holds.
	                    if (real_msb != data1) {
		                    long delta;
		                    if(!startedMSBIteration) {
		                    	// first iteration we don't back patch
		                    	delta = 1;
		                    	startedMSBIteration = true;
		                    }else {
		                    	// After that it advances by the unsigned difference: msb 7 then 9
		                    	// adds 2. A negative difference is taken as a wrap and has
		                    	// 0xffffffff added.
		                    	delta = (data1 & 0xffffffffl) - real_msb;
		                    }
	
		                    if (delta < 0) {
		                        delta += 0xffffffffl;
		                    }
		                    fake_msb += delta;
		                    real_msb = data1 & 0xffffffffl;
	                    }
	
	                    // Do the back patching of the MSB
	                    if ( fStartCycle==0 ) {
	                        // Runs only until fStartCycle is set: the first time event back-fills
	                        // earlier blocks and takes the start from block 0, or from this event
	                        // when no blocks exist yet.
	                        sanitizeSeekBlocks(fake_msb & 0xffffffffl, time & 0xffffffffl);
	                        if(fSeekBlockList.size() > 0) {
	                            SeekBlock startBlock = (SeekBlock)fSeekBlockList.get(0);
	                            fStartCycle = TraceCodes.MakeLongTime(startBlock.lsb, startBlock.msb);
	                        }
	                        else {
	                            fStartCycle = TraceCodes.MakeLongTime(time, fake_msb);
	                        }
	        	    }
		    
				    time_event = true;
	                }
	
	                // Composes this event's cycle; the closing block later splits fEndCycle + 1
	                // back into low and high 32 bits.
	                fEndCycle = TraceCodes.MakeLongTime(time, fake_msb);
	                // Cycles have to be non-decreasing in file order; a drop throws so
	                // interpretFile can normalize the file and parse again.
	                if (fEndCycle < time_sanity) {
	                	throw new NonCausalException( new StringBuffer ("Log file events are out of order (event ").append(fEventCount).append(" lsb ").append(Fmt.toHex(8, time)).append(")").toString() );
	                }
	                time_sanity=fEndCycle;

	                doUpdate = false;
	                // Stops asking at the first assigner that reports a candidate; when one does,
	                // every assigner gets the update, not only that one.
	                if ( fAssignerArray.length==1 ) {
		    			doUpdate = fAssignerArray[0].isUpdateCandidate ( header, true );
	                }else {
			    		for ( int i = 0; !doUpdate && i<fAssignerArray.length; doUpdate = fAssignerArray[i].isUpdateCandidate ( header, true ), i++ );
					}
					if ( doUpdate ) {
	    				int[] eventData;
	    				// A simple event (structure 0) carries its own two data words. Otherwise
	    				// extractDataBlocks collects the words of every record from this one on
	    				// that shares its time word.
	    				if ( TraceCodes.getEventStructure(header)==0 ) {
	    					simpledata[0] = data1;
							simpledata[1] = data2;
							eventData = simpledata;
	    				}else {
	    					int[] tryEventData = extractDataBlocks ( fEventFile, file_pos, time );
			    			eventData = tryEventData;
	    				}
	    				if ( fAssignerArray.length!=1 ) {
							for ( int i = 0; i<fAssignerArray.length; i++ ) {
			    				fAssignerArray[i].updateOwnerStack ( activeStack, header, fEndCycle, eventData, true );
							}
	    				} else {
		    				fAssignerArray[0].updateOwnerStack ( activeStack, header, fEndCycle, eventData, true );
	    				}
					}

					// add a seek block at every time event and every SEEK_BLOCK_GRANULARITY events
	                if(time_event || fEventCount % SEEK_BLOCK_GRANULARITY == 0) {
                    	// Event 0 always gets a block, as do every time event and every
                    	// SEEK_BLOCK_GRANULARITY-th counted event; with 2500 that is 0, 2500, 5000
                    	// plus each time event. Blocks are added after the owner update, so each
                    	// snapshot already includes its own event.
                    	SeekBlock marker = new SeekBlock();

			    		marker.fpos = file_pos;
			    		marker.lsb = time & 0xffffffffl;
			    		marker.msb = fake_msb & 0xffffffffl;
			    		marker.event_index = fEventCount;
						marker.block_index = fSeekBlockList.size();
			    		marker.actives = (ActiveElementStack) activeStack.clone();
			    		// set up the markers object array
			    		for ( int i = 0; i<fAssignerArray.length; i++ ) {
							marker.setStateObject(fAssignerArray[i].getClass(), fAssignerArray[i].getStateSnapshot());
			    		}
                    	fSeekBlockList.add(marker);
	               }
			       // Counts only records that start events; continuation and end blocks were
			       // skipped above.
			       fEventCount++;
	            }
	            file_pos += 16;
	        }

	        if(!sane_file) {
	        	break;
	        }
	        fEventFile.seek(file_pos);
        }

		// closing seek block just past the last event
    	SeekBlock marker = new SeekBlock();

        // The closing block gives the last real block a successor, so getCacheLine can size its
        // line; its cycle is one past fEndCycle and its event index equals the event count.
        marker.fpos = file_pos;
        marker.lsb = (fEndCycle + 1) & 0xffffffffl;
        marker.msb = ((fEndCycle + 1)>>32) & 0xffffffffl;
        marker.event_index = fEventCount;
    	marker.block_index = fSeekBlockList.size();
    	marker.actives = activeStack;
    	// set up the markers object array
    	for ( int i = 0; i<fAssignerArray.length; i++ ) {
    		marker.setStateObject(fAssignerArray[i].getClass(), fAssignerArray[i].getStateSnapshot());
    	}
        fSeekBlockList.add(marker);
	    	    		
        // Without any time event fStartCycle is taken from block 0. When only the closing block
        // exists (no events), its cycle is fEndCycle + 1 and the decrement brings the start back
        // down.
        if(fStartCycle == 0 && fSeekBlockList.size() > 0) {
            SeekBlock startBlock = (SeekBlock)fSeekBlockList.get(0);
            fStartCycle = TraceCodes.MakeLongTime(startBlock.lsb, startBlock.msb);
            if (fSeekBlockList.size() == 1) {
                fStartCycle--;
            }
        }

        monitor.done();

        _time3 = System.currentTimeMillis();
        if ( SystemProfilerCorePlugin.TIMING )
            System.out.println(_time3 - _time1 + " ms to parse");

        notifyChange(true);
        
        if(ProfilingManager.getProfilingManager().isProfiling()){
	    	ProfilingManager.getProfilingManager().recordExit( this, ProfilingManager.getMethodId( this, METHOD_NAME_parse_thread, METHOD_PARAMETERS_parse_thread));
    	}
    }


    // ----------------------------------------------------
    // File Info and Notification
    // ---------------------------------------------------- 

    private void notifyChange (boolean stopped) {
        if (fListeners != null && fListeners.size() > 0) {
            Object listeners[] = fListeners.toArray();

            for (int i=0; i<listeners.length; i++) {
            }
        }
    }

    private void notifyUpdate (Object o, int cmd) {
        if (fListeners != null && fListeners.size() > 0) {
            Object listeners[] = fListeners.toArray();
            
            for (int i=0; i<listeners.length; i++) {
            }
        }        
    }


    // ---------------------------------------------------
    // Utility functions
    // ---------------------------------------------------
    
    /* collects the data words of the combined event with the given time, reading from pos */
    private int[] extractDataBlocks (ERandomAccessFile f, long pos, long time) {
        // Collects the data word pairs of the combined event whose time word equals time, reading
        // records from pos. Records with other time words, and structures other than the three
        // listed, are skipped. The array starts at 16 ints, doubles when the next pair wouldn't
        // leave room, and is trimmed to the words read. Returns null on a read error, and the
        // words so far at end of file.
        byte block[] = new byte[16];
        int new_header, new_time;
        boolean done = false;
        int data[] = new int[16];
        int newdata[];
        int datalen = 0, i;

        try {
            while (!done) {
                f.seek(pos);
                if ((i = f.read(block)) <= 0) { 
                	break; 
                }
                pos += i;

                new_header = make_int(block, 0);
                new_time = make_int(block, 4);

                // skip blocks with another time stamp
                if (new_time != time) {
                    continue;
                }

                // Start and continuation records add their pair and go on; 0xC0000000 adds its
                // pair and ends the loop.
                switch ( TraceCodes.getEventStructure(new_header) ) {
                    case 0x80000000:
                    case 0x40000000:
                        break;
                    case 0xC0000000:
                        // last block of the combined event
                        done = true;
                        break;
	                default:
	                    continue;
	            }
	        	if(datalen + 2 >= data.length) {
		        	newdata = new int[data.length * 2];
		        	System.arraycopy(data, 0, newdata, 0, data.length);
		        	data = newdata;
		        }
	        	data[datalen++] = make_int(block, 8);
	        	data[datalen++] = make_int(block, 12);
	        }
	    }catch (Exception oops) {
            return ( null );
        }
        if ( datalen!=data.length ) {
        	newdata = new int[datalen];
        	System.arraycopy(data, 0, newdata, 0, datalen);
        	data = newdata;
        }
        return (data);
    }

    private static final String METHOD_NAME_TraceEventProvider = "TraceEventProvider"; //$NON-NLS-1$
    private static final Class[] METHOD_PARAMETERS_TraceEventProvider = new Class[] {
    	com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer.class
    };
	private static final String METHOD_NAME_interpretFile = "interpretFile"; //$NON-NLS-1$
    private static final Class[] METHOD_PARAMETERS_interpretFile = new Class[] {
        java.lang.String.class,
        org.eclipse.core.runtime.IProgressMonitor.class
    };
	private static final String METHOD_NAME_parse_thread = "parse_thread"; //$NON-NLS-1$
    private static final Class[] METHOD_PARAMETERS_parse_thread = new Class[] {
        org.eclipse.core.runtime.IProgressMonitor.class
    };

    /**
     * Shared read buffer for getCacheLine, 256 ints per read; every caller reaches it through the
     * synchronized lookups.
     */
    final byte rawByteCache[] = new byte[1024];

    /**
     * Returns the line covering index, read by event index or by cycle. A hit moves it to the end
     * of the list. On a miss a new line is built from block m up to the next block. The line is
     * null when m is the closing block or the read fails.
     */
    private RawEventCache getCacheLine(long index, boolean iscycle, SeekBlock m) {
        // search list
        for (int i = 0; i < fEventCacheList.size(); i++) {
            RawEventCache c = (RawEventCache) fEventCacheList.get(i);
            if (!iscycle && index >= c.event_index && index < c.event_count + c.event_index
                    || iscycle && index >= c.event_cycle && index < c.event_cycle + c.event_duration) {
				// move up in the list
				fEventCacheList.remove(i);
				fEventCacheList.add(c);
                return c;
            }
        }

		SeekBlock next_m = getSeekBySeekIndex(m.block_index + 1);
		if ( next_m == null ) {
			return ( null );
		}
		// Four ints per 16-byte record: blocks at file positions 1000 and 1160 give 40 ints, i.e.
		// 10 records.
		int num = (int) ((next_m.getPosition() - m.getPosition()) / 4);

        // start new cache
        RawEventCache nc = null;
        // At the limit the least recently used line is evicted, and its array is reused only when
        // it has exactly num ints.
        if (fEventCacheList.size() >= EVENT_CACHE_MAXIMUM) {
		    // remove first item
            nc = (RawEventCache) fEventCacheList.remove(0);
            if (nc != null && nc.data.length != num) {
                nc = null;
            }
        }

        if (nc == null) {
            nc = new RawEventCache();
            nc.data = new int[num];
        }

        // The line covers event indexes from m up to the next block's index, excluding it, and
        // cycles [m's cycle, next cycle); blocks at events 2500 and 5000 cover 2500 to 4999.
        nc.event_index = m.getEventIndex();
        nc.event_count = next_m.getEventIndex() - nc.event_index;

        nc.event_cycle = m.getCycle();
        nc.event_duration =	next_m.getCycle() - nc.event_cycle;

        nc.last_event_index = 0;
        nc.last_index = 0;
        // Starts from a clone so that replaying the line never changes the block's snapshot.
        nc.actives = (ActiveElementStack) m.actives.clone();

        try {
            fEventFile.seek(m.getPosition());
            int len, i = 0, j;
            // Keeps reading 1024-byte chunks until num ints are decoded; the final chunk may run
            // past the line, and its extra bytes are ignored.
            do {
                len = fEventFile.read(rawByteCache);
                for (j = 0; i < num && j < len; ++i, j+=4) {
                    nc.data[i] = make_int(rawByteCache, j);
                }
            } while (i < num);
        }
        catch (Exception e)   {
            SystemProfilerCorePlugin.log(new StringBuffer("Exception reading cacheline events ").append(e.getMessage()).toString());
            nc = null;
			return ( null );
        }

        fEventCacheList.add(nc);
        return (nc);
    }

    /**
     * Walks cache to the requested event, by index offset or by closest cycle, replaying
     * owner-stack updates on cache.actives. It then fills ev with header, cycle (time word joined
     * with m.msb), event index, data and owner. The owner is the top of the stack for the event's
     * CPU unless an assigner claims it.
     */
    private TraceEvent getEvent(TraceEvent ev, SeekBlock m, long event, boolean iscycle, RawEventCache cache) {
        TraceEvent tevent = ev;
        TraceEvent tmpEvent = new TraceEvent();
        // calculate offset
        long diff = 0;
        long last_diff = 0;
        long event_index = 0;
        int index;
        int last_index = 0;
        int lsbtime;
        int header;
        boolean cacheModified = false;
        boolean doUpdate;

    	if (!iscycle) {
	        event_index = event;

	        // event becomes the 0-based offset within the line, counting only event-start records.
	        event -= cache.event_index;

	        // Resumes from the last looked-up record when the target is further on. After a lookup
	        // at offset 2 (int index 8), offset 5 resumes at index 8 with event 3. The walk then
	        // ends at index 20, after counting indexes 8, 12, 16 and 20.
	        if (cache.last_event_index < event && cache.last_index != 0) {
	            index = cache.last_index;

	            event -= cache.last_event_index;

	            cache.last_event_index += event;
	        }
	        // let's start over
	        else {
	            // Earlier targets, or a line not yet used, restart from index 0 with the block's
	            // owner snapshot.
	            index = 0;
				cache.actives = (ActiveElementStack) m.actives.clone();
	            cache.last_event_index = (int ) event;
	        }

	        cache.last_index = 0;
	
	        while (true) {
	            if ( index >= cache.data.length ) {
					SystemProfilerCorePlugin.log( new StringBuffer("Index ").append(index).append(" doesn't fit data ").append(cache.data.length).append(" event ").append(event).toString());
	            }
				header = cache.data[index];
	
	            switch ( TraceCodes.getEventStructure(header) ) {
	                case 0:
	                case 0x40000000:
	                	doUpdate = false;

	                	// the first event visited does not update the owner stack
	                	if ( !cacheModified ) {
	                		// The first record visited is not replayed: on a restart the block
	                		// snapshot already includes it, and on a resume the earlier walk
	                		// already applied it.
	                		doUpdate = false;
	                	}else if ( fAssignerArray.length==1 ) {
	                		doUpdate = fAssignerArray[0].isUpdateCandidate ( header, false );
	                	}else {
	                		for ( int i = 0; !doUpdate && i<fAssignerArray.length; doUpdate = fAssignerArray[i].isUpdateCandidate ( header, false ), i++ );
			    		}
						if ( doUpdate ) {
							fillEventData(tmpEvent, index, m, cache); 
		    				if ( fAssignerArray.length!=1 ) {
								for ( int i = 0; i<fAssignerArray.length; i++ ) {
				    				fAssignerArray[i].updateOwnerStack ( cache.actives, header, 0, tmpEvent.data, true );
								}
		    				} else {
			    				fAssignerArray[0].updateOwnerStack ( cache.actives, header, 0, tmpEvent.data, true );
		    				}
				    	}
		            	// Only structures 0 and 0x40000000 count down event; continuation and end
		            	// records are passed over, so index ends on the target's first record.
		            	event--;
	                    break;
	                default:
	                	break;
	            }
                cacheModified = true;

	            // Saves the target's index as the resume point for the next forward lookup in this
	            // line.
	            if ( event < 0 ) {
	                cache.last_index = index; // start from when we bail next time 
	                break;
	            }
	            index += 4;
	        }
	    }
	    else {
	        // skip to correct event with cycle count
			index = 0;
			// Cycle lookups always restart from index 0 and the block's snapshot; event_index
			// counts up from the block's first event.
			cache.actives = (ActiveElementStack) m.actives.clone();
			cache.last_index = 0;
			event_index = m.event_index;
	        do {
	        	// Running past the line falls back to the last event seen before the end.
	        	if ( index >= cache.data.length ) {
	        		index = last_index;
	        		event_index--;
	        		break;
	        	}
				header = cache.data[index];

				// parse out events until we find cycle
		        switch ( TraceCodes.getEventStructure(header) ) {
	                case 0:
	                case 0x40000000:
		                // diff relative to last cycle
		                diff = event - TraceCodes.MakeLongTime(cache.data[index + 1], m.msb);
		                // Stops at the first event at or after the target cycle, or steps back to
		                // the previous one when that is nearer. With events at 100, 110 and 130,
		                // target 112 gives distances 12, 2 and 18, so the lookup returns 110;
		                // target 125 returns 130.
		                if (diff <= 0) {
		                	diff *= -1;
		                	if (last_diff < diff) {
			                	// we want one that was closest
		                		index = last_index;
		                		event_index--;
	    	            	}
	        	        	// it will end the loop
	        	        	diff = 0;
	            	    	break;
		                }
		                // Counts an event that lies before the target and replays its owner update
		                // before moving on.
		                event_index++;
	    	            doUpdate = false;
	        	        if ( fAssignerArray.length==1 ) {
	            			doUpdate = fAssignerArray[0].isUpdateCandidate ( header, false );
		                }else {
				    		for ( int i = 0; !doUpdate && i<fAssignerArray.length; doUpdate = fAssignerArray[i].isUpdateCandidate ( header, false ), i++ );
						}
						if ( doUpdate ) {
		    				fillEventData(tmpEvent, index, m, cache); 
			    			if ( fAssignerArray.length!=1 ) {
								for ( int i = 0; i<fAssignerArray.length; i++ ) {
				    				fAssignerArray[i].updateOwnerStack ( cache.actives, header, 0, tmpEvent.data, true );
								}
		    				} else {
			    				fAssignerArray[0].updateOwnerStack ( cache.actives, header, 0, tmpEvent.data, true );
		    				}
				    	}
                	    last_diff = diff;
				        last_index = index;
				        // falls through
				    default:
				    	// diff is set non-zero so the do-while goes on; only the stop case above
				    	// sets it to 0.
				    	diff = 1;
				    	index += 4;
				        break;
			    }
	        } while (diff != 0);
	    }

	    // fill in the event found at index
	    tevent.header = cache.data[index];

	    // The time word is joined with the block's msb. Seek blocks begin at every time event,
	    // where fake_msb changes.
	    lsbtime = cache.data[index + 1];

	    tevent.event_index = event_index;
	    tevent.cycle = TraceCodes.MakeLongTime(lsbtime, m.msb);

	    tevent.is_le = fIsLittleEndian;
	
	    fillEventData(tevent, index, m, cache);

		// default is the owner on top of the stack for the event's cpu
	    tevent.owner = cache.actives.peek(TraceCodes.getCPU(tevent.header));
	    // The first assigner that claims the event sets the owner; later ones aren't asked.
	    for ( int i = 0; i<fAssignerArray.length; i++ ) {
			if ( fAssignerArray[i].hasEventOwner ( cache.actives, tevent ) ) { 
	        	tevent.owner = fAssignerArray[i].getEventOwner( cache.actives, tevent );
	        	break;
	    	}
	    }

	    return ( tevent );
	}

	/**
	 * Takes effect on the next parse and the next cache miss; seek blocks already built keep their
	 * spacing.
	 */
	public void propertyChanged(QPropertiesChangeEvent event) {
		SEEK_BLOCK_GRANULARITY = parserProperties.getPropertyDataInt("Cache line size")/16;
		EVENT_CACHE_MAXIMUM = parserProperties.getPropertyDataInt("Total cache line");
	}
    
    
    /**
     * Gathers tevent's data words: starting at its first record, it adds the pairs of records with
     * the same time word. It ends after a 0 or 0xC0000000 record with that time word. Records with
     * other time words are passed over.
     */
    private void fillEventData ( TraceEvent tevent, int index, SeekBlock m, RawEventCache cache ) {
	    int lsbtime = cache.data[index + 1];
	    boolean secoundCache = false;
	    // extract data
    	tevent.clearData();
	    while (true) {
        	switch ( TraceCodes.getEventStructure(cache.data[index]) ) {
	            case 0x80000000:
	            case 0x40000000:
	            	if ( cache.data[index + 1] == lsbtime ) {
		    			tevent.addData( cache.data[index + 2] );
		    			tevent.addData( cache.data[index + 3] );
	    			}
			    	index += 4;
	            	break;
	            // A simple event (structure 0) returns right after adding its own pair.
	            case 0xC0000000:
	            case 0:
	            	// last block of the event
	            	if ( cache.data[index + 1] == lsbtime ) {
		    			tevent.addData( cache.data[index + 2] );
		    			tevent.addData( cache.data[index + 3] );
		    			return;
	    			}
			    	index += 4;
	            	break;
	        	default:
			    	break;
			}
			// move to next cacheline
			if ( index >= cache.data.length ) {
				// An event that crosses the end of the line goes on into the next block's line,
				// found by the first event index past this line; a second crossing stops with the
				// words gathered.
				if ( secoundCache ) {
					return;
				}
				secoundCache = true;
				m = getSeekBySeekIndex ( m.block_index+1 );
				if ( m==null ) { 
					SystemProfilerCorePlugin.log( new StringBuffer("Incomplete event lsb:").append(Fmt.toHex(8, lsbtime)).toString() );
					return;
				}
				// Looking up the next line can evict lines from fEventCacheList.
				cache = getCacheLine ( cache.event_index+cache.event_count, false, m );
				if ( cache==null ) { 
					SystemProfilerCorePlugin.log( new StringBuffer("Incomplete event lsb:").append(Fmt.toHex(8, lsbtime)).toString() );
					return;
				}
				index = 0;
			}
	    }
    }
}
