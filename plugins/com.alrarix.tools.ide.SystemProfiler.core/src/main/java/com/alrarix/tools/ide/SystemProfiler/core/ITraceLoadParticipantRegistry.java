/*
 * Reads "participant" elements of the TraceLoadParticipant extension point once, when INSTANCE is
 * built, into descriptors keyed both by event provider id and by their class attribute.
 * createLoadParticipants obtains each matching descriptor's object for a provider, caches the
 * objects per provider, registers the registry as that provider's notify listener, and returns the
 * objects grouped by priority bucket. getTraceLoadParticipant reads only that cache, so it finds
 * something only after createLoadParticipants has run for the same provider. dispose drops the
 * provider's cache.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.utils.RegistryReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public interface ITraceLoadParticipantRegistry {

	public static final ITraceLoadParticipantRegistry INSTANCE = new Impl();

	public static enum Priority {
		HIGHEST, HIGH, NORMAL, LOW, LOWEST;

		/**
		 * Matching is case-insensitive under the ROOT locale, and a null or unknown name falls
		 * back to NORMAL: "low" gives LOW, while "urgent" or a missing attribute gives NORMAL.
		 */
		static Priority getPriority(final String prio) {
			Priority result;
			try {
				result = prio == null ? null : valueOf(prio.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				result = null;
			}
			if (result == null) {
				result = NORMAL;
			}
			return result;
		}
	}

	public List<Collection<ITraceLoadParticipant>> createLoadParticipants(ITraceEventProvider provider);

	public <T extends ITraceLoadParticipant> T getTraceLoadParticipant(Class<T> type, ITraceEventProvider provider);

	public static class Impl implements ITraceLoadParticipantRegistry, ITraceNotifyListener {

		private static final String EXT_PT = "TraceLoadParticipant"; //$NON-NLS-1$
		private static final String E_PARTICIPANT = "participant"; //$NON-NLS-1$
		private static final String A_CLASS = "class"; //$NON-NLS-1$
		private static final String A_EVENT_PROVIDER_ID = "eventProviderId"; //$NON-NLS-1$
		private static final String A_PRIORITY_BUCKET = "priorityBucket"; //$NON-NLS-1$

		private static class LoadParticipantReader extends RegistryReader {

			private ParticipantDescriptor currentDescriptor;
			/**
			 * Both maps are the ones Impl passes in, so the reader fills Impl's lookup tables
			 * directly rather than keeping copies.
			 */
			private Map<String, List<ParticipantDescriptor>> participantDescriptors;
			private Map<String, ParticipantDescriptor> idToParticipantDescriptors;

			public class ParticipantDescriptor extends RegistryReader.ExtensionDescriptor<ITraceLoadParticipant> {
				
				private String id;
				private String eventProviderId;
				private Priority bucket;

				protected ParticipantDescriptor(final IConfigurationElement element, String attribute, Class<ITraceLoadParticipant> expectedType, final String id, final String eventProviderId, Priority bucket) {
					super(element, attribute, expectedType);
					this.id = id;
					this.eventProviderId = eventProviderId;
					this.bucket = bucket;
				}

				public String getId() {
					return id;
				}

				public String getEventProviderId() {
					return eventProviderId;
				}

				public Priority getBucket() {
					return bucket;
				}

				@Override
				protected ITraceLoadParticipant extensionCreated(final ITraceLoadParticipant extensionObject, IConfigurationElement element) {
					return null;
				}
			}

			LoadParticipantReader(final Map<String, List<ParticipantDescriptor>> paneDescriptors, final Map<String, ParticipantDescriptor> idToParticipantDescriptors) {
				super("com.alrarix.tools.ide.SystemProfiler.core", EXT_PT);
				this.participantDescriptors = paneDescriptors;
				this.idToParticipantDescriptors = idToParticipantDescriptors;
			}

			/**
			 * A descriptor is made only for a "participant" element that has both a class and an
			 * eventProviderId attribute, and only then is true returned. The class value serves as
			 * the id, so a second element with the same class replaces the id-map entry while both
			 * stay in their per-provider lists.
			 */
			protected boolean doAdd(final IConfigurationElement config, final String extensionID, final String extensionName) {
				boolean result = false;
				if (E_PARTICIPANT.equals(config.getName())) {
					String id = requireAttribute(config, A_CLASS);
					String eventProviderId = requireAttribute(config, A_EVENT_PROVIDER_ID);
					Priority bucket = Priority.getPriority(getAttribute(config, A_PRIORITY_BUCKET, null));
					if (id != null && eventProviderId != null) {
						currentDescriptor = new ParticipantDescriptor(config, A_CLASS, ITraceLoadParticipant.class, id, eventProviderId, bucket);
						idToParticipantDescriptors.put(currentDescriptor.id, currentDescriptor);
						List<ParticipantDescriptor> descriptors = participantDescriptors.get(eventProviderId);
						if (descriptors == null) {
							descriptors = new ArrayList<ParticipantDescriptor>();
							participantDescriptors.put(eventProviderId, descriptors);
						}
						descriptors.add(currentDescriptor);
						result = true;
					}
				}
				return result;
			}

			/**
			 * Clears the descriptor of the element just read so it is not carried over to the next
			 * one.
			 */
			protected void finishedAdd(final IConfigurationElement config, final String extensionID, final String extensionName) {
				if (E_PARTICIPANT.equals(config.getName())) {
					currentDescriptor = null;
				}
			}

			protected void registerObject(final IConfigurationElement config, final Object object) {
				// no further initialization
			}
		};

		private LoadParticipantReader reader = null;
		private Map<String, List<LoadParticipantReader.ParticipantDescriptor>> participantDescriptors;
		private Map<String, LoadParticipantReader.ParticipantDescriptor> idToParticipantDescriptors;
		private Map<ITraceEventProvider, Map<LoadParticipantReader.ParticipantDescriptor, ITraceLoadParticipant>> initializedParticipants;

		private Impl() {
			participantDescriptors = new HashMap<String, List<LoadParticipantReader.ParticipantDescriptor>>();
			idToParticipantDescriptors = new HashMap<String, LoadParticipantReader.ParticipantDescriptor>();
			initializedParticipants = new HashMap<ITraceEventProvider, Map<LoadParticipantReader.ParticipantDescriptor, ITraceLoadParticipant>>();
			reader = new LoadParticipantReader(participantDescriptors, idToParticipantDescriptors);
			// Reading happens only here, so the descriptor maps reflect the registry as of
			// INSTANCE creation and are not refreshed afterwards.
			reader.readRegistry();
		}

		@Override
		public List<Collection<ITraceLoadParticipant>> createLoadParticipants(final ITraceEventProvider provider) {
			if (provider != null) {
				// A provider id with no registered descriptors gets an empty list, so no cache
				// entry is made for it, but the listener is still added below.
				List<LoadParticipantReader.ParticipantDescriptor> descriptors = participantDescriptors.get(provider.getId());
				if (descriptors == null) {
					descriptors = new ArrayList<LoadParticipantReader.ParticipantDescriptor>();
				}
				for (LoadParticipantReader.ParticipantDescriptor descriptor : descriptors) {
					Map<LoadParticipantReader.ParticipantDescriptor, ITraceLoadParticipant> participants = initializedParticipants.get(provider);
					if (participants == null) {
						participants = new HashMap<LoadParticipantReader.ParticipantDescriptor, ITraceLoadParticipant>();
						initializedParticipants.put(provider, participants);
					}
					// Calling again for the same provider replaces each cached object with
					// whatever get() returns now.
					participants.put(descriptor, descriptor.get());
				}
				provider.addTraceNotifyListener(this);
			}
			// EnumMap iterates in declaration order, so the returned list runs from HIGHEST to
			// LOWEST and leaves out empty buckets. For example, participants in HIGH and LOW give
			// a two-element list: the HIGH set, then the LOW set.
			Map<Priority, Collection<ITraceLoadParticipant>> bucketMap = new EnumMap<ITraceLoadParticipantRegistry.Priority, Collection<ITraceLoadParticipant>>(Priority.class);
			Map<LoadParticipantReader.ParticipantDescriptor, ITraceLoadParticipant> cached = initializedParticipants.get(provider);
			// This is reached with a null provider or an uncached one, and an empty list is
			// returned.
			if (cached == null) {
				return new ArrayList<Collection<ITraceLoadParticipant>>();
			}
			for (Map.Entry<LoadParticipantReader.ParticipantDescriptor, ITraceLoadParticipant> participant : cached.entrySet()) {
				Collection<ITraceLoadParticipant> bucketContents = bucketMap.get(participant.getKey().getBucket());
				if (bucketContents == null) {
					// A HashSet keeps one entry per distinct object and gives no order within a
					// bucket.
					bucketContents = new HashSet<ITraceLoadParticipant>();
					bucketMap.put(participant.getKey().getBucket(), bucketContents);
				}
				bucketContents.add(participant.getValue());
			}
			List<Collection<ITraceLoadParticipant>> results = new ArrayList<Collection<ITraceLoadParticipant>>(bucketMap.size());
			for (Collection<ITraceLoadParticipant> participants : bucketMap.values()) {
				results.add(participants);
			}
			return results;			
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends ITraceLoadParticipant> T getTraceLoadParticipant(Class<T> type, ITraceEventProvider provider) {
			Map<LoadParticipantReader.ParticipantDescriptor, ? extends ITraceLoadParticipant> participants = initializedParticipants.get(provider);
			if (participants == null) {
				return null;
			}
			// The id map is keyed by the class attribute, so a hit needs that attribute to equal
			// type.getName(). isInstance is false for a null participant, so a miss at either
			// lookup returns null.
			ITraceLoadParticipant participant = participants.get(idToParticipantDescriptors.get(type.getName()));
			return !type.isInstance(participant) ? null : (T)participant;
		}

		@Override
		public void change(ITraceEventProvider provider, boolean stopped) {
			// ignore
		}

		@Override
		public void dispose(final ITraceEventProvider provider) {
			// After this, getTraceLoadParticipant returns null for the provider until
			// createLoadParticipants fills its cache again.
			initializedParticipants.remove(provider);
		}

		@Override
		public void update(ITraceEventProvider provider, Object what, int mask) {
			// ignore
		}
		
	}

}
