/*
 * Viewer filter that hides targets whose CPU differs from a given binary's architecture; the
 * binary's CPU and byte order are joined into one format string once, and select compares each
 * target's CPU against it.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.SystemHelper;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class HostViewerFilter extends ViewerFilter {
	
	String exeformat = null;
	
	public HostViewerFilter(IBinary exefile) {
		if (exefile != null) {
			exeformat = exefile.getCPU();
			// Byte order is appended for every CPU but x86, so a little-endian binary reporting
			// "arm" gives "armle", while "x86" stays as is.
			if (!exeformat.equals("x86"))
				exeformat = exeformat + (exefile.isLittleEndian()?"le":"be");
		}
	}

	/**
	 * True for these properties makes the viewer re-run the filter when connection state or CPU
	 * architecture changes; a null property always re-filters.
	 */
	public boolean isFilterProperty(Object element, String property) {
		if (property == null 
			|| property.equals("com.alrarix.tools.ide.target.ui.connection.state") 
			|| property.equals(IDataKeyList.sysCpuArch.getUniqueIdentifier()))
			return true;
		
		return false;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (exeformat == null)
			return true;
		if (element instanceof ITargetElement) {
			ITargetDataElement sys = ((ITargetElement)element).getTargetModel().getSystem();
			String cpu = SystemHelper.getCPU(sys);
			// A target with no known CPU is still shown; elements that are not targets fall
			// through and are hidden.
			if (cpu == null || cpu.length() == 0 || cpu.equals(exeformat))
				return true;
		}
		return false;
	}
}
