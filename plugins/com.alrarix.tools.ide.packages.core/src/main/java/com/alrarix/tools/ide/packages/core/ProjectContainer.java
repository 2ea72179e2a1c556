package com.alrarix.tools.ide.packages.core;

import com.alrarix.tools.ide.packages.core.module.Component;
import com.alrarix.tools.ide.packages.core.module.Contents;
import com.alrarix.tools.ide.packages.core.module.Description;
import com.alrarix.tools.ide.packages.core.module.Location;
import com.alrarix.tools.ide.packages.core.module.Part;
import com.alrarix.tools.ide.packages.core.module.Requires;
import com.alrarix.tools.ide.packages.core.module.SourceModule;
import com.alrarix.tools.ide.packages.core.module.Supports;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;

import java.io.IOException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * One project inside a package, described by a project.xml entry; its root may move up a level in
 * buildFileList.
 */
public class ProjectContainer {
	
	
	PackageContainer pkg;
	IPath projectXml;
	IPath projectRoot;
	
	IPath[] projectFiles = new IPath[0];
	String projectName = "";
	String shortDesc = "";
	String vendor = "";
	String longDesc = "";
	IPath[] requiredProjects = new IPath[0];
	String[] requiredRootMacros = new String[0];
	Vector[] componentList;
	String[] supportedVariants = new String[0];

	boolean superProject = false;
	boolean standardMake = false;

	private static final int PATHS = 1;
	private static final int FILES = 2;
	private static final int COMBINED = 3;
	
	/**
	 * A component location from project.xml: its baseDir and path.
	 * Each component keeps its own list of these.
	 */
	private class BaseDirAndPath {
		public String baseDir;
		public String path;
		
		public BaseDirAndPath(String b, String p) {
			baseDir = b;
			path = p;
		}
	}
	
	/**
	 * pkg is compared with PackageContainer's inherited equals, so two projects are equal only for
	 * the same project.xml in the same container instance.
	 */
	public boolean equals(Object o)
	{
	    if(o instanceof ProjectContainer)
	    {
	        ProjectContainer pc = (ProjectContainer)o;
	        if(   pc.projectXml.equals(projectXml) 
	           && pkg.equals(pc.pkg)
	          )
	            return true;
	    }
	    
	    return false;
	}
	
	public ProjectContainer(IPath projectXml, PackageContainer pkg)
	throws PackagesException {
		this.pkg = pkg;
		this.projectXml = projectXml;
		this.projectRoot = projectXml.removeLastSegments(1);
		// Must run before buildFileList, which reads standardMake.
		parseProjectXml();
		buildFileList();
	}
	
	/**
	 * Return all files in the project
	 */
	public IPath[] getProjectFiles() {
		return projectFiles;
	}
	
	/**
	 * Return files in the project matching given filename(getting files by name)
	 * @param match
	 */
	public IPath[] getProjectFiles(String match) {
		Vector v = new Vector();
		for (int i=0; i<projectFiles.length; i++) {
			if (projectFiles[i].lastSegment().equals(match)) {
				v.add(projectFiles[i]);
			}
		}
		return (IPath[])v.toArray(new IPath[0]);
	}
	
