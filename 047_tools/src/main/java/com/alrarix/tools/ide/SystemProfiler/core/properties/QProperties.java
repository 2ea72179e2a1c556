package com.alrarix.tools.ide.SystemProfiler.core.properties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
	A class containing typed properties
 */
public class QProperties implements Serializable, Cloneable {
	/**
	  Table containing properties
	*/
	protected QProperty[] Properties = null;
	/**
	 * While true, QProperty.setModified fires no change events. duplicate sets it around its
	 * additions.
	 */
	boolean DisableListeners = false;

	/**
	 * Names shown by createControls; null shows all. Set by editProperties(String[],int).
	 */
	public String[] VisiblePropNames = null;

	private ArrayList PropertiesChangeListeners=null;

	/**
	 * Get an array of QProperty
	 */
	public QProperty[] getProperties(){
		return Properties;
	}
	
	/**
	 * QProperties contructor
	 */
	public QProperties() {
		super();
		PropertiesChangeListeners = new ArrayList(1);
	}

	/**
	 * Adds the specified property change listener to receive property change events from this class. 
	 * @param listener a PropertyChangeListener
	 */
	public void addPropertiesChangeListener(IQPropertiesChangeListener listener) {
		// The same listener added twice is called twice; remove takes out one occurrence.
		PropertiesChangeListeners.add(listener);
	}
	/**
	 * Removes the specified property change listener
	 * @param listener a PropertyChangeListener
	 */
	public void removePropertiesChangeListener(IQPropertiesChangeListener listener) {
		PropertiesChangeListeners.remove(listener);
	}
	/**
	 * Call all property change listeners of a property modification
	 */
	protected void callPropertiesChangeListeners(String propertyName,int type) {
		QPropertiesChangeEvent event = new QPropertiesChangeEvent(this,propertyName,type);
		
		for ( int i = 0 ; i < PropertiesChangeListeners.size(); i++)
			((IQPropertiesChangeListener)PropertiesChangeListeners.get(i)).propertyChanged(event);
	}
	
	/**
	 * Save all properties to a Node
	 */
	public void saveToXML(Document doc, Element parent, boolean saveAll, String[] propertiesNames ){
		// With no table nothing is written, not even an empty element.
		if ( Properties == null )
			return;

		// If no list of properties names was passed, save all the properties
		if ( propertiesNames == null ){
			for ( int i = 0 ; i < Properties.length ;i++){
				if ( saveAll || Properties[i].isModified())
					Properties[i].saveToXML(doc,parent);
			}
			return;
		}

		// A list of properties names was passed, save only them
		for ( int i = 0 ; i < propertiesNames.length ;i++){
			try{
				int index = getPropertyIndex(propertiesNames[i]);
				if ( saveAll || Properties[index].isModified())
					Properties[index].saveToXML(doc,parent);
			}catch(NoSuchElementException e){
			}
		}
		
	}

	/**
	 * Save all properties to a Node
	 */
	public void saveToXML(Document doc, Element parent, boolean saveAll){
		saveToXML(doc,parent,saveAll,null);
	}
	

	
	/**
	 * Load properties from XML
	 */
	public void loadFromXML(NodeList nodeList) { 

		int size = nodeList.getLength();
        // Only children named "Property" are read; whitespace text and other nodes are skipped.
        // Properties are added in document order.
        for (int i = 0; i < size; i++) {
            Node child_node = nodeList.item(i);
            String nodeName = child_node.getNodeName();
			
            if (nodeName.equals("Property")) {
            	loadFromXML(child_node);
            }
        }
		
	}
	
	
	/**
	 * Load properties from XML
	 */
	public void loadFromXML(Node node) { 
        // Reads one Property element. A property of the same name is updated in place; otherwise a
        // new one is appended. Name, Type and Editable are required for every type, and Data for
        // every type but RGB. A missing attribute makes getNamedItem return null, and the read
        // fails with a NullPointerException.
        NamedNodeMap attributes = node.getAttributes();
		
		if (attributes != null) { 
			String name = attributes.getNamedItem("Name").getNodeValue();
			int type = Integer.parseInt(attributes.getNamedItem("Type").getNodeValue());
            
			
			boolean editable; 
            // Only the exact text "true" makes the property editable. The flag is used only when
            // the property is added; an existing property keeps its own.
            if (attributes.getNamedItem("Editable").getNodeValue().equals("true"))
            	editable = true;
            else
				editable = false;
                
            switch (type) {
			case QProperties.TYPE_STRING: 
				String value = attributes.getNamedItem("Data").getNodeValue();
            	try {
            		// getPropertyIndex throws NoSuchElementException when the name is absent,
            		// which is the signal to add instead of update.
            		setPropertyData( name, value);	
            	} catch( NoSuchElementException e) {
            		addProperty( name, value, editable);
            	}
				break;
			
			case QProperties.TYPE_INTEGER:
				int intvalue = Integer.parseInt( attributes.getNamedItem("Data").getNodeValue());
				try {
					setPropertyData( name, intvalue);	
				} catch( NoSuchElementException e) {
					addProperty( name, intvalue, editable);
				}
				break;
			case QProperties.TYPE_LONG:
				long longvalue = Long.parseLong( attributes.getNamedItem("Data").getNodeValue());
				try {
					setPropertyData( name, longvalue);	
				} catch( NoSuchElementException e) {
					addProperty( name, longvalue, editable);
				}
				break;
			case QProperties.TYPE_BOOLEAN:
				// Boolean.valueOf gives true only for "true" in any letter case, and false for
				// anything else. saveToXML writes "true" or "false".
				boolean boolvalue = Boolean.valueOf( attributes.getNamedItem("Data").getNodeValue()).booleanValue();
				try {
					setPropertyData( name, boolvalue);	
				} catch( NoSuchElementException e) {
					addProperty( name, boolvalue, editable);
				}
				break;
			case QProperties.TYPE_DOUBLE:
				double dblvalue = Double.parseDouble( attributes.getNamedItem("Data").getNodeValue());
				try {
					setPropertyData( name, dblvalue);	
				} catch( NoSuchElementException e) {
					addProperty( name, dblvalue, editable);
				}
				break;
			case QProperties.TYPE_RGB:
				
				// Each RGB child is applied in turn, so with several the last one wins. With none,
				// nothing is added or changed.
				if (node.hasChildNodes()) {
					NodeList nodeList = node.getChildNodes();
					for (int i=0; i < nodeList.getLength(); i++ ) {
						Node child_node = nodeList.item(i);
						if ( child_node.getNodeName().equals("RGB")) {
							NamedNodeMap child_attributes = child_node.getAttributes();
							
							int red = Integer.parseInt( child_attributes.getNamedItem("Red").getNodeValue());
							int green = Integer.parseInt( child_attributes.getNamedItem("Green").getNodeValue());
							int blue = Integer.parseInt( child_attributes.getNamedItem("Blue").getNodeValue());
            				RGB rgbvalue = new RGB( red, green, blue);
            				
            				try {
            					setPropertyData( name, rgbvalue);	
            				} catch( NoSuchElementException e) {
            					addProperty( name, rgbvalue, editable);
            				}
            				
						}
					}
				}
					
				
				break;
			case QProperties.TYPE_COMBO_INDEX:
				int value2 = Integer.parseInt( attributes.getNamedItem("Data").getNodeValue());
				
				// Without child nodes the property is neither added nor updated. For an existing
				// property only the index is applied; the strings read from the file are used only
				// when adding.
				if (node.hasChildNodes()) {
					NodeList nodeList = node.getChildNodes();
					ArrayList combo_array = new ArrayList();
					String[] combo_string;
					
					for (int i=0; i < nodeList.getLength(); i++ ) {
						Node child_node = nodeList.item(i);
						if ( child_node.getNodeName().equals("ComboBox")) {
							NamedNodeMap child_attributes = child_node.getAttributes();
							combo_array.add(child_attributes.getNamedItem("String").getNodeValue());
						}
					}
					
					combo_string  = new String[combo_array.size()];
					for (int i=0; i<combo_array.size(); i++ )
						combo_string[i] = new String((String)combo_array.get(i));
					

					try {
            			setPropertyData( name, value2);	
            		} catch( NoSuchElementException e) {
            			addProperty( name, value2, editable, combo_string);
            		}            		
            		
				}
					
				break;
			case QProperties.TYPE_IQPROPERTY_DATA:
				String class_name = attributes.getNamedItem("Data").getNodeValue();
            				
				// The nested content goes to the existing IQPropertyData, or to a new instance
				// when the name is absent. getPropertyData throws NoSuchElementException for a
				// missing name, which selects the second path.
				if (node.hasChildNodes()) {
            		
            		
            		NodeList nodeList = node.getChildNodes();
            		try {
            			((IQPropertyData)getPropertyData( name)).loadFromXML(nodeList);
            		} catch( NoSuchElementException e) {
	            		Class new_class;
		            	try {
			            	// The class is loaded through the loader of QProperties without
			            	// running its static initialisers. It must implement IQPropertyData
			            	// and have an accessible no-argument constructor. Any failure is
			            	// printed, and the property is skipped rather than added.
			            	new_class = Class.forName(class_name, false, QProperties.class.getClassLoader());
			            	Object new_data;
            			
			            	if (!IQPropertyData.class.isAssignableFrom(new_class)) {
				            	System.out.println( "Not a property data class : "+class_name );
			            	} else try {
				            	new_data = new_class.newInstance();
				            	((IQPropertyData)new_data).loadFromXML(nodeList);
				            	addProperty( name, new_data, editable);
			            	} catch (InstantiationException e2) {
				            	System.out.println( e2);
			            	} catch ( IllegalAccessException e2) {
				            	System.out.println( e2);
			            	}
		            	} catch (ClassNotFoundException e1) {
			            	System.out.println( "Class not found : "+class_name );
		            	}
            		} 
				}
				break;	
			case QProperties.TYPE_NO_DATA:
			case QProperties.TYPE_OBJECT:
				// These are written without readable data, so they are skipped.
				break;
			default:
                // Any other Type value ends the load with this exception.
                // Properties read before this element stay in place.
                throw new DataFormatException("No such type [ "+type+" ]");
			
			}
		} else {
			// Only element nodes carry attributes, so a text or comment node passed here throws.
			throw new NoSuchElementException("node has no attribute");
		}
		
	}
	
	
	/**
	  Add a new property
	  @param name Name of the new property
	  @param data Data of the new property. Data can be of a derivative of IQPropertyData.
	  @param editable Is the property editable ?
	*/
	public void addProperty(String name, Object data, boolean editable) {
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(name,data, editable);
	}

	
	
