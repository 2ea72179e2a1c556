/*
 * Stand-in for the target's process services, answered from this machine: "sinfo" (system,
 * processes, threads, memory maps, descriptors, arguments, environment; client
 * TargetServiceSysInfo), "meminfo" (heap figures; client TargetServiceMallocInfo), "cntl" (signals,
 * run masks, thread names and priorities through kill, taskset and chrt; client TargetServiceCntl),
 * "launcher" (starts processes and relays their output; client TargetServiceLaunch) and the
 * broker's "Cmd Gdbserver" and "Cmd PDEBUG" (client TargetServiceBroker). The target's debug agent
 * (pdebug) is this machine's gdbserver, speaking gdb's remote protocol on the connection; the
 * target has one when the served folder holds usr/bin/pdebug (a placeholder). A program started held
 * is stopped just after its exec (HOLD traces it there), so that a debugger attached to it finds the
 * program itself.
 */
package com.alrarix.tools.target.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

final class ProcessServices {

	/** Signal names by QNX signal number; 41 and up are SIGRTMIN+n. */
	private static final List<String> SIGNALS = Arrays.asList(null, "HUP", "INT", "QUIT", "ILL", "TRAP", "ABRT", "EMT", "FPE", "KILL", "BUS",
			"SEGV", "SYS", "PIPE", "ALRM", "TERM", "USR1", "USR2", "CHLD", "PWR", "WINCH", "URG", "IO", "STOP", "TSTP", "CONT", "TTIN", "TTOU",
			"VTALRM", "PROF", "XCPU", "XFSZ");
	private static final int SIGRTMIN = 41;
	private static final int SPAWN_HOLD = 0x8000;
	private static final int NAME_LENGTH = 128;
	/** The target's debug agent: gdbserver, on the connection, for any number of processes. */
	private static final List<String> PDEBUG = Arrays.asList("gdbserver", "--multi", "stdio");
	/**
	 * Starts its arguments as its child, in a process group of its own (the one gdbserver interrupts),
	 * traced (PTRACE_TRACEME) to their exec and let go there stopped (PTRACE_DETACH with SIGSTOP), and
	 * ends as the child ends.
	 */
	private static final String HOLD = "import ctypes, os, signal, sys\n" + "libc = ctypes.CDLL(None)\n" + "pid = os.fork()\n"
			+ "if pid == 0:\n\tos.setpgid(0, 0)\n\tlibc.ptrace(0, 0, None, None)\n\ttry:\n\t\tos.execvp(sys.argv[1], sys.argv[1:])\n\tfinally:\n\t\tos._exit(127)\n"
			+ "st = os.waitpid(pid, 0)[1]\n" + "if os.WIFSTOPPED(st):\n\tlibc.ptrace(17, pid, None, ctypes.c_void_p(signal.SIGSTOP))\n\tst = os.waitpid(pid, 0)[1]\n"
			+ "sys.exit(os.WEXITSTATUS(st) if os.WIFEXITED(st) else 128 + os.WTERMSIG(st))\n";

	private final TargetStandIn.Session session;
	private final String service;
	private final Map<String, String> env = new HashMap<String, String>(System.getenv());
	private Path cwd;
	private Process held;
	private long heldPid;

	ProcessServices(TargetStandIn.Session session, String service) {
		this.session = session;
		this.service = service;
		this.cwd = session.target.root;
	}

	void run() throws IOException {
		String line;
		while ((line = session.readLine()) != null) {
			line = line.trim();
			try {
				switch (service) {
				case "sinfo":
					sinfo(line);
					break;
				case "meminfo":
					meminfo(Integer.parseInt(line));
					break;
				case "cntl":
					String error;
					try {
						error = cntl(line.split("\\s+"), line);
					} catch (IOException e) {
						error = e.getMessage() != null ? e.getMessage() : e.toString();
					}
					session.reply(error == null ? "OK" : "error " + error);
					break;
				default:
					if (launcher(line))
						return;
				}
			} catch (NumberFormatException | IndexOutOfBoundsException e) {
				session.reply("error Bad command");
			}
		}
	}

	// ---- sinfo

