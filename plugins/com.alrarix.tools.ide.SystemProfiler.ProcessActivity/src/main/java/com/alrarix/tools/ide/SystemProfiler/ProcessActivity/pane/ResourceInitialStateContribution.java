/*
 * Adds one integer setting, the element activity graph type, to a property set owned by the
 * caller. contribute registers the key on the set it is given, and loadDefaults puts the value
 * back to 1, the same number passed first when the key was registered.
 */
package com.alrarix.tools.ide.SystemProfiler.ProcessActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

public class ResourceInitialStateContribution implements ISystemProfilerPropertiesContribution {

	public static final String GRAPH_TYPE  = "Element Activity Graph Type";
	
	public ResourceInitialStateContribution() {
	}

	public void contribute(SystemProfilerProperties properties) {
		properties.addProperty(GRAPH_TYPE, new QInteger(1,0,6),true);
	}
	
	public void loadDefaults(SystemProfilerProperties properties){
		properties.setPropertyData(GRAPH_TYPE, 1);
	}

}