	/**
	  Add a new property
	  @param prop Redefined a already define property
	*/
	public void addProperty(QProperty prop) {
		incrementTableSize();
		// Builds a new QProperty from prop's name, data and editable flag. The data object is
		// shared, not copied. The type is derived again from the data's class by setData(Object),
		// not taken from prop.
		Properties[Properties.length-1] = new QProperty(prop.PropertyName,prop.PropertyData, prop.Editable);
	}
	/**
	  Add a new property
	  @param name Name of the new property
	  @param data Data of the new property. Must be an integer.
	*/
	public void addProperty(String name, int data, boolean editable){
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(name,data, editable);
	}
	
	/**
	  Add a new property
	  @param name Name of the new property
	  @param data Data of the new property. Must be a long.
	*/
	public void addProperty(String name, long data, boolean editable){
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(name,data, editable);
	}
	
	/**
	  Add a new property
	  @param name Name of the new property
	  @param data Data of the new property. Must be a boolean.
	*/
	public void addProperty(String name, boolean data, boolean editable){
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(name,data, editable);
	}

	/**
	  Add a new property
	  @param name Name of the new property
	  @param data Data of the new property. Must be a double.
	*/
	public void addProperty(String name, double data, boolean editable){
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(name,data, editable);
	}

	/**
	  Add a new property
	  @param name Name of the new property
	  @param data Data of the new property. Must be an integer.
	*/
	public void addProperty(String name, int data, boolean editable, String[] combobox){
		addProperty( name, new Integer(data), editable, combobox);
	}
	
	
	
	/**
	  Add a new property
	  @param name Name of the new property
	  @param data Data of the new property. Must be an integer.
	*/
	public void addProperty(String name, Integer data, boolean editable, String[] combobox){
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(name,data, editable, combobox);
	}

		
	/**
	 * Remove the property at the specified index
	 */
	public void removeProperty(int index){
		// Both branches give a table one shorter, with the remaining order kept. For example, with
		// 4 entries, removing index 1 copies entry 0, then entries 2 and 3 into slots 1 and 2.
		// Removing the only entry leaves an empty array, not null. An index outside the table
		// throws.
		if ( index == Properties.length-1){
			QProperty[] new_properties;
			new_properties = new QProperty[Properties.length-1];
			System.arraycopy(Properties,0,new_properties,0,Properties.length-1);
			Properties = new_properties;
		}else{
			QProperty[] new_properties;
			new_properties = new QProperty[Properties.length-1];
			System.arraycopy(Properties,0,new_properties,0,index);
			System.arraycopy(Properties,index+1,new_properties,index,Properties.length-index-1);
			Properties = new_properties;
		}
	}
	
	/**
	 * Remove the property with the specified name
	 */
	public void removeProperty(String name) throws NoSuchElementException{
		removeProperty(getPropertyIndex(name));
	}
	
	/**
	  Grow the property table by one empty slot at the end
	*/
	private void incrementTableSize(){
		// Each add copies the whole table, so n additions copy O(n²) references. The new last slot
		// stays null until the caller fills it.
		if ( Properties == null){
			Properties = new QProperty[1];
		}else{
			QProperty[] new_properties;
			new_properties = new QProperty[Properties.length+1];
			System.arraycopy(Properties,0,new_properties,0,Properties.length);
			Properties = new_properties;
		}
	}

	/**
	  Set a sub data of the property. 
	  If the property does not exist, it raise an exception
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param flag Selects the sub data of the IQPropertyData.
	  @return Nothing
	*/
	public void setPropertyData(String name, int flag, Object data) throws NoSuchElementException, NumberFormatException{
		// The flag selects a sub data of an IQPropertyData. Any other data throws
		// ClassCastException, and a non-editable property ignores the call.
		int index = getPropertyIndex(name);
		Properties[index].setData(flag,data);
	}
	
	/**
	  Set a sub data of the property. 
	  If the property does not exist, it raise an exception
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param flag Selects the sub data of the IQPropertyData.
	  @return Nothing
	*/
	public void setPropertyData(String name, int flag, boolean data) throws NoSuchElementException, NumberFormatException{
		int index = getPropertyIndex(name);
		Properties[index].setData(flag,data);
	}
	
	/**
	  Set a sub data of the property. 
	  If the property does not exist, it raise an exception
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param flag Selects the sub data of the IQPropertyData.
	  @return Nothing
	*/
	public void setPropertyData(String name, int flag, int data) throws NoSuchElementException, NumberFormatException{
		int index = getPropertyIndex(name);
		Properties[index].setData(flag,data);
	}
	
	/**
	  Set a sub data of the property. 
	  If the property does not exist, it raise an exception
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param flag Selects the sub data of the IQPropertyData.
	  @return Nothing
	*/
	public void setPropertyData(String name, int flag, double data) throws NoSuchElementException, NumberFormatException{
		int index = getPropertyIndex(name);
		Properties[index].setData(flag,data);
	}
	
	
	/**
	 * Same as setPropertyData with a flag, but the text is parsed by
	 * IQPropertyData.setDataFromString.
	 */
	public void setPropertyDataFromString(String name, int flag, String data) throws NoSuchElementException, NumberFormatException{
		int index = getPropertyIndex(name);
		Properties[index].setDataFromString(flag,data);
	}
	
	
	
