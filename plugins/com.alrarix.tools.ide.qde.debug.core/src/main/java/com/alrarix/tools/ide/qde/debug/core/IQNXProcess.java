/*
 * Process model for the debug framework that also exposes its target launch service.
 */
package com.alrarix.tools.ide.qde.debug.core;

import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import org.eclipse.debug.core.model.IProcess;

public interface IQNXProcess extends IProcess {
	public TargetServiceLaunch getTargetLaunch();
}
