/*
 * Column showing the binary component name of an arc's value. It is hidden by default and 120
 * pixels wide.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcValue;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

public class BinaryField extends ProfField {
	public BinaryField(IProfViewer view) {
		super(view);
	}

	public String getColumnName() {
		return "Binary";
	}

	public int getPreferredWidth() {
		return 120;
	}

	public String getText(Object element) {
		if (element instanceof IArc) {
			try {
				ArcValue value = ((IArc) element).getValue();
				String bin = value.getBinaryName();
				if (bin != null) {
					return bin;
				}
				// A null binary name gives an empty cell rather than '?'.
				return "";
			} catch (Exception e) {
				Activator.getDefault().log(e);
			}
			// '?' here means reading the value threw; the exception has already been logged.
			// Non-arc elements also get '?'.
			return "?";
		}
		return "?";
	}

	public String getToolTipText() {
		return "Binary Component";
	}

	public boolean getDefaultEnabled() {
		return false;
	}
}
