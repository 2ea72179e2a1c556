/*
 * Opens a zip package, indexes every file entry in it and reads package metadata from a source.xml
 * at the archive root, then answers lookups, reads and extraction requests against that open
 * archive. The constructor fills the path cache and the metadata fields. The file queries
 * (getAllFiles, getFilesIn, isDirPresent, isFilePresent) scan only that cache, while
 * getInputStream, extractFile and getBuilderModel read entries through the same ZipFile.
 * ProjectContainer objects are built from project.xml entries and call back into this container
 * for file lists and entry contents.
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
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PackageContainer {
    
    /**
     * Left open after a successful constructor so that later reads can pull entry data; it is
     * closed here only when construction fails.
     */
    ZipFile zip;
    /**
     * Holds one IPath per non-directory entry, in the archive's enumeration order; directories
     * appear only implicitly, as prefixes of file paths.
     */
    Vector cache;
    /**
     * This and the metadata fields after it are set once by parseSourceXml during construction and
     * are only read afterwards.
     */
    String id;
    int packageType;
    String title;
    String release;
    String description;
    String vendor;
    String targetVersion;
    String targetCpu;
    String targetCpuVariant;
    /**
     * getBuilderModel and getImageCombineProperties dereference this without a null check, so both
     * need source.xml to yield a BSP.
     */
    BSP bsp;
    
    /**
     * Throws IOException if the file cannot be opened as a zip, and PackagesException if
     * source.xml is absent; errors raised while SourcePackage parses also propagate.
     */
    public PackageContainer(String filename)
    throws IOException, PackagesException {
        zip = new ZipFile(filename);
        // Set only after the metadata parse succeeds; the finally block uses it to close the
        // archive on any earlier exception, which still propagates to the caller.
        boolean opened = false;
        try {
        cache = new Vector();
        for (Enumeration enumeration = zip.entries(); enumeration.hasMoreElements();) {
            ZipEntry entry = (ZipEntry)enumeration.nextElement();
            if (! entry.isDirectory()) {
                cache.add(new Path (entry.getName()));
            }
        }

        // The descriptor must sit at the archive root under exactly this name, and an archive
        // without it is rejected.
        ZipEntry sourceXml = zip.getEntry("source.xml");
        if (sourceXml == null) {
            throw new PackagesException("Not a QNX Source Package.");
        }
        parseSourceXml(zip.getInputStream(sourceXml));
        opened = true;
        } finally {
            if (!opened) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // keep the original exception
                }
            }
        }
    }
    
    private void parseSourceXml(InputStream stream) throws IOException, PackagesException {
        // SourcePackage does the XML parsing from the stream; the assignments below only copy out
        // its values.
        SourcePackage sp = new SourcePackage(stream);
        
        id = sp.getPackageID();
        packageType = sp.getPackageType();
            
        title = sp.getTitle();
        release = sp.getRelease();
        description = sp.getDescription();
        vendor = sp.getVendor();
        
        targetVersion = sp.getTargetVersion();
        targetCpu = sp.getTargetCPU();
        targetCpuVariant = sp.getTargetCPUVariant();

        bsp = sp.getBSP();

        // The caller passes a freshly opened entry stream and does not close it, so it is closed
        // here once the values are copied.
        stream.close();
    }
    
    /**
     * Get all files in zipfile that match filename (getting files by name)
     * @param filename
     */
    public IPath[] getAllFiles(String filename) {
        Vector v = new Vector(cache.size());
        for (Iterator itr = cache.iterator(); itr.hasNext();) {
            IPath entry = (IPath)itr.next();
            // Only the last segment is compared, so "project.xml" matches both "project.xml" and
            // "src/a/project.xml"; the result keeps cache order and is empty when nothing matches.
            if (entry.lastSegment().equals(filename)) {
                v.add(entry);
            }
        }
        return (IPath[]) v.toArray(new IPath[0]);
    }

    /**
     * Get all files in directory
     * @param directory
     * @param subdirs
     */
    public IPath[] getFilesIn(IPath directory, boolean subdirs) {
        Vector v = new Vector(cache.size());
        for (Iterator itr = cache.iterator(); itr.hasNext();) {
            IPath entry = (IPath)itr.next();
            // The prefix test is segment-wise, so directory src/a covers src/a/b.c but not
            // src/ab/c.
            if (directory.isPrefixOf(entry)) {
                if (subdirs || ((entry.segmentCount()-directory.segmentCount()) == 1)) {
                    v.add(entry);
                }
            }
        }
        return (IPath[]) v.toArray(new IPath[0]);
    }
    
    public boolean isDirPresent(IPath directory) {
        for (Iterator itr = cache.iterator(); itr.hasNext();) {
            IPath entry = (IPath)itr.next();
            // Because the cache holds files only, a directory counts as present only if some file
            // lies beneath it; an empty directory entry in the archive is reported as absent.
            if (directory.isPrefixOf(entry)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFilePresent(IPath file) {
        for (Iterator itr = cache.iterator(); itr.hasNext();) {
            IPath entry = (IPath)itr.next();
            // Exact path equality is required, so a directory path never matches, since
            // directories are not cached.
            if (file.equals(entry)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get input stream of file inside the zip
     * @param file
     * @throws IOException
     */
    public InputStream getInputStream(IPath file) throws IOException {
        // IPath's string form uses '/' separators, the form in which zip entry names are looked
        // up.
        ZipEntry entry = zip.getEntry(file.toString());
        InputStream stream = null;
        if (entry != null) {
            stream = zip.getInputStream(entry);
        }
        // A missing entry surfaces as an IOException, so a returned stream is never null.
        if (stream==null) {
            throw new IOException(file.toString() + " is not a zipentry.");
        }
        return stream;
    }
    
    /**
     * Extract a file of the zip to file under baseDir
     * @param packageFile
     * @param file
     * @param baseDir directory the file path is relative to
     * @throws IOException
     */
    public void extractFile(IPath packageFile, IPath file, IPath baseDir) throws IOException {

        // Canonical form resolves '.' and '..' segments, so the containment test compares real
        // locations.
        File base = new File(baseDir.toString(), "").getCanonicalFile();
        File outputFile = new File(baseDir.toString(), file.toString());
        File outputDir =  new File(baseDir.toString(), file.removeLastSegments(1).toString());
        // Rejects any destination that does not resolve below baseDir. With baseDir /tmp/out,
        // "a/b.c" resolves to /tmp/out/a/b.c and passes, while "../x" resolves to /tmp/x and
        // throws before anything is created.
        if (!isWithin(base, outputFile.getCanonicalFile())) {
            throw new IOException(file.toString() + " is outside of " + baseDir.toString());
        }
        // Parent directories are created first so the file can be created and opened; an existing
        // file is overwritten, because FileOutputStream truncates it.
        outputDir.mkdirs();
        outputFile.createNewFile();

        InputStream input = getInputStream(packageFile);
        OutputStream out = null;
        try {
        out = new FileOutputStream(outputFile);
        byte[] data = new byte[2048];
        // Starting at the buffer length makes the loop run at least once; it ends when read
        // returns -1 at the end of the entry.
        int count = data.length;
        while(count>0) {
            count = input.read(data);
            if (count>0) {
                out.write(data, 0, count);
            }
        }
        } finally {
            // The nested finally closes the output stream even if closing the input throws.
            try {
                input.close();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    /**
     * Walks the ancestors of target, starting at its parent, up to the filesystem root, and
     * returns true when one equals base; a target equal to base itself is therefore not within it.
     * Both arguments must be canonical for the comparison to hold.
     */
    private static boolean isWithin(File base, File target) {
        for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(base)) {
                return true;
            }
        }
        return false;
    }
    
    
    public String getDescription() {
        return description;
    }
    
    public String getRelease() {
        return release;
    }

    public String getTargetCpu() {
        return targetCpu;
    }

    public String getTargetCPUVariant() {
        return targetCpuVariant;
    }
    
    public String getTargetVersion() {
        return targetVersion;
    }

    public String getTitle() {
        return title;
    }

    public String getVendor() {
        return vendor;
    }

    public String getFilename() {
        // Returns the path the archive was opened with.
        return zip.getName();
    }

    public ProjectContainer[] getProjects()
    throws PackagesException {
        // Each project.xml anywhere in the archive becomes one project, in cache order.
        IPath[] xmlfiles = getAllFiles("project.xml");

        Vector v = new Vector();
        for (int i=0; i<xmlfiles.length; i++) {
            // If a single project.xml fails to parse, the whole call throws instead of skipping
            // that project.
            ProjectContainer project = new ProjectContainer(xmlfiles[i], this);
            v.add(project);
        }

        return (ProjectContainer[])v.toArray(new ProjectContainer[0]);
    }
    
    public ProjectContainer getProject(IPath proj) {
        ProjectContainer project = null;
        
        // First treats proj as the path of a project.xml, then as the directory holding one; if
        // both constructions fail, the result is null.
        try {
            project = new ProjectContainer(proj, this);        
        } catch (PackagesException e) {
            try {
                project = new ProjectContainer(proj.append("project.xml"), this);
            } catch (PackagesException e1) {
            }
        }
        return project;
    }
    
    public IBuilderModel getBuilderModel()
    throws PackagesException {
        // only BSPs of type 1 carry build files to import
        if (bsp.getType() == 1) {
            IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(null, false);
            ImportXFS importer = new ImportXFS();
            importer.setModel(model);
            // Import files, image ids and combine properties are parallel arrays read at the same
            // index i, so the id and properties arrays must be at least as long as the import file
            // list.
            String aImportFiles[] = bsp.getImportFiles();
            String aImportIDs[] = bsp.getImportImageIDs();
            ImageCombineProperties[] combineProperties = bsp.getImageCombineProperties();

            for (int i = 0; i < aImportFiles.length; i++) {
                String importFile = aImportFiles[i];
                String pkgId = aImportIDs[i];
                // Assign this id to this package if it isn't already
                if (pkgId == null || pkgId.length() == 0) {
                    pkgId = getPackageId();
                }
                // The same pkgId is later used to look up the image in the model after the import.
                importer.setName(pkgId);
                ZipEntry entry = zip.getEntry(importFile); 
                try {
                    if (entry == null) {
                        throw new PackagesException("The package does not contain the build file \"" + importFile + "\"");
                    }
                    // The stream name joins the archive path and the entry name, for example
                    // "pkg.zip (build/x.build)".
                    importer.setStreamName(zip.getName() + " (" + importFile + ")");
                    importer.importIFS(zip.getInputStream(entry));
                    // set combine image for new build
                    IBuilderImage image = model.getImage(pkgId);
                    if (image != null) {
                    	// Only images of type "ifs" receive the combine properties for this index;
                    	// other types and absent images are left unchanged.
                    	if (image.getType().equals("ifs")) {
                    		((IfsImage) image).setImageCombineProperties(combineProperties[i]);
                    	}
                    }
                } catch (IOException e) {
                   // An IOException from reading the entry is rewrapped, so the loop stops at the
                   // first failing file and no model is returned.
                   throw new PackagesException("Unable to import build file from package: " + e.getMessage());
                }
            }
            return model;
        }
        // Any other BSP type yields null, so callers must handle the case of no model.
        return null;
    }
    /**
     * Reads straight from the BSP, so, like getBuilderModel, it needs bsp to be non-null.
     */
    public ImageCombineProperties[] getImageCombineProperties() {
    	return bsp.getImageCombineProperties();
    }
    
    
    /**
     * Return the packge id
     */
    public String getPackageId(){
        return id;
    }
    
    
    /**
     * Return package type
     */
    public int getPackageType(){
        return packageType;
    }
    

    /**
     * Return the project in this package whose common.mk is the same as
     * the given project's, or null if there is none
     * @param superProject
     */
    public ProjectContainer getSubProject( ProjectContainer superProject )
    {
        try
        {
        
            ProjectContainer[] projects = getProjects();
            
            // Only the first common.mk of each project is compared, and the first project in
            // getProjects order whose one equals the given project's is returned.
            IPath[] superCommonMk = superProject.getProjectFiles("common.mk");
            if (superCommonMk.length > 0)
            {
              
                for(int i = 0;i<projects.length;i++)
                {
                    IPath[] commonMk = projects[i].getProjectFiles("common.mk");
                    if(commonMk.length > 0)
                    {
                        if(commonMk[0].equals(superCommonMk[0]))
                            return projects[i];
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
        
        // Reached when the given project has no common.mk, when nothing matches, or when any
        // exception, including one from getProjects, was swallowed above.
        return null;
    }
    
    
    
}
