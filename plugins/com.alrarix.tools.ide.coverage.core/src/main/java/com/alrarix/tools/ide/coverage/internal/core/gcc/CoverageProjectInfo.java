/*
 * Project-level coverage info that adds nothing to CoverageFolderInfo except implementing
 * ICoverageProjectInfo.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageProjectInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;

public class CoverageProjectInfo extends CoverageFolderInfo implements ICoverageProjectInfo {

	
	 public CoverageProjectInfo(ICoverageResource coverageResource){
		 super(coverageResource);
	}
}
