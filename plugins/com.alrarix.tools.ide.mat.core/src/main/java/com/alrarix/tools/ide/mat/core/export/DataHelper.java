/*
 * Static helpers that turn backtrace frames and event-kind codes into display text for exporters.
 * Frames become lines built from address, module, file, function and line number; kind codes and
 * names are mapped both ways; the guess methods pick the detecting frame and the triggering frame
 * from a stack.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;

import java.io.File;

public class DataHelper {

	static String convertLocation(IBacktrace location, boolean hex) {
		StringBuffer buf = new StringBuffer();
		
		// The hex flag is also passed on as fullPath, so it chooses the full file path as well.
		if (hex) {
			buf.append("[0x");
			buf.append(location.getAddress().toString(16));
			buf.append("] ");
		}

		buf.append(convertFileLocation(location, hex));
		
		return buf.toString();
	}

	static String convertFileLocation(IBacktrace location, boolean fullPath) {
		StringBuffer buffer = new StringBuffer();
		
		String dllName = location.getDLLName();
		if (dllName!= null && dllName.length() > 0)	
			buffer.append('(').append(dllName).append(')');
		
		String resource = location.getFilename();
		boolean unknownFile = true;
		if (resource!= null && resource.length() > 0) {
			if (!fullPath) {
				// most of time we are interested in source code file name, not full path
				File f = new File(resource);
				resource = f.getName();
			}
			
			buffer.append(' ').append(resource).append(':');
			unknownFile = false;
		}
		
		String function = location.getFuntionName();
		if (function!= null && function.length() > 0)	
			buffer.append(' ').append(function).append(':');
		
		int line = location.getLineNumber();
		// A line of 0 or less counts as unknown, and the placeholder is added only when the file
		// name is missing too.
		if (line > 0) {
			buffer.append(Long.toString(location.getLineNumber()));
		} else if (unknownFile) {
			buffer.append("<no source code>");
		}
		
		return buffer.toString();
	}

	/**
	 * Unknown kinds give an empty string; kindNameToKind is the inverse and gives 0 for unknown
	 * names.
	 */
	static String traceKindToString(int kind) {
		String mesg = "";
		switch (kind) {
		case 1:
			mesg = "malloc";
			break;
		case 2:
			mesg = "calloc";
			break;
		case 5:
			mesg = "realloc-free";
			break;
		case 4:
			mesg = "realloc-alloc";
			break;
		case 3:
			mesg = "free";
			break;
		case 7:
			mesg = "new";
			break;
		case 8:
			mesg = "delete";
			break;
		}
		return mesg;
	}

	public static int kindNameToKind(String name) {
		if (name.equals("calloc")) return 2;
		else if (name.equals("free")) return 3;
		else if (name.equals("malloc")) return 1;
		else if (name.equals("realloc-alloc")) return 4;
		else if (name.equals("realloc-free")) return 5;
		else if (name.equals("new")) return 7;
		else if (name.equals("delete")) return 8;
		return 0;
	}

	/**
	 * Each frame is written with its address and full path and ends with a newline; an empty array
	 * gives an empty string.
	 */
	static String convertLocation(IBacktrace[] backtraces) {
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 0; i < backtraces.length; i++) {
			IBacktrace backtrace = backtraces[i];
			
			buffer.append(convertLocation(backtrace, true));
			buffer.append("\n");
		}
		
		return buffer.toString();
	}

	/**
	 * Both guess methods index the array directly, so it must not be empty.
	 */
	static IBacktrace guessOriginLocation(IBacktrace[] backtraces) {
		IBacktrace backtrace;
		// first location is where error was detected
		backtrace = backtraces[0]; 
		return backtrace;
	}

	static IBacktrace guessRootLocation(IBacktrace[] backtraces) {
		IBacktrace backtrace;
		// last location or frame above contains allocation trigger, if any

		int lastIndex = backtraces.length-1;
		backtrace = backtraces[lastIndex]; 
		// A trailing _start frame is replaced by its caller unless it is the only frame.
		if ("_start".equals(backtrace.getFuntionName())) {
			// the last frame is _start, take frame above
			if (lastIndex > 0)
				backtrace =backtraces[lastIndex-1];
		}

		return backtrace;
	}

}
