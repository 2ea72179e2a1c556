/*
 * Runs a command on a remote target through a TargetServiceLaunch and presents it as a
 * java.lang.Process. Each constructor ends in startProcess, which launches, records the pid and
 * starts a monitor thread that polls the connection socket until it fails; that failure sets
 * finished, wakes waitFor callers and disposes the launch. destroy sends SIGTERM over a separate
 * cntl connection on a background thread, and exitValue queries the exit status through a fresh
 * launch object once finished is set. Standard output reads the launch's stream through a wrapper
 * that blocks until the launch reports running, and the error stream is always empty.
 */
package com.alrarix.tools.ide.utils.target;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;

public class TargetProcess extends Process implements IQNXTargetProcessInfo {

	private final TargetServiceLaunch fTargetLaunch;

	/**
	 * Written under this object's lock in processMonitor but read without it in destroy and
	 * exitValue, hence volatile.
	 */
	private volatile boolean finished = false;
	/**
	 * Set once after launch, then used for the SIGTERM in destroy and the exit-code query.
	 */
	private int pid;
	private Thread fThread;
	IQConnDescriptor qcd;

	/**
	 * Latest thread sending SIGTERM; a repeated destroy interrupts the earlier one before starting
	 * another.
	 */
	private Thread fKillingThread;
	
	/**
	 * Reuses a launch built by the caller; startProcess throws IOException if that launch already
	 * has a nonzero pid.
	 */
	public TargetProcess( TargetServiceLaunch target ) throws IOException 
	{
		qcd = target.getQConnSocket().getQConnDescriptor();
		fTargetLaunch = target;
		startProcess();
	}
	public TargetProcess( IQConnDescriptor qcd, String cmd ) throws IOException 
	{
		this( qcd, cmd, null );
	}

	public TargetProcess( IQConnDescriptor qcd, String[] cmds ) throws IOException
	{
		this( qcd, cmds, null );
	}
	
	/**
	 * Builds its own launch for cmds and starts it immediately.
	 */
	public TargetProcess( IQConnDescriptor qcd, String[] cmds, String[] env ) throws IOException 
	{
		this.qcd = qcd;
		fTargetLaunch = new TargetServiceLaunch( qcd );
		fTargetLaunch.setCommand( cmds );		
		startProcess();
	}

	public TargetProcess(IQConnDescriptor qcd, String cmd, String[] env) throws IOException 
	{
		this.qcd = qcd;
		fTargetLaunch = new TargetServiceLaunch( qcd );
		fTargetLaunch.setCommand( cmd );		
		startProcess();
	}
	
	@Override
	public TargetServiceLaunch getTargetLaunch( ) {
	    return fTargetLaunch;
	}
	
	public IQConnDescriptor getQconnDescriptor()
	{
		return qcd;
	}
	
	/**
	 * A nonzero pid means the launch has already run, so each launch object backs at most one
	 * process.
	 */
	private void startProcess() throws IOException {
		if (fTargetLaunch.getPid() != 0)
			throw new IOException ( "Already launched" ); //$NON-NLS-1$
		fTargetLaunch.launch();
		pid = fTargetLaunch.getPid();
		fThread = new Thread( new Runnable() {
			@Override
			public void run() {
				processMonitor();
			}
		}, "Target Process Monitor" ); //$NON-NLS-1$
		fThread.start();
	}
	
	/**
	 * Does nothing once finished; the kill runs on its own thread so destroy returns without
	 * waiting for the target's reply, and an IOException from it is dropped.
	 */
	@Override
	public void destroy() {
		if ( !finished ) {
			fThread.interrupt();
			if ( fKillingThread != null ) {
				fKillingThread.interrupt();
			}
			fKillingThread = new Thread() {
				@Override
				public void run() {
					QConnSocket qcs = fTargetLaunch.getQConnSocket();
					if ( qcs != null ) {
						try {
							TargetServiceCntl c = new TargetServiceCntl(qcs);
							try {
								c.kill( pid, TargetServiceCntl.SIGTERM );
							} finally {
								c.dispose( );
							}
						} catch (IOException e1) {
						}
					}
				}
			};
			fKillingThread.start();
		}
	}

	@Override
	public int exitValue() {		
		// Matches the Process contract: asking before the monitor has seen the end throws rather
		// than blocking.
		if (!finished) throw new IllegalThreadStateException( "Target process is not finished" ); //$NON-NLS-1$
		try {
			return retrieveExitCode();
		} catch (IOException e) {
		}
		// Returned when the exit-code query fails with IOException.
		return 1;
	}

