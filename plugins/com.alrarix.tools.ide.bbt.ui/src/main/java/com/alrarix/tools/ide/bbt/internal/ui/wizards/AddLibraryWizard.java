/*
 * A workbench wizard that adds a library dependency to a project by collecting choices in a shared
 * model and then running an operation the model creates. init takes a project from the selection
 * and restores saved settings into the model. addPages builds a branched page flow: an origin
 * page, then one of three origin-specific pages picked from the model's current origin, then a
 * summary page unless the project is a qmake project. Page navigation and finish-enablement come
 * from that flow. The nested provider offers the wizard from build-option hyperlinks and merges
 * three library attributes back into the target configuration.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.alrarix.tools.bbt.core.BBTProjectNature;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.qde.managedbuilder.core.OptionHyperlinkRegistry;
import com.alrarix.tools.utils.Adaptables;
import com.alrarix.tools.utils.collect.Iterators2;
import com.alrarix.tools.utils.ui.core.StatusUtil;
import com.alrarix.tools.utils.ui.jface.BranchedWizardFlow;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IMultiConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddLibraryWizard extends Wizard implements IWorkbenchWizard {

    /**
     * Single model shared by every page and by performFinish; pages write the user's choices into
     * it and the finish step reads them back.
     */
    private final AddLibraryWizardModel model = new AddLibraryWizardModel();

    /**
     * Stays null until addPages runs, so navigation returns no pages and finishing is disabled
     * before then.
     */
    private BranchedWizardFlow graph;

    public AddLibraryWizard() {
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // Adapts each selected element to IProject and keeps only the non-null results, so
        // elements that cannot be adapted are skipped.
        IProject initialSelection = Iterators2.any(Iterators.transform(selection.iterator(),
                Adaptables.adaptFunction(IProject.class)), Predicates.<IProject> notNull());

        this.model.setProject(initialSelection);

        // Settings go in their own named section of the plugin's dialog settings; performFinish
        // saves the model back to the same section.
        setDialogSettings(DialogSettings.getOrCreateSection(BBTUIPlugin.getDefault().getDialogSettings(),
            "add-library-wizard")); //$NON-NLS-1$
        this.model.load(getDialogSettings());

        setWindowTitle(Messages.AddLibraryWizard_title);
        setNeedsProgressMonitor(true);
        setHelpAvailable(false);
    }

    void setProjectDescription(ICProjectDescription projDesc) {
        model.setProjectDescription(projDesc);
    }

    @Override
    public void addPages() {
        // An EnumMap keyed by origin kind gives each origin exactly one page, and its values()
        // list serves as both the branch targets and the join sources.
        final Map<AddLibraryWizardModel.OriginKind, IWizardPage> originPages = Maps.newEnumMap(AddLibraryWizardModel.OriginKind.class);
        originPages.put(AddLibraryWizardModel.OriginKind.PLATFORM, new AddLibraryNDKOriginPage(this.model));
        originPages.put(AddLibraryWizardModel.OriginKind.WORKSPACE, new AddLibraryProjectOriginPage(this.model));
        originPages.put(AddLibraryWizardModel.OriginKind.EXTERNAL, new AddLibraryExternalOriginPage(this.model));

        // Matches by identity: a page is chosen only if it is the very instance mapped to the
        // model's current origin, so changing the origin on the first page switches the branch.
        Predicate<IWizardPage> originPageSelector = new Predicate<IWizardPage>() {

            @Override
            public boolean apply(IWizardPage input) {
                if (originPages.get(AddLibraryWizard.this.model.getOrigin()) == input) {
                    return true;
                }
                else {
                    return false;
                }
            }
        };

        // With the summary page, a PLATFORM origin runs from the origin page to the NDK page and
        // then to the summary page.
        BranchedWizardFlow.Builder graphBuilder = BranchedWizardFlow.builder(this).page(new AddLibraryOriginPage(model)).branch(
            originPages.values(), originPageSelector);

        // For qmake projects no join is added, so each origin page is the last page of the flow.
        if (!this.model.isQmakeProject()) {
            graphBuilder.join(originPages.values(), new AddLibrarySummaryPage(model));
        }

        this.graph = graphBuilder.build();
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        return this.graph == null ? null : this.graph.successor(page);
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        return this.graph == null ? null : this.graph.predecessor(page);
    }

    @Override
    public boolean canFinish() {
        if (this.graph != null && this.graph.isComplete()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean performFinish() {
        IStatus status = Status.OK_STATUS;

        // Settings are saved before the operation runs, so the user's choices persist even if
        // adding the library fails.
        this.model.save(getDialogSettings());

        try {
            // Runs the operation forked (true) and not cancelable (false); failures thrown from
            // inside the operation arrive wrapped in InvocationTargetException.
            getContainer().run(true, false, this.model.createAddLibraryOperation());
        }
        catch (InvocationTargetException e) {
            if (e.getCause() instanceof CoreException) {
                status = ((CoreException) e.getCause()).getStatus();
            }
            else {
                status = BBTUIPlugin.status(IStatus.ERROR, "Failed to add library dependency.", e); //$NON-NLS-1$
            }
        }
        catch (InterruptedException e) {
            // An interrupt becomes a cancel status, which the next check neither logs nor shows in
            // a dialog.
            status = Status.CANCEL_STATUS;
        }
        catch (Exception e) {
            status = BBTUIPlugin.status(IStatus.ERROR, "Failed to add library dependency.", e); //$NON-NLS-1$
        }

        // Any status that is not OK, apart from cancel, is logged and shown in a blocking dialog,
        // including warnings and info.
        if (!status.isOK() && status.getSeverity() != IStatus.CANCEL) {
            BBTUIPlugin.log(status);
            StatusUtil.blockingDialog(getWindowTitle(), status);
        }

        // IStatus severities are OK 0, INFO 1, WARNING 2, ERROR 4, CANCEL 8, so the wizard closes
        // on OK, info or warning and stays open on error or cancel.
        if (status.getSeverity() < IStatus.ERROR) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Offers this wizard as the action for build-option hyperlinks and defines how its
     * configuration changes are merged back.
     */
    public static class HyperlinkActionProvider extends OptionHyperlinkRegistry.AbstractProvider {

        @Override
        public boolean hasHyperlinkAction(IConfiguration config, String linkTarget) {
            boolean result = false;
            // Multi-configurations and configurations without managed build never get the action;
            // otherwise the result depends on whether the owning project has the BBT nature.
            if (config.isManagedBuildOn() && !(config instanceof IMultiConfiguration)) {
                IProject project = ManagedBuildManager.getDescriptionForConfiguration(config).getProjectDescription().getProject();
                result = BBTProjectNature.hasNature(project);
            }
            return result;
        }

        @Override
        public Object getHyperlinkAction(IConfiguration config, String linkTarget) {
            // Returns null whenever hasHyperlinkAction is false, so callers get an action only for
            // eligible configurations.
            if (!hasHyperlinkAction(config, linkTarget)) {
                return null;
            }
            return new OptionHyperlinkRegistry.IHyperlinkAction() {

                @Override
                public void run(IConfiguration config) {
                    OptionHyperlinkRegistry.runWizard(AddLibraryWizard.class, config);
                }
            };
        }

        @Override
        public OptionHyperlinkRegistry.IApplyChangesPolicy getApplyChangesPolicy() {
            return new OptionHyperlinkRegistry.IApplyChangesPolicy() {

                @Override
                public void merge(
                        IConfiguration targetConfiguration,
                        ICProjectDescription workingProjectDescription,
                        ICProjectDescription targetProjectDescription) {
                    // Merges the allowed, allowed-public and system library attributes of the
                    // target configuration from the target project description.
                    OptionHyperlinkRegistry.mergeConfigurationAttribute(targetConfiguration, targetProjectDescription,
                        BBTWizardPageSupport.ATTR_AllowedLibraries);
                    OptionHyperlinkRegistry.mergeConfigurationAttribute(targetConfiguration, targetProjectDescription,
                        BBTWizardPageSupport.ATTR_AllowedPublicLibraries);
                    OptionHyperlinkRegistry.mergeConfigurationAttribute(targetConfiguration, targetProjectDescription,
                        BBTWizardPageSupport.ATTR_SystemLibraries);
                }

                @Override
                public boolean affects(ProjectChangeSummary summary) {
                    // The policy applies only when the change summary reports a transient BBT
                    // change.
                    return (summary.isChange(ProjectChangeSummary.LN_TRANSIENT_BBT));
                }
            };
        }
    }
}
