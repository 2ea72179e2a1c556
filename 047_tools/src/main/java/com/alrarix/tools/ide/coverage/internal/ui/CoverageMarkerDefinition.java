/*
 * Holds one marker definition read from an extension configuration element: whether it is shown by
 * default, its label, its marker ID and an optional description text.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import org.eclipse.core.runtime.IConfigurationElement;

public class CoverageMarkerDefinition {
	static final String DEFAULT_ENABLED = "defaultShowInEditor"; //$NON-NLS-1$
	static final String LABEL = "label"; //$NON-NLS-1$
	static final String MARKER_ID = "markerID"; //$NON-NLS-1$ 
	static final String DESCRIPTION = "description"; //$NON-NLS-1$
	
	private boolean bEnabled = false;
	private String description;
	private String label;
	private String markerID;
	
	public CoverageMarkerDefinition(IConfigurationElement element){
		// The flag is true only when the attribute text equals "true", ignoring case; a missing
		// attribute gives false.
		bEnabled = new Boolean(element.getAttribute(DEFAULT_ENABLED)).booleanValue();
		label = element.getAttribute(LABEL);
		markerID = element.getAttribute(MARKER_ID);
		
		IConfigurationElement[] children = element.getChildren();
		int i;
		// Only the first child named description is used; with none, description stays null.
		for (i=0; i<children.length; i++) 	{
			if (children[i].getName().equals(DESCRIPTION)) {
				description=children[i].getValue();
				break;
			}
		}
		
	}
	
	public boolean isEnabled() {
		return bEnabled;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getMarkerID() {
		return markerID;
	}
}
