package com.alrarix.tools.bbt.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Wrapper for handling system processes.
 */
public class QnxProcessBuilder {

	/**
	 * Each line is appended with a leading separator, and getOutput strips the first one.
	 */
	private String output;

	private final String lineSeperator = System.getProperty("line.separator");

	private PrintStream stream;

	public QnxProcessBuilder() {
	}

	/**
	 * @param commands - command with arguments
	 * @param monitor
	 * @return exit value
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int execute(List<String> commands, IProgressMonitor monitor)
			throws IOException, InterruptedException {
		return execute(commands, null, null, monitor);
	}

	/**
	 * @param commands - command with arguments
	 * @param workDir - work directory
	 * @param outputStream - instead standard output
	 * @param monitor
	 * @return exit value
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int execute(List<String> commands, File workDir,
			OutputStream outputStream, IProgressMonitor monitor)
			throws IOException, InterruptedException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		BlackBerryTabletCorePlugin.trace(commands.toString());
		ProcessBuilder procBuilder = new ProcessBuilder(commands);
		// Merging stderr into stdout lets the single reader thread drain both pipes, so the child
		// cannot block on an unread error stream.
		procBuilder.redirectErrorStream(true);
		if (workDir != null) {
			procBuilder.directory(workDir);
		}

		if (outputStream != null) {
			stream = new PrintStream(outputStream);
		} else {
			stream = null;
		}

		Process process = procBuilder.start();

		Thread controlThread = getControlThread(process, monitor);
		controlThread.start();
		// The process may exit before the reader has finished draining. The reader gets at most
		// one more second, after which getOutput may miss trailing lines.
		while (!hasExited(process)) {
			if (monitor.isCanceled()) {
				process.destroy();
				break;
			}
			Thread.sleep(100);
		}
		process.waitFor();
		controlThread.join(1000);

		return process.exitValue();
	}

	private static boolean hasExited(Process process) {
		try {
			process.exitValue();
			return true;
		} catch (IllegalThreadStateException e) {
			return false;
		}
	}

	/**
	 * This thread used to process out/err buffer when a process is starting.
	 * JVM doesn't guarantee that out/err buffer will be processed.
	 * 
	 * @param process
	 * @param monitor
	 * @return the reader thread
	 */
	private Thread getControlThread(final Process process,
			final IProgressMonitor monitor) {
		// Reset on each execute, so the output holds only the latest command.
		output = "";
		return new Thread() {
			@Override
			public void run() {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(process
							.getInputStream()));
					String line;
					while ((line = br.readLine()) != null) {
						// After cancellation, reading continues so the pipe still drains, but the
						// lines are discarded.
						if (!monitor.isCanceled()) {
							processOutputLine(line);
						}
					}
				} catch (IOException e) {
					// Ignore reading exception after canceling
				} finally {
					// Destroy runs only once the read loop has ended: at end of stream or on a
					// read error.
					if (monitor.isCanceled()) {
						process.destroy();
					}
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * Synchronized so the reader thread's writes to output are visible to callers of getOutput.
	 */
	private synchronized void processOutputLine(final String line) {

		output = new StringBuilder(output).append(lineSeperator).append(line)
				.toString();
		if (stream != null) {
			stream.println(line);
		}
	}

	public String getOutput() {
		// For example, "\nA\nB" is returned as "A\nB". An empty string is returned unchanged.
		if (output != null && output.startsWith(lineSeperator)) {
			return output.substring(lineSeperator.length());
		}
		return output;
	}
}
