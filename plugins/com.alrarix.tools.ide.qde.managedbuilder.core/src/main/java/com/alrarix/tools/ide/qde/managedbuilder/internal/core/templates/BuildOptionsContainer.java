/*
 * Builds a tree of containers that mirrors a managed-build configuration's folders and files, each
 * holding the build options set at that level, and renders them as makefile macro text. The static
 * map method drives construction. It seeds the root with general options, adds one shared
 * variant-wide container per build variant found in the layout, and gathers options for each
 * variant folder and for every remaining resource. It then pushes rejected options down through
 * filterOptions. Lookups walk parents through inherit, which slots the variant-wide container in
 * just below the root, so effectiveOptions and generate emit only values that differ from what
 * would be inherited.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ConfigurationKind;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.BooleanExpressionApplicabilityCalculator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class BuildOptionsContainer implements IMakefileContentProvider {
    /**
     * Sentinel parent of the root and the end of every parent chain. NULL is still unassigned
     * while its own constructor runs, so the sentinel's parent is null, and that null stops the
     * loop in inherit.
     */
    private static final BuildOptionsContainer NULL = new BuildOptionsContainer(null, Path.EMPTY, false, null, null);
    private final BuildOptionsContainer parent;
    private final IPath path;
    private final boolean isFolder;
    private final String resourceBaseName;
    /**
     * Canonical build variant this resource belongs to, or null when no valid variant can be
     * formed from its name or path.
     */
    private final IPath variant;
    private final EnumMap<BuildOptionKind, BuildOption> options = Maps.newEnumMap(BuildOptionKind.class);
    private final IBuildObject optionContext;
    /**
     * Child files plus, on the root, each variant-wide container; generate walks this list.
     */
    private final Collection<BuildOptionsContainer> files = Lists.newArrayList();
    private final Collection<BuildOptionsContainer> subfolders = Lists.newArrayList();
    /**
     * Filled only on the root by addVariantWideSettings and keyed by canonical variant path; other
     * containers reach it by delegating up to their root.
     */
    private final Map<IPath, BuildOptionsContainer> variantWideSettings = Maps.newHashMap();

    private BuildOptionsContainer(BuildOptionsContainer parent, IPath path, boolean isFolder, String resourceName, IBuildObject optionContext) {
        this.parent = (parent != null) ? parent : NULL;
        this.path = path;
        this.isFolder = isFolder;

        // Scans segments from last to first, so the deepest segment recognised as a CPU wins; if
        // none is recognised, cpu stays the null CPU.
        TargetCPU cpu = TargetCPU.NULL;
        for (int i = path.segmentCount() - 1; i >= 0; --i) {
            cpu = TargetCPU.forKey(path.segment(i));
            if (!cpu.isNull()) {
                break;
            }
        }

        // The variant name comes from the explicit resource name, else the folder's own last
        // segment, else, for a file, its parent folder's name; a file whose path has one segment
        // or none gets no variant.
        VariantSpec variant = null;
        if (resourceName != null) {
            this.resourceBaseName = resourceName;
            variant = new VariantSpec(cpu, resourceName);
        } else if (isFolder) {
            this.resourceBaseName = path.lastSegment();
            if (this.resourceBaseName != null) {
                variant = new VariantSpec(cpu, this.resourceBaseName);
            }
        } else {
            // A file's base name drops the extension, so foo.c becomes foo; an empty path gives an
            // empty name.
            this.resourceBaseName = path.isEmpty() ? "" : path.removeFileExtension().lastSegment();
            if (path.segmentCount() > 1) {
                variant = new VariantSpec(cpu, path.removeLastSegments(1).lastSegment());
            }
        }

        this.variant = (variant != null && variant.isValid()) ? new Path(variant.canonicalBuildVariant()) : null;

        this.optionContext = optionContext;
    }

    /**
     * Returns the folder containers keyed by path, including the root; file containers are not in
     * the map and are reachable only through their parent. Variant folders are handled before the
     * remaining resource infos so that the processed set can skip them, and filterOptions runs
     * last, once every container holds its own options.
     */
    public static Map<IPath, BuildOptionsContainer> map(IConfiguration config, QNXProjectLayout layout) throws BuildException {
        Map<IPath, BuildOptionsContainer> result = Maps.newHashMap();

        IResourceInfo rootInfo = config.getRootFolderInfo();
        BuildOptionsContainer root = new BuildOptionsContainer(NULL, rootInfo.getPath(), true, null, rootInfo);
        result.put(rootInfo.getPath(), root);
        root.collectGeneralOptions(config);

        Set<IPath> processed = Sets.newHashSet();
        for (TargetCPU.Variant cpu : layout.getCPUVariants()) {
            for (IPath next : layout.getVariantFolders(cpu)) {
                VariantSpec variant = new VariantSpec(cpu.cpu(), next.lastSegment());
                if (variant.isValid()) {
                    processed.add(next);
                    IConfiguration variantConfig = getConfiguration(config, variant);
                    IPath variantPath = new Path(variant.canonicalBuildVariant());
                    // Only the first folder that yields a given canonical variant creates the
                    // variant-wide container; later folders for the same variant reuse it.
                    if (!root.hasVariantWideSettings(variantPath)) {
                        BuildOptionsContainer container = new BuildOptionsContainer(root, variantPath, true, variant.canonicalBuildVariant(), variantConfig);
                        root.addVariantWideSettings(container);
                        container.collectOptions(variantConfig);
                        container.generateCorollaries(layout);
                    }
                    // The folder's resource info is looked up in the top configuration first, then
                    // in the variant's configuration. If neither has one, a container is still
                    // created so the folder appears in the tree, but it collects no options.
                    IResourceInfo rcInfo = config.getResourceInfo(next, true);
                    if (rcInfo == null) {
                        rcInfo = variantConfig.getResourceInfo(next, true);
                    }
                    if (rcInfo != null) {
                        BuildOptionsContainer container = getContainer(result, next, rcInfo);
                        container.collectOptions(rcInfo);
                        container.generateCorollaries(layout);
                    } else {
                        getContainer(result, next, variantConfig.getRootFolderInfo());
                    }
                }
            }
        }

        for (IResourceInfo rcInfo : config.getResourceInfos()) {
            IPath path = rcInfo.getPath();
            if (!processed.contains(path)) {
                BuildOptionsContainer container = getContainer(result, path, rcInfo);
                container.collectOptions(rcInfo);
                container.generateCorollaries(layout);
            }
        }

        root.filterOptions(layout);

        return result;
    }

    /**
     * Release and debug variants map to the matching toolchain configuration. Any other variant is
     * looked up in the project by its build variant name, falling back to the given configuration
     * when no match is found.
     */
    private static IConfiguration getConfiguration(IConfiguration config, VariantSpec variant) {
        IConfiguration result;
        ConfigurationKind kind = variant.isRelease() ? ConfigurationKind.RELEASE
                               : variant.isDebug() ? ConfigurationKind.DEBUG
                               : ConfigurationKind.NULL;
        switch (kind) {
        case NULL:
            result = MBSMetadataUtil.getConfigurationByName(config.getOwner().getProject(), variant.buildVariant());
            if (result == null) {
                result = config;
            }
            break;
        default:
            result = ToolchainUtil.getConfiguration(config, kind);
            break;
        }
        return result;
    }

    /**
     * Creates missing ancestors first by recursing on the parent path with a null info, which
     * marks them as folders; the recursion ends at a path already in the map, such as the root's.
     * Only folders are stored, so each call for a file path builds and attaches a new container.
     */
    private static BuildOptionsContainer getContainer(Map<IPath, BuildOptionsContainer> containers, IPath path, IResourceInfo rcInfo) {
        // kind 4 denotes folder settings
        boolean isFolder = (rcInfo == null) || (rcInfo.getKind() == 4);
        BuildOptionsContainer result = containers.get(path);
        if (result == null) {
            BuildOptionsContainer parent = getContainer(containers, path.removeLastSegments(1), null);
            result = new BuildOptionsContainer(parent, path, isFolder, null, rcInfo);
            if (result.isFolder()) {
                containers.put(path, result);
                parent.addSubfolder(result);
            } else {
                parent.addFile(result);
            }
        }
        return result;
    }

    public BuildOptionsContainer parent() {
        return parent;
    }

    public IPath path() {
        return path;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public String resourceBaseName() {
        return resourceBaseName;
    }

    /**
     * True for the sentinel and for any container whose parent is the sentinel, which is the root
     * built in map.
     */
    public boolean isRoot() {
        return (this == NULL) || (parent() == NULL);
    }

    /**
     * A variant-wide container is one registered at the root under its own path, so an ordinary
     * folder that shares the path does not count.
     */
    public boolean isVariant() {
        return (this != NULL) && (parent().getVariantWideSettings(path()) == this);
    }

    private void addFile(BuildOptionsContainer file) {
        files.add(file);
    }

    private void addSubfolder(BuildOptionsContainer subfolder) {
        subfolders.add(subfolder);
    }

    private void collectOptions(IResourceInfo rcInfo) throws BuildException {
        collectOptions(rcInfo, MBSMetadataUtil.getFilteredTools(rcInfo));
    }

    private void collectOptions(IConfiguration config) throws BuildException {
        collectOptions(config, config.getFilteredTools());
    }

    /**
     * An option counts when it has no applicability calculator or its calculator reports it on the
     * command line. Options defined by extension elements are recorded only on the root or a
     * variant-wide container, so deeper containers keep only the values that override them.
     * Options whose value is not set are never stored.
     */
    private void collectOptions(IBuildObject parent, ITool[] tools) throws BuildException {
        for (ITool tool : tools) {
            for (IOption option : tool.getOptions()) {
                IOptionApplicability applicability = option.getApplicabilityCalculator();
                if ((applicability == null) || applicability.isOptionUsedInCommandLine(parent, tool, option)) {
                    // For calculators other than the boolean-expression kind, the option is
                    // fetched again from the tool by id and skipped if that yields null.
                    if ((applicability != null) && !(applicability instanceof BooleanExpressionApplicabilityCalculator)) {
                        option = ToolchainUtil.getOption(tool, option.getId());
                    }
                    if (option != null) {
                        if (!option.isExtensionElement() || this.isRoot() || this.isVariant()) {
                            BuildOption buildOption = BuildOption.create(option);
                            if (buildOption.isSet()) {
                                setOption(buildOption);
                            }
                        }
                    }
                }
            }
        }
    }

    private void setOption(BuildOption option) {
        options.put(option.kind(), option);
    }

    private void collectGeneralOptions(IConfiguration config) {
        for (BuildOptionKind next : BuildOptionKind.forType(BuildOptionTypeKind.GENERAL, BuildOptionTypeKind.BUILD_STEP)) {
            BuildOption option = next.create(config);
            if (option.isSet()) {
                options.put(option.kind(), option);
            }
        }
    }

    /**
     * Returns this container's own value, else the nearest ancestor's through inherit, or null
     * when none is set.
     */
    public BuildOption option(BuildOptionKind kind) {
        BuildOption result = options.get(kind);
        if (result == null) {
            result = inherit(kind);
        }
        return result;
    }

    /*package*/ Iterable<BuildOption> effectiveOptions() {
        Iterable<BuildOption> result;
        result = options.values();

        result = Iterables.concat(result, Iterables2.collect(variantWideSettings.values(),
                new Function<BuildOptionsContainer, Iterable<BuildOption>>() {
                    @Override
                    public Iterable<BuildOption> apply(BuildOptionsContainer from) {
                        return Iterables.filter(from.effectiveOptions(), Predicates.not(BuildOption.variantSpecific()));
                    }
                }));

        result = Iterables.filter(result, new Predicate<BuildOption>() {
            @Override
            public boolean apply(BuildOption input) {
                return differsFromInherited(input);
            }
        });

        return result;
    }

    /**
     * Variant-wide containers emit only variant-specific options here, because their general
     * options already appear through the root's effectiveOptions.
     */
    public Iterable<BuildOption> options(BuildOptionTypeKind type) {
        Iterable<BuildOption> result = Iterables.filter(effectiveOptions(), BuildOption.ofType(type));
        if (isVariant()) {
            result = Iterables.filter(result, BuildOption.variantSpecific());
        }
        return result;
    }

    /*package*/ IBuildObject optionContext() {
        return optionContext;
    }

    /**
     * An option with no inherited counterpart always counts as differing.
     */
    private boolean differsFromInherited(BuildOption option) {
        BuildOption inherited = inherit(option.kind());
        if ((inherited == null) || !inherited.equals(option)) {
            return true;
        }
        return false;
    }

    /**
     * Walks up the parent chain. When the next step would reach the root, and this container has a
     * variant and is not itself variant-wide, the variant-wide container is visited first; its
     * parent is the root, so the walk continues there. For a file in a variant folder under a CPU
     * folder the order is: variant folder, CPU folder, variant-wide container, root, sentinel,
     * then null ends the loop. The flag keeps the substitution to a single time.
     */
    private BuildOption inherit(BuildOptionKind kind) {
        BuildOption result = null;
        boolean variantHandled = false;
        BuildOptionsContainer parent = parent();
        if ((parent != null) && parent.isRoot() && (this.variant != null) && !isVariant()) {
            variantHandled = true;
            parent = getVariantWideSettings(this.variant);
        }
        while ((result == null) && (parent != null)) {
            result = parent.options.get(kind);
            parent = parent.parent();
            if ((parent != null) && parent.isRoot() && (this.variant != null) && !variantHandled && !isVariant()) {
                variantHandled = true;
                parent = getVariantWideSettings(this.variant);
            }
        }
        return result;
    }

    /*package*/ boolean hasVariantWideSettings(IPath variant) {
        return isRoot() ? variantWideSettings.containsKey(variant) : parent().hasVariantWideSettings(variant);
    }

    /*package*/ void addVariantWideSettings(BuildOptionsContainer container) {
        // Registers each variant path once and also lists the container among the root's files, so
        // generate renders its macros after the root's own.
        if (variantWideSettings.put(container.path(), container) == null) {
            addFile(container);
        }
    }

    /*package*/ BuildOptionsContainer getVariantWideSettings(IPath variant) {
        return isRoot() ? variantWideSettings.get(variant) : parent().getVariantWideSettings(variant);
    }

    /**
     * Corollaries are gathered for all current options before any is set, so corollaries added
     * here produce no further ones in this pass. Each is added only when its kind has no own or
     * inherited value, so the first corollary of a kind wins.
     */
    private void generateCorollaries(QNXProjectLayout layout) {
        Collection<BuildOption> corollaries = Lists.newArrayList();
        for (BuildOption next : options.values()) {
            BuildOptionKind kind = next.kind();
            Iterables.addAll(corollaries, kind.corollaries(layout).apply(path()));
        }
        for (BuildOption next : corollaries) {
            if (option(next.kind()) == null) {
                setOption(next);
            }
        }
    }

    /**
     * Removes each option whose kind's filter rejects this path and hands it to the direct
     * subfolders that still resolve no value for that kind after the removal. The recursion
     * re-checks those subfolders, so an option sinks level by level until a folder's path passes
     * the filter; it is dropped where there is no such subfolder. Files and variant-wide
     * containers are in the file list, not in subfolders, so they are neither given options here
     * nor filtered.
     */
    private void filterOptions(QNXProjectLayout layout) {
        Iterator<Map.Entry<BuildOptionKind, BuildOption>> iter = options.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<BuildOptionKind, BuildOption> next = iter.next();
            BuildOptionKind kind = next.getKey();
            BuildOption option = next.getValue();
            Predicate<IPath> filter = kind.filter(layout);
            if (!filter.apply(path())) {
                iter.remove();
                for (BuildOptionsContainer sub : subfolders) {
                    if (sub.option(kind) == null) {
                        sub.setOption(option);
                    }
                }
            }
        }
        for (BuildOptionsContainer sub : subfolders) {
            sub.filterOptions(layout);
        }
    }

    @Override
    public String generate(QNXProjectLayout layout, BuildOptionTypeKind.PlacementKind placement) {
        StringBuilder result = new StringBuilder();

        for (BuildOptionTypeKind optionType : BuildOptionTypeKind.ofPlacement(placement)) {
            MacroAssignmentKind.ADAPTIVE.format(result, this, layout, optionType);
        }

        for (IMakefileContentProvider file : this.files) {
            String fileOptions = file.generate(layout, placement);
            if (!StringUtil.isBlank(fileOptions)) {
                result.append(StringUtil.NEWLINE).append(fileOptions);
            }
        }

        return result.toString();
    }

    /*package*/ void appendResourceAppropriateMacroName(StringBuilder buf, String macro) {
        buf.append(macro);

        if (!isRoot()) {
            if (isFolder()) {
                BuildOptionsContainer cpu = parent();
                VariantSpec variant = new VariantSpec(TargetCPU.forKey(cpu.resourceBaseName()), resourceBaseName());
                if (variant.isValid()) {
                    BuildOptionsContainer os = (cpu == NULL) ? NULL : cpu.parent();
                    if (!os.isRoot()) {
                        buf.append("_").append(os.resourceBaseName());
                    }
                    buf.append("_").append(cpu.resourceBaseName());
                    buf.append("_").append(variant.endian());
                    for (TargetCPU.CPUVariant cpuVariant : variant.cpuVariant()) {
                        buf.append("_").append(cpuVariant.key());
                    }
                    buf.append("_").append(variant.output().key());
                    buf.append("_").append(variant.canonicalBuildVariant());
                } else {
                    buf.append("_").append(variant.toString());
                }
            } else {
                // A file directly under the root gets _@ and its base name. Deeper files treat
                // their folder as the variant and its parent as the CPU, and place the _@name part
                // before the canonical variant.
                if (parent().isRoot()) {
                    buf.append("_@").append(resourceBaseName());
                } else {
                    BuildOptionsContainer cpu = parent().parent();
                    VariantSpec variant = new VariantSpec(TargetCPU.forKey(cpu.resourceBaseName()), parent().resourceBaseName());
                    if (variant.isValid()) {
                        BuildOptionsContainer os = (cpu == NULL) ? NULL : cpu.parent();
                        if (!os.isRoot()) {
                            buf.append("_").append(os.resourceBaseName());
                        }
                        buf.append("_").append(cpu.resourceBaseName());
                        buf.append("_").append(variant.endian());
                        for (TargetCPU.CPUVariant cpuVariant : variant.cpuVariant()) {
                            buf.append("_").append(cpuVariant.key());
                        }
                        buf.append("_").append(variant.output().key());
                        buf.append("_@").append(resourceBaseName());
                        buf.append("_").append(variant.canonicalBuildVariant());
                    } else {
                        buf.append("_").append(variant.toString());
                        buf.append("_@").append(resourceBaseName());
                    }
                }
            }
        }
    }
}
