/*
 * Stand-in for CDT's CPPFilt (CDT is not served): demangles C++ names through this machine's
 * binutils "c++filt", kept running.
 */
package org.eclipse.cdt.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CPPFilt {
	private final Process process;
	private final BufferedReader in;
	private final BufferedWriter out;

	public CPPFilt(String command) throws IOException {
		process = new ProcessBuilder(command == null || command.isEmpty() ? "c++filt" : command).redirectErrorStream(true).start(); //$NON-NLS-1$
		in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
	}

	public CPPFilt() throws IOException {
		this("c++filt"); //$NON-NLS-1$
	}

	public synchronized String getFunction(String symbol) throws IOException {
		out.write(symbol + "\n"); //$NON-NLS-1$
		out.flush();
		String line = in.readLine();
		if (line == null)
			throw new IOException("c++filt ended"); //$NON-NLS-1$
		return line;
	}

	public void dispose() {
		try {
			out.close();
		} catch (IOException e) {
			// already gone
		}
		process.destroy();
	}
}
