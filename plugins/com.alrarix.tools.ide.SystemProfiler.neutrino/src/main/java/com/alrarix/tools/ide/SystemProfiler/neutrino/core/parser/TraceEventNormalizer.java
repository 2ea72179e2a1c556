package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ERandomAccessFile;
import com.alrarix.tools.utils.Fmt;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

public class TraceEventNormalizer  {
	static final int BLOCK_READ_SIZE = 512;
	static final int EVENT_BLOCK_SIZE = 16;
	static final int VERSION = 0x01;
	// We consider that we have a maximum of 8 cpus
	static final int MAX_CPUS = 8;

	static final String magic_delim = new String("::");
	static final String magic_start = new String("HEADER_BEGIN::");
	static final String magic_end = new String("HEADER_END::");
	static final String magic_syspage = new String("SYSPAGE_LEN");
	static final String magic_endian = new String("LITTLE_ENDIAN");
	static final String magic_hz = new String("CYCLES_PER_SEC");
	static final String magic_cpu = new String("CPU_NUM");

	String log_filename;

	long syspage_pos;
	long syspage_len;

	boolean isle;

	ERandomAccessFile fEventFile;
	//
	// Stuff related to the interpreting of the untrusted log file i.e.
	// out or order events
	//
	class TimeEntry {
		public int msbvalue;
		public long timestamp;
		public long filepos;
		public TimeEntry(int msbvalue, long timestamp, long filepos){
			this.msbvalue = msbvalue;
			this.timestamp = timestamp;
			this.filepos = filepos;
		}
	}

	public void dispose() {
		try {
			if(fEventFile != null) {
				fEventFile.close();
			}
		} catch (Exception e) {
			// ignore close failures
		}
	}
	
	
	public void interpretFile(String log_filename, IProgressMonitor monitor) throws  Exception {
		String 	line = new String();
		byte b[] = new byte[1];

		this.log_filename = log_filename;

		fEventFile = new ERandomAccessFile(log_filename, "rw");

		if (monitor == null) monitor = new NullProgressMonitor();
		monitor.beginTask("Interpreting file: " + log_filename, 201);
		monitor.setTaskName("Trace Event Normalization");
		monitor.subTask("Parsing attribute information");
		
		if(monitor.isCanceled()){
			throw new Exception("Process was canceled");
		}		
		monitor.worked(1);
		
		String magic = null;
		int cnt=0;
		// The header marker must appear within the first 28 bytes (twice the marker length).
		// Whatever text precedes it becomes the field separator for the rest of the header.
		while(cnt<(2*magic_start.length())){
			if (fEventFile.read(b) == 1) {
				line = line.concat(new String(b));
				int index;
				if( (index=line.indexOf(magic_start))!=-1) {
					magic = line.substring(0,index);
					break;
				}
			}
			else
				break;
			cnt++;
		} 

		//Invalid log file if reach here
		if (magic == null) {
			fEventFile.close();
			throw new Exception("Not a tracelog file (missing header)");
		}

		isle = false;
		syspage_len = 0;
		
		String lastLine = new String();
		
		// Parse the rest of the header files.
		while (true){
			int id_pos = -1;
			String id="";
			line = new String();

			// Each pass reads up to the next "::" after the separator. The text before the
			// separator is the value of the key from the previous pass, and the text after it is
			// the next key. The loop stops once that key is HEADER_END::.
			while(fEventFile.read(b) == 1){
				line = line.concat(new String(b));
				if(id_pos == -1){
					id_pos=line.indexOf(magic);
					continue;
				}
				if(!line.endsWith(magic_delim)){
					continue;
				}
				// magic_delim end
				int len = lastLine.length();
				if(len != 0){
					// remove trailing "::"
					id = lastLine.substring(0,len - magic_delim.length());
					if(id.equalsIgnoreCase(magic_endian)){
						if(line.substring(0,id_pos).equalsIgnoreCase("TRUE")){
							isle = true;
						}
					}
					if(id.equalsIgnoreCase(magic_syspage)){
						// A non-numeric length throws NumberFormatException out of interpretFile.
						syspage_len = Integer.parseInt(line.substring(0,id_pos));
					}
				}
				lastLine = line.substring(id_pos+magic.length());
				break;
			}
			if(lastLine.equals(magic_end))
				break;				
			if(fEventFile.getFilePointer() >= fEventFile.length()) {
				fEventFile.close();
				throw new Exception("Not a tracelog file (missing header end)");
			}
		}

		// The system page follows the header directly, and events start at syspage_pos +
		// syspage_len.
		syspage_pos = fEventFile.getFilePointer();
		fEventFile.seek(syspage_pos + syspage_len);  
		
		// Sort events in place
		try {
			// Events are reordered in the file itself, so the workspace copy is refreshed on
			// failure as well as on success.
			parse_thread(new SubProgressMonitor(monitor, 200));
		} catch (Throwable e) {
			fEventFile.close();
			
			// Refresh the workspace resources for this file
			try{		
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				IPath path = new Path(log_filename);
				IFile files[] = root.findFilesForLocation(path);
				// A file outside the workspace index may still sit in a known folder, so the
				// parent containers are refreshed instead.
				if(files.length == 0) {
					IContainer[] containers = new IContainer[0];
					IPath parent = path.removeLastSegments(1);
					if(parent.segmentCount() != 0)
						containers = root.findContainersForLocation(parent);
					for(int i=0;i<containers.length;i++)
						containers[i].refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
				}
				else {
					for(int i=0;i<files.length;i++)
						files[i].refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				}
			}catch(Exception e1){
				;
			}
			throw e;
		}

		fEventFile.close();
				
		// Refresh the workspace resources for this file
		try{		
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IPath path = new Path(log_filename);
			IFile files[] = root.findFilesForLocation(path);
			if(files.length == 0) {
				IContainer[] containers = new IContainer[0];
				IPath parent = path.removeLastSegments(1);
				if(parent.segmentCount() != 0)
					containers = root.findContainersForLocation(parent);
				for(int i=0;i<containers.length;i++)
					containers[i].refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			}
			else {
				for(int i=0;i<files.length;i++)
					files[i].refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
			}
		}catch(Exception e1){
			;
		}
	}


