/*
 * Part of the target stand-in: reads this machine's /proc for the sinfo, meminfo and cntl
 * services.
 */
package com.alrarix.tools.target.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

final class Proc {

	/** Length of a clock tick (USER_HZ 100) in milliseconds. */
	static final int JIFFY_MS = 10;

	private Proc() {
	}

	/** The file's text, or "" when it cannot be read. */
	static String read(String file) {
		try {
			return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** The file's text; fails when the process is gone or not readable. */
	static String text(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	/** Process ids, ascending. */
	static List<Integer> pids() throws IOException {
		List<Integer> pids = new ArrayList<Integer>();
		try (Stream<Path> dirs = Files.list(Paths.get("/proc"))) {
			dirs.map(p -> p.getFileName().toString()).filter(n -> n.matches("\\d+")).forEach(n -> pids.add(Integer.valueOf(n)));
		}
		pids.sort(null);
		return pids;
	}

	/**
	 * Fields of a stat line, so that result[i] is stat field i+1 of proc(5) whatever the command
	 * name holds.
	 */
	static String[] stat(String line) {
		int open = line.indexOf('(');
		int close = line.lastIndexOf(')');
		String[] rest = line.substring(close + 1).trim().split("\\s+");
		String[] f = new String[rest.length + 2];
		f[0] = line.substring(0, open).trim();
		f[1] = line.substring(open + 1, close);
		System.arraycopy(rest, 0, f, 2, rest.length);
		return f;
	}

	/** The words after "Key:" on a line of a status or meminfo file; "0" when absent. */
	static String[] words(String text, String key) {
		for (String line : text.split("\n")) {
			if (line.startsWith(key + ":"))
				return line.substring(key.length() + 1).trim().split("\\s+");
		}
		return new String[] { "0" };
	}

	/** The process's name: its executable, else its first argument, else its command name. */
	static String name(int pid, String comm) {
		try {
			return Files.readSymbolicLink(Paths.get("/proc/" + pid + "/exe")).toString();
		} catch (IOException | UnsupportedOperationException e) {
			String cmdline = read("/proc/" + pid + "/cmdline");
			int end = cmdline.indexOf('\0');
			String first = end >= 0 ? cmdline.substring(0, end) : cmdline;
			return first.isEmpty() ? comm : first;
		}
	}

	/** Expands a CPU list such as "0-2,5" into "0 1 2 5". */
	static String cpus(String list) {
		StringBuilder b = new StringBuilder();
		for (String part : list.trim().split(",")) {
			String[] r = part.split("-");
			int from = Integer.parseInt(r[0]);
			int to = r.length > 1 ? Integer.parseInt(r[1]) : from;
			for (int i = from; i <= to; i++)
				b.append(b.length() > 0 ? " " : "").append(i);
		}
		return b.toString();
	}
}
