/*
 * Describes one launch configuration for the launch tool bar, holding its provider, the
 * configuration and a chosen target. Which targets fit is left to subclasses through
 * supportsTarget, which setActive uses to pick a default from the target registry. The launch mode
 * is not stored: getActiveLaunchMode asks the debug platform's launch manager on each call.
 */
package com.alrarix.tools.ide.debug.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchMode;

/**
 * Descriptor of one launch configuration; subclasses tell which targets it can run on.
 */
public abstract class AbstractLaunchConfigurationDescriptor implements ILaunchConfigurationDescriptor {

	private final ILaunchConfigurationsProvider provider;
	private final ILaunchConfiguration configuration;
	/**
	 * Null until setActive finds a supported target or a caller sets one; setActiveLaunchTarget
	 * stores any target without checking support.
	 */
	private ITargetConnection activeTarget;

	public AbstractLaunchConfigurationDescriptor(ILaunchConfigurationsProvider provider, ILaunchConfiguration configuration) {
		this.provider = provider;
		this.configuration = configuration;
	}

	public String getName() {
		return configuration.getName();
	}

	public ILaunchConfiguration getLaunchConfiguration() {
		return configuration;
	}

	public boolean matches(ILaunchConfiguration configuration) {
		// Matching is by name, not identity, so a different handle with the same name matches;
		// null never matches.
		return configuration != null && this.configuration.getName().equals(configuration.getName());
	}

	public ILaunchConfigurationsProvider getProvider() {
		return provider;
	}

	/**
	 * Picks the first registered target this descriptor supports when it has none yet.
	 */
	public void setActive() {
		// A target that is still supported is kept, so calling this again does not reset an
		// earlier choice.
		if (activeTarget != null && supportsTarget(activeTarget))
			return;
		activeTarget = null;
		// The first supported target in registry order wins; if none is supported, activeTarget
		// stays null.
		for (ITargetConnection target : TargetCorePlugin.getDefault().getTargetRegistry().getTargets()) {
			if (supportsTarget(target)) {
				activeTarget = target;
				break;
			}
		}
	}

	public ITargetConnection getActiveLaunchTarget() {
		return activeTarget;
	}

	public void setActiveLaunchTarget(ITargetConnection target) {
		activeTarget = target;
	}

	/**
	 * The run mode when the configuration type supports it, else its first mode.
	 */
	public ILaunchMode getActiveLaunchMode() {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		try {
			if (configuration.supportsMode(ILaunchManager.RUN_MODE))
				return manager.getLaunchMode(ILaunchManager.RUN_MODE);
			for (ILaunchMode mode : manager.getLaunchModes()) {
				if (configuration.supportsMode(mode.getIdentifier()))
					return mode;
			}
		} catch (CoreException e) {
			// A deleted configuration makes supportsMode fail; that case returns null without
			// logging.
			if (configuration.exists())
				Activator.log(e);
		}
		return null;
	}
}
