package com.alrarix.tools.bbt.appdescriptor;

import org.eclipse.emf.ecore.EObject;

/**
 * A file packaged into the BAR: its path in the project (source) and in the package (target).
 */
public interface Asset extends EObject {

	String getSourcePath();

	void setSourcePath(String path);

	String getTargetPath();

	void setTargetPath(String path);

	/**
	 * @return whether this asset is the application's entry point
	 */
	boolean isEntry();

	void setEntry(boolean entry);

	/**
	 * @return the asset type, e.g. Qnx/Elf, or null
	 */
	String getType();

	void setType(String type);
}
