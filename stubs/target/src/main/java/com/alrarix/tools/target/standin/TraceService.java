/*
 * Stand-in for the target's "trace" service (client: TargetServiceTrace) and the kernel trace
 * logger behind it. This machine's kernel cannot be traced from here, so while logging the
 * stand-in samples /proc every SAMPLE_MS and writes what it sees as kernel events, in the .kev
 * format the System Profiler reads: a text header (date, endianness, CPU count, 1 MHz clock so
 * times are microseconds since the log started, this machine's kernel release), a time event,
 * then per process a create-name event (parent, pid, executable), per thread a create and a name
 * event, and a thread-state event on the CPU the thread last ran on each time a thread's state
 * letter in /proc/<pid>/task/<tid>/stat changes: R running, S/I nanosleep, D waitpage, T/t
 * stopped, Z/X or gone dead. One sampling round is one "iteration". The event filters are
 * acknowledged but not applied. The log goes to the named file of the served folder (then
 * fetched through the file service) or, without a log file, is streamed to the client.
 * Commands are ':'-separated with quoted arguments; replies are "o[:hex]" or "e:message"; data
 * replies are "o:<hex size>" followed by the bytes.
 */
package com.alrarix.tools.target.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

final class TraceService {

	static final int SAMPLE_MS = 20;
	/** The qconn version reported: new logging commands and status codes (0 done, 6 failed). */
	static final int QCONN_VERSION = 650;
	private static final int NOT_PRESENT = 0, READY = 2, RUNNING = 3;
	private static final int CB = 0x40000000, CC = 0x80000000, CE = 0xC0000000;

	private final TargetStandIn.Session session;
	private final ByteOrder order = ByteOrder.nativeOrder();
	/** Events not yet streamed to the client. */
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private volatile int status = NOT_PRESENT;
	private volatile boolean stop;
	private Thread logger;
	private int events;

	TraceService(TargetStandIn.Session session) {
		this.session = session;
	}

	void run() throws IOException {
		try {
			String line;
			while ((line = session.readLine()) != null) {
				List<String> f = FileService.fields(line.trim());
				String cmd = f.get(0);
				if (cmd.equals("p"))
					return;
				String reply;
				try {
					reply = command(cmd, f);
				} catch (IOException | RuntimeException e) {
					reply = "e:" + (e.getMessage() != null ? e.getMessage() : e.toString()).replace(':', ' ');
				}
				if (reply != null)
					session.reply(reply);
			}
		} finally {
			stopLogging();
		}
	}

	private String command(String cmd, List<String> f) throws IOException {
		switch (cmd) {
		case "a":
			status = READY;
			return "o";
		case "b": case "c": case "d": case "e": case "f": case "g": case "h": case "i": case "j": case "k": case "r":
			return "o";
		case "s":
			// type, iterations, seconds, milliseconds, log file?, log file, info file?, info file
			startLogging(Integer.parseInt(f.get(1)), Integer.parseInt(f.get(2)), Integer.parseInt(f.get(3)) * 1000L + Integer.parseInt(f.get(4)),
					Boolean.parseBoolean(f.get(5)) ? f.get(6) : null, Boolean.parseBoolean(f.get(7)) ? f.get(8) : null);
			return "o";
		case "l":
			// iterations, seconds, milliseconds[, log file]: a time limit wins over iterations
			long ms = Integer.parseInt(f.get(2)) * 1000L + Integer.parseInt(f.get(3));
			startLogging(ms > 0 ? 1 : 0, Integer.parseInt(f.get(1)), ms, f.size() > 4 ? f.get(4) : null, null);
			return "o";
		case "q":
			synchronized (pending) {
				return "o:" + Integer.toHexString(status == NOT_PRESENT && pending.size() > 0 ? RUNNING : status);
			}
		case "t":
			return "o:" + Integer.toHexString(QCONN_VERSION);
		case "u":
			return "o:\"" + System.getProperty("os.version") + "-instr\"";
		case "v":
			return data(header(), Integer.parseInt(f.get(1)));
		case "m":
			return events(Integer.parseInt(f.get(2)));
		case "n":
		case "o":
			stopLogging();
			status = NOT_PRESENT;
			return "o:0";
		default:
			return "e:Unknown command";
		}
	}

	/** Sends up to max bytes as "o:<hex size>" and the bytes; writes the reply itself. */
	private String data(byte[] b, int max) throws IOException {
		int n = Math.min(b.length, max);
		session.write("o:" + Integer.toHexString(n) + "\n");
		session.out.write(b, 0, n);
		session.out.flush();
		return null;
	}

	/** Whole events waiting to be streamed, up to max bytes; waits a little when there are none. */
	private String events(int max) throws IOException {
		byte[] b;
		for (int i = 0; i < 10 && status == RUNNING && pending.size() == 0; i++)
			sleep(SAMPLE_MS);
		synchronized (pending) {
			byte[] all = pending.toByteArray();
			int n = Math.min(all.length, max & ~0xf);
			b = java.util.Arrays.copyOf(all, n);
			pending.reset();
			pending.write(all, n, all.length - n);
		}
		return data(b, b.length);
	}

	private synchronized void startLogging(int type, int iterations, long millis, String logFile, String infoFile) throws IOException {
		stopLogging();
		final OutputStream out;
		if (logFile != null) {
			Path p = session.target.map(logFile);
			Files.createDirectories(p.getParent());
			out = Files.newOutputStream(p);
			out.write(header());
		} else {
			out = null;
		}
		final Path info = infoFile != null ? session.target.map(infoFile) : null;
		final long limit = type == 1 ? millis : 0;
		final int rounds = type == 0 ? Math.max(iterations, 1) : Integer.MAX_VALUE;
		stop = false;
		events = 0;
		status = RUNNING;
		logger = new Thread(() -> log(out, info, limit, rounds), "tracelogger");
		logger.setDaemon(true);
		logger.start();
	}

