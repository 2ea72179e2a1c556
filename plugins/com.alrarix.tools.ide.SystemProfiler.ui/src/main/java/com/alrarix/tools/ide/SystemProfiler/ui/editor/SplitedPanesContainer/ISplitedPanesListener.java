/*
 * Declares one callback method through which implementers receive a SplitedPanesEvent.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

public interface ISplitedPanesListener {
	public void splitedPanesChanged(SplitedPanesEvent event);
}
