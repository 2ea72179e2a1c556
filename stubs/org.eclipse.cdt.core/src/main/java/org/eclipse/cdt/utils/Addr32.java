/*
 * Stand-in for CDT's Addr32 (CDT is not served): a 32-bit address in plain Java.
 */
package org.eclipse.cdt.utils;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;

public class Addr32 implements IAddress {
	private static final long MASK = 0xffffffffL;
	private final long address;

	public Addr32(long address) {
		this.address = address & MASK;
	}

	public Addr32(String addr) {
		this(addr, 10);
	}

	public Addr32(String addr, int radix) {
		this(new BigInteger(strip(addr, radix), radix).longValue());
	}

	static String strip(String addr, int radix) {
		String s = addr.trim();
		if (radix == 16 && (s.startsWith("0x") || s.startsWith("0X"))) //$NON-NLS-1$ //$NON-NLS-2$
			s = s.substring(2);
		return s;
	}

	@Override
	public IAddress add(BigInteger offset) {
		return new Addr32(address + offset.longValue());
	}

	@Override
	public IAddress add(long offset) {
		return new Addr32(address + offset);
	}

	@Override
	public BigInteger getValue() {
		return BigInteger.valueOf(address);
	}

	@Override
	public BigInteger distanceTo(IAddress other) {
		return other.getValue().subtract(getValue());
	}

	@Override
	public boolean isZero() {
		return address == 0;
	}

	@Override
	public boolean isMax() {
		return address == MASK;
	}

	@Override
	public int compareTo(Object o) {
		return getValue().compareTo(((IAddress) o).getValue());
	}

	@Override
	public String toString(int radix) {
		return Long.toString(address, radix);
	}

	@Override
	public String toHexAddressString() {
		return String.format("0x%08x", address); //$NON-NLS-1$
	}

	@Override
	public String toBinaryAddressString() {
		String s = Long.toBinaryString(address);
		return "0b" + "0".repeat(32 - s.length()) + s; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int getCharsNum() {
		return 8;
	}

	@Override
	public int getSize() {
		return 4;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IAddress && getValue().equals(((IAddress) o).getValue());
	}

	@Override
	public int hashCode() {
		return Long.hashCode(address);
	}

	@Override
	public String toString() {
		return toString(10);
	}
}
