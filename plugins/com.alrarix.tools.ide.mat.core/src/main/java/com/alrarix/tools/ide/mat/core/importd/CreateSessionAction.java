/*
 * Creates a new session backed by a freshly named database. run picks a data collection by id,
 * creates it at a unique filename, registers it with the core plugin under the given name, then
 * starts its collector, reporting one of three progress units after each step. The registered
 * session is kept in a field for getSession to return after run.
 */
package com.alrarix.tools.ide.mat.core.importd;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODerbyDataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOHsqldbDataCollection;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public class CreateSessionAction {
	private final String fDataCollectionId;
	private final String name;
	/**
	 * Null until run reaches registration, and stays null if database creation fails first.
	 */
	private IMSession session;
	
	
	public CreateSessionAction(String name,String dataCollectionId) {
		this.name = name;
		fDataCollectionId = dataCollectionId;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			monitor.beginTask(Messages.CreateSessionAction_TaskCreateNewSession,3);
			
			String dbName = createUniqDBFilename();
			monitor.subTask(Messages.CreateSessionAction_SubtaskCreatingDatabase);
			NTODataCollection dataCollection = null;
			// Only this exact id selects HSQLDB; any other id, including null, falls through to
			// Derby.
			if (fDataCollectionId != null && fDataCollectionId.equals("com.alrarix.tools.ide.mat.core.NTOHsqldbDataCollection")) //$NON-NLS-1$
				dataCollection = NTOHsqldbDataCollection.createNTODataCollection(dbName);
			else
				dataCollection = NTODerbyDataCollection.createNTODataCollection(dbName);
			monitor.worked(1);
			
			monitor.subTask(Messages.CreateSessionAction_SubtaskRegisteringSession);
			session = MATCorePlugin.getDefault().registerSession(dataCollection,name);
			monitor.worked(1);
			
			monitor.subTask(Messages.CreateSessionAction_SubtaskConnectionDatabase);
			// Startup comes after registration, so if it throws, the session is already registered
			// and getSession still returns it.
			dataCollection.getDataCollector().startup();
			monitor.worked(1);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} catch (DataCollectionException e) {
			throw new InvocationTargetException(e);
		}finally {
			// Runs on success and on any exception, so the monitor is always closed.
			monitor.done();
		}
	}
	
	public IMSession getSession() {
		return session;
	}

	/**
	 * Generate a uniq database filename; falls back to the OS temp directory
	 * when the plugin is not running.
	 * @throws IOException
	 */
	public String createUniqDBFilename() throws IOException{
		MATCorePlugin plugin = MATCorePlugin.getDefault();
		if (plugin!= null)
			return plugin.createUniqDBFilename();
		else {
			// Creating the temp file yields a unique path in the temp directory; deleting it keeps
			// only the name for the database to use.
			File file = File.createTempFile("MAT", "");
			String uniq = file.getAbsolutePath();
			file.delete();
			file = null;
			return uniq;
		}
	}

}
