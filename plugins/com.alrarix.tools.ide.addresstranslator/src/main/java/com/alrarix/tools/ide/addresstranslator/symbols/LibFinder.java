/*
 * Finds a library file by name for one CPU architecture. It searches caller-supplied extra paths
 * first, then the project and the output folders of its referenced projects, then standard
 * directories under the target root. Paths starting with $QNX_TARGET or $WORKSPACE are rebuilt on
 * the runtime root or workspace location, and each $CPU segment becomes the architecture string.
 * All lists are built once in the constructor.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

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
	private String fArch;
	private IPath qnxTargetPath;
	private final IPath[] fProjectPaths;
	private final IPath[] fPaths;
	private final IPath[] fExtraPaths;

	/**
	 * With arch armle-v7, the first entry becomes <target root>/armle-v7/lib.
	 */
	private final static IPath[] defaultPaths = {
		new Path( "$QNX_TARGET/$CPU/lib"), //$NON-NLS-1$ 
		new Path( "$QNX_TARGET/$CPU/usr/lib"), //$NON-NLS-1$ 
		new Path( "$QNX_TARGET/$CPU/usr/lib/dll"), //$NON-NLS-1$
		new Path( "$QNX_TARGET/$CPU/usr/lib/qt4/lib") //$NON-NLS-1$
	};
	
	public LibFinder(IProject p, IPath[] searchPaths, String arch) throws CoreException {
		// fArch and qnxTargetPath must be set before the lists below, because both helper methods
		// read them.
		fArch = arch;
		qnxTargetPath = QNXIdePlugin.getQnxCurrentRuntimePath(p);
		fProjectPaths = getReferencedProjectPaths(p);
		fPaths = expandSymbolicPaths(LibFinder.defaultPaths);
		fExtraPaths = expandSymbolicPaths(searchPaths);
	}

	public static IPath[] getDefaultSearchPaths() {
		return LibFinder.defaultPaths.clone();
	}
	
	public IPath find( String filename )
	{
		File file;
		for( int i=0; i<fExtraPaths.length; i++ ) {
			IPath path = fExtraPaths[i].append( filename );
			file = path.toFile();
			if( file.exists() == true ) {
				return path;
			}
		}

		for( int i=0; i<fProjectPaths.length; i++ ) {
			IPath path = fProjectPaths[i];
			path = path.append( filename );
			file = path.toFile();
			if( file.exists() == true ) {
				return path;
			}
			// In project folders the exact name is tried first, then the name without its last
			// extension, so a request for libfoo.so can match a file named libfoo.
			path = path.removeFileExtension();
			file = path.toFile();
			if( file.exists() == true ) {
				return path;
			}
		}
		
		for( int i=0; i<fPaths.length; i++ ) {
			IPath path = fPaths[i].append( filename );
			file = path.toFile();
			if( file.exists() == true ) {
				return path;
			}
		}
		
		return null;
	}
	
	private IPath[] getReferencedProjectPaths( IProject project ) throws CoreException
    {
		if( project == null )
		{
			// With no project there are no project paths at all, not even a project location.
			return new IPath[0];
		}
		ArrayList paths = new ArrayList();
		IProject[] referenced = project.getReferencedProjects();
		
		for( int i=0; i<referenced.length; i++ ) {
			if( referenced[i].isAccessible() ) {
				ICProject cProject = CCorePlugin.getDefault().getCoreModel().create( referenced[i] );
				if( cProject != null ) {
					IBinaryContainer ctr = cProject.getBinaryContainer();
					IBinary[] bins = ctr.getBinaries();
					for( int j=0; j<bins.length; j++ ) {
						// A binary qualifies when the architecture string begins with its CPU
						// name. Each containing folder is added only once.
						if( fArch.startsWith( bins[j].getCPU() )) {
							ICContainer parent = (ICContainer)bins[j].getParent();
							if( paths.contains( parent.getResource().getLocation() ) == false ) {
								paths.add( parent.getResource().getLocation() );
							}
						}
					}
				}
			}
		}
		// The project's own location always comes first, followed by the referenced folders in the
		// order they were found.
		IPath[] searchPaths = new IPath[paths.size()+1];
		searchPaths[0] = project.getLocation();
		System.arraycopy( paths.toArray(new IPath[paths.size()]), 0, searchPaths, 1, paths.size());
		return searchPaths;
    }
	
	private IPath[] expandSymbolicPaths( IPath[] paths ) {
		ArrayList v = new ArrayList( paths.length );
		for( int i=0; i<paths.length; i++ ) {
			IPath path = paths[i];
			ArrayList segmentList = new ArrayList(Arrays.asList( path.segments() ));
			// A path with no segments is left out of the result.
			if( segmentList.size() > 0 ) {
				if( 0 == ((String)segmentList.get( 0 )).compareTo( "$QNX_TARGET" ) ) { //$NON-NLS-1$
					segmentList.remove( 0 );
					path = qnxTargetPath;
				}
				else if ( 0 == ((String)segmentList.get( 0 )).compareTo( "$WORKSPACE" ) ) { //$NON-NLS-1$
					segmentList.remove( 0 );
					path = Platform.getLocation();
				}
				else {
					// Any other path is rebuilt from the root of its device, so a relative path is
					// treated as absolute.
					path = new Path( path.getDevice(), "/" );
				}
				
				for( int j=0; j<segmentList.size(); j++ ) {
					// Every $CPU segment is replaced, wherever it appears.
					if( 0 == ((String)segmentList.get( j )).compareTo( "$CPU" ) ) { //$NON-NLS-1$
						segmentList.set( j, fArch );
					}
				}
				
				IPath newPath = path;
				for( int j=0; j<segmentList.size(); ++j ) {
					newPath = newPath.append( (String)segmentList.get( j ) );
				}
				v.add(newPath);
			}
		}
		return (IPath[])v.toArray(new IPath[v.size()]);
	}
}
