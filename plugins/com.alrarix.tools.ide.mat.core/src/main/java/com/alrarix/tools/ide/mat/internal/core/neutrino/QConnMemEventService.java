/*
 * Drives the target's memevent service over a qconn connection for a single process id. Each
 * control method formats one text command, mostly "d" + pid + an option name and value, and
 * sendCommand writes it with a CRLF terminator. receiveResponse reads the replies one line at a
 * time. Both constructors open the service through TargetBinary and send the "a" command for the
 * pid before returning, so it goes out ahead of every other command. dispose sends "q" at most
 * once and then releases the base connection.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.internal.core.MATDebug;
import com.alrarix.tools.utils.EDataInputStream;
import com.alrarix.tools.utils.EDataOutputStream;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetBinary;

import java.io.IOException;

public class QConnMemEventService extends TargetBinary implements IMemControlService
{
	private static final String DEV_NULL = "/dev/null"; //$NON-NLS-1$
	/**
	 * Service name passed to TargetBinary when the connection is opened.
	 */
	private static final String	MEMEVENT_SERVICE				= "memevent";						   //$NON-NLS-1$
	private static final String	CMD_GET							= "g";								   //$NON-NLS-1$
	private static final String	CMD_DBGMALLOC_CTRL				= "d";								   //$NON-NLS-1$
	private static final String	CMD_ACTION_ASYNC				= "a";								   //$NON-NLS-1$
	private static final String	CMD_QUIT						= "q";								   //$NON-NLS-1$
	private static final String	CMD_RELEASE						= "r";								   //$NON-NLS-1$
	/**
	 * Process id embedded in every per-process command.
	 */
	private int 				  fPid;
	/**
	 * Guards dispose so that a repeated call sends nothing and does not dispose the base twice.
	 */
	private boolean bIsDisposed = false;
	
	public  QConnMemEventService(IQConnDescriptor qcd, int pid) throws IOException
	{
		super(qcd, MEMEVENT_SERVICE);
		fPid = pid;
		init();
	}
	
	public QConnMemEventService(QConnSocket qcs, int pid) throws IOException
	{
		super(qcs, MEMEVENT_SERVICE);
		fPid = pid;
		init();
	}
	
	/**
	 * Sends "a" followed by the pid and " 0", e.g. "a1234 0" for pid 1234.
	 */
	private void init() throws IOException
	{
		sendCommand(CMD_ACTION_ASYNC + Integer.toString(fPid) + " 0"); //$NON-NLS-1$
	}
	
	public void release() throws IOException
	{
		sendCommand(CMD_RELEASE + Integer.toString(fPid));
	}
	
	public void quit() throws IOException
	{
		sendCommand(CMD_QUIT);
	}
	
	/**
	 * Example: enableDebugOutput(true) for pid 1234 writes "d1234 verbose 1".
	 */
	public void enableDebugOutput(boolean enabled) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " verbose " + (enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	public void setTraceFile(String traceFile) throws IOException
	{
		// Null, an empty name and "/dev/null" all select the trace_no_trace_file command instead
		// of naming a file.
		if(traceFile!=null && traceFile.length()>0 && !traceFile.equals(DEV_NULL))
		{
			sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " trace_file " + traceFile); //$NON-NLS-1$
		}
		else
		{
			sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " trace_no_trace_file");	 //$NON-NLS-1$
		}
	}

	public void setTraceFileOnly(String traceFile) {}
	
	public void setErrorFile(String errFile) throws IOException
	{
		// Unlike setTraceFile, only null or an empty name selects error_no_error_file; "/dev/null"
		// is sent as an ordinary file name.
		if(errFile!=null && errFile.length()>0)
		{
			sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " error_file " + errFile); //$NON-NLS-1$
		}
		else
		{
			sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " error_no_error_file");	 //$NON-NLS-1$
		}
	}
	
	public void setEventFile(String eventFile) throws IOException
	{
		if(eventFile!=null && eventFile.length()>0)
		{
			sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " event_file " + eventFile); //$NON-NLS-1$
		}
		else
		{
			sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " event_no_event_file"); //$NON-NLS-1$
		}
	}	
	
	public void setErrorBacktraceDepth(int depth) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " event_btdepth " + depth); //$NON-NLS-1$
	}
	
	public void setAllocationBacktraceDepth(int depth) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " trace_btdepth " + depth); //$NON-NLS-1$
	}
	
	public void setErrorAction(int action) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " set_action " + action); //$NON-NLS-1$
	}
	
	public void setMaxAllocationTracingSize(int max) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " trace_max " + max); //$NON-NLS-1$
	}

	public void setMinAllocationTracingSize(int min) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " trace_min " + min); //$NON-NLS-1$
	}
	
	public void enableBoundsChecking(boolean enabled) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " check_bounds " + (enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void enableHeapChecking(boolean enabled) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " check_chain " + (enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void enableVerifyStr(boolean enabled) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " check_access " + (enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void enableVerifyAlloc(boolean enabled) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " check_alloc " + (enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	public void enableDumpLeaksOnExit(boolean enabled) throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " dump_leaks " + (enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void receiveEvents() throws IOException
	{
		sendCommand(CMD_GET);
	}
	
	public void dumpLeaks() throws IOException
	{
		// Passes "/dev/null" as the argument to trace_dump_unref.
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " trace_dump_unref " + DEV_NULL); //$NON-NLS-1$
	}
	
	public void dumpSnapshots() throws IOException
	{
		sendCommand(CMD_DBGMALLOC_CTRL + Integer.toString(fPid) + " trace_dump_alloc_state"); //$NON-NLS-1$
	}

	public void dispose()
	{
		if (bIsDisposed) {
			return;
		}
		bIsDisposed = true;
		// The IOException is swallowed so that super.dispose() still runs when the connection is
		// already broken.
		try
		{
			sendCommand(CMD_QUIT);
		}
		catch(IOException ioex) {	}
		
		super.dispose();
	}
	
	/**
	 * A missing output stream is reported as a closed connection rather than a
	 * NullPointerException.
	 */
	public void sendCommand(String cmd) throws IOException {
		MATDebug.debugQCONNRequests("COMMAND SEND: " + cmd); //$NON-NLS-1$
		
		EDataOutputStream out = getOutputStream();
		if (out == null) {
			throw new IOException("Connection closed");//$NON-NLS-1$
		}
		// The command is encoded with the platform default charset and flushed right away, so each
		// command reaches the target as soon as it is sent.
		out.write((cmd + "\r\n").getBytes()); //$NON-NLS-1$
		out.flush();
	}
	
	public void sendCommand(String cmd, byte buff[], int offset, int size) throws IOException {
		throw new UnsupportedOperationException("Not implemented");
	}
		
	public void sendCommandOnly(String cmd) throws IOException {
		throw new UnsupportedOperationException("Not implemented");
	}
			
	/**
	 * Reads one byte at a time up to '\n' or end of stream, dropping '\r' and casting each byte
	 * straight to a char. Example: the bytes "OK\r\n" give "OK", and a bare "\n" gives an empty
	 * string. null comes back only when the stream ends before any byte is read; a final line
	 * without '\n' is still returned.
	 */
	public String receiveResponse() throws IOException {
		StringBuffer buff = new StringBuffer();
		EDataInputStream input = getInputStream();
		int c;
		boolean gotData = false;
		while((c = input.read()) != -1 && (c != '\n')) {
			gotData = true;
			if(c == '\r') {
				continue;
			}
			buff.append((char)c);
		}
		if(c == -1) {
			if (gotData) {
				return buff.toString();
			}	
			return null;
		}
		return buff.toString();
	}
		
	public boolean isReady() {
		return true;
	}

}
