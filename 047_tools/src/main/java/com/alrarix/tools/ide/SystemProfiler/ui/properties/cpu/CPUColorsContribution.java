/*
 * Gives the CPUs with ids 0 through 7 a colour property under the "Color" key, taking the eight
 * graph colours in order, so CPU id 3 gets the fourth. contribute adds the entry with addProperty,
 * and loadDefaults writes the same colours back with setPropertyData. Both cast the passed object
 * to CPUProperties and look each CPU up by id, so a missing id from 0 to 7 raises
 * NoSuchElementException from getCPU.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.DefaultColors;

import org.eclipse.swt.graphics.RGB;

public class CPUColorsContribution implements ISystemProfilerPropertiesContribution {

	/**
	 * Key shared by contribute and loadDefaults, so that the default values land on the same entry
	 * that was contributed.
	 */
	public static final String CPU_COLOR = "Color"; //$NON-NLS-1$
	
	public CPUColorsContribution() {
	}
	
	public void contribute(SystemProfilerProperties systemProfilerProperties) {
		// The loop index is passed to getCPU as a CPU id, not as an array position, so it depends
		// on the ids CPUProperties assigns.
		for(int i=0;i<8;i++) {
			
			RGB new_rgb = null;
			switch(i) {
				case 0:
					new_rgb = DefaultColors.DEFAULT_GRAPH1_COLOR;
					break;
				case 1:
					new_rgb = DefaultColors.DEFAULT_GRAPH2_COLOR;
					break;
				case 2:
					new_rgb = DefaultColors.DEFAULT_GRAPH3_COLOR;
					break;
				case 3:
					new_rgb = DefaultColors.DEFAULT_GRAPH4_COLOR;
					break;
				case 4:
					new_rgb = DefaultColors.DEFAULT_GRAPH5_COLOR;
					break;
				case 5:
					new_rgb = DefaultColors.DEFAULT_GRAPH6_COLOR;
					break;
				case 6:
					new_rgb = DefaultColors.DEFAULT_GRAPH7_COLOR;
					break;
				case 7:
					new_rgb = DefaultColors.DEFAULT_GRAPH8_COLOR;
					break;
				default:
					new_rgb = DefaultColors.DEFAULT_GRAPH_COLOR;
					break;
			}
			((CPUProperties)systemProfilerProperties).getCPU(i).addProperty(CPU_COLOR,new_rgb, true);
		}
	}

	/**
	 * Uses the same id-to-colour mapping as contribute, but calls setPropertyData on each CPU's
	 * colour entry instead of adding it.
	 */
	public void loadDefaults(SystemProfilerProperties systemProfilerProperties) {
		for(int i=0;i<8;i++) {
			
			RGB new_rgb = null;
			switch(i) {
				case 0:
					new_rgb = DefaultColors.DEFAULT_GRAPH1_COLOR;
					break;
				case 1:
					new_rgb = DefaultColors.DEFAULT_GRAPH2_COLOR;
					break;
				case 2:
					new_rgb = DefaultColors.DEFAULT_GRAPH3_COLOR;
					break;
				case 3:
					new_rgb = DefaultColors.DEFAULT_GRAPH4_COLOR;
					break;
				case 4:
					new_rgb = DefaultColors.DEFAULT_GRAPH5_COLOR;
					break;
				case 5:
					new_rgb = DefaultColors.DEFAULT_GRAPH6_COLOR;
					break;
				case 6:
					new_rgb = DefaultColors.DEFAULT_GRAPH7_COLOR;
					break;
				case 7:
					new_rgb = DefaultColors.DEFAULT_GRAPH8_COLOR;
					break;
				default:
					new_rgb = DefaultColors.DEFAULT_GRAPH_COLOR;
					break;
			}
			((CPUProperties)systemProfilerProperties).getCPU(i).setPropertyData(CPU_COLOR,new_rgb);
		}
	}
}