	private void sinfo(String line) throws IOException {
		String[] w = line.split("\\s+");
		String cmd = w.length > 1 ? w[1] : "";
		try {
			if (cmd.equals("sysinfo")) {
				session.reply(systemInfo());
			} else if (cmd.equals("pids")) {
				session.out.write(processes());
				session.out.flush();
				return;
			} else if (cmd.equals("tids")) {
				Path task = Paths.get("/proc", w[2], "task");
				// a thread that ends while the list is read is left out
				for (String tid : sorted(task)) {
					String stat = Proc.read(task.resolve(tid).resolve("stat").toString()).trim();
					if (!stat.isEmpty())
						session.reply(stat);
				}
			} else if (cmd.equals("fds")) {
				Path fd = Paths.get("/proc", w[2], "fd");
				StringBuilder b = new StringBuilder();
				for (String n : sorted(fd))
					b.append(b.length() > 0 ? " " : "").append(n).append("=\"").append(link(fd.resolve(n))).append('"');
				if (b.length() > 0)
					session.reply(b.toString());
			} else if (cmd.equals("mmaps")) {
				memoryMaps(Integer.parseInt(w[2]));
			} else if (cmd.equals("args") || cmd.equals("env")) {
				String text = Proc.text("/proc/" + w[2] + (cmd.equals("args") ? "/cmdline" : "/environ"));
				for (String s : text.split("\0"))
					if (!s.isEmpty())
						session.reply(s.replace('\n', ' '));
			} else if (cmd.equals("threadrunmask") || cmd.equals("threadinheritrunmask") || cmd.equals("thread")) {
				threadValue(w);
				return;
			} else {
				session.reply("error Unknown command");
				return;
			}
			session.reply("OK");
		} catch (IOException e) {
			session.reply("error " + (Files.exists(Paths.get("/proc", w.length > 2 ? w[2] : "-")) ? "Permission denied" : "No such process"));
		}
	}

	/** cpus, one speed per CPU, total and free memory, total and idle jiffies, boot time, jiffy. */
	private static String systemInfo() {
		String cpuinfo = Proc.read("/proc/cpuinfo");
		List<String> mhz = new ArrayList<String>();
		int cpus = 0;
		for (String l : cpuinfo.split("\n")) {
			if (l.startsWith("processor"))
				cpus++;
			else if (l.startsWith("cpu MHz"))
				mhz.add(l.substring(l.indexOf(':') + 1).trim());
		}
		cpus = Math.max(cpus, 1);
		StringBuilder b = new StringBuilder("cpus=" + cpus);
		for (int i = 0; i < cpus; i++) {
			String speed = i < mhz.size() ? mhz.get(i) : null;
			if (speed == null) {
				String khz = Proc.read("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq").trim();
				speed = khz.isEmpty() ? "0" : Long.toString(Long.parseLong(khz) / 1000);
			}
			b.append(" speed").append(i).append('=').append(speed);
		}
		String meminfo = Proc.read("/proc/meminfo");
		b.append(" total_mem=").append(Long.parseLong(Proc.words(meminfo, "MemTotal")[0]) * 1024);
		b.append(" free_mem=").append(Long.parseLong(Proc.words(meminfo, "MemAvailable")[0]) * 1024);
		long total = 0, idle = 0;
		String boot = "0";
		for (String l : Proc.read("/proc/stat").split("\n")) {
			String[] w = l.split("\\s+");
			if (w[0].equals("cpu")) {
				for (int i = 1; i <= Math.min(8, w.length - 1); i++)
					total += Long.parseLong(w[i]);
				idle = Long.parseLong(w[4]) + Long.parseLong(w[5]);
			} else if (w[0].equals("btime")) {
				boot = w[1];
			}
		}
		b.append(" total_time=").append(total).append(" idle_time=").append(idle);
		b.append(" boot_time=").append(boot).append(" jiffy=").append(Proc.JIFFY_MS);
		return b.toString();
	}

	/** The binary reply of get pids: header of 7 ints, then one record per process. */
	private static byte[] processes() throws IOException {
		List<ByteBuffer> records = new ArrayList<ByteBuffer>();
		for (int pid : Proc.pids()) {
			try {
				records.add(process(pid));
			} catch (IOException | RuntimeException e) {
				// gone meanwhile
			}
		}
		int size = records.isEmpty() ? 0 : records.get(0).capacity();
		ByteBuffer b = ByteBuffer.allocate(28 + records.size() * size).order(ByteOrder.nativeOrder());
		b.putInt(1).putInt(0).putInt(records.size() * size).putInt(0).putInt(records.size()).putInt(0).putInt(0);
		for (ByteBuffer r : records)
			b.put(r.array());
		return b.array();
	}

