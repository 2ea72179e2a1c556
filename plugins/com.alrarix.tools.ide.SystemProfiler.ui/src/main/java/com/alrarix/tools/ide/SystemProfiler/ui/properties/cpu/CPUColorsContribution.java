/*
 * Supplies a default colour for each of 16 CPUs in a CPUProperties set. contribute adds a Color
 * property to CPUs 0 to 15, and loadDefaults writes the same colours over the existing values. CPU
 * i takes graph colour i+1, so CPU 0 gets DEFAULT_GRAPH1_COLOR and CPU 15 gets
 * DEFAULT_GRAPH16_COLOR. Both methods cast the passed set to CPUProperties, so any other subclass
 * throws ClassCastException, and both rely on getCPU accepting indexes 0 to 15.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.utils.ui.chart.ChartEngine.DefaultColors;

import org.eclipse.swt.graphics.RGB;

public class CPUColorsContribution implements ISystemProfilerPropertiesContribution
{
	/**
	 * Key under which each CPU's colour property is added and later reset.
	 */
	public static final String CPU_COLOR = "Color";
	
	
	public void contribute(SystemProfilerProperties properties)
	{

		// The bound of 16 and this switch must stay the same as in loadDefaults, or restoring
		// defaults would set colours other than the ones contributed here.
		for (int i=0; i< 16; i++) 
		{
			RGB new_rgb = null;

			switch (i) {
		   		case 0: new_rgb = DefaultColors.DEFAULT_GRAPH1_COLOR; break;
		   		case 1: new_rgb = DefaultColors.DEFAULT_GRAPH2_COLOR; break;
		   		case 2: new_rgb = DefaultColors.DEFAULT_GRAPH3_COLOR; break;
		   		case 3: new_rgb = DefaultColors.DEFAULT_GRAPH4_COLOR; break;
		   		case 4: new_rgb = DefaultColors.DEFAULT_GRAPH5_COLOR; break;
		   		case 5: new_rgb = DefaultColors.DEFAULT_GRAPH6_COLOR; break;
		   		case 6: new_rgb = DefaultColors.DEFAULT_GRAPH7_COLOR; break;
		   		case 7: new_rgb = DefaultColors.DEFAULT_GRAPH8_COLOR; break;
		   		case 8: new_rgb = DefaultColors.DEFAULT_GRAPH9_COLOR; break;
		   		case 9: new_rgb = DefaultColors.DEFAULT_GRAPH10_COLOR; break;
		   		case 10: new_rgb = DefaultColors.DEFAULT_GRAPH11_COLOR; break;
		   		case 11: new_rgb = DefaultColors.DEFAULT_GRAPH12_COLOR; break;
		   		case 12: new_rgb = DefaultColors.DEFAULT_GRAPH13_COLOR; break;
		   		case 13: new_rgb = DefaultColors.DEFAULT_GRAPH14_COLOR; break;
		   		case 14: new_rgb = DefaultColors.DEFAULT_GRAPH15_COLOR; break;
		   		case 15: new_rgb = DefaultColors.DEFAULT_GRAPH16_COLOR; break;
		   		default: new_rgb = DefaultColors.DEFAULT_GRAPH_COLOR; break;
		   	}
			((CPUProperties)properties).getCPU(i).addProperty(CPU_COLOR, new_rgb, true);			
		}
	}

	/**
	 * Uses setPropertyData instead of addProperty, so it changes the values of the Color
	 * properties that contribute added rather than adding new ones.
	 */
	public void loadDefaults(SystemProfilerProperties properties)
	{
		for (int i=0; i< 16; i++) 
		{
			RGB new_rgb = null;

			switch (i) {
		   		case 0: new_rgb = DefaultColors.DEFAULT_GRAPH1_COLOR; break;
		   		case 1: new_rgb = DefaultColors.DEFAULT_GRAPH2_COLOR; break;
		   		case 2: new_rgb = DefaultColors.DEFAULT_GRAPH3_COLOR; break;
		   		case 3: new_rgb = DefaultColors.DEFAULT_GRAPH4_COLOR; break;
		   		case 4: new_rgb = DefaultColors.DEFAULT_GRAPH5_COLOR; break;
		   		case 5: new_rgb = DefaultColors.DEFAULT_GRAPH6_COLOR; break;
		   		case 6: new_rgb = DefaultColors.DEFAULT_GRAPH7_COLOR; break;
		   		case 7: new_rgb = DefaultColors.DEFAULT_GRAPH8_COLOR; break;
		   		case 8: new_rgb = DefaultColors.DEFAULT_GRAPH9_COLOR; break;
		   		case 9: new_rgb = DefaultColors.DEFAULT_GRAPH10_COLOR; break;
		   		case 10: new_rgb = DefaultColors.DEFAULT_GRAPH11_COLOR; break;
		   		case 11: new_rgb = DefaultColors.DEFAULT_GRAPH12_COLOR; break;
		   		case 12: new_rgb = DefaultColors.DEFAULT_GRAPH13_COLOR; break;
		   		case 13: new_rgb = DefaultColors.DEFAULT_GRAPH14_COLOR; break;
		   		case 14: new_rgb = DefaultColors.DEFAULT_GRAPH15_COLOR; break;
		   		case 15: new_rgb = DefaultColors.DEFAULT_GRAPH16_COLOR; break;
		   		default: new_rgb = DefaultColors.DEFAULT_GRAPH_COLOR; break;
		   	}
			((CPUProperties)properties).getCPU(i).setPropertyData(CPU_COLOR, new_rgb);			
		}
	}

}
