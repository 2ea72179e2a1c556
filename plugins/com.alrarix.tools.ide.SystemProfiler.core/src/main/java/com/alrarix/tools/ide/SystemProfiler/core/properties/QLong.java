/*
 * Holds one long property value with inclusive lower and upper limits and a modified flag,
 * clamping the value into the limits whenever setData sets it. Integer flags choose the part to
 * access: 1 for the value, LIMIT_LOW and LIMIT_HIGH for the limits, and other flags throw
 * NoSuchElementException. The numbers are saved to and loaded from the attributes of a QLong
 * element. createControl builds an SWT text field that refuses edits leaving undecodable text,
 * stores each decodable edit through setData and shows the stored value when focus leaves;
 * getDataInt narrows the value to int.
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
 * <p>Title: QLong</p>
 * <p>Description: QLong class hold all the relavent long property
 *    information for given property. This includes the long value
 *    itself, as well all the limits.</p>
 */
public class QLong implements IQPropertyData, java.io.Serializable, Cloneable
{
 /**
  * Current value, kept within the limits by setData and the constructor but assigned unchecked by
  * loadFromXML.
  */
 private long Value;
 private long LimitLow;
 private long LimitHigh;
 /**
  * Set on every successful setData and cleared by the constructors; isModified and setModified
  * expose it.
  */
 private boolean Modified;
 /**
  * Flag values for the limits in setData, getData, getDataLong and toString; flag 1 selects the
  * value.
  */
 public final static int LIMIT_LOW   = 2;
 public final static int LIMIT_HIGH  = 3;
 
 public QLong()
 {
  // With both limits at zero, values set with flag 1 are clamped to 0 until the limits are
  // changed.
  Value = 0L;
  LimitLow = 0L;
  LimitHigh = 0L;
  setModified(false);
 }
 /**
  * @param value
  * @param limitLow
  * @param limitHigh
  */
 public QLong(long value, long limitLow, long limitHigh)
 {
  // The limits are assigned before the value so setData can clamp it: limits 0 to 1000 with value
  // 5000 store 1000.
  LimitLow = limitLow;
  LimitHigh = limitHigh;
  setData(1, value);
  // Clears the modified flag that setData has just set, so a new object starts unmodified.
  setModified(false);
 }

 
    public void saveToXML(org.w3c.dom.Document doc, org.w3c.dom.Element parent)
    {
      // Appends one element per call, writing each number in decimal so that Long.parseLong in
      // loadFromXML reads it back.
      final org.w3c.dom.Element element = doc.createElement("QLong");
      element.setAttribute("LimitLow", Long.toString(LimitLow));
      element.setAttribute("LimitHigh", Long.toString(LimitHigh));
      element.setAttribute("Value", Long.toString(Value));
      parent.appendChild(element);
    }
    
    public void loadFromXML(org.w3c.dom.NodeList nodeList)
    {

      // Each QLong element in the list overwrites the fields, so the last one wins, and a list
      // without one changes nothing.
      for(int i=0; i < nodeList.getLength(); i++)
      {
        final org.w3c.dom.Node child_node = nodeList.item(i);
        if( child_node.getNodeName().equals("QLong") )
        {
          final org.w3c.dom.NamedNodeMap child_attributes = child_node.getAttributes();

          // Direct assignment skips clamping and the modified flag; non-decimal text throws
          // NumberFormatException, after any earlier fields from this element have already been
          // replaced.
          LimitLow = Long.parseLong( child_attributes.getNamedItem("LimitLow").getNodeValue() );
          LimitHigh = Long.parseLong( child_attributes.getNamedItem("LimitHigh").getNodeValue() );
          Value = Long.parseLong( child_attributes.getNamedItem("Value").getNodeValue() );        
        }
      }      
    }

    /**
     * @param flag
     * @param data
     */
    public void setData(int flag, long data)
    {
        // Boxes the primitive so the Object overload does the dispatch and clamping.
        setData(flag, new Long(data));
    }

    /* (non-Javadoc)
     * @see IQPropertyData#setData(int, java.lang.Object)
     */
    public void setData(int flag, Object data)
    {
        // For every flag data must be a Long; an Integer or other type fails the cast with
        // ClassCastException before a field changes.
        switch (flag)
        {
            case 1:
                // Clamps to the inclusive range, lower limit first: with limits 0 to 1000, 5000
                // stores 1000, -7 stores 0 and 250 is kept; the order of the limits is not
                // checked.
                long newValue = Value = ((Long) data).longValue();
                if (newValue < LimitLow)
                    Value = LimitLow;
                else if (newValue > LimitHigh)
                    Value = LimitHigh;
                else
                    Value = newValue;
                break;
            case LIMIT_LOW:
                LimitLow = ((Long) data).longValue();
                // Moving a limit drags the value only when it falls outside: value 10 with a new
                // low of 20 becomes 20, and with a new high of 5 becomes 5.
                if (Value < LimitLow) Value = LimitLow;
                break;
            case LIMIT_HIGH:
                LimitHigh = ((Long) data).longValue();
                if (Value > LimitHigh) Value = LimitHigh;
                break;
            default:
                throw new NoSuchElementException("flag [ " + flag + " ]");
        }
        // Reached only after a known flag and a successful cast, so failed calls leave the
        // modified flag unchanged.
        setModified(true);
    }

