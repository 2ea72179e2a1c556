/*
 * Declares the base-target registry: one shared instance, lookup by name, addition with optional
 * type and debug hostname, removal, a default target, and listeners told of additions, removals,
 * changes and default changes.
 */
package com.alrarix.tools.bbt.core.targets.impl;

import com.alrarix.tools.bbt.internal.core.targets.impl.BaseTargetManager;

import java.util.Collection;

public interface IBaseTargetManager {
	/**
	 * Created when the interface is first initialized, so all callers share one BaseTargetManager.
	 */
	IBaseTargetManager INSTANCE = new BaseTargetManager();

	Collection<IBaseTarget> getTargets();

	IBaseTarget getTarget(String name);

	IBaseTarget addTarget(String name, String host);
	
	IBaseTarget addTarget(String name, String host, String debugHostname);

	IBaseTarget addTarget(String name, String host, String type, String debugHostname);
	
	void removeTarget(IBaseTarget target);

	IBaseTarget getDefaultTarget();

	void setDefaultTarget(IBaseTarget target);

	void addListener(Listener listener);

	void removeListener(Listener listener);

	public interface Listener {
		void targetAdded(IBaseTarget target);

		void targetRemoved(IBaseTarget target);

		void targetChanged(IBaseTarget target);

		void defaultTargetChanged(IBaseTarget target);
	}
}
