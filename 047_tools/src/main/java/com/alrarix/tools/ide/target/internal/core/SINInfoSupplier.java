/*
 * Feeds a target manager cache with system, process and thread data read from one source: a file
 * name, a network address or a connection descriptor, whichever the constructor was given. load
 * and refresh both store the cache to fill in targetProvider, so it must be set before any reload
 * runs. load reads on the caller's thread and turns any failure into false. refresh hands off to
 * refreshData, which rereads network and descriptor sources on a background thread. Every source
 * is parsed by SINStreamInterpreter and injected into the stored cache.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

public class SINInfoSupplier implements ITargetManagerCacheSupplier {
	ITargetManagerCache targetProvider = null;
	ISystemDataCache targetSystem = null;
	String suppliername = null;
	InetAddress supplieraddr = null;
	IQConnDescriptor supplierconn = null;
	/**
	 * Thread started by the latest refreshData call, or null once it has finished; it is replaced
	 * and cleared only while holding this object's lock.
	 */
	Thread refresh_thread = null;
	
	public SINInfoSupplier(String filename) {
		suppliername = filename;
	}
	
	public SINInfoSupplier(InetAddress address) {
		supplieraddr = address;
	}

	public SINInfoSupplier(IQConnDescriptor desc) {
		supplierconn = desc;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetManagerCacheSupplier#getAccessSource()
	 */
	public Object getAccessSource() {
		// Each constructor sets one field, so this returns the value it was given. The order
		// address, descriptor, name matches the dispatch in load.
		if(supplieraddr != null)
			return supplieraddr;
		else if (supplierconn != null)
			return supplierconn;
		else if (suppliername != null)
			return suppliername;
		else 
			return null;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetManagerCacheSupplier#load(com.alrarix.tools.ide.target.core.ITargetManagerCache)
	 */
	public boolean load(ITargetManagerCache tmc) {
		boolean ret = true;
		try{
			targetProvider = tmc;
			if(supplieraddr != null) {
				reload_from_network(supplieraddr);
			} else if(supplierconn != null) {
				reload_from_descriptor(supplierconn);				
			} else if(suppliername != null) {
				reload_from_file(suppliername);
			}
		} catch(Exception e) {
			System.out.println("SINInfoSupplier load failed " + e.getMessage());
			ret = false;
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetManagerCacheSupplier#refresh(com.alrarix.tools.ide.target.core.ITargetManagerCache)
	 */
	public boolean refresh(ITargetManagerCache tmc) {
		targetProvider = tmc;
		// Rate 0 starts one background pass and returns true at once, before the reload has run,
		// so the result says nothing about whether it worked.
		refreshData(0);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetManagerCacheSupplier#dispose(com.alrarix.tools.ide.target.core.ITargetManagerCache)
	 */
	public void dispose(ITargetManagerCache tmc) {
	}

	/**
	 * Reload the SIN data every msRate
	 * if msRate == 0, refresh at once
	 */
	public synchronized void refreshData(long msRate) {
		
		/* SIN files are read only once */
		if(suppliername != null) {
			// A file source is read only by load, never by a refresh.
			return;
		}
		
		if(supplieraddr == null && supplierconn == null) {
			return;
		}

		// Captured as final for the thread. With 0 the loop body runs once and the thread ends. A
		// positive rate repeats the reload with that pause between passes until a later call
		// replaces the thread.
		final long sleeptime = msRate;
		// Interrupting the old thread stops its loop after the current pass. Its cleanup then
		// finds it is no longer refresh_thread and leaves the field to the new thread.
		if(refresh_thread != null) {
			refresh_thread.interrupt();
		}

		refresh_thread = new Thread(new Runnable() {
			public void run() {
				do{
					try{
						if(supplierconn != null) {
							reload_from_descriptor(supplierconn);
						} else {
							reload_from_network(supplieraddr);
						}
						// With a rate of 0 this sleep returns at once. If the reload throws, the
						// sleep is skipped, so with a positive rate the next attempt starts
						// immediately.
						Thread.sleep(sleeptime);
					} catch(Exception e) {
						// Setting the interrupt flag again lets the loop condition see it and
						// stop. Other exceptions are only logged, and the loop goes on.
						if(e instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
						System.out.println("SINSupplier reload error: " + e.getMessage());
					}
				} while(sleeptime > 0 && !Thread.currentThread().isInterrupted());
				// Reached after the single pass when sleeptime is 0, or once this thread is interrupted.
				synchronized(SINInfoSupplier.this) {
					// Cleared only if no later call has installed a newer thread, so that thread's
					// reference is not lost.
					if(refresh_thread == Thread.currentThread()) {
						refresh_thread = null;
					}
				}
			}
		});
		
		refresh_thread.start();
	}
	
	/**
	 * Matches raw source objects as well as suppliers. A String is compared with the file name and
	 * an InetAddress with the address. A descriptor must agree on bound state and target name, and
	 * when bound also on port and host name. Another SINInfoSupplier matches only this same
	 * instance.
	 */
	public boolean equals(Object o) {
		if(o instanceof String && suppliername != null)
			return suppliername.equals(o);
		else if(o instanceof InetAddress && supplieraddr != null) {
			return supplieraddr.equals(o);
		} else if(o instanceof IQConnDescriptor && supplierconn != null) {
			IQConnDescriptor conn = (IQConnDescriptor)o;
			if(supplierconn.isBound() != conn.isBound())
				return false;

			if(!supplierconn.getTargetName().equals(conn.getTargetName())) {
				return false;
			}
			
			// Two unbound descriptors with the same target name are equal whatever their host or
			// port.
			if(!supplierconn.isBound()) {
				return true;
			}

			if(supplierconn.getQConnPort() == conn.getQConnPort()
			   && supplierconn.getQConnHostName().equals(conn.getQConnHostName())) {
				return true;			
			}
		} else if(o instanceof SINInfoSupplier) {
			return ((SINInfoSupplier)o == this);
		}

		return false;
	}

	private void reload_from_file(String filename) throws FileNotFoundException, IOException {
		FileReader freader = new FileReader(filename);
		try {
			SINStreamInterpreter ssi = new SINStreamInterpreter(freader);
			ssi.injectData(targetProvider, filename);
		} finally {
			// Closed even when parsing or injection throws.
			freader.close();
		}
	}

	protected void reload_from_descriptor(IQConnDescriptor descr) throws IOException {
		// Sends the text command, then parses the reply up to the end marker. The socket is closed
		// in the finally block even if that fails.
		QConnSocket s = new QConnSocket(descr, null);
		try {
		DataOutputStream outstream = new DataOutputStream(s.getOutputStream());
		outstream.writeBytes("cmd sin\r\n");
		outstream.flush();
			SINStreamInterpreter ssi = new SINStreamInterpreter(new InputStreamReader(s.getInputStream()));
			ssi.injectData(targetProvider, descr);
		} finally {
			s.close();
		}
	}
	
	protected void reload_from_network(InetAddress address) throws IOException {
		// Same request and parse as reload_from_descriptor, over a plain TCP socket to port 8000
		// of the address.
		Socket s = new Socket(address, 8000);
		try {
		DataOutputStream outstream = new DataOutputStream(s.getOutputStream());
		outstream.writeBytes("cmd sin\r\n");
		outstream.flush();
			SINStreamInterpreter ssi = new SINStreamInterpreter(new InputStreamReader(s.getInputStream()));
			ssi.injectData(targetProvider, address);
		} finally {
			s.close();
		}
	}
}
