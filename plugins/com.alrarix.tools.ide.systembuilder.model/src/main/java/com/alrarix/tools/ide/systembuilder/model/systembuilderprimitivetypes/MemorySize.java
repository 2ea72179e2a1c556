/*
 * Represents an amount of memory as a non-negative magnitude, a unit in steps of 1024, and a flag
 * that makes it print in hex. It is built from numbers or parsed from text such as 0x10k.
 * Equality, hashing and ordering all use the byte count, so 1k equals 1024 even though they print
 * differently. All fields are final, and doubled and normalized return new instances.
 */
package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemorySize implements Comparable<MemorySize> {

	// amount of memory
	private final long magnitude;

	// multiple of bytes
	public enum Unit {

		/**
		 * Each multiplier is 1024 times the previous one, and normalized and up depend on this
		 * declaration order.
		 */
		BYTE("", "byte", 1),
		KILOBYTE("k", "kilobyte", 1024),
		MEGABYTE("M", "megabyte", 1024 * 1024),
		GIGABYTE("G", "gigabyte", 1024 * 1024 * 1024);

		private final String abbrev;
		private final String longName;
		private final long multiplier;

		Unit(final String abbrev, final String longName, final long multiplier) {
			this.abbrev = abbrev;
			this.longName = longName;
			this.multiplier = multiplier;
		}
		
		public String abbrev() {
			return abbrev;
		}
		
		public String longName() {
			return longName;
		}
		
		public long multiplier() {
			return multiplier;
		}
		
		/**
		 * GIGABYTE has no successor, and indexing past values() would throw; normalized checks the
		 * unit before calling this.
		 */
		Unit up() {
			return Unit.values()[this.ordinal() + 1];
		}
		
		/**
		 * Only the first character counts, case-insensitively, so "K" gives KILOBYTE; null, empty
		 * or any other letter gives BYTE.
		 */
		public static Unit getUnit(final String s) {
			Unit result = BYTE;
			if (s != null && s.length() > 0) {
				switch (Character.toLowerCase(s.charAt(0))) {
				case 'k':
					result = KILOBYTE;
					break;
				case 'm':
					result = MEGABYTE;
					break;
				case 'g':
					result = GIGABYTE;
					break;
				}
			}
			return result;
		}

	}
	
	/**
	 * unit of magnitude
	 */
	private final Unit unit;

	/**
	 * If true, the magnitude is in hex, and will be printed in hex.
	 */
	private final boolean isHex;

	public MemorySize(final long magnitude, final Unit unit, final boolean isHex) {
		if (magnitude < 0)
			throw new IllegalArgumentException("negative magnitude");
		this.magnitude = magnitude;
		this.unit = unit;
		this.isHex = isHex;
	}
	
	/**
	 * Only a lowercase 0x marks hex, and the flag is kept so toString reproduces the form; "ff" is
	 * parsed as decimal and throws.
	 */
	public MemorySize(final String magnitude, final Unit unit) {
		this(magnitude.startsWith("0x") ? Long.parseLong(magnitude.substring(2), 16): Long
				.parseLong(magnitude),
				unit, magnitude.startsWith("0x"));
	}

	private static final Pattern PATTERN = Pattern.compile("((?:0x)?\\p{XDigit}+)([kKmMgG])?");

	public MemorySize(final String spec) {
		final Matcher m = PATTERN.matcher(spec);
		// matches() requires the whole string to fit, so "16k" is accepted and "16kb" is rejected.
		if (!m.matches())
			throw new IllegalArgumentException("Invalid memory size specification: " + spec);
		final String mag = m.group(1);
		final String unit = m.group(2);
		this.isHex = mag.startsWith("0x");
		this.magnitude = this.isHex ? Long.parseLong(mag.substring(2), 16) : Long.parseLong(mag);
		this.unit = Unit.getUnit(unit);
	}
	
	public long magnitude() {
		return this.magnitude;
	}
	
	public Unit unit() {
		return this.unit;
	}
	
	/**
	 * @return size in bytes
	 */
	public long longValue() {
		// For 16 KILOBYTE this is 16 × 1024 = 16384.
		return this.magnitude * this.unit.multiplier();
	}
	
	public boolean isZero() {
		return this.magnitude == 0;
	}
	
	/**
	 * Doubling 512k gives 1024k, which normalizes to 1M.
	 */
	public MemorySize doubled() {
		return new MemorySize(this.magnitude * 2, this.unit, this.isHex)
				.normalized();
	}
	
	/**
	 * 2097152 bytes becomes 2048k and then 2M. Zero is divisible by 1024, so a zero in any unit
	 * climbs to 0G.
	 */
	public MemorySize normalized() {
		MemorySize result = this;
		while (result.unit != Unit.GIGABYTE
				&& (result.magnitude % 1024) == 0)
			result = new MemorySize(result.magnitude / 1024, result.unit.up(),
					result.isHex);
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		// The unit and the hex flag are ignored, so 0x400 bytes equals 1k.
		if (!(obj instanceof MemorySize))
			return false;
		final MemorySize other = (MemorySize) obj;
		return other.longValue() == this.longValue();
	}

	@Override
	public int hashCode() {
		// Uses the low 32 bits of the same byte count that equals compares, so equal sizes hash
		// equally.
		return (int) (this.longValue() & 0xffffffffL);
	}
	
	@Override
	public String toString() {
		// Prints the magnitude in its own unit: 16 KILOBYTE shows as "0x10k" with the hex flag and
		// "16k" without it.
		return (this.isHex ? "0x"+Long.toHexString(this.magnitude) : Long.toString(this.magnitude))
				+ this.unit.abbrev();
	}
	
	/**
	 * Print as hexadecimal.
	 * 
	 * @return the size in hexadecimal
	 */
	public String toHexString() {
		// Prints the byte count rather than the magnitude, so 16k gives "0x4000" and no unit
		// letter.
		return "0x" + Long.toHexString(this.longValue());
	}
	
	/**
	 * A MemorySize constant that represents zero. Always printed in bytes.
	 */
	public static final MemorySize ZERO = new MemorySize(0, Unit.BYTE, false);

	@Override
	public int compareTo(MemorySize o) {
		// A null argument is compared as zero instead of throwing.
		if (o == null)
			o = ZERO;
		final long other = o.longValue();
		final long me = this.longValue();
		return me == other ? 0 : me < other ? -1 : 1;
	}

}
