/*
 * Lists the record formats an image can be written in, as an EMF Enumerator where each constant
 * carries an int value, a name and a literal. It also converts each format to and from the option
 * spellings used by the BFD and Mkrec tools. The generic lookups return null when nothing matches,
 * while forBFDName and forMkrecName fall back to NONE instead.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

public enum RecordFormatKind implements Enumerator {
	NONE(0, "none", "none"),
	SREC(1, "srec", "srec"),
	BINARY(2, "binary", "binary"),
	HEX(3, "hex", "hex");

	public static final int NONE_VALUE = 0;
	public static final int SREC_VALUE = 1;
	public static final int BINARY_VALUE = 2;
	public static final int HEX_VALUE = 3;

	private static final RecordFormatKind[] VALUES_ARRAY = new RecordFormatKind[] {
		NONE,
		SREC,
		BINARY,
		HEX,
	};

	public static final List<RecordFormatKind> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Matches on toString(), which returns the literal. A null or unknown literal returns null.
	 */
	public static RecordFormatKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			RecordFormatKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static RecordFormatKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			RecordFormatKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Any int outside 0 to 3 returns null rather than throwing.
	 */
	public static RecordFormatKind get(int value) {
		switch (value) {
			case NONE_VALUE: return NONE;
			case SREC_VALUE: return SREC;
			case BINARY_VALUE: return BINARY;
			case HEX_VALUE: return HEX;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private RecordFormatKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	public String toString() {
		return literal;
	}

	/**
	 * NONE has no BFD name and yields null. Every other kind uses its literal, so HEX gives "hex".
	 */
	public String toBFDName() {
		return (this == NONE) ? null
							  : getLiteral(); 
	}

	/**
	 * Unknown or null names give NONE, never null; for example "ihex" maps to NONE.
	 */
	public static RecordFormatKind forBFDName(String bfdName) {
		RecordFormatKind result = RecordFormatKind.get(bfdName);
		return (result != null) ? result
								: RecordFormatKind.NONE; 
	}

	/**
	 * Only BINARY with a non-null, nonzero padding becomes "full". BINARY with null or zero
	 * padding gives "binary", and NONE gives null.
	 */
	public String toMkrecName(MemorySize padding) {
		return (this == NONE) ? null
							  : ((this == BINARY) && (padding != null) && !padding.isZero()) ? "full"
																							 : getLiteral(); 
	}

	/**
	 * "full" and "f" are checked first and map to BINARY. Otherwise a kind other than NONE matches
	 * either its whole name or its first letter, so "s" gives SREC, "b" gives BINARY and "h" gives
	 * HEX. Skipping NONE means "n" and "none" reach the NONE default anyway.
	 */
	public static RecordFormatKind forMkrecName(String mkrecName) {
		RecordFormatKind result = ("full".equals(mkrecName) || "f".equals(mkrecName)) ? RecordFormatKind.BINARY : null;

		if (result == null) {
			for (RecordFormatKind next: values()) {
				if ((next != RecordFormatKind.NONE) &&
					(next.getName().equals(mkrecName) ||
					 next.getName().substring(0, 1).equals(mkrecName))) {

					result = next;
					break;
				}
			}
		}

		return (result != null) ? result
								: RecordFormatKind.NONE; 
	}

	/**
	 * NONE falls to "raw". BINARY's extension "bin" differs from its literal.
	 */
	public String toImageFileExtension() {
		String result;

		switch (this) {
			case SREC:   result = "srec";   break;
			case BINARY: result = "bin";    break;
			case HEX:    result = "hex";    break;
			default:     result = "raw";    break;
		}

		return result;
	}
}
