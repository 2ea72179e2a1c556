/*
 * Maps each trace event provider to the UI manager contributed for it. The shared Impl reads every
 * element of the traceEventUIManagers extension point in its constructor and fills a map keyed by
 * event provider id. getManager then looks up provider.getId() in that map.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.utils.RegistryReader;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public interface ITraceEventUIManagerRegistry {

	/**
	 * Built when the interface is first initialized, so reading the extension registry happens on
	 * that first access.
	 */
	ITraceEventUIManagerRegistry INSTANCE = new Impl();

	public ITraceEventUIManager getManager(ITraceEventProvider provider);

	class Impl implements ITraceEventUIManagerRegistry {
		private static final String EXT_PT = "traceEventUIManagers"; //$NON-NLS-1$
		private static final String E_UI_MANAGER = "uiManager"; //$NON-NLS-1$
		private static final String A_CLASS = "class"; //$NON-NLS-1$
		private static final String A_ID = "id"; //$NON-NLS-1$
		private static final String A_EVENT_PROVIDER = "eventProvider"; //$NON-NLS-1$

		private final Map<String, UIManagerDescriptor> managers = Maps.newHashMap();

		Impl() {
			new UIManagerRegReader(managers).readRegistry();
		}

		/**
		 * Returns null for a null provider, and also for a provider whose id has no registered
		 * manager.
		 */
		public ITraceEventUIManager getManager(ITraceEventProvider provider) {
			if (provider != null) {
				UIManagerDescriptor descriptor = managers.get(provider.getId());
				return descriptor == null ? null : descriptor.getManager();
			}
			return null;
		}

		private static class UIManagerDescriptor {

			private final String id;
			private final String eventProvider;
			private final ITraceEventUIManager manager;

			public UIManagerDescriptor(String id, String eventProvider, ITraceEventUIManager manager) {
				super();
				this.id = id;
				this.eventProvider = eventProvider;
				this.manager = manager;
			}

			public String getId() {
				return id;
			}

			public String getEventProvider() {
				return eventProvider;
			}

			public ITraceEventUIManager getManager() {
				return manager;
			}

		}

		private class UIManagerRegReader extends RegistryReader {

			private Map<String, UIManagerDescriptor> managers;

			UIManagerRegReader(Map<String, UIManagerDescriptor> managers) {
				super("com.alrarix.tools.ide.SystemProfiler.ui", EXT_PT); //$NON-NLS-1$
				this.managers = managers;
			}

			@Override
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				boolean result = false;
				// Elements with any other name are skipped, and doAdd reports them as not added.
				if (E_UI_MANAGER.equals(config.getName())) {
					String id = requireAttribute(config, A_ID);
					String eventProvider = requireAttribute(config, A_EVENT_PROVIDER);
					ITraceEventUIManager manager = createExtension(config, A_CLASS, ITraceEventUIManager.class);
					// The element is kept only if both attributes and the created manager are
					// non-null; otherwise it is dropped and false is returned.
					if (id != null && eventProvider != null && manager != null) {
						// The map is keyed by the eventProvider attribute, not by id, so lookups
						// by provider id work. A later extension naming the same provider replaces
						// the earlier one.
						managers.put(eventProvider, new UIManagerDescriptor(id, eventProvider, manager));
						result = true;
					}
				}
				return result;
			}
		}
	}

}
