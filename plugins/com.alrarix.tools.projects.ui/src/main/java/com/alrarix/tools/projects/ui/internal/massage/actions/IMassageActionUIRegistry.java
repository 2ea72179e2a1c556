/*
 * Collects the UI parts for massage actions from the "massage.action" extension point and indexes
 * them by action id. The shared INSTANCE fills its map once, when it is first reached, by running
 * the reader over the extension registry. Each "actionUI" element is paired with the core action
 * descriptor that has the same id, and a pair is stored only when that action is found. Callers
 * then look up one descriptor by id, or read a view of all of them.
 */
package com.alrarix.tools.projects.ui.internal.massage.actions;

import com.google.common.collect.Maps;
import com.alrarix.tools.projects.core.internal.massage.actions.IMassageActionDescriptor;
import com.alrarix.tools.projects.core.internal.massage.actions.IMassageActionRegistry;
import com.alrarix.tools.projects.core.util.RegistryReader;
import com.alrarix.tools.projects.ui.internal.ProjectsUIPlugin;
import com.alrarix.tools.projects.ui.massage.actions.IMassageActionUI;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface IMassageActionUIRegistry {
	/**
	 * Built eagerly when the interface is initialized, so the extension registry is read on first
	 * access to INSTANCE and not again through the shown code.
	 */
	public static final IMassageActionUIRegistry INSTANCE = new Impl();

	public Collection<Impl.MassageActionUIReader.MassageActionUIDescriptor> getActionUIDescriptors();

	public Impl.MassageActionUIReader.MassageActionUIDescriptor getActionUIDescriptor(String actionId);

	static class Impl implements IMassageActionUIRegistry {
		public static class MassageActionUIReader extends RegistryReader {
			/**
			 * Keeps the matching core action descriptor next to the extension's "class" attribute,
			 * so a UI can be tied to its action without creating the UI object.
			 */
			public class MassageActionUIDescriptor extends ExtensionDescriptor<IMassageActionUI> {
				private IMassageActionDescriptor action;

				protected MassageActionUIDescriptor(IConfigurationElement element, String attribute, Class<IMassageActionUI> expectedType,
						IMassageActionDescriptor action) {
					super(element, attribute, expectedType);
					this.action = action;
				}

				public IMassageActionDescriptor getAction() {
					return action;
				}

				public IMassageActionUI createAction() {
					return get();
				}

				@Override
				protected IMassageActionUI extensionCreated(IMassageActionUI extensionObject, IConfigurationElement element) {
					return null;
				}
			}

			/**
			 * The same map that Impl serves lookups from; the reader writes straight into it.
			 */
			private Map<String, MassageActionUIDescriptor> descriptors;

			MassageActionUIReader(Map<String, MassageActionUIDescriptor> descriptors) {
				super("com.alrarix.tools.projects.ui", "massage.action");
				this.descriptors = descriptors;
			}

			@Override
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				// Elements with any other name are skipped and reported as not added.
				if ("actionUI".equals(config.getName())) {
					String actionId = requireAttribute(config, "actionId");
					IMassageActionDescriptor actionDescriptor = IMassageActionRegistry.INSTANCE.getMassageActionDescriptor(actionId);
					if (actionDescriptor != null) {
						MassageActionUIDescriptor descriptor = new MassageActionUIDescriptor(config, "class", IMassageActionUI.class, actionDescriptor);
						// A second actionUI with the same actionId replaces the first one in the
						// map.
						descriptors.put(actionId, descriptor);
						return true;
					} else {
						// The UI is left out of the map when no core action is registered under
						// its id.
						ProjectsUIPlugin.getDefault().getLog()
								.log(new Status(IStatus.WARNING, "com.alrarix.tools.projects.ui", "Unabled to locate action " + actionId + " for provided massage action ui."));
					}
				}
				return false;
			}
		}

		private Map<String, MassageActionUIReader.MassageActionUIDescriptor> descriptors;
		private MassageActionUIReader reader = null;

		private Impl() {
			this.descriptors = Maps.newHashMap();
			// The map must exist before the reader is built, because readRegistry fills it during
			// construction.
			reader = new MassageActionUIReader(this.descriptors);
			reader.readRegistry();
		}

		@Override
		public Collection<MassageActionUIReader.MassageActionUIDescriptor> getActionUIDescriptors() {
			// Callers get a read-only view backed by the live map, not a copy.
			return Collections.unmodifiableCollection(descriptors.values());
		}

		@Override
		public MassageActionUIReader.MassageActionUIDescriptor getActionUIDescriptor(String actionId) {
			return this.descriptors.get(actionId);
		}
	}
}