	private static ByteBuffer process(int pid) throws IOException {
		String[] s = Proc.stat(Proc.text("/proc/" + pid + "/stat"));
		String status = Proc.text("/proc/" + pid + "/status");
		String[] uid = Proc.words(status, "Uid");
		String[] gid = Proc.words(status, "Gid");
		String[] fds = Paths.get("/proc/" + pid + "/fd").toFile().list();
		ByteBuffer b = ByteBuffer.allocate(8 * 4 + 2 * 8 + 6 * 4 + 3 * 8 + 4 * 4 + 5 * 8 + 4 * 4 + NAME_LENGTH).order(ByteOrder.nativeOrder());
		b.putInt(pid).putInt(num(s[3])).putInt((int) num(s[8])).putInt(Integer.parseInt(Proc.words(status, "Umask")[0], 8));
		b.putInt(0).putInt(0).putInt(num(s[4])).putInt(num(s[5]));
		b.putLong(Long.parseUnsignedLong(s[25])).putLong(Long.parseUnsignedLong(s[27]));
		b.putInt(num(uid[0])).putInt(num(gid[0])).putInt(num(uid[1])).putInt(num(gid[1])).putInt(num(uid[2])).putInt(num(gid[2]));
		b.putLong(Long.parseUnsignedLong(s[32])).putLong(0).putLong(Long.parseUnsignedLong(s[30]));
		b.putInt(0).putInt(fds != null ? fds.length : 0).putInt(num(s[19])).putInt(0);
		b.putLong(Long.parseLong(s[21])).putLong(Long.parseLong(s[13])).putLong(Long.parseLong(s[14]));
		b.putLong(Long.parseLong(s[15])).putLong(Long.parseLong(s[16]));
		b.putInt(uint(Long.parseUnsignedLong(s[26]) - Long.parseUnsignedLong(s[25])));
		b.putInt(uint(Long.parseLong(Proc.words(status, "VmData")[0]) * 1024));
		b.putInt(uint(Long.parseLong(Proc.words(status, "VmStk")[0]) * 1024));
		b.putInt(0);
		byte[] name = Proc.name(pid, s[1]).getBytes(StandardCharsets.UTF_8);
		b.put(name, 0, Math.min(name.length, NAME_LENGTH - 1));
		return b;
	}

	private static int num(String s) {
		return (int) Long.parseLong(s);
	}

	private static int uint(long v) {
		return (int) Math.min(v, 0xffffffffL);
	}

	private void memoryMaps(int pid) throws IOException {
		String maps = Proc.text("/proc/" + pid + "/maps");
		String name = Proc.name(pid, "");
		session.reply("name=" + name.substring(name.lastIndexOf('/') + 1));
		for (String l : maps.split("\n")) {
			if (l.isEmpty())
				continue;
			String[] f = l.trim().split("\\s+", 6);
			String[] range = f[0].split("-");
			long start = Long.parseUnsignedLong(range[0], 16);
			String path = f.length > 5 ? f[5] : "";
			session.reply("name=\"" + path + "\" vaddr=" + Long.toUnsignedString(start) + " size=" + (Long.parseUnsignedLong(range[1], 16) - start)
					+ " attr=" + f[1] + " offset=" + Long.parseUnsignedLong(f[2], 16) + " device=" + f[3] + " inode=" + f[4]
					+ (path.equals("[stack]") ? " owner=" + pid : ""));
		}
	}

	/** Run masks and thread names: OK+ and the value, or Error. */
	private void threadValue(String[] w) throws IOException {
		int at = w[1].equals("thread") ? 3 : 2;
		Path task = Paths.get("/proc", w[at], "task", w[at + 1]);
		try {
			String value = w[1].equals("thread") ? Proc.text(task.resolve("comm").toString()).trim()
					: Proc.cpus(Proc.words(Proc.text(task.resolve("status").toString()), "Cpus_allowed_list")[0]);
			session.reply("OK+");
			session.reply(value);
		} catch (IOException e) {
			session.reply("Error");
		}
	}

