package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * TraceEventExporter
 */
public class TraceEventExporter {

	ITraceEventProvider fEventProvider;

	public TraceEventExporter(ITraceEventProvider provider) {
		fEventProvider = provider;
	}

	/**
	 * Exports the provider's whole cycle range.
	 */
	public void export(
		String filename,
		ITraceFilter filter,
		IProgressMonitor monitor)
		throws Exception {
		export(
			filename, 
			fEventProvider.getStartCycle(),
			fEventProvider.getEndCycle(),
			filter,
			monitor);
	}
	
	public void export(
		String filename,
		long startcycle,
		long endcycle,
		ITraceFilter filter,
		IProgressMonitor monitor)
		throws Exception {

		// Open file for write access
		ERandomAccessFile file = new ERandomAccessFile(filename, "rw"); //$NON-NLS-1$

		boolean is_le = fEventProvider.isLittleEndian();
		long last_cycle = startcycle;
		// Progress is counted in cycles and reported only after more than 5% of the range has
		// passed. For example, over 1,000,000 cycles a report comes only after more than 50,000
		// cycles since the last one.
		long five_percent = (5 * (endcycle - startcycle)) / 100;
		long cycle_scale = (endcycle - startcycle) / Integer.MAX_VALUE + 1;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(
			"Exporting event data",
			(int) ((endcycle - startcycle) / cycle_scale));
		// The finally block ends the monitor and closes the file whether the export completes,
		// throws, or is canceled.
		try {
			// Print the attributes first
			monitor.setTaskName("Exporting attributes");
			writeAttributes(file, fEventProvider, "TRACE_"); //$NON-NLS-1$

			monitor.setTaskName("Exporting events");
			// writeEvent can write multiple 16-byte records for each
			// trace log event.
			Iterator it = fEventProvider.iterator(startcycle, endcycle);
			boolean firstEvent = true;
			// Cancellation ends the loop without an error, and the file keeps whatever was written
			// so far. A null event from the iterator also ends the export.
			while (it.hasNext() && !monitor.isCanceled()) {
				TraceEvent ev = (TraceEvent) it.next();
				if (ev == null) {
					break;
				}

				// If the first exported event is not the first event of the log,
				// insert a time base event before writing it out so that the event
				// resolves to a timestamp.
				if (firstEvent && ev.event_index != 0) {
					writeSimulatedTimeEvent(file, ev, is_le);
				}
				// Cleared after the first event whether or not it passes the filter, so at most
				// one simulated time event is written.
				firstEvent = false;
				
				// filter must not be null. Only class 1 / code 1 time events bypass it.
				if (matchEvent(fEventProvider, ev, filter)) {
					writeEvent(file, ev, is_le);
				}

				if (ev.cycle - last_cycle > five_percent) {
					monitor.worked((int) ((ev.cycle - last_cycle) / cycle_scale));
					last_cycle = ev.cycle;
				}
			}
		} finally {
			monitor.done();
			file.close();
		}
	}

	/**
	 * Determines whether this event should be included.
	 * 
	 * Time events are always included; all other events are passed
	 * to the filter.
	 * 
	 * @param ev
	 * @return boolean - Returns true if the event matches.
	 */
	private static boolean matchEvent(
		ITraceEventProvider provider,
		TraceEvent ev,
		ITraceFilter filter) {
			
		// We must include time events
		if (ev.getEventClass() == 1
			&& ev.getEventCode() == 1) {
			// The time events must always be included.
			return true;
		}

		// Let the filter decide
		return filter.selectFullEvent(ev);
	}

