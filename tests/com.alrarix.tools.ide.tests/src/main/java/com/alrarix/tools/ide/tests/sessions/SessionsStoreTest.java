package com.alrarix.tools.ide.tests.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrarix.tools.ide.common.sessions.core.Activator;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * The session list kept in the sessions plug-in's state location, from which the sessions
 * come back at the next start: a made session is written with its name, start time and source
 * lookup, a deleted one leaves the list.
 */
public class SessionsStoreTest {

	private static Properties stored() throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(Activator.getDefault().getStateLocation().append("sessions.properties").toFile())) { //$NON-NLS-1$
			props.load(in);
		}
		return props;
	}

	@Test
	public void sessionListIsSaved() throws Exception {
		QSessionsManager manager = QSessionsManager.getInstance();
		IQSession session = manager.createSession("stored", new NullProgressMonitor()); //$NON-NLS-1$
		session.initializeSourceLookup((String) null);
		manager.save();
		String id = String.valueOf(session.getId());
		Properties props = stored();
		assertEquals("stored", props.getProperty(id + ".name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(String.valueOf(session.getStartTime()), props.getProperty(id + ".time")); //$NON-NLS-1$
		assertEquals(true, props.getProperty(id + ".source", "").contains("sourceLookupDirector")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		manager.delete(session, new NullProgressMonitor());
		assertNull(stored().getProperty(id + ".name")); //$NON-NLS-1$
	}
}
