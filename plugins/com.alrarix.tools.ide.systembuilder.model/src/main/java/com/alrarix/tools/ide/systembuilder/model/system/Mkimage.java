/*
 * Process step with a block size, a list of input files and a cat flag; the inputs come as a list,
 * unlike the single input file of Mkrec.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;

import org.eclipse.emf.common.util.EList;

public interface Mkimage extends ProcessStep {
	MemorySize getBlockSize();

	void setBlockSize(MemorySize value);

	EList<SourceFile> getInputFile();

	boolean isCat();

	void setCat(boolean value);
}
