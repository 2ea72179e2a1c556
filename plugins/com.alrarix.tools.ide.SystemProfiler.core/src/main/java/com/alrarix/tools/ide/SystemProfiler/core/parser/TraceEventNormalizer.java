package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.utils.Fmt;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * TraceEventNormalizer - This class performs post processing on a log file to
 * move any trace records that are out of sequence to their proper place.
 */
public class TraceEventNormalizer  {

	/**
	 * Must stay a power of two, because lengths are rounded with the mask EVENT_BLOCK_SIZE - 1.
	 */
	final static int EVENT_BLOCK_SIZE = 16; // 16 bytes per event record
	final static int VERSION = 1;
	final static int MAX_CPUS = 8;

	final static String magic_delim = new String("::"); //$NON-NLS-1$
	final static String magic_start = new String("HEADER_BEGIN::"); //$NON-NLS-1$
	final static String magic_end = new String("HEADER_END::"); //$NON-NLS-1$
	final static String magic_syspage = new String("SYSPAGE_LEN"); //$NON-NLS-1$
	final static String magic_endian = new String("LITTLE_ENDIAN"); //$NON-NLS-1$
	final static String magic_hz = new String("CYCLES_PER_SEC"); //$NON-NLS-1$
	final static String magic_cpu = new String("CPU_NUM"); //$NON-NLS-1$

	String log_filename;
	long syspage_pos;
	long syspage_len;
	boolean isle;

	ERandomAccessFile fEventFile;

	/**
	 * Constructor
	 */
	public TraceEventNormalizer() {
	}

