package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.core.toolchains.discovery.QCCDiscoveryProvider;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.collect.Predicates2;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Encapsulates information about which QCC "tool" one should use in a QCC
 * toolchain.
 * @see #createQCCToolchains(com.alrarix.tools.ide.core.QnxConfig.InstallData)
 */
public final class QCCDelegate
    implements Comparable<QCCDelegate> {

	/**
	 * Key under which the delegate is kept in a toolchain's additional properties; the other keys
	 * name entries in the persisted toolchain store.
	 */
	private static final String QCC_DELEGATE = "qccDelegate"; //$NON-NLS-1$
    private static final String COMPILER_TYPE = "compiler"; //$NON-NLS-1$
    private static final String COMPILER_NAME = "name"; //$NON-NLS-1$
	private static final String COMPILER_VERSION = "version"; //$NON-NLS-1$
	private static final String DEFAULT = "default"; //$NON-NLS-1$
    private final String compilerType;
    private final String compilerName;
	private final String compilerVersion;
    private final boolean isDefault;

    QCCDelegate(ICompilerInfo info) {
        this(info, false);
    }

    QCCDelegate(ICompilerInfo info, boolean isDefault) {
        this(info.getId(), info.getIdText(), info.getVersion(), isDefault);
    }

    /**
     * Type and version alone define identity for equals, hashCode and compareTo; the name is only
     * for display.
     */
    private QCCDelegate(String compilerType, String compilerName, String compilerVersion, boolean isDefault) {
        this.compilerType = compilerType;
        this.compilerName = compilerName;
        this.compilerVersion = compilerVersion;
        this.isDefault = isDefault;
    }

    /**
     * Creates a new instance that is associated with a specific QCC delegate.
     * @param compilerType The ID of the QCC delegate
     * @param compilerName The name of the QCC delegate
     * @param compilerVersion The version of the QCC delegate
     * @return A new instance of this class with the given information.
     */
    public static QCCDelegate newInstance(String compilerType, String compilerName, String compilerVersion) {
        return new QCCDelegate(compilerType, compilerName, compilerVersion, false);
    }

    /**
     * Creates a new instance representing the default QCC delegate compiler.
     * @param project The project is used to initialize an environment and determine the QNX_HOST
     * @return A new instance of this class.
     */
    public static QCCDelegate getDefaultInstance(IProject project) {
        // Returns null both when discovery fails, which is logged, and when the provider reports
        // no default compiler. loadProperties passes a null project here.
        QCCDelegate result = null;
        try {
            result = getDefaultInstance(CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project)));
        } catch (CompInfoException e) {
            QdeCorePlugin.log(e, "Failed to discover QCC delegate compilers."); //$NON-NLS-1$
        }
        return result;
    }

    private static QCCDelegate getDefaultInstance(ICompilerInfoProvider provider) {
        QCCDelegate result = null;
        ICompilerInfo defaultCompiler = provider.getDefaultCompilerInfo("", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (defaultCompiler != null) {
            result = new QCCDelegate(defaultCompiler, true);
        }
        return result;
    }

    /**
     * Gets the QCC delegates defined by a specific SDP. The returned list
     * is sorted by type then the version (latest version first), with the
     * default QCC delegate before an otherwise equal non-default one.
     * @param sdpInstall The SDP install data that defines which QCC tools are available.
     * @return A non-{@code null} possibly empty list.
     */
    public static List<QCCDelegate> getInstances(QnxConfig.InstallData sdpInstall) {
        if (sdpInstall == null) {
            QdeCorePlugin.log(null, "No SDP install thus no toolchain is defined"); //$NON-NLS-1$
            return Collections.emptyList();
        }
        // The tree set orders by compareTo, which tells a default delegate apart from a
        // non-default one of the same type and version. Both are kept, default first, even though
        // equals treats them as equal.
        SortedSet<QCCDelegate> result = Sets.newTreeSet();
        try {
            // If discovery fails partway, the delegates gathered so far are still returned.
            ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(sdpInstall.getHostDir());

            // add the default delegate
            QCCDelegate defaultDelegate = getDefaultInstance(provider);
            if (defaultDelegate != null) {
                result.add(defaultDelegate);
            }

            // create all other delegates
            for (ICompilerInfo next : provider.getCompilers(TargetOS.NEUTRINO.key(), "*", "*", null)) { //$NON-NLS-1$ //$NON-NLS-2$
                QCCDelegate delegate = new QCCDelegate(next);
                result.add(delegate);
            }
        } catch (CompInfoException e) {
            QdeCorePlugin.log(e, "Failed to discover QCC delegate compilers."); //$NON-NLS-1$
        }

        return Lists.newArrayList(result);
    }

    /**
     * Returns the QCC delegate associated with the given QCC toolchain.
     * @param toolchain A non-{@code null} toolchain which must be a QCC
     *        toolchain.
     * @return The QCC delegated associated with the given toolchain.<br>
     *         Maybe {@code null} if the toolchain was incorrectly disassociated.
     * @throws IllegalArgumentException If the toolchain is not a QCC toolchain.
     * @see ToolchainKind#QCC
     */
    public static QCCDelegate getInstance(IForeignToolchain toolchain) {
        if (toolchain.getKind() != ToolchainKind.QCC) {
            throw new IllegalArgumentException("not a qcc toolchain"); //$NON-NLS-1$
        }
        return (QCCDelegate)((IInternalForeignToolchain)toolchain).getAdditionalProperty(QCC_DELEGATE);
    }

    /**
     * Creates QCC toolchains based on the QCC delegates (qcc compilers) available
     * to the given install data (usually the SDP).
     * @param sdpInstall The SDP installation used to get QCC delegates from.
     * @return The discovered, non-{@code null} QCC toolchains.
     * @throws CoreException If a severe error occurs
     * @see #getInstances(com.alrarix.tools.ide.core.QnxConfig.InstallData)
     */
    public static Iterable<? extends IForeignToolchainWorkingCopy> createQCCToolchains(QnxConfig.InstallData sdpInstall) throws CoreException {
        // Discovery may yield null entries; they are dropped here.
        return Iterables.filter(new QCCDiscoveryProvider(sdpInstall).getDiscoveredToolchains(ForeignToolchainManager.getInstance().getToolchainFactory(false)), Predicates.notNull());
    }

    /**
     * Assigns this QCC delegate context to a working copy of a toolchain.
     * <i>This method does not validate whether the toolchain is actually a
     * QCC-based toolchain.</i>
     * @param toolchain The non-{@code null} toolchain to associate.
     * @see #createQCCToolchains(com.alrarix.tools.ide.core.QnxConfig.InstallData)
     * @see #getInstance(IForeignToolchain)
     */
    public void assignTo(IForeignToolchainWorkingCopy toolchain) {
        ((IInternalForeignToolchainWorkingCopy)toolchain).setAdditionalProperty(QCC_DELEGATE, this);
    }

    /**
     * Gets the compiler type ID used when calling the QCC tool.
     * @return The compiler type ID
     * @see ICompilerInfo#getId()
     */
    public String getCompilerType() {
        return compilerType;
    }

    /**
     * Gets the compiler name used in display for the user.
     * @return the name
     * @see ICompilerInfo#getIdText()
     */
    public String getCompilerName() {
        return compilerName;
    }

    /**
     * Gets the version of the QCC compiler.
     * @return The version of the compiler.
     * @see ICompilerInfo#getVersion()
     */
    public String getCompilerVersion() {
        return compilerVersion;
    }

    /**
     * Indicates whether this QCC configuration is the default QCC
     * delegate defined by the SDP.
     * @return {@code true} if this is the default QCC delegate.
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Hash code is formed from the compiler type and version, not the actual
     * compiler path.
     * @see #equals(Object)
     * @see #getCompilerType()
     * @see #getCompilerVersion()
     */
    @Override
    public int hashCode() {
        // Unlike equals, this dereferences type and version directly, so both must be non-null;
        // compareTo needs the same.
        return Objects.hashCode(compilerType.hashCode(), compilerVersion.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = obj instanceof QCCDelegate;
        if (result) {
            QCCDelegate other = (QCCDelegate)obj;
            result = Objects.equal(other.getCompilerType(), getCompilerType()) &&
                     Objects.equal(other.getCompilerVersion(), getCompilerVersion());
        }
        return result;
    }

    @Override
    public int compareTo(QCCDelegate o) {
        int result = getCompilerType().compareTo(o.getCompilerType());
        if (result == 0) {
            // Operands are reversed so later versions sort first. This is plain String order, so
            // "5.4.0" precedes "4.7.3" and "9" precedes "10".
            result = o.getCompilerVersion().compareTo(getCompilerVersion());
            if (result == 0) {
                // On a full tie, the default delegate sorts before the non-default one.
                result = isDefault() ? (o.isDefault() ? 0 : -1) : (o.isDefault() ? 1 : 0);
            }
        }
        return result;
    }

    /**
     * The string display for this compiler is suitable for display to the
     * IDE user.  It follows the format {@code <name> <version>}.
     * @see #getCompilerName()
     * @see #getCompilerVersion()
     */
    @Override
    public String toString() {
        return String.format("%s %s", getCompilerName(), getCompilerVersion()); //$NON-NLS-1$
    }

    /**
     * Gets a predicate that determines whether a QCC compiler is the default one.
     * @return A non-{@code null} predicate.
     */
    public static Predicate<QCCDelegate> defaultPredicate() {
    	// The method is named by the string "isDefault", so renaming that method means updating
    	// this string.
    	return Predicates2.forMethod(QCCDelegate.class, "isDefault", null, QCCDelegate.class, Predicates2.VARIABLE, new Object[0]); //$NON-NLS-1$
    }
    
    static void loadProperties(Map<String, Object> additionalProperties, ForeignToolchainManager.IToolchainProperties store) {
        QCCDelegate delegate;
		// A saved default is not rebuilt from stored fields. The current default is looked up
		// again with no project, so it may differ from the one saved, or be null. A missing flag
		// parses as false.
		if (Boolean.parseBoolean(store.getProperty(DEFAULT))) {
			delegate = getDefaultInstance((IProject) null);
		} else {
			delegate = QCCDelegate.newInstance(store.getProperty(COMPILER_TYPE), store.getProperty(COMPILER_NAME), store.getProperty(COMPILER_VERSION));
	    }
        additionalProperties.put(QCC_DELEGATE, delegate);
    }

    static void saveProperties(Map<String, Object> additionalProperties, ForeignToolchainManager.IToolchainProperties store) {
        QCCDelegate delegate = (QCCDelegate)additionalProperties.get(QCC_DELEGATE);
        if (delegate != null) {
        	// Default delegates write only the flag. Others write type, name and version but no
        	// flag, which loadProperties reads as false. A null delegate writes nothing.
        	if (delegate.isDefault()) {
        		store.setProperty(DEFAULT, Boolean.toString(delegate.isDefault()));
        	} else {
        		store.setProperty(COMPILER_TYPE, delegate.getCompilerType());
        		store.setProperty(COMPILER_NAME, delegate.getCompilerName());
        		store.setProperty(COMPILER_VERSION, delegate.getCompilerVersion());
        	}
        }
    }
}
