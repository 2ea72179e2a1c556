package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Writes a trace to a file: an attribute header, then the binary events of a cycle range. When the
 * range starts after the trace start, simulated startup records are written before the first
 * event.
 */
public class TraceEventExporter 
{
	ITraceEventProvider fEventProvider;
	// APS startup events found before the export range; they are written out again
	// as part of the simulated startup information.
	private List startupAPSEvents = new ArrayList();
	// we need to save these for aggregating threadnames of startup info
	private Set startupThreadNameEvents = new HashSet();
	
	/**
	 * Set only when the SYS_RELEASE attribute, trimmed, is exactly "6.3.2". It shifts thread ids
	 * by one when thread names are looked up and written.
	 */
	private boolean requireThreadNameFixup = false;
	
	public TraceEventExporter(ITraceEventProvider provider)
	{
		fEventProvider = provider;
		Map attributes = fEventProvider.getAttributes();
		String relVersion = attributes != null ? (String)attributes.get("SYS_RELEASE") : null;
		if(relVersion != null)
			requireThreadNameFixup = relVersion.trim().equals("6.3.2");
	}
	
	public void export(String filename, ITraceFilter filter, IProgressMonitor monitor) throws Exception
	{
		export(filename, fEventProvider.getStartCycle(), fEventProvider.getEndCycle(), filter, monitor);
	}
	
	/**
	 * Exports the events between startcycle and endcycle that pass the filter. If the range
	 * does not begin at the start of the trace, simulated startup information for the
	 * active owners is written before the first event.
	 * @param filename				 File for export
	 * @param startcycle			 desired start range
	 * @param endcycle				 desired end range
	 * @param filter				 selects the events to export, or null for all
	 * @param monitor				 progress monitor, may be null
	 * @throws Exception
	 */
	public void export(String filename, long startcycle, long endcycle, ITraceFilter filter, IProgressMonitor monitor) throws Exception
	{
		ERandomAccessFile f = new ERandomAccessFile(filename, "rw");
		boolean is_le = fEventProvider.isLittleEndian();
		long last_cycle = startcycle;
		// Progress is reported only after more than 5% of the range has passed. For example, a
		// range of 1000 cycles gives a step of 50.
		long five_percent = 5 * (endcycle - startcycle)/100;
		long cycle_scale = (endcycle - startcycle) / Integer.MAX_VALUE + 1;
		
		if(monitor == null)
			monitor = new NullProgressMonitor();
		
		monitor.beginTask("Exporting event data", (int)((endcycle - startcycle) / cycle_scale));
		
		try
		{
			monitor.setTaskName("Exporting attributes");
			
			writeAttributes(f, fEventProvider, "TRACE_");
			
			monitor.setTaskName("Exporting events");
			
			parseForStartupEvents(startcycle, monitor);
			
			Iterator it = fEventProvider.iterator(startcycle, endcycle);
			boolean firstEvent = true;
			TraceEvent ev;
			while(it.hasNext() && !monitor.isCanceled())
			{
				ev = (TraceEvent)it.next();	
				if(ev == null)
					break;
				// An export that does not begin at event index 0 first gets a time event. That
				// time event supplies the upper 32 bits that later records rely on.
				if(firstEvent && ev.getIndex() != 0)
				{
					if(startcycle != fEventProvider.getStartCycle())
					{
						writeSimulatedStartupInformation(f, startcycle, endcycle, ev.getCycle(), filter, monitor);
					}
					else
					{
						// When the low 32 bits are zero, subtracting 1 would borrow from the high
						// word, so the cycle is used as is. For example, 0x100000000 is kept,
						// while 0x100000005 becomes 0x100000004.
						if((ev.getCycle() & 0xffffffffl) == 0)
							writeSimulatedTimeEvent(f, ev.getCycle(), is_le);
						else
							writeSimulatedTimeEvent(f, ev.getCycle()-1, is_le);
					}
				}
				// Cleared even when the event fails the filter, so the leading time or startup
				// records are written at most once.
				firstEvent = false;
				if(matchEvent(fEventProvider, ev, filter))
					writeEvent(f, ev, is_le);
				
				if(ev.getCycle() - last_cycle > five_percent)
				{
					monitor.worked((int)((ev.getCycle() - last_cycle) / cycle_scale));
					last_cycle = ev.getCycle();
				}
			}
		}
		finally
		{
			// Runs on cancel or exception as well, so the file is always closed.
			monitor.done();
			f.close();
		}
	
	}

