/*
 * Holds a double property value together with a low and a high limit, addressed by flag 1 for the
 * value and by flags 2 and 3 (LIMIT_LOW, LIMIT_HIGH) for the limits. Every setData path clamps the
 * value into the limits and marks the data modified, while loadFromXML restores all three numbers
 * as stored without clamping. createControl builds an SWT text field that filters keystrokes,
 * pushes each parsable edit through setData and shows the clamped value again when focus leaves.
 * The boolean and int getters throw DataFormatException.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties;

import java.io.Serializable;
import java.util.StringTokenizer;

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

public class QDouble implements IQPropertyData,Serializable, Cloneable  {
	
	private double Value;
	private double LimitLow;
	private double LimitHigh;	
	
	private boolean Modified;
	
	public static final int LIMIT_LOW = 2;
	public static final int LIMIT_HIGH = 3;
		
	public QDouble() {
		Value = 0;
		LimitLow = 0.0;
		LimitHigh = 0.0;
		setModified( false );
	}
	
	/**
	 * The limits are set before setData so that the initial value is clamped into them;
	 * setModified then clears the flag that setData raised.
	 */
	public QDouble(double value, double limitLow, double limitHigh) {
		LimitLow = limitLow;
		LimitHigh = limitHigh;
		setData(1,value);
		setModified( false );
	}
	
	public void saveToXML(Document doc, Element parent) {
		Element element = doc.createElement("QDouble"); //$NON-NLS-1$
		element.setAttribute("LimitLow", Double.toString(LimitLow));		//$NON-NLS-1$
		element.setAttribute("LimitHigh", Double.toString(LimitHigh));		//$NON-NLS-1$
		element.setAttribute("Value", Double.toString(Value));		//$NON-NLS-1$
		parent.appendChild(element);
	}

	/**
	 * Attributes are parsed as stored, so a saved value outside its limits is kept as it is, and
	 * the last QDouble element wins; if an attribute is absent, getNamedItem returns null and the
	 * call fails.
	 */
	public void loadFromXML(NodeList nodeList) {
		
		for(int i = 0;i < nodeList.getLength(); i++) {
			Node child_node = nodeList.item(i);
			if( child_node.getNodeName().equals("QDouble") ) { //$NON-NLS-1$
				NamedNodeMap child_attributes = child_node.getAttributes();
				LimitLow = Double.parseDouble(child_attributes.getNamedItem("LimitLow").getNodeValue());//$NON-NLS-1$
				LimitHigh = Double.parseDouble(child_attributes.getNamedItem("LimitHigh").getNodeValue());//$NON-NLS-1$
				Value = Double.parseDouble(child_attributes.getNamedItem("Value").getNodeValue());//$NON-NLS-1$
			}
		}
	}	

	public void setData(int flag, double data) {
		setData(flag, new Double(data));
	}
		
	public void setData(int flag, Object data) {
		switch(flag)
		{
			case 1:
				// Value is assigned first and then clamped: with limits 0.0 to 10.0, data 12.5
				// ends as 10.0 and -1.0 ends as 0.0.
				double newValue = Value = ((Double)data).doubleValue();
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
				// Moving a limit pulls the current value inside it, so value 5.0 with a new low
				// limit of 8.0 becomes 8.0; the two limits are not checked against each other.
				LimitLow = ((Double)data).doubleValue();
				if( Value < LimitLow )
				{
					Value = LimitLow;
				}
			break;
			case 3:
				LimitHigh = ((Double)data).doubleValue();
				if( Value > LimitHigh )
				{
					Value = LimitHigh;
				}
			break;
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}
		// Reached only for flags 1 to 3, because the default case throws first.
		setModified( true );
	}

	public boolean isPropertyDataEqual(Object userValue) {
		if( userValue instanceof QDouble ) {
			return ((((QDouble)userValue).getDataDouble(1) == Value) ? true : false);	
		} else {
			return ((((Double)userValue).doubleValue() == Value) ? true : false);
		}		
	} 

	public Object getData(int flag) {
		switch(flag)
		{
			case 1:
				return new Double(Value);
			case 2:
				return new Double(LimitLow);
			case 3:
				return new Double(LimitHigh);
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	

	public double getDataDouble(int flag) {
		switch(flag)
		{
			case 1:
				return Value;
			case 2:
				return LimitLow;
			case 3:
				return LimitHigh;
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
		
	public Control createControl(Composite ctrl) {
		Text text = new Text(ctrl, SWT.SINGLE|SWT.BORDER );
		text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		text.setText(Double.toString(Value));
		text.setToolTipText("Value from " + LimitLow + " to " + LimitHigh);	//$NON-NLS-2$ //$NON-NLS-1$
		text.setLayoutData(new GridData(1796));

		text.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
			 if (e.text instanceof String) {
			 	String string = (String) e.text;
			 	// The inserted text is prefixed with "123" so that a deletion, whose inserted text
			 	// is empty, still yields one token, while any letter or listed symbol adds a
			 	// delimiter token. Typing "2.5" gives "1232.5", one token, and is allowed; "e" or
			 	// "-" gives two tokens and is rejected.
			 	StringTokenizer st=new StringTokenizer("123"+string.toLowerCase(),"abcdefghijklmnopqrstuvwxyz~!@#$%^&*()-_+=[]{};:'<>,/?|",true);	//$NON-NLS-1$ //$NON-NLS-2$
				if( st.countTokens() == 1)
				{
					e.doit = true;
				}
				else
				{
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
						// A partial entry such as "." fails to parse and is dropped here, which
						// leaves the last good value in place.
						Double.parseDouble(text.getText());
						setData(1, Double.parseDouble(text.getText()));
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
					// Replaces whatever was typed with the stored, clamped value, so "99" with
					// limits 0.0 to 10.0 shows as "10.0".
					text.setText(Double.toString(getDataDouble(1)));
				}
			}
		});

		return text;
	}
	
	public boolean getDataBoolean(int flag) {
		throw new DataFormatException("boolean not supported by QDouble"); //$NON-NLS-1$
	}

	public int getDataInt(int flag) {
		throw new DataFormatException("int not supported by QDouble"); //$NON-NLS-1$
	}	
	
	public String toString(int flag) {
		switch(flag)
		{
			case 1:
				return Double.toString(Value);
			case 2:
				return Double.toString(LimitLow);
			case 3:
				return Double.toString(LimitHigh);
			default:
				throw new java.util.NoSuchElementException("flag [ " + flag + " ]");		//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Text that does not parse is ignored, leaving every field and the Modified flag unchanged.
	 */
	public void setDataFromString(int flag, String value) {
		try {
			setData( flag, Double.parseDouble( value ) );
		} catch (NumberFormatException e1) {
		}
	}

	public boolean isModified() {
		return Modified;
	}

	public void setModified(boolean value) {
		Modified = value;
	}

	public Object clone() {
		// The constructor re-clamps the value and clears Modified, so the flag is copied
		// afterwards.
		QDouble myClone = new QDouble( Value, LimitLow, LimitHigh );
		myClone.setModified( isModified() );
		return myClone;
	}		
	
}
