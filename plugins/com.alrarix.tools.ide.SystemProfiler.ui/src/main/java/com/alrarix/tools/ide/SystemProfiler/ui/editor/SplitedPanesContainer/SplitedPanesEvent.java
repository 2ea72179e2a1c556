/*
 * Carries a notification from SplitedPanesContainer to its listeners: a kind from the TYPE
 * constants plus an optional payload, such as the PaneInfoEvent for info changes.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

public class SplitedPanesEvent {
	public int type;

	public Object object = null;

	public static final int TYPE_STACK_CHANGE = 1;

	public static final int TYPE_INFO_CHANGE = 2;

	public static final int TYPE_PART_CHANGE = 3;

	public SplitedPanesEvent(int type, Object object) {
		this.type = type;
		this.object = object;
	}
}
