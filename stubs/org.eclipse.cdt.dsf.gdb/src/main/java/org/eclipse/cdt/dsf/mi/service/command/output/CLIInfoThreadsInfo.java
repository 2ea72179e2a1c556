/*
 * Stand-in for CDT's CLIInfoThreadsInfo (CDT is not served): the thread list gdb prints for "info threads".
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.ArrayList;
import java.util.List;

public class CLIInfoThreadsInfo extends MIInfo {
	/** One thread of the list. */
	public static class ThreadInfo {
		private final String id;
		private final String name;
		private final String details;
		private final boolean current;

		public ThreadInfo(CLIInfoThreadsInfo owner, String id, String name, String details, boolean current) {
			this.id = id;
			this.name = name;
			this.details = details;
			this.current = current;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDetails() {
			return details;
		}

		public boolean isCurrentThread() {
			return current;
		}
	}

	private final List<ThreadInfo> threads = new ArrayList<>();

	public CLIInfoThreadsInfo(MIOutput out) {
		super(out);
		if (out != null)
			for (String line : out.getConsoleLines())
				parseThreadInfo(line, threads);
	}

	/** Reads one line of "info threads" ("* 1 Thread 0x... main () ..."). */
	protected void parseThreadInfo(String line, List<ThreadInfo> list) {
		String s = line.trim();
		boolean current = s.startsWith("*"); //$NON-NLS-1$
		if (current)
			s = s.substring(1).trim();
		int end = 0;
		while (end < s.length() && Character.isDigit(s.charAt(end)))
			end++;
		if (end > 0)
			list.add(new ThreadInfo(this, s.substring(0, end), "", s.substring(end).trim(), current)); //$NON-NLS-1$
	}

	public List<ThreadInfo> getThreadList() {
		return threads;
	}
}
