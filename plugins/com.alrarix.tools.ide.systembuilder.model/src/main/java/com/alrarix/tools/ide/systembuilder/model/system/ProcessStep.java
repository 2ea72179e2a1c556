/*
 * Base of the steps held in a ProcessPhase, such as Mkimage, Mkrec, Mkxfs, Objcopy and Cleanup.
 * Only the output file is settable; the tool, image process and model are read-only, and the
 * extra-argument and source-file lists are edited in place.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ProcessStep extends EObject {
	Path getTool();

	SourceFile getOutputFile();

	void setOutputFile(SourceFile value);

	EList<Argument> getExtraArgument();

	EList<SourceFile> getSourceFile();

	ImageProcess getImageProcess();

	SystemModel getModel();

}
