/*
 * Offers a quick fix for build-settings problem markers that sets a configuration's linker soname
 * option from its complete artifact name. The generator returns one SONameResolution per marker,
 * and findOtherMarkers widens the fix to every other marker with the same type and rule attribute,
 * so the workbench can apply it as a batch. run(IMarker) finds the configuration and linker tool
 * for a marker, writes the new value and queues the configuration in configsToSave. The batch run
 * then pushes each queued configuration through ManagedBuildManager.updateCoreSettings and empties
 * the list, so values are changed first and saved afterwards.
 */
package com.alrarix.tools.ide.qde.managedbuilder.ui.markers;

import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.validation.rules.QCCLinkerSONameRule;
import com.alrarix.tools.ide.qde.managedbuilder.ui.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

public class QCCLinkerSONameResolutionGenerator implements
        IMarkerResolutionGenerator {

    @Override
    public IMarkerResolution[] getResolutions(IMarker marker) {
        return new IMarkerResolution[] { new SONameResolution(marker) };
    }
    
    private static class SONameResolution extends WorkbenchMarkerResolution {

        /**
         * The marker this resolution was created for; findOtherMarkers leaves it out of its
         * result.
         */
        private IMarker toResolve;
        /**
         * Marker type that other markers must have to be fixed together with toResolve.
         */
        private String type;
        private String validationRule;
        
        /**
         * Configurations changed by run(IMarker) and not yet saved. It is filled once per fixed
         * marker, so a configuration fixed for several markers appears, and is saved, once per
         * such marker until the batch run clears the list.
         */
        private List<IConfiguration> configsToSave = new ArrayList<IConfiguration>();

        SONameResolution(IMarker marker) {
            toResolve = marker;
            type = "com.alrarix.tools.ide.qde.managedbuilder.core.mbsConfigProblem"; //$NON-NLS-1$
            // A missing attribute becomes an empty string, so the rule lookup never sees null.
            validationRule = marker.getAttribute("rule", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        @Override
        public IMarker[] findOtherMarkers(IMarker[] markers) {
            List<IMarker> result = new ArrayList<IMarker>();
            for (IMarker next : markers) {
                try {
                    // A marker matches only if it is a different marker with the same type and the
                    // same rule attribute. A missing attribute counts as an empty string on both
                    // sides.
                    if (!toResolve.equals(next)
                            && type.equals(next.getType())
                            && validationRule
                                    .equals(next.getAttribute(
                                            "rule", //$NON-NLS-1$
                                            ""))) { //$NON-NLS-1$
                        result.add(next);
                    }
                } catch (CoreException e) {
                    // getType fails for a marker that no longer exists; that marker is logged and
                    // skipped, and the loop goes on with the rest.
                    Activator.getDefault().getLog().log(new MultiStatus(
                            Activator.PLUGIN_ID, 0,
                            new IStatus[] { e.getStatus() },
                            "Error finding similar markers for quick fix", null)); //$NON-NLS-1$
                }
            }
            return result.toArray(new IMarker[result.size()]);
        }

        @Override
        public String getDescription() {
            return "Synchronize the library internal name with the configured artifact name."; //$NON-NLS-1$
        }

        @Override
        public Image getImage() {
            return null;
        }

        @Override
        public String getLabel() {
            return "Update the library internal name linker option"; //$NON-NLS-1$
        }
        
        @Override
        public void run(IMarker[] markers, IProgressMonitor monitor) {
            // The inherited batch run applies run(IMarker) to each marker, which only writes
            // values and queues configurations; saving happens below, after all values are set.
            super.run(markers, monitor);

            for (IConfiguration next : configsToSave) {
    
                try {
                    // A failure for one configuration is logged, and the remaining configurations
                    // are still saved.
                    ManagedBuildManager.updateCoreSettings(next);
                } catch (CoreException e) {
                    Activator.getDefault().getLog().log(new MultiStatus(
                            Activator.PLUGIN_ID, 0,
                            new IStatus[] { e.getStatus() },
                            "Error saving C build settings for quick fix", null)); //$NON-NLS-1$
                }
            }
            
            // Clearing keeps a later batch on this resolution from saving these configurations
            // again.
            configsToSave.clear();
        }
        
        @Override
        public void run(IMarker marker) {
            // Each missing piece (build info, project, configuration, resource info, linker tool
            // or soname option) ends the fix silently, with nothing queued. Each marker names its
            // resource and, by its own ID, its configuration.
            IResource resource = marker.getResource();
            IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(resource);
            if (info == null) {
                return;
            }
            IManagedProject project = info.getManagedProject();

            if (project == null) {
                return;
            }
            
            // The config attribute holds the configuration ID; if it is missing, the lookup gets
            // an empty string.
            IConfiguration config = project.getConfiguration(marker.getAttribute("config", "")); //$NON-NLS-1$ //$NON-NLS-2$
            if (config == null) {
                return;
            }
            IResourceInfo resInfo = config.getResourceInfo(resource
                    .getProjectRelativePath(), true);
            if (resInfo == null) {
                return;
            }

            ITool[] tools = MBSMetadataUtil.getFilteredTools(resInfo);
            // the linker, or the tool a configuration's tool chain overrides it with
            ITool linker = null;
            // The first filtered tool whose own ID or any superclass's ID matches the linker ID is
            // kept. The linker == null guard stops the search in every later tool once one is
            // found.
            for (ITool next : tools)
                for (ITool test = next; linker == null && test != null; test = test.getSuperClass())
                    if (MBSMetadataUtil.isBuildObjectID(test, "com.alrarix.qcc.tool.linker")) //$NON-NLS-1$
                        linker = next;
            if (linker == null) {
                return;
            }

            IOption option = linker
                    .getOptionBySuperClassId("com.alrarix.qcc.option.linker.soname"); //$NON-NLS-1$
            // A linker without the soname option leaves the marker unfixed.
            if (option != null) {
                try {
                    fixSOName(config, linker, option);
                } catch (BuildException e) {
                    Activator.getDefault().getLog().log(
                            new Status(IStatus.ERROR, Activator.PLUGIN_ID,
                                    "Failed to fix build settings problem", e)); //$NON-NLS-1$
                }
            }
        }

        private void fixSOName(IConfiguration config, IHoldsOptions holder, IOption option) throws BuildException {
            // Replaces the base part of the soname with the expected artifact name and keeps any
            // trailing version suffix. If the current soname or the expected name is empty,
            // nothing is written and the configuration is not queued.
            String expectedName = QCCLinkerSONameRule.getCompleteArtifactName(config);
            String soname = option.getStringValue();
            String newSoname = expectedName;
            if (soname != null && soname.length() > 0 && expectedName.length() > 0) {
                // we check that artifact names would be the same...
                // if internal name contains versions, we also try to keep those
                String extension = config.getArtifactExtension();
                // With an artifact extension set, the kept suffix starts at the second dot. For
                // example, libold.so.2 with extension so gives expectedName + ".2", while
                // libold.so has no second dot and becomes expectedName alone. With no extension,
                // libold.2 gives expectedName + ".2"; a soname without any dot also becomes
                // expectedName.
                int firstExtensionIndex = soname.indexOf('.');
                if (firstExtensionIndex >= 0) {
                    if (extension != null && extension.length() > 0) {
                        firstExtensionIndex = soname.indexOf('.', firstExtensionIndex + 1);
                    }
                    if (firstExtensionIndex >= 0) {
                        String allExtensions = soname.substring(firstExtensionIndex);
                        newSoname = expectedName + allExtensions;
                    }
                }
                // The holder supplies the option instance to write, which can differ from the one
                // read. The new value goes there, and the configuration is queued for the batch
                // save.
                option = holder.getOptionToSet(option, false);
                option.setValue(newSoname);
                configsToSave.add(config);
            }
        }
    }
}
