/*
 * Opens a source package archive, indexes its file entries and reads the package metadata, then
 * answers lookups and extractions against that index. The constructor stores every non-directory
 * entry name in the path cache and parses source.xml into the metadata fields. The zip stays open
 * afterwards because getInputStream, extractFile, getProject and getBuilderModel read entries from
 * it. Path queries scan the cache, while content reads go to the zip. Project discovery maps each
 * directory holding project.xml or module.tmpl to one project file and wraps it in a
 * ProjectContainer, and getBuilderModel imports the BSP's build files into a new builder model.
 */
package com.alrarix.tools.ide.packages.core;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.ImportXFS;
import com.alrarix.tools.ide.builder.internal.core.build.ImageCombineProperties;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.packages.core.sourcepackage.BSP;
import com.alrarix.tools.ide.packages.core.sourcepackage.SourcePackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Data structure to hold the contents of a package
 *
 */
public class PackageContainer implements IPackageContainer {
    
    public static final String PROJECT_FILE="project.xml"; //$NON-NLS-1$
    public static final String MODULE_FILE="module.tmpl"; //$NON-NLS-1$


    /**
     * Opened in the constructor and kept open for every later entry read.
     */
    ZipFile zip;
    /**
     * IPath objects for file entries only, in archive order; directories are never added, so a
     * directory counts as present only through the files beneath it.
     */
    Vector cache;
    String id;
    int packageType;
    String title;
    String release;
    String description;
    String vendor;
    String targetVersion;
    String targetCpu;
    String targetCpuVariant;
    BSP bsp;
    
    public PackageContainer(String filename) throws IOException, PackagesException {
        zip = new ZipFile( filename );
        // Stays false until source.xml has been parsed, so any exception before that point closes
        // the zip in the finally block.
        boolean opened=false;
        try {
        
        cache = new Vector();
        
        // Find all zip entries and cache paths        
        Enumeration enumeration=zip.entries();
        while(enumeration.hasMoreElements()) {
            ZipEntry entry=(ZipEntry)enumeration.nextElement();
            if(!(entry.isDirectory())) {
                cache.add( new Path(entry.getName()) );
            }
        }

        ZipEntry  sourceXml=zip.getEntry("source.xml"); //$NON-NLS-1$
        
        if (sourceXml==null) {
            throw new PackagesException("Not a QNX Source Package."); //$NON-NLS-1$
        }
        // A package without source.xml, or one whose source.xml fails to parse, leaves no open
        // archive behind.
        parseSourceXml(zip.getInputStream(sourceXml));
        opened=true;
        } finally {
            if(!opened) {
                try {
                    zip.close();
                } catch(IOException e) {
                    // keep the original exception
                }
            }
        }
    }
    
    private void parseSourceXml(InputStream stream) throws IOException, PackagesException {        
        SourcePackage sp = new SourcePackage(stream);
        
        this.id = sp.getPackageID();
        this.packageType = sp.getPackageType();
        this.title = sp.getTitle();
        this.release=sp.getRelease();
        this.description = sp.getDescription();
        this.vendor=sp.getVendor();
        this.targetVersion = sp.getTargetVersion();
        this.targetCpu=sp.getTargetCPU();
        this.targetCpuVariant=sp.getTargetCPUVariant();
        this.bsp = sp.getBSP();
	  
        
        // The stream is closed only when SourcePackage returns normally.
        stream.close();
        
    } //parseSourceXml(InputStream)
    
    /*  *********************************************************************   */
    
    public IPath[] getAllFiles(String filename) {
        Vector matches=new Vector(cache.size());
        
        for(Iterator itr=cache.iterator();itr.hasNext();) {
            IPath entry=(IPath)itr.next();
            // Matches on the last segment alone, so "project.xml" finds a/project.xml and
            // a/b/project.xml alike.
            if(entry.lastSegment().equals(filename)) {
                matches.add(entry);
            }
        }
        return (IPath[])matches.toArray(new IPath[0]);
     }
    
