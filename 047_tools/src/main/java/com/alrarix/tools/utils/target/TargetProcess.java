/*
 * Runs a command on the target through a TargetServiceLaunch and exposes it as a
 * java.lang.Process. Every constructor launches at once through startProcess, which caches the pid
 * and starts a monitor thread. That thread polls the launch socket until it fails, then sets
 * finished, wakes waitFor callers, disposes the launch and clears fTarget. Output is read from the
 * socket's input stream, wrapped so reads wait until the launch runs; input goes straight to the
 * socket's output stream. destroy sends a termination signal through a cntl connection.
 */
package com.alrarix.tools.utils.target;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TargetProcess extends Process {
    /**
     * Volatile because the monitor thread sets it to null on exit; StreamWrapper and
     * getInputStream copy it into a local so the null check and the later call see the same
     * object.
     */
    volatile TargetServiceLaunch fTarget;
    /**
     * Guarded by this object's lock; set once by the monitor thread and waited on by waitFor.
     */
    private boolean finished = false;
    private int pid;
    private Thread fThread;
	private static class StreamWrapper extends InputStream {
		InputStream fInput;
		final TargetProcess fProcess;

		public StreamWrapper(TargetProcess process, InputStream input) {
			fProcess = process;
			fInput = input;
		}

		private void waitUntilRunning() {
			synchronized(this) {
				TargetServiceLaunch target;
				// Polls every 100 ms while the launch exists but is not yet running; once the
				// monitor thread clears fTarget the loop ends and reads go straight to the socket.
				// Interrupts are swallowed, so only those two conditions end the wait.
				while((target = fProcess.fTarget) != null && ! target.isRunning()) {
					try {
						wait(100);
					} catch (InterruptedException e) {
						// continue checking
					}
				}
			}
		}
		public int read() throws IOException {
			waitUntilRunning();
            try {
                return fInput.read();
            } catch (java.net.SocketException e) {
                return -1;
            }
		}
		public int read(byte[] b, int off, int len) throws IOException {
		    waitUntilRunning();
		    try {
		        return fInput.read(b, off, len);
		    } catch (java.net.SocketException e) {
		        return -1;
		    }
		}
		public int read(byte[] b) throws IOException {
		    waitUntilRunning();
		    try {
		        return fInput.read(b);
		    } catch (java.net.SocketException e) {
		        return -1;
		    }
		}
		
		/**
		 * Does not wait for the launch: before it runs, after fTarget is cleared, or on any
		 * IOException it reports 0 bytes.
		 */
		public int available() throws IOException {
			TargetServiceLaunch target = fProcess.fTarget;
			if (target != null && target.isRunning()) {
				try {
					return fInput.available();
				} catch (IOException e) {
				}
			}
			return 0;
		}
		
		public void close() throws IOException {
			fInput.close();
		}

		public void mark(int n) {
			fInput.mark(n);
		}

		public boolean markSupported() {
			return fInput.markSupported();
		}

		public void reset() throws IOException {
			fInput.reset();
		}
	}


    public TargetProcess(TargetServiceLaunch target) throws IOException {
        this.fTarget = target;
        startProcess();
    }

    public TargetProcess(IQConnDescriptor qcd, String cmd) throws IOException {
       this(qcd, cmd, null);
    }

    public TargetProcess(IQConnDescriptor qcd, String[] cmds) throws IOException {
       this(qcd, cmds, null);
    }
    public TargetProcess(IQConnDescriptor qcd, String[] cmds, String[] env)
            throws IOException {
        this.fTarget = new TargetServiceLaunch(qcd);
        fTarget.setCommand(cmds);
        startProcess();
    }

    public TargetProcess(IQConnDescriptor qcd, String cmd, String[] env)
            throws IOException {
        this.fTarget = new TargetServiceLaunch(qcd);
        fTarget.setCommand(cmd);
        startProcess();
    }

    public TargetServiceLaunch getTargetLaunch() {
    	return fTarget;
    }
    
    private void startProcess() throws IOException {
        // A nonzero pid means the launch already ran, so a second start is refused.
        if (fTarget.getPid() != 0) {
            throw new IOException("Allready launched");
        } 
        fTarget.launch();
        // Kept here so getPid still answers after the monitor thread clears fTarget.
        pid = fTarget.getPid();
        
        fThread = new Thread(new Runnable() {
            public void run() {
                processMonitor();
            }
        }, "Target Process Monitor");
        fThread.start();
    }

    public synchronized void destroy() {
    	if (!finished && fTarget != null) {
    		// Does nothing once finished or without a socket. Any IOException from opening the
    		// cntl service or signalling is ignored, so destroy never reports failure.
    		QConnSocket qcs = fTarget.getQConnSocket();
    		if (qcs != null) {
    			try {
		    		TargetServiceCntl c = new TargetServiceCntl(qcs);
		    		try {
		    			// 15 is SIGTERM in TargetServiceCntl's table; the cntl object is disposed
		    			// even if kill throws.
		    			c.kill(pid, 15);
		    		} finally {
		    			c.dispose();
		    		}
    			} catch (IOException e) {
    			}
    		}
 	
    	}
    }

    public synchronized int exitValue() {
        if (!finished) {
            throw new IllegalThreadStateException(
                    "Target process not finished");
        }
        // The target's real exit status is not read; every finished process reports 1, as waitFor
        // does.
        return 1;
    }

    public synchronized int waitFor() throws InterruptedException {
        while (!finished) {
            // Woken by notifyAll in processMonitor; an InterruptedException reaches the caller.
            this.wait();
        }
        return 1;
    }
    
    // Polls the socket until it fails, then marks the process as finished.
    void processMonitor() {
        QConnSocket socket = fTarget.getQConnSocket();
        try {
            if (socket != null) {
                InputStream stream = socket.getInputStream();
                // Only an IOException from available ends this loop, which is called just to
                // detect a broken connection. A null socket skips straight to the finally block,
                // so the process counts as finished at once.
                while (true) {
                    stream.available();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						// continue
					}
                }
            }
        } catch (IOException e) {
        } finally {
            synchronized (this) {
                // Set and notified under the lock before the launch is disposed, so waitFor
                // returns as soon as the connection is found dead.
                finished = true;
                this.notifyAll(); 
            }
            fTarget.dispose();
            // Clearing fTarget ends any waitUntilRunning loop, makes destroy a no-op, and makes
            // getInputStream and getOutputStream return null.
            fTarget = null;
        }
    }

    public InputStream getErrorStream() {
        // Always an empty stream: every read returns -1 at once.
        return new java.io.InputStream() {
            public int read() {
                return -1;
            }
        };
    }

    public InputStream getInputStream() {
		try {
			TargetServiceLaunch target = fTarget;
			if (target != null) {
				// Each call builds a new wrapper over the socket's input stream; a socket
				// IOException or a finished process yields null.
				return new StreamWrapper(this, target.getQConnSocket().getInputStream());
			} 
		} catch (IOException e) {
		}
		
		return null;
    }

    public OutputStream getOutputStream() {
    	try {
			if (fTarget != null) {
				return fTarget.getQConnSocket().getOutputStream();
			}
    	} catch (IOException e) {
			// Unlike getInputStream, a socket failure here surfaces as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
        return null;
    }
    
    public int getPid() {
    	return pid;
    }
}
