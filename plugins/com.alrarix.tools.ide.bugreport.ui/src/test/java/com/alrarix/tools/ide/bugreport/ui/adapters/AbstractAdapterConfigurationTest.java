/*
 * Tests two helpers. AbstractAdapterConfiguration.create finds an adapter's configuration through
 * a nested class, and BugReportUtil.renameFatalErrorLogs renames crash logs in the directory named
 * by user.dir. Two stub adapters with empty send methods supply the nested classes. The rename
 * test works in a temporary directory and restores user.dir and deletes its files in finally.
 */
package com.alrarix.tools.ide.bugreport.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.AbstractBugReportAdapter;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.Test;

/**
 * The configuration an adapter offers is its public nested Configuration class; the logs of a
 * reported crash are renamed once sent.
 */
public class AbstractAdapterConfigurationTest {

	/**
	 * Its nested Configuration extends AbstractAdapterConfiguration, so create is expected to
	 * return an instance of it.
	 */
	public static class Configured extends AbstractBugReportAdapter {
		public void send(Report report, IProgressMonitor monitor) {
		}

		public static class Configuration extends AbstractAdapterConfiguration {
			@Override
			protected Control createContents(Composite parent) {
				// No control is needed, since the test never builds the page.
				return null;
			}
		}
	}

	/** A nested class of that name that is no configuration is not taken. */
	public static class Unconfigured extends AbstractBugReportAdapter {
		public void send(Report report, IProgressMonitor monitor) {
		}

		public static class Configuration {
		}
	}

	@Test
	public void configurationOfTheAdapter() {
		assertTrue(AbstractAdapterConfiguration.create(new Configured()) instanceof Configured.Configuration);
		assertNull(AbstractAdapterConfiguration.create(new Unconfigured()));
		// A null adapter gives null rather than an exception.
		assertNull(AbstractAdapterConfiguration.create(null));
	}

	@Test
	public void fatalErrorLogsRenamedOnceReported() throws Exception {
		File dir = Files.createTempDirectory("cwd").toFile(); //$NON-NLS-1$
		String userDir = System.getProperty("user.dir"); //$NON-NLS-1$
		try {
			for (String name : new String[] { "hs_err_pid42.log", "hs_err_pidx.log", "workspace.log" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new File(dir, name).createNewFile();
			// renameFatalErrorLogs looks in the directory named by user.dir, so pointing the
			// property at the temporary directory keeps the test away from the real working
			// directory.
			System.setProperty("user.dir", dir.getPath()); //$NON-NLS-1$
			BugReportUtil.renameFatalErrorLogs();
			String[] names = dir.list();
			// dir.list gives no fixed order, so the names are sorted before they are compared.
			Arrays.sort(names);
			// Only the log with a numeric pid gets the ".reported" suffix; the non-numeric one and
			// the unrelated log keep their names.
			assertEquals(Arrays.asList("hs_err_pid42.log.reported", "hs_err_pidx.log", "workspace.log"), Arrays.asList(names)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			// Restored in finally so a failed assertion does not leave other tests running against
			// the temporary directory.
			System.setProperty("user.dir", userDir); //$NON-NLS-1$
			for (File file : dir.listFiles())
				file.delete();
			dir.delete();
		}
	}
}
