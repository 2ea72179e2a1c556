/*
 * Reports which of four actions a collection supports: dumping leaks, traces or snapshots, and
 * detaching. The string constants give property keys named after those same four queries.
 */
package com.alrarix.tools.ide.mat.core.collection;

import java.util.Properties;

public interface IDataCollectionCapabilities {
	public final String PROPERTY_CANDUMPLEAKS 		= "canDumpLeaks";    	 //$NON-NLS-1$
	public final String PROPERTY_CANDUMPTRACE 		= "canDumpTrace";   	 //$NON-NLS-1$

	public final String PROPERTY_CANDUMPSNAPSHOTS 	= "canDumpSnapshots"; 	 //$NON-NLS-1$
	public final String PROPETY_CANDETACH 			= "canDetach";    	
	
	public Properties getProperties();	
	public boolean canDumpLeaks();
	public boolean canDumpTrace();	
	public boolean canDumpSnapshots();
	public boolean canDetach();	
}
