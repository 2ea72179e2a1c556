/*
 * Serves as the bundle activator and early-startup hook for this UI plug-in. start stores the
 * instance in a static field that every static helper reads through getDefault, then fills the
 * image registry with descriptors for toolbar, device, connection and setup icons. On early
 * startup it may schedule a delayed background job for device detection, then tries once to mark
 * an installed SDK group IU as a root IU in the local p2 profile, recording success in
 * configuration preferences. The static helpers build ERROR statuses, write them to the plug-in
 * log and print trace output gated by a debug option; logging needs the activator started, because
 * stop clears the static instance.
 */
package com.alrarix.tools.ide.ui.e4;

import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin implements IStartup {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.ui.e4"; //$NON-NLS-1$

	/**
	 * Debug option key read by trace(String); it evaluates to "com.alrarix.tools.ide.ui.e4/debug",
	 * and output appears only when this option is set to "true".
	 */
	public static final String TRACE = PLUGIN_ID + "/debug"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/*********************
	 * COMMANDS
	 *********************/
	public static final String CMD_BUILD = "com.alrarix.tools.ide.ui.e4.commands.buildActive"; //$NON-NLS-1$
	public static final String CMD_GO = "com.alrarix.tools.ide.ui.e4.commands.runActive"; //$NON-NLS-1$
	public static final String CMD_STOP = "com.alrarix.tools.ide.ui.e4.commands.stopActive"; //$NON-NLS-1$
	public static final String CMD_CONFIG = "com.alrarix.tools.ide.ui.e4.commands.configActive"; //$NON-NLS-1$

	/*********************
	 * IMAGES
	 *********************/
	public static final String IMG_NEW = "img_new"; //$NON-NLS-1$
	/**
	 * Keys into the image registry filled by start; pass them to getImage to get the shared Image.
	 */
	public static final String IMG_DEVICE_Z10 = "Z10";
	public static final String IMG_DEVICE_Q10 = "Q10";
	public static final String IMG_DEVICE_Q = "qdevice";
	public static final String IMG_DEVICE_Z = "zdevice";
	public static final String IMG_DEVICE_SIM = "simdevice";
	public static final String IMG_CONNECTION_WIFI = "wificonnection";
	public static final String IMG_CONNECTION_USB = "usbconnection";
	public static final String IMG_CONNECTED = "connected";
	public static final String IMG_DISCONNECTED = "disconnected";
	public static final String IMG_WARNING_SMALL = "warning_small";
	public static final String IMG_GREY_X = "greyx";
	public static final String IMG_LINK = "img_link"; //$NON-NLS-1$
	public static final String IMG_APP_ICON_MISSING = "img_icon_missing"; //$NON-NLS-1$
	public static final String IMG_DIVIDER = "toolbar_divider";	
	public static final String IMG_ACTIVE="";
	/**
	 * Suffix appended to a base key to form the key of its inactive variant, for example
	 * IMG_DEVICE_Q + IMG_INACTIVE gives "qdevice_inactive", the key under which start registers
	 * the light device icon.
	 */
	public static final String IMG_INACTIVE="_inactive";
	public static final String IMG_CHECKMARK = "checkmark";

	public static final String IMG_DEVICE_SETUP_1_LIGHT = "device_setup_1_light";
	public static final String IMG_DEVICE_SETUP_2_LIGHT = "device_setup_2_light";
	public static final String IMG_DEVICE_SETUP_3_LIGHT = "device_setup_3_light";
	public static final String IMG_DEVICE_SETUP_1_DARK = "device_setup_1_dark";
	public static final String IMG_DEVICE_SETUP_2_DARK = "device_setup_2_dark";
	public static final String IMG_DEVICE_SETUP_3_DARK = "device_setup_3_dark";
	public static final String IMG_DEVICE_SETUP_DONE = "device_setup_done";
	
	public static final String IMG_BUTTON_BUILD = "build";
	public static final String IMG_BUTTON_GO = "run";
	public static final String IMG_BUTTON_STOP = "stop";
	public static final String IMG_BUTTON_CONFIG = "config";

	/**
	 * These keys are file names; start maps each one to a path under icons, except IMG_MOMENTICS,
	 * which it loads from the plug-in root.
	 */
	public static final String IMG_MOMENTICS = "momentics16.png";
	public static final String IMG_ARROW = "arrow.png";
	public static final String IMG_ARROW_GREEN = "arrow_green.png";
	public static final String IMG_ARROW_X = "arrow_x.png";
	public static final String IMG_ARROW_BREAK = "arrow_break.png";
	public static final String IMG_CLOSE_X = "close_x.png";

	
	/**
	 * Paths are relative to this plug-in's root and are resolved by imageDescriptorFromPlugin in
	 * start.
	 */
	private static final String IMGPATH_NEW = "icons/new.png";
	private static final String IMGPATH_DEVICE_Z10 = "icons/Z10.png";
	private static final String IMGPATH_DEVICE_Q10 = "icons/Q10.png";
	private static final String IMGPATH_DEVICE_Q = "icons/device_q_dark.png";
	private static final String IMGPATH_DEVICE_Z = "icons/device_z_dark.png";
	private static final String IMGPATH_DEVICE_SIM = "icons/device_simulator_dark.png";
	private static final String IMGPATH_CONNECTION_WIFI = "icons/wi-fi_dark.png";
	private static final String IMGPATH_CONNECTION_USB = "icons/usb_dark.png";
	private static final String IMGPATH_DEVICE_Q_INACTIVE = "icons/device_q_light.png";
	private static final String IMGPATH_DEVICE_Z_INACTIVE = "icons/device_z_light.png";
	private static final String IMGPATH_DEVICE_SIM_INACTIVE = "icons/device_simulator_light.png";
	private static final String IMGPATH_CONNECTION_WIFI_INACTIVE = "icons/wi-fi_light.png";
	private static final String IMGPATH_CONNECTION_USB_INACTIVE = "icons/usb_light.png";
	private static final String IMGPATH_CONNECTED = "icons/connected.png";
	private static final String IMGPATH_DISCONNECTED = "icons/disconnected.png";
	private static final String IMGPATH_GREY_X = "icons/grey_x.png";
	private static final String IMGPATH_LINK = "icons/link_12.png"; //$NON-NLS-1$
	private static final String IMGPATH_APP_ICON_MISSING = "icons/missing_app_icon.png"; //$NON-NLS-1$
	private static final String IMGPATH_DIVIDER = "icons/toolbar_divider.png";
	private static final String IMGPATH_DEVICE_SETUP_1_DARK = "icons/icon_1_dark.png";
	private static final String IMGPATH_DEVICE_SETUP_2_DARK = "icons/icon_2_dark.png";
	private static final String IMGPATH_DEVICE_SETUP_3_DARK = "icons/icon_3_dark.png";
	private static final String IMGPATH_DEVICE_SETUP_1_LIGHT = "icons/icon_1_light.png";
	private static final String IMGPATH_DEVICE_SETUP_2_LIGHT = "icons/icon_2_light.png";
	private static final String IMGPATH_DEVICE_SETUP_3_LIGHT = "icons/icon_3_light.png";
	private static final String IMGPATH_DEVICE_SETUP_DONE = "icons/icon_check-mark_light.png";
	private static final String IMGPATH_WARNING_SMALL = "icons/warning_obj.gif";


	/*
	 * The constructor
  	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The superclass must start first so the bundle and its registry are usable; the
		// assignment that follows makes getDefault, log and createStatus work from here on.
		super.start(context);
		plugin = this;
		
		// Only descriptors are stored here, and the registry creates each Image when it is first
		// requested, so a wrong path shows up only when that key is fetched.
		getImageRegistry().put(IMG_BUTTON_BUILD,imageDescriptorFromPlugin(PLUGIN_ID, "icons/build.png"));//$NON-NLS-1$
		getImageRegistry().put(IMG_BUTTON_GO,imageDescriptorFromPlugin(PLUGIN_ID, "icons/run.png"));//$NON-NLS-1$
		getImageRegistry().put(IMG_BUTTON_STOP,imageDescriptorFromPlugin(PLUGIN_ID, "icons/stop.png"));//$NON-NLS-1$
		getImageRegistry().put(IMG_BUTTON_CONFIG,imageDescriptorFromPlugin(PLUGIN_ID, "icons/config.png"));//$NON-NLS-1$
		getImageRegistry().put(IMG_NEW,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_NEW));//$NON-NLS-1$
		getImageRegistry().put(IMG_CONNECTED,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_CONNECTED));//$NON-NLS-1$
		getImageRegistry().put(IMG_DISCONNECTED,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DISCONNECTED));//$NON-NLS-1$
		getImageRegistry().put(IMG_WARNING_SMALL,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_WARNING_SMALL));//$NON-NLS-1$
		getImageRegistry().put(IMG_GREY_X,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_GREY_X));//$NON-NLS-1$
		getImageRegistry().put(IMG_LINK,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_LINK));//$NON-NLS-1$
		getImageRegistry().put(IMG_APP_ICON_MISSING,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_APP_ICON_MISSING));//$NON-NLS-1$
		getImageRegistry().put(IMG_DIVIDER,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DIVIDER));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_Z10,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Z10));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_Q10,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Q10));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_Q,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Q));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_Z,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Z));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_SIM,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SIM));//$NON-NLS-1$
		getImageRegistry().put(IMG_CONNECTION_WIFI,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_CONNECTION_WIFI));//$NON-NLS-1$
		getImageRegistry().put(IMG_CONNECTION_USB,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_CONNECTION_USB));//$NON-NLS-1$
		// Inactive variants reuse the base key plus IMG_INACTIVE, so callers switch state by
		// appending the suffix rather than using separate constants.
		getImageRegistry().put(IMG_DEVICE_Q+IMG_INACTIVE,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Q_INACTIVE));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_Z+IMG_INACTIVE,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Z_INACTIVE));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_SIM+IMG_INACTIVE,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SIM_INACTIVE));//$NON-NLS-1$
		getImageRegistry().put(IMG_CONNECTION_WIFI+IMG_INACTIVE,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_CONNECTION_WIFI_INACTIVE));//$NON-NLS-1$
		getImageRegistry().put(IMG_CONNECTION_USB+IMG_INACTIVE,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_CONNECTION_USB_INACTIVE));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_SETUP_1_LIGHT,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SETUP_1_LIGHT));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_SETUP_2_LIGHT,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SETUP_2_LIGHT));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_SETUP_3_LIGHT,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SETUP_3_LIGHT));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_SETUP_1_DARK,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SETUP_1_DARK));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_SETUP_2_DARK,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SETUP_2_DARK));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_SETUP_3_DARK,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SETUP_3_DARK));//$NON-NLS-1$
		getImageRegistry().put(IMG_DEVICE_SETUP_DONE,imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SETUP_DONE));//$NON-NLS-1$
		getImageRegistry().put(IMG_MOMENTICS,imageDescriptorFromPlugin(PLUGIN_ID, "momentics16.png"));//$NON-NLS-1$
		getImageRegistry().put(IMG_ARROW,imageDescriptorFromPlugin(PLUGIN_ID, "icons/arrow.png"));//$NON-NLS-1$
		getImageRegistry().put(IMG_ARROW_GREEN,imageDescriptorFromPlugin(PLUGIN_ID, "icons/arrow_green.png"));//$NON-NLS-1$
		getImageRegistry().put(IMG_ARROW_X,imageDescriptorFromPlugin(PLUGIN_ID, "icons/arrow_x.png"));//$NON-NLS-1$
		getImageRegistry().put(IMG_ARROW_BREAK,imageDescriptorFromPlugin(PLUGIN_ID, "icons/arrow_break.png"));//$NON-NLS-1$
		getImageRegistry().put(IMG_CLOSE_X,imageDescriptorFromPlugin(PLUGIN_ID, "icons/close_x.png"));//$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		
		// Only detect devices when no target list was given on the command line
		if (StringUtil.isBlank(System.getProperty("targetList"))) { //$NON-NLS-1$
			// The job runs off the calling thread and starts after a 5000 ms delay; it always
			// returns OK, so detection failures are not reported through the job status.
			new Job("Detecting USB devices...") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					BBTTargetUtil.createInitialDevice(monitor);
					return Status.OK_STATUS;
				}
			}.schedule(5000);
		}
		
		// Runs on the early-startup thread after the job is scheduled, not inside the job, so the
		// SDK update does not wait for device detection.
		updateSDKRootIU();
	}
	
	/**
	 * Marks the Installable Unit (IU) of the BlackBerry Native SDK as a root
	 * IU in the local P2 profile. Runs only once; completion is recorded in
	 * the configuration preferences.
	 */
	private void updateSDKRootIU() {
		// Any non-null value under this key in the sdk.manager.core configuration node means the
		// update already ran, and the whole method is then skipped.
		String nodeKey = "BB102_GOLD_SDK_ROOT_IU"; //$NON-NLS-1$

		// Get preferences for com.alrarix.tools.ide.sdk.manager.core plug-in
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE
				.getNode("com.alrarix.tools.ide.sdk.manager.core"); //$NON-NLS-1$

		// Do this only if BB102_GOLD_SDK_ROOT_IU has not been set yet
		if ((prefs != null) && (prefs.get(nodeKey, null) == null)) {

			// Prefix of every failure message logged by this method. Each early return before the
			// plan runs leaves the marker unset, so the method tries again on the next start.
			final String errorMessageBase = "Failed updating SDK RootIU Property - "; //$NON-NLS-1$

			// Get default SDK root Installable Unit (IU)
			String SdkRootIUstring = "blackberry_native_sdk.10.2.0.1155.group"; //$NON-NLS-1$

			// Get local profile
			IProfile localProfile = SdkManagerUtils.getProfile();
			if (localProfile == null) {
				log(createStatus(errorMessageBase + "Can't get local profile")); //$NON-NLS-1$
				return;
			}

			// Get appropriate IU object
			IInstallableUnit SdkIU = null;

			// The third argument true joins the two queries with AND, so only a group IU with this
			// exact id matches; any version of that id qualifies.
			IQueryResult<IInstallableUnit> queryResult = localProfile
					.available(QueryUtil.createCompoundQuery(
							QueryUtil.createIUQuery(SdkRootIUstring),
							QueryUtil.createIUGroupQuery(), true),
							new NullProgressMonitor());

			// Only the first match is used; an empty result leaves SdkIU null and the method
			// returns below.
			if (queryResult.iterator().hasNext()) {
				SdkIU = queryResult.iterator().next();
			}

			// The SDK is absent, so nothing is logged and no marker is written; the check repeats
			// on every start.
			if (SdkIU == null) {
				// this SDK version is not installed in the profile
				return;
			}

			// Does SDK root IU already have property
			// org.eclipse.equinox.p2.type.root
			// set?
			if (localProfile.getInstallableUnitProperty(SdkIU,
					"org.eclipse.equinox.p2.type.root") != null) { //$NON-NLS-1$
				// The root property is already present, so there is nothing to change; this
				// returns without writing the marker.
				return;
			}

			IPlanner planner = SdkManagerUtils.getPlanner();
			if (planner == null) {
				log(createStatus(errorMessageBase + "Can't get P2 planner")); //$NON-NLS-1$
				return;
			}

			IProvisioningAgent provisioningAgent = SdkManagerUtils
					.getProvisioningAgent();
			if (provisioningAgent == null) {
				log(createStatus(errorMessageBase + "Can't get P2 agent")); //$NON-NLS-1$
				return;
			}

			// The engine is looked up as a service of the provisioning agent; a null result means
			// the agent offers no engine.
			IEngine engine = (IEngine) provisioningAgent.getService(IEngine.SERVICE_NAME);
			if (engine == null) {
				log(createStatus(errorMessageBase + "Can't get P2 engine")); //$NON-NLS-1$
				return;
			}

			IProfileChangeRequest changeRequest = planner
					.createChangeRequest(localProfile);
			if (changeRequest == null) {
				log(createStatus(errorMessageBase + "Can't create P2 change request")); //$NON-NLS-1$
				return;
			}

			// The request only sets a profile property on the IU and adds or removes no units, so
			// the resulting plan changes metadata only.
			changeRequest.setInstallableUnitProfileProperty(SdkIU,
					"org.eclipse.equinox.p2.type.root", Boolean.TRUE.toString()); //$NON-NLS-1$

			// No provisioning context is passed; a null plan or a non-OK plan status sends control
			// to the else branch below.
			IProvisioningPlan provisioningPlan = planner
					.getProvisioningPlan(changeRequest, null,
							new NullProgressMonitor());

			// If prov. plan is available and OK, execute it
			if ((provisioningPlan != null)
					&& provisioningPlan.getStatus().isOK()) {

				// Executing the plan writes the property into the local profile.
				IStatus status = engine.perform(provisioningPlan,
						new NullProgressMonitor());
				// A failed perform is logged with the status exception, which may be null, but
				// control still falls through to write the marker, so the update is not tried
				// again on later starts.
				if (!status.isOK()) {
					log(createStatus(errorMessageBase, status.getException()));
				}

				// Mark that plugin updated the property
				prefs.put(nodeKey, "updated"); //$NON-NLS-1$

				// Write org.eclipse.core.runtime.configurationScope
				try {
					// The flush persists the marker to the configuration area; if the flush fails,
					// the method runs again on the next start.
					prefs.flush();
				} catch (BackingStoreException bse) {
					log(createStatus(errorMessageBase, bse));
				}
			} else {
				// Reached when the planner returns null or a non-OK plan; the marker stays unset,
				// so the next start retries.
				log(createStatus(errorMessageBase
						+ "Can't get P2 provisioning plan")); //$NON-NLS-1$
			}
		}
	}
	
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// From here on getDefault returns null: log(IStatus) and createStatus would throw a
		// NullPointerException, and trace falls back to printing to standard output.
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Returns null for a key that was never registered. The Image belongs to the registry, so
	 * callers must not dispose it.
	 */
	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Builds a new descriptor on every call and does not add it to the image registry.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * One level of InvocationTargetException is unwrapped so that its cause is logged. A
	 * CoreException keeps its own status; any other throwable becomes an ERROR with its message,
	 * or with toString when the message is null, for example "java.lang.NullPointerException".
	 */
	public static void log(Throwable e) {
		// Unwrap InvocationTargetException to display CoreException messages
		if (e instanceof InvocationTargetException) {
			e = ((InvocationTargetException) e).getTargetException();
		}

		IStatus status = null;
		if (e instanceof CoreException) {
			status = ((CoreException) e).getStatus();
		} else {
			status = new Status(IStatus.ERROR,
					PLUGIN_ID,
					0,
					e.getMessage() != null ? e.getMessage()
							: e.toString(), e);
		}

		log(status);
	}

	/**
	 * Needs a started activator; getDefault is null before start and after stop.
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * The message is wrapped in a new RuntimeException so the log entry carries a stack trace that
	 * points at this call.
	 */
	public static void error(String message) {
		log(new Status(IStatus.ERROR,
				PLUGIN_ID,
				0,
				message, new RuntimeException(message)));
	}

	/**
	 * Unlike log(Throwable), this neither unwraps the exception nor reuses a CoreException's
	 * status; it always logs ERROR with the exception's message.
	 */
	public static void error(Exception e) {
		log(new Status(IStatus.ERROR,
				PLUGIN_ID,
				0,
				e.getMessage(), e));
	}

	public static IStatus createStatus(String message) {
		return createStatus(message, null);
	}

	/**
	 * Only builds the status; callers pass it to log. It always has ERROR severity and takes its
	 * plug-in id from the running bundle's symbolic name instead of PLUGIN_ID.
	 */
	public static IStatus createStatus(String message, Throwable exception) {
		return new Status(IStatus.ERROR, getDefault().getBundle()
				.getSymbolicName(), message, exception);
	}

	/**
	 * Same as the two-argument form, but carries a status code and no exception.
	 */
	public static IStatus createStatus(int code, String message) {
		return new Status(IStatus.ERROR, getDefault().getBundle()
				.getSymbolicName(), code, message, null);
	}

	/**
	 * Uses the plug-in's own debug option, TRACE.
	 */
	public static void trace(String trace) {
		trace(TRACE, trace);
	}

	/**
	 * Before start, every message is printed. Once started, a message prints only when the
	 * platform is in debug mode and the option reads "true"; an unset option gives null, which
	 * Boolean.valueOf treats as false.
	 */
	public static void trace(String option, String trace) {
		if (getDefault() == null) {
			// e4 ui is not initialized yet
			System.out.println(trace);
		} else {
			String value = Platform.getDebugOption(option);
			if (getDefault().isDebugging()
					&& Boolean.valueOf(value).booleanValue()) {
				System.out.println(trace);
			}
		}
	}
}
