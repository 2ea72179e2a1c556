/*
 * Connection to a log-file configuration rather than to a live target. The constructor reads the
 * file info up front, so an unreadable file makes connection creation fail with a CoreException.
 * The data provider sets the loaded flag after it has read the file, and listeners are told of
 * that change. The name shown is the system name stored in the file.
 */
package com.alrarix.tools.ide.sysinfo.log.internal.core;

import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.sysinfo.log.core.logfile.ISysinfoLogFileInfo;
import com.alrarix.tools.ide.target.core.TargetConnection;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SysinfoLogConnection extends TargetConnection {
    private boolean bLoaded = false;

    public SysinfoLogConnection(SysinfoLogConfiguration logConfig) throws CoreException {
        super(logConfig);

		try {
			// The value is not used; the call forces the info to load and be cached on the
			// configuration, so getName can reuse it later.
			@SuppressWarnings("unused")
			ISysinfoLogFileInfo info = logConfig.getInfo();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR,
		            SysinfoLogCorePlugin.getUniqueIdentifier(), -1, e.getLocalizedMessage(), null));
		}
    }

    public boolean isLoaded() {
    	return bLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
    	bLoaded = isLoaded;
		// Listeners are notified on every call, even when the flag value does not change.
		notifyListeners();
    }

    @Override
	public String getName() {
 		try {
			return ((SysinfoLogConfiguration)getTargetConfiguration()).getInfo().getSystemName();
		} catch (CoreException e) {
			// Read errors give the fixed name "Unknown" instead of failing.
			return "Unknown";
		} catch (IOException e) {
			return "Unknown";
		}
   }

    public void setStatus(IStatus result) {
    }
}
