package com.alrarix.tools.ide.sdk.manager.core;

import java.util.Collection;

/**
 * Listener interface for receiving updates from the SDK manager
 *
 */
public interface ISDKManagerListener {

	public static enum EventType {
		REFRESH_COMPLETE,	// When a refresh completes this event is fired
		INSTALL_COMPLETE,
		UPDATE_IDE_COMPLETE
	}

	public static class Event {

		private final EventType type;
		private final Collection<IInstallableSdkComponent> componentsInstalled;
		private final Collection<IInstallableSdkComponent> componentsUninstalled;

		/**
		 * Both component collections stay null. Handlers must check for null before iterating.
		 */
		public Event(EventType type) {
			this.type = type;
			this.componentsInstalled = null;
			this.componentsUninstalled = null;
		}

		/**
		 * The collections are stored by reference, so later changes by the caller show through the
		 * getters. Either one may be null.
		 */
		public Event(EventType type, Collection<IInstallableSdkComponent> componentsInstalled, Collection<IInstallableSdkComponent> componentsUninstalled) {
			this.type = type;
			this.componentsInstalled = componentsInstalled;
			this.componentsUninstalled = componentsUninstalled;
		}

		public EventType getType() {
			return type;
		}

		/**
		 * Gets the affected components.
		 *
		 * @return the affected components, or <code>null</code> if none are
		 * applicable.
		 */
		public Collection<IInstallableSdkComponent> getComponentsInstalled() {
			return componentsInstalled;
		}

		/**
		 * Gets the affected components.
		 *
		 * @return the affected components, or <code>null</code> if none are
		 * applicable.
		 */
		public Collection<IInstallableSdkComponent> getComponentsUninstalled() {
			return componentsUninstalled;
		}

	}

	/**
	 * Notify listener of an event
	 *
	 * @param e the event
	 */
	public void handleEvent(Event e);

}
