/*
 * Imports memory-analysis data from an XML stream into newly created sessions by parsing it with
 * SAX and passing the parsed events to each session's data collector. A start tag for an event
 * element builds curEvent. Nested trace tags append stack frames to currentLocator, and the
 * event's end tag hands curEvent to addEvent. A session start tag creates an "imported:" session
 * and activates its collection, and the matching end tag flushes and finishes it. Container tags
 * open progress subtasks that their end tags close. If parsing fails, run still finishes an open
 * session before rethrowing.
 */
package com.alrarix.tools.ide.mat.core.importd;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.Backtrace;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryUsageEvent;
import com.alrarix.tools.ide.mat.core.export.DataHelper;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionControls;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODerbyDataCollector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.WeakHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlImporter implements IImportRunnable{
	/**
	 * Source stream read by one run; run closes it in its finally block, so an importer can only
	 * be run once.
	 */
	private InputStream st;
		
	/**
	 * Checks existence first so a missing file fails with a FileNotFoundException carrying the
	 * path.
	 */
	public XmlImporter(File file) throws IOException {
		if(!file.exists()){
			throw new FileNotFoundException(file.getPath());
		}
		this.st = new FileInputStream(file);
	}
	
	/**
	 * The caller's stream is closed by run, not by the caller.
	 */
	public XmlImporter(InputStream st) {
		this.st = st;
	}

	/**
	 * Wraps the monitor passed to run; subtasks opened by container start tags are closed by the
	 * matching end tags.
	 */
	private SubTaskedProgressMonitor monitor;
	private SAXParser saxParser;
	/**
	 * Any failure, including the SAXException raised on cancel, comes out as an
	 * InvocationTargetException.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			this.monitor = new SubTaskedProgressMonitor(monitor);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// imported files must not pull in external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			this.monitor.start("Importing data");
			saxParser.parse(st, dh);	
		}catch(Exception e){
			// An open session is finished even on failure so its collector is flushed and its
			// controls deactivated; a failure while finishing is only logged so the original cause
			// is still thrown.
			if(sessionStarted){
		   		try {
					finishSessionImport();
				} catch (DataCollectionException e1) {
					MATCorePlugin.log(e1);
				}
			}
			throw new InvocationTargetException(e);
		}finally {
			try {
				// Failures while closing the stream are ignored.
				st.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The event being built between an event's start and end tags, null between events.
	 */
	private IMemoryEvent curEvent;
	/**
	 * Locator that trace tags append frames to: the event's own locator for allocEvent, or an
	 * error's allocation or event locator.
	 */
	private BacktraceLocator currentLocator;

	/**
	 * True between a session's start and end tags; tells run whether an open session must be
	 * finished after a failure.
	 */
	private boolean sessionStarted = false;
	
	/**
	 * Dispatches on the qualified name only; unknown elements are ignored.
	 */
	private final DefaultHandler dh = new DefaultHandler(){

		public void endElement(String uri, String localName, String qName) throws SAXException {
	        try {
		        super.endElement(uri, localName, qName);
		        // Closes the subtask opened by the container's start tag.
		        if(qName.equals("mat") || qName.equals("errors") || qName.equals("allocations") || qName.equals("bins") ||qName.equals("bands") || qName.equals("usageMemory")){
		        	monitor.endSubTask();
		        }else if(qName.equals("error")){
		        	endTagError();
		        }else if(qName.equals("allocEvent")){
		        	endTagAllocEvent();
		        }else if(qName.equals("session")){
		        	endTagSession();
		        }else if(qName.equals("binsEvent")){
		        	endTagBinsEvent();
		        }else if(qName.equals("bandsEvent")){
		        	endTagBandsEvent();
		        }else if(qName.equals("usageEvent")){
		        	endTagUsageEvent();
		        }
	        } catch(DataCollectionException e){
	        	throw new SAXException(e);
	        } catch(RuntimeException e){
	        	MATCorePlugin.log(e);
	        }
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			try {
				super.startElement(uri, localName, qName, attributes);
				// Cancellation is checked only when an element starts, so a long run of end tags
				// is not interrupted.
				if(monitor.isCanceled()){
					throw new SAXException("Import canceled",new InterruptedException());
				}
				if(qName.equals("allocEvent")){
					startTagAllocEvent(attributes);
				}else if(qName.equals("error")){
					startTagError(attributes);
			    }else if(qName.equals("trace")){
					startTagTrace(attributes);
				}else if(qName.equals("allocTrace")){
					startTagAllocTrace(attributes);
				}else if(qName.equals("eventTrace")){
					startTagEventTrace(attributes);
				}else if(qName.equals("mat")){
					startTagMat(attributes);
				}else if(qName.equals("session")){
					startTagSession(attributes);
				}else if(qName.equals("errors")){
					startTagErrors(attributes);
				}else if(qName.equals("allocations")){
					startTagTraces(attributes);
				}else if(qName.equals("bins")){
					startTagBins(attributes);
				}else if(qName.equals("binsEvent")){
					startTagBinsEvent(attributes);
				}else if(qName.equals("bin")){
					startTagBin(attributes);
				}else if(qName.equals("bands")){
					startTagBands(attributes);
				}else if(qName.equals("bandsEvent")){
					startTagBandsEvent(attributes);
				}else if(qName.equals("band")){
					startTagBand(attributes);				
				}else if(qName.equals("usageEvent")){
					startTagUsageEvent(attributes);
				}else if(qName.equals("usageMemory")){
					startTagUsage(attributes);
				}
			}catch(NumberFormatException e){
				throw new SAXException("Expected number in xml file: " + e.getMessage());
			}catch(RuntimeException e){
				// A failed session start aborts, since later events would have no collector;
				// elsewhere the element is logged and skipped.
				if(qName.equals("session")){
					throw new SAXException(e);
				}
				MATCorePlugin.log(e);
			} catch(InvocationTargetException e){
				Throwable target = e.getTargetException();
				if(target instanceof Exception){
					throw new SAXException((Exception)target);				
				}
				if(target instanceof Error){
					throw (Error)target;
				}
			} catch (DataCollectionException e) {
				throw new SAXException(e);
			}			
		}
	};

	/**
	 * Sends the finished event to the collector, clears both building fields and reports one unit
	 * of progress; also used by the error and usage end tags.
	 */
	protected void endTagAllocEvent() throws DataCollectionException {
		addEvent(curEvent);
		curEvent = null;
		currentLocator = null;
		monitor.worked(1);
	}
	
	protected void endTagError() throws DataCollectionException{
		endTagAllocEvent();
	}
	
	protected void endTagUsageEvent() throws DataCollectionException {
		endTagAllocEvent();
	}

	/**
	 * Ends the "Importing session" subtask opened in startTagSession; sessionStarted is cleared
	 * only after finishing succeeds.
	 */
	protected void endTagSession() throws DataCollectionException {
		monitor.setTaskName("Finalizing session import");
		finishSessionImport();
		sessionStarted = false;
		monitor.endSubTask();				
	}

	/**
	 * Every numeric attribute is required, since Long.parseLong(null) throws
	 * NumberFormatException; pointer may be absent and then becomes zero.
	 */
	protected void startTagAllocEvent(Attributes attributes){
		long eventId = Long.parseLong(attributes.getValue("eventId"));
		long timeStamp = Long.parseLong(attributes.getValue("timeStamp"));
		long pid = Long.parseLong(attributes.getValue("processId"));
		int tid = Integer.parseInt(attributes.getValue("threadId"));
		int cpu = Integer.parseInt(attributes.getValue("cpu"));
		String kindName = attributes.getValue("allocKind");
		int kind = DataHelper.kindNameToKind(kindName);
		long reqSize = Long.parseLong(attributes.getValue("requestedSize"));
		long allSize = Long.parseLong(attributes.getValue("allocatedSize"));
		long freeId = Long.parseLong(attributes.getValue("freedId"));
		// A fresh locator receives the trace tags nested in this allocEvent.
		currentLocator = new BacktraceLocator();
		currentLocator.setPointer(parseAddr(attributes.getValue("pointer")));
		currentLocator.setTrapFunction(attributes.getValue("trapFunction"));
		curEvent = new MemoryTraceEvent(eventId, timeStamp, pid, tid, cpu, kind, reqSize, allSize, freeId, currentLocator);
	}
	
	/**
	 * Only meaningful inside an error: reuses the error's allocation locator or creates and
	 * attaches one, then redirects later trace tags to it. Elsewhere the tag is ignored.
	 */
	protected void startTagAllocTrace(Attributes attributes){
		if(curEvent instanceof MemoryErrorEvent){
			currentLocator = (BacktraceLocator) ((MemoryErrorEvent)curEvent).getAllocationLocator();
			if(currentLocator == null){
				currentLocator = new BacktraceLocator();
				((MemoryErrorEvent)curEvent).setAllocationLocatior(currentLocator);
			}
			currentLocator.setPointer(parseAddr(attributes.getValue("pointer")));
			currentLocator.setTrapFunction(attributes.getValue("trapFunction"));
		}
	}
	protected void startTagBands(Attributes attributes){
		// The num attribute sizes the subtask, or -1 when absent.
		long prog = getProgressAtt(attributes);
		monitor.startSubTask("Importing bands", prog);
	}
	protected void startTagBins(Attributes attributes){
		long prog = getProgressAtt(attributes);
		monitor.startSubTask("Importing bins", prog);
	}
	/**
	 * Starts a bins event with no bins; the nested bin tags fill it.
	 */
	protected void startTagBinsEvent(Attributes attributes){
		long pid = Long.parseLong(attributes.getValue("processId"));
		long timeStamp = Long.parseLong(attributes.getValue("timeStamp"));
		long eventId = Long.parseLong(attributes.getValue("eventId"));
		curEvent = new MemoryBinsEvent(eventId, timeStamp, pid);
	}

	/**
	 * Unlike endTagAllocEvent, leaves currentLocator unchanged.
	 */
	protected void endTagBinsEvent() throws DataCollectionException{
		addEvent(curEvent);
		curEvent = null;
		monitor.worked(1);
	}

	/**
	 * A bin outside a bins event is parsed, so its numbers are still checked, and then dropped.
	 */
	protected void startTagBin(Attributes attributes){
		IMemoryBinsEvent.Bin bin = new IMemoryBinsEvent.Bin();
		bin.nAllocate = Long.parseLong(attributes.getValue("allocations"));
		bin.nFree = Long.parseLong(attributes.getValue("deallocations"));
		bin.size = Long.parseLong(attributes.getValue("size"));
		if(curEvent instanceof MemoryBinsEvent){
			((MemoryBinsEvent)curEvent).addBin(bin);
		}
	}

	/**
	 * Starts an empty bands event that nested band tags fill.
	 */
	protected void startTagBandsEvent(Attributes attributes){
		long pid = Long.parseLong(attributes.getValue("processId"));
		long timeStamp = Long.parseLong(attributes.getValue("timeStamp"));
		long eventId = Long.parseLong(attributes.getValue("eventId"));
		curEvent = new MemoryBandsEvent(eventId, timeStamp, pid);
	}
	protected void endTagBandsEvent() throws DataCollectionException{
		addEvent(curEvent);
		curEvent = null;
		monitor.worked(1);
	}
	
	/**
	 * The freeBlocks attribute goes into the freesBlocks field; a band outside a bands event is
	 * dropped.
	 */
	protected void startTagBand(Attributes attributes){
		IMemoryBandsEvent.Band band = new IMemoryBandsEvent.Band();
		band.totalBlocks = Long.parseLong(attributes.getValue("totalBlocks"));
		band.freesBlocks = Long.parseLong(attributes.getValue("freeBlocks"));
		band.size = Long.parseLong(attributes.getValue("size"));
		if(curEvent instanceof MemoryBandsEvent){
			((MemoryBandsEvent)curEvent).addBand(band);
		}
	}
	
	/**
	 * Both locators start null; trace tags only reach this error after an eventTrace or allocTrace
	 * tag sets currentLocator.
	 */
	protected void startTagError(Attributes attributes){
		long eventId = Long.parseLong(attributes.getValue("eventId"));
		long timeStamp = Long.parseLong(attributes.getValue("timeStamp"));
		long pid = Long.parseLong(attributes.getValue("processId"));
		int tid = Integer.parseInt(attributes.getValue("threadId"));
		int cpu = Integer.parseInt(attributes.getValue("cpu"));
		String kindName = attributes.getValue("allocKind");
		int kind = DataHelper.kindNameToKind(kindName);
		int severity = Integer.parseInt(attributes.getValue("severity"));
		int state = Integer.parseInt(attributes.getValue("state"));
		String message = attributes.getValue("message");						
		curEvent = new MemoryErrorEvent( eventId, timeStamp, pid, tid, cpu, severity, state, kind, message, null, null);
	}

	/**
	 * Overhead is passed before used and freed, following the constructor's parameter order rather
	 * than the attribute order.
	 */
	protected void startTagUsageEvent(Attributes attributes){
		long eventId = Long.parseLong(attributes.getValue("eventId"));
		long timeStamp = Long.parseLong(attributes.getValue("timeStamp"));
		long pid = Long.parseLong(attributes.getValue("processId"));
		long used = Long.parseLong(attributes.getValue("usedMemory"));
		long freed = Long.parseLong(attributes.getValue("freedMemory"));
		long overhead = Long.parseLong(attributes.getValue("overheadMemory"));
		curEvent = new MemoryUsageEvent(eventId, timeStamp, pid, overhead, used, freed);
	}
	protected void startTagErrors(Attributes attributes){
		long prog = getProgressAtt(attributes);
		// Passes an extra factor to the subtask.
		monitor.startSubTask("Importing errors", prog, 2.0F);
	}
	protected void startTagUsage(Attributes attributes){
		long prog = getProgressAtt(attributes);
		monitor.startSubTask("Importing memory usage", prog, 2.0F);
	}
	/**
	 * Same as startTagAllocTrace but for the error's event locator.
	 */
	protected void startTagEventTrace(Attributes attributes){
		if(curEvent instanceof MemoryErrorEvent){
			currentLocator = (BacktraceLocator) ((MemoryErrorEvent)curEvent).getEventLocator();
			if(currentLocator == null){
				currentLocator = new BacktraceLocator();
				((MemoryErrorEvent)curEvent).setEventLocator(currentLocator);
			}
			currentLocator.setPointer(parseAddr(attributes.getValue("pointer")));
			currentLocator.setTrapFunction(attributes.getValue("trapFunction"));
		}		
	}

	protected void startTagMat(Attributes attributes){
		long prog = getProgressAtt(attributes);
		monitor.startSubTask("Importing sessions", prog);
	}
	/**
	 * Parses num only to check it, so a malformed value still aborts, and opens a fixed-size
	 * subtask instead.
	 */
	protected void startTagSession(Attributes attributes) throws InvocationTargetException, DataCollectionException{
		getProgressAtt(attributes);
		monitor.startSubTask("Importing session", 10.0F);
		String sessionName = attributes.getValue("launchName");
		// The prefix is stripped here and added back in initializeCollector, so re-importing
		// "imported:run1" gives "imported:run1", not "imported:imported:run1". A missing
		// launchName throws NullPointerException, which startElement turns into a SAXException
		// that aborts the import.
		if(sessionName.startsWith(IMPORTED_PEFIX)){
			sessionName = sessionName.substring(IMPORTED_PEFIX.length());
		}
		// The task name is blanked while the session is created and restored afterwards.
		monitor.setTaskName("");
		initializeCollector(sessionName);
		monitor.setTaskName("Importing session");
		sessionStarted = true;
	}

	/**
	 * Creates the session, using one tick of the monitor, and makes its collector the target of
	 * addEvent. setCollector must run before initSessionImport, which reads the collector.
	 */
	protected void initializeCollector(String sessionName) throws InvocationTargetException, DataCollectionException {
		CreateSessionAction cs = new CreateSessionAction(IMPORTED_PEFIX+sessionName,null);
		cs.run(new SubProgressMonitor(monitor, 1,4));
		IMSession session = cs.getSession();
		IDataCollector	dc = session.getDataCollection().getDataCollector();
		setCollector(dc);
		initSessionImport();
		monitor.worked(1);
	}

	/**
	 * Prefix added to every imported session name.
	 */
	private static final String IMPORTED_PEFIX = "imported:";
	/**
	 * Null until the first session starts; addEvent drops events while it is null.
	 */
	private IDataCollector collector;

	
	protected final void setCollector(IDataCollector col){
		this.collector = col;
	}

	/**
	 * Frames keep document order: the locator's array is copied with the new frame appended, so
	 * two frames become three. Missing addresses give zero, a missing line gives 0 and missing
	 * names give an empty string. A bad frame is logged and skipped without aborting.
	 */
	protected void startTagTrace(Attributes attributes){
		if(currentLocator != null){
			try {
				BigInteger addr = parseAddr(attributes.getValue("address"));
				BigInteger base = parseAddr(attributes.getValue("relocAddress"));
				String dllName = parseString(attributes.getValue("dllname"));
				String filename = parseString(attributes.getValue("file"));
				String func = parseString(attributes.getValue("function"));
				int line = parseInt(attributes.getValue("line"));
				Backtrace bt = new Backtrace(dllName, filename, func, line, base, addr);
				IBacktrace[] backtraces = currentLocator.getBacktraces();
				// Raw list; the toArray cast needs every element to be a Backtrace.
				ArrayList list = new ArrayList();
				list.addAll(Arrays.asList(backtraces));
				list.add(bt);
				Backtrace[] nbs = (Backtrace[]) list.toArray(new Backtrace[list.size()]);
				currentLocator.setBacktraces(nbs);
			}catch(RuntimeException e){
				MATCorePlugin.log(e);
			}					
		}
	}

	protected void startTagTraces(Attributes attributes) {
		long prog = getProgressAtt(attributes);
		monitor.startSubTask("Importing allocations", prog, 4.0F);
	}

	/**
	 * Returns the num attribute, or -1 when it is absent; a malformed value throws
	 * NumberFormatException.
	 */
	long getProgressAtt(Attributes attributes) {
		String value = attributes.getValue("num");
		long prog = -1;
		if(value != null){
			prog = Long.parseLong(value);
		}
		return prog;
	}
	

	/**
	 * Sends one event per call as a one-element array.
	 */
	protected void addEvent(IMemoryEvent trace) throws DataCollectionException {
		if(collector != null){
			collector.addMemoryEvents(new IMemoryEvent[]{trace});
		}
	}
	
	/**
	 * Buffered events are flushed before the controls are deactivated and the state change is
	 * fired; epilogue runs last. The collector must be an NTODerbyDataCollector and its collection
	 * an NTODataCollection, or the casts throw.
	 */
	protected void finishSessionImport() throws DataCollectionException{
		NTODerbyDataCollector derby = ((NTODerbyDataCollector)collector);
		INTODataCollectionControls controls = ((NTODataCollection) getDataCollection()).getNTODataCollectionControls();
		derby.flushEvents();
		if (controls != null)
			controls.setActive(false);
		getDataCollection().fireStateChangeEvent(getDataCollection(), 4);
		collector.epilogue();
	}
	
	private IDataCollection getDataCollection() {
		return this.collector.getDataCollection();
	}

	/**
	 * Mirror of finishSessionImport: flushes, activates the controls and fires a different state
	 * code.
	 */
	private INTODataCollectionControls initSessionImport() throws DataCollectionException{
		NTODerbyDataCollector derby = ((NTODerbyDataCollector)collector);
		derby.flushEvents();
		INTODataCollectionControls controls = ((NTODataCollection) getDataCollection()).getNTODataCollectionControls();
        if (controls != null)
            controls.setActive(true);
        getDataCollection().fireStateChangeEvent(getDataCollection(), 8);
        return controls;
	}
	
	/**
	 * Maps each distinct string to the first instance seen, so repeated library, file and function
	 * names in frames share one object; weak keys let unused entries be dropped.
	 */
	private final WeakHashMap strings= new WeakHashMap();
	/**
	 * Only "0x"-prefixed hex is parsed, so "0x1f" gives 31. Null, empty or unprefixed values give
	 * zero, and non-hex digits after the prefix throw NumberFormatException.
	 */
	private BigInteger parseAddr(String value) {
		if(value != null && value.length() > 0 ){
			if( value.startsWith("0x")) {
				String hex = value.substring(2);
				long l = Long.parseLong(hex, 16);
				return BigInteger.valueOf(l);
			}
		}
		return BigInteger.ZERO;
	}

	/**
	 * An absent value counts as 0, but malformed text still throws.
	 */
	private int parseInt(String value) {
		if(value == null){
			return 0;
		}
		return Integer.parseInt(value);
	}

	/**
	 * An absent value gives an empty string; otherwise the shared instance from strings is
	 * returned, storing the value on first sight.
	 */
	private String parseString(String value) {
		if(value == null){
			return "".intern();
		}
		String stored = (String) strings.get(value);
		if(stored != null){
			return stored;
		}
		strings.put(value, value);
		return value;
	}
}
