/*
 * Exercises the native SDK's descriptor-editor helper against a real makefile device project built
 * by DeviceProject: its general-page actions, the platform-version part, asset operations and
 * configuration operations. The helper comes from the UI provider registry asked with a null key.
 * Each test loads or edits bar-descriptor.xml as an EMF AppDescriptor and runs the helper's
 * operations, checking both the descriptor model and the CDT project description. A configurations
 * helper obtained in a test is disposed in finally before the project is deleted, and the project
 * is deleted even when an assertion fails.
 */
package com.alrarix.tools.ide.tests.bbtxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptorFactory;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.util.AppDescriptorResourceFactoryImpl;
import com.alrarix.tools.bbt.core.packaging.BBTAsset.BBTAssetType;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProvider;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;
import com.alrarix.tools.bbt.xml.core.commands.IOperationWithResult;
import com.alrarix.tools.bbt.xml.core.commands.IStatusWithResult;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.forms.BBTSectionPart;
import com.alrarix.tools.bbt.xml.internal.ui.util.FormFactory;
import com.alrarix.tools.bbt.xml.ui.sdk.IAssetsHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.IBlackBerryTabletXMLEditorAction;
import com.alrarix.tools.bbt.xml.ui.sdk.IBlackBerryTabletXMLHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.IConfigurationsHelper;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.ui.BBTNativeSDKUIProvider;
import com.alrarix.tools.ide.tests.UiSupport;

import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.Test;

/**
 * The SDK UI provider contributed for the native SDK hands the
 * descriptor editor the native helper: page actions, the API level part, asset operations on the
 * descriptor model and configurations kept in step with the C/C++ project's build configurations.
 */
public class SDKEditorHelpersTest {

	/**
	 * Fails when the helper returned no operation, or when executing it with a fresh progress
	 * monitor and a null second argument does not give an OK status; the operation's result is
	 * ignored.
	 */
	private static void run(IOperationWithResult<?> op) throws Exception {
		assertNotNull(op);
		assertTrue(op.execute(new NullProgressMonitor(), null).isOK());
	}

	@Test
	public void nativeHelperEditsTheDescriptorOfADeviceProject() throws Exception {
		// The registry asked with a null key must yield the native provider; its string form is
		// the failure message.
		ISDKUIProvider ui = ISDKUIProviderRegistry.INSTANCE.getProvider(null);
		assertTrue(String.valueOf(ui), ui instanceof BBTNativeSDKUIProvider);
		IBlackBerryTabletXMLHelper helper = ((BBTNativeSDKUIProvider) ui)
				.getBlackBerryTabletXMLHelper(PlatformUI.getWorkbench().getModalDialogShellProvider());

		IProject project = DeviceProject.create("bbtxmlhelpers", BuildStyle.MAKEFILE); //$NON-NLS-1$
		// The helper methods take a Guava Supplier instead of the project, and this lambda hands
		// back the same project on every call.
		Supplier<IProject> supplier = () -> project;
		IConfigurationsHelper configs = null;
		try {
			List<String> labels = new ArrayList<>();
			for (IBlackBerryTabletXMLEditorAction next : helper.createEditorActions(supplier, IBlackBerryTabletXMLHelper.PageKind.GENERAL)) {
				labels.add(next.getLabel());
			}
			assertTrue(labels.toString(), labels.contains("Export release build")); //$NON-NLS-1$
			assertTrue(labels.toString(), labels.contains("Uninstall application")); //$NON-NLS-1$
			// The device launch shortcut is there, so the descriptor's general page can run it
			assertTrue(labels.toString(), labels.contains("Run application")); //$NON-NLS-1$

			// Loads the descriptor DeviceProject wrote through the descriptor's own resource
			// factory, addressed by its platform resource URI; the first root is the AppDescriptor
			// holding DeviceProject.DESCRIPTOR's two assets.
			Resource resource = new AppDescriptorResourceFactoryImpl()
					.createResource(URI.createPlatformResourceURI(project.getFullPath().append("bar-descriptor.xml").toString(), true)); //$NON-NLS-1$
			resource.load(null);
			AppDescriptor app = (AppDescriptor) resource.getContents().get(0);

			// the general page's API level part sets the descriptor's platform version, or unsets it
			// for the project's own API level
			UiSupport.sync(() -> {
				// A throwaway shell and toolkit host the part and are both disposed in finally.
				Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
				FormToolkit toolkit = new FormToolkit(shell.getDisplay());
				try {
					BBTSectionPart part = helper.createGeneralAdvancedPart(new FormFactory(toolkit, shell), () -> null);
					part.setFormInput(app);
					List<Button> radios = UiSupport.find(part.getSection(), Button.class);
					// Radio 0 starts selected because the descriptor has no platform version yet;
					// radio 1 together with the text field sets an explicit one.
					assertTrue(radios.get(0).getSelection());
					radios.get(0).setSelection(false);
					radios.get(1).setSelection(true);
					// The text is padded, and the model must receive it trimmed: " 10.2.0 "
					// becomes "10.2.0". setText fires Modify listeners, but setSelection fires
					// nothing, so switching back to radio 0 needs the explicit Selection event
					// below.
					UiSupport.find(part.getSection(), Text.class).get(0).setText(" 10.2.0 "); //$NON-NLS-1$
					assertEquals("10.2.0", app.getPlatformVersion()); //$NON-NLS-1$
					radios.get(1).setSelection(false);
					radios.get(0).setSelection(true);
					radios.get(0).notifyListeners(SWT.Selection, new Event());
					// eIsSet being false means the platform version is unset, not merely set to an
					// empty string.
					assertFalse(app.eIsSet(AppDescriptorPackage.Literals.CONTAINER__PLATFORM_VERSION));
				} finally {
					toolkit.dispose();
					shell.dispose();
				}
				return null;
			});

			// a makefile project may choose its entry point; assets are retyped, moved and deleted
			IAssetsHelper assets = helper.getAssetsHelper(supplier);
			assertTrue(assets.getAssetTypes().contains(BBTAssetType.ENTRY_POINT));
			// Index 1 is the lib/libfoo.so asset from DeviceProject.DESCRIPTOR.
			Asset library = app.getAssets().get(1);
			run(assets.setAssetType(library, () -> BBTAssetType.SHARED_LIBRARY));
			// Retyping the asset as a shared library must store the type string Qnx/Elf in the
			// model.
			assertEquals("Qnx/Elf", library.getType()); //$NON-NLS-1$
			run(assets.setTargetPath(library, () -> "lib/libbar.so")); //$NON-NLS-1$
			assertEquals("lib/libbar.so", library.getTargetPath()); //$NON-NLS-1$
			run(assets.deleteAsset(library));
			// After the delete, only the entry-point asset remains.
			assertEquals(1, app.getAssets().size());

			// a new descriptor configuration copies the active C/C++ configuration under its name; its
			// undo removes the copy, and the last configuration cannot be deleted
			addDebugConfiguration(project);
			// The configurations helper works on the descriptor through AppDescriptorModel
			configs = helper.getConfigurationsHelper(supplier);
			// A lone Device-Debug descriptor configuration would be the last one, so the helper
			// must answer its delete with null instead of an operation.
			Configuration only = AppDescriptorFactory.eINSTANCE.createConfiguration();
			only.setName("Device-Debug"); //$NON-NLS-1$
			app.getConfigurations().add(only);
			assertNull(configs.deleteConfiguration(only));
			IOperationWithResult<Configuration> create = configs.createConfiguration(app);
			IStatusWithResult<Configuration> status = create.execute(new NullProgressMonitor(), null);
			assertTrue(status.toString(), status.isOK());
			// The new descriptor configuration gets the name Configuration, and a CDT
			// configuration of that name must now exist in the project description.
			assertEquals("Configuration", status.getResult().getName()); //$NON-NLS-1$
			assertNotNull(CoreModel.getDefault().getProjectDescription(project, false).getConfigurationByName("Configuration")); //$NON-NLS-1$
			assertTrue(create.canUndo());
			// After undo, the CDT description must again hold exactly one configuration.
			create.undo(new NullProgressMonitor(), null);
			assertEquals(1, CoreModel.getDefault().getProjectDescription(project, false).getConfigurations().length);
		} finally {
			// configs stays null if the helper was never obtained, so dispose runs only on a
			// helper that exists.
			if (configs != null) {
				configs.dispose();
			}
			UiSupport.deleteDeviceProject(project);
		}
	}

