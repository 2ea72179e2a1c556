package com.alrarix.tools.ide.SystemProfiler.core.properties;

import java.io.Serializable;
import java.util.NoSuchElementException;

import org.eclipse.jface.resource.DataFormatException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * QBoolean class, abstraction to the primitive Boolean
 *
 */
public class QBoolean implements IQPropertyData, Serializable, Cloneable
{	
	// data
	private boolean Value; 

	// flag to detect if this object as been modified.
	private boolean Modified;
	
	public QBoolean() 
	{
		Value = false;
		setModified(false);
	}
	public QBoolean( boolean value )
	{ 
		setData(IQPropertyData.VALUE, value);
		// setData marks the object modified, so the flag is cleared again to start unmodified.
		setModified(false);
	}
	
	/**
	 * save current value to xml
	 */
	public void saveToXML(Document xmldoc, Element xmlparent)
	{
		Element enode = xmldoc.createElement("QBoolean");
		// Stored as "true" or "false" in the Value attribute, which loadFromXML reads back.
		Boolean lValue = new Boolean(Value);
		String lValueString = lValue.toString();
		enode.setAttribute( "Value", lValueString );
		xmlparent.appendChild(enode);
	}
	
	/**
	 * load the Tag values and update the 
	 * properties object
	 */
	public void loadFromXML(NodeList nodelist)
	{
		// Nodes with other names are ignored. A QBoolean node without a Value attribute throws
		// NullPointerException.
		for (int i = 0; i< nodelist.getLength() ; i++) {
			String tmpBoolString; 
            
			Node lTnode = nodelist.item(i);
			if (lTnode.getNodeName().equals("QBoolean")) {
				NamedNodeMap attrList = lTnode.getAttributes();
				Node attr1 = attrList.getNamedItem("Value");
				tmpBoolString = attr1.getNodeValue();
				// Any text other than "true", in any case, gives false.
				Value = (Boolean.valueOf(tmpBoolString)).booleanValue();
			}
		}
	}
	
	/**
	 * Set data inside the PropertyData
	 * @param flag, the dataFlag for which to set the data
	 * @param value, the value to be assigned
	 */
	public void setData(int flag, boolean value)
	{
		// Boxing and going through the Object overload means the modified flag gets set here too.
		setData( flag, new Boolean( value ) );
	}
	
	/**
	 * Set data inside the PropertyData
	 * @param flag, the dataFlag for which to set the data
	 * @param value, the value to be assigned
	 */
	public void setData(int flag, Object value)
	{
		switch( flag )
		{
			case VALUE:  
                // An Integer 0 or 1 maps to false or true, and any other int throws. Other types,
                // including null, leave Value as it is but still mark the object modified.
                if (value instanceof java.lang.Boolean) {
                    Value = ((Boolean)value).booleanValue();
                } else if (value instanceof java.lang.Integer) {
                    // try to convert from the integer
                    if (((Integer)value).intValue() == 0) {
                        Value = false;
                    } else if (((Integer)value).intValue() == 1) {
                        Value = true;
                    } else {
                        throw new NoSuchElementException("flag [ " + flag + " ]");
                    }
                }
				// This is set on every accepted call, even when the value did not change.
				setModified(true);
				break;
			
			default: throw new NoSuchElementException("flag [ " + flag + " ]");
		}
	}
    
    /**
     * Use the data to test if the property data is equal
     * @param flag, the dataFlag for which to set the data
     * @param value, the value to be assigned
     */
    public boolean isPropertyDataEqual(Object param)
    {
        // Accepts a QBoolean or a Boolean. Any other type throws ClassCastException, and null
        // throws NullPointerException.
        if (param instanceof QBoolean) {
			boolean param_bool = ((QBoolean)param).getDataBoolean(IQPropertyData.VALUE);
            if (param_bool == Value) return true;
        } else {
			boolean param_bool = ((Boolean)param).booleanValue();
            if (param_bool == Value) return true;
        }
        return false;
    }
	
	/**
	 * Get data from the PropertiesData
	 * @param flag, the dataFlag for which to set the data
	 * @return Object, the data that was requested
	 */
	public Object getData(int flag)
	{
		switch( flag )
		{
			case VALUE: return new Boolean( Value );
			default: throw new NoSuchElementException("flag [ " + flag + " ]");
		}
	}
	
