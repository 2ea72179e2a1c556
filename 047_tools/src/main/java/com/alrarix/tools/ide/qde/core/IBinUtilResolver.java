package com.alrarix.tools.ide.qde.core;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;

/**
 * This interface allows to access specific bin utils per targetPlatform
 *
 */
public interface  IBinUtilResolver {
	
	/**
	 * Util ids for resolveUtilFullPath start at 1, so 0 is not one of them. Any other value is met
	 * by the declared InvalidParameterException.
	 */
	final static int ADDR2LINE = 1;
	final static int CPPFILTER = 2;
	final static int STRIP     = 3;
	final static int CYGPATH   = 4;
	/**
	 * Version string for the common case.
	 */
	final static String VERSION_DEFAULT = "ver_default";

	/**
	 * Retrieves the full path (including filename) to the util
	 * @param util IBinUtilResolver.xxx util id
	 * @param version eg "ver_default"
	 * @return full path to util or null.
	 * @throws InvalidParameterException
	 * @throws FileNotFoundException
	 */
	String resolveUtilFullPath(int util, String version)
		throws InvalidParameterException, FileNotFoundException;
}
