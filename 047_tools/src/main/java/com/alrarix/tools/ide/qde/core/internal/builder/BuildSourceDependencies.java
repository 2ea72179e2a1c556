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
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Decides whether a source file needs rebuilding. The source is touched when any include it
 * reaches, directly or through other includes, is marked dirty or is newer than the oldest
 * matching active object file.
 */
public class BuildSourceDependencies implements Runnable {
	public static class IncludeStatus
	{
		private boolean bAlreadyChecked;
		private long lastModificationTime;
		private boolean isDirty;
		private File includeFile;
		private long checkedBaseTime;

		public IncludeStatus(String sFileName) {
			this(new File(sFileName));
		}
		
		public IncludeStatus(File fleNew) {
			includeFile = fleNew;
			// A snapshot taken once; later edits to the include are not seen while this entry
			// stays cached.
			lastModificationTime = includeFile.lastModified();
			isDirty = false;
		}

		public boolean getAlreadyChecked() {
			return bAlreadyChecked;
		}

		public void setAlreadyChecked(boolean b) {
			bAlreadyChecked = b;
		}
		
		public boolean isDirty() {
			return isDirty;
		}

		public void setDirty(boolean isDirty) {
			this.isDirty = isDirty;
		}

		public File getFile() {
			return includeFile;
		}

		public long getLastModificationTime() {
			return lastModificationTime;
		}

	}
	
	private static final String INCLUDE_STMT = "#include";
	private File sourceFile;
	private String[] includePaths;
	private IProject project;
	private IContainer container;
	private long lastFileModTime;
	private String objName;
	private IPath workingDirectory;
	private IMakeInfo makeInfo;
	private IPath variantBaseDir;
	
	/**
	 * Shared by every instance until reset(). Local includes are keyed by their working-directory
	 * path, the others by the bare include name, so the first include path that resolves a name
	 * serves all later lookups.
	 */
	private static Map includeFiles = null;

	public BuildSourceDependencies(IContainer container, String sFileName, String[] includePaths, IMakeInfo makeInfo) {
		super();
		if (QdeCorePlugin.DEBUG_DEP_CHECK) {
			QdeCorePlugin.debugLog("Checking of " + sFileName);
		}
		this.container = container;
		this.project = container.getProject();

		sourceFile = new File(sFileName);
		this.includePaths = includePaths;
		this.makeInfo = makeInfo;
		IContainer variantBaseContainer = null;
		if (makeInfo != null) {
			variantBaseContainer = project.getWorkspace().getRoot().getContainerForLocation(makeInfo.getVariantBaseDir()); 
		}
		if (variantBaseContainer != null) {
			this.variantBaseDir = variantBaseContainer.getFullPath();
		}
		
		if (includeFiles == null)
		{
			includeFiles = new TreeMap();
		}
		
		// Always null here, so include paths are resolved against the source file's folder even if
		// setWorkingDirectory is called later.
		if (workingDirectory == null) {
			workingDirectory = new Path(sFileName).removeLastSegments(1);
		}
		for (int i = 0; i < this.includePaths.length; i++) {
			// Fix the include paths to ensure they end in a "/"
			char lastchar = this.includePaths[i].charAt(this.includePaths[i].length() -1);
			if (File.separatorChar != lastchar && '/' != lastchar) {
				this.includePaths[i] += '/';
			}
			
			if (this.includePaths[i].startsWith(".." + File.separatorChar)){
				this.includePaths[i] = workingDirectory.toString() + '/' + this.includePaths[i];
			} else if (this.includePaths[i].startsWith("." + File.separatorChar)){
				this.includePaths[i] = workingDirectory.toString() + '/' + this.includePaths[i].substring(2);
			}
		}
	}
	
	/**
	 * Set a working directory that replaces the containing folder of the source
	 * file.
	 * 
	 * @param workingDirectory
	 */
	public void setWorkingDirectory( IPath workingDirectory )
	{
	    this.workingDirectory = workingDirectory;
	}
	
	public void run() {
		objName = sourceFile.getName();
		int nPos = objName.lastIndexOf('.');
		// For example, "foo.c" becomes "foo.o"; a name with no dot gives "o".
		objName = objName.substring(0, nPos+1);
		objName += 'o';
		// Start from the current time; the oldest matching object file lowers it
		lastFileModTime = System.currentTimeMillis();
		ICElement cProject = CoreModel.getDefault().create(container);
		getObjTime(cProject);
		if (QdeCorePlugin.DEBUG_DEP_CHECK) {
			QdeCorePlugin.debugLog("Base time is " + new Date(lastFileModTime).toLocaleString());
		}
		// True means a newer or dirty include was found; touching the source file makes the next
		// build recompile it.
		if (parse(null)) {
			// Should get just one file
			File cFile = sourceFile;
			IFile[] iFiles = QdeCorePlugin.getWorkspace().getRoot().findFilesForLocation(new Path(cFile.getAbsolutePath()));
			boolean bReadOnly = false;
			if (iFiles.length > 0) {
				bReadOnly = iFiles[0].isReadOnly();
				// A read-only workspace file is made writable only long enough to touch it; a
				// CoreException skips the workspace touch but not the disk touch.
				try {
					if (bReadOnly) {
						iFiles[0].setReadOnly(false);
					}
					iFiles[0].touch(null);
				} catch (CoreException e) {}
			} 
			// Also touch the file on disk
			cFile.setLastModified(System.currentTimeMillis());
			// Reset read only status
			if (bReadOnly) {
				cFile.setReadOnly();
			}
		}
	}
	