	/**
	 * Scans events before startcycle. Class 5 events 3 and 4 are kept for replay, and class 4
	 * event 320 is decoded into pid, tid and name. Nothing is collected when the range starts at
	 * or before the trace start.
	 */
	private void parseForStartupEvents(long startcycle, IProgressMonitor monitor)
	{
		startupAPSEvents.clear();
		// if the start cycle is the start cycle, then the assumption is we did not have
		// a misstep with a circular buffer, hence the raw events are available to us.
		if(fEventProvider.getStartCycle() >= startcycle)
			return;
		
		Iterator iter = fEventProvider.iterator(fEventProvider.getStartCycle(), startcycle);
		
		while(iter.hasNext() && !monitor.isCanceled())
		{
			TraceEvent event = (TraceEvent)iter.next();
			if((5 == event.getClassId()) && 
			   ((3 == event.getEventId()) ||(4 == event.getEventId())))
			{
				startupAPSEvents.add(event);
			}
			if((4 == event.getClassId()) && (320 == event.getEventId()))
			{
				ThreadNameEventDetails newEvent = new ThreadNameEventDetails();
				IDataExtractor dataExtractor = event.getEventProvider().getDataExtractionManager().getDataExtractor(event);
				IDataResult dataResult = dataExtractor.getDataResult("pid", event.getDataArray(), 0, fEventProvider.isLittleEndian());
				newEvent.pid = (Long) dataResult.getData();
				dataResult = dataExtractor.getDataResult("tid", event.getDataArray(), 0, fEventProvider.isLittleEndian());
				newEvent.tid = (Long) dataResult.getData();
				dataResult = dataExtractor.getDataResult("name", event.getDataArray(), 0, fEventProvider.isLittleEndian());
				newEvent.name = (String) dataResult.getData();
				
				// Entries compare by pid and tid only, and HashSet.add keeps the existing entry.
				// So the first name seen for a thread wins.
				startupThreadNameEvents.add(newEvent);
			}
		}
	}

	/**
	 * Linear search of the collected names. Returns null when the thread has none.
	 */
	private String getThreadName(long pid, long tid) 
	{
		// 6.3.2 traces carry thread names with a thread id off by one
		if (requireThreadNameFixup)
			tid -= 1;
		
		Iterator iter = startupThreadNameEvents.iterator();
		
		while(iter.hasNext())
		{
			ThreadNameEventDetails eventDetails = (ThreadNameEventDetails)iter.next();
			if((eventDetails.pid == pid) && (eventDetails.tid == tid))
				return eventDetails.name;
		}
		
		return null;
	}

	/**
	 * Determine if the trace event should be exported
	 * @param provider
	 * @param ev
	 * @param filter
	 * @return
	 */
	private static boolean matchEvent(ITraceEventProvider provider, 
                                 TraceEvent ev, 
                                 ITraceFilter filter)
	{	
		// always pass a time stamp
		if((ev.getClassId() == 1) &&
		   (ev.getEventId() == 1))
			return true;
		// A null filter exports every event.
		return (filter == null) ? true : filter.selectFullEvent(ev);
	}

	/**
	 * Writes prefix+"HEADER_BEGIN::", then prefix+key+"::"+value for each attribute in map order,
	 * then prefix+"HEADER_END::". SYSPAGE_LEN is always written as "0".
	 */
	private void writeAttributes(ERandomAccessFile f, 
                                 ITraceEventProvider provider, 
                                 String prefix) throws IOException
	{
		String magic_delim = new String("::");
		String magic_start = new String("HEADER_BEGIN" + magic_delim);
		String magic_end = new String("HEADER_END" + magic_delim);
		String magic_syspage = new String("SYSPAGE_LEN");
		String magic_endian = new String("LITTLE_ENDIAN");
		f.writeBytes(prefix);
		f.writeBytes(magic_start);	
		Map attributes = provider.getAttributes();
		String [] keys = (String []) attributes.keySet().toArray(new String[0]);

		for(int i=0;i<keys.length;i++)
		{
			f.writeBytes(prefix);
			f.writeBytes(keys[i]);
			f.writeBytes(magic_delim);
			if(keys[i].equalsIgnoreCase(magic_endian))
				f.writeBytes((String)attributes.get(keys[i]));
			else
			if(keys[i].equalsIgnoreCase(magic_syspage))
				f.writeBytes("0");
			else
				f.writeBytes((String)attributes.get(keys[i]));
		}
		f.writeBytes(prefix);
		f.writeBytes(magic_end);
	}

