/*
 * Presents a program running on a remote target, known only by its pid and reached through a
 * TargetServiceCntl, as a java.lang.Process. A monitor thread started in the constructor probes
 * the pid every three seconds; when a probe throws, it sets finished, wakes waitFor callers and
 * disposes the control. destroy, exitValue and waitFor synchronize on the instance with that
 * thread, and the streams carry no data.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceCntl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MATTargetProcess extends Process {
    TargetServiceCntl fTargetCntl;
    private boolean finished = false;
    private int pid;
    private Thread fThread;
    
    public MATTargetProcess(IQConnDescriptor qcs, int pid) throws IOException {
        // Opened before the monitor thread starts, since the thread uses it at once.
        fTargetCntl = new TargetServiceCntl(qcs);
        this.pid = pid;
        fThread = new Thread(new Runnable() {
			public void run() {
				processMonitor();

			}
		}, "MAT Target Process Monitor");
        fThread.start();
    
    
    }
    public TargetServiceCntl getTargetServiceCntl() {
        return fTargetCntl;
    }
    
    public synchronized void destroy (){
        // Does nothing once the monitor has marked the process finished, and a failed kill request
        // is ignored; the process counts as finished only when the monitor's probe fails.
        if(!finished){
            if(fTargetCntl != null){
                try {
					// 15 = SIGTERM
					fTargetCntl.kill(pid, 15);
				} catch (IOException e) {
				}	            
            }
        }
    }
    
    public synchronized int exitValue () {
        // As with Process.exitValue, this throws until finished; after that it reports 1, since
        // the target's own exit status is not retrieved here.
        if(!finished){
            throw new IllegalThreadStateException("Target process not finished");
        }
        return 1;
    }
    
    public synchronized int waitFor () throws InterruptedException {
        // Loops on wait because only the monitor's notifyAll after setting finished ends the wait;
        // interrupts are swallowed, so the call returns only once the target is gone.
        while(!finished){
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return 1;        
    }
    /**
     * Polls the target process with signal 0 until the check fails, then marks it finished.
     */
    void processMonitor(){
        try{
            while(true){
                fTargetCntl.kill(pid, 0);
                try{
                    Thread.sleep(3000);
                }catch(InterruptedException e){
                    
                }
            }
        }catch(IOException e){            
         }        
        finally{
            // finished and the wakeup are set under the lock waitFor waits on; the control is then
            // disposed and its field cleared, so getTargetServiceCntl returns null from then on.
            synchronized(this){
                finished = true;
                this.notifyAll();
            }
            fTargetCntl.dispose();
            fTargetCntl = null;
        }
    }
	/* (non-Javadoc)
	 * @see java.lang.Process#getErrorStream()
	 */
	public InputStream getErrorStream() {
	    return new InputStream(){
	       public int read(){
	           return -1;
	       }
	    };	        
	}

	/* (non-Javadoc)
	 * @see java.lang.Process#getInputStream()
	 */
	public InputStream getInputStream() {
	    // Each stream getter returns a new, empty stream, so readers see end of stream at once and
	    // writes are discarded.
	    return  new ByteArrayInputStream(new byte[0]);
	}

	/* (non-Javadoc)
	 * @see java.lang.Process#getOutputStream()
	 */
	public OutputStream getOutputStream() {
	    return new ByteArrayOutputStream();
	}
    public int getPid(){
        return pid;
    }    
}