	protected void parseProjectXml()
	throws PackagesException {
		projectName = projectRoot.lastSegment().toString();		
		try {
			SourceModule sm = new SourceModule(pkg.getInputStream(projectXml));
						
			standardMake = sm.isStandardMake();
			
			projectName = sm.getModuleName();

			Description desc = sm.getDescription();
			if (desc!=null) {
				shortDesc = desc.getShortDescription();
				longDesc = desc.getAbstract();
				vendor = desc.getVendor();
			}
			
			Requires req = sm.getRequires();
			if (req!=null) {
				Part[] parts = req.getAllParts();
				Vector reqv = new Vector();
				Vector rootMacros = new Vector();
				IPath src = new Path("src/");
				for (int i=0; i<parts.length; i++) {
					if (parts[i].isBuild()) {
						// Only build-time requirements are kept, as paths under src/.
						// requiredProjects and requiredRootMacros stay index-aligned.
						reqv.add(src.append(new Path(parts[i].getLocation())));
						rootMacros.add(parts[i].getRootMacro());
					}
				}
				requiredProjects = (IPath[])reqv.toArray(new IPath[0]);
				requiredRootMacros = (String[])rootMacros.toArray(new String[0]);
			}
			 
			Contents contents = sm.getContents();
			if (contents!=null) {
				Component[] components = contents.getAllComponents();
				// componentList is only assigned here, so it is left null when project.xml has no
				// contents.
				componentList = new Vector[components.length];
				for (int i=0; i<components.length; i++) {
					Vector v = componentList[i] = new Vector();
					Location[] locations = components[i].getAllLocations(); 
					for (int x=0; x<locations.length; x++) {
						v.add(new BaseDirAndPath(locations[x].getBaseDir(), locations[x].getPath()));
					}
				}
			}
			
			Supports supports = sm.getSupports();
			if (supports!=null) {
				supportedVariants = supports.getSupportedVariants();
			}

		} catch (IOException e) {
			throw new PackagesException(projectXml.toString()+" cannot be read.");
		} catch (IllegalArgumentException e) {
            throw new PackagesException(projectXml.toString()+" is invalid or missing required entries.");
		}
	}
	
	protected void buildFileList()
	throws PackagesException {
		Vector v = new Vector();

		IPath[] files = pkg.getFilesIn(projectRoot, true);			
		for (int i=0; i<files.length; i++) {
			// Another project.xml below the root makes this a super project: everything gathered
			// so far is dropped and the walk stops.
			if (!standardMake && files[i].lastSegment().equals("project.xml")) {
				if (!files[i].equals(projectXml)) {
					v.clear();
					superProject = true;
					break;
				}
			}
			v.add(files[i]);
		}
		boolean commonMkPresent = pkg.isFilePresent(projectRoot.append("common.mk"));
		// Example: for src/foo/nto/project.xml without src/foo/nto/common.mk but with
		// src/foo/common.mk, the root moves up to src/foo. Only that root's direct files plus its
		// header directories are then added. superProject ends as whether the original root has
		// common.mk.
		if (!standardMake && (superProject || !commonMkPresent)) {
			superProject = commonMkPresent;
			IPath newRoot = projectRoot.removeLastSegments(1);
			if (pkg.isFilePresent(newRoot.append("common.mk"))) {	
				projectRoot = newRoot;
			}
			files = pkg.getFilesIn(projectRoot, false);			
			for (int i=0; i<files.length; i++) {
				v.add(files[i]);
			}
			String[] headerDirs = { "public", "private", "include", "inc" };
			for (int h=0; h<headerDirs.length; h++) {
				IPath headers = projectRoot.append(headerDirs[h]);
				if (pkg.isDirPresent(headers)) {
					files = pkg.getFilesIn(headers, true);
					for (int i=0; i<files.length; i++) {
						v.add(files[i]);
					}
				}
			}
		}
		
		projectFiles = (IPath[])v.toArray(new IPath[0]);
	}
	
	/**
	 * Returns the path of projectFile relative to the project root.
	 * @param projectFile
	 */
	public IPath getProjectPath(IPath projectFile) {
		// Example: with root a/b, a/b/c/d.c becomes c/d.c.
		return projectFile.removeFirstSegments(projectRoot.segmentCount());
	}

	/**
	 * Extract project files to directory indicated by location
	 * @param location
	 * @throws IOException
	 */
	public void extractProjectTo(IPath location) 
	throws IOException {
		for (int i=0; i<projectFiles.length; i++) {
			pkg.extractFile(projectFiles[i], getProjectPath(projectFiles[i]), location);
		}
	}

	/**
	 * Extract project files to directory indicated by location
	 * @param location
	 * @throws IOException
	 */
	public void extractProjectTo(String location) 
	throws IOException {
		extractProjectTo(new Path(location));
	}
	
