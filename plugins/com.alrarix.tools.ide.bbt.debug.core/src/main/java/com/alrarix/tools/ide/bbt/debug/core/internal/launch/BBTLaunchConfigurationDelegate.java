package com.alrarix.tools.ide.bbt.debug.core.internal.launch;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool.PackagingMethod;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetUtil;
import com.alrarix.tools.bbt.internal.core.debug.BBTLaunchConfigurationAttributes;
import com.alrarix.tools.ide.bbt.debug.core.internal.BBTLaunchConfigurationDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetTargetProvider;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;
import com.alrarix.tools.ide.target.core.ITargetConnection;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.osgi.util.NLS;

/**
 * Launches a device project on the device target the launch toolbar has selected for the
 * configuration: once the device is ready for the launch, the project is built, packaged into a
 * BAR, installed on the device and started there by the deploy tool.
 */
public class BBTLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.bbt.debug.core"; //$NON-NLS-1$

	public static final String LAUNCH_TYPE_ID = "com.alrarix.tools.ide.bbt.debug.core.launchConfigurationType"; //$NON-NLS-1$

	/**
	 * Code of the status the launch hands to its status handler, with the target connection and
	 * the launch mode, to learn whether the device is ready for the launch (Boolean.TRUE) or the
	 * launch is cancelled
	 */
	public static final int DEVICE_READINESS = 100;

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
		getProject(configuration);
		activate(configuration);
		ITargetConnection connection = getTargetConnection(configuration);
		IStatus readiness = new Status(IStatus.INFO, PLUGIN_ID, DEVICE_READINESS, "", null); //$NON-NLS-1$
		IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(readiness);
		if (handler != null && !Boolean.TRUE.equals(handler.handleStatus(readiness,
				new Object[] { connection, DebugPlugin.getDefault().getLaunchManager().getLaunchMode(mode) }))) {
			return false;
		}
		return super.preLaunchCheck(configuration, mode, monitor);
	}

	@Override
	protected IProject[] getBuildOrder(ILaunchConfiguration configuration, String mode) throws CoreException {
		return computeReferencedBuildOrder(new IProject[] { getProject(configuration) });
	}

	@Override
	protected IProject[] getProjectsForProblemSearch(ILaunchConfiguration configuration, String mode) throws CoreException {
		return new IProject[] { getProject(configuration) };
	}

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, NLS.bind(Messages.BBTLaunchConfigurationDelegate_launching, configuration.getName()), 4);
		IProject project = getProject(configuration);
		ITarget target = BBTTargetTargetProvider.getGenericTarget(getTargetConnection(configuration));
		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, project);
		if (sdk == null) {
			abort(NLS.bind(Messages.BBTLaunchConfigurationDelegate_noSDK, project.getName()));
		}
		BlackBerryTabletXML xml = sdk.getBlackBerryTabletXML(project);
		IBBTConfiguration root = (xml == null || !xml.getFile().exists()) ? null : xml.getConfiguration();
		if (root == null) {
			abort(NLS.bind(Messages.BBTLaunchConfigurationDelegate_noDescriptor, project.getName()));
		}
		IBBTConfiguration barConfiguration = getActiveConfiguration(project, root);

		// package the project's descriptor, with the device's debug token when it needs one
		progress.subTask(NLS.bind(Messages.BBTLaunchConfigurationDelegate_packaging, project.getName()));
		AbstractBarPackagerTool packager = sdk.getBarPackager();
		packager.setConfiguration(barConfiguration);
		Map<String, Collection<String>> files = new HashMap<String, Collection<String>>();
		files.put("", Collections.singletonList(xml.getFile().getProjectRelativePath().toString())); //$NON-NLS-1$
		packager.setFiles(files);
		packager.setDebugToken(TargetUtil.discoverTargetDebugToken(target, progress.newChild(1)));
		IContainer folder = getContainer(BBTLaunchConfigurationAttributes.getBARPackagingPath(configuration, barConfiguration));
		File bar = folder.getLocation().append(project.getName() + ".bar").toFile(); //$NON-NLS-1$
		check(packager.packageBar(bar.getAbsolutePath(), project.getLocation().toFile(), PackagingMethod.DEVELOPMENT, progress.newChild(1)));
		folder.refreshLocal(IResource.DEPTH_ONE, null);

		// install it on the device and start it there
		progress.subTask(NLS.bind(Messages.BBTLaunchConfigurationDelegate_installing, target.getName()));
		BarDeployerTool deployer = sdk.getBarDeployer();
		SDKToolResult result = deployer.deploy(bar.getAbsolutePath(), null, false, project.getLocation().toFile(), target, null,
				BarDeployerTool.INSTALL_AND_LAUNCH, progress.newChild(1));
		check(result);
		int pid = BarDeployerTool.parseLaunchResultForPID(result);
		launch.addProcess(new BBTApplicationProcess(launch, deployer, target, packager.getPackageFullName(bar), pid));
		progress.done();
	}

	/**
	 * @return the project the configuration names, which must be open
	 */
	private static IProject getProject(ILaunchConfiguration configuration) throws CoreException {
		String name = configuration.getAttribute(BBTLaunchConfigurationDescriptor.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		IProject project = name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project == null || !project.isOpen()) {
			abort(NLS.bind(Messages.BBTLaunchConfigurationDelegate_noProject, configuration.getName()));
		}
		return project;
	}

	/**
	 * Makes the configuration the launch toolbar's active one, as when it is chosen there, so that
	 * the toolbar and the device states follow the launch.
	 */
	private static void activate(ILaunchConfiguration configuration) {
		LaunchToolBarManager manager = LaunchToolBarManager.getInstance();
		ILaunchConfigurationDescriptor descriptor = manager.getDescriptorFromLaunchConfiguration(configuration);
		if (descriptor != null) {
			manager.setActiveLaunchConfiguration(descriptor);
			manager.configSelectionChanged(descriptor);
		}
	}

	/**
	 * @return the device target the launch toolbar has for the configuration
	 */
	private static ITargetConnection getTargetConnection(ILaunchConfiguration configuration) throws CoreException {
		ILaunchConfigurationDescriptor descriptor = LaunchToolBarManager.getInstance().getDescriptorFromLaunchConfiguration(configuration);
		ITargetConnection connection = (descriptor == null) ? null : descriptor.getActiveLaunchTarget();
		if (connection == null || BBTTargetTargetProvider.getGenericTarget(connection) == null) {
			abort(NLS.bind(Messages.BBTLaunchConfigurationDelegate_noTarget, configuration.getName()));
		}
		return connection;
	}

	/**
	 * @return the descriptor's configuration named as the project's active build configuration,
	 *         or the whole descriptor when it has none of that name
	 */
	private static IBBTConfiguration getActiveConfiguration(IProject project, IBBTConfiguration root) {
		ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, false);
		if (description != null && description.getActiveConfiguration() != null) {
			String name = description.getActiveConfiguration().getName();
			for (IBBTConfiguration next : root.getChildren()) {
				if (name.equals(next.getName())) {
					return next;
				}
			}
		}
		return root;
	}

	private static IContainer getContainer(IPath path) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		return path.segmentCount() == 1 ? root.getProject(path.segment(0)) : root.getFolder(path);
	}

	private static void check(SDKToolResult result) throws CoreException {
		if (result.getStatus().getSeverity() == IStatus.ERROR) {
			throw new CoreException(result.getStatus());
		}
	}

	private static void abort(String message) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}
}
