/*
 * Keeps a named, typed list of settings in a growable array and moves each one between memory, an
 * XML DOM and SWT editing widgets. Each QProperty holds one value whose type code is set from the
 * data it is given: booleans are stored as Integer 1 or 0, and combo entries as an Integer index
 * into a string list. Setters find a property by name and throw NoSuchElementException when it is
 * absent; marking a property modified notifies the registered listeners unless DisableListeners is
 * set. XML loading updates an existing property or adds a new one. editProperties opens a modal
 * dialog whose widgets write straight into the properties and which puts a backup back on cancel,
 * while overlay and transfert merge one set into another.
 */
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

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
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

public class QProperties implements Serializable, Cloneable{
	
	/**
	 * Shared zero-length array used as the starting table and returned by getProperties in place
	 * of null; incrementTableSize always builds a new array rather than writing into the current
	 * one, so this array is never written to.
	 */
	static final QProperty[] EMPTY_PROPERTIES = {};
	/**
	 * Holds the properties in insertion order. Each add copies the table into an array one slot
	 * longer and each remove into one slot shorter, so an index from getPropertyIndex stays valid
	 * only until the next add or remove.
	 */
	protected QProperty[] Properties = EMPTY_PROPERTIES;
	/**
	 * While true, QProperty.setModified and the dialog's restoreBackup fire no change events;
	 * duplicate sets it for the length of one copy and clears it afterwards.
	 */
	boolean DisableListeners = false;  
	/**
	 * Names of the properties that createControls builds widgets for, where null means all of
	 * them; editProperties stores its argument here.
	 */
	public String[] VisiblePropNames = null;

	/**
	 * Listeners reached through callPropertiesChangeListeners; the list is created in the
	 * constructor and is not carried over by clone.
	 */
	private ArrayList PropertiesChangeListeners = null;

	// Property data types
    public static final int  TYPE_NO_DATA      = 0;
    public static final int  TYPE_STRING  	   = 1;     // String
	public static final int  TYPE_INTEGER      = 2;     // Integer
	public static final int  TYPE_BOOLEAN      = 3;     // Boolean
	public static final int  TYPE_DOUBLE       = 4;     // double
	public static final int  TYPE_RGB          = 5;     // RGB
	public static final int  TYPE_COMBO_INDEX  = 6;
	public static final int  TYPE_OBJECT       = 7;     // unknown Object data
	public static final int  TYPE_IQPROPERTY_DATA = 8;  // interface IQPropertyData
	public static final int  TYPE_LONG         = 9;     // Long

	public QProperties() {
		PropertiesChangeListeners = new ArrayList(1);
	}
	
	/**
	 * Never returns null; the array returned is the live table itself, not a copy.
	 */
	public QProperty[] getProperties(){
		return Properties==null?EMPTY_PROPERTIES:Properties;
	}
	
	public void addPropertiesChangeListener(IQPropertiesChangeListener listener) {
		PropertiesChangeListeners.add(listener);         	
    }
    
    public void removePropertiesChangeListener(IQPropertiesChangeListener listener) {
    	PropertiesChangeListeners.remove(listener);         	
    }
	
    /**
     * Builds one event naming the property and its type code and passes it to each listener in the
     * order they were added; the list size is read again on every pass, so a listener added during
     * the call is also reached.
     */
    protected void callPropertiesChangeListeners(String propertyName,int propertyType){
    	QPropertiesChangeEvent event = new QPropertiesChangeEvent(this,propertyName,propertyType);
    	for (int i = 0 ; i < PropertiesChangeListeners.size() ; i++) 
    		((IQPropertiesChangeListener)PropertiesChangeListeners.get(i)).propertyChanged(event);    	
    }
	
	/**
	 * Appends one Property element to el for each property written. With NameList null, the whole
	 * table is walked in table order; otherwise only the listed names are walked, in list order. A
	 * property is written when forceSave is true or it reports itself modified, so with forceSave
	 * false and only B modified, a table A, B, C yields a single element for B. Writing does not
	 * clear any modified flag.
	 */
	public void saveToXML(Document doc,Element el, boolean forceSave, String[] NameList)
    {
		if (Properties == null)
			return;
		if (NameList == null)
    	{
    		for (int i=0;i<Properties.length;i++)
	    		if (forceSave || Properties[i].isModified())
	    			Properties[i].saveToXML(doc,el);
    		return;
    	}
    	for (int i=0;i<NameList.length;i++)
    	{
    		try {
        		int propindex = getPropertyIndex(NameList[i]);
        		if (forceSave || Properties[propindex].isModified())
        			Properties[propindex].saveToXML(doc,el);
    		} catch (NoSuchElementException e) {
    			// Unknown names are skipped.
    		}
    	}
    }

	
	public void saveToXML(Document doc,Element el, boolean forceSave)
    {
    	saveToXML(doc,el,forceSave,null);
    }
	
	/**
	 * Only direct items whose node name is Property are loaded; other nodes, such as whitespace
	 * text between elements, are passed over.
	 */
	public void loadFromXML(NodeList nlNodes)
    {
    	int n = nlNodes.getLength();
    	for (int i = 0 ; i < n ;i++)
    	{
    		Node nChild = nlNodes.item(i);
    		if (nChild.getNodeName().equals("Property"))
    			loadFromXML(nChild);
    	}
    }
    
    /**
     * Reads the Name, Type and Editable attributes, which must all be present because getNamedItem
     * returns null otherwise, and branches on the type code. Each branch first offers the value to
     * setPropertyData, which throws NoSuchElementException when no property has that name; the
     * catch then adds a new property with the stored Editable flag. An existing property keeps its
     * own Editable flag, and if it is read-only the new value is dropped by QProperty's editable
     * check.
     */
    public void loadFromXML(Node nChild)
    {
    	NamedNodeMap nnmAttribs = nChild.getAttributes();
    	// getAttributes returns null for any node that is not an element, and such a node ends in
    	// the NoSuchElementException thrown below.
    	if (nnmAttribs != null)
    	{
    		String propname = nnmAttribs.getNamedItem("Name").getNodeValue();
    		int proptype = Integer.parseInt(nnmAttribs.getNamedItem("Type").getNodeValue());
    		// Any Editable value other than exactly "true", "TRUE" included, gives a read-only
    		// property.
    		boolean editable = nnmAttribs.getNamedItem("Editable").getNodeValue().equals("true")?true:false;
	    	switch(proptype)
			{
				case TYPE_BOOLEAN:
				{
		    		// Data holds "true" or "false" as written by QProperty.saveToXML;
		    		// setPropertyData(String, boolean) turns it into Integer 1 or 0 before it is
		    		// stored.
		    		boolean value = (Boolean.valueOf(nnmAttribs.getNamedItem("Data").getNodeValue())).booleanValue();
		    		try {
		    			setPropertyData(propname,value);
		    		}catch (NoSuchElementException e) {
		    			addProperty(propname,value,editable);
		    		}
					break;
				}
				case TYPE_INTEGER:
				{
		    		int value = Integer.parseInt(nnmAttribs.getNamedItem("Data").getNodeValue());
		    		try {
		    			setPropertyData(propname,value);
		    		}catch (NoSuchElementException e) {
		    			addProperty(propname,value,editable);
		    		}
					break;
				}
				case TYPE_LONG:
				{
		    		long value = Long.parseLong(nnmAttribs.getNamedItem("Data").getNodeValue());
		    		try {
		    			setPropertyData(propname,value);
		    		}catch (NoSuchElementException e) {
		    			addProperty(propname,value,editable);
		    		}
					break;
				}
				case TYPE_DOUBLE:
					{
			    		double value = Double.parseDouble(nnmAttribs.getNamedItem("Data").getNodeValue());
			    		try {
			    			setPropertyData(propname,value);
			    		}catch (NoSuchElementException e) {
			    			addProperty(propname,value,editable);
			    		}
						break;
					}
				case TYPE_COMBO_INDEX:
				{
		    		// Data is the selected index, and the choice list comes from the ComboBox
		    		// child elements in document order. For example, children "Low" and "High"
		    		// with Data 1 give a property that shows "High". When the element has no child
		    		// nodes at all, nothing is set or added.
		    		int value = Integer.parseInt(nnmAttribs.getNamedItem("Data").getNodeValue());
					if (nChild.hasChildNodes())
			    	{
			    		NodeList nlNodes = nChild.getChildNodes();
			    		ArrayList strCombo =  new ArrayList();
			    		for (int i = 0 ; i < nlNodes.getLength() ;i++)
			    		{
			    			Node nCombo = nlNodes.item(i);
			    			if (nCombo.getNodeName().equals("ComboBox"))
			    			{
			    				String strcb = nCombo.getAttributes().getNamedItem("String").getNodeValue();
			    				strCombo.add(strcb);
			    			}
			    		}
			    		String[] data  = new String[strCombo.size()];
			    		for (int i = 0 ; i < strCombo.size() ;i++)	
					    	data[i] = new String( (String)strCombo.get(i) ) ; 
			    		try {
			    			// An existing combo property only has its index updated; the strings
			    			// gathered above are used only when the property is added.
			    			setPropertyData(propname,value);
			    		}catch (NoSuchElementException e) {
			    			addProperty(propname,value,editable,data);
			    		}
			    	}
					break;
				}
				case TYPE_STRING:
				{
					String value = nnmAttribs.getNamedItem("Data").getNodeValue();
					try {
						setPropertyData(propname,value);
					}catch (NoSuchElementException e) {
						addProperty(propname,value,editable);
					}
					break;
				}
				case TYPE_RGB:
				{
					// Every RGB child sets the colour in turn, so with several of them the last
					// one wins: the first adds the property when it is absent, and the later ones
					// update it.
					if (nChild.hasChildNodes())
			    	{
			    		NodeList nlNodes = nChild.getChildNodes();
			    		for (int i = 0 ; i < nlNodes.getLength() ;i++)
			    		{
			    			Node nCombo = nlNodes.item(i);
			    			if (nCombo.getNodeName().equals("RGB"))
			    			{
			    				NamedNodeMap RGBAttribs = nCombo.getAttributes();
			    				int Red = Integer.parseInt( RGBAttribs.getNamedItem("Red").getNodeValue()  );
			    				int Green = Integer.parseInt( RGBAttribs.getNamedItem("Green").getNodeValue()  );
			    				int Blue = Integer.parseInt( RGBAttribs.getNamedItem("Blue").getNodeValue()  );
			    				RGB value = new RGB(Red,Green,Blue);
			    				try {
				    				setPropertyData(propname,value);
				    			}catch (NoSuchElementException e) {
				    				addProperty(propname,value,editable);
				    			}
			    			}
			    		}
			    	}
					break;
				}
				case TYPE_IQPROPERTY_DATA:
				{
					// For this type Data holds the class name of the stored object, as written by
					// saveToXML, and the child nodes carry that object's own content.
					String value = nnmAttribs.getNamedItem("Data").getNodeValue();
					if (nChild.hasChildNodes())
			    	{
						NodeList nlNodes = nChild.getChildNodes();

						//First look if the instance which allow to load the xml is existing.
			    		try {
			    			((IQPropertyData)getPropertyData(propname)).loadFromXML(nlNodes);
			    		}catch (NoSuchElementException e) {
			    			//If the instance don't exist, then try to create it based on the TYPE_IQPROPERTY_DATA class name saved in the xml
			    			try {
								// Class.forName resolves the name through this class's loader, and
								// newInstance needs an accessible no-argument constructor. Each
								// failure is printed and the property is left out, so loading goes
								// on with the next node.
								Class PropClass = Class.forName(value);
								
								//If the class is found, then create a new instance, load it's contents with loadFromXML and add 
								//it as a new property.
								try {
					    			IQPropertyData newPlugIn = (IQPropertyData) PropClass.newInstance();
					    			newPlugIn.loadFromXML(nlNodes);
					    			// The object is filled before it is added, so the change event
					    			// fired by the new property already sees the loaded content.
					    			addProperty(propname,newPlugIn,editable);
									
								} catch (InstantiationException iexc) {
									System.out.println(iexc);
								} catch (IllegalAccessException aexc) {
									System.out.println(aexc);
								}				
							} catch (ClassNotFoundException exc) {
								System.out.println("Class not found : "+value);
							}			
			    		}
			    	}
					break;
				}
				case TYPE_NO_DATA:
				case TYPE_OBJECT:
					// These are written without readable data, so they are skipped.
					break;
				default:
				{
					// DataFormatException is not declared by this method, so it is unchecked and
					// ends the whole load, including a loadFromXML(NodeList) loop over later
					// nodes. Only an unknown type ends up here.
					throw(new DataFormatException("No such type [ " + proptype + " ]"));
				}
			}
    	}
    	else
    		throw(new NoSuchElementException("node has no attribute"));
    }
	
