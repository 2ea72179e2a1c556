package com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile;

import com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;

import org.eclipse.emf.common.notify.Adapter;

/**
 * An adapter factory that creates adapters to parse build file content
 * from a {@link BuildFileParser} into the system model derived from the build
 * file.
 */
public class DocumentBasedBuildFileParserAdapterFactory extends SystemAdapterFactory {

	/**
	 * Initializes me.
	 */
	public DocumentBasedBuildFileParserAdapterFactory() {
		super();
	}

	/**
	 * @see org.eclipse.emf.edit.provider.ComposeableAdapterFactory#isFactoryForType(java.lang.Object)
	 */
	@Override
	public boolean isFactoryForType(Object type) {
		// Accepts both parser interfaces as well as every type the superclass accepts.
		if (type == BuildFileParser.class || type == BuildFileParser.Saveable.class || super.isFactoryForType(type)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory#createSourceBuildFileAdapter()
	 */
	@Override
	public Adapter createSourceBuildFileAdapter() {
		// A new parser for each target, because each instance keeps its own input and document.
		return new DocumentBasedBuildFileParser();
	}
}
