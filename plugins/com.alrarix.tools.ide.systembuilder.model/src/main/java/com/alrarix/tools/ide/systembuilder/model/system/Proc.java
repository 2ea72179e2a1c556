/*
 * SimpleCommand subtype that adds a list of module names as strings.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.common.util.EList;

public interface Proc extends SimpleCommand {
	EList<String> getModule();
}
