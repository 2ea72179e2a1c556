package com.alrarix.tools.ide.profiler2.ui.launch;

import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implement the java.lang.Process functionality and interface for the case where
 * instead of running a local process on the host, we are running a remote process 
 * on the target.  
 * <p>
 * This implementation is capable of telling when the target process has terminated
 * and destroying the target process on request, from the IDE.
 *
 */
public final class TargetProcessEmulation extends Process {

	/**
	 * Set to null by the monitor thread once the target process is gone.
	 */
	TargetServiceCntl fTargetCntl;
	private boolean finished = false;
	private int pid;
	private Thread fThreadProcessMonitor;
	
	/**
	 * Basic constructor.  
	 * 
	 * @param qcs Connection socket 
	 * @param pid	PID to monitor and control
	 * @throws IOException when can't properly instantiate a TargetServiceCntl object
	 */
	public TargetProcessEmulation( QConnSocket qcs, final int pid ) throws IOException {

		fTargetCntl = new TargetServiceCntl( qcs );
		this.pid = pid;
		// Monitoring starts immediately and runs until the probe fails.
		fThreadProcessMonitor= new Thread( new Runnable() {
			public void run() {
				processMonitor();
			}
		}, "Target Process Monitor (" + pid + ")");
		fThreadProcessMonitor.start();
	}

	/**
	 * Get the inner TargetService controller.
	 * 
	 * @return Handle to the TargetServiceCntl being used.
	 */
	public TargetServiceCntl getTargetServiceCntl() {
		return fTargetCntl;
	}
	/**
	 * Send SIGTERM to the target process if it is still running.
	 */
	@Override
	public synchronized void destroy() {
		if ( !finished && fTargetCntl != null ) {
			try {
				fTargetCntl.kill(pid, 15);
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Indicate when the target process has terminated.
	 * 
	 * @return 1 (arbitrary number; no attempt is made to sort out what the actual 
	 * terminating condition was.
	 */
	@Override
	public synchronized int exitValue() {
		if ( finished ) {
			return 1;
		} else {
			throw new IllegalThreadStateException("Target process not finished");
		}
	}
	
	/**
	 * Wait for the target process to terminate.
	 * 
	 * @return 1 (arbitrary number; no attempt is made to sort out what the actual 
	 * terminating condition was.
	 */
	@Override
	public synchronized int waitFor() throws InterruptedException {
		// Woken by notifyAll in processMonitor once finished is set.
		while ( !finished ) {
			try {
				wait();
			} catch ( InterruptedException e ) {
				throw e;
				
			}
		}
		return 1;
	}
	/**
	 * Basic process monitor thread.
	 */
	void processMonitor() {
		try {
			// Signal 0 only probes whether the process exists. Any IOException, including a lost
			// connection, ends the loop and is treated as termination.
			while( true ) {
				// will throw an IOException if process is gone
				fTargetCntl.kill( pid, 0 );
				// sleep for 3 seconds
				try {
					// Termination is noticed up to about 3 s late. An interrupt does not stop
					// polling.
					Thread.sleep( 3000 );
				} catch ( InterruptedException e ) {
				}
			}
		} catch ( IOException e ) {
			
		} finally {
			// finished is set and waiters are woken under the same lock that waitFor and exitValue
			// hold, so neither misses the change.
			synchronized (this) {
				finished = true;
				notifyAll();
			}
			// After this, fTargetCntl is null, so destroy does nothing.
			fTargetCntl.dispose();
			fTargetCntl = null;
		}
	}
	
	/**
	 * We can't do this for a remote process, so just return an InputStream 
	 * that always return EOF.
	 */
	@Override
	public InputStream getErrorStream() {
		return new InputStream() {

			@Override
			public int read() throws IOException {
				return -1;
			}  			
		}; 
	}
	
	/**
	 * We can't do this for a remote process, so just return an InputStream 
	 * that always return EOF.
	 */
	@Override
	public InputStream getInputStream() {
		// A new empty stream each call; the first read returns -1.
		return new ByteArrayInputStream( new byte[] { } );
	}
	
	/**
	 * We can't do this for a remote process, so just return an OutputStream 
	 * that gobbles up stuff and lets it go forever.
	 */
	@Override
	public OutputStream getOutputStream() {
		// Each call returns a new buffer; bytes written to it are kept in memory and never read.
		return new ByteArrayOutputStream();
	}
	
	public int getPid() {
		return this.pid;
	}
	
}
