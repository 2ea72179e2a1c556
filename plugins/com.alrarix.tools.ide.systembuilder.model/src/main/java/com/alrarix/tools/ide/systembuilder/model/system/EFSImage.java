/*
 * Image subtype with a mount point, block size, spare block count and minimum and maximum sizes.
 * Unlike the Atom attributes, these have plain setters only, with no unset or isSet pair.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

public interface EFSImage extends Image {
	Path getMountPoint();

	void setMountPoint(Path value);

	MemorySize getBlockSize();

	void setBlockSize(MemorySize value);

	int getSpareBlocks();

	void setSpareBlocks(int value);

	MemorySize getMinSize();

	void setMinSize(MemorySize value);

	MemorySize getMaxSize();

	void setMaxSize(MemorySize value);
}
