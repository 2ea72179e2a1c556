/*
 * Writes a one-sample log with SysinfoLogFile and reads it back through the log manager and the
 * target framework. The folder scan yields configurations, the type's delegate turns one into a
 * connection, and a refresh request over the system element replays the file into the model. The
 * writer must be closed before the scan, and the refresh must be started before waiting on
 * isLoaded. A text-only file in the same folder must be skipped by the scan and refused by
 * createConnection.
 */
package com.alrarix.tools.ide.tests.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.sysinfo.log.core.logfile.SysinfoLogFile;
import com.alrarix.tools.ide.sysinfo.log.internal.core.SysinfoLogConfiguration;
import com.alrarix.tools.ide.sysinfo.log.internal.core.SysinfoLogConnection;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.internal.core.model.TargetDataElement;
import com.alrarix.tools.ide.tests.UiSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * A .sil file written by the logger's own writer is listed by SysinfoLogManager, opens
 * as an offline target named after the logged system, and its refresh replays the logged samples
 * into the target model; a file in the folder that is no log is left out and cannot be opened.
 */
public class SysinfoLogReplayTest {

	@Test
	public void logOpensAsAnOfflineTargetAndReplays() throws Exception {
		Path dir = Files.createTempDirectory("sil"); //$NON-NLS-1$
		Path sil = dir.resolve("board.sil"); //$NON-NLS-1$
		Path junk = Files.write(dir.resolve("junk.sil"), "no log".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
		ITargetConnection connection = null;
		try {
			// The system name "board" given here becomes the connection's name.
			SysinfoLogFile writer = SysinfoLogFile.getInstance(sil.toUri(), new DataKey[] { IDataKeyList.procPid }, "board"); //$NON-NLS-1$
			writer.openForWrite(null);
			// One sample: a process element named qconn with id 12, at refresh index 1000, holding
			// 12 under procPid.
			writer.writeData(new TargetDataElement(null, DataKey.CLASS_PROCESS, "qconn", 12), new RefreshIndex(1000), IDataKeyList.procPid, //$NON-NLS-1$
					Integer.valueOf(12));
			writer.close(null);

			ITargetConfiguration[] configs = SysinfoLogCorePlugin.getDefault().getLogManager().getLogConfigurations(dir.toUri());
			// junk.sil also ends in .sil, so a count of one shows that the scan looks past the
			// file name.
			assertEquals("the log only", 1, configs.length); //$NON-NLS-1$
			assertEquals("board.sil", configs[0].getName()); //$NON-NLS-1$
			connection = configs[0].getType().getDelegate().createConnection(configs[0], new NullProgressMonitor());
			assertEquals("board", connection.getName()); //$NON-NLS-1$

			ITargetModel model = connection.getTargetModel();
			model.getRefreshManager().createRefreshRequest(new DataKey[] { IDataKeyList.procPid }, new ITargetDataElement[] { model.getSystem() },
					new RefreshIndex()).start();
			SysinfoLogConnection log = (SysinfoLogConnection) connection;
			// Replay runs in the background, so isLoaded is polled for up to 15000.
			assertTrue("loaded", UiSupport.waitFor(log::isLoaded, 15000)); //$NON-NLS-1$
			// A fresh element with the model as parent and the written class, name and id must
			// read back the replayed value 12.
			ITargetDataElement process = new TargetDataElement((TargetDataElement) model, DataKey.CLASS_PROCESS, "qconn", 12); //$NON-NLS-1$
			assertEquals(Integer.valueOf(12), process.getData(IDataKeyList.procPid));

			// Built directly, because the scan does not offer this file.
			SysinfoLogConfiguration notALog = new SysinfoLogConfiguration(junk.toUri());
			try {
				notALog.getType().getDelegate().createConnection(notALog, new NullProgressMonitor());
				fail("a file that is no log must not open"); //$NON-NLS-1$
			} catch (CoreException expected) {
				// reported by SysinfoLogConnection
			}
		} finally {
			if (connection != null)
				connection.dispose();
			// deleteIfExists, since a failure before the write leaves no board.sil; the folder can
			// only be deleted once both files are gone.
			Files.deleteIfExists(sil);
			Files.delete(junk);
			Files.delete(dir);
		}
	}
}
