/*
 * Lets GenerateReport show a report URL in the embedded browser view.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

public interface IEmbeddedWebBrowser {
	void openTo(String url);
}
