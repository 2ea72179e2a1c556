/*
 * Part of the stand-in for CDT's GNU ELF binary parser (CDT is not served): an ELF executable.
 */
package org.eclipse.cdt.utils.elf.parser;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;
import org.eclipse.core.runtime.IPath;

public class GNUElfBinaryExecutable extends GNUElfBinaryObject implements IBinaryExecutable {
	public GNUElfBinaryExecutable(IBinaryParser parser, IPath path, int type) {
		super(parser, path, type);
	}
}