	/**
	 * Write out a synthetic time event
	 * @param f
	 * @param cycle
	 * @throws IOException
	 */
	private long writeSimulatedTimeEvent(ERandomAccessFile f, long cycle, boolean flip) throws IOException
	{
		int header, lsb, msb, offset;
		
		header = TraceCodes.makeEventHeader(1, 1);
		f.writeInt(flip ? swap_int(header) : header);
		lsb = (int)(cycle & 0xffffffffl);
		f.writeInt(flip ? swap_int(lsb) : lsb);
		
		msb = (int)((cycle >> 32) & 0xffffffffl);
		f.writeInt(flip ? swap_int(msb) : msb);
		
		offset=0;                 /* contained sync information - fixed */
		f.writeInt(flip ? swap_int(offset) : offset);
		return TraceCodes.MakeLongTime(lsb, msb);
	}
	
	/**
	 * write out the event data
	 * @param f
	 * @param ev
	 * @throws IOException
	 */
	private void writeEvent(ERandomAccessFile f, TraceEvent ev, boolean flip) throws IOException
	{
	    writeEvent(f, ev, flip, ev.getCycle());
	}

	/**
	 * Splits the data into 8-byte pairs and writes each pair as header, low 32 bits of cycle,
	 * data1, data2. Data shorter than 8 bytes writes nothing.
	 */
	private void writeEvent(ERandomAccessFile f, TraceEvent ev, boolean flip, long cycle) throws IOException {
		byte b[] = ev.getDataArray();
		int data1, data2, i, max, header, lsb;
		
		max = b.length/4;
		if(max < 2)
			return;
		// get the header data out raw, here
		
		int eventClass = ev.getClassId(); 
		int eventCode = ev.getEventId(); 
	
		// time events are written as simulated time events
		if((eventClass == 1) && 
				(eventCode == 1))
		{
			// Time events use the event's own cycle, not the cycle argument.
			writeSimulatedTimeEvent(f, ev.getCycle(), flip);
			return;
		}
		
		header = TraceCodes.makeEventHeader(eventClass, eventCode, ev.getCPU());
		lsb = (int)(cycle & 0xffffffffl);	
		lsb = flip ? swap_int(lsb) : lsb;
		for(i=0;i<max;i++)
		{
			if(i==0)
			{
				// The top two header bits mark the piece: 00 single, 01 first, 10 middle, 11 last.
				// For example, 24 data bytes give first, middle, last.
				if(max <= 2)
					header &= 0x3fffffff;
				else
					header = (header & 0x3fffffff) | 0x40000000;
			}
			else
				if(i >= max -2)
					header = (header & 0x3fffffff | 0xc0000000);
				else
					header = (header & 0x3fffffff) | 0x80000000;
			f.writeInt(flip ? swap_int(header) : header);
			f.writeInt(lsb);
			
			data1 = TraceEvent.makeInt(b, 4*i, ev.isLittleEndian());
			data1 = flip ? swap_int(data1) : data1;
			// Steps to the second word of the pair; together with the loop increment, i advances
			// by 2.
			i++;
			data2 = TraceEvent.makeInt(b, 4*i, ev.isLittleEndian());
			data2 = flip ? swap_int(data2) : data2;
			
			f.writeInt(data1);
			f.writeInt(data2);	
		}
	}
	
