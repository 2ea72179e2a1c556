/*
 * Reads memory-event records for one target process from a QConnMemEventService, feeds them to
 * per-pid event parsers, and forwards dump and file-name requests to the same service.
 * runQconnThread pulls lines, rejoins split lines and tracks count headers, passing each event
 * line to parseQConnResponses, which finds or creates the parser for the line's pid and delivers
 * its events to the inherited queue. Whichever way reading ends, the parsers are told their
 * process terminated and the service is released and disposed. The service is created once in the
 * constructor and shared by the reader and the request methods.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollection;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * DataCollectionControls implementation for MemoryEvents using QConn to communicate with the target.
 *
 */
public class MemEventDataCollectionControls extends NTODataCollectionControls {

	/**
	 * Maps a pid, as a Long, to its AEventParser; the map is synchronized, but iterating its
	 * values still needs the explicit lock taken in runQconnThread.
	 */
	Map fProcessMap = Collections.synchronizedMap(new HashMap());
	QConnMemEventService fService;
	
	public MemEventDataCollectionControls(INTODataCollection dataCollection) {
		super(dataCollection);
		try{
			IQConnDescriptor qcd = dataCollection.getQconnDescriptor();			
		    if(qcd != null){        			        					
			    // fService stays null when the collection has no qconn descriptor or the service
			    // cannot be opened.
			    fService = new QConnMemEventService(qcd,dataCollection.getPID());
		    	
		    }			
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	
	/**
	 * @return QConnSocket
	 */
	protected QConnSocket getQconnSocket() {
		// Opens a new socket on each call and returns null when there is no descriptor or the
		// connection fails.
		INTODataCollection dc = this.getNTODataCollection();
		QConnSocket qcs = null;
		try {
			if (dc.getQconnDescriptor() != null) {
				qcs = new QConnSocket(dc.getQconnDescriptor());
			}
		} catch (IOException e) {
		}

		return qcs;
	}
	
	/**
	 * Parses one event line of the form pid:tid:... and hands the rest to the
	 * parser kept for that pid, creating the parser from the line on first use.
	 */
	void parseQConnResponses(String currentLine) throws EventParserException {
	    int pid=0;
	    int tid=0;
	    try {   
	        int colon2;
	        // For "1a:2:rest" the pid comes from offsets 0 to 2, the tid from 3 to 4, and colon2
	        // ends at 5, the start of "rest", which is the offset the parser receives.
	        int colon1 = currentLine.indexOf (':');
	    	if(colon1 == -1) throw new EventParserException(pid, tid, currentLine, "qconn event missing pid");
	        {
	            pid = EventParserUtil.parseInt(currentLine,0,colon1,16);
	            colon1++;
	            colon2 = colon1;
	        }
	        
	    	colon1 = colon2;
	        colon2 = currentLine.indexOf(':',colon1);
	        if(colon2 == -1) throw new EventParserException(pid,tid,currentLine,"qconn event missing tid");
	        {
	            tid = EventParserUtil.parseInt(currentLine,colon1,colon2,16);
	            colon2++;
	        }	       	        	        
	        Long key = new Long(pid);
	        AEventParser parser = (AEventParser) fProcessMap.get(key);
	        if (parser == null) {
	            // The first line seen for a pid decides its parser; if the factory returns null
	            // nothing is stored, and a later line for the same pid tries again.
	            parser = EventParserFactory.newEventParser(currentLine, colon2);
	            if (parser != null) {
	                parser.addEventListener(queue);
	                parser.setBacktraceResolver(fObjectMappingResolver);
	                fProcessMap.put(key, parser);
	            }
	        }
	        
	        if(parser != null){
	            parser.setCurrentPidTid(pid, tid);
		        parser.processCurrentLine(currentLine, colon2);	
	            // endOfStream reflects the parser that handled the latest line.
	            endOfStream = parser.isEndOfStream();
	        }
	        else {
	            System.err.println("Cannot find protocol parser");
	            return;
	        }
	    } catch(NumberFormatException e){
	    	// Parse and runtime failures are wrapped with the pid and tid read so far, which are
	    	// still 0 if the failure came before they were parsed.
	    	throw new EventParserException(pid,tid,currentLine,e);	    
	    } catch (EventParserException e) {
	    	throw e;
	    } catch(RuntimeException re){
	    	throw new EventParserException(pid, tid, currentLine, re);
	    }
	
	}
	/**
	 * Reads the event records from the memory event service until the stream ends.
	 */
	protected void runQconnThread() {
		QConnMemEventService service =null;		
		try {
			service = getMemEventService2();
			String line;
			String continuation = null;
			int numberOfEvents = 0;
			long totalEvents = 0;

	        while ((line = service.receiveResponse()) != null) {
	            // Every received line, including markers and counts, refreshes the activity time.
	            setLastActivity();
		        // A lone "-1" is skipped; a line ending in "-1" loses those two characters and is
		        // held for the next line, so "ab-1" followed by "cd" is handled as "abcd".
		        if (line.equals("-1")) continue;
		        if (line.endsWith("-1")) {
			        continuation = (continuation == null ? "" : continuation) + line.substring(0, line.length() - 2);
			        continue;
			    }
		        if (continuation != null) {
			        line = continuation + line;
		            continuation = null;
			    }
		        // With no events pending, the line is read as the number of event lines that
		        // follow: after "3" the next three lines go to parseQConnResponses, and a
		        // non-numeric line here is ignored.
		        if (numberOfEvents <= 0) {
		            try {
			            numberOfEvents = Integer.parseInt(line);
			            totalEvents += numberOfEvents;
                        MATDebug.debugDMallocTotalRequests("COUNT " + line);
                        MATDebug.debugDMallocTotalRequests("TOTAL " + totalEvents);
			        } catch (NumberFormatException e) {
			        }
			    }
			    else {
					--numberOfEvents;
	                int len = line.length();
	                // An empty event line still uses up one pending event but is not parsed; a
	                // parse error is logged and reading goes on with the next line.
	                if (len > 0) {
	                    MATDebug.debugDMallocRequests(line);
		                try {
			                 parseQConnResponses(line);
			            }catch (EventParserException e){
			            	MATCorePlugin.log(e);
			            }
			        }
			    }
		    }
		    
		} catch (IOException e) {
		    // An IOException from the service runs the same cleanup as the normal end of the
		    // stream; any other Throwable gets that cleanup too and is then rethrown.
		    MATDebug.debugMsg ("qconn processing terminating...");
		    if(service != null){
		        service.dispose();
		    }      
		    try {
		    	// The values are copied to an array under the map's lock before processTerminated
		    	// is called; an exception from one parser skips the rest and is only printed.
		    	synchronized(fProcessMap){
		    	    AEventParser parser[] = new AEventParser[fProcessMap.values().size()];
		    	    fProcessMap.values().toArray(parser);
		    	    for(int i = 0; i < parser.length; i++){
		    	        parser[i].processTerminated();
		    	    }
		    	}
	        } catch (Exception ex) {
	            ex.printStackTrace();
			}
            // disposeService releases and disposes the shared fService, the same object disposed
            // just above.
            disposeService();
		    MATDebug.debugMsg ("qconn processing terminated");
		    return;
		    
		} catch (Throwable e) {
		    MATDebug.debugMsg ("qconn processing terminating...");
		    if(service != null){
		        service.dispose();
		    }
		    try {
		    	synchronized(fProcessMap){
		    	    AEventParser parser[] = new AEventParser[fProcessMap.values().size()];
		    	    fProcessMap.values().toArray(parser);
		    	    for(int i = 0; i < parser.length; i++){
		    	        parser[i].processTerminated();
		    	    }
		    	}
	        } catch (Exception ex) {
	            ex.printStackTrace();
			}
            disposeService();
            MATDebug.debugMsg ("qconn processing terminated");
        	throw e;
        }
		        
        MATDebug.debugMsg ("qconn processing terminating...");
        if(service != null){
            service.dispose();
        }
	    try {
	    	synchronized(fProcessMap){
	    	    AEventParser parser[] = new AEventParser[fProcessMap.values().size()];
	    	    fProcessMap.values().toArray(parser);
	    	    for(int i = 0; i < parser.length; i++){
	    	        parser[i].processTerminated();
	    	    }
	    	}
        } catch (Exception ex) {
            ex.printStackTrace();
		}
        disposeService();
	    MATDebug.debugMsg ("qconn processing terminated");
	    
	}
	
	
	/**
	 * 
	 * @see com.alrarix.tools.ide.mat.core.IMemControlService
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionControls
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollection
	 * 
	 */
	
	public void dumpTraces() throws DataCollectionException {
		MATDebug.debugQCONNRequests("dump traces");
		try {
			// Each request goes to the shared service created in the constructor, and an
			// IOException is rethrown as a DataCollectionException.
			QConnMemEventService service = getMemEventService2();
			service.receiveEvents();
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}    
	}	
	
	public void setErrorFile(String errFile) throws DataCollectionException {
		MATDebug.debugQCONNRequests("set error file: " + errFile);
		try {
			QConnMemEventService service = getMemEventService2();
			service.setErrorFile(errFile);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}    

	}
	public void setEventFile(String eventFile) throws DataCollectionException {
		MATDebug.debugQCONNRequests("set Event file: " + eventFile);
		try {
			QConnMemEventService service = getMemEventService2();
			service.setEventFile(eventFile);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}    

	}
	private QConnMemEventService getMemEventService2() throws IOException{
		return fService;
	}
	protected IMemControlService getMemEventService() throws IOException{
		// Hands out the same shared service under the inherited IMemControlService type.
		return getMemEventService2();
	}
    protected void terminateReadingThread(){
        // The service is released and disposed before the inherited shutdown of the reading thread
        // runs.
        disposeService();
        super.terminateReadingThread();
    }	   
    private void disposeService(){
        QConnMemEventService service = null;
        try{
            service = getMemEventService2();
        }catch(IOException e){
            
        }
        if(service != null){
            try{
                // release comes before dispose, and a failure of either is ignored so shutdown can
                // continue.
                service.release();
                service.dispose();
            }catch(Exception e){
                
            }
        }            
        
    }
}
