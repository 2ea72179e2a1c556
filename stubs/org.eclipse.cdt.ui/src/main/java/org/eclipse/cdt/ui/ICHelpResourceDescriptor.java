/*
 * Stand-in for CDT's ICHelpResourceDescriptor (CDT is not served): help resources for a C/C++ function.
 */
package org.eclipse.cdt.ui;

import org.eclipse.help.IHelpResource;

public interface ICHelpResourceDescriptor {
	ICHelpBook getCHelpBook();

	IHelpResource[] getHelpResources();
}
