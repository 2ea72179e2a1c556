package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TimeManager;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractionManager;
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
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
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
import org.eclipse.osgi.util.NLS;

 	/**
	 * This class implements an interface and the hidden base functionality to read and parse a
	 * Kev log file into TraceEvent objects.
	 * 
	 * The event data is read in blocks of 16 bytes from the file.  Each block starts with the
	 * message header word, followed by the least significant word of time and two data words.
	 * The message header contains attributes about the event like the class, code, cpu and
	 * event structure.
	 * 
	 * A time event (class 1, code 1) carries the most significant word of time in its data.
	 * 
	 * If an event uses more than the two data words, additional data blocks follow the
	 * original data block.  These follow up data blocks have the same timestamp and the same
	 * header with the structure bits adjusted.  The last data block has the terminate
	 * structure set.
	 */
	abstract public class AbstractKevTraceEventProvider extends PlatformObject implements ITraceEventProvider, IQPropertiesChangeListener {
		public static final IStatus		STATUS_LOAD_OK = Status.OK_STATUS;
		/**
		 * Returned when LoadCancelledException ends the parse; the repair status below comes from
		 * NonCausalException.
		 */
		public static final IStatus		STATUS_LOAD_CANCELLED_USER =
				new Status(IStatus.WARNING, "com.alrarix.tools.ide.SystemProfiler.core", 1, "User cancelled loading", null);
		public static final IStatus		STATUS_LOAD_FAILED =
				new Status(IStatus.ERROR, "com.alrarix.tools.ide.SystemProfiler.core", 4, "Invalid log file or corrupted data", null);
		public static final IStatus		STATUS_LOAD_CANCELLED_REPAIR =
				new Status(IStatus.WARNING, "com.alrarix.tools.ide.SystemProfiler.core", 2, "Repairable data format problems", null);

		public class LoadCancelledException extends Exception {
			private static final long serialVersionUID = 1L;

			public LoadCancelledException(String string) {
				super(string);
			}
		}
		
		public class NonCausalException extends Exception {
			private static final long serialVersionUID = 1L;

			public NonCausalException(String string) {
				super(string);
			}
		}
		
		protected static final String MAGIC_DELIMITER = "::";
		protected static final String MAGIC_START = "HEADER_BEGIN" + MAGIC_DELIMITER;
		protected static final String MAGIC_END   = "HEADER_END" + MAGIC_DELIMITER;
		protected static final String MAGIC_SYSPAGE = "SYSPAGE_LEN";
		protected static final String MAGIC_ENDIAN = "LITTLE_ENDIAN";
		protected static final String MAGIC_HZ = "CYCLES_PER_SEC";
		protected static final String MAGIC_CPU = "CPU_NUM";
		protected static final String MAGIC_DATE = "DATE";
		protected static final String MAGIC_SYSRELEASE = "SYS_RELEASE";
		protected static final String MAGIC_PROCESS_NAMES = "PROCESS_NAMES";
		protected static final String MAGIC_THREAD_NAMES = "THREAD_NAMES";
		protected static final String MAGIC_INTERRUPT_NAMES = "INTERRUPT_NAMES";
		protected static final String MAGIC_INTERRUPT_HANDLER_NAMES = "INTERRUPT_HANDLER_NAMES";

		protected static final String MAGIC_BOOKMARKS = "BOOKMARKS";
		protected static final String MAGIC_ENCODING = "ENCODING";
		
		/**
		 * interpretFile reads SYSPAGE_LEN, LITTLE_ENDIAN, CYCLES_PER_SEC and CPU_NUM to lay out
		 * and decode the event data.
		 */
		protected static final String[] NON_EDITABLE_ATTRIBUTES = {
			MAGIC_SYSPAGE,
			MAGIC_ENDIAN,
			MAGIC_HZ,
			MAGIC_CPU,
			MAGIC_ENCODING
		};
		
		protected static final String ELEMENT_DELIMITER = "|";
		protected static final String ELEMENT_DELIMITER_REGEX_ESCAPED = "\\|";
		protected static final int VERSION = 1;
		protected static final int MAX_CPUS = 8;

		/// a seek block is recorded every this many events (and at every time event)
		protected int SEEK_BLOCK_GRANULARITY = 1000;
		/// maximum number of cache lines held in the event cache
		protected int EVENT_CACHE_MAXIMUM = 100;
		
		protected String log_filename;
		protected long fSysPageFilePos;
		protected long fSysPageLength;
		protected long fCyclesPerSecond;
		protected int fCPUCount;
		protected boolean fIsLittleEndian;
		protected long fStartCycle, fEndCycle, fEventCount;
		protected ERandomAccessFile fEventFile;
		protected IFile fWorkspaceFile;
		protected String prefix = null;
		protected int headerLength = 0;
		
		protected boolean hasUnwrittenChanges = false;
		private boolean considerMarkers = false;
		
		/// attribute list as stored in the header of the file
		protected Map<String, String> fAttributes = new HashMap<String, String>();
		/// runtime specific attributes that are not persisted in the file
		protected Map<String, String> fTransientAttributes = new HashMap<String, String>();
		/// the event properties container this provider was initialized with
		protected EventPropertiesContainer fEventPropertiesContainer = null;
		
		/// hold's on to the TraceElement's name while the view elements are not created
		protected Map<TraceElementManager.ITraceElementKey, String> elementNames =
			new HashMap<TraceElementManager.ITraceElementKey, String> ();

		protected ITraceElementManager fElementManager = 
			new TraceElementManager(this);
		protected ITraceEventProcessorManager fProcessorManager =
			new TraceEventProcessorManager(this);
		protected DataExtractionManager fDataExtractionManager = null;
		protected TimeManager fTimeManager = new TimeManager(this);
		
		// the fast load seek blocks (array of the list)
		protected SeekBlock[] fSeekBlockList = new SeekBlock[0];
		// fast lookup for the seek block list
		protected int fLastSeekBlockUsed = 0;
		
		ArrayList<ITraceNotifyListener> fListeners = null;
		protected long fEventIndexAccessCount;
		protected long fEventCycleAccessCount;

		/**
		 * RawEventCache
		 * 
		 * The RawEventCache is the cache line of raw events that is stored in the
		 * fEventCacheList to be searched when an event is requested. 
		 */
		protected final class RawEventCache {
			long event_index;
			long event_count;
			long event_cycle;				// first event is at this cycle
			long event_duration;			// last event is next sample's cycle -1
			byte[] data;
			int last_index;
			int last_event_index;
			/**
			 * Starts as a copy of the seek block's snapshot and then advances with the events
			 * walked by getEvent.
			 */
			ActiveElementStack actives;		// if using a seek block, then this is the seeks snapshot else this is the actives of the previous event
		}
	
		/// list for the most recent cache lines, a look up cache
		protected LinkedList fEventCacheList = new LinkedList();
		protected SystemProfilerProperties parserProperties = null;
	
		public void init(EventPropertiesContainer properties) {
			fEventPropertiesContainer = properties;
			try {
				parserProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.parser",null);
				// The property is a size in bytes and each block is 16 bytes. Example: 16000 gives
				// a seek block every 1000 events. If the properties fail, the defaults of 1000 and
				// 100 stay.
				SEEK_BLOCK_GRANULARITY = parserProperties.getPropertyDataInt("Cache line size") / 16;
				EVENT_CACHE_MAXIMUM = parserProperties.getPropertyDataInt("Total cache line");
				parserProperties.addPropertiesChangeListener(this);
			} catch (Exception e) {					
			}
			// Created even when the properties could not be read.
			fDataExtractionManager = new DataExtractionManager(this);
		}
		
		/**
		 * dispose
		 * 
		 * Releases any resources allocated by this object.
		 */
		public void dispose() {
			if (fListeners != null &&
					fListeners.size() > 0) {
				// Works on a copy, so listeners may remove themselves during dispose. One
				// listener's exception does not stop the rest.
				ITraceNotifyListener[] listeners = fListeners.toArray(new ITraceNotifyListener[fListeners.size()]);

				for (int i=0; i<listeners.length; i++) {
					try { listeners[i].dispose(this); }
					catch (Exception e) { }
				}
				fListeners = null;
			}
			// Range markers are deleted only when they were created from the header
			// (considerMarkers).
			if (considerMarkers) {
				try {
					IMarker[] markers =  getTraceFile().findMarkers("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers", false, IResource.DEPTH_ZERO);
					for (IMarker marker : markers) {
						marker.delete();
					}
				} catch (CoreException e) {
					SystemProfilerCorePlugin.log(e);
				}
			}
			if( getTraceEventElementAssigner() != null ) {
				// parsing stage 3: off
				getTraceEventElementAssigner().setParsingStage( this, 3 );
			}
			
			if( parserProperties != null ) {
				parserProperties.removePropertiesChangeListener(this);
			}
			try { 
				if (fEventFile != null) { 
					fEventFile.close();
					fEventFile = null;
				} 
				fEventCacheList.clear();
				fEventCacheList = null;
				fSeekBlockList = new SeekBlock[0];
				fSeekBlockList = null;
			} catch (Exception e) {
			}
		}

		/**
		 * getCPUCount
		 * @return number of CPUs
		 * 
		 * This returns the number of CPUs found in the header information in the 
		 * long file.  This is available immediately after init.
		 */
		public int getCPUCount() { return fCPUCount; }

		/**
		 * isLittleEndian
		 * @return true, if little endian byte order
		 * 
		 * This is only valid after init.
		 */
		public boolean isLittleEndian() { return fIsLittleEndian; }
		
		/**
		 * getStartCycle
		 * @return the first cycle count when initialized
		 * 
		 * This returns the first event's cycle count.  This value is only valid
		 * after the call returns from init.
		 */
		public long getStartCycle() { return fStartCycle; }

		/**
		 * getEndCycle
		 * @return the last cycle count when initialized
		 * 
		 * This returns the last event's cycle count.  This value is only valid
		 * after the call returns from init.
		 */
		public long getEndCycle() { return fEndCycle; }
		
		/**
		 * getEventCount
		 * @return the number of events when initialized
		 * 
		 * This returns the total number of events each from 0 to (event_count-1).  This value is only valid
		 * after the call returns from init.
		 */
		public long getEventCount() { return fEventCount; }
		
		/**
		 * getCyclesPerSecond
		 * @return the number of cycles that the clock counts for a second.
		 * 
		 * This value is only valid after the call returns from the init call. 
		 */
		public long getCyclesPerSecond( ) {
			// Parsed lazily from CYCLES_PER_SEC. A missing or unreadable value leaves 0, and the
			// parse is tried again on the next call.
			if( fCyclesPerSecond == 0 ) {
				try {
					fCyclesPerSecond = Long.parseLong(getAttributes().get( MAGIC_HZ));				
				} catch (Exception e) { }
			}
			
			return fCyclesPerSecond;
		}
		
		/**
		 * getAttributes
		 * @return map of string key, string value for the attribute table for this file.
		 * 
		 * The key and value are the exact same string as the string found in the event file.
		 * The control characters have been removed from the string.
		 */
		public Map<String, String> getAttributes() {
			return fAttributes;
		}
		
		/**
		 * addTraceNotifyListener( ITraceNotifyListener )
		 * 
		 * add listener if not already in the list.
		 */
		public void addTraceNotifyListener(ITraceNotifyListener l) {
			synchronized (this) {
				if (fListeners == null) {
					fListeners = new ArrayList<ITraceNotifyListener>();
				}
				if (!fListeners.contains(l)) {
					fListeners.add(l);
				}
			}
		}
		
		/**
		 * removeTraceNotifyListener( ITraceNotifyListener )
		 * 
		 * remove listener
		 */
		public void removeTraceNotifyListener(ITraceNotifyListener l) {
			synchronized (this) { 
				if (fListeners == null) { return; }
				fListeners.remove(l);
			}
		}
		
		public EventPropertiesContainer getEventPropertiesContainer() {
			return fEventPropertiesContainer;
		}

		public ITraceElementManager getTraceElementManager() {
			return fElementManager;
		}
		
		public IDataExtractionManager getDataExtractionManager() {
			return fDataExtractionManager;			
		}
		
		public ITraceEventProcessorManager getTraceEventProcessorManager() {
			return fProcessorManager;
		}

		public TimeManager getTimeManager() {
			return fTimeManager;
		}

		public ITraceEventElementAssigner getTraceEventElementAssigner(Class assignerClass) {
			ITraceEventElementAssigner assigner = getTraceEventElementAssigner();
			return assignerClass.isInstance(assigner) ? assigner : null;
		}

		/**
		 * getNearestSeekBlock(long)
		 * 
		 * Returns the nearest seek block at or below the requested cycle.  If the requested
		 * cycle is before fStartCycle then null is returned; if it is greater than fEndCycle
		 * the last seek block is returned.
		 */
		public SeekBlock getNearestSeekBlock(long cycle) {
			if (cycle < fStartCycle) return null;
			if (cycle > fEndCycle) return fSeekBlockList[fSeekBlockList.length-1];

			int s = 0, m, e = fSeekBlockList.length;
			while (e-s > 1) {
				m = (e + s)/2;
				SeekBlock blk = fSeekBlockList[m];
				long blktime = blk.getCycle();
				if (blktime == cycle) return blk;
				else if (blktime < cycle) s = m;
				else e = m;
			}
			return fSeekBlockList[s];
		}
		
		/**
		 * getSeekBySeekIndex(int)
		 * 
		 * Returns the seek block at the given position in the seek block list, or null
		 * if the index is out of range.
		 */
		public SeekBlock getSeekBySeekIndex(int index) {
			if (index >= 0 && index < fSeekBlockList.length) return fSeekBlockList[index];
			return null;
		}
		
		/**
		 * getSeekByEventIndex
		 */
		// we are finding an occurring event, the nearest seek block below that is returned
		// the seek block is the snapshot to start a parsing sequence reading from the disk
		private SeekBlock getSeekByEventIndex(long index, boolean iscycle) {
			// Requires the list built by parse_thread. Outside a parse it holds at least the
			// closing block. An index below the first block's value still yields block 0.
			int s = 0, m, e = fSeekBlockList.length;
			
			// search for whether this is just the next event
			SeekBlock blk = fSeekBlockList[fLastSeekBlockUsed];
			long what = iscycle ? blk.getCycle() : blk.getEventIndex();
			if (index >= what) {
				if (fLastSeekBlockUsed == fSeekBlockList.length-1) return blk;
				what = iscycle ? fSeekBlockList[fLastSeekBlockUsed+1].getCycle() : fSeekBlockList[fLastSeekBlockUsed+1].getEventIndex();
				if (index < what) return blk;
			}
			
			// this is a binary search for the seek block snapshot event
			while (e-s > 1) {
				m = (e + s)/2;
				blk = fSeekBlockList[m];
				what = iscycle ? blk.getCycle() : blk.getEventIndex();
				if (index == what) return blk;
				else if (what < index) s = m;									// else slide up
				else e = m;														// else slide down
			}
			
			fLastSeekBlockUsed = s;
			return fSeekBlockList[s];
		}

		/**
		 * getEventByIndex
		 * returns null if outside of the boundary
		 */
		synchronized public TraceEvent getEventByIndex(long index) {
			TraceEvent event = null;
			if (index < 0)	return null;
			SeekBlock m = getSeekByEventIndex(index, false);

			if (m == null)	return null;
			
			RawEventCache cached = getCacheLine(index, false, m);
			if (cached == null) return null;
			
			fEventIndexAccessCount++;
			event = getEvent(m, index, false, cached);
			return event;
		}
		
		/**
		 * getEventByCycle
		 * returns null if outside of the boundary
		 */
		synchronized public TraceEvent getEventByCycle(long cycle) {
			TraceEvent event = null;
			SeekBlock m = getSeekByEventIndex(cycle, true);

			if (m == null)	return null;
			
			RawEventCache cached = getCacheLine(cycle, true, m);
			if (cached == null) {
				return null;
			}
			
			fEventCycleAccessCount++;
			event = getEvent(m, cycle, true, cached);
			return event;
		}
		
		/**
		 * Iterator()
		 * 
		 * Returns an iterator for the TraceEvents available from this provider.
		 */
		public Iterator iterator() { return new TraceEventIterator(this); }
		public Iterator iterator(long startcycle, long endcycle) { return new TraceEventIterator(this, startcycle, endcycle); }
	
		/**
		 * make_int(byte stream with supplied index)
		 * 
		 * Returns an int built from the four byte sequence.  This takes the endian of the 
		 * load file into account.
		 */
		final int make_int(byte[] block, int offset) {
			// & 255 stops negative bytes from sign-extending into the upper bits. Example: bytes
			// 01 02 03 04 give 0x04030201 in little endian and 0x01020304 in big endian.
			if (fIsLittleEndian) return	( (block[offset+3] & 255) << 24) | ( (block[offset+2] & 255) << 16)
									 | ( (block[offset+1] & 255) << 8)  | ( (block[offset+0] & 255));
			else				 return	( (block[offset+0] & 255) << 24) | ( (block[offset+1] & 255) << 16)
									 | ( (block[offset+2] & 255) << 8)  | ( (block[offset+3] & 255));
		}

		/**
		 * sanitizeSeekBlocks
		 */
		protected void sanitizeSeekBlocks(ArrayList seekBlockList, long msb, long lsb) {
			// Walks back from the newest block and fills in msb for blocks that still have 0. A
			// block whose lsb is above the later block's lsb lies before an lsb rollover, so it
			// gets one less msb. Example: msb 2 at lsb 0x10; an earlier block at lsb 0xFFFFFF00
			// gets msb 1. The walk stops at a block that already has msb or when msb reaches 0.
			for (int i=seekBlockList.size()-1; i >= 0 && msb > 0; i--) {
				SeekBlock marker = (SeekBlock) seekBlockList.get(i);
				if (marker.msb != 0) break;		// don't update blocks that already have msb set
				if (marker.lsb <= lsb) marker.msb = msb;
				else marker.msb = --msb;		// log time rollover, set msb and update msb
				lsb = marker.lsb;
			}
		}

		/**
		 * notifyChange
		 */
		protected void notifyChange(boolean stopped) {
			if (fListeners != null &&
				fListeners.size() > 0) {
					Object[] snapshot = fListeners.toArray();
					for (int i=0; i<snapshot.length; i++) {
					}
				}
		}
		
		/**
		 * notifyUpdate
		 */
		protected void notifyUpdate(Object what, int mask) {
			if (fListeners == null) return;
			for(ITraceNotifyListener listener:fListeners)
				listener.update(this, what, mask);
		}
		
	    /*
	     *	Interpret the given file
		 *  Returns OK if file is ok
		 *  Returns a warning status if the user cancelled the parse or the events are out of order
		 *  Returns ERROR if file corrupt or doesn't exist
		 */
		public IStatus interpretFile(String filename, boolean considerMarkers, IProgressMonitor monitor) {
			StringBuffer sb = new StringBuffer();
			this.considerMarkers = considerMarkers;
			byte[] c = new byte[1];
			log_filename = filename;
			try {
				fEventFile = new ERandomAccessFile(filename, "rw");
			} catch (Exception e) {
				return STATUS_LOAD_FAILED;
			}
			
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			// 205 units: 1 for the attribute start, 4 after the header, 200 for parse_thread.
			monitor.beginTask("Interpreting file: " + filename, 205);
			monitor.setTaskName("Trace Event Interpretation");

			monitor.subTask("Parsing attribute information");
			monitor.worked(1);

			// Check on whether the user has asked me to stop
			if( monitor.isCanceled() )
				return STATUS_LOAD_FAILED;
				
			// loop for the magic start
			try {
				sb.setLength(0);
				// The prefix is whatever comes before "HEADER_BEGIN::" within the first 100 bytes.
				// It is written in front of every key, and saveChanges writes it again.
				while ((sb.length() < 100 && fEventFile.read(c) == 1)) {

					sb.append((char)c[0]);
					int ret = sb.toString().indexOf(MAGIC_START);
					if (ret != -1) {
						prefix = sb.substring(0, ret);
						break;
					}
				}
			} 
			catch (Exception e) {
				prefix = null;
			}
			
			if (prefix == null) {
				try { fEventFile.close(); } catch (Exception e) { }
				return STATUS_LOAD_FAILED;
			}
			
			// read the key value pairs
			String tag = null;
			try {
				while (true) {
					sb.setLength(0);

					int ret = -1;
					int readLen;
					// actual key/value pair
					do {
						if ( (readLen=fEventFile.read(c)) != 1)
							break;
						sb.append((char)c[0]);
						if (ret == -1) {
							ret = sb.toString().indexOf(prefix);
						}
						else if (sb.toString().endsWith(MAGIC_DELIMITER)) {
							// found the value
							if (tag != null && tag.length() != 0) {
								// tag still ends with "::", which is stripped before storing.
								tag = tag.substring(0, tag.length()-MAGIC_DELIMITER.length());
								addAttribute(tag, sb.substring(0, ret));
							}
							tag = sb.substring(ret + prefix.length());
							break;
						}	
	
					} while (true);
					
					if (tag != null) {
						// The header ends at prefix + "HEADER_END::", compared with its delimiter
						// included.
						if (tag.equals(MAGIC_END)) break;
					}
					// End of file before HEADER_END fails the load.
					if( readLen == -1 ) {
						fEventFile.close();
						return STATUS_LOAD_FAILED;
					}
				}
	
				parseElementNames();
				parseBookmarks();
			} catch (Exception e) {
				try { fEventFile.close(); } catch (Exception x) { }
				return STATUS_LOAD_FAILED;
			}
	
			tag = getAttributes().get(MAGIC_ENDIAN);	// FALSE/TRUE
			if (tag != null) {
				// Only the exact value "TRUE" selects little endian. A missing attribute leaves
				// both file and decoder in big endian.
				fEventFile.setEndian(tag.equals("TRUE"));
				fIsLittleEndian = tag.equals("TRUE");
			}
			else{
				fEventFile.setEndian(false);	// get a big endian format
			}
			// give the system 1 CPU if did not get set already
			tag = getAttributes().get(MAGIC_CPU);
			if (tag != null) {
				try { fCPUCount = Integer.parseInt(tag); }
				catch (NumberFormatException e) {
					try { fEventFile.close(); } catch (Exception x) { }
					return STATUS_LOAD_FAILED;
				}
			}
			else fCPUCount = 1;
			
			tag = getAttributes().get(MAGIC_DATE);
			if (tag != null) {
				tag.trim();
				SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
				df.setLenient(true);
				try { 
					ParsePosition pp = new ParsePosition(0);
					Date date = df.parse(tag, pp);
					if (date == null) SystemProfilerCorePlugin.log("Date Parse Error @ position " + pp.getErrorIndex() + " in " + tag);
					else fTimeManager.setLogStart(date);
				} catch (Exception e) { }
			}

			// use the resource to update the log start time
			IFile file = (IFile) getAdapter(IFile.class);
			if (file != null) {
				TimeManager.HRDate hrdate = TimeManager.getLogStartTime(file);
				if (hrdate != null) fTimeManager.setLogStart(hrdate);
			}
			
			tag = getAttributes().get(MAGIC_SYSPAGE);
			if (tag != null) fSysPageLength = Integer.parseInt(tag);
			else fSysPageLength = 0;
			
			// The file pointer now sits just past HEADER_END::. That makes this both the header
			// length in bytes and the start of the system page. Events begin fSysPageLength bytes
			// later.
			try {
				fSysPageFilePos = fEventFile.getFilePointer();
			} catch (Exception e) { }

			monitor.worked(4);
			// Check on whether the user has asked me to stop
			if( monitor.isCanceled() )
				return STATUS_LOAD_FAILED;
			
			try {
				// begin the generation of the Event, Attribute Name, and Fast Access (seek) Lists
				fEventFile.seek(fSysPageFilePos + fSysPageLength);
				parse_thread(fSysPageFilePos + fSysPageLength, new SubProgressMonitor(monitor, 200));
			}
			catch( LoadCancelledException e ) {
				return STATUS_LOAD_CANCELLED_USER;
			}
			catch( NonCausalException e ) {
				return STATUS_LOAD_CANCELLED_REPAIR;
			}
			catch (Exception ex) {
				SystemProfilerCorePlugin.log(ex);
				try { fEventFile.close(); } catch (Exception e) { }
				return STATUS_LOAD_FAILED;
			}
			
			return STATUS_LOAD_OK;
	    }
		
		protected void addAttribute(String key, String value) { fAttributes.put(key, value); }

		/**
		 * copyFile
		 */
		protected boolean copyFile(File inFile, File outFile) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(inFile);
				out = new FileOutputStream(outFile);
				
				byte[] buf = new byte[1024];
	    	    int len;
	    	    while ((len = in.read(buf)) > 0){
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				// A null outFile is the failure signal for the return value.
				outFile = null;
				try { in.close(); } catch (Exception x) { }
				try { out.close(); } catch (Exception x) { }
			}
			if (outFile != null) return true;
			return false;
		}

		// Called to extract the events and build the seek block structures
		private void parse_thread(long startPos, IProgressMonitor monitor) throws Exception {
	    	Exception returnedException = null;
	    	ActiveElementStack activeStack = new ActiveElementStack( this );
	    	byte[] data_block = new byte[2048], simpledata = new byte[8];
	    	byte[] eventData = null;
	    	int di, data_len;
	    	int header, class_code, event_code, time, data1;
			long fake_msb = 0, real_msb = 0, time_sanity = 0, file_len, file_pos, last_reported_file_pos, five_percent_mark;
			boolean sane_file = true, time_event = true, doUpdate = true;
			boolean startedMSBIteration = false;

			// parsing stage 1: parsing
			getTraceEventElementAssigner().setParsingStage( this, 1 );

			fEventCount = 0;
			fStartCycle = 0;
			fEndCycle = 0;
			
			// seek blocks collected while parsing
			ArrayList seekBlockList = new ArrayList();
			
			// signal the start of the parsing thread
			notifyChange(false);

			long _time1 = System.currentTimeMillis();
	    	file_len = fEventFile.length();
	    	file_pos = last_reported_file_pos = fEventFile.getFilePointer();
	    	// worked(5) is reported at each 5% of the file, which uses about 100 of the 200 units.
	    	// The other 100 go to interpretEvents.
	    	five_percent_mark = ((file_len - last_reported_file_pos) * 5) / 100;

	    	monitor.beginTask("Extracting events", 200);

	    	data_len = 0;
			l1:while( (data_len=fEventFile.read(data_block) ) > 0) {
				// Reads come in 2048-byte chunks of 128 blocks. A chunk that is not a multiple of
				// 16 is cut down to whole blocks, and the partial block is never parsed. Fewer
				// than 16 bytes means the file is exhausted.
				if( (data_len&0xf) != 0 ) {
					monitor.subTask("Truncated log file read detected " + fEventCount);
					// update the data_len, breaking when getting near zero
					data_len = data_len & (~0xf);
					if( data_len < 15 )
						break;
				}

				// update the ui for scrolling and if the user has cancelled
				if (file_pos - last_reported_file_pos > five_percent_mark) {
					monitor.subTask(NLS.bind("Loading trace event {0}.", fEventCount));
					monitor.worked(5);
					last_reported_file_pos = file_pos;
					// Check on whether the user has asked me to stop
					if( monitor.isCanceled() ) {
						returnedException = new LoadCancelledException("Loading was cancelled before completion");
						break;
					}
				}
				// file_pos moves in step with di, so it always holds the file offset of the block
				// at di. A break leaves it at the block that was not processed.
				for (di = 0; di < data_len; file_pos += 16) {
					// get the header for this block, 
					header = make_int(data_block, di);
					data1 = TraceCodes.getEventStructure(header);
					
					// skip follow up data blocks
					if (data1 == Integer.MIN_VALUE || data1 == Integer.MIN_VALUE / 2) {
						di += 16; 
						continue; 
					}
					time = make_int(data_block, di+4);
					// A CPU number above the header's CPU_NUM marks the data as corrupt. Parsing
					// stops and records a Status attribute.
					if( TraceCodes.getCPU(header) > fCPUCount) {
						fAttributes.put("Status", "Bad Blocks at event " + fEventCount + " lsb " + time);
						sane_file = false;
						break;
					}
					time_event = false;

					class_code = TraceCodes.getEventClass(header);
					event_code = TraceCodes.getEventCode(header);
					
					// handle time event (class 1, code 1)
					if (class_code == 1 && event_code == 1) {
						data1 = make_int(data_block, di+8);
						if (real_msb ==  data1) { // do nothing
						}
						else {
							long delta;
							// first time message
							//
							if( !startedMSBIteration ) {
								delta = 1;
								startedMSBIteration = true;
							}
							else {
								// casting to long is okay because the overflow does not happen
								// since cpu msb is only 32 bits long
								delta = (data1 & 0xffffffffL) - real_msb;
							}
							// check to see if the difference goes negative (backwards in time)
							// and if so, add the 32 bit overflow (0xffffffffL is max 32 bit
							// number) to take the smallest delta. 
							if( delta < 0 )
								delta += 0xffffffffL;
								
							fake_msb += delta;
							real_msb = data1 & 0xffffffffL;
						}

						// handle seek block array 
						if(fStartCycle == 0) {
							// both the MSB and LSB field are declared long, but contain only 32 bit time data
							sanitizeSeekBlocks(seekBlockList, fake_msb & 0xffffffffL, time & 0xffffffffL);

							if (seekBlockList.size() > 0 ) { 
								SeekBlock startBlock = (SeekBlock) seekBlockList.get(0);
								fStartCycle = TraceCodes.MakeLongTime(startBlock.lsb, startBlock.msb);
							}
							else {
								fStartCycle = TraceCodes.MakeLongTime(time, fake_msb);
							}
						}
						time_event = true; 
					}
					
					fEndCycle = TraceCodes.MakeLongTime(time, fake_msb);

					// Timestamps must never decrease. The first one that does ends the parse with
					// NonCausalException, and fEndCycle is set back to the last good cycle.
					if (fEndCycle >= time_sanity) {
						time_sanity = fEndCycle;
						doUpdate = getTraceEventElementAssigner().isUpdateCandidate( header, true );
						// the update is only done when requested
						if( doUpdate ) {
							// single block events carry their data in the block itself
							if( TraceCodes.getEventStructure( header ) == 0) {
								// A single-block event keeps its 8 data bytes in the block itself,
								// at offset 8.
								System.arraycopy( data_block, di+8, simpledata, 0, 8 );
								eventData = simpledata;
							}
							else {
								// time & ~0 keeps every bit. The int is sign-extended to long,
								// just as make_int results are inside extractDataBlocks, so the
								// equality test there still matches when the top bit is set.
								eventData = extractDataBlocks(fEventFile, file_pos, time & ~0);
							}
							getTraceEventElementAssigner().updateOwnerStack(activeStack, header, eventData, true);
						}
						
						// Every time event starts a new seek block so that the msb never changes
						// inside a cache line. In between, a block is cut every
						// SEEK_BLOCK_GRANULARITY events. Example: with 1000 the blocks fall at
						// events 0, 1000, 2000 and at each time event.
						if( time_event || (fEventCount%SEEK_BLOCK_GRANULARITY == 0)) {  // just to cut down on file size
							SeekBlock marker = new SeekBlock();
							// the marker needs to contain the real location of where it is
							// because as we read data off the disk we pre-increment the file	
							marker.fpos = file_pos;
	
							marker.lsb = time & 0xffffffffL;
							marker.msb = fake_msb & 0xffffffffL;
							marker.event_index = fEventCount;
							marker.block_index = seekBlockList.size();
							// A clone is required because activeStack keeps changing for the rest
							// of the parse.
							marker.actives = (ActiveElementStack)activeStack.clone();
							marker.setStateObject( getTraceEventElementAssigner().getStateSnapshot());
		
							seekBlockList.add(marker);
						}
							
						fEventCount++;
						di += 16;
					}
					else {
						fEndCycle = time_sanity;
						returnedException = new NonCausalException("Log file events are out of order (event " + fEventCount + " lsb " + Fmt.toHex(8, time)+ ")");
						break;
					}
				}
				// should never break out of for loop if file is sane!
				if (sane_file == false) {
					break;
				}
				// extractDataBlocks moves the shared file pointer, so the next chunk is read from
				// the end of what this loop consumed, not from where the pointer was left.
				fEventFile.seek(file_pos);

				// Check on whether the user has asked me to stop
				if( monitor.isCanceled() ) {
					returnedException = new LoadCancelledException("Loading was cancelled before completion");	
				}
				
				if( returnedException != null )
					break l1;
	        }

	        // Always add a final seek block just past the last event
			SeekBlock marker = new SeekBlock();
			marker.fpos = file_pos;
			marker.lsb = (fEndCycle+1) & 0xffffffffL;
			marker.msb = ((fEndCycle+1) >> 32) & 0xffffffffL;
			marker.event_index = fEventCount;
			marker.block_index = seekBlockList.size();
			// This is the last use of activeStack, so it is stored without a clone.
			marker.actives = activeStack;
			marker.setStateObject( getTraceEventElementAssigner().getStateSnapshot());
			seekBlockList.add(marker);

			// No time event was seen, so the start comes from the first seek block.
			if( fStartCycle == 0 && seekBlockList.size() > 0) {
				SeekBlock startBlock = (SeekBlock) seekBlockList.get(0);
				fStartCycle = TraceCodes.MakeLongTime(startBlock.lsb, startBlock.msb);
				// however, if the startBlock was the end of the file, then take it off by one
				// more so that there's something to see.
				if( seekBlockList.size() == 1 )
					fStartCycle -= 1;
			}
			fSeekBlockList = (SeekBlock[]) seekBlockList.toArray(new SeekBlock[seekBlockList.size()]);

			if (returnedException != null) {
				monitor.done();
				throw returnedException;
			}

			if (SystemProfilerCorePlugin.TIMING) System.out.println((System.currentTimeMillis() - _time1) + " ms to parse");

			// parsing stage 2: interpreting
			getTraceEventElementAssigner().setParsingStage(this, 2);
			
			try{
				interpretEvents(new SubProgressMonitor(monitor, 100));
			}
			catch( LoadCancelledException e ) {
				returnedException = e;
				throw e;
			} finally {
				monitor.done();
			}
			
			// signal the end of the parsing thread
			notifyChange(true);
		}

		/**
		 * interpretEvents
		 * 
		 * This method interprets all events with the interpreters
		 * from the event properties.
		 * 
		 */
		private void interpretEvents(IProgressMonitor monitor) throws LoadCancelledException {
			TraceEvent startEvent = getEventByCycle(getStartCycle());
			TraceEvent endEvent = getEventByCycle(getEndCycle());
			
			if( startEvent == null || endEvent == null )
				return;

			long startIndex = startEvent.getIndex();
			// At least 1, so the 5% step below has a non-empty span to work from.
			long endIndex = Math.max(1,endEvent.getIndex());
			
			List<Collection<ITraceLoadParticipant>> allParticipants = 
				ITraceLoadParticipantRegistry.INSTANCE.createLoadParticipants(this);
			
			// For each loop give me 20 work units regardless what happens, so when the loop is complete
			// will have worked allParticipants * 20 work units
			monitor.beginTask("Analyzing trace event", allParticipants.size() * 20);
			
			// Example: events 0 to 20000 report progress and check for cancellation every 1000
			// events.
			int indexFivePercentMark = (int) Math.ceil(((endIndex - startIndex) * 5) / 100L); 

			int loopCount = 0;
			// Each group of participants gets a full pass over all events before the next group
			// begins. Each pass is budgeted 20 units, one per 5% step.
			for (Collection<ITraceLoadParticipant> loadParticipants : allParticipants) {
				long lastReportedIndex = startIndex;
				if (!loadParticipants.isEmpty()) {
					// notify a given set of participants they can start work
					for (ITraceLoadParticipant participant : loadParticipants) {
						participant.beginLoad(this);
					}
					// loop and notify all participants they have an event to process
					TraceEventIterator it = new TraceEventIterator(this);
					while(it.hasNext()) {
						TraceEvent ev = ((TraceEvent) it.next());
						if (ev.getIndex() - lastReportedIndex > indexFivePercentMark) {
							lastReportedIndex = ev.getIndex();
							// Shows an approximate overall position across all passes.
							monitor.subTask(NLS.bind("Analyzing trace event {0}", loopCount * (fEventCount / allParticipants.size()) + ev.getIndex() / allParticipants.size()));
							monitor.worked(1);
							// Check on whether the user has asked me to stop
							if( monitor.isCanceled() ) {
								throw new LoadCancelledException("Loading was cancelled before completion");				
							}
						}							
						for (ITraceLoadParticipant participant : loadParticipants) {
							participant.nextEvent(ev);
						}
					}									
					// participants can peform any modifications and finishing cleanups. 
					for (ITraceLoadParticipant participant : loadParticipants) {
						participant.finishLoad(this);
					}
				}
				loopCount++;
			}
		}

	    /**
	     * extractDataBlocks 
	     * Returns an array of the data blocks returned as single block modulo the block size.
	     * 
	     * This returns only the data.  This does not add the header or time.  The data of the follow up
	     * blocks that share the first header and the timestamp is appended while all other blocks are skipped.  
	     */
		protected byte[] extractDataBlocks(ERandomAccessFile f, long pos, long time) {
			byte[] data = null, block = new byte[16];
			boolean done = false;
			int datalen = 0, new_time, new_header;
			int firstHeader = -1;
			try {
				f.seek(pos);
				// cap any search to a look ahead of this many blocks
				for (int i=0; i < 5000 && !done && f.read(block) > 0; i++) {
					new_header = make_int(block, 0);
					new_time = make_int(block, 4);
					if (new_time == time) {
						if (firstHeader == -1 ) {
							firstHeader = new_header&0x3fffffff;
						}
						else if( (new_header&0x3fffffff) != firstHeader) {
							continue;
						}
						switch (TraceCodes.getEventStructure(new_header)) {
							case 0x80000000:	// follow up block
							case 0x40000000:	// dynamic size header
								break;
							case 0xC0000000:	// last follow up block
								done = true;
								break;
							// Any other structure at the same time belongs to a different event
							// and contributes nothing.
							default:
								continue;
						}
						// The buffer grows by 8 bytes per matching block. The first block, at pos,
						// is the event's own header, so its data comes first.
						byte[] newdata = new byte[datalen + 8]; // the new data buffer
						if (data != null) System.arraycopy(data, 0, newdata, 0, data.length); // copy older data
						data = newdata; // point data to the new data buffer
						
						// add the new block information
						System.arraycopy(block, 8, data, datalen, 8);
						datalen += 8;
					}
				}
				return data;
			} catch (Exception e) { }
			// Any read failure yields null instead of partial data.
			return null;
		}

		/**
		 * getCacheLine
		 * Returns the raw events cache line for the index or cycle found in the RawEventCache object.
		 * If no cached line matches, one is read from the disk, reusing the least recently used
		 * line if the list is full.
		 * 
		 * The RawEventCache object holds exactly the data between the SeekBlock object and the next one.
		 * Called when the iterator searches for a new event.
		 */
		protected RawEventCache getCacheLine(long index, boolean iscycle, SeekBlock m) {
			boolean isfirst = true;
			ListIterator it = fEventCacheList.listIterator();
			while (it.hasNext()) {
				RawEventCache c = (RawEventCache) it.next();
				if (c == null) { return null; }
				// A line covers event indexes [event_index, event_index+event_count) and cycles
				// [event_cycle, event_cycle+event_duration). A hit is moved to the front, so the
				// list stays ordered from most to least recently used.
				if ( (!iscycle && index >= c.event_index && index < c.event_count+c.event_index) ||
					  (iscycle && index >= c.event_cycle && index < c.event_cycle+c.event_duration)) {
					  	// found in cache, move it to the front
					  	if (!isfirst) {
							it.remove();
							fEventCacheList.addFirst(c);
						}
						return c;
				}
				isfirst = false;
			}

			// The closing seek block has no successor, so no line starts at it and null is
			// returned.
			SeekBlock next_m = getSeekBySeekIndex(m.block_index+1);
			if (next_m == null) return null;

			// The line covers exactly the bytes between this seek block and the next one,
			// follow-up blocks included.
			int num = (int)(next_m.getPosition() - m.getPosition());
			
			RawEventCache nc = null;
			// When the list is full, the least recently used line is reused, and its buffer is
			// reallocated only if the size differs. A lower EVENT_CACHE_MAXIMUM does not trim the
			// list; a full list only swaps one line per miss.
			if (fEventCacheList.size() >= EVENT_CACHE_MAXIMUM) {
				// may be null, but if not, cache resize is ok
				nc = (RawEventCache) fEventCacheList.removeLast();
				if (nc != null && nc.data.length != num) {
					nc.data = new byte[num];
				}
			}
			
			if (nc == null) {
				nc = new RawEventCache();
				nc.data = new byte[num];
			}
			
			// figure the indexed for the cache from the index and duration of the seek blocks
			nc.event_index = m.getEventIndex();
			nc.event_count = next_m.getEventIndex() - nc.event_index;
			nc.event_cycle = m.getCycle();
			nc.event_duration = next_m.getCycle() - nc.event_cycle;
			nc.last_event_index = 0;
			nc.last_index = 0;
			// The line works on its own copy, so walking events never changes the seek block's
			// snapshot.
			nc.actives = (ActiveElementStack)m.actives.clone();

			try {
				readDisk(m, nc);
			} catch (Exception e) {
				SystemProfilerCorePlugin.log("Exception reading cacheline events " + e.getMessage());
				nc = null;
				return null;
			}
			
			fEventCacheList.addFirst(nc);
			return nc;
		}
		
		protected void readDisk(SeekBlock m, RawEventCache nc) throws IOException {
			fEventFile.seek(m.getPosition());
			// we need to read the entire nc.data size.
			fEventFile.read(nc.data);
		}
		
		/**
		 * getEvent
		 * 
		 * Walks the cache line from the seek block (or from the last position used) up to the
		 * requested event index or cycle, updating the active element states on the way, and
		 * builds the TraceEvent found there.
		 */
		protected TraceEvent getEvent(SeekBlock m, long event, boolean iscycle, RawEventCache cache) {
			int header, flag, index = 0;
			boolean doUpdate;
			long event_index;
			if (!iscycle) {
				event_index = event;
				event -= cache.event_index;
				// look for the event index from the seek block or from the last event index searched
				boolean cacheModified = false;

				// need to determine if iterator has gone backwards before matching the
				// cache line is either a new index (last_index==0) or a prev event from 
				// the cache (last_event_index >= event)
				if (cache.last_event_index < event && cache.last_index != 0) {
					index = cache.last_index;
					event -= cache.last_event_index;
					cache.last_event_index += event;
				}
				else {
					cache.actives = (ActiveElementStack)m.actives.clone();
					cache.last_event_index = (int)event;
				}
				// Cleared during the walk and set again only at the break, so a walk that ends
				// abnormally forces the next call to restart from the seek block.
				cache.last_index = 0;	// cache invalidator
	
				// using active states from the seek block and the cache line
				// walk up to the expected event to get the timer and cpu number
				while (true) {
					if (index >= cache.data.length) SystemProfilerCorePlugin.log("Index " + index + " doesn't fit data " + cache.data.length + " event " + event);
					header = make_int(cache.data, index);
					flag = TraceCodes.getEventStructure(header);
					if (flag == 0 || flag == 0x40000000) {
						
						// the first event walked is not updated; every following
						// event is updated if it is an update candidate
						doUpdate = false;
						
						// The first header visited is either the seek block's own event, whose
						// effect parse_thread put into the snapshot, or the event returned by the
						// previous call, which was already applied. Applying it again would count
						// it twice.
						if( !cacheModified ) {
							doUpdate = false;
						}
						else {
							doUpdate = getTraceEventElementAssigner().isUpdateCandidate( header, false );
						}

						if( doUpdate ) {
							byte[] data = getEventData( index, m, cache );
							getTraceEventElementAssigner().updateOwnerStack(cache.actives, header, data, false);
						}
						--event;
					}
					// Follow-up blocks (structure 0x80000000 or 0xC0000000) are stepped over
					// without counting, but they still end the "first header" state.
					cacheModified = true;
					// The target is the header that takes event from 0 to -1. Example: event 3
					// stops on the fourth event header of the walk.
					if (event < 0) {
						cache.last_index = index;
						break;
					}
					index += 16;
				}
			} 
			else {
				// The cycle search restarts from the seek block every time, because it cannot tell
				// how far the previous position is from the requested cycle.
				int last_index = 0;
				long diff=0, last_diff = 0;
				// get the cpu state since we don't need to estimate
				index = 0;
				cache.actives = (ActiveElementStack)m.actives.clone();
				cache.last_index = 0;	// cache invalidator
				event_index = m.event_index;
				while (true) {
					// Running off the end means no event in this line reaches the cycle, so the
					// last event before it is used.
					if (index >= cache.data.length) {
						// did not find a state change so use the pevious state change
						index = last_index;  // less normal condition
						event_index--;
						break;
					}
					header = make_int(cache.data, index);
					switch (TraceCodes.getEventStructure(header)) {
						case 0:
						case 0x40000000:
							// keep the state / index of the entry prior to the first event at the
							// the time given or greater
							diff = event - TraceCodes.MakeLongTime( make_int(cache.data, index+4), m.msb );
							if( diff <= 0 ) {
								// the actives and current index are correct
								diff *= -1;
								// Between the first event at or after the cycle and the one before
								// it, the closer one wins. Example: events at 100 and 110. A
								// request for 108 gives diffs 8 and 2 and keeps 110. A request for
								// 103 gives 3 and 7 and steps back to 100.
								if( last_diff < diff ) {
									// the previous event is closer to the requested cycle
									index = last_index;
									--event_index;
								}
								diff = 0;
							}
							else {
								// update the index and the actives
								++event_index;

								doUpdate = false;
								doUpdate = index != 0 && getTraceEventElementAssigner().isUpdateCandidate( header, false );
								if( doUpdate ) {
									byte[] data = getEventData( index, m, cache );
									getTraceEventElementAssigner().updateOwnerStack(cache.actives, header, data, false);
								}
									
								// save the state (index) from the last state update
								last_diff = diff;
								last_index = index;
							}
							break;
						default:
							// Non-event blocks must not stop the loop, so diff is forced non-zero.
							diff = 1;
							break;
					}
					if( diff == 0 )
						break;
					index += 16;
				}
			}
			// index now addresses the header of the chosen event.
			flag = make_int(cache.data, index);
			long timestamp = TraceCodes.MakeLongTime(make_int(cache.data, index+4), m.msb);
			byte[] data = getEventData(index, m, cache);
			
			// Get the resource that needs to own this event.
			ITraceElement owner = cache.actives.peek( TraceCodes.getCPU(flag) );
			// The assigner may name a different owner from the event data. Otherwise the owner is
			// the element on top of the stack for the event's CPU.
			if ( getTraceEventElementAssigner().hasEventOwner( cache.actives, flag, data )) {
				owner = getTraceEventElementAssigner().getEventOwner( cache.actives, flag, data );
			}
			
			return new TraceEvent(TraceCodes.getEventClass(flag), TraceCodes.getEventCode(flag), TraceCodes.getCPU(flag),
						 timestamp, event_index, data, fIsLittleEndian, owner, this);
		}
		
		public void propertyChanged( QPropertiesChangeEvent event ) {
			// New values affect only later parses and cache fills. Seek blocks already built keep
			// their spacing.
			SEEK_BLOCK_GRANULARITY = parserProperties.getPropertyDataInt("Cache line size") / 16;
			EVENT_CACHE_MAXIMUM = parserProperties.getPropertyDataInt("Total cache line");
		}
		
		protected byte[] fByteCache = new byte[1024];
		protected int fByteCacheSize = 0;
		
		protected void clearByteCache() {
			fByteCacheSize = 0;
		}
				
		protected void appendToByteCache(byte[] data, int offset, int length) {
			// Grows by the requested length plus 32 spare bytes. Example: 1020 bytes used in a
			// 1024-byte buffer plus 8 more gives a buffer of 1064.
			if (fByteCacheSize+length >= fByteCache.length) {
				byte[] newData = new byte[fByteCache.length+length+32];
				System.arraycopy(fByteCache, 0, newData, 0, fByteCache.length);
				fByteCache = newData;
			}
			System.arraycopy(data, offset, fByteCache, fByteCacheSize, length);
			fByteCacheSize += length;
		}
				
		protected static final byte[] EMPTY_ARRAY = new byte[0];
		
		protected byte[] copyByteCache() {
			// Empty data returns the shared EMPTY_ARRAY, which callers must not write to.
			if (fByteCacheSize == 0) return EMPTY_ARRAY;
			byte[] data = new byte[fByteCacheSize];
			System.arraycopy(fByteCache, 0, data, 0, fByteCacheSize);
			return data;
		}
		
		/**
		 * getEventData(int index, SeekBlock m, RawEventCache cache)
		 * Returns a copy of the data of the event at index in the cache line.  The follow up
		 * data blocks are collected from this cache line and, if needed, the next one.
		 */
		protected byte[] getEventData(int index, SeekBlock m, RawEventCache cache) {
			// fByteCache is shared by every call, so only a copy may leave this method.
			clearByteCache();
			// fByteCache is used as the buffer; a copy of it is returned
			appendToByteCache(cache.data, index+8, 8);
			int observedHeader = make_int(cache.data, index);
			if (TraceCodes.getEventStructure(observedHeader) == 0)
				return copyByteCache();
			int targetLSB = make_int(cache.data, index+4);
			// The 0x3fffffff mask drops the two structure bits. Follow-up blocks then compare
			// equal to the header that opened the event.
			int firstHeader = observedHeader&0x3fffffff;
			index += 16;
			boolean filling = true;
			boolean secondCache = false;
			int observedLSB;
			for(;filling;index+=16) {
				// - if at end of cache line, advance the cache line if it exists
				// - need to drop out of event reading loop if this is the last
				// read event with nothing following it.
				if( index >= cache.data.length ) {
					if( secondCache ) {
						filling = false;
						break;
					}
					secondCache = true;
					m = getSeekBySeekIndex(m.block_index+1);
					if (m == null) {
						SystemProfilerCorePlugin.log("Incomplete event lsb:" + Fmt.toHex(8, targetLSB));
						break;
					}
					cache = getCacheLine(cache.event_index+cache.event_count, false, m);
					if (cache == null) {
						SystemProfilerCorePlugin.log("Incomplete event lsb:" + Fmt.toHex(8, targetLSB));
						break;
					}
					index =  0;
				}
				// grab the event records matching the lsb and hopefully the continue 
				// data blocks with the same structure will be picked up.
				observedLSB = make_int(cache.data, index+4);
				// Other events can be interleaved with the same timestamp. Only blocks matching
				// both the lsb and the unmasked header bits are appended.
				if (observedLSB == targetLSB) {
					observedHeader = make_int(cache.data, index);
					if ( (observedHeader&0x3fffffff) == firstHeader) {
						switch (TraceCodes.getEventStructure(observedHeader)) {
							case 0x80000000:	// follow up block
								appendToByteCache(cache.data, index+8, 8);
								break;
		
							case 0xC0000000:	// last follow up block
								filling = false;
								appendToByteCache(cache.data, index+8, 8);
								break;		// loop bottom implements filling=false and moves on
		
							case 0:
							case 0x40000000:
								SystemProfilerCorePlugin.log("Overlapping times/events @ " + Fmt.toHex(8, targetLSB) );
								break;
		
							default:
								SystemProfilerCorePlugin.log("Invalid header " + Fmt.toHex(8, observedHeader) + " @ " + Fmt.toHex(8, targetLSB)); 
								break;
						}
					}
				}
			}
			return copyByteCache();
		}
		
		/**
		 * Method declared on IAdaptable.
		 */
		public Object getAdapter(Class adapter) {
			// Requests for IFile or any of its supertypes, Object included, receive the trace
			// file.
			if (adapter.isAssignableFrom(IFile.class)) {
				return getTraceFile();
			}
			return super.getAdapter(adapter);
		}

	    protected IFile locateFileMatch(IPath path) {
	    	final String locationString = path.toOSString();
	    	final String fName = path.lastSegment();
	    	if (fName == null) return null;
	    	final IFile retFile[]  = new IFile[1];
	    	retFile[0] = null;
	       	IResourceProxyVisitor visitor = new IResourceProxyVisitor() {
	    		public boolean visit(IResourceProxy proxy) throws CoreException {
	    			if (retFile[0] != null) return false;
	    			if ((proxy.getType() & IResource.FILE) == 0) return true;
	    			if (proxy.getName().equals(fName)) {
	    				IResource resource = proxy.requestResource();
		    			IPath newPath = resource.getLocation();
	                    // Matches on file name first, then on the full OS path ignoring case.
	                    // Returning false stops the walk once a match is found.
	                    if (newPath.toOSString().equalsIgnoreCase(locationString)) {
	                        retFile[0] = (IFile) resource;
	                        return false;
	                    }
	    			}
	    			return true;
	    		}
	    	};
	    	IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			try { root.accept(visitor,  0);} catch (Exception e) {}
			return retFile[0];
	    }
		
		/**
		 * getTraceFile
		 * 
		 * Returns the IFile, if there is one, such that this object is representing.  Only
		 * underlyiing Object that should call access and use this entry is this TraceEventProvider
		 * and the TraceView who owns this object.
		 */
		public IFile getTraceFile() {
			// The workspace lookup is cached after the first call that finds a file. A null result
			// is looked up again next time.
			if (fWorkspaceFile == null) {
				Path path = new Path(log_filename);
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				IFile[] files = root.findFilesForLocation(path);
				if (files != null && files.length > 0) {
					fWorkspaceFile = files[0];
				}
				else {
					// try to find it by poking around the files
					fWorkspaceFile = locateFileMatch(path);
				}
			}
			return fWorkspaceFile;
		}

	    /**
		 * hasUnwrittenChanges
	     */
		public boolean hasUnwrittenChanges() {
			return hasUnwrittenChanges;
		}
	
	    @SuppressWarnings("unchecked")
	    /**
	     * Save the current events in this controller to disk, overwriting what was there.
		 * Relies on exception thrown if, for example:
		 * file not found, not writable, attribute corruption, etc.
		 * On exception, the reason is reflected as a status.
	     */
	    public IStatus saveChanges(IProgressMonitor monitor) {
	    	try {
	    		StringBuilder buffer = new StringBuilder();
	    		buffer.append(prefix);
	    		buffer.append(MAGIC_START);
	    		
	            for( Map.Entry<String,String> entry:fAttributes.entrySet()) {
	    		    buffer.append(prefix);
	    		    buffer.append(entry.getKey());
	    		    buffer.append(MAGIC_DELIMITER);
	    		    buffer.append(entry.getValue());
	    	    }
	    		
	    		buffer.append(generateElementNameHeader());
	    		buffer.append(generateBookmarksHeader());
	    		
	    		buffer.append(prefix);
	    		buffer.append(MAGIC_END);
	    		
	    		final String header = buffer.toString();
	    		
	    		int newHeaderLength = header.length();
	    		
				// work from the end of the file backwards shifting bytes until 
				// we come to the fSysPageFilePos
				
				long SHIFT_BLOCK_SIZE = 1024 * 1024;
				long fileLength = fEventFile.length();
						
				byte[] shiftData = new byte[(int)SHIFT_BLOCK_SIZE];
				// Positive when the new header is longer, so everything from fSysPageFilePos to
				// the end moves right by diff. Example: a header growing from 200 to 260 bytes
				// moves every byte from 200 on to +60, and every seek block's fpos gains 60.
				long diff = (newHeaderLength - fSysPageFilePos);
				
				// Shift everthing to the right
				if (newHeaderLength > fSysPageFilePos) { 
					// start at the end of the file minus the block size, then decreases the position			
					long currentPointer = (fileLength - SHIFT_BLOCK_SIZE);
					while (currentPointer > fSysPageFilePos) {
						// read in the bytes
						fEventFile.seek(currentPointer);
						fEventFile.read(shiftData);
						
						fEventFile.seek(currentPointer + diff);
						fEventFile.write(shiftData);
						
						currentPointer -= SHIFT_BLOCK_SIZE;
					}
					
					// Read the diff between the currentPointer and sysPageEnd
					long change = (currentPointer + SHIFT_BLOCK_SIZE - fSysPageFilePos);
					fEventFile.seek(fSysPageFilePos);
					fEventFile.read(shiftData, 0, (int)change);

					fEventFile.seek(fSysPageFilePos + diff);
					fEventFile.write(shiftData, 0, (int)change);
				} else if (fSysPageFilePos > newHeaderLength) { 
					long currentPointer = fSysPageFilePos;
					
					while (currentPointer + SHIFT_BLOCK_SIZE < fileLength) {		
						fEventFile.seek(currentPointer);
						fEventFile.read(shiftData);
						
						fEventFile.seek(currentPointer + diff);
						fEventFile.write(shiftData);
						
						currentPointer += SHIFT_BLOCK_SIZE;
					}
					
					// Read the diff between the currentPointer and the end of the file
					fEventFile.seek(currentPointer);
					long change = (fileLength - currentPointer);
		
					fEventFile.read(shiftData, 0, (int)change);

					fEventFile.seek(currentPointer + diff);
					fEventFile.write(shiftData, 0, (int)change);
					// diff is negative here, the file shrinks
					fEventFile.setLength(fileLength + diff);
				}
		
				// Update the file
				fEventFile.seek(0);
				fEventFile.writeBytes(header);
		
				// set new file position
				fSysPageFilePos = newHeaderLength;
				
				// Notify mediator we have written changes
	    		hasUnwrittenChanges = false;
	    		
	    		// Update seek blocks
	    		for (SeekBlock block : fSeekBlockList) {
	    			block.fpos += diff;
	    		}
	    		
	    		// Tell eclipse our workspace file was modified externally
	    		getTraceFile().refreshLocal(IResource.DEPTH_ZERO, monitor);
	    	} catch (Exception e) {
	        	return new Status(IStatus.ERROR, "com.alrarix.tools.ide.SystemProfiler.core", e.getLocalizedMessage(), e);
	    	}

	    	return Status.OK_STATUS;
	    }	    

	    private void parseBookmarks() throws Exception {
	    	if (!considerMarkers) return;

	    	String bookmarksString = fAttributes.get(MAGIC_BOOKMARKS);
	    	if (bookmarksString != null) {
		    	String[] split = bookmarksString.split(ELEMENT_DELIMITER_REGEX_ESCAPED);
		    	// Each bookmark is five "|"-separated fields: message, start cycle, end cycle,
		    	// event index, location. Example: "a|1|2|3|b" is one bookmark.
		    	if (split.length % 5 !=0) {
		    		throw new Exception("Corrupt trace header in bookmarks entry");
		    	} 
		    	for(int i = 0; i < split.length; i+=5) {
					IMarker marker = getTraceFile().createMarker("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers");
					if (marker.exists()) {
						marker.setAttribute(IMarker.MESSAGE, split[i]);
						marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle", split[i+1]);
						marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle", split[i+2]);
						marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventindex", split[i+3]);
						marker.setAttribute(IMarker.LOCATION, split[i+4]);						
					}
		    	}	    		
	    	}	    	
			// The attribute is dropped once markers are created, and saveChanges rebuilds it from
			// the markers.
			fAttributes.remove(MAGIC_BOOKMARKS);
	    }

	    private String generateBookmarksHeader() throws Exception {
	    	StringBuffer result = new StringBuffer();
	    	try {
				IMarker[] markers = getTraceFile().findMarkers("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers", false, IResource.DEPTH_ZERO);
				if (markers.length > 0) {
		    		result.append(prefix);
		    		result.append(MAGIC_BOOKMARKS);
		    		result.append(MAGIC_DELIMITER);
				}
				for (IMarker marker : markers) {
					// Markers are separated by "|" and compared by identity with the first.
					if (marker != markers[0]) result.append(ELEMENT_DELIMITER);
					String message = marker.getAttribute(IMarker.MESSAGE,"");
                    IStatus validMessageStatus = isValidAttribute(message,"Bookmark");
                    if (!validMessageStatus.isOK()) throw new Exception(validMessageStatus.getMessage());
					result.append(message);
					result.append(ELEMENT_DELIMITER);
					result.append(marker.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle",""));
					result.append(ELEMENT_DELIMITER);
					result.append(marker.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle",""));
					result.append(ELEMENT_DELIMITER);
					result.append(marker.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventindex",""));
					result.append(ELEMENT_DELIMITER);
					result.append(marker.getAttribute(IMarker.LOCATION,""));
				}
	    	} catch (CoreException e) {
	    		SystemProfilerCorePlugin.log(e);
	    	}
	    	return result.toString();
	    }

	    /**
	     * abstract parse and setting up the string name of the Trace Element.
	     * This is called once the header attributes have been read.
	     */
	    protected abstract void parseElementNames() throws Exception;

	    /**
	     * abstract generation of the Trace Element names header.
	     * 
	     * @return String of the Trace Element Names
	     */
	    protected abstract String generateElementNameHeader();

		public abstract void elementRenamed(ITraceElement element);

		public void setAttribute(String key, String value) {
			// A null value removes the key. Either way the header must be saved again.
			if (value == null) fAttributes.remove(key);
			else fAttributes.put(key, value);
			hasUnwrittenChanges = true;
			// only persisted attributes reflect changes
			notifyUpdate(key, 2);
		}
		
		public IStatus isValidAttribute(String text, String contentType) {
            if (text == null || text.length() == 0 || text.trim().length() == 0) return new Status(IStatus.ERROR,"com.alrarix.tools.ide.SystemProfiler.core",contentType + " cannot be empty");
            // A value containing the prefix would be read back as the start of the next key, and
            // "|" would split bookmark and element lists.
            if (text.contains(prefix)) return new Status(IStatus.ERROR,"com.alrarix.tools.ide.SystemProfiler.core",contentType + " cannot contain \'" + prefix + "\'");
            if (text.contains(ELEMENT_DELIMITER)) return new Status(IStatus.ERROR,"com.alrarix.tools.ide.SystemProfiler.core",contentType + " cannot contain \'" + ELEMENT_DELIMITER + "\'");
		    return Status.OK_STATUS;
		}

        public boolean isAttributeEditable( String key ) {
            for (String attribute : NON_EDITABLE_ATTRIBUTES ) 
            	if (attribute.equals(key)) 
            		return false;
            return true;               
        }

		public String getTransientAttribute( String key ) {
			return fTransientAttributes.get( key );
		}
		
		public void setTransientAttributes( String key, String value ) {
			fTransientAttributes.put( key, value );			
		}
	}
