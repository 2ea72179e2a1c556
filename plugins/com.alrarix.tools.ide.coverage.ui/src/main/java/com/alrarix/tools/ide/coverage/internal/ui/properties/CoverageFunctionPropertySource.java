/*
 * Exposes a coverage function's properties by handing the function to CoveragePropertySource, with
 * no behaviour of its own.
 */
package com.alrarix.tools.ide.coverage.internal.ui.properties;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;

/**
 * The coverage properties of a function.
 */
public class CoverageFunctionPropertySource extends CoveragePropertySource {

	public CoverageFunctionPropertySource(ICoverageFunction function) {
		super(function);
	}
}
