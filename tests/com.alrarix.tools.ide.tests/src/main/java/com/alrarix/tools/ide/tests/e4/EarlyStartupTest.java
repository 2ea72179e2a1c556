package com.alrarix.tools.ide.tests.e4;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.ui.e4.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

/**
 * The early start-up of the plug-in looks for a device over USB in a job that ends
 * normally when none is attached.
 */
public class EarlyStartupTest {

	@Test
	public void deviceDetectionEndsWithoutADevice() throws Exception {
		Activator.getDefault().earlyStartup();
		for (Job job : Job.getJobManager().find(null)) {
			if ("Detecting USB devices...".equals(job.getName())) { //$NON-NLS-1$
				job.wakeUp();
				job.join(10000, null);
				assertEquals(IStatus.OK, job.getResult().getSeverity());
			}
		}
	}
}
