package com.alrarix.tools.utils;

import java.util.UUID;

/**
 * A random (version 4) universally unique identifier. {@link #toString()} gives the usual
 * 36-character form, e.g. "3f2504e0-4f89-41d3-9a0c-0305e82c3301".
 */
public class UniversalUniqueIdentifier implements Comparable<UniversalUniqueIdentifier> {

	private final UUID uuid;

	public UniversalUniqueIdentifier() {
		this.uuid = UUID.randomUUID();
	}

	/**
	 * Parses the 36-character form.
	 * 
	 * @throws IllegalArgumentException
	 *             when the text is not a UUID
	 */
	public UniversalUniqueIdentifier(String text) {
		this.uuid = UUID.fromString(text);
	}

	@Override
	public int compareTo(UniversalUniqueIdentifier other) {
		return uuid.compareTo(other.uuid);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UniversalUniqueIdentifier && uuid.equals(((UniversalUniqueIdentifier) obj).uuid);
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	@Override
	public String toString() {
		return uuid.toString();
	}
}
