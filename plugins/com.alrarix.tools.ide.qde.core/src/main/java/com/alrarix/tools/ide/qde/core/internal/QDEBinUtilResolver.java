package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.IBinUtilResolver;
import com.alrarix.tools.ide.core.QnxConfig;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/*
 * 
 * \b QDEBinUtilResolver provides a methods to get a binary utility full path.
 * It supports different versions of SDP.
 * 
 */
public class QDEBinUtilResolver implements IBinUtilResolver {

	/**
	 * Shared by all callers, and filled in by the constructor.
	 */
	private static IBinUtilResolver binUtilResolver;
	private static Map mapUtilLocations;
	
	/**
	 * Returns a singelton instance of the QDEBinUtilResolver class
	 * @return the shared resolver instance
	 */
	static public IBinUtilResolver getInstance() {
		if ( binUtilResolver == null ) {
			binUtilResolver = new QDEBinUtilResolver();
		}
		return binUtilResolver;
	}
	
	/*
	 * Singleton constructor
	 */
	private QDEBinUtilResolver() {
		mapUtilLocations = new HashMap();
		// The array order defines the 1-based ids. 6.2.1 has only 5 entries, so ids 6 and 7 are
		// rejected for it.
		mapUtilLocations.put( "6.2.1", new String[] { "addr2line", "c++filt", "strip", "cygpath", "objdump" } ); //$NON-NLS-1$ //$NON-NLS-2$
		mapUtilLocations.put( "ver_default", new String[] { "nto{ARCH}-addr2line", "nto{ARCH}-c++filt", "nto{ARCH}-strip", "cygpath", "nto{ARCH}-objdump", "nto{ARCH}-nm", "nto{ARCH}-size" } ); //$NON-NLS-1$
	}
	
	/**
	 * Finds a binary utility full path on the local machine for the specific
	 * CPU and SDP version. Supported utility names (where {#id=util_name}):
	 * - {ID=1: addr2line }
	 * - {ID=2: c++filt }
	 * - {ID=3: strip }
	 * - {ID=4: cygpath }
	 * - {ID=5: objdump }
	 * - {ID=6: nm } (not for SDP 6.2.1)
	 * - {ID=7: size } (not for SDP 6.2.1)
	 * @param arch is a CPU variant.
	 * @param id is an ID of the utilite to be found. See the list of the supported IDs.
	 * @param version is a SDP version.
	 * 
	 * @return a full path of the \b id binary utility.
	 * 
	 * @exception InvalidParameterException thrown if id is not in the range of defined IDs.
	 * @exception FileNotFoundException thrown if utility was not found.
	 */
	public String resolveUtilFullPath( String arch, int id, String version ) throws InvalidParameterException, FileNotFoundException {

		if ( version == null ) {
			// With no version given, use the current install. If there is none, version stays null
			// and the default set is used.
			QnxConfig.InstallData installData = QNXIdePlugin.getCurrentInstall( null );
			if ( installData != null ) {
				version = installData.getVersion();
			}
		}
		// Only the first five characters are compared, so "6.2.1A" looks up "6.2.1".
		if ( version != null && version.length() > 4 ) {
			version = version.substring( 0, 5 );
		}
		String[] versionSet = (String[]) mapUtilLocations.get( version );
		if ( versionSet == null ) {
			versionSet = (String[]) mapUtilLocations.get( "ver_default" ); //$NON-NLS-1$
		}
		if ( id < 1 || id > versionSet.length ) {
			throw new InvalidParameterException( Messages.getString("QDEBinUtilResolver.errWrongId") ); //$NON-NLS-1$
		}
		
		String cmd = versionSet[ id - 1 ]; 
		if ( arch != null ) {
			// Only the first {ARCH} is replaced, so "x86" with id 3 gives "ntox86-strip". A null
			// arch leaves the placeholder in the name.
			cmd = cmd.replaceFirst( "\\{ARCH\\}", arch ); //$NON-NLS-1$
		}
		String strFullPath = QNXIdePlugin.getBinaryFullpath(null, cmd);  

		return strFullPath ;
	}
	
}
