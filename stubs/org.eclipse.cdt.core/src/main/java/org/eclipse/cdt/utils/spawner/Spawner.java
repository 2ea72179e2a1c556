/*
 * Stand-in for CDT's Spawner (CDT is not served): a process started from a command line, through
 * java.lang.ProcessBuilder.
 */
package org.eclipse.cdt.utils.spawner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.ArrayList;
import java.util.List;

public class Spawner extends Process {
	private final Process process;

	public Spawner(String command, boolean bNoRedirect) throws IOException {
		List<String> args = new ArrayList<>();
		for (StringTokenizer t = new StringTokenizer(command); t.hasMoreTokens();)
			args.add(t.nextToken());
		ProcessBuilder pb = new ProcessBuilder(args);
		if (bNoRedirect)
			pb.inheritIO();
		process = pb.start();
	}

	@Override
	public OutputStream getOutputStream() {
		return process.getOutputStream();
	}

	@Override
	public InputStream getInputStream() {
		return process.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return process.getErrorStream();
	}

	@Override
	public int waitFor() throws InterruptedException {
		return process.waitFor();
	}

	@Override
	public int exitValue() {
		return process.exitValue();
	}

	@Override
	public void destroy() {
		process.destroy();
	}
}