	/**
	 * Reset the include list
	 * 
	 */
	public static void reset()
	{
		if (includeFiles != null)
			includeFiles.clear();
	}
	
	/**
	 * @param inclStatus the include to check, or null for the source file itself
	 * @return true if a dependency was found
	 */
	private boolean parse(IncludeStatus inclStatus) {
		File fleCur = (inclStatus == null)? sourceFile: inclStatus.getFile();
		ITranslationUnit tu =  (ITranslationUnit) CoreModel.getDefault().create(new Path(fleCur.getAbsolutePath()));
		boolean bRet = false;
		if (inclStatus != null) {
			inclStatus.setAlreadyChecked(true);
			inclStatus.checkedBaseTime = lastFileModTime;
		}
		if (tu != null)
		{
			bRet = parseTranslationUnit(tu);
		}
		else {
			bRet = parseFile(fleCur);
		}
		// Caches the result so later lookups against the same object time return at once.
		if (inclStatus != null)
			inclStatus.setDirty(bRet);
		
		return bRet;
	}
	
	private boolean parseFile(File fleCur) {
		BufferedReader buffIn = null;
		// Snapshot of the base time used for every include in this file and its nested includes.
		long nKnownModTime = lastFileModTime;
		try {
				buffIn = new BufferedReader(new InputStreamReader(new FileInputStream(fleCur)));
				String sLine;
				while ((sLine = buffIn.readLine()) != null) {
					sLine = sLine.trim();
					if (sLine.startsWith(INCLUDE_STMT)) {
						char cMatch = ' ';
						boolean bIsLocal = false; 
						String sTmp = sLine.substring(INCLUDE_STMT.length()).trim();
						if (sTmp.length() == 0) {
							return false;
						}
						if (sTmp.charAt(0) == '\"') {
							// local include with a quote
							cMatch = '\"';
							bIsLocal = true;
						}
						else if (sTmp.charAt(0) == '<') {
							// Global include
							cMatch = '>';
						}
						else {
							// An include that is neither quoted nor bracketed, for example a
							// macro, is skipped and the scan goes on with the next line.
							continue;
						}
						
						// Starts at 1 to skip the opening delimiter; an include with a missing
						// closing delimiter is also skipped.
						int nLast = sTmp.indexOf(cMatch, 1);
						if (nLast < 0) {
							continue;
						}
						sTmp = sTmp.substring(1, nLast);
						IncludeStatus inclStat = findIncludeFile( sTmp, bIsLocal );
						if (inclStat != null)
						{
							if (inclStat.isDirty() || 
									(nKnownModTime < inclStat.getLastModificationTime())) {
								return true;
							}
							// parse sets this flag before it reads an include, so an include
							// cycle does not recurse forever.
							if ( !inclStat.getAlreadyChecked() ) {
								if (parse(inclStat))
								return true;
							}
							
						}
					}
				}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if(buffIn!=null){
				try {
					buffIn.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
			}
		}

		return false;
	}
	
	private boolean parseTranslationUnit(ITranslationUnit tu) {
		IInclude[] incls;
		try {
			incls = tu.getIncludes();
			for (int i=0; i<incls.length; i++) {
				IncludeStatus inclStat = findIncludeFile( incls[i].getIncludeName(), incls[i].isLocal() );
				if (inclStat != null)
				{
					if (QdeCorePlugin.DEBUG_DEP_CHECK)
					{
						if (inclStat.isDirty())
						{
							QdeCorePlugin.debugLog("Checking " + incls[i].getElementName());
							QdeCorePlugin.debugLog("\tFile status is dirty");
							
						} else if ( lastFileModTime < inclStat.getLastModificationTime() ) {
						    QdeCorePlugin.debugLog("Checking " + incls[i].getElementName());
						    QdeCorePlugin.debugLog("\tFile was modified (" + new Date(inclStat.getLastModificationTime()).toLocaleString());
						}
					}
					// The first dirty or newer include decides; the remaining includes are not
					// examined.
					if (inclStat.isDirty() || (lastFileModTime < inclStat.getLastModificationTime())) {
						return true;
					}
					
					if ( !inclStat.getAlreadyChecked() ) {
						if ( parse(inclStat) )
							return true;
					}
				}
			}
		} catch (CModelException e) {e.printStackTrace();
		} 
		return false;
	}
	
	/**
	 * Attempts to find a include file with whatever include paths and file
	 * name it's given.
	 * 
	 * @param sName
	 * @param bIsLocal if name is local to the src directory
	 * @return the include status, or null if the file wasn't found
	 */
	private IncludeStatus findIncludeFile( String sName, boolean bIsLocal ) 
	{
		IncludeStatus inclStat = null;
		String sNewName;
		
		boolean bCheckCurDir = bIsLocal;
		
		// Check the local file first
		if (bCheckCurDir) 
		{
			// Append the file name to the working directory
		    sNewName = workingDirectory.append( sName ).toString();
		    inclStat = (IncludeStatus) includeFiles.get(sNewName);
			if (inclStat == null) {
				inclStat = addIncludeToMap(sNewName, sNewName);
			}
			else {
				prepareCachedInclude(inclStat);
			}
		}	
		
		// Also reached when a quoted include is missing from the working directory, so it falls
		// back to the include paths.
		if (inclStat == null) // If it wasn't a local include
		{
			// Attempt to reuse previously found includes
			inclStat = (IncludeStatus)includeFiles.get(sName);
			
			if (inclStat == null) 
			{
				int k;
				// Try all of the include paths
				for (k = 0; k < includePaths.length; k++)
				{
					// Include paths already end in '/', so plain concatenation forms the file
					// path; the first path where the file exists wins.
					inclStat = addIncludeToMap(includePaths[k] + sName, sName);
					if (inclStat != null)
						break;					
				}
			}
			else {
				prepareCachedInclude(inclStat);
			}
		}
		return inclStat;
	}

	// Cached flags only hold for the object time they were computed against.
	private void prepareCachedInclude(IncludeStatus inclStat) {
		if (inclStat.checkedBaseTime != lastFileModTime) {
			inclStat.setDirty(false);
			inclStat.setAlreadyChecked(false);
		}
	}

	private IncludeStatus addIncludeToMap(String sName, String sKey) {
		IncludeStatus inclFile = null;
		File fFile = new File(sName);
		if (fFile.exists()) 
		{
			inclFile = new IncludeStatus(fFile);
			// Only files that exist are cached; a missing include is searched for again on every
			// lookup.
			includeFiles.put(sKey, inclFile);
		}
		return inclFile;
	}
	
	private File existsInDir(String sAbsName, String sName) 
	{
		File fFile = new File(sName + sAbsName);
		if (fFile.exists()) 
		{
			return fFile;
		}
		return null;
	}
	
	/**
	 * Walks the C model tree recursively and lowers lastFileModTime to the oldest binary named
	 * objName. With no match, the base stays at the current time, so only dirty or future-dated
	 * includes trigger a rebuild.
	 */
	private void getObjTime(ICElement element) {
		ICElement[] aElements = null;
		IPath lastBinaryLocation = null;
		BuildConfig config = null;
		try {
			if (element instanceof IParent) {
				aElements = ((IParent)element).getChildren(); 
			}
			else if (element instanceof ICProject) {
				aElements = ((ICProject)element).getSourceRoots();
			}
		} catch (CModelException e) {
			e.printStackTrace();
			return;
		}
		
		if (aElements == null) {
			return;
		}
		
		for (int i=0; i<aElements.length; i++) {
			int nElementType = aElements[i].getElementType();
			if (ICElement.C_BINARY == nElementType) 
			{
				if (aElements[i].getElementName().equals(objName)) 
				{
					// If we know the makeinfo, check if this binary is active before
					// setting the lastModTime
					if (makeInfo != null && variantBaseDir != null) {
						IBinary binElement = (IBinary)aElements[i];
						IPath binaryLocation = binElement.getPath().removeLastSegments(1);
						// Binaries in the same directory reuse the configuration computed for the
						// previous one.
						if (!binaryLocation.equals(lastBinaryLocation)) {
							lastBinaryLocation = binaryLocation; 
							if (variantBaseDir.isPrefixOf(lastBinaryLocation)) {
								// The configuration is derived from the directory path below the
								// variant base directory.
								config = MakeInfo.buildConfigFromDir(lastBinaryLocation.removeFirstSegments(variantBaseDir.segmentCount()));
							}
							else {
								config = null;
							}
						}
						try {
							// Binaries outside the variant base or of an inactive configuration do
							// not affect the base time.
							if (config == null || !makeInfo.isConfigActive(config)) {
								continue;
							}
						} catch (CoreException e) {
							// Skip binaries whose configuration can't be checked
							continue;
						}
					}
					long nObjTime = aElements[i].getResource().getLocation().toFile().lastModified();
					if (nObjTime < lastFileModTime) {
						lastFileModTime = nObjTime;
					}
				}
			} 
			else if (ICElement.C_CCONTAINER == nElementType)
			{
				getObjTime((ICContainer)aElements[i]);
			} 
		}
	}
}
