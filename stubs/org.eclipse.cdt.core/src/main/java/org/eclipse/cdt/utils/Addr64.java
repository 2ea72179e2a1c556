/*
 * Stand-in for CDT's Addr64 (CDT is not served): a 64-bit address in plain Java.
 */
package org.eclipse.cdt.utils;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;

public class Addr64 implements IAddress {
	private static final BigInteger MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);
	private final BigInteger address;

	public Addr64(BigInteger address) {
		this.address = address.and(MAX);
	}

	public Addr64(String addr, int radix) {
		this(new BigInteger(Addr32.strip(addr, radix), radix));
	}

	@Override
	public IAddress add(BigInteger offset) {
		return new Addr64(address.add(offset));
	}

	@Override
	public IAddress add(long offset) {
		return add(BigInteger.valueOf(offset));
	}

	@Override
	public BigInteger getValue() {
		return address;
	}

	@Override
	public BigInteger distanceTo(IAddress other) {
		return other.getValue().subtract(address);
	}

	@Override
	public boolean isZero() {
		return address.signum() == 0;
	}

	@Override
	public boolean isMax() {
		return address.equals(MAX);
	}

	@Override
	public int compareTo(Object o) {
		return address.compareTo(((IAddress) o).getValue());
	}

	@Override
	public String toString(int radix) {
		return address.toString(radix);
	}

	@Override
	public String toHexAddressString() {
		String s = address.toString(16);
		return "0x" + "0".repeat(Math.max(0, 16 - s.length())) + s; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toBinaryAddressString() {
		String s = address.toString(2);
		return "0b" + "0".repeat(Math.max(0, 64 - s.length())) + s; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int getCharsNum() {
		return 16;
	}

	@Override
	public int getSize() {
		return 8;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IAddress && address.equals(((IAddress) o).getValue());
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}

	@Override
	public String toString() {
		return toString(10);
	}
}
