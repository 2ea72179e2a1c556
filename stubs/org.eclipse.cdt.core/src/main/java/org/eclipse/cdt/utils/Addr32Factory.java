/*
 * Stand-in for CDT's Addr32Factory (CDT is not served): makes 32-bit addresses.
 */
package org.eclipse.cdt.utils;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;

public class Addr32Factory implements IAddressFactory {
	@Override
	public IAddress getZero() {
		return new Addr32(0);
	}

	@Override
	public IAddress getMax() {
		return new Addr32(0xffffffffL);
	}

	@Override
	public IAddress createAddress(String addr) {
		return createAddress(addr, addr.trim().toLowerCase().startsWith("0x") ? 16 : 10); //$NON-NLS-1$
	}

	@Override
	public IAddress createAddress(String addr, int radix) {
		return new Addr32(addr, radix);
	}

	@Override
	public IAddress createAddress(BigInteger addr) {
		return new Addr32(addr.longValue());
	}
}
