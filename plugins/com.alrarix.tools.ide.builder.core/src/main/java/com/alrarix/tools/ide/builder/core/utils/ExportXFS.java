/*
 * Turns one IFS or EFS image of the builder model into build-script text and returns it as a byte
 * stream. toBuildScript writes, in order: a header, optional search-path and page-align
 * attributes, and an image block (bootstrap and boot script for IFS, one attribute line for EFS).
 * It then writes default directory permissions and one line per enabled item. PathProcessor
 * rewrites stored paths and FileFinder locates files in the search paths. Lookup failures go to
 * the progress monitor and the script is still produced; only an unsupported image type throws.
 */
package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.BuildError;
import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor;
import com.alrarix.tools.ide.builder.internal.core.images.EfsImage;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.builder.internal.core.items.FileItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

public class ExportXFS {
	private IProject project;
	private IBuilderModel model;
	/**
	 * Project location on disk, used to load BuilderProperties and to resolve relative external
	 * boot script names.
	 */
	private String projectLocation;
	private String workspaceLocation;
	
	/**
	 * When true, files found in the search paths are written with their found path; when false,
	 * only the item name is written.
	 */
	private boolean useFullPaths = true;
	/**
	 * When true, a "[search=...]" line follows the header; it is off by default and must be set
	 * before toBuildScript.
	 */
	private boolean exportSearchPaths = false;
	
	public ExportXFS(IProject project) {
		this.project = project;
		model = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
		projectLocation = project.getLocation().toString();
		workspaceLocation = BuilderCorePlugin.getWorkspace().getRoot().getLocation().toString();
	}
	
	public void setModel(IBuilderModel m) {
		model = m;
	}
	public IBuilderModel getModel() {
		return model;
	}
	
	/**
	 * Collects all five search-path kinds from BuilderProperties, in order 1 to 5. Only entries
	 * that makeRealPath changes are kept; an entry it returns unchanged is dropped. Each kept
	 * entry is followed by File.pathSeparator, so two entries give "[search=/a:/b:]" where the
	 * separator is ':'.
	 */
	private String generateSearchPaths(PathProcessor pathProcessor) {
		StringBuffer paths = new StringBuffer();
		paths.append("[search=");
		BuilderProperties props = new BuilderProperties(projectLocation);
		int[] pathTypes = {1, 2, 3, 4, 5};
		for (int i=0; i<pathTypes.length; i++) {
			String[] entries = props.getSearchPath(pathTypes[i]);
			for (int x=0; x<entries.length; x++) {
				String realPath = pathProcessor.makeRealPath(entries[x]);
				if (!realPath.equals(entries[x])) {
					File file = new File(realPath);
					paths.append(file.toString());
					paths.append(File.pathSeparator);
				}				
			}
		}
		paths.append("]\n");
		return paths.toString();
	}
	
