package com.alrarix.tools.utils;

/**
 * One segment of an {@link ExtendedVersion}: an integer when the text is a decimal number,
 * otherwise a string. Integers compare numerically and sort before strings; strings compare
 * lexically.
 */
public class VersionSegment implements IVersionSegment {

	private final String segment;
	private final Integer number;

	public VersionSegment(String segment) {
		if (segment == null)
			throw new IllegalArgumentException("null version segment"); //$NON-NLS-1$
		this.segment = segment;
		this.number = parse(segment);
	}

	public VersionSegment(int number) {
		this.segment = Integer.toString(number);
		this.number = Integer.valueOf(number);
	}

	private static Integer parse(String text) {
		if (text.isEmpty())
			return null;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i)))
				return null;
		}
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null; // too big: compare as text
		}
	}

	@Override
	public String getSegment() {
		return segment;
	}

	public boolean isNumeric() {
		return number != null;
	}

	/** The numeric value, or -1 when the segment is not a number. */
	public int getNumber() {
		return number != null ? number.intValue() : -1;
	}

	@Override
	public int compareTo(VersionSegment that) {
		if (this.number != null && that.number != null)
			return Integer.signum(this.number.compareTo(that.number));
		if (this.number != null)
			return -1;
		if (that.number != null)
			return 1;
		return Integer.signum(this.segment.compareTo(that.segment));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof VersionSegment))
			return false;
		return compareTo((VersionSegment) obj) == 0;
	}

	@Override
	public int hashCode() {
		return number != null ? number.hashCode() : segment.hashCode();
	}

	@Override
	public String toString() {
		return segment;
	}
}