    public IPath[] getFilesIn(IPath directory, boolean subdirs) {
        Vector matches=new Vector(cache.size());
        
        for(Iterator itr=cache.iterator();itr.hasNext();) {
            IPath entry=(IPath)itr.next();
            // An entry is kept only if it lies under directory and, when subdirs is false, is
            // exactly one segment deeper; for directory a/b, a/b/c.txt gives 3-2=1 and is kept,
            // while a/b/d/e.txt gives 4-2=2 and is skipped.
            if((!directory.isPrefixOf(entry)) || (!subdirs && ((entry.segmentCount()-directory.segmentCount())!=1))) {
                continue;
            }
            matches.add(entry);
        }
        return (IPath[])matches.toArray(new IPath[0]);
     }
    
    public boolean isDirPresent(IPath directory) {
        IPath entry;
        for(Iterator itr=cache.iterator();itr.hasNext();) {
            entry=(IPath)itr.next();
            // isPrefixOf is also true for an equal path, so passing a file's own path returns
            // true.
            if(directory.isPrefixOf(entry)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFilePresent(IPath file) {
        IPath entry;
        for(Iterator itr=cache.iterator();itr.hasNext();) {
            entry=(IPath)itr.next();
            if(file.equals(entry)) {
                return true;
            }
        }
        return false;
    }

    public InputStream getInputStream(IPath file) throws IOException {
        // Looks the entry up in the zip by path string rather than in the cache.
        ZipEntry      entry=zip.getEntry(file.toString());
        InputStream   stream=null;
        
        if(entry!=null) {
            stream=zip.getInputStream(entry);
        }
            
        // A missing entry is reported as an IOException, not as a null stream.
        if(stream==null) {
            throw new IOException(file.toString() + " is not a zipentry.");    //$NON-NLS-1$
        }
        return stream;
     }
    
    /**
     * @param packageFile full path in the archive
     * @param file relative path where the file gets stored in the target directory
     * @param baseDir target base directory
     * @throws IOException
     */
    public void extractFile(IPath packageFile, IPath file, IPath baseDir) throws IOException {
         
        File outputFile=new File(baseDir.toString(),file.toString());
        File outputDir=new File(baseDir.toString(),file.removeLastSegments(1).toString());

        // Both paths are made canonical before comparing, so a relative path such as ../x that
        // resolves outside baseDir is rejected before any directory or file is created.
        if(!isInside(new File(baseDir.toString(),""), outputFile)) { //$NON-NLS-1$
            throw new IOException(file.toString() + " is outside of " + baseDir.toString()); //$NON-NLS-1$
        }

        outputDir.mkdirs();
        // The file is created even if the entry lookup below fails, leaving it empty.
        outputFile.createNewFile();
        
        InputStream   input=getInputStream(packageFile);
        
        // read from pakage and write to file
        OutputStream out=null;
        try {
        out=new FileOutputStream(outputFile);
        byte data[]=new byte[2048];
        // Starts at the buffer length so the loop body runs at least once; it stops when read
        // returns -1 at end of stream.
        int len=data.length;
        
        while(len>0){
            len=input.read(data);
            if(len>0){
                out.write(data,0,len);
            }
        }
        } finally {
            // The nested finally closes the output stream even when closing the input throws.
            try {
                input.close();
            } finally {
                if(out!=null) {
                    out.close();
                }
            }
        }
    }

    private static boolean isInside(File base, File target) throws IOException {
        String basePath=base.getCanonicalPath();
        String targetPath=target.getCanonicalPath();
        // Adding the separator stops a sibling such as /base2/f from matching the prefix /base.
        if(!basePath.endsWith(File.separator)) {
            basePath=basePath+File.separator;
        }
        return targetPath.startsWith(basePath);
    }
    
    // common project methods
    public String getDescription() 		{ return this.description; }
    public String getRelease() 			{ return this.release; }
    public String getTargetCpu() 		{ return this.targetCpu; }
    public String getTargetCPUVariant() 	{ return this.targetCpuVariant; }
    public String getTargetVersion() 	{ return this.targetVersion; }
    public String getTitle() 			{ return this.title; }
    public String getVendor()			{ return this.vendor; }	
    
    /**
     * Return the filename of this package
     * 
     * @return String
     */
    public String getFilename() {
	    // Returns the path the archive was opened with.
	    return zip.getName();
	}   

    
    /**
     * Return a list of all of the projects in the package
     * 
     * @return ProjectContainer[]
     * @param shell Shell
     * @exception PackagesException 
     */
    public ProjectContainer[]  getProjects(Shell shell) throws PackagesException {
        
        // Find all project files
	    IPath[]  xmlfiles=findProjectFiles();
	    
	    // Create ProjectContainer's from the project files
	    Vector projects=new Vector();
	    ProjectContainer project=null;
	   
	    // Form the list of project objects
	    for(int i=0;i<xmlfiles.length;i++) {

	        // A project that fails to load is logged and shown in a modal error box, and the loop
	        // moves on to the rest, so the returned array holds only the projects that loaded.
	        try {
	            project=new ProjectContainer(xmlfiles[i],this);
	            projects.add(project);
	        } catch(Exception e) {
	            // skip this project if we can not deal with it
	            PackagesPlugin.log(e);
	            // Requires a usable shell, since one box is opened for each failing project.
	            MessageBox mb=new MessageBox(shell, SWT.PRIMARY_MODAL|SWT.ICON_ERROR|SWT.OK);
	            mb.setMessage(e.getMessage());
	            mb.setText("Package Error");
	            mb.open();
	        }
	    }
	    return (ProjectContainer[])projects.toArray(new ProjectContainer[0]);
	}
    
    /************************************************************************
     *  Private methods
     */

    /*
     * Find all of the project files in the package 
     */
    private IPath[] findProjectFiles() {

        // Keys are project directories and values are file names, so appending each value to its
        // key gives the full project file path.
        Map files=findProjectDirs();
        
	    Collection   list = new ArrayList();
	    for (Iterator iterator=files.keySet().iterator(); iterator.hasNext();) {
			IPath parent = (IPath) iterator.next();
			list.add(parent.append((String) files.get(parent)));
	    }
	    return (IPath[])list.toArray(new IPath[list.size()]);
	}

    private Map findProjectDirs() {
        // map each project directory to the name of its project file

        Map files = new LinkedHashMap();
        
        IPath xmlfiles[]=getAllFiles(PROJECT_FILE);
        
        for (int i=0;i<xmlfiles.length;i++) {
            IPath path     = xmlfiles[i];
            // The parent is every segment but the last; for src/drv/project.xml it is src/drv.
            IPath  parent = path.uptoSegment(path.segmentCount()-1);        	                
        	files.put(parent, path.lastSegment());
        }
        
        // directories without a project.xml fall back to their module.tmpl
        xmlfiles=getAllFiles(MODULE_FILE);
        
        for (int i=0;i<xmlfiles.length;i++) {
            IPath path     = xmlfiles[i];
            IPath  parent = path.uptoSegment(path.segmentCount()-1);
            // A directory holding both files keeps project.xml, because it was added first and is
            // never overwritten here.
            if (!files.containsKey(parent))
            	files.put(parent, path.lastSegment());
        }
        
        return files;
    }

    /**
     * Return the corresponding project for the given project root (maybe reference to a project file as well.) Return null if this is not a project.  
     * @param proj
     * @return
     */
    public ProjectContainer getProject(IPath proj) {
        
        Map map=findProjectDirs();
        IPath xmlfile;
        // A project directory is turned into its project file path; any other path is treated as
        // the project file itself.
        if (map.containsKey(proj))
            xmlfile= proj.append((String)map.get(proj));
        else
            xmlfile=proj;
            
        ProjectContainer project  =null;
        // Returns null when the resolved path has no zip entry or the ProjectContainer constructor
        // throws PackagesException.
        if (zip.getEntry(xmlfile.toString())!=null) {
            try {
                project = new ProjectContainer(xmlfile,this);
            } catch (PackagesException e) {
                PackagesPlugin.log(e);
            }
        }
        return project;
    }

    /**
     * After a package is loaded, this method should be called to get the build file that represents the image composition.
     * Returns null if the BSP is not of type 1.
     */
    public IBuilderModel getBuilderModel() throws PackagesException
    {
		// BSP type 1: the package holds build files to import
		if (bsp.getType() == 1) {
			
			IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(null, false);
	
			ImportXFS importer = new ImportXFS();
			importer.setModel(model);
			
			// get list of all import files, and and ids
			String[] aImportFiles = bsp.getImportFiles();		
			String[] aImportIDs   = bsp.getImportImageIDs();
			ImageCombineProperties[] combineProperties = bsp.getImageCombineProperties();		
	
			// The file, ID and combine-property arrays are read with the same index i, so they
			// must be parallel and at least as long as the import file list.
			for (int i = 0; i < aImportFiles.length; ++i)
			{		
				String importFile = aImportFiles[i];
				String pkgId = aImportIDs[i];
				
				// A null or empty ID falls back to the package ID, and that name is then used to
				// fetch the imported image from the model.
				if (pkgId == null || pkgId.length() == 0)
					pkgId = getPackageId();
	
				importer.setName(pkgId);
				ZipEntry entry = zip.getEntry(importFile);
				
				try
				{
		       		if (entry==null)
		       		    throw new PackagesException("The package does not contain the build file \""+importFile+"\"");			//$NON-NLS-1$ //$NON-NLS-2$
		       		importer.setStreamName( zip.getName() + " (" + importFile + ")");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		       		// Each build file is imported into the same model, so every file adds images
		       		// to it.
		       		importer.importIFS( zip.getInputStream(entry) );
		       		
		       		IBuilderImage image = model.getImage(pkgId);
		       		// Combine properties are applied only to images whose type is "ifs"; other
		       		// image types are left unchanged.
		       		if (image != null && image.getType().equals("ifs"))	//$NON-NLS-1$
		       		    ((IfsImage)image).setImageCombineProperties(combineProperties[i]);
		       		
		       	}catch(IOException e)
		       	{
		       		// A read failure becomes a PackagesException and stops the loop, so build
		       		// files after it are not imported.
		       		throw new PackagesException( "Unable to import build file from package: " + e.getMessage() );  //$NON-NLS-1$
		       	}		       	
			}
			
			return model;
		}
	
		return null; 
    }
    /**
     * @return the image combine properties of the BSP
     */
    public ImageCombineProperties[] getImageCombineProperties()
    {
		return bsp.getImageCombineProperties();
    }

    public String getPackageId() {
        return id;
    }
    
    public int getPackageType(){
    	return packageType;
    }

	public ProjectContainer getSubProject(Shell shell,
			ProjectContainer superProject) {
		try {
			ProjectContainer [] projects = getProjects(shell);
			// Only the first common.mk of each project is compared; a super project with none has
			// no sub project.
			IPath [] superCommonMk = superProject.getProjectFiles("common.mk"); //$NON-NLS-1$
			if(superCommonMk.length<=0)
				return null;
			for (int i = 0; i < projects.length; i++) {
				IPath [] commonMk = projects[i].getProjectFiles("common.mk"); //$NON-NLS-1$
				// Returns the first project, in getProjects order, whose first common.mk path
				// equals the super project's.
				if(commonMk.length>0 && commonMk[0].equals(superCommonMk[0])) {
					return projects[i];
				}
			}
		} catch (Exception e) {
			// nothing to do here
		}
		return null;
	}
}
