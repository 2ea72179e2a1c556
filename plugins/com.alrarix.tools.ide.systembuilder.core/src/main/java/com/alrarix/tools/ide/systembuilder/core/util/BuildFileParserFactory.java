/*
 * Adapter factory that adapts source build file objects to BuildFileParser. A single lazily
 * created BasicBuildFileParser is shared by all of them.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;

import org.eclipse.emf.common.notify.Adapter;

public class BuildFileParserFactory extends SystemAdapterFactory {

	private BasicBuildFileParser parser;

	@Override
	public boolean isFactoryForType(Object object) {
		// Accepts BuildFileParser plus every type the superclass supports.
		if (object != BuildFileParser.class && !super.isFactoryForType(object)) {
			return false;
		}
		return true;
	}

	@Override
	public Adapter createSourceBuildFileAdapter() {
		if (parser == null) {
			parser = new BasicBuildFileParser();
		}
		return parser;
	}
}
