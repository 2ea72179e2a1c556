package com.alrarix.tools.bbt.appdescriptor.internal.constraints;

import java.util.HashMap;
import java.util.Map;

/**
 * Length limits of the application descriptor's fields, by "BAR_SPEC_LIMITATION_" and the field's
 * name; the new-project generator checks names against them.
 */
public class BarSpecification {
	public static final Map<String, Integer> BAR_SPEC_MAP = new HashMap<String, Integer>();

	static {
		for (String spec : new String[] { "APPLICATION_NAME", "ENTRY_POINT_KEY", "ENTRY_POINT_NAME", "PACKAGE_NAME", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"INVOKE_TARGET_KEY", "INVOKE_TARGET_ENTRY_POINT_REF", "INVOKE_TARGET_LABEL" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			BAR_SPEC_MAP.put("BAR_SPEC_LIMITATION_" + spec, 50); //$NON-NLS-1$
	}
}
