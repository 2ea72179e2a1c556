package com.alrarix.tools.ide.SystemProfiler.core.properties;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * IQPropertyData interface implement by each object
 * that represents data of a Property Topic inside a System Profiler Property.
 * 
 */
public interface IQPropertyData {
	
	/**
	 * The only data flag QBoolean accepts. Any other flag makes it throw NoSuchElementException.
	 */
	public final static int VALUE = 1;
	/**
	 * Save data to XML
	 */
	public void saveToXML(Document xmldoc, Element xmlparent);
	/**
	 * Reads the value back from the elements written by saveToXML. In QBoolean every matching
	 * element is applied, so the last one wins, and the modified state is left unchanged.
	 */
	public void loadFromXML(NodeList nodelist);
	
	/**
	 * Set data inside the PropertyData
	 * @param flag, the dataFlag for which to set the data
	 * @param value, the value to be assigned
	 */
	public void setData(int flag, Object data);
    
    /**
     * Use the data to test if the property data is equal
     * @param flag, the dataFlag for which to set the data
     * @param value, the value to be assigned
     */
    public boolean isPropertyDataEqual(Object data);
	
	/**
	 * Get a particular piece of data
	 * @param flag, the dataFlag for which to set the data
     * @return Object, the data that was requested
	 */
	public Object getData(int flag);
    
    /**
     * Get a particular piece of data
     * @param flag, the dataFlag for which to set the data
     * @return int, the data that was requested
     */
	public int getDataInt(int flag);
    
    /**
     * Get a particular piece of data
     * @param flag, the dataFlag for which to set the data
     * @return boolean, the data that was requested
     */
    public boolean getDataBoolean(int flag);
	
	/**
     * Get a particular piece of data
     * @param flag, the dataFlag for which to set the data
     * @return double, the data that was requested
     */
    public double getDataDouble(int flag);
	
	/**
	 * Return the flag as a string representation
     * TODO: Check to see if this is REALLY needed
	 * @param   flag, the dataFlag for which to set the data
	 * @return String, containing the "flag"
	 */
	public String toString(int flag);
	
	/**
	 * Set the value in String form
     * TODO: Check to see if this is REALLY needed
	 * @param flag, the data flag for which to set the data
	 * @param value, the representation of the data
	 */
	public void setDataFromString(int flag, String value);
	
	/**
	 * Create a control representing this data
	 * @param parent, the parent control beneath the new control will be suspended
	 */
	public Control createControl(Composite parent);
	
	/**
	 * Return if this property has changed since last saved
	 */
	public boolean isModified();
	
	/**
	 * Set the modified state for this property
	 */
	public void setModified(boolean modified);
	
	/**
	 * Return a COPY of the object 
	 * Take care of the object part that you want to make a copy of or a REFERENCE
	 */
	public Object clone();
	
}
