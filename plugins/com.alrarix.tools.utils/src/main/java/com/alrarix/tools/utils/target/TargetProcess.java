/*
 * Presents a command run on a remote target as a java.lang.Process. Every constructor launches at
 * once through startProcess, keeps the remote pid, and starts a monitor thread whose end sets
 * finished, wakes waitFor and disposes the launch. The exit code is then fetched over a new
 * connection built from qcd. destroy asks the target to send SIGTERM from a background thread, and
 * output reads wait until the launch reports it is running.
 */
package com.alrarix.tools.utils.target;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TargetProcess extends Process {



	private final TargetServiceLaunch fTargetLaunch;

	/**
	 * Written only by the monitor thread under this object's lock, and volatile so destroy and
	 * exitValue can read it without locking.
	 */
	private volatile boolean finished = false;
	private int pid;
	private Thread fThread;

	/**
	 * Kept so retrieveExitCode can open its own launch service, since the monitored launch is
	 * already disposed by the time finished is true.
	 */
	IQConnDescriptor qcd;

	private Thread fKillingThread;


	public TargetProcess(TargetServiceLaunch target) throws IOException {
		qcd = target.getQConnSocket().getQConnDescriptor();
		fTargetLaunch = target;
		startProcess();
	}

	public TargetProcess(IQConnDescriptor qcd, String cmd) throws IOException {
		this(qcd, cmd, (String[]) null);
	}

	public TargetProcess(IQConnDescriptor qcd, String[] cmds) throws IOException {
		this(qcd, cmds, (String[]) null);
	}

	public TargetProcess(IQConnDescriptor qcd, String[] cmds, String[] env) throws IOException {
		this.qcd = qcd;
		fTargetLaunch = new TargetServiceLaunch(qcd);
		fTargetLaunch.setCommand(cmds);
		startProcess();
	}

	public TargetProcess(IQConnDescriptor qcd, String cmd, String[] env) throws IOException {
		this.qcd = qcd;
		fTargetLaunch = new TargetServiceLaunch(qcd);
		fTargetLaunch.setCommand(cmd);
		startProcess();
	}

	public TargetServiceLaunch getTargetLaunch() {
		return fTargetLaunch;
	}

	public IQConnDescriptor getQconnDescriptor() {
		return qcd;
	}

	private void startProcess() throws IOException {
		// A non-zero pid means this launch object already ran, so a shared TargetServiceLaunch
		// cannot be started twice.
		if (fTargetLaunch.getPid() != 0)
			throw new IOException("Already launched"); //$NON-NLS-1$
		fTargetLaunch.launch();
		pid = fTargetLaunch.getPid();
		fThread = new Thread(new Runnable() {
			@Override
			public void run() {
				processMonitor();
			}
		}, "Target Process Monitor"); //$NON-NLS-1$
		fThread.start();
	}

	@Override
	public void destroy() {
		if (!finished) {
			// Interrupting the monitor only cuts its current sleep short; finished is set when the
			// socket poll throws, not here.
			fThread.interrupt();
			if (fKillingThread != null) {
				fKillingThread.interrupt();
			}
			// The kill request runs on its own thread so destroy returns at once, and an
			// IOException from the control service is dropped.
			fKillingThread = new Thread() {

				@Override
				public void run() {
					QConnSocket qcs = fTargetLaunch.getQConnSocket();
					if (qcs != null) {
						try {
							TargetServiceCntl c = new TargetServiceCntl(qcs);
							try {
								c.kill(pid, TargetServiceCntl.SIGTERM);
							} finally {
								c.dispose();
							}
						} catch (IOException e) {
						}
					}

				}
			};
			fKillingThread.start();		
		}
	}

	@Override
	public int exitValue() {
		if (!finished)
			throw new IllegalThreadStateException("Target process is not finished"); //$NON-NLS-1$
		try {
			return retrieveExitCode();
		} catch (IOException e) {
			return 1;
		}
	}

	private int retrieveExitCode() throws IOException {
		TargetServiceLaunch targetLaunch = new TargetServiceLaunch(qcd);
		int status;
		try {
			status = targetLaunch.getExitCode(pid);
		} finally {
			targetLaunch.dispose();
		}
		// The exit code is taken from the second byte and a signal from the low byte: 0x0300
		// yields 3, while 0x000F yields -15.
		int code = (status & 0xff00) >> 8;
		int sig = status & 0xff;
		if (sig > 0) {
			return -sig;
		}
		return code;
	}
	
	@Override
	public synchronized int waitFor() throws InterruptedException {
		while (!finished) {
			// wait releases the lock, and processMonitor sets finished and calls notifyAll under
			// the same lock, so no wake-up is missed.
			this.wait();
		}
		return exitValue();
	}

	void processMonitor() {
		QConnSocket socket = fTargetLaunch.getQConnSocket();
		try {
			if (socket != null) {
				InputStream stream = socket.getInputStream();
				// The loop ends only when available() throws IOException; the 50 ms sleep keeps
				// the poll cheap.
				while (true) {
					stream.available();
					try {
						Thread.sleep(50);
					} catch (InterruptedException ignore) {
					}
				}
			}
		} catch (IOException e) {
		} finally {
			synchronized(this) {
				finished = true;
				notifyAll();
			}
			fTargetLaunch.dispose();
		}
	}

	@Override
	public InputStream getErrorStream() {
		// Always at end of stream, so reading stderr yields nothing and never blocks.
		return new InputStream() {

			@Override
			public int read() {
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
			// Process.getOutputStream declares no checked exception, so the failure is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	public int getPid() {
		return pid;
	}

	private static class InputStreamWrapper extends InputStream {
		private final TargetServiceLaunch target;

		public InputStreamWrapper(TargetServiceLaunch target) {
			this.target = target;
		}

		/**
		 * Polls every 100 ms on this wrapper's own lock until the launch reports running, and
		 * interrupts do not end the wait.
		 */
		private InputStream getInputStream() throws IOException {
			// wait for process to be launched
			synchronized (this) {
				while (!target.isRunning()) {
					try {
						wait(100);
					} catch (InterruptedException e) {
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
			if (target.isRunning()) {
				try{
					return getInputStream().available();
				}catch(IOException e){
					
				}
			}
			
			return 0;
		}

		@Override
		public void close() throws IOException {
			target.getInputStream().close();
		}

		@Override
		public void mark(int n) {
			try {
				getInputStream().mark(n);
			} catch (IOException e) {
				// All bets are off
			}
		}

		@Override
		public boolean markSupported() {
			try {
				return getInputStream().markSupported();
			} catch (IOException e) {
				// All bets are off
			}
			return false;
		}

		@Override
		public void reset() throws IOException {
			getInputStream().reset();
		}
	}
}
