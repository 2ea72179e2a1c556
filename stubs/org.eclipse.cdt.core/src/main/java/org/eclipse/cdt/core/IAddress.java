/*
 * Stand-in for CDT's IAddress (CDT is not served): an address in a binary, only the members the IDE calls.
 */
package org.eclipse.cdt.core;

import java.math.BigInteger;

public interface IAddress extends Comparable<Object> {
	IAddress add(BigInteger offset);

	IAddress add(long offset);

	BigInteger getValue();

	BigInteger distanceTo(IAddress other);

	boolean isZero();

	boolean isMax();

	String toString(int radix);

	String toHexAddressString();

	String toBinaryAddressString();

	int getCharsNum();

	int getSize();
}
