/*
 * A canvas that paints a text label over its background, with a light separator line along its
 * bottom edge, for use as a group heading in a list. The nested Provider creates and updates
 * headings from arbitrary group objects through their toString. getProvider hands out one shared
 * Provider. computeSize measures the label with a temporary GC so the heading is sized to its
 * text.
 */
package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.jface.IControlProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A default group heading that shows a label  
 * 
 *
 */
public class DefaultListHeader extends Canvas 
{
	/**
	 * Created on the first getProvider call and reused afterwards.
	 */
	private static Provider DEFAULT_PROVIDER;

	private static class Provider implements IControlProvider<Object, DefaultListHeader>
	{
		public DefaultListHeader createControl(Composite parent, Object group)
		{
			DefaultListHeader defaultGroupHeading = new DefaultListHeader(parent, SWT.NONE);
			updateControl(defaultGroupHeading, group);
			return defaultGroupHeading;
		}
		
		public void updateControl(DefaultListHeader defaultGroupHeading, Object group)
		{
			// A null group leaves the heading's current text unchanged.
			if (group != null)
				defaultGroupHeading.setText(group.toString());
		}
	}
	
	/**
	 * Get the default provider for the CList.
	 * @return
	 */
	public static IControlProvider<Object, DefaultListHeader> getProvider()
	{
		if (DEFAULT_PROVIDER == null)
			DEFAULT_PROVIDER = new Provider();
		
		return DEFAULT_PROVIDER;
	}
	
	private String text;
	private int labelPadding;
	private int minHeight;
	
    public DefaultListHeader(Composite parent, int style) 
    {
        super(parent, style);
        
        addPaintListener(new PaintListener() 
        {
            public void paintControl(PaintEvent e) 
            {
                DefaultListHeader.this.paintControl(e);
            }
        });        

        labelPadding = 1;
        minHeight = 5;
    }

    /**
     * Set the label to be displayed in this heading.
     * 
     * @param text
     */
    public void setText(String text)
    {
    	// No redraw or relayout is triggered here, so the new label shows up on the next paint.
    	this.text = text;
    }
    
    /**
     * Get the label displayed on this heading.
     * 
     * @return
     */
    public String getText()
    {
    	return text;
    }
    
    protected void paintControl(PaintEvent e) 
    {
    	GC gc = e.gc;
    	Point size = getSize();
    	gc.setBackground(getBackground());
    	// The whole area is cleared to the background first. The label is then drawn at the
    	// padding offset, and the separator goes on the last pixel row, y = height - 1.
    	gc.fillRectangle(0, 0, size.x, size.y);

    	if (text != null)
    	{
    		gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    		gc.setFont(getFont());
    		gc.drawString(text, labelPadding, labelPadding);    		
    	}

    	gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
    	gc.drawLine(0,size.y-1,size.x,size.y-1);
    }
    
	@Override
    public Point computeSize(int wHint, int hHint, boolean changed) 
    {
		Point result = null;
		
		if (text != null)
		{
			GC gc = new GC(this);
			gc.setFont(getFont());
			
			// For a text extent of 80x15 and a padding of 1, the result is 82x19: padding on both
			// sides of each axis, plus 2 extra rows for the separator.
			result = gc.stringExtent(text);
			result.x += labelPadding*2;
			result.y += labelPadding*2 + 2; // border space
			
			gc.dispose();
		}
		else
		{
			// Without text the heading takes no width and keeps only the minimum height of 5.
			result = new Point(0, minHeight);
		}
		
		// Hints can only enlarge the result. SWT.DEFAULT is -1, so with no hint the measured size
		// stands.
		result.x = Math.max(result.x, wHint);
		result.y = Math.max(result.y, hHint);

        return result;
    }
	
    public String toString()
    {
    	return text;
    }
}
