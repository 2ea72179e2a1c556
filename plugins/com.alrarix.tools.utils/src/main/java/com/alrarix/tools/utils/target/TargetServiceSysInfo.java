package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.EDataInputStream;
import com.alrarix.tools.utils.nto.QNXProcessThread;
import com.alrarix.tools.utils.nto.QNXSched;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client of the target's system-information service ("sinfo"): system summary, processes,
 * threads, file descriptors, memory maps, arguments and environment of a process.
 * <p>
 * Wire format (the same command set and layout as {@link TargetServiceSysInfoLinux}; every
 * command is one line ended by CR LF):
 * <ul>
 * <li><code>get sysinfo </code>: text lines up to a line <code>OK</code>, holding space-separated
 * <code>key=value</code> tokens in this order: CPU count, one speed (MHz) per CPU, total memory
 * (bytes), free memory (bytes), total CPU time (jiffies), idle CPU time (jiffies), boot time
 * (seconds since the epoch), jiffy length (milliseconds). Keys are not checked, only positions.</li>
 * <li><code>get syspage </code>: binary header of 7 ints (version, status, nbytes, bbytes, nelems,
 * flags, sinfo_rate) in target byte order, a page length int and that many bytes.</li>
 * <li><code>get pids </code>: the binary header, then <i>nelems</i> records: pid, parent, flags,
 * umask, child, sibling, pgrp, sid (int); base_address, initial_stack (long); uid, gid, euid,
 * egid, suid, sgid (int); sig_ignore, sig_queue, sig_pending (long); num_chancons, num_fdcons,
 * num_threads, num_timers (int); start_time (jiffies since boot), utime, stime (jiffies), cutime,
 * cstime (long); codesize, datasize, stacksize, vstacksize (unsigned int); a 128-byte NUL-padded
 * name.</li>
 * <li><code>get tids &lt;pid&gt;</code>: one line per thread in the layout of
 * <code>/proc/&lt;pid&gt;/task/&lt;tid&gt;/stat</code>, then <code>OK</code>.</li>
 * <li><code>get fds &lt;pid&gt;</code>: tokens <code>&lt;fd&gt;="&lt;name&gt;"</code>, then
 * <code>OK</code>.</li>
 * <li><code>get mmaps &lt;pid&gt;</code>: a line <code>name=&lt;process name&gt;</code>, then one
 * line per mapping <code>name="&lt;path&gt;" vaddr=&lt;n&gt; size=&lt;n&gt; attr=&lt;rwxp&gt;
 * offset=&lt;n&gt; device=&lt;d&gt; inode=&lt;n&gt; [owner=&lt;tid&gt;]</code> (decimal), then
 * <code>OK</code>.</li>
 * <li><code>get args &lt;pid&gt;</code>, <code>get env &lt;pid&gt;</code>: one argument or
 * <code>NAME=value</code> per line, then <code>OK</code>.</li>
 * <li><code>get threadrunmask &lt;pid&gt; &lt;tid&gt;</code>, <code>get threadinheritrunmask
 * &lt;pid&gt; &lt;tid&gt;</code>, <code>get thread name &lt;pid&gt; &lt;tid&gt;</code>:
 * <code>OK+</code> and a value line, or <code>Error</code>; they need sinfo 1.1 or later.</li>
 * </ul>
 * A reply starting with <code>error </code> raises a {@link QConnException}. Times are converted to
 * nanoseconds; thread states and policies to their QNX names ({@link QNXProcessThread},
 * {@link QNXSched}); mapping flags to the QNX <code>MAP_*</code>/<code>PROT_*</code> bits.
 */
public class TargetServiceSysInfo extends TargetBinary {

	public static final String SYSINFO_SERVICE_NAME = "sinfo"; //$NON-NLS-1$

