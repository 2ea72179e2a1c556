/*
 * Stand-in for the tablet SDK's deploy tool (blackberry-deploy), which the IDE runs in-process.
 * The device it works on is the stand-in target (stubs/target), reached over that target's own
 * line protocol (broker "info", the file, launcher and cntl services). The device is always on this
 * machine: "-device host:port" names the port, a bare host takes the port from the system property
 * com.alrarix.bbt.deploy.port (default 8000, the target's default); the host itself is only a name.
 * On the target an installed application is the BAR's files under /apps/<Package-Name>.<Package-Id>/.
 * It starts in that folder with its manifest's Entry-Point-Env-<var> values set, where app/native
 * (the device's name for the package's files, seen from the application's own folder) is that
 * folder. A launched one has its process id in /apps/<full name>.pid and the debug token is
 * /var/debugtoken.bar. Results are printed the way the tool prints them: "name::value" lines, and
 * "Error: text" for failures. The stand-in target asks no password, so no login ever fails.
 */
package com.alrarix.bbt.deploy;

import com.alrarix.bbt.packager.AbstractPackager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Deploy {

	/** A login the device refused; the device allows getRemaining() more attempts. */
	public static class LoginAuthException extends Exception {
		private static final long serialVersionUID = 1L;
		private final int remaining;

		public LoginAuthException(String message, int remaining) {
			super(message);
			this.remaining = remaining;
		}

		public int getRemaining() {
			return remaining;
		}
	}

	private static final String TOKEN = "/var/debugtoken.bar";

	private PrintStream out = System.out;

	/** The command-line tool: exit code 2 when the device cannot be reached. */
	public static void main(String[] args) {
		try {
			new Deploy().run(args);
		} catch (IOException | LoginAuthException e) {
			System.out.println("Error: " + e.getMessage());
			System.exit(2);
		}
	}

	public void setOut(PrintStream out) {
		this.out = out;
	}

	/** Nothing is kept open between runs. */
	public void shutdownHttpClient() {
	}

	public void run(String[] args) throws IOException, LoginAuthException {
		List<String> commands = new ArrayList<String>();
		Map<String, String> options = new LinkedHashMap<String, String>();
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.equals("-package") || a.equals("-package-fullname") || a.equals("-device") || a.equals("-password") || a.equals("-debugHost")
					|| a.equals("-map")) {
				options.put(a, args[++i]);
			} else if (a.equals("-installDebugToken")) {
				commands.add(a);
				options.put(a, args[++i]);
			} else if (a.equals("-putFile")) {
				commands.add(a);
				files.add(args[++i]);
				files.add(args[++i]);
			} else if (a.startsWith("-") && !a.equals("-noSync")) {
				commands.add(a);
			}
		}
		String device = options.get("-device");
		if (device == null)
			throw new IOException("No device given");
		int colon = device.lastIndexOf(':');
		int port = colon > 0 ? Integer.parseInt(device.substring(colon + 1)) : Integer.getInteger("com.alrarix.bbt.deploy.port", 8000).intValue();

		Target target = new Target(port);
		Map<String, String> info = target.info();
		// the tool's order, whatever the order of the arguments: install before launch
		if (commands.contains("-test"))
			out.println("result::success");
		if (commands.contains("-listDeviceInfo"))
			listDeviceInfo(target, info);
		if (commands.contains("-installDebugToken")) {
			target.put(new File(options.get("-installDebugToken")), TOKEN);
			out.println("result::success");
		}
		if (commands.contains("-putFile")) {
			target.put(new File(files.get(0)), files.get(1));
			out.println("result::success");
		}
		if (commands.contains("-uninstallApp"))
			uninstall(target, fullName(options));
		if (commands.contains("-installApp"))
			install(target, new File(options.get("-package")));
		if (commands.contains("-launchApp"))
			launch(target, fullName(options), commands.contains("-debugNative"));
		if (commands.contains("-terminateApp")) {
			String pid = pid(target, fullName(options));
			out.println(pid != null && target.cntl("kill " + pid + " 15") ? "result::Terminated" : "Error: application is not running");
		}
		if (commands.contains("-isAppRunning")) {
			String pid = pid(target, fullName(options));
			out.println("result::" + (pid != null && target.launcher("getexitcode " + pid).equals("error Process still running")));
		}
		if (commands.contains("-exitCode")) {
			String pid = pid(target, fullName(options));
			String status = pid == null ? "" : target.launcher("getexitcode " + pid);
			out.println(status.startsWith("e:") ? Integer.toString(Integer.parseInt(status.substring(2)) >> 8) : "Error: no exit code");
		}
		out.flush();
	}

	/** The device's properties, from the target's system information and its debug token. */
	private void listDeviceInfo(Target target, Map<String, String> info) throws IOException {
		long pin = Integer.toUnsignedLong(info.get("HOSTNAME").hashCode());
		String release = info.get("RELEASE");
		String version = release.replaceFirst("^([0-9]+(\\.[0-9]+)*).*$", "$1");
		out.println("devicepin::" + String.format("0x%08X", pin));
		out.println("modelname::" + info.get("MACHINE"));
		out.println("modelfullname::" + info.get("HOSTNAME") + " " + info.get("MACHINE"));
		out.println("scmbundle::" + version);
		out.println("production_device::false");
		out.println("simulator::false");
		out.println("dev_mode_waiting::false");
		byte[] token = target.exists(TOKEN) ? target.get(TOKEN) : null;
		out.println("debug_token_installed::" + (token != null));
		if (token != null) {
			File local = File.createTempFile("debugtoken", ".bar");
			try {
				Files.write(local.toPath(), token);
				Map<String, String> m = AbstractPackager.readManifest(local);
				String error = null;
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z");
					if (format.parse(m.get("Debug-Token-Expiry-Date") + "UTC").before(new Date()))
						error = "Debug token has expired";
				} catch (ParseException | NullPointerException e) {
					error = "Debug token has no valid expiry date";
				}
				String pins = m.get("Debug-Token-Device-Id");
				if (error == null && (pins == null || !Arrays.asList(pins.split("\\s*,\\s*")).contains(Long.toString(pin))))
					error = "Debug token is not for this device";
				out.println("debug_token_author::" + m.get("Package-Author"));
				out.println("debug_token_expiration::" + m.get("Debug-Token-Expiry-Date"));
				out.println("debug_token_valid::" + (error == null));
				if (error != null)
					out.println("debug_token_validation_error::" + error);
			} finally {
				local.delete();
			}
		}
	}

	private void install(Target target, File bar) throws IOException {
		Map<String, String> manifest = AbstractPackager.readManifest(bar);
		String dir = "/apps/" + manifest.get("Package-Name") + "." + manifest.get("Package-Id");
		target.mkdirs(dir);
		try (ZipFile zip = new ZipFile(bar)) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				String path = dir + "/" + entry.getName();
				if (entry.isDirectory()) {
					target.mkdirs(path);
				} else {
					target.mkdirs(path.substring(0, path.lastIndexOf('/')));
					try (InputStream in = zip.getInputStream(entry)) {
						target.write(path, in.readAllBytes());
					}
				}
			}
		}
		out.println("result::success");
	}

	private void uninstall(Target target, String fullName) throws IOException {
		if (!target.exists("/apps/" + fullName)) {
			out.println("Error: " + fullName + " is not installed");
			return;
		}
		target.file("d:\"/apps/" + fullName + "\":1");
		if (target.exists("/apps/" + fullName + ".pid"))
			target.file("d:\"/apps/" + fullName + ".pid\"");
		out.println("result::success");
	}

	/** Starts the application's entry point, held stopped for a debugger when asked. */
	private void launch(Target target, String fullName, boolean hold) throws IOException {
		String dir = "/apps/" + fullName;
		if (!target.exists(dir + "/" + AbstractPackager.MANIFEST)) {
			out.println("Error: " + fullName + " is not installed");
			return;
		}
		Map<String, String> manifest = AbstractPackager.readManifest(new ByteArrayInputStream(target.get(dir + "/" + AbstractPackager.MANIFEST)));
		String entry = dir + "/" + manifest.get("Entry-Point");
		List<String> commands = new ArrayList<String>();
		commands.add("chdir " + dir);
		for (Map.Entry<String, String> e : manifest.entrySet())
			if (e.getKey().startsWith("Entry-Point-Env-"))
				commands.add("setenv " + e.getKey().substring(16) + "=\""
						+ e.getValue().replaceAll("(^|:)app/native(?=:|$)", "$1.").replaceAll("(^|:)app/native/", "$1") + "\"");
		commands.add((hold ? "start/flags 8000 " : "start ") + "\"" + entry + "\" \"" + entry + "\"");
		String reply = target.launcher(commands.toArray(new String[0]));
		if (!reply.startsWith("OK ")) {
			out.println("Error: " + reply.replaceFirst("^error ", ""));
			return;
		}
		String pid = reply.substring(3).trim();
		target.write(dir + ".pid", pid.getBytes(StandardCharsets.UTF_8));
		out.println("result::" + pid);
	}

	private String pid(Target target, String fullName) throws IOException {
		String file = "/apps/" + fullName + ".pid";
		return target.exists(file) ? new String(target.get(file), StandardCharsets.UTF_8).trim() : null;
	}

	/** The package's full name: as given, or Package-Name.Package-Id of the BAR. */
	private static String fullName(Map<String, String> options) throws IOException {
		if (options.containsKey("-package-fullname"))
			return options.get("-package-fullname");
		Map<String, String> manifest = AbstractPackager.readManifest(new File(options.get("-package")));
		return manifest.get("Package-Name") + "." + manifest.get("Package-Id");
	}

	/** The stand-in target on 127.0.0.1: one connection per service, as the target wants. */
	static final class Target {
		private final int port;

		Target(int port) {
			this.port = port;
		}

		Map<String, String> info() throws IOException {
			try (Connection c = new Connection(port)) {
				// KEY=VALUE words; a value with spaces is quoted
				Matcher m = Pattern.compile("([A-Z_]+)=(\"[^\"]*\"|\\S*)").matcher(c.command("info"));
				Map<String, String> result = new LinkedHashMap<String, String>();
				while (m.find())
					result.put(m.group(1), m.group(2).replaceAll("^\"(.*)\"$", "$1"));
				return result;
			}
		}

		/** The commands on one launcher connection; the reply to the last. */
		String launcher(String... commands) throws IOException {
			try (Connection c = new Connection(port)) {
				c.service("launcher");
				String reply = null;
				for (String command : commands)
					reply = c.command(command);
				return reply;
			}
		}

		boolean cntl(String command) throws IOException {
			try (Connection c = new Connection(port)) {
				c.service("cntl");
				return c.command(command).equals("OK");
			}
		}

		/** One file-service command; a reply starting with "e" is thrown. */
		String file(String command) throws IOException {
			try (Connection c = new Connection(port)) {
				c.service("file");
				return c.fileCommand(command);
			}
		}

		boolean exists(String path) throws IOException {
			try {
				file("oc:\"" + path + "\"");
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void mkdirs(String path) throws IOException {
			String sofar = "";
			for (String segment : path.split("/")) {
				if (segment.isEmpty())
					continue;
				sofar += "/" + segment;
				if (!exists(sofar))
					file("o:\"" + sofar + "\":100:41ed");
			}
		}

		void put(File local, String path) throws IOException {
			mkdirs(path.substring(0, path.lastIndexOf('/')));
			write(path, Files.readAllBytes(local.toPath()));
		}

		void write(String path, byte[] data) throws IOException {
			try (Connection c = new Connection(port)) {
				c.service("file");
				String handle = c.fileCommand("o:\"" + path + "\":301:81ed").split(":")[1];
				for (int off = 0; off < data.length; off += 8192) {
					int n = Math.min(8192, data.length - off);
					c.send("w:" + handle + ":" + Integer.toHexString(off) + ":" + Integer.toHexString(n) + "\n");
					c.out.write(data, off, n);
					c.out.flush();
					c.check(c.readLine());
				}
				c.fileCommand("c:" + handle);
			}
		}

		byte[] get(String path) throws IOException {
			try (Connection c = new Connection(port)) {
				c.service("file");
				String[] opened = c.fileCommand("o:\"" + path + "\":0").split(":");
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				long size = Long.parseLong(opened[3], 16);
				while (data.size() < size) {
					String[] r = c.fileCommand("r:" + opened[1] + ":" + Integer.toHexString(data.size()) + ":2000").split(":");
					int n = Integer.parseInt(r[1], 16);
					if (n == 0)
						break;
					data.write(c.in.readNBytes(n));
				}
				c.fileCommand("c:" + opened[1]);
				return data.toByteArray();
			}
		}
	}

	/** One connection to the target: the greeting read, then line commands. */
	static final class Connection implements AutoCloseable {
		private final Socket socket;
		final InputStream in;
		final OutputStream out;

		Connection(int port) throws IOException {
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			socket.setSoTimeout(30000);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			String greeting = readLine();
			if (greeting == null || !greeting.startsWith("QCONN"))
				throw new IOException("Not a device: " + greeting);
		}

		void service(String name) throws IOException {
			String reply = command("service " + name);
			if (!reply.startsWith("OK"))
				throw new IOException(reply);
		}

		String command(String line) throws IOException {
			send(line + "\n");
			String reply = readLine();
			if (reply == null)
				throw new IOException("The device closed the connection");
			return reply;
		}

		String fileCommand(String line) throws IOException {
			return check(command(line));
		}

		String check(String reply) throws IOException {
			if (reply == null || !reply.startsWith("o"))
				throw new IOException(reply == null ? "The device closed the connection" : reply.replaceFirst("^e:", ""));
			return reply;
		}

		void send(String text) throws IOException {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		String readLine() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n')
				b.write(c);
			if (c == -1 && b.size() == 0)
				return null;
			return b.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
