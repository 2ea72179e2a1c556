/*
 * Adapts a builder image to the Eclipse property sheet: it lists the editable properties, reads
 * each one as a display string, and parses edited strings back into the image model. The
 * constructor caches the CPU architecture list and the per-CPU procnto, startup and boot file
 * lists, which getPropertyDescriptors uses as combo options; a CPU edit refreshes those lists
 * through cpuChanged. Properties shared by all images come first, then the IFS or the EFS set,
 * picked by the image's runtime class. Property ids are plain strings that must match across
 * getPropertyDescriptors, getPropertyValue and setPropertyValue.
 */
package com.alrarix.tools.ide.builder.internal.ui.properties;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.FileNameHelper;
import com.alrarix.tools.ide.builder.core.utils.SizedNumberConverter;
import com.alrarix.tools.ide.builder.internal.core.IfsAddrSpaceSpec;
import com.alrarix.tools.ide.builder.internal.core.images.EfsImage;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ImagePropertySource implements IPropertySource {

    /**
     * The array index is the image's compression type code, so the getter indexes this array
     * directly and the setter stores the index of the matching label.
     */
    public static final String[] compressingTypes = { "No compression", "Zlib", "LZO", "UCL" };
    /**
     * Shared option list for IPL padding and EFS alignment; values move between this sized text
     * and numbers through SizedNumberConverter.
     */
    public static final String[] alignmentOptions = { "512", "1K", "2K", "4K", "8K", "16K", "32K", "64K", "128K", "256K" };
    public static final String[] combineImageFormat = { "SREC", "Intel", "Binary" };
    
    private IBuilderImage image;
    /**
     * Typed views of image, each null unless image is of that type, so the IFS-only and EFS-only
     * properties can be reached without casts.
     */
    private IfsImage ifs;
    private EfsImage efs;

    /**
     * Options for boolean combos; the getters return these same strings and toBoolean reads them
     * back.
     */
    private static final String[] yesNo = { "No", "Yes" };
    private static final String[] efsSubTypes = { "ffs2", "ffs3" };

    /**
     * Combo options filled in the constructor and refreshed by cpuChanged; they stay null if
     * compiler information cannot be obtained.
     */
    private String[] cpuArchs;
    private String[] startupNames;
    private String[] bootNames;
    private String[] procNames;

    /**
     * Set by each getPropertyDescriptors call for the IFS combos that depend on the CPU.
     */
    private BuilderPropertyDescriptor procDesc;
    private BuilderPropertyDescriptor bootDesc;
    private BuilderPropertyDescriptor startupDesc;

    public ImagePropertySource(IBuilderImage builderImage) {
        image = builderImage;
        ifs = null;
        efs = null;
        cpuArchs = null;
        startupNames = null;
        bootNames = null;
        procNames = null;

        if (image instanceof IfsImage)
            ifs = (IfsImage) image;

        if (image instanceof EfsImage)
            efs = (EfsImage) image;

        IBuilderModel model = image.getModel();
        IProject project = (IProject) model.getData("project");

        ICompilerInfoProvider info = null;
        try {
            // On failure the constructor returns at once, leaving the architecture and file-name
            // lists null.
            info = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project), null);
        } catch (CompInfoException e2) {
            return;
        }

        String[] cpus = info.getCPUs();
        Vector v = new Vector();

        cpuArchs = new String[cpus.length];

        // Each CPU contributes one entry per endian suffix, or its bare name when it has none; a
        // CPU "arm" with endians {"le","be"} yields "armle" and "armbe".
        for (int i = 0; i < cpus.length; i++) {
            final String[] endians = info.getEndians(cpus[i]);

            if (endians.length > 0)
                for (int j = 0; j < endians.length; j++)
                    v.add(new StringBuffer(cpus[i]).append(endians[j]).toString());
            else
                v.add(cpus[i]);
        }
        cpuArchs = (String[]) v.toArray(new String[0]);

        // Fill the procnto, startup and boot lists for the image's current architecture.
        cpuChanged(builderImage.getCpuArch());
    }

    /**
     * Reloads the three CPU-dependent option lists for newCPU; the new lists reach the sheet only
     * through descriptors built by a later getPropertyDescriptors call.
     */
    private void cpuChanged(String newCPU) {
        IProject project = image.getModel().getProject();
        procNames = FileNameHelper.getProcNames(project, newCPU);
        startupNames = FileNameHelper.getStartupNames(project, newCPU);
        final String[] boot_full = FileNameHelper.getBootNames(project, newCPU);
        bootNames = new String[boot_full.length];
        for (int i = 0; i < boot_full.length; i++) {
            // Boot names drop everything from the first dot, so "x.build" becomes "x".
            final int dot = boot_full[i].indexOf('.');
            bootNames[i] = boot_full[i].substring(0, dot);
        }
    }

    /**
     * Recursively adds each .bsh file under parent to v as a path relative to the starting
     * container, adding one folder name and '/' to prefix per level, so a/b/s.bsh is added as
     * "a/b/s.bsh".
     */
    private void findBootScripts(String prefix, IContainer parent, Vector v) {
        // If listing a container fails, its entries are skipped and those already gathered are
        // kept.
        try {
            final IResource[] members = parent.members();
            for (int i = 0; i < members.length; i++) {
                if (members[i].getType() == IResource.FILE) {
                    final String name = members[i].getName();
                    if (name.endsWith(".bsh"))
                        v.add(new StringBuffer(prefix).append(name).toString());
                } else if (members[i].getType() == IResource.FOLDER) {
                    findBootScripts(new StringBuffer(prefix).append(members[i].getName()).append("/").toString(), (IContainer) members[i], v);
                }
            }
        } catch (CoreException e) {
        }
    }

    /**
     * Lists the project's boot scripts in sorted order for IFS images; other images, or a model
     * with no project, get an empty array.
     */
    private String[] bootScriptList() {
        final Vector v = new Vector();

        if (image instanceof IfsImage) {
            final IBuilderModel model = image.getModel();
            if (model != null) {
                IProject project = (IProject)model.getData("project");
                if (project != null)
                    findBootScripts("", project, v);
            }
        }
        
        final String[] list = (String[]) v.toArray(new String[0]);
        Arrays.sort(list);
        return list;
    }
    
    public Object getEditableValue() {
        return "name";
    }

    /**
     * Builds a read-only combo, so only the listed options can be picked; a current value outside
     * the list leaves the editor with no selection.
     */
    private BuilderPropertyDescriptor makeBinaryCombo(String id, String value, String[] options) {
        final BuilderPropertyDescriptor pd = new BuilderPropertyDescriptor(id, value, options);
        pd.setType(BuilderPropertyDescriptor.COMBO_TYPE);
        pd.setReadOnly(true);
        return pd;
    }

    /**
     * Builds a combo whose options always include value: if it is missing it is put in front, so
     * {"ffs2","ffs3"} with "ffs4" becomes {"ffs4","ffs2","ffs3"}. A null option array is treated
     * as empty, leaving only value.
     */
    private BuilderPropertyDescriptor makeComboDescriptor(String id, String title, String[] options,  String value,    boolean readOnly) {
        boolean found = false;
        
        if (options == null)
            options = new String[0];
        for (int i = 0; i < options.length; i++) {
            if (value.equals(options[i]))
                found = true;
        }
        if (!found) {
            String[] newopts = new String[options.length + 1];
            System.arraycopy(options, 0, newopts, 1, options.length);
            newopts[0]=value;
            options=newopts;
        }
        BuilderPropertyDescriptor desc = new BuilderPropertyDescriptor(id,   title, options);
        desc.setReadOnly(readOnly);
        desc.setType(BuilderPropertyDescriptor.COMBO_TYPE);
        return desc;

    }

    /**
     * Builds a new descriptor list on each call: general and directory properties for every image,
     * then the EFS or IFS set; the category strings group the rows in the sheet.
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        BuilderPropertyDescriptor desc;
        final Vector v = new Vector(16);

        desc = makeBinaryCombo("enabled", "Create Image?", yesNo);
        desc.setCategory("General");
        v.add(desc);

        desc = makeBinaryCombo("stripTimeStamps", "Remove File Time Stamps?", yesNo);
        desc.setCategory("General");
        v.add(desc);

        // Descriptors built directly keep the default text editor.
        desc = new BuilderPropertyDescriptor("name", "Image Name", null);
        desc.setCategory("General");
        v.add(desc);

        desc = makeBinaryCombo("cpu", "CPU Type", cpuArchs);
        desc.setCategory("General");
        v.add(desc);

        desc = makeBinaryCombo("pageAligned", "Page Align Image?", yesNo);
        desc.setCategory("General");
        v.add(desc);

        desc = new BuilderPropertyDescriptor("dirPerms", "Default Permissions", null);
        desc.setCategory("Directories");
        v.add(desc);

        desc = new BuilderPropertyDescriptor("dirUID", "Default User ID", null);
        desc.setCategory("Directories");
        v.add(desc);

        desc = new BuilderPropertyDescriptor("dirGID", "Default Group ID", null);
        desc.setCategory("Directories");
        v.add(desc);

        // This branch reads efs, which the constructor set under the same type test.
        if (image instanceof EfsImage) { // need to add EFS image specific properties
            desc = new BuilderPropertyDescriptor("filter", "Filter", null);
            desc.setCategory("System");
            v.add(desc);

            desc = new BuilderPropertyDescriptor("blocksize", "Block Size", null);
            desc.setCategory("System");
            v.add(desc);

            desc = new BuilderPropertyDescriptor("spareblocks", "Spare Blocks", null);
            desc.setCategory("System");
            v.add(desc);

            desc = new BuilderPropertyDescriptor("maxsize", "Maximum Image Size", null);
            desc.setCategory("System");
            v.add(desc);

            desc = new BuilderPropertyDescriptor("minsize", "Minimum Image Size", null);
            desc.setCategory("System");
            v.add(desc);

            desc = new BuilderPropertyDescriptor("mountpoint", "Image Mount Point", null);
            desc.setCategory("System");
            v.add(desc);

            desc = makeComboDescriptor("subtype", "Filesystem Type", efsSubTypes, efs.getSubtype(), true);
            desc.setCategory("System");
            v.add(desc);

         } else if (image instanceof IfsImage) { // need to add IFS image specific properties

            desc = makeBinaryCombo("compressed", "Compressed", compressingTypes);
            desc.setCategory("General");
            v.add(desc);

            // The boot script combo is offered only when the script is not inline, and lists the
            // project's .bsh files plus the current value.
            if (! ifs.isBootScriptInline())
            {
                desc = makeComboDescriptor("bootscript", "Boot Script", bootScriptList(),ifs.getBootScript(),true);
                desc.setCategory("General");
                v.add(desc);
            }

            desc = makeBinaryCombo("autoLink", "Auto Link Shared Libs?", yesNo);
            desc.setCategory("System");
            v.add(desc);

            desc = makeBinaryCombo("keepLinked", "Procnto/Startup Symbol Files?", yesNo);
            desc.setCategory("System");
            v.add(desc);

            // Procnto, startup and boot combos are editable, so a name outside the CPU lists can
            // be typed in; makeComboDescriptor also keeps the current value in the list.
            procDesc = makeComboDescriptor("proc", "Procnto", procNames, ifs.getProc(), false);
            procDesc.setCategory("System");
            v.add(procDesc);

            desc = new BuilderPropertyDescriptor("proc_args", "Procnto Arguments", null);
            desc.setCategory("System");
            v.add(desc);

            desc = new BuilderPropertyDescriptor("proc_path", "Procnto $PATH", null);
            desc.setCategory("System");
            v.add(desc);

            desc = new BuilderPropertyDescriptor("proc_ldpath", "Procnto $LD_LIBRARY_PATH", null);
            desc.setCategory("System");
            v.add(desc);

            startupDesc = makeComboDescriptor("startup", "Startup", startupNames, ifs.getStartup(), false);
            startupDesc.setCategory("System");
            v.add(startupDesc);

            desc = new BuilderPropertyDescriptor("startup_args", "Startup Arguments", null);
            desc.setCategory("System");
            v.add(desc);

            bootDesc = makeComboDescriptor("bootfile", "Boot File", bootNames, ifs.getBoot(), false);
            bootDesc.setCategory("System");
            v.add(bootDesc);

            desc = new BuilderPropertyDescriptor("imgaddr", "Image Address", null);
            desc.setCategory("System");
            v.add(desc);

            desc = new BuilderPropertyDescriptor("ramaddr", "RAM Address", null);
            desc.setCategory("System");
            v.add(desc);

            // The IPL path uses the file-dialog editor, which stores workspace paths with the
            // WORKSPACE token.
            desc = new BuilderPropertyDescriptor("ipl", "IPL file location", null);
            desc.setType(BuilderPropertyDescriptor.FILEDIALOG_TYPE);
            desc.setCategory("Combine");
            v.add(desc);

            desc = makeBinaryCombo("iplPad", "Pad IPL to", alignmentOptions);
            desc.setCategory("Combine");
            v.add(desc);

            desc = makeBinaryCombo("efsAlign", "EFS alignment", alignmentOptions);
            desc.setCategory("Combine");
            v.add(desc);

            desc = new BuilderPropertyDescriptor("offset", "Offset", null);
            desc.setCategory("Combine");
            v.add(desc);

            desc = makeComboDescriptor("imageformat", "Image format", combineImageFormat, ifs.getImageFormat(), false);
            desc.setCategory("Combine");
            v.add(desc);

        }
        // The Vector holds only BuilderPropertyDescriptor objects, so the cast of the array to
        // PropertyDescriptor[] holds.
        return (PropertyDescriptor[]) v.toArray(new PropertyDescriptor[0]);
    }

    /**
     * Only "0", "False" and "No" mean false, matched case-sensitively; every other string,
     * including "Yes", "no" and the empty string, means true.
     */
    private boolean toBoolean(String value) {
        if (value.equals("0") || value.equals("False") || value.equals("No"))
            return false;

        return true;
    }

    /**
     * Shared properties are answered first and return at once; other ids then go to the IFS or EFS
     * group, and an id that no branch matches yields the empty string.
     */
    public Object getPropertyValue(Object key) {
        String id = key.toString();

        if (id.equals("enabled"))
            return (image.isEnabled()) ? "Yes" : "No";

        else if (id.equals("stripTimeStamps"))
            return (image.getStripTimeStamps()) ? "Yes" : "No";

        else if (id.equals("name"))
            return image.getName();

        else if (id.equals("compressed"))
            return compressingTypes[image.getCompressionType()];

        else if (id.equals("pageAligned"))
            return (image.isPageAligned()) ? "Yes" : "No";

        else if (id.equals("bootscript"))
            return ((IfsImage) image).getBootScript();

        else if (id.equals("cpu"))
            return image.getCpuArch();

        else if (id.equals("dirPerms"))
            return Integer.toOctalString(image.getDirPerms());
        
        else if (id.equals("dirGID"))
            return Integer.toString(image.getDirGID());
        
        else if (id.equals("dirUID"))
            return Integer.toString(image.getDirUID());
        
        // Only the group for the image's type is consulted, so an EFS id asked of an IFS image
        // falls through to the empty string.
        if (ifs != null) {
            if (id.equals("keepLinked"))
                return (ifs.getKeepLinked()) ? "Yes" : "No";

            else if (id.equals("autoLink"))
                return (ifs.getAutoLink()) ? "Yes" : "No";

            else if (id.equals("proc"))
                return ifs.getProc();

            else if (id.equals("proc_args"))
                return ifs.getProcArgs();

            else if (id.equals("proc_path"))
                return ifs.getProcPath();

            else if (id.equals("proc_ldpath"))
                return ifs.getProcLdPath();

            else if (id.equals("startup"))
                return ifs.getStartup();

            else if (id.equals("startup_args"))
                return ifs.getStartupArgs();

            else if (id.equals("bootfile"))
                return ifs.getBoot();

            else if (id.equals("imgaddr")) {
                final IfsAddrSpaceSpec addr = ifs.getImageAddr();
                // A null address spec is shown as "Default", which setPropertyValue turns back
                // into null.
                return ((addr != null) ? addr.format() : "Default");

            } else if (id.equals("ramaddr")) {
                final IfsAddrSpaceSpec addr = ifs.getRamAddr();
                return ((addr != null) ? addr.format() : "Default");

            } else if (id.equals("efsAlign")) {
                // The stored alignment is shown in the sized form used by alignmentOptions.
                return SizedNumberConverter.toSizedNumber(ifs.getEfsAlign());
            
            } else if (id.equals("imageformat")) {
                return ifs.getImageFormat();
            
            } else if (id.equals("ipl")) {
                return ifs.getIpl();

            } else if (id.equals("offset")) {
                // The offset is shown as lower-case hex with a 0x prefix, so 4096 gives "0x1000",
                // the form the setter parses back.
                return new StringBuffer("0x").append(Integer.toHexString(ifs.getOffset())).toString();

            } else if (id.equals("iplPad")) {
                return SizedNumberConverter.toSizedNumber(ifs.getIplPad());
            }
        } else if (efs != null) {
            if (id.equals("filter"))
                return efs.getFilter();
            else if (id.equals("blocksize"))
                return efs.getBlockSize();
            else if (id.equals("spareblocks"))
                return efs.getSpareBlocks();
            else if (id.equals("maxsize"))
                return efs.getMaxSize();
            else if (id.equals("minsize"))
                return efs.getMinSize();
            else if (id.equals("mountpoint"))
                return efs.getMountPoint();
            else if (id.equals("subtype"))
                return efs.getSubtype();
        }
        return "";
    }

    public boolean isPropertySet(Object property) {
        // always false
        return false;
    }

    public void resetPropertyValue(Object property) {
        // not applicable
    }

    /**
     * Parses the edited string for id into the image, using propertyValue's toString, so combo
     * values arrive as option strings or typed text. Shared ids are matched first, then the IFS or
     * EFS group; numeric text that fails to parse leaves the old value unchanged.
     */
    public void setPropertyValue(Object key, Object propertyValue) {
        String id = key.toString();
        String value = propertyValue.toString();

        if (id.equals("enabled"))
            image.setEnabled(toBoolean(value));

        else if (id.equals("stripTimeStamps"))
            image.setStripTimeStamps(toBoolean(value));

        else if (id.equals("name"))
            image.setName(value);

        else if (id.equals("compressed")) {
            // unknown names fall back to UCL
            int nCompressionType = 3;

            // The first exact label match wins, so "LZO" stores 2.
            for (int i = 0; i < compressingTypes.length; i++) {
                if (compressingTypes[i].equals(value)) {
                    nCompressionType = i;
                    break;
                }
            }

            image.setCompressionType(nCompressionType);

        } else if (id.equals("pageAligned"))
            image.setPageAligned(toBoolean(value));

        else if (id.equals("bootscript"))
            ((IfsImage) image).setBootScript(value);

        else if (id.equals("cpu")) {
            image.setCpuArch(value);
            // Refresh the per-CPU option lists so the next descriptor build offers procnto,
            // startup and boot files for the new architecture.
            cpuChanged(value);
        } else if (id.equals("dirPerms")) {
           try {
                // Permissions are octal text, so "755" stores 493, matching the toOctalString
                // getter.
                int perms = Integer.parseInt(value, 8);
                image.setDirPerms(perms);
           }catch (NumberFormatException nfe) {}
        } else if (id.equals("dirGID")) {
            try {
                // decode takes decimal, 0x or # hex, and leading-zero octal, so "010" stores 8
                // while "10" stores 10.
                int gid = Integer.decode(value);
                image.setDirGID(gid);
            }catch (NumberFormatException nfe) {}
             
        } else if (id.equals("dirUID")) {
            try {
                int uid = Integer.decode(value);
                image.setDirUID(uid);
            }catch (NumberFormatException nfe) {}
        }
            
        // A shared id also reaches these checks but matches none of them.
        if (ifs != null) {
            if (id.equals("keepLinked"))
                ifs.setKeepLinked(toBoolean(value));

            if (id.equals("autoLink"))
                ifs.setAutoLink(toBoolean(value));

            if (id.equals("proc"))
                ifs.setProc(value);

            if (id.equals("proc_args"))
                ifs.setProcArgs(value);

            if (id.equals("proc_path"))
                ifs.setProcPath(value);

            if (id.equals("proc_ldpath"))
                ifs.setProcLdPath(value);

            if (id.equals("startup"))
                ifs.setStartup(value);

            if (id.equals("startup_args"))
                ifs.setStartupArgs(value);

            if (id.equals("bootfile"))
                ifs.setBoot(value);

            if (id.equals("imgaddr")) {
                // Both spellings clear the address to null, which the getter shows as "Default";
                // any other text is parsed by IfsAddrSpaceSpec.
                if (value.equals("Default") || value.equals("default"))
                    ifs.setImageAddr(null);
                else
                    ifs.setImageAddr(new IfsAddrSpaceSpec(value));
            }

            if (id.equals("ramaddr")) {
                if (value.equals("Default") || value.equals("default"))
                    ifs.setRamAddr(null);
                else
                    ifs.setRamAddr(new IfsAddrSpaceSpec(value));
            }

            if (id.equals("ipl")) {
                ifs.setIpl(value);
            }

            if (id.equals("iplPad")) {
                // The sized text is turned into a number and stored as a 0x-prefixed hex string.
                ifs.setIplPad(new StringBuffer("0x").append(Long.toHexString(SizedNumberConverter.parseSizedNumber(value))).toString());
            }

            if (id.equals("efsAlign")) {
                ifs.setEfsAlign(new StringBuffer("0x").append(Long.toHexString(SizedNumberConverter.parseSizedNumber(value))).toString());
            }            

            if (id.equals("imageformat")) {
                ifs.setImageFormat(value);
            }
            
            if (id.equals("offset")) {
                // Hex is accepted with or without a 0x or 0X prefix, so "0x1000" and "1000" both
                // store 4096; text that does not parse leaves the offset unchanged.
                try {
                    if (value.startsWith("0x") || value.startsWith("0X"))
                        value = value.substring(2);
                    ifs.setOffset(Integer.parseInt(value, 16));
                } catch (NumberFormatException exc) {
                }
            }

        } else if (efs != null) {
            // EFS values are passed on as strings without any parsing.
            if (id.equals("filter"))
                efs.setFilter(value);
            else if (id.equals("blocksize"))
                efs.setBlockSize(value);
            else if (id.equals("spareblocks"))
                efs.setSpareBlocks(value);
            else if (id.equals("maxsize"))
                efs.setMaxSize(value);
            else if (id.equals("minsize"))
                efs.setMinSize(value);
            else if (id.equals("mountpoint"))
                efs.setMountPoint(value);
            else if (id.equals("subtype"))
                efs.setSubtype(value);
        }
    }

}