    /* (non-Javadoc)
     * @see IQPropertyData#isPropertyDataEqual(java.lang.Object)
     */
    public boolean isPropertyDataEqual(Object userValue)
    {
        // A QLong argument is compared by value only, ignoring its limits; anything else must be a
        // Long, and null or another type fails in the cast or the unboxing.
        if(userValue instanceof QLong == true)
        {
            if(((QLong)userValue).getDataLong(1) == Value)
                return true;
            else
                return false;
        }

        if(((Long)userValue).longValue() == Value)
            return true;
        
        return false;
    }

    /* (non-Javadoc)
     * @see IQPropertyData#getData(int)
     */
    public Object getData(int flag)
    {
        // All three flags return a boxed Long, so generic callers can handle the result without
        // knowing the primitive type.
        switch (flag)
        {
            case 1:
                return new Long(Value);
            case LIMIT_LOW:
                return new Long(LimitLow);
            case LIMIT_HIGH:
                return new Long(LimitHigh);
            default:
                throw new NoSuchElementException("flag [ " + flag + " ]");
        }
    }
    /**
     * @param flag
     * @return the value or limit selected by flag
     */
    public long getDataLong(int flag)
    {
        // getDataInt narrows this result with an int cast that keeps only the low 32 bits:
        // 4294967297 becomes 1 and 2147483648 becomes -2147483648.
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
     * @see IQPropertyData#getDataInt(int)
     */
    public int getDataInt(int flag)
    {
        // cast might remove digits
        return (int)getDataLong(flag);
    }

    /* (non-Javadoc)
     * @see IQPropertyData#getDataBoolean(int)
     */
    public boolean getDataBoolean(int flag)
    {
        // For this type getDataLong, getDataInt and getData read values; this method and
        // getDataDouble throw DataFormatException for every flag.
        throw new org.eclipse.jface.resource.DataFormatException("Boolean not supported by QLong");
    }
    /* (non-Javadoc)
     * @see IQPropertyData#getDataDouble(int)
     */
    public double getDataDouble(int flag)
    {
        throw new org.eclipse.jface.resource.DataFormatException("Double not supported by QLong");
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
                return Long.toString(Value);
            case LIMIT_LOW:
                return Long.toString(LimitLow);
            case LIMIT_HIGH:
                return Long.toString(LimitHigh);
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
            // Long.decode takes decimal, hexadecimal and leading-zero octal forms: " 0x20 " stores
            // 32 and "017" stores 15. Rejected text is ignored without touching the value or the
            // modified flag, while an unknown flag still throws.
            setData(flag, Long.decode(value.trim()).longValue());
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
        // The returned Text stays tied to this object: its listeners read and write these fields
        // while the widget exists.
        final Text text = new Text(ctrl, SWT.SINGLE | SWT.BORDER);
        text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
        text.setText(Long.toString(Value));
        // The tooltip holds the limits as they are at creation and is not refreshed later.
        text.setToolTipText("Value from " + LimitLow + " to " + LimitHigh);
        text.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL));
        text.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e)
            {
                // With no inserted text the event is left as SWT sent it.
                if(e.text == null)
                    return;
                
                // Builds the text the field would hold after the edit by putting the trimmed
                // insertion in place of the range e.start to e.end, so the check sees the whole
                // result.
                StringBuffer buf = new StringBuffer(text.getText());
                buf.replace(e.start, e.end, e.text.trim());
                String lowertext = buf.toString().trim().toLowerCase();
                // An empty field and a bare "0x" pass as intermediate states while typing; every
                // other result must decode.
                if (lowertext.length() != 0 && !lowertext.equals("0x"))
                {
                	try
                	{
                		// A leading 0 means octal to Long.decode, so "09" is refused and "011"
                		// passes and later stores 9; numbers beyond the long range also fail and
                		// are refused.
                		Long.decode(lowertext);
                	}
                	catch(Exception ex)
                	{
                		// Cancels the keystroke or paste, keeping the previous text.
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
                        // and leaves the stored value as it was.
                        long value = Long.decode(lText.getText().trim()).longValue();
                        // setData clamps and marks the object modified: typing 9000 with limits 0
                        // to 1000 stores 1000 while the field shows 9000 until focus leaves.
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
                    // Shows the stored value in decimal, so "0x10" becomes "16"; setting the text
                    // fires the modify listener, which passes the same value to setData again.
                    lText.setText(Long.toString(getDataLong(1)));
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
        // The constructor reapplies the clamp and clears the modified flag, so the flag is copied
        // onto the copy afterwards.
        QLong myClone = new QLong(Value, LimitLow, LimitHigh);
        myClone.setModified(isModified());
        return myClone;
    }

}
