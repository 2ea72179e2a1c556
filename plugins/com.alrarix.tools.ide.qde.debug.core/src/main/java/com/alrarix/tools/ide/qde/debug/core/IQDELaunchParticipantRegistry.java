/*
 * Holds one shared registry, INSTANCE, that creates the participants from the extension point on
 * the first getParticipants call and returns the same list after that. Synchronization makes that
 * first load run once even with concurrent callers. A contribution whose class fails to be created
 * is logged and skipped, so the list can be shorter than the contributions.
 */
package com.alrarix.tools.ide.qde.debug.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The launch participants contributed to the
 * <code>com.alrarix.tools.ide.qde.debug.core.launchParticipants</code> extension point.
 */
public interface IQDELaunchParticipantRegistry {

	IQDELaunchParticipantRegistry INSTANCE = new IQDELaunchParticipantRegistry() {
		private List<IQDELaunchParticipant> participants;

		public synchronized Iterable<IQDELaunchParticipant> getParticipants() {
			if (participants == null) {
				participants = new ArrayList<IQDELaunchParticipant>();
				for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
						QDEDebugCorePlugin.PLUGIN_ID, "launchParticipants")) { //$NON-NLS-1$
					try {
						participants.add((IQDELaunchParticipant) element.createExecutableExtension("class")); //$NON-NLS-1$
					} catch (CoreException e) {
						QDEDebugCorePlugin.log(e);
					}
				}
			}
			return participants;
		}
	};

	Iterable<IQDELaunchParticipant> getParticipants();
}
