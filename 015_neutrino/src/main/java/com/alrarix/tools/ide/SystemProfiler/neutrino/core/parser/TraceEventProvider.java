package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ActiveElementStack;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ERandomAccessFile;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventElementAssignerManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventIterator;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.processor.TraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.Fmt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Retreives threads from a trace buffer file and provides iterators to the frame information.
 */
public class TraceEventProvider extends PlatformObject 
		implements ITraceEventProvider, IQPropertiesChangeListener {

	public static final IStatus STATUS_LOAD_OK
			= org.eclipse.core.runtime.Status.OK_STATUS;
	public static final IStatus STATUS_LOAD_CANCELLED_USER = new Status(
			IStatus.WARNING, "com.alrarix.tools.ide.SystemProfiler.core", 1, "User cancelled loading", null);
	public static final IStatus STATUS_LOAD_CANCELLED_REPAIR = new Status(
			IStatus.WARNING, "com.alrarix.tools.ide.SystemProfiler.core", 2, "Repairable data format problems", null);
	public static final IStatus STATUS_LOAD_FAILED = new Status(IStatus.ERROR,
			"com.alrarix.tools.ide.SystemProfiler.core", 4, "Invalid log file or corrupted data", null);

	//local classes
	class LoadCancelledException extends Exception {
		public LoadCancelledException(String msg) { super(msg); }
	}

	public class NonCausalException extends Exception {
		public NonCausalException(String msg) { super(msg); }
	}

	//the current magic file version number
	static final int VERSION = 0x01;

	//the maximum number of cpu's we know about
	static final int MAX_CPUS = 0x08;
	
	static final String MAGIC_DELIMITER	= new String("::");
	static final String MAGIC_START		= new String("HEADER_BEGIN" + MAGIC_DELIMITER);
	static final String MAGIC_END		= new String("HEADER_END"   + MAGIC_DELIMITER);
	static final String MAGIC_SYSPAGE	= new String("SYSPAGE_LEN");
	static final String MAGIC_ENDIAN	= new String("LITTLE_ENDIAN");
	static final String MAGIC_HZ		= new String("CYCLES_PER_SEC");
	static final String MAGIC_CPU		= new String("CPU_NUM");
	
	//VM tuneable
	//the granularity of the seek block's in number of events
	int SEEK_BLOCK_GRANULARITY = 1000;
	
	//VM tuneable
	//Number of in-memory cache line's to maintain
	//increasing this value will improve performance while reducing
	//the possibility of disk thrashing, at a high cost to memory
	int EVENT_CACHE_MAXIMUM = 100;
	
	//abstract filename to this trace
	String log_filename;
		
	//the file offset of the start of the system page
	long fSysPageFilePos;
	
	//the length in bytes of the system page
	//if this value is zero, then no system page is available
	long fSysPageLength;
	
	//the number of cycles per second for this trace
	long fCyclesPerSecond;
	
	//the number of processor's in the system
	int fCPUCount;
		
	//if the time is stored in little endian or big endian
	boolean fIsLittleEndian;
	
	//these values are not fixed
	//or predetermined by the log/trace file
	//they are calculated dependent on the actual data values of the data
	long fStartCycle;	
	long fEndCycle;
		
	//cached number of events in the log
	long fEventCount;

	//the file to read the events from
	ERandomAccessFile fEventFile;

	//the workspace file corresponding to this event file
	IFile fWorkspaceFile;
	
	//table containig the tag<->values pairs.
	Properties fAttributes
			= new Properties();
	
	//the container for event property information
	EventPropertiesContainer fEventPropertiesContainer
			= null;

	//the element assigner manager
	ITraceEventElementAssigner fAssignerArray[];
	TraceEventElementAssignerManager fAssignerManager
			= new TraceEventElementAssignerManager(this);

	//the active element manager for this provider
	ITraceElementManager fElementManager
			= new TraceElementManager(this);

	//the event processor manager for this provider
	ITraceEventProcessorManager fProcessorManager
			= new TraceEventProcessorManager(this);

	//the datainter manager for this provider
	//initialized after all the values have been set up in the provider
	DataExtractionManager fDataExtractionManager
			= null;

	//the seek block interval container
	SeekBlock[] fSeekBlockList
			= new SeekBlock[0];

	//list of the current listeners for this provider
	ArrayList fListeners
			= null;

	//performance test
	long fEventIndexAccessCount;
	long fEventCycleAccessCount;

	//a cache line of raw event data between two seek blocks
	final class RawEventCache {
		long event_index;
		long event_count;
		long event_cycle;
		long event_duration;
		byte[] data;
		int last_index;
		/**
		 * Relative event number of the record at last_index, used to resume forward searches.
		 */
		int last_event_index;
		ActiveElementStack actives;
	}

	LinkedList fEventCacheList
			= new LinkedList();

	//the properties of the parser
	SystemProfilerProperties parserProperties
			= null;
	
	/**
	 * Initialize the event provider with the given property information
	 * 
	 * @param properties property information
	 */
	public void init(EventPropertiesContainer properties) {
		fEventPropertiesContainer = properties;
	    try {
			parserProperties = SystemProfilerProperties.getProperties(
					"com.alrarix.tools.ide.SystemProfiler.core.properties.parser", null);
			// "Cache line size" is in bytes and each record is 16 bytes. Example: 16000 gives 1000
			// events per block.
			SEEK_BLOCK_GRANULARITY = parserProperties.getPropertyDataInt( "Cache line size") / 16;
			EVENT_CACHE_MAXIMUM    = parserProperties.getPropertyDataInt( "Total cache line");
			
			// If the properties cannot be read, the defaults 1000 and 100 stay in effect.
			parserProperties.addPropertiesChangeListener(this);
		} catch (Exception e) { }

		//we should copy this in case the used array changes in the manager
		//itll be very infrequent
		fAssignerArray = fAssignerManager.getElementAssigners();
		
		fDataExtractionManager = new DataExtractionManager(this);
	}
	
	/**
	 * Releases the listeners, the event file and the caches of this provider
	 */
	public void dispose() {
		System.out.println("Index access count: " + fEventIndexAccessCount
				+ " Cycle access count: " + fEventCycleAccessCount);
		
		if(fListeners != null && fListeners.size() > 0) {
			// Copied to an array so a listener can unregister while being disposed. Each
			// listener's exceptions are caught so the others are still disposed.
			ITraceNotifyListener[] listeners
					= (ITraceNotifyListener[])fListeners.toArray(new ITraceNotifyListener[fListeners.size()]);
			for(int i = 0; i < listeners.length; i++) {
					try { listeners[i].dispose(this); }
					catch (Exception e) { }
			}
		}

		if(parserProperties != null) {
			parserProperties.removePropertiesChangeListener(this);
		}
		
		//quick cleanup
		try {
			if(fEventFile != null) {
				fEventFile.close(); fEventFile = null;
			}
			// After this the caches and seek blocks are gone, so no event may be read.
			fEventCacheList.clear(); fEventCacheList = null;
			fSeekBlockList = new SeekBlock[0]; fSeekBlockList = null;
		}
		catch (Exception e) { }
	}
	
	/**
	 * Returns the count of the number of CPU's in the system
	 * 
	 * @return the cpu count in the system
	 */
	public int getCPUCount() {
		return fCPUCount;
	}
	
	/**
	 * Returns the endian of the system
	 * 
	 * @return if the system is little endian
	 * or big endian
	 */
	public boolean isLittleEndian() {
		return fIsLittleEndian;
	}

	/**
	 * Returns the start cycle of the trace
	 * 
	 * @return the start cycle of the trace
	 */
	public long getStartCycle() {
		return fStartCycle;
	}

	/**
	 * Returns the end cycle of the trace
	 * 
	 * @return the end cycle of the trace
	 */
	public long getEndCycle() {
		return fEndCycle;
	}

	/**
	 * Returns the number of events in this trace
	 * 
	 * @return the number of events in this trace
	 */
	public long getEventCount() {
		return fEventCount;
	}
	
	/**
	 * Returns the value representing the number of cycles per second
	 * 
	 * @return the value representing the number of cycles per second
	 */
	public long getCyclesPerSecond() {
		// 0 means not parsed yet. A missing or non-numeric CYCLES_PER_SEC is tried again on every
		// call.
		if(fCyclesPerSecond == 0) {
			try {
				fCyclesPerSecond =
						Long.parseLong(getAttributes().getProperty(MAGIC_HZ));
			}
			catch (Exception e) { }
		}
		
		return fCyclesPerSecond;
	}
    
	public Properties getAttributes() {
		return fAttributes;
	}
    
	/**
	 * Adds notify listener for this trace notify
	 * 
	 * @param l listener to be associate with this event provider
	 */
	public void addTraceNotifyListener(ITraceNotifyListener l) {
		synchronized(this) {
			if(fListeners == null) {
				fListeners = new ArrayList();
			}
			// Duplicate listeners are ignored.
			if(!fListeners.contains(l)) {
				fListeners.add(l);
			}	
		}
	}

	/**
	 * Remove notify listener for this trace notify
	 * 
	 * @param l listener to be associate with this event provider
	 */
	public void removeTraceNotifyListener(ITraceNotifyListener l) {
		synchronized(this) {
			if(fListeners == null) {
				return;
			}
			fListeners.remove(l);
		}
	}
	
	/**
	 * Returns this provider's event properties container for this log.
	 * 
	 * @return this provider's event properties container for this log.
	 */
	public EventPropertiesContainer getEventPropertiesContainer() {
		return fEventPropertiesContainer;
	}
	
	/**
	 * Returns this provider's event's element manager
	 * 
	 * @return this provider's event's element manager
	 */
	public ITraceElementManager getTraceElementManager() {
		return fElementManager;
	}
	
	/**
	 * Returns an instance of the requested assigner.
	 * @param assignerClass
	 * @return Requested ITraceEventElementAssiger or null
	 */
	public ITraceEventElementAssigner getTraceEventElementAssigner(Class assignerClass) {
		for (int i = 0; i < fAssignerArray.length; i++) {
			// Only an exact class match counts. Subclasses of assignerClass are not returned.
			if (assignerClass.equals(fAssignerArray[i].getClass())) {
				return fAssignerArray[i];
			}
		}
		
		return null;
	}

	/**
	 * Returns this provider's data extraction manager
	 * 
	 * @return this provider's data extraction manager
	 */
	public DataExtractionManager getDataExtractionManager() {
		return fDataExtractionManager;
	}
    
	/**
	 * Returns this provider's event processor manager
	 * 
	 * @return this provider's event processor manager
	 */
	public ITraceEventProcessorManager getTraceEventProcessorManager() {
		return fProcessorManager;
	}
    
	/**
	 * Returns a seek block for the nearest location in the trace for this cycle
	 * 
	 * @param cycle cycle to find the nearest seek for
	 * @return a seek block for the nearest location in the trace for this cycle
	 */
	public SeekBlock getNearestSeekBlock(long cycle) {
		if(cycle < fStartCycle) {
			return null;
		}
		else if (cycle > fEndCycle) {
			return fSeekBlockList[fSeekBlockList.length - 1];
		}

		int s = 0;
		int e = fSeekBlockList.length;

		// Invariant: block s is at or before the target and block e is after it. The result is the
		// last block at or before the cycle.
		while(e - s > 1) {
			int m = (e + s) / 2;
			SeekBlock blk = fSeekBlockList[m];
			long blktime = blk.getCycle();
			if(blktime == cycle) {
				return blk;
			}
			else if (blktime < cycle) {
				s = m;
			}
			else {
				e = m;
			}
		}

		return fSeekBlockList[s];
	}

	/**
	 * Returns the seek block for the corresponding index of this seek;
	 * if the index is invalid, null is returned
	 * 
	 * @param index block index to retreive
	 * @return the seek block for the corresponding index of this seek;
	 * if the index is invalid, null is returned
	 */
	public SeekBlock getSeekBySeekIndex(int index) {
		if(index < 0 || index >= fSeekBlockList.length) {
			return null;
		}

		return fSeekBlockList[index];
	}

	/**
	 * Returns the closest seek block to this index or event cycle
	 * 
	 * @param index event index to retreive relative to the current list
	 * @param iscyle if the index is an event index or cycle
	 * 
	 * @return closest seek block to this index or event cycle
	 */
	private SeekBlock getSeekByEventIndex(long index, boolean iscyle) {
		// Same search as getNearestSeekBlock, with no range check. Targets past the end resolve to
		// the end marker.
		int s = 0;
		int e = fSeekBlockList.length;

		while(e - s > 1) {
			int m = (e + s) / 2;
			SeekBlock blk = fSeekBlockList[m];
			long what;
			if(iscyle) {
				what = blk.getCycle();
			}
			else {
				what = blk.event_index;
			}
			
			if(index == what) {
				return blk;
			}
			else if (what < index) {
				s = m;
			}
			else {
				e = m;
			}
		}

		return fSeekBlockList[s];
	}

	/**
	 * Returns the event for the cooresponding event index; if the index is
	 * invalid, null is returned
	 * 
	 * @param index index of the event to retrieve
	 * 
	 * @return the event for the cooresponding event index; if the index is
	 * invalid, null is returned
	 */
	public synchronized TraceEvent getEventByIndex(long index) {
		TraceEvent event = null;

		if(index < 0)
			return null;

		// An index at or past fEventCount lands on the end marker, so null is returned.
		SeekBlock m = getSeekByEventIndex(index, false);
		if(m == null) {
			return null;
		}
		
		RawEventCache cached = getCacheLine(index, false, m);
		if(cached == null) {
			return null;
		}
		
		fEventIndexAccessCount++;
		event = getEvent(m, index, false, cached);
		
		return event;
	}

	/**
	 * Returns the event for the cooresponding cycle; if the cycle is
	 * invalid, null is returned
	 * 
	 * @param cycle cycle of the event to retrieve
	 * 
	 * @return the event for the cooresponding cycle; if the cycle is
	 * invalid, null is returned
	 */
	public synchronized TraceEvent getEventByCycle(long cycle) {
		TraceEvent event = null;
		
		SeekBlock m = getSeekByEventIndex(cycle, true);
		if(m == null) {
			return null;
		}
		
		RawEventCache cached = getCacheLine(cycle, true, m);
		if(cached == null) {
			return null;
		}
		
		fEventCycleAccessCount++;
		event = getEvent(m, cycle, true, cached);
		
		return event;
	}

	/**
	 * Returns an iterator for this provider
	 * 
	 * @return an iterator for this provider
	 */
	public Iterator iterator() {
		return new TraceEventIterator(this);
	}

	/**
	 * Returns an iterator for this file that is limited to the start and end
	 * values (cycles) specified
	 * 
	 * @param startcycle start cycle to iterate over
	 * @param endcycle end cycle to iterate over
	 * 
	 * @return an iterator for this file that is limited to the start and end
	 * values (cycles) specified
	 */
	public Iterator iterator(long startcycle, long endcycle) {
		return new TraceEventIterator(this, startcycle, endcycle);
	}

	/**
	 * Initializes and assures proper defaults values for this provider
	 * @param filename the filename to parsethe log from
	 * @return a status value indicating the state of the parsing operation
	 */
	public IStatus interpretFile(String filename, IProgressMonitor monitor) {
		StringBuffer sb
				= new StringBuffer();
		String prefix
				= null;
		byte[] c
				= new byte[1];
		
		log_filename = filename;
		
		try {
			fEventFile = new ERandomAccessFile(filename, "r");
		}
		catch (Exception e) {
			return STATUS_LOAD_FAILED;
		}

		if(monitor == null) {
			monitor = new NullProgressMonitor();
		}

		//200 ticks for the events, 5 for the header
		monitor.beginTask("Interpreting file: " + filename, 200+5);
		monitor.setTaskName("Trace Event Interpretation");

		//parsing header is nearly instantaneous
		monitor.subTask("Parsing attribute information");
		monitor.worked(1);

		if(monitor.isCanceled()) {
			return STATUS_LOAD_FAILED;
		}

		try {
			//check to see that the file is a correct file type
			//or at least ends with the start tag value and we'll accept it
			sb.setLength(0);
			int ret = -1;
			do {
				// The file is accepted only if HEADER_BEGIN:: appears within the first 100 bytes.
				// Whatever comes before it becomes the prefix, which is expected before every
				// later tag.
				if(!(sb.length() < 100 && (fEventFile.read(c) == 1))) {
					break;
				}
				sb.append((char)c[0]);
				ret = sb.toString().indexOf(MAGIC_START);			
			}
			while(ret == -1);
			
			if(ret != -1) {
				prefix = sb.substring(0, ret);
			}
		}
		catch (Exception e) {
			prefix = null;
		}
		
		if(prefix == null) {
			try {
				fEventFile.close();
			}
			catch (Exception e) { }
			return STATUS_LOAD_FAILED;
		}
		
		String tag
				= null;

		try {
			do  {
				//read until we find the prefix again skipping over
				//any whitespace if it exists
				sb.setLength(0);
				int ret = -1;
				int read_len;
				while((read_len = fEventFile.read(c)) == 1) {
					sb.append((char)c[0]);
					if(ret == -1) {
						ret = sb.toString().indexOf(prefix);
					}
					else {
						// Each tag is the text between the prefix and "::". The text read before
						// the next prefix is that tag's value.
						if(sb.toString().endsWith(MAGIC_DELIMITER)) {
							if(!(tag == null || tag.length() == 0)) {
								tag = tag.substring(0, tag.length() - MAGIC_DELIMITER.length());
								// The value belongs to the previous tag, so a tag is stored only
								// once the next one is found.
								fAttributes.put(tag, sb.substring(0, ret));
							}
							
							tag = sb.substring(ret + prefix.length());
							break;
						}
					}
				}

				// Parsing stops at HEADER_END::, leaving the file pointer at the system page.
				if(tag != null && tag.equals(MAGIC_END)) {
					break;
				}

				//the next read on the closed file fails the load
				if(read_len == -1) {
					fEventFile.close();
				}

			}
			while (true);
		}
		catch (Exception e) {
			try {
				fEventFile.close();
			}
			catch (Exception e1) { }
			return STATUS_LOAD_FAILED;
		}
		
		tag = getAttributes().getProperty(MAGIC_ENDIAN);
		if (tag != null) {
			// Only the exact value TRUE selects little endian. Any other value or no value means
			// big endian.
			fEventFile.setEndian(tag.equals("TRUE"));
			fIsLittleEndian = tag.equals("TRUE");
		}
		else {
			fEventFile.setEndian(false);
		}
		
		tag = getAttributes().getProperty(MAGIC_CPU);
		if (tag != null) {
			try {
				fCPUCount = Integer.parseInt(tag);
			}
			catch (NumberFormatException e) {
				try {
					fEventFile.close();
				}
				catch (Exception e1) { }
				return STATUS_LOAD_FAILED;
			}
		}
		else {
			// With no CPU_NUM attribute, a single CPU is assumed.
			fCPUCount = 1;
		}

		tag = getAttributes().getProperty(MAGIC_SYSPAGE);
		if(tag != null) {
			fSysPageLength = Integer.parseInt(tag);
		}
		else {
			fSysPageLength = 0;
		}

		try {
			fSysPageFilePos = fEventFile.getFilePointer();
		}
		catch(Exception e) {
		}

		monitor.worked(4);
		
		if(monitor.isCanceled()) {
			return STATUS_LOAD_FAILED;
		}

		//skip the system page and parse the events
		try {
			// Events start right after the system page. A length of 0 means there is no system
			// page.
			fEventFile.seek(fSysPageFilePos + fSysPageLength);
			parse_thread(new SubProgressMonitor(monitor, 200));
		}
		catch(LoadCancelledException e) {
			return STATUS_LOAD_CANCELLED_USER;
		}
		catch(NonCausalException e) {
			return STATUS_LOAD_CANCELLED_REPAIR;
		}
		catch (Exception e) {
			try {
				fEventFile.close();
			}
			catch (Exception e1) { }
			return STATUS_LOAD_FAILED;
		}

		return STATUS_LOAD_OK;
	}
	
	/**
	 * repair trace log file
	 * 
	 * @param brokenFilename file to be fixed
	 * @param repairFilename output from fix operation
	 * @return status of repair operation
	 */
	public IStatus repairFile(String brokenFilename, String repairFilename, IProgressMonitor monitor) {
		
		String temp_filename = repairFilename;
		File brokenFile = new File(brokenFilename);
		File repairFile = null;
		
		// When repairing in place, the work happens in a temporary file. The broken file is
		// overwritten only after the repair succeeds.
		if(brokenFilename.equals(repairFilename)) {
			try {
				repairFile = File.createTempFile("sp-repair-", null);
				temp_filename = repairFile.getAbsolutePath();
			}
			catch (Exception e) {
				return STATUS_LOAD_FAILED;
			}
			
			if(!brokenFile.canWrite()) {
				return STATUS_LOAD_FAILED;
			}
		}
		else {
			repairFile = new File(temp_filename);
			if(!repairFile.exists()) {
				try {
					repairFile.createNewFile();
				}
				catch (Exception e) {
					return STATUS_LOAD_FAILED;
				}
			}
		}
		
		if(!brokenFile.canRead() || !repairFile.canWrite()) {
			return STATUS_LOAD_FAILED;
		}
		
		//work on a copy of the broken file
		if(!copyFile(brokenFile, repairFile)) {
			return STATUS_LOAD_FAILED;
		}
		
		//ok at this point we have the stuff, so interpret it to a repaired log file
		IStatus ret = STATUS_LOAD_OK;
		// The normalizer is given the copy, so the source is untouched if it fails.
		TraceEventNormalizer normalizer = new TraceEventNormalizer();
		try {
			normalizer.interpretFile(temp_filename, monitor);
		}
		catch(Exception e) {
			ret = STATUS_LOAD_FAILED;
		}
		finally {
			try { normalizer.dispose(); }
			catch(Exception e2) { }
		}
		
		//the repair failed
		if(ret.getSeverity() != IStatus.OK) {
			try{ repairFile.delete(); }
			catch (Exception e ) { }
			return STATUS_LOAD_FAILED;
		}
		
		//all is good let's forge foward
		if(brokenFilename.equals(repairFilename)) {
			//copy the repair file to the broken file
			if(!copyFile(repairFile, brokenFile)) {
				// The temporary file is deleted whether or not the copy back succeeds.
				ret = STATUS_LOAD_FAILED;	
			}
			else {
				ret = STATUS_LOAD_OK;
			}
			
			try{ repairFile.delete(); }
			catch (Exception e) {	}
		}
		
		return ret;
	}
	

	/**
	 * copy File
	 * 
	 * @param inFile file to copy from
	 * @param outFile file to copy to
	 * @return if the copy succeeded
	 */
	protected boolean copyFile(File inFile, File outFile) {
		InputStream in = null; OutputStream out = null;
		try {
			in = new FileInputStream(inFile);
			out = new FileOutputStream(outFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
		catch (Exception e) {
			outFile = null;
		}
		finally {
			try {in.close();} catch (Exception e) {}
			try {out.close();} catch (Exception e) {}
		}

		if(outFile != null) {
			return true;
		}

		return false;
	}

	//parse the event thread block
	private void parse_thread(IProgressMonitor monitor) throws Exception {
		Exception returnedException = null;
		ActiveElementStack activeStack = new ActiveElementStack(this);

		final int data_block_len = 2048;
		byte[] data_block = new byte[data_block_len];
		byte[] simpledata = new byte[8];
		byte[] eventData = null;

		long fake_msb = 0;
		long real_msb = 0;
		long time_sanity = 0;

		fEventCount = 0;
		fStartCycle = 0;
		fEndCycle = 0;

		ArrayList seekBlockList
				= new ArrayList();

		//report that we're about to change the event list
		notifyChange(false);

		long _time1 = System.currentTimeMillis();

		long file_len         = fEventFile.length();
		boolean sane_file        = true;
		boolean time_event       = true;
		boolean doUpdate         = true;
		boolean startedMSBIteration = false;
		long file_pos            = fEventFile.getFilePointer();
		long last_reported_file_pos = file_pos;
	
		//report every 5% of the file length
		//if this number is too small we overload the system and everything takes longer
		long five_percent_mark	   = (file_len - last_reported_file_pos) * 5/100;
		
		monitor.beginTask("Extracting events",
				(int)(file_len - last_reported_file_pos));

		int data_len;
		while((data_len = fEventFile.read(data_block)) > 0) {

			//a read that isn't a whole number of events means the file is truncated
			if((data_len & 0xf) != 0x0) {
				monitor.subTask("Truncated log file read detected " + fEventCount);
				int worked = data_len;
				// Keep only whole 16-byte records; for example, 2047 bytes becomes 2032.
				data_len &= ~0xf;
				monitor.worked(worked);
				// After masking, a value below one record means it is 0. Only a truncated tail is
				// left.
				if(data_len < 0xf) {
					break;
				}
			}

			if(((file_pos - last_reported_file_pos) > (five_percent_mark))) {
				monitor.subTask("Extracting trace events " +
						fEventCount + " (" + (file_pos*100)/file_len + "%)");
				monitor.worked((int)(file_pos - last_reported_file_pos));
				last_reported_file_pos = file_pos;

				if(monitor.isCanceled()) {
					returnedException = new LoadCancelledException("Loading was cancelled before completion");
					break;
				}
			}

			for(int di = 0; (di < data_len); di += 0x10, file_pos += 0x10) {
				int header = make_int(data_block, di);
				int data1 = TraceCodes.getEventStructure(header);
				int time;
				
				//continuation and end parts of combined events are not counted
				if((data1 == 0x80000000) || (data1 == 0xC0000000) ) {
					continue;
				}
				
				time = make_int(data_block, di + 4);

				// A CPU number above fCPUCount stops parsing at this record. The load still
				// reports OK, and the problem is only recorded in the Status attribute.
				if(TraceCodes.getCPU(header) > fCPUCount) {	
					fAttributes.put("Status", "Bad Blocks at event " + fEventCount + " lsb " + time);
					sane_file = false;
					break;
				}

				{
					time_event = false;
					int class_code  = TraceCodes.getEventClass(header);
					int event_code  = TraceCodes.getEventCode(header);
	
					//discover whether a time (msb) event has happened for this event or not
					if((class_code == 1) &&
							(event_code == 1)) {
	
						data1 = make_int(data_block, di + 8);
						//track changes of the msb; the first one seen only advances it by one
						if(real_msb != data1) {
							long delta;
	
							if(!startedMSBIteration) {
								delta = 1;
								startedMSBIteration = true;
							}
							else {
								delta = (data1 & 0xffffffffL) - real_msb;
							}
	
							if(delta < 0) {
								delta += 0xffffffffL;
							}
	
							// fake_msb counts from 1 at the first time event and then moves by the
							// change in the recorded msb. Example: recorded msbs 0x20, 0x21, 0x23
							// give fake_msb 1, 2, 4.
							fake_msb += delta;
							real_msb = data1 & 0xffffffffL;
						}
	
						// fStartCycle is still 0 only until the first time event. That is the
						// point where the earlier msb-less blocks can be fixed up.
						if(fStartCycle == 0) {
							sanitizeSeekBlocks(seekBlockList, fake_msb & 0xffffffffL, time & 0xffffffffL);
	
							if(seekBlockList.size() > 0) {
								SeekBlock startBlock
										= (SeekBlock)seekBlockList.get(0);
								fStartCycle = TraceCodes.MakeLongTime(startBlock.lsb, startBlock.msb);
							}
							else {
								fStartCycle = TraceCodes.MakeLongTime(time, fake_msb);		
							}
						}
	
						time_event = true;
					} // if type = trace control
					
					//events must arrive in time order
					fEndCycle = TraceCodes.MakeLongTime(time, fake_msb);
					// An event earlier than the one before it stops the parse. fEndCycle stays at
					// the last good time, and the blocks collected so far are kept.
					if(fEndCycle < time_sanity) {
						fEndCycle = time_sanity;
						returnedException = new NonCausalException("Log file events are out of order (event " +
								fEventCount + " lsb " + Fmt.toHex(8, time) + ")");
						// This only leaves the record loop. The outer loop stops on
						// returnedException further down.
						break;
					}
					
					time_sanity = fEndCycle;
	
					//ask the assigners whether this event changes their state
					doUpdate          = false;
	
					if(fAssignerArray.length == 1) {
						doUpdate = fAssignerArray[0].isUpdateCandidate(header, true);
					}
					else {
						for(int i = 0;
							(!doUpdate) && (i < fAssignerArray.length);
							doUpdate = fAssignerArray[i++].isUpdateCandidate(header, true)) {
						}
					}
	
					if(doUpdate) {
						// A simple event carries its 8 payload bytes in its own record. Combined
						// events are gathered from the following records in the file. simpledata
						// is reused, so assigners get a buffer that the next simple event
						// overwrites.
						if(TraceCodes.getEventStructure(header) == 0) {
							System.arraycopy(data_block, di + 8, simpledata, 0, 8);
							eventData = simpledata;
						}
						else {
							eventData = extractDataBlocks(fEventFile, file_pos, time & ~0x00);
						}
	
						if(fAssignerArray.length != 1) {
							for(int i = 0; i < fAssignerArray.length; i++) {
								fAssignerArray[i].updateOwnerStack(activeStack, header, eventData, true);
							}
						}
						else {
							fAssignerArray[0].updateOwnerStack(activeStack, header, eventData, true);
						}
					}
	
					//create a seek block for this position
					if(time_event || ((fEventCount % SEEK_BLOCK_GRANULARITY) == 0)) {
						// A seek block is made at every time event and after every
						// SEEK_BLOCK_GRANULARITY counted events. Because every msb change comes
						// from a time event, one block's msb holds for every record up to the next
						// block. The block is built after the assigners have been updated, so its
						// snapshot already includes this event.
						SeekBlock marker = new SeekBlock();
						marker.fpos = file_pos;
						marker.lsb = time & 0xffffffffL;
						marker.msb = fake_msb & 0xffffffffL;
						marker.event_index = fEventCount;
						marker.block_index = seekBlockList.size();

						//store the snapshot for all our elements
						marker.actives = (ActiveElementStack)activeStack.clone();
						for(int i = 0; i < fAssignerArray.length; i++) {
							marker.setStateObject(fAssignerArray[i].getClass(),
									fAssignerArray[i].getStateSnapshot());
						}

						seekBlockList.add(marker);
					}
					// Only simple and first-part records are counted. Event indices skip
					// continuation and end records.
					fEventCount++;
				}
			}

			if(!sane_file) {
				//insane file data segment
				break;
			}

			// extractDataBlocks moves the file pointer, so this returns to just after the last
			// whole record. A partial tail dropped above is read again on the next pass.
			fEventFile.seek(file_pos);

			if(monitor.isCanceled()) {
				returnedException = new LoadCancelledException("Loading was cancelled before completion");
			}
			
			if(returnedException != null) {
				break;
			}
		}

		//fill in the end block information
		SeekBlock marker = new SeekBlock();
		// The end marker sits one cycle past the last event, and its event_index equals
		// fEventCount. It is the upper bound of the last cache line and the block returned for
		// cycles past the end.
		marker.fpos = file_pos;
		marker.lsb = (fEndCycle+1) & 0xffffffffL;
		marker.msb = ((fEndCycle+1) >> 32) & 0xffffffffL;
		marker.event_index = fEventCount;
		marker.block_index = seekBlockList.size();

		//store the snapshot for all our elements
		marker.actives = activeStack;
		for(int i = 0; i < fAssignerArray.length; i++) {
			marker.setStateObject(fAssignerArray[i].getClass(),
					fAssignerArray[i].getStateSnapshot());
		}
	
		seekBlockList.add(marker);
		
		// No time event was seen, so the start is taken from the first block.
		if((fStartCycle == 0) && (seekBlockList.size() > 0)) {
			SeekBlock startBlock = (SeekBlock)seekBlockList.get(0);
			fStartCycle = TraceCodes.MakeLongTime(
					startBlock.lsb, startBlock.msb);
			if(seekBlockList.size() == 1) {
				fStartCycle--;	//keep the start before the end marker
			}
		}

		fSeekBlockList = (SeekBlock[])seekBlockList.toArray(new SeekBlock[seekBlockList.size()]);

		//user hit cancel or the events were out of order
		if(returnedException != null) {
			monitor.done();
			// fSeekBlockList is already set at this point. After a cancel or an ordering error,
			// the events parsed so far can still be read.
			throw returnedException;
		}

		//otherwise we're good
		monitor.done();

		if(SystemProfilerCorePlugin.TIMING) {
			System.out.println("" + (System.currentTimeMillis() - _time1) + " ms to parse");
		}
		
		//report that we've changed the event list
		notifyChange(true);
	}

	final int make_int(byte[] block, int offset) {
		// Example: bytes 01 02 03 04 decode to 0x04030201 in little endian and 0x01020304 in big
		// endian.
		if(fIsLittleEndian) {
			return (((block[offset+3] & 0xff) << 24 ) |
					((block[offset+2] & 0xff) << 16 ) |
					((block[offset+1] & 0xff) << 8 ) |
					(block[offset  ] & 0xff)           );
		}
		else {
			return (((block[offset] & 0xff) << 24 ) |
					((block[offset+1] & 0xff) << 16 ) |
					((block[offset+2] & 0xff) << 8 ) |
					(block[offset+3] & 0xff)           );
		}
	}

	//sanitize a list of seek blocks
	//fixes the msb window where a time event happened, we may have events
	//that have an implied msb locator because of the time event
	private final void sanitizeSeekBlocks(ArrayList seekBlockList, long msb, long lsb) {
		// This runs at the first time event. Blocks made before it still have msb 0, so the loop
		// walks them backwards. A block whose lsb is not above the following lsb keeps the same
		// msb. A larger lsb means the lsb wrapped in between, so msb steps down by one. Example:
		// time event msb 3, lsb 0x10; earlier blocks with lsb 0x08 get 3, 0xFFFFFF00 gets 2, and
		// 0xFFFFF000 gets 2. The walk stops at msb 0 or at the first block that already has an
		// msb.
		for(int i = seekBlockList.size() - 1; (i >= 0) && (msb > 0); i--) {
			SeekBlock marker = (SeekBlock)seekBlockList.get(i);

			if(marker.msb != 0) {
				//as soon as we find a valid seek block we're done
				break;
			}

			if(marker.lsb <= lsb) {
				marker.msb = msb;
			}
			else {
				marker.msb = --msb;

			}
			
			//keep the seek block locations sane
			lsb = marker.lsb;
		}
	}

	private void notifyChange(boolean stopped) {
		//this list should be cached and thread-safe copied
		Object[] o;
		if(fListeners != null && fListeners.size() > 0) {
			o = fListeners.toArray();
			for(int i = 0; i < o.length; i++) {
			}
		}
	}

	/**
	 * Collects the data of a combined event starting at the given file position.
	 */
	private byte[] extractDataBlocks(ERandomAccessFile f, long pos, long time) {
		byte[] data
				= null;
		byte newdata[];
		byte block[]
		        = new byte[16];

		boolean done
				= false;
		int datalen
				= 0;
		int new_time;
		int new_header;
		int new_event_type;
		int firstHeader
				= -1;

		try {
			f.seek(pos);

			//loop
			int i = 0;
			// At most 5000 records are scanned. Records with other timestamps are skipped.
			for(i = 0; (i < 5000) &&
					!done &&
					(f.read(block) > 0); i++) {

				new_header = make_int(block, 0);
				new_time = make_int(block, 4);
				if(new_time == time) {
					if(firstHeader == -1) {
						// The first matching record sets the header that all later parts must
						// share.
						firstHeader = new_header & 0x3fffffff;
					}
					else if((new_header & 0x3fffffff) != firstHeader) {
						continue;
					}

					new_event_type
							= TraceCodes.getEventStructure(new_header);
					//loop related
					switch(new_event_type) {
						// The first and middle parts add payload and the scan goes on. The end
						// part adds payload and finishes. Simple records are ignored.
						case 0x80000000:
						case 0x40000000:
							break;
						case 0xC0000000:
							done = true;
							break;
						default:
							continue;
					}

					newdata = new byte[ datalen + 8];
					if(data != null) {
						System.arraycopy(data, 0, newdata, 0, data.length);
					}

					data = newdata;
					System.arraycopy(block, 8, data, datalen, 8);
					datalen += 8;
				}	// if new_time == time
			}
		} // try
		catch(Exception e) {
			return null;
		}
		return data;
	}

	private RawEventCache getCacheLine(long index, boolean iscycle, SeekBlock m) {
		boolean isfirst = true;
		RawEventCache c;
		//see if the event is already in one of our cache lines
		ListIterator it = fEventCacheList.listIterator();
		while(it.hasNext()) {
			c = (RawEventCache)it.next();

			if(c == null) {
				//the list does not contain non-null objects so this would be invalid
				return null;
			}

			// Ranges are half-open: [event_index, event_index + event_count) or [event_cycle,
			// event_cycle + event_duration).
			if(((!iscycle) && (index >= c.event_index) && (index < c.event_index + c.event_count)) ||
			   ((iscycle) && (index >= c.event_cycle) && (index < c.event_cycle + c.event_duration))) {
				//move the hit cache line to the front of the list
				if(!isfirst) {
					// A hit moves to the front of the list, so the line removed from the end is
					// always the one used least recently.
					it.remove();
					fEventCacheList.addFirst(c);
				}

				//now we know where the event is located
				return c;
			}

			isfirst = false;
		}

		//locate the start and end seek block for this event
		SeekBlock next_m = getSeekBySeekIndex(m.block_index + 1);
		if(next_m == null) {
			return null;
		}
		
		// A line covers the bytes from this block up to the next block.
		int num          = (int)(next_m.getPosition() - m.getPosition());

		//we didnt find the event's location; we need to load another cache line
		RawEventCache nc
				= null;

		//if we have exceeded the maximum preferred number of cache lines
		//we need to reclaim the last cache line, emptying and changing it
		//to work for the new space for this event
		if(fEventCacheList.size() >= EVENT_CACHE_MAXIMUM) {
			//fetch this cache line and remove it from the list
			nc = (RawEventCache)fEventCacheList.removeLast();

			// A reclaimed buffer is reused only if it is exactly the needed size.
			if(nc != null && (nc.data.length != num)) {
				//re-allocate if the size differs from the reclaimed cache line
				nc.data = new byte[num];
			}
		}

		//if we didnt receive a 'reclaimed' cache line from the list
		//we need to allocate a new cache line for the list
		if(nc == null) {
			//allocate this guy
			nc = new RawEventCache();
			nc.data = new byte[num];
		}

		nc.event_index = m.getEventIndex();
		nc.event_count = next_m.getEventIndex() - nc.event_index;
		nc.event_cycle = m.getCycle();
		nc.event_duration = next_m.getCycle() - nc.event_cycle;
		// Resume pointers refer to the old contents and must be reset.
		nc.last_event_index = 0;
		nc.last_index = 0;
		//duplicate to prevent modification of reference to the seek block
		nc.actives = (ActiveElementStack)m.actives.clone();
		
		try {
			//attempt to read num bytes from the event file at the given seek block's location
			readDisk(m, num, nc);
		}
		catch(Exception e) {
			// The reclaimed line has already been taken off the list. After a failed read it is
			// dropped.
			SystemProfilerCorePlugin.log("Exception reading cacheline events "
					+ e.getMessage());
			nc = null;
			return null;
		}
		
		fEventCacheList.addFirst(nc);
		return nc;
	}
	
	/* read the disk for the event data based on the seek block
	 * @param m location in the file to read
	 * @param num size of the block in bytes
	 * @param nc cache line that receives the data
	 */
	void readDisk(SeekBlock m, int num, RawEventCache nc) throws IOException {
		fEventFile.seek(m.getPosition());
		fEventFile.read(nc.data);
		
	}
	
	private TraceEvent getEvent(SeekBlock m, long event, boolean iscycle, RawEventCache cache) {
		long event_index;
		int  index;
		int header;

		if(!iscycle) {
			event_index = event;
			event -= cache.event_index;
			// The search continues from the last returned record only if the target lies after it.
			// last_index 0 means no saved position. Otherwise replay starts from the block's
			// snapshot.
			if((cache.last_event_index < event) &&
				(cache.last_index != 0)) {
				index = cache.last_index;
				
				event -= cache.last_event_index;
				// The subtraction above leaves event as a step count beyond the saved record.
				// Example: saved relative event 4 and target 6 gives event 2. The loop then
				// decrements at records 4, 5 and 6 and stops at 6.
				cache.last_event_index += (int)event;
			}
			else {
				index = 0;
				cache.actives = (ActiveElementStack)m.actives.clone();
				cache.last_event_index = (int)event;
			}

			cache.last_index = 0;
			
			boolean cacheModified = false;
			while(true) {
				if(index >= cache.data.length) {
					//this shouldnt happen, but if it does we shouldn't crash hard and loose all other event processing
					SystemProfilerCorePlugin.log("Index " + index + " doesn't fit data " + cache.data.length + " event " + event);
				}
				header = make_int(cache.data, index);
	
				switch (TraceCodes.getEventStructure(header)) {
					case 0x00000000:
					case 0x40000000:
						boolean doUpdate = false;
						
						//the first event was already applied to the starting state
						if(!cacheModified) {
							// In parse_thread, a block's snapshot is taken after its first event
							// is applied. A saved resume record was applied by the previous call,
							// so the first record here is not applied again.
							doUpdate = false;
						}
						else if(fAssignerArray.length == 1) {
							doUpdate = fAssignerArray[0].isUpdateCandidate(header, false);
						}
						else {
							for(int i = 0;
								(!doUpdate) && (i < fAssignerArray.length);
								doUpdate = fAssignerArray[i++].isUpdateCandidate(header, false)) {
							}
						}
	
						if(doUpdate) {
							final byte[] data = getEventData(index, m, cache);
	
							if(fAssignerArray.length != 1) {
								for(int i = 0; i < fAssignerArray.length; i++) {
									fAssignerArray[i].updateOwnerStack(cache.actives, header, data, false);
								}
							}
							else {
								fAssignerArray[0].updateOwnerStack(cache.actives, header, data, false);
							}
						} // if doUpdate 
						// Continuation and end records fall to default, so they do not count as
						// events.
						event--;
						break;
					default:
						break;
				}

				cacheModified = true;
				// Stop at the record that takes event below zero. That record is the target, and
				// its offset is saved for the next forward request.
				if(event < 0) {
					cache.last_index = index;
					break;
				}
				index += 0x10;
			} // while true
		}
		else {
			int last_index = 0;
			long diff = 0;
			long last_diff = 0;

			index = 0;
			cache.actives = (ActiveElementStack)m.actives.clone();
			cache.last_index = 0;
			event_index = m.event_index;

			long time;
			boolean doUpdate;
loop_cycle:
			while(true) {
				// The target cycle lies beyond this line's data, so the last record before it is
				// used.
				if(index >= cache.data.length) {
					index = last_index;
					event_index--;
					break;
				}
				header = make_int(cache.data, index);

				switch(TraceCodes.getEventStructure(header)) {
					case 0x00000000:
					case 0x40000000:
	
						//convert the 64 bit cycle into a long
						time = make_int(cache.data, index + 4);
						time = TraceCodes.MakeLongTime(time, m.msb);
	
						// diff > 0 means the record is before the target cycle. It is applied to
						// the element stack and the search moves on.
						diff = event - time;
						if(diff > 0) {
							// event_index runs one past the records already passed, so it names
							// the current record. It is stepped back when the previous record is
							// chosen.
							event_index++;
							doUpdate = false;
							if(fAssignerArray.length == 1) {
								doUpdate = fAssignerArray[0].isUpdateCandidate(header, false);
							}
							else {
								for(int i = 0;
									(!doUpdate) && (i < fAssignerArray.length);
									doUpdate = fAssignerArray[i++].isUpdateCandidate(header, false)) {
								}
							}
	
							if(doUpdate) {
								final byte[] data = getEventData(index, m, cache);
	
								if(fAssignerArray.length != 1) {
									for(int i = 0; i < fAssignerArray.length; i++) {
										fAssignerArray[i].updateOwnerStack(cache.actives, header, data, false);
									}
								}
								else {
									fAssignerArray[0].updateOwnerStack(cache.actives, header, data, false);
								}
							} // if doUpdate 
							last_diff = diff;
							last_index = index;
						} // if event != time
						else {
							diff *= -1;
							// The earlier or the later record is taken, whichever is nearer the
							// target cycle. On a tie the current record is taken.
							if(last_diff < diff) {
								//take the previous point
								index = last_index;
								event_index--;
								break loop_cycle;
							}
							//take the current point
							diff = 0;
							break;
						}
					default:
						// Continuation and end records are skipped. diff 1 keeps the loop running.
						diff = 1;
						index += 0x10;
						break;
				}
				
				if(diff == 0) {
					break;
				}
			} //while diff != 0
		}
	
		header = make_int(cache.data, index);
		long timestamp = make_int(cache.data, index + 4);
		// m.msb is valid for every record in this line, because each time event starts a new seek
		// block.
		timestamp = TraceCodes.MakeLongTime(timestamp, m.msb);
		final byte[] data = getEventData(index, m, cache);
		// By default the owner is the active element on the event's CPU. The first assigner that
		// claims the event overrides that.
		ITraceElement owner = cache.actives.peek(TraceCodes.getCPU(header));
		for(int i = 0; i < fAssignerArray.length; i++) {
			if(fAssignerArray[i].hasEventOwner(cache.actives, header, data)) {
				owner = fAssignerArray[i].getEventOwner(cache.actives, header, data);
				break;
			}
		}
		return new TraceEvent(
				TraceCodes.getEventClass(header), TraceCodes.getEventCode(header),
				TraceCodes.getCPU(header), timestamp, event_index, data, fIsLittleEndian,
				owner, this);
	}
	
	public void propertyChanged(QPropertiesChangeEvent event) {
			// A new granularity only affects the next parse. A smaller cache maximum frees only
			// one line per cache miss.
			SEEK_BLOCK_GRANULARITY = parserProperties.getPropertyDataInt("Cache line size") / 16;
			EVENT_CACHE_MAXIMUM    = parserProperties.getPropertyDataInt("Total cache line");
	}
	
	/**
	 * One scratch buffer is shared by all event reads. Results are copied out, and the public
	 * readers that reach it are synchronized.
	 */
	private byte fByteCache[]
			= new byte[1024];
	private int fByteCacheSize
			= 0;
	private void clearByteCache() {
		fByteCacheSize = 0;
	}

	private void appendToByteCache(byte[] data, int offset, int length) {
		// The buffer grows by the needed length plus 32. Example: 1020 used plus 8 more gives
		// 1064.
		if(fByteCacheSize + length >= fByteCache.length) {
			byte temp[] = new byte[fByteCache.length + length + 32];
			System.arraycopy(fByteCache, 0, temp, 0, fByteCache.length);
			fByteCache = temp;
		}

		System.arraycopy(data, offset, fByteCache, fByteCacheSize, length);
		fByteCacheSize += length;
	}

	private static final byte[] EMPTY_ARRAY = new byte[0];

	private byte[] copyByteCache() {
		if(fByteCacheSize == 0) {
			return EMPTY_ARRAY;
		}

		byte ret[] = new byte[fByteCacheSize];
		System.arraycopy(fByteCache, 0, ret, 0, fByteCacheSize);
		return ret;
	}

	private byte[] getEventData(int index, SeekBlock m, RawEventCache cache) {
		int header;
		int lsb;
		int match_header;
		boolean last_segment = false;
		boolean done = true;
		clearByteCache();
	
		//append the current value to the cache
		appendToByteCache(cache.data, index + 8, 8);

		match_header = make_int(cache.data, index);

		if(TraceCodes.getEventStructure(match_header) == 0) {
			return copyByteCache();
		}

		int match_lsb = make_int(cache.data, index + 4);
		// The top two bits give the record structure. The remaining bits must match in every part
		// of a combined event.
		match_header &= 0x3fffffff;

		//collect the following parts of the combined event, possibly from the next cache line
		for(index += 0x10, done = true; done; index += 0x10) {
			// A combined event may continue into the next cache line. Only one extra line is
			// followed.
			if(index >= cache.data.length) {
				if(last_segment) {
					break;
				}

				last_segment = true;

				m = getSeekBySeekIndex(m.block_index + 1);
				if(m == null) {
					SystemProfilerCorePlugin.log("Incomplete event " + 
							"lsb:" + Fmt.toHex( 8, match_lsb));
					break;
				}
				// The next line starts at the first event after this one. That call may also
				// reorder fEventCacheList.
				cache = getCacheLine(cache.event_index + cache.event_count, false, m);
				if(cache == null) {
					SystemProfilerCorePlugin.log("Incomplete event " + 
							"lsb:" + Fmt.toHex( 8, match_lsb));
					break;
				}
				index = 0;
			}

			lsb = make_int(cache.data, index + 4);
			// Records from other events can sit between the parts. Only records with the same lsb
			// and the same masked header belong to this event.
			if(lsb != match_lsb) {
				continue;
			}

			header = make_int(cache.data, index);
			if((header & 0x3fffffff) != match_header) {
				continue;
			}
			switch (TraceCodes.getEventStructure(header) ) {
				// This falls through on purpose, so the end part's payload is also appended before
				// the loop stops.
				case 0xC0000000:
					done = false;
				case 0x80000000:
					appendToByteCache(cache.data, index + 8, 8);
					break;
				case 0x00000000:
				case 0x40000000:
					SystemProfilerCorePlugin.log("Overlapping times/events @ " + Fmt.toHex( 8, match_lsb));
					break;
				default:
					SystemProfilerCorePlugin.log("Invalid header " + Fmt.toHex( 8, header)
							+ " @ " + Fmt.toHex( 8, match_lsb));
					break;
			}
		}

		return copyByteCache();
	}
	
	static Class iFileClass;

	public Object getAdapter(Class adapter) {
		Class c = iFileClass;
		if (c == null) {
			try {
				c = Class.forName("org.eclipse.core.resources.IFile"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			iFileClass = c;
		}

		// Requests for IFile or any of its supertypes get the workspace file. The result may be
		// null, and a null result is looked up again on the next call.
		if (adapter.isAssignableFrom(c)) {
			if (fWorkspaceFile == null) {
				IPath path = new Path(log_filename);
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				IFile files [] = root.findFilesForLocation(path);
				if (files != null && files.length > 0)
					fWorkspaceFile= files[0];
				else {
					fWorkspaceFile = locateFileMatch(path);
				}
			}
			return fWorkspaceFile;
		}
		
		return super.getAdapter(adapter);
	}

	private IFile locateFileMatch(IPath path) {
		final String locationString = path.toOSString();
		String fName = path.lastSegment();
		if (fName == null) {
			return null;
		}
		final String fName2 = fName;
		final IFile retFile[] = {null};
		IResourceProxyVisitor visitor = new IResourceProxyVisitor() {
			public boolean visit(IResourceProxy proxy) throws CoreException {
				if (retFile[0] != null) {
					return false;
				}
				if ((proxy.getType() & IFile.FILE) == 0) {
					return true;
				}
				if (proxy.getName().equals(fName2)) {
					IResource resource = proxy.requestResource();
					IPath newPath = resource.getLocation();
					// Locations are compared ignoring case. Returning false once a match is found
					// stops the rest of the traversal.
					if (newPath.toOSString().equalsIgnoreCase(locationString)) {
						retFile[0]=(IFile)resource;
						return false;
					}
				}
				return true;
			}
		};

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		try {
			root.accept(visitor,IResource.NONE);
		} catch (Exception e) {
		}
		return retFile[0];
	}

}
