/*
 * Fallback binary inspector that logs a warning each time it is created, ignores any file passed
 * to parse, and always reports BinaryKind.NONE, so no binary type is ever detected.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.services;

import com.alrarix.tools.ide.systembuilder.core.util.IBinaryInspector;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.IOException;

/**
 * No-op implementation of a binary file inspector.
 */
public class DefaultBinaryInspector implements IBinaryInspector {
	
	public DefaultBinaryInspector() {
		CorePlugin.warning("No binary inspector implementation found.  Binary type detection will be unavailable.", null); //$NON-NLS-1$
	}

	/**
	 * Never reads the file and never throws.
	 */
	@Override
	public void parse(Path binaryPath) throws IOException {
		// No op
	}

	@Override
	public BinaryKind getKind() {
		return BinaryKind.NONE;
	}
}
