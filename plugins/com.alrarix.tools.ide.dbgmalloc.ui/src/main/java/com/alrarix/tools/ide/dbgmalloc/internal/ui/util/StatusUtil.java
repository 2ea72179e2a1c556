package com.alrarix.tools.ide.dbgmalloc.internal.ui.util;

import org.eclipse.core.runtime.IStatus;

/**
 * Status helpers of the memory analysis UI.
 */
public class StatusUtil {

	/**
	 * Returns the most severe of the statuses (the first of equal ones), or null for none.
	 */
	public static IStatus getMostSevere(IStatus[] status) {
		IStatus max = null;
		for (int i = 0; i < status.length; i++) {
			if (status[i] != null && (max == null || status[i].getSeverity() > max.getSeverity())) {
				max = status[i];
			}
		}
		return max;
	}
}
