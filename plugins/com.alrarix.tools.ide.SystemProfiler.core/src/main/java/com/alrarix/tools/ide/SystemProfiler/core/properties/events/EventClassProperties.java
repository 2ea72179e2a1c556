package com.alrarix.tools.ide.SystemProfiler.core.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Define a class of events.
 * In addition to its own properties, it contains a list
 * of the events of the class
 */

public class EventClassProperties extends QProperties
{
/* Defined Property Names */
	public final static String PROP_NAME = "Name";
	/**
	 * These match EventProperties.PROP_NAME and PROP_ID; transfert and getEventProperties look
	 * events up with these names.
	 */
	public final static String PROP_ID = "Id";

/* Attributes */
	/**
	 * Contain the list of the events declared in the class
	 */
	EventProperties[] Events = null;

	/**
	 * EventChangeListener
	 */
	protected IQPropertiesChangeListener EventChangeListener;

	/**
	 * An array of change listeners.
	 */
	protected ArrayList ChangeListeners = new ArrayList();
	
	/**
	 * XML section: EventClassProperties member tags
	 */
	public final static String IDENT_NAME = "IdentName";
	public final static String IDENT_TYPE = "IdentType";
	public final static String IDENT_VALUE = "IdentValue";
	public final static String CLASS_PROPERTIES = "EventClassProperties";
	public final static String EVENT_PROPERTIES = "EventProperties";

	/**
	 * Constructor.
	 * @param	event_class the id of the class to create
	 */
	public EventClassProperties(int event_class) {
		this();
		addProperty(PROP_ID, event_class, false);	
	}
	/**
	 * Constructor.
	 */
	public EventClassProperties() {
		super();
		// Changes to the class's own properties are passed on as a ClassChangeEvent carrying this
		// class's Name and Id. If building it throws NullPointerException, nothing is sent.
		addPropertiesChangeListener( new IQPropertiesChangeListener() {
			public void propertyChanged( QPropertiesChangeEvent event ) {
				if (getProperties() != null) {
					try {
						ClassChangeEvent classEvent =
									new ClassChangeEvent( (String) getPropertyData("Name"), getPropertyDataInt("Id"), event);
						notifyChangeListeners(classEvent);
					}
					catch (NullPointerException e)
					{
					}
				}
			} } );
		
		// One shared listener is attached to every event in Events. It wraps an event's change
		// twice: the event's Name and Id inside, the class's Name and Id outside. It is detached
		// when an event leaves the table.
		EventChangeListener = new IQPropertiesChangeListener() {
		public void propertyChanged(QPropertiesChangeEvent event) {
				try {
					EventChangeEvent new_event =
								new EventChangeEvent((String)event.PropertySource.getPropertyData("Name"), event.PropertySource.getPropertyDataInt("Id"), event);
					ClassChangeEvent classEvent =
								new ClassChangeEvent((String)getPropertyData("Name"), getPropertyDataInt("Id"), new_event);
					notifyChangeListeners(classEvent);
				}
				catch (NullPointerException e) {
				}
		} };
	}
	
	/**
	 * Remove the specified object from the list of listeners
	 * @param	 listener the class change listener
	 */
	public void removeChangeListener( IClassChangeListener listener )
	{
		ChangeListeners.remove(listener);
	}

	/** 
	 * Add the specified object to the list of listeners
	 * @param	listener the class change listener
	 */	
	public void addChangeListener( IClassChangeListener listener )
	{
		ChangeListeners.add(listener);
	}

	/** 
	 * Propagate activities to all listeners
	 * @param	 ev the event containing data to be propagated
	 */	
	public void notifyChangeListeners( ClassChangeEvent ev )
	{
		int i;
		// Listeners are called in the order they were added.
		for (i = 0; i < ChangeListeners.size(); i++) {
			((IClassChangeListener) ChangeListeners.get(i)).classChanged(ev);
		}
	}

	/**
	 * Add a new Event.
	 * No verification is done to ensure the the same name
	 * is not already used in the class
	 * However, if that name already exixts, the EventProperties is
	 * added but cant be retrieve by name
	 * @param	new_event the event to add
	 */
	public void addEvent(EventProperties new_event)
	{
		// The table grows by exactly one slot per add, so index order is insertion order. n adds
		// copy about n²/2 references in total.
		incrementEventsTableSize();
		// The new event takes the last slot, so the indexes of existing events do not change.
		Events[Events.length - 1] = new_event;
		Events[Events.length - 1].addPropertiesChangeListener(EventChangeListener);
	}
	
