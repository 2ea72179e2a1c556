/*
 * Hands out a new QNXBinaryInspector, typed as IBinaryInspector, through the Guava Supplier
 * interface.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.services;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.util.IBinaryInspector;

public class QNXBinaryInspectorFactory implements Supplier<IBinaryInspector> {

	/* (non-Javadoc)
	 * @see com.google.common.base.Supplier#get()
	 */
	@Override
	public IBinaryInspector get() {
		// Each call builds a new instance; nothing is cached.
		return new QNXBinaryInspector();
	}

	
}
