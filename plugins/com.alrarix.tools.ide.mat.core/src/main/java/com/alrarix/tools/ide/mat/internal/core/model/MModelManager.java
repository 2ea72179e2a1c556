package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionCapabilities;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.core.collection.impl.DataCollectionFactory;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMElementChangedListener;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MElementChangedEvent;
import com.alrarix.tools.ide.mat.core.model.MException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A singleton which manages all trace sessions.
 * 
 */
public class MModelManager {

	/**
	 * Keep a map from MData to MDataInfo to remember the information found
	 * on the node. The map is implemented by an LRU
	 */
	final Map fInfoMap = new LRUMap();

	/*
	 * LRUMap
	 */
	static class LRUMap extends LinkedHashMap {
		private static final long serialVersionUID = 1L;
		private static final int MAX_ENTRIES = 1000;
	
		/**
		 * LinkedHashMap calls this after each put; returning true drops the eldest entry, so the
		 * map holds at most MAX_ENTRIES (1000). The no-arg constructor keeps insertion order, so
		 * "eldest" means the first inserted entry, not the least recently read one.
		 */
		protected boolean removeEldestEntry(Map.Entry eldest) {
			if (size() > MAX_ENTRIES) {
				// Evict the eldest entry once the cache is full
				// TODO: This may not be exactly handled by the LRU as important element from the core model
				//       may be removed from the map
				return true;
			}
			return false;
		}
	}

	// Logic Model
	final MModel fModel = new MModel();

	/**
	 * Returns the singleton modelManager
	 */
	private static MModelManager MANAGER = new MModelManager();

	/**
	 * The one and only session file (mat.xml)
	 */
	static final String MODEL_SESSIONS_FILE = "mat.xml";

	/**
	 * The set of listeners registered on this manager
     */
    List fListeners;

	private MModelManager() {
	    fListeners = new ArrayList();
        // Create the Data Collection processor
	    fProcessor = new DataCollectionProcessor();
	}

	/**
	 * Returns the singleton modelManager
	 */
	public static MModelManager getModelManager() {
		return MANAGER;
	}

	/*
	 * Returns the logical model
	 */
	public MModel getModel() {
		return fModel;
	}
	
	/**
	 * Registers an session (during startup or creation)
	 */
	public synchronized void registerSession(IMSession session) {
		// Add the sesssion to the model
		addSession(session);
		// Save the session in xml
		writeSessions();
	}

	/**
	 * Saves all sessions
	 */
	public synchronized void saveSessions() {
		// Save all sessions in xml
		writeSessions();
	}

	/**
	 * Adds a session to this element's children. Does nothing if the session is
	 * already a child.
	 * 
	 * Registers as DataCollectionEventListener.
	 * 
	 * Fire delta.
	 */
	protected synchronized void addSession(IMSession session) {
		// Add the sesssion to the model
		fModel.addChild(session);

		// Register to the data collection engine for event processing
		IDataCollection dataCollection = session.getDataCollection();
		// A session without a data collection is still added and announced but gets no event
		// listener; removeSession skips it the same way.
		if (dataCollection != null) {
			dataCollection.addDataCollectionListener(fProcessor);
		}

		// Prepare a delta
		MElementDelta delta = new MElementDelta(fModel);
		// Listeners are called on the caller's thread while this manager's lock is held.
		delta.added(session);
		// Create the event
		MElementChangedEvent event = new MElementChangedEvent(delta);
		// Fire the event
		fireMElementChangedEvent(event);
	}

	/**
	 * Removes a session as child. Does nothing if the session is not already a
	 * child.
	 * 
	 * Unregisters as DataCollectionEventListener.
	 */
	public synchronized void removeSession(IMSession session) {
		// Remove the session from the model
		fModel.removeChild(session);

		// Unregister from the data collection engine
		IDataCollection dataCollection = session.getDataCollection();
		// No removal delta is fired here; rename fires one itself.
		if (dataCollection != null) {
			dataCollection.removeDataCollectionListener(fProcessor);
		}

		// Save the session list in xml
		writeSessions();
	}

