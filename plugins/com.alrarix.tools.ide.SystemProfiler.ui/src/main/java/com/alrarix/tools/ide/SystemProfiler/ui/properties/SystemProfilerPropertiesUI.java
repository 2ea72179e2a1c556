package com.alrarix.tools.ide.SystemProfiler.ui.properties;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This is the base class for all preferences page.
 * 
 * It simply lays out the properties as a flat grid
 * on the parent composite.
 * 
 * If you need more detailed UI, you should extends this class and
 * create your own versions of createControls method.
 */

public class SystemProfilerPropertiesUI
{
	//
	// Constants
	//
	
	public static final int STYLE_PREFERENCES 	= 1;
	/**
	 * Styles are tested with &, so each constant must stay a distinct power of two.
	 */
	public static final int STYLE_DIALOG 		= 2;
	
	// 
	// Members
	//
	
	protected SystemProfilerProperties properties = null;
	
	
	// 
	// Public methods
	//
	

	public void createControls(Composite parent, SystemProfilerProperties lProperties, int style)
	{
		properties = lProperties;
		// Without a properties array nothing is laid out.
		if(properties.getProperties() != null)
		{
			// Two properties are placed on each row.
			createFlatArea(parent, properties, 2);
		}
	}
	
	// 
	// Protected methods
	//
	
	protected void createFlatArea(Composite parent, SystemProfilerProperties lProperties, int columns)
	{

		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 5;
		// The grid gets twice the requested columns; with columns = 2 it has 4.
		layout.numColumns = columns * 2;

		parent.setLayout(layout);
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		parent.setFont(parent.getFont());

		for(int i=0; i<lProperties.getProperties().length; i++)
		{
			lProperties.getProperties()[i].createControl(parent);
		}
	}
	
	public void okPressed(SystemProfilerProperties destination)
	{
		// Values must be copied into the destination before saving, or save writes the old values.
		destination.transfert(properties);
		try
		{
			// Save errors are only printed, and the transferred values stay in the destination
			// even when writing fails.
			destination.save(false);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (FactoryConfigurationError e)
		{
			e.printStackTrace();
		}		
	}

}
