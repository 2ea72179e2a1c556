package com.alrarix.tools.ide.qde.internal.core.toolchains.discovery;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.internal.core.toolchains.GCCCapabilities;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainWorkingCopy;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.utils.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Scans basePath/usr/bin for GCC drivers and yields one toolchain per driver. Subclasses choose
 * the drivers, source URI and name.
 */
public abstract class AbstractGCCDiscoveryProvider implements IToolchainDiscoveryProvider {

    private static final String VERSION_LATEST = "latest"; //$NON-NLS-1$

    private class ToolchainCreator implements Function<File, IForeignToolchainWorkingCopy> {
        /**
         * Unlike GCC.driverPattern, this pattern also consumes the hyphen before "gcc" and
         * captures the version without its hyphen or ".exe". For example, "ntox86_64-gcc-8.3.0"
         * gives target "ntox86_64", driver "gcc" and version "8.3.0".
         */
        private final Pattern driverPattern = Pattern.compile("-?(gcc)(?:-(\\d+(?:\\.\\d+)*))?(?:\\.exe)?$"); //$NON-NLS-1$
        private final Factory factory;
        private final IPath basePath;

        ToolchainCreator(Factory factory, IPath basePath) {
            this.factory = factory;
            this.basePath = basePath;
        }

        @Override
        public IForeignToolchainWorkingCopy apply(File from) {
            IForeignToolchainWorkingCopy result = null;

            Matcher m = driverPattern.matcher(from.getName());
            if (m.find()) {
                String target = from.getName().substring(0, m.start());
                String driverName = m.group(1);
                String driverVersion = m.group(2);
                // "latest" is the same value getDiscoveryURI uses for unversioned drivers, so the
                // two URIs agree.
                if (StringUtil.isBlank(driverVersion)) {
                    driverVersion = VERSION_LATEST;
                }

                // The factory may return null; that null becomes an element of the resulting
                // iterable.
                result = factory.createToolchain(ToolchainKind.GCC, Path.fromOSString(from.getAbsolutePath()), createSourceURI(basePath, driverName, target, driverVersion));
                if (result != null) {
                    // The reported target was stored by GCC's fill(); it is null when "gcc -v"
                    // gave no --target.
                    if (StringUtil.isBlank(target)) {
                        // no target prefix in the driver name, so use the target the driver reports
                        target = GCCCapabilities.getInstance(result).getTarget();
                    }

                    // compose the toolchain name
                    result.setName(computeName(basePath, driverName, target, driverVersion));
                }
            }

            return result;
        }
    }

    private final IPath basePath;

    /**
     * Initializes me with a root directory (e.g. an SDP host path)
     * in which the toolchain binaries are arranged.
     * 
     * @param basePath the root directory to search for toolchains
     */
    public AbstractGCCDiscoveryProvider(IPath basePath) {
        this.basePath = basePath;
    }

    @Override
    public Iterable<? extends IForeignToolchainWorkingCopy> getDiscoveredToolchains(Factory factory)
        throws CoreException {

        // The driver list is read once here, but the transform is lazy: every iteration calls the
        // factory again for each driver.
        return Iterables.transform(getGCCDrivers(), new ToolchainCreator(factory, basePath));
    }
    
    /**
     * Hook for subclasses; by default every name matching the GCC driver pattern is kept.
     */
    protected boolean filterGCCDriver(File dir, String name) {
        return true;
    }

    private Iterable<File> getGCCDrivers() {
        List<File> result;

        if (basePath == null) {
            result = Collections.emptyList();
        } else {
            // Only this one directory is searched; subdirectories are not.
            File bin = basePath.append("usr/bin/").toFile(); //$NON-NLS-1$

            if (bin.exists() && bin.isDirectory()) {
                // A single matcher is reset for each file name.
                final Matcher m = ToolchainKind.GCC.driverPattern().matcher(""); //$NON-NLS-1$

                result = Lists.newArrayList(bin.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        m.reset(name);
                        return m.find() && filterGCCDriver(dir, name);
                    }
                }));

                // Sorted by path so the discovery order is stable.
                Collections.sort(result);
            } else {
                result = Collections.emptyList();
            }
        }

        return result;
    }

    @Override
    public URI getDiscoveryURI(IForeignToolchain toolchain) {
        URI result = null;

        if (toolchain.getKind() == ToolchainKind.GCC) {
            IPath binDir = toolchain.getBinDirectory();
            if (binDir != null) {
                // first, try to figure out the target
                String target = toolchain.getToolPrefix();
                // Reverses the split done in apply(): prefix "ntox86_64-" gives target
                // "ntox86_64".
                if (target == null) {
                    target = ""; //$NON-NLS-1$
                } else if (target.endsWith("-")) { //$NON-NLS-1$
                    // strip the trailing hyphen
                    target = target.substring(0, target.length() - 1);
                }

                // Next, obtain the GCC driver version
                String version;
                String suffix = toolchain.getDriverSuffix();
                // A missing suffix or a bare ".exe" means an unversioned driver, which matches
                // "latest" in apply(). Otherwise the gcc-reported version is used.
                if (StringUtil.isBlank(suffix) || ".exe".equals(suffix)) { //$NON-NLS-1$
                    version = VERSION_LATEST;
                } else {
                    // find the GCC driver version
                    version = String.valueOf(toolchain.getVersion());
                }

                // Uses the toolchain's bin directory as the base path, and the kind key "gcc" as
                // the driver name.
                result = createSourceURI(binDir, toolchain.getKind().key(), target, version);
            }
        }

        return result;
    }

    /**
     * Creates the persistable reference to the GCC toolchain from which the
     * toolchain discovered by me can be resolved.
     *
     * @param basePath the origin base path
     * @param driverName the driver name (e.g. "gcc")
     * @param target the target (e.g. armle-v7 or x86)
     * @param driverVersion the driver version, or {@code "latest"}
     * @return the source URI of the toolchain
     */
    protected abstract URI createSourceURI(IPath basePath, String driverName, String target, String driverVersion);

    /**
     * Composes a GCC toolchain name.
     *
     * @param basePath the origin base path
     * @param driverName the driver name (e.g. "gcc")
     * @param target the target (e.g. armle-v7 or x86)
     * @param driverVersion the driver version, or {@code "latest"}
     * @return the composed toolchain name
     */
    protected abstract String computeName(IPath basePath, String driverName, String target, String driverVersion);
}