    /**
     * Returns the listeners registered on this element.
     */
    protected IMElementChangedListener[] getMElementListeners() {
    	// Copied under the list lock so listeners may add or remove themselves during notification
    	// without a ConcurrentModificationException.
    	IMElementChangedListener[] listeners;
        synchronized(fListeners) {
			listeners = new IMElementChangedListener[fListeners.size()];
			fListeners.toArray(listeners);
        }
        return listeners;
    }

	/**
	 * Adds a listener for changes to this element. The listener has
	 * no effect if it is already registered. 
	 *
	 * @param listener the listener to add
	 */
	public void addMElementChangedListener(IMElementChangedListener listener) {
		// Duplicates are kept: a listener added twice is notified twice, and each remove call
		// drops one copy.
		synchronized (fListeners) {
			fListeners.add(listener);
		}
	}
	
	/**
	 * Removes a listener for changes to this element. Has no affect if an
	 * identical listener is not registered.
	 *
	 * @param listener the listener to remove
	 */
	public void removeMElementChangedListener(IMElementChangedListener listener) {
		synchronized (fListeners) {
			fListeners.remove(listener);
		}
	}
	
	/**
     * Notifies the registered listeners with the event passed as argument.
     */
    public void fireMElementChangedEvent(MElementChangedEvent event) {

    	// Each listener runs inside SafeRunner, so an exception from one does not stop the rest
    	// from being notified; handleException does nothing with it.
    	IMElementChangedListener[] listeners = getMElementListeners();
    	for(int i = 0; i < listeners.length; ++i) {
			final IMElementChangedListener l = listeners[i];
			
			// TODO: Add a filter here on the event with the mask
			//       Could automatically match DataCollectionEvent to MDataCollectionEvent

            class Notifier implements ISafeRunnable {
				public void handleException(Throwable exception) {
					//TODO: A bug in the notification listener must be displayed here
				}
				public void run() throws Exception {
					l.elementChanged(event);
				}
			};
			SafeRunner.run(new Notifier());
		}
    }

	/**
	 * Returns the info for this element. This is a cached copy of the Contrace node
	 * e.g. MThreadInfo.
	 */
	protected Map getElementInfoMap() {
		return fInfoMap;
	}

	/**
	 * Returns the info for this element. This is a cached copy of the Contrace node
	 * e.g. MThreadInfo.
	 */
    public Object getInfo(IMElement element) {
    	Object o;
        // LinkedHashMap is not thread-safe, so every access goes through the fInfoMap lock.
        synchronized(fInfoMap) {
			o = fInfoMap.get(element);
    	}
        return o;
    }

	/**
	 * Removes the given element from the element info cache. Removes all children info elements. 
	 * Also removes info elements of grand any other ancestor of the given element.
	 */
	public void removeInfo(IMElement element) {
		// The lock is reentrant, so getInfo and the recursive calls take it again. The info is
		// fetched before removal so an MParent's children can still be reached, and the recursion
		// drops the info of every descendant.
		synchronized(fInfoMap) {
            
            if (element instanceof MParent) {
            	MElementInfo elementInfo = (MElementInfo)getInfo(element);
            	fInfoMap.remove(element);
            	if (elementInfo != null) {
            		IMElement[] children = elementInfo.getChildren();
            		for (int i = 0; i < children.length; ++i) {
            			removeInfo(children[i]);
            		}
            	}
            }
            else {
				fInfoMap.remove(element);
            }
        }
	}

	/**
	 * Remove the session's collected data
	 */
	public void delete(IMSession session, IProgressMonitor monitor) throws MException {
		if(monitor != null) {
			monitor.beginTask("removing session", 1);
		}
		try {
			// Unlike addSession, this needs a non-null data collection; a null collector makes the
			// call a no-op that still completes the monitor.
			IDataCollector collector = session.getDataCollection().getDataCollector();
			if(collector != null) {
				collector.delete();
			}
		} catch (DataCollectionException e) {
			// Callers see only MException, with the original exception as cause.
			throw new MException(e.getMessage(), e);
		} finally {
			if (monitor != null) {
				monitor.done(); 
			}
		}
	}

