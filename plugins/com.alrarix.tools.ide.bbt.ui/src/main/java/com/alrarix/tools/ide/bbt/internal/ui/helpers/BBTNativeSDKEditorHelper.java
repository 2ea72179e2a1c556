/*
 * Supplies the IDE-specific pieces of an XML editor: a path resolver, a configurations helper, an
 * assets helper, the action lists for each page, and the advanced section of the general page. The
 * configurations and assets helpers are built once per instance and cached in fields. Each is a
 * delegator that chooses, per project, between a C/C++-aware implementation and a fallback,
 * creates each lazily, and disposes only those it created. Every action receives the shell
 * provider given to the constructor and the project as a supplier, and uses them to parent its
 * dialogs and find its target.
 */
package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.ui.actions.DeploymentCommandHandler;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProvider;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.forms.BBTSectionPart;
import com.alrarix.tools.bbt.xml.internal.ui.util.FormFactory;
import com.alrarix.tools.bbt.xml.ui.sdk.AbstractBlackBerryTabletXMLEditorAction;
import com.alrarix.tools.bbt.xml.ui.sdk.AbstractBlackBerryTabletXMLHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.BasicAssetsHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.IAssetsHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.IBlackBerryTabletXMLEditorAction;
import com.alrarix.tools.bbt.xml.ui.sdk.IBlackBerryTabletXMLHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.IConfigurationsHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.Messages;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.bbt.internal.core.model.IDEPathResolver;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bbt.internal.ui.sdk.APILevelBBTSectionPart;
import com.alrarix.tools.ide.bbt.internal.ui.wizards.ExportReleaseBuildWizard;
import com.alrarix.tools.utils.MultiMethod;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class BBTNativeSDKEditorHelper extends AbstractBlackBerryTabletXMLHelper {

	/**
	 * Used to parent every dialog the actions open, and handed to the C/C++ assets helper.
	 */
	private final IShellProvider shellProvider;

	/**
	 * Stays null until it is first requested for a C project, so getConfigurationsHelper can
	 * return null.
	 */
	private IConfigurationsHelper configsHelper;

	private IAssetsHelper assetsHelper;

	public BBTNativeSDKEditorHelper(IShellProvider shellProvider) {
		this.shellProvider = shellProvider;
	}

	@Override
	public IPathResolver getPathResolver(final Supplier<IProject> project) {
		return new IDEPathResolver(project);
	}

	/**
	 * True only for a non-null project that has the C nature and for which CoreModel returns a
	 * project description; the false argument asks for a read-only description.
	 */
	private boolean isCProject(IProject project) {
		if (project != null
				&& CoreModel.hasCNature(project)
				&& CoreModel.getDefault().getProjectDescription(project, false) != null) {
			return true;
		}
		return false;
	}

	@Override
	public IConfigurationsHelper getConfigurationsHelper(Supplier<IProject> project) {
		// Example: a first call for a plain project returns null; a later call for a C project
		// builds the delegator. From then on the cached delegator is returned without checking the
		// project again.
		if (configsHelper == null && isCProject(project.get())) {
			configsHelper = new IConfigurationsHelper.Delegator(project) {

				private IConfigurationsHelper cdtHelper;
				private IConfigurationsHelper oldStyleHelper;

				@Override
				protected IConfigurationsHelper getDelegate(IProject project) {
					// Chosen again on each delegation, so a project whose support for build
					// configurations changes switches implementation; both cached instances live
					// until dispose.
					return MBSUtil.supportsBuildConfigurations(project) ? getCDTHelper() : getOldStyleHelper();
				}

				private IConfigurationsHelper getCDTHelper() {
					if (cdtHelper == null) {
						cdtHelper = new CDTConfigurationsHelper(project, getPathResolver(project));
					}
					return cdtHelper;
				}

				private IConfigurationsHelper getOldStyleHelper() {
					if (oldStyleHelper == null) {
						oldStyleHelper = new OldStyleProjectConfigurationsHelper(project, getPathResolver(project));
					}
					return oldStyleHelper;
				}

				@Override
				public void dispose() {
					// Either helper may never have been created, so only the non-null ones are
					// disposed.
					if (cdtHelper != null) {
						cdtHelper.dispose();
					}
					if (oldStyleHelper != null) {
						oldStyleHelper.dispose();
					}
				}
			};
		}
		return configsHelper;
	}

	@Override
	public IAssetsHelper getAssetsHelper(Supplier<IProject> project) {
		// Built on first request for any project, so unlike the configurations helper this never
		// returns null.
		if (assetsHelper == null) {
			assetsHelper = new IAssetsHelper.Delegator(project) {

				private IAssetsHelper cdtHelper;
				private IAssetsHelper basicHelper;

				@Override
				protected IAssetsHelper getDelegate(IProject project) {
					// Non-C projects get the basic helper, which needs no shell provider.
					return isCProject(project) ? getCDTHelper() : getBasicHelper();
				}

				@Override
				public void dispose() {
					if (cdtHelper != null) {
						cdtHelper.dispose();
					}
					if (basicHelper != null) {
						basicHelper.dispose();
					}
				}
				
				private IAssetsHelper getCDTHelper() {
					if (cdtHelper == null) {
						cdtHelper = new CDTAssetsUIHelper(project, shellProvider, getPathResolver(project));
					}
					return cdtHelper;
				}

				private IAssetsHelper getBasicHelper() {
					if (basicHelper == null) {
						basicHelper = new BasicAssetsHelper(project, getPathResolver(project));
					}
					return basicHelper;
				}
			};
		}
		return assetsHelper;
	}

	@Override
	public Iterable<? extends IBlackBerryTabletXMLEditorAction> createEditorActions(Supplier<IProject> project, IBlackBerryTabletXMLHelper.PageKind page) {
		Iterable<? extends IBlackBerryTabletXMLEditorAction> result;
		// GENERAL gets, in order, signing preferences, API level, export, uninstall and, if
		// available, run then debug. ASSETS gets only the build-settings action. Any other page
		// gets an empty list.
		switch (page) {
			case GENERAL:
				ImmutableList.Builder<IBlackBerryTabletXMLEditorAction> actions = ImmutableList.builder();
				actions.add(new OpenPreferencePageAction(shellProvider, project, "Configure package signing and debug tokens", "com.alrarix.ide.bbt.ui.preferences.SigningPreferencePage"));
				actions.add(new ConfigureAPILevelAction(shellProvider, project));
				actions.add(new ExportReleaseBuildAction(shellProvider, project));
				actions.add(new UninstallAppAction(shellProvider, project));
				// Checked each time the general page's actions are built; the two launch actions
				// appear only when the launch shortcut class can be loaded.
				if (canLaunch()) {
					actions.add(new LaunchAction(IBlackBerryTabletXMLEditorAction.ActionKind.RUN, shellProvider, project));
					actions.add(new LaunchAction(IBlackBerryTabletXMLEditorAction.ActionKind.DEBUG, shellProvider, project));
				}
				result = actions.build();
				break;
				
			case ASSETS:
				result = Arrays.asList(new CDTBuildPropertiesAction(shellProvider, project));
				break;
				
			default:
				result = Collections.emptyList();
				break;
		}
		return result;
	}

	@Override
	public BBTSectionPart createGeneralAdvancedPart(FormFactory factory, Supplier<IBlackBerryTabletSDKDescriptor> sdk) {
		return new APILevelBBTSectionPart(factory, sdk);
	}

	/**
	 * Class.forName uses this class's loader; success means the launch shortcut class is visible
	 * from here, and any Exception is treated as unavailable.
	 */
	private boolean canLaunch() {
		boolean result = false;
		try {
			Class.forName("com.alrarix.tools.ide.bbt.debug.ui.internal.launch.BBTLaunchShortcut");
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	protected static class ExportReleaseBuildAction extends UIProviderAction {

		public ExportReleaseBuildAction(IShellProvider shellProvider, Supplier<IProject> project) {
			// Reads its icon from the plug-in's image registry, so it can only be constructed
			// while the plug-in is active.
			super(ActionKind.EXPORT_RELEASE_BUILD, shellProvider, project, "Export release build", BBTUIPlugin.getDefault().getImageRegistry().getDescriptor(BBTUIPlugin.ICON_EXPORT_RELEASE_BUILD));
		}

		@Override
		protected void run(ISDKUIProvider ui) {
			ExportReleaseBuildWizard wizard = new ExportReleaseBuildWizard();
			// The wizard gets the project as the sole selected element before the dialog opens.
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(getProject()));
			WizardDialog dialog = new WizardDialog(getShell(), wizard);
			dialog.open();
		}

	}

	/**
	 * The label and icon follow the kind: DEBUG gives "Debug application" with the debug icon, and
	 * every other kind gives "Run application" with the run icon.
	 */
	protected static class LaunchAction extends UIProviderAction {

		public LaunchAction(ActionKind kind, IShellProvider shellProvider, Supplier<IProject> project) {
			super(kind, shellProvider, project, NLS.bind("{0} application", kind == ActionKind.DEBUG ? "Debug" : "Run"), BBTUIPlugin.getDefault().getImageRegistry().getDescriptor(kind == ActionKind.DEBUG ? BBTUIPlugin.ICON_DEBUG : BBTUIPlugin.ICON_RUN));
		}

		@Override
		protected void run(ISDKUIProvider ui) {
		}

	}

	protected static class ConfigureAPILevelAction extends AbstractBlackBerryTabletXMLEditorAction {
		IShellProvider shellProvider;

		public ConfigureAPILevelAction(IShellProvider shellProvider, Supplier<IProject> project) {
			super(project, Messages.AbstractBlackBerryTabletXMLHelper_configSDK);
			this.shellProvider = shellProvider;
		}

		@Override
		public void run() {
			// Opens the project's property dialog directly on the API baseline property page,
			// selected by its id.
			PreferencesUtil.createPropertyDialogOn(shellProvider.getShell(), getProject(), "com.alrarix.tools.ide.bbt.internal.ui.sdk.APIBaselinePropertyPage", null, null).open();
		}
	}

	/**
	 * Selection provider fixed to the one object passed in: listeners are ignored because the
	 * selection never changes, and setSelection is rejected.
	 */
	private static final class StaticSelection implements ISelectionProvider {

		private final ISelection selection;

		StaticSelection(Object selected) {
			selection = new StructuredSelection(selected);
		}

		@Override
		public ISelection getSelection() {
			return selection;
		}

		@Override
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
		}

		@Override
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		}

		@Override
		public void setSelection(ISelection selection) {
			throw new UnsupportedOperationException();
		}

	}

	private static class CDTBuildPropertiesAction extends AbstractBlackBerryTabletXMLEditorAction {

		private final IShellProvider shell;

		CDTBuildPropertiesAction(IShellProvider shell, Supplier<IProject> project) {
			super(ActionKind.OTHER, project, "C/C++ Build Settings");
			this.shell = shell;
			setTooltip("Edit the project's C/C++ build settings.");
		}

		@Override
		public void run() {
			// The dialog action takes its target, the project, from the fixed selection.
			PropertyDialogAction action = new PropertyDialogAction(shell, new StaticSelection(getProject()));
			if (MBSUtil.supportsBuildConfigurations(getProject())) {
				// Open the properties dialog on the C/C++ Build page.
				PreferenceDialog dlg = action.createDialog();
				// setCurrentPageId is called by name through MultiMethod with one argument before
				// open, so the dialog starts on the C/C++ Build page.
				MultiMethod.on(dlg, "setCurrentPageId", 1).invoke(dlg, new Object[] { "org.eclipse.cdt.managedbuilder.ui.properties.Page_head_build" });
				dlg.open();
			} else {
				// Without build configurations there is no such page to open, so a warning titled
				// with the action's label is shown instead.
				MessageDialog.openWarning(shell.getShell(), getLabel(), "This project does not support C/C++ build configurations.");
			}
		}

	}

	protected static class UninstallAppAction extends UIProviderAction {

		public UninstallAppAction(IShellProvider shellProvider, Supplier<IProject> project) {
			super(ActionKind.OTHER, shellProvider, project, "Uninstall application");
		}

		@Override
		protected void run(ISDKUIProvider ui) {
			// Invoke uninstall command handler
			Map<String, String> param = new HashMap<String, String>();
			// Tells the deployment handler which action to perform, here uninstall.
			param.put(DeploymentCommandHandler.PARAM_ACTION, "com.alrarix.tools.bbt.ui.actions.Uninstall");
			// The handler finds the project through the context: it is the default variable and is
			// also given as a structured selection under "selection".
			EvaluationContext context = new EvaluationContext(null, getProject());
			context.addVariable("selection", new StructuredSelection(getProject()));
			try {
				new DeploymentCommandHandler().execute(new ExecutionEvent(null, param, null, context));
			} catch (ExecutionException e) {
				// A failure is written to the plug-in log at ERROR severity; nothing is shown to
				// the user.
				BBTUIPlugin.error(e.getMessage(), e);
			}
		}

	}

}
