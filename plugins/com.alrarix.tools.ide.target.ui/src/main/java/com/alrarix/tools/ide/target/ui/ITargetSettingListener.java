/*
 * Callback receiving the SWT Event raised when a target setting changes.
 */
package com.alrarix.tools.ide.target.ui;

import org.eclipse.swt.widgets.Event;

public interface ITargetSettingListener {
	public void settingChanged(Event event);
}