	/**
	 * Rename the session.
	 */
	public void rename(IMSession session, String newName, IProgressMonitor monitor) throws MException {
		// The replacement keeps the data collection, start time and ID, so only the name changes.
		// Order: the old session is removed (listener detached, file written), the new one
		// registered (listener re-attached, added delta fired, file written again), and the
		// removal delta for the old session comes last.
		MSession newSession = new MSession(session.getDataCollection(), newName, session.getStartTime(), session.getID(), fModel);
		removeSession(session);
		registerSession(newSession);
		MElementDelta delta = new MElementDelta(fModel);
		delta.removed(session);
		MElementChangedEvent mEvent = new MElementChangedEvent(delta);
		fireMElementChangedEvent(mEvent);
	}

	/*
	 * Data Collection processor. Processes the incoming events, to deliver the correct information.
	 */
	DataCollectionProcessor fProcessor;
	
    /*
     * Writes sessions to the workspace
     */

    private static final String SESSION_LIST_TAG = "sessionList"; //$NON-NLS-1$

    /**
     * These names are the mat.xml format shared by readSessions and getAsXML; changing one makes
     * that field unreadable in files already written.
     */
    private static final String SESSION_TAG = "session"; //$NON-NLS-1$

    private static final String NAME = "name"; //$NON-NLS-1$

    private static final String ID = "id"; //$NON-NLS-1$

    private static final String START_TIME = "startTime"; //$NON-NLS-1$

    private static final String DATA_COLLECTION = "dataCollection"; //$NON-NLS-1$

    private static final String DATA_COLLECTOR = "dataCollector"; //$NON-NLS-1$

    private static final String DATA_COLLECTION_OPTIONS = "dataCollectionOptions"; //$NON-NLS-1$

    private static final String DATA_COLLECTION_CONTROLS = "dataCollectionControls"; //$NON-NLS-1$

    private static final String DATA_COLLECTION_CAPABILITIES = "dataCollectionCapabilities"; //$NON-NLS-1$

    private static final String PROPERTY = "property"; //$NON-NLS-1$

    private static final String PROPERTY_NAME = "name"; //$NON-NLS-1$

    private static final String PROPERTY_VALUE = "value"; //$NON-NLS-1$

    private static final String SOURCEFOLDER_LIST = "sourceFolderList"; //$NON-NLS-1$

    private static final String BINARYFOLDER_LIST = "binaryFolderList"; //$NON-NLS-1$

    private static final String SEARCH_FOLDER = "folder"; //$NON-NLS-1$

    private static final String SEARCH_FOLDER_PATH = "path"; //$NON-NLS-1$

    private static final String SEARCH_FOLDER_RECURSIVE = "recursive"; //$NON-NLS-1$

