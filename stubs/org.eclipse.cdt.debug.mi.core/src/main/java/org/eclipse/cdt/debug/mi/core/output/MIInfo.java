/*
 * Stand-in for CDT's MIInfo (CDT is not served): the parsed result of a gdb command.
 */
package org.eclipse.cdt.debug.mi.core.output;

public class MIInfo {
	private final MIOutput output;

	public MIInfo(MIOutput output) {
		this.output = output;
	}

	public MIOutput getMIOutput() {
		return output;
	}

	public boolean isDone() {
		return "done".equals(output.getResultClass()) || "running".equals(output.getResultClass()) || "connected".equals(output.getResultClass()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public boolean isError() {
		return "error".equals(output.getResultClass()); //$NON-NLS-1$
	}

	/** The msg="..." of an error result. */
	public String getErrorMsg() {
		String r = output.getResults();
		int at = r == null ? -1 : r.indexOf("msg=\""); //$NON-NLS-1$
		if (at < 0)
			return r == null ? "" : r; //$NON-NLS-1$
		StringBuilder b = new StringBuilder();
		for (int i = at + 5; i < r.length() && r.charAt(i) != '"'; i++) {
			char c = r.charAt(i);
			if (c == '\\' && i + 1 < r.length())
				c = r.charAt(++i);
			b.append(c);
		}
		return b.toString();
	}
}
