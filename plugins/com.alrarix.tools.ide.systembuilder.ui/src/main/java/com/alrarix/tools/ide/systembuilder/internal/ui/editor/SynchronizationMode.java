package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

/**
 * Direction of two-way synchronization between the source text and the model.
 */
public enum SynchronizationMode {
	/** Edit the source and update the model */
	CST_TO_AST,
	/** Edit the model and update the source */
	AST_TO_CST
}
