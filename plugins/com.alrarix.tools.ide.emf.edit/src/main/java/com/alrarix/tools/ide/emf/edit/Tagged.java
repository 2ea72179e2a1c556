package com.alrarix.tools.ide.emf.edit;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * <p>
 * Interface for objects that can be tagged with associative metadata,
 * retrievable by type-safe, non-conflicting keys.
 * </p>
 */
public interface Tagged {

	/**
	 * <p>
	 * Interface implemented by type-safe tags used as keys for associating
	 * metadata with a {@link Tagged} object.
	 * </p>
	 * 
	 * @param <T> the type of the associated tag value
	 */
	public interface Tag<T> {
		/**
		 * The name does not take part in lookup; TagSupport finds values by the tag object itself.
		 */
		String name();
	}
	
	/**
	 * Attaches a tag value to this object.
	 * 
	 * @param tag the key
	 * @param value the value
	 * @return this object (for a less verbose expression)
	 */
	<T> Tagged addTaggedValue(Tag<T> tag, T value);

	/**
	 * Obtains a tag value, if it is set.
	 * 
	 * @param tag the key
	 * @return the tagged value, or {@code null} if the object has no such tag
	 */
	<T> T getTaggedValue(Tag<T> tag);
	
	/**
	 * Utility for clients that implement the {@link Tagged} interface.
	 */
	public static class TagSupport {
		/**
		 * Lookup goes through each tag's equals and hashCode, which is identity for BasicTag. A
		 * plain HashMap has no locking of its own.
		 */
		private final Map<Tag<?>, Object> tags = Maps.newHashMap();

		/**
		 * Initializes me.
		 */
		public TagSupport() {
			super();
		}
		
		/**
		 * Attaches a tag value.
		 * 
		 * @param tag the key
		 * @param value the value
		 */
		public <T> void add(Tag<T> tag, T value) {
			// This replaces any earlier value for the same tag. A stored null cannot be told apart
			// from a missing tag by get.
			tags.put(tag, value);
		}

		/**
		 * Obtains a tag value, if it is set.
		 * 
		 * @param tag the key
		 * @return the tagged value, or {@code null} if there is no such tag
		 */
		@SuppressWarnings("unchecked")
		public <T> T get(Tag<T> tag) {
			// This unchecked cast holds because add ties each value's type to its Tag<T>.
			return (T) tags.get(tag);
		}
		
		/**
		 * Remove a tag from the tagged object.
		 * 
		 * @param tag the tag to remove
		 */
		public void remove(Tag<?> tag) {
			tags.remove(tag);
		}
		
		/**
		 * Dispose of me explicitly.
		 */
		public void dispose() {
			tags.clear();
		}
		
		/**
		 * Copies tag values from another tag-support for tags that do not exist
		 * in my own state.
		 * 
		 * @param other another tag support
		 */
		public void copyFrom(TagSupport other) {
			for (Map.Entry<Tag<?>, Object> next : other.tags.entrySet()) {
				if (!tags.containsKey(next.getKey())) {
					// Tags already present win, even those mapped to null, because the test is
					// containsKey rather than the value.
					tags.put(next.getKey(), next.getValue());
				}
			}
		}
		
		/**
		 * Helper API that puts a tag into an object, <em>if</em> it is
		 * a Tagged object.
		 * 
		 * @param tagged the potentially Tagged object
		 * @param tag the tag identifying the value
		 * @param value the tag value to put
		 */
		public static <T> void add(Object tagged, Tag<T> tag, T value) {
			// A non-Tagged object, null included, is ignored silently.
			if (tagged instanceof Tagged) {
				Tagged t = (Tagged) tagged;
				t.addTaggedValue(tag, value);
			}
		}
		
		/**
		 * Helper API that obtains a tag from an object, <em>if</em> it is
		 * a Tagged object.
		 * 
		 * @param tagged the potentially Tagged object
		 * @param tag the tag identifying the value
		 * 
		 * @return the tag value
		 */
		public static <T> T get(Object tagged, Tag<T> tag) {
			if (tagged instanceof Tagged) {
				Tagged t = (Tagged) tagged;
				return t.getTaggedValue(tag);
			}
			
			// The same null comes back for a null or non-Tagged object as for a missing tag.
			return null;
		}
	}
}
