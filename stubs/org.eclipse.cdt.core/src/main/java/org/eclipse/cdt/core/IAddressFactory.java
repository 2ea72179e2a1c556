/*
 * Stand-in for CDT's IAddressFactory (CDT is not served): makes addresses of one width.
 */
package org.eclipse.cdt.core;

import java.math.BigInteger;

public interface IAddressFactory {
	IAddress getZero();

	IAddress getMax();

	IAddress createAddress(String addr);

	IAddress createAddress(String addr, int radix);

	IAddress createAddress(BigInteger addr);
}