	protected synchronized void readSessions() {
    	
    	// The file lives in the plugin state location; if it is missing, the IOException is
    	// ignored and no sessions are loaded.
    	File file = MATCorePlugin.getDefault().getStateLocation().append(MODEL_SESSIONS_FILE).toFile();
    	ArrayList list = new ArrayList();
    	FileInputStream input = null;
    	try {
			input = new FileInputStream(file);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The session file never needs a DTD; refuse one to keep external entities out
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			Document document = parser.parse(input);
			// The document's first child is taken as the sessionList root; only its direct
			// children named session are read, and whitespace text nodes fall through the name
			// check.
			Node root = document.getFirstChild();
			NodeList nodeList = root.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeName().equals(SESSION_TAG)) {
					IMSession session = readSession(node);
					// readSession returns null when no data collection could be built; such
					// entries are dropped.
					if (session != null) {
						list.add(session);
					}
				}
			}
		}
    	catch (IOException e) {
			// ignore
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
    	finally {
    		if (input != null) {
    			try {
    				input.close();
    			} catch (IOException e) {
    				// ignore
    			}
    		}
    	}
    	// Add sessions
		for (int i = 0; i < list.size(); i++) {
			IMSession mSession = (IMSession)list.get(i);
			addSession(mSession);
		}
    }

	/**
	 * An ID already present in the model returns that session unchanged, so reading the file again
	 * does not duplicate sessions.
	 */
	private IMSession readSession(Node node) {

		MSession session = null;
		
		NamedNodeMap attrib = node.getAttributes();

		// Session ID
		Node n = attrib.getNamedItem(ID);
		// A session without an ID gets "mat" followed by the current time in milliseconds; two
		// such sessions read within the same millisecond get the same ID.
		String sessionID;
		// If the ID doesn't exist then it will be an old session
		// and will need to assign a new ID
		if(n != null) {
			sessionID = n.getNodeValue();
			
			// If the node has a session ID, check if the session is already define
			IMSession current = fModel.getSession(sessionID);
			// If the session is already define return the session define
			if(current != null) {
				return current;
			}
		}
		else {
			// Create an new ID for the old session
			sessionID = "mat"+Long.toString(System.currentTimeMillis());
		}
		
		// Session Name 
		n = attrib.getNamedItem(NAME);
		String name;
		if (n != null) {
			name = n.getNodeValue();
		}
		else {
			name = "???";
		}

		// A missing or non-numeric startTime leaves 0.
		long startTime=0;
		try {
			n = attrib.getNamedItem(START_TIME);
			if(n != null) {
				String time = n.getNodeValue();
				startTime = Long.parseLong(time);
			}
		} catch (NumberFormatException e) {
		}

		Properties collectionProperties = new Properties();
		Properties collectorProperties = new Properties();
		Properties capabilitiesProperties = new Properties();
		Properties optionsProperties = new Properties();
		Properties controlsProperties = new Properties();
		ArrayList srcFolderList = new ArrayList(); 
		ArrayList binFolderList = new ArrayList();
		NodeList list = node.getChildNodes();
		Node item;
		// Sections are matched by element name and anything else is ignored; a repeated section
		// merges into the same Properties, later values overriding earlier ones.
		for(int i = 0; i < list.getLength(); i++) {
			item = list.item(i);
			if(item.getNodeName().equals(DATA_COLLECTION)) {
				readProperties(collectionProperties, item);
			}
			else if(item.getNodeName().equals(DATA_COLLECTOR)) {
				readProperties(collectorProperties, item);
			}
			else if(item.getNodeName().equals(DATA_COLLECTION_CAPABILITIES)) {
				readProperties(capabilitiesProperties, item);
			}
			else if(item.getNodeName().equals(DATA_COLLECTION_CONTROLS)) {
				readProperties(controlsProperties, item);
			}
			else if(item.getNodeName().equals(DATA_COLLECTION_OPTIONS)) {
				readProperties(optionsProperties, item);
			}
			else if(item.getNodeName().equals(SOURCEFOLDER_LIST)) {
				readSearchFolderList(srcFolderList, item);
			}
			else if(item.getNodeName().equals(BINARYFOLDER_LIST)) {
				readSearchFolderList(binFolderList, item);
			}
		}
		
		try {
			IDataCollection collection = null;
			try {
				// A RuntimeException from the factory is handled like a missing collection, so the
				// session is skipped.
				collection = DataCollectionFactory.getDataCollection(collectionProperties, capabilitiesProperties, optionsProperties, controlsProperties, collectorProperties);
			}
			catch (RuntimeException e) {
				e.printStackTrace();
			}
			if(collection != null) {
				session = new MSession(collection, name, startTime, sessionID, getModel());
				// Only source folders are attached to the session.
				for(int i = 0; i < srcFolderList.size(); i++) {
					ISearchFolder srcFolder = (ISearchFolder)srcFolderList.get(i);
					session.addSourceFolder(srcFolder);
				}
				return session;
			}
		} catch (DataCollectionException e) {
			// TODO Just ignore the session
			e.printStackTrace();
		}
		// Null here means no data collection was built.
		return session;
    }

	private void readProperties(Properties properties, Node node) {
		NodeList children = node.getChildNodes();
		for (int i=0; i < children.getLength(); i++) {
			Node item = children.item(i);
			// Entries with a null or empty name are skipped; a null value is stored as "".
			if (item.getNodeName().equals(PROPERTY)) {
				NamedNodeMap prop = item.getAttributes();
				String name = prop.getNamedItem(PROPERTY_NAME).getNodeValue();
				if (name != null && name.length() > 0) {
					String value = prop.getNamedItem(PROPERTY_VALUE).getNodeValue();
					properties.put(name, value == null ? "" : value); //$NON-NLS-1$
				}
			}
		}
	}

	private void readSearchFolderList(List srcFolderList, Node node) {
		NodeList children = node.getChildNodes();
		for (int i=0; i < children.getLength(); i++) {
			Node item = children.item(i);
			if (item.getNodeName().equals(SEARCH_FOLDER)) {
				NamedNodeMap prop = item.getAttributes();
				String path = prop.getNamedItem(SEARCH_FOLDER_PATH).getNodeValue();
				if (path != null && path.length() > 0) {
					String value = prop.getNamedItem(SEARCH_FOLDER_RECURSIVE).getNodeValue();
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text makes the folder non-recursive.
					boolean recurse = false;
					if(value != null) {
						recurse = (Boolean.valueOf(value)).booleanValue();
					}
					SearchFolder folder = new SearchFolder(new Path(path), recurse);
					srcFolderList.add(folder);
				}
			}
		}
	}

	private synchronized void writeSessions() {
		Writer writer = null;
		try {
			File file = MATCorePlugin.getDefault().getStateLocation().append(MODEL_SESSIONS_FILE).toFile();
	    	// The file is truncated when opened, before getAsXML runs, so if building the
	    	// XML throws, mat.xml is left empty.
	    	writer = new OutputStreamWriter(new FileOutputStream(file), "UTF8"); //$NON-NLS-1$
	    	String xml = getAsXML();
		    writer.write(xml);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
    }

    private String getAsXML() throws ParserConfigurationException, TransformerException, IOException {

    	// The whole list is built in memory and rewritten on every save, sessions in model order.
    	Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(SESSION_LIST_TAG);
		doc.appendChild(root);

    	// add each session
		IMSession[] sessions = fModel.getSessions();
		for(int i = 0; i < sessions.length; i++) {
			getAsXML(root, sessions[i]);
		}

		// get as XML
		return serializeDocument(doc);
    }

    private void getAsXML(Element root, IMSession session) throws ParserConfigurationException, TransformerException, IOException {

    	Document doc = root.getOwnerDocument();
		
		Element sessionNode = doc.createElement(SESSION_TAG);
	    root.appendChild(sessionNode);
	  	sessionNode.setAttribute(NAME, session.getName());
    	sessionNode.setAttribute(ID, session.getID());
	  	// Written as a decimal string so readSession can parse it back with Long.parseLong.
	  	sessionNode.setAttribute(START_TIME, Long.toString(session.getStartTime()));

		// The session element is always written; if a DataCollectionException is thrown partway,
		// the sections appended so far stay and the remaining ones are dropped.
		try {
			IDataCollection collection = session.getDataCollection();
			Properties properties = collection.getProperties();
			Element element = doc.createElement(DATA_COLLECTION);
			sessionNode.appendChild(element);
			writeProperties(element, properties);
	
			IDataCollector collector = session.getDataCollection().getDataCollector();
			properties = collector.getProperties();
			element = doc.createElement(DATA_COLLECTOR);
			sessionNode.appendChild(element);
			writeProperties(element, properties);
			
			IDataCollectionCapabilities capabilities = session.getDataCollection().getDataCollectionCapabilities();
			properties = capabilities.getProperties();
			element = doc.createElement(DATA_COLLECTION_CAPABILITIES);
			sessionNode.appendChild(element);
			writeProperties(element, properties);
			
			IDataCollectionControls controls = session.getDataCollection().getDataCollectionControls();
			properties = controls.getProperties();
			element = doc.createElement(DATA_COLLECTION_CONTROLS);
			sessionNode.appendChild(element);
			writeProperties(element, properties);
			
			IDataCollectionOptions options = session.getDataCollection().getDataCollectionOptions();
			properties = options.getProperties();
			element = doc.createElement(DATA_COLLECTION_OPTIONS);
			sessionNode.appendChild(element);
			writeProperties(element, properties);
			
			ISearchFolder[] srcs = session.getSourceFolders();
			element = doc.createElement(SOURCEFOLDER_LIST);
			sessionNode.appendChild(element);
			writeSearchFolders(element, srcs);
		} catch (DataCollectionException e) {
			// Ignore the element
		}
    }
    
	void writeProperties(Element node, Properties properties) {
		Document doc = node.getOwnerDocument();
		Element propertyNode;
		// propertyNames also yields keys that exist only in the defaults, and getProperty resolves
		// them, so defaults are saved as plain entries.
		Enumeration enumeration = properties.propertyNames();
		String name, value;
		while(enumeration.hasMoreElements()) {
			propertyNode = doc.createElement(PROPERTY);
			node.appendChild(propertyNode);
			name = (String)enumeration.nextElement();
			value = properties.getProperty(name);
			propertyNode.setAttribute(PROPERTY_NAME, name);
			propertyNode.setAttribute(PROPERTY_VALUE, value == null ? "" : value);  //$NON-NLS-1$
		}
	}

	void writeSearchFolders(Element node, ISearchFolder[] searchFolders) {
		Document doc = node.getOwnerDocument();
		Element propertyNode;
		String path, recurse;
		for(int i = 0; i < searchFolders.length; i++) {
			propertyNode = doc.createElement(SEARCH_FOLDER);
			node.appendChild(propertyNode);
			// The OS-specific path string is read back through new Path(path); recurse is "true"
			// or "false", which Boolean.valueOf reads back.
			path = searchFolders[i].getPathName().toOSString();
			recurse = Boolean.toString(searchFolders[i].isRecursive());
			propertyNode.setAttribute(SEARCH_FOLDER_PATH, path);
			propertyNode.setAttribute(SEARCH_FOLDER_RECURSIVE, recurse);
		}
	}

	private String serializeDocument(Document doc) throws TransformerException, IOException {

		ByteArrayOutputStream s = new ByteArrayOutputStream();
		
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		
		DOMSource source = new DOMSource(doc);
		StreamResult outputTarget = new StreamResult(s);
		transformer.transform(source, outputTarget);

		// Decoded as UTF-8, the transformer's default encoding for XML output.
		return s.toString("UTF8"); //$NON-NLS-1$
	}

    // Close open sessions in order to conserve number of open files.
    public void autoClose(int nopen) {
        // Disconnects connected sessions in model order until at most nopen remain connected.
        // Example: 5 connected and nopen 3 gives toClose 2, so the first two connected sessions
        // are disconnected. A zero or negative nopen disconnects all of them.
        int openSessions = 0;
        MModel root = getModel();
        IMSession[] sessions = root.getSessions();
        for(int i = 0; i < sessions.length; i++) {
            if (sessions[i].isConnected()) {
                ++openSessions;
            }
        }
        int toClose = openSessions - nopen;
        if (toClose > 0) {
            // Close the first "toClose" sessions
            int n = toClose;
            for(int i = 0; i < sessions.length && n > 0; i++) {
                if (sessions[i].isConnected()) {
                    try {
                        sessions[i].disconnect();
                    } catch (MException e) {
                        // can't recover
                    }
                    // A failed disconnect still counts toward n, so fewer sessions may actually
                    // end up closed.
                    --n;
                }
            }
        }
    }    
}