	@Test
	public void renamedConfigurationIsUndoneUnderItsNewName() throws Exception {
		// The cast relies on the registry returning the native provider, which the first test
		// asserts.
		IBlackBerryTabletXMLHelper helper = ((BBTNativeSDKUIProvider) ISDKUIProviderRegistry.INSTANCE.getProvider(null))
				.getBlackBerryTabletXMLHelper(PlatformUI.getWorkbench().getModalDialogShellProvider());
		IProject project = DeviceProject.create("bbtxmlrename", BuildStyle.MAKEFILE); //$NON-NLS-1$
		IConfigurationsHelper configs = null;
		try {
			addDebugConfiguration(project);
			configs = helper.getConfigurationsHelper(() -> project);
			// This descriptor configuration is not added to any descriptor; only its name ties it
			// to the Device-Debug CDT configuration added above.
			Configuration debug = AppDescriptorFactory.eINSTANCE.createConfiguration();
			debug.setName("Device-Debug"); //$NON-NLS-1$
			IOperationWithResult<Boolean> rename = configs.setConfigurationName(debug, () -> "Device-Renamed"); //$NON-NLS-1$
			// The rename operation's result must be exactly Boolean.TRUE.
			assertEquals(Boolean.TRUE, rename.execute(new NullProgressMonitor(), null).getResult());
			assertTrue(rename.canUndo());
			rename.undo(new NullProgressMonitor(), null);
			// After undo, the CDT configuration must be found again under its old name
			// Device-Debug.
			assertNotNull(CoreModel.getDefault().getProjectDescription(project, false).getConfigurationByName("Device-Debug")); //$NON-NLS-1$
		} finally {
			if (configs != null) {
				configs.dispose();
			}
			UiSupport.deleteDeviceProject(project);
		}
	}

	/** Gives the project a C/C++ configuration named Device-Debug. */
	private static void addDebugConfiguration(IProject project) throws Exception {
		// Takes a writable description (true), adds the configuration to it, and writes it back;
		// until setProjectDescription runs, the change does not reach the project.
		ICProjectDescription desc = CoreModel.getDefault().getProjectDescription(project, true);
		// The first argument names the build system; the anonymous data supplies the id
		// bbtxml.debug and a name that setName can change, as a rename needs.
		desc.createConfiguration("bbtxml.makefile", new CConfigurationData() { //$NON-NLS-1$
			private String name = "Device-Debug"; //$NON-NLS-1$

			public String getId() {
				return "bbtxml.debug"; //$NON-NLS-1$
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}
		});
		CoreModel.getDefault().setProjectDescription(project, desc);
	}
}
