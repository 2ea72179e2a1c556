/*
 * Stand-in for the target's "profiler" service (clients: TargetServiceProfiler of
 * com.alrarix.tools.utils.target and com.alrarix.tools.ide.utils.target), answered from this
 * machine. "select pid N" attaches to process N of this machine and samples the program counter of
 * each of its threads every SAMPLE_MS from /proc/<pid>/task/<tid>/syscall (known while the thread
 * waits in a system call; a thread running in user space shows no counter and gives no sample).
 * The replies are those of service version 1: binary, in the byte order the broker reports, an int
 * status (0 OK) and an int length that counts the 8-byte header, then the payload (on an error
 * the message). Addresses and thread numbers go in 32 and 16 bits as on the target: counters above
 * 4 GiB (shared libraries of this 64-bit machine) cannot be sent and are left out, and a thread is
 * sent as its place among the process's threads (0 for the first). Call arcs need code built for
 * call counting, which the sampled process has not: none are sent. Capabilities are kept as set.
 */
package com.alrarix.tools.target.standin;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

final class ProfilerService {

	static final int SAMPLE_MS = 10;
	private static final int FLAGS_RUNNING = 0x2, FLAGS_EXITED = 0x4, FLAGS_ATTACHED = 0x10, FLAGS_SUPPORTS_SAMPLES = 0x100;

	private final TargetStandIn.Session session;
	private final ByteOrder order = ByteOrder.nativeOrder();
	/** Samples not yet sent: address and thread number. */
	private final List<long[]> samples = new ArrayList<long[]>();
	private volatile int pid = -1;
	private volatile boolean exited;
	private int total;
	private int caps;
	private Thread sampler;

	ProfilerService(TargetStandIn.Session session) {
		this.session = session;
	}

	void run() throws IOException {
		try {
			String line;
			while ((line = session.readLine()) != null) {
				String[] w = line.trim().split("\\s+");
				String cmd = w.length > 1 ? w[0] + " " + w[1] : w[0];
				try {
					if (!command(cmd, w))
						return;
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					error(22, "Bad command");
				}
			}
		} finally {
			pid = -1;
			if (sampler != null)
				sampler.interrupt();
		}
	}

	/** Answers one command; false for quit. */
	private boolean command(String cmd, String[] w) throws IOException {
		switch (cmd) {
		case "quit":
			return false;
		case "select pid":
			int p = Integer.parseInt(w[2]);
			if (!Files.isDirectory(Paths.get("/proc/" + p))) {
				error(3, "No such process");
			} else {
				attach(p);
				reply(ByteBuffer.allocate(0));
			}
			break;
		case "get params":
			reply(ints(pid, flags(), 1000 / SAMPLE_MS, 0, 0, 0));
			break;
		case "get samples":
			sendSamples();
			break;
		case "get arcs":
			reply(ints(0, flags(), 0, -1, 0, 0));
			break;
		case "get capabilities":
			reply(ByteBuffer.wrap((Integer.toHexString(caps) + "\n").getBytes(StandardCharsets.US_ASCII)));
			break;
		case "set capabilities":
			caps = Integer.decode(w[2]);
			reply(ByteBuffer.allocate(0));
			break;
		default:
			error(22, "Unknown command");
		}
		return true;
	}

	private int flags() {
		return pid < 0 ? FLAGS_SUPPORTS_SAMPLES : FLAGS_SUPPORTS_SAMPLES | FLAGS_ATTACHED | (exited ? FLAGS_EXITED : FLAGS_RUNNING);
	}

	private void attach(int p) {
		if (sampler != null)
			sampler.interrupt();
		synchronized (samples) {
			samples.clear();
			total = 0;
		}
		exited = false;
		pid = p;
		sampler = new Thread(() -> sample(p), "profiler " + p);
		sampler.setDaemon(true);
		sampler.start();
	}

	/** Samples the threads of the process until it ends (or becomes a zombie) or another is selected. */
	private void sample(int p) {
		while (pid == p && !Thread.currentThread().isInterrupted()) {
			String stat = Proc.read("/proc/" + p + "/stat");
			if (stat.isEmpty() || "ZX".indexOf(Proc.stat(stat)[2].charAt(0)) >= 0) {
				exited = true;
				return;
			}
			List<String> tids = tids(p);
			for (int i = 0; i < tids.size(); i++) {
				String[] s = Proc.read("/proc/" + p + "/task/" + tids.get(i) + "/syscall").trim().split(" ");
				if (s.length < 3)
					continue;
				long pc = Long.parseUnsignedLong(s[s.length - 1].substring(2), 16);
				if (pc == 0 || pc > 0xffffffffL)
					continue;
				synchronized (samples) {
					samples.add(new long[] { pc, i });
					total++;
				}
			}
			try {
				Thread.sleep(SAMPLE_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static List<String> tids(int p) {
		try (Stream<Path> dirs = Files.list(Paths.get("/proc/" + p + "/task"))) {
			return dirs.map(d -> d.getFileName().toString()).sorted((a, b) -> Integer.parseInt(a) - Integer.parseInt(b)).toList();
		} catch (IOException | RuntimeException e) {
			return List.of();
		}
	}

	/** Buffer size, flags, two unused ints, the number of samples and the total so far; then the samples. */
	private void sendSamples() throws IOException {
		ByteBuffer b;
		synchronized (samples) {
			b = ByteBuffer.allocate(24 + samples.size() * 8).order(order);
			b.putInt(samples.size() * 8).putInt(flags()).putInt(0).putInt(0).putInt(samples.size()).putInt(total);
			for (long[] s : samples)
				b.putInt((int) s[0]).putShort((short) s[1]).putShort((short) 0);
			samples.clear();
		}
		reply(b);
	}

	private ByteBuffer ints(int... values) {
		ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(order);
		for (int v : values)
			b.putInt(v);
		return b;
	}

	private void reply(ByteBuffer payload) throws IOException {
		send(0, payload.array());
	}

	private void error(int status, String message) throws IOException {
		send(status, message.getBytes(StandardCharsets.US_ASCII));
	}

	private void send(int status, byte[] payload) throws IOException {
		session.out.write(ByteBuffer.allocate(8).order(order).putInt(status).putInt(8 + payload.length).array());
		session.out.write(payload);
		session.out.flush();
	}
}
