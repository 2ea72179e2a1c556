/*
 * Static helper that passes the connection to QDEDebugConfigUtils.supportsPriorityAndScheduling
 * and returns its answer unchanged.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.target.core.ITargetConnection;

public class QDEUILaunchUtils {

	@Deprecated
	public static boolean supportsPriorityAndScheduling(ITargetConnection conn) {
		return QDEDebugConfigUtils.supportsPriorityAndScheduling(conn);
	}

}
