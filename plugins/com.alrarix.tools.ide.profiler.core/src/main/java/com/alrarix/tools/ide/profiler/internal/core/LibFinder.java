/*
 * Locates a named library file on disk by searching, in a fixed order, the binary folders of
 * projects referenced by a given project, a built-in set of target library directories, and
 * caller-supplied directories. The constructor resolves all three path lists once, expanding
 * leading symbolic segments from the CPU name, endianness and the project's target root. find then
 * returns the first existing file, or null.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.File;
import java.util.Vector;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class LibFinder {
	private String fCPU;
	private boolean isLittleEndian;
	private String qnxTargetPath;
	
	private final String[] fProjectPaths;
	private final String[] fPaths;	
	private final String[] fExtraPaths;
	
	private static String[] defaultPaths = new String[] {
		"$QNX_TARGET/$CPU/lib",
	    "$QNX_TARGET/$CPU/usr/lib",
	    "$QNX_TARGET/$CPU/usr/lib/dll" 
	};
	
	/**
	 * Assignment order matters: the CPU, endianness and target root must be set before
	 * expandSymbolicPaths runs, because it reads them. paths must be non-null, since its length is
	 * read.
	 */
	public LibFinder(IProject project, String[] paths, String cpu, boolean isLittleEndian) throws CoreException {
		super();

		fCPU = cpu;
		this.isLittleEndian = isLittleEndian;
		qnxTargetPath = QNXIdePlugin.getQnxTarget(project);
		
		fProjectPaths = getReferencedProjectPaths(project);
		fPaths = expandSymbolicPaths(defaultPaths);
		fExtraPaths = expandSymbolicPaths(paths);
	}
	
	/**
	 * Returns the unexpanded templates, and the array returned is the static field itself rather
	 * than a copy.
	 */
	public static String[] getDefaultSearchPaths() {
		return defaultPaths;
	}

	/**
	 * Project folders take precedence over built-in paths, which take precedence over extra paths;
	 * the first existing match wins.
	 */
	public File find(String filename) {
		// Search paths for projects referenced by this project
		for ( int i = 0; i < fProjectPaths.length; i++ ) {
			IPath path = new Path(fProjectPaths[i]);

			// check for raw name, i.e. libc.so
			path = path.append(filename);
			File file = path.toFile();

			if( file.exists())
				return file;
			
			// check for name without trailing extension, .i.e libc
			path = path.removeFileExtension();
			
			file = path.toFile();
			
			if( file.exists()) {
				return file;
			}

		}
		
		// Search internal paths
		for(int i = 0; i < fPaths.length; i++) {
			File file = new File(fPaths[i] + File.separator + filename);
			
			if( file.exists()) {
				return file;
			}
		}
		
		// Search extra paths, specified by user
		for(int i = 0; i < fExtraPaths.length; i++) {
			File file = new File(fExtraPaths[i] + File.separator + filename);
			if( file.exists()) {
				return file;
			}
		}
				
		return null;
	}
	
	// Search paths for projects referenced by the project provided
	private String[] getReferencedProjectPaths(IProject project) throws CoreException {
		// Each folder location is added once, in first-seen order, because duplicates are checked
		// with contains; inaccessible projects and those with no C model are skipped.
		Vector paths = new Vector();

		IProject[] referenced = project.getReferencedProjects();
		for (int i = 0; i < referenced.length; i++) {
			if (referenced[i].isAccessible()) {
				ICProject cProject = CCorePlugin.getDefault().getCoreModel().create(referenced[i]);
				if (cProject != null) {
					IBinaryContainer ctr = cProject.getBinaryContainer();
					IBinary[] bins = ctr.getBinaries();
					for (int j = 0; j < bins.length; j++) {
						ICContainer parent = (ICContainer) bins[j].getParent();
						if( ! paths.contains(parent.getResource().getLocation().toOSString())) {
							paths.add(parent.getResource().getLocation().toOSString());
						}
					}
				}
			}
		}

		return (String[])paths.toArray(new String[paths.size()]);
	}

	// Search paths may be specified in terms of symbolic names, e.g. $QNX_TARGET
	// We need to expand these before checking for existence of a file at a
	// path
	private String[] expandSymbolicPaths(String[] paths) {
		Vector v = new Vector(paths.length);

		for ( int i = 0; i < paths.length; i++ ) {
			IPath path = new Path(paths[i]);
			String first = path.segment(0);

			// An empty path has no first segment and is kept unchanged.
			if( first == null ) {
				v.add(paths[i]);
			} else if( first.compareTo("$QNX_TARGET") == 0 ) { //$NON-NLS-1$
				String second = path.segment(1);
				if( second != null && second.compareTo("$CPU") == 0 ) { //$NON-NLS-1$
					String endian = "";//$NON-NLS-1$
					
					// Example: cpu "arm" and little-endian turn "$QNX_TARGET/$CPU/usr/lib" into
					// the target root plus "armle/usr/lib", joined with File.separator; for "x86"
					// no suffix is added, giving "x86/usr/lib".
					if( !fCPU.equals("x86")) { //$NON-NLS-1$
						endian = isLittleEndian ? "le" : "be"; //$NON-NLS-1$ //$NON-NLS-2$
					} 
					
					v.add(qnxTargetPath + File.separator + fCPU + endian + File.separator + path.removeFirstSegments(2).toString());
				} else {
					v.add(qnxTargetPath + File.separator + path.removeFirstSegments(1).toString());
				}
			} else if( first.compareTo("$WORKSPACE") == 0) { //$NON-NLS-1$
					// expand out $WORKSPACE
					String loc = Platform.getLocation().toString();
					v.add(loc + File.separator + path.removeFirstSegments(1).toString());
			} else {
				v.add(paths[i]);
			}
		}
		
		return (String[])v.toArray(new String[0]);
	}	
}
