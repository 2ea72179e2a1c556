/*
 * Stand-in for CDT's MIOutput (CDT is not served): gdb's answer to one command: the result record and the console lines before it.
 */
package org.eclipse.cdt.debug.mi.core.output;

import java.util.ArrayList;
import java.util.List;

public class MIOutput {
	private final String resultClass;
	private final String results;
	private final List<String> console = new ArrayList<>();

	public MIOutput(String resultClass, String results, List<String> console) {
		this.resultClass = resultClass;
		this.results = results;
		this.console.addAll(console);
	}

	/** done, running, connected, error or exit. */
	public String getResultClass() {
		return resultClass;
	}

	public String getResults() {
		return results;
	}

	public List<String> getConsoleLines() {
		return console;
	}
}