	// parse_thread logic:
	//
	// Walks the events after the header and moves every event whose time stamp is
	// earlier than the previous one back to its place in time order.


	private void parse_thread(IProgressMonitor monitor) throws Exception {
		// Each buffer holds 512 records of 16 bytes (8192 bytes), so reads always cover whole
		// records unless the file ends mid-record.
		byte []buf1=new byte[BLOCK_READ_SIZE*EVENT_BLOCK_SIZE];
		byte []buf2=new byte[BLOCK_READ_SIZE*EVENT_BLOCK_SIZE];

		long prev = 0;
		long file_size = fEventFile.length();

		int MSB = 0;
		int lsb = 0;
		int index;

		long ccnt = 0;
		ArrayList time_msb = new ArrayList();



		long startp  = fEventFile.getFilePointer();
		long curr = startp;
		long endp    = file_size;
		// report progress in 5% steps
		long block_size = ((endp-startp) * 5)/100;
		long start_report = startp; 

		int invalid_count = 0;

		monitor.beginTask("Normalizing events", (int)(endp-startp));
		for(;;) {
			int r = fEventFile.read(buf2);
			if(r <= 0)
				break;

			// A trailing partial record is dropped. When less than one whole record remains,
			// reading stops.
			if((r & (EVENT_BLOCK_SIZE-1)) != 0){
				monitor.subTask("Truncated log file read detected " + ccnt);				
				if(monitor.isCanceled()) {
					throw new Exception("Normalizing was cancelled");
				}
				monitor.worked(1);					
				r = r &~(EVENT_BLOCK_SIZE-1);
				if (r < (EVENT_BLOCK_SIZE - 1))
					break;
			}

			if((curr - start_report) > block_size) {
				monitor.subTask("Sorting trace events "  + ccnt + " (" + (curr*100)/endp + "%)");
				if(monitor.isCanceled()) {
					throw new Exception("Normalizing was cancelled");
				}
				monitor.worked((int)(curr - start_report));
				start_report = curr;
			}			

			for (index=0;index<r;index += EVENT_BLOCK_SIZE,curr += EVENT_BLOCK_SIZE) {

				// Records with the top bit of the first word set are skipped and never update
				// prev.
				if((buf2[index + (isle ? 3 : 0)] & 0x80) == 0x80){
					continue;
				}

				boolean msb_on = false;

				// Records matching this pattern carry new upper 32 time bits at offset 8. They are
				// kept in time_msb in file order so relocation can recover the value in effect at
				// earlier positions.
				if (((buf2[index + (isle ? 1 : 2)] &4)==4)&&(buf2[index + (isle ? 0 : 3)]==1)&&(buf2[index + (isle ? 1 : 2)]==4)) {
					MSB = make_int(buf2,index+0x08);
					time_msb.add(new Integer(MSB));
					msb_on = true;
				}
				long time = TraceCodes.MakeLongTime(buf2,index+4,isle,MSB);


				if(prev <= time) {
					// we don't worry about many time entries with the same time.
					ccnt++;
					prev = time;
					invalid_count = 0;
					continue;
				}				
				// check to see if this is really a valid time reading 
				if((prev > time) && (compareTimeStamps(prev,time) > 0)) {
					invalid_count++;	
					// the log is corrupt at this point
					if(invalid_count == 512){  // error count reached
						throw new Exception("Unrepairable trace file");
					}

					SystemProfilerCorePlugin.log("Log file events are out of order (event "+ccnt+" lsb " + Fmt.toHex(8,lsb) + ")");					

					long saved_curr = curr;

					// a control event may have been written ahead of the events that occurred before it
					if(!msb_on && ((buf2[index + (isle ? 1 : 2)] &4)==4)) {
						// After the swap, the loop breaks without advancing curr. The swapped-in
						// record at curr is then reread from the file.
						if(isControlRelocation(curr, time,buf1,monitor)){
							// restore the position
							curr = saved_curr;
							break;
						}
					}
					// move the data block back to its place in time order
					int mcount = time_msb.size() - 1;
					if(msb_on)
						mcount--; // the current msb value will not find a previous control block relative
					relocateDataBlock(curr, time,mcount,time_msb,buf1,monitor);
					if(msb_on) {
						// The value pushed by the moved record is reinserted at index mcount (0
						// when negative), keeping time_msb aligned with its new position.
						Integer msbi = (Integer)time_msb.remove(time_msb.size()-1);
						time_msb.add(mcount < 0 ? 0 : mcount,msbi);
					}

					// Relocation only rewrites records at or before curr. The rest of buf2 still
					// matches the file, so the scan continues in the buffer.
					curr = saved_curr;
					fEventFile.seek(curr);
					ccnt++;
					continue;
				}
				ccnt++;
				prev = time;
				invalid_count = 0;
			}
			// Resumes right after the last record handled, since the read may have gone past it.
			fEventFile.seek(curr);
		}		
		monitor.done();
	}