	/**
	 * Returns the owners active in the selection together with their parents,
	 * leaving out owners created or destroyed in the selection
	 * @param startcycle
	 * @param endcycle
	 * @param filter
	 * @param monitor
	 * @return
	 */
	protected HashSet getActiveOwnersInSelection(
			                                     long startcycle,
			                                     long endcycle,
			                                     ITraceFilter filter,
                                                 IProgressMonitor monitor)
	{
		// Collects the owners of events that pass the filter. Owners of class 4 events 24, 64 or
		// 192 are blacklisted and removed, even if other events added them. Non-blacklisted
		// ancestors are then added.
		TraceEvent ev;
		HashSet blacklistOwners = new HashSet();
		HashSet allOwners = new HashSet();	
		
		Iterator it = fEventProvider.iterator(startcycle, endcycle);
		while(it.hasNext() && !monitor.isCanceled())
		{
			ev = (TraceEvent)it.next();
			ITraceElement owner = ev.getOwner();
			if(owner != null)
			{
				// if we filter events, we filter the related threads
				if(matchEvent(fEventProvider, ev, filter))
				{    
					if(ev.getClassId() == 4)
					{
						switch(ev.getEventId())
						{
							case 24:
							case 64:
							case 192:
								{
									blacklistOwners.add(owner);
									ev = null;
									break;
								}						
							default:
								{
									break;
								}							
						}
					}
					if(ev != null)
					{        
						if(!allOwners.contains(owner))
							allOwners.add(owner);
					}
				}
			}	
		}
		
		// remove any operations on pids and threads.
		it = blacklistOwners.iterator();
		while(it.hasNext())
			allOwners.remove(it.next());
		// gobble in parent pids from all the children
		ITraceElement[] ownerSnapshot = (ITraceElement[]) allOwners.toArray(new ITraceElement[allOwners.size()]);
		for(int i=0;i<ownerSnapshot.length;i++)
		{
			ITraceElement parent = ownerSnapshot[i].getParent();
			while(parent != null)
			{
				if(!blacklistOwners.contains(parent))
				{
					if(!allOwners.contains(parent))
						allOwners.add(parent);
				}
				parent = parent.getParent();
			}
		}
		return allOwners;
	}
	
	/**
	 * Orders by pid, then tid. A process gets tid -1, so it sorts before its own threads. Any
	 * other element type compares as equal.
	 */
	class ElementComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			
			int pid_0 = 0, tid_0 = 0;
			int pid_1 = 0, tid_1 = 0;
			
			if(o1 instanceof TraceProcessElement)
			{
				final TraceProcessElement el = (TraceProcessElement)o1;
				pid_0 = el.getPid();
				tid_0 = -1;
			}
			else
				if(o1 instanceof TraceThreadElement)
				{				
					final TraceThreadElement el = (TraceThreadElement)o1;
					pid_0 = el.getParent().getID();
					tid_0 = el.getID();
				}
				else
					return 0;
			
			if(o2 instanceof TraceProcessElement)
			{
				final TraceProcessElement el = (TraceProcessElement)o2;
				pid_1 = el.getPid();
				tid_1 = -1;
			}
			else
				if(o2 instanceof TraceThreadElement)
				{				
					final TraceThreadElement el = (TraceThreadElement)o2;
					pid_1 = el.getParent().getID();
					tid_1 = el.getID();
				}
				else
					return 0;
			
