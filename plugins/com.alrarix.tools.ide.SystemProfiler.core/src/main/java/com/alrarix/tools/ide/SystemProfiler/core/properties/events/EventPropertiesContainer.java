package com.alrarix.tools.ide.SystemProfiler.core.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the base SystemProfilerProperties plus an array of EventClassProperties. Changes to either
 * are rewrapped as an EventsChangeEvent tagged EVENT_PROPERTIES and passed to every
 * IEventsChangeListener added through addChangeListener.
 */
public class EventPropertiesContainer extends SystemProfilerProperties {

	//
	// Static values
	//

	public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.core.properties.events";
	public static final String PROP_NAME = "Name";

	//
	// Member definitions
	//

	EventClassProperties []	Classes = null;

	/**
	 * Holds IEventsChangeListener instances; the same listener added twice is notified twice.
	 */
	protected ArrayList ChangeListeners = new ArrayList(1);
	//
	// Event names
	//

	public static final String IDENT_NAME = "IdentName";
	public static final String IDENT_TYPE = "IdentType";
	public static final String IDENT_VALUE = "IdentValue";

	public static final String EVENT_PROPERTIES = "EventProperties";

	/**
	 * Default base constructor
	 *
	 */
	public EventPropertiesContainer() {
		super();
		
		// create a listener on the base class
		addPropertiesChangeListener(
				new IQPropertiesChangeListener() {
					// Base property changes and class changes both reach listeners as the same
					// event type. Exceptions are swallowed so a notification never propagates back
					// into the code that changed the property.
					public void propertyChanged(QPropertiesChangeEvent event) {
						try {
							EventsChangeEvent ev = new EventsChangeEvent(EVENT_PROPERTIES, event);
							EventPropertiesContainer.this.notifyChangeListeners(ev);
						} catch (Exception e) {}
					}
				}
		);
		
		// This single instance is attached to every class by addClass and duplicate, and
		// removeClass detaches this same instance. Replacing it after classes are attached would
		// leave the old listener on them.
		ClassChangeListener = new IClassChangeListener() {
			public void classChanged(ClassChangeEvent event) {
				try {
					EventsChangeEvent ev = new EventsChangeEvent(EVENT_PROPERTIES, event);
					EventPropertiesContainer.this.notifyChangeListeners(ev);
				} catch (Exception e) {}
			}
		};
		
	}

	public void initialize() {
		// not doing anything here yet.
	}
	
	public void loadDefaults() {
	}
	
	/*
	 * Change Listeners
	 */
	public void removeChangeListener(IEventsChangeListener aListener) {
		ChangeListeners.remove(aListener);
	}
	
	public void addChangeListener(IEventsChangeListener aListener) {
		ChangeListeners.add(aListener);
	}
	
	public void notifyChangeListeners(EventsChangeEvent event) {
		// Each call is guarded on its own, so a throwing listener does not stop later listeners
		// from being notified.
		for (int i = 0; i < ChangeListeners.size(); i++) {
			try {
				((IEventsChangeListener) ChangeListeners.get(i)).eventsChanged(event);
			} catch (Exception e) {}
		}
	}
	
	// simple class listener
	protected IClassChangeListener ClassChangeListener;

	/**
	 * Adds a new class to the existing classes list
	 * 
	 */
	public void addClass(EventClassProperties newClass) {
		// increment the list size
		incrementClassListSize();
		// Set the newClass
		Classes[Classes.length-1] = newClass;
		// The new class always lands at the end, at the index equal to the previous
		// getTotalClasses().
		Classes[Classes.length-1].addChangeListener(ClassChangeListener);
	}
	
	
	/**
	 * Removes a class at the specified index
	 * 
	 * @param classIndex
	 */
	public void removeClass(int classIndex) {
		
		// We better have the index
		if (classIndex >= Classes.length)
			return;
		
		// Detach before dropping the class so a removed class no longer forwards its changes to
		// this container.
		Classes[classIndex].removeChangeListener(ClassChangeListener);
		
		if (classIndex == Classes.length-1) {
			// quite trivial, we are last, make the new array
			EventClassProperties [] temp = new EventClassProperties[Classes.length-1];
			System.arraycopy(Classes, 0, temp, 0, Classes.length - 1);
			Classes = temp;
		} else {
			EventClassProperties [] temp = new EventClassProperties[Classes.length-1];
			// copy before
			System.arraycopy(Classes, 0, temp, 0, classIndex);
			// Example: length 5, classIndex 1. Element 0 is copied first, then elements 2..4 (5 -
			// 1 - 1 = 3 of them) go into temp positions 1..3. Removing the only class leaves an
			// empty array rather than null.
			System.arraycopy(Classes, classIndex+1, temp, classIndex, Classes.length - classIndex - 1);
			Classes = temp;
		}
	}
	