	static final String SYSINFO_SERVICE_GET_SINFO = "get sysinfo "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_SINFO_PAGE = "get syspage "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_PIDS = "get pids "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_TIDS = "get tids "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_FDS = "get fds "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_THREAD_RUNMASK = "get threadrunmask "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_THREAD_INHERITED_RUNMASK = "get threadinheritrunmask "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_THREAD_NAME = "get thread name "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_MMAPS = "get mmaps "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_ARGS = "get args "; //$NON-NLS-1$
	static final String SYSINFO_SERVICE_GET_ENV = "get env "; //$NON-NLS-1$

	public static final String END_OF_READ = "OK"; //$NON-NLS-1$

	private static final QConnServiceVersion QCONN_SYSINFO_THRD_CTNL_SUPPORT = new QConnServiceVersion(1, 1);
	private static final int NAME_LENGTH = 128;
	private static final long NANOS_PER_MILLI = 1000000L;

	public static class SystemInfo {
		public int hostname_len;
		public String hostname;
		public int num_cpus;
		public short cpu_arch;
		public long total_phys_mem;
		public long free_phys_mem;
		/** nanoseconds */
		public long total_cpu_time;
		/** nanoseconds */
		public long total_cpu_idle_time;
		/** seconds since the epoch */
		public int boot_time;
		public SystemInfoCpuEntry[] cpuinfo_array;
		public static final int NUMSPARE = 4;
	}

	public static class SystemInfoCpuEntry {
		public int cpu;
		/** MHz */
		public int speed;
		public int flags;
		public int[] spare;
		public short name;
		public byte ins_cache;
		public byte data_cache;
	}

	public static class SystemInfoPage {
		public int page_length;
		public byte[] page;
	}

	public static class SystemInfoPid {
		public int pid;
		public int parent;
		public int flags;
		public int umask;
		public int child;
		public int sibling;
		public int pgrp;
		public int sid;
		public long base_address;
		public long initial_stack;
		public int uid;
		public int gid;
		public int euid;
		public int egid;
		public int suid;
		public int sgid;
		public long sig_ignore;
		public long sig_queue;
		public long sig_pending;
		public long num_chancons;
		public long num_fdcons;
		public long num_threads;
		public long num_timers;
		/** nanoseconds since the epoch */
		public long start_time;
		/** nanoseconds */
		public long utime;
		/** nanoseconds */
		public long stime;
		public long cutime;
		public long cstime;
		public long codesize;
		public long datasize;
		public long stacksize;
		public long vstacksize;
		public String name;
	}

	public static class SystemInfoTid {
		public int pid;
		public int tid;
		public int flags;
		public short why;
		public short what;
		public long ip;
		public long sp;
		public long stkbase;
		public long tls;
		public int stksize;
		public int tid_flags;
		public byte priority;
		public byte real_priority;
		/** QNX scheduling policy name */
		public String policy;
		/** QNX thread state name */
		public String state;
		public short syscall;
		public short last_cpu;
		public int timeout;
		public int last_chid;
		public long sig_blocked;
		public long sig_pending;
		public int info_string_length;
		public byte[] info = new byte[0];
		public int blocked_string_length;
		public byte[] blocked = new byte[0];
		/** nanoseconds since the epoch */
		public long start_time;
		/** system plus user time, nanoseconds */
		public long sutime;
		public byte[] extsched = new byte[0];
		public int reserved2_string_length;
		public byte[] reserved2 = new byte[0];
	}

	public static class SystemInfoFd {
		public int pid;
		public int fd;
		public long offset;
		public long size;
		public int ioflag;
		public String name;
	}

	public static class SystemInfoMmap {
		public int flags;
		public long vaddr;
		public long size;
		public long offset;
		public int device;
		public int inode;
		public int owner;
		public String name;
	}

	public static class SystemInfoMsgHdr {
		public int version;
		public int status;
		public int nbytes;
		public int bbytes;
		public int nelems;
		public int flags;
		public int sinfo_rate;
	}

	/** Jiffy length in milliseconds, from the last getSystemInfo; 0 before. */
	private int systemJiffy;
	/** Boot time in seconds since the epoch, from the last getSystemInfo. */
	private int systemBootTime;

