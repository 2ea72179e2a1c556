/*
 * Generates the recursive makefile tree of a QNX-style project: a top-level Makefile and
 * common.mk, then optional OS and CPU folders and one folder per build variant, each with its own
 * small makefile. create() is the main entry: it picks build configurations from an IMakeInfo and
 * resolves the variant base folder and separator. Then, as one workspace operation, it calls
 * createTriplets for each configuration that names a CPU, using the folder names built by
 * createCompoundVariant, and on update prunes stale folders through cleanOldVariants. The instance
 * fields set by init and the setters (project, monitor, makefile values, separator, base folder)
 * are shared by all these steps, so init must run before create. Static helpers choose makefile
 * include blocks by SDP version and compare a file's first line with an expected one.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.model.MakeQNXCommonFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class AddVariant implements IAddVariant {
    /**
     * Target project; set by init, then replaced in create by the project returned from
     * createProject, which is created and opened if needed.
     */
    IProject project = null;
    /**
     * Location passed to createProject; init falls back to the platform workspace location when
     * none is given.
     */
    IPath projectLocation = null;
    /**
     * Parent of every sub-monitor; init replaces null with a NullProgressMonitor, so
     * getSubProgressMonitor returns null only before init has run.
     */
    IProgressMonitor monitor = null;

    /**
     * Values written into common.mk by createCommonMK; they start empty and the setters store
     * whatever they are given.
     */
    String desc = new String();
    String library = new String();
    String useFile = new String();
    String installDir = new String();
	String CFLAGS = new String();
	String CPPFLAGS = new String();
	String LDFLAGS = new String();

    /**
     * setVariantSep accepts only "-" or "."; while this stays empty, create calls
     * guessVariantSeparator before any variant names are built.
     */
    String variantSep = new String("");//default is empty string

    /**
     * File-system location under which OS, CPU and variant folders are made, mapped back to a
     * workspace container when used; create fills it from the make info or the project location
     * when unset.
     */
    IPath variantBaseDir;

    /**
     * All generated text uses the platform line separator.
     */
    private static final String LS = System.getProperty("line.separator");
    public static final String DEFAULT_FILE_NAME = "common.mk";
    public static final String DEFAULT_MAKE_FILE_NAME = "Makefile";
    public static final String DELEGATE_MAKE_FILE_NAME = "common_delegate.mk";
    
    /**
     * The 6.4.0 and 6.5.0 bounds form the half-open range tested by isVersion4501.
     */
    private static final Version VERSION_630 = new Version("6.3.0");
    private static final Version VERSION_640 = new Version("6.4.0");
    private static final Version VERSION_650 = new Version("6.5.0");
    
    /**
     * Default qtargets include line, returned by getIncludeQTarget and used by the static
     * createCommonMK when its block argument is null.
     */
    private final static String qtargetMakeBlock = "include $(MKFILES_ROOT)/qtargets.mk";
    /**
     * Classpath resources beside this class holding the internal include block; getInternalBlock2
     * picks the 632 file for 6.3 installs, the 640 file for the 6.4 range, else the generic one.
     */
    private static final String internalMakeResourceName_QNX632 = "AddVariant_qnx_internal_632.mk";
    private static final String internalMakeResourceName_QNX640 = "AddVariant_qnx_internal_640.mk";
    private static final String internalMakeResourceName = "AddVariant_qnx_internal.mk";
    
    /**
     * Raw-project counterparts, chosen by getInternalBlockForRawProject: the 632 file for 6.3 or
     * unknown installs, the generic file otherwise.
     */
    private static final String internalRawProjectMakeResourceName_QNX632 = "AddVariant_qnx_internal_raw_632.mk";
    private static final String internalRawProjectsMakeResourceName = "AddVariant_qnx_internal_raw.mk";

    /**
     * Wraps a slice of workAmount ticks of the shared monitor and prefixes its label to subtasks;
     * with no monitor set it returns null, which Eclipse resource calls accept as no progress
     * reporting.
     */
    IProgressMonitor getSubProgressMonitor(int workAmount) {
        IProgressMonitor sub = null;
        
        if(monitor != null)
            sub = new SubProgressMonitor(monitor, 
                workAmount, 
                SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
        
        return sub;
    }

    /**
     * A folder counts as a GNU configure project only when both Makefile.in and configure are
     * present, either in the workspace or on disk (see isFileExists).
     */
    boolean isGNUConfig(IContainer dir) {
        if(isFileExists(dir, "Makefile.in") && isFileExists(dir, "configure")) {
            return true;
        }
        return false;
    }
    
    /**
     * Writes a recursing makefile that also sets MAKEFILE=GNUmakefile for the included recurse.mk;
     * QRDIR is taken from the directory part of QCONFIG when QCONFIG is defined. An existing file
     * is kept as it is, since createFile only creates.
     */
    void createGNURecurseMakefile(IContainer folder, String list, String filename) throws CoreException {
        StringBuffer sb = new StringBuffer();
        // With list "OS", for example, the first line becomes LIST=OS.
        if(list != null) {
            sb.append("LIST=");
        }
        sb.append(list);
        sb.append(LS);
        sb.append("MAKEFILE=GNUmakefile");
        sb.append(LS);
        sb.append("ifndef QRECURSE");
        sb.append(LS);
        sb.append("QRECURSE=recurse.mk");
        sb.append(LS);
        sb.append("ifdef QCONFIG");
        sb.append(LS);
        sb.append("QRDIR=$(dir $(QCONFIG))");
        sb.append(LS);
        sb.append("endif");
        sb.append(LS);
        sb.append("endif");
        sb.append(LS);
        sb.append("include $(QRDIR)$(QRECURSE)");
        sb.append(LS);
        
        // getBytes encodes with the platform default charset.
        InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
        createFile(folder, filename, stream);        
    }
    
    /**
     * Same text as createGNURecurseMakefile but without the MAKEFILE line; createTriplets uses it
     * for non-GNU levels with LIST set to CPU or VARIANT, or to the computed top-level list.
     */
    void createRecurseMakefile(IContainer folder, String list, String filename) throws CoreException {
        StringBuffer sb = new StringBuffer();
        if(list != null) {
            sb.append("LIST=");
        }
        sb.append(list);
        sb.append(LS);
        sb.append("ifndef QRECURSE");
        sb.append(LS);
        sb.append("QRECURSE=recurse.mk");
        sb.append(LS);
        sb.append("ifdef QCONFIG");
        sb.append(LS);
        sb.append("QRDIR=$(dir $(QCONFIG))");
        sb.append(LS);
        sb.append("endif");
        sb.append(LS);
        sb.append("endif");
        sb.append(LS);
        sb.append("include $(QRDIR)$(QRECURSE)");
        sb.append(LS);
        
        InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
        createFile(folder, filename, stream);        
    }

    /**
     * Builds common.mk at the project root from the current description, use file and install dir,
     * with the default qtargets line and the one-line include $(QNX_INTERNAL) block from
     * getInternalBlock.
     */
    public IFile createCommonMK() throws CoreException {
		return MakeQNXCommonFile.createCommonMK(project, 
			project.getFile(new Path(DEFAULT_FILE_NAME)), 
			desc, useFile, installDir, getIncludeQTarget(), getInternalBlock());
    }
    
    /**
	 * <p>
	 * This method creates a "common.mk" file according to given information.
	 * </p>
	 * 
	 * @param	project	a IProject object
	 * @param	filename	the filename relative to 	 <code>project</code>
	 * @param	desc	the description or <code>null</code> if none
	 * @param	useFile	the use file or <code>null</code> if none
	 * @param	installDir	the installDir or <code>null</code> if none
	 * @param	qtargetMakeBlock	the block related to qtarget file or <code>null</code> if to use a default one
	 * @param	internalBlock	the contents to include QNX_INTERNAL or <code>null</code> if to use a default one
	 * @return	The file 
     * @throws  CoreException used to propagate underlying exceptions
	 */
	public static IFile createCommonMK(IProject project, 
			String filename, 
			String desc,
			String useFile,
			String installDir,
			String qtargetMakeBlock,
			Reader internalBlock	) throws CoreException {
		 
		// A null block falls back to the default qtargets line, and a null reader to the generic
		// internal makefile resource; unlike the instance method, that fallback reads the resource
		// file rather than the one-line QNX_INTERNAL include.
		if (qtargetMakeBlock == null) {
			qtargetMakeBlock = AddVariant.qtargetMakeBlock;	
		}		 
		if (internalBlock == null) {
			internalBlock = new InputStreamReader(AddVariant.class.getResourceAsStream(internalMakeResourceName));
		}			
		return MakeQNXCommonFile.createCommonMK(project, 
				project.getFile(new Path(filename)), 
				desc, useFile, installDir, qtargetMakeBlock, internalBlock);	
	}


    /**
     * Variant makefile for GNU configure projects: it includes qconfig.mk (or QCONFIG if that is
     * set) and then qmake-cfg.mk, with no reference to common.mk.
     */
    void createGNUVariantMakefile(IContainer folder, String filename) throws CoreException {
        StringBuffer sb = new StringBuffer();
        sb.append("# This file should not be edited, look at common.mk instead");
        sb.append(LS);
        sb.append("ifndef QCONFIG");
        sb.append(LS);
        sb.append("QCONFIG=qconfig.mk");
        sb.append(LS);
        sb.append("endif");
        sb.append(LS);
        sb.append("include $(QCONFIG)");
        sb.append(LS);
        sb.append(LS);
        sb.append("include $(MKFILES_ROOT)/qmake-cfg.mk");
        sb.append(LS);
        InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
        createFile(folder, filename, stream);
    }

    /**
     * Writes a makefile that includes common.mk and, when found, extra.mk, each by a relative
     * path. Each search starts with the bare name and prepends one "../" per ancestor level until
     * the workspace root is reached, so a match two levels up is written as ../../common.mk. If
     * common.mk is not found, it throws a CoreException whose message is the localized error text
     * followed by the filename.
     */
    void createVariantMakefile(IContainer folder, String filename) throws CoreException {
        boolean foundCommon = false;
        StringBuffer common = new StringBuffer(DEFAULT_FILE_NAME);
        
        IContainer dir = folder;
        while(!(dir instanceof IWorkspaceRoot)) {
            if(isFileExists(folder, common.toString())) {
                foundCommon = true;
                break; 
            }
            common.insert(0, "../");
            dir = dir.getParent();
        }
        if(!foundCommon) {
            
            throw new CoreException(
            		new Status(0, 
            				"cdt.make", 
            				1, 
            				new StringBuilder(String.valueOf(Messages.getString("AddVariant.Error_Message"))).append(filename).toString(),new InternalError("No " + DEFAULT_FILE_NAME) )
            );
        }
        // extra.mk is optional; if it is not found, no include line is written for it.
        boolean foundExtra = false;
        StringBuffer extra = new StringBuffer("extra.mk");
        
        dir = folder;
        while(!(dir instanceof IWorkspaceRoot)) {
            if(isFileExists(folder, extra.toString())) {
                foundExtra = true;
                break;    
            }
            extra.insert(0, "../");
            dir = dir.getParent();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("include ").append(common + LS);
        
        if(foundExtra) {
            sb.append("include ").append(extra + LS);
        }
        InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
        createFile(folder, filename, stream);        
    }

    /**
     * Uses the project and location stored by init.
     */
    IProject createProject() throws CoreException {
        return createProject(project, projectLocation);
    }

    /**
     * Creates the project if it is missing and opens it if it is closed, charging one tick for
     * each step. A location inside the platform workspace location is replaced by null, so the
     * description uses the default location; for example, a location of /ws/foo under a workspace
     * at /ws becomes null.
     */
    IProject createProject(IProject prj, IPath locationPath) throws CoreException {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        
        if(!prj.exists()) {
            IProjectDescription desc = workspace.newProjectDescription(prj.getName());
            
            if(Platform.getLocation().isPrefixOf(locationPath)) {
                locationPath = null;
            }
            desc.setLocation(locationPath);
            prj.create(desc, getSubProgressMonitor(1));
        }
        if(!prj.isOpen()) {
            prj.open(getSubProgressMonitor(1));
        }
        return prj;
    }

    protected IContainer createFolder(IContainer parent, String name) throws CoreException {
        return createFolder(parent, new Path(name));
    }

    /**
     * Creates the folder, with the force and local flags set, only when it is absent; an existing
     * folder is returned untouched.
     */
    protected IContainer createFolder(IContainer parent, IPath folderPath) throws CoreException {
        IFolder folder = parent.getFolder(folderPath);
        if (!folder.exists()) {
            folder.create(true, true, getSubProgressMonitor(1));
        }
        return folder;
    }
    
    IFile createFile(IContainer parent, String name, InputStream contents) throws CoreException {
        return createFile(parent, new Path(name), contents);
    }

    /**
     * An existing file is never overwritten, and the contents stream is then left unread.
     */
    IFile createFile(IContainer parent, IPath filePath, InputStream contents) throws CoreException {
        IFile file = parent.getFile(filePath);
        
        if (!file.exists()) {
            file.create(contents, true, getSubProgressMonitor(1));
        }

        return file;
    }

    /**
     * A file counts as present if the workspace knows it or if a file exists on disk at its
     * location, so files not yet refreshed into the workspace still prevent regeneration.
     */
    boolean isFileExists(IContainer dir, String filename) {
    	IFile file = dir.getFile(new Path(filename));
    	if(!file.exists() && file.getLocation().toFile().exists()==false) 	
        	return false;
        
        return true;
    }

    /**
     * 
     * @param desc A String object containing the description for this library
     */
    public void setDescription(String desc) {
        this.desc = desc;
    }

    /**
     * 
     * @param library A String object containing the library name that this project will create
     */
    public void setLibrary(String library) {
        this.library = library;
    }
    
    public void setCFLAGS(String CFLAGS) {
    	this.CFLAGS = CFLAGS;
    }
    
    public void setCPPFLAGS(String CPPFLAGS) {
    	this.CPPFLAGS = CPPFLAGS;
    }
    
    public void setLDFLAGS(String LDFLAGS) {
    	this.LDFLAGS = LDFLAGS;
    }

    /**
     * 
     * @param installDir A String object containing an override for the install directory for the library
     */
    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }

    /**
     * 
     * @param useFile A String object containing the use file
     */
    public void setUseFile(String useFile) {
        this.useFile = useFile;
    }

    /**
     * Any other value is ignored and the previous separator is kept.
     */
    public void setVariantSep(String sep) {
        if(sep.equals("-") || sep.equals("."))
            variantSep = sep;
    }

    public void setVariantBaseDir(IPath dir) {
        this.variantBaseDir = dir;
    }

    /**
     * Two variant folder names under CPU are equivalent when the BuildConfigs parsed from CPU/name
     * are equivalent, their custom variants are equal and their folder types match, with type 0 (a
     * plain folder) counted as 1.
     */
    boolean areEquivalentVariants(String CPU, String v1, String v2) {
        BuildConfig cfg1 = MakeInfo.buildConfigFromDir(new Path(CPU).append(v1));
        BuildConfig cfg2 = MakeInfo.buildConfigFromDir(new Path(CPU).append(v2));
        
        if(!cfg1.isEquivalent(cfg2)) return false;
        
        if(!cfg1.getCustomVariant().equals(cfg2.getCustomVariant()))
            return false;
        
        int type1 = MakeInfo.getVariantFolderType(v1);
        int type2 = MakeInfo.getVariantFolderType(v2);
        // a plain variant folder counts as an object variant
        if(type1 == 0) type1 = 1;
        if(type2 == 0) type2 = 1;
        if(type1 != type2)
            return false;
            
        return true;
    }

    /**
     * Creates the folder chain for one configuration: common.mk and Makefile at the top if
     * missing, then an OS folder, a CPU folder and one folder per entry of variants, adding a
     * makefile to each level that lacks one. For a GNU project every level gets a GNUmakefile and
     * the top LIST is "OS CPU VARIANT"; otherwise LIST names the highest level used. For example,
     * OS "nto" gives OS, no OS but CPU "x86" gives CPU, and neither gives VARIANT.
     */
    void createTriplets(String OSName, String CPUName, String variants[]) throws CoreException {
        String list = null;
        boolean isGNU = isGNUConfig(project);
        
        if(isGNU) {
            list = "OS CPU VARIANT";
        } else {
            if(OSName != null && OSName.length() > 0) {
                list = "OS";
            }
            else if(CPUName != null && CPUName.length() > 0) {
                list = "CPU";
                CPUName.replace('.', '-');
            } else {
                list = "VARIANT";
            }
        }
        // common.mk must exist before variant makefiles are written, because createVariantMakefile
        // throws without it.
        if(!isFileExists(project, DEFAULT_FILE_NAME)) {
            createCommonMK();
        }
        
        if(!isFileExists(project, DEFAULT_MAKE_FILE_NAME)) {
            if(isGNU) {
                createGNURecurseMakefile(project, list, DEFAULT_MAKE_FILE_NAME);
            } else {
                createRecurseMakefile(project, list, DEFAULT_MAKE_FILE_NAME);
            }
        }
        
        // When unset, the base dir defaults to the project location; create fills it first, so
        // this applies only to direct calls.
        if(variantBaseDir == null)
            variantBaseDir = project.getLocation();
        
        IContainer OSFolder;
        // An empty or "*" OS name adds no OS level, so the CPU folder goes straight under the base
        // folder.
        if(OSName != null && OSName.length() > 0 && !OSName.equals("*")) {
            OSFolder = createFolder(QdeCorePlugin.getWorkspace().getRoot().getContainerForLocation(variantBaseDir), OSName);
            if(isGNU) {
                if(!isFileExists(OSFolder, "GNUmakefile")) {
                    createGNUVariantMakefile(OSFolder, "GNUmakefile");
                }
            } else {
                if(!isFileExists(OSFolder, DEFAULT_MAKE_FILE_NAME)) {
                    createRecurseMakefile(OSFolder, "CPU", DEFAULT_MAKE_FILE_NAME);
                }
            }
        } else {
            OSFolder = QdeCorePlugin.getWorkspace().getRoot().getContainerForLocation(variantBaseDir);
        }

        IContainer CPUFolder;
        // Likewise, an empty CPU name puts the variant folders directly into the OS level.
        if(CPUName != null && CPUName.length() > 0) {
            CPUFolder = createFolder(OSFolder, CPUName);
            if(isGNU) {
                if(!isFileExists(CPUFolder, "GNUmakefile")) {
                    createGNUVariantMakefile(CPUFolder, "GNUmakefile");
                }
            } else {
                if(!isFileExists(CPUFolder, DEFAULT_MAKE_FILE_NAME)) {
                    createRecurseMakefile(CPUFolder, "VARIANT", DEFAULT_MAKE_FILE_NAME);
                }
            }
        }
        else {
            CPUFolder = OSFolder;
        }
        
        for(int i = 0; i < variants.length; i ++) {
            // Null or empty entries produce no folder.
            if(variants[i] == null || variants[i].length() <= 0) continue;// this is not a VARIANT node

            // A folder that already stands for this variant is reused; if areEquivalentVariants
            // says its name differs in substance from the requested one, it is moved to the
            // requested name first.
            String oldVariantDir = checkIfVariantExists(CPUFolder, variants[i]);
            
            IContainer VARIANTFolder;
            if(oldVariantDir != null) {
                String variantDir = oldVariantDir;
                if(!areEquivalentVariants(CPUFolder.getName(), oldVariantDir, variants[i])) {
                    renameFolder(CPUFolder, oldVariantDir, variants[i]);
                    variantDir = variants[i];
                }
                VARIANTFolder = CPUFolder.getFolder(new Path(variantDir));
            } else {
                VARIANTFolder = createFolder(CPUFolder, variants[i]);
            }
            
            // Makefiles are added only when missing, so edits to existing ones survive.
            if(isGNU) {
                if(!isFileExists(VARIANTFolder, "GNUmakefile")) {
                    createGNUVariantMakefile(VARIANTFolder, "GNUmakefile");
                }
            } else {
                if(!isFileExists(VARIANTFolder, DEFAULT_MAKE_FILE_NAME)) {
                    createVariantMakefile(VARIANTFolder, DEFAULT_MAKE_FILE_NAME);
                }
            }
        }
    }
    
    /**
     * Expands the folder-type bit mask into one name per type, in the order o, so, a, dll,
     * a<sep>shared for bits 1, 4, 2, 0x10, 8; no set bit gives just o. Each name then gets the
     * endian (unless it equals the name), each CPU variant (unless the first is "*") and the
     * variant appended with the separator, and a custom variant other than "*" prefixed. With sep
     * ".", type 3, endian "le", no CPU variant, variant "g" and custom "foo", the result is
     * foo.o.le.g and foo.a.le.g. variant and customVariant must not be null.
     */
    String[] createCompoundVariant(String endian, int type, String[] cpuVariant, String variant, String customVariant) {
        List<String> aList = new ArrayList<String>(8);
        
        if((type & 1) != 0)
            aList.add("o");
        if((type & 4) != 0)
            aList.add("so");
        if((type & 2) != 0)
            aList.add("a");
        if((type & 0x10) != 0)
            aList.add("dll");
        if((type & 8) != 0)
            aList.add(new StringBuilder("a").append(variantSep).append("shared").toString());
        
        if(aList.size() == 0)
            aList.add("o");
        
        String[] array = aList.toArray(new String[aList.size()]);
        for(int i = 0; i < aList.size(); i ++) {
            StringBuilder buf = new StringBuilder();
            buf.append(array[i]);
            
            if(endian != null) {
                if(endian.length() > 0 && !endian.equals(array[i])) {
                    buf.append(variantSep).append(endian);
                }
            }                
            if(cpuVariant != null) {
                if(cpuVariant.length > 0 && !"*".equals(cpuVariant[0])) {
                    for (String next : cpuVariant) {
                        buf.append(variantSep).append(next);
                    }
                }
            }
	        if(variant.length() > 0) {
	            buf.append(variantSep).append(variant);
	        }
	        // The two inserts at index 0 put the separator in front first, then the custom variant
	        // before it, giving "foo" + "." + rest.
	        if(customVariant.length() > 0 && !"*".equals(customVariant)) {
	            buf.insert(0, variantSep).insert(0, customVariant);
	        }
	        array[i] = buf.toString();
        }
        return array;
    }
    
    /**
     * With bUpdate, all build configs are used, each config's own OS is honoured, and stale
     * folders are pruned at the end; otherwise only active configs are used, and a config's OS is
     * read only when the createOsLevel feature is on.
     */
    public void create(final IMakeInfo mkinfo, final boolean bUpdate) throws CoreException {
        final int type = mkinfo.getType();
        final BuildConfig[] configs = (bUpdate) ? mkinfo.getBuildConfigs() : mkinfo.getActiveBuildConfigs();
        
        // The project is created and opened before the batched operation, so its location is
        // available for the base-dir fallback below.
        project = createProject();

        if(variantBaseDir == null)
            variantBaseDir = mkinfo.getVariantBaseDir();
        if(variantBaseDir == null)
            variantBaseDir = project.getLocation();
        // The separator is guessed from existing folders only when none was set.
        if(variantSep.length() == 0)
            guessVariantSeparator();

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // All folder and file changes run inside one workspace operation, so resource change
        // events are batched; the run's own monitor argument is not used, and sub-monitors come
        // from the field.
        IWorkspaceRunnable operation = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                // The first non-wildcard OS across all configs is used for configs whose OS is
                // null or "*", so those configs land in that OS folder.
                String defaultOS = null;
                
                for(int i = 0; i < configs.length; i ++) {
                    String os = configs[i].getOs();
                    if(os != null && !"*".equals(os)) {
                        defaultOS = os;
                        break;    
                    }
                }
                
		        for (int i = 0; i < configs.length; i ++) {
                    //don't assign wildcard to OS. Default could be already set.
                    String OSName = null;
                    // Without update or createOsLevel, the config's own OS is ignored, yet OSName
                    // still becomes defaultOS below.
                    if(bUpdate || mkinfo.getFeatureState("createOsLevel")) {
                        OSName = configs[i].getOs();
                    }

                    if(OSName == null || "*".equals(OSName))
                    	OSName = defaultOS;
		            String cpuName = configs[i].getCPU();
		            String endian = configs[i].getEndian();
                    String variant[] = configs[i].getCPUVariant();
		            // Configs without a CPU produce no folders.
		            if(cpuName != null && cpuName.length() != 0) {
		                String tripletVariant = configs[i].getVariant();
                        // Variant "r" adds no suffix; with separator ".", for example, the name is
                        // o.le rather than o.le.r.
                        if(tripletVariant.equals("r")) tripletVariant = "";
                        String VARIANTS[] = createCompoundVariant(endian, type, variant, tripletVariant, configs[i].getCustomVariant());
		                createTriplets(OSName, cpuName, VARIANTS);
		            }
		        }
                // Remove variant folders that no longer match the build configurations
                if(bUpdate) 
                    cleanOldVariants(QdeCorePlugin.getWorkspace().getRoot().getContainerForLocation(variantBaseDir), mkinfo);
           }
        };
        // The two-argument run locks the whole workspace while the operation runs, and the null
        // monitor means it reports no progress of its own.
        workspace.run(operation, null);        
    }

    /**
     * Writes a stand-alone sample Makefile that builds each *.c into an executable of the same
     * base name with qcc and -g; nothing is written if the file already exists.
     */
    public IFile createDefaultMakefile(IContainer folder, String filename) throws CoreException {
        StringBuffer sb = new StringBuffer();
		sb.append("#");
        sb.append(LS);
		sb.append("# Simple makefile that just makes every *.c into an executable");
		sb.append(LS);
		sb.append("#");
		sb.append(LS);
		sb.append("# Replace this with the requires compiler");
		sb.append("(type \"qcc -V\" to see available compilers)");
		sb.append(LS);
		sb.append(LS);
		sb.append("CC=qcc -Vgcc_ntox86");
		sb.append(LS);
		sb.append(LS);
		sb.append("# Default to debugging");
		sb.append(LS);
		sb.append("CFLAGS=-g");
		sb.append(LS);
		sb.append(".PHONY: all clean");
		sb.append(LS);
		sb.append("all: $(basename $(wildcard *.c))");
		sb.append(LS);
		sb.append("clean:");
		sb.append(LS);
		sb.append("\t$(RM) $(basename $(wildcard *.c))");
		sb.append(LS);
        InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
        return createFile(folder, filename, stream);
    }

    /**
     * Writes a minimal C main that prints a greeting, only if the file does not exist yet.
     */
    public IFile createCDefaultFile(IContainer folder, String filename) throws CoreException {
        StringBuffer sb = new StringBuffer();
        sb.append("#include <stdlib.h>");
        sb.append(LS);
        sb.append("#include <stdio.h>");
        sb.append(LS);
        sb.append(LS);
        sb.append("int main(int argc, char *argv[]) {");
        sb.append(LS);
        sb.append("\tprintf(\"Welcome to the QNX Momentics IDE\\n\");");
        sb.append(LS);
        sb.append("\treturn EXIT_SUCCESS;");
        sb.append(LS);
        sb.append("}");
        sb.append(LS);

        InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
        return createFile(folder, filename, stream);
    }

    /**
     * C++ counterpart of createCDefaultFile, using std::cout.
     */
    public IFile createCCDefaultFile(IContainer folder, String filename) throws CoreException {
        StringBuffer sb = new StringBuffer();
        sb.append("#include <cstdlib>");
        sb.append(LS);
        sb.append("#include <iostream>");
        sb.append(LS);
        sb.append(LS);
        sb.append("int main(int argc, char *argv[]) {");
        sb.append(LS);
        sb.append("\tstd::cout << \"Welcome to the QNX Momentics IDE\" << std::endl;");
        sb.append(LS);
        sb.append("\treturn EXIT_SUCCESS;");
        sb.append(LS);
        sb.append("}");
        sb.append(LS);

        InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
        return createFile(folder, filename, stream);
    }

    public AddVariant() {
    }

    /**
     * Same as calling init after the no-argument constructor.
     */
    public AddVariant(IProject p, IPath location, IProgressMonitor m) {
        init(p, location, m);
    }
    
    /**
     * A null location falls back to the platform workspace location, and a null monitor to a
     * NullProgressMonitor.
     */
    public void init(IProject p, IPath location, IProgressMonitor m) {
        project = p;
        if(location == null) 
            projectLocation = Platform.getLocation();
        else 
            projectLocation = location;

        if(m == null) monitor = new NullProgressMonitor();
        else monitor = m;
    }
        
    /**
     * Returns the name of an existing folder that already stands for this variant, or null. A
     * folder is matched when its name equals the requested name. Otherwise it is matched when endian, CPU variant, variant, custom variant and
     * folder type all agree.
     */
    private static String checkIfVariantExists(IContainer CPUFolder, String variant) {
        // A CoreException while listing members is swallowed and yields null, so the caller then
        // creates a new folder.
        try {
            IResource[] resources = CPUFolder.members();
            String cpu = CPUFolder.getName();
            for (int i = 0; i < resources.length; i++) {
                if(resources[i].getType() != IResource.FOLDER)
                    continue;
                
                String name = resources[i].getName();
                
                // the same name
                if(name.equals(variant)) {
                    return name;
                }
                
                // find equivalent customVariant
                
                String oldEndian = MakeInfo.getEndian(cpu, name);
                if(MakeInfo.getEndian(cpu, variant).equals(oldEndian)) {
                    String oldCPUVariant[] = MakeInfo.getCPUVariant(cpu, name);
                    if(Arrays.equals(MakeInfo.getCPUVariant(cpu, variant), oldCPUVariant)) {
                        String oldVariant = MakeInfo.getVariant(cpu, name);
                        if(MakeInfo.getVariant(cpu, variant).equals(oldVariant)) {
                            String oldCustomVariant = MakeInfo.getCustomVariant(cpu, name);
                            if(MakeInfo.getCustomVariant(cpu, variant).equals(oldCustomVariant)) {
                                int oldVariantType = MakeInfo.getVariantFolderType(name);
                                
                                // A folder with no type suffix counts as type 1 only when it has
                                // an endian or variant part, whereas areEquivalentVariants always
                                // counts type 0 as 1.
                                if(oldVariantType == 0 && (oldEndian.length() > 0 || oldVariant.length() > 0))
                                    oldVariantType = 1;
                                if(MakeInfo.getVariantFolderType(variant) == oldVariantType)
                                    return name;
                            }
                        }
                    }
                }
            }
        } catch (CoreException e) {
        }
        return null;
    }

    /**
     * Moves the folder to a sibling path with the new name, with force on and keep-history off. A
     * missing or non-folder member makes the call a no-op, and a failed move is logged rather than
     * thrown.
     */
    private static void renameFolder(IContainer CPUFolder, String oldVariant, String variant) {
        IResource resource = CPUFolder.findMember(oldVariant);
        if(resource == null) return;
        if(resource.getType() != IResource.FOLDER) return;

        IFolder folder = (IFolder)resource;
        
        IPath path = folder.getFullPath();
        // remove old variant
        path = path.removeLastSegments(1);
        // append new variant
        path = path.append(variant);
        
        try {
            folder.move(path, true, false, null);
        } catch (CoreException e) {
        	QdeCorePlugin.log(e);
        }
    }    
    
    /**
     * Recurses from the base container through every folder until it reaches folders whose names
     * MakeInfo treats as CPUs. Inside a CPU folder, a variant folder is deleted when none of its
     * type bits appear in the make info's type; for example, with mask 1, a folder of type 2 gives
     * 2 & 1 = 0 and is deleted. It is also deleted when it has an endian or variant part and no
     * matching config exists. Folders of type 0 are kept, a CPU folder left empty is deleted, and
     * linked EXTRA_ folders are skipped.
     */
    private void cleanOldVariants(IContainer container, IMakeInfo mkInfo) throws CoreException {
        IResource[] members = container.members();
        String cpu = container.getName();
        
        boolean bIsCPUContainer = MakeInfo.isCPU(cpu);
        
        for(int i = 0; i < members.length; i ++) {
            IResource resource = members[i];
            if(resource.getType() != IResource.FOLDER) continue;
            if(resource.isLinked() && resource.getName().startsWith("EXTRA_")) continue; // skip

            if(bIsCPUContainer) {
                String folderName = resource.getName();
                int folderType = MakeInfo.getVariantFolderType(folderName);
                if(folderType == 0) continue; // this is not a VARIANT node
                
                // delete the wrong folder
                if((folderType & mkInfo.getType()) == 0) {
                    resource.delete(true, null);
                    continue;
                }
                
                String endian = MakeInfo.getEndian(cpu, folderName);
                String[] cpuVariant = MakeInfo.getCPUVariant(cpu, folderName);
                String variant = MakeInfo.getVariant(cpu, folderName);
                // delete the folder not in build spec
                if(endian.length() > 0 || variant.length() > 0) {
                    // The probe config has "*" in its first and last positions plus the folder's
                    // own platform, variant and custom variant.
                    BuildConfig cfg = new BuildConfig("*", BuildConfig.getPlatform(cpu, endian, cpuVariant), variant, "*");
                    cfg.setCustomVariant(MakeInfo.getCustomVariant(cpu, folderName));
                    if(mkInfo.configExists(cfg) == null) {
                        resource.delete(true, null);
                        continue;
                    }
                }
            } else {
                cleanOldVariants((IFolder)resource, mkInfo);
            }
        }        
        if(bIsCPUContainer) {
            // delete the empty CPU folder
            if(container.members().length == 0)
                container.delete(true, null);
        }
    }
    
    /**
     * Starts with "-" and then tries to copy the separator from an existing variant folder. On
     * meeting an OS folder, the scan restarts inside it (i = -1 becomes 0 after the increment) and
     * the rest of the base folder is dropped. In each CPU folder, the first variant-typed child
     * with "-" or "." after its first character decides, with "-" tested first for each name.
     * Listing errors are printed and leave "-".
     */
    private void guessVariantSeparator() {
        variantSep = "-";
        if(variantBaseDir == null) return;

        IWorkspace workspace = QdeCorePlugin.getWorkspace();
        IContainer container = workspace.getRoot().getContainerForLocation(variantBaseDir);
        try {
            IResource[] members = container.members();
            for (int i = 0; i < members.length; i ++) {
                IResource resource = members[i];
                if(resource.getType() != IResource.FOLDER) continue;

                String folderName = resource.getName();
                 if(MakeInfo.isOS(folderName)) {
                     // restart the scan inside the OS folder
                     i = -1;
                     members = ((IContainer)resource).members();
                     continue;
                 }
                 
                 if(MakeInfo.isCPU(folderName)) {
                    IResource[] cpuResources = ((IFolder)resource).members();
                    for (int j = 0; j < cpuResources.length; j++) {
                        if(cpuResources[j].getType() != IResource.FOLDER)
                            continue;
                        
                        folderName = cpuResources[j].getName();
                        
                        // non-leaf is variant folder
                        if(MakeInfo.getVariantFolderType(folderName) != 0) {
                            if(folderName.indexOf('-') > 0) {
                                variantSep = "-";
                                return;
                            }
                            if(folderName.indexOf('.') > 0) {
                                variantSep = ".";
                                return;
                            }
                        }
                        
                    }
                 }
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns the default qtargets include line.
	 */
	public String getIncludeQTarget() {
		return qtargetMakeBlock;
	}


	/**
	 * One-line include block used by the instance createCommonMK.
	 */
	public Reader getInternalBlock() {
		return  new StringReader("include $(QNX_INTERNAL)");
	}
	
	/**
	 * Chooses the internal makefile resource by install version: 6.3 or unknown, the 6.4 range, or
	 * anything else.
	 */
	public Reader getInternalBlock2() {
		InputStream result;
		if (isOld()) {
			result = AddVariant.class.getResourceAsStream(internalMakeResourceName_QNX632);
		} else if (isVersion4501( project )) {
		    result = AddVariant.class.getResourceAsStream(internalMakeResourceName_QNX640);
		} else {
			result = AddVariant.class.getResourceAsStream(internalMakeResourceName);
		}
		return  new InputStreamReader(result);
	}

	protected boolean isOld() {
		return isOld( project );
	}
	
	/**
	 * Uses the 6.3 resource for old or unknown installs and the generic raw-project resource
	 * otherwise.
	 */
	public static Reader getInternalBlockForRawProject(IProject project) {
		InputStream result;
		if (isOld(project)) {
			result = AddVariant.class.getResourceAsStream(internalRawProjectMakeResourceName_QNX632);
		} else {
		    result = AddVariant.class.getResourceAsStream(internalRawProjectsMakeResourceName);
		}
		return  new InputStreamReader(result);		
	}
	
	/**
	 * A null version counts as old, as does any version string starting with "6.3", such as
	 * "6.3.2".
	 */
	private static boolean isOld(IProject project) {
		QnxConfig.InstallData installData = QNXIdePlugin.getCurrentInstall(project);
		if (installData.getVersion() == null || installData.getVersion().startsWith("6.3")) {
			return true;
		}
		return false;
	}
	
	/**
	 * True for SDP versions v with 6.4.0 <= v < 6.5.0, for example 6.4.1 but not 6.5.0.
	 */
	private static boolean isVersion4501(IProject project) {
		boolean result = false;
	    final Version version = QNXIdePlugin.getSDPVersion( project );
	    
	    final VersionRange range = new VersionRange( VERSION_640, true, VERSION_650, false );
	    
	    result = range.isIncluded( version );
		return result;
	}
	
	/**
	 * Always reports a standard project type.
	 */
	public IAddVariant.QNX_PROJECT_TYPE getQNXProjectType() {
		return IAddVariant.QNX_PROJECT_TYPE.STANDARD_QNX_PROJECT;
	}
	
   /**
    * True only when the file exists and its first line, trimmed, equals versionLine trimmed. Read
    * errors and an empty file give false, and the reader is closed in every case.
    */
   public static boolean validateFile(File file, String versionLine) {
        if(file.exists()) {
            BufferedReader in = null;
            String line = null;
            try {
                in = new BufferedReader(new FileReader(file));
                line = in.readLine();
            } catch (IOException e) {
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
            }
            if(line == null)
                return false;
            else if(line.trim().equals(versionLine.trim()))
                return true;
        }
        return false;
    }	
}