	/**
	 * Remove the specified EventProperties from the Events table
	 */
	public void removeEvent(int index)
	{
		// An index at or past the end is ignored.
		if (index >= Events.length)
		{
			return;
		}
		Events[index].removePropertiesChangeListener(EventChangeListener);
		EventProperties[] new_events = new EventProperties[Events.length - 1];
		// Example: removing index 1 from [a,b,c,d] copies a, then c and d, giving [a,c,d]. Every
		// later index shifts down by one.
		if (index == Events.length - 1)
		{
			// Last Event
			System.arraycopy(Events,0, new_events,0, Events.length - 1);
		}
		else
		{
			// First Event
			System.arraycopy(Events,0, new_events,0, index);
			// Other Events
			System.arraycopy(Events, index + 1, new_events,  index, Events.length - index - 1);				
		}
		// Removing the last remaining event leaves an empty array, not null; getTotalEvents
		// reports 0 either way.
		Events = new_events;
	}
	/**
	 * Remove the first EventProperties found whose propName
	 * value is equal to the given propValue parameter
	 */
	public void removeEvent(String propName,Object propValue) throws NoSuchElementException
	{
		// When nothing matches, getEventIndex throws before anything is removed.
		removeEvent(getEventIndex(propName, propValue));
	}
	/**
	 * Remove the first EventProperties found whose propName
	 * value is equal to the given propValue parameter
	 */
	public void removeEvent(String propName, boolean propValue) throws NoSuchElementException
   {
   	removeEvent(propName, (Object) new Boolean(propValue) );
   }
   /**
	 * Remove the first EventProperties found whose propName
	 * value is equal to the given propValue parameter
   	 */
   public void removeEvent(String propName, int propValue) throws NoSuchElementException
   {
   	removeEvent(propName, (Object) new Integer(propValue) );
   }
   /**
	 * Remove the first EventProperties found whose propName
	 * value is equal to the given propValue parameter
   	 */
   public void removeEvent(String propName, double propValue) throws NoSuchElementException
   
   {
   	removeEvent(propName, (Object) new Double(propValue) );
   }

	/**
	 * Return the index of the first EventProperties found in the internal
	 * table whose propName value is equal to the given propValue parameter 
	 * @throws	NoSuchElementException
	 */
	public int getEventIndex(String propName, Object propValue) throws NoSuchElementException
	{
		if (Events != null)
		{
			for (int i = 0; i < Events.length; i++)
			{
				// The first match wins, so events with a duplicate value resolve to the lowest
				// index.
				if( Events[i].isPropertyDataEqual( propName, propValue ) )
				{
					return i;
				}
			}
		}
		// This is also thrown while no event has been added yet.
		throw new NoSuchElementException();
	}

   /**
    * Return the index of the first EventProperty found in the internal table
    * whose propName value is equal to the given propValue parameter 
    * @param    propName the name of the property to test
	* @param    propValue the property value that the one looked after
    * @return   the index of the first EventProperty found in the internal table
    * @throws   NoSuchElementException
    */
	public int getEventIndex(String propName, boolean propValue) throws NoSuchElementException
	{
		return getEventIndex(propName, (Object) new Boolean(propValue) );
	}
	/**
	 * Return the index of the first EventProperty found in the internal table
	 * whose propName value is equal to the given propValue parameter 
	 * @param	propName the name of the property to test
	 * @param	propValue the property value that the one looked after
	 * @return	the index of the first EventProperty found in the internal table
	 * @throws	NoSuchElementException
	 */
	public int getEventIndex(String propName, int propValue) throws NoSuchElementException
	{
		return getEventIndex(propName, (Object) new Integer(propValue) );
	}

   /**
    * Return the index of the first EventProperty found in the internal table
    * whose propName value is equal to the given propValue parameter 
	* @param	propName the name of the property to test
	* @param	propValue the property value that the one looked after
    * @return   the index of the first EventProperty found in the internal table
    * @throws   NoSuchElementException
    */
	public int getEventIndex(String propName, double propValue) throws NoSuchElementException
	{
		return getEventIndex(propName, (Object) new Double(propValue) );
	}
	