	private void stopLogging() {
		Thread t = logger;
		if (t != null) {
			stop = true;
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			logger = null;
		}
	}

	/** The logger thread: samples /proc until the time or the number of rounds is used up. */
	private void log(OutputStream out, Path info, long limit, int rounds) {
		long start = System.nanoTime();
		Map<Integer, Character> states = new HashMap<Integer, Character>();
		Map<Integer, Integer> owners = new HashMap<Integer, Integer>();
		Set<Integer> processes = new HashSet<Integer>();
		try {
			emit(out, event(0x0401, 0, 0, 0), 0);
			for (int round = 0; round < rounds && !stop; round++) {
				int time = (int) ((System.nanoTime() - start) / 1000);
				if (limit > 0 && time >= limit * 1000)
					break;
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				Set<Integer> seen = new HashSet<Integer>();
				for (int pid : Proc.pids()) {
					String[] ps;
					try {
						ps = Proc.stat(Proc.text("/proc/" + pid + "/stat"));
					} catch (IOException e) {
						continue;
					}
					if (processes.add(pid))
						b.write(combined(0x10c0, time, Integer.parseInt(ps[3]), pid, Proc.name(pid, ps[1])));
					for (int tid : tids(pid)) {
						String[] ts;
						try {
							ts = Proc.stat(Proc.text("/proc/" + pid + "/task/" + tid + "/stat"));
						} catch (IOException e) {
							continue;
						}
						seen.add(tid);
						char state = ts[2].charAt(0);
						Character old = states.put(tid, state);
						if (old == null) {
							owners.put(tid, pid);
							b.write(event(0x1018, time, pid, tid));
							b.write(combined(0x1140, time, pid, tid, ts[1]));
						}
						if (old == null || old != state)
							b.write(event(0x1000 | state(state) | cpu(ts), time, pid, tid));
					}
				}
				for (Integer tid : new HashSet<Integer>(states.keySet())) {
					if (!seen.contains(tid)) {
						states.remove(tid);
						b.write(event(0x1000, time, owners.remove(tid), tid));
					}
				}
				emit(out, b.toByteArray(), b.size() / 16);
				sleep(SAMPLE_MS);
			}
			if (info != null) {
				Files.createDirectories(info.getParent());
				Files.write(info, ("TRACE_EVENTS::" + events + "\nTRACE_BUFFERS_LOST::0\nTRACE_DURATION_USEC::"
						+ (System.nanoTime() - start) / 1000 + "\n").getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			status = 6;
			return;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				status = 6;
			}
		}
		status = NOT_PRESENT;
	}

	private void emit(OutputStream out, byte[] b, int n) throws IOException {
		events += n;
		if (out != null) {
			out.write(b);
		} else {
			synchronized (pending) {
				pending.write(b);
			}
		}
	}

	private static List<Integer> tids(int pid) {
		try (Stream<Path> dirs = Files.list(Paths.get("/proc/" + pid + "/task"))) {
			return dirs.map(p -> Integer.valueOf(p.getFileName().toString())).sorted().toList();
		} catch (IOException | RuntimeException e) {
			return List.of();
		}
	}

	/** The QNX thread state for a /proc state letter. */
	private static int state(char c) {
		switch (c) {
		case 'R':
			return 1;
		case 'D':
			return 9;
		case 'T':
		case 't':
			return 3;
		case 'Z':
		case 'X':
			return 0;
		default:
			return 12;
		}
	}

	/** The CPU bits of the header: the CPU the thread last ran on (stat field 39). */
	private static int cpu(String[] stat) {
		return stat.length > 38 ? (Integer.parseInt(stat[38]) & 0x3f) << 24 : 0;
	}

	private byte[] event(int header, int time, int d1, int d2) {
		return ByteBuffer.allocate(16).order(order).putInt(header).putInt(time).putInt(d1).putInt(d2).array();
	}

	/** An event with a name: two ints then the NUL-ended name, in 8-byte blocks CB, CC..., CE. */
	private byte[] combined(int header, int time, int d1, int d2, String name) {
		byte[] s = name.getBytes(StandardCharsets.UTF_8);
		int len = 8 + (s.length / 8 + 1) * 8;
		ByteBuffer payload = ByteBuffer.allocate(len).order(order).putInt(d1).putInt(d2).put(s);
		ByteBuffer b = ByteBuffer.allocate(len * 2).order(order);
		for (int off = 0; off < len; off += 8) {
			int structure = off == 0 ? CB : off + 8 == len ? CE : CC;
			b.putInt(structure | header).putInt(time).put(payload.array(), off, 8);
		}
		return b.array();
	}

	private byte[] header() {
		String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US).format(new Date());
		return ("TRACE_HEADER_BEGIN::TRACE_DATE::" + date + "TRACE_LITTLE_ENDIAN::"
				+ (order == ByteOrder.LITTLE_ENDIAN ? "TRUE" : "FALSE") + "TRACE_CPU_NUM::" + Runtime.getRuntime().availableProcessors()
				+ "TRACE_CYCLES_PER_SEC::1000000TRACE_SYSPAGE_LEN::0TRACE_SYS_RELEASE::" + System.getProperty("os.version")
				+ "TRACE_HEADER_END::").getBytes(StandardCharsets.US_ASCII);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
