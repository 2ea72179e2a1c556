/*
 * Lists the compiler toolchain kinds the IDE can set up. Each kind carries a key, a display name,
 * a regular expression that recognizes its compiler driver's file name, and the program name used
 * for each ToolKind. Discovery calls fill with a working copy and the driver's path to populate
 * the target OS and CPU, bin directory, tool prefix, driver suffix and kind-specific capabilities.
 * For GCC, fill runs the driver with -v and parses its configuration; QCC sets fixed values.
 * loadProperties and saveProperties move kind-specific extra properties between a map and a
 * metadata store through GCCCapabilities or QCCDelegate.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.utils.target.GNUConfigurationName;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.LineFilteringOutputStream;
import com.alrarix.tools.utils.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.ICommandLauncher;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

public enum ToolchainKind implements IEnumerator<ToolchainKind> {
    /**
     * The driver pattern is not anchored at the start, so a target prefix may precede "gcc". Group
     * 1 captures an optional dash-and-dotted version plus ".exe"; for "arm-linux-gcc-4.8.exe" the
     * match starts at "gcc" and group 1 is "-4.8.exe". The tool names are given in constructor
     * order: C compiler, C++ compiler, assembler, archiver, linker, debugger.
     */
    GCC("gcc", "GNU Compiler Collection", "gcc((?:-\\d+(?:\\.\\d+)*)?(?:\\.exe)?)$", //$NON-NLS-1$
        "gcc", "g++", "as", "ar", "ld", "gdb") { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    
        @Override
        void fill(IInternalForeignToolchainWorkingCopy toolchain, IPath compilerDriver) throws CoreException {
            // Rejects a working copy of another kind before any process is spawned.
            checkToolchain(toolchain);
            
            // Each filter captures group 1 from matching output lines. The target, version and
            // sysroot filters each hold a single result, while disabledLibs collects every
            // --disable-lib match.
            LineFilteringOutputStream.Regexp target = new LineFilteringOutputStream.Regexp("--target=(\\S+)"); //$NON-NLS-1$
            LineFilteringOutputStream.Regexp version = new LineFilteringOutputStream.Regexp("gcc version (\\S+)"); //$NON-NLS-1$
            LineFilteringOutputStream.RegexpList disabledLibs = new LineFilteringOutputStream.RegexpList("--disable-lib(\\S+)"); //$NON-NLS-1$
            LineFilteringOutputStream.Regexp sysroot = new LineFilteringOutputStream.Regexp("--with-sysroot=(\\S+)"); //$NON-NLS-1$
            
            // for all the info we need, we can run the driver itself
            runGCC(compilerDriver, target, version, disabledLibs, sysroot);
            
            List<IStatus> problems = Lists.newArrayList();
            // Fallback OS used whenever the target cannot be determined: Linux if this platform
            // supports it, otherwise Neutrino.
            TargetOS defaultOS = TargetOS.LINUX.isSupported()
                ? TargetOS.LINUX
                : TargetOS.NEUTRINO;

            // No --target= line was seen, so X86 and the default OS are assumed with a warning;
            // autoConfigured is not set on this path.
            if (target.getResult() == null) {
                problems.add(QdeCorePlugin.status(IStatus.WARNING, "Could not automatically determine toolchain's configuration.", null));
                toolchain.setTargetOS(defaultOS);
                toolchain.setTargetCPU(TargetCPU.X86);
            } else {
                // The target triple is split into CPU and OS parts, and their keys are mapped to
                // the IDE's own enumerations. The code then calls isNull() on both results,
                // expecting an unrecognized key to come back as a value whose isNull() is true.
                GNUConfigurationName gnuConfig = new GNUConfigurationName(target.getResult());
                TargetCPU cpu = TargetCPU.forKey(gnuConfig.getCPU().key());
                TargetOS os = TargetOS.forKey(gnuConfig.getOS().key());
                
                toolchain.setTargetCPU(cpu);
                toolchain.setTargetOS(os);
                // An unknown OS is replaced by the default with a warning. A recognized but
                // unsupported OS is kept and reported as an error instead.
                if (os.isNull()) {
                    problems.add(QdeCorePlugin.status(IStatus.WARNING, NLS.bind("Could not determine toolchain's target operating system.  Assuming {0}.", defaultOS.displayName()), null));
                    toolchain.setTargetOS(defaultOS);
                } else if (!os.isSupported()) {
                    problems.add(QdeCorePlugin.status(IStatus.ERROR, NLS.bind("Toolchain targets the {0} operating system, which is not supported.", os.displayName()), null));
                }
                if (cpu.isNull()) {
                    problems.add(QdeCorePlugin.status(IStatus.WARNING, "Could not determine toolchain's target CPU architecture.", null));
                    toolchain.setTargetCPU(TargetCPU.X86);
                }
                
                // Judged by the values parsed from the triple, not by the fallbacks set just
                // above. So a triple with an unknown OS or CPU is never marked auto-configured.
                toolchain.setAutoConfigured(!os.isNull() && !cpu.isNull());
            }
    
            // Without a "gcc version" line the working copy's version is left untouched.
            if (version.getResult() != null) {
                toolchain.setVersion(new Version(version.getResult()));
            }
            
            // The driver's parent directory becomes the bin directory.
            toolchain.setBinDirectory(compilerDriver.removeLastSegments(1));
            
            // Derives the tool prefix and driver suffix from the driver's file name. For
            // "arm-unknown-linux-gcc-4.8" the match starts at "gcc", so the prefix is
            // "arm-unknown-linux-" and the suffix "-4.8". For a plain "gcc", group 1 is empty, so
            // the prefix is "" and no suffix is set.
            String prefix = compilerDriver.lastSegment();
            Matcher m = driverPattern().matcher(prefix);
            
            if (m.find()) {
                prefix = prefix.substring(0, m.start());
                if (!StringUtil.isBlank(m.group(1))) {
                    toolchain.setDriverSuffix(m.group(1));
                }
            } else {
                // Reached only when the file name does not match the GCC driver pattern; an empty
                // tool prefix is used.
                prefix = ""; // should not happen //$NON-NLS-1$
            }
            
            toolchain.setToolPrefix(prefix);
            
            // obtain and set up the GCC-specific capabilities
            GCCCapabilities caps = GCCCapabilities.getInstance(toolchain);
            
            if (!disabledLibs.isEmpty()) {
                caps.setDisabledLibs(disabledLibs);
            }
            caps.setSysroot(sysroot.getResult());
            caps.setTarget(target.getResult());
            
            // A single problem becomes the status itself, while several are wrapped in one
            // MultiStatus. With no problems, no auto-configuration status is set.
            if (!problems.isEmpty()) {
                IStatus overall;
                if (problems.size() == 1) {
                    overall = problems.get(0);
                } else {
                    overall = new MultiStatus("com.alrarix.tools.ide.qde.core", 0, Iterables.toArray(problems, IStatus.class), "Problems occurred in discovery of toolchain configuration.", null); //$NON-NLS-1$
                }
                toolchain.setAutoConfigurationStatus(overall);
            }
        }
    
        private void checkToolchain(IForeignToolchain toolchain) {
            if (toolchain.getKind() != this) {
                throw new IllegalArgumentException("not a GCC toolchain"); //$NON-NLS-1$
            }
        }
    
        // Launches the driver with "-v" in the IDE's spawn environment. A process that fails to
        // start raises a CoreException carrying the launcher's error message. Stdin is closed so
        // the driver sees EOF instead of waiting for input. Stdout and stderr pass through the
        // same filters, since gcc -v writes its configuration to stderr. Any waitAndRead result
        // other than 0 is treated as failure.
        private void runGCC(IPath gccPath, LineFilteringOutputStream.IFilter... filter) throws CoreException {
            ICommandLauncher launcher = new CommandLauncher();
            Process gcc = launcher.execute(gccPath, new String[] { "-v" }, QNXIdePlugin.getSpawnEnvironment(null), null, null); //$NON-NLS-1$
            if (gcc == null) {
                throw new CoreException(QdeCorePlugin.status(IStatus.ERROR, launcher.getErrorMessage(), null));
            }
            try {
                gcc.getOutputStream().close();
            } catch (IOException e) { /* ignore; the process will EOF */
            }
    
            // the full gcc -v output can be long and tiresome, so we filter only what is relevant
            LineFilteringOutputStream output = new LineFilteringOutputStream(filter);
            LineFilteringOutputStream error = new LineFilteringOutputStream(filter);
    
            if (launcher.waitAndRead(output, error) != 0) {
                throw new CoreException(QdeCorePlugin.status(IStatus.ERROR, launcher.getErrorMessage(), null));
            }
        }
        
        // GCC-specific extra properties are read through GCCCapabilities.
        @Override
        void loadProperties(Map<String, Object> additionalProperties, ForeignToolchainManager.IToolchainProperties store) {
            GCCCapabilities.loadProperties(additionalProperties, store);
        }
        
        // GCC-specific extra properties are written through GCCCapabilities.
        @Override
        void saveProperties(Map<String, Object> additionalProperties, ForeignToolchainManager.IToolchainProperties store) {
            GCCCapabilities.saveProperties(additionalProperties, store);
        }
    },

    /**
     * The pattern is anchored at both ends, so only "qcc" or "qcc.exe" match, and group 1 is
     * ".exe" when present. Compiling, assembling, archiving and linking all go through qcc itself,
     * and debugging uses gdb.
     */
    QCC("qcc", "QNX Compiler Collection", "^qcc(\\.exe)?$", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        "qcc", "qcc", "qcc", "qcc", "qcc", "gdb") { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

        // Does no kind check and runs no process. The OS is fixed to Neutrino, the CPU is left as
        // NULL because nothing is derived from the driver, and the result is always marked
        // auto-configured.
        @Override
        public void fill(IInternalForeignToolchainWorkingCopy toolchain, IPath compilerDriver) throws CoreException {
            // QCC is simple: it targets the Neutrino RTOS
            toolchain.setTargetOS(TargetOS.NEUTRINO);
            toolchain.setTargetCPU(TargetCPU.NULL);
            
            toolchain.setBinDirectory(compilerDriver.removeLastSegments(1));
            
            Matcher m = driverPattern().matcher(compilerDriver.lastSegment());
            if (m.find() && !StringUtil.isBlank(m.group(1))) {
                // this is likely to be ".exe"
                toolchain.setDriverSuffix(m.group(1));
            }
            
            toolchain.setAutoConfigured(true);
        }
        
        // QCC-specific extra properties are read through QCCDelegate.
        @Override
        void loadProperties(Map<String, Object> additionalProperties, ForeignToolchainManager.IToolchainProperties store) {
            QCCDelegate.loadProperties(additionalProperties, store);
        }
        
        // QCC-specific extra properties are written through QCCDelegate.
        @Override
        void saveProperties(Map<String, Object> additionalProperties, ForeignToolchainManager.IToolchainProperties store) {
            QCCDelegate.saveProperties(additionalProperties, store);
        }
    },
    ;

    private final String key;
    private final String displayName;
    private final Pattern driverPattern;
    /**
     * An EnumMap keyed by ToolKind that holds the program name of each tool, filled once by the
     * constructor.
     */
    private final Map<ToolKind, String> tools = Maps.newEnumMap(ToolKind.class);

    /**
     * Each constant's driver regular expression is compiled once here and shared by every caller
     * of driverPattern().
     */
    private ToolchainKind(String key, String displayName, String driverPattern, String cCompiler, String cppCompiler,
        String assembler, String archiver, String linker, String debugger) {

        this.key = key;
        this.displayName = displayName;
        this.driverPattern = Pattern.compile(driverPattern);

        tools.put(ToolKind.C_COMPILER, cCompiler);
        tools.put(ToolKind.CPP_COMPILER, cppCompiler);
        tools.put(ToolKind.ASSEMBLER, assembler);
        tools.put(ToolKind.LINKER, linker);
        tools.put(ToolKind.ARCHIVER, archiver);
        tools.put(ToolKind.DEBUGGER, debugger);
    }

    public String key() {
        return key;
    }

    public String displayName() {
        return displayName;
    }

    public Pattern driverPattern() {
        return driverPattern;
    }

    /**
     * No constant here stands for an absent kind, so this always returns false.
     */
    public boolean isNull() {
        return false;
    }

    @Override
    public ToolchainKind[] otherValues() {
        return IEnumerator.Util.otherValues(this);
    }

    /**
     * Lookup ignores case, so "GCC" and "gcc" both give GCC. An unmatched key, or null
     * (equalsIgnoreCase(null) is false), gives null.
     */
    public static ToolchainKind forKey(String key) {
        for (ToolchainKind next : values()) {
            if (next.key().equalsIgnoreCase(key)) {
                return next;
            }
        }
        return null;
    }
    
    /**
     * Both implementations treat the second argument as the compiler driver's file path and take
     * its parent as the bin directory.
     */
    abstract void fill(IInternalForeignToolchainWorkingCopy toolchain, IPath binDirectory) throws CoreException;
    
    /**
     * Obtains toolchain kind-specific additional properties of resumed toolchains. These
     * are not necessarily assigned to toolchains by the discovery process and thus
     * cannot be cached in the regular toolchain descriptions.
     * 
     * @param additionalProperties a map of additional properties to add my properties to
     * @param store the metadata store from which to load my properties
     */
    void loadProperties(Map<String, Object> additionalProperties, ForeignToolchainManager.IToolchainProperties store) {
    }
    
    /**
     * Saves toolchain kind-specific additional properties of resumable toolchains. These
     * are not necessarily assigned to toolchains by the discovery process and thus
     * cannot be cached in the regular toolchain descriptions.
     * 
     * @param additionalProperties a map of additional properties, from which to save my properties
     * @param store the metadata store in which to save my properties
     */
    void saveProperties(Map<String, Object> additionalProperties, ForeignToolchainManager.IToolchainProperties store) {
    }
    
    /**
     * Returns the program name for a tool; for example GCC's ARCHIVER is "ar", while every QCC
     * tool except the debugger is "qcc".
     */
    String getTool(ToolKind tool) {
        return tools.get(tool);
    }
}