	/**
	 * Appends without looking for an existing name, so adding a name twice leaves two entries and
	 * lookups reach only the first. The type comes from the class of value, and the new property's
	 * constructor fires a change event unless DisableListeners is set.
	 */
	public void addProperty(String propname, Object value, boolean editable)
	{
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(propname,value,editable);
	}
	
	/**
	 * Copies the name, the data reference and the Editable flag into a new entry owned by this
	 * table. The type is worked out again from the class of the data through setData(Object), no
	 * combo strings are passed on, and the data object itself is shared, not cloned.
	 */
	public void addProperty(QProperty prop)
	{
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(prop.PropertyName,prop.PropertyData,prop.Editable);
	}

	public void addProperty(String propname, int value, boolean editable)
	{
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(propname,value,editable);
	}

	public void addProperty(String propname, long value, boolean editable)
	{
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(propname,value,editable);
	}


	
	public void addProperty(String propname, boolean value, boolean editable)
	{
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(propname,value,editable);
	}
	
	public void addProperty(String propname, double value, boolean editable)
	{
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(propname,value,editable);
	}

	public void addProperty(String propname, int value, boolean editable, String[] combo)
	{
		addProperty(propname, new Integer(value), editable, combo);
	}
	public void addProperty(String propname, Integer value, boolean editable, String[] combo)
	{
		incrementTableSize();
		Properties[Properties.length-1] = new QProperty(propname, value, editable,combo);
	}

	/**
	 * Builds an array one slot shorter. Removing the last index copies the first length-1 entries;
	 * any other index joins the entries before and after it. For example, with five entries and
	 * index 1, entry 0 is copied, then entries 2 to 4 move to slots 1 to 3. An index outside the
	 * table ends in a runtime exception from the array code, and no change event is fired.
	 */
	public void removeProperty(int index)
	{ 
		if (index == Properties.length-1)
		{
			QProperty[] newTable = new QProperty[Properties.length-1];
			System.arraycopy(Properties,0,newTable,0,Properties.length-1);
			Properties = newTable;
		}
		else
		{
			QProperty[] newTable = new QProperty[Properties.length-1];
			System.arraycopy(Properties,0,newTable,0,index);
			System.arraycopy(Properties,index+1,newTable,index,Properties.length-index-1);
			Properties = newTable;
		}
	}

	public void removeProperty(String propname) throws NoSuchElementException 
	{
		removeProperty(getPropertyIndex(propname));
	}

	
	/**
	 * Grows the table by one slot, keeping existing entries at their indexes, and leaves the last
	 * slot for the caller to fill. A null table becomes a one-slot array, and the shared empty
	 * array also becomes a new one-slot array through the copy branch.
	 */
	private void incrementTableSize()
	{
		if (Properties == null)
			Properties = new QProperty[1];
		else
		{
			QProperty[] newTable = new QProperty[Properties.length+1];
			System.arraycopy(Properties,0,newTable,0,Properties.length);
			Properties = newTable;
		}
	}
	
	/**
	 * The indexed setters pass an item index on to the IQPropertyData held by the property; any
	 * other data fails the cast in QProperty.setData(int, Object) with ClassCastException. A
	 * read-only property ignores the call.
	 */
	public void setPropertyData(String propname, int index, Object value) throws NoSuchElementException ,NumberFormatException
	{
		int propIndex = getPropertyIndex(propname);
		Properties[propIndex].setData(index,value);
	}

	public void setPropertyData(String propname, int index, boolean value) throws NoSuchElementException ,NumberFormatException
	{
		int propIndex = getPropertyIndex(propname);
		Properties[propIndex].setData(index,value);
	}

	public void setPropertyData(String propname, int index, int value) throws NoSuchElementException ,NumberFormatException
	{
		int propIndex = getPropertyIndex(propname);
		Properties[propIndex].setData(index,value);
	}
	
	public void setPropertyData(String propname, int index, double value) throws NoSuchElementException ,NumberFormatException
	{
		int propIndex = getPropertyIndex(propname);
		Properties[propIndex].setData(index,value);
	}

	/**
	 * Lets the held IQPropertyData parse the text itself, under the same lookup and editable rules
	 * as the indexed setters.
	 */
	public void setPropertyDataFromString(String propname, int index, String value) throws NoSuchElementException ,NumberFormatException
	{
		int propIndex = getPropertyIndex(propname);
		Properties[propIndex].setDataFromString(index,value);
	}
	