	/**
	 * return an int from this object
	 * @param flag, the data flag for the data requested
	 * @return int, the value
	 */
	public int getDataInt(int flag)
	{
		// Only boolean reads are supported. Int and double reads throw for every flag.
		throw new DataFormatException( "Int not supported by QBoolean" );
	}
	
	/**
	 * return an boolean from this object
	 * @param flag, the data flag for the data requested
	 * @return boolean, the value
	 */
	public boolean getDataBoolean(int flag)
	{
		switch(flag) {
			case VALUE: return Value;		
			default: throw new NoSuchElementException("flag [ " + flag + " ]");
		}
	}
	
	/**
	 * Return a double from this object
	 * @param flag, the data flag for the data requested
	 * @return double, the value
	 */
	public double getDataDouble(int flag)
	{
		throw new DataFormatException( "Double not supported by QBoolean" );
	}
	
	/**
	 * Return the flag as a string representation
	 * @param   flag, the dataflag for which to gets the data
	 * @return String, containing the "flag"
	 */
	public String toString(int flag)
	{
		switch(flag)
		{
			case VALUE: 
                Boolean lValue = new Boolean( Value );
                return lValue.toString();
			default: throw new NoSuchElementException("flag [ " + flag + " ]");
		}
	}
	
	/**
	 * Set the value in String form
	 * @param flag, the data flag for which to set the data
	 * @param value, the representation of the data
	 */
	public void setDataFromString(int flag, String value)
	{
        // Text other than "true" (ignoring case) stores false, so this never rejects input for
        // VALUE.
        setData( flag, Boolean.valueOf(value) ); 
	}
	
	/**
	 * Return a SWT control to enter the value
	 */
	public org.eclipse.swt.widgets.Control createControl(org.eclipse.swt.widgets.Composite parent)
	{
		final org.eclipse.swt.widgets.Text lText = new org.eclipse.swt.widgets.Text(
			parent, org.eclipse.swt.SWT.SINGLE|org.eclipse.swt.SWT.BORDER);
		lText.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_BLUE));
		Boolean lValue = new Boolean(Value);
		String lValueString = lValue.toString();
		lText.setText(lValueString);
		lText.setToolTipText("true/false");
		lText.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_CENTER|
            org.eclipse.swt.layout.GridData.FILL_HORIZONTAL|org.eclipse.swt.layout.GridData.GRAB_VERTICAL));
		
		// add listeners...
		lText.addModifyListener(new org.eclipse.swt.events.ModifyListener() {            
			public void modifyText(org.eclipse.swt.events.ModifyEvent e)
			{
				if (e.widget instanceof org.eclipse.swt.widgets.Text) {
					org.eclipse.swt.widgets.Text lTtext = (org.eclipse.swt.widgets.Text)e.widget;
					try { 
						// Each keystroke stores the parsed text and marks the object modified,
						// e.g. a partly typed "tru" stores false for now.
						setData( IQPropertyData.VALUE, Boolean.valueOf(lTtext.getText()));
					} catch( NumberFormatException e1 ) {}
				}
			}
		});
		
		lText.addFocusListener( new org.eclipse.swt.events.FocusListener() {
			public void focusGained( org.eclipse.swt.events.FocusEvent e )
			{
			}
			
			// On losing focus, the field is rewritten with the stored value, so "yes" is shown as
			// "false".
			public void focusLost( org.eclipse.swt.events.FocusEvent e )
			{
				if( e.widget instanceof org.eclipse.swt.widgets.Text) {
					org.eclipse.swt.widgets.Text lTtext = (org.eclipse.swt.widgets.Text)e.widget;
					Boolean lTvalue = new Boolean( getDataBoolean( IQPropertyData.VALUE) );
						lTtext.setText( lTvalue.toString() );
					 }
			}
		} );
			
		return lText;
	}
	
	
	/**
	 * Return if this property has changed since last saved
	 */
	public boolean isModified()
	{
		return Modified;
	}
	
	/**
	 * Set the modified state for this property
	 */
	public void setModified(boolean modified)
	{
		Modified = modified;
	}
	
	/**
	 * Return a COPY of the object 
	 * Take care of the object part that you want to make a copy of or a REFERENCE
	 */
	public Object clone(){
		// The constructor clears Modified, so the state is copied explicitly afterwards.
		QBoolean lClone = new QBoolean(Value);
		lClone.setModified( isModified() );
		return lClone;
	}
}
