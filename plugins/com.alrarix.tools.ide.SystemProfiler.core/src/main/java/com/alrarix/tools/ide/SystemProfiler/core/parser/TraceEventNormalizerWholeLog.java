/*
 * Reorders the events of a trace log file in place so they run in time order. interpretFile opens
 * the file read-write, scans a text header of "::"-terminated tags for the byte order and syspage
 * length, skips the syspage, and hands the open file to parse_thread. parse_thread walks fixed
 * 16-byte event records. When one is older than the newest time seen, binaryLocateInsertPos finds
 * an earlier slot, shiftBlock moves the records between one slot later, and the event fills the
 * gap. A list of time-MSB records and positions lets the search rebuild full times.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.utils.Fmt;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

///////////////////////////////////////////////////////////////////////////
//
// Class TraceEventNormalizerWholeLog
//
// Whole log based normalization
//
public class TraceEventNormalizerWholeLog {

	/**
	 * Each event record is this many bytes. It must stay a power of two, because masks such as x &
	 * (EVENT_BLOCK_SIZE - 1) round positions and lengths to whole records.
	 */
	static final int EVENT_BLOCK_SIZE = 16;
	static final int VERSION = 1;
	static final int MAX_CPUS = 8;

	/**
	 * Every header tag and value ends with this delimiter. The tag constants that end with it are
	 * compared against tags exactly as they are read.
	 */
	static final String magic_delim = new String("::");
	static final String magic_start = new String("HEADER_BEGIN" + magic_delim);
	static final String magic_end = new String("HEADER_END" + magic_delim);
	static final String magic_syspage = new String("SYSPAGE_LEN");
	static final String magic_endian = new String("LITTLE_ENDIAN");
	static final String magic_hz = new String("CYCLES_PER_SEC");
	static final String magic_cpu = new String("CPU_NUM");

	
	String log_filename;
	long syspage_pos;
	long syspage_len;
	/**
	 * True when the header's LITTLE_ENDIAN tag has the value TRUE; make_int then reads words in
	 * little-endian order.
	 */
	boolean isle;
	
	/**
	 * interpretFile opens this file, and every other method reaches it through this field.
	 */
	ERandomAccessFile f;

	static final int EVENT_HEADER_BLOCK_OFFSET = 0;
	static final int EVENT_TIME_BLOCK_OFFSET = 4;

	/**
	 * Errors on close are ignored, and f still holds its reference afterwards.
	 */
	public void dispose() {
		try {
			if (f != null)
				f.close();
		} catch (Exception e) {
		}
	}

	public void interpretFile(String filename, IProgressMonitor monitor) throws Exception {

		String buffer = new String();
		byte[] c = new byte[1];
		String prefix;
		long file_pos = 0;
		
		log_filename = filename;
		
		// Opened as "rw" because sorting writes records back into the same file.
		f = new ERandomAccessFile(filename, "rw");

		// check for environment parameters
		//
    	if (monitor == null) {
    		monitor = new NullProgressMonitor();
    	}
    	monitor.setTaskName("Trace Event Normalization");
    	monitor.subTask("Parsing attribute information");
    	if (monitor.isCanceled()) {
    		throw new Exception("Process was canceled");
    	}
    	monitor.worked(1);

    	prefix = null;
		// HEADER_BEGIN:: must appear within the first 28 bytes, which is twice its 14 characters.
		// Whatever comes before it becomes the prefix that marks each later tag. For example, a
		// file starting with "##HEADER_BEGIN::" gives the prefix "##".
		for (int count = 0; count < magic_start.length() * 2; count++) {
			if (f.read(c) != 1)
				break;
			buffer = buffer.concat(new String(c));
			int ret;
			if ((ret = buffer.indexOf(magic_start)) != -1) {
				prefix = buffer.substring(0, ret);
				break;
			}
		}

		if (prefix == null) {
			f.close();
			throw new Exception("Not a tracelog file (missing header)");
		}

		isle = false;
		syspage_len = 0;
		String tag = new String();
		// Each pass reads up to the next prefix and then on to the next "::". The text before the
		// prefix is the value of the tag read in the previous pass. The text after the prefix is
		// the new tag, kept with its trailing "::". With prefix "##", the buffer
		// "TRUE##SYSPAGE_LEN::" gives the value "TRUE" for the earlier tag and the new tag
		// "SYSPAGE_LEN::".
		do {
			int ret = -1;
			buffer = new String();
			while (f.read(c) == 1) {
				buffer = buffer.concat(new String(c));
				if (ret == -1) {
					ret = buffer.indexOf(prefix);
				} else if (buffer.endsWith(magic_delim)) {
					if (tag.length() != 0) {
						// The stored tag still ends in "::", so it is trimmed before it is matched
						// against the bare tag names.
						tag = tag.substring(0, tag.length()
								- magic_delim.length());
						if (tag.equalsIgnoreCase(magic_endian)
								&& buffer.substring(0, ret).equalsIgnoreCase(
										"TRUE"))
							isle = true;
						// The syspage length value is read as a decimal int.
						if (tag.equalsIgnoreCase(magic_syspage))
							syspage_len = Integer.parseInt(buffer.substring(0,
									ret));
					}
					tag = buffer.substring(ret + prefix.length());
					break;
				}
			}
			// If the file ends before HEADER_END::, the file is closed and rejected.
			if (!tag.equals(magic_end) && f.getFilePointer() >= f.length()) {
				f.close();
				throw new Exception("Not a tracelog file (missing header end)");
			}
		} while (!tag.equals(magic_end));

		// The syspage starts right after the header, and events start syspage_len bytes later.
		// binaryLocateInsertPos uses the same sum as the position of the first event.
		syspage_pos = f.getFilePointer();
		file_pos = syspage_pos + syspage_len;
		f.seek(file_pos);

		// The file is closed whether sorting finishes, is canceled or fails.
		try {
			parse_thread(monitor);
		} finally {
			f.close();
		}
	}
	
	/**
	 * Describes one time-MSB record: the high time word it sets, the full time it carries, and the
	 * file position of the record. The position is kept in step whenever records are shifted.
	 */
	class TimeEntry
	{
		public int msbvalue;
		public long timestamp;
		public long filepos;
		
		public TimeEntry(int msb, long ts, long fp)
		{
			msbvalue = msb;
			timestamp = ts;
			filepos = fp;
		}
	}

    private void parse_thread(IProgressMonitor monitor) throws Exception
	{

		// One read covers 32 records. copy_data_block is scratch space for shiftBlock, so the
		// records from the current read stay intact.
		byte[] data_block = new byte[512];
		byte[] copy_data_block = new byte[512];
		int header = 0;
		long cur_time = 0;
		// The newest time among events judged to be in order; any later event older than this is
		// moved.
		long time_sanity = 0;
		long file_len = f.length();
		boolean isTimeEvent;

		int time_msb = 0;
		int time = 0;
		int data_len;
		long file_pos = 0;
		long event_count = 0;
		ArrayList msbstack = new ArrayList();
		
		file_pos = f.getFilePointer();

		while ((data_len = f.read(data_block)) > 0) {
			
			// A read that is not a whole number of records, as at a truncated end of file, is
			// rounded down; for example, 40 bytes become 32. If no whole record remains, parsing
			// stops.
			if ((data_len & (EVENT_BLOCK_SIZE - 1)) != 0) {

				monitor.subTask(new StringBuffer("Truncated log file read detected ")
				.append(event_count).toString());

				if (monitor.isCanceled()) {
					throw new Exception("Process was canceled");
				}
				monitor.worked(1);

				data_len &= ~(EVENT_BLOCK_SIZE - 1);
				if (data_len < (EVENT_BLOCK_SIZE - 1)) {
					break;
				}
			}
			
			int di = 0; // block index...

			for (; di < data_len; di += EVENT_BLOCK_SIZE) {

				// Progress and cancel checks run every 1000 events. The percentage compares
				// file_pos with the file length.
				if (event_count % 1000 == 0) {
					
					monitor.subTask(new StringBuffer("Sorting trace events ")
					.append(event_count).append(" (")
					.append((file_pos * 100) / file_len).append("%)").toString());

					if (monitor.isCanceled()) {
						throw new Exception("Process was canceled");
					}
					monitor.worked(1);
				}
				
				header = make_int(data_block, di);
				time = make_int(data_block, di + EVENT_TIME_BLOCK_OFFSET);
				int class_code = TraceCodes.getEventClass(header);
				int event_code = TraceCodes.getEventCode(header);
				
				isTimeEvent = false;
				
				// time MSB event
				if (class_code == 1 && event_code == 1) {
					time_msb = make_int(data_block, di + EVENT_TIME_BLOCK_OFFSET + 4);
					msbstack.add(new TimeEntry(time_msb, TraceCodes.MakeLongTime(time, time_msb), file_pos));
					isTimeEvent = true;
				}

				// The full time combines the low word at offset 4 with the current high word.
				cur_time = TraceCodes.MakeLongTime(time, time_msb);

				if (time_sanity > cur_time) {
					// We have identified an event that is out of order, we need to 
					// find the right place for this event
					
					SystemProfilerCorePlugin.log(new StringBuffer("Log file events are out of order (event ")
					.append(event_count).append(" lsb ")
					.append(Fmt.toHex(8, time)).append(")").toString());

					long saved_file_pos = file_pos;
					
					TimeEntry savedTimeEntry = null;
					
					// The entry just pushed belongs to the record about to move. It is taken off
					// before the search and put back with its new position.
					if (isTimeEvent)
					{
						savedTimeEntry = (TimeEntry) msbstack.remove(msbstack.size() - 1);	
					}
					
					long npos = binaryLocateInsertPos(f, file_pos, cur_time, msbstack);
					
					// Move only if the insert position is before the event
					if (npos < file_pos)
					{
						// Records in [npos, file_pos) move one slot later and overwrite this
						// event's old slot. The event itself is still in data_block, so it can
						// then be written into the freed slot at npos.
						shiftBlock(f, npos, file_pos, EVENT_BLOCK_SIZE, copy_data_block);
							
						f.seek(npos);
						f.write(data_block, di, EVENT_BLOCK_SIZE);
					}
					
					// MSB records inside the shifted range moved one slot, so their stored
					// positions are updated to match.
					for(int i = 0; i < msbstack.size(); i++)
					{
						TimeEntry te = (TimeEntry) msbstack.get(i);
						if (te.filepos >= npos && te.filepos <= file_pos) {
							te.filepos += EVENT_BLOCK_SIZE;
						}
					}
					
					// The saved entry is reinserted before the first entry with a later time, or
					// at the end. This keeps the list ordered by time, as binaryLocateInsertPos
					// expects.
					if (savedTimeEntry != null)
					{
						System.out.println("Adjusting the msb time stack for this event!");
						savedTimeEntry.filepos = npos;
						for(int i = 0; i < msbstack.size(); i++)
						{
							TimeEntry te = (TimeEntry) msbstack.get(i);
							if (te.timestamp > savedTimeEntry.timestamp)
							{
								msbstack.add(i, savedTimeEntry);
								savedTimeEntry = null;
								break;
							}							
						}
						if (savedTimeEntry != null)
						{
							msbstack.add(savedTimeEntry);
						}
						
					}
					
					// Shifting moved the file pointer, so the position is restored. time_sanity
					// stays at the newest in-order time.
					f.seek(saved_file_pos);
					file_pos = saved_file_pos;
					event_count++;
				}
				else
				{
					event_count++;
					time_sanity = cur_time;
				}
				
				// file_pos always names the record being examined. After a move, the number of
				// slots up to it is unchanged, so it advances the same way.
				file_pos += EVENT_BLOCK_SIZE;
			}
			// Realigns the next read, since an out-of-order move may have left the file pointer
			// elsewhere.
			f.seek(file_pos);
		}
	}

	/**
	 * Returns the file position where an event with eventTime belongs among the records before
	 * eventPos. That is the first record with a later time, after any records with an equal time.
	 * Every time in the search is built with one high word taken from msbStack.
	 */
	private long binaryLocateInsertPos(ERandomAccessFile fp, long eventPos, long eventTime, ArrayList msbStack) throws IOException
	{
		// The search starts between the first event and the record just before the one being
		// moved.
		long startPos = syspage_pos + syspage_len;
		long endPos = eventPos - EVENT_BLOCK_SIZE;
		long midPos;
		long midTime = 0;
		byte[] blocktime = new byte[4];
		int time_msb = 0;
		
		
		System.out.println(new StringBuffer().append("Look for insert ")
		.append(Long.toHexString(eventTime)).toString());
				
		// Refine the upper/lower bounds
		//
		for(int i = 0; i < msbStack.size(); i++)
		{
			TimeEntry te = (TimeEntry)msbStack.get(i);
			
			if (i == 0)
				 time_msb = te.msbvalue;
			
			if (eventTime < te.timestamp)
			{
				System.out.println(new StringBuffer().append(" Adjust end position ")
						.append(Long.toHexString(te.timestamp)).toString());

				endPos = te.filepos;
				break;
			}
			else if (eventTime > te.timestamp)
			{
				System.out.println(new StringBuffer().append(" Adjust start position ")
						.append(Long.toHexString(te.timestamp)).toString());
				startPos = te.filepos;
				time_msb = te.msbvalue;
			}
		}
		
		fp.seek(startPos + EVENT_TIME_BLOCK_OFFSET);
		int time_lsb;
		
		// If the start record cannot be read, midTime is set above eventTime so that the event
		// goes at the start.
		if (fp.read(blocktime) == blocktime.length)
		{
			time_lsb = make_int(blocktime, 0);
			midTime = TraceCodes.MakeLongTime(time_lsb, time_msb);
		}
		else
		{
			midTime = eventTime + 1;
		}
		
		System.out.println(new StringBuffer().append(" Start time ")
				.append(Long.toHexString(midTime)).toString());
		
		if (eventTime > midTime)
		{
			// Iterate for exact location
			//
			while (true) {
				// The half-distance is rounded down to whole records; for example, start 0 and end
				// 48 give mid 16, because 24 rounds down to 16. Once start and end are one record
				// apart, mid equals start and the narrowing stops.
				midPos = startPos + (((endPos - startPos) / 2) & ~(EVENT_BLOCK_SIZE - 1));
	
				System.out.println(new StringBuffer().append(" start: ")
						.append(startPos).append(" mid: ")
						.append(midPos).append(" end: ")
						.append(endPos).toString());
					
				if ((midPos - startPos) >= EVENT_BLOCK_SIZE)
				{
					fp.seek(midPos + EVENT_TIME_BLOCK_OFFSET);
					if (fp.read(blocktime) != blocktime.length) {
						System.out.println("Error!");
						return eventPos;
					}
					time_lsb = make_int(blocktime, 0);
					midTime = TraceCodes.MakeLongTime(time_lsb, time_msb);
	
					if (midTime > eventTime) {
						
						System.out.println(new StringBuffer().append(" Shift end ")
								.append(Long.toHexString(midTime)).toString());
						endPos = midPos;
						continue;
					} else if (midTime < eventTime) {
						
						System.out.println(new StringBuffer().append(" Shift start ")
								.append(Long.toHexString(midTime)).toString());
						startPos = midPos;
						continue;
					}
					
					System.out.println(new StringBuffer().append(" Mid time match ")
							.append(Long.toHexString(midTime)).toString());
				}
	
				// Fall back to getting the next largest value
				if (midTime != eventTime)
				{	
					fp.seek(endPos + EVENT_TIME_BLOCK_OFFSET);
					if (fp.read(blocktime) == blocktime.length) {
						time_lsb = make_int(blocktime, 0);
						midTime = TraceCodes.MakeLongTime(time_lsb, time_msb);
						midPos = endPos;
	
						System.out.println(new StringBuffer().append(" Examine end ")
								.append(Long.toHexString(midTime)).toString());
					}
				}
				break;
			}
		}
		else
		{
			// Insert before start
			//
			midPos = startPos;
			System.out.println(new StringBuffer().append(" Insert before start ")
					.append(Long.toHexString(midTime)).toString());
		}
				
		
		// Records with the same time as the event are stepped over, so the event lands after them
		// and their order is kept.
		while(midTime == eventTime)
		{
			// advance one block
			//
			midPos += EVENT_BLOCK_SIZE;
		
			fp.seek(midPos + EVENT_TIME_BLOCK_OFFSET);
			if (fp.read(blocktime) == blocktime.length) {
				time_lsb = make_int(blocktime, 0);
				midTime = TraceCodes.MakeLongTime(time_lsb, time_msb);
				System.out.println(new StringBuffer().append(" Move end")
						.append(Long.toHexString(midTime)).toString());
			}
		}
		System.out.println(new StringBuffer().append(" Insert pos ")
				.append(midPos)
				.append(" Original pos ")
				.append(eventPos).toString());
		
		return midPos;
	}
	
	//
	// Block shifting in file 
	private void shiftBlock(ERandomAccessFile fp, long startPos, long endPos, int offset, byte[] data_block) throws IOException
	{
		// Moves the bytes in [startPos, endPos) forward by offset. It copies buffer-sized chunks
		// from the end backwards, so each chunk is read before any write reaches it. For example,
		// with start 100, end 700 and a 512-byte buffer, bytes 188-699 go to 204, then the 88
		// bytes at 100 go to 116.
		long blockPos = endPos;
		int data_len;
		
		do {
			blockPos -= data_block.length;
			int data_limit;
			
			if (blockPos < startPos) {
				// The last chunk is trimmed to the bytes that remain above startPos.
				data_limit = data_block.length - (int) (startPos - blockPos);
				blockPos = startPos;
			}
			else {
				data_limit = data_block.length;
			}
			
			fp.seek(blockPos);
			data_len = fp.read(data_block);
			
			if (data_len < 0) {
				System.out.println("Error shifting blocks");
			}
			
			if (data_limit < data_len)
				data_len = data_limit;
			
			// write block back at offset position
			fp.seek(blockPos + offset);
			fp.write(data_block, 0, data_len);
			
		}while(blockPos != startPos);
	}
	
	private void insertDataBlock(long eventPos, long eventTime, int msbIndex, ArrayList msbStack) throws IOException
	{
		byte[] data_block = new byte[512];
		byte[] backup_data_block = new byte[EVENT_BLOCK_SIZE];

		f.seek(eventPos);
		f.read(backup_data_block);
		
		int header = 0;
		long currentTime = 0;
		int time_msb;
		int data_limit;
		int data1, time;
		int data_len;
		long blockStart;
		long file_pos = 0;

		long insertPos = -1;

		file_pos = eventPos;

		time_msb = ((Integer) msbStack.get(msbIndex)).intValue();
		
		l1:
		while (file_pos > (syspage_pos + syspage_len)) {
			blockStart = file_pos - data_block.length;
			data_limit = data_block.length;

			if (blockStart < (syspage_pos + syspage_len)) {
				data_limit = data_block.length
						- (int) ((syspage_pos + syspage_len) - blockStart);
				blockStart = (syspage_pos + syspage_len);
			}

			f.seek(blockStart);
			data_len = f.read(data_block);

			if (data_len < 0) {
				System.out.println("Reading error!");
				return;
			}

			if (data_limit < data_len)
				data_len = data_limit;

			if ((data_len & (EVENT_BLOCK_SIZE - 1)) != 0) {
				data_len &= ~(EVENT_BLOCK_SIZE - 1);
				if (data_len < (EVENT_BLOCK_SIZE - 1))
					break;
			}

			// check blocks from the end
			//
			int di = data_len - EVENT_BLOCK_SIZE;
			while (di >= 0) {
				header = make_int(data_block, di);

				data1 = TraceCodes.getEventStructure(header);

				// skip error events
				if (data1 == 0x80000000 || data1 == 0xC0000000) {
					di -= EVENT_BLOCK_SIZE;
					continue;
				}

				// Compare time
				//
				time = make_int(data_block, di + EVENT_TIME_BLOCK_OFFSET);
				
				currentTime = TraceCodes.MakeLongTime(time, time_msb);
				
				if (currentTime > eventTime)
				{
					// Check for time MSB data blocks, consume
					//
					int class_code = TraceCodes.getEventClass(header);
					int event_code = TraceCodes.getEventCode(header);
					if (class_code == 1 && event_code == 1)
					{
						msbIndex--;
						if (msbIndex < 0)
						{
							time_msb = 0;
						}
						else
						{
							time_msb = ((Integer) msbStack.get(msbIndex)).intValue();
						}
					}
					
					di -= EVENT_BLOCK_SIZE;
					continue;
				}

				insertPos = blockStart + di + EVENT_BLOCK_SIZE;
				break;
			}

			if (insertPos == -1) {
				// didn't find, adjust backward
				file_pos = blockStart;
				f.seek(file_pos + EVENT_BLOCK_SIZE);
				f.write(data_block, 0, data_len);
				
				continue l1;
			}

			f.seek(insertPos + EVENT_BLOCK_SIZE);
			f.write(data_block, di + EVENT_BLOCK_SIZE, data_len - (di + EVENT_BLOCK_SIZE));

			break;
		}
		
		if (insertPos == -1) {
			insertPos = syspage_pos + syspage_len;
		}
		f.seek(insertPos);
		f.write(backup_data_block);
	}

	/**
	 * Builds a 32-bit word from four bytes in the header's byte order. For example, bytes 01 02 03
	 * 04 give 0x04030201 when isle is set and 0x01020304 otherwise.
	 */
	private int make_int(byte[] block, int offset) {
		if (isle) {
			return ((block[offset + 3] & 0xff) << 24)
					| ((block[offset + 2] & 0xff) << 16)
					| ((block[offset + 1] & 0xff) << 8)
					| (block[offset] & 0xff);
		} else {
			return ((block[offset] & 0xff) << 24)
					| ((block[offset + 1] & 0xff) << 16)
					| ((block[offset + 2] & 0xff) << 8)
					| (block[offset + 3] & 0xff);
		}
	}

}
