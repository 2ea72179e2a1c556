/*
 * Locates files for an image by turning the project's configured search paths into real
 * directories and looking for a name in them. Each lookup picks a path list from BuilderProperties
 * by type and expands symbolic segments using the image's CPU architecture string. It then checks
 * the resulting directories in order, so earlier entries win. The constructor captures the
 * project, workspace and target locations once, and later lookups use those stored values.
 */
package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.find.FindFile;
import com.alrarix.tools.utils.find.FindFilenameFilter;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/*
 * Finds image files in the project's search paths
 */
public class FileFinder {
    public final static String BIG_ENDIAN = "be";
    public final static String LITTLE_ENDIAN = "le";
    
    /**
     * These names are matched exactly against path segments. QNX_TARGET, WORKSPACE and PROJECT
     * apply only to the first segment, CPU and PLATFORM only to later ones, and VARIANT as a
     * suffix of a later segment.
     */
    public final static String QNX_TARGET = "QNX_TARGET";
    public final static String WORKSPACE = "WORKSPACE";
    public final static String PROJECT = "PROJECT";
    public final static String PLATFORM = "PLATFORM";
    public final static String CPU = "CPU";
    public final static String VARIANT = "VARIANT";
    
    private IBuilderImage image;
    private String platform;
    private String qnxTargetPath;
    private BuilderProperties props;
    private String projectPath;
    private String workspacePath;
    
    /**
     * Create a new FileFinder for a particular image.
     * @param image
     */
    public FileFinder(IBuilderImage image) {
        this.image = image;
        // The architecture string, for example "armle", from which getCPU derives "arm" and
        // getVariant derives "le".
        platform = image.getCpuArch();
        IProject project = image.getModel().getProject();
        projectPath = project.getLocation().toString();
        qnxTargetPath = QNXIdePlugin.getQnxTarget(project);
        workspacePath = BuilderCorePlugin.getWorkspace().getRoot().getLocation().toString();
        props = new BuilderProperties(projectPath);
    }
    
    /**
     * Works in two passes. The first checks directory/filename directly in each path in order and
     * returns the first existing file alone. Only if none exists does it run the FindFile filter
     * search over each path, returning the first non-empty result. An empty array means nothing
     * was found.
     */
    private File[] findInPaths(String[] paths, String filename) {
        FindFilenameFilter filter = new FindFilenameFilter(filename);
        FindFile finder = new FindFile(filter);
        
		for (int i=0; i<paths.length; i++) {
			File file = new File(paths[i] + File.separator + filename);
			if (file.exists()) {
				File[] results = new File[1];
				results[0] = file;
				return results;
			}
		}
        
        for (int i=0; i<paths.length; i++) {
            File[] results = finder.search(paths[i]);
            if (results.length > 0)
                return results;
        }
        return new File[0];
    }
    
    /**
     * Expands each entry into one directory string, or up to two for Reductions and Overrides.
     * Entries with no segments are skipped, and output order follows input order, which sets
     * search priority.
     */
    private String[] expandSymbolicPaths(IBuilderItem item, String[] paths, boolean ignore_reductions) {
        Vector v = new Vector(paths.length);
        for (int i=0; i<paths.length; i++) {
        	IPath p = new Path(paths[i]);

        	// skip empty paths
        	String first = p.segment(0);
        	if (first == null) continue;
			
        	// Unless ignore_reductions is set, a first segment of Reductions or Overrides expands
        	// to the existing project subdirectory for the image (the item's image, or this
        	// finder's image when item is null), then to the existing top-level one. The rest of
        	// that path is ignored.
        	if (ignore_reductions == false) {
				// Reductions and Overrides map to directories inside the project
				if (first.equals("Reductions") || first.equals("Overrides")) {
					// directory specific to this item's image, or to the finder's image
					if (item != null) {
						File file = new File(projectPath + "/" + first + "/" + item.getImage()); 
						if (file.exists() && file.isDirectory())
							v.add(file.toString());		
					} else {
						File file = new File(projectPath + "/" + first + "/" + image.getName()); 
						if (file.exists() && file.isDirectory())
							v.add(file.toString());
					}
					File file = new File(projectPath + "/" + first); 
					// the top-level directory is added as well
					if (file.exists() && file.isDirectory())
						v.add(file.toString());
					continue;
				}
        	}
            
            String newPath = "";
            boolean isQNXTarget = false;
            for (int j=0;j<p.segmentCount();j++) {
                String segment = p.segment(j);
                // With platform "armle", "QNX_TARGET/CPU/lib" becomes the target path plus
                // "/armle/lib", while "PROJECT/CPU/lib" becomes the project path plus "/arm/lib".
                // Any other first segment is kept with its device and leading separator through
                // uptoSegment(1).
                if (j == 0) {
                    // Special root paths ${QNX_TARGET} / ${WORKSPACE} / ${PROJECT}
                    if (QNX_TARGET.equals(segment)) {
                        newPath = qnxTargetPath;
                        isQNXTarget = true;
                    } else if (WORKSPACE.equals(segment)) {
                        newPath = workspacePath;
                    } else if (PROJECT.equals(segment)) {
                        newPath = projectPath;
                    } else {
                        newPath = p.uptoSegment(1).toString();
                    }
                } else {
                	if (CPU.equals(segment)) {
                		if (!isQNXTarget) {
                			segment = getCPU();
                		} else {
                			segment = platform;
                		}
                	} else if (PLATFORM.equals(segment)) {
                		segment = platform;
                    } else if (segment.endsWith(VARIANT)) {
                       segment = segment.substring(0, segment.length() - VARIANT.length()) + getVariant();
                    } 
                    
                	// A separator is added only when the built path does not already end in '/' or
                	// '\', so a root such as "/" is not doubled.
                	char last = newPath.charAt(newPath.length()-1);
                    if ('\\' != last && '/' != last) {
                        newPath = newPath + File.separator;
                    }
                    newPath += segment;
                }
            }
           v.add(newPath);
        }
        
        return (String[])v.toArray(new String[0]);
    }
    
