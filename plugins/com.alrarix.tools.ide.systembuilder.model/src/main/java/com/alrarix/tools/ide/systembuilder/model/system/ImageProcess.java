/*
 * Element with a mountIFSes flag, a list of phases plus a getPhase overload that returns one phase
 * for a String key, and a list of combined images.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.common.util.EList;

public interface ImageProcess extends Element {
	boolean isMountIFSes();

	void setMountIFSes(boolean value);

	EList<ProcessPhase> getPhase();

	ProcessPhase getPhase(String key);

	EList<Image> getCombinedImages();
}