	/**
	 * Return the ith event in the Events table
	 * @param	index the index of the requested Events
	 */
	public QProperties getEvent(int index) 
	{
		// index must lie in 0 to getTotalEvents()-1.
		return (QProperties)Events[index];		
	}
	/**
	 * Return the first EventProperty found in the internal table
	 * whose propName value is equal to the given propValue parameter 
	 * @param	propName the name of the property to test
	 * @param	propValue the property value that the one looked after
	 * @return	the first EventProperty found in the internal table
	 * @throws	NoSuchElementException
	 */
	public QProperties getEvent(String propName, Object propValue) throws NoSuchElementException
	{
		return (QProperties)Events[getEventIndex(propName, propValue)];
	}

	/**
	 * Return the first EventProperty found in the internal table
	 * whose propName value is equal to the given propValue parameter 
	 * @param	propName the name of the property to test
	 * @param	propValue the property value that the one looked after
	 * @return	the first EventProperty found in the internal table
	 * @throws	NoSuchElementException
	 */
	public QProperties getEvent(String propName, boolean propValue) throws NoSuchElementException
	{
		return (QProperties)Events[getEventIndex(propName, propValue)];
	}

	/**
	 * Return the first EventProperty found in the internal table
	 * whose propName value is equal to the given propValue parameter 
	 * @param	propName the name of the property to test
	 * @param	propValue the property value that the one looked after
	 * @return	the first EventProperty found in the internal table
	 * @throws	NoSuchElementException
	 */
	public QProperties getEvent(String propName, int propValue) throws NoSuchElementException
	{
		return (QProperties)Events[getEventIndex(propName, propValue)];
	}

	/**
	 * Return the first EventProperty found in the internal table
	 * whose propName value is equal to the given propValue parameter 
	 * @param	propName the name of the property to test
	 * @param	propValue the property value that the one looked after
	 * @return	the first EventProperty found in the internal table
	 * @throws	NoSuchElementException
	 */
	public QProperties getEvent(String propName, double propValue) throws NoSuchElementException
	{
		return (QProperties)Events[getEventIndex(propName, propValue)];
	}
	/**
	 * get the EventProperties that has the event code
	 */
	public EventProperties getEventProperties( int event_code )
	throws NoSuchElementException {
		// The event code is boxed to Integer and compared with each event's "Id" property.
		return Events[getEventIndex( PROP_ID, event_code )];	
	}
	/**
	 * Set the modified state to the parameter given
	 *  @param state The modified state (boolean flag)
	 */
	public void setModified(boolean state) 
	{
		// The state is passed to every event, so setModified(false) clears the class and all its
		// events together.
		super.setModified(state);
		if (Events != null)
		{
			for (int i = 0; i < Events.length; i++)
			{
				Events[i].setModified(state);
			}
		}
	}
	/**
	 * Return the modified state.
	 * If one of the properties or events is modified,
	 * return "true", "false" otherwise
	 * @return The modified state (boolean flag)
	 */
	public boolean isModified()
	{
		// The class counts as modified if its own properties or any single event is modified.
		if (super.isModified())
		{
			return true;
		}
		if (Events != null)
		{
			for (int i = 0; i < Events.length; i++)
			{
				if (Events[i].isModified())
				{
					return true;
				}
			}			
			return false;
		}	
		return false;
	}
	/**
	 * Increment the Events table containing the events list
	 */
	private void incrementEventsTableSize()
	{
		// The first add allocates a one-slot table.
		if (Events == null)
		{
			Events = new EventProperties[1];
		}
		else
		{
			EventProperties[] new_events = new EventProperties[Events.length + 1];
			System.arraycopy(Events,0,new_events,0, Events.length);
			Events = new_events;
		}
	}
	/**
	 * Set the Events table to a new table duplicated from
	 * the array given as parameter
	 * @param	events table of objects EventProperties to copy
	 */
	protected void duplicate(QProperties[] events)
	{
		if (events != null)
		{
			// The table is replaced by fresh EventProperties copies, so no event object is shared
			// with the source, and each copy gets this object's listener. A null argument keeps
			// the current table.
			Events = new EventProperties[events.length];
			for (int i = 0; i < events.length; i++)
			{
				Events[i] = new EventProperties();				
				Events[i].duplicate(events[i]);
				Events[i].addPropertiesChangeListener(EventChangeListener);
			}
		}
	}
	
