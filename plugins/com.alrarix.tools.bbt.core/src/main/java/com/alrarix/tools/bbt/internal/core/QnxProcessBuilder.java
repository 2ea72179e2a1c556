/*
 * Runs an external command and waits for it, collecting its output while an Eclipse progress
 * monitor can cancel it. The environment map from setEnvironment is applied when execute starts,
 * so it must be set before that call. A reader thread reads the process output line by line,
 * appends each line to a shared accumulated string and echoes it to the optional caller-supplied
 * stream. Meanwhile the calling thread polls the process every 100 ms and destroys it once the
 * monitor is cancelled. getOutput returns the collected text after execute returns.
 */
package com.alrarix.tools.bbt.internal.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Builds a process and wait for completion.  
 *
 */
public class QnxProcessBuilder {
	private String output;
		
	final private String lineSeperator=System.getProperty("line.separator");
	
	private PrintStream stream;

	private Map<String, String> processEnv;
	
	public int execute(List<String> commands, IProgressMonitor monitor) throws IOException, InterruptedException {
		return execute(commands, null, null, monitor);
	}
	
	public int execute(List<String> commands, File workDir, OutputStream st, IProgressMonitor monitor) throws IOException, InterruptedException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		ProcessBuilder procBuilder = new ProcessBuilder(commands);
		if (processEnv != null) {
			procBuilder.environment().putAll(processEnv);
		}
		// Merging stderr into stdout lets the single reader thread drain everything, so the child
		// cannot stall on an unread error pipe.
		procBuilder.redirectErrorStream(true);
		if (workDir != null)
			procBuilder.directory(workDir);
		if (st != null)
			stream = new PrintStream(st);
		else
			stream = null;
		final Process process = procBuilder.start();
		
		Thread controlThread = getControlThread(process, monitor);
		controlThread.start();
		
		while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
			if (monitor.isCanceled())
				process.destroy();
		}
		// The join is bounded, giving the reader up to one second to consume the remaining lines;
		// if it is still running, getOutput may be incomplete.
		controlThread.join(1000); // sanity
							
		return process.exitValue();		
	}

	public void setEnvironment(Map<String, String> env) {
		processEnv = env;
	}
	
	private Thread getControlThread(final Process process, final IProgressMonitor monitor) {

		output="";
		
		return new Thread(){

			public void run() {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String str;
					while ((str = br.readLine()) != null) {
						if (monitor.isCanceled())
							break;
						processOutputLine(str);
					}
				} catch (IOException e) {
					// reading stops here; cleanup is done below
				}	
				finally {
					if (monitor.isCanceled())
						process.destroy();
					try {
						if (br != null)
							br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}			
			}			
		};		
	}

	private synchronized void processOutputLine(String str) {
		// Each line is prefixed with the separator, so lines "a" and "b" give "\na\nb", and
		// getOutput strips the first separator to return "a\nb".
		output = new StringBuilder(output).append(lineSeperator).append(str).toString();
		if (stream != null)
			stream.println(str);
	}

	public String getOutput() {
		if(output!=null&&output.startsWith(lineSeperator))
			return output.substring(lineSeperator.length());
		else
			return output;
	}
}
