/*
 * Column showing where a call happens, as file name plus line number. The per-element tooltip
 * gives the full file path. A line of -1 means there is no location, which gives a blank cell and
 * no tooltip.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcValue;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

import java.io.File;

public class LocationField extends ProfField {
	public LocationField(IProfViewer view) {
		super(view);
	}

	public String getColumnName() {
		return "Location";
	}

	public int getPreferredWidth() {
		return 120;
	}

	public String getText(Object element) {
		if (element instanceof IArc) {
			try {
				ArcValue value = ((IArc) element).getValue();
				if (value.getLine() == -1) {
					return "";
				}
				String filename = value.getFilename();
				
				File file = new File(filename);
				
				return file.getName()+":"+value.getLine();
			} catch (Exception e) {
				Activator.getDefault().log(e);
			}
			return "?";
		}
		return "?";
	}

	public String getToolTipText(Object element) {
		if (element instanceof IArc) {
			try {
				ArcValue value = ((IArc) element).getValue();
				if (value.getLine() == -1) {
					return null;
				}
				return value.getFilename();
			} catch (Exception e) {
				Activator.getDefault().log(e);
			}
			// Failures give no tooltip, matching the no-location case.
			return null;
		}
		return null;
	}
	
	public String getToolTipText() {
		return "Call Location";
	}
}
