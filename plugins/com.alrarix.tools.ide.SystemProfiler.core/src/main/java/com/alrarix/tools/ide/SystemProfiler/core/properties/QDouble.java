/*
 * Holds one double property value with an inclusive lower and upper limit and a modified flag, and
 * keeps the value inside the limits whenever it is set through setData. Integer flags choose the
 * part to read or write: 1 for the value, LIMIT_LOW and LIMIT_HIGH for the limits, and any other
 * flag throws NoSuchElementException. saveToXML and loadFromXML write and read the three numbers
 * as attributes of a QDouble element. createControl builds an SWT text field whose listeners
 * filter keystrokes, pass each parsable edit through setData and show the stored value again when
 * focus leaves.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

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
 * <p>Title: QDouble</p>
 * <p>Description: QDouble class hold all the relavent double property
 *    information for given property. This includes the double value
 *    itself, as well all the limits.</p>
 */
public class QDouble implements IQPropertyData, java.io.Serializable, Cloneable
{
 /**
  * Current value; setData and the constructor keep it between LimitLow and LimitHigh, but
  * loadFromXML assigns it without that check.
  */
 private double Value;
 private double LimitLow;
 private double LimitHigh;
 /**
  * Every successful setData call sets this and the constructors clear it; other code reads and
  * resets it through isModified and setModified.
  */
 private boolean Modified;

 /**
  * Flag values for the limits in setData, getData, getDataDouble and toString; flag 1 selects the
  * value itself.
  */
 public final static int LIMIT_LOW   = 2;
 public final static int LIMIT_HIGH  = 3;
 
 public QDouble()
 {
  // All three numbers start at zero, so until the limits are widened any value set with flag 1 is
  // clamped to 0.0.
  Value = 0.0;
  LimitLow = 0.0;
  LimitHigh = 0.0;
  setModified(false);
 }

 /**
  * @param value
  * @param limitLow
  * @param limitHigh
  */
 public QDouble(double value, double limitLow, double limitHigh)
 {
  // The limits are stored before the value so that setData can clamp against them; for example,
  // limits 0.0 to 10.0 with value 12.5 store 10.0.
  LimitLow = limitLow;
  LimitHigh = limitHigh;
  setData( 1, value );
  // setData has just marked the object modified, so the flag is cleared to leave a newly built
  // object unmodified.
  setModified(false);
 }

 
    public void saveToXML(org.w3c.dom.Document doc, org.w3c.dom.Element parent)
    {
      // Each call appends one child element; the numbers are written with Double.toString, which
      // Double.parseDouble in loadFromXML reads back.
      final org.w3c.dom.Element element = doc.createElement("QDouble");     

      element.setAttribute("LimitLow", Double.toString(LimitLow));
      element.setAttribute("LimitHigh", Double.toString(LimitHigh));
      element.setAttribute("Value", Double.toString(Value));
      parent.appendChild(element);
    }
    
    public void loadFromXML(org.w3c.dom.NodeList nodeList)
    {
      // Every node in the list is scanned and each QDouble element overwrites the fields, so with
      // several matches the last one wins, and with none the object stays unchanged.
      for(int i=0; i < nodeList.getLength(); i++)
      {
        final org.w3c.dom.Node child_node = nodeList.item(i);
        if( child_node.getNodeName().equals("QDouble") )
        {
          final org.w3c.dom.NamedNodeMap child_attributes = child_node.getAttributes();

          // The fields are assigned directly, not through setData, so they are neither clamped nor
          // counted as a modification; an unparsable attribute throws NumberFormatException after
          // any earlier fields in this element are already replaced.
          LimitLow = Double.parseDouble( child_attributes.getNamedItem("LimitLow").getNodeValue() );
          LimitHigh = Double.parseDouble( child_attributes.getNamedItem("LimitHigh").getNodeValue() );
          Value = Double.parseDouble( child_attributes.getNamedItem("Value").getNodeValue() );        
        }
      }      
    }

    /**
     * @param flag
     * @param data
     */
    public void setData(int flag, double data)
    {
        // Boxes the primitive so that the Object overload does the flag dispatch and the clamping.
        setData(flag, new Double(data));
    }

    /* (non-Javadoc)
     * @see IQPropertyData#setData(int, java.lang.Object)
     */
    public void setData(int flag, Object data)
    {
        // For every flag data must be a Double; any other type fails the cast with
        // ClassCastException before a field changes.
        switch (flag)
        {
            case 1:
                // Clamps to the inclusive range, checking the lower limit first: with limits 0.0
                // to 10.0, 15.0 stores 10.0, -3.0 stores 0.0 and 4.5 is kept; the order of the two
                // limits is not checked.
                double newValue = Value = ((Double) data).doubleValue();
                if (newValue < LimitLow)
                    Value = LimitLow;
                else if (newValue > LimitHigh)
                    Value = LimitHigh;
                else
                    Value = newValue;
                break;
            case LIMIT_LOW:
                // Moving a limit pulls the value along only when the value falls outside it: with
                // value 3.0, a new low of 5.0 raises it to 5.0, while a new low of 1.0 leaves it
                // alone.
                LimitLow = ((Double) data).doubleValue();
                if (Value < LimitLow) Value = LimitLow;
                break;
            case LIMIT_HIGH:
                LimitHigh = ((Double) data).doubleValue();
                if (Value > LimitHigh) Value = LimitHigh;
                break;
            default:
                throw new NoSuchElementException("flag [ " + flag + " ]");
        }
        // Reached only after a known flag and a successful cast, so an unknown flag or a wrong
        // type leaves the modified flag as it was.
        setModified(true);
    }

