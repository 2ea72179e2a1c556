/*
 * Process step with one input file, a RecordFormatKind format, offset and size as MemorySize
 * values, and a flag named for suppressing the reset vector.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;

public interface Mkrec extends ProcessStep {
	SourceFile getInputFile();

	void setInputFile(SourceFile value);

	RecordFormatKind getFormat();

	void setFormat(RecordFormatKind value);

	MemorySize getOffset();

	void setOffset(MemorySize value);

	MemorySize getSize();

	void setSize(MemorySize value);

	boolean isSuppressResetVector();

	void setSuppressResetVector(boolean value);
}
