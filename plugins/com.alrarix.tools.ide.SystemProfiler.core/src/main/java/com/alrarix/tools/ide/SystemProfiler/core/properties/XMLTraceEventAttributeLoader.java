package com.alrarix.tools.ide.SystemProfiler.core.properties;

import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads event-class and event definitions from an XML file into lookup maps. If the file is
 * missing, cannot be parsed or has the wrong root, every map stays empty, so lookups return null
 * instead of failing.
 */
public class XMLTraceEventAttributeLoader {

	public static final String NODE_EVENT_ROOT    = "eventdefinitions";
	public static final String NODE_EVENT_CLASS   = "eventclass";
	public static final String NODE_EVENT_CODE    = "event";
	public static final String ATTR_ID            = "id";
	public static final String ATTR_NAME          = "name";
	public static final String ATTR_EVENT_SFMT    = "sformat";

	/**
	 * class-level hashmap to hold event definition hashmaps
	 * by class indices
	 */
	HashMap classMap;
	/**
	 * Maps each class id to its class-level definition. getEventClasses reads its keys.
	 */
	HashMap classNEDMap;

	/**
	 * sorted array of known event header values
	 */
	int eventHeaderList[] = new int[0];	
	
	/**
	 * Constructor XMLTraceEventAttributeLoader
	 */
	public XMLTraceEventAttributeLoader(String attributefile) {
		/* Instance vars */
		classMap    = new HashMap();
		classNEDMap = new HashMap();
		
		// Loading runs inside the constructor, so the maps are already filled when the object is
		// returned.
		loadXMLEventFile(attributefile);
	}

	/**
	 * Returns an array of event classes
	 * 
	 * @return int[] - array of event classes
	 */
	public int[] getEventClasses() {
		// Ids come out in HashMap key order, so unlike getEventHeaders the result is not sorted.
		int ev[] = new int[classNEDMap.size()];
		int i=0;
		for (Iterator ei = classNEDMap.keySet().iterator(); ei.hasNext(); i++) {
			ev[i] = ((Integer)ei.next()).intValue();
		}
		
		return ev;
	}
	
	/**
	 * Returns an array of id'd event headers
	 * 
	 * @return int[] - array of event headers
	 */
	public int[] getEventHeaders() {
		// Returns the loader's own sorted array. addEvent replaces it with a new array rather than
		// changing it in place.
		return eventHeaderList;
	}
		
		
	/**
	 * get a class's attribute list
	 * 
	 * @return Properties - attribute list if found,
	 *         null if not found
	 */
	public Properties getAttributes(int eventClass) {
		NewEventDefinition ned = findEventClass(eventClass);
		if (ned==null) {
			return null;
		}
		
		return ned.attributes;
	}

	/**
	 * get the attribute list for an event
	 * 
	 * @return Properties - attribute list if found,
	 *         null if not found
	 */
	public Properties getAttributes(int eventClass, int eventCode) {
		NewEventDefinition ned = findEvent(eventClass,eventCode);
		if (ned==null) {
			return null;
		}
		return ned.attributes;
	}

	/**
	 * Shortcut for a getAttributes()-like call,
	 * retrieving a specific value from a class's
	 * attributes, if both the class and attribute
	 * can be found.
	 * 
	 * @param int eventClass
	 * @param String attribute
	 * 
	 * @return String attribute value if found,
	 * null if not found or attribute was a null value
	 */
	public String getAttribute(int eventClass, String attribute) {
		Properties props = getAttributes(eventClass);
		if (props==null) {
			return null;
		}
		return props.getProperty(attribute);
	}

	/**
	 * Shortcut for a getAttributes()-like call,
	 * retrieving a specific <i>event-level</i> value from a class's
	 * attributes.
	 * 
	 * @param int eventClass
	 * @param int eventCode
	 * @param String attribute
	 * 
	 * @return String attribute value if found,
	 * null if not found or attribute was a null value
	 */
	public String getAttribute(int eventClass, int eventCode, String attribute) {
		Properties props = getAttributes(eventClass,eventCode);
		if (props==null) {
			return null;
		}
		return props.getProperty(attribute);
	}

	protected NewEventDefinition findEventClass(int eventClass) {
		return (NewEventDefinition)(classNEDMap.get(new Integer(eventClass)));
	}

	protected NewEventDefinition findEvent(int eventClass, int eventCode) {
		HashMap map = (HashMap)(classMap.get(new Integer(eventClass)));
		if (map==null) return null;
		NewEventDefinition ned = (NewEventDefinition)(map.get(new Integer(eventCode)));

		return ned;
	}

	protected NewEventDefinition findEvent(int header) {
		return findEvent(TraceCodes.getEventClass(header),
				TraceCodes.getEventCode(header));
	}

	/**
	 * Only the class part of the header is used as the key, so a second definition for the same
	 * class replaces the first.
	 */
	protected void addEventClass(NewEventDefinition ned) {
		int eventClass = TraceCodes.getEventClass(ned.header);
		classNEDMap.put(new Integer(eventClass),ned);
	}

