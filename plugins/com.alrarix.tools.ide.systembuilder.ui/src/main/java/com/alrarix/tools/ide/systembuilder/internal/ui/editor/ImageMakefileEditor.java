/*
 * Two-way editor for image combination makefiles, set up entirely through its constructor
 * configuration. That configuration pairs a process-model form part with a makefile source editor
 * and document provider, and registers optimize and build actions.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.BuildAction;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.OptimizeAction;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile.ImageMakefileDocumentProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile.ImageProcessModelFormPart;

import org.eclipse.ui.texteditor.IDocumentProvider;

public class ImageMakefileEditor extends AbstractTwoWayEditor {
	public ImageMakefileEditor() {
		// The raw-class double cast gives the provider class the Class<? extends
		// IDocumentProvider> type the configuration expects.
		super(new Configuration("Image Combination Makefile", "com.alrarix.tools.ide.systembuilder.ui.makefileEditorModelScope",
				"imageMakefileEditor.outlineSorted", ImageProcessModelFormPart.class, MakefileSourceEditor.class,
				(Class<? extends IDocumentProvider>) (Class) ImageMakefileDocumentProvider.class).action(OptimizeAction.class).action(BuildAction.class));
	}
}
