/*
 * Holds an int property value with a low and a high limit, using flag 1 for the value and flags 2
 * and 3 (LIMIT_LOW, LIMIT_HIGH) for the limits. setData clamps the value into the limits and marks
 * the data modified, while loadFromXML restores the three stored numbers without clamping. Text
 * input from setDataFromString and from the SWT field built by createControl both go through
 * Integer.decode, so decimal, "0x" or "#" hex and leading-zero octal forms are all accepted. The
 * boolean and double getters throw DataFormatException.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties;

import java.io.Serializable;

import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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

public class QInteger implements IQPropertyData, Serializable, Cloneable {

	
	private int Value;
	private int LimitLow;
	private int LimitHigh;	
	
	private boolean Modified;
		
	public static final int LIMIT_LOW = 2;
	public static final int LIMIT_HIGH = 3;
		
	public QInteger() {
		Value = 0;
		LimitLow = 0;
		LimitHigh = 0;
		setModified( false );
	}
	
	/**
	 * The limits come first so that setData clamps the initial value; ParserProperties passes
	 * 40000 with limits 1000 to 100000, so it stays 40000. The flag raised by setData is then
	 * cleared.
	 */
	public QInteger(int value, int limitLow,int limitHigh) {
		LimitLow = limitLow;
		LimitHigh = limitHigh;
		setData(1,value);
		setModified( false );
	}
	
	public void saveToXML(Document doc, Element parent) {
		Element element = doc.createElement("QInteger");	//$NON-NLS-1$
		element.setAttribute("LimitLow", Integer.toString(LimitLow));	//$NON-NLS-1$
		element.setAttribute("LimitHigh", Integer.toString(LimitHigh));	//$NON-NLS-1$
		element.setAttribute("Value", Integer.toString(Value));	//$NON-NLS-1$		
		parent.appendChild(element);
	}
	
	/**
	 * The last QInteger element wins, and the parsed values are neither clamped nor flagged as
	 * modified; if an attribute is absent, getNamedItem returns null and the call fails.
	 */
	public void loadFromXML(NodeList nodeList) {
		
		for(int i = 0;i < nodeList.getLength(); i++) {
			Node child_node = nodeList.item(i);
			if( child_node.getNodeName().equals("QInteger") ) {	//$NON-NLS-1$
				NamedNodeMap child_attributes = child_node.getAttributes();
				LimitLow = Integer.parseInt(child_attributes.getNamedItem("LimitLow").getNodeValue());	//$NON-NLS-1$
				LimitHigh = Integer.parseInt(child_attributes.getNamedItem("LimitHigh").getNodeValue());	//$NON-NLS-1$
				Value = Integer.parseInt(child_attributes.getNamedItem("Value").getNodeValue());	//$NON-NLS-1$
			}
		}
	}	

	public void setData(int flag, int data)
	{
		setData(flag, new Integer(data));
	}

	public void setData(int flag, Object data)
	{
		switch(flag)
		{
			case 1:
				// With limits 5 to 5000, data 7000 stores 5000, data 2 stores 5 and data 100 stays
				// 100.
				int newValue = Value = ( (Integer)data ).intValue();
				if( newValue < LimitLow )
				{
					Value = LimitLow;
				}
				else if( newValue > LimitHigh )
				{
					Value = LimitHigh;
				}
				else
				{
					Value = newValue;
				}
			break;
			case 2:
				// Raising the low limit above the current value drags the value up to it; the two
				// limits are not checked against each other.
				LimitLow = ((Integer)data).intValue();
				if( Value < LimitLow )
				{
					Value = LimitLow;
				}
			break;
			case 3:
				LimitHigh = ((Integer)data).intValue();
				if( Value > LimitHigh )
				{
					Value = LimitHigh;
				}
			break;
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");	//$NON-NLS-1$ //$NON-NLS-2$
		}
		setModified( true );
	}
	
	/**
	 * The argument must be a QInteger or an Integer, because anything else fails the cast in the
	 * else branch.
	 */
	public boolean isPropertyDataEqual(Object userValue) {
		if( userValue instanceof QInteger) {
			return ((((QInteger)userValue).getDataInt(1) == Value) ? true : false);
        } else {
            return ((((Integer)userValue).intValue() == Value) ? true : false);
        }  
    } 

	public Object getData(int flag)
	{
		switch(flag)
		{
			case 1:
				return new Integer(Value);
			case 2:
				return new Integer(LimitLow);
			case 3:
				return new Integer(LimitHigh);
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");	//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public int getDataInt(int flag)
	{
		switch(flag)
		{
			case 1:
				return Value;
			case 2:
				return LimitLow;
			case 3:
				return LimitHigh;
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");	//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public boolean getDataBoolean(int flag) {
		throw new DataFormatException("Boolean not supported by QInteger"); //$NON-NLS-1$
	}

	public double getDataDouble(int flag) {
		throw new DataFormatException("Double not supported by QInteger"); //$NON-NLS-1$
	}

	
	public String toString(int flag)
	{
		switch(flag)
		{
			case 1:
				return Integer.toString(Value);
			case 2:
				return Integer.toString(LimitLow);
			case 3:
				return Integer.toString(LimitHigh);
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");	//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setDataFromString(int flag, String value)
	{
		try {
			 // Surrounding blanks are trimmed first, so " 0x10 " sets 16; text that decode rejects
			 // is ignored and nothing changes.
			 setData( flag,  Integer.decode( value.trim() ).intValue() );
		} catch (NumberFormatException e1) {
		}
	}

	public Control createControl(Composite ctrl) {
		Text text = new Text(ctrl, SWT.SINGLE|SWT.BORDER );
		text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		text.setText(Integer.toString(Value));
		text.setToolTipText("Value from " + LimitLow + " to " + LimitHigh);	//$NON-NLS-2$ //$NON-NLS-1$
		text.setLayoutData(new GridData(1796));

		text.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (e.text == null) {
					return;
				}

				// Builds the text as it would read after this edit by replacing the selected range
				// with the trimmed insert, so typing "a" at the end of "12" gives "12a".
				StringBuffer buf = new StringBuffer(text.getText());
				buf.replace(e.start, e.end, e.text.trim());
				String lowertext = buf.toString().trim().toLowerCase();

				// If empty or "0x" is OK.
				if (lowertext.length() != 0 && !lowertext.equals("0x")) { //$NON-NLS-1$
					// Integer.decode rejects text such as "12a" or a lone "-", which cancels the
					// keystroke.
					try {
						// Throw exception if not valid.
						Integer.decode(lowertext);
					} catch (Exception x) {
						e.doit = false;
					}
				}
			}
		});
		
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (e.widget instanceof Text) {
					Text text = (Text) e.widget;
					try {
						// Each decodable edit is stored clamped while the field keeps the raw
						// text: with limits 1000 to 100000, typing "5" stores 1000 but the field
						// still shows "5".
						int value = Integer.decode( text.getText().trim() ).intValue();
						setData(1, value);
					} catch (NumberFormatException e2) {
					}
				}
			}
		});
		
		text.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
				if (e.widget instanceof Text) {
					Text text = (Text) e.widget;
					// Shows the clamped value once focus leaves, so the "5" above becomes "1000".
					text.setText(Integer.toString(getDataInt(1)));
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
		// Modified is copied after construction because the constructor clears it.
		QInteger myClone = new QInteger( Value, LimitLow, LimitHigh );
		myClone.setModified( isModified() );
		return myClone;
	}
}
