package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;

import org.eclipse.core.runtime.CoreException;

/**
 * This class is a factory for getting instrumented resource for gcc
 * but will be loaded through the extension point
 */
public class CoverageInfoFactory_295 extends CoverageInfoFactory {
	
 
	@Override
	public ICoverageResourceInfo createFileInfo(ICoverageResource coverageResource) throws CoreException{
		// Sessions come from the inherited lookups, whose id literal matches the one returned
		// below.
		return new CoverageFileInfo295(coverageResource);
	}

	@Override
	public String getCompilerID() {
		// This id must stay equal to the literal used by the base getSession and getSessions.
		return "com.alrarix.tools.ide.coverage.core.gcc.295";
	}
}
