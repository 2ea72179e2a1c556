/*
 * Queries a remote "sinfo" service through the connection inherited from TargetBinary and turns
 * its replies into data objects for the system, processes, threads, descriptors, memory maps,
 * arguments and environment. Each public getter sends one text command, passes the input stream to
 * a matching message class whose fill method parses the reply, and returns the filled part. Text
 * replies are read line by line until an "OK" line, while the page and process-list replies are
 * read as binary fields. The system-info parse stores a tick length and boot time in instance
 * fields that the process and thread parsers use to scale times, so those getters fetch system
 * info first while either is zero.
 */
package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.EDataInputStream;
import com.alrarix.tools.utils.linux.LinuxProcessThread;
import com.alrarix.tools.utils.linux.LinuxSched;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TargetServiceSysInfoLinux extends TargetBinary {
	/**
	 * Service name handed to the TargetBinary constructor.
	 */
	static final String SYSINFO_SERVICE_NAME = "sinfo";

	/**
	 * Command prefixes end in a space so a pid, or "pid tid", can be appended directly, e.g. "get
	 * tids " + 42 gives "get tids 42"; prefixes sent without an argument keep the trailing space.
	 */
	static final String SYSINFO_SERVICE_GET_SINFO = "get sysinfo ";
	static final String SYSINFO_SERVICE_GET_SINFO_PAGE = "get syspage ";
	static final String SYSINFO_SERVICE_GET_PIDS = "get pids ";
	static final String SYSINFO_SERVICE_GET_TIDS = "get tids ";
	static final String SYSINFO_SERVICE_GET_FDS = "get fds ";
	static final String SYSINFO_SERVICE_GET_PID = "get pidinfo ";
	static final String SYSINFO_SERVICE_GET_TID = "get tidinfo ";
	/**
	 * The three thread commands from here on are only sent when the service version is at least
	 * 1.1, checked against QCONN_SYSINFO_THRD_CTNL_SUPPORT.
	 */
	static final String SYSINFO_SERVICE_GET_THREAD_RUNMASK = "get threadrunmask ";
	static final String SYSINFO_SERVICE_GET_THREAD_INHERITED_RUNMASK = "get threadinheritrunmask ";
	static final String SYSINFO_SERVICE_GET_THREAD_NAME = "get thread name ";
	static final String SYSINFO_SERVICE_GET_MMAPS = "get mmaps ";
	static final String SYSINFO_SERVICE_GET_ARGS = "get args ";
	static final String SYSINFO_SERVICE_GET_ENV = "get env ";
	
    
	/**
	 * Result of the system-info query; the text parser fills the CPU count, the per-CPU array,
	 * both memory figures, both CPU times and the boot time, and leaves the other fields at their
	 * defaults.
	 */
	public static class SystemInfo {
		public int hostname_len;
		public String hostname;
		public int num_cpus;
		public short cpu_arch;
		public long total_phys_mem;
		public long free_phys_mem;
		public long total_cpu_time;
		public long total_cpu_idle_time;
		public int boot_time;
		public SystemInfoCpuEntry[] cpuinfo_array;
	    public static final int NUMSPARE = 4;
	};

	/**
	 * Per-CPU entry; only speed is set by the parser.
	 */
	public static class SystemInfoCpuEntry {
		public int cpu;
		public int speed;
		public int flags;
		public int[] spare;
		public short name;
		public byte ins_cache;
		public byte data_cache;
	};

	/**
	 * Raw page from the binary syspage reply; page holds exactly page_length bytes as read from
	 * the stream.
	 */
	public static class SystemInfoPage {
		public int page_length;
		public byte[] page;
	};

	/**
	 * One process record from the binary pids reply; fields are read in declaration order, and the
	 * four counters arrive as ints widened to long.
	 */
	public static class SystemInfoPid {
		public int pid;				//process id (> 0)
		public int parent;			// parent pid
		public int flags;			//process flags
		public int umask;			//default creation mask
		public int child;				//least recently active child
		public int sibling;			//younger sibling
		public int pgrp;				//process group id
		public int sid;				//session id
		public long base_address;		//text base address
		public long initial_stack;		//stack pointer for main thread
		public int uid;		//actual user id
		public int gid;		//group id
		public int euid;		//effective user id
		public int egid;		//effective group id
		public int suid;		//saved user id (exec etc)
		public int sgid;		//saved group id (exec etc)
		public long sig_ignore;		//ignored signals
		public long sig_queue;			//queued signals
		public long sig_pending;		//pending on group
		public long num_chancons;		//number of channels
		public long num_fdcons;		//number of filedescriptors
		public long num_threads;		//number of running threads
		public long num_timers;		//number of allocated timers
		public long start_time;		//start time in nanoseconds
		public long utime;				//accumulated user time
		public long stime;				//accumulated system time
		public long cutime;			//children's user time
		public long cstime;			//children's system time
		public long codesize;			//size of text (bytes)
		public long datasize;			//size of data (bytes)
		public long stacksize;			//peak size of stack of the pid (bytes)
		public long vstacksize;		//peak size of virtual stack of the pid (bytes)
		public String name;
	};
	
	/**
	 * One thread record; the text tids parser fills pid, tid, state, priority, policy, registers,
	 * signal masks, times and last CPU from indexed fields and sets the rest to zero, empty arrays
	 * or a copy of priority.
	 */
	public static class SystemInfoTid {
		public int pid;				//process id
		public int tid;				//thread id
		public int flags;
		public short why;				//reason for being dead
		public short what;				//reason for being blocked
		public long ip;					//instruction pointer
		public long sp;					//stack pointer
		public long stkbase;			//stack base
		public long tls;				//TLS base
		public int stksize;			//stack size
		public int tid_flags;			//thread flags
		public byte	priority;			//priority actually being used
		public byte	real_priority;  //real priority without promotion
		public String policy;
		public String state; 
		public short syscall;			//current syscall
		public short last_cpu;			//last cpu thread actually run on
		public int timeout;			//duration we are blocked for.
		public int	last_chid;			//last channel id received on
		public long sig_blocked;		//blocked signals
		public long sig_pending;		//pending signals
		public int info_string_length;
		public byte[] info;
		public int blocked_string_length;
		public byte[] blocked;
		public long start_time;
		public long sutime;
		public byte[] extsched;
		public int reserved2_string_length;
		public byte[] reserved2;
	};


	/**
	 * Seven-int header that leads the binary replies; the text parsers never fill it, so their Hdr
	 * stays all zero.
	 */
	public static class SystemInfoMsgHdr {
		public int version;			//version of protocol
		public int status;			//zero if ok, errno otherwise
		public int nbytes;			//fixed bytes of message after this
		public int bbytes;			//bytes following fixed message
		public int nelems;			//variable number of elements
		public int flags;			//flags
		public int sinfo_rate;		//sysinfo data update rate (nanoseconds)
	};
	

	/**
	 * Inner rather than static because fill writes the outer system_jiffy and system_boot_time
	 * that the pid and tid parsers read later.
	 */
	public class SystemInfoMsgGetSysInfo {
		public final SystemInfoMsgHdr Hdr = new SystemInfoMsgHdr();
		public final SystemInfo Sysinfo = new SystemInfo();

		public void fill(EDataInputStream reader) throws IOException {
			// Lines up to "OK" are joined without a separator, then split on single spaces; the
			// reader uses the platform default charset.
			BufferedReader breader = new BufferedReader(new InputStreamReader(reader));

			
			StringBuffer sbuffer = new StringBuffer();
			String line;
			while((line = breader.readLine())!=null)  {
				if(line.equals("OK"))
        			break;
        		
				sbuffer.append(line);
				}
	        

			
			String info = sbuffer.toString();
			// Tokens are key=value and only the value after '=' is used, found by position: token
			// 0 holds the CPU count, then one speed per CPU, then memory, times, boot time and
			// tick length. With num_cpus = 2, speeds are tokens 1 and 2, total and free memory 3
			// and 4, CPU and idle time 5 and 6, boot time 7 and tick length 8.
			String[] fields = info.split(FIELD_SPLITTER);
			Sysinfo.num_cpus = Integer.parseInt(fields[0].split(FIELD_TOKEN)[1]);
	        Sysinfo.cpuinfo_array = new TargetServiceSysInfoLinux.SystemInfoCpuEntry[Sysinfo.num_cpus];
			for(int i=0; i<Sysinfo.num_cpus; i++)
	        {
	        	Sysinfo.cpuinfo_array[i] = new TargetServiceSysInfoLinux.SystemInfoCpuEntry();
	            // Speed is parsed as a double and truncated, so a reported 1800.7 becomes 1800.
	            Sysinfo.cpuinfo_array[i].speed = (int)Double.parseDouble(fields[i + 1].split(FIELD_TOKEN)[1]);
	        }
			Sysinfo.total_phys_mem = Long.parseLong(fields[Sysinfo.num_cpus + 1].split(FIELD_TOKEN)[1]);
			Sysinfo.free_phys_mem = Long.parseLong(fields[Sysinfo.num_cpus + 2].split(FIELD_TOKEN)[1]);
			// The tick length must be parsed before the two time fields that follow, which scale
			// their raw counts by system_jiffy * 1000; a count of 500 with a tick of 10 is stored
			// as 500 * 10000 = 5,000,000.
			system_jiffy = Integer.parseInt(fields[Sysinfo.num_cpus + 6].split(FIELD_TOKEN)[1]);
			Sysinfo.total_cpu_time = Long.parseLong(fields[Sysinfo.num_cpus + 3].split(FIELD_TOKEN)[1]) * (system_jiffy * 1000L);
			Sysinfo.total_cpu_idle_time = Long.parseLong(fields[Sysinfo.num_cpus + 4].split(FIELD_TOKEN)[1]) * (system_jiffy * 1000L);
			Sysinfo.boot_time = Integer.parseInt(fields[Sysinfo.num_cpus + 5].split(FIELD_TOKEN)[1]);
			
			// Kept on the outer object so later process and thread queries can turn start ticks
			// into absolute times without another request.
			system_boot_time = Sysinfo.boot_time;
		}
	};

	/**
	 * Static, unlike the pids and tids parsers, because the page reply needs no shared tick or
	 * boot state.
	 */
	public static class SystemInfoMsgGetSysInfoPage {
		public final SystemInfoMsgHdr hdr = new SystemInfoMsgHdr();
		public final SystemInfoPage sysInfo = new SystemInfoPage();

		public void fill(EDataInputStream reader) throws IOException {
			hdr.version = reader.readIntE();							//version of protocol
			hdr.status = reader.readIntE();							//zero if ok, errno otherwise
			hdr.nbytes = reader.readIntE();							//fixed bytes of message after this
			hdr.bbytes = reader.readIntE();							//bytes following fixed message
			hdr.nelems = reader.readIntE();							//variable number of elements
			hdr.flags = reader.readIntE();							//flags
			hdr.sinfo_rate = reader.readIntE();						//sysinfo data update rate (nanoseconds)
			sysInfo.page_length = reader.readIntE();					//length of page
			// A negative length is rejected before any read; zero yields an empty array.
			if (sysInfo.page_length < 0)
				throw new IOException("Invalid page length: " + sysInfo.page_length);
			sysInfo.page = readBytes(reader, sysInfo.page_length);
		}
	};
	
	/**
	 * Inner so its fill can read system_jiffy and system_boot_time when scaling start, user and
	 * system times.
	 */
	public class SystemInfoMsgGetPids {
		public final SystemInfoMsgHdr Hdr = new SystemInfoMsgHdr();
		public SystemInfoPid[] PidArray;

		public void fill(EDataInputStream reader) throws IOException {
			Hdr.version = reader.readIntE();							//version of protocol
			Hdr.status = reader.readIntE();							//zero if ok, errno otherwise
			Hdr.nbytes = reader.readIntE();							//fixed bytes of message after this
			Hdr.bbytes = reader.readIntE();							//bytes following fixed message
			Hdr.nelems = reader.readIntE();							//variable number of elements
			Hdr.flags = reader.readIntE();							//flags
			Hdr.sinfo_rate = reader.readIntE();						//sysinfo data update rate (nanoseconds)
			
			// The element count comes from the stream: a negative count is rejected, and the first
			// array holds at most 64 records, growing only as records actually arrive.
			if (Hdr.nelems < 0)
				throw new IOException("Invalid element count: " + Hdr.nelems);
			PidArray = new SystemInfoPid[Math.min(Hdr.nelems, 64)];
			for(int i=0; i<Hdr.nelems; i++)
			{
				// When the array is full it doubles, capped at nelems, so it ends exactly nelems
				// long: for nelems = 200 it grows from 64 to 128 at i = 64 and to 200 at i = 128.
				if (i == PidArray.length)
					PidArray = Arrays.copyOf(PidArray, (int)Math.min((long)Hdr.nelems, i * 2L));
				PidArray[i] = new SystemInfoPid();
				PidArray[i].pid = reader.readIntE();				//process id (> 0)
				PidArray[i].parent = reader.readIntE();				//parent pid
				PidArray[i].flags = reader.readIntE();					//process flags
				PidArray[i].umask = reader.readIntE(); 					//default creation mask
				PidArray[i].child = reader.readIntE(); 					//least recently active child
				PidArray[i].sibling = reader.readIntE(); 				//younger sibling
				PidArray[i].pgrp = reader.readIntE(); 					//process group id
				PidArray[i].sid = reader.readIntE(); 					//session id
				PidArray[i].base_address = reader.readLongE(); 			//text base address
				PidArray[i].initial_stack = reader.readLongE(); 		//stack pointer for main thread
				PidArray[i].uid = reader.readIntE(); 					//actual user id
				PidArray[i].gid = reader.readIntE(); 					//group id
				PidArray[i].euid = reader.readIntE(); 					//effective user id
				PidArray[i].egid = reader.readIntE(); 					//effective group id
				PidArray[i].suid = reader.readIntE(); 					//saved user id (exec etc)
				PidArray[i].sgid = reader.readIntE(); 					//saved group id (exec etc)
				PidArray[i].sig_ignore = reader.readLongE(); 			//ignored signals
				PidArray[i].sig_queue = reader.readLongE(); 			//queued signals
				PidArray[i].sig_pending = reader.readLongE(); 			//pending on group
				PidArray[i].num_chancons = reader.readIntE(); 			//number of channels
				PidArray[i].num_fdcons = reader.readIntE(); 			//number of filedescriptors
				PidArray[i].num_threads = reader.readIntE(); 			//number of running threads
				PidArray[i].num_timers = reader.readIntE(); 			//number of allocated timers
				// Start ticks times the tick length, plus the boot time times 1000, all times
				// 1,000,000; with 250 ticks, a tick of 10 and boot time 1000 this is (2500 +
				// 1,000,000) * 1,000,000 = 1,002,500,000,000. Both outer fields are zero unless
				// getSystemInfo ran first.
				PidArray[i].start_time = (reader.readLongE() * system_jiffy + system_boot_time * 1000L) * 1000000L; //start time in nanoseconds
				// User and system times use the same system_jiffy * 1000 scale as the system-wide
				// CPU times, while the children's times are stored unscaled.
				PidArray[i].utime = reader.readLongE() * (system_jiffy * 1000L); //accumulated user time
				PidArray[i].stime = reader.readLongE() * (system_jiffy * 1000L); //accumulated system time
				PidArray[i].cutime = reader.readLongE(); 				//children's user time
				PidArray[i].cstime = reader.readLongE(); 				//children's system time
				PidArray[i].codesize = reader.readUnsignedIntE(); 			//size of text (bytes)
				PidArray[i].datasize = reader.readUnsignedIntE(); 			//size of data (bytes)
				PidArray[i].stacksize = reader.readUnsignedIntE(); 		//peak size of stack of the pid (bytes)
				PidArray[i].vstacksize = reader.readUnsignedIntE(); 	//peak size of virtual stack of the pid (bytes)
				//fixed-size, zero-terminated name
				byte[] buffer = new byte[128];
				reader.readFully(buffer, 0, 128);
				// All 128 bytes are consumed so the next record starts in place; the string stops
				// at the first zero byte, or takes all 128 when none is present, decoded with the
				// platform default charset.
				int nlen = 0;
				while (nlen < buffer.length && buffer[nlen] != 0)
					nlen++;
				PidArray[i].name = new String(buffer, 0, nlen);
	    }
		}
	};
	
	
	/**
	 * Parses one text line per thread until the "OK" line; inner so it can read the tick length
	 * and boot time stored by the system-info parse.
	 */
	public class SystemInfoMsgGetTids {
		public final SystemInfoMsgHdr Hdr = new SystemInfoMsgHdr();
		public SystemInfoTid[] TidArray;

		public void fill(int Pid, QConnServiceVersion version, EDataInputStream reader) throws IOException {
			BufferedReader breader = new BufferedReader(new InputStreamReader(reader));

			
			List<SystemInfoTid> threadList = new ArrayList<SystemInfoTid>();
			String line;
			while((line = breader.readLine())!=null) {
				if(line.equals(END_OF_READ))
        			break;

				// Fields are split on single spaces and picked by fixed index: 0 tid, 2 state, 13
				// and 14 two CPU-time counts, 17 priority, 21 start ticks, 27 stack base, 28 stack
				// pointer, 29 instruction pointer, 30 pending and 31 blocked signals, 38 last CPU,
				// 40 policy. An index past the end of the line falls back to a default, so short
				// lines still yield a record.
				String[] fields = line.split(FIELD_SPLITTER);
				SystemInfoTid thread = new SystemInfoTid();
				           
				// The pid is not in the line; it is the one the caller asked about.
				thread.pid = Pid;
				thread.tid = Integer.parseInt(fields[0]);
				// State and policy codes are turned into text by LinuxProcessThread and
				// LinuxSched; a missing state defaults to "S".
				if(fields.length > 2) thread.state = LinuxProcessThread.toString(fields[2]);
				else thread.state = "S";   
				if(fields.length > 17) thread.priority = Byte.parseByte(fields[17]);
				else thread.priority = 0;
				if(fields.length > 40) thread.policy = LinuxSched.toString(Byte.parseByte(fields[40]));
				else thread.policy = "0";
				if(fields.length > 29) thread.ip = Long.parseLong(fields[29]);
				else thread.ip = 0;   
				if(fields.length > 28) thread.sp = Long.parseLong(fields[28]);
				else thread.sp = 0;   
				if(fields.length > 27) thread.stkbase = Long.parseLong(fields[27]);
				else thread.stkbase = 0;   
				thread.stksize = (int)(thread.sp - thread.stkbase);  //This is not always right
				if(fields.length > 31) thread.sig_blocked = Long.parseLong(fields[31]);
				else thread.sig_blocked = 0;   
				if(fields.length > 30) thread.sig_pending = Long.parseLong(fields[30]);
				else thread.sig_pending = 0;   
				long stime = 0;
				if(fields.length > 13) stime = Long.parseLong(fields[13]);
				long utime = 0;
				if(fields.length > 14) utime = Long.parseLong(fields[14]);
				// Both time counts are summed before scaling: counts 3 and 7 with a tick of 10
				// give (3 + 7) * 10000 = 100,000.
				thread.sutime = (stime+utime)*(system_jiffy * 1000L);
				long startTime = 0;
				if(fields.length > 21) startTime = Long.parseLong(fields[21]);
				// Same start-time formula as the pids parser, using the shared system_jiffy and
				// system_boot_time.
				thread.start_time = (startTime * system_jiffy + system_boot_time * 1000L) * 1000000L;   

				thread.last_chid = 0;
				if(fields.length > 38) thread.last_cpu = Short.parseShort(fields[38]);
				else thread.policy = "0";
				// Fields the line does not supply are set explicitly, so each record has empty,
				// non-null arrays and zero lengths.
				thread.extsched = new byte[0];
				thread.blocked = new byte[0];
				thread.blocked_string_length = 0;
				thread.flags = 0;
				thread.info = new byte[0];
				thread.info_string_length = 0;
				thread.real_priority = thread.priority;  //real priority without promotion
				thread.reserved2 = new byte[0];
				thread.reserved2_string_length = 0;
				thread.syscall = 0;
				thread.tid_flags = 0;
				thread.timeout = 0;        //duration we are blocked for.
				thread.tls = 0;
				thread.what = 0;          //reason for being blocked
				thread.why = 0;            //reason for being dead
	    		  threadList.add(thread);
	          }
	          
	          
	          // The array is sized to the number of parsed lines; no lines before "OK" yields an
	          // empty array.
	          TidArray = threadList.toArray(new SystemInfoTid[threadList.size()]);
		}
	};

	/**
	 * One descriptor record; the parser sets only fd and name.
	 */
	public static class SystemInfoFd {
		public int pid;			//pid to which file descriptor belongs
		public int fd;				//file descriptor (>= 0)
		public long offset;		//offset
		public long size;			//size
		public int ioflag;		//io flag
		public String name;
	};

	/**
	 * Lines up to "OK" are joined with no separator, then split on single spaces into one token
	 * per descriptor.
	 */
	public static class SystemInfoMsgGetFds {
		public final SystemInfoMsgHdr Hdr = new SystemInfoMsgHdr();
		public SystemInfoFd[] FdArray;

		public void fill(EDataInputStream reader) throws IOException {

			BufferedReader breader = new BufferedReader(new InputStreamReader(reader));
			 
			StringBuffer sbuffer = new StringBuffer();
			String line;
			while((line = breader.readLine())!=null)  {
				if(line.equals(END_OF_READ))
        			break;
        		
				sbuffer.append(line);
				}

			
			String info = sbuffer.toString();
			String[] fields = info.split(FIELD_SPLITTER);
			
        FdArray = new SystemInfoFd[fields.length];
        for(int i=0; i<fields.length; i++)
        {
        	FdArray[i] = new SystemInfoFd();
            // Each token has the form fd="name": the part before '=' is the descriptor number and
            // the name is the text between the first pair of double quotes, so 3="/dev/null" gives
            // fd 3 and name /dev/null.
            FdArray[i].fd = Integer.parseInt(fields[i].split(FIELD_TOKEN)[0]);
            FdArray[i].name = fields[i].split(FIELD_TOKEN)[1].split("\"")[1];
        }
		}

	};

	/**
	 * One mapping record; flags combine a kind value chosen by name with access bits from the
	 * attribute string.
	 */
	public static class SystemInfoMmap {
		
		public int flags;			//flags
		public long vaddr;
		public long size;
		public long offset;
		public int device;
		public int inode;
		public int owner;
		public String name;
	};

	/**
	 * Each reply line is trimmed and rejoined with the platform line separator so the text can be
	 * split back into lines.
	 */
	public static class SystemInfoMsgGetMmaps {
		public final SystemInfoMsgHdr Hdr = new SystemInfoMsgHdr();
		public SystemInfoMmap[] MmapArray;

		public void fill(EDataInputStream reader) throws IOException {
			BufferedReader breader = new BufferedReader(new InputStreamReader(reader));

			
			StringBuffer sbuffer = new StringBuffer();
			String line;
			while((line = breader.readLine())!=null)  {
				if(line.equals(END_OF_READ))
        			break;
        		
				sbuffer.append(line.trim());
				sbuffer.append(EOL);
				}

			
			String s = sbuffer.toString();
			
			String[] infos = s.split(EOL);
			
			// The first line carries the process name after '='; without one it stays "UNKNOWN",
			// and the name is later used to recognise mappings of the executable image.
			String processName = "UNKNOWN";
			if(infos[0].split(FIELD_TOKEN).length>1) processName = infos[0].split(FIELD_TOKEN)[1];
			
			List<SystemInfoMmap> mmapList = new ArrayList<SystemInfoMmap>();
			
			String lastName = "UNKNOWN";

			// Each later line describes one mapping as space-separated key=value fields at fixed
			// positions: 0 quoted name, 1 address, 2 size, 3 attributes, 4 offset, 5 device, 6
			// inode, and 7 owner, read only for the stack.
			for(int i=1; i< infos.length; i++)    	 {
				SystemInfoMmap mmap = new SystemInfoMmap();
				String[] fields = infos[i].split(FIELD_SPLITTER);
        
        mmap.name = fields[0].split(FIELD_TOKEN)[1];

        mmap.vaddr = Long.parseLong(fields[1].split(FIELD_TOKEN)[1]);
       
        mmap.size = Long.parseLong(fields[2].split(FIELD_TOKEN)[1]);
        
        String attr = fields[3].split(FIELD_TOKEN)[1];
        
        mmap.offset = Long.parseLong(fields[4].split(FIELD_TOKEN)[1]);
        
        String device = fields[5].split(FIELD_TOKEN)[1];
        mmap.inode = Integer.parseInt(fields[6].split(FIELD_TOKEN)[1]);
        // device is 1 for mappings with inode 0 and 0 otherwise; the executable branch overwrites
        // it with the inode.
        if(mmap.inode == 0) mmap.device = 1;
        else mmap.device = 0;
        mmap.owner = 0;
        
        // an unnamed mapping continues the previous one
        if(mmap.name.equals("\"\"")) mmap.name = "\"" + lastName + "\"";
        // The name arrives quoted, so the text between the first pair of quotes is kept; an empty
        // name has just taken the previous mapping's name, and lastName starts as "UNKNOWN" for
        // the first line.
        mmap.name = mmap.name.split("\"")[1];
        int flags = 0;
        // A mapping whose file name after the last '/' equals the process name counts as the
        // executable image; heap and stack mappings get their own fixed values and anything else
        // gets 32.
        if(mmap.name.lastIndexOf("/") != -1 && mmap.name.substring(mmap.name.lastIndexOf("/") +1).equals(processName))
        {
        	flags = 32;
        	mmap.device = mmap.inode;

        }
        else if(mmap.name.equals("[heap]"))
        	flags = 524290;
       else if(mmap.name.equals("[stack]"))
        {
        	flags = 4198400;
            mmap.owner = Integer.parseInt(fields[7].split(FIELD_TOKEN)[1]);
            
        }
        else
        	flags = 32;
        // access and sharing bits from the "rwxp"-style attribute
        if(attr.substring(0, 1).equals("r")) flags |= 0x100;
        if(attr.substring(1, 2).equals("w")) flags |= 0x200;
        if(attr.substring(2, 3).equals("x")) flags |= 0x400;
        if(attr.substring(3, 4).equals("s")) flags |= 1;
        else if(attr.substring(3, 4).equals("p")) flags |= 2;
         
        // For an ordinary mapping with attributes "r-xp" the result is 32 | 0x100 | 0x400 | 2 =
        // 1314.
        mmap.flags = flags;
        
        lastName = mmap.name;

				mmapList.add(mmap);
			}
	          
	          
	          // One record per line after the first, in reply order.
	          MmapArray = mmapList.toArray(new SystemInfoMmap[mmapList.size()]);
	}
	};


	/**
	 * Environment text as returned by getProcessEnv; only env_str is set.
	 */
	public static class SystemInfoEnv {
		public int env_str_length;
		public String env_str;
	};
	
	public static class SystemInfoMsgGetEnv {
		public final SystemInfoMsgHdr Hdr = new SystemInfoMsgHdr();
		public final SystemInfoEnv Env = new SystemInfoEnv();
		
		/**
		 * Lines up to "OK" are kept with the platform line separator after each, including the
		 * last, so the environment reaches the caller as one multi-line string.
		 */
		public void fill(EDataInputStream reader) throws IOException {
			BufferedReader breader = new BufferedReader(new InputStreamReader(reader));

			
			StringBuffer sbuffer = new StringBuffer();
			String line;
			while((line = breader.readLine())!=null)  {
				if(line.equals(END_OF_READ))
        			break;
        		
				sbuffer.append(line);
				sbuffer.append(EOL);
				}

			    Env.env_str = sbuffer.toString();
	}
	};

	public static class SystemInfoArgs {
		public int args_str_length;
		public String args_str;
	};
	
	public static class SystemInfoMsgGetArgs {
		public final SystemInfoMsgHdr Hdr = new SystemInfoMsgHdr();
		public final SystemInfoArgs Args = new SystemInfoArgs();
		
		public void fill(EDataInputStream reader) throws IOException {

			BufferedReader breader = new BufferedReader(new InputStreamReader(reader));

			
			StringBuffer sbuffer = new StringBuffer();
			String line;
			
			// Argument lines up to "OK" are joined with a single space after each, so the returned
			// string ends in a space.
			while((line = breader.readLine())!=null)  {
				if(line.equals(END_OF_READ))
        			break;
        		
				sbuffer.append(line);
				sbuffer.append(" ");
				}

			   Args.args_str = sbuffer.toString();
	}
	};

	/**
	 * Terminator line ending the text replies parsed by the message classes.
	 */
	public static final String END_OF_READ = "OK";
	/**
	 * Tick length from the last system-info reply; zero until getSystemInfo has run, which
	 * getProcessesInfo and getProcessThreadsInfo check before parsing times.
	 */
	public int system_jiffy = 0;
	public static final String FIELD_SPLITTER = " ";
	public static final String FIELD_TOKEN = "=";
	/**
	 * Used to rejoin lines in the memory-map and environment parsers; the memory-map parser also
	 * splits on it, treating it as a regular expression.
	 */
	public static final String EOL = System.getProperty("line.separator");
	/**
	 * Boot time from the last system-info reply, with the same zero-means-unset rule as
	 * system_jiffy.
	 */
	public int system_boot_time = 0;
    
	public TargetServiceSysInfoLinux(IQConnDescriptor qcd) throws IOException {
		super(qcd, SYSINFO_SERVICE_NAME);
	}

	/**
	 * Lowest service version that accepts the thread runmask and thread name commands.
	 */
	private static final QConnServiceVersion QCONN_SYSINFO_THRD_CTNL_SUPPORT = new QConnServiceVersion(1,1);

	/**
	 * Reads exactly length bytes in chunks of at most 8192, so the buffer grows with data actually
	 * received instead of being allocated in one step from a length read off the stream; 20,000
	 * bytes are read as 8192, 8192 and 3616, and zero returns an empty array.
	 */
	private static byte[] readBytes(EDataInputStream reader, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			reader.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Each getter is synchronized so sending a command and parsing its reply happen under one lock
	 * on this object, keeping replies from interleaving on the shared stream; this call also
	 * refreshes system_jiffy and system_boot_time.
	 */
	public synchronized SystemInfo getSystemInfo() throws IOException {
		SystemInfoMsgGetSysInfo Msg = new SystemInfoMsgGetSysInfo();
		sendCommand(SYSINFO_SERVICE_GET_SINFO);
		Msg.fill(getInputStream());
		return Msg.Sysinfo;
	}

	public synchronized byte[] getSysInfoPage() throws IOException {
		SystemInfoMsgGetSysInfoPage Msg = new SystemInfoMsgGetSysInfoPage();
		sendCommand(SYSINFO_SERVICE_GET_SINFO_PAGE);
		Msg.fill(getInputStream());
		return Msg.sysInfo.page;
	}

	public synchronized SystemInfoPid[] getProcessesInfo() throws IOException {
	    // Fetches system info first when the tick length or boot time is still zero, since the pid
	    // parser scales times with both.
	    if (system_boot_time == 0 || system_jiffy == 0) {
	      getSystemInfo();
	    }
		SystemInfoMsgGetPids Msg = new SystemInfoMsgGetPids();
		sendCommand(SYSINFO_SERVICE_GET_PIDS);
		Msg.fill(getInputStream());
		return Msg.PidArray;
	}
	
	/**
	 * Always throws UnsupportedOperationException without contacting the service.
	 */
	public synchronized SystemInfoPid getProcessInfo(int pid) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Same refresh check as getProcessesInfo; the pid is sent with the command and also copied
	 * into each thread record.
	 */
	public synchronized SystemInfoTid[] getProcessThreadsInfo(int Pid) throws IOException {
      if (system_boot_time == 0 || system_jiffy == 0) {
        getSystemInfo();
      }
		SystemInfoMsgGetTids Msg = new SystemInfoMsgGetTids();
		sendCommand(SYSINFO_SERVICE_GET_TIDS + Pid);
		Msg.fill(Pid, getQConnSocket().getServiceVersion(), getInputStream());
		return Msg.TidArray;
	}

	/**
	 * Always throws UnsupportedOperationException.
	 */
	public synchronized SystemInfoTid getProcessThreadInfo(int pid, int tid) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * No time scaling is involved, so no system-info refresh is needed here.
	 */
	public synchronized SystemInfoFd[] getProcessFileDescriptorsInfo(int Pid) throws IOException {
		SystemInfoMsgGetFds Msg = new SystemInfoMsgGetFds();
		sendCommand(SYSINFO_SERVICE_GET_FDS + Pid);
		Msg.fill(getInputStream());
		return Msg.FdArray;
	}

	public synchronized SystemInfoMmap[] getProcessMmaps(int Pid) throws IOException {
		SystemInfoMsgGetMmaps Msg = new SystemInfoMsgGetMmaps();
		sendCommand(SYSINFO_SERVICE_GET_MMAPS + Pid);
		Msg.fill(getInputStream());
		return Msg.MmapArray;
	}

	public synchronized String getProcessArgs(int Pid) throws IOException {
		SystemInfoMsgGetArgs Msg = new SystemInfoMsgGetArgs();
		sendCommand(SYSINFO_SERVICE_GET_ARGS + Pid);
		Msg.fill(getInputStream());
		return Msg.Args.args_str;
	}

	public synchronized String getProcessEnv(int Pid) throws IOException {
		SystemInfoMsgGetEnv Msg = new SystemInfoMsgGetEnv();
		sendCommand(SYSINFO_SERVICE_GET_ENV + Pid);
		Msg.fill(getInputStream());
		return Msg.Env.env_str;
	}
	
	public synchronized String getThreadRunmask(int pid, int tid) throws IOException {
      // Versions below 1.1 throw UnsupportedOperationException before anything is sent.
      if((getQConnSocket().getServiceVersion()).comparesTo(QCONN_SYSINFO_THRD_CTNL_SUPPORT)<0)   
        throw new UnsupportedOperationException();

      sendCommand(SYSINFO_SERVICE_GET_THREAD_RUNMASK + pid + " " + tid);

      // The reply is either "OK+" followed by the mask line, "Error", reported as "-1", or a
      // single line returned as it is; end of stream throws IOException.
      String line = readLine();
      if("OK+".equals(line))
        line = readLine();
      else if("Error".equals(line))
        return "-1";
      if(line == null)
        throw new IOException();
    return line;
  }

  public synchronized String getThreadInheritedRunmask(int pid, int tid) throws IOException {
    if((getQConnSocket().getServiceVersion()).comparesTo(QCONN_SYSINFO_THRD_CTNL_SUPPORT)<0)   
      throw new UnsupportedOperationException();

    sendCommand(SYSINFO_SERVICE_GET_THREAD_INHERITED_RUNMASK + pid + " " + tid);

    // Same reply handling as getThreadRunmask, for the inherited mask.
    String line = readLine();
    if("OK+".equals(line))
      line = readLine();
    else if("Error".equals(line))
      return "-1";
    if(line == null)
      throw new IOException();
    return line;
  }

  public synchronized String getThreadName(int pid, int tid) throws IOException {
    if((getQConnSocket().getServiceVersion()).comparesTo(QCONN_SYSINFO_THRD_CTNL_SUPPORT)<0)   
      throw new UnsupportedOperationException();

    sendCommand(SYSINFO_SERVICE_GET_THREAD_NAME + pid + " " + tid);

    // Returns an empty string after sending the command; no reply line is read here.
    return "";
  }
}
