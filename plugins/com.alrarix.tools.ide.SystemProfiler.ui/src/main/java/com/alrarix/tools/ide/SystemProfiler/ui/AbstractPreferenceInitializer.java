/*
 * Registers default values for the profiler UI preferences in the plugin's preference store: 1000
 * search results, 50 trace-log results, prompting for repair, for perspective switches and for
 * opening traces after logging, in-place repair, the Summary pane, and showing previously opened
 * items.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.jface.preference.IPreferenceStore;

public class AbstractPreferenceInitializer extends org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer {
	
	@Override
	public void initializeDefaultPreferences() { 
		// Readers get these defaults only when they query these exact key strings, character for
		// character.
		IPreferenceStore store = SystemProfilerUIPlugin.getDefault().getPreferenceStore( );
		store.setDefault( "com.alrarix.tools.ide.SystemProflier.ui.MAXSEARCHRESULTS", 1000 );
		store.setDefault( "com.alrarix.tools.ide.SystemProflier.ui.MAXTRACELOGRESULTS", 50 );
		store.setDefault( "com.alrarix.tools.ide.SystemProflier.ui.REPAIRBEHAVIOUR", "prompt" ); 
		store.setDefault( "com.alrarix.tools.ide.SystemProflier.ui.REPAIRLOCATION", "inplace" ); 
		store.setDefault( "com.alrarix.tools.ide.SystemProflier.ui.PERSPECTIVESWITCH", "prompt" ); 		
		store.setDefault( "com.alrarix.tools.ide.SystemProflier.ui.OPENTRACEPOSTLOGGING", "prompt" );
		store.setDefault( "com.alrarix.tools.ide.SystemProflier.ui.DEFAULTPANE", "Summary" ); 		
		store.setDefault( "com.alrarix.tools.ide.SystemProflier.ui.SHOWPREVIOUSLYOPENED", true );
	}

}
