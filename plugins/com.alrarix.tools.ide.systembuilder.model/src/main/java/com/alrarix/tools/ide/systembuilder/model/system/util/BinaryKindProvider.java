package com.alrarix.tools.ide.systembuilder.model.system.util;

import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

/**
 * Special parsing and processing for file dependancies.
 */
public interface BinaryKindProvider {

	/**
	 * Compute the type of this binary.
	 * 
	 * @param binary the binary file to analyze
	 * @param context the element that associates the file with a image
	 * @return the kind of the binary
	 */
	public BinaryKind computeBinaryKind(Path binary, Atom context);
	
	/**
	 * Updates the binary kind for the given path
	 * 
	 * @param binary the binary file to analyze
	 * @param context 
	 * @param binaryUpdater
	 */
	public void updateBinaryKind(Path binary, Atom context, Updater binaryUpdater);

	/**
	 * Callback through which updateBinaryKind hands back the kind it computes for the binary,
	 * instead of returning it as computeBinaryKind does.
	 */
	public interface Updater {
		
		public void setBinaryKind(BinaryKind type);
	}
}