	/**
	 * @param file
	 * @param provider
	 */
	private void writeAttributes(
		ERandomAccessFile file,
		ITraceEventProvider provider,
		String prefix)
		throws IOException {
		// Header layout: prefix + "HEADER_BEGIN::", then prefix + key + "::" + value for each
		// attribute, then prefix + "HEADER_END::". For example:
		// TRACE_HEADER_BEGIN::TRACE_CPU_NUM::2TRACE_HEADER_END::. Values have no terminator; a
		// reader takes the text up to the next prefix. Key order follows the Properties iteration
		// order.
		String magic_delim = new String("::"); //$NON-NLS-1$
		String magic_start = new String("HEADER_BEGIN::");  //$NON-NLS-1$
		String magic_end = new String("HEADER_END::"); //$NON-NLS-1$
		String magic_syspage = new String("SYSPAGE_LEN"); //$NON-NLS-1$
		String magic_endian = new String("LITTLE_ENDIAN"); //$NON-NLS-1$

		file.writeBytes(prefix);
		file.writeBytes(magic_start);
		Properties attributes = provider.getAttributes();
		String[] keys = (String[]) attributes.keySet().toArray(new String[0]);
		for (int i = 0; i < keys.length; i++) {
			file.writeBytes(prefix);
			file.writeBytes(keys[i]);
			file.writeBytes(magic_delim);
			// Keys are matched case-insensitively. SYSPAGE_LEN is forced to 0 because no system
			// page bytes are written, so readers expect event records right after the header.
			if (keys[i].equalsIgnoreCase(magic_endian)) {
				// The endianness is written out unchanged.
				file.writeBytes(attributes.getProperty(keys[i]));
			} else if (keys[i].equalsIgnoreCase(magic_syspage)) { 
				// The system page should be stored as zero.
				file.writeBytes("0"); //$NON-NLS-1$
			} else {
				file.writeBytes(attributes.getProperty(keys[i]));
			}
		}
		file.writeBytes(prefix);
		file.writeBytes(magic_end);
	}

	private void writeSimulatedTimeEvent(
		ERandomAccessFile file,
		TraceEvent baseEvent,
		boolean flip)
		throws IOException {
			
			// Writes one 16-byte record: header, time LSB, time MSB, and a zero word.
			int header = TraceCodes.makeEventHeader(
				1, 
				1);
				
			// Write out the first 4-bytes which is the event code, class and structure
			file.writeInt(flip ? swap_int(header) : header);
			
			// Place the time event one cycle before the base event.
			int lsb = (int) (baseEvent.cycle & 0xffffffff);
			lsb -= 1;
			
			// Write out the time LSB
			file.writeInt(flip ? swap_int(lsb) : lsb);
				
			// Write out the MSB
			int msb = (int) ((baseEvent.cycle >> 32) & 0xffffffff);
			file.writeInt(flip ? swap_int(msb) : msb);
			
			// Zero data field to complete the 16-byte record.
			int offset = 0;
			file.writeInt(flip ? swap_int(offset) : offset);
	}

	/**
	 * @param file
	 * @param ev
	 */
	private void writeEvent(ERandomAccessFile file, TraceEvent ev, boolean flip)
		throws IOException {
		// Each record holds the header, the time LSB and two data words, so n data words take
		// ceil(n/2) records. Only the LSB is written; the MSB comes from the preceding time event.
		int size = ev.getDataLength();
		// Events with fewer than two data words are left out of the export.
		if (size < 2) {
			// Something is very wrong
			return;
		}
		int i = 0;

		// Write out 16-byte items
		while (i < size) {
			int header;
			// The first record keeps the original header. Middle records get top bits 10
			// (0x80000000), and the last gets 11 (0xc0000000). For example, 5 words produce an
			// original record (data 0,1), a 10 record (data 2,3), then an 11 record (data 4 and a
			// 0 pad).
			if (i == 0) {
				header = ev.header;
			} else if (i >= (size - 2)) {
				header = (ev.header & 0x3fffffff) | 0xc0000000;
			} else {
				header = (ev.header & 0x3fffffff) | 0x80000000;
			}
			// Write out the first 4-bytes which is the event code, class and structure
			file.writeInt(flip ? swap_int(header) : header);
			// Write out the time LSB
			int lsb = (int) (ev.cycle & 0xffffffff);
			file.writeInt(flip ? swap_int(lsb) : lsb);
			// Get the first data field
			int data1 = flip ? swap_int(ev.data[i]) : ev.data[i];
			i++;
			// Get the second data field
			int data2;
			if (i >= size) {
				data2 = 0;
			} else {
				data2 = flip ? swap_int(ev.data[i]) : ev.data[i];
			}
			i++;
			file.writeInt(data1);
			file.writeInt(data2);
		}
	}

	/**
	 * Reverses the byte order, e.g. 0x11223344 becomes 0x44332211. Masking after each arithmetic
	 * shift keeps sign bits out of the result.
	 */
	private static int swap_int(int value) {
		int ret =
			(((value >> 24) & 0xff) << 0)
				| (((value >> 8) & 0xff00) << 0)
				| (((value << 24) & 0xff000000) << 0)
				| (((value << 8) & 0xff0000) << 0);
		return ret;

	}

}
