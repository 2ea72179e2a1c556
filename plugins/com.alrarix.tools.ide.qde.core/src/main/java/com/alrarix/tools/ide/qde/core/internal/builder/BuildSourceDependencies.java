/*
 * Decides whether a C or C++ source must be recompiled because a header it reaches is newer than
 * its object file, and if so touches the source so its timestamp moves forward. run first finds
 * the oldest object file with the source's base name under the container. It then walks the
 * source's includes recursively, through the CDT model when a translation unit exists and by
 * scanning #include lines otherwise. Resolved headers live in a static map shared by every
 * instance, so a header's timestamp and verdict are reused across sources until reset clears the
 * map. Each cached verdict is tied to the base time it was computed against, and
 * prepareCachedInclude discards it when that base differs.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IInclude;
import org.eclipse.cdt.core.model.IParent;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class BuildSourceDependencies implements Runnable {
	private static final String INCLUDE_STMT = "#include" ; //$NON-NLS-1$
	private File sourceFile ;
	private IPath workingDirectory ;
	private String[] includePaths ;
	/**
	 * Base time: set to the current time when run starts and lowered to the oldest matching object
	 * file, so a header counts as changed when its timestamp exceeds this.
	 */
	private long lastFileModTime ;
	private String objName ;

	private IMakeInfo makeInfo;
	private IProject project ;
	private IContainer container;

	/**
	 * Workspace path of the make info's variant base directory; it stays null when there is no
	 * make info or the location is outside the workspace, and getObjTime then skips configuration
	 * filtering.
	 */
	private IPath variantBaseDir;

	// An include file together with its modification timestamp and check state.
	public static class IncludeStatus
	{
		public IncludeStatus( String filename )
		{
			this( new File( filename ) ) ;
		}
		
		public IncludeStatus( File f )
		{
			includeFile = f ;
			// The timestamp is read once here; because the status stays cached in the static map,
			// later edits to the header go unseen until reset.
			lastModificationTime = includeFile.lastModified() ;
			isDirty = false ;
		}

		public boolean getAlreadyChecked()
		{
			return bAlreadyChecked ;
		}

		public void setAlreadyChecked( boolean b )
		{
			bAlreadyChecked = b ;
		}

		public boolean isDirty()
		{
			return isDirty ;
		}
		
		public void setDirty( boolean bDirty )
		{
			isDirty = bDirty ;
		}

		public File getFile()
		{
			return includeFile ;
		}
		
		public long getLastModificationTime()
		{
			return lastModificationTime ;	
		}
		
		private File includeFile ;
		private long lastModificationTime ;
		private boolean isDirty ;
		private boolean bAlreadyChecked ;
		/**
		 * Base time of the last parse of this include; it lets prepareCachedInclude tell whether
		 * the dirty and checked flags still apply.
		 */
		private long checkedBaseTime ;
	}
	
	/**
	 * Keys are the full path string for local includes found beside the source, or the bare
	 * include name for ones found on the include paths.
	 */
	private static Map includeFiles = null ;
	
	/**
	 * Constructs a SourceDependencies Object
	 * @param container		Container holding the source file
	 * @param filename		Name of the source file
	 * @param includePaths	List of paths of the include files
	 * @param makeInfo		Info from the Makefile
	 */
	public BuildSourceDependencies(IContainer container, String filename, String[] includePaths, IMakeInfo makeInfo) {
		super() ;

		if( QdeCorePlugin.DEBUG_DEP_CHECK )
			QdeCorePlugin.debugLog( "Checking of " + filename ) ;

		this.container = container;
		project = container.getProject();
		sourceFile = new File( filename ) ;
		this.includePaths = includePaths ;
		this.makeInfo = makeInfo;

		IContainer variantBaseContainer = null;

		if (makeInfo != null) {
			variantBaseContainer = project.getWorkspace().getRoot().getContainerForLocation(makeInfo.getVariantBaseDir());
		}

		if (variantBaseContainer != null) {
			variantBaseDir = variantBaseContainer.getFullPath();
		}

		if( includeFiles == null )
			includeFiles = new TreeMap() ;
		// A fresh instance has no working directory yet, so this always uses the source file's
		// parent directory; a later setWorkingDirectory does not affect the include paths resolved
		// below.
		if( workingDirectory == null )
			workingDirectory = new Path(filename).removeLastSegments(1) ;
		for( int x = 0; x < this.includePaths.length; x++ )
		{
			// Entries must be non-empty, since the last character is read; the caller's array is
			// rewritten in place.
			char lastchar = this.includePaths[x].charAt( this.includePaths[x].length()-1 );
			if( (File.separatorChar != lastchar) && ('/' != lastchar) )
				this.includePaths[x] = this.includePaths[x] + '/';
			// With '/' as separator, "../h" becomes "../h/" and then "/src/dir/../h/" for a source
			// in /src/dir, while "./inc" becomes "/src/dir/inc/".
			if( this.includePaths[x].startsWith( ".." + File.separatorChar ) )
				this.includePaths[x] = workingDirectory.toString() + '/' + this.includePaths[x] ;
			else if( this.includePaths[x].startsWith( "." + File.separatorChar ) )
				this.includePaths[x] = workingDirectory.toString() + '/' + this.includePaths[x].substring( 2 ) ;
		}
	}

	public void setWorkingDirectory( IPath workingDirectory ) {
		this.workingDirectory = workingDirectory ;
	}
	
	/**
	 * Compares the modification time of the object file with the include files
	 * of the source file and touches the source file if any of them is newer.
	 */
	public void run() {

		objName = sourceFile.getName() ;
		int nPos = objName.lastIndexOf( '.' ) ;

		// "main.cpp" has its last dot at index 4, giving "main." plus 'o' = "main.o"; a name
		// without a dot gives just "o".
		objName = objName.substring( 0, nPos + 1 ) + 'o' ;
		// If no matching object is found the base stays at this moment, so only headers with
		// timestamps later than the start of run count as newer.
		lastFileModTime = System.currentTimeMillis() ;
		ICElement element = CoreModel.getDefault().create( container );

		getObjTime(element);

		if( QdeCorePlugin.DEBUG_DEP_CHECK )
			QdeCorePlugin.debugLog( "Base time is " + DateFormat.getDateInstance().format(new Date(lastFileModTime))) ;

		if( parse( null ) ) {

			IFile[] files = QdeCorePlugin.getWorkspace().getRoot().findFilesForLocation( new Path( sourceFile.getAbsolutePath() ) ) ;

			boolean bReadOnly = false ;
			// The read-only flag is cleared so the touch can succeed, then restored afterwards on
			// the file itself.
			if( files.length > 0 ) {
				ResourceAttributes ra = files[0].getResourceAttributes() ;

				bReadOnly = ra.isReadOnly() ;

				try {
					if( bReadOnly ) {
						ra.setReadOnly( false ) ;
						files[0].setResourceAttributes( ra ) ;
					}

					files[0].touch( null ) ;
				} catch( CoreException e ) {

				}
			}

			// The file on disk is stamped too, alongside the workspace touch, whose CoreException
			// is ignored.
			sourceFile.setLastModified( System.currentTimeMillis() ) ;
			if( bReadOnly )
				sourceFile.setReadOnly() ;
		}
	}

	public static void reset() {
		if (includeFiles != null) {
			includeFiles.clear() ;
		}
	}

	/**
	 * A null argument means the source file itself. For an include, the result is kept as its
	 * dirty flag, so later lookups against the same object time short-circuit without re-parsing.
	 */
	private boolean parse( IncludeStatus includeFile ) {
		File file = ( null == includeFile ) ? sourceFile : includeFile.getFile() ;
		ITranslationUnit tu = (ITranslationUnit)CoreModel.getDefault().create( new Path( file.getAbsolutePath() ) ) ;
		boolean bRet = false ;
		if( null != includeFile ) {
			includeFile.setAlreadyChecked( true ) ;
			// Recording the base before parsing marks the include as in progress, so an include
			// cycle stops at the already-checked test instead of recursing again.
			includeFile.checkedBaseTime = lastFileModTime ;
		}
		if( null != tu ) {
			bRet = parseTranslationUnit( tu ) ;
		} else
			bRet = parseFile( file ) ;
		
		if( null != includeFile )
			includeFile.setDirty( bRet ) ;
		
		return bRet ;
	}

	private boolean parseFile( File file ) {
		BufferedReader	in = null ;
		
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line;
			
			while((line = in.readLine()) != null) {
				
				line = line.trim();
				
				if( line.startsWith( INCLUDE_STMT ) ) {
					boolean bLocal = false ;
					char endofname = ' ';
					int lastpos = 0 ;
					// Takes the text after "#include": "#include \"a.h\"" leaves "\"a.h\"".
					String include = line.substring(INCLUDE_STMT.length()).trim(); //include will either start with " or <
					if( include.length() == 0 )
						return false ;
					
					if( include.charAt( 0 ) == '"' ) {
						bLocal = true ;
						endofname = '"' ;
					}
					else if( include.charAt( 0 ) == '<' )
						endofname = '>' ;
					else
						continue ;
					
					lastpos = include.indexOf( endofname, 1 ) ;
					if( -1 == lastpos ) {
						continue ;
					}
					
					include = include.substring( 1, lastpos ) ;
					IncludeStatus includeStatus = findIncludeFile( include, bLocal ) ;
					if( null != includeStatus ) {
						// Evaluates as dirty || newer || (not yet checked && parse), so a header
						// is only recursed into once per base time.
						if (includeStatus.isDirty() || lastFileModTime < includeStatus.getLastModificationTime() || !includeStatus.getAlreadyChecked() && parse( includeStatus ) )
							return true ;
					}
				}
			}
		} catch( FileNotFoundException e ) {
			return false ;
		} catch( IOException e ) {
			return false ;
		} finally{
			try {
				if(in != null){
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false ;
	}
	
	private boolean parseTranslationUnit( ITranslationUnit tu ) {
		try {
			IInclude[] iClusions = tu.getIncludes() ;
			for( int x = 0; x < iClusions.length; x++ ) {
				IncludeStatus includeStatus = findIncludeFile( iClusions[x].getIncludeName(), iClusions[x].isLocal() ) ;
				if( null != includeStatus ) {
					if( QdeCorePlugin.DEBUG_DEP_CHECK ) {
						if ( includeStatus.isDirty() ) {
							QdeCorePlugin.debugLog( "Checking " + iClusions[x].getElementName() ) ;
							QdeCorePlugin.debugLog( "\tFile status is dirty" ) ;
						} else
						if( lastFileModTime < includeStatus.getLastModificationTime() ) {
							QdeCorePlugin.debugLog( "Checking " + iClusions[x].getElementName() ) ;
							QdeCorePlugin.debugLog( "\tFile was modified (" + DateFormat.getDateInstance().format(new Date(includeStatus.getLastModificationTime())) ) ;
						}
					}
					// A cached dirty verdict or a header newer than the base ends the search at
					// once; only unchecked headers are parsed further.
					if (includeStatus.isDirty() || (lastFileModTime < includeStatus.getLastModificationTime() ) )
						return true ;

					if( !includeStatus.getAlreadyChecked() )
						if( parse( includeStatus ) )
							return true ;
				}
			}
		}catch( CModelException e2 ) {
			e2.printStackTrace() ;
		}		

		return false ;
	}

	// Search the working directory (for local includes) and the include paths
	// for the include file and return its status, or null if it is not found.
	private IncludeStatus findIncludeFile( String include, boolean bIsLocal ) {
		boolean bCheckCurDir = bIsLocal ;
		
		IncludeStatus includeStatus = null ;
		if( bCheckCurDir )
		{	
			// A local include resolves against the source file's directory even inside nested
			// headers: workingDirectory /src with "a.h" gives the key "/src/a.h".
			String includeName = workingDirectory.append( include ).toString() ;
			includeStatus = (IncludeStatus)includeFiles.get( includeName ) ;
			if( null == includeStatus )
				includeStatus = addIncludeToMap( includeName, includeName ) ;
			else
				prepareCachedInclude( includeStatus ) ;
		} 		
		// Angle-bracket includes, and local ones not found beside the source, fall back to the
		// include paths.
		if( null== includeStatus )
		{
			includeStatus = (IncludeStatus)includeFiles.get( include ) ;
			if( null == includeStatus ) {
				for( int x = 0; x < includePaths.length; x++ ) {
					// The entry is stored under the bare name, so the first path that held it is
					// reused for every later lookup of that name until reset.
					includeStatus = addIncludeToMap( includePaths[x] + include, include ) ;
					if( null != includeStatus )
						break ;
				}	
			} else
				prepareCachedInclude( includeStatus ) ;
		}
		
		return includeStatus ;
	}
	
	// Cached flags only hold for the object time they were computed against.
	private void prepareCachedInclude( IncludeStatus includeStatus ) {
		if( includeStatus.checkedBaseTime != lastFileModTime ) {
			includeStatus.setDirty( false ) ;
			includeStatus.setAlreadyChecked( false ) ;
		}
	}

	/**
	 * Only files that exist are cached; a missing include returns null and is searched again on
	 * every lookup.
	 */
	private IncludeStatus addIncludeToMap( String includeFileName, String mapId ) {
		File f = new File( includeFileName ) ;
		IncludeStatus includeStatus = null ;
		
		if( f.exists() ) {
			includeStatus = new IncludeStatus( f ) ;
			includeFiles.put( mapId, includeStatus ) ;
		}

		return includeStatus ;
	}
	
	/**
	 * Walks the C model below element, recursing into source containers, and lowers
	 * lastFileModTime to the oldest binary named objName.
	 */
	private void getObjTime(ICElement element) {

		IPath binaryPath = null;
		BuildConfig cfg = null;
		Object[] elementList = (ICElement[])null;

		try {
			if (element instanceof IParent) {
				elementList = ((IParent)element).getChildren() ;
			}
			else if (element instanceof ICProject) {
				elementList = ((ICProject)element).getSourceRoots();
			}
		} catch (CModelException e1) {
			e1.printStackTrace();
			return;
		}

		if (elementList != null) {
			for( int j=0; j<elementList.length; j++ ) {
				int n = ((ICElement)elementList[j]).getElementType() ;
				if( n == ICElement.C_BINARY ) {
					if( ((ICElement)elementList[j]).getElementName().equals( objName ) ) {
						
						if (makeInfo != null && variantBaseDir != null) {
							IBinary binary = (IBinary)elementList[j];
							IPath newBinaryPath = binary.getPath().removeLastSegments(1);
							// The build configuration is recomputed only when the binary's
							// directory changes from the previous match in this container.
							if (!newBinaryPath.equals(binaryPath)) {
								binaryPath = newBinaryPath;
								
								if (variantBaseDir.isPrefixOf(binaryPath)) {
									// For a binary at /proj/x86/o-g/foo.o with variant base /proj,
									// the directory /proj/x86/o-g loses one leading segment, and
									// x86/o-g is passed on.
									cfg = MakeInfo.buildConfigFromDir(binaryPath.removeFirstSegments(variantBaseDir.segmentCount()));
								}
								else {
									cfg = null;
								}
							}
							
							try {
								// Binaries whose configuration cannot be derived, or is not
								// active, do not count toward the base time.
								if (cfg == null || !makeInfo.isConfigActive(cfg)) {
									continue;
								}
							}
							catch (CoreException e) {
								continue;
							}
						}
						
						long nObjTime = ((ICElement)elementList[j]).getResource().getLocation().toFile().lastModified() ;
						// Keeping the minimum makes the oldest object the reference, so a header
						// newer than any copy of the object marks the source.
						if( nObjTime < lastFileModTime ) {
							lastFileModTime = nObjTime ;
						}

					}
				} else if( n == ICElement.C_CCONTAINER ) {
					getObjTime((ICContainer) elementList[j]);
				}
			}
		}
	}

}
