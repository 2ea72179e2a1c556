/*
 * Stand-in for the target device's qconn agent. A TCP server on 127.0.0.1 that speaks the target
 * protocol of the client classes in com.alrarix.tools.utils.target and
 * com.alrarix.tools.ide.utils.target: the QCONN greeting, the broker commands (info, target,
 * service ?, version, service, Cmd), then the file, cntl, sinfo, meminfo and launcher services.
 * The trace service (TraceService) logs this machine's processes and threads as kernel events.
 * The profiler service (ProfilerService) samples the program counter of a process of this machine.
 * It answers from this machine: the files of the folder it serves (the target's "/"), the
 * processes and memory figures of /proc, and processes it starts with this machine's tools.
 *
 * java -jar stubs/target/target/target-stand-in.jar [--port N] [--root DIR]
 * (--os NAME: the OS it tells the IDE it runs, default nto; it runs this machine's, e.g. linux)
 */
package com.alrarix.tools.target.standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TargetStandIn implements Closeable {

	/** Services and the versions the broker reports for them. */
	static final Map<String, String> VERSIONS = new LinkedHashMap<String, String>();
	static {
		VERSIONS.put("file", "1.2");
		VERSIONS.put("cntl", "1.1");
		VERSIONS.put("sinfo", "1.2");
		VERSIONS.put("meminfo", "1.0");
		VERSIONS.put("launcher", "1.2");
		VERSIONS.put("trace", "1.0");
		VERSIONS.put("memevent", "1.0");
		// version 1: the binary replies all the profiler clients read
		VERSIONS.put("profiler", "1.0");
	}
	static final String BROKER_VERSION = "1.1";
	/** The OS named by --os, told instead of nto. */
	static String os;

	private final ServerSocket server;
	final Path root;
	/** Wait statuses (exit code << 8 | QNX signal) of processes started by the launcher. */
	final Map<Integer, Integer> exitStatus = new ConcurrentHashMap<Integer, Integer>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	/**
	 * Listens on 127.0.0.1 at the given port (0 for a free one), serving the given folder as the
	 * target's file system.
	 */
	public TargetStandIn(int port, Path root) throws IOException {
		this.root = root.toAbsolutePath().normalize();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts accepting connections on a background thread. */
	public TargetStandIn start() {
		Thread t = new Thread(this::run, "target stand-in " + getPort());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Accepts connections until closed; each one gets its own thread. */
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				clients.add(socket);
				Thread t = new Thread(() -> new Session(this, socket).run(), "target session " + socket.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	public void close() throws IOException {
		server.close();
		for (Socket s : clients)
			s.close();
	}

	/** Maps a target path into the served folder; ".." never leaves it. */
	Path map(String targetPath) {
		String rel = targetPath.replaceFirst("^/+", "");
		Path p = root.resolve(rel).normalize();
		return p.startsWith(root) ? p : root;
	}

	/** The target path of a path inside the served folder. */
	String targetPath(Path p) {
		return "/" + root.relativize(p).toString().replace('\\', '/');
	}

	/** The broker's info line: KEY=VALUE tokens, values with spaces quoted. */
	String info() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("HOSTNAME", Proc.read("/proc/sys/kernel/hostname").trim());
		m.put("NUM_SRVCS", Integer.toString(VERSIONS.size()));
		m.put("ENDIAN", ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? "le" : "be");
		String arch = System.getProperty("os.arch");
		String machine = arch.equals("amd64") ? "x86_64" : arch;
		m.put("CPU", machine.equals("x86_64") || machine.equals("x86") ? machine : machine.startsWith("arm") ? "armle-v7" : machine + "le");
		// the IDE supports nto targets unless told otherwise: the stand-in presents itself as one
		m.put("OS", "nto");
		if (os != null)
			m.put("OS", os);
		m.put("RELEASE", System.getProperty("os.version"));
		m.put("VERSION", Proc.read("/proc/sys/kernel/version").trim());
		m.put("MACHINE", machine);
		m.put("TMPDIR", "/tmp");
		m.put("HASVERSION", "1");
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			String v = e.getValue().replace('"', '\'');
			b.append(b.length() > 0 ? " " : "").append(e.getKey()).append('=');
			b.append(v.indexOf(' ') >= 0 || v.isEmpty() ? '"' + v + '"' : v);
		}
		return b.toString();
	}

	public static void main(String[] args) throws IOException {
		int port = 8000;
		Path root = Paths.get(".");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--root"))
				root = Paths.get(args[i + 1]);
			else if (args[i].equals("--os"))
				os = args[i + 1];
		}
		TargetStandIn target = new TargetStandIn(port, root);
		// stopped, the target ends the programs it started; SIGKILL, as one held is stopped
		Runtime.getRuntime().addShutdownHook(new Thread(() -> ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly)));
		System.out.println("target stand-in on 127.0.0.1:" + target.getPort() + ", serving " + target.root);
		target.run();
	}

	/** One client connection: greeting, broker commands, then one service. */
	static final class Session {
		final TargetStandIn target;
		final Socket socket;
		final InputStream in;
		final OutputStream out;

		Session(TargetStandIn target, Socket socket) {
			this.target = target;
			this.socket = socket;
			InputStream i = null;
			OutputStream o = null;
			try {
				i = new BufferedInputStream(socket.getInputStream());
				o = new BufferedOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				// reads and writes fail below
			}
			in = i;
			out = o;
		}

		void run() {
			try {
				reply("QCONN");
				String line;
				while ((line = readLine()) != null) {
					line = line.trim();
					if (line.equals("info")) {
						reply(target.info());
					} else if (line.equals("target") || line.startsWith("target ")) {
						reply("OK");
					} else if (line.equals("service ?")) {
						reply("OK services: " + String.join(" ", VERSIONS.keySet()));
					} else if (line.startsWith("version ")) {
						String name = line.substring(8).trim();
						String v = name.equals("broker") ? BROKER_VERSION : VERSIONS.get(name);
						reply(v != null ? v : "error Unknown service " + name);
					} else if (line.startsWith("service ")) {
						String name = line.substring(8).trim();
						if (!VERSIONS.containsKey(name)) {
							reply("error Unknown service " + name);
							continue;
						}
						reply("OK");
						serve(name);
						return;
					} else if (line.startsWith("Cmd ")) {
						if (ProcessServices.brokerCommand(this, line.substring(4).trim()))
							return;
					} else {
						reply("error Unknown command");
					}
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				close();
			}
		}

		private void serve(String name) throws IOException {
			if (name.equals("file"))
				new FileService(this).run();
			else if (name.equals("trace"))
				new TraceService(this).run();
			else if (name.equals("memevent"))
				new MemEventService(this).run();
			else if (name.equals("profiler"))
				new ProfilerService(this).run();
			else
				new ProcessServices(this, name).run();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// ignored
			}
			target.clients.remove(socket);
		}

		/** Reads one line ended by LF, without the CR; null at end of stream. */
		String readLine() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n')
				b.write(c);
			if (c == -1 && b.size() == 0)
				return null;
			String s = b.toString(StandardCharsets.UTF_8);
			return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
		}

		byte[] readBytes(int n) throws IOException {
			byte[] b = in.readNBytes(n);
			if (b.length != n)
				throw new EOFException();
			return b;
		}

		void reply(String line) throws IOException {
			write(line + "\n");
			out.flush();
		}

		void write(String text) throws IOException {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
