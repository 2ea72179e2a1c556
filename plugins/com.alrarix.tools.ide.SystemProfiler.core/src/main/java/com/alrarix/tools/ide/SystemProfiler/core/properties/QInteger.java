/*
 * Holds one int property value with inclusive lower and upper limits and a modified flag; setData
 * keeps the value inside the limits. Integer flags choose the part to access: 1 for the value,
 * LIMIT_LOW and LIMIT_HIGH for the limits, and other flags throw NoSuchElementException. The three
 * numbers are saved to and loaded from the attributes of a QInteger element. createControl returns
 * an SWT text field whose verify listener refuses edits that would leave undecodable text, whose
 * modify listener stores each decodable edit through setData, and whose focus listener shows the
 * stored value when focus leaves.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties;

import java.util.NoSuchElementException;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * <p>Title: QInteger</p>
 * <p>Description: QInteger class hold all the relavent integer property
 *    information for given property. This includes the integer value
 *    itself, as well all the limits.</p>
 */
public class QInteger implements IQPropertyData, java.io.Serializable, Cloneable
{
 /**
  * Current value; setData and the constructor keep it within LimitLow and LimitHigh, while
  * loadFromXML assigns it without that check.
  */
 private int Value;
 private int LimitLow;
 private int LimitHigh;
 /**
  * Successful setData calls set this and the constructors clear it; isModified and setModified let
  * other code read and reset it.
  */
 private boolean Modified;
 /**
  * Flag values for the limits in setData, getData, getDataInt and toString; flag 1 selects the
  * value.
  */
 public final static int LIMIT_LOW   = 2;
 public final static int LIMIT_HIGH  = 3;
 
 public QInteger()
 {
  // With both limits at zero, any value set with flag 1 is clamped to 0 until the limits are
  // changed.
  Value = 0;
  LimitLow = 0;
  LimitHigh = 0;
  setModified(false);
 }
 /**
  * @param value
  * @param limitLow
  * @param limitHigh
  */
 public QInteger(int value, int limitLow, int limitHigh)
 {
  // The limits are assigned before the value so that setData clamps against them: limits 1 to 100
  // with value 250 store 100.
  LimitLow = limitLow;
  LimitHigh = limitHigh;
  setData(1, value);
  // Clears the modified flag that setData has just set, so a new object starts unmodified.
  setModified(false);
 }

 
    public void saveToXML(org.w3c.dom.Document doc, org.w3c.dom.Element parent)
    {
      // Appends one element per call, with each number in decimal so that Integer.parseInt in
      // loadFromXML can read it back.
      final org.w3c.dom.Element element = doc.createElement("QInteger");
      element.setAttribute("LimitLow", Integer.toString(LimitLow));
      element.setAttribute("LimitHigh", Integer.toString(LimitHigh));
      element.setAttribute("Value", Integer.toString(Value));
      parent.appendChild(element);
    }
    
    public void loadFromXML(org.w3c.dom.NodeList nodeList)
    {

      // Each QInteger element in the list overwrites the fields, so the last match wins, and a
      // list without one leaves the object unchanged.
      for(int i=0; i < nodeList.getLength(); i++)
      {
        final org.w3c.dom.Node child_node = nodeList.item(i);
        if( child_node.getNodeName().equals("QInteger") )
        {
          final org.w3c.dom.NamedNodeMap child_attributes = child_node.getAttributes();

          // Direct assignment skips clamping and leaves the modified flag alone; Integer.parseInt
          // accepts only decimal text and throws NumberFormatException otherwise, after earlier
          // fields from this element have been replaced.
          LimitLow = Integer.parseInt( child_attributes.getNamedItem("LimitLow").getNodeValue() );
          LimitHigh = Integer.parseInt( child_attributes.getNamedItem("LimitHigh").getNodeValue() );
          Value = Integer.parseInt( child_attributes.getNamedItem("Value").getNodeValue() );        
        }
      }
    }

    /**
     * @param flag
     * @param data
     */
    public void setData(int flag, int data)
    {
        // Boxes the primitive so the Object overload does the dispatch and clamping.
        setData(flag, new Integer(data));
    }