    private int retrieveExitCode() throws IOException {
        // A fresh launch object is used, since the original one is disposed
        // once the process has finished.
        TargetServiceLaunch targetLaunch = new TargetServiceLaunch(qcd);

        int i;
        try {
            i = targetLaunch.getExitCode(pid);
        } finally {
            targetLaunch.dispose();
        }
        // Splits the status word, e.g. 0x0300 gives code 3 and sig 0, returning 3, while 0x000F
        // gives sig 15, returning -15 so a signal death reads as a negative value.
        int code = (i & 0xFF00) >> 8;
        int sig = i & 0xFF;
        if (sig > 0) return -sig;
        return code;
    }
	
	/**
	 * Synchronized so wait pairs with the notifyAll in processMonitor; the loop re-checks finished
	 * after each wakeup.
	 */
	@Override
	public synchronized int waitFor() throws InterruptedException {
		while (!finished) {
			wait();
		}
		return exitValue();
	}

	/**
	 * Runs on the monitor thread; with a null socket the finally block runs at once, so the
	 * process counts as finished immediately.
	 */
	void processMonitor() {
		QConnSocket socket = fTargetLaunch.getQConnSocket();
		try {
			if ( socket != null ) {
				InputStream stream = socket.getInputStream();
				// Polls the socket until it fails, which marks the end of the process.
				while( true ) {
					// The result is ignored; the call only serves to raise IOException once the
					// connection closes.
					stream.available();
					try {
						Thread.sleep( 50 );
					} catch (InterruptedException ie) {
					}
				}
			}
		} catch (IOException e) {

		} finally {
			// finished is set and waiters woken before the launch is disposed, so waitFor returns
			// and retrieveExitCode uses its own launch object.
			synchronized ( this ) {
				finished = true;
				notifyAll( );
			}
			fTargetLaunch.dispose();
		}
	}

	@Override
	public InputStream getErrorStream() {
		// Returns -1 on every read, so callers see an empty stream.
		return new InputStream() {
			@Override
			public int read( ) {
				return -1;
			}
		};
	}
	@Override
	public InputStream getInputStream() {
		return new InputStreamWrapper(fTargetLaunch);
	}

	@Override
	public OutputStream getOutputStream() {
		try {
			return fTargetLaunch.getQConnSocket().getOutputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public int getPid( ) {
		return pid;
	}
	
	/**
	 * Each read-side call first waits for the launch to run, then delegates to the launch's
	 * current input stream.
	 */
	private static class InputStreamWrapper extends InputStream {
		
		private final TargetServiceLaunch target;
		
		public InputStreamWrapper ( TargetServiceLaunch target ) {
			this.target = target;
		}
		
		private InputStream getInputStream() throws IOException
		{
			synchronized (this) {
				// Polls every 100 ms and ignores interrupts, so a read blocks until the launch is
				// running.
				while ( !target.isRunning() ) {
					try {
						this.wait( 100 );
					} catch (InterruptedException ie) {
						/* ignore */
					}
				}
			}
			return target.getInputStream();
		}
		@Override
		public int read() throws IOException {
			return getInputStream().read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return getInputStream().read(b, off, len);
		}

		@Override
		public int read(byte[] b) throws IOException {
			return getInputStream().read(b);
		}

		@Override
		public int available() throws IOException {
			// Checks running first so it answers 0 instead of blocking; an IOException also yields
			// 0.
			if ( target.isRunning() ) {
				try {
					return getInputStream().available();
				} catch (IOException ioe) {
				}
			}
			return 0;
		}

		@Override
		public void close() throws IOException {
			// Goes straight to the launch's stream without waiting for it to run.
			target.getInputStream().close();
		}

		@Override
		public void mark(int n) {
			try {
				getInputStream().mark(n);
			} catch (IOException ioe) {
			}
		}

		@Override
		public boolean markSupported() {
			try {
				return getInputStream().markSupported();
			} catch (IOException ioe) {
			}
			return false;
		}

		@Override
		public void reset() throws IOException {
			getInputStream().reset();
		}

	}

    @Override
    public QConnSocket getQConnSocket() {
        return fTargetLaunch.getQConnSocket();
    }
}
