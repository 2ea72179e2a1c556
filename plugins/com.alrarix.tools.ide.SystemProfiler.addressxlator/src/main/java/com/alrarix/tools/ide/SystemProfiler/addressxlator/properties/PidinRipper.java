/*
 * Parses a process and memory listing from a text file into execution signatures. A line that
 * matches the process pattern starts a new signature whenever its pid differs from the previous
 * one; the signature is named after the base name of the program. Later lines that match the
 * memory pattern "name @hexaddress" add that library's base name and load address to the current
 * signature. Lines that match neither pattern, and memory lines before the first process line, are
 * ignored. Any read or parse error makes the whole result empty.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.properties;

import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

public class PidinRipper {

	static final int PID_LINE_PID = 1;
	static final int PID_LINE_TID = 2;
	static final int PID_LINE_NAME = 3;

	/**
	 * Captures pid, tid and program name separated by whitespace, and needs at least one more
	 * whitespace after the name. For example, "  12  1 /bin/sh  ..." gives pid 12 and name
	 * /bin/sh.
	 */
	static final Pattern PID_LINE_PATTERN = 
		Pattern.compile("^\\p{Space}*(\\p{Digit}+)\\p{Space}+(\\p{Digit}+)\\p{Space}+([^\\ ]+)\\p{Space}+.*$");
	
	static final int MEM_LINE_NAME = 1;
	static final int MEM_LINE_ADDRESS = 2;
	
	static final Pattern MEM_LINE_PATTERN =
		Pattern.compile("^\\p{Space}*([^\\ ]+)\\p{Space}+@(\\p{XDigit}+)\\p{Space}+.*$");
	
	public PidinRipper() {
		super();
	}

	public static ExecutionSignature[] ripPidinFile(IPath path) {
		FileReader rdr = null;
		BufferedReader buf = null;
		try {
			rdr = new FileReader(path.toOSString());
			buf = new BufferedReader(rdr);

			return ripFile(buf);
		} catch (Exception e) {
			// Any failure, including a number that does not parse, throws away the signatures
			// already collected and gives an empty array.
			return new ExecutionSignature[0];
		} finally {
			if (buf != null) {try {buf.close();}catch(Exception e){}}
			if (rdr != null) {try {rdr.close();}catch(Exception e){}}
		}
	}

	protected static ExecutionSignature[] ripFile(BufferedReader buf) throws Exception {
		ArrayList addrs = new ArrayList();
		ExecutionSignature current = null;
		String line;
		int currPID = -1;

		while ((line = buf.readLine()) != null) {
			Matcher pidMatch = PID_LINE_PATTERN.matcher(line);
			if (pidMatch.matches()) {
				// Integer.decode reads a pid with a leading zero as octal, so 010 becomes 8.
				int pid = Integer.decode(pidMatch.group(PID_LINE_PID)).intValue();
				// Consecutive lines with the same pid, one per thread, share one signature. A pid
				// that reappears after a different one starts a second signature.
				if (pid != currPID) {
					if (current != null)
						addrs.add(current);

					currPID = pid;

					// this is a new process
					String fileName = pidMatch.group(PID_LINE_NAME);
					int slash = fileName.lastIndexOf('/');
					if (slash != -1)
						fileName = fileName.substring(slash + 1);

					current = new ExecutionSignature(fileName);
				}
			} else if (current != null) {
				Matcher memMatcher = MEM_LINE_PATTERN.matcher(line);
				if (memMatcher.matches()) {
					String path = memMatcher.group(MEM_LINE_NAME);
					int slash = path.lastIndexOf('/');
					if (slash != -1)
						path = path.substring(slash + 1);

					// Parsed as base 16. A value above Long.MAX_VALUE throws, which ripPidinFile
					// turns into an empty result.
					long addr = Long.parseLong(memMatcher.group(MEM_LINE_ADDRESS), 16);
					current.addLibrary(path, addr);
				}
			}
		}

		// The last signature is still pending when the input ends, so it is added here.
		if (current != null)
			addrs.add(current);

		return (ExecutionSignature[])addrs.toArray(new ExecutionSignature[addrs.size()]);
	}
}
