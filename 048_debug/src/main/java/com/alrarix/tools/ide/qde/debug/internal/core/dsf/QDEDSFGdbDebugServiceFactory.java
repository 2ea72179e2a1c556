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
     * The version is compared as a string against "6.8". For example, "6.8" and "7.0" get
     * QDEDSFCommandFactory, while "6.7" gets the pre-6.8 factory.
     */
    protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
		// Return an ICommandControl which implements some QNX hooks like terminate() and container event notifications
		if (GDB_6_8_VERSION.compareTo(fVersion) <= 0) {
    		return new QDEDSFGDBControl(session, config, new QDEDSFCommandFactory(), fLaunch, isAttach);
		}

		return new QDEDSFGDBControl(session, config, new QDEDSFCommandFactory_pre_6_8(), fLaunch, isAttach);
	}
}
