package com.alrarix.tools.ide.SystemProfiler.core.properties;

import java.io.Serializable;
import java.util.NoSuchElementException;

import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements a String Property
 * The propery value can be a String 
 * @see IQPropertyData
 */
public class QString implements IQPropertyData, Serializable , Cloneable {
/*
 * Attributes of the class 
 */
	/**
	 * QString: The value 
	 */
	protected String Value;

	/**
	 * True of the value has been modified by the setData method
	 */
	protected boolean Modified;

	/**
	 * Default constructor.
	 */
	public QString() {
		// A QString built with this constructor has a null Value. getData, toString and
		// createControl need a value set first, because new String(null) and SWT's
		// Text.setText(null) both throw.
		super();
		Value = null;
		setModified(false);
	}
	/**
	 * Constructor.
	 * @param value the String to set the Value attribute to
	 */
	public QString(String value) {
		super();
		// setData marks the property modified, so the flag is reset next to make a newly built
		// QString count as unmodified.
		setData(1,value);
		setModified(false);
	}
	/**
	 * saveToXML: This function is used to save its data in a XML format
	 * @param doc: The Document object used to call the wright methods
	 * @param parent: The element where to put the new elements
	 */
	public void saveToXML(Document doc, Element parent)
	{
		Element element = doc.createElement("QString");
		element.setAttribute("Value", Value);
		
		parent.appendChild(element);
	}
	/**
     * This function loads the data from the XML nodes
     * @param nodeList: XML nodes to read the value from
     */
	public void loadFromXML(NodeList nodeList)
	{
		Node child_node;
		NamedNodeMap child_attributes;
		// Every QString child is read in turn, so with several the last one wins. A QString
		// element without a Value attribute makes getNamedItem return null and throws
		// NullPointerException.
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			child_node = nodeList.item(i);
			if (child_node.getNodeName().equals("QString"))
			{
				child_attributes = child_node.getAttributes();
				Value = child_attributes.getNamedItem("Value").getNodeValue();
			}
		}
	} 
	/**
	 * setData: int data is not supported by this property
	 * @throws DataFormatException always
	 */
	public void setData(int flag, int data) {
		throw new DataFormatException("int not supported by QString"); 
	}	
	/**
	 * setData: Set the value of the attribute Value from a String parameter
	 * @param flag 1 selects the string value
	 * @param data the String value to set the Value attribute to
	 * @throws NoSuchElementException: flag out of range
	 */
	public void setData(int flag, Object data) {
		
		// Only flag 1 is accepted; any other flag throws before Value or Modified change.
		switch (flag) {
			case 1:
				// A non-String argument throws ClassCastException and a null one throws
				// NullPointerException, so this path never stores null.
				Value = new String((String)data);
				setModified(true);
				break;
				
			default:	
				throw new NoSuchElementException("flag [ " + flag + " ]");
		}
	}	
	/**
	 * isPropertyDataEqual
	 */
	public boolean isPropertyDataEqual(Object userValue) {
		if (userValue instanceof QString) {
			// Another QString is compared by its flag 1 string. Any other object is equal only if
			// it is an equal String, so a StringBuilder holding the same characters compares
			// false.
			return Value.equals(((QString)userValue).toString(1));
		} else {
			return Value.equals(userValue);
		}
	}

	/**
	 * getData: get the Value attribute depending on the flag value
	 * @param flag 1 selects the string value
	 * @return the stored value
	 * @throws NoSuchElementException: flag out of range
	 */
	public Object getData(int flag) {
		
		switch (flag) {
			case 1:
				return new String(Value);
				
			default:	
				throw new NoSuchElementException("flag [ " + flag + " ]");
		}
	}	
	/**
	 * getDataInt: int is not supported by this property
	 * @throws DataFormatException always
	 */
	public int getDataInt(int flag) {
			throw new DataFormatException("int not supported by QInteger"); 
	}
	/**
	 * getDataBoolean: boolean is not supported by this property
	 * @throws DataFormatException always
	 */
	public boolean getDataBoolean(int flag) {
		throw new DataFormatException("Boolean not supported by QInteger"); 
	}
	/**
	 * getDataDouble: double is not supported by this property
	 * @throws DataFormatException always
	 */
	public double getDataDouble(int flag) {
			throw new DataFormatException("Double not supported by QDouble"); 
	}
	/**
	 * toString: Return the value in the String format
	 * @param flag 1 selects the string value
	 * @return The value of the attribute depending on the flag
	 * @throws NoSuchElementException: flag out of range
	 */
	public String toString(int flag) {
			
		switch (flag) {
			case 1:
				return new String(Value);
					
			default:	
				throw new NoSuchElementException("flag [ " + flag+ " ]");
		}
	}	
	/**
	 * setDataFromString: Set the value using a String type
	 * @param flag 1 selects the string value
	 * @param value The value to set the attribute to under the String format
	 */
	public void setDataFromString(int flag, String value) {
		// This has the same flag rule and also sets the modified flag, as setData does.
		setData(flag,value);
	}
	/**
	 * createControl: Create a text field to edit the attribute
	 * @param ctrl Parent SWT control
	 * @return The text field created
	 */
	public Control createControl(Composite ctrl)
	{
		/* Create Widgets */
		Text text = new Text(ctrl, SWT.SINGLE | SWT.BORDER);
		text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		text.setText( Value );
		/* Set layout for properties panel */
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER);
		text.setLayoutData(gridData1);		
		/* Set the listeners for widgets */
		/* Set the text ModifyListener */
        text.addModifyListener(new ModifyListener() 
           {				
           	 	// Every edit writes through to Value and sets Modified, so the property changes
           	 	// before the field loses focus.
           	 	public void modifyText(ModifyEvent e) 
           	 	{					
					if(e.widget instanceof Text)
     		   		{
     		   			Text lText = (Text)e.widget;
						QString.this.setData(1, lText.getText()); 
     		   		}
           	 	}
           });
        /* Set the text FocusListener */
        text.addFocusListener(new FocusListener()
          {
			 public void focusGained(FocusEvent e)
			 {
			 }
			 // On focus loss the field is reloaded from Value, so it shows whatever the property
			 // holds at that moment.
			 public void focusLost(FocusEvent e)
			 {
				if(e.widget instanceof Text)
     		   	{
     		   		Text lText = (Text)e.widget;
						lText.setText(QString.this.Value);
     		   	}
			 }
          });
        return text;
	}
	/* 
	 * Return the Modified attribute 
	 */
	public boolean isModified() {
		return Modified;
	}
	/*
	* Set the Modified attribute
	*/
	public void setModified(boolean value) {
		Modified = value;
	}
	public Object clone()
	{
		// The String constructor clears Modified, so the source's flag is copied back afterwards.
		QString myClone = new QString( this.Value);
		myClone.setModified(isModified());
		return (Object)myClone;
	}		
}
