package com.alrarix.tools.ide.systembuilder.model.system.util;

import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.util.Diagnostic;

/**
 * Parser for build files.
 */
public interface BuildFileParser {

	/**
	 * A build file parser that can save the changes made to the parsed build file.
	 */
	public interface Saveable extends BuildFileParser {

		/**
		 * Saves the build file holding all the changes made through commands.
		 * 
		 * @return diagnostic information about the save.
		 */
		public Diagnostic save();
		
		/**
		 * This is declared on Saveable only. A plain BuildFileParser gives no way to change the
		 * build file path after it has been created.
		 */
		public void overrideBuildFilePath(Path buildFilePath);
	}
	
	/**
	 * Parses a build file and creates a system model.
	 * 
	 * @param buildFile path to the build file
	 * @param context element whose path resolver to use when deal with paths within the system model    
	 * <p>
	 * The parse builds and returns the system model
	 * 
	 * @return a system model
	 */
	public SystemModel parse(Path buildFile, Element context);
}
