/*
 * Holds a single String property value under flag 1, the only flag accepted; any other flag throws
 * NoSuchElementException. The value is saved and loaded as the Value attribute of a QString XML
 * element and is copied in and out with new String. createControl builds an SWT text field that
 * writes every edit straight into the value. Numeric and boolean access throws
 * DataFormatException, and a Modified flag records each setData call.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties;

import java.io.Serializable;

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

public class QString implements IQPropertyData,Serializable, Cloneable {
	
	private String Value;
	
	private boolean Modified;
	
	public QString() {
		// Stays null until setData or loadFromXML runs, and getData, toString, isPropertyDataEqual
		// and createControl all use it, so a value should be set before calling them.
		Value = null;
		setModified( false );
	}
		
	/**
	 * The argument must be a non-null String, because setData casts it and copies it; the Modified
	 * flag raised there is then cleared.
	 */
	public QString(String value) {
		setData(1,value);
		setModified( false );
	}
	
	public void saveToXML(Document doc, Element parent) {
		Element element = doc.createElement("QString");	//$NON-NLS-1$
		element.setAttribute("Value", Value);	//$NON-NLS-1$
		parent.appendChild(element);
	}

	/**
	 * Takes the Value attribute of each QString element, so the last one wins, and leaves the
	 * Modified flag untouched.
	 */
	public void loadFromXML(NodeList nodeList) {
		
		for(int i = 0;i < nodeList.getLength(); i++) {
			Node child_node = nodeList.item(i);
			if( child_node.getNodeName().equals("QString") ) {	//$NON-NLS-1$
				NamedNodeMap child_attributes = child_node.getAttributes();
				Value = child_attributes.getNamedItem("Value").getNodeValue();	//$NON-NLS-1$
			}
		}
	}	

	public void setData(int flag, int data) {
		throw new DataFormatException("int not supported by QString");		//$NON-NLS-1$
	}
		
	public void setData(int flag, Object data) {
		switch(flag)
		{
			case 1:
				Value = new String( (String)data);
			break;
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}
		setModified( true );
	}

	/**
	 * Compares with String.equals, so a QString argument matches on its text and any other object
	 * matches only an equal String.
	 */
	public boolean isPropertyDataEqual(Object userValue) {
		if( userValue instanceof QString ) {
			return Value.equals(((QString)userValue).toString(1));	
		} else {
			return Value.equals(userValue);
		}		
	} 

	public Object getData(int flag) {
		switch(flag)
		{
			case 1:
				return new String(Value);
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	
	public int getDataInt(int flag) {
		throw new DataFormatException("int not supported by QInteger"); //$NON-NLS-1$
	}
	
	public boolean getDataBoolean(int flag) {
		throw new DataFormatException("Boolean not supported by QInteger"); //$NON-NLS-1$
	}
	
	public double getDataDouble(int flag) {
		throw new DataFormatException("Double not supported by QDouble"); //$NON-NLS-1$
	}
		
	public String toString(int flag) {
		switch(flag)
		{
			case 1:
				return new String(Value);
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setDataFromString(int flag, String value ) {
		setData( flag, value );
	}
	
	public Control createControl(Composite ctrl) {
		Text text = new Text(ctrl, SWT.SINGLE|SWT.BORDER );
		text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		text.setText(Value);
		text.setLayoutData(new GridData(1796));

		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (e.widget instanceof Text) {
					Text text = (Text) e.widget;
					// Every keystroke replaces Value with the full field text and marks the data
					// modified; nothing is checked, so an empty field stores an empty string.
					setData(1, text.getText() );
				}
			}
		});
		
		text.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
				if (e.widget instanceof Text) {
					Text text = (Text) e.widget;
					// After the modify listener has run, Value already mirrors the field, so this
					// rewrite shows the same text.
					text.setText(Value);
				}
			}
		});

		return text;
	}

	public boolean isModified() {
		return Modified;
	}

	public void setModified(boolean value) {
		Modified = value;
	}

	public Object clone() {
		QString myClone = new QString( Value );
		myClone.setModified( isModified() );
		return myClone;
	}
}
