/*
 * Parses and prints compact address space text such as 0x1000-0x2000,16k=64k%8. The text is an
 * optional start address followed by parts keyed by '-' for the end address, ',' for the max size,
 * '=' for the total size and '%' for the alignment. Each address or size becomes a MemorySize, and
 * the accessors return it either as that object or as a byte count. The with methods return a new
 * instance with one part replaced, and toString rebuilds the text lazily when no text was cached.
 */
package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AddressSpaceSpec {

	// Start address.
	private MemorySize startAddress = MemorySize.ZERO;
	// Optional end address.
	private MemorySize endAddress = MemorySize.ZERO;
	// Maximum address space size.
	private MemorySize maxSize = MemorySize.ZERO;
	// Total address space size.
	private MemorySize totalSize = MemorySize.ZERO;
	// Address alignment.
	private int align = 0;

	/**
	 * Every part stays zero, and the cached text is the empty string, so toString returns ""
	 * without rebuilding.
	 */
	public AddressSpaceSpec() {
		this.cachedToString = "";
	}

	/**
	 * Leaves cachedToString null, so toString rebuilds the text on its first call; the align check
	 * throws before any instance escapes.
	 */
	private AddressSpaceSpec(MemorySize startAddress, MemorySize endAddress, MemorySize maxSize, MemorySize totalSize, int align) {
		this.startAddress = startAddress;
		this.endAddress = endAddress;
		this.maxSize = maxSize;
		this.totalSize = totalSize;
		this.align = align;
		if (align < 0)
			throw new IllegalArgumentException("negative align");
	}
	
	/**
	 * The ^ anchor means a spec that starts with a key character, such as "-0x2000", leaves the
	 * start address at zero.
	 */
	private static final Pattern START_PATTERN = Pattern.compile("^((?:0x)?\\p{XDigit}+)([kKmMgG])?");
	/**
	 * \G forces each part to begin exactly where the previous match or the region ended, so an
	 * unexpected character stops the loop instead of being skipped.
	 */
	private static final Pattern REST_PATTERN = Pattern.compile("\\G([,=%-])((?:0x)?\\p{XDigit}+)([kKmMgG])?");
	
	public AddressSpaceSpec(final String spec) {
		// Keeps the given text verbatim, so "0x01000" prints with its leading zero, although
		// rebuilding would give "0x1000".
		this.cachedToString = spec;
		int end = 0;
		Matcher m = START_PATTERN.matcher(spec);
		if (m.find()) {
			// Digits without a 0x prefix are parsed as decimal, so "1a" makes Long.parseLong throw
			// NumberFormatException.
			this.startAddress = new MemorySize(m.group(1), MemorySize.Unit.getUnit(m.group(2)));
			end = m.end();
		}
		m = REST_PATTERN.matcher(spec).region(end, spec.length());
		// For "0x1000-0x2000,16k%8" the start part ends at 6, then the loop sets end to 0x2000,
		// maxSize to 16 KILOBYTE and align to 8; a repeated key overwrites the earlier value.
		while (m.find()) {
			final char key = m.group(1).charAt(0);
			final String mag = m.group(2);
			final String unit = m.group(3);
			end = m.end();
			switch (key) {
			case '-':
				this.endAddress = new MemorySize(mag, MemorySize.Unit.getUnit(unit));
				break;
			case ',':
				this.maxSize = new MemorySize(mag, MemorySize.Unit.getUnit(unit));
				break;
			case '=':
				this.totalSize = new MemorySize(mag, MemorySize.Unit.getUnit(unit));
				break;
			case '%':
				// Alignment is a plain decimal int: any unit letter is ignored, and a 0x prefix
				// makes parseInt throw.
				this.align = Integer.parseInt(mag);
				if (this.align < 0)
					throw new IllegalArgumentException("negative align");
				break;
			default:
				throw new IllegalArgumentException("illegal character in address space specification: " + key);
			}
		}
		// end marks the last consumed character, so a trailing space in "0x1000 " leaves end at 6
		// of 7 and rejects the whole spec.
		if (end < spec.length())
			throw new IllegalArgumentException("illegal address space specification");
	}
	
	/**
	 * A null unit means bytes, and the hex flag is set only for BYTE, so (4096, null) prints
	 * "0x1000" while (4, KILOBYTE) prints "4k".
	 */
	public AddressSpaceSpec withStartAddress(long magnitude, MemorySize.Unit unit) {
		if (unit == null)
			unit = MemorySize.Unit.BYTE;
		return new AddressSpaceSpec(new MemorySize(magnitude, unit, unit == MemorySize.Unit.BYTE), this.endAddress, this.maxSize, this.totalSize, this.align);
	}

	public AddressSpaceSpec withEndAddress(long magnitude, MemorySize.Unit unit) {
		if (unit == null)
			unit = MemorySize.Unit.BYTE;
		return new AddressSpaceSpec(this.startAddress, new MemorySize(magnitude, unit, unit == MemorySize.Unit.BYTE), this.maxSize, this.totalSize, this.align);
	}

	public AddressSpaceSpec withMaxSize(long magnitude, MemorySize.Unit unit) {
		if (unit == null)
			unit = MemorySize.Unit.BYTE;
		// Sizes are created with the hex flag off, so they always print in decimal.
		return new AddressSpaceSpec(this.startAddress, this.endAddress, new MemorySize(magnitude, unit, false), this.totalSize, this.align);
	}

	public AddressSpaceSpec withTotalSize(long magnitude, MemorySize.Unit unit) {
		if (unit == null)
			unit = MemorySize.Unit.BYTE;
		return new AddressSpaceSpec(this.startAddress, this.endAddress, this.maxSize, new MemorySize(magnitude, unit, false), this.align);
	}
	
	public AddressSpaceSpec withAlign(int align) {
		return new AddressSpaceSpec(this.startAddress, this.endAddress, this.maxSize, this.totalSize, align);
	}
	
	public MemorySize startAddressSize() {
		return this.startAddress;
	}
	
	public long startAddress() {
		return this.startAddress.longValue();
	}
	
	public MemorySize endAddressSize() {
		return this.endAddress;
	}
	
	public long endAddress() {
		return this.endAddress.longValue();
	}
	
	public MemorySize maxSizeSize() {
		return this.maxSize;
	}
	
	public long maxSize() {
		return this.maxSize.longValue();
	}
	
	public MemorySize totalSizeSize() {
		return this.totalSize;
	}
	
	public long totalSize() {
		return this.totalSize.longValue();
	}
	
	public int align() {
		return this.align;
	}

	private String cachedToString;

	@Override
	public String toString() {
		// Only instances made by the private constructor reach this branch; equals compares byte
		// counts, so a part such as 0k is omitted like any other zero.
		if (this.cachedToString == null) {
			final StringBuilder buf = new StringBuilder();
			if (!this.startAddress.equals(MemorySize.ZERO))
				buf.append(this.startAddress);
			if (!this.endAddress.equals(MemorySize.ZERO))
				buf.append("-").append(this.endAddress);
			if (!this.maxSize.equals(MemorySize.ZERO))
				buf.append(",").append(this.maxSize);
			if (!this.totalSize.equals(MemorySize.ZERO))
				buf.append("=").append(this.totalSize);
			if (this.align != 0)
				buf.append("%").append(this.align);
			this.cachedToString = buf.toString();
		}
		return this.cachedToString;
	}

}
