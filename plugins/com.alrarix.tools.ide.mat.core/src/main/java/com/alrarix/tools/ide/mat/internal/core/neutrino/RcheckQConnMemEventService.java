/*
 * Sends text commands that configure a target process's memory checking over a QConn file
 * connection. The first command opens the control file /dev/rcheck/ctl/<pid> through init. Every
 * setter and dump method goes through sendCommand, which writes the command and then a CRLF
 * terminator. The trace file name is kept locally so the dump commands can name it. dispose closes
 * the control file once, and quit disposes the underlying file service.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.internal.core.MATDebug;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;

/**
 * 
 * This class represent contract between the target and host. It's responsible to send commands and receive
 * results via appropriate communication interface.
 * 
 *
 */
public class RcheckQConnMemEventService implements IMemControlService {

	private TargetServiceFile fs;
	private static final String DEV_NULL = "/dev/null"; //$NON-NLS-1$
	private static final String COMMAND_END = "\r\n"; //$NON-NLS-1$
	private TargetServiceFile.TargetFileDescriptor output;
	private int fPid;
	private boolean bIsDisposed;
	
	/**
	 * Starts as /dev/null, so dumpLeaks and dumpSnapshots name that file until setTraceFile or
	 * setTraceFileOnly supplies a non-null name.
	 */
	private String traceFile = DEV_NULL; 

	public RcheckQConnMemEventService(IQConnDescriptor qcd, int pid) throws IOException {
		fs = new TargetServiceFile(qcd);
		fPid = pid;
	}

	public RcheckQConnMemEventService(QConnSocket qcs, int pid) throws IOException {
		fs = new TargetServiceFile(qcs);
		fPid = pid;
	}

	/**
	 * If the open fails, the IOException is swallowed and output stays null, so the next command
	 * retries the open; until it succeeds, commands are only logged and dropped.
	 */
	public void init() {
		if (output == null)
			try {
				output = fs.open("/dev/rcheck/ctl/" + fPid, 2); //$NON-NLS-1$
			} catch (IOException e) {
				}
	}
	
	public boolean isReady(){
		if ( output != null ) return true;
		return false;
	}

	public void release() throws IOException {
		if (output != null)
			TargetServiceFile.close(output);
	}

	public void quit() {
		fs.dispose();
	}

	public void enableDebugOutput(boolean enabled) throws IOException {
		sendCommand("verbose "+(enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A null name sends a bare trace_file command but leaves the stored name unchanged, and later
	 * dump commands still use that stored name.
	 */
	public void setTraceFile(String traceFile) throws IOException {
		if ( traceFile != null ){
			this.traceFile = traceFile;
			sendCommand("trace_file " + traceFile);
		}else{
			sendCommand("trace_file"); //$NON-NLS-1$
		}
	}
	
	/**
	 * For example, a depth of 5 writes "event_btdepth 5" followed by CRLF.
	 */
	public void setErrorBacktraceDepth(int depth) throws IOException {
		sendCommand("event_btdepth "+depth); //$NON-NLS-1$
	}

	public void setAllocationBacktraceDepth(int depth) throws IOException {
		sendCommand("trace_btdepth "+depth); //$NON-NLS-1$
	}

	public void setErrorAction(int action) throws IOException {
		sendCommand("set_action "+action); //$NON-NLS-1$
	}

	public void setMaxAllocationTracingSize(int max) throws IOException {
		sendCommand("trace_max "+max); //$NON-NLS-1$
	}

	public void setMinAllocationTracingSize(int min) throws IOException {
		sendCommand("trace_min "+min); //$NON-NLS-1$
	}

	/**
	 * Boolean settings go out as "1" or "0", so passing true writes "check_bounds 1".
	 */
	public void enableBoundsChecking(boolean enabled) throws IOException {
		sendCommand("check_bounds "+(enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
		
	}

	public void enableHeapChecking(boolean enabled) throws IOException {
		sendCommand("check_chain "+(enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void enableVerifyStr(boolean enabled) throws IOException {
		sendCommand("check_access "+(enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void enableVerifyAlloc(boolean enabled) throws IOException {
		sendCommand("check_alloc "+(enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void enableDumpLeaksOnExit(boolean enabled) throws IOException {
		sendCommand("dump_leaks "+(enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void dumpLeaks() throws IOException {
		sendCommand("trace_dump_unref "+traceFile); //$NON-NLS-1$
	}
	
	public void dumpSnapshots() throws IOException {
		sendCommand("trace_dump_alloc_state "+traceFile); //$NON-NLS-1$
	}
	
	/**
	 * The flag makes repeated calls run release only once; a close failure is printed rather than
	 * thrown.
	 */
	public void dispose() {
		if (bIsDisposed)
			return;
		bIsDisposed = true;		
		try {
			release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls init first so the first command opens the control file; the command text and its CRLF
	 * terminator are two separate writes.
	 */
	public void sendCommand(String cmd) throws IOException{
		init();
		if ( isReady() ){
			MATDebug.debugQCONNRequests("COMMAND SEND: "+cmd); //$NON-NLS-1$
			outputWrite(cmd);
			outputWrite(COMMAND_END );			
		}else{
			MATDebug.debugQCONNRequests("IGNORE COMMAND (process is not ready): "+cmd); //$NON-NLS-1$						
		}
	}
	
	private void outputWrite(String text) throws IOException {
		// getBytes without an argument encodes with the platform default charset.
		byte[] bytes = text.getBytes();
		TargetServiceFile.write(output, bytes, 0, bytes.length, true);
	}

	/**
	 * Unlike setTraceFile, this only records the name for the dump commands and sends nothing;
	 * null is ignored.
	 */
	public void setTraceFileOnly(String file) {
		if ( file != null )
			traceFile = file;
	}
}
