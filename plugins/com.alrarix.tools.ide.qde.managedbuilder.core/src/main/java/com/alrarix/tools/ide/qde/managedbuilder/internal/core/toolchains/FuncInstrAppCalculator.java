/*
 * Specializes the inherited coordinating applicability calculator only by supplying its source
 * tool option ID fragment.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

public class FuncInstrAppCalculator extends CoordinatingApplicabilityCalculator {

    @Override
    String getSourceToolOptionIDFragment() {
        return ".debug.profinstr"; //$NON-NLS-1$
    }
}