			if(pid_0 != pid_1)
				return pid_0 - pid_1;
			else
				return tid_0 - tid_1;
		}		
	}

	private void writeSimulatedStartupInformation(ERandomAccessFile f,
			long startcycle, long endcycle, long firstcycle, ITraceFilter filter, IProgressMonitor monitor) throws IOException {

		HashSet ownersMap = getActiveOwnersInSelection(startcycle, endcycle, filter, monitor);
		
		ITraceElement[] owners = (ITraceElement[])ownersMap.toArray(new ITraceElement[ownersMap.size()]);
		boolean isle = fEventProvider.isLittleEndian();
		
		// sort them and write out a special, simulated time event
		Arrays.sort(owners, new ElementComparator());
		// Backs off one cycle per record, plus 2 for the initial time event and at most one
		// rollover time event. The last record then lands at firstcycle-1 or earlier. For example,
		// 10 owners, 2 APS events and firstcycle 1000 start at 986.
		long newFirstCycle = firstcycle - (owners.length + startupAPSEvents.size() + 2); 
		//check for rollover
		boolean rollsOver = ((newFirstCycle >> 32) & 0xffffffffl) != ((firstcycle >> 32) & 0xffffffffl);
		writeSimulatedTimeEvent(f, newFirstCycle, isle);
		newFirstCycle++;
		for(int i=0;i<owners.length;i++)
		{
			writeOwnerEvent(f, owners[i], (int)(newFirstCycle & 0xffffffffl), isle);
			newFirstCycle++;
			// update the timestamp on rollover
			if(rollsOver  &&
			   (((newFirstCycle >> 32) & 0xffffffffl) == ((firstcycle >> 32) & 0xffffffffl)))
			{
				writeSimulatedTimeEvent(f, newFirstCycle, isle);
				newFirstCycle++;
			}
		}
		// write out the startup aps events
		Iterator it = startupAPSEvents.iterator();
		while(it.hasNext())
		{
			writeEvent(f, (TraceEvent)it.next(), isle, (int)(newFirstCycle & 0xffffffffl));
			newFirstCycle++;
			// update the timestamp on rollover
			if(rollsOver  &&
			   (((newFirstCycle >> 32) & 0xffffffffl) == ((firstcycle >> 32) & 0xffffffffl)))
			{
				writeSimulatedTimeEvent(f, newFirstCycle, isle);
				newFirstCycle++;
			}
		}
	}

	/**
	 * A process becomes class 4 event 192 with its parent pid (0 if the parent is not a process),
	 * its pid and its name. A thread becomes event 320 with its name, or event 24 without one. A
	 * thread with no parent is skipped.
	 */
	private void writeOwnerEvent(ERandomAccessFile f, ITraceElement el, int timestamp, boolean flip) throws IOException {
		String str;
		int d0, d1, header;
		
		if(el instanceof TraceProcessElement)
		{
			header = TraceCodes.makeEventHeader(4, 192, 0);
			ITraceElement parent = el.getParent();
			
			d0 = parent instanceof TraceProcessElement ? parent.getID() : 0;
			d1 = el.getID();
			str = el.getName();			
		}
		else
			if(el instanceof TraceThreadElement)
			{
				ITraceElement parent = el.getParent();
				if(parent == null)
				{
					System.out.println("Orphaned thread!");
					return;
				}
				d0 = parent.getID();
				d1 = el.getID();
				// getThreadName already applies the 6.3.2 shift to its lookup. d1 is shifted too,
				// so the written tid matches the recorded name event.
				str = getThreadName(d0, d1);
				// 6.3.2 traces carry thread names with a thread id off by one
				if (requireThreadNameFixup && (str != null))
					d1 -= 1;

				header = TraceCodes.makeEventHeader(4, 
						                         str == null ? 24 : 320, 0);
			}
			else
				return;
		
		if(str == null)
			header &= 0x3fffffff;            // single event, no continuation
		else
			header = (header & 0x3fffffff) | 0x40000000;  // first part of a combined event
		
		f.writeInt(flip ? swap_int(header) : header);
		f.writeInt(flip ? swap_int(timestamp) : timestamp);
		
		f.writeInt(flip ? swap_int(d0) : d0);       		  //write d0
		f.writeInt(flip ? swap_int(d1) : d1);       		  //write d1
		
		if(str == null)
			return;
		
		byte [] strBytes = str.getBytes();
		// Zero-fills up to the next multiple of 8, always leaving at least one NUL. For example, 5
		// bytes pad to 8 and 8 bytes pad to 16. The bytes use the platform default charset.
		byte [] paddedString = new byte[(strBytes.length/8 + 1) * 8];
		
		// create one larger than it needs to be and be regular sized, so long as there is at least
		// 1 nul character, then it works
		
		for(int i=0;i<strBytes.length;i++)
			paddedString[i] = strBytes[i];
		
		// Each 8-byte piece gets its own header and timestamp. All pieces are marked middle except
		// the final one, which is marked last.
		for(int i=0;i<paddedString.length;i += 8)
		{
			if(i + 8 < paddedString.length)
				header = (header & 0x3fffffff) | 0x80000000;
	 		else
				header = (header & 0x3fffffff) | 0xc0000000;
			f.writeInt(flip ? swap_int(header) : header);
			f.writeInt(flip ? swap_int(timestamp) : timestamp);
			f.write(paddedString, i, 8);
		}		
		return;
	} 

	/**
	 * Reverses byte order, e.g. 0x11223344 becomes 0x44332211.
	 */
	private static int swap_int(int value) {
		int ret;
		
		ret = ((value >> 24) & 0xff) |
              ((value >>  8) & 0xff00) |	 	
              ((value << 24) & 0xff000000) |
              ((value << 8)  & 0x00ff0000);
		
		return ret;
	}
	
	/**
	 * Equality covers the outer instance, pid and tid, but not name, so the set holds one entry
	 * per thread.
	 */
	private class ThreadNameEventDetails {
		public Long pid;
		public Long tid;
		public String name;
		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((pid == null) ? 0 : pid.hashCode());
			result = prime * result + ((tid == null) ? 0 : tid.hashCode());
			return result;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final ThreadNameEventDetails other = (ThreadNameEventDetails) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (pid == null) {
				if (other.pid != null)
					return false;
			} else if (!pid.equals(other.pid))
				return false;
			if (tid == null) {
				if (other.tid != null)
					return false;
			} else if (!tid.equals(other.tid))
				return false;
			return true;
		}
		
		private TraceEventExporter getOuterType() {
			return TraceEventExporter.this;
		}
	}
		
}
