package com.alrarix.tools.ide.qde.managedbuilder.core;

import com.google.common.base.Supplier;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.alrarix.tools.utils.RegistryReader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Registry for providers of hyperlinks in option fields of the
 * project-properties preference pages.
 */
public class OptionHyperlinkRegistry {

    /**
     * The default (singleton) instance of the registry.
     */
    public static final OptionHyperlinkRegistry INSTANCE = new OptionHyperlinkRegistry();

    /**
     * Keyed by link target. Several suppliers may share a target and are kept in registry read
     * order. Providers are created only when first asked for.
     */
    private final Multimap<String, Supplier<IProvider>> providers;

    /**
     * Initializes me.
     */
    private OptionHyperlinkRegistry() {
        super();

        // The extension registry is read once, when INSTANCE is created.
        providers = new Reader().read();
    }

    /**
     * Queries whether I have an action to perform when the link on an option
     * field with the given {@code linkTarget} is clicked, in the context of the
     * specified build {@code configuration}.
     *
     * @param config
     *            a build configuration
     * @param linkTarget
     *            the link's link-target text
     *
     * @return {@code true} if I have a action available to perform when the
     *         {@code linkTarget} is clicked; {@code false} otherwise
     */
    public boolean hasHyperlinkAction(IConfiguration config, String linkTarget) {
        boolean result;

        // Asking may instantiate providers as a side effect.
        IProvider provider = findProvider(config, linkTarget);

        if (provider != null) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Obtain the action, if any, to perform when the link on an option field
     * with the given {@code linkTarget} is clicked, in the context of the
     * specified build {@code configuration}.
     *
     * @param config
     *            a build configuration
     * @param linkTarget
     *            the link's link-target text
     *
     * @return the action to perform when the link on the option field indicated
     *         by {@code linkTarget} is clicked, or {@code null} if none
     */
    public Object getHyperlinkAction(IConfiguration config, String linkTarget) {
        Object result = null;

        IProvider provider = findProvider(config, linkTarget);

        if (provider != null) {
            result = provider.getHyperlinkAction(config, linkTarget);
        }

        return result;
    }

    /**
     * Obtain the policy (if any) for projects' "apply changes" to apply to this
     * link.
     *
     * @param config
     *            a build configuration
     * @param linkTarget
     *            the link's link-target text
     *
     * @return the policy of the provider handling the link, or else the
     *         default policy (which always approves the "apply changes") if
     *         there is no such provider
     */
    public IApplyChangesPolicy getApplyChangesPolicy(IConfiguration config, String linkTarget) {
        // A provider's own policy is returned as is, including null, which the provider API
        // allows.
        IApplyChangesPolicy result = IApplyChangesPolicy.ALWAYS_APPROVE;

        IProvider provider = findProvider(config, linkTarget);

        if (provider != null) {
            result = provider.getApplyChangesPolicy();
        }

        return result;
    }

    /**
     * Picks the first provider, in registration order, that is created successfully and claims the
     * link for this configuration; later providers are not consulted. An unregistered target
     * yields an empty collection, so the result is null.
     */
    private IProvider findProvider(IConfiguration config, String linkTarget) {
        IProvider result = null;

        for (Supplier<IProvider> next : providers.get(linkTarget)) {
            IProvider provider = next.get();
            if ((provider != null) && provider.hasHyperlinkAction(config, linkTarget)) {
                result = provider;
                break;
            }
        }

        return result;
    }

    /**
     * Opens a wizard on the project of a build configuration, in a dialog of the active workbench
     * window. A wizard that has a {@code setProjectDescription(ICProjectDescription)} method is given
     * the (working) project description the configuration belongs to, so that it edits that.
     */
    public static void runWizard(Class<? extends IWorkbenchWizard> wizardClass, IConfiguration config) {
        try {
            IWorkbenchWizard wizard = wizardClass.getDeclaredConstructor().newInstance();
            ICProjectDescription projDesc = ManagedBuildManager.getDescriptionForConfiguration(config).getProjectDescription();
            wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(projDesc.getProject()));
            try {
                java.lang.reflect.Method setter = wizardClass.getDeclaredMethod("setProjectDescription", ICProjectDescription.class); //$NON-NLS-1$
                setter.setAccessible(true);
                setter.invoke(wizard, projDesc);
            } catch (NoSuchMethodException e) {
                // the wizard works on the project itself
            }
            new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open();
        } catch (Exception e) {
            Activator.getDefault().getLog().log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, Activator.PLUGIN_ID, "Cannot run wizard " + wizardClass.getName(), e)); //$NON-NLS-1$
        }
    }

    /**
     * Copies an attribute of a configuration (kept in its storage of this plug-in) into the
     * configuration of the same id of the target project description.
     */
    public static void mergeConfigurationAttribute(IConfiguration configuration, ICProjectDescription targetProjectDescription, String attribute) {
        ICConfigurationDescription source = ManagedBuildManager.getDescriptionForConfiguration(configuration);
        ICConfigurationDescription target = targetProjectDescription.getConfigurationById(configuration.getId());
        if (source != null && target != null) {
            try {
                String value = source.getStorage(Activator.PLUGIN_ID, true).getAttribute(attribute);
                if (value != null) {
                    target.getStorage(Activator.PLUGIN_ID, true).setAttribute(attribute, value);
                }
            } catch (CoreException e) {
                Activator.getDefault().getLog().log(e.getStatus());
            }
        }
    }

    /**
     * The action of a link, run in the context of the build configuration being edited.
     */
    public static interface IHyperlinkAction {
        void run(IConfiguration config);
    }

    //
    // Registry reader
    //

    /**
     * Registry reader for registered "option hyperlink actions".
     */
    private class Reader extends RegistryReader {

        /**
         * Filled by doAdd while reading; read() hands this same map to the registry.
         */
        private Multimap<String, Supplier<IProvider>> providers = ArrayListMultimap.create();

        /**
         * Initializes me.
         */
        Reader() {
            super(Activator.PLUGIN_ID, "optionHyperlinkActions");
        }

        Multimap<String, Supplier<IProvider>> read() {
            readRegistry();
            return providers;
        }

        @Override
        protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
            boolean result = false;

            // Every "provider" element counts as handled, but only those with both attributes are
            // registered. Other element names are declined.
            if ("provider".equals(config.getName())) {
                result = true;

                // get and validate the provider attributes
                String linkTarget = requireAttribute(config, "linkTarget");
                String className = requireAttribute(config, "class");

                if ((linkTarget != null) && (className != null)) {
                    // register the provider, to be instantiated lazily
                    providers.put(linkTarget, this.<IProvider> createLazyExtension(config, "class", IProvider.class));
                }
            }

            return result;
        }
    }

    /**
     * The policy to apply when the user requests to apply changes (approving a
     * dialog box by clicking the "OK" or "Apply" button) to the project
     * properties.
     *
     */
    public static interface IApplyChangesPolicy {

        /**
         * Query whether the user should be allowed to apply changes on the
         * current page.
         *
         * @param uiContext
         *            an opaque context object that might be used by the service
         *            implementation. Different implementations might be
         *            possible for different contexts of use for this policy
         *
         * @return {@code true} if the currently selected values should be
         *         applied; {@code false} if applying them should be forbidden
         */
        default boolean approveApplyChanges(Object uiContext) {
            return true;
        }

        /**
         * Carries what the link's action changed in the working project description into the
         * description that is applied.
         */
        default void merge(IConfiguration targetConfiguration, ICProjectDescription workingProjectDescription,
                ICProjectDescription targetProjectDescription) {
        }

        /**
         * Whether the changes made to a project concern this policy, so that {@link #merge} applies.
         */
        default boolean affects(ProjectChangeSummary summary) {
            return false;
        }

        /**
         * The kinds of change made to a project while its properties were edited.
         */
        static final class ProjectChangeSummary {
            /** Settings changed through a link's action that the option values do not show. */
            public static final String LN_TRANSIENT_BBT = "transient.bbt"; //$NON-NLS-1$

            private final Set<String> changes;

            public ProjectChangeSummary(String... changes) {
                this.changes = new HashSet<String>(Arrays.asList(changes));
            }

            public boolean isChange(String change) {
                return changes.contains(change);
            }
        }

        /** A Policy that always approves the "apply changes" operation. */
        static IApplyChangesPolicy ALWAYS_APPROVE = new IApplyChangesPolicy() {
            @Override
            public boolean approveApplyChanges(Object uiContext) {
                return true;
            }
        };
    }

    /**
     * My API for registered "hyperlink" providers for build options.
     */
    public static interface IProvider {

        /**
         * Queries whether I have an action to perform when the link on an
         * option field with the given {@code linkTarget} is clicked, in the
         * context of the specified build {@code configuration}.
         *
         * @param config
         *            a build configuration
         * @param linkTarget
         *            the link's link-target text
         *
         * @return {@code true} if I have a action available to perform when the
         *         {@code linkTarget} is clicked; {@code false} otherwise
         */
        boolean hasHyperlinkAction(IConfiguration config, String linkTarget);

        /**
         * Obtain the action, if any, to perform when the link on an option
         * field with the given {@code linkTarget} is clicked, in the context of
         * the specified build {@code configuration}.
         *
         * @param config
         *            a build configuration
         * @param linkTarget
         *            the link's link-target text
         *
         * @return the action to perform when the link on the option field
         *         indicated by {@code linkTarget} is clicked, or {@code null}
         *         if none
         */
        Object getHyperlinkAction(IConfiguration config, String linkTarget);

        /**
         * Obtain the policy (if any, otherwise {@code null}) for projects'
         * "apply changes" to apply to this link.
         *
         * @return the policy to apply, or else {@code null}
         */
        IApplyChangesPolicy getApplyChangesPolicy();
    }

    /**
     * Abstract implementation of {@link IProvider}.
     */
    public static abstract class AbstractProvider implements IProvider {

        /**
         * Always returns the default policy.
         */
        @Override
        public IApplyChangesPolicy getApplyChangesPolicy() {
            // Subclasses that need to restrict applying changes override this.
            return IApplyChangesPolicy.ALWAYS_APPROVE;
        }

    }

    /**
     * A multiplexing implementation of {@link IOptionApplicability}, which answers
     * {@code true} iff a link's linkTarget is supported in the current configuration context.
     *
     * @see OptionHyperlinkRegistry#hasHyperlinkAction(IConfiguration, String)
     */
    public static class Applicability implements IOptionApplicability {

        @Override
        public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option) {
            return isHandled(configuration, option.getFieldEditorExtraArgument());
        }

        @Override
        public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option) {
            return isHandled(configuration, option.getFieldEditorExtraArgument());
        }

        @Override
        public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option) {
            return false;
        }

        private boolean isHandled(IBuildObject buildObj, String linkTarget) {
            // Build objects that are neither configurations nor resource infos reach providers as
            // a null configuration.
            IConfiguration config = MBSMetadataUtil.getConfiguration(buildObj);
            return INSTANCE.hasHyperlinkAction(config, linkTarget);
        }

    }

}
