/*
 * Holds one boolean property value behind the flag-indexed IQPropertyData interface, where flag 1
 * is the only valid index and any other flag throws NoSuchElementException. The value is written
 * to and read from a QBoolean XML element. createControl builds an SWT text field that pushes each
 * edit into the value and rewrites the field when focus leaves. A Modified flag is set by every
 * accepted setData, cleared by the constructors and copied by clone, and the int and double
 * getters throw DataFormatException.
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

public class QBoolean implements IQPropertyData, Serializable, Cloneable {
	
	private boolean Value;

	/**
	 * Set to true by every flag-1 setData call, including those made from the text field; only
	 * setModified clears it.
	 */
	private boolean Modified;
	
	public QBoolean() {
		Value = false;
		setModified(false);
	}
	
	public QBoolean(boolean value) {
		// setData marks the data modified, so the next line clears the flag to make a freshly
		// built value count as unmodified.
		setData(1,value);
		setModified(false);
	}
	
	private final String PROPERTY_VALUE_KEY ="-value";	//$NON-NLS-1$
	
	public void saveToXML(Document doc, Element parent) {
		Element element = doc.createElement("QBoolean");	//$NON-NLS-1$
		Boolean b = new Boolean(Value);
		element.setAttribute("Value", b.toString());	//$NON-NLS-1$
		parent.appendChild(element);
	}

	/**
	 * Takes the value from every QBoolean element in the list, so the last one wins, and leaves
	 * the Modified flag untouched; Boolean.valueOf turns any text other than "true" (ignoring
	 * case) into false.
	 */
	public void loadFromXML(NodeList nodeList) {
		for(int i = 0;i < nodeList.getLength(); i++) {
			Node child_node = nodeList.item(i);
			if( child_node.getNodeName().equals("QBoolean") ) {	//$NON-NLS-1$
				NamedNodeMap child_attributes = child_node.getAttributes();
				Value = Boolean.valueOf(child_attributes.getNamedItem("Value").getNodeValue()).booleanValue();	//$NON-NLS-1$
			}
		}
	}	

	public void setData(int flag, boolean data) {
		setData(flag, new Boolean(data));
	}

	public void setData(int flag, Object data) {
		switch(flag)
		{
			case 1:
				// Integer input maps 0 to false and 1 to true, and any other integer throws; any
				// other type leaves Value as it was but still marks the data modified.
				if( data instanceof Boolean )
				{
					Value = ((Boolean)data).booleanValue();
				}
				else if( data instanceof Integer )
				{
					if( ((Integer)data).intValue() == 0)
						Value = false;
					else if( ((Integer)data).intValue() == 1)
						Value = true;
					else
						throw new java.util.NoSuchElementException("flag [ " + flag + " ]");			//$NON-NLS-1$ //$NON-NLS-2$
				}
				setModified(true);
			break;
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}		
	}

	/**
	 * The argument must be a QBoolean or a Boolean, because anything else fails the cast in the
	 * else branch.
	 */
	public boolean isPropertyDataEqual(Object userValue) {
		if( userValue instanceof QBoolean) {
			return ((((QBoolean)userValue).getDataBoolean(1) == Value) ? true : false);			
		} else {
			return  ((((Boolean)userValue).booleanValue() == Value) ? true : false);
		}
	}

	public Object getData(int flag) {
		switch(flag)
		{
			case 1:
				return new Boolean(Value);
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}		
	}

	public int getDataInt(int flag) {
		throw new DataFormatException("Int not supported by QBoolean"); //$NON-NLS-1$
	}

	public boolean getDataBoolean(int flag) {
		switch(flag)
		{
			case 1:
				return Value;
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");	//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public double getDataDouble(int flag) {
		throw new DataFormatException("Double not supported by QBoolean"); //$NON-NLS-1$
	}

	public String toString(int flag) {
		switch(flag)
		{
			case 1:
				Boolean b = new Boolean(Value);
				return b.toString();
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setDataFromString(int flag, String value ) {
		setData( flag, Boolean.valueOf(value) );
	}

	public Control createControl(Composite ctrl) {
		Text text = new Text(ctrl, SWT.SINGLE|SWT.BORDER );
		text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		Boolean b = new Boolean(Value);
		text.setText(b.toString());
		text.setToolTipText("true/false");		//$NON-NLS-1$
		text.setLayoutData(new GridData(1796));

		// Runs on every keystroke, so typing "tru" stores false until the final "e" makes it true,
		// and each edit marks the data modified.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (e.widget instanceof Text) {
					Text text = (Text) e.widget;
					try {
						setData(1, Boolean.valueOf(text.getText()));
					} catch (NumberFormatException e2) {
					}
				}
			}
		});
		
		text.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
			// Rewrites the field as "true" or "false", so free text such as "yes" shows as "false"
			// once focus leaves.
			public void focusLost(FocusEvent e) {
				if (e.widget instanceof Text) {
					Text text = (Text) e.widget;
					Boolean b = new Boolean( getDataBoolean(1) );
					text.setText(b.toString());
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

	/**
	 * Built through the constructor, which clears Modified, so the flag is copied afterwards.
	 */
	public Object clone() {
		QBoolean myClone = new QBoolean( Value );
		myClone.setModified( isModified() );
		return myClone;
	}
}