	//
	// returns a positive value when a is later than b.
	//
	// when either value is negative the upper 32 bits are compared first,
	// and only when they are equal are the lower 32 bits compared.
	// 

	private final long compareTimeStamps(long a, long b) {
		// With both values non-negative the subtraction cannot overflow. Otherwise the upper words
		// are compared as unsigned. For example, a = 0x8000000000000000 against b = 1 gives
		// 0x80000000 - 0 > 0.
		if((a >= 0) && (b >= 0))
			return a - b;

		long wa =  (a >> 32) & 0xFFFFFFFFL;
		long wb =  (b >> 32) & 0xFFFFFFFFL;

		if(wa == wb)
			return (a & 0xFFFFFFFFL) - (b & 0xFFFFFFFFL);

		return wa - wb;
	}

	private boolean isControlRelocation(long curr, long time, byte[] buf1, IProgressMonitor monitor) throws Exception {
		int r;

		fEventFile.seek(curr);
		r=fEventFile.read(buf1);
		if(r<0){
			SystemProfilerCorePlugin.log("Can't read control block");		
			return false;
		}
		int index = 0; 
		int time_base = make_int(buf1,index+4);
		int file_event = make_int(buf1,index);

		// The swap applies only when the first record is class 1 but not code 1.
		if(TraceCodes.getEventClass(file_event) != 1)
			return false;

		if(TraceCodes.getEventCode(file_event)== 0x01) {
			return false;
		}

		// Only records with the same time word and class 1 may precede the code 1 record being
		// brought forward.
		for(index=EVENT_BLOCK_SIZE;index<=(r-EVENT_BLOCK_SIZE);index+=EVENT_BLOCK_SIZE){
			file_event = make_int(buf1,index);
			int event_time_base = make_int(buf1,index+4);

			if(event_time_base != time_base) {
				return false;
			}
			if (TraceCodes.getEventClass(file_event) != 1)
				return false;

			if (TraceCodes.getEventCode(file_event) == 0x01)
				break;
		}
		// The loop ended without a break, so no code 1 record was found in this buffer.
		if(index > (r-EVENT_BLOCK_SIZE))
			return false;   // did not find a control block

		// swap the first event and the control block
		fEventFile.seek(curr);
		fEventFile.write(buf1,index,EVENT_BLOCK_SIZE);
		fEventFile.seek(curr +index);
		fEventFile.write(buf1,0,EVENT_BLOCK_SIZE);
		return true;
	}

	// moves the event at curr back to the first position whose time stamp is not later than time,
	// shifting the events in between ahead by one record

