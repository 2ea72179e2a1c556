/*
 * Two-way document whose model is narrowed to a MakefileModel.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.alrarix.tools.ide.makefile.model.MakefileModel;

public interface IImageMakefileDocument extends ITwoWayDocument {
	MakefileModel getModel();
}
