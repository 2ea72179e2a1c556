/*
 * Defines a build-file editor on AbstractTwoWayEditor, giving all its setup in one Configuration:
 * a form part, a source editor, a document provider and three actions.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.AddComponentWizardAction;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.BuildAction;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.OptimizeAction;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.ComponentModelFormPart;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileDocumentProvider;

/**
 * BuildFileEditor an editor for the build file
 */
public class BuildFileEditor
		extends AbstractTwoWayEditor {
	public BuildFileEditor() {
		// The Configuration is built inside the super call because that call must come first in a
		// constructor. Each chained action call adds one action class, and super receives the
		// result of the last call.
		super(new Configuration("Image Build File Contents",
				"com.alrarix.tools.ide.systembuilder.ui.buildEditorModelScope", //$NON-NLS-1$
				"buildEditor.outlineSorted", ComponentModelFormPart.class, SourceEditor.class, BuildFileDocumentProvider.class) //$NON-NLS-1$
				.action(OptimizeAction.class)
				.action(BuildAction.class)
				.action(AddComponentWizardAction.class));
	}

}
