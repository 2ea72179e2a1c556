/*
 * Part of the stand-in for CDT's GNU ELF binary parser (CDT is not served): an ELF shared library.
 */
package org.eclipse.cdt.utils.elf.parser;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryShared;
import org.eclipse.core.runtime.IPath;

public class GNUElfBinaryShared extends GNUElfBinaryExecutable implements IBinaryShared {
	public GNUElfBinaryShared(IBinaryParser parser, IPath path) {
		super(parser, path, SHARED);
	}
}