	/**
	 * Duplicate the specified event class properties
	 * into the current object
	 * @param	classProp instance to duplicate into current object
	 */
	public void duplicate(EventClassProperties classProp)
	{
		// Properties are copied first, then events.
		duplicate((QProperties)classProp);
		duplicate(classProp.Events);
	}
	
	/**
	 * Deep cloning :
	 * - Create a new Instance using the default (empty) constructor
	 * - Call the Instance "Duplicate" method to init the object
	 */
	public Object clone() 
	{		            	
		// The constructor gives the clone its own internal listeners. ChangeListeners is not
		// copied, so the clone starts with no class change listeners.
		EventClassProperties new_class = new EventClassProperties();
		new_class.duplicate(this);
		return (Object)new_class; 
	} 

	/**
	 * overlay:  used to overwrite properties of this EventClass if
	 * they exist in newEventClassProperties. For each found parameter that
	 * exists in the new class, the value of this parameter will be overwritten
	 * by the new parameter. If the parameter doesn't exist in the base class,
	 * it is added. 
	 * Also same thing applies to the EventProperties
	 */
	public void overlay(EventClassProperties newEventClassProperties)
	{
		QProperty properties[] = newEventClassProperties.getProperties();
		overlay (properties);
		for (int i =0; i< newEventClassProperties.getTotalEvents(); i++)
		{
			try
			{
				// Events are matched by Id here. If a source event has no usable Id or anything
				// else throws, that event is skipped.
				EventProperties nep = (EventProperties)newEventClassProperties.getEvent(i);
				int id = nep.getPropertyDataInt("Id");			
				try 
				{
					// Any failure in the lookup, not only a missing id, adds nep itself rather
					// than a copy. Both classes then hold the same object, and it also gets this
					// class's listener.
					EventProperties eep = getEventProperties(id);
					eep.overlay(nep.getProperties());				
				} 
				catch(Exception e) 
				{
					/* event doesn't exist in base class ->  add it */
					addEvent(nep);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Transfert another EventClassProperties object into
	 * this one: properties are transfered, events missing
	 * from the source are removed and the source events are
	 * transfered into matching events or added
	 * @param source is the source of the transfert
	 */
	public void transfert( EventClassProperties source ) {
		// overlay properties to existing values
		transfert( source.getProperties() );
		// remove any events that have since been deleted
		int numOldEvents = getTotalEvents();
		// Counting down keeps removeEvent's index shifting from skipping entries still to be
		// checked.
		for ( int i = numOldEvents - 1; i >= 0; i-- ) {
			// check event name in new list
			Object oldName = getEvent( i ).getPropertyData( EventProperties.PROP_NAME );
			if ( source.Events == null ) {
				removeEvent( i );
			} else {
				try {
					// The lookup only tests whether the name still exists in the source.
					source.getEvent( PROP_NAME, oldName );
				} catch ( NoSuchElementException e ) {
					removeEvent( i );
				}
			}
		}
		// now try to transfer each new event
		if ( source.Events != null ) {
			for( int i = 0; i < source.Events.length; i++ ) {
				try {
					QProperties destination = getEvent( PROP_NAME,
						source.Events[i].getPropertyData( PROP_NAME ) );
					// An existing event is updated in place and keeps its listener.
					destination.transfert( source.Events[i] );
				} catch ( NoSuchElementException e ) {
					// Unmatched source events are copied through transfert, so no event object is
					// shared with the source.
					EventProperties new_event = new EventProperties();
					new_event.transfert( source.Events[i] );
					addEvent( new_event );
				}
			}
		}
	
	}

	/**
	 * Write this object to an XML element called propertiesName
	 * Note this method is provided to allow extension and effectuates
	 * a overwrite of the base class method.
	 * @param	doc the XML Document object
	 * @param	parent the XML Element in wich this Element is to be saved
	 * @param	saveAll If true save all parameters, otherwise only the modified ones
	 * @param	propertiesNames The set of properties to be saved
	 */
	public void saveToXML(Document doc, Element parent, boolean saveAll, String[] propertiesNames) {
		Element element;		

		if (Properties != null) {
			super.saveToXML(doc, parent, saveAll, propertiesNames);
		}

		if (Events != null) {
			for (int i = 0; i < Events.length; i++) {
				// Without saveAll, only modified events are written. Each element records the
				// event's Name as identifier name, type and value so that loadFromXML can find the
				// same event again.
				if (saveAll || Events[i].isModified()) {
					/*
					 * Element: Contain the full description of the property
					 */
					element = doc.createElement(EVENT_PROPERTIES);
					element.setAttribute(IDENT_NAME, EventProperties.PROP_NAME);
					element.setAttribute(IDENT_TYPE, Integer.toString(
						Events[i].getPropertyType(EventProperties.PROP_NAME)));
					// The cast assumes Name is stored as a String.
					element.setAttribute(IDENT_VALUE, (String)
						Events[i].getPropertyData(EventProperties.PROP_NAME));

					Events[i].saveToXML(doc, element, saveAll, propertiesNames);
	
					parent.appendChild(element);
				}
			}			
		}
	}

	/**
	 * Write this object to XML elements
	 * @param	doc the XML Document object
	 * @param	parent the XML Element in wich this Element is to be saved
	 * @param	saveAll If true save all parameters, otherwise only the modified ones
	 */
	public void saveToXML(Document doc, Element parent, boolean saveAll)
	{
		saveToXML(doc, parent, saveAll, null);
	}
	/**
     * Load data from an XML Document
     */
	public void loadFromXML(NodeList nodeList) {
		Node child_node;
		int size;
		size = nodeList.getLength();		
		for (int i = 0 ; i < size ; i++)
		{
			child_node = nodeList.item(i);
			// Property children go to the base loader and EventProperties children to the Node
			// overload; any other child is ignored.
			if (child_node.getNodeName().equals("Property")) {
				super.loadFromXML(child_node);
			}
			else if (child_node.getNodeName().equals(EVENT_PROPERTIES)) {
				loadFromXML(child_node);
			}
		}
	}

	/**
	 * Import data from an XML document
	 * @param	node a XML Node, to extract data from
	 */
	public void loadFromXML(Node node)
	{

		// An element with no children carries no event data and is skipped.
		if (! node.getNodeName().equals(EVENT_PROPERTIES) || ! node.hasChildNodes())
		{
			return;
		}

		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null)
		{
			String identName;
			int identType;
			String identValue;
			// If any identifying attribute is missing, or the type is not a number, the element is
			// skipped.
			try {
				identName = attributes.getNamedItem(IDENT_NAME).getNodeValue();
				identType = Integer.parseInt(attributes.getNamedItem(IDENT_TYPE).getNodeValue());
				identValue = attributes.getNamedItem(IDENT_VALUE).getNodeValue();
			}
			catch (Exception e)
			{
				return;
			}
			try
			{
				// An event found by its identifying value is loaded in place.
				QProperties properties = getEvent(identName, QProperties.dataFromString(identType, identValue));
				properties.loadFromXML(node.getChildNodes());
			}
			catch (NoSuchElementException e)
			{
				QProperties.QProperty[] properties;
				EventProperties newEventProperties;					
				newEventProperties = new EventProperties();					
				int eventId;
				try
				{
					// For an unknown identifier, a new event is built from the XML. It must yield
					// a Name and an int Id; otherwise it is logged and dropped.
					newEventProperties.loadFromXML(node.getChildNodes());
					newEventProperties.getPropertyData(EventProperties.PROP_NAME);
					eventId = newEventProperties.getPropertyDataInt(EventProperties.PROP_ID);					
				}
				catch (Exception e1)
				{

					SystemProfilerCorePlugin.log("Not loading XML event name:" + identName + " value:"+ identValue);
					return;
				}
				try
				{
					// As a fallback the event is matched by Id. An event whose name changed but
					// whose id is the same is overlaid rather than added twice.
					EventProperties existingEventProperties = getEventProperties(eventId);
					properties = newEventProperties.getProperties();
					existingEventProperties.overlay(properties);
				}
				catch (Exception e1)
				{
					// no Event with that id exists; add it 
					addEvent(newEventProperties);
				}
			}
		}
	}
	/**
	 * Return the number of events
	 */
	public int getTotalEvents() {
		// A table that was never allocated counts as zero events.
		if(Events != null)
			return Events.length;
		else
			return 0;
	}
}