	private static List<String> sorted(Path dir) throws IOException {
		List<String> names = new ArrayList<String>();
		try (Stream<Path> s = Files.list(dir)) {
			s.forEach(p -> names.add(p.getFileName().toString()));
		}
		names.sort((a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
		return names;
	}

	private static String link(Path p) {
		try {
			return Files.readSymbolicLink(p).toString();
		} catch (IOException e) {
			return "";
		}
	}

	// ---- meminfo

	/** Heap figures of the process from its [heap] mappings in smaps. */
	private void meminfo(int pid) throws IOException {
		try {
			String smaps = Proc.text("/proc/" + pid + "/smaps");
			long size = 0, rss = 0, heaps = 0;
			boolean heap = false;
			for (String l : smaps.split("\n")) {
				if (l.matches("^[0-9a-f]+-[0-9a-f]+ .*")) {
					heap = l.endsWith("[heap]");
					heaps += heap ? 1 : 0;
				} else if (heap && l.startsWith("Size:")) {
					size += Long.parseLong(Proc.words(l, "Size")[0]) * 1024;
				} else if (heap && l.startsWith("Rss:")) {
					rss += Long.parseLong(Proc.words(l, "Rss")[0]) * 1024;
				}
			}
			session.reply("malloc_stats:");
			session.reply("0 " + (size - rss) + " 0 0 0 " + rss + " " + heaps + " 0 " + size + " 0 0 0 0 0 0");
		} catch (IOException e) {
			session.reply("error No such process");
		}
		session.reply("%%END");
	}

	// ---- cntl

	/** Runs a cntl command; returns null, or the error text. */
	private static String cntl(String[] w, String line) throws IOException {
		if (w[0].equals("kill")) {
			int signo = Integer.parseInt(w[2]);
			if (signo == 0) // no signal: only whether the process is there
				return runTool("kill", "-s", "0", w[1]);
			String name = signo >= SIGRTMIN ? "RTMIN+" + (signo - SIGRTMIN) : signo < SIGNALS.size() ? SIGNALS.get(signo) : null;
			return name == null ? "Invalid argument" : runTool("kill", "-s", name, w[1]);
		}
		if (w.length < 5 || !w[0].equals("set"))
			return "Unknown command";
		if (w[1].equals("runmask") || (w[1].equals("inherited") && w[2].equals("runmask"))) {
			int at = w[1].equals("runmask") ? 2 : 3;
			String id = w[at + 1].equals("0") ? w[at] : w[at + 1];
			String cores = String.join(",", Arrays.copyOfRange(w, at + 2, w.length));
			return runTool("taskset", w[at + 1].equals("0") ? "-apc" : "-pc", cores, id);
		}
		if (w[1].equals("thread") && w[2].equals("name")) {
			String name = line.split("\\s+", 6)[5];
			Files.write(Paths.get("/proc", w[3], "task", w[4].equals("0") ? w[3] : w[4], "comm"), name.getBytes(StandardCharsets.UTF_8));
			return null;
		}
		if (w[1].equals("thread") && w[2].equals("prio") && w.length > 6) {
			String id = w[5].equals("0") ? w[4] : w[5];
			String policy = w.length > 7 ? w[7] : null;
			if (policy == null) {
				String current = Proc.stat(Proc.text("/proc/" + w[4] + "/task/" + id + "/stat"))[40];
				policy = current.equals("1") ? "f" : current.equals("2") ? "r" : "o";
			}
			String prio = policy.equals("o") ? "0" : w[6];
			return runTool("chrt", w[5].equals("0") ? "-ap" : "-p", "-" + policy, prio, id);
		}
		return "Unknown command";
	}

	// ---- launcher

	/** Handles a launcher command; returns true when the connection went to a process. */
	private boolean launcher(String line) throws IOException {
		if (line.equals("getenv")) {
			for (Map.Entry<String, String> e : env.entrySet())
				session.reply(e.getKey() + "=" + e.getValue());
			session.reply("OK");
		} else if (line.startsWith("setenv ")) {
			String assignment = line.substring(7);
			int eq = assignment.indexOf('=');
			String value = assignment.substring(eq + 1).replaceAll("^\"(.*)\"$", "$1");
			if (value.isEmpty())
				env.remove(assignment.substring(0, eq));
			else
				env.put(assignment.substring(0, eq), value);
			session.reply("OK");
		} else if (line.equals("set nopty")) {
			session.reply("OK");
		} else if (line.startsWith("chdir ")) {
			Path dir = session.target.map(line.substring(6).trim());
			if (Files.isDirectory(dir))
				cwd = dir;
			session.reply(Files.isDirectory(dir) ? "OK" : "error No such file or directory");
		} else if (line.startsWith("start")) {
			return start(line);
		} else if (line.equals("continue")) {
			if (held == null) {
				session.reply("error Process not stopped");
				return false;
			}
			String error = runTool("kill", "-s", "CONT", Long.toString(heldPid));
			session.reply(error == null ? "OK" : "error " + error);
			if (error == null)
				relay(held);
			return error == null;
		} else if (line.startsWith("getexitcode ")) {
			String pid = line.substring(12).trim();
			Integer st = session.target.exitStatus.get(Integer.valueOf(pid));
			session.reply(st != null ? "e:" + st : Files.exists(Paths.get("/proc", pid)) ? "error Process still running" : "error No such process");
		} else {
			session.reply("error Unknown command");
		}
		return false;
	}

	/** start[/flags hex] cmd argv0 args... */
	private boolean start(String line) throws IOException {
		int flags = 0;
		String rest = line.substring(line.indexOf(' ') + 1);
		if (line.startsWith("start/flags ")) {
			flags = Integer.parseInt(rest.substring(0, rest.indexOf(' ')), 16);
			rest = rest.substring(rest.indexOf(' ') + 1);
		}
		List<String> words = words(rest);
		Path mapped = session.target.map(words.get(0));
		List<String> command = new ArrayList<String>();
		if ((flags & SPAWN_HOLD) != 0)
			command.addAll(Arrays.asList("python3", "-c", HOLD));
		command.add(Files.isRegularFile(mapped) ? mapped.toString() : words.get(0));
		if (words.size() > 2)
			command.addAll(words.subList(2, words.size()));
		if (words.get(0).replaceFirst("^/usr/bin/", "").equals("pdebug") && hasPdebug(session))
			command = PDEBUG;
		ProcessBuilder pb = new ProcessBuilder(command).directory(cwd.toFile()).redirectErrorStream(true);
		pb.environment().clear();
		pb.environment().putAll(env);
		// the program's gcov data files (under GCOV_PREFIX, a target path) land in the served folder
		String gcovPrefix = env.get("GCOV_PREFIX");
		if (gcovPrefix != null && gcovPrefix.startsWith("/"))
			pb.environment().put("GCOV_PREFIX", session.target.map(gcovPrefix).toString());
		// and so does the trace the profiling library writes (QPROF_FILE, a target path)
		String qprofFile = env.get("QPROF_FILE");
		if (qprofFile != null && qprofFile.startsWith("/"))
			pb.environment().put("QPROF_FILE", session.target.map(qprofFile).toString());
		Process p;
		try {
			p = pb.start();
		} catch (IOException e) {
			session.reply("error No such file or directory");
			return false;
		}
		String pid = Long.toString((flags & SPAWN_HOLD) != 0 ? heldProgram(p) : p.pid());
		if (pid.equals("0")) {
			p.destroy();
			session.reply("error No such file or directory");
			return false;
		}
		Map<Integer, Integer> exitStatus = session.target.exitStatus;
		p.onExit().thenAccept(ended -> exitStatus.put(Integer.valueOf(pid), Integer.valueOf(status(ended.exitValue()))));
		session.reply("OK " + pid);
		if ((flags & SPAWN_HOLD) != 0) {
			held = p;
			heldPid = Long.parseLong(pid);
			return false;
		}
		relay(p);
		if (command == PDEBUG) // the debug agent ends with its connection
			p.destroy();
		return true;
	}

	/** The process id of the program HOLD started, once it is stopped just after its exec; 0 when it never got there. */
	private static long heldProgram(Process hold) {
		for (int i = 0; i < 250 && hold.isAlive(); i++) {
			long pid = hold.children().findFirst().map(ProcessHandle::pid).orElse(0L);
			String stat = Proc.read("/proc/" + pid + "/stat");
			if (pid != 0 && !stat.isEmpty() && Proc.stat(stat)[2].equals("T"))
				return pid;
			sleep(20);
		}
		return 0;
	}

	/** Splits at spaces outside double quotes; inside them \" is a quote and \n a new line. */
	private static List<String> words(String text) {
		List<String> result = new ArrayList<String>();
		StringBuilder b = null;
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ' && !quoted) {
				if (b != null)
					result.add(b.toString());
				b = null;
				continue;
			}
			if (b == null)
				b = new StringBuilder();
			if (c == '"')
				quoted = !quoted;
			else if (c == '\\' && quoted && i + 1 < text.length() && (text.charAt(i + 1) == '"' || text.charAt(i + 1) == 'n'))
				b.append(text.charAt(++i) == 'n' ? '\n' : '"');
			else
				b.append(c);
		}
		if (b != null)
			result.add(b.toString());
		return result;
	}