	public void dispose() {
		try {
			if (fEventFile != null) {
				fEventFile.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the text header, skips the system page, then sorts the event records in place in the
	 * same file, which is opened read-write.
	 */
	public void interpretFile(String filename, IProgressMonitor monitor)
		throws Exception {

		String buffer = new String();
		byte[] oneByte = new byte[1];
		log_filename = filename;
		fEventFile = new ERandomAccessFile(filename, "rw"); //$NON-NLS-1$

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(
			"Interpreting file: " + filename,
			201); //$NON-NLS-1$
		monitor.setTaskName("Trace Event Normalization"); //$NON-NLS-1$
		monitor.subTask("Parsing attribute information"); //$NON-NLS-1$
		if (monitor.isCanceled()) {
			// Abort!
			throw new Exception("Process was canceled"); //$NON-NLS-1$
		}
		monitor.worked(1);

		String prefix = null;
		int count;
		// Only the first 28 bytes (twice the length of "HEADER_BEGIN::") are searched, so the
		// prefix can be at most 14 characters. For example, "TRACE_" is found after 20 bytes.
		for (count = 0;
			count < (2 * magic_start.length());
			count++) {
			int ret;
			if (fEventFile.read(oneByte) != 1) {
				break;
			}
			buffer = buffer.concat(new String(oneByte));
			if ((ret = buffer.indexOf(magic_start)) != -1) {
				prefix = buffer.substring(0, ret);
				break;
			}
		}
		if (prefix == null) {
			fEventFile.close();
			throw new Exception("Not a tracelog file (missing header)"); //$NON-NLS-1$
		}

		isle = false;
		syspage_len = 0;
		String tag = new String();
		// Each pass reads up to the next "<prefix>TAG::". The text before the prefix is the value
		// of the tag kept from the previous pass. For "LITTLE_ENDIAN::TRUETRACE_", ret is 4 and
		// the value is "TRUE". The kept tag still ends in "::", which is trimmed before comparing.
		while (true) {
			int ret = -1;
			buffer = new String();

			while (fEventFile.read(oneByte) == 1) {
				buffer = buffer.concat(new String(oneByte));

				if (ret == -1) {
					// "::" is looked for only after the prefix has been found, so a value
					// containing "::" does not end the tag early.
					ret = buffer.indexOf(prefix);
				} else if (buffer.endsWith(magic_delim)) {
					if (tag.length() != 0) {
						tag =
							tag.substring(
								0,
								tag.length() - magic_delim.length());
						if (tag.equalsIgnoreCase(magic_endian)
							&& buffer.substring(0, ret).equalsIgnoreCase(
								"TRUE")) { //$NON-NLS-1$
							isle = true;
						}
						if (tag.equalsIgnoreCase(magic_syspage))
							syspage_len =
								Integer.parseInt(buffer.substring(0, ret));
					}
					tag = buffer.substring(ret + prefix.length());
					break;
				}
			}
			// The tag is compared untrimmed, so the match is against "HEADER_END::". The last
			// attribute's value was already handled above in this pass.
			if (tag.equals(magic_end))
				break;
			if (fEventFile.getFilePointer() >= fEventFile.length()) {
				fEventFile.close();
				throw new Exception("Not a tracelog file (missing header end)"); //$NON-NLS-1$
			}
		}
		// System page bytes follow the header. Event records start at syspage_pos + syspage_len,
		// and relocation never writes below that offset.
		syspage_pos = fEventFile.getFilePointer();

		fEventFile.seek(syspage_pos + syspage_len);
		try {
			parse_thread(
				new SubProgressMonitor(
					monitor,
					200));
		} finally {
			fEventFile.close();
		}
	}

	class TimeEntry {

		public TimeEntry(int msb, long ts, long fp) {
			msbvalue = msb;
			timestamp = ts;
			filepos = fp;
		}

		public int msbvalue;
		public long timestamp;
		public long filepos;
	}

	/**
	 * Here we do all the heavy lifting to determine where the events are wrong
	 * and how to fix it up.
	 * @throws Exception
	 */
	private void parse_thread(IProgressMonitor monitor)
		throws Exception {
		// 512 bytes is 32 records. Relocation uses its own buffer so that the records still
		// waiting in data_block keep matching the file.
		byte[] relocate_data_block = new byte[512]; // max block size
		byte[] data_block = new byte[512]; // max block size
		int data_len;
		long cur_time = 0;
		long time_sanity = 0;
		long file_len = fEventFile.length();
		// Running time MSB value
		int time_msb = 0;
		int time = 0;
		// File current location
		long file_pos = 0;
		long event_count = 0;
		// Stack of MSB occurrences
		ArrayList msbstack = new ArrayList();

		// Progress units are bytes of event data after the system page.
		long last_reported_file_pos = file_pos = fEventFile.getFilePointer();
		long five_percent_mark =
			((file_len - last_reported_file_pos) * 5) / 100;
		monitor.beginTask("Normalizing events", (int) (file_len - last_reported_file_pos)); //$NON-NLS-1$

		while ((data_len = fEventFile.read(data_block)) > 0) {
			// A read that is not a whole number of records is cut down to whole records. After
			// masking, data_len is 0 or a multiple of 16, so the break fires only when no full
			// record remains.
			if ((data_len & (EVENT_BLOCK_SIZE - 1)) != 0) {
				monitor.subTask("Truncated log file read detected " + event_count); //$NON-NLS-1$
				if (monitor.isCanceled()) {
					// Abort!
					throw new Exception("Process was canceled"); //$NON-NLS-1$
				}
				monitor.worked(1);

				data_len &= ~(EVENT_BLOCK_SIZE - 1);
				if (data_len < (EVENT_BLOCK_SIZE - 1))
					break;

			}

			if (((file_pos - last_reported_file_pos) > five_percent_mark)) {
				monitor.subTask("Sorting trace events " //$NON-NLS-1$
					+ event_count + " (" + (file_pos * 100 / file_len) + "%)"); //$NON-NLS-1$ //$NON-NLS-2$
				if (monitor.isCanceled()) {
					// Abort!
					throw new Exception("Process was canceled"); //$NON-NLS-1$
				}
				monitor.worked(
					(int) (file_pos - last_reported_file_pos));
				last_reported_file_pos = file_pos;
			}

			// file_pos must advance by exactly 16 for every record, continuation records included,
			// because the file is re-seeked to it after each block.
			for (int di = 0; di < data_len; di += EVENT_BLOCK_SIZE) {
				int header = make_int(data_block, di);
				int structure = TraceCodes.getEventStructure(header);
				// Skip continuation records (structure 0x80000000 / 0xc0000000)
				if (structure == Integer.MIN_VALUE
					|| structure == -1073741824) {
					file_pos += EVENT_BLOCK_SIZE;
					continue;
				}
				time = make_int(data_block, di + 4);
				boolean isTimeEvent = false;
				int class_code = TraceCodes.getEventClass(header);
				int event_code = TraceCodes.getEventCode(header);
				if (class_code == 1
					&& event_code == 1) {
					// Time event
					time_msb = make_int(data_block, di + 8);
					// Each time event pushes its MSB, so the stack lists the MSBs in file order.
					// The record's word at offset 8 holds the MSB, as the exporter writes it.
					msbstack.add(new Integer(time_msb));
					isTimeEvent = true;
				}
				cur_time = TraceCodes.MakeLongTime(time, time_msb);
				// time_sanity is the latest in-order timestamp seen so far. compareTimeStamps
				// decides the case where the signed comparison and the unsigned one disagree.
				if (time_sanity > cur_time) {
					long tm = compareTimeStamps(time_sanity, cur_time);
					if (tm > 0) {
						SystemProfilerCorePlugin.log("Log file events are out of order (event " //$NON-NLS-1$
							+ event_count + " lsb " + Fmt.toHex(8, time) + ")");  //$NON-NLS-1$ //$NON-NLS-2$
						// Relocate this event
						long saved_file_pos = file_pos;
						// If this is a time event, then we're going to scan back one more than
						// we usually do, to include the coming time event to help position
						// block.
						int btime_msb_index;
						if (isTimeEvent){
							// A time event's own MSB is already on the stack, so the backward scan
							// starts from the MSB before it.
							btime_msb_index = msbstack.size() - 2;
						} else {
							btime_msb_index = msbstack.size() - 1;
						}
						// Records between the insertion point and file_pos move forward by 16
						// bytes, and this record is written earlier in the file. The records after
						// file_pos are untouched, so the rest of data_block still matches the
						// file.
						relocateDataBlock(file_pos, cur_time, btime_msb_index, msbstack, relocate_data_block);
						if (isTimeEvent) {
							// If we found a time event, then we need to shift the msb value back.
							Integer msbvalue =
								(Integer) msbstack.remove(msbstack.size()-1);
							// This way we can move the msb value back to
							// One element before the beginning of the current
							// list we moved.
							msbstack.add(btime_msb_index < 0 ? 0 : btime_msb_index, msbvalue);
						}
						// Restore data position so we can carry on
						file_pos = saved_file_pos;
						// Seek to event position for next event
						fEventFile.seek(file_pos);
						event_count++;
					} else {
						// Not a big deal
						event_count++;
						// A signed-only disorder (compareTimeStamps <= 0) is accepted as in order.
						time_sanity = cur_time;
					}
				} else {
					// Event OK
					event_count++;
					time_sanity = cur_time;
				}
				file_pos += EVENT_BLOCK_SIZE;
			}
			fEventFile.seek(file_pos);
		}
		monitor.done();
	}

	/**
	 * Positive means tsA is later. If either value has its top bit set, the halves are compared as
	 * unsigned 32-bit words, MSB first. For example, 0x8000000000000000 against 1 gives MSBs
	 * 0x80000000 against 0, which is positive.
	 */
	private final long compareTimeStamps(long tsA, long tsB) {
		if (tsA >= 0 && tsB >= 0)
			return (tsA - tsB);

		// At least one timestamp is negative (by a Java definition of an
		// 8-byte
		// signed time). Check the upper 32-bits of the timestamps.
		long aMSB = ((tsA >> 32) & 0xffffffffL);
		long bMSB = ((tsB >> 32) & 0xffffffffL);
		if (aMSB == bMSB) {
			// The MSB values are the same, check the LSB.
			return (tsA & 0xffffffffL) - (tsB & 0xffffffffL);
		}
		// MSB values are different
		return (aMSB - bMSB);
	}

	/*
	 * Find out where out of order event should be inserted and do so. 
	 */	
	private void relocateDataBlock(
		long eventPos,
		long eventTime,
		int msbIndex,
		ArrayList msbStack,
		byte[] data_block)
		throws IOException {
		// The record at eventPos is saved first because the shifting below overwrites it.
		byte[] outoforder_data_block = new byte[EVENT_BLOCK_SIZE];
		fEventFile.seek(eventPos);
		// Save out a copy of whatever is at the current file position
		fEventFile.read(outoforder_data_block);

		int data_len;
		long currentTime = 0;
		int time_msb;
		if (msbIndex < 0){
			time_msb = 0;
		} else {
			time_msb = ((Integer)msbStack.get(msbIndex)).intValue();
		}

		long insertPos = -1;

		// Windows are handled from eventPos back toward the first record. Each is written 16 bytes
		// forward before the earlier one is read, so a write only covers bytes that are already
		// saved or already moved.
		l1: for (long file_pos = eventPos;
			file_pos > (syspage_pos + syspage_len);
			) {
			// Move back one buffer
			int pos = data_block.length;
			long blockOffset = file_pos - pos;
			// The window is clipped so it never reads the header or system page. For example, with
			// records starting at 100 and file_pos 356, blockOffset -156 becomes 100 and pos
			// becomes 256.
			if (blockOffset < (syspage_pos + syspage_len)) {
				// There is less than a 512 byte datablock to read
				pos = data_block.length - (int) ((syspage_pos + syspage_len) - blockOffset);
				blockOffset = syspage_pos + syspage_len;
			}
			// Read backwards.
			fEventFile.seek(blockOffset);
			// if this is a partial read, then we need to slop off the
			// uninitialized section of the buffer.
			data_len = fEventFile.read(data_block);
			if (data_len < 0){
				// eof
				System.out.println("Reading error!"); //$NON-NLS-1$
				return;
			}

			// Only the bytes before file_pos belong to this window; anything read past it was
			// already shifted.
			if (pos < data_len) {
				data_len = pos;
			}
			if ((data_len & (EVENT_BLOCK_SIZE - 1)) != 0) {
				data_len &= ~(EVENT_BLOCK_SIZE - 1);
				if (data_len < (EVENT_BLOCK_SIZE - 1)) {
					break;
				}
			}

			// Simple back scan to determine where this block belongs
			int di;
			for (di = data_len - EVENT_BLOCK_SIZE;
				di >= 0;
				di -= EVENT_BLOCK_SIZE) {
				int header = make_int(data_block, di); // event header
				int structure = TraceCodes.getEventStructure(header);
				if (structure == Integer.MIN_VALUE
					|| structure == -1073741824) {
					continue;
				}
				int time = make_int(data_block, di + 4); // Time LSB
				// Timestamps are rebuilt with the MSB current at that point in the file. Crossing
				// a time event going backward switches to the previous MSB.
				currentTime = TraceCodes.MakeLongTime(time, time_msb);

				if (compareTimeStamps(currentTime, eventTime) > 0) {
					// Check to see if this was a time event
					int class_code = TraceCodes.getEventClass(header);
					int event_code = TraceCodes.getEventCode(header);
					if (class_code == 1
						&& event_code == 1) {
						// We went back to the previous time event.
						if (--msbIndex < 0) {
							// Special case, can't go back behind zero
							time_msb = 0;
						} else {
							time_msb = ((Integer)msbStack.get(msbIndex)).intValue();
						}
					}
				} else {
					// This location needs to go after this event
					di += EVENT_BLOCK_SIZE;
					// Ties do not move the scan further back, so the relocated record lands after
					// records with an equal timestamp.
					insertPos = blockOffset + di;
					break;
				}
			}
			if (insertPos != -1){
				// Shift the later events forward by one record
				fEventFile.seek(insertPos + EVENT_BLOCK_SIZE);
				// Only the records after the insertion point are shifted. Those before it stay in
				// place.
				fEventFile.write(data_block, di, data_len - di);
				break l1;
			} else {
				// We didn't find anything yet, so we shift the whole data block
				fEventFile.seek(blockOffset + EVENT_BLOCK_SIZE);
				fEventFile.write(data_block, 0, data_len);
				// Go past
				file_pos = blockOffset;
			}
		}
		// If we didn't find the insertion point, then we assume that
		// this is the lowest event and it's insertion point is the
		// beginning of all log records
		if (insertPos == -1) {
			// Nothing earlier was found, so the record goes into the first record slot.
			insertPos = syspage_pos + syspage_len;
		}
		// Write out the data block
		fEventFile.seek(insertPos);
		fEventFile.write(outoforder_data_block);
	}

	/**
	 * Byte order comes from the header's LITTLE_ENDIAN value. For example, bytes 01 02 03 04 give
	 * 0x04030201 when isle is set and 0x01020304 otherwise. The & 0xff stops byte sign extension.
	 */
	private int make_int(byte[] block, int offset) {
		if (isle) {
			return (
				((((int) block[offset + 3]) & 0xff) << 24)
					+ ((((int) block[offset + 2]) & 0xff) << 16)
					+ ((((int) block[offset + 1]) & 0xff) << 8)
					+ ((((int) block[offset + 0]) & 0xff) << 0));
		} else {
			return (
				((((int) block[offset + 0]) & 0xff) << 24)
					+ ((((int) block[offset + 1]) & 0xff) << 16)
					+ ((((int) block[offset + 2]) & 0xff) << 8)
					+ ((((int) block[offset + 3]) & 0xff) << 0));

		}
	}
}
