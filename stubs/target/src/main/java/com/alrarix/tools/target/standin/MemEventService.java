/*
 * Stand-in for the target's "memevent" service (client: QConnMemEventService of the debug malloc
 * tools). On a target the debug malloc library of a process writes its event lines to the events
 * device, /dev/dbgmem; the stand-in reads that file of the served folder, where lines are
 * "<pid hex>:<tid hex>:<event>" as the library writes them. Commands are a letter, the decimal pid
 * and arguments: "a<pid> <n>" attaches and "r<pid>" releases (no reply), "g" and the control
 * commands "d<pid> <option> [value]" reply with the event lines written since the last reply: a
 * line holding their count, then the lines. The control options are acknowledged but not applied.
 * "q" ends the service.
 */
package com.alrarix.tools.target.standin;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class MemEventService {

	private final TargetStandIn.Session session;
	private final Path events;
	/** Bytes of the events file already relayed. */
	private long offset;

	MemEventService(TargetStandIn.Session session) {
		this.session = session;
		this.events = session.target.map("/dev/dbgmem");
	}

	void run() throws IOException {
		String line;
		while ((line = session.readLine()) != null) {
			line = line.trim();
			if (line.equals("q"))
				return;
			if (line.startsWith("g") || line.startsWith("d")) {
				List<String> lines = newLines();
				StringBuilder b = new StringBuilder().append(lines.size()).append('\n');
				for (String l : lines)
					b.append(l).append('\n');
				session.write(b.toString());
				session.out.flush();
			}
		}
	}

	/** The complete lines appended to the events file since the last call. */
	private List<String> newLines() throws IOException {
		List<String> lines = new ArrayList<String>();
		if (!Files.isRegularFile(events))
			return lines;
		try (RandomAccessFile f = new RandomAccessFile(events.toFile(), "r")) {
			if (f.length() < offset)
				offset = 0;
			byte[] b = new byte[(int) (f.length() - offset)];
			f.seek(offset);
			f.readFully(b);
			String text = new String(b, StandardCharsets.US_ASCII);
			int end = text.lastIndexOf('\n');
			if (end < 0)
				return lines;
			offset += text.substring(0, end + 1).getBytes(StandardCharsets.US_ASCII).length;
			for (String l : text.substring(0, end).split("\n"))
				if (!l.trim().isEmpty())
					lines.add(l.endsWith("\r") ? l.substring(0, l.length() - 1) : l);
		}
		return lines;
	}
}
