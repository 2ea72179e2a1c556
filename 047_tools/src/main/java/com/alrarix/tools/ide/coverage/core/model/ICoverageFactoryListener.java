/*
 * Callback for factory changes; the event's kind tells which session or project changed.
 */
package com.alrarix.tools.ide.coverage.core.model;

public interface ICoverageFactoryListener {
	void factoryChanged(CoverageFactoryEvent event);
}
