/*
 * Feeds a target model from a log file. getKeys and refresh each get the SysinfoLogFile instance
 * for the configuration's location, open it against the model, read from it, and close it again.
 * refresh streams every record into the model's element infos, then notifies listeners of the
 * given requests and marks the connection as loaded. If the file records a start index, refresh
 * finally starts a new refresh request from that index for the system snapshot, and that request
 * calls getKeys, which opens the file a second time.
 */
package com.alrarix.tools.ide.sysinfo.log.internal.core;

import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.sysinfo.log.core.logfile.SysinfoLogFile;
import com.alrarix.tools.ide.sysinfo.log.core.logfile.SysinfoLogFileData;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataInfo;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.core.model.TargetDataProvider;

import java.io.EOFException;
import java.io.IOException;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class SysinfoLogDataProvider extends TargetDataProvider {

	public void dispose() {
		// Do nothing
	}

	public DataKey[] getKeys() throws CoreException {
		// The cast assumes the model's connection was built from a SysinfoLogConfiguration.
		SysinfoLogConfiguration config = (SysinfoLogConfiguration)getTargetModel().getConnection().getTargetConfiguration();

		SysinfoLogFile logfile = null;
		try {
			logfile = SysinfoLogFile.getInstance(URIUtil.toURI(config.getLocation()));
			logfile.openForRead(getTargetModel());
			return logfile.getInfo().getDataKeys();
		} catch (IOException e) {
			throw new CoreException(new Status(Status.ERROR,
	                SysinfoLogCorePlugin.getUniqueIdentifier(), -1,
	                "Error reading keys from file", e));
		} finally {
			// The file is closed whether reading succeeded or failed; an error on close is
			// dropped, so the keys or the read error are what the caller sees.
			if (logfile != null) {
				try {
					logfile.close(null);
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
	}

	// Reads the whole log file into the model, then requests a refresh
	// starting at the start index recorded in the log file, if any.
	public IStatus refresh(ITargetRefreshRequest targetRequest,
			IRefreshRequest[] requestsToSend, IProgressMonitor monitor) {
		// Stays OK unless reading or closing fails; a cancelled read still returns OK with the
		// data read so far.
		IStatus result = Status.OK_STATUS;
		SysinfoLogConfiguration config = (SysinfoLogConfiguration)getTargetModel().getConnection().getTargetConfiguration();

		SysinfoLogFile logfile = null;
		String startTime;
		try {
			logfile = SysinfoLogFile.getInstance(URIUtil.toURI(config.getLocation()));
			logfile.openForRead(getTargetModel());
			// Kept as a string and parsed only after loading, so a bad value cannot stop the data
			// from loading.
			startTime = logfile.getInfo().getAttribute("ATTR_START_INDEX");
		} catch (IOException e) {
			closeQuietly(logfile);
			return new Status(Status.ERROR, SysinfoLogCorePlugin
                    .getUniqueIdentifier(), -1, "Error reading keys from file", e);
		} catch (CoreException e) {
			closeQuietly(logfile);
			return e.getStatus();
		}
		SysinfoLogFileData data = null;
		try {
			// The loop stops when the monitor is cancelled, when readData returns null, or when
			// EOFException marks the end of the file.
			while ((!monitor.isCanceled()) && ((data = logfile.readData())!=null)) {
				ITargetDataInfo info = getElementInfo(data.getElement());
				// Each record is stored under its own index and key in the info of the element it
				// names.
				info.setData(data.getIndex(), data.getKey(), data.getData(), true);
			}
		} catch (EOFException e) {
		    // do nothing this is a terminator
		} catch (IOException e) {
			result = new Status(IStatus.ERROR, SysinfoLogCorePlugin
                    .getUniqueIdentifier(), -1, "Error read log file", e);
		} finally {
			try {
				logfile.close(new NullProgressMonitor());
			} catch (IOException e) {
				// A close error is recorded only when reading succeeded, so an earlier read error
				// is never replaced.
				if (result.isOK()) {
					result = new Status(IStatus.ERROR, SysinfoLogCorePlugin
		                    .getUniqueIdentifier(), -1, "Error closing log file", e);
				}
			} catch (CoreException e) {
				if (result.isOK()) {
					result = e.getStatus();
				}
			}
			logfile = null;
		}
		// Listeners are notified and the connection is marked loaded even when result holds an
		// error.
		for (int i = 0; i < requestsToSend.length; i++ ) {
			notifyListeners(requestsToSend[i]);
		}
		((SysinfoLogConnection)getTargetConnection()).setIsLoaded(true);
		((SysinfoLogConnection)getTargetConnection()).setStatus(result);
		if (startTime != null) {
			try {
				ITargetDataElement system = getTargetModel().getSnapshot(getTargetModel().getSystem());
				// For example, an ATTR_START_INDEX of "1200" starts a refresh of all keys from
				// RefreshIndex 1200.
				ITargetRefreshRequest request = getTargetModel().getRefreshManager().createRefreshRequest(getKeys(), new ITargetDataElement[]{system}, new RefreshIndex(Long.parseLong(startTime)));
				request.start();
			} catch (NumberFormatException e) {
				// A start index that is not a number is logged, and result is returned unchanged.
				SysinfoLogCorePlugin.log(e);
			} catch (CoreException e) {
				// A failure here replaces any earlier result.
				return e.getStatus();
			}
		}
		return result;
	}

	// Closes the log file, dropping errors so they cannot replace the read error.
	private static void closeQuietly(SysinfoLogFile logfile) {
		if (logfile != null) {
			try {
				logfile.close(new NullProgressMonitor());
			} catch (IOException e) {
				// Do nothing
			} catch (CoreException e) {
				// Do nothing
			}
		}
	}

}