	private void relocateDataBlock(long curr, long time, int mcount, ArrayList time_msb, byte[] buf1, IProgressMonitor monitor) throws Exception {
		byte ibuf[] = new byte[EVENT_BLOCK_SIZE];

		fEventFile.seek(curr);
		// The moved event is saved first, because shifting the records ahead overwrites its slot.
		fEventFile.read(ibuf);

		long insert_pos = -1;
		int r;
		int MSB;
		int eclass;
		int ecode;

		if (mcount<0)
			MSB=0;
		else
			MSB=((Integer)time_msb.get(mcount)).intValue();

		long cp=curr;
		// ensure that we don't relocate control block in the header
		while(cp>(syspage_pos+syspage_len)) {
			long new_pos = cp - buf1.length;
			int bytes_to_read = buf1.length; // we don't want to read the beginning of the record we just deleted
			// A chunk never reaches into the system page. The read length is clamped so that it
			// ends at cp.
			if(new_pos < (syspage_pos + syspage_len)) {
				bytes_to_read -= (int)(syspage_pos + syspage_len - new_pos);
				new_pos = (syspage_pos + syspage_len);
			}
			fEventFile.seek(new_pos);

			r=fEventFile.read(buf1);
			if(r<0){
				System.out.println("Reading error!");
				return;
			}
			if(bytes_to_read < r)
				r = bytes_to_read;

			if((r & (EVENT_BLOCK_SIZE-1)) != 0){
				r = r &~(EVENT_BLOCK_SIZE-1);
				if (r < (EVENT_BLOCK_SIZE - 1))
					break;
			}

			int index = 0;
			// search backwards in the block of EVENT_BLOCK_SIZE record
			for(index=(r-EVENT_BLOCK_SIZE);index>=0;index-=EVENT_BLOCK_SIZE) {
																	
				int class_code = make_int(buf1, index);

				int struct = TraceCodes.getEventStructure(class_code);
				// skip events with these structures
				if(struct == 0x80000000 || struct == 0xC0000000) {
					continue;
				}				
				
				// The first record found going backwards that is not later than the event marks
				// the insertion point, right after it.
				if(compareTimeStamps(TraceCodes.MakeLongTime(make_int(buf1,(index + 4)),MSB),time) <= 0){
					index += EVENT_BLOCK_SIZE;
					insert_pos = new_pos + index;
					break;
				}

				eclass = TraceCodes.getEventClass(class_code);
				ecode = TraceCodes.getEventCode(class_code);
				// track MSB
				if((eclass == 1) && (ecode == 1)){
					mcount--;
					if (mcount<0)
						MSB=0;
					else
						MSB=((Integer)time_msb.get(mcount)).intValue();
				}								
			}
			if(monitor.isCanceled()) {
				throw new Exception("Normalization cancelled");
			}							

			if(insert_pos != -1) {
				// we found the insertion point, move things ahead
				fEventFile.seek(insert_pos+EVENT_BLOCK_SIZE); // move ahead of where we want to be before
				// Only the records after the insertion point shift ahead by one slot.
				fEventFile.write(buf1,index,(r-index)); //fill in the hole left by the moved records
				break; // done with this block
			}
			// no insertion point in this block, shift it ahead by one record and move back
			cp = new_pos;
			fEventFile.seek(new_pos + EVENT_BLOCK_SIZE);
			// The whole chunk moves ahead one record, filling the slot vacated above it.
			fEventFile.write(buf1,0,r); // relocate the original block
		}
		if(insert_pos == -1) {
			// No earlier record was found, so the event goes into the first event slot.
			insert_pos = syspage_pos + syspage_len; // insert at the head of the file
		}

		// put the event in the correct position

		fEventFile.seek(insert_pos);
		fEventFile.write(ibuf); //event actually being moved
	}

	/**
	 * Reads 4 bytes starting at ind, in the byte order given by the header.
	 */
	private int make_int(byte buf[],int ind){
		int i=0;
		if(isle) {
			i|= ((((int)buf[ind+3])&0xFF) << 24)
			| ((((int)buf[ind+2])& 0xFF) << 16)
			| ((((int)buf[ind+1])& 0xFF) << 8)
			| ((((int)buf[ind])& 0xFF));    	
		} else {
			i|= ((((int)buf[ind])&0xFF) << 24)
			| ((((int)buf[ind+1])& 0xFF) << 16)
			| ((((int)buf[ind+2])& 0xFF) << 8)
			| ((((int)buf[ind+3])& 0xFF));    	    	
		}
		return i;
	}
}