	// Collects output dirs, files or both for one variant from the component locations
	// whose baseDir matches the variant's cpu and endian.
	private void getOutput(String variant, String filename, Vector v, int store)
	{
		// Directory of project.xml relative to the project root: for root src/foo and
		// src/foo/nto/project.xml this is nto.
		IPath pathPrefix = projectXml.removeFirstSegments(projectRoot.segmentCount()).removeLastSegments(1);
		
		String endian = "";
		// Example: "armle" splits into cpu "arm" and endian "le"; "x86" has no endian suffix, and
		// endsWith("") then accepts every baseDir.
		if (variant.endsWith("be"))
			endian = "be";
		else if (variant.endsWith("le"))
			endian = "le";				
		String cpu = variant.substring(0, variant.length() - endian.length());
		
		for (int i=0; componentList != null && i<componentList.length; i++) {
			Vector list = componentList[i];
			for (Iterator itr = list.iterator(); itr.hasNext();) {
				BaseDirAndPath bdp = (BaseDirAndPath)itr.next();
				// The cpu is matched as a substring anywhere in baseDir; an empty cpu matches
				// every location.
				if (cpu.equals("") || bdp.baseDir.indexOf(cpu) != -1) {
					if (bdp.baseDir.endsWith(endian)) {
						switch (store) {
						case PATHS:
							IPath path = pathPrefix.append(bdp.baseDir);
							if (!v.contains(path)) {
								v.add(path);
							}
							break;
						case FILES:
							// FILES ignores filename and collects every location path.
							String file = bdp.path;
							if (!v.contains(file)) {
								v.add(file);
							}
							break;
						case COMBINED:
							path = pathPrefix.append(bdp.baseDir).append(bdp.path);
							// COMBINED keeps only locations whose path equals filename.
							if (bdp.path.equals(filename) && !v.contains(path)) {
								v.add(path);
							}
							break;
						}
					}
				}
			}
		}
	}

	// Loop through all supportedVariants to generate a list of output-dirs/files.
	private void getOutputGeneric(String filename, Vector v, int store)
	{
		for (int i=0; i<supportedVariants.length; i++) {
			Vector variantItems = new Vector();
			getOutput(supportedVariants[i], filename, variantItems, store);
			// Items are generalized before merging, so variants that differ only in OS, CPU or
			// endian collapse to one entry.
			variantItems = generalizeItems(variantItems);
			Iterator j = variantItems.iterator();
			while (j.hasNext()) {
				Object item = j.next();
				if (!v.contains(item)) {
					v.add(item);
				}
			}
		}
	}
	
	// Generalize each IPath or String in the list and put it back in its place.
	private Vector generalizeItems(Vector v) {
		ListIterator i = v.listIterator();
		while (i.hasNext()) {
			Object item = i.next();
			if (item instanceof IPath) {
				// Turn the Path into a String, generalize the string, and Path the new string.
				item = new Path(generalizePath(((IPath)item).toString()));
			} else if (item instanceof String) {
				// Simply generalize the String and put it back into the list.
				item = generalizePath((String)item);
			}
			// Set this new generalized item back into the list.
			i.set(item);
		}
		return v;
	}
	