	protected void addEvent(NewEventDefinition ned) {
		int eventClass = TraceCodes.getEventClass(ned.header);
		int eventCode  = TraceCodes.getEventCode(ned.header);

		HashMap map = (HashMap)(classMap.get(new Integer(eventClass)));
		if (map==null) {
			map = new HashMap();
			classMap.put(new Integer(eventClass),map);
		}
		map.put(new Integer(eventCode),ned);

		int eventHeader = TraceCodes.makeEventHeader(eventClass, eventCode);
		// eventHeaderList stays sorted so binarySearch works on it. A header that is already
		// present leaves the list unchanged.
		int indx = Arrays.binarySearch(eventHeaderList, eventHeader);
		if ( indx < 0 ) {
			// A negative search result encodes the insertion point as -(point)-1. Inserting 5 into
			// {2,7} returns -2, so indx becomes 1 and the list becomes {2,5,7}.
			indx = ((indx+1) * -1);
			// can't find it, add it in
			int new_list[] = new int[eventHeaderList.length+1];
			/* create new list with header at index */
			/** copy head of list **/
			System.arraycopy(eventHeaderList,0,new_list,0,indx);
			/** copy tail of list **/
			System.arraycopy(eventHeaderList,indx,
					new_list,(indx+1),
					(eventHeaderList.length-indx));
			/** add the new header in the slot **/
			new_list[indx] = eventHeader;
			/* make sure we save our changes */
			eventHeaderList = new_list;
		}
	}

	protected void loadXMLEventFile(String attribute_file) {
		Document doc;
		FileInputStream fis = null;
		
		// Any failure to open or parse the file ends loading with empty maps, and the error is not
		// reported.
		try {
			fis = new FileInputStream(attribute_file);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(fis);
		} catch (Exception e) {
			return;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ce) {
				}
			}
		}

		/* root check */
		Element rn = doc.getDocumentElement();
		// A file with any other root element is ignored entirely.
		if ( !(rn.getNodeName().equals(NODE_EVENT_ROOT)) ) {
			return;
		}

		/* step through our event-class nodes */
		NodeList kids = rn.getChildNodes();
		/** loop through kids **/
		for (int i=0;i<kids.getLength();i++) {
			Node kid = kids.item(i);
			// Only eventclass children count. Text nodes and other elements between them are
			// skipped.
			if (kid.getNodeName().equals(NODE_EVENT_CLASS)) {
				// Traversing this class definition

				/** get the attributes **/
				NamedNodeMap nnm = kid.getAttributes();
				int id;
				String name;
				/** get the id **/
				try {
					String sid = nnm.getNamedItem(ATTR_ID).getNodeValue().trim();
					// Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so
					// "0x10", "#10" and "020" all give 16.
					id = Integer.decode(sid).intValue();
					// A class without a name attribute is dropped as well, because getNamedItem
					// returns null and the call on it throws.
					name = nnm.getNamedItem(ATTR_NAME).getNodeValue();
				} catch (Exception e) {
					// if we can't get an id, we can't identify
					continue;
				}

				/** see if we're already here **/
				NewEventDefinition ned = findEventClass(id);
				// A repeated eventclass with the same id reuses the first definition. Its name is
				// overwritten and the events of both entries merge.
				if (ned==null) {
					// Code -1 is passed for a class-level definition; only the class part of its
					// header is read later.
					ned = new NewEventDefinition(id,-1);
					/** store the new definition **/
					addEventClass(ned);
				}
				/** save the attributes of this definition **/
				ned.addAttribute(ATTR_NAME, name);

				/* get our event codes sub-list */
				NodeList events = kid.getChildNodes();
				/** loop **/
				for (int j=0;j<events.getLength();j++) {
					Node event = events.item(j);

					if ( event.getNodeName().equals(NODE_EVENT_CODE) ) {
						// found an event code
						/** get the attrs **/
						NamedNodeMap enc = event.getAttributes();
						NewEventDefinition ne = null;
						int numAttr = enc.getLength();

						// An event without an id, or with one that cannot be decoded, is skipped
						// while its siblings still load.
						try {
							String se = enc.getNamedItem(ATTR_ID).getNodeValue().trim();
							int ide   = Integer.decode(se).intValue();

							// A repeated event in the same class merges into the existing
							// definition, and later attributes overwrite earlier ones with the
							// same name.
							ne = findEvent(id,ide);
							if (ne==null) {
								ne = new NewEventDefinition(id,ide);
								addEvent(ne);
							}

							/** loop through the attributes **/
							String key = null;
							// Every XML attribute is copied, id and sformat included, so they
							// appear as properties next to name.
							for (int k=0;k<numAttr;k++) {
								Node ea = enc.item(k);
								key = ea.getNodeName();
								ne.addAttribute(key,ea.getNodeValue());
							}
						} catch (Exception e) {
							// couldn't figure out the event
						}
					}
				}// for j
			}//if class found      
		}// for i
	}
	
	/**
	 * One combined header together with the XML attributes read for it.
	 */
	class NewEventDefinition {
		int header;
		Properties attributes;
		
		public NewEventDefinition(int eventClass, int eventCode) {
			this(TraceCodes.makeEventHeader(eventClass,eventCode));
		}

		/** normal constructor 
		 * 
		 */
		public NewEventDefinition(int header) {
			this.header = header;
			this.attributes = new Properties();
		}

		/** set attribute values **/
		public void addAttribute(String attribute, String value) {
			attributes.setProperty(attribute, value);
		}

		/** get the attributes**/
		public Properties getAllAttributes() {
			return attributes;
		}
	}

}
