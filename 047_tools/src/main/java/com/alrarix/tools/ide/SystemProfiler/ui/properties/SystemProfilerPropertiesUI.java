package com.alrarix.tools.ide.SystemProfiler.ui.properties;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SystemProfilerPropertiesUI {
	
	/**
	 * This property is set when the SystemProfilerProperties is use
	 * to create a preference page
	 */
	public static final int STYLE_PREFERENCES = 1;
	/**
	 * This property is set when the SystemProfilerProperties is use
	 * to create a dialog page
	 */
	public static final int STYLE_DIALOG = (1 << 1);
	
	protected SystemProfilerProperties properties;
	
	/** Constructor */
	public SystemProfilerPropertiesUI() {
		super();
		properties = null;
	}
	
	/**
	 * Create the controls for this properties
	 * This function uses the style attribute to improve the
	 * gui according to its location.
	 */
	public void createControls(Composite parent, SystemProfilerProperties properties, int style) {
		this.properties = properties;
		if(properties.getProperties() != null)
			createFlatArea(parent, properties, 2);
	}

	/**
	 * This method uses property.createControl(parent)
	 * The function automatically lay out the properties as flat as possible
	 */
	protected void createFlatArea(Composite parent, SystemProfilerProperties properties, int columns) {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 5;
		layout.numColumns = columns * 2;
		parent.setLayout(layout);
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(gdata);
		parent.setFont(parent.getFont());
		for(int i = 0; i < properties.getProperties().length; i++) {
			properties.getProperties()[i].createControl(parent);
		}
	}
	
	public void okPressed(SystemProfilerProperties destination) {
		destination.transfert(properties);
		try {
			destination.save(false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}
	}
}