    /* (non-Javadoc)
     * @see IQPropertyData#isPropertyDataEqual(java.lang.Object)
     */
    public boolean isPropertyDataEqual(Object userValue)
    {
        // Another QDouble is compared by its value only, not its limits; any other argument must
        // be a Double, and null or another type ends in an exception from the cast or the
        // unboxing.
        if(userValue instanceof QDouble == true)
        {
            if(((QDouble)userValue).getDataDouble(1) == Value)
                return true;
            else
                return false;
        }

        // The comparison uses ==, so NaN never matches and 0.0 matches -0.0.
        if(((Double)userValue).doubleValue() == Value)
            return true;
        
        return false;
    }

    /* (non-Javadoc)
     * @see IQPropertyData#getData(int)
     */
    public Object getData(int flag)
    {
        // Every flag returns a boxed Double, which callers such as a generic property view can
        // handle without knowing the primitive type.
        switch (flag)
        {
            case 1:
                return new Double(Value);
            case LIMIT_LOW:
                return new Double(LimitLow);
            case LIMIT_HIGH:
                return new Double(LimitHigh);
            default:
                throw new NoSuchElementException("flag [ " + flag + " ]");
        }
    }
    /* (non-Javadoc)
     * @see IQPropertyData#getDataDouble(int)
     */
    public double getDataDouble(int flag)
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
     * @see IQPropertyData#createControl(org.eclipse.swt.widgets.Composite)
     */
    public org.eclipse.swt.widgets.Control createControl(Composite ctrl)
    {
        // The returned Text stays bound to this object: its listeners write into and read from
        // these fields for as long as the widget exists.
        final Text text = new Text(ctrl, SWT.SINGLE | SWT.BORDER);
        text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
        text.setText(Double.toString(Value));
        // The tooltip shows the limits as they are when the control is built; later limit changes
        // do not update it.
        text.setToolTipText("Value from " + LimitLow + " to " + LimitHigh);
        text.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL));

        text.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e)
            {
                // The "123" prefix gives the tokenizer a token even for an empty insertion such as
                // a deletion, and returned delimiters make each letter or listed symbol a token of
                // its own. Any count above one therefore means the inserted text holds such a
                // character: "5" gives "1235", one token, and is accepted; "e" gives "123" and
                // "e", two tokens, and is refused. Only the inserted text is checked, not the
                // whole field.
                StringTokenizer tokenizer = 
                    new StringTokenizer("123" + e.text.toLowerCase(), 
                                    "abcdefghijklmnopqrstuvwxyz~!@#$%^&*()-_+=[]{};:\'<>,/?|", 
                                    true);
                if (tokenizer.countTokens() == 1)
                    e.doit = true;
                else
                    e.doit = false;
            }
    
        });
    
        // store every parsable edit as the new value
        text.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e)
            {
                if(e.widget instanceof Text)
                {
                    Text lText = (Text)e.widget;
                    try
                    {
                        // The first parse only tests the text; if it throws, setData is skipped
                        // and the stored value stays, so partial text such as an empty field or a
                        // lone period is allowed.
                        Double.parseDouble(lText.getText());
                        // setData clamps and marks the object modified: typing 25 with limits 0 to
                        // 10 stores 10.0 while the field still shows 25 until focus leaves.
                        setData(1, Double.parseDouble(lText.getText()));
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
                    // Rewriting the field fires the modify listener again; that parse succeeds and
                    // passes the same value to setData, which marks the object modified.
                    lText.setText(Double.toString(getDataDouble(1)));
                }
            }
        });
        
        return text;
    }
    /* (non-Javadoc)
     * @see IQPropertyData#getDataBoolean(int)
     */
    public boolean getDataBoolean(int flag)
    {
        // For this type only getDataDouble and getData read values; this method and getDataInt
        // throw DataFormatException for every flag.
        throw new org.eclipse.jface.resource.DataFormatException("boolean not supported by QDouble");
    }
    /* (non-Javadoc)
     * @see IQPropertyData#getDataInt(int)
     */
    public int getDataInt(int flag)
    {
        throw new org.eclipse.jface.resource.DataFormatException("int not supported by QDouble");
    }
    /* (non-Javadoc)
     * @see IQPropertyData#toString(int)
     */
    public String toString(int flag)
    {
        // A flag outside the three cases leaves the switch and reaches the throw below.
        switch( flag )
        {
            case 1:
                return Double.toString(Value);
            case LIMIT_LOW:
                return Double.toString(LimitLow);
            case LIMIT_HIGH:
                return Double.toString(LimitHigh);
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
            // Text that Double.parseDouble rejects is ignored, leaving the value and the modified
            // flag unchanged; an unknown flag still throws from setData.
            setData(flag, Double.parseDouble(value));
        }
        catch (java.lang.NumberFormatException ex)
        {
        }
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
        // Building the copy through the constructor applies the clamp again and clears the
        // modified flag, so the flag is copied afterwards.
        QDouble myClone = new QDouble(Value, LimitLow, LimitHigh);
        myClone.setModified(isModified());
        return myClone;
    }
}