    /* (non-Javadoc)
     * @see IQPropertyData#setData(int, java.lang.Object)
     */
    public void setData(int flag, Object data)
    {
        // For every flag data must be an Integer; another type fails the cast with
        // ClassCastException before a field changes.
        switch (flag)
        {
            case 1:
                // Clamps to the inclusive range, testing the lower limit first: with limits 1 to
                // 100, 250 stores 100, 0 stores 1 and 42 is kept; the order of the limits is not
                // checked.
                int newValue = Value = ((Integer) data).intValue();
                if (newValue < LimitLow)
                    Value = LimitLow;
                else if (newValue > LimitHigh)
                    Value = LimitHigh;
                else
                    Value = newValue;
                break;
            case LIMIT_LOW:
                // A new limit moves the value only if the value now lies outside it: value 3 with
                // a new low of 5 becomes 5, and with a new high of 2 becomes 2.
                LimitLow = ((Integer) data).intValue();
                if (Value < LimitLow) Value = LimitLow;
                break;
            case LIMIT_HIGH:
                LimitHigh = ((Integer) data).intValue();
                if (Value > LimitHigh) Value = LimitHigh;
                break;
            default:
                throw new NoSuchElementException("flag [ " + flag + " ]");
        }
        // Only reached after a known flag and a successful cast, so failed calls leave the
        // modified flag unchanged.
        setModified(true);
    }

    /* (non-Javadoc)
     * @see IQPropertyData#isPropertyDataEqual(java.lang.Object)
     */
    public boolean isPropertyDataEqual(Object userValue)
    {
        // A QInteger argument is compared by value only, ignoring its limits; anything else must
        // be an Integer, and null or another type fails in the cast or the unboxing.
        if(userValue instanceof QInteger == true)
        {
            if(((QInteger)userValue).getDataInt(1) == Value)
                return true;
            else
                return false;
        }

        if(((Integer)userValue).intValue() == Value)
            return true;
        
        return false;
    }

