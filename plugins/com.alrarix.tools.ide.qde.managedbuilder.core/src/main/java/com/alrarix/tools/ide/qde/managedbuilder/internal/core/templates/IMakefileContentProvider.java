/*
 * Supplies the makefile text for the options of a given placement.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

public interface IMakefileContentProvider {

    String generate(QNXProjectLayout layout, BuildOptionTypeKind.PlacementKind placement);
}
