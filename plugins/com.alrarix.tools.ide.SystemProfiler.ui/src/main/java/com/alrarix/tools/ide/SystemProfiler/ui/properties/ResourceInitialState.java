/*
 * Property set for a saved view state: presets name, pane name, two visibility flags, and four
 * long bounds for accessor and selection ranges, where -1 means unset. initialize registers each
 * key with a default value, and loadDefaults puts the same values back. validate checks a state
 * against the registered Panes and Presets extensions and a time range, and resets the whole state
 * to defaults at the first failed check.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ResourceInitialState extends SystemProfilerProperties {
	
	public static final String PROPERTIES_ID 				= "com.alrarix.tools.ide.SystemProfiler.ui.properties.ResourceInitialState";

	public static final String PRESETS_NAME 				= "Presets name";
	public static final String PANE_NAME 					= "Pane Name";
	public static final String IPC_VISIBLE 					= "IPC Visible";
	public static final String EVENT_LABELS_VISIBLE 		= "Event Labels Visible";
	public static final String ACCESSOR_START 				= "Accessor Start";
	public static final String ACCESSOR_END 				= "Accessor End";
	public static final String SELECTION_START 				= "Selection Start";
	public static final String SELECTION_END 				= "Selection End";

	public ResourceInitialState() {
		super();
	}
	
	/**
	 * The values here match loadDefaults; a changed default must change in both places.
	 */
	public void initialize() {
		addProperty(PRESETS_NAME, "Neutrino", true);
		addProperty(PANE_NAME, "Timeline", true);
		addProperty(IPC_VISIBLE, false, true);
		addProperty(EVENT_LABELS_VISIBLE, false, true);
		addProperty(ACCESSOR_START, -1L, true);
		addProperty(ACCESSOR_END, -1L, true);		
		addProperty(SELECTION_START, -1L, true);
		addProperty(SELECTION_END, -1L, true);
	}
	
	public void loadDefaults() {
		setPropertyData(PRESETS_NAME, "Neutrino");
		setPropertyData(PANE_NAME, "Timeline");
		setPropertyData(IPC_VISIBLE, false);
		setPropertyData(EVENT_LABELS_VISIBLE, false);
		setPropertyData(ACCESSOR_START, -1L);
		setPropertyData(ACCESSOR_END, -1L);
		setPropertyData(SELECTION_START, -1L);
		setPropertyData(SELECTION_END, -1L);
	}
	
	/**
	 * The checks run in order and stop at the first failure, and each failure resets every
	 * property, not just the bad one. With start 100 and end 500, an accessor start of 50 resets
	 * everything, and -1 passes.
	 */
	public static void validate(SystemProfilerProperties initialState, long start, long end) {
		boolean found = false;
		
		/* Test if the pane name is ok */
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(SystemProfilerUIPlugin.PLUGIN_ID, "Panes");
		IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
		for(int i = 0; i < elements.length; i++)
			if(((String) initialState.getPropertyData(PANE_NAME)).equals(elements[i].getAttribute("name"))) { 
				found = true;
				break;
			}
		if(!found) {
			initialState.loadDefaults();
			return;
		}
		
		/* Test if the presets name is ok */
		found = false;
		// Presets are looked up in the core plugin's Presets extension point in the same way.
		extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core", "Presets");
		elements = extensionPoint.getConfigurationElements();
		for(int i = 0; i < elements.length; i++)
			if(((String) initialState.getPropertyData(PRESETS_NAME)).equals(elements[i].getAttribute("name"))) {
				found = true;
				break;
			}
		if(!found) {
			initialState.loadDefaults();
			return;
		}
		 
		/* Test if the Accessor Start range is ok */
		if(initialState.getPropertyDataLong(ACCESSOR_START) < start && initialState.getPropertyDataLong(ACCESSOR_START) != -1) {
			initialState.loadDefaults();
			return;
		}
		
		/* Test if the Accessor End range is ok */
		if(initialState.getPropertyDataLong(ACCESSOR_END) > end && initialState.getPropertyDataLong(ACCESSOR_END) != -1) {
			initialState.loadDefaults();
			return;
		}
		
		/* Test if the selection start range is ok */
		if(initialState.getPropertyDataLong(SELECTION_START) < start&& initialState.getPropertyDataLong(SELECTION_START) != -1) {
			initialState.loadDefaults();
			return;
		}
		
		/* Test if the selection end range is ok */
		if(initialState.getPropertyDataLong(SELECTION_END) > end && initialState.getPropertyDataLong(SELECTION_END) != -1) {
			initialState.loadDefaults();
			return;
		}
	}
}