    /* (non-Javadoc)
     * @see IQPropertyData#getData(int)
     */
    public Object getData(int flag)
    {
        // All three flags return a boxed Integer, so generic callers can handle the result without
        // knowing the primitive type.
        switch (flag)
        {
            case 1:
                return new Integer(Value);
            case LIMIT_LOW:
                return new Integer(LimitLow);
            case LIMIT_HIGH:
                return new Integer(LimitHigh);
            default:
                throw new NoSuchElementException("flag [ " + flag + " ]");
        }
    }
    /* (non-Javadoc)
     * @see IQPropertyData#getDataInt(int)
     */
    public int getDataInt(int flag)
    {
        switch (flag)
        {
            case 1:
                return Value;
            case LIMIT_LOW:
                return LimitLow;
            case LIMIT_HIGH:
                return LimitHigh;
            default:
                throw new NoSuchElementException("flag [ " + flag + " ]");
        }
    }
    /* (non-Javadoc)
     * @see IQPropertyData#getDataBoolean(int)
     */
    public boolean getDataBoolean(int flag)
    {
        // For this type only getDataInt and getData read values; this method and getDataDouble
        // throw DataFormatException for every flag.
        throw new org.eclipse.jface.resource.DataFormatException("Boolean not supported by QInteger");
    }
    /* (non-Javadoc)
     * @see IQPropertyData#getDataDouble(int)
     */
    public double getDataDouble(int flag)
    {
        throw new org.eclipse.jface.resource.DataFormatException("Double not supported by QInteger");
    }
    /* (non-Javadoc)
     * @see IQPropertyData#toString(int)
     */
    public String toString(int flag)
    {
        // An unmatched flag falls out of the switch to the throw below.
        switch( flag )
        {
            case 1:
                return Integer.toString(Value);
            case LIMIT_LOW:
                return Integer.toString(LimitLow);
            case LIMIT_HIGH:
                return Integer.toString(LimitHigh);
        }

        throw new NoSuchElementException("flag [ " + flag + " ]");
    }
    /* (non-Javadoc)
     * @see IQPropertyData#setDataFromString(int, java.lang.String)
     */
    public void setDataFromString(int flag, String value)
    {
        try
        {
            // Integer.decode accepts decimal, hexadecimal and leading-zero octal forms: " 0x10 "
            // stores 16 and "010" stores 8. Text it rejects is ignored without changing the value
            // or the modified flag, while an unknown flag still throws.
            setData(flag, Integer.decode(value.trim()).intValue());
        }
        catch(java.lang.NumberFormatException e)
        {
        }
    }
    /* (non-Javadoc)
     * @see IQPropertyData#createControl(org.eclipse.swt.widgets.Composite)
     */
    public org.eclipse.swt.widgets.Control createControl(Composite ctrl)
    {
        // The returned Text is tied to this object: its listeners read and write these fields for
        // as long as the widget exists.
        final Text text = new Text(ctrl, SWT.SINGLE | SWT.BORDER);
        text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
        text.setText(Integer.toString(Value));
        // The tooltip records the limits at creation time and is not refreshed when they change.
        text.setToolTipText("Value from " + LimitLow + " to " + LimitHigh);
        text.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL));
        text.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e)
            {
                // With no inserted text the event is left as SWT sent it.
                if(e.text == null)
                    return;
                
                // Builds the text the field would hold after the edit by replacing the range
                // e.start to e.end with the trimmed insertion, so the check sees the whole result
                // and not just the new characters.
                StringBuffer buf = new StringBuffer(text.getText());
                buf.replace(e.start, e.end, e.text.trim());
                String lowertext = buf.toString().trim().toLowerCase();
                // An empty field and a bare "0x" are let through as intermediate states while
                // typing; every other result must decode.
                if (lowertext.length() != 0 && !lowertext.equals("0x"))
                {
                	try
                	{
                		// Integer.decode treats a leading 0 as octal, so "08" is refused while
                		// "010" passes and later stores 8; numbers beyond the int range also fail
                		// and are refused.
                		Integer.decode(lowertext);
                	}
                	catch(Exception ex)
                	{
                		// Cancels the keystroke or paste, so the field keeps its previous text.
                		e.doit = false;
                	}
                }
            }
    
        });

        // store every parsable edit as the new value; setData clamps it to the limits
        text.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e)
            {
                if(e.widget instanceof Text)
                {
                    Text lText = (Text)e.widget;
                    try
                    {
                        // Text that does not decode, such as an empty field or "0x", throws here
                        // and leaves the stored value unchanged.
                        int value = Integer.decode(lText.getText().trim()).intValue();
                        // setData clamps and marks the object modified: typing 500 with limits 1
                        // to 100 stores 100 while the field shows 500 until focus leaves.
                        setData(1, value);
                    }
                    catch(NumberFormatException e1)
                    {
                    }
                }
            }
        });

        // when focus leaves, show the stored (clamped) value
        text.addFocusListener(new FocusListener(){
            public void focusGained(FocusEvent e)
            {
            }

            public void focusLost(FocusEvent e)
            {
                if(e.widget instanceof Text)
                {
                    Text lText = (Text)e.widget;
                    // Shows the stored value in decimal, so "0x1F" becomes "31"; setting the text
                    // fires the modify listener again, which passes the same value to setData.
                    lText.setText(Integer.toString(getDataInt(1)));
                }
            }
        });

        return text;
    }

    /* (non-Javadoc)
     * @see IQPropertyData#isModified()
     */
    public boolean isModified()
    {
        return Modified;
    }

    /* (non-Javadoc)
     * @see IQPropertyData#setModified(boolean)
     */
    public void setModified(boolean value)
    {
        Modified = value;
    }

    /**
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        // The constructor applies the clamp again and clears the modified flag, so the flag is
        // copied onto the copy afterwards.
        QInteger myClone = new QInteger(Value, LimitLow, LimitHigh);
        myClone.setModified(isModified());
        return myClone;
    }
}