	/**
	 * Removes the class that has a property "propertyName" == the specified parameter
	 * 
	 * @param propertyName
	 * @param property
	 * @throws NoSuchElementException
	 */
	public void removeClass(String propertyName, Object property) throws NoSuchElementException {
		removeClass ( getClassIndex(propertyName, property) );
	}
	
	/**
	 * Removes the class that has a property "propertyName" == the specified parameter
	 * 
	 * @param propertyName
	 * @param property
	 * @throws NoSuchElementException
	 */
	public void removeClass(String propertyName, boolean property) throws NoSuchElementException {
		removeClass ( getClassIndex(propertyName, property) );
	}

	/**
	 * Removes the class that has a property "propertyName" == the specified parameter
	 * 
	 * @param propertyName
	 * @param property
	 * @throws NoSuchElementException
	 */
	public void removeClass(String propertyName, int property) throws NoSuchElementException {
		removeClass ( getClassIndex(propertyName, property) );
	}

	/**
	 * Removes the class that has a property "propertyName" == the specified parameter
	 * 
	 * @param propertyName
	 * @param property
	 * @throws NoSuchElementException
	 */
	public void removeClass(String propertyName, double property) throws NoSuchElementException {
		removeClass ( getClassIndex(propertyName, property) );
	}

	
	/**
	 * Returns the class index that has a property "propertyName" == the specified parameter
	 * 
	 * @param propertyName
	 * @param property
	 * 
	 * @return int classIndex
	 * @throws NoSuchElementException
	 */
	public int getClassIndex(String propertyName, Object property)
		throws NoSuchElementException {
	
		// Null means no class was ever added, which is treated the same as no match.
		if (Classes == null)
			throw new NoSuchElementException();
	
		for (int i = 0; i < Classes.length; i++) {
			// The first match in array order wins, so a later class with the same property value
			// is never returned.
			if (Classes[i].isPropertyDataEqual( propertyName, property)) {
				return i;
			}
		}
	
		throw new NoSuchElementException();
	}

	/**
	 * Returns the class index that has a property "propertyName" == the specified parameter
	 * 
	 * @param propertyName
	 * @param property
	 * 
	 * @return int classIndex
	 * @throws NoSuchElementException
	 */
	public int getClassIndex(String propertyName, boolean property)
		throws NoSuchElementException {

		// The primitive overloads only box the value and defer to the Object version.
		return getClassIndex(propertyName, new Boolean(property));
	}
	
	/**
	 * Returns the class index that has a property "propertyName" == the specified parameter
	 * 
	 * @param propertyName
	 * @param property
	 * 
	 * @return int classIndex
	 * @throws NoSuchElementException
	 */
	public int getClassIndex(String propertyName, int property)
		throws NoSuchElementException {

		return getClassIndex(propertyName, new Integer(property));
	}
	/**
	 * Returns the class index that has a property "propertyName" == the specified parameter
	 * 
	 * @param propertyName
	 * @param property
	 * 
	 * @return int classIndex
	 * @throws NoSuchElementException
	 */
	public int getClassIndex(String propertyName, double property)
		throws NoSuchElementException {

		return getClassIndex(propertyName, new Double(property));
	}

	/**
	 * Gets a specific event class properties
	 * 
	 * @param classIndex
	 * @return EventClassProperties
	 */
	public EventClassProperties getClass(int classIndex) {
		return Classes[classIndex];
	}

