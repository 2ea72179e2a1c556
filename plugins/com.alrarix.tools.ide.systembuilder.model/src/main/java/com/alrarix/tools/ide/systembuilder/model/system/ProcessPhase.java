/*
 * Named phase holding an ordered list of process steps and a ProcessPhaseKind, which is one of
 * UNKNOWN, BUILD, IMAGE, COMBINE or CLEAN.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ProcessPhase extends EObject {
	EList<ProcessStep> getStep();

	String getName();

	void setName(String value);

	ProcessPhaseKind getKind();

	void setKind(ProcessPhaseKind value);
}