	public TargetServiceSysInfo(IQConnDescriptor qcd) throws IOException {
		super(qcd, SYSINFO_SERVICE_NAME);
	}

	public TargetServiceSysInfo(QConnSocket qcs) throws IOException {
		super(qcs, SYSINFO_SERVICE_NAME);
	}

	private EDataInputStream input() {
		return in != null ? in : getInputStream();
	}

	/**
	 * Reads reply lines up to the END_OF_READ line.
	 */
	private List<String> readLines() throws IOException {
		List<String> result = new ArrayList<String>();
		String line;
		while ((line = readLine()) != null) {
			if (line.equals(END_OF_READ))
				return result;
			if (result.isEmpty() && line.regionMatches(true, 0, "error", 0, 5)) //$NON-NLS-1$
				throw new QConnException(qcs, "sinfo: " + line); //$NON-NLS-1$
			result.add(line);
		}
		throw new IOException("EOF"); //$NON-NLS-1$
	}

	private static String[] tokens(String text) {
		String trimmed = text.trim();
		return trimmed.length() == 0 ? new String[0] : trimmed.split("\\s+"); //$NON-NLS-1$
	}

	private static String value(String token) {
		int eq = token.indexOf('=');
		return eq < 0 ? token : token.substring(eq + 1);
	}

