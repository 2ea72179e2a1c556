/*
 * Stand-in for CDT's CLIInfoThreadsInfo (CDT is not served): the thread list gdb prints for "info threads" (ids and the current one).
 */
package org.eclipse.cdt.debug.mi.core.output;

import java.util.ArrayList;
import java.util.List;

public class CLIInfoThreadsInfo extends MIInfo {
	protected int currentThreadId;
	private final List<Integer> threadIds = new ArrayList<>();

	public CLIInfoThreadsInfo(MIOutput out) {
		super(out);
		for (String line : out.getConsoleLines())
			parseThreadInfo(line, threadIds);
	}

	/** Reads one line of "info threads" ("* 1 Thread 0x... (LWP 12) main () ..."). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void parseThreadInfo(String line, List list) {
		String s = line.trim();
		boolean current = s.startsWith("*"); //$NON-NLS-1$
		if (current)
			s = s.substring(1).trim();
		int end = 0;
		while (end < s.length() && Character.isDigit(s.charAt(end)))
			end++;
		if (end == 0)
			return;
		int id = Integer.parseInt(s.substring(0, end));
		list.add(Integer.valueOf(id));
		if (current)
			currentThreadId = id;
	}

	public int[] getThreadIds() {
		return threadIds.stream().mapToInt(Integer::intValue).toArray();
	}

	public int getCurrentThread() {
		return currentThreadId;
	}
}
