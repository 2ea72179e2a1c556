/*
 * Runs as a project builder that, on every build whatever its kind, takes the include paths from
 * CDT's scanner info and walks the project's folders, running a BuildSourceDependencies check on
 * each C or C++ source so sources with newer headers get touched. The checks run synchronously on
 * the build thread and with no make info, so every object file with the matching name counts.
 * Afterwards the builder forgets its built state and returns null, requesting no deltas from other
 * projects.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IScannerInfoProvider;
import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class QDEDependencyChecker extends ACBuilder {
	public static final int BUILD_RESET_OLD_STATE = -1;

	public static final String DEPENDENCY_CHECKER_ID = "com.alrarix.tools.ide.qde.core.dependencyChecker"; //$NON-NLS-1$
	
	public QDEDependencyChecker() {
		super();
		forgetLastBuiltState();
	}

	public IPath getWorkingDirectory() {
		return null;
	}

	/*
	 * @see ACBuilder#build(int, Map, IProgressMonitor)
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
		throws CoreException {
		
		if( monitor == null ) monitor = new NullProgressMonitor(); 

		IProject currentProject = getProject() ;
		IScannerInfoProvider provider = CCorePlugin.getDefault().getScannerInfoProvider(currentProject);
		
		if (provider != null) {
			IScannerInfo	scannerInfo = provider.getScannerInformation(currentProject);
			
			// Without scanner information there are no include paths to search, so the build does
			// nothing.
			if (scannerInfo == null) {
				return null;
			}
			
			String [] includePaths = scannerInfo.getIncludePaths();
			
			updateDependencies(currentProject, includePaths, monitor);
			forgetLastBuiltState();
		}

		return null ;
	}

	private static void updateDependencies( IContainer container, String[] includePaths, IProgressMonitor monitor ) {
		try {
			IResource[] members = container.members() ;
			IProject currentProject = container.getProject();
			// The shared include cache is cleared at each folder level, including recursive calls,
			// so headers are re-resolved after every subfolder.
			BuildSourceDependencies.reset();
			for( int i = 0; i < members.length && (null == monitor || !monitor.isCanceled()); i++ ) {
				if( members[i].getType() == IResource.FOLDER )
					updateDependencies( (IContainer)members[i], includePaths, monitor ) ;
				else{
					String name = members[i].getName() ;
					// The match is case-sensitive, so ".C" is accepted but ".CPP" is not.
					if( name.endsWith( ".c" ) || name.endsWith( ".cpp" ) || name.endsWith( ".cc" ) || name.endsWith( ".cxx" ) || name.endsWith( ".C" ) ){
						monitor.setTaskName( Messages.getString( "QDEDependencyChecker.txtMessage" ) + " (" + members[i].getLocation().toOSString() + ')' ); //$NON-NLS-1$ //$NON-NLS-2$
						// The project, not the folder, is the container, so object files are
						// looked for across the whole project.
						BuildSourceDependencies bd = new BuildSourceDependencies( currentProject, members[i].getLocation().toString(), includePaths, null ) ;
						bd.run() ;
					}
				}
	
			}
		} catch (CoreException e) {
			CCorePlugin.log(e) ;
		}
	}	
}
