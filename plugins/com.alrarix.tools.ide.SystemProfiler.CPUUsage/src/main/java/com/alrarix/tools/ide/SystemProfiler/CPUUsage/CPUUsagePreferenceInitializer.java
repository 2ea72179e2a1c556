/*
 * Registers default values for the chart type and table format preferences that the CPU usage
 * preference page reads and writes; 12 matches the value that page attaches to its Area Chart
 * entry.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage;

import com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane.CPUUsageLabelProvider;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class CPUUsagePreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store= CPUUsagePlugin.getDefault().getPreferenceStore();	               
        store.setDefault("cpuUsageChartType", 12);
        store.setDefault("cpuUsageTableFormat", CPUUsageLabelProvider.DISPLAY_TIME); 
	}
}
