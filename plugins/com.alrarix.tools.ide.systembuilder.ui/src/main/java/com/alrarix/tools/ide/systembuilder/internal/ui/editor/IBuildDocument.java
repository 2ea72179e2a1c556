/*
 * Two-way document whose model is narrowed to a BuildModel.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;

public interface IBuildDocument extends ITwoWayDocument {
	BuildModel getModel();
}