	/**
	 * Finds the property, throwing NoSuchElementException when it is absent, and stores data only
	 * when its class fits the current type. A mismatched value is dropped without any error, and
	 * the type never changes here. TYPE_BOOLEAN accepts either a Boolean or an Integer, where zero
	 * means false and any other value true. TYPE_COMBO_INDEX accepts an Integer index, which
	 * setComboData stores without checking it against the choice list. TYPE_OBJECT and
	 * TYPE_NO_DATA properties are never updated.
	 */
	public void setPropertyData(String name, Object data) throws NoSuchElementException
	{
		int propIndex = getPropertyIndex(name);
		int prop_type = getPropertyType(name);
		if (propIndex != -1)
		{
			switch(prop_type)
			{
				case TYPE_STRING:
				{
					if (data instanceof String) 
						Properties[propIndex].setData(data);
					break;
				}
				case TYPE_INTEGER:
				{
					if (data instanceof Integer)
						Properties[propIndex].setData(data);
					break;
				}
				case TYPE_LONG:
				{
					if (data instanceof Long)
						Properties[propIndex].setData(data);
					break;
				}
				case TYPE_BOOLEAN:
				{
					// Example: Integer 5 on a boolean property stores Integer 1 through
					// setData(true).
					if (data instanceof Integer)
					{
						int val = ((Integer)data).intValue();
						if (val == 0)
							Properties[propIndex].setData(false);
						else
							Properties[propIndex].setData(true);
					}
					else if (data instanceof Boolean)
						Properties[propIndex].setData(((Boolean)data).booleanValue());
					break;
				}
				case TYPE_DOUBLE:
				{
					if (data instanceof Double)
						Properties[propIndex].setData(data);
					break;
				}
				case TYPE_RGB:
				{
					if (data instanceof RGB)
						Properties[propIndex].setData(data);
					break;
				}
				case TYPE_COMBO_INDEX:
				{
					if (data instanceof Integer)
					{	
						Integer index = ((Integer) data).intValue();
						Properties[propIndex].setComboData(index);
					}								
					break;
				}
				case TYPE_IQPROPERTY_DATA:
				{
					if (data instanceof IQPropertyData)
						Properties[propIndex].setData(data);
					break;
				}
				default:
					break;
			}
		}
		else
			throw(new NoSuchElementException("No such property [ " + name + " ]"));
	}
	
	/**
	 * Passes the boolean as Integer 1 or 0, which the TYPE_BOOLEAN branch turns back into a
	 * boolean; on a property of any other type, the Integer is judged by that type's own check.
	 */
	public void setPropertyData(String propname, boolean value){
		if (value)
			setPropertyData(propname,new Integer(1));
		else
			setPropertyData(propname,new Integer(0));
	}
	
	public void setPropertyData(String propname, int value){
		setPropertyData(propname,new Integer(value));
	}

	public void setPropertyData(String propname, long value){
		setPropertyData(propname,new Long(value));
	}
	public void setPropertyData(String propname, double value){
		setPropertyData(propname,new Double(value));
	}
	
	/**
	 * Throws NoSuchElementException for an unknown name; setting the flag to true also fires a
	 * change event.
	 */
	public void setPropertyModified(String name,boolean modified) {
		int propIndex = getPropertyIndex(name);
		if (propIndex != -1){
			Properties[propIndex].setModified(modified);
		}
		else
			throw(new NoSuchElementException("No such property [ " + name + " ]"));
	}

	public boolean isPropertyModified(String name) {
		int propIndex = getPropertyIndex(name);
		if (propIndex != -1){
			return Properties[propIndex].isModified();
		}
		else
			throw(new NoSuchElementException("No such property [ " + name + " ]"));
	}
	
	/**
	 * Setting every flag to true fires one change event per property, while setting them to false
	 * fires none.
	 */
	public void setModified(boolean modified) {
		if (Properties != null)
			for (int i = 0 ; i < Properties.length ; i++){
				Properties[i].setModified(modified);
			}
		else
			return;
	}
	/**
	 * True as soon as one property, or the IQPropertyData it holds, reports a change.
	 */
	public boolean isModified() {
		if (Properties == null)
			return false;
		for (int i = 0 ; i < Properties.length ; i++){
			if (Properties[i].isModified())
				return true;
		}
		return false;
	}
	/**
	 * Reads the item at index from the IQPropertyData held by the named property.
	 */
	public Object getPropertyData(String propname, int index) throws NoSuchElementException
	{
		return Properties[getPropertyIndex(propname)].getData(index);
	}

	public Object getPropertyData(String propname) throws NoSuchElementException
	{
		return Properties[getPropertyIndex(propname)].getData();
	}
	
	/**
	 * For an IQPropertyData property, item 1 is read. Otherwise the stored Integer is read and any
	 * nonzero value counts as true, whereas QProperty.getDataBoolean accepts only 1; data that is
	 * not an Integer fails the cast.
	 */
	public boolean getPropertyDataBoolean(String propname) throws NoSuchElementException
	{
		if(getPropertyType(propname)==TYPE_IQPROPERTY_DATA){
			return ((IQPropertyData)getPropertyData(propname)).getDataBoolean(1);
		}
		else{
			if (((Integer)getPropertyData(propname)).intValue() == 0)
				return false;
			else
				return true;
		}
	}
	
	public boolean getPropertyDataBoolean(String propname, int index) throws NoSuchElementException
	{
		return Properties[getPropertyIndex(propname)].getDataBoolean(index);
	}

	
	/**
	 * Reads item 1 of an IQPropertyData, or else the stored Integer, so a boolean property yields
	 * 0 or 1 and a combo property yields its index.
	 */
	public int getPropertyDataInt(String propname) throws NoSuchElementException
	{
		if(getPropertyType(propname)==TYPE_IQPROPERTY_DATA){
			return ((IQPropertyData)getPropertyData(propname)).getDataInt(1);
		}
		else{
		return ((Integer)getPropertyData(propname)).intValue();
		}
	}
	
	/**
	 * A property that is not an IQPropertyData must hold a Long, or the cast fails.
	 */
	public long getPropertyDataLong(String propname) throws NoSuchElementException
	{
		if(getPropertyType(propname)==TYPE_IQPROPERTY_DATA){
			return ((IQPropertyData)getPropertyData(propname)).getDataInt(1);
		}
		else{
		return ((Long)getPropertyData(propname)).longValue();
		}
	}

	public int getPropertyDataInt(String propname, int index) throws NoSuchElementException
	{
		return Properties[getPropertyIndex(propname)].getDataInt(index);
	}
	
	/**
	 * Reads item 1 of an IQPropertyData, or else the stored Double; any other data fails the cast.
	 */
	public double getPropertyDataDouble(String propname) throws NoSuchElementException
	{
		if(getPropertyType(propname)==TYPE_IQPROPERTY_DATA){
			return ((IQPropertyData)getPropertyData(propname)).getDataDouble(1);
		}
		else{
			return ((Double)getPropertyData(propname)).doubleValue();
		}
	}
	
	public double getPropertyDataDouble(String propname,int index) throws NoSuchElementException
	{
		return Properties[getPropertyIndex(propname)].getDataDouble(index);
	}

	/**
	 * Linear search by name that returns the first match, so with duplicate names the later
	 * entries are never found. propName must not be null. Throws NoSuchElementException when
	 * nothing matches or when the table is null.
	 */
	public int getPropertyIndex(String propName)  throws NoSuchElementException{
		if(Properties != null) 
			for (int i = 0 ; i < Properties.length ; i++)
				if (propName.equals(Properties[i].getName()))
					return i;
		throw(new NoSuchElementException("No such property [ " + propName + " ]"));
	}

	public int getPropertyType(String propName) throws NoSuchElementException{
		return Properties[getPropertyIndex(propName)].getType();
	}
	
	/**
	 * Returns the choice at the stored index; for example, choices "Off" and "On" with index 1
	 * give "On". A property without a choice list throws NumberFormatException.
	 */
	public String getPropertyComboString(String propName) throws NoSuchElementException{
		return Properties[getPropertyIndex(propName)].getComboString();
	}
	
	public String[] getPropertyComboStrings(String propName) throws NoSuchElementException{
		return Properties[getPropertyIndex(propName)].getComboStrings();
	}

	//
	// Managing data
	//
	public boolean isPropertyDataEqual(String name, boolean value) throws NoSuchElementException
	{
		// Converted to Integer 1 or 0 so that the Integer branch of the Object overload can
		// compare it with a stored boolean.
		if (value == true)
			return isPropertyDataEqual(name,new Integer(1));
		else
			return isPropertyDataEqual(name,new Integer(0));
	}

	public boolean isPropertyDataEqual(String name, int value) throws NoSuchElementException
	{
		return isPropertyDataEqual(name,new Integer(value));
	}

	public boolean isPropertyDataEqual(String name, long value) throws NoSuchElementException
	{
		return isPropertyDataEqual(name,new Long(value));
	}
	
	public boolean isPropertyDataEqual(String name, double value) throws NoSuchElementException
	{
		return isPropertyDataEqual(name,new Double(value));
	}

