package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

/**
 * Told when a stack of panes takes the focus.
 */
public interface IFocusListener {

	public void gotFocus(StackedPanesContainer stackedViewsContainer);
}
