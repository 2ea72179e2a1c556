package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.IOException;

/**
 * Interface for parsing binary packages. It is expected that implementation uses type agnostic, very lightweight
 * routines to determine contents.  No references for parts of the binary are expected to be retained.
 */
public interface IBinaryInspector {

	/**
	 * Parse the binary package, at {@code path}, to identify its contents.  Typically, binary
	 * will just be discard after parsing.   If any errors occur during this process implementation
	 * may throw IOException or set kind to UNKNOWN.
	 */
	void parse(Path path) throws IOException;
	
	/**
	 * Get kind of file that was parsed.
	 */
	BinaryKind getKind();
}