	/**
	 * Returns the event class of the given name, or null if there is none.
	 */
	public EventClassProperties getClassId(String className) {
		try {
			return getClass(PROP_NAME, className);
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * Gets a specific event class properties
	 * 
	 * @param propertyName
	 * @param property
	 * @return EventClassProperties
	 */
	public EventClassProperties getClass(String propertyName, Object property) throws NoSuchElementException{
		return Classes[getClassIndex(propertyName, property)];
	}

	/**
	 * Gets a specific event class properties
	 * 
	 * @param propertyName
	 * @param property
	 * @return EventClassProperties
	 */
	public EventClassProperties getClass(String propertyName, boolean property) throws NoSuchElementException{
		return Classes[getClassIndex(propertyName, property)];
	}

	/**
	 * Gets a specific event class properties
	 * 
	 * @param propertyName
	 * @param property
	 * @return EventClassProperties
	 */
	public EventClassProperties getClass(String propertyName, int property) throws NoSuchElementException{
		return Classes[getClassIndex(propertyName, property)];
	}

	/**
	 * Gets a specific event class properties
	 * 
	 * @param propertyName
	 * @param property
	 * @return EventClassProperties
	 */
	public EventClassProperties getClass(String propertyName, double property) throws NoSuchElementException{
		return Classes[getClassIndex(propertyName, property)];
	}

	/**
	 * Returns the properties of an event class (by id)
	 * 
	 * @param objectId
	 * 
	 * @return EventClassProperties
	 * @throws NoSuchElementException
	 */
	public EventClassProperties getEventClassProperties(int objectId) 
		throws NoSuchElementException {
		// Looks the class up by its "Id" property, boxed to Integer.
		return Classes[getClassIndex("Id", objectId)];
	}

	/*
	 * Duplication
	 */
	
	/**
	 * Duplicates an EventClassProperties array
	 * 
	 * @param source
	 */
	public void duplicate(EventClassProperties [] source) {
		// A null source leaves the current classes untouched. The copy gets its own
		// EventClassProperties objects, attached to this container's listener rather than the
		// source's.
		if (source != null) {
			Classes = new EventClassProperties[source.length];
			for (int i = 0; i < source.length; i++) {
				Classes[i] = new EventClassProperties();
				Classes[i].duplicate(source[i]);
				Classes[i].addChangeListener(ClassChangeListener);
			}
		}
	}

	/**
	 * Duplicates an EventPropertiesContainer
	 * 
	 * @param source
	 */
	public void duplicate(EventPropertiesContainer source) {
		// Base properties are duplicated first, then the class list.
		duplicate((SystemProfilerProperties) source);
		duplicate(source.Classes);
	}

	/**
	 * Returns a simple duplicate of this object
	 * 
	 * @return Object duplicate
	 */
	public Object clone() {
		// The copy comes from the constructor, so it has its own listeners. Change listeners
		// registered on this instance are not carried over.
		EventPropertiesContainer copy = new EventPropertiesContainer();
		
		copy.duplicate(this);
		
		return copy;
	}

	
	/**
	 * Transfers the values of "actual" into the current instance
	 * 
	 * @param actual
	 */
	public void transfert(SystemProfilerProperties properties) {
		// Any other SystemProfilerProperties subtype throws ClassCastException here.
		transfert((EventPropertiesContainer) properties);
	}
	
	public void transfert(EventPropertiesContainer actual) {
		transfert(actual.getProperties());

		// we have to walk through the class list and make sure there is a class with
		// that name
		for (int i = getTotalClasses()-1; i >= 0; i--) {
			Object name = this.getClass(i).getPropertyData(PROP_NAME);
			boolean found;
			try {
				// A class survives only if actual has one with the same Name. If actual has no
				// classes, every class here is removed.
				found = actual.Classes != null && actual.getClass(PROP_NAME, name) != null;
			} catch (NoSuchElementException e) {
				found = false;
			}
			if (!found) {
				// we have to remove that particular class.
				removeClass(i);
			}
		}
		
		// Matched classes are updated in place and keep their listener. Unmatched ones are
		// appended as new copies, so the final order can differ from actual's.
		if (actual.Classes != null) {
			for (int i = 0; i < actual.Classes.length; i++) {
				try {
					// find existing class and transfert to it
					getClass(PROP_NAME, actual.Classes[i].getPropertyData(PROP_NAME) ).transfert(actual.Classes[i]);
				} catch (NoSuchElementException e) {
					// the class wasn't found, add a new copy
					EventClassProperties copy = new EventClassProperties();
					copy.transfert(actual.Classes[i]);
					
					addClass(copy);					
				}
			}
		}
	}
	
	/**
	 * Increases the size of the Class list array by one
	 */
	private void incrementClassListSize() {
		// The new last slot stays null until the caller fills it.
		if (Classes == null) {
			Classes = new EventClassProperties[1];
		} else {
			// create temporary array
			EventClassProperties [] temp = new EventClassProperties[Classes.length+1];
			System.arraycopy(Classes, 0, temp, 0, Classes.length);
			Classes = temp;
		}
	}

	public int getTotalClasses() {
		if (Classes != null)
			return Classes.length;
		else
			return 0;
	}
	/**
	 * Saves the properties into an XML element
	 * 
	 * @param document
	 * @param eventsProperty
	 */
	public void saveToXML(Document document, Element eventsProperty, boolean bindedOnly, String[] exceptionList) {
		// save the SystemProfilerProperties properties
		if (Properties != null) {
			super.saveToXML(document, eventsProperty, bindedOnly, exceptionList);
		}

		// Save the Classes
		if (Classes != null) {
			for (int i = 0; i < Classes.length; i++) {
				// With bindedOnly every class is written; otherwise only modified classes are.
				if (bindedOnly || Classes[i].isModified()) {
					// create class property node
					Element classProperty = document.createElement("EventClassProperties");
					// set name and id value
					classProperty.setAttribute(IDENT_NAME, PROP_NAME);
					classProperty.setAttribute(IDENT_TYPE, Integer.toString(Classes[i].getPropertyType(PROP_NAME)) );
					// The Name data must be a String, or this cast throws ClassCastException.
					classProperty.setAttribute(IDENT_VALUE, (String) Classes[i].getPropertyData(PROP_NAME));				
	
					// save the class properties
					Classes[i].saveToXML(document, classProperty, bindedOnly, exceptionList);
	
					// add the class node to the properties
					eventsProperty.appendChild(classProperty);
				}
			}
		}
		
	}
	
	public void saveToXML(Document document, Element eventsProperty, boolean bindedOnly) {
		saveToXML(document, eventsProperty, bindedOnly, null);
	}

	
	/**
	 * Opens an XML document and load the events properties
	 * 
	 * @param path
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 */
	protected void loadFromXMLFile(String path)
		throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError {

		// get a file reference 
		File configFile = new File(path);
	
		// get the XML document, without resolving external entities
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities and external DTDs are disabled, so parsing only reads the given file.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder().parse(configFile);
	
		// get root element
		Element rootElement = doc.getDocumentElement();
	
		// if not configuration structure found bail
		if (!rootElement.getNodeName().equals("QProperties") || (!rootElement.hasChildNodes()))
			return;

		NodeList children = rootElement.getChildNodes();
		int numberOfNodes = children.getLength();
		
		for (int i = 0; i < numberOfNodes; i++) {
			Node currentNode = children.item(i);
			
			// Children are handled in document order. "Property" nodes go to the base class,
			// "EventClassProperties" nodes go to loadFromXML, and text or other nodes are ignored.
			if (currentNode.getNodeName().equals("Property")) {
				// load parent properties
				super.loadFromXML(currentNode);
			} else if (currentNode.getNodeName().equals("EventClassProperties")) {
				loadFromXML(currentNode);
			}
		}
	}

	/**
	 * Loads XML structures 
	 * 
	 * @param classProperty
	 */
	public void loadFromXML(Node classProperty) {
		// Wrong element, no children or no attributes: the node is skipped without error.
		if (!classProperty.getNodeName().equals("EventClassProperties")) return;
		if (!classProperty.hasChildNodes()) return;
		
		// get the identification attributes
		NamedNodeMap attributes = classProperty.getAttributes();

		if (attributes == null) return;
		
		String idName;
		int idType;
		String idValue;
		
		// A missing attribute (null from getNamedItem) or a non-numeric type skips the node
		// silently.
		try {
			idName = attributes.getNamedItem(IDENT_NAME).getNodeValue();
			idType = Integer.parseInt(attributes.getNamedItem(IDENT_TYPE).getNodeValue());
			idValue = attributes.getNamedItem(IDENT_VALUE).getNodeValue();
		} catch (Exception e2) {
			return;
		}

		// An existing class matching the identifying property is loaded in place. Otherwise a new
		// class is built from the node.
		try {
			// we always have to get the data into native form
			// Get a class by the specified property and its associated value
			EventClassProperties currentClass = getClass(idName,
					QProperties.dataFromString(idType, idValue));

			// load specific attribute from the node
			currentClass.loadFromXML(classProperty.getChildNodes());

		} catch(NoSuchElementException e) {
			// it doesn't exist, so we create a new one and add it to our list
			EventClassProperties newClass = new EventClassProperties();
			int id;
			try {
				// Building the new class requires both a Name and an int Id. The getPropertyData
				// result is discarded, because the call is made only so a missing Name raises an
				// exception. A failure is logged and the node skipped.
				newClass.loadFromXML(classProperty.getChildNodes());
				// get name and id. If can't. Exception, and return.
				newClass.getPropertyData(PROP_NAME);
				id = newClass.getPropertyDataInt("Id");
			} catch (Exception e3) {
				SystemProfilerCorePlugin.log("Not loading XML class name:" +idName + " value:" + idValue);
				return;
			}
			// transfert what we read into existing class
			try {
				// Any failure of the lookup or overlay is ignored. newClass is added in every
				// case, so an Id already present appears twice and getEventClassProperties keeps
				// returning the earlier entry.
				getEventClassProperties(id).overlay(newClass);
			} catch (Exception e4) {
				// Continue anyway, even if error occurs
			}
			// add the default class properties now
			addClass(newClass);
		}
	}

	/**
	 * The flag is pushed down to every class as well as the base properties.
	 */
	public void setModified(boolean modified) {
		super.setModified(modified);
		if(Classes != null) {
			for(int i = 0; i < Classes.length; i++) {
				 Classes[i].setModified(modified);
			}
		}
	}

	/**
	 * Modified if the base properties or any single class is modified.
	 */
	public boolean isModified() {
		if(super.isModified()) return true;
		if(Classes != null) {
			for(int i = 0; i < Classes.length; i++) {
				if(Classes[i].isModified()) return true;
			}
		}
		return false;
	}
}
