/*
 * Maps each of the four ELF file kinds the GNU parser tells apart to a QDE binary object. Object
 * files and core dumps become plain QDEBinaryObjects. Executables and shared libraries use nested
 * subclasses that add the marker interface each return type needs.
 */
package com.alrarix.tools.ide.qde.core.internal;

import java.io.IOException;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.utils.elf.parser.GNUElfParser;
import org.eclipse.core.runtime.IPath;

/**
 * The ELF binary parser of QDE: the GNU ELF parser with QDE binaries, whose symbols carry
 * demangled names and source lines.
 */
public class QDEElfParser extends GNUElfParser {

	@Override
	protected IBinaryObject createBinaryObject(IPath path) throws IOException {
		return new QDEBinaryObject(this, path, IBinaryFile.OBJECT);
	}

	@Override
	protected IBinaryExecutable createBinaryExecutable(IPath path) throws IOException {
		return new Executable(this, path, IBinaryFile.EXECUTABLE);
	}

	@Override
	protected IBinaryShared createBinaryShared(IPath path) throws IOException {
		return new Shared(this, path);
	}

	@Override
	protected IBinaryObject createBinaryCore(IPath path) throws IOException {
		return new QDEBinaryObject(this, path, IBinaryFile.CORE);
	}

	static class Executable extends QDEBinaryObject implements IBinaryParser.IBinaryExecutable {
		Executable(IBinaryParser parser, IPath path, int type) {
			super(parser, path, type);
		}
	}

	/**
	 * Extending Executable makes a shared library also an IBinaryExecutable; the type is fixed to
	 * SHARED here instead of being passed in.
	 */
	static class Shared extends Executable implements IBinaryParser.IBinaryShared {
		Shared(IBinaryParser parser, IPath path) {
			super(parser, path, IBinaryFile.SHARED);
		}
	}
}
