/*
 * Finds procnto, startup and boot files for a project by turning the system part of its symbolic
 * search path into real directories, then searching each directory with a filename glob. Each
 * public method picks one of three static globs and returns either every matching File or the
 * sorted distinct file names. getFiles calls getSystemSearchPaths each time, which reads the
 * project's BuilderProperties and translates the paths with a PathProcessor set to the given CPU
 * type.
 */
package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.utils.find.FindFile;
import com.alrarix.tools.utils.find.FindFilenameGlobFilter;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

/** 
 * Utility class used to find file names for procnto, startup, and boot files. 
 */

public class FileNameHelper {
	private static FindFilenameGlobFilter procGlob    = new FindFilenameGlobFilter("^procnto.*");
	private static FindFilenameGlobFilter startupGlob = new FindFilenameGlobFilter("^startup.*");
    private static FindFilenameGlobFilter bootGlob    = new FindFilenameGlobFilter("\\.boot$");

	/**
	 * The constructor is private, so the class is used only through its static methods.
	 */
	private  FileNameHelper() {
       super();     
	}
	
	private static String[] getSystemSearchPaths(IProject project,String cpuType) {

		String projectLocation = project.getLocation().toString();

		BuilderProperties props = new BuilderProperties(projectLocation);

		// 5 selects the system area of the search path
		String []symbolicPaths = props.getSearchPath(5);
		// The result keeps the same length and order as the symbolic paths, each index being
		// translated in place.
		String []paths = new String[symbolicPaths.length];

		/*
		 * the symbolicPath parameter contains symbolic paths (e.g. $(QRECURSIVE))
		 * of where to look for system files. The symbolic paths need to be translated
		 * into real paths.
		 */
		PathProcessor pp = new PathProcessor(project);
		pp.setCpuType(cpuType);
		for (int i = 0; i < paths.length; i++) {
			paths[i] = pp.makeRealPath(symbolicPaths[i]);
			/*
			 * PathProcessor returns "Overrides" if the path given
			 * to make real path is relative to a projects Override
			 * root.
			 */
			if( paths[i].equals("Overrides") ) {
				// The "Overrides" result is widened to an absolute path under the project, so a
				// project at /ws/p searches /ws/p/Overrides.
				paths[i] = new StringBuffer(projectLocation).append('/').append("Overrides").toString();
			}
		}
		
		return paths;
	}
		
	private static File[] getFiles (FindFilenameGlobFilter glob, IProject project,String cpuType) {
		
		FindFile finder = new FindFile(glob);
		// Matches are gathered in search-path order, and the same file name found in two
		// directories is kept twice.
		Vector v = new Vector();
		
		// search the SYSTEM portion of the search path.
		String []paths = getSystemSearchPaths(project,cpuType);

		for (int i = 0; i < paths.length; i++ ) {
			File [] results = finder.search(paths[i]);
			for (int x = 0; x < results.length; x++ ) {
				v.add(results[x]);
			}
		}
				
		// If nothing matches in any directory, the result is an empty array, not null.
		return (File[])(v.toArray(new File[0]));
	} 
	
	private static String[] getFileNames(FindFilenameGlobFilter glob,String projectLocation,IProject project,String cpuType) {
		File []files   = getFiles(glob,project,cpuType);
		// The map's keys act as a set, so a name found in several directories is reported once;
		// the empty-string values are never read.
		HashMap map = new HashMap();
	
		for (int i = 0; i < files.length; i++) {
			map.put(files[i].getName(),"");
		}
		
		String []names = (String[])(map.keySet().toArray(new String[0]));
		// Names are sorted in natural String order, which is case-sensitive.
		Arrays.sort(names);
		
		return names;
		
	}

	public static File[] getProcFiles(String projectLocation, IProject project,String cpuType) {
		return getFiles(procGlob, project,cpuType);
	}

	public static String[] getProcNames(IProject project,String cpuType) {
		// This overload supplies the project's own location and delegates to the three-argument
		// form.
		return getProcNames(project.getLocation().toString(),project,cpuType);
	}

	public static String[] getProcNames(String projectLocation, IProject project,String cpuType) {
		return getFileNames(procGlob, projectLocation, project,cpuType);
	}
	
	public static File[] getStartupFiles(String projectLocation, IProject project,String cpuType) {
		return getFiles(startupGlob, project,cpuType);
	}

	public static String[] getStartupNames(IProject project,String cpuType) {
		return getStartupNames(project.getLocation().toString(),project,cpuType);
	}
	
	public static String[] getStartupNames(String projectLocation, IProject project,String cpuType) {
		return getFileNames(startupGlob, projectLocation, project,cpuType);
	}

    public static File[] getBootFiles(String projectLocation, IProject project,String cpuType) {
        return getFiles(bootGlob, project,cpuType);
    }

    public static String[] getBootNames(IProject project,String cpuType) {
        return getBootNames(project.getLocation().toString(),project,cpuType);
    }
    
    public static String[] getBootNames(String projectLocation, IProject project,String cpuType) {
        return getFileNames(bootGlob, projectLocation, project,cpuType);
    }
}
