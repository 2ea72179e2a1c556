/*
 * Stand-in for CDT's ICProjectDescriptionListener (CDT is not served).
 */
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescriptionListener {
	void handleEvent(CProjectDescriptionEvent event);
}
