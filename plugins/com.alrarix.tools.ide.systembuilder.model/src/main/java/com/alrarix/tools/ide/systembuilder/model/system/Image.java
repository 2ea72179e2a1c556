/*
 * Atom subtype that sorts its files into separate File lists, one per category named by its
 * getter, plus a list of boot scripts. None of the lists has a setter, and the kind is read-only.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;

import org.eclipse.emf.common.util.EList;

public interface Image extends Atom {
	EList<File> getBinary();

	EList<File> getShlib();

	EList<File> getSymlink();

	EList<File> getFifo();

	EList<File> getDll();

	EList<File> getOtherFile();

	EList<File> getTargetDir();

	EList<File> getHostDir();

	ImageKind getKind();

	EList<File> getBootScript();
}