	private static String unquote(String text) {
		if (text.length() >= 2 && text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"')
			return text.substring(1, text.length() - 1);
		return text;
	}

	private SystemInfoMsgHdr readHeader(EDataInputStream reader) throws IOException {
		SystemInfoMsgHdr hdr = new SystemInfoMsgHdr();
		hdr.version = reader.readIntE();
		hdr.status = reader.readIntE();
		hdr.nbytes = reader.readIntE();
		hdr.bbytes = reader.readIntE();
		hdr.nelems = reader.readIntE();
		hdr.flags = reader.readIntE();
		hdr.sinfo_rate = reader.readIntE();
		if (hdr.status != 0)
			throw new QConnException(qcs, "sinfo: error status " + hdr.status); //$NON-NLS-1$
		return hdr;
	}

	private void ensureSystemTimes() throws IOException {
		if (systemJiffy == 0 || systemBootTime == 0)
			getSystemInfo();
	}

	private long jiffiesToNanos(long jiffies) {
		return jiffies * systemJiffy * NANOS_PER_MILLI;
	}

	public synchronized SystemInfo getSystemInfo() throws IOException {
		sendCommand(SYSINFO_SERVICE_GET_SINFO);
		StringBuilder all = new StringBuilder();
		for (String line : readLines())
			all.append(line).append(' ');
		String[] fields = tokens(all.toString());
		try {
			SystemInfo info = new SystemInfo();
			info.num_cpus = Integer.parseInt(value(fields[0]));
			int n = info.num_cpus;
			systemJiffy = Integer.parseInt(value(fields[n + 6]));
			info.cpuinfo_array = new SystemInfoCpuEntry[n];
			for (int i = 0; i < n; i++) {
				info.cpuinfo_array[i] = new SystemInfoCpuEntry();
				info.cpuinfo_array[i].cpu = i;
				info.cpuinfo_array[i].speed = (int) Double.parseDouble(value(fields[i + 1]));
				info.cpuinfo_array[i].spare = new int[SystemInfo.NUMSPARE];
			}
			info.total_phys_mem = Long.parseLong(value(fields[n + 1]));
			info.free_phys_mem = Long.parseLong(value(fields[n + 2]));
			info.total_cpu_time = jiffiesToNanos(Long.parseLong(value(fields[n + 3])));
			info.total_cpu_idle_time = jiffiesToNanos(Long.parseLong(value(fields[n + 4])));
			info.boot_time = (int) Long.parseLong(value(fields[n + 5]));
			systemBootTime = info.boot_time;
			info.hostname = qcs.getProperties() != null ? qcs.getProperties().getProperty("HOSTNAME") : null; //$NON-NLS-1$
			info.hostname_len = info.hostname != null ? info.hostname.length() : 0;
			return info;
		} catch (RuntimeException e) {
			throw new QConnException(qcs, "sinfo: bad system information \"" + all.toString().trim() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public synchronized byte[] getSysInfoPage() throws IOException {
		sendCommand(SYSINFO_SERVICE_GET_SINFO_PAGE);
		EDataInputStream reader = input();
		readHeader(reader);
		int length = reader.readIntE();
		if (length < 0)
			throw new IOException("Invalid page length: " + length); //$NON-NLS-1$
		byte[] page = new byte[length];
		reader.readFully(page);
		return page;
	}

	public synchronized SystemInfoPid[] getProcessesInfo() throws IOException {
		ensureSystemTimes();
		sendCommand(SYSINFO_SERVICE_GET_PIDS);
		EDataInputStream reader = input();
		SystemInfoMsgHdr hdr = readHeader(reader);
		if (hdr.nelems < 0)
			throw new IOException("Invalid element count: " + hdr.nelems); //$NON-NLS-1$
		SystemInfoPid[] result = new SystemInfoPid[Math.min(hdr.nelems, 64)];
		for (int i = 0; i < hdr.nelems; i++) {
			if (i == result.length)
				result = Arrays.copyOf(result, (int) Math.min((long) hdr.nelems, i * 2L));
			SystemInfoPid p = new SystemInfoPid();
			p.pid = reader.readIntE();
			p.parent = reader.readIntE();
			p.flags = reader.readIntE();
			p.umask = reader.readIntE();
			p.child = reader.readIntE();
			p.sibling = reader.readIntE();
			p.pgrp = reader.readIntE();
			p.sid = reader.readIntE();
			p.base_address = reader.readLongE();
			p.initial_stack = reader.readLongE();
			p.uid = reader.readIntE();
			p.gid = reader.readIntE();
			p.euid = reader.readIntE();
			p.egid = reader.readIntE();
			p.suid = reader.readIntE();
			p.sgid = reader.readIntE();
			p.sig_ignore = reader.readLongE();
			p.sig_queue = reader.readLongE();
			p.sig_pending = reader.readLongE();
			p.num_chancons = reader.readIntE();
			p.num_fdcons = reader.readIntE();
			p.num_threads = reader.readIntE();
			p.num_timers = reader.readIntE();
			p.start_time = (reader.readLongE() * systemJiffy + systemBootTime * 1000L) * NANOS_PER_MILLI;
			p.utime = jiffiesToNanos(reader.readLongE());
			p.stime = jiffiesToNanos(reader.readLongE());
			p.cutime = jiffiesToNanos(reader.readLongE());
			p.cstime = jiffiesToNanos(reader.readLongE());
			p.codesize = reader.readUnsignedIntE();
			p.datasize = reader.readUnsignedIntE();
			p.stacksize = reader.readUnsignedIntE();
			p.vstacksize = reader.readUnsignedIntE();
			byte[] buffer = new byte[NAME_LENGTH];
			reader.readFully(buffer);
			int nlen = 0;
			while (nlen < buffer.length && buffer[nlen] != 0)
				nlen++;
			p.name = new String(buffer, 0, nlen);
			result[i] = p;
		}
		return result.length == hdr.nelems ? result : Arrays.copyOf(result, hdr.nelems);
	}

	/**
	 * Returns the process with the given id, or null when the target has no such process.
	 */
	public synchronized SystemInfoPid getProcessInfo(int pid) throws IOException {
		for (SystemInfoPid next : getProcessesInfo()) {
			if (next.pid == pid)
				return next;
		}
		return null;
	}

	public synchronized SystemInfoTid[] getProcessThreadsInfo(int pid) throws IOException {
		ensureSystemTimes();
		sendCommand(SYSINFO_SERVICE_GET_TIDS + pid);
		List<SystemInfoTid> threads = new ArrayList<SystemInfoTid>();
		for (String line : readLines()) {
			if (line.trim().length() > 0)
				threads.add(parseThread(pid, line));
		}
		return threads.toArray(new SystemInfoTid[threads.size()]);
	}

	/**
	 * Returns the given thread of the given process, or null when there is no such thread.
	 */
	public synchronized SystemInfoTid getProcessThreadInfo(int pid, int tid) throws IOException {
		for (SystemInfoTid next : getProcessThreadsInfo(pid)) {
			if (next.tid == tid)
				return next;
		}
		return null;
	}

	/**
	 * Parses a stat line "tid (name) S f3 f4 ..." so that fields[i] is stat field i (0-based),
	 * whatever the name holds.
	 */
	SystemInfoTid parseThread(int pid, String line) throws QConnException {
		String[] fields;
		int open = line.indexOf('(');
		int close = line.lastIndexOf(')');
		if (open >= 0 && close > open) {
			String[] rest = tokens(line.substring(close + 1));
			fields = new String[rest.length + 2];
			fields[0] = line.substring(0, open).trim();
			fields[1] = line.substring(open, close + 1);
			System.arraycopy(rest, 0, fields, 2, rest.length);
		} else {
			fields = tokens(line);
		}
		try {
			SystemInfoTid t = new SystemInfoTid();
			t.pid = pid;
			t.tid = Integer.parseInt(fields[0]);
			t.state = QNXProcessThread.toString(qnxState(field(fields, 2, "R"))); //$NON-NLS-1$
			long stime = Long.parseLong(field(fields, 14, "0")); //$NON-NLS-1$
			long utime = Long.parseLong(field(fields, 13, "0")); //$NON-NLS-1$
			t.sutime = jiffiesToNanos(stime + utime);
			int prio = Integer.parseInt(field(fields, 17, "10")); //$NON-NLS-1$
			t.priority = (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, prio));
			t.real_priority = t.priority;
			long startJiffies = Long.parseLong(field(fields, 21, "0")); //$NON-NLS-1$
			t.start_time = (startJiffies * systemJiffy + systemBootTime * 1000L) * NANOS_PER_MILLI;
			t.stkbase = parseUnsigned(field(fields, 27, "0")); //$NON-NLS-1$
			t.sp = parseUnsigned(field(fields, 28, "0")); //$NON-NLS-1$
			t.ip = parseUnsigned(field(fields, 29, "0")); //$NON-NLS-1$
			t.stksize = (t.sp != 0 && t.sp <= t.stkbase) ? (int) Math.min(Integer.MAX_VALUE, t.stkbase - t.sp) : 0;
			t.sig_pending = parseUnsigned(field(fields, 30, "0")); //$NON-NLS-1$
			t.sig_blocked = parseUnsigned(field(fields, 31, "0")); //$NON-NLS-1$
			t.last_cpu = Short.parseShort(field(fields, 38, "0")); //$NON-NLS-1$
			t.policy = QNXSched.toString(qnxPolicy(Integer.parseInt(field(fields, 40, "0")))); //$NON-NLS-1$
			return t;
		} catch (RuntimeException e) {
			throw new QConnException(qcs, "sinfo: bad thread information \"" + line + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static String field(String[] fields, int index, String dflt) {
		return index < fields.length ? fields[index] : dflt;
	}

	private static long parseUnsigned(String text) {
		return Long.parseUnsignedLong(text);
	}

	/**
	 * QNX thread state for a one-letter state code of the stat line.
	 */
	static int qnxState(String code) {
		switch (code.isEmpty() ? 'R' : code.charAt(0)) {
		case 'R':
			return QNXProcessThread.STATE_RUNNING;
		case 'S':
		case 'I':
			return QNXProcessThread.STATE_CONDVAR;
		case 'D':
		case 'W':
			return QNXProcessThread.STATE_WAIT_PAGE;
		case 'T':
		case 't':
			return QNXProcessThread.STATE_STOPPED;
		case 'Z':
		case 'X':
		case 'x':
			return QNXProcessThread.STATE_DEAD;
		default:
			return QNXProcessThread.STATE_READY;
		}
	}

	/**
	 * QNX scheduling policy (FIFO 1, RR 2, OTHER 3) for a policy number of the stat line (OTHER 0,
	 * FIFO 1, RR 2, BATCH 3, IDLE 5).
	 */
	static int qnxPolicy(int policy) {
		switch (policy) {
		case 1:
			return 1;
		case 2:
			return 2;
		default:
			return 3;
		}
	}

	public synchronized SystemInfoFd[] getProcessFileDescriptorsInfo(int pid) throws IOException {
		sendCommand(SYSINFO_SERVICE_GET_FDS + pid);
		List<SystemInfoFd> result = new ArrayList<SystemInfoFd>();
		for (String line : readLines()) {
			// tokens fd="name"; a name may hold spaces inside its quotes
			int pos = 0;
			while (pos < line.length()) {
				int eq = line.indexOf('=', pos);
				if (eq < 0)
					break;
				String fd = line.substring(pos, eq).trim();
				int end;
				String name;
				if (eq + 1 < line.length() && line.charAt(eq + 1) == '"') {
					end = line.indexOf('"', eq + 2);
					if (end < 0)
						end = line.length();
					name = line.substring(eq + 2, end);
					end++;
				} else {
					end = line.indexOf(' ', eq + 1);
					if (end < 0)
						end = line.length();
					name = line.substring(eq + 1, end);
				}
				try {
					SystemInfoFd info = new SystemInfoFd();
					info.pid = pid;
					info.fd = Integer.parseInt(fd);
					info.name = name;
					result.add(info);
				} catch (NumberFormatException e) {
					throw new QConnException(qcs, "sinfo: bad file descriptor \"" + fd + "\""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				pos = end;
			}
		}
		return result.toArray(new SystemInfoFd[result.size()]);
	}

	public synchronized SystemInfoMmap[] getProcessMmaps(int pid) throws IOException {
		sendCommand(SYSINFO_SERVICE_GET_MMAPS + pid);
		List<String> lines = readLines();
		String processName = "UNKNOWN"; //$NON-NLS-1$
		int first = 0;
		if (!lines.isEmpty() && lines.get(0).trim().startsWith("name=") && lines.get(0).indexOf("vaddr=") < 0) { //$NON-NLS-1$ //$NON-NLS-2$
			processName = unquote(value(lines.get(0).trim()));
			first = 1;
		}
		List<SystemInfoMmap> result = new ArrayList<SystemInfoMmap>();
		String lastName = "UNKNOWN"; //$NON-NLS-1$
		for (int i = first; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.length() == 0)
				continue;
			try {
				result.add(parseMmap(line, processName, lastName));
			} catch (RuntimeException e) {
				throw new QConnException(qcs, "sinfo: bad memory map \"" + line + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			lastName = result.get(result.size() - 1).name;
		}
		return result.toArray(new SystemInfoMmap[result.size()]);
	}

	/**
	 * Parses one mapping line; the name is quoted and may hold spaces.
	 */
	static SystemInfoMmap parseMmap(String line, String processName, String lastName) {
		String name;
		String rest;
		int start = line.indexOf("name=\""); //$NON-NLS-1$
		if (start >= 0) {
			int end = line.indexOf('"', start + 6);
			name = line.substring(start + 6, end);
			rest = line.substring(end + 1);
		} else {
			String[] parts = tokens(line);
			name = unquote(value(parts[0]));
			rest = line.substring(line.indexOf(parts[0]) + parts[0].length());
		}
		String[] fields = tokens(rest);
		SystemInfoMmap mmap = new SystemInfoMmap();
		mmap.vaddr = Long.parseUnsignedLong(value(fields[0]));
		mmap.size = Long.parseLong(value(fields[1]));
		String attr = value(fields[2]) + "----"; //$NON-NLS-1$
		mmap.offset = Long.parseLong(value(fields[3]));
		mmap.inode = (int) Long.parseLong(value(fields[5]));
		mmap.device = mmap.inode == 0 ? 1 : 0;
		// an unnamed mapping continues the previous one
		mmap.name = name.length() == 0 ? lastName : name;
		int flags;
		int slash = mmap.name.lastIndexOf('/');
		if (slash >= 0 && mmap.name.substring(slash + 1).equals(processName)) {
			flags = 0x20; // MAP_ELF
			mmap.device = mmap.inode;
		} else if (mmap.name.equals("[heap]")) { //$NON-NLS-1$
			flags = 0x80000 | 0x2; // MAP_ANON | MAP_PRIVATE
		} else if (mmap.name.equals("[stack]")) { //$NON-NLS-1$
			flags = 0x400000 | 0x1000; // PG_HWMAPPED | MAP_STACK
			if (fields.length > 6)
				mmap.owner = Integer.parseInt(value(fields[6]));
		} else if (mmap.name.startsWith("/")) { //$NON-NLS-1$
			flags = 0x20; // MAP_ELF
		} else {
			flags = 0x80000; // MAP_ANON
		}
		if (attr.charAt(0) == 'r')
			flags |= 0x100; // PROT_READ
		if (attr.charAt(1) == 'w')
			flags |= 0x200; // PROT_WRITE
		if (attr.charAt(2) == 'x')
			flags |= 0x400; // PROT_EXEC
		if (attr.charAt(3) == 's')
			flags |= 1; // MAP_SHARED
		else if (attr.charAt(3) == 'p')
			flags |= 2; // MAP_PRIVATE
		mmap.flags = flags;
		return mmap;
	}

	/**
	 * Returns the arguments of the process, separated by spaces.
	 */
	public synchronized String getProcessArgs(int pid) throws IOException {
		sendCommand(SYSINFO_SERVICE_GET_ARGS + pid);
		StringBuilder result = new StringBuilder();
		for (String line : readLines()) {
			if (result.length() > 0)
				result.append(' ');
			result.append(line);
		}
		return result.toString();
	}

	/**
	 * Returns the environment of the process, one NAME=value per line.
	 */
	public synchronized String getProcessEnv(int pid) throws IOException {
		sendCommand(SYSINFO_SERVICE_GET_ENV + pid);
		StringBuilder result = new StringBuilder();
		for (String line : readLines())
			result.append(line).append('\n');
		return result.toString();
	}

	private String threadValue(String command) throws IOException {
		if (getQConnSocket().getServiceVersion().comparesTo(QCONN_SYSINFO_THRD_CTNL_SUPPORT) < 0)
			throw new UnsupportedOperationException();
		sendCommand(command);
		String line = readLine();
		if ("OK+".equals(line)) //$NON-NLS-1$
			line = readLine();
		else if (line != null && line.regionMatches(true, 0, "error", 0, 5)) //$NON-NLS-1$
			return null;
		if (line == null)
			throw new IOException("EOF"); //$NON-NLS-1$
		return line;
	}

	/**
	 * Returns the thread's run mask, or "-1" when the target cannot tell.
	 */
	public synchronized String getThreadRunmask(int pid, int tid) throws IOException {
		String value = threadValue(SYSINFO_SERVICE_GET_THREAD_RUNMASK + pid + " " + tid); //$NON-NLS-1$
		return value != null ? value : "-1"; //$NON-NLS-1$
	}

	/**
	 * Returns the thread's inherited run mask, or "-1" when the target cannot tell.
	 */
	public synchronized String getThreadInheritedRunmask(int pid, int tid) throws IOException {
		String value = threadValue(SYSINFO_SERVICE_GET_THREAD_INHERITED_RUNMASK + pid + " " + tid); //$NON-NLS-1$
		return value != null ? value : "-1"; //$NON-NLS-1$
	}

	/**
	 * Returns the thread's name, or "" when it has none.
	 */
	public synchronized String getThreadName(int pid, int tid) throws IOException {
		String value = threadValue(SYSINFO_SERVICE_GET_THREAD_NAME + pid + " " + tid); //$NON-NLS-1$
		return value != null ? value : ""; //$NON-NLS-1$
	}
}
