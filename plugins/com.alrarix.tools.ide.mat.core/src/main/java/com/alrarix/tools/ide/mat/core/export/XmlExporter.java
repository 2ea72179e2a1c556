package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * This class is responsible for writing the Memory Analysis collected data in an XML
 * format.  
 * 
 * General structure:
 * The basic section order of the XML is:
 *   mat                         root element
 * 	     session   1             detailed below
 * 	     session   2             detailed below
 * 	     ...
 * 	     session   N             detailed below
 * 
 * session:
 *   errors
 *   bins
 *   bands
 *   allocations
 *   usageMemory
 */
public class XmlExporter extends DataExporter {

    public static final String LAUNCH_NAME_ATT = "launchName"; //$NON-NLS-1$
	private static final String LAUNCH_TIME_ATT = "launchTime"; //$NON-NLS-1$
	
    /**
     * Must equal the number of sub exporters run in printSessionInfo. It scales the progress units
     * and is written as the session's "num" attribute.
     */
    private static final int SUBSECTIONS = 5;

	/**
	 * Writer where the XML data is output
	 */
	protected XmlWriter writer;
	protected static final HashMap EMPTY_MAP = new HashMap(0);
	/**
	 * Version of the export format
	 */
	private static final String DATA_VERSION = "1.0"; //$NON-NLS-1$
	/**
	 * The sub exporter currently writing its section of the session
	 */
	protected XmlOneExporter curExporter = null;

	/**
	 * Create a new XML exporter for all the sessions complete data.
	 * 
	 * @param out_p
	 *            The XML description of the sessions data is writen to this
	 *            output stream
	 * @param sessions_p
	 *            The session data that will be put in XML format
	 * @throws UnsupportedEncodingException 
	 */
	public XmlExporter(OutputStream out_p, IMSession[] sessions_p) 
	throws UnsupportedEncodingException {
		super(sessions_p);
		writer = new XmlWriter(out_p);
		writer.flush();
	}

    /** Each session is exported in several sub sections */
    @Override
    public int getTotalUnits() {
		// get total event counts from all sessions
		return (super.getTotalUnits() * SUBSECTIONS);
    }

    public void printSessionStart(IMSession session_p) throws MException,
                                                       DataCollectionException {
        // curExporter is null until printSessionInfo assigns it, so this method and
        // printSessionEnd are only valid during a sub exporter's pass.
        curExporter.printSessionStart(session_p);
    }

    public void printSessionEnd() {
        curExporter.printSessionEnd();
    }
    @Override
    public void printSessionInfo(IMSession session_p) throws MException,
    									  DataCollectionException,
    									  InterruptedException {
		HashMap atts = new HashMap();
        atts.put(LAUNCH_NAME_ATT,session_p.getName());
        // DateFormat.getInstance() follows the default locale, so the launchTime text differs with
        // the exporting machine's locale.
        atts.put(LAUNCH_TIME_ATT, DateFormat.getInstance().format(new Date(session_p.getStartTime())));
        atts.put("num", Long.toString(SUBSECTIONS)); //$NON-NLS-1$
		writer.startTag("session", atts); //$NON-NLS-1$
        //
        // Export the data - this is done by using
        // a series of sub exporters - each one handling 
        // a single type/section of data.
        //
        curExporter = new XmlErrorExporter(writer);
		// getEventCount, getEventIterator and printEvent forward to curExporter, so each
		// super.printSessionInfo call writes the section of the exporter assigned just before it.
		// This order fixes the section order inside session.
		super.printSessionInfo(session_p);
        curExporter = new XmlBinsExporter(writer);
		super.printSessionInfo(session_p);
        curExporter = new XmlBandsExporter(writer);
		super.printSessionInfo(session_p);
        curExporter = new XmlTraceExporter(writer);
		super.printSessionInfo(session_p);
        curExporter = new XmlUsageExporter(writer);
		super.printSessionInfo(session_p);
		writer.endTag("session"); //$NON-NLS-1$
	}
	
	public long getEventCount(IMSession session){
		return (curExporter.getEventCount(session));
	}
	
	public IMemoryEventIterator getEventIterator(IMSession session){
		return(curExporter.getEventIterator(session));
	}

	public void printEnd() {
		// The root element is closed before flushing, so the closing tag is included in what
		// reaches the stream.
		writer.endTag("mat"); //$NON-NLS-1$
		writer.flush();
		if (writer.checkError()) {
			throw new IllegalStateException("Writing the XML export failed"); //$NON-NLS-1$
		}
	}

	public void printEvent(IMemoryEvent event_p) throws InterruptedException {
        // Check if we should stop (user cancel).
        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }        
        curExporter.printEvent(event_p);
    }

	/**
	 * Opens the root "mat" element that printEnd closes. "num" is the number of sessions, for
	 * example 3 sessions give num="3".
	 */
	public void printHeader() {
	    	HashMap map = new HashMap();
	    	map.put("num",Integer.toString(sessions.length)); //$NON-NLS-1$
	    	map.put("version",DATA_VERSION); //$NON-NLS-1$
	    	writer.startTag("mat",map); //$NON-NLS-1$
	}
}
