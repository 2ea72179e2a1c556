/*
 * Stand-in for CDT's CDataUtil (CDT is not served): settings helpers.
 */
package org.eclipse.cdt.core.settings.model.util;

import java.util.Random;

public class CDataUtil {
	private static final Random RANDOM = new Random();

	/** A fresh id derived from base: base.<random number>. */
	public static String genId(String base) {
		String suffix = Integer.toString(Math.abs(RANDOM.nextInt()));
		return base == null || base.isEmpty() ? suffix : base + "." + suffix; //$NON-NLS-1$
	}
}