	/*
	 * Replaces OS and CPU segments of the path with $(OS) and $(CPU),
	 * and the first endian token within other segments with $(ENDIAN).
	 */
	private String generalizePath(String pathToGeneralize) {
		IPath path = new Path(pathToGeneralize);
		// The device is carried over, and the trailing separator is restored afterwards because
		// append drops it.
		IPath result = new Path(path.getDevice(), "");
		for (int i=0; i<path.segmentCount(); i++) {
			String segment = path.segment(i);			
            if (MakeInfo.isOS(segment)) {
            	segment = "$(OS)";
            }
            else if (MakeInfo.isCPU(segment)) {
            	segment = "$(CPU)";
            } else {  
				// Only the first endian token, split on '-', '_' or '.', is replaced. For example
				// "o.le", when "le" is an endian token, becomes "o.$(ENDIAN)".
				StringTokenizer st = new StringTokenizer(segment, "-_.");
				int nPos = 0;
				int nEnd = 0;

				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					// Searching from the previous token's end finds this token's position, not an
					// earlier occurrence of the same text.
					nPos = segment.indexOf(s, nEnd);
					nEnd = nPos + s.length();
					if (MakeInfo.isEndian(s)) {
						segment = segment.substring(0, nPos) + "$(ENDIAN)" + segment.substring(nEnd);
						break;
					}
				}
            }
			result = result.append(segment);			
		}			
		if (path.hasTrailingSeparator()) {
			result = result.addTrailingSeparator();
		}
		return result.toString();
	}
	
	
	/**
	 * Get output path of filename for this specific variant (one of supportedVariants)
	 * @param variant
	 * @param filename
	 */
	public IPath getOutputDir(String variant, String filename) {
		Vector v = new Vector();
		getOutput(variant, filename, v, COMBINED);
		
		Iterator itr = v.iterator();
		// Returns only the first match, and an empty path when no location matches.
		if(itr.hasNext()) {
			return (IPath)itr.next();
		} else {
			return new Path("");
		}
	}

	
	public IPath getOutputDirGeneric(String filename) {
		Vector v = new Vector();
		getOutputGeneric(filename, v, COMBINED);
		
		Iterator itr = v.iterator();
		if(itr.hasNext()) {
			return (IPath)itr.next();
		} else {
			return new Path("");
		}		
	}
	
	/**
	 * Get output paths for the variant (list of outputdir for 1 variant)
	 * @param variant
	 */
	public IPath[] getOutputDirs(String variant) {
		Vector v = new Vector();
		getOutput(variant, "", v, PATHS);
		IPath paths[] = (IPath[])v.toArray(new IPath[0]);
		return paths;
	}

	/**
	 * Get output paths for all the variants
	 */
	public IPath[] getOutputDirsGeneric() {
		Vector v = new Vector();
		getOutputGeneric("", v, PATHS);
		IPath paths[] = (IPath[])v.toArray(new IPath[0]);
		return paths;		
	}

	/**
	 * Return file list for the specific variant 
	 * return array can be empty
	 * @param variant
	 */
	public String[] getOutputFiles(String variant) {
		Vector v = new Vector();
		getOutput(variant, "", v, FILES);
		String files[] = (String[])v.toArray(new String[0]);
		return files;		
	}

	/**
	 * Return file list for all the variants
	 * return array can be empty
	 */
	public String[] getOutputFilesGeneric() {
		Vector v = new Vector();
		getOutputGeneric("", v, FILES);
		String files[] = (String[])v.toArray(new String[0]);
		return files;		
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public String getLongDesc() {
		return longDesc;
	}
	
	public String getShortDesc() {
		return shortDesc;
	}

	public String getVendor() {
		return vendor;
	}

	public String[] getSupportedVariants() {
		return supportedVariants;
	}
	
	/**
	 * Return the projectroots list matching required project list
	 * List can be empty
	 */
	public IPath[] getRequiredProjects() {
		return requiredProjects;
	}
	
	/**
	 * return the macro name associated with the dependend projects
	 * return list can be empty
	 */
	public String[] getRequiredRootMacros()
	{
	    return requiredRootMacros;
	}

	/**
	 * returns base directory (inside src) where things get put
	 * normally / (containing all variants) 
	 * otherwise the name of the directory holding project.xml
	 */
	public String getVariantBaseDir() {
		IPath projectXmlDir = projectXml.removeLastSegments(1);
		// The two differ only when buildFileList moved the root above the project.xml directory.
		if (projectRoot.equals(projectXmlDir)) {
			return "/"; 
		} else {
			return projectXmlDir.lastSegment().toString();
		}
	}

	public boolean isSuperProject() {
		return superProject;
	}
	
	public boolean isStandardMake() {
		return standardMake;
	}
}