    private String getCPU() {
		String cpu;
		// A trailing "le" or "be" is stripped from the platform; other platforms are returned
		// whole.
		if (platform.endsWith("le") || platform.endsWith("be")) {
			cpu = platform.substring(0, platform.length() - 2);
		} else {
			cpu = platform;
		}
		return cpu;
    }
    
    private String getVariant() {
		String variant = "";
    	if (platform.endsWith("le"))
    		variant = "le";
    	else if (platform.endsWith("be"))
    		variant = "be";
    	return variant;
    }
    
    /**
     * Maps an item type to a search-path kind: binary 1, dll 2, shlib 3, system 5, and any other
     * type 4.
     */
    private String[] pathsFromType(String type) {
        if (type.equals("binary")) 		return props.getSearchPath(1);
        else if (type.equals("dll")) 	return props.getSearchPath(2);
        else if (type.equals("shlib")) 	return props.getSearchPath(3);
        else if (type.equals("system")) 	return props.getSearchPath(5);
        else							return props.getSearchPath(4);
    }
    
    /**
     * Find filename based on the given search paths.
     * @param filename
     * @return File object
     */
    public File[] find(String filename, String type, IBuilderModel model) {
       // No item is given, so Reductions and Overrides resolve under this finder's image name.
       String[] paths = pathsFromType(type);
       return findInPaths(expandSymbolicPaths(null, paths, false), filename);       
    }
    
    /**
     * Find filename based on the item and it's search type
     * @param filename
     * @param item
     * @return File Object
     */
    public File[] find(String filename, IBuilderItem item, boolean igore_reductions) {
    	// Directories are never searched for and yield an empty result.
    	if ("directory".equals(item.getType())) {
    		return new File[0];
    	}

    	// Return the build path if there is one specified
        String buildPath = item.getBuildPath();
        // A non-empty build path is returned after makeRealPath, with no existence check and no
        // search; the filename argument is then ignored.
        if (buildPath != null && !buildPath.equals("")) {
        	File[] files = new File[1];
	        PathProcessor pp = new PathProcessor(image.getModel().getProject());
            files[0] = new File(pp.makeRealPath(item.getBuildPath()));
            return files;
        } else {
            String[] paths = pathsFromType(item.getType());
            return findInPaths(expandSymbolicPaths(item, paths, igore_reductions), filename);            
        }
    }
    
    /**
     * Find item based on the item type
     * @param item
     * @return File Object
     */
    public File[] find(String filename, IBuilderItem item) {
    	return find(filename, item, false);
    }
    
    /**
     * Find Item based on the item type
     * @param item
     * @return File Object
     */
    public File[] find(IBuilderItem item) {
        return find(item.getName(), item, false);
    }
    
    /**
     * Get all files of a certain type
     * @param type
     * @return File[]
     */
    public File[] findAllByType(String type) {
        // Collects the regular files directly inside each expanded directory, without descending
        // into subdirectories. Entries that are not existing directories are skipped.
        Vector v = new Vector();
        
        String[] paths = expandSymbolicPaths(null, pathsFromType(type), false);        
        
        for (int i=0; i<paths.length; i++) {
            File file = new File(paths[i]);
            if (file.isDirectory()) {
                File[] list = file.listFiles();
                for (int j=0; j<list.length; j++) {
                    if (list[j].isFile())
                        v.add(list[j]);
                }
            }
        }
        return (File[])v.toArray(new File[0]);
    }
}
