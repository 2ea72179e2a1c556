/*
 * Process step with an image kind, a root directory, a timestamp stripping mode, an integer
 * verbosity, a SourceBuildFile, a flash filesystem kind and a mount point. All attributes are
 * single-valued with plain setters. Verbosity is the only primitive, so it reads as an int even if
 * it was never set.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.FlashFSKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

public interface Mkxfs extends ProcessStep {
	ImageKind getKind();

	void setKind(ImageKind value);

	Path getRootDir();

	void setRootDir(Path value);

	TimestampStripKind getStripTimestamps();

	void setStripTimestamps(TimestampStripKind value);

	int getVerbosity();

	void setVerbosity(int value);

	SourceBuildFile getBuildFile();

	void setBuildFile(SourceBuildFile value);

	FlashFSKind getFilesystem();

	void setFilesystem(FlashFSKind value);

	Path getMountPoint();

	void setMountPoint(Path value);
}