	public InputStream toBuildScript(IBuilderImage image, IBuilderProgressMonitor progress) throws BuilderException {
		IfsImage ifs = null;
		EfsImage efs = null;
		if (image instanceof IfsImage) {
			ifs = (IfsImage)image;
		} else if (image instanceof EfsImage) {
			efs = (EfsImage)image;
		}
		
		PathProcessor pathProcessor = new PathProcessor(image);
		FileFinder finder = new FileFinder(image);
		// The error is recorded on the monitor before throwing, so it also appears in the caller's
		// build error list.
		if (ifs == null && efs == null) {
			progress.addBuildError(new BuildError(1, "No IFS or EFS Images in Project."));
			throw new BuilderException("Only IFS and EFS Build Scripts Exportable.");
		}
		
		StringBuffer buf = new StringBuffer(4096);
		buf.append("#\n");
		buf.append("#\n");
		buf.append("# GENERATED FILE - QNX System Builder Export\n");
		buf.append("#   Image Type:     " + image.getType() + "\n");
		buf.append("#   Image Sub-type: " + image.getSubtype() + "\n");
		buf.append("#\n");
		if (exportSearchPaths)
			buf.append(generateSearchPaths(pathProcessor));
		
		if (image.isPageAligned())
			buf.append("[+page_align]\n");

		if (ifs != null) {
			// Resolve the proc; bare procnto names are looked up in the system search paths
			String proc = pathProcessor.makeRealPath(ifs.getProc());
			// A proc starting with "procnto" is treated as a name and looked up in the "system"
			// search paths; the first hit replaces it with an absolute path. Any other value is
			// taken as a path and only checked for existence. If either check fails, the
			// unresolved value is still written.
			if (proc.startsWith("procnto")) {
				File[] results = finder.find(proc, "system", image.getModel());
				if (results.length > 0) {
					proc = new Path(results[0].getAbsolutePath()).toString();
				} else {
					progress.addBuildError(new BuildError(1, 
							"Unable to to find proc: " + proc));
				}
			} else {
				File f = new File(proc);
				if (!f.exists()) {
					progress.addBuildError(new BuildError(1, "Unable to find proc: " + proc));
				}
			}
			
			// Resolve the startup; bare startup names are looked up in the system search paths
			String startup = pathProcessor.makeRealPath(ifs.getStartup());
			// Startup gets the same treatment as proc, with names starting with "startup" looked
			// up in the "system" paths.
			if (startup.startsWith("startup")) {
				File[] results = finder.find(startup, "system", image.getModel());
				if (results.length > 0) {
					startup = new Path(results[0].getAbsolutePath()).toString();
				} else {
					progress.addBuildError(new BuildError(1, 
							"Unable to to find startup: " + startup));
				}
			} else {
				File f = new File(startup);
				if (!f.exists()) {
					progress.addBuildError(new BuildError(1, 
							"Unable to find startup: " + startup));
				}
			}
			
			if (ifs.getImageAddr() != null)
				buf.append("[image="+ifs.getImageAddr().format()+"]\n");
	        
	        if (ifs.getRamAddr() != null)
				buf.append("[ram="+ifs.getRamAddr().format()+"]\n");
	        
	        int nCompressionType = ifs.getCompressionType();
	        
	        // Only compression types 1, 2 and 3 produce an attribute, so type 2 gives
	        // "[compress=2]"; any other value, such as 0, writes nothing.
	        switch (nCompressionType)
	        {
	        case 1:
	        case 2:
	        case 3:
	            buf.append("[compress=");
	            buf.append(Integer.toString(ifs.getCompressionType()));
	            buf.append("]\n");
	        }
	        
	        if (! ifs.getAutoLink())
	            buf.append("[-autolink]\n");       	
	       	if (ifs.getKeepLinked())
	       		buf.append("[+keeplinked]\n");
	        
	        
	        // Proc
	        buf.append("[" + ifs.getBootType() + "=" + ifs.getCpuArch() + "," + ifs.getBoot() + "] .bootstrap = {\n");
	        // The bootstrap block has two lines: the startup command with its arguments, then proc
	        // with its arguments, preceded by optional PATH and LD_LIBRARY_PATH settings.
	        buf.append("    " + startup + " " + ifs.getStartupArgs() + "\n");
	        buf.append("    ");
	        // Values of length 0 or 1 are omitted, so a single-character path is treated like an
	        // empty one.
	        if (ifs.getProcPath() != null && ifs.getProcPath().length() > 1){
	            buf.append(" PATH=" + ifs.getProcPath());
	        }
	        if (ifs.getProcLdPath() != null && ifs.getProcLdPath().length() > 1){
	            buf.append(" LD_LIBRARY_PATH=" + ifs.getProcLdPath());
	        }
	        buf.append(" " + proc + " " + ifs.getProcArgs() + "\n");
	        buf.append("}\n");
	        
	        // Script
	        buf.append("[+script] .script = {\n");
	        
	        // An inline script is copied as is. Otherwise getBootScript holds a file name, tried
	        // first as given and then under the project location, which is the form
	        // BootScriptExternalizer stores.
	        if (ifs.isBootScriptInline()) {
	        	buf.append(ifs.getBootScript());
	        } else {
		        String filename = ifs.getBootScript();
		        File bootscript = new File(filename);
		        if (!bootscript.exists()) {
		        	// If it's not an absolute path, assume it's project relative
		        	bootscript = new File(projectLocation + "/" + filename);
		        	if (!bootscript.exists()) {
		        		progress.addBuildError(new BuildError(2,  
		        				"Unable to open external bootscript " + filename));
		        	}
		        }
		        
		        if (bootscript.exists()) {
		        	FileInputStream is = null;
					try {
						is = new FileInputStream(bootscript);
						int ch;
			        	// Each byte read becomes one char, so the file is copied byte for byte
			        	// without charset decoding.
			        	while ((ch = is.read()) != -1)
			        		buf.append((char)ch);
					} catch (IOException e) {
						progress.addBuildError(new BuildError(2,  
	        				"Error reading bootscript " + filename));
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								// Nothing more to do once the content has been copied
							}
						}
					}
		        }
	        }
	        buf.append("}\n");
		} else if (efs != null) {
			// An EFS image gets one attribute line. Mount and filter are omitted when null or
			// empty, and the filter is quoted.
			buf.append("[" );
			buf.append(" block_size=" + efs.getBlockSize());
			buf.append(" spare_blocks=" + efs.getSpareBlocks());
			buf.append(" max_size=" + efs.getMaxSize());
			buf.append(" min_size=" + efs.getMinSize());
			String value;
			
			value = efs.getMountPoint();
			if (value != null && value.length() > 0)
				buf.append(" mount=" + value);
			
			value = efs.getFilter();
			if (value != null && value.length() > 0)
				buf.append(" filter=\"" + value + "\"");
			
			buf.append("]\n");
		}
		
		// Default the directory permissions for the next bunch of files
		buf.append("[dperms=0" + Integer.toOctalString(image.getDirPerms()));
		// The image-wide directory defaults write dperms in octal with a leading 0, so dirPerms
		// 493 becomes "dperms=0755"; uid and gid follow.
		buf.append(" uid=" + image.getDirUID());
		buf.append(" gid=" + image.getDirGID());
		buf.append("]\n");
		
		IBuilderItem[] items = model.getItems(image);
		
		if (items != null) {
			// Items are written in model order. Disabled items are skipped, and a null item array
			// writes no item lines.
			for (int i=0; i<items.length; i++) {
				// Skip disabled items
				if (!items[i].isEnabled())
					continue;
				
				// A directory entry carries its own permissions, and the image defaults are
				// written again right after it so later entries fall back to them.
				if (items[i].getType().compareTo("directory") == 0) {
					buf.append("[type=dir");
					buf.append(" dperms=0" + Integer.toOctalString(items[i].getFilePerms()));
					buf.append(" uid=" + items[i].getUID());
					buf.append(" gid=" + items[i].getGID());
					buf.append("] ");
					buf.append(items[i].getFullPath());
					buf.append("\n");
					
					buf.append("[dperms=0" + Integer.toOctalString(image.getDirPerms()));
					buf.append(" uid=" + image.getDirUID());
					buf.append(" gid=" + image.getDirGID());
					buf.append("]\n");
				} else {
					// Symlinks get only "[type=link]"; every other item gets gid, uid, octal perms
					// and, when raw, "+raw".
					if (items[i].getType().compareTo("symlink") == 0) {
						buf.append("[type=link] ");
					} else {
						// Specify File Attributes
						buf.append("[gid=" + items[i].getGID());
						buf.append(" uid=" + items[i].getUID());
						buf.append(" perms=");
						buf.append(Integer.toOctalString(items[i].getFilePerms()));
						if (items[i].isRaw()) {
							buf.append(" +raw");
						}
						// For IFS images, items whose type is not "file" also get data= and code=,
						// each set to uip or copy from the item's flags. EFS images never get
						// these.
						if (ifs != null) {
							if (items[i].getType().compareTo("file") != 0) {
								buf.append(" data=");
								if (items[i].isDataUIP()) {
									buf.append("uip");
								} else {
									buf.append("copy");
								}
								buf.append(" code=");
								if (items[i].isCodeUIP()) {
									buf.append("uip");
								} else {
									buf.append("copy");
								}
							}
						}
						buf.append("] ");
					}
					
					// Specify a Path
					if (items[i].getBuildPath() != null && items[i].getBuildPath().length() > 1) {
						String buildPath = pathProcessor.makeRealPath(items[i].getBuildPath());
						if (buildPath.indexOf(' ') > 0)
							buf.append(items[i].getFullPath() + " = \"" + buildPath + "\"");
						else
							buf.append(items[i].getFullPath() + " = " + buildPath);
						
						if (!items[i].getType().equals("symlink")) {
						    File fcheck = new File(ImportXFS.expandEnvironmentVariables(buildPath));
							if (!fcheck.exists()) {
							    progress.addBuildError(new BuildError(items[i], 1, 
							    		items[i].getName() + " not found at given absolute location."));
							}
						}
					} else {
						String lines = null;
						// Only items of type "file" are checked for inline data, which is written
						// as a braced block in place of a path.
						if (items[i].getType().compareTo("file") == 0) {
							FileItem item = (FileItem)items[i];
							if (item.hasInlineData()) {
								lines = item.getInlineData();
								buf.append(items[i].getFullPath());
								buf.append(" = {\n");
								buf.append(lines);
								buf.append("}");
							} 
						}
						// Without inline data, the item name is searched through FileFinder, whose
						// search paths depend on the item type; the first result is used.
						if (lines == null) {
							File[] results = finder.find(items[i].getName(), items[i]);
							if (results.length > 0) {
								if (useFullPaths) {
									String fullPath = results[0].toString();
									if (fullPath.indexOf(' ') > 0)
										buf.append(items[i].getFullPath() + " = \"" + fullPath + "\"");
									else
										buf.append(items[i].getFullPath() + " = " + fullPath);
								} else {
									buf.append(items[i].getFullPath() + " = " + items[i].getName());
								}
							} else {
								// The file or executable isn't found... 
								// set the filename anyways, we want it to come out on error messages
								buf.append(items[i].getFullPath() + " = " + items[i].getName());
								// A missing item still gets a line with its bare name so the name
								// shows in later errors. Optional items are reported at level 2,
								// all others at level 1.
								int level = 1;
								if (items[i].isOptional()) level = 2; 
								progress.addBuildError(new BuildError(items[i], level, 
										"Unable to find " + items[i].getName() + " in search paths."));
							}
						}
					}	
					buf.append("\n");
				}
			}
		}
        // String.getBytes() encodes the script with the platform default charset.
        return new ByteArrayInputStream(buf.toString().getBytes());
	}
	
	
	public void setExportSearchPaths(boolean b) {
		exportSearchPaths = b;
	}

	public void setUseFullPaths(boolean b) {
		useFullPaths = b; 
	}
}
