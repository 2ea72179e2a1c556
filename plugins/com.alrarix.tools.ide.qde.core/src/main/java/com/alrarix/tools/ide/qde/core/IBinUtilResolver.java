/*
 * Resolves the full path of a binary utility from a base path, a utility code and a version, and
 * reports failure through InvalidParameterException or FileNotFoundException.
 */
package com.alrarix.tools.ide.qde.core;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;

public interface IBinUtilResolver {

	static final String VERSION_DEFAULT = "ver_default"; //$NON-NLS-1$
	
	/**
	 * Distinct codes from 1 to 7, passed as utilType.
	 */
	static final int ADDR2LINE	= 1;
	static final int CPPFILTER  = 2;
	static final int STRIP 		= 3;
	static final int CYGPATH 	= 4;
	static final int OBJDUMP	= 5;
	static final int NM			= 6;
	static final int SIZE		= 7;
	public String resolveUtilFullPath(String basePath, int utilType, String version) throws InvalidParameterException, FileNotFoundException;
}
