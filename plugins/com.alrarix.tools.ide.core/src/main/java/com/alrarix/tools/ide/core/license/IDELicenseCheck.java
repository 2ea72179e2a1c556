/*
 * Checks licenses for a set of product ids and returns the results as nested statuses. Each public
 * entry point is synchronized on the one shared instance and funnels into the Map overload. That
 * overload runs checkOutLic for every product on a LicenseThread while polling the progress
 * monitor for cancellation. checkOutLic tries each configured directory and yields one
 * LicenseStatus per directory that answered, or error statuses when none did. The monitor-only
 * overload picks product ids from the installed version and reduces the collected results to a
 * single status by priority.
 */
package com.alrarix.tools.ide.core.license;

import com.alrarix.install.License;
import com.alrarix.install.LicenseException;
import com.alrarix.install.LicenseInfo;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class IDELicenseCheck {

	/**
	 * Created lazily in getInstance; every synchronized method below locks on this one object, and
	 * nested overload calls re-enter the same lock.
	 */
	private static IDELicenseCheck instance = null;

	/*
	 * The synchronized keyword in getInstance() method ensures that only one
	 * thread can execute this method at a time.
	 */
	public static synchronized IDELicenseCheck getInstance() {
		if (instance == null) {
			instance = new IDELicenseCheck();
		}
		return instance;
	}

	/*
	 * Protected constructor
	 */
	protected IDELicenseCheck() {
	}

	public class LicenseThread extends Thread {
		/**
		 * Gets one child per product, each being whatever checkOutLic returned; the caller reads
		 * it through getStatus once the thread has stopped or been abandoned.
		 */
		private MultiStatus status = new MultiStatus("com.alrarix.tools.license", 8, "", null); //$NON-NLS-1$ //$NON-NLS-2$ 

		final private Map<Integer, Integer> products;

		public LicenseThread(Map<Integer, Integer> products) {
			this.products = products;
		}

		@Override
		public void run() {
			Iterator<Integer> iter = products.keySet().iterator();
			while (iter.hasNext()) {
				int product = iter.next();
				// The map value is passed as both the product bits and the product mask, with 4 as
				// the fixed flags argument; for example an entry 5→512 calls checkOutLic(5, 4,
				// 512, 512).
				int flags = products.get(product);
				status.add(checkOutLic(product, 4, flags, flags));
			}
		}

		public MultiStatus getStatus() {
			return status;
		}
	}

	public synchronized MultiStatus getPELicenseStatus(IProgressMonitor monitor, Integer[] productIds) {
		
		Map<Integer, Integer> products = new HashMap<>();
		// Each id becomes a key with value 0, so bits and mask are both 0; duplicate ids collapse
		// into one key, and a null element fails when unboxed to int.
		for (int productId: productIds) {
			products.put(productId, 0);
		}
		
		return getPELicenseStatus(monitor, products);
	}

	public synchronized MultiStatus getPELicenseStatus(IProgressMonitor monitor, Map<Integer, Integer> products) {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		monitor.beginTask("Checking License...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$

		try {

			LicenseThread checkThread = new LicenseThread(products);
			checkThread.start();

			// Joining in 100 ms slices lets a cancel from the monitor be seen within about that
			// delay; an InterruptedException on the calling thread is swallowed and the wait goes
			// on.
			while ((!monitor.isCanceled()) && (checkThread.isAlive())) {
				try {
					checkThread.join(100);
				} catch (InterruptedException e) {
				}
			}

			// The thread is still alive here only after the monitor was cancelled; the statuses
			// gathered up to this point are returned.
			if (checkThread.isAlive()) {
				checkThread.interrupt();
			}

			return checkThread.getStatus();

		} finally {
			monitor.done();
		}
	}

	public synchronized IStatus getPELicenseStatus(IProgressMonitor monitor) {
	
		Map<Integer, Integer> products = new HashMap<>();

		int productType = 6;
		int ideFlag = 0; 
		
		// A version containing "6.3" or "6.4" selects product 1 with value 512. Otherwise,
		// including when no install is found, product 6 with value 0 is used. Product 5 with 512
		// is always added; for example version "6.4.2" gives {1:512, 5:512}.
		QnxConfig.InstallData installData = QNXIdePlugin.getCurrentInstall(null);
		if(installData != null) {
			String baselineInstallVersion = installData.getVersion();
			if(baselineInstallVersion.contains("6.3") || //$NON-NLS-1$
					baselineInstallVersion.contains("6.4")) { //$NON-NLS-1$
				productType = 1;
				ideFlag = 512;
			}
		}
		
		products.put(productType, ideFlag);
		products.put(5, 512);

		MultiStatus allStatus = getPELicenseStatus(monitor, products);
		IStatus[] status = allStatus.getChildren();

		// Give a priority to OK status.
		for (int i = 0; i < status.length; i++) {
			// Children follow HashMap key order, so when several products tie at one priority that
			// order decides which one is returned.
			if (status[i].isOK()) {
				return status[i];
			}
		} // Otherwise show a warning or a reminder.
		for (int i = 0; i < status.length; i++) {
			int severity = status[i].getSeverity();
			if (severity == IStatus.WARNING || severity == IStatus.INFO) {
				return status[i];
			}
		} // Otherwise show an expired license.
		for (int i = 0; i < status.length; i++) {
			int severity = status[i].getSeverity();
			int code = status[i].getCode();
			// Code 1 is the value of ILicenseStatus.EXPIRED.
			if (severity == IStatus.ERROR && code == 1) {
				return status[i];
			}
		}
		// Fallback when no earlier rule matched: the first child in iteration order.
		return status[0];
	}

	/**
	 * Points the License library at each config directory in turn and adds one LicenseStatus per
	 * directory; checkLicense's result is inverted to form the expired flag. A LicenseException or
	 * UnsatisfiedLinkError adds an error entry for that directory instead. If any directory
	 * produced a LicenseStatus, the error entries are dropped. With no config directories an empty
	 * MultiStatus is returned, and the last directory passed to setLicenseDir stays set
	 * afterwards.
	 */
	protected IStatus checkOutLic(int product, int flags, int prodBits, int prodMask) {

		Throwable exception = null;
		String reason = ""; //$NON-NLS-1$
		MultiStatus errorStatus = new MultiStatus("com.alrarix.tools.license", 8, //$NON-NLS-1$
				"", null); //$NON-NLS-1$
		MultiStatus status = new MultiStatus("com.alrarix.tools.license", 8, //$NON-NLS-1$
				"", null); //$NON-NLS-1$

		List<String> configDirs = QNXIdePlugin.getQNXConfigDirs();
		if (!configDirs.isEmpty()) { // only check license if config dirs are known
			Iterator<String> iter = configDirs.iterator();

			while (iter.hasNext()) {
				try {
					License.setLicenseDir(iter.next());
					LicenseInfo info = License.getInfo(product);
					status.add(new LicenseStatus(!(License.checkLicense(product, flags, prodBits, prodMask)), info));
				} catch (LicenseException e) {
					exception = e;
					reason = LicenseMessages.LicenseMessages_no_QNXCONFIGURATION_error;
					errorStatus.add(new Status(IStatus.ERROR, "com.alrarix.tools.license", -1, //$NON-NLS-1$
							LicenseMessages.LicenseMessages_brief_message_error + "\n" + " " + reason, exception)); //$NON-NLS-1$
				} catch (UnsatisfiedLinkError e) {
					exception = e;
					// Names containing "win" map to PATH and those containing "mac" to
					// DYLD_LIBRARY_PATH; anything else maps to LD_LIBRARY_PATH, and the chosen
					// name is inserted into the message pattern.
					String platform = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
					String libraryPath = null;
					if (platform.contains("win")) { //$NON-NLS-1$
						libraryPath = "PATH"; //$NON-NLS-1$
					} else if (platform.contains("mac")) { //$NON-NLS-1$
						libraryPath = "DYLD_LIBRARY_PATH"; //$NON-NLS-1$
					} else {
						libraryPath = "LD_LIBRARY_PATH"; //$NON-NLS-1$
					}
					reason = MessageFormat.format(LicenseMessages.LicenseMessages_no_license_library_error, libraryPath);
					errorStatus.add(new Status(IStatus.ERROR, "com.alrarix.tools.license", -1, //$NON-NLS-1$
							LicenseMessages.LicenseMessages_brief_message_error + "\n" + " " + reason, exception)); //$NON-NLS-1$
				}
			}
		}

		return (status.getChildren().length > 0) ? status : errorStatus;
	}

}