	/**
	 * Compares only when the class of data suits the property's type; any other pairing returns
	 * false rather than throwing. Numbers and colours compare by value, combo properties compare
	 * by index for an Integer or by shown text for a String, IQPropertyData leaves the decision to
	 * the held object, and TYPE_OBJECT compares references. An unknown name throws
	 * NoSuchElementException from getPropertyType.
	 */
	public boolean isPropertyDataEqual(String name, Object data) throws NoSuchElementException
	{	       
		int curtype = getPropertyType(name);
		if (curtype == TYPE_STRING && data instanceof String)
			{
				if (((String)getPropertyData(name)).equals((String)data))
			      return true;
			}
			else if (curtype == TYPE_INTEGER && data instanceof Integer)
			{
			   Integer value = (Integer)getPropertyData(name);
			   Integer newval = (Integer)data;
			   if (value.intValue() == newval.intValue())
				  return true;
               
			}
			else if (curtype == TYPE_LONG && data instanceof Long)
			{
			   Long value = (Long)getPropertyData(name);
			   Long newval = (Long)data;
			   if (value.longValue() == newval.longValue())
				  return true;
               
			}else if (curtype == TYPE_BOOLEAN && data instanceof Boolean)
			{
				Integer value = (Integer)getPropertyData(name);
			    Integer newval;
			    if (((Boolean)data).booleanValue())
			    	newval = new Integer(1);
			    else
			    	newval = new Integer(0);
				if (value.intValue() == newval.intValue())
					return true;
			}
			else if (curtype == TYPE_BOOLEAN && data instanceof Integer)
			{
				Integer value = (Integer)getPropertyData(name);
			    Integer newval = (Integer)data;
				if (value.intValue() == newval.intValue())
					return true;
			}
			else if (curtype == TYPE_BOOLEAN && data instanceof String)
			{
				// Example: stored Integer 1 with data "true" gives Boolean.toString(true), which
				// is "true", so the result is true; "TRUE" does not match, because equals is case
				// sensitive.
				return Boolean.toString(getPropertyDataBoolean(name)).equals( (String)data );
			}
			else if (curtype == TYPE_DOUBLE && data instanceof Double)
			{
			   Double value = (Double)getPropertyData(name);
			   Double newval = (Double)data;
			   // Exact double equality, so the sum 0.1+0.2 and the literal 0.3 count as different.
			   if (value.doubleValue() == newval.doubleValue())
				  return true;
			}
			else if (curtype == TYPE_RGB && data instanceof RGB)
			{
				RGB value = (RGB)getPropertyData(name);
				RGB newval = (RGB)data;
				if (value.red == newval.red && value.blue == newval.blue && value.green == newval.green)
					return true;
			}
			else if (curtype == TYPE_COMBO_INDEX && (data instanceof Integer || data instanceof String) )
			{
				if (data instanceof Integer)
				{
					Integer value = (Integer)getPropertyData(name);
				    Integer newval = (Integer)data;
					if (value.intValue() == newval.intValue())
						return true;
				}
				else
				{
					return getPropertyComboString(name).equals( (String)data );
				}
			}
			else if (curtype == TYPE_IQPROPERTY_DATA){
				return ((IQPropertyData)getPropertyData(name)).isPropertyDataEqual(data);
			}
			else if (curtype == TYPE_OBJECT && data == getPropertyData(name)){
				return true;
			}
		return false;
	}
	
	public boolean isPropertyEditable(String name) throws NoSuchElementException
	{   
		return Properties[getPropertyIndex(name)].getEditable();       
	}

	//
	// Editing data
	//
	public boolean editProperties(String[] VisiblePropNames)
	{
		// Picks the number of property columns from the table size: fewer than 6 gives 1, fewer
		// than 12 gives 2, fewer than 24 gives 3, and anything larger gives 4. For example, 10
		// properties give 2 columns, which is a four-cell row of label and control pairs. The
		// count covers the whole table even when VisiblePropNames shows fewer, and the table must
		// not be null here.
		int columns = 0;
		if (Properties.length < 6)
			columns = 1;
		else if (Properties.length < 12)
			columns = 2;	
		else if (Properties.length < 24)
			columns = 3;
		else 
			columns = 4;
		return editProperties(VisiblePropNames, columns);
	}
	
	/**
	 * Adds a name label and a value widget to parent for each shown property, in table order
	 * rather than the order of VisiblePropNames. A listed name that is absent from the table adds
	 * nothing. The filter comes from the field, which editProperties sets.
	 */
	public void createControls(final Composite parent)
	{
		if (Properties != null)
			for (int i = 0 ; i < Properties.length ; i++)
				if (VisiblePropNames != null) {
					for ( int j=0;j<VisiblePropNames.length;j++) {
						if(Properties[i].getName().equals(VisiblePropNames[j])) {
							Properties[i].createControl(parent);
							break;
						}
					}
				} else {
					Properties[i].createControl(parent);
				}
		else
			return ;
	}
	
	/**
	 * Stores the visible names in the field, then opens a blocking dialog under a new hidden
	 * Shell; the finally block disposes that Shell even when open throws. Returns true only for
	 * OK. The widgets write edits into the properties as the user types, so OK keeps them and
	 * cancel puts the backup back.
	 */
	public boolean editProperties(String[] VisiblePropNames,int columns)
	{
		this.VisiblePropNames = VisiblePropNames;
		Shell parentShell = new Shell();
		QPropertyDialog Dialog = new QPropertyDialog( parentShell, columns, VisiblePropNames);
		Dialog.setBlockOnOpen(true);		
		try {
			if (Dialog.open() == Dialog.OK)
				return true;
			else
				return false;
		} finally {
			parentShell.dispose();
		}
	} 
	
	/**
	 * Modal editor over the enclosing table: it takes a snapshot of every property's data and
	 * modified flag when it is built, lays out label and widget pairs, and writes the snapshot
	 * back on cancel.
	 */
	private class QPropertyDialog extends Dialog
	{
		protected int Columns;
		/**
		 * Filled by backupData with one slot per property present when the dialog was built;
		 * restoreBackup walks the current table by the same indexes, so the table must not grow or
		 * shrink while the dialog is open.
		 */
		protected Object[] BackupData;
		protected boolean[] BackupModified;
		protected String[] propertiesToShow;
		
		protected QPropertyDialog(Shell parentShell, int Columns,String [] propToShow)
		{
			super(parentShell);
			this.Columns = Columns;
			propertiesToShow = propToShow;
			// The backup is taken before the dialog opens, so it holds the state the user started
			// from.
			backupData();
		}
		
		protected QPropertyDialog(Shell parentShell, int Columns)
		{
			this(parentShell, Columns, null);
		}
		

		protected void configureShell(Shell newShell) {
		    super.configureShell(newShell);
		    newShell.setText("Properties Editor");
		}
		
