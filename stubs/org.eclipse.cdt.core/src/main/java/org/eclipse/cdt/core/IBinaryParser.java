/*
 * Stand-in for CDT's binary parser interface (CDT is not served): only the members the IDE calls.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.IAdaptable;

public interface IBinaryParser {

	interface IBinaryFile extends IAdaptable {
		int OBJECT = 0x1;
		int EXECUTABLE = 0x02;
		int SHARED = 0x04;
		int ARCHIVE = 0x08;
		int CORE = 0x10;

		int getType();
	}

	interface IBinaryObject extends IBinaryFile {
		String getCPU();
	}
}
