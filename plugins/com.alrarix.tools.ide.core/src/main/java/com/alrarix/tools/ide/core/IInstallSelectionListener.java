/*
 * Receives notice when a project's selected installation changes.
 */
package com.alrarix.tools.ide.core;

import java.util.EventListener;

public interface IInstallSelectionListener extends EventListener {
	public void installSelectionChanged(InstallSelectionEvent event);
}