	/**
	  Set the property data. If the property does not exist, an exception is raised.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param data Data part of the property (see QProperty::PropertyData).
	  @return Nothing
	*/
	public void setPropertyData(String name, Object data) throws NoSuchElementException{
		int index = getPropertyIndex(name);
		int type = getPropertyType(name);
		if ( index == -1){
			throw new NoSuchElementException("No such property [ "+name+" ]");
		}
		
		// Data whose class does not match the stored type is dropped without error; a Long for an
		// integer property, for example, changes nothing. TYPE_OBJECT and TYPE_IQPROPERTY_DATA
		// properties fall to default and are never changed here.
		switch(type){
		case QProperties.TYPE_BOOLEAN:
			// For a boolean property any non-zero Integer is stored as true, so 5 becomes 1.
			if ( data instanceof Integer){ 
				Integer value = (Integer)data;
				if ( value.intValue() == 0){
					Properties[index].setData(false);
				}else{
					Properties[index].setData(true);
				}
			}else if ( data instanceof Boolean){
				Properties[index].setData(((Boolean)data).booleanValue());
			}
			break;
		case QProperties.TYPE_INTEGER:
			if ( data instanceof Integer){ 
				Properties[index].setData(data);
			}
			break;
		case QProperties.TYPE_STRING:
			if ( data instanceof String){
				Properties[index].setData(data);
			}
			break;
		case QProperties.TYPE_DOUBLE:
			if ( data instanceof Double){
				Properties[index].setData(data);
			}
			break;
		case QProperties.TYPE_COMBO_INDEX:
			if ( data instanceof Integer){
				Integer value =((Integer)data);
				Properties[index].setComboData(value);
			}
			break;
		case QProperties.TYPE_RGB:
			if ( data instanceof RGB){
				Properties[index].setData(data);
			}
			break;
		case QProperties.TYPE_LONG:
			if ( data instanceof Long){
				Properties[index].setData(data);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	  Set the property data. If the property does not exist, an exception is raised.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param data Data part of the property (see QProperty::PropertyData).
	  @return Nothing
	*/
	public void setPropertyData(String name, boolean data){
		if ( data){
			// Booleans travel as Integer 1 or 0 so that the Object overload can apply them to
			// boolean properties. On an integer property the same call stores 1 or 0 as a number.
			setPropertyData(name,new Integer(1));
		}else{
			setPropertyData(name,new Integer(0));
		}
	}
	
	/**
	  Set the property data. If the property does not exist, an exception is raised.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param data Data part of the property (see QProperty::PropertyData).
	  @return Nothing
	*/
	public void setPropertyData(String name, int data){
		setPropertyData(name,new Integer(data));
	}
	
	/**
	  Set the property data. If the property does not exist, an exception is raised.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param data Data part of the property (see QProperty::PropertyData).
	  @return Nothing
	*/
	public void setPropertyData(String name, long data){
		setPropertyData(name,new Long(data));
	}
	
	
	
	/**
	  Set the property data. If the property does not exist, an exception is raised.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param data Data part of the property (see QProperty::PropertyData).
	  @return Nothing
	*/
	public void setPropertyData(String name, double data){
		setPropertyData(name,new Double(data));
	}
	
	
	/**
	  Set the modified flag of the property
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @return Nothing
	*/
	public void setPropertyModified(String name, boolean state){
		// Setting true fires change events for this property; a missing name throws.
		int index = getPropertyIndex(name);
		if ( index != -1){
			Properties[index].setModified(state);
		}else{
			throw new NoSuchElementException("No such property [ "+name+" ]");

		}
	}

	/**
	  Read the modified flag of the property
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @return Modified flag
	*/
	public boolean isPropertyModified(String name){
		int index = getPropertyIndex(name);
		if ( index != -1){
			return Properties[index].isModified();
		}else{
			throw new NoSuchElementException("No such property [ "+name+" ]");

		}
	}
	

	/**
	  Set the modified flag of all the properties
	  @return Nothing
	*/
	public void setModified(boolean state){
		// A null table makes this a no-op. With true, each property fires its own change event.
		if ( Properties != null ){
			for ( int i = 0 ; i < Properties.length ;i++){
				Properties[i].setModified(state);
			}
		
		}
	}

	/**
	  Read the modified flag of the properties
	  @return true if at least one property is modified
	*/
	public boolean isModified(){
		if ( Properties == null )
			return false;
		for ( int i = 0 ; i < Properties.length ;i++){
			if (Properties[i].isModified())
				return true;
		}
		return false;
	}	

	/**
	  Get the property data.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param flag Data part of the property.
	  @return Data
	*/
	public Object getPropertyData(String name, int flag) throws NoSuchElementException{
		return Properties[getPropertyIndex(name)].getData(flag);
	}

	/**
	  Get the property data. If more than one name of a property has the same name, 
	  the next match won't be returned.
	  @param name Name of the property. The comparison is done with the equals function. 
	  @return Data
	*/
	public Object getPropertyData(String name) throws NoSuchElementException{
		// Returns the stored object itself: booleans come back as Integer 0/1 and combos as their
		// index.
		return Properties[getPropertyIndex(name)].getData();
	}
	  
	/**
	  Get the property data formated as an boolean.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @return boolean
	*/
	public boolean getPropertyDataBoolean(String name) throws NoSuchElementException{
		if ( getPropertyType( name) == QProperties.TYPE_IQPROPERTY_DATA){
			return ((IQPropertyData)getPropertyData(name)).getDataBoolean(1);
		}else{
			Integer value = (Integer)getPropertyData(name);
			// Any non-zero Integer reads as true here, so a stored 2 gives true.
			if ( value.intValue() == 0)
				return false;
		}
		return true;
	}
	  
	/**
	  Get the property data formated as an boolean.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param flag Data part of the property.
	  @return boolean
	*/
	public boolean getPropertyDataBoolean(String name, int flag) throws NoSuchElementException{
		return Properties[getPropertyIndex(name)].getDataBoolean(flag);
	}
	  
	/**
	  Get the property data fomrated as an interger.
	  @param name Name of the property. The comparison is done with the equals function.  
	  @return integer
	*/
	public int getPropertyDataInt(String name) throws NoSuchElementException{
		if ( getPropertyType( name) == QProperties.TYPE_IQPROPERTY_DATA){
			return ((IQPropertyData)getPropertyData(name)).getDataInt(1);
		}else{
			// Integer, boolean and combo data all pass this cast; other types throw
			// ClassCastException. For IQPropertyData, sub data 1 is read.
			Integer value = (Integer)getPropertyData(name);
			return value.intValue();
		}
	}
	  
	/**
	  Get the property data formated as a long.
	  @param name Name of the property. The comparison is done with the equals function.  
	  @return long
	*/
	public long getPropertyDataLong(String name) throws NoSuchElementException{
		if ( getPropertyType( name) == QProperties.TYPE_IQPROPERTY_DATA){
			// IQPropertyData is read through getDataInt(1), and the int is widened to long.
			return ((IQPropertyData)getPropertyData(name)).getDataInt(1);
		}else{
			Long value = (Long)getPropertyData(name);
			return value.longValue();
		}
	}
	  
	/**
	  Get the property data fomrated as an interger.
	  @param name Name of the property. The comparison is done with the equals function. If more than one
			is found, the first is used.
	  @param flag Data part of the property.
	  @return integer
	*/
	public int getPropertyDataInt(String name, int flag) throws NoSuchElementException{
		return Properties[getPropertyIndex(name)].getDataInt(flag);
	}
	  
	
	/**
	  Get the property data fomrated as a double.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @return double
	*/
	public double getPropertyDataDouble(String name) throws NoSuchElementException{
		if ( getPropertyType( name) == QProperties.TYPE_IQPROPERTY_DATA){
			return ((IQPropertyData)getPropertyData(name)).getDataDouble(1);
		}else{
			Double value = (Double)getPropertyData(name);
			return value.doubleValue();
		}
	}
	
	
	/**
	  Get the property data fomrated as a double.
	  @param name Name of the property. The comparison is done with the equals function. If more than one 
			is found, the first is used.
	  @param flag Data part of the property.
	  @return double
	*/
	public double getPropertyDataDouble(String name, int flag) throws NoSuchElementException{
		return Properties[getPropertyIndex(name)].getDataDouble(flag);
	}
	  
	/**
	  Get the index first property of specifed name.
	  @param name Name of the property. The comparison is done with the equals function. 
	  @return index
	*/
	public int getPropertyIndex(String name) throws NoSuchElementException{
		// Linear scan where the first match wins. The table empty or still null gives
		// NoSuchElementException; with entries present, a null name throws NullPointerException.
		if ( Properties != null ){
			for ( int i = 0 ; i < Properties.length ;i++){

				if (name.equals(Properties[i].getName())){
					return i;
				}
			}
		}
		throw new NoSuchElementException("No such property [ "+name+" ]");
	}
	  
	/**
	  Get the property type
	  @param name of the property
	  @return integer
	*/
	public int getPropertyType(String name) throws NoSuchElementException{
		return Properties[getPropertyIndex(name)].getType();
	}
	
	/**
	  Get the selected combo string of the property
	  @param name of the property
	  @return String
	*/
	public String getPropertyComboString(String name) throws NoSuchElementException{
		return Properties[getPropertyIndex(name)].getComboString();
	}
	
	public String[] getPropertyComboStrings(String name) throws NoSuchElementException{
		return Properties[getPropertyIndex(name)].getComboStrings();
	}
	
	
	/**
	  Test the equality of a property and an user value
	  @param name of the property
	  @return boolean
	*/
	public boolean isPropertyDataEqual(String name, boolean userValue) throws NoSuchElementException{
		if ( userValue){
			return isPropertyDataEqual(name,new Integer(1));
		}else{
			return isPropertyDataEqual(name,new Integer(0));
		}
	}
	

	/**
	  Test the equality of a property and an user value
	  @param name of the property
	  @return boolean
	*/
	public boolean isPropertyDataEqual(String name, int userValue) throws NoSuchElementException{
		return isPropertyDataEqual(name,new Integer(userValue));
	}
	
    
	/**
	  Test the equality of a property and an user value
	  @param name of the property
	  @return boolean
	*/
	public boolean isPropertyDataEqual(String name, long userValue) throws NoSuchElementException{
		return isPropertyDataEqual(name,new Long(userValue));
	}
    
	
	/**
	  Test the equality of a property and an user value
	  @param name of the property
	  @return boolean
	*/
	public boolean isPropertyDataEqual(String name, double userValue) throws NoSuchElementException{
		return isPropertyDataEqual(name,new Double(userValue));
	}
	
	
	/**
	  Test the equality of a property and an user value
	  @param name of the property
	  @return boolean
	*/
	public boolean isPropertyDataEqual(String name, Object userValue) throws NoSuchElementException{
		int type = getPropertyType(name);
		
		// The value's boxed class must match the property type. Any other pairing, such as an
		// Integer for a long property, returns false rather than throwing. A missing name throws
		// from getPropertyType.
		if ( type == QProperties.TYPE_STRING && userValue instanceof String){
			String valueA = (String)getPropertyData(name);
			String valueB =(String)userValue; 
			if ( valueA.equals(valueB)){
				return true;
			}
		}else if ( type == QProperties.TYPE_INTEGER && userValue instanceof Integer){
			Integer valueA = (Integer)getPropertyData(name);
			Integer valueB = (Integer)userValue;
			if ( valueA.intValue() == valueB.intValue()){ 
				return true;
			}
		}else if ( type == QProperties.TYPE_LONG && userValue instanceof Long){
			Long valueA = (Long)getPropertyData(name);
			Long valueB = (Long)userValue;
			if ( valueA.longValue() == valueB.longValue()){ 
				return true;
			}
		}else if ( type == QProperties.TYPE_BOOLEAN && userValue instanceof Boolean){
			// Booleans compare on the stored 0/1, so true matches only 1.
			Integer valueA = (Integer)getPropertyData(name);
			Integer valueB;
			if ( ((Boolean)userValue).booleanValue()){
				valueB = new Integer(1);
			}else{
				valueB = new Integer(0);
			}
			
			if ( valueA.intValue() == valueB.intValue()){ 
				return true;
			}
		}else if ( type == QProperties.TYPE_BOOLEAN && userValue instanceof Integer){
			Integer valueA = (Integer)getPropertyData(name);
			Integer valueB = (Integer)userValue;
			if ( valueA.intValue() == valueB.intValue()){ 
				return true;
			}
		}else if ( type == QProperties.TYPE_BOOLEAN && userValue instanceof String){
			String valueA = Boolean.toString(getPropertyDataBoolean(name));
			String valueB = (String)userValue;
			return(valueA.equals(valueB));
		}else if ( type == QProperties.TYPE_DOUBLE && userValue instanceof Double){
			Double valueA = (Double)getPropertyData(name);
			Double valueB = (Double)userValue;
			if ( valueA.doubleValue() == valueB.doubleValue()){ 
				return true;
			}
		}else if ( type == QProperties.TYPE_RGB && userValue instanceof RGB){
			RGB valueA = (RGB)getPropertyData(name);
			RGB valueB = (RGB)userValue;
			if ( valueA.red == valueB.red && valueA.blue == valueB.blue && valueA.green == valueB.green){ 
				return true;
			}
		}else if ( type == QProperties.TYPE_COMBO_INDEX && ( userValue instanceof Integer || userValue instanceof String)){
			if ( userValue instanceof Integer){
				Integer valueA = (Integer)getPropertyData(name);
				Integer valueB = (Integer)userValue;
				if ( valueA.intValue() == valueB.intValue()){ 
					return true;
				}
			}else{
				String valueA = getPropertyComboString(name);
				String valueB = (String)userValue;
				if ( valueA.equals(valueB)){ 
					return true;
				}
			}
		}else if ( type == QProperties.TYPE_IQPROPERTY_DATA){
			return ((IQPropertyData)getPropertyData(name)).isPropertyDataEqual(userValue);
		}else if ( type == QProperties.TYPE_OBJECT){
			// TYPE_OBJECT compares by identity, not by equals.
			if ( userValue == getPropertyData(name))
				return true;
		}
		
		return false;
	}
	
	
	/**
	  Test the property editability
	  @param name of the property
	  @return boolean
	*/
	public boolean isPropertyEditable(String name) throws NoSuchElementException{
		return Properties[getPropertyIndex(name)].getEditable();
	}
	
	
	/**
	  Open a property list
	*/
	public void editProperties(String[] visiblePropNames){
		int columns;
		
		// The column count comes from the property count: 1 below 6, 2 below 12, 3 below 24,
		// otherwise 4. For example, 11 properties give 2 columns and 12 give 3.
		if ( Properties.length < 6){
			columns = 1;
		}else if ( Properties.length < 12 ){
			columns = 2;
		}else if ( Properties.length < 24 ){
			columns = 3;
		}else{
			columns = 4;
		}
		    		
		editProperties(visiblePropNames,columns);
	}
	
	
	
	public void createControls(Composite ctrl){
		if ( Properties != null ){
			for ( int i = 0 ; i < Properties.length ;i++){
				// A null VisiblePropNames shows every property. Otherwise a property is shown when
				// its name is in the list. Controls follow table order, not list order, and a name
				// listed twice still gives one control.
				if ( VisiblePropNames != null ){
					for ( int j = 0 ; j < VisiblePropNames.length ;j++)
						if (Properties[i].getName().equals(VisiblePropNames[j])){
							Properties[i].createControl(ctrl);
							break;
						}
				}else{
					Properties[i].createControl(ctrl);
				}
			}
		}
	}
	
	
	
	
	/**
	  Open a property list
	*/
	public void editProperties(String[] visiblePropNames,int columns){
		// VisiblePropNames stays set after the dialog closes, and createControls filters on it.
		VisiblePropNames = visiblePropNames;
		Shell parentShell = new Shell();
		QPropertyDialog dialog = new QPropertyDialog(this,parentShell,columns);
		// JFace dialogs block in open() by default, so the dialog is closed and any cancel has
		// been restored when this returns.
		try {
			dialog.open();
		} finally {
			parentShell.dispose();
		}
	}
	
	public Object clone(){
		// Copies every property through duplicate. Listeners and VisiblePropNames are not carried
		// over.
		QProperties new_object = new QProperties();
		
		if ( Properties != null )
		for ( int i = 0 ; i < Properties.length ;i++){
			new_object.duplicate(Properties[i]);
		}
		return new_object;
	}
	

	public void duplicate(QProperties prop){
		// A null source or empty table adds nothing. Properties are appended, so a name already
		// present here ends up twice.
		if ( prop != null && prop.Properties != null)
		for ( int i = 0 ; i < prop.Properties.length ;i++){
			duplicate(prop.Properties[i]);
		}
	}
	
	public void duplicate(QProperty prop){
		// Each addProperty below builds a QProperty whose setData calls setModified(true). This
		// flag keeps those calls from firing change events while copying. Only the events are held
		// back; the copies are still marked modified.
		this.DisableListeners = true;
		
		switch( prop.getType() ) {
		case QProperties.TYPE_BOOLEAN:
			boolean boolvalue = prop.getDataBoolean();
			addProperty( prop.getName(), boolvalue, prop.getEditable());
			break;

		case QProperties.TYPE_COMBO_INDEX:
			int combovalue = prop.getDataInt();
			// The combo string array is shared with the source, not copied.
			addProperty( prop.getName(), combovalue, prop.getEditable(), prop.getComboStrings());
			break;
			
		case QProperties.TYPE_DOUBLE:
			double doublevalue = prop.getDataDouble();
			addProperty( prop.getName(), doublevalue, prop.getEditable());
			break;

		case QProperties.TYPE_INTEGER:
			int intvalue = prop.getDataInt();
			addProperty( prop.getName(), intvalue, prop.getEditable());
			break;

		case QProperties.TYPE_LONG:
			long longvalue = prop.getDataLong();
			addProperty( prop.getName(), longvalue, prop.getEditable());
			break;

		case QProperties.TYPE_STRING:
			String strvalue = (String)prop.getData();
			addProperty( prop.getName(), strvalue, prop.getEditable());
			break;

		case QProperties.TYPE_RGB:
			RGB rgbvalue =(RGB)prop.getData();
			// The RGB is copied, so changing one colour's fields does not reach the other.
			addProperty( prop.getName(), new RGB(rgbvalue.red, rgbvalue.green, rgbvalue.blue), prop.getEditable());
			break;
		case QProperties.TYPE_IQPROPERTY_DATA:
			// IQPropertyData.clone decides how deep this copy goes.
			addProperty( prop.getName(), ((IQPropertyData)prop.getData()).clone(), prop.getEditable());
			break;
		case QProperties.TYPE_OBJECT:
			// The object itself is shared, not copied
			addProperty( prop.getName(), prop.getData(), prop.getEditable());
		} //end switch
		// Building a property always leaves it modified, so the copy takes the source's flag here.
		// The lookup returns the first property of that name.
		Properties[getPropertyIndex(prop.getName())].setModified(prop.isModified());
		this.DisableListeners = false;
	}
	
	

	/**
	 * Boolean and combo values are parsed as integers, so "1" gives Integer 1 and "true" gives
	 * null. Integer, long, boolean and combo text that does not parse yields null; double text
	 * that does not parse throws NumberFormatException. RGB, object and IQPropertyData types throw
	 * DataFormatException.
	 */
	public static Object dataFromString(int type, String userValue) throws DataFormatException{
		
		switch( type ) {
		case QProperties.TYPE_BOOLEAN:
			return parseInteger(userValue);

		case QProperties.TYPE_COMBO_INDEX:
			return parseInteger(userValue);
			
		case QProperties.TYPE_DOUBLE:
			return Double.valueOf(userValue);

		case QProperties.TYPE_INTEGER:
			return parseInteger(userValue);

		case QProperties.TYPE_LONG:
			return parseLong(userValue);

		case QProperties.TYPE_STRING:
			return userValue;

		} //end switch
		throw new DataFormatException("No such property type [ "+type+" ]");
	}
	
	/**
	 * Parse an Integer, or return null if the string is not a number
	 */
	private static Integer parseInteger(String userValue){
		try{
			// Integer.valueOf reads decimal only, so "0x10" gives null here even though the
			// integer text field accepts it.
			return Integer.valueOf(userValue);
		}catch(NumberFormatException e){
			return null;
		}
	}
	
	/**
	 * Parse a Long, or return null if the string is not a number
	 */
	private static Long parseLong(String userValue){
		try{
			return Long.valueOf(userValue);
		}catch(NumberFormatException e){
			return null;
		}
	}
	
	/* 
	 * ==============================
	 * Define various property types
	 * ==============================
	 */

	public static final int TYPE_NO_DATA = 0;
	/**
	 * These numbers are written to the XML Type attribute and read back by loadFromXML. Changing
	 * one breaks files already saved.
	 */
	public static final int TYPE_STRING = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_BOOLEAN = 3;
	public static final int TYPE_DOUBLE = 4;
	public static final int TYPE_RGB = 5;
	public static final int TYPE_COMBO_INDEX = 6;
	public static final int TYPE_OBJECT = 7;
	public static final int TYPE_IQPROPERTY_DATA = 8;
	public static final int TYPE_LONG = 9;

	/**
	 * This is an inner class, so every property is bound to the QProperties that created it. Its
	 * setModified(true) reports to that owner's listeners and reads that owner's DisableListeners
	 * flag.
	 */
	public class QProperty implements Serializable, Cloneable {
		

		
		/**
		  Property name
		*/
		protected String PropertyName=null;
		
		/**
		  Type of the property see QProperty::PropertyType.
		  
		*/
		protected int PropertyType=QProperties.TYPE_NO_DATA;
		
		/**
		  Is the property data modified.
		*/
		protected boolean PropertyModified=true;

		/**
		  Property data.
		  
		*/
		protected Object PropertyData=null;

		/**
		  Content of the ComboBox. In IQPropertyData, the user can choose an data index (\c int) according 
		  to the chossen string.
		*/
		protected String[] PropertyComboBox=null;

		/**
		  Is the property editable.
		*/
		protected boolean Editable=true;
		
		/**
		  Special properties constructor
		*/
		protected QProperty(String name,Object data, boolean editable){
			PropertyName = name;
			// setData runs while Editable still holds its default of true, so the data and the
			// type are always stored, even for a property built as non-editable. Editable is
			// assigned only afterwards. Assigning it first would leave a non-editable property
			// with no data and TYPE_NO_DATA.
			setData(data);
			Editable = editable;
		}


		
		/**
		  Constructor for Integer
		*/
		protected QProperty(String name,int data, boolean editable){
			PropertyName = name;
			setData(data);
			Editable = editable;
		}

		/**
		  Constructor for Long
		*/
		protected QProperty(String name,long data, boolean editable){
			PropertyName = name;
			setData(data);
			Editable = editable;
		}		
		
		/**
		  Constructor for Boolean
		*/
		protected QProperty(String name,boolean data, boolean editable){
			PropertyName = name;
			setData(data);
			Editable = editable;
		}

		/**
		  Constructor for Double
		*/
		protected QProperty(String name,double data, boolean editable){
			PropertyName = name;
			setData(data);
			Editable = editable;
		}
		
		/**
		  Constructor for Combo of Integer
		*/
		protected QProperty(String name,Integer data, boolean editable, String[] combobox){
			PropertyName = name;
			setData(data, combobox);
			Editable = editable;
		}
		
		
		/**
		  Constructor for Combo of Integer
		*/
		protected QProperty(String name,int data, boolean editable, String[] combobox){
			PropertyName = name;
			setData(new Integer(data), combobox);
			Editable = editable;
		}
		
		/**
		  Constructor for data not set
		*/
		protected QProperty(String name){
			// A placeholder with no data. It is not editable, so every later setData is ignored.
			PropertyName = name;
			PropertyType = TYPE_NO_DATA;
			PropertyData = null;
			Editable = false;
			PropertyModified = true;
		}

		/**
		 * Leaves the field defaults: no name, TYPE_NO_DATA, editable and modified.
		 */
		protected QProperty()
		{
			
		}
		
		
		/**
		 *Save property to XML
		 */
		protected void saveToXML(Document doc, Element parent) {
			// Writes one Property element. The numeric Type attribute is what loadFromXML switches
			// on. The element is attached to parent only after its content is built.
			Element element = doc.createElement("Property");
			element.setAttribute("Name", getName());
			element.setAttribute("Editable",new Boolean(getEditable()).toString());
			element.setAttribute("Type", Integer.toString(getType()));

			switch (getType()) {
            case TYPE_STRING:
            	element.setAttribute("Data", (String)getData()); 
            	break;
            case TYPE_INTEGER:
            	element.setAttribute("Data", ((Integer)getData()).toString());
            	break;
            case TYPE_LONG:
            	element.setAttribute("Data", ((Long)getData()).toString());
            	break;
            case TYPE_BOOLEAN:
            	// The stored 0/1 is written as "false"/"true".
            	element.setAttribute("Data", new Boolean(getDataBoolean()).toString());
            	break;
            case TYPE_DOUBLE:
            	element.setAttribute("Data", ((Double)getData()).toString());
            	break;
            case TYPE_RGB:
            	Element sub_element = doc.createElement("RGB");
            	sub_element.setAttribute("Red", Integer.toString(((RGB)getData()).red));
            	sub_element.setAttribute("Green", Integer.toString(((RGB)getData()).green));
            	sub_element.setAttribute("Blue", Integer.toString(((RGB)getData()).blue));
            	element.appendChild(sub_element);
            	break;
            case TYPE_COMBO_INDEX:	
            	element.setAttribute("Data", ((Integer)getData()).toString());
            	
            	
            	for (int i=0; i<PropertyComboBox.length; i++ ) {
            		sub_element = doc.createElement("ComboBox");
            		sub_element.setAttribute("String", PropertyComboBox[i]);
            		element.appendChild(sub_element);
            	}
            	break;
            case TYPE_OBJECT:
            	// TYPE_OBJECT still gets an element with Name, Editable and Type, but no Data.
            	System.out.println( "Don't know how to save this object to XML! [" +getName()+"]");
            	break;
            case TYPE_IQPROPERTY_DATA:
            	// The class name written here is what loadFromXML instantiates by reflection.
            	// Renaming or moving the class breaks saved files.
            	element.setAttribute("Data", PropertyData.getClass().getName());
            	((IQPropertyData)getData()).saveToXML(doc, element);
            	break;
			}
			parent.appendChild(element);
		}
		
	
		/**
		  Set the property data field.
		  @param flag Select the correct integer depending of the sub data structure
		  @return Nothing
		*/
		protected void setData(int flag,Object data){
			// The editable test uses this property's own flag, and a successful write marks it
			// modified.
			if ( getEditable()){
				((IQPropertyData)PropertyData).setData(flag, data);
				setModified(true);
			}
		}
		
		/**
		  Set the property data field.
		  @return Nothing
		*/
		protected void setData(Object data){
			// Once constructed, a non-editable property ignores every setData call without error.
			// This includes calls coming from setPropertyData, loadFromXML and transfert.
			if ( getEditable()){
				// The type follows the runtime class of data. Boolean is not tested here, so a
				// Boolean object becomes TYPE_OBJECT, and so does null. Booleans get TYPE_BOOLEAN
				// only through setData(boolean).
				if ( data instanceof String){
					PropertyType = QProperties.TYPE_STRING;
				}else if ( data instanceof Integer){
					PropertyType = QProperties.TYPE_INTEGER;
				}else if ( data instanceof Long){
					PropertyType = QProperties.TYPE_LONG;
				}else if ( data instanceof Double){
					PropertyType = QProperties.TYPE_DOUBLE;
				}else if ( data instanceof RGB){
					PropertyType = QProperties.TYPE_RGB;
				}else if ( data instanceof IQPropertyData){
					PropertyType = QProperties.TYPE_IQPROPERTY_DATA;
				}else
					PropertyType = QProperties.TYPE_OBJECT;
				PropertyData = data;
				setModified(true);
			}
		}
	
		/**
		  Set the propery data field.
		  @param data Data part of the property (see QProperty::PropertyData).
		  @return Nothing
		*/
		protected void setData(int data){
			setData(new Integer(data));
		}
		

		/**
		  Set the property data field.
		  @param data Data part of the property (see QProperty::PropertyData).
		  @return Nothing
		*/
		protected void setData(long data){
			setData(new Long(data));
		}
	
	
	
		/**
		  Set a sub data of the property.
		  @param flag Select the correct integer depending of the sub data structure
		  @param data Data of \c int.
		  @return Nothing
		*/
		protected void setData(int flag, int data){
			setData(flag, new Integer(data));
		}
		
		/**
		  Set the property data field.
		  @param data Data of \c boolean.
		  @return Nothing
		*/
		protected void setData(boolean data){
			if ( getEditable()){
				// Booleans are stored as Integer 1 or 0. getDataInt, the true/false combo and the
				// XML writer all rely on that.
				PropertyType = QProperties.TYPE_BOOLEAN;
				if ( data){
					PropertyData = new Integer(1);
				}else{
					PropertyData = new Integer(0);
				}
				setModified(true);
			}
		}
	
		/**
		  Set a sub data of the property.
		  @param flag Select the correct integer depending of the sub data structure
		  @param data Data of \c boolean.
		  @return Nothing
		*/
		protected void setData(int flag, boolean data){
			if ( data){
				setData(flag, new Integer(1));
			}else{
				setData(flag, new Integer(0));
			}
		}
	
	
		/**
		  Set the property data field.
		  @param data Data of \c double.
		  @return Nothing
		*/
		protected void setData(double data){
			setData(new Double(data));
		}

		/**
		  Set a sub data of the property.
		  @param data Data of \c double.
		  @return Nothing
		*/
		protected void setData(int flag, double data){
			setData(flag, new Double(data));
		}
		
		public void setDataFromString(int flag, String data){
			if ( getEditable()){
				((IQPropertyData)PropertyData).setDataFromString(flag, data);
				setModified(true);
			}
		}


		/**
		  Set the property data field.
		  @param data Data of \c Integer and the combobox string.
		  @return Nothing
		*/
		protected void setData(Integer data, String[] combo_box){
			// The string array is kept by reference, so the caller's later changes to it show
			// here.
			if ( getEditable()){
				PropertyType = QProperties.TYPE_COMBO_INDEX;
				PropertyData = data;
				PropertyComboBox = combo_box;
				setModified(true);
			}
		}
		
		/**
		  Set the property data field.
		  @param data Data of \c Integer and the combobox string.
		  @return Nothing
		*/
		protected void setData(int data, String[] combo_box){
			if ( getEditable()){
				PropertyType = QProperties.TYPE_COMBO_INDEX;
				PropertyData = new Integer(data);
				PropertyComboBox = combo_box;
				setModified(true);
			}
		}
		
		/**
		 * Replaces only the selected index and keeps the combo strings. A non-editable property
		 * ignores the call. An editable one throws NumberFormatException when it is not a combo
		 * index.
		 */
		protected void setComboData(int data) throws NumberFormatException{
			if ( getEditable()){
				if ( PropertyType != QProperties.TYPE_COMBO_INDEX)
					throw new NumberFormatException("Wrong data type");
					// Only the throw depends on the type test; the store and the modified flag run
					// for every editable combo property.
					PropertyData = new Integer(data);
					setModified(true);
			}
		}
		
		protected void setComboData(Integer data) throws NumberFormatException{
			if ( getEditable()){
				if ( PropertyType != QProperties.TYPE_COMBO_INDEX)
					throw new NumberFormatException("Wrong data type");
					PropertyData = data;
					setModified(true);
			}
		}
		
	
		/**
		  Get property name.
		  @return Name
		*/
		public String getName(){
			return PropertyName;
		}
	
		
		/**
		  Get property type.
		  @return Type
		*/
		public int getType(){
			return PropertyType;
		}
	
		/**
		  Is the property editable.
		  @return Editable
		*/
		public boolean getEditable(){
			return Editable;
		}
		
		/**
		  Get property data.
		  @return Data. The type depend of specialized property data.
		*/
		protected Object getData(int flag){
			return ((IQPropertyData)PropertyData).getData(flag);
		}
		
		
		/**
		  Get property data.
		  @return Data. The type depend of specialized property data.
		*/
		public Object getData(){
			return PropertyData;
		}
	
		/**
		  Get property data.
		  @return Data fromated as an \c int.
		*/
		protected int getDataInt() throws NumberFormatException{
			if ( PropertyData instanceof Integer){
				// Integer, boolean and combo properties all hold an Integer, so this works for all
				// three. Any other data throws NumberFormatException.
				Integer data = (Integer)PropertyData;
				return data.intValue();	
			}
			throw new NumberFormatException("Wrong data type");
		}

		/**
		  Get property data.
		  @return Data fromated as a \c long.
		*/
		protected long getDataLong() throws NumberFormatException{
			if ( PropertyData instanceof Long){
				Long data = (Long)PropertyData;
				return data.longValue();	
			}
			throw new NumberFormatException("Wrong data type");
		}
		
		
	
		/**
		  Get property data.
		  @param flag Select the correct integer depending of the sub data structure
		  @return Data fromated as an \c int.
		*/
		protected int getDataInt(int flag){
			return ((IQPropertyData)PropertyData).getDataInt(flag);	
		}
	
		/**
		  Get property data.
		  @return Property data (see QProperty::PropertyData)
		*/
		protected boolean getDataBoolean() throws NumberFormatException{
			if ( PropertyData instanceof Integer){
				Integer data = (Integer)PropertyData;
				// Only exactly 1 reads as true here; a stored Integer 2 reads as false.
				if ( data.intValue() == 1){
					return true;
				}else{
					return false;
				}
			}
			throw new NumberFormatException("Wrong data type");
		}
	
		/**
		  Get property data.
		  @param flag Select the correct integer depending of the sub data structure
		  @return Property data (see QProperty::PropertyData)
		*/
		protected boolean getDataBoolean(int flag){
			return ((IQPropertyData)PropertyData).getDataBoolean(flag);	
		}
		/**
		  Get property data.
		  @return Property data (see QProperty::PropertyData)
		*/
		protected double getDataDouble() throws NumberFormatException{
			if ( PropertyData instanceof Double){
				Double data = (Double)PropertyData;
				return data.doubleValue();	
			}
			throw new NumberFormatException("Wrong data type");
		}
	
		/**
		  Get property data.
		  @param flag Select the correct integer depending of the sub data structure
		  @return Property data (see QProperty::PropertyData)
		*/
		protected double getDataDouble(int flag){
			return ((IQPropertyData)PropertyData).getDataDouble(flag);	
		}
	
		/**
		  Get property combo box string.
		  @return Content of the combo (see QProperty::PropertyComboBox)
		*/
		protected String getComboString() throws NumberFormatException{
			if ( PropertyData instanceof Integer && PropertyComboBox != null){
				// getDataInt gives the index; one outside PropertyComboBox throws
				// ArrayIndexOutOfBoundsException.
				return PropertyComboBox[getDataInt()];
			}else{
				throw new NumberFormatException("Wrong data type");
			}
		}
		
		
		/**
		  Get property combo box strings.
		  @return Content of the combo (see QProperty::PropertyComboBox)
		*/
		protected String[] getComboStrings() throws NumberFormatException{
			if ( PropertyComboBox != null){
				return PropertyComboBox;
			}else{
				throw new NumberFormatException("Wrong data type");
			}
		}
	
		/**
		  Set property modified flag.
		  @param state New state
		*/
		protected void setModified(boolean state){
			
			// The state is pushed into the IQPropertyData first. Listeners hear only of a change
			// to true, and not while the owner's DisableListeners is set.
			if ( getType() == TYPE_IQPROPERTY_DATA)
				((IQPropertyData)getData()).setModified(state);
			
			PropertyModified = state;
			if (state && !DisableListeners){
				callPropertiesChangeListeners(PropertyName,PropertyType);
			}
		}
	
		

		/**
		  Get property modified flag.
		  @return Modified property flag (see QProperty::PropertyModified)
		*/
		protected boolean isModified(){
			// Counts as modified if either this flag or the data's own flag is set.
			if ( getType() == TYPE_IQPROPERTY_DATA){
				if ( ((IQPropertyData)getData()).isModified() || PropertyModified)
					return true;
				else
					return false;
			}
			else
				return PropertyModified;
		}

		/**
		  Create a control for the property
		  @return Created control
		*/
		public Control createControl(Composite ctrl){
			// The name label comes first, then the value, so each property fills two grid cells. A
			// non-editable property gets a read-only label instead of an input.
			createNameLabel(ctrl);
			if ( !Editable ){
				return createValueLabel(ctrl);
			}else
				return createValueControl(ctrl);
		}
		
		/**
		  Create a control for the property
		  @return Created control
		*/
		public Control createValueControl(Composite ctrl){
			switch(PropertyType){
			case QProperties.TYPE_BOOLEAN:
				return createBoolean(ctrl);
			case QProperties.TYPE_COMBO_INDEX:
				return createCombo(ctrl);
			case QProperties.TYPE_DOUBLE:
				return createNumericFloat(ctrl);
			case QProperties.TYPE_IQPROPERTY_DATA:
				return ((IQPropertyData)PropertyData).createControl(ctrl);
			case QProperties.TYPE_INTEGER:
				return createNumericInt(ctrl);
			case QProperties.TYPE_LONG:
				return createNumericLong(ctrl);
			case QProperties.TYPE_RGB:
				return createRGB(ctrl);
			case QProperties.TYPE_STRING:
				return createText(ctrl);
			default:
				System.out.println("Unknown type");
				return null;
			}
		}
	
		/**
		  Create a control for the property name
		  @return Created control
		*/
		public Control createNameLabel(Composite ctrl){
			Label label = new Label(ctrl,SWT.WRAP);

			label.setText(PropertyName);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));		
			
			return label;
		}
		
		/**
		  Create a control for the property value
		  @param ctrl Parent composite
		  @return Created control
		*/
		public Control createValueLabel(Composite ctrl){
			Label label = new Label(ctrl,SWT.WRAP);
			String value_txt=null;
			
			label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			switch(PropertyType){
			case QProperties.TYPE_STRING:
				value_txt=(String)PropertyData;
				break;
			case QProperties.TYPE_INTEGER:{
				Integer value =(Integer)PropertyData;
				value_txt=value.toString();
				} break;
			case QProperties.TYPE_LONG:{
				Long value =(Long)PropertyData;
				value_txt=value.toString();
				} break;
			case QProperties.TYPE_BOOLEAN:
				if ( getDataBoolean())
					value_txt=new String("true");
				else
					value_txt=new String("false");
				break;
			case QProperties.TYPE_DOUBLE:{
				Double value =(Double)PropertyData;
				value_txt=value.toString();
				} break;
			case QProperties.TYPE_RGB:{
				RGB value =(RGB)PropertyData;
				value_txt=(String.valueOf(value.red)+","+value.green+","+value.blue);
			} break;
			case QProperties.TYPE_COMBO_INDEX:
				// Shows the string at the stored index; an index outside the strings throws.
				value_txt=PropertyComboBox[getDataInt()];
				break;
			default:
				value_txt = new String("????");
				break;
			}
			label.setText(value_txt);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));		
			
			return label;
		}
	
