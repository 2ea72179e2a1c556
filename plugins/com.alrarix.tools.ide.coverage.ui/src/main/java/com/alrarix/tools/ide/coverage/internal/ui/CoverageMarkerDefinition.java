/*
 * Holds one marker definition read from an extension configuration element. The constructor copies
 * the enabled flag, the label and the marker id attributes, plus the text of the first description
 * child. The getters return those values unchanged.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import org.eclipse.core.runtime.IConfigurationElement;

public class CoverageMarkerDefinition {
	static final String DEFAULT_ENABLED = "defaultShowInEditor"; //$NON-NLS-1$
	static final String LABEL = "label"; //$NON-NLS-1$
	static final String MARKER_ID = "markerID";	 //$NON-NLS-1$
	static final String DESCRIPTION = "description"; //$NON-NLS-1$
	
	private boolean bEnabled = false;
	private String description;
	private String label;
	private String markerID;
	
	public CoverageMarkerDefinition(IConfigurationElement element) {
		// Boolean.valueOf yields true only for the text "true", ignoring case, so a missing or
		// different attribute leaves the marker disabled.
		bEnabled = Boolean.valueOf(element.getAttribute(DEFAULT_ENABLED)).booleanValue();
		label = element.getAttribute(LABEL);
		markerID = element.getAttribute(MARKER_ID);
		
		IConfigurationElement []childs = element.getChildren();
		
		// Only the first child named description is used, and if there is none, description stays
		// null.
		for(int i=0; i< childs.length; i++){
			if(childs[i].getName().equals(DESCRIPTION)){
				description = childs[i].getValue();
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
