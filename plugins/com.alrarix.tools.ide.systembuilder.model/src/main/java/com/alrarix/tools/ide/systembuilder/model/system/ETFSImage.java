/*
 * Image subtype with block size, block count and cluster size; the sizes use MemorySize while the
 * block count is a plain int.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;

public interface ETFSImage extends Image {
	MemorySize getBlockSize();

	void setBlockSize(MemorySize value);

	int getBlocks();

	void setBlocks(int value);

	MemorySize getClusterSize();

	void setClusterSize(MemorySize value);
}