		/**
		  Create a control for the property value
		  @param ctrl Parent composite
		  @return Created control
		*/
		private Control createText(Composite ctrl){
			Text text = new Text(ctrl,SWT.SINGLE | SWT.BORDER);
			String value_txt = (String)getData();
			
			text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			text.setText(value_txt);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));		

			text.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e){
					if (e.widget instanceof Text){
						Text text = (Text)e.widget;
						// Every keystroke stores the whole text and fires a change event.
						setData(text.getText());
					}
				}
			});

			return text;
		}
		
		/**
		  Create a control for the property value
		  @param ctrl Parent composite
		  @return Created control
		*/
		private Control createNumericInt(Composite ctrl){
			Text text = new Text(ctrl,SWT.SINGLE | SWT.BORDER);
			Integer value = (Integer)getData();
			
			text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			text.setText(value.toString());
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));		
			text.addVerifyListener(new VerifyListener(){
				public void verifyText(VerifyEvent e){
					if (e.text == null)
						return;
					
					// The candidate is the current text with this edit applied, so the check sees
					// the whole resulting value. Integer.decode accepts decimal, 0x or # hex, and
					// leading-zero octal: "0x1f" gives 31 and "010" gives 8. "08" is refused, so
					// typing 9 after a shown 0 is rejected, and a lone sign is refused too.
					StringBuffer buf = new StringBuffer(text.getText());
					buf.replace(e.start,e.end,e.text.trim());
					String lowertext = buf.toString().trim().toLowerCase();
					// Accept empty string or "0x"
					if (lowertext.length() == 0 || lowertext.equals("0x"))
						return;
					
					try{
						Integer.decode(lowertext);
					}catch(Exception e2){
						e.doit = false;
						return;
					}
				}
			});

			text.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e){
					if (e.widget instanceof Text){
						Text text = (Text)e.widget;
						try{
							// Text that does not decode, such as empty text or "0x", leaves the
							// last stored value. Every valid keystroke stores the value and fires
							// a change event.
							int value = Integer.decode(text.getText().trim()).intValue();
							setData(value);
						}catch(NumberFormatException e2){
						}
					}
				}
			});

			return text;
		}
		
		/**
		  Create a control for the property value
		  @param ctrl Parent composite
		  @return Created control
		*/
		private Control createNumericLong(Composite ctrl){
			Text text = new Text(ctrl,SWT.SINGLE | SWT.BORDER);
			Long value = (Long)getData();
			
			text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			text.setText(value.toString());
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));		
			text.addVerifyListener(new VerifyListener(){
				public void verifyText(VerifyEvent e){
					if (e.text == null)
						return;
					
					// Same rules as the integer field, using Long.decode and the long range.
					StringBuffer buf = new StringBuffer(text.getText());
					buf.replace(e.start,e.end,e.text.trim());
					String lowertext = buf.toString().trim().toLowerCase();
					// Accept empty string or "0x"
					if (lowertext.length() == 0 || lowertext.equals("0x"))
						return;
					
					try{
						Long.decode(lowertext);
					}catch(Exception e2){
						e.doit = false;
						return;
					}
				}
			});

			text.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e){
					if (e.widget instanceof Text){
						Text text = (Text)e.widget;
						try{
							long value = Long.decode(text.getText().trim()).longValue();
							setData(value);
						}catch(NumberFormatException e2){
						}
					}
				}
			});

			return text;
		}
		
		
		/**
		  Create a control for the property value
		  @param ctrl Parent composite
		  @return Created control
		*/
		private Control createBoolean(Composite ctrl){
			Combo combo = new Combo(ctrl,SWT.DEFAULT);

			combo.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			combo.add("false");
			combo.add("true");
			// Selection index 0 is "false" and 1 is "true", matching the stored 0/1, so the add
			// order must stay.
			combo.select(getDataInt());
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));		
			
			combo.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent e){}
				public void widgetSelected(SelectionEvent e){
					Combo combo = (Combo)e.widget;
					if ( combo.getSelectionIndex() == 0){
						setData(false);
					}else{
						setData(true);
					}
				}
			});
			return combo;
		}
	
	
		/**
		  Create a control for the property value
		  @param ctrl Parent composite
		  @return Created control
		*/
		private Control createNumericFloat(Composite ctrl){
			Text text = new Text(ctrl,SWT.SINGLE | SWT.BORDER);
			Double value =(Double)getData();
			
			text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			text.setText(value.toString());
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));		
			text.addVerifyListener(new VerifyListener(){
				public void verifyText(VerifyEvent e){
					if (e.text instanceof String){
						String string = (String)e.text;
						// Only the inserted text is checked, not the resulting value. Each listed
						// character becomes its own token, and the "123" prefix keeps an empty
						// insertion at one token, so an insertion passes only when it contains
						// none of them. For example, "1.5" gives "1231.5", one token, and is
						// accepted; "x2" gives three tokens and is refused. '-' and 'e' are not in
						// the list, so negative and exponent values can be typed.
						StringTokenizer tokenizer = new StringTokenizer(
							"123"+string.toLowerCase(),
							"abcdfghijklmnopqrstuvwxyz~!@#$%^&*()_+=[]{};:'<>,/?|",
							true
						);
						if ( tokenizer.countTokens() == 1 ){
							e.doit = true;
						}else{
							e.doit = false;
						}
					}	
				}
			});

			text.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e){
					if (e.widget instanceof Text){
						Text text = (Text)e.widget;
						try{
							// When the text does not parse, for example empty or a lone ".", it is
							// reset to the stored value, so the field can never be left empty. The
							// reset raises another modify event, which parses and stores the same
							// value again.
							Double.parseDouble(text.getText());
							setData(Double.parseDouble(text.getText()));
						}catch(NumberFormatException e2){
							Double value =(Double)getData();
							text.setText(value.toString());
						}
					}
				}
			});

			return text;
		}
		
		/**
		  Create a control for the property value
		  @return Created control
		*/
		private Control createRGB(Composite ctrl){
			Button button = new Button(ctrl,SWT.PUSH);
			RGB value = (RGB)getData();
			
			button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
			button.setImage(getRGBButtonImage(button,value));
			button.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e){
					Image image = ((Button)e.widget).getImage();
					if ( image != null && !image.isDisposed())
						image.dispose();
				}
			});
			button.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent e){}
				public void widgetSelected(SelectionEvent e){
					ColorDialog dialog = new ColorDialog(((Button)e.widget).getShell());
					Button button = (Button)e.widget;
					
					dialog.setRGB((RGB)PropertyData);
					RGB new_RGB = dialog.open();
					
					// ColorDialog.open returns null on cancel; the value and the image then stay
					// as they were.
					if ( new_RGB != null){
						setData(new_RGB);
						Image old_image = button.getImage();
						button.setImage(getRGBButtonImage(button,new_RGB));
						if ( old_image != null)
							old_image.dispose();
					}										
				}
			});

			
			return button;
		}
		
		
		/**
		  Create a control for the property value
		  @return Created control
		*/
		private Control createCombo(Composite ctrl){
			Combo combo = new Combo(ctrl,SWT.DEFAULT);

			combo.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			
			for ( int i = 0 ; i < PropertyComboBox.length ;i++){
				// Each string keeps its array index, so the stored Integer is the combo selection
				// index.
				combo.add(PropertyComboBox[i],i);
			}
			
			combo.select(getDataInt());
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));

			combo.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent e){}
				public void widgetSelected(SelectionEvent e){
					Combo combo = (Combo)e.widget;
					setComboData(combo.getSelectionIndex());
				}
			});
			
			return combo;
		}

		
		/* create an "image" that looks like a filled rectangle of
		 * the color specified by the passed Rgb, followed by its values
		 */
		protected Image getRGBButtonImage(Button button, RGB value) {
			Device device = Display.getDefault();
			// The 80x14 image holds a background fill, an 8x8 swatch at (3,3), then the "r,g,b"
			// text from x=16.
			Image image = new Image(device, 80, 14);
			GC gc = new GC(image);

			Rectangle background = new Rectangle( 0, 0, 80, 14);
			Rectangle rect = new Rectangle( 3, 3, 8, 8);
			gc.setBackground(button.getBackground());
			gc.drawRectangle(background);
			gc.fillRectangle(background);
			Color swatch = new Color(device, value);
			gc.setBackground(swatch);
			gc.drawRectangle(rect);
			gc.fillRectangle(rect);
			gc.drawText( (String.valueOf(value.red)+","+value.green+","+value.blue), 16, 1, true);
			
			gc.dispose();
			swatch.dispose();
			return image;	
		}
		
		
		/**
		  Create a clone object for the property
		  @return Created clone object
		*/
		public Object clone(){ 
			// The copy belongs to the same owner as this property. Building it fires that owner's
			// listeners unless DisableListeners is set.
			QProperty new_property = null;
			
			switch( this.getType() ) {
			case QProperties.TYPE_BOOLEAN:
				boolean boolvalue = this.getDataBoolean();
				new_property = new QProperty( new String(this.PropertyName), boolvalue, this.getEditable());
				break;

			case QProperties.TYPE_COMBO_INDEX:
				int combovalue = this.getDataInt();
				new_property = new QProperty( new String(this.PropertyName), combovalue, this.getEditable(), this.getComboStrings());
				break;
				
			case QProperties.TYPE_DOUBLE:
				double doublevalue = this.getDataDouble();
				new_property = new QProperty( new String(this.PropertyName), doublevalue, this.getEditable());
				break;

			case QProperties.TYPE_INTEGER:
				int intvalue = this.getDataInt();
				new_property = new QProperty( new String(this.PropertyName), intvalue, this.getEditable());
				break;

			case QProperties.TYPE_LONG:
				long longvalue = this.getDataLong();
				new_property = new QProperty( new String(this.PropertyName), longvalue, this.getEditable());
				break;

			case QProperties.TYPE_STRING:
				String strvalue = (String)this.getData();
				new_property = new QProperty( new String(this.PropertyName), strvalue, this.getEditable());
				break;

			case QProperties.TYPE_RGB:
				RGB rgbvalue =(RGB)this.getData();
				new_property = new QProperty( new String(this.PropertyName), new RGB(rgbvalue.red, rgbvalue.green, rgbvalue.blue), this.getEditable());
				break;
				
			case QProperties.TYPE_OBJECT:
				// The object itself is shared, not copied
				new_property = new QProperty( new String(this.PropertyName), this.getData(), this.getEditable());
				break;
			
			case QProperties.TYPE_IQPROPERTY_DATA:
				new_property = new QProperty( new String(this.PropertyName), ((IQPropertyData)this.PropertyData).clone(), this.getEditable());
				break;
			} //end switch
			
			// Construction leaves the copy modified; this gives it this property's flag, and fires
			// again when that flag is true.
			new_property.setModified( this.isModified());
			
			return new_property;
		}		
		
	}
	
	
	/**
	 * Dialog editing the properties; the previous data is restored
	 * when the dialog is cancelled.
	 */

	  private static class QPropertyDialog extends Dialog {
		  protected int Columns;
		  protected Object[] BackupData;
		  protected boolean[] BackupModified;
		  
		  final QProperties properties;
	    
	    /**
	     * Creates a new instance of this dialog
	     * 
	     * @param parentShell  an SWT Shell
	     */
	    protected QPropertyDialog(QProperties properties,Shell parentShell,int columns) {
	      super(parentShell);
	      this.properties = properties;
	      Columns=columns;
	      // The backup is taken in the constructor, before any control exists. It therefore holds
	      // the values as they were when the dialog was created.
	      backupData();
	      
	    }
	    
	    /* (non-Javadoc)
	     * Method declared on Window.
	     */
	    protected void configureShell(Shell shell) {
	      super.configureShell(shell);
	      shell.setText("Properties Editor");
	    }
	    
	    /* (non-Javadoc)
	     * Method declared on Dialog.
	     */
	    protected Control createDialogArea(Composite parent) {
	      
	      Composite composite =
				new Composite(parent,SWT.BORDER);
				GridLayout layout=new GridLayout();
				layout.marginHeight 	= convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
				layout.marginWidth 		= convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
				layout.verticalSpacing 	= convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
				layout.horizontalSpacing = convertHorizontalDLUsToPixels((int)(IDialogConstants.HORIZONTAL_SPACING *3.5));
				// Each property adds a name label and a value control, so one logical column takes
				// two grid columns. For example, 3 columns give a 6-column grid.
				layout.numColumns= Columns*2;
				composite.setLayout(layout);
				composite.setLayoutData(new GridData(GridData.FILL_BOTH));
				composite.setFont(parent.getFont());

				// createControls shows only the names in VisiblePropNames, or all when it is null.
				properties.createControls(composite);
				
				return composite;
	    }
	    
	    /* (non-Javadoc)
	     * Method declared on Dialog.
	     */
	    protected void cancelPressed() {
	      super.cancelPressed();
	      // restore data
		  restoreBackup();
	    }


	    /* (non-Javadoc)
	     * Method declared on Dialog.
	     */
	    protected void okPressed() {
	      super.okPressed();
	    }
	    
	    /**
	     * Make a copy of the property data in case the dialog is cancelled.
	     */
	    protected void backupData() {
	      BackupData = new Object[properties.Properties.length];
	      BackupModified = new boolean[properties.Properties.length];
	      for (int i = 0; i < properties.Properties.length; i++) {
			// The setters replace boxed values and RGB with new objects, so the kept reference
			// still holds the old value. A data object is edited in place, so a copy is kept.
			BackupData[i] = properties.Properties[i].getData() instanceof IQPropertyData ? ((IQPropertyData)properties.Properties[i].getData()).clone() : properties.Properties[i].getData();
			BackupModified[i] = properties.Properties[i].PropertyModified;
	      }
	    }

	    /**
	     * Restore the backup data after a cancel event
	     */
	    protected void restoreBackup() {
	    	
	      for (int i = 0; i < properties.Properties.length; i++) {
	    	  // This writes the fields directly, bypassing the editable check and setModified. Each
	    	  // property whose data is put back fires a change event, so listeners read it again.
	    	  boolean restored = properties.Properties[i].PropertyData != BackupData[i];
	    	  properties.Properties[i].PropertyData = BackupData[i];
	    	  properties.Properties[i].PropertyModified = BackupModified[i];
	    	  if (restored && !properties.DisableListeners)
	    		  properties.callPropertiesChangeListeners(properties.Properties[i].PropertyName, properties.Properties[i].PropertyType);
	      }
	    }
	    
	  }	
	  
	  /** 
	   * Save a XML document to a file
	   * @param doc	Document to save
	   * @param filename	Path of the file
	   */
	  public static void XMLDocumentToFile( Document doc, String filename)
	  throws FileNotFoundException,IOException, IOException {
		  // The document is serialised to memory first, so a transform failure leaves the file
		  // untouched. Transformer errors are rethrown as IOException with the cause attached.
		  ByteArrayOutputStream s = new ByteArrayOutputStream();
		    Source source = new DOMSource(doc);
		    Result result = new StreamResult(s);
		    try {
		      Transformer transformer = TransformerFactory.newInstance()
		        .newTransformer();
		      transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
		      transformer.setOutputProperty( OutputKeys.METHOD, "xml" );
		      transformer.transform(source, result);
		    } catch (TransformerConfigurationException e) {
		      throw (IOException)new IOException().initCause(e);
		    } catch (TransformerException e) {
		      throw (IOException)new IOException().initCause(e);
		    }
		    
		    File f=new File(filename);
		    File dir = f.getParentFile();
		    // Missing parent directories are created. If that fails, createNewFile below throws;
		    // the error is passed to the caller and nothing is written.
		    if(dir != null && !dir.exists()) {
		    	dir.mkdirs();
		    }
		    if (!f.exists()) {
		    	try {
					// createNewFile returns false only if the file appeared after the exists
					// check. Nothing is then written, and no error is raised.
					if (!f.createNewFile()) return;
				} catch (IOException e1) {
					e1.printStackTrace();
					throw e1;
				}
		    }
		    // FileOutputStream truncates an existing file before the bytes are written.
		    FileOutputStream fout = new FileOutputStream(filename);
			try {
				s.writeTo(fout);
			} finally {
				fout.close(); 
			}
	  }
	  
	  public void transfert(QProperties source) {
		  QProperty[] properties = source.getProperties();
		  transfert(properties);
	  }
	  
	  public void transfert(QProperty[] source) {
		  if (source!=null){
		  for (int i=0;i<source.length;i++){
			  try { 
				  // Only values that differ are written, so unchanged properties fire no change
				  // event. For IQPropertyData only sub data 1 is copied. A non-editable target
				  // keeps its value.
				  if (!this.isPropertyDataEqual(source[i].PropertyName,source[i].PropertyData)) {
					  if (source[i].getType()==TYPE_IQPROPERTY_DATA)
						  this.setPropertyData(source[i].PropertyName,1,source[i].getData(1));
					  else
						  this.setPropertyData(source[i].PropertyName,source[i].PropertyData);
				  }
			  }catch (NoSuchElementException e) {
				  // The NoSuchElementException comes from the name lookup. The missing property is
				  // added and shares the source's data object.
				  addProperty(source[i]);
			  }
		  }
		  }
		  
	  }
	  
}
