/*
 * Collects memory-analysis data for one process by parsing a trace file read from the target's
 * filesystem. The constructor takes the trace file name from the options, creates an
 * RcheckQConnMemEventService for the process, and builds an EventParser13 that feeds the inherited
 * queue. runQconnThread opens the file through an FsysAsyncInputStream and feeds it to the parser
 * token by token. Reading stops at end of stream, on interrupt, or when terminateReadingThread
 * clears readQconn and closes the stream. The parser's processTerminated is called in every one of
 * these cases.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.fsys.core.FsysAsyncInputStream;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFileResourceLight;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollection;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RcheckDataCollectionControls extends NTODataCollectionControls {

	private String traceFile;
	private IQConnDescriptor qconnDescriptor;

	private EventParser13 parser;
	/**
	 * Volatile because terminateReadingThread clears it from another thread while runQconnThread
	 * polls it.
	 */
	private volatile boolean readQconn = true;
	private InputStream is;
	private IMemControlService fService;

	public RcheckDataCollectionControls(INTODataCollection dc) throws DataCollectionException {
		super(dc);
		setLastActivity();
		try {
			this.traceFile = dc.getNTODataCollectionOptions().getTraceFile();
		} catch (DataCollectionException e1) {
			// If the option lookup fails, the trace file stays null and openInputStream later
			// fails with an IOException.
			traceFile = null;
		}
        qconnDescriptor = dc.getQconnDescriptor();
		try {
			fService = new RcheckQConnMemEventService(qconnDescriptor, dc.getPID());
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
        parser = new EventParser13();
        parser.addEventListener(queue);
        parser.setBacktraceResolver(fObjectMappingResolver);
	}


	/**
	 * The file is read through a 4096-byte buffer from the target named by the qconn descriptor.
	 */
	private InputStream openInputStream() throws IOException {
		if (traceFile != null) {
			String targetName = qconnDescriptor.getTargetName();
			FsysFileResourceLight light = new FsysFileResourceLight(targetName, traceFile);
			int buffSize = 4096;
			return new FsysAsyncInputStream((FsysFileResource) light, buffSize);
		}
		throw new IOException("File is not defined");
	}
	
	
	public void dumpTraces() throws DataCollectionException {
	
	}

	
	protected void runQconnThread() {
		setLastActivity();
			is = null;
	        try {
	        	while (is == null) {
	        		is = openInputStream();
					if (is != null) {
						parser.setReader(new BufferedReader(new InputStreamReader(is)));
						break;
					}
					else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				if (is == null) {return;}
				while(readQconn == true) {
	        		// Each token that parses counts as activity; when none is ready and the stream
	        		// has not ended, the thread waits on the queue monitor.
	        		if(parser.processToken()) {
		    			setLastActivity();
	        		}
					else {
						if (parser.isEndOfStream()) {
							break;
						}
						else {
							synchronized (queue) {
								try {
									// The wait is bounded to one second, so readQconn is checked
									// again at least that often even if nobody notifies the queue.
									queue.wait(1000);
								}
								catch (InterruptedException e) {
									System.err.println("interrupted");
									break;
								}
							}
						}
					}
	        	}
				// flush runs only when the loop ends normally; an exception skips it and goes
				// straight to processTerminated.
				parser.flush();
			}
	        catch (EOFException e) {
			}
			catch(IOException ioex) {		
				ioex.printStackTrace();
			}
			catch(EventParserException epex) {
				epex.printStackTrace();
			}
			finally {
				MATDebug.debugMsg("qconn processing terminating..."); //$NON-NLS-1$
				try {
					parser.processTerminated();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				MATDebug.debugMsg("qconn processing terminated"); //$NON-NLS-1$
			}						
		

	}

	protected void terminateReadingThread() {
		// The flag is cleared before the stream is closed, so a read that fails because of the
		// close ends the loop instead of being retried.
		readQconn = false;
		closeInputStream();
		super.terminateReadingThread();
	}


	private void closeInputStream() {
		if (is != null) {
			try {
				is.close();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
	}


	public void setErrorFile(String errFile) throws DataCollectionException {}
	public void setEventFile(String eventFile) throws DataCollectionException {}


	protected IMemControlService getMemEventService() {
		return fService;
	}

}
