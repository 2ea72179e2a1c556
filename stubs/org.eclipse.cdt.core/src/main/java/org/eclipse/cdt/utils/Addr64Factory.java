/*
 * Stand-in for CDT's Addr64Factory (CDT is not served): makes 64-bit addresses.
 */
package org.eclipse.cdt.utils;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;

public class Addr64Factory implements IAddressFactory {
	@Override
	public IAddress getZero() {
		return new Addr64(BigInteger.ZERO);
	}

	@Override
	public IAddress getMax() {
		return new Addr64(BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE));
	}

	@Override
	public IAddress createAddress(String addr) {
		return createAddress(addr, addr.trim().toLowerCase().startsWith("0x") ? 16 : 10); //$NON-NLS-1$
	}

	@Override
	public IAddress createAddress(String addr, int radix) {
		return new Addr64(addr, radix);
	}

	@Override
	public IAddress createAddress(BigInteger addr) {
		return new Addr64(addr);
	}
}