	/**
	 * Hands the connection to the process: its output goes to the client, the client's bytes to
	 * its input. When it ends, the connection closes.
	 */
	private void relay(Process p) {
		Thread pump = new Thread(() -> {
			byte[] buf = new byte[4096];
			try (InputStream o = p.getInputStream()) {
				int n;
				while ((n = o.read(buf)) > 0) {
					session.out.write(buf, 0, n);
					session.out.flush();
				}
			} catch (IOException e) {
				// client gone
			}
			p.onExit().join();
			session.close();
		}, "target process " + p.pid());
		pump.setDaemon(true);
		pump.start();
		try (OutputStream stdin = p.getOutputStream()) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = session.in.read(buf)) > 0) {
				stdin.write(buf, 0, n);
				stdin.flush();
			}
		} catch (IOException e) {
			// process or client gone
		}
	}

	/** Wait status: exit code << 8, or the QNX number of the signal that ended the process. */
	private static int status(int exitValue) {
		if (exitValue <= 128)
			return exitValue << 8;
		String name = toolOutput("kill", "-l", Integer.toString(exitValue - 128));
		if (name != null && name.startsWith("RTMIN+"))
			return SIGRTMIN + Integer.parseInt(name.substring(6));
		int qnx = SIGNALS.indexOf(name);
		return qnx > 0 ? qnx : exitValue << 8;
	}

	private static boolean hasPdebug(TargetStandIn.Session session) {
		return Files.isRegularFile(session.target.map("/usr/bin/pdebug"));
	}

	/**
	 * Broker commands "Cmd Gdbserver ..." and "Cmd PDEBUG" (no reply; the connection goes to the
	 * target's debug agent, or closes when it has none): true when the connection went to gdbserver.
	 */
	static boolean brokerCommand(TargetStandIn.Session session, String cmd) throws IOException {
		List<String> w = new ArrayList<String>(Arrays.asList(cmd.split("\\s+")));
		if (w.get(0).equals("PDEBUG") && hasPdebug(session)) {
			Process agent = new ProcessBuilder(PDEBUG).start();
			new ProcessServices(session, "broker").relay(agent);
			agent.destroy(); // with its connection
			return true;
		}
		if (!w.get(0).equals("Gdbserver"))
			return w.get(0).equals("PDEBUG"); // Telnet: the client reads no reply
		w.remove("?pty?");
		List<String> command = new ArrayList<String>(Arrays.asList("gdbserver", "stdio"));
		if (w.contains("--attach"))
			command.add(1, w.remove(w.indexOf("--attach")));
		command.addAll(w.subList(1, w.size()));
		Process p;
		try {
			p = new ProcessBuilder(command).start();
		} catch (IOException e) {
			session.reply("error gdbserver not found");
			return false;
		}
		session.reply("OK " + p.pid());
		new ProcessServices(session, "broker").relay(p);
		return true;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs one of this machine's tools; null on success, else its first line of output. */
	static String runTool(String... command) {
		String out = exec(command);
		if (out != null && out.startsWith("\0"))
			return null;
		String msg = out == null || out.isEmpty() ? command[0] + " failed" : out.split("\n")[0];
		return msg.replaceFirst("^" + command[0] + ": ", "");
	}

	/** The output of a tool that succeeded, trimmed; else null. */
	static String toolOutput(String... command) {
		String out = exec(command);
		return out != null && out.startsWith("\0") ? out.substring(1).trim() : null;
	}

	/** Output of the command, prefixed by NUL when it exited with 0; null when it did not run. */
	private static String exec(String... command) {
		try {
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			p.getInputStream().transferTo(b);
			String out = b.toString(StandardCharsets.UTF_8);
			return p.waitFor() == 0 ? "\0" + out : out;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
