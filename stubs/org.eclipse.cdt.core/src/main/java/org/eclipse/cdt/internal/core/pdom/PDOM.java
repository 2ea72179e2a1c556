/*
 * Stand-in for CDT's PDOM index database (CDT is not served): this stand-in has no indexer, so it
 * supports no index file version.
 */
package org.eclipse.cdt.internal.core.pdom;

public class PDOM {
	public static boolean isSupportedVersion(int version) {
		return false;
	}
}
