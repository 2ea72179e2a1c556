package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.mi.service.IMIBackend;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class QDEDSFGdbDebugServiceFactory extends GdbDebugServicesFactory {
	private IQDELaunch fLaunch;
	private boolean isAttach;
	private static final String GDB_6_8_VERSION = "6.8"; //$NON-NLS-1$
	private final String fVersion;
	
	public QDEDSFGdbDebugServiceFactory(String version, IQDELaunch launch, boolean isAttach) {
		super(version);
		fVersion = version;
		fLaunch = launch;
		this.isAttach = isAttach;
	}
	
    /**
     * Creates the QNX specific gdb backend service.
     */
	protected IMIBackend createBackendGDBService(DsfSession session, ILaunchConfiguration lc) {
        return new QDEDSFGDBBackend(session, lc);
    }
    
    /**
     * The version is compared numerically, segment by segment, against "6.8". For example, "6.8" and "7.0" get
     * QDEDSFCommandFactory, while "6.7" gets the pre-6.8 factory.
     */
    protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
		// Return an ICommandControl which implements some QNX hooks like terminate() and container event notifications
		if (compareVersions(GDB_6_8_VERSION, fVersion) <= 0) {
    		return new QDEDSFGDBControl(session, config, new QDEDSFCommandFactory(), fLaunch, isAttach);
		}

		return new QDEDSFGDBControl(session, config, new QDEDSFCommandFactory_pre_6_8(), fLaunch, isAttach);
	}

	private static int compareVersions(String v1, String v2) {
		String[] a = v1.split("\\."); //$NON-NLS-1$
		String[] b = v2.split("\\."); //$NON-NLS-1$
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? leadingNumber(a[i]) : 0;
			long y = i < b.length ? leadingNumber(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static long leadingNumber(String s) {
		long n = 0;
		for (int i = 0; i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++) {
			n = n * 10 + (s.charAt(i) - '0');
		}
		return n;
	}
}
