/*
 * Sets up and resets CDT scanner discovery for a project's active build configuration according to
 * its toolchain, and runs follow-up discovery and path refresh work on one shared background
 * queue. configureDefaultSCDProfile picks a profile, stores provider arguments that carry a target
 * platform, makes sure the raw path entries hold the discovered-path container, saves, and then
 * tells the discovery manager the container changed. reset re-adds that container entry, drops
 * discovered info and queues a discovery build. The platform travels as a "PLATFORM=..." token in
 * the provider run arguments: createQDEReflectRunArgs writes it, while parseQDEReflectRunArgs and
 * getForeignToolchain read it back.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.discovery;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.IQNXProjectContext;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.PlatformSpec;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.DispatchQueue;
import com.alrarix.tools.utils.IOperation;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.build.core.scannerconfig.ScannerConfigBuilder;
import org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager;
import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IContainerEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigScope;
import org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathContainer;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigProfileManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ScannerConfigDiscoveryUtil {
    private ScannerConfigDiscoveryUtil() {
        // make sure this is not instantiated
    }

    private static final String RECURSIVE_MAKE_PROFILE = "com.alrarix.tools.ide.qde.managedbuilder.core.QNXMultiToolchainProfile"; //$NON-NLS-1$
    private static final String PER_PROJECT_PROFILE_C = "com.alrarix.tools.ide.qde.managedbuilder.core.ExternalToolchainPerProjectProfileC"; //$NON-NLS-1$
    private static final String PER_PROJECT_PROFILE_CPP = "com.alrarix.tools.ide.qde.managedbuilder.core.ExternalToolchainPerProjectProfileCPP"; //$NON-NLS-1$

    /**
     * Captures the first run of non-whitespace after "PLATFORM=", so "-f x.mk PLATFORM=foo
     * qde-reflect" yields group 1 = "foo".
     */
    private static Pattern PROVIDER_RUN_ARGUMENTS = Pattern.compile("PLATFORM=(\\S+)"); //$NON-NLS-1$

    /**
     * Created at class load with the workspace rule factory's build rule, so loading this class
     * needs a running workspace; ScannerOp and RefreshOp both go through this one queue.
     */
    private static DispatchQueue SCANNER_DISCOVERY_QUEUE = new DispatchQueue(
			"Initial scanner discovery", //$NON-NLS-1$
			ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());

    /**
     * Configure the build's SCD settings for the project according to its toolchain. If the project
     * uses a recursive make toolchain then the QNXMultiToolchain profile will be selected and the
     * provider arguments are populated with the project's first target platform.
     *
     * @throws CoreException
     */
    public static void configureDefaultSCDProfile(IProject project, IConfiguration config, IToolChain toolchain,
            IQNXProjectContext projCtx) throws CoreException {
        boolean isQNXRecursiveMake = ToolchainUtil.isRecursiveMakefiles(toolchain);
        // The build output parser is turned off for recursive make projects and on for all others.
        boolean enableBOP = !isQNXRecursiveMake;
        // Recursive make takes precedence; otherwise a project with the C++ nature gets the C++
        // profile and any other project gets the C profile.
        String profileID = isQNXRecursiveMake ? RECURSIVE_MAKE_PROFILE : project.hasNature(CCProjectNature.CC_NATURE_ID)
                ? PER_PROJECT_PROFILE_CPP
                : PER_PROJECT_PROFILE_C;

        ICfgScannerConfigBuilderInfo2Set cfgSet = CfgScannerConfigProfileManager.getCfgScannerConfigBuildInfo(config);
        CfgInfoContext ctx = new CfgInfoContext(config);

        IScannerConfigBuilderInfo2 info = cfgSet.getInfo(ctx);

        // When the configuration has no stored info yet, a new one is created and applied, and the
        // object returned by applyInfo is the one edited below.
        if (info == null) {
            info = ScannerConfigProfileManager.createScannerConfigBuildInfo2(project);
            info = cfgSet.applyInfo(ctx, info);
        }

        info.setSelectedProfileId(profileID);
        info.setBuildOutputParserEnabled(enableBOP);
        // Per-resource-type discovery is switched off so a single info object covers the whole
        // configuration.
        cfgSet.setPerRcTypeDiscovery(false);

        String providerID = getProviderIDForSelectedProfile(info);
        if (isQNXRecursiveMake) {
            // Only the first OS and CPU of the project context are used; an empty list falls back
            // to NEUTRINO and little-endian X86 respectively.
            TargetOS os = projCtx.getTargetOSes().isEmpty() ? TargetOS.NEUTRINO : projCtx.getTargetOSes().get(0);
            TargetCPU.Variant cpu = projCtx.getTargetCPUs().isEmpty() ? TargetCPU.X86.le()
                    : projCtx.getTargetCPUs().get(0);
            info.setProviderRunArguments(providerID, createQDEReflectRunArgs(new PlatformSpec(os, cpu)));
        }

        // Passing false leaves an existing container entry untouched; the entry is ensured before
        // saving, and the discovery container is only updated after the save.
        ensureDiscoveredPathContainer(project, false);
        info.save();
    	updateDiscoveryContainer(project, info);
    }

    private static void scheduleDiscovery(IProject project) {
    	SCANNER_DISCOVERY_QUEUE.dispatch(new ScannerOp(project));
    }

    /**
     * Get the ID of the selected provider in the scanner discovery settings
     *
     * @param buildInfo
     * @return provider id, "" if not set
     */
    public static String getProviderIDForSelectedProfile(IScannerConfigBuilderInfo2 buildInfo) {
        // The first provider in the list is treated as the selected one, so an empty list gives ""
        // rather than an exception.
        List<String> providerIDs = buildInfo.getProviderIdList();
        return providerIDs.isEmpty() ? "" : providerIDs.get(0); //$NON-NLS-1$
    }

    /**
     * Always returns a non-null toolchain: when the run arguments lack a PLATFORM token,
     * PlatformSpec.NULL is used for the lookup, and a failed lookup gives IForeignToolchain.NULL.
     */
    public static IForeignToolchain getForeignToolchain(IScannerConfigBuilderInfo2 buildInfo) {
        String args = buildInfo.getProviderRunArguments(getProviderIDForSelectedProfile(buildInfo));
        PlatformSpec platform = parseQDEReflectRunArgs(args);
        IForeignToolchain result =
                IForeignToolchain.Registry.INSTANCE.findFirst(ToolchainKind.GCC, platform.os(), platform.cpu());
        if (result == null) {
            result = IForeignToolchain.NULL;
        }
        return result;
    }

    /**
     * Works on a copy of the raw path entries and removes the first discovered-path container
     * entry it finds. If none was found, or force is true, the container is appended at the end
     * and the list is written back, so forcing moves an existing entry to the end. With force
     * false and an entry present, nothing is written, because the removal only touched the local
     * copy.
     */
    private static void ensureDiscoveredPathContainer(IProject project, boolean force) throws CoreException {
        ICProject cProject = CoreModel.getDefault().create(project);
        List<IPathEntry> entries = Lists.newArrayList(CoreModel.getRawPathEntries(cProject));
        boolean found = false;

        for (Iterator<IPathEntry> iter = entries.iterator(); iter.hasNext();) {
            IPathEntry next = iter.next();
            // container entry kind
            if (next.getEntryKind() == IPathEntry.CDT_CONTAINER) {
                IContainerEntry container = (IContainerEntry) next;
                if (container.getPath().equals(DiscoveredPathContainer.CONTAINER_ID)) {
                    found = true;
                    iter.remove();
                    break;
                }
            }
        }

        if (!found || force) {
            entries.add(CoreModel.newContainerEntry(DiscoveredPathContainer.CONTAINER_ID));
            CoreModel.setRawPathEntries(cProject, Iterables.toArray(entries, IPathEntry.class), null);
        }
    }

    /**
     * Looks up the scope of the selected profile and asks the discovery manager to refresh the
     * discovered container, with the project as the only resource.
     */
    private static void updateDiscoveryContainer(IProject project, IScannerConfigBuilderInfo2 info) {
    	String profileId = info.getSelectedProfileId();
    	ScannerConfigScope profileScope =
    			ScannerConfigProfileManager.getInstance().getSCProfileConfiguration(profileId).getProfileScope();
    	MakeCorePlugin.getDefault().getDiscoveryManager().changeDiscoveredContainer(
    			project, profileScope, Collections.<IResource>singletonList(project));
    }

    /**
     * Any CoreException while resetting is swallowed, so a discovery build is scheduled even when
     * the container or info update fails.
     */
    public static void reset(IProject project) {
        try {
            ensureDiscoveredPathContainer(project, true);

            // Clear out saved info so the UI doesn't display the old values
            IConfiguration config = MBSMetadataUtil.getActiveConfiguration(project);
            ICfgScannerConfigBuilderInfo2Set cfgSet =
                    CfgScannerConfigProfileManager.getCfgScannerConfigBuildInfo(config);
            CfgInfoContext ctx = new CfgInfoContext(config);
            IScannerConfigBuilderInfo2 info = cfgSet.getInfo(ctx);
            // Discovered info is removed before the container is updated, so the refresh does not
            // show the old values.
            MakeCorePlugin.getDefault().getDiscoveryManager().removeDiscoveredInfo(project);

            // Without stored info for the active configuration, the container update is skipped.
            if (info != null)
            {
                updateDiscoveryContainer(project, info);
            }
        } catch (CoreException e) {
        }

        scheduleDiscovery(project);
    }

    static void schedulePathContainerRefresh(IProject project) {
    	SCANNER_DISCOVERY_QUEUE.dispatch(new RefreshOp(project));
    }

    /**
     * A null argument or a string with no PLATFORM token gives PlatformSpec.NULL; only the first
     * match counts.
     */
    public static PlatformSpec parseQDEReflectRunArgs(String providerRunArguments) {
        PlatformSpec result = PlatformSpec.NULL;
        if (providerRunArguments != null) {
            Matcher m = PROVIDER_RUN_ARGUMENTS.matcher(providerRunArguments);
            if (m.find()) {
                result = new PlatformSpec(m.group(1));
            }
        }
        return result;
    }

    public static String createQDEReflectRunArgs(PlatformSpec platform) {
        // The platform is inserted through its string form, and ${plugin_state_location} stays
        // literally in the argument string.
        return String.format("-f ${plugin_state_location}/qdereflection.mk PLATFORM=%s qde-reflect", platform); //$NON-NLS-1$
    }

    /**
     * Queued by reset to run a scanner discovery build for the project's active configuration.
     */
    private static class ScannerOp implements IOperation.Labelled, IOperation.Mergeable {
    	private final IProject project;

    	ScannerOp(IProject project) {
    		this.project = project;
    	}

		@Override
		public void execute(IProgressMonitor monitor) throws CoreException {
			IConfiguration config = MBSMetadataUtil.getActiveConfiguration(project);
			// A project with no active configuration makes this a no-op.
			if (config != null) {
				ScannerConfigBuilder.build(config, 3, monitor);
			}
		}

		@Override
		public String getLabel() {
			return new StringBuilder().append("Building project ").append(project.getName()).toString(); //$NON-NLS-1$
		}

		@Override
		public IOperation merge(Iterable<? extends IOperation> queue) {
			// Returns null, dropping this op, when an equal op for the same project is already
			// queued; for example, two resets in a row queue only one build.
			return Iterables.contains(queue, this) ? null : this;
        }

		/**
		 * Equality and the hash code both use only the project, which is what the contains check
		 * in merge depends on.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ScannerOp) {
				if (project.equals(((ScannerOp) obj).project)) {
					return true;
				}
			}

			return false;
		}

		@Override
		public int hashCode() {
			return project.hashCode();
		}
    }

    /**
     * Queued by schedulePathContainerRefresh; re-adds the discovered-path container with force,
     * which moves it to the end of the raw entries.
     */
    private static class RefreshOp implements IOperation.Labelled, IOperation.Mergeable {
    	private final IProject project;

    	RefreshOp(IProject project) {
    		this.project = project;
    	}

		@Override
		public void execute(IProgressMonitor monitor) throws CoreException {
            ensureDiscoveredPathContainer(project, true);
		}

		@Override
		public String getLabel() {
			return new StringBuilder().append("Refreshing path entries for project ").append(project.getName()).toString(); //$NON-NLS-1$
		}

		@Override
		public IOperation merge(Iterable<? extends IOperation> queue) {
			// Same dedup rule as ScannerOp: an equal RefreshOp for the same project already in the
			// queue makes this one drop out.
			return Iterables.contains(queue, this) ? null : this;
        }

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof RefreshOp) {
				if (project.equals(((RefreshOp) obj).project)) {
					return true;
				}
			}

			return false;
		}

		@Override
		public int hashCode() {
			return project.hashCode();
		}
    }
}