		/**
		 * Each property adds two cells, a name label and a value widget, so 2*Columns grid columns
		 * fit Columns properties per row; with Columns 2, a row reads label, widget, label,
		 * widget. Margins and spacing are given in dialog units and converted to pixels for the
		 * current font.
		 */
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent,SWT.NULL);
			GridLayout layout = new GridLayout();
			layout.marginHeight = convertVerticalDLUsToPixels(7);
			layout.marginWidth = convertHorizontalDLUsToPixels(7);
			layout.verticalSpacing = convertVerticalDLUsToPixels(4);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(14);
			layout.numColumns = 2*Columns;
			composite.setLayout(layout );
			composite.setLayoutData( new GridData(GridData.FILL_BOTH));
			composite.setFont(parent.getFont());
			for (int i = 0 ; i < Properties.length ; i++) 
				if (propertiesToShow != null) {
					for(int j=0;j<propertiesToShow.length;j++) {
						if(propertiesToShow[j].equals(Properties[i].getName())) {
							Properties[i].createControl(composite);
							break;
						}
					}
				} else {
					Properties[i].createControl(composite);
				}
			return composite;
		}
		protected void cancelPressed() 
		{            
			// super.cancelPressed sets the cancel return code and closes the dialog; the restore
			// after it then undoes every edit the widgets wrote while the dialog was open.
			super.cancelPressed();
			this.restoreBackup();
		}
		
		protected void okPressed() 
		{
			super.okPressed();
		}
		
		
		protected void backupData()
		{
			BackupData = new Object[Properties.length];
			BackupModified = new boolean[Properties.length];
			for (int i = 0 ; i < Properties.length ; i++) {
				// A data object is edited in place, so the backup keeps a copy of it.
				BackupData[i] = Properties[i].getData() instanceof IQPropertyData ? ((IQPropertyData)Properties[i].getData()).clone() : Properties[i].getData();
				// The raw flag is kept rather than isModified(), which would also count the held
				// IQPropertyData's own flag.
				BackupModified[i] = Properties[i].PropertyModified;
			}
		}

		/**
		 * Assigns PropertyData and the modified flag directly, bypassing setData: the editable
		 * check is skipped and the type is left as it is. Each property whose data is put back
		 * fires a change event, so listeners read the old value again.
		 */
		protected void restoreBackup()
		{
			for (int i = 0 ; i < Properties.length ; i++) {
				boolean restored = Properties[i].PropertyData != BackupData[i];
				Properties[i].PropertyData = BackupData[i];
				Properties[i].PropertyModified = BackupModified[i];
				if (restored && !DisableListeners)
					callPropertiesChangeListeners(Properties[i].PropertyName, Properties[i].PropertyType);
			}
		}
	}	
	
	//
	// Property definition
	//
	public class QProperty implements Serializable,Cloneable
	{           
		/**
		 * Name used for every lookup; getPropertyIndex compares it with equals.
		 */
		protected String PropertyName = null;
		/**
		 * One of the TYPE_ codes. The setData overloads set it from the data they are given, while
		 * setComboData leaves it unchanged.
		 */
		protected int PropertyType = 0;
		/**
		 * Starts true, so a new property counts as modified and saveToXML writes it even without
		 * forceSave.
		 */
		protected boolean PropertyModified = true;
		/**
		 * Holds Integer 1 or 0 for TYPE_BOOLEAN, an Integer index for TYPE_COMBO_INDEX, and
		 * otherwise the object of the matching class.
		 */
		protected Object PropertyData = null;
		/**
		 * Choice strings for TYPE_COMBO_INDEX, held by reference; null for every other type.
		 */
		protected String[] PropertyComboBox = null;
		/**
		 * Defaults to true so that the setData call in each constructor takes effect; the
		 * constructors assign the real flag only afterwards.
		 */
		protected boolean Editable = true;
		
		/**
		 * The data is stored before Editable is assigned. With the order swapped, a read-only
		 * property would be created without data, because setData does nothing when the property
		 * is not editable. setData also fires a change event on the enclosing table.
		 */
		protected QProperty(String name, Object data, boolean editable){
			PropertyName = name;
			setData(data);
			Editable = editable;
		}
		
		protected QProperty(String name, int data, boolean editable)
		{
			PropertyName = name;
			setData(data);
			Editable = editable;    		
		}
		
		protected QProperty(String name, long data, boolean editable)
		{
			PropertyName = name;
			setData(data);
			Editable = editable;    		
		}

		protected QProperty(String name, boolean data, boolean editable)
		{
			PropertyName = name;
			setData(data);
			Editable = editable;
		}

		protected QProperty(String name, double data, boolean editable)
		{
			PropertyName = name;
			setData(data);
			Editable = editable;
		}
		
		protected QProperty(String name, Integer data,boolean editable,String[] combo)
		{
			PropertyName = name;
			setData(data,combo);
			Editable = editable;
		}
		
		protected QProperty(String name, int data,boolean editable,String[] combo)
		{
			PropertyName = name;
			setData(new Integer(data),combo);
			Editable = editable;
		}
		
		/**
		 * A property made this way has no data and is read-only. saveToXML writes it without a
		 * Data attribute, and loadFromXML skips type 0.
		 */
		protected QProperty(String name)
		{
			// A property made this way has no data and cannot be edited, so its editor shows only
			// the name and a "????" label.
			PropertyName = name;
			PropertyType = TYPE_NO_DATA;
			PropertyData = null;
			Editable = false;
			PropertyModified = true;
		}
		
		/**
		 * Leaves every field at its default: no name, type 0, no data, editable and modified.
		 */
		protected QProperty(){
			
		}
		
		/**
		 * Writes one Property element with Name, Editable and Type, plus the data in the form
		 * loadFromXML reads back. Simple types get a Data attribute, combos also get ComboBox
		 * children for the choices, colours get an RGB child, and IQPropertyData gets its class
		 * name as Data with the object's own children. TYPE_OBJECT and TYPE_NO_DATA get an element
		 * without data, which loadFromXML skips.
		 */
		protected void saveToXML(Document doc,Element el)
	    {
	    	Element entry = doc.createElement("Property");
	    	entry.setAttribute("Name",getName());
	    	entry.setAttribute("Editable",new Boolean(getEditable()).toString());
	    	entry.setAttribute("Type",Integer.toString(getType()));
	    	switch (getType())
	    	{
	    		case TYPE_BOOLEAN:
	    		{
	    			// getDataBoolean maps Integer 1 to "true" and any other value to "false", and
	    			// loadFromXML parses these with Boolean.valueOf.
	    			entry.setAttribute("Data",new Boolean(getDataBoolean()).toString());
	    			break;
	    		}
	    		case TYPE_INTEGER:
	    		{
	    			entry.setAttribute("Data",((Integer)getData()).toString());
	    			break;
	    		}
	    		case TYPE_LONG:
	    		{
	    			entry.setAttribute("Data",((Long)getData()).toString());
	    			break;
	    		}
	    		case TYPE_DOUBLE:
	    		{
	    			entry.setAttribute("Data",((Double)getData()).toString());
	    			break;
	    		}
	    		case TYPE_COMBO_INDEX:
	    		{
	    			entry.setAttribute("Data",((Integer)getData()).toString());
	    			for (int i = 0 ; i < PropertyComboBox.length ; i++)
	    			{
	    				Element  combo = doc.createElement("ComboBox");
	    				combo.setAttribute("String",PropertyComboBox[i]);
	    				entry.appendChild(combo);
	    			}
	    			break;
	    		}
	    		case TYPE_STRING:
	    		{
	    			entry.setAttribute("Data",(String)getData());
	    			break;
	    		}
	    		case TYPE_RGB:
	    		{
	    			Element RGBElement = doc.createElement("RGB");
	    			RGBElement.setAttribute("Red",Integer.toString(((RGB)getData()).red));
	    			RGBElement.setAttribute("Green",Integer.toString(((RGB)getData()).green));
	    			RGBElement.setAttribute("Blue",Integer.toString(((RGB)getData()).blue));
	    			entry.appendChild(RGBElement);
	    			break;
	    		}
	    		case TYPE_IQPROPERTY_DATA:
	    		{
	    			// The runtime class name lets loadFromXML recreate the object by reflection
	    			// when no property of this name exists yet.
	    			entry.setAttribute("Data",PropertyData.getClass().getName());
	    			((IQPropertyData)getData()).saveToXML(doc,entry);
	    			break;
	    		}
	    		case TYPE_OBJECT:{
	    			System.out.println("Don't know how to save this object to XML! ["+getName()+"]");
	    			break;
	    		}
	    		default:
	    			break;
	    	}              
	    	el.appendChild(entry);  
	    }
		
		/**
		 * Passes an item update on to the held IQPropertyData and marks the property modified; a
		 * read-only property ignores the call.
		 */
		protected void setData(int index, Object data)
		{
			if (getEditable()) 
			{
				((IQPropertyData)PropertyData).setData(index,data);
				setModified(true);
			}
		}
		
		
		/**
		 * Sets the type from the class of data, tested in the order shown; anything not listed,
		 * Boolean and null included, becomes TYPE_OBJECT. A read-only property keeps both its data
		 * and its type.
		 */
		protected void setData(Object data)
		{
			if (getEditable()) 
			{
				if (data instanceof String)
					PropertyType =  TYPE_STRING;
				else if (data instanceof Integer)
					PropertyType =  TYPE_INTEGER;
				else if (data instanceof Long)
					PropertyType =  TYPE_LONG;
				else if (data instanceof Double)
					PropertyType =  TYPE_DOUBLE;
				else if (data instanceof RGB)
					PropertyType =  TYPE_RGB;
				else if (data instanceof IQPropertyData)
					PropertyType =  TYPE_IQPROPERTY_DATA;
				else {
					PropertyType =  TYPE_OBJECT;
				}
				PropertyData = data;
				setModified(true);
			}
		}
		
		protected void setData(int data)
		{
			setData(new Integer(data));
		}
		
		protected void setData(long data)
		{
			setData(new Long(data));
		}
		
		protected void setData(int index, int data)
		{
			setData(index,new Integer(data));
		}
		
		/**
		 * Booleans are kept as Integer 1 or 0 with type TYPE_BOOLEAN, which is the form the
		 * boolean readers and the two-entry combo in createBoolean expect.
		 */
		protected void setData(boolean data)
		{
			if (getEditable()) {
				PropertyType =  TYPE_BOOLEAN;
				if (data)
					PropertyData = new Integer(1);
				else
					PropertyData = new Integer(0);
				setModified(true);
			}
		}
		
		protected void setData(int index, boolean data)
		{
			if (data)
				setData(index,new Integer(1));
			else
				setData(index,new Integer(0));
			
		}
		
		protected void setData(double data)
		{
			setData(new Double(data));
		}
		
		protected void setData(int index, double data)
		{
			setData(index,new Double(data));
		}
		
		public void setDataFromString(int index, String value)
		{
			if (getEditable()) 
			{
				((IQPropertyData)PropertyData).setDataFromString(index, value);
				setModified(true);
			}
		}
		
		protected void setData(Integer data,String[] combo)
		{
			// The combo setters set the type, the index and the choice list together; the index is
			// not checked against the length of the list.
			if (getEditable()) 
			{
				PropertyType =  TYPE_COMBO_INDEX;
				PropertyData = data;
				PropertyComboBox = combo;
				setModified(true);
			}
		}
		
		protected void setData(int data,String[] combo)
		{
			if (getEditable()) 
			{
				PropertyType =  TYPE_COMBO_INDEX;
				PropertyData = new Integer(data);
				PropertyComboBox = combo;
				setModified(true);
			}
		}
		
		/**
		 * Changes only the index and keeps the choice list. A non-combo property throws
		 * NumberFormatException, but only when it is editable, because a read-only property
		 * returns first.
		 */
		protected void setComboData(int value) throws NumberFormatException
		{
			if (getEditable()) 
			{
				if (PropertyType != TYPE_COMBO_INDEX)
				{
					throw(new NumberFormatException("Wrong data type"));
				}
				PropertyData = new Integer(value);
				setModified(true);
			}
		}
		
		protected void setComboData(Integer value) throws NumberFormatException
		{
			if (getEditable()) {
				if (PropertyType != TYPE_COMBO_INDEX)
				{
					throw(new NumberFormatException("Wrong data type"));
				}
				PropertyData = value;
				setModified(true);
			}
		}
		
		public String getName()
		{
			return PropertyName;
		}
		
		public int getType()
		{
			return PropertyType;
		}

		public boolean getEditable()
		{   
			return Editable;
		}

		/**
		 * The index readers pass straight through to the held IQPropertyData; any other data fails
		 * the cast.
		 */
		protected Object getData(int index)
		{
			return ((IQPropertyData)PropertyData).getData(index);
		}
		
		public Object getData()
		{
			return PropertyData;
		}
		
		/**
		 * Strict reader: it accepts only its own wrapper class and throws NumberFormatException
		 * for anything else.
		 */
		protected int getDataInt() throws NumberFormatException
		{
			if (PropertyData instanceof Integer)
				return ((Integer)PropertyData).intValue();
			else
			 	throw(new NumberFormatException("Wrong data type"));
		}
		
		protected long getDataLong() throws NumberFormatException
		{
			if (PropertyData instanceof Long)
				return ((Long)PropertyData).longValue();
			else
			 	throw(new NumberFormatException("Wrong data type"));
		}
		
		protected int getDataInt(int index)
		{
			return ((IQPropertyData)PropertyData).getDataInt(index);
		}
		
		/**
		 * Only Integer 1 reads as true; every other Integer reads as false.
		 */
		protected boolean getDataBoolean() throws NumberFormatException
		{
			if (PropertyData instanceof Integer)
				if (((Integer)PropertyData).intValue() == 1)
					return true;
				else
					return false;
			else
			 	throw(new NumberFormatException("Wrong data type"));
		}
		
		protected boolean getDataBoolean(int index)
		{
			return ((IQPropertyData)PropertyData).getDataBoolean(index);
		}
		
		protected double getDataDouble() throws NumberFormatException
		{
			if (PropertyData instanceof Double)
				return ((Double)PropertyData).doubleValue();
			else
			 	throw(new NumberFormatException("Wrong data type"));
		}
		
		protected double getDataDouble(int index)
		{
			return ((IQPropertyData)PropertyData).getDataDouble(index);
		}
		
		/**
		 * Needs both an Integer index and a choice list; an index beyond the end of the list
		 * throws ArrayIndexOutOfBoundsException.
		 */
		protected String getComboString() throws NumberFormatException
		{
			if (PropertyData instanceof Integer && PropertyComboBox != null)
				return PropertyComboBox[getDataInt()];
			else
			 	throw(new NumberFormatException("Wrong data type"));
		}
		
		protected String[] getComboStrings() throws NumberFormatException
		{
			if (PropertyComboBox != null)
				return PropertyComboBox;
			else
			 	throw(new NumberFormatException("Wrong data type"));
		}
		
		/**
		 * For IQPropertyData, the flag is also passed to the held object. Only setting true
		 * notifies listeners, and only while the enclosing table's DisableListeners is false;
		 * clearing the flag is silent.
		 */
		protected void setModified(boolean _modified){
			if(getType()==TYPE_IQPROPERTY_DATA){
				((IQPropertyData)getData()).setModified(_modified);
			}
			PropertyModified = _modified;
			if (_modified && !DisableListeners)
				callPropertiesChangeListeners(PropertyName, PropertyType);
		}
		
		/**
		 * An IQPropertyData property counts as modified when either its own flag or the held
		 * object's flag is set.
		 */
		protected boolean isModified(){
			if(getType()==TYPE_IQPROPERTY_DATA){
				return (((IQPropertyData)getData()).isModified() || PropertyModified);
			}
			else
				return PropertyModified;
		}
		

		/**
		 * Adds a name label and then a value widget to parent, which is why the dialog grid uses
		 * two columns per property. Read-only properties get a blue text label instead of an
		 * editor. Returns the value widget.
		 */
		public Control createControl(Composite parent) {
			createNameLabel( parent);
			if (!Editable)
				return createValueLabel( parent);
			else
				return createValueControl( parent);
		}
	
		/**
		 * For TYPE_OBJECT and TYPE_NO_DATA, a message is printed, no widget is made and null is
		 * returned, so only the name label is added.
		 */
		public Control createValueControl(Composite parent) {
			Control cRet=null;
			switch (PropertyType)
			{
				case TYPE_BOOLEAN:
				{
					cRet = createBoolean(parent);
					break;
				}
				case TYPE_INTEGER:
				{
					cRet = createNumericInt(parent);
					break;
				}
				case TYPE_LONG:
				{
					cRet = createNumericLong(parent);
					break;
				}
				case TYPE_DOUBLE:
				{
					cRet = createNumericFloat(parent);
					break;
				}
				case TYPE_RGB:
				{
					cRet = createRGB(parent);
					break;
				}
				case TYPE_COMBO_INDEX:
				{
					cRet = createCombo(parent);
					break;
				}
				case TYPE_IQPROPERTY_DATA:
				{
					cRet = ((IQPropertyData)PropertyData).createControl(parent);
					break;
				}
				case TYPE_STRING:
				{
					cRet = createText(parent);
					break;
				}
				default:
					System.out.println("Unknown type");
			}
			return cRet;
		}

	    public Control createNameLabel(Composite parent)
	    {
	        Label label = new Label(parent, SWT.WRAP);
	        label.setText(PropertyName);
	        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	        return label;            
	    }
	    

	    /**
	     * Shows the value as text: booleans as true or false, colours as "r,g,b", combos as the
	     * selected choice, and "????" for types that have no text form.
	     */
	    public Control createValueLabel(Composite parent)
	    {
	    	Label label = new Label(parent, SWT.WRAP);
        	String value = null;
        	label.setForeground( Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
        	
	    	switch (PropertyType)
			{
				case TYPE_BOOLEAN:
				{
					if (getDataBoolean())
						value = new String("true");
					else
						value = new String("false");
					break;
				}
				case TYPE_INTEGER:
				{
					value = ((Integer)PropertyData).toString();
					break;
				}
				case TYPE_LONG:
				{
					value = ((Long)PropertyData).toString();
					break;
				}
				case TYPE_DOUBLE:
				{
					value = ((Double)PropertyData).toString();
					break;
				}
				case TYPE_RGB:
				{
					RGB color = (RGB) PropertyData;
					value = new String( color.red+","+color.green+","+color.blue);
			        break;
				}
				case TYPE_COMBO_INDEX:
				{
					value = PropertyComboBox[getDataInt()];
					break;
				}
				case TYPE_STRING:
				{
					value = (String)PropertyData;
					break;
				}
				default:
					value = new String("????");
			}
	    	label.setText(value);
	        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));            
	        return label;            
	    }
	    
	    /**
	     * Every keystroke stores the full text through setData, which marks the property modified
	     * and fires a change event.
	     */
	    private Control createText(Composite parent)
	    {
	        final Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
	        String value = (String)this.getData();
	        text.setForeground( Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
	        text.setText(value); 
	        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
	        text.addModifyListener( new ModifyListener()
	        {
	           public void modifyText( ModifyEvent e)
	           {
	               if (e.widget instanceof Text)
	               {
	            	   Text txt = (Text)e.widget;
	            	   setData(txt.getText()); 
	               }
	           }
	        });
	        return text;	        
	    }
	    
	    private Control createNumericInt(Composite parent)
	    {
	        final Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
	        Integer value = (Integer)this.getData();
	        text.setForeground( Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
	        text.setText(value.toString()); 
	        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
	        text.addVerifyListener(new VerifyListener()
	            {
					public void verifyText(VerifyEvent e)
					{
					    if (e.text == null)
					        return;
					    // Builds the text as it would read after the edit, by putting the typed
					    // text in place of the range from start to end.
					    StringBuffer strbuf = new StringBuffer(text.getText());
					    strbuf.replace(e.start,e.end,e.text.trim());
					    String str = strbuf.toString().trim().toLowerCase();
					    
					    // An empty field and a bare "0x" are allowed as steps toward a number;
					    // anything else must pass Integer.decode. Typing "0x1f" is accepted as 31,
					    // while "12a" and 3000000000 are refused. A leading 0 means octal, so "08"
					    // is refused too. A lone "-" is refused, so a minus sign has to be typed
					    // in front of existing digits.
					    if (str.length()==0 || str.equals("0x"))
					        return;
					    try {
					        Integer.decode(str);
					    } catch (Exception ex)
					    {
					        e.doit = false;
					    }
					}
	            });
	        
	        text.addModifyListener( new ModifyListener()
	        {
	           public void modifyText( ModifyEvent e)
	           {
	               if (e.widget instanceof Text)
	               {
	            	   Text txt = (Text)e.widget;
					   try {	   
						   // Text that still fails to decode, such as "" or "0x", leaves the
						   // stored value as it was.
						   int value = Integer.decode(txt.getText().trim()).intValue();
						   setData(value);
	            	   } catch (NumberFormatException exc) {
	            		   //do nothing
	            	   }
	               }
	           }
	        });
	        return text;
	    }
	    
	    /**
	     * Same checks as createNumericInt but with Long.decode, so any value within the long range
	     * is accepted.
	     */
	    private Control createNumericLong(Composite parent)
	    {
	        final Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
	        Long value = (Long)this.getData();
	        text.setForeground( Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
	        text.setText(value.toString()); 
	        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
	        text.addVerifyListener(new VerifyListener()
	            {
					public void verifyText(VerifyEvent e)
					{
					    if (e.text == null)
					        return;
					    StringBuffer strbuf = new StringBuffer(text.getText());
					    strbuf.replace(e.start,e.end,e.text.trim());
					    String str = strbuf.toString().trim().toLowerCase();
					    
					    if (str.length()==0 || str.equals("0x"))
					        return;
					    try {
					        Long.decode(str);
					    } catch (Exception ex)
					    {
					        e.doit = false;
					    }
					}
	            });
	        
	        text.addModifyListener( new ModifyListener()
	        {
	           public void modifyText( ModifyEvent e)
	           {
	               if (e.widget instanceof Text)
	               {
	            	   Text txt = (Text)e.widget;
					   try {	   
						   long lvValue = Long.decode(txt.getText().trim()).longValue();
						   setData(lvValue);
	            	   } catch (NumberFormatException exc) {
	            		   //do nothing
	            	   }
	               }
	           }
	        });
	        return text;
	    }
	    
	    private Control createBoolean(Composite parent)
	    {
	    	final Combo combobool = new Combo(parent, SWT.READ_ONLY);
	    	combobool.setForeground( Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
	    	// Index 0 is "false" and index 1 is "true", matching the stored Integer 0 or 1 that
	    	// select uses directly.
	    	combobool.add("false");
	    	combobool.add("true");
	        int value = this.getDataInt();
	        combobool.select(value);
	        combobool.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
	        combobool.addSelectionListener(new SelectionAdapter()
	        	{
				   public void widgetSelected(SelectionEvent e)
				   {
					   Combo combo = (Combo)e.widget;
					   
					   if (combo.getSelectionIndex() == 0)
						   setData(false);
					   else
						   setData(true);
				   }
	        });
	        return combobool;
	    }

	    private Control createNumericFloat(Composite parent)
	    {
	        final Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
	        Double value = (Double)this.getData();
	        text.setForeground( Display.getDefault().getSystemColor(SWT.COLOR_BLUE));  
	        text.setText(value.toString());
	        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
	        text.addVerifyListener(new VerifyListener()
	            {
	                public void verifyText(VerifyEvent e)
	                {
	                    // The "123" prefix keeps at least one token when e.text is empty, as on a
	                    // deletion. With returnDelims set, every listed letter or symbol becomes
	                    // its own token. For example, typing "1.5" gives "1231.5", one token, and
	                    // is accepted; typing "x" gives "123" and "x", two tokens, and is
	                    // rejected. '-' and 'e' are not listed, so negative and exponent values
	                    // can be typed.
	                    StringTokenizer token = new StringTokenizer("123" + e.text.toLowerCase(),"abcdfghijklmnopqrstuvwxyz~!@#$%^&*()_+=[]{};:'<>,/?|",true);
	                    if (token.countTokens() == 1)//one token, then only number
	                        e.doit = true;
	                    else
	                        e.doit = false;
	                }
	            });
	        
	        text.addModifyListener( new ModifyListener()
	        {
	           public void modifyText( ModifyEvent e)
	           {
	               if (e.widget instanceof Text)
	               {
	            	   Text txt = (Text)e.widget;
					   try {	   
						   // A parse failure, for example after the field is emptied, puts the
						   // stored value back into the text; that setText raises another modify
						   // event, which parses the same value and stores it again.
						   Double.parseDouble(txt.getText()); //validate before storing
						   setData(Double.parseDouble(txt.getText()));
	            	   } catch (java.lang.NumberFormatException exc) {
	            		   txt.setText( ( (Double)getData() ).toString());
	            	   }
	               }
	           }
	        });
	        return text;
	    }
	    
	    /**
	     * The button shows a swatch image that the button owns: the image is disposed when a new
	     * colour replaces it and when the button itself is disposed. A cancelled ColorDialog
	     * returns null and changes nothing.
	     */
	    private Control createRGB(Composite parent)
	    {
	        final Button btnLabel = new Button(parent, SWT.PUSH);
	        RGB color = (RGB)this.getData();
	        btnLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
	        btnLabel.setImage(getRGBButtonImage(btnLabel,color));
	        btnLabel.addDisposeListener(new DisposeListener(){
	            public void widgetDisposed(DisposeEvent e) {
	                Image image = btnLabel.getImage();
	                if (image != null && !image.isDisposed())
	                    image.dispose();
	            }
	        });
	        btnLabel.addSelectionListener(new SelectionAdapter()
	        {
	            public void widgetSelected(SelectionEvent e)
	            {
	                ColorDialog cdlg = new ColorDialog(btnLabel.getShell());
	                Button button = (Button)e.widget;
	                cdlg.setRGB((RGB)PropertyData);
	                RGB rgb = cdlg.open();
	                if (rgb != null)
	                {
	                    setData(rgb);
	                    Image oldImage = button.getImage();
	                    button.setImage(getRGBButtonImage(button,rgb));
	                    if (oldImage != null)
	                        oldImage.dispose();
	                }
	            }
	        });
	        return btnLabel;
	    }
	    
	    /**
	     * Lists the choices in order, selects the stored index, and stores a new index only when
	     * the selection differs from it.
	     */
	    private Control createCombo(Composite parent)
	    {
	        final Combo combo = new Combo(parent, SWT.READ_ONLY);
	        combo.setForeground( Display.getDefault().getSystemColor(SWT.COLOR_BLUE));  
	        
	        for (int i = 0 ; i < PropertyComboBox.length ; i++ )
	        {	
	        	combo.add(PropertyComboBox[i],i);
	        }
	        combo.select(getDataInt());	
	        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
	        
	        combo.addSelectionListener(new SelectionAdapter()
	        {
	            public void widgetSelected(SelectionEvent e)
	            {
	            	Combo cb = (Combo)e.widget;
	            	if (cb.getSelectionIndex() == getDataInt())
	            		return;
	                setComboData(cb.getSelectionIndex());
	            }
	        });
	        
	        // Keeps the selection in step when the stored index changes elsewhere, for example
	        // when cancel puts the backup back. It reacts to events for any property and only
	        // compares indexes. It is removed when the combo is disposed, or on the next event if
	        // it finds the combo already disposed.
	        final IQPropertiesChangeListener listener = new IQPropertiesChangeListener () { 
	        	public void propertyChanged (QPropertiesChangeEvent event) 
	        		{
	        			if(combo.isDisposed()) {
        					QProperties.this.removePropertiesChangeListener(this);
	        				return;
	        			}
	        			if (combo.getSelectionIndex() == getDataInt())
	        				return;
	        			combo.select(getDataInt());
	        		}
	        	};
	        	
	        	QProperties.this.addPropertiesChangeListener(listener);
	        	
	        	combo.addDisposeListener(new DisposeListener(){
	        		public  void widgetDisposed(DisposeEvent e) {
	        			QProperties.this.removePropertiesChangeListener(listener);
	        		}
	        	});
	        	
	        return combo;
	    }
	    
	    /**
	     * Draws an 80 by 14 image made of the button's background, an 8 by 8 colour square at
	     * (3,3), and the "r,g,b" text from x 16. The GC and the Color are disposed here, and the
	     * caller must dispose the returned image.
	     */
	    protected Image getRGBButtonImage(Button parent, RGB color) //to be used for RGB
	    {
	        Display display = Display.getDefault();
	        Image image = new Image(display,80,14);
	        GC gc = new GC(image);

	        Rectangle recImg = new Rectangle(0,0,80,14 );
	        // Draw Rect for color
	        Rectangle rec = new Rectangle(3,3,8,8 );
	        // Set Default background color
	        gc.setBackground(parent.getBackground() );
	        // Draw Image background
	        gc.drawRectangle(recImg);
	        gc.fillRectangle(recImg);
	        // Draw Color
	        Color swatch = new Color(display,color);
	        gc.setBackground(swatch );
	        gc.drawRectangle(rec);
	        gc.fillRectangle(rec);
	        // Draw text
	        gc.drawText(color.red+","+color.green+","+color.blue ,16,1,true);
	        gc.dispose();
	        swatch.dispose();
	        return image;
	    } 
	    
	    /**
	     * Builds a new property through the typed constructors, so booleans, numbers and colours
	     * get new value objects and IQPropertyData is cloned, while strings, TYPE_OBJECT data and
	     * the combo string array are shared. The copy belongs to the same enclosing table, and its
	     * constructor fires a change event there unless DisableListeners is set. The modified
	     * state is copied last, because construction always marks the copy modified.
	     */
	    public Object clone()
	    {
	    	QProperty newProp = null;
			
			switch (getType()) {
			case QProperties.TYPE_BOOLEAN:
			{
				boolean value = getDataBoolean();
				newProp = new QProperty(new String(PropertyName), value , getEditable());
				break;
			}
			case QProperties.TYPE_INTEGER:
			{
				int value = getDataInt();
				newProp = new QProperty(new String(PropertyName), value , getEditable());
				break;
			}
			case QProperties.TYPE_LONG:
			{
				long value = getDataLong();
				newProp = new QProperty(new String(PropertyName), value , getEditable());
				break;
			}
			case QProperties.TYPE_DOUBLE:
			{
				double value = getDataDouble();
				newProp = new QProperty(new String(PropertyName), value , getEditable());
				break;
			}
			case QProperties.TYPE_RGB:
			{
				RGB value = (RGB)getData();
				newProp = new QProperty(new String(PropertyName), new RGB(value.red,value.green,value.blue) , getEditable());
				break;
			}
			case QProperties.TYPE_COMBO_INDEX:
			{
				int value = getDataInt();
				newProp = new QProperty(new String(PropertyName), value , getEditable(),getComboStrings());
				break;
			}
			case QProperties.TYPE_STRING:
			{
				String value = (String)getData();
				newProp = new QProperty(new String(PropertyName), value, getEditable());
				break;
			}
			case QProperties.TYPE_OBJECT:
			{
				newProp = new QProperty(new String(PropertyName), getData(), getEditable());
				break;
			}
			case QProperties.TYPE_IQPROPERTY_DATA:
			{
				newProp = new QProperty(new String(PropertyName), ((IQPropertyData)PropertyData).clone() , getEditable());
				break;
			}
			default:
				break;
			}

			newProp.setModified(isModified());
			return newProp;
	    }
	}
	
	/**
	 * Copies every property into a new table through duplicate; the listeners and VisiblePropNames
	 * are not carried over.
	 */
	public Object clone()
	{
		QProperties newPage  = new QProperties();
		if (Properties != null)
		for (int i = 0 ; i < Properties.length ; i++)
			newPage.duplicate(Properties[i]);
		return newPage;
	}
	
	/**
	 * Appends copies of obj's properties after the existing ones, without replacing entries that
	 * share a name.
	 */
	public void duplicate(QProperties obj)
	{
		if (obj == null || obj.Properties == null) {
			return;
		}
		for (int i = 0 ; i < obj.Properties.length ; i++)
			duplicate(obj.Properties[i]);
	}
	
	/**
	 * Adds a copy of one property with events turned off, then gives the copy the source's
	 * modified state. The copy is found again by name, and getPropertyIndex returns the first
	 * entry with that name. Data is copied as in QProperty.clone: new value objects for numbers
	 * and colours, a clone of IQPropertyData, and shared references for strings, plain objects and
	 * combo choices.
	 */
	public void duplicate(QProperty obj)
	{
		DisableListeners = true;
		switch (obj.getType()) {
		case TYPE_BOOLEAN:
		{
			boolean value = obj.getDataBoolean();
			addProperty(obj.getName(), value , obj.getEditable());
			break;
		}
		case TYPE_INTEGER:
		{
			int value = obj.getDataInt();
			addProperty(obj.getName(), value , obj.getEditable());
			break;
		}
		case TYPE_LONG:
		{
			long value = obj.getDataLong();
			addProperty(obj.getName(), value , obj.getEditable());
			break;
		}
		case TYPE_DOUBLE:
		{
			double value = obj.getDataDouble();
			addProperty(obj.getName(), value , obj.getEditable());
			break;
		}
		case TYPE_RGB:
		{
			RGB value = (RGB)obj.getData();
			addProperty(obj.getName(), new RGB(value.red,value.green,value.blue) , obj.getEditable());
			break;
		}
		case TYPE_COMBO_INDEX:
		{
			int value = obj.getDataInt();
			addProperty(obj.getName(), value , obj.getEditable(),obj.getComboStrings());
			break;
		}
		case TYPE_STRING:
		{
			String value = (String)obj.getData();
			addProperty(obj.getName(), value , obj.getEditable());
			break;
		}
		case TYPE_OBJECT:
		{
			addProperty(obj.getName(), obj.getData() , obj.getEditable());
			break;
		}
		case TYPE_IQPROPERTY_DATA:
		{
			addProperty(obj.getName(), ((IQPropertyData)obj.getData()).clone() , obj.getEditable());
			break;
		}
		default:
			break;
		}

		Properties[getPropertyIndex(obj.getName())].setModified(obj.isModified());
		
		DisableListeners = false;
	}
	
	/**
	 * Turns text into the object stored for a type: an Integer for boolean, integer and combo
	 * index, a Long, a Double, or the String itself. A bad number gives null for the integer
	 * types, while a bad double throws NumberFormatException from Double.valueOf. Every other
	 * type, RGB among them, throws DataFormatException. For example, TYPE_BOOLEAN with "1" gives
	 * Integer 1, but with "true" it gives null.
	 */
	public static Object dataFromString(int type, String value) throws DataFormatException
	{
		switch(type)
		{
			case TYPE_BOOLEAN:
			{
				try {
					return Integer.valueOf(value);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			case TYPE_INTEGER:
			{
				try {
					return Integer.valueOf(value);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			case TYPE_LONG:
			{
				try {
					return Long.valueOf(value);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			case TYPE_STRING:
			{
				return value;
			}
			case TYPE_DOUBLE:
			{
				return Double.valueOf(value);
			}
			case TYPE_COMBO_INDEX:
			{
				try {
					return Integer.valueOf(value);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			default:
			{
				throw(new DataFormatException("No such property type [ " + type + " ]"));
			}
		}
	}
		
	/**
	 * Writes the whole document into memory first, so a transformer failure, rethrown as an
	 * IOException with the original cause, leaves any file on disk as it was. Missing parent
	 * folders are created. If createNewFile reports that the file already exists, the method
	 * returns without writing. Otherwise the buffer replaces the file's contents, and the stream
	 * is closed even on error.
	 */
	public static void XMLDocumentToFile(Document doc,String path) throws FileNotFoundException, IOException
	{
		ByteArrayOutputStream baostream = new ByteArrayOutputStream();
		DOMSource domSource = new DOMSource(doc);
		StreamResult result = new StreamResult(baostream);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = tf.newTransformer();
			transformer.setOutputProperty("indent", "yes");
			transformer.setOutputProperty("method", "xml");
			
			transformer.transform(domSource, result);
		} catch (TransformerConfigurationException tce) {
			IOException ioe = new IOException();
			throw (IOException) ioe.initCause(tce);
		}
		catch(TransformerException te)
		{
			IOException ioe = new IOException();
			throw (IOException) ioe.initCause(te);
		}
		File fFile = new File(path);
		File fDir = fFile.getAbsoluteFile().getParentFile();
		if (!fDir.exists()) {
			fDir.mkdirs();
		}
		
		if (!fFile.exists()) {
			try {
				if (!fFile.createNewFile()) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
		FileOutputStream pw = new FileOutputStream(path);
		try {
			baostream.writeTo(pw);
		} finally {
			pw.close();
		}
	}
	
	/**
	 * For each incoming property, copies its data onto the property of the same name, or adds a
	 * copy when the name is unknown or the set throws for any other reason. Existing properties
	 * absent from prop are kept, and a value whose class does not suit the existing type is
	 * dropped without an error by setPropertyData.
	 */
	public void overlay(QProperty[] prop)
	{
		for (int i = 0 ; i < prop.length ; i++)
		{
			try {
				setPropertyData(prop[i].getName(),prop[i].getData());
			}
			catch (Exception err)
			{
				addProperty(prop[i]);
			}
		}
	}
	
	public void overlay(QProperties prop)
	{
		overlay(prop.getProperties());
	}
	public void transfert(QProperties prop)
	{
		transfert(prop.getProperties());
	}
/**
 * Makes these properties match propToFlush: properties whose name is not in propToFlush
 * are removed, differing values are copied and missing properties are added.
 *
 * @param propToFlush	The properties to take over
 * 								
 */	
	public void transfert(QProperty[] propToFlush)
	{
		//Check if old properties should be removed
		for (int i = (Properties==null?0:Properties.length)-1 ; i >= 0 ; i--)
		{
			// The loop runs from the end, so removeProperty, which shifts later entries down,
			// never moves an entry that has not been visited yet. Example: a table A, B, C checked
			// against A, C keeps C, removes B and keeps A, leaving A, C. A null propToFlush
			// removes everything. Entries in propToFlush with a null name never match.
			String propName = Properties[i].getName();
			boolean exist = false;
			for (int j = 0 ; j<(propToFlush==null?0:propToFlush.length) ; j++)
			{
				if (propToFlush[j].getName()!=null && propName.equals(propToFlush[j].getName()) )
				{
					exist = true;
					break;
				}
			}
			if (!exist)
				removeProperty(i);
		}
		
		if(propToFlush != null) {
			for (int i = 0 ; i < propToFlush.length ; i++)
			{
				try {
					// An unknown name makes isPropertyDataEqual throw NoSuchElementException,
					// which the catch turns into adding a copy. For IQPropertyData properties,
					// only item 1 is copied, through the indexed setter.
					if (!isPropertyDataEqual(propToFlush[i].PropertyName,propToFlush[i].PropertyData))
					{
						if(propToFlush[i].getType()==TYPE_IQPROPERTY_DATA){
							setPropertyData(propToFlush[i].PropertyName,1,propToFlush[i].getData(1));
						}
						else {
							setPropertyData(propToFlush[i].PropertyName,propToFlush[i].PropertyData);
						}
					}
				}
				catch (NoSuchElementException err)
				{
					addProperty(propToFlush[i]);
				}
			}
		}
	}
		
}
